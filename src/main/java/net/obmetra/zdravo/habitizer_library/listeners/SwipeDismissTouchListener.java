/*
 * Drags a view sideways with the finger and, on release, does one of three things: it dismisses
 * the view through the callback with its token, treats a barely moved touch as a click, or leaves
 * the view in place. Positions use raw screen X, so moving the view does not shift the measured
 * distance.
 */
package net.obmetra.zdravo.habitizer_library.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets a view be swiped sideways; a swipe past a third of its width dismisses it.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface OnDismissCallback {
        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final OnDismissCallback callback;
    private float downX;

    public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN has to be consumed so that the MOVE and UP events of the same gesture reach
                // this listener.
                downX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(event.getRawX() - downX);
                return true;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getRawX() - downX;
                view.setTranslationX(0);
                // For example, a width of 300 gives a threshold of 100 px: a release 120 px away
                // dismisses, 50 px does nothing, and under 1 px counts as a click. Translation is
                // reset to 0 in every case.
                if (Math.abs(deltaX) > view.getWidth() / 3f) {
                    callback.onDismiss(view, token);
                } else if (Math.abs(deltaX) < 1) {
                    v.performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                view.setTranslationX(0);
                return true;
            default:
                return false;
        }
    }
}
