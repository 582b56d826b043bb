/*
 * Callback that receives the position of a tapped pager page.
 */
package com.valriro.zhaoshawang.widget.viewflowpager;

public interface onItemViewPage {
    public  void onItemSelectPosition(int Position);
}
