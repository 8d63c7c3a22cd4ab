package io.dcloud.youchat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.youchat.view.SmartViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter of SmartViewHolder rows inflated from one layout. It keeps its own copy of
 * the items, so a caller's list and this one never share an element slot.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {

    private final List<T> mList;
    private final int mLayoutId;
    private AdapterView.OnItemClickListener mListener;

    public BaseRecyclerAdapter(Collection<T> collection, int layoutId) {
        this.mList = new ArrayList<>(collection);
        this.mLayoutId = layoutId;
    }

    protected abstract void onBindViewHolder(SmartViewHolder holder, T model, int position);

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        holder.setPosition(position);
        onBindViewHolder(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T get(int index) {
        return mList.get(index);
    }

    /**
     * Rows created before this call keep the listener they were created with.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void refresh(Collection<T> collection) {
        mList.clear();
        mList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * The old first row is rebound too, since its time label depends on the row now before it.
     */
    public void insertFirst(Collection<T> collection) {
        mList.addAll(0, collection);
        notifyItemRangeInserted(0, collection.size());
        notifyItemChanged(collection.size());
    }

    public void insertLast(Collection<T> collection) {
        int start = mList.size();
        mList.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }
}
