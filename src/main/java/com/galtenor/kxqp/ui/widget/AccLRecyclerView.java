/*
 * An LRecyclerView whose height is measured without the parent's limit, so it takes the height its
 * content asks for.
 */
package com.galtenor.kxqp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.jdsjlzx.recyclerview.LRecyclerView;

public class AccLRecyclerView extends LRecyclerView {

    public AccLRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 高度按 AT_MOST 大值测量，不受父布局高度限制
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public AccLRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
