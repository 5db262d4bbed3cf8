/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package com.lorvavo.tbb_vip.init;

public interface OnLoadMoreListener {
    void onLoadMore();
}
