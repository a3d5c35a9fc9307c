// Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout): OnRefreshListener, told when refreshing turns on.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
