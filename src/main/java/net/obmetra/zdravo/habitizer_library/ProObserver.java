package net.obmetra.zdravo.habitizer_library;

/**
 * Observer class that listens to current Pro version of the app and changes
 * appearance of its UI
 */
public interface ProObserver {

    /**
     * Gets and updates current status to differ Pro and Lite version
     */
    public void update(boolean isPro);
}
