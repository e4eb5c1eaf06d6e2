/*
 * Adapts a list of FileNodeUsing options into single-choice rows that show each option's value.
 * The list is injected through setData and read through getNodeUsingAt.
 * OnNodeUsingSelectedListener is the callback type that the upload screen passes when it asks for
 * a type to be picked.
 */
package com.oblerio.yixin.me.healthrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.FileNodeUsing;

import java.util.List;

public class FileNodeUsingAdapter extends BaseAdapter {

	/**
	 * Stays null until setData is called, and while it is null getCount reports 0 rows.
	 */
	private List<FileNodeUsing> nodeUsingList = null;
	protected LayoutInflater inflater;

	public FileNodeUsingAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<FileNodeUsing> nodeUsingList) {
		this.nodeUsingList = nodeUsingList;
	}

	@Override
	public int getCount() {
		if (nodeUsingList != null) {
			return nodeUsingList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getNodeUsingAt(position);
	}

	public FileNodeUsing getNodeUsingAt(int position) {
		if (nodeUsingList != null) {
			return nodeUsingList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is never reused.
		convertView = inflater.inflate(
				R.layout.list_item_dialogcontent_single_choice, null);

		// 设置选项文字
		TextView titleView = (TextView) convertView
				.findViewById(R.id.tv_single_item);
		titleView.setText(getNodeUsingAt(position).getValue());
		
		return convertView;
	}

	public interface OnNodeUsingSelectedListener {
		void onSelected(FileNodeUsing nodeUsing);
	}
}
