/*
 * BaseAdapter that shows a string array as rows of the single choice item layout, one TextView per
 * row. getItem returns the same text as getItemText, and each row's id is its position.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class SingleChoiceAdapter extends BaseAdapter {

    private String[] items = null;
    protected LayoutInflater inflater;

	public SingleChoiceAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	/**
	 * 设置内容数组
	 */
	public void setItems(String[] arr) {
		// The array is stored as given; the list shows the change only after notifyDataSetChanged
		// is called.
		items = arr;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.length;
		}
		return 0;
	}

	/**
	 * A null array gives null; a position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public String getItemText(int position) {
		if (items != null) {
			return items[position];
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and does not reuse convertView.
		convertView = inflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
		TextView textView = (TextView) convertView.findViewById(R.id.tv_single_item);
		textView.setText(getItemText(position));
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public interface OnChoiceSelectedListener {
		void onChoiceSelected(int selectedIndex);
	}

}
