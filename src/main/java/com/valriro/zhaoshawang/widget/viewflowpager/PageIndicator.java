/*
 * Contract for an indicator that follows a ViewPager's page changes, binds to a pager at an
 * optional start position, and passes page events on to another listener.
 */
package com.valriro.zhaoshawang.widget.viewflowpager;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public abstract void setViewPager(ViewPager viewPager);

    public abstract void setViewPager(ViewPager viewPager, int initialPosition);

    public abstract void setCurrentItem(int item);

    public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    public abstract void notifyDataSetChanged();
}
