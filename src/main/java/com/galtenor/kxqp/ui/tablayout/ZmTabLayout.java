/*
 * Shows a horizontally scrolling row of tabs kept in step with a ViewPager, with a cursor handled
 * by the TabStrip child. setViewPager registers a page listener and binds the pager's adapter,
 * which must implement TabProvider, to the strip. Page scrolling moves the cursor, and a page
 * selection or tab click goes through selectTab, which redraws the old and new tabs, scrolls the
 * new one toward the centre and records it as the cursor position. The strip is created in the
 * constructor before the attributes are read, because readAttributes configures it.
 */
package com.galtenor.kxqp.ui.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 顶部的tab，包含cursor的效果
 */
public class ZmTabLayout extends HorizontalScrollView implements View.OnClickListener {

    private TabStrip tabStrip;

    private ViewPager viewPager;

    private OnTabClickListener tabClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            tabStrip.moveCursor(i, v);
        }

        @Override
        public void onPageSelected(int i) {
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    public ZmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabStrip(context);
        readAttributes(context, attrs);
    }

    /**
     * 状态两张图，需要更新两张图
     */
    private void updateTabs(int leftIndex, int rightIndex) {
        PagerAdapter adapter = viewPager.getAdapter();
        checkAdapter(adapter);

        TabProvider provider = (TabProvider) adapter;
        provider.getTabView(leftIndex, tabStrip, tabStrip.getTabInfo(leftIndex).view);
        provider.getSelectedTabView(rightIndex, tabStrip, tabStrip.getTabInfo(rightIndex).view);
    }

    /**
     * Fails fast so the cast to TabProvider and the binding that follow this check never see a
     * null or foreign adapter.
     */
    private void checkAdapter(PagerAdapter adapter) {
        if(adapter == null) {
            throw new RuntimeException("viewpager must has an adapter!");
        }
        if(!(adapter instanceof TabProvider)) {
            throw new RuntimeException("adapter must implements TabProvider!");
        }
    }

    private void selectTab(final int newPos) {
        int count = tabStrip.getCursorPos();
        // Selecting the current tab does nothing, which also stops the second call when a click is
        // followed by onPageSelected.
        if(count == newPos) {
            return;
        }
        // 更新两个图
        updateTabs(count, newPos);

        int centerDiff = tabStrip.getCenterXDiff(newPos);
        Log.d("AutoTabLayout", "centerXDiff: " + centerDiff);
        // The first tab always scrolls fully back to the start. Other tabs scroll by their centre
        // offset only when it exceeds 10 px either way, so a diff of 8 does nothing and a diff of
        // -40 scrolls 40 px left.
        if(newPos == 0) {
            smoothScrollTo(0, 0);
        } else if (Math.abs(centerDiff) > 10) {
            smoothScrollBy(centerDiff, 0);
        }

        tabStrip.setCursorPos(newPos);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indices 0 to 3 are altitude, colour (white by default), height and width; getDimension
        // returns a float that is truncated to whole pixels.
        TypedArray attributes = context.obtainStyledAttributes(attrs, com.mibelor.gspace.Styleable.ZmTabLayout);
        int cursorAltitude = (int) attributes.getDimension(0, 0);
        int cursorColor = attributes.getColor(1, getResources().getColor(android.R.color.white));
        int cursorHeight = (int) attributes.getDimension(2, 0);
        int cursorWidth = (int) attributes.getDimension(3, 0);

        tabStrip.setColor(cursorColor);
        tabStrip.setWidth(cursorWidth);
        tabStrip.setHeight(cursorHeight);
        tabStrip.setAltitude(cursorAltitude);
        attributes.recycle();
    }


    private void initTabStrip(Context context) {
        tabStrip = new TabStrip(context);
        ViewGroup.LayoutParams tsParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(tabStrip, tsParams);
    }

    protected void refreshTabs() {
        if ((tabStrip != null) && (viewPager != null)) {
            // Clears the strip's measured flag before rebinding so the new adapter's tabs are
            // measured again, and passes this view to bindAdapter as the click listener.
            synchronized (this){
                tabStrip.setChildMeasured(false);
                PagerAdapter adapter = viewPager.getAdapter();
                checkAdapter(adapter);
                tabStrip.bindAdapter(adapter, this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if(tag != null) {
            // The tag is read through its string form, so Integer 3 and the string "3" both give
            // 3, and a non-numeric tag throws NumberFormatException.
            int target = Integer.parseInt(String.valueOf(tag));
            Log.d("AutoTabLayout", "onClick left: " + view.getLeft());
            // selectTab runs before setCurrentItem so the cursor already matches the target when
            // onPageSelected fires.
            selectTab(target);
            viewPager.setCurrentItem(target);

            if(tabClickListener != null) {
                tabClickListener.onTabClick(view, target);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tabClickListener = null;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = null;
        tabStrip = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tabStrip.setContainerWidth(getMeasuredWidth());
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        refreshTabs();
    }

    public interface TabProvider {

        View getTabView(int position, ViewGroup root, View output);

        View getSelectedTabView(int position, ViewGroup root, View output);
    }

    public interface OnTabClickListener {

        void onTabClick(View view, int position);
    }


}
