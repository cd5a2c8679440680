/*
 * Slides the view it is attached to downward out of sight as nested content scrolls down, and back
 * up as it scrolls up. It accepts only vertical nested scrolls, then on each pre-scroll shifts its
 * translation by the scroll delta.
 */
package com.ixbevan.lms.hybridmerchant.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior {
    public BottomNavigationViewBehavior() {
        super();
    }

    /**
     * This constructor lets the behavior be named in a layout's layout_behavior attribute, which
     * CoordinatorLayout creates through the Context and AttributeSet form.
     */
    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Accepting only the vertical axis means horizontal scrolls never reach onNestedPreScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Nothing is written into consumed, so the scrolling content still receives the whole dy.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        /**
         * Slide the view by the vertical scroll delta, kept between 0 and its own height
         */
        child.setTranslationY(Math.max(0f, Math.min(Float.parseFloat(String.valueOf(child.getHeight())), child.getTranslationY() + dy)));
    }
}
