/*
 * Lets the user search a paged list of ICD models and build a list of chosen ones, broadcasting
 * the current choice locally after every change. onCreate must run initViews first, because
 * refreshSelected and loadIcdList read the search box, list and chip container it looks up. An
 * initial choice arrives as "code,name" strings in the "selectedItems" extra and is turned into
 * models before the first render. Search results come from BusinessLogic.queryIcdModels page by
 * page; a fresh query replaces the adapter contents and load-more appends to them. Chips for the
 * chosen models are rebuilt from selectedModels on every add or delete.
 */
package com.oblerio.yixin.chat.trace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.ICDModel;

import java.util.ArrayList;
import java.util.List;

public class SelectICD10Activity extends SlideAnimActivity {
	private EditText searchInput;
	private RefreshableListView listView;
	private IcdListAdapter adapter;
	private View selectedRoot;
	private LinearLayout selectedContainer;
	private View emptyView;
	/**
	 * One-based page of the last query; reset to 1 for a fresh search, raised by one for
	 * load-more.
	 */
	int page = 1;
	/**
	 * The chosen models in the order they were added; contains and remove here go through
	 * ICDModel's equals.
	 */
	private List<ICDModel> selectedModels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_icd10);
		initTitle();
		initViews();
		loadSelectedItems();
		refreshSelected();
		loadIcdList(false);
	}

	private void loadSelectedItems() {
		Intent intent = getIntent();
		if(intent.hasExtra("selectedItems")){
			ArrayList<String> keepSelectedItems = intent.getStringArrayListExtra("selectedItems");
			// Each string must contain a comma: params[0] becomes the code and params[1] the name,
			// so any text after a second comma is not kept.
			for(String item : keepSelectedItems){
				ICDModel model = new ICDModel();
				String[] params = item.split(",");
				model.setIcdCode(params[0]);
				model.setIcdName(params[1]);
				selectedModels.add(model);
			}
		}
	}

	private void loadIcdList(boolean isLoadMore) {
		if (isLoadMore) {
			++page;
		} else {
			page = 1;
		}
		// The page being asked for is captured so that onFail can tell whether a later call has
		// changed page in the meantime.
		final int requestedPage = page;
		String searchText = searchInput.getText().toString();
		BusinessLogic.queryIcdModels(String.valueOf(page), searchText, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				handleResult((List<ICDModel>) result);
			}

			private void handleResult(List<ICDModel> result) {
				Logger.logDebug("SelectICD10Activity", "result = "+(result == null ? "null" : String.valueOf(result.size())));
				listView.setLoading(false);
				// An empty page means different things: on load-more the current rows stay and a
				// toast is shown, and on a fresh query the list is cleared and the empty view
				// appears.
				if (result == null || result.isEmpty()) {
					if(isLoadMore){
						ToastUtils.showBottom(mActivity, "没有更多了");
					}else{
						adapter.clear();
						emptyView.setVisibility(View.VISIBLE);
					}
					return;
				}
				emptyView.setVisibility(View.GONE);
				if(isLoadMore) {
					adapter.addAll(result);
				}else {
					adapter.clear();
					adapter.addAll(result);
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				Logger.logDebug("SelectICD10Activity", "errCode = "+errCode+", errMsg"+errMsg);
				listView.setLoading(false);
				// Rolls back a failed load-more so the next scroll asks for the same page again.
				// For example, page 2 fails and page drops back to 1. If a fresh search has reset
				// page to 1 in the meantime, requestedPage 2 no longer matches and nothing
				// changes.
				if (isLoadMore && page == requestedPage) {
					--page;
				}
				ToastUtils.showBottom(mActivity, "加载失败");
			}
		});
	}

	private void initViews() {
		emptyView = findViewById(R.id.iv_no_result);
		searchInput = (EditText) findViewById(R.id.et_icd10_search_text);
		listView = (RefreshableListView) findViewById(R.id.activity_icd10_listview);
		listView.setRefreshMode(1);
		listView.setLoadMoreThreshold(0);
		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only stops the indicator and does not query again; new results
				// come only from load-more or a search.
				listView.stopRefresh();
			}

			@Override
			public void onLoading() {
				// The load indicator is turned off again in both callbacks of loadIcdList through
				// setLoading(false).
				listView.finishLoading(true);
				loadIcdList(true);
			}

			@Override
			public void onCancel() {
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//搜索，接口调用
				loadIcdList(false);
				// Every editor action, whatever its actionId, runs a fresh first-page query with
				// the current text and is consumed.
				return true;
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing does not search. Only a box that is empty or all whitespace reloads the
				// unfiltered first page, so clearing the text restores the full list.
				if(TextUtils.isEmpty(s.toString().trim())){
					loadIcdList(false);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		selectedRoot = findViewById(R.id.et_icd10_select_container_root);
		selectedContainer = (LinearLayout) findViewById(R.id.activity_icd10_select_container);
		adapter = new IcdListAdapter(mActivity);
		listView.setAdapter(adapter);
	}

	private void initTitle() {
		TitleBar titleBar = new TitleBar(mActivity);
		titleBar.setTitle("出院诊断");
	}

	private void refreshSelected() {
		// Chips are rebuilt from scratch, so the container always matches selectedModels in order.
		selectedContainer.removeAllViews();
		if (selectedModels.isEmpty()) {
			selectedRoot.setVisibility(View.GONE);
		} else {
			selectedRoot.setVisibility(View.VISIBLE);
			for (final ICDModel model : selectedModels) {
				View horizontalItem = LayoutInflater.from(this).inflate(R.layout.horizontal_item_select_icd10, null);
				TextView nameTextView = (TextView) horizontalItem.findViewById(R.id.icd10_horizontal_item_name);
				nameTextView.setText(model.getIcdName());
				ImageView deleteButton = (ImageView) horizontalItem.findViewById(R.id.icd10_horizontal_item_delete);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting goes through the same rebuild, so the chip row and the
						// broadcast both follow the removal.
						selectedModels.remove(model);
						refreshSelected();
					}
				});
				selectedContainer.addView(horizontalItem);
			}
			scrollToEnd();
		}

		// Runs on every refresh, including the first one in onCreate and when nothing is chosen,
		// so receivers also get an empty list.
		broadcastSelection();
	}

	private void scrollToEnd() {
		// The container's parent must be a HorizontalScrollView, or this cast throws.
		final HorizontalScrollView scrollView = (HorizontalScrollView) selectedContainer.getParent();
		// measure(0,0) means an UNSPECIFIED spec in both directions, which gives the container its
		// full natural width to scroll to.
		selectedContainer.measure(0,0);
		// Posting delays the scroll until the view has been laid out with the new chips.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				// The runnable may run after the activity has started finishing; in that case it
				// does nothing.
				if (mActivity.isFinishing()) {
					return;
				}
				int length = selectedContainer.getMeasuredWidth();
				scrollView.smoothScrollTo(length, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void broadcastSelection() {
		// Receivers read the "selectItems" key, which differs from the incoming "selectedItems"
		// key; each entry is the model's toString().
		Intent intent = new Intent("com.oblerio.yixin.icd_10_select");
		ArrayList<String> items = new ArrayList<>();
		for (ICDModel model : selectedModels) {
			items.add(model.toString());
		}
		intent.putStringArrayListExtra("selectItems", items);
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	private class IcdItemHolder {
		TextView nameView;
		TextView codeView;
		TextView selectView;

		public IcdItemHolder(View itemView) {
			nameView = (TextView) itemView.findViewById(R.id.icd10_list_item_name);
			codeView = (TextView) itemView.findViewById(R.id.icd10_list_item_code);
			selectView = (TextView) itemView.findViewById(R.id.icd10_list_item_select);
		}

		public void bind(final ICDModel model) {
			nameView.setText(model.getIcdName());
			codeView.setText(model.getIcdCode());
			selectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an item that is already chosen adds nothing, but it still re-renders
					// and rebroadcasts.
					if (!selectedModels.contains(model)) {
						selectedModels.add(model);
					}
					refreshSelected();
				}
			});
		}
	}

	private class IcdListAdapter extends ListDataAdapter<ICDModel> {
		public IcdListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IcdItemHolder holder;
			// Row views are recycled. The holder is kept in the tag, and bind attaches a fresh
			// click listener for the model now at this position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_select_icd10, null);
				holder = new IcdItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (IcdItemHolder) convertView.getTag();
			}
			holder.bind((ICDModel) getItem(position));
			return convertView;
		}
	}
}
