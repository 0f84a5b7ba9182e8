package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for flowlayout-lib's TagFlowLayout: a FlowLayout whose children are the views of a
 * TagAdapter, rebuilt whenever the adapter reports a change.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(this::fillTags);
        fillTags();
    }

    private void fillTags() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
    }

    private <T> void addTag(TagAdapter<T> tagAdapter, int position) {
        addView(tagAdapter.getView(this, position, tagAdapter.getItem(position)));
    }
}
