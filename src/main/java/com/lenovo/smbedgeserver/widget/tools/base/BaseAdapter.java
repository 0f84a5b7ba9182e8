/*
 * Gives RecyclerView adapters a shared click path and inflation helpers. Subclasses create
 * ViewHolder subclasses in onCreateViewHolder and report getItemCount. onBindViewHolder wires the
 * row click and then calls the holder's onBindView, and attaching the adapter records the
 * RecyclerView that click callbacks receive.
 */
package com.lenovo.smbedgeserver.widget.tools.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose rows are ViewHolders built from a layout id and bound by their own
 * onBindView. Taps on whole rows go to one OnItemClickListener. A list with no layout manager gets
 * a vertical LinearLayoutManager when the adapter is attached.
 */
public abstract class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Set while the adapter is attached to a RecyclerView and null after it detaches; it is passed
     * to the click listener as it stands.
     */
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener is set anew on every bind and reads getLayoutPosition at tap time, so a row
        // that has moved since binding still reports where it is now.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(mRecyclerView, v, holder.getLayoutPosition());
            }
        });
        holder.onBindView(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // A layout manager already set on the list is kept; LinearLayoutManager's default
        // orientation is vertical.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    /**
     * An inner class rather than a static one, so that it can reach the adapter's context for
     * inflation.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(int layoutId) {
            // Inflating with no parent drops the root's layout params, which the other constructor
            // then fills in.
            this(LayoutInflater.from(BaseAdapter.this.getContext()).inflate(layoutId, null));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Rows without params get the full width and their own height.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        public abstract void onBindView(int position);
    }
}
