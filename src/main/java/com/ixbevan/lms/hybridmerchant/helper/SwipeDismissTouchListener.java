/*
 * One listener is bound to one view and one token. Across a single gesture it keeps the start X,
 * the swiping flag and a VelocityTracker. DOWN starts tracking; MOVE starts dragging once past the
 * touch slop and only if canDismiss allows it; UP or CANCEL decides between sliding out and
 * snapping back. Callers own the view's removal, which they do in onDismiss.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/** Drags the view sideways with the finger; past half its width, or on a fast fling, it slides out and onDismiss runs. */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked at most once per gesture, when the drag first passes the slop. onDismiss
     * runs after the slide-out animation ends.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    private final int slop, minFling;
    private float downX;
    private boolean swiping;
    private VelocityTracker tracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        slop = vc.getScaledTouchSlop();
        // Fling speed threshold in pixels per second: 16 times the platform minimum, so only quick
        // throws count as a fling.
        minFling = vc.getScaledMinimumFlingVelocity() * 16;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used because the view's own translation would otherwise shift
                // the coordinates being measured.
                downX = e.getRawX();
                swiping = false;
                tracker = VelocityTracker.obtain();
                tracker.addMovement(e);
                // Claiming DOWN is what makes the view receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // With no tracker, this gesture did not start with a DOWN seen here, so it is
                // ignored.
                if (tracker == null)
                    return false;
                tracker.addMovement(e);
                float dx = e.getRawX() - downX;
                if (!swiping && Math.abs(dx) > slop && callbacks.canDismiss(token))
                    swiping = true;
                if (swiping) {
                    view.setTranslationX(dx);
                    // Alpha fades linearly with distance. With a width of 400 and dx of 100, alpha
                    // is 0.75; it reaches 0 at the full width.
                    view.setAlpha(Math.max(0f, 1f - Math.abs(dx) / view.getWidth()));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracker == null)
                    return false;
                float moved = e.getRawX() - downX;
                tracker.addMovement(e);
                tracker.computeCurrentVelocity(1000);
                float vx = tracker.getXVelocity();
                // The tracker goes back to its pool and is cleared, so stray events before the
                // next DOWN are ignored.
                tracker.recycle();
                tracker = null;
                boolean wasSwiping = swiping;
                swiping = false;
                if (!wasSwiping)
                    return false;
                // CANCEL never dismisses. With a width of 400, a move of 250 (over 200) dismisses.
                // A move of 80 dismisses only if vx is above minFling and vx * moved > 0, meaning
                // the fling goes the same way as the drag.
                boolean dismiss = e.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(moved) > view.getWidth() / 2f || (Math.abs(vx) > minFling && vx * moved > 0));
                if (dismiss) {
                    // Slides a full width further in the drag's direction; onDismiss runs only
                    // when this animation ends.
                    view.animate().translationX(Math.signum(moved) * view.getWidth()).alpha(0f)
                            .withEndAction(() -> callbacks.onDismiss(view, token));
                } else {
                    // Not dismissed: the view animates back to its resting position and full
                    // opacity.
                    view.animate().translationX(0f).alpha(1f);
                }
                return true;
        }
        return false;
    }
}
