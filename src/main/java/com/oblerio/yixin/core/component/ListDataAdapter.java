/*
 * Holds the items behind an AdapterView and sorts them with an optional comparator each time the
 * view is notified. The bulk adds notify, and so sort, at once. Single adds change the list
 * without notifying, and clear notifies without sorting. The list passed in is stored by reference
 * and returned by getData, so outside edits change what the adapter shows.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <li>文件名称: ListDataAdapter.java</li> <li>功能说明
 * ListView的基础Adapter</li>
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

	/**
	 * A zero-length array serves only as the monitor for list changes and sorting. getCount,
	 * getItem and clear take no lock.
	 */
	protected final byte[] mLock = new byte[0];
	protected List<T> mData;
	protected Context mContext;
	protected LayoutInflater mInflater;

	public ListDataAdapter(Context context, List<T> data) {
		data = data == null ? new ArrayList<T>() : data;
		mContext = context;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ListDataAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public T getItem(int position) {

		// Any out-of-range position, including every position on an empty list, gives null instead
		// of throwing.
		if ((getCount() <= 0) || (position < 0) || (position >= getCount())) {
			return null;
		}

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		if (position < 0 || position >= getCount()) {
			return -1;
		}

		return position;
	}

	public void addAll(Collection<T> collection) {
		synchronized (mLock) {
			if (collection != null) {
				mData.addAll(collection);
			} else {
				new ArrayList<T>().addAll(new ArrayList<T>());
			}
		}

		this.notifyDataSetChanged();
	}

	public void addAll(Collection<T> collection, int position) {
		synchronized (mLock) {
			if (collection != null) {
				// With a comparator set, the sort in notifyDataSetChanged reorders the inserted
				// items. The given position holds only when getComparator returns null.
				mData.addAll(position, collection);
			} else {
				new ArrayList<T>();
			}
		}

		this.notifyDataSetChanged();
	}

	public void add(T item) {

		synchronized (mLock) {
			// Null items are dropped, and the view is not notified. Callers call
			// notifyDataSetChanged afterwards to refresh and sort.
			if (item != null) {
				mData.add(item);
			}
		}
	}

	public void add(int position, T item) {
		synchronized (mLock) {
			if (item != null) {
				mData.add(position, item);
			}
		}
	}

	public void clear() {

		mData.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		if (!isEmpty()) {
			synchronized (mLock) {
				Comparator<T> comparator = getComparator();
				if (comparator != null) {
					Collections.sort(mData, comparator);
				}
			}
		}

		super.notifyDataSetChanged();
	}

	public List<T> getData() {

		return mData;
	}

	protected Comparator<T> getComparator() {

		return null;
	}
}
