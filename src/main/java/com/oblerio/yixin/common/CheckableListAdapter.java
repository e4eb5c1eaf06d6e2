package com.oblerio.yixin.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * 可选listview的适配器
 *
 */
public class CheckableListAdapter extends BaseAdapter {

	private Context context = null;
	private String[][] data = null;
	private TreeMap<Integer, Boolean> checkedStates = new TreeMap<Integer, Boolean>(); // 记录每一条的选择状态
	private boolean checkable = true;// 是否可操作，默认是可以的
	private OnAllCheckedListener listener;

	public CheckableListAdapter(Context context) {
		this.context = context;
	}

	public CheckableListAdapter(Context context, boolean isCheckable,
			OnAllCheckedListener listener) {
		this.context = context;
		this.checkable = isCheckable;
		this.listener = listener;
	}

	public void setData(String[][] data) {
		this.data = data;
	}

	/**
	 * 合并checkedStates，把外部来的添加到内部有的checkedStates里面,合并的时候只合并选中了的，没有选中的不合并
	 * 
	 * @param checkedStates
	 */
	public void mergeCheckedStates(TreeMap<Integer, Boolean> checkedStates) {
		if (null == checkedStates) {
			return;
		}

		for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
			Object key = entry.getKey();
			Boolean val = entry.getValue();
			if (val) {
				this.checkedStates.put((Integer) key, val);
			}
		}
		// 通知全选状态变化
		notifyCheckedChanged();

	}

	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		if (null != data) {
			return data.length;
		} else {
			return 0;
		}
	}

	public String[] getRow(int position) {
		if (null != data) {
			return data[position];

		} else {
			return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.listview_item_mutilchoice, null);
		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cb_checkbox);
		TextView textView = (TextView) view.findViewById(R.id.tv_name);

		String[] textArray = getRow(position);
		textView.setText(textArray[3]);

		if (!checkable) {
			checkBox.setClickable(false);
		}

		// 可操作时响应勾选
		if (checkable) {
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 修改check记录
					if (checkedStates.get(position) != null
							&& checkedStates.get(position)) {
						if (checkedStates.get(position) != null
								&& checkedStates.get(position)) {// 如果本来是选中的
							// 如果是选中的，则需要变成未选中
							checkedStates.put(position, false);
						} else {
							checkedStates.put(position, true);
						}
					} else {
						checkedStates.put(position, true);
					}
					// 通知全选状态变化
					notifyCheckedChanged();
				}
			});

		}

		if (checkedStates.get(position) != null) {
			checkBox.setChecked(checkedStates.get(position));
		}
		return view;
	}

	public TreeMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * 选择所有
	 */
	public void selectAll() {
		if (checkedStates == null) {
			return;
		}
		for (int i = 0; i < getCount(); i++) {
			checkedStates.put(i, true);
		}
		// 刷新列表
		notifyDataSetChanged();

	}

	/**
	 * 取消所有
	 */
	public void deselectAll() {
		if (checkedStates == null) {
			return;
		}
		for (int i = 0; i < getCount(); i++) {
			checkedStates.put(i, false);
		}
		// 刷新列表
		notifyDataSetChanged();
	}

	// 判断是否全部选中
	private boolean isAllChecked() {
		if (checkedStates == null || checkedStates.size() != getCount()) {
			return false;
		}
		for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
			if (!entry.getValue()) {
				return false;
			}
		}
		return true;
	}

	private void notifyCheckedChanged() {
		if (null != listener) {
			if (isAllChecked()) {
				listener.onAllCheckedChanged(true);
			} else {
				listener.onAllCheckedChanged(false);
			}
		}
	}

	public interface OnAllCheckedListener {
		void onAllCheckedChanged(boolean allChecked);
	}

}
