package net.obmetra.zdravo.habitizer_library;

/**
 * Class that declares global permissions to be used in entire application
 */
public final class Manifest {

    /**
     * Custom permission names; the string must match the one declared in the application manifest.
     */
    public static final class permission {

        /**
         * Permission Token so that only current application can use it
         */
        public static final String C2D_MESSAGE = "net.obmetra.zdravo.habitizer_library.permission.C2D_MESSAGE";
    }
}
