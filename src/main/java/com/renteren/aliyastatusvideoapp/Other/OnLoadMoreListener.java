/*
 * Single-method callback interface; implementers supply onLoadMore, which takes no arguments and
 * returns nothing.
 */
package com.renteren.aliyastatusvideoapp.Other;

public interface OnLoadMoreListener {
    void onLoadMore();
}
