/*
 * Keeps a circular progress indicator sized from the view it is anchored to in a
 * CoordinatorLayout. The anchor is declared as its dependency, and each layout pass resizes the
 * indicator from the anchor's measured height.
 */
package com.github.shadowsocks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.progressindicator.CircularProgressIndicator

class FabProgressBehavior(context: Context, attrs: AttributeSet?)
    : CoordinatorLayout.Behavior<CircularProgressIndicator>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: CircularProgressIndicator, dependency: View): Boolean {
        return dependency.id == (child.layoutParams as CoordinatorLayout.LayoutParams).anchorId
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: CircularProgressIndicator, layoutDirection: Int): Boolean {
        // Needs the anchor among the dependencies, since last() throws on an empty list.
        val fab = parent.getDependencies(child).last()
        // For example, a 56px-tall anchor with a 4px track gives an indicatorSize of 60.
        val newSize = fab.measuredHeight + child.trackThickness
        if (child.indicatorSize != newSize) {
            child.indicatorSize = newSize
            return true
        }
        return false
    }
}
