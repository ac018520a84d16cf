package net.obmetra.zdravo.habitizer_library;

/**
 * Implemented by screens that must react once a Facebook dialog is closed.
 */
public interface IFacebookDialogListener {

    /**
     * Called if the user interacted with the dialog and closes it with
     * "Done"/"Save" etc buttons
     */
    public void onFBdialogClose();

}
