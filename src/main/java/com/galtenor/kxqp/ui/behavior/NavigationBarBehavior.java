/*
 * Coordinator layout behavior that hides a ConstraintLayout whenever an AppBarLayout in the same
 * CoordinatorLayout reaches below it, and shows the ConstraintLayout again otherwise.
 */
package com.galtenor.kxqp.ui.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NavigationBarBehavior extends CoordinatorLayout.Behavior<ConstraintLayout> {
    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * in a layout_behavior XML attribute.
     */
    public NavigationBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ConstraintLayout child, View dependency) {
        // Returning true for the app bar makes CoordinatorLayout call onDependentViewChanged each
        // time the app bar moves or resizes.
        if (dependency instanceof AppBarLayout) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ConstraintLayout child, View dependency) {
        // Example: an app bar bottom of 300 and a child bottom of 200 hide the child (8 is
        // View.GONE), while equal bottoms take the else branch and show it (0 is View.VISIBLE).
        // True is returned only when visibility actually changes.
        if (dependency.getBottom() > child.getBottom()) {
            if (child.getVisibility() == 8) {
                return false;
            }
            child.setVisibility(8);
            return true;
        } else if (child.getVisibility() == 0) {
            return false;
        } else {
            child.setVisibility(0);
            return true;
        }
    }
}
