// Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout): OnLoadMoreListener, told when loading-more turns on.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
