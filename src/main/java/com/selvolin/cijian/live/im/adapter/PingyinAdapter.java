/*
 * Generic list adapter. getView inflates mRowLayout only when no row is recycled. It then asks the
 * subclass for a ViewHolder wrapping the item, lets it locate its widgets with getHolder and fill
 * them with show. setUsers and sortFriends replace the backing list, and callers then call
 * notifyDataSetChanged.
 */
package com.selvolin.cijian.live.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 列表适配器：每行由子类的ViewHolder绑定。TIME模式按给定顺序显示（服务器或数据库的顺序），不分组。
 */
public abstract class PingyinAdapter<T> extends BaseAdapter {

    /** 按时间：保持给定顺序 */
    public static final int TIME = 0;

    /**
     * The list is kept only to supply the Context used for inflation.
     */
    private final ListView mList;
    /**
     * The caller's list is kept as is, not copied, so later changes to it show up after
     * notifyDataSetChanged.
     */
    private List<T> mItems;
    private final int mRowLayout;
    private int mMode;

    public PingyinAdapter(ListView list, List<T> items, int rowLayout, int mode) {
        this.mList = list;
        this.mItems = items;
        this.mRowLayout = rowLayout;
        this.mMode = mode;
    }

    public abstract String getItemName(T t);

    public abstract ViewHolder getViewHolder(T t);

    public Context getContext() {
        return mList.getContext();
    }

    public void setUsers(List<T> items) {
        this.mItems = items;
    }

    /**
     * 采用传入的列表作为数据；TIME模式下顺序不变。调用者随后调用notifyDataSetChanged。
     */
    public void sortFriends(List<T> items, int mode) {
        this.mMode = mode;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a row.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(mRowLayout, parent, false);
        }
        // 每次绑定都新建holder，行被复用时holder的getItem()仍是这一行当前的数据
        getViewHolder(getItem(position)).getHolder(view).show();
        return view;
    }

    /**
     * An inner class, so it shares the adapter's item type T.
     */
    public abstract class ViewHolder {

        private final T mItem;

        public ViewHolder(T item) {
            this.mItem = item;
        }

        public T getItem() {
            return mItem;
        }

        /** 查找行内的控件，返回自身 */
        public abstract ViewHolder getHolder(View view);

        /** 把getItem()显示到控件上 */
        public abstract void show();
    }
}
