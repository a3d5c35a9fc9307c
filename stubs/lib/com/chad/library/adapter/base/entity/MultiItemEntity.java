// Stand-in for the BaseRecyclerViewAdapterHelper library (com.chad.library.adapter.base): MultiItemEntity, an item that
// names its own view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
