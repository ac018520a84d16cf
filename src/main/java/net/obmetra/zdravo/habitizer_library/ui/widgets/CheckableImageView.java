/*
 * An image view that keeps a checked flag and shows it as full opacity versus 0.4 alpha. It also
 * adds state_checked to its drawable state so that state-list drawables can follow the flag.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * Image that toggles between checked and unchecked; an unchecked one is shown faded.
 */
public class CheckableImageView extends ImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // It starts at 0.4 alpha because the flag starts false.
        setAlpha(0.4f);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked)
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            setAlpha(checked ? 1f : 0.4f);
            // This rebuilds the drawable state through onCreateDrawableState using the new flag.
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
