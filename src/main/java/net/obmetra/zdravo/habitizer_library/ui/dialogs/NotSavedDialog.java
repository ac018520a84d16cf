/*
 * Warns that changes are unsaved and offers to save or discard them. The OK button asks the save
 * listener to save and, only when that reports success, runs the pending menu item click; the No
 * button runs that click, tells the save listener to cancel and pops the host's back stack. Both
 * listeners arrive through setters in getInstance; when the save listener is missing at dialog
 * creation, the host activity's current fragment is used if it implements OnSaveListener. The host
 * activity must be an AbsBaseActivity, since it is cast without a check.
 */
package net.obmetra.zdravo.habitizer_library.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.activity.AbsBaseActivity;
import net.obmetra.zdravo.habitizer_library.listeners.OnSaveListener;
import net.obmetra.zdravo.habitizer_library.listeners.OnSlidingMenuItemClickListener;

public class NotSavedDialog extends DialogFragment {
	
	private OnSaveListener listener;
	private OnSlidingMenuItemClickListener onClickListener;
	
	/**
	 * Listeners are set through setters rather than arguments, so they are lost if the system
	 * recreates the fragment; the save listener is then the screen's current fragment.
	 */
	public static NotSavedDialog getInstance(OnSaveListener listener,
			OnSlidingMenuItemClickListener onClickListener) {
		NotSavedDialog dialog = new NotSavedDialog();
		dialog.setListener(listener);
		dialog.setOnClickListener(onClickListener);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Restores the save listener after recreation; when the current fragment is not an
		// OnSaveListener, listener stays null and OK will throw.
		if (listener == null && ((AbsBaseActivity) getActivity()).getFragment() instanceof OnSaveListener)
			listener = (OnSaveListener) ((AbsBaseActivity) getActivity()).getFragment();
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.dialog_not_saved_title);
		dialog.setMessage(R.string.dialog_not_saved_text);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener == null) {
					throw new IllegalStateException(
							"You must set OnSaveListener");
				}
				// Short-circuit order matters: onSaveResults runs first, and the pending menu
				// action proceeds only if saving returned true.
				if (listener.onSaveResults() && onClickListener != null) {
					onClickListener.itemClick();
				}
			}
		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Discarding runs the pending menu action before cancelling, and the back stack is
				// popped only while the fragment is still attached to an activity.
				if (onClickListener != null) {
					onClickListener.itemClick();
				}
				if (listener != null) {
					listener.onCancel();
				}
				if (getActivity() != null) {
					((AbsBaseActivity) getActivity()).popBackStack();
				}
			}
		});
		return dialog.create();
	}

	public void setListener(OnSaveListener listener) {
		this.listener = listener;
	}

	public void setOnClickListener(OnSlidingMenuItemClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
