package net.obmetra.zdravo.habitizer_library;

/**
 * Allows proceed upgrade app to Pro version
 */
public interface UpToPremiumAction {

    /**
     * Leads to upgrade Lite version of the app to Pro
     */
    public void upgradeToPro();

}
