/*
 * Keeps the row items in its own list and reports that list's size as the item count; subclasses
 * bind each row with getItem.
 */
package com.lenovo.smbedgeserver.widget.tools.common;

import android.content.Context;

import com.lenovo.smbedgeserver.widget.tools.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of items.
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    private final List<T> mData = new ArrayList<>();

    public MyAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the items; null clears the list.
     */
    public void setData(List<T> data) {
        // The items are copied into the adapter's list, so later additions to the caller's list do
        // not change the rows; every row is then rebound.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
