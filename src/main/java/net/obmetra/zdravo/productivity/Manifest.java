/*
 * Holds the app's C2D_MESSAGE permission name as a constant for code to refer to.
 */
package net.obmetra.zdravo.productivity;


public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.obmetra.zdravo.habitizer_library.permission.C2D_MESSAGE";
    }
}
