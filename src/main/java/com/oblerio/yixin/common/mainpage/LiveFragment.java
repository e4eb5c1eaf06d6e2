/*
 * Shows a paged, filterable list of live streams inside a fragment, with group and status dropdown
 * popups and a keyword search box in the list header. initView wires the views and listeners, then
 * starts two requests: loadGroupNames fills the group popup and searchGroupIds and then loads page
 * 1, while loadWelcomeConfig builds a banner once. loadLiveStreams is the single fetch path for
 * the list. Choosing a filter reloads page 1, scrolling to the end appends the next page, and
 * pageNumber with loadMoreEnabled hold the shared paging state. Submitting the search box opens a
 * separate result screen instead of filtering this list.
 */
package com.oblerio.yixin.common.mainpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.LiveRoomInfo;
import com.oblerio.yixin.core.model.LiveStreamInfo;
import com.oblerio.yixin.core.model.LiveStreamItemList;
import com.oblerio.yixin.core.model.StringPair;
import com.oblerio.yixin.core.model.WelcomeConfig;
import com.oblerio.yixin.discover.feed.BaseFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LiveFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Used both as the config key sent in the request and as the key that pulls the config list
	 * out of the result map, so the two uses must stay equal.
	 */
	private static final String KEY_RESULT_LIST = "";

	private LoadingDialog loadingDialog;

	private RefreshableListView listView;
	private View headerView;
	private LiveListAdapter liveAdapter;

	private View noResultView;
	private ImageView topImageView;

	/**
	 * Gate for scroll-triggered paging: cleared when a next-page request starts and set back when
	 * it finishes, so only one such request runs at a time.
	 */
	private boolean loadMoreEnabled = true;

	// 搜索栏
	private LinearLayout groupNameLayout;// 集团
	private LinearLayout statusLayout;// 状态
	private EditText searchEditText;// 搜索框
	private TextView groupNameText;// 集团文本
	private TextView statusText;// 状态文本
	private ImageView groupNameArrow;// 集团下拉箭头
	private ImageView statusArrow;// 状态下拉箭头
	private RegionPopup groupNamePopup;
	private RegionPopup statusPopup;

	private final String defaultName = "";
	private final String defaultTitle = "";
	private final String defaultHint = "";

	/**
	 * Ids of every group returned by loadGroupNames, stored as strings. They are sent with every
	 * list request and must be present before keyword search can open its result screen.
	 */
	private List<String> searchGroupIds = new ArrayList<String>();
	/**
	 * 1-based page of the last list request; it goes back to 1 on each fresh load.
	 */
	private int pageNumber = 1;
	/**
	 * null after the leading "all" group entry is chosen, matching that entry's key.
	 */
	private String selectedGroupId= null;
	private String selectedStatusId = "";
	private String searchKeyword = null;
	
	private DiscoverBanner welcomePopup;

	// 按直播类型、在线标识及预约时间（晚者在前）排序
	private Comparator<LiveRoomInfo> liveRoomComparator = new Comparator<LiveRoomInfo>() {
		@Override
		public int compare(LiveRoomInfo lhs, LiveRoomInfo rhs) {
			// Higher live type sorts first: lhs type 2 against rhs type 1 gives 1 - 2 = -1, so lhs
			// comes first.
			int result = rhs.getLiveType() - lhs.getLiveType();
			if (result == 0) {
				// If rhs carries the fixed online flag value, lhs sorts after it without any check
				// of appointment times.
				if (TextUtils.equals("", rhs.getOnlineFlag())) {
					return 1;
				}
				boolean lhsEmpty = TextUtils.isEmpty(lhs.getAppointmentTime());
				boolean rhsEmpty = TextUtils.isEmpty(rhs.getAppointmentTime());
				if (lhsEmpty && rhsEmpty) {
					return 0;
				}
				// An entry with no appointment time sorts ahead of one that has a time.
				if (lhsEmpty) {
					return -1;
				}
				if (rhsEmpty) {
					return 1;
				}
				Long lhsTime = DateUtils.parseDateTimeMillis(lhs.getAppointmentTime());
				// The reversed comparison puts the later time first: with lhs at 10:00 and rhs at
				// 09:00, comparing rhs to lhs gives a negative result, so lhs comes first.
				return Long.valueOf(DateUtils.parseDateTimeMillis(rhs.getAppointmentTime())).compareTo(lhsTime);
			}
			return result;
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_live;
	}

	public static LiveFragment newInstance(String title) {
		LiveFragment fragment = new LiveFragment();
		Bundle args = new Bundle();
		args.putString("", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initView(View view) {
		loadingDialog = LoadingDialog.create(context);
		loadingDialog.setCancelable(true);
		listView = (RefreshableListView) view
				.findViewById(R.id.list_view_live_stream);

		liveAdapter = new LiveListAdapter(context, listView);
		listView.setAdapter(liveAdapter);

		listView.setRefreshMode(1);
		listView.setLoadMoreThreshold(0);

		headerView = LayoutInflater.from(context).inflate(
				R.layout.fragment_live_header, null);
		// Added as a non-selectable header, so list positions in click callbacks are offset by the
		// header count.
		listView.addHeaderView(headerView, null, false);
		noResultView = view.findViewById(R.id.iv_no_result);
		topImageView = (ImageView) view
				.findViewById(R.id.iv_live_stream_live_top);

		groupNameLayout = (LinearLayout) headerView.findViewById(R.id.live_stream_live_group_name);
		statusLayout = (LinearLayout) headerView.findViewById(R.id.live_stream_live_status);
		searchEditText = (EditText) headerView.findViewById(R.id.et_search_keyword);
		groupNameText = (TextView) headerView.findViewById(R.id.tv_live_stream_live_group_name);
		statusText = (TextView) headerView.findViewById(R.id.tv_live_stream_live_status);
		groupNameArrow = (ImageView) headerView.findViewById(R.id.iv_live_stream_live_group_name_arrow);
		statusArrow = (ImageView) headerView.findViewById(R.id.iv_live_stream_live_status_arrow);

		// The group popup starts empty and is filled only once loadGroupNames succeeds; the status
		// popup gets its fixed items right away.
		groupNamePopup = new RegionPopup(context, 0);
		statusPopup = new RegionPopup(context, 1);
		statusPopup.setProvinces(createStatusItems());

		topImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Jumps back to the first row, which is the filter header.
				listView.setSelection(0);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting the header rows turns a list position into an adapter index; for
				// example, position 1 with one header is adapter item 0.
				int headerViewCount = listView.getHeaderViewsCount();
				LiveStreamInfo live = liveAdapter.getItem((position
						- headerViewCount));
				String streamName = live.getStreamName();
				// The stream name is appended to the dynamic HTTP base URL, and the result is
				// opened in a web view.
				String currentLiveUrl = URLConfig.Protocal.DYNAMIC
						.getHttpIMBaseUrl() + streamName;
				ActivityUtils.startCustomWebView(context, defaultTitle,
						currentLiveUrl);
			}
		});

		groupNameLayout.setOnClickListener(this);
		statusLayout.setOnClickListener(this);
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
    			// Only the search action is handled, and every action is reported as consumed. An
    			// empty box shows a toast. Otherwise the keyword and the loaded group ids go to
    			// the search result screen, which is refused with a toast while no group ids have
    			// loaded.
    			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
    				if (TextUtils.isEmpty(searchEditText.getText())) {
    					ToastUtils.showBottom(context, "");
    					return true;
    				}
    				if (searchGroupIds != null && !searchGroupIds.isEmpty()) {
    					ActivityUtils.startLiveSearchResultActivity(context,
    							searchEditText.getText().toString(), (ArrayList<String>) searchGroupIds);
    				} else {
    					ToastUtils.showBottom(context, "");
    				}
    			}
                return true;
            }
        });
		
		groupNamePopup.setListener(new RegionPopup.RegionSelectListener() {
			@Override
			public void onSelected(int index, StringPair groupInfo) {
				if (index == 0) {//全部
					// Index 0 is the entry prepended by createAllGroupItem, so the group filter
					// goes back to null.
					selectedGroupId= null;
					groupNameText.setText("");
					groupNameText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
					groupNameArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
					groupNameLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
				} else {
					// A non-zero index that arrives with no item is ignored, and nothing reloads.
					if (null == groupInfo) {
						return;
					}
					selectedGroupId= groupInfo.getKey();
					groupNameText.setText(groupInfo.getValue());
					groupNameText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
					groupNameArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
					groupNameLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
				}
				// Both branches reload from page 1 with the new filter and the box's current text.
				loadLiveStreams(false);
			}
		});
		groupNamePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the closed look however the popup was dismissed.
				groupNameText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
				groupNameArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
				groupNameLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
			}
		});
		
		statusPopup.setListener(new RegionPopup.RegionSelectListener() {
			@Override
			public void onSelected(int index, StringPair groupInfo) {
				if (index == 0) {//全部
					// Index 0 is the leading entry added by createEmptyGroupItem, and the status
					// filter resets to that entry's key.
					selectedStatusId= "";
					statusText.setText("");
					statusText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
					statusArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
					statusLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
				} else {
					if (null == groupInfo) {
						return;
					}
					selectedStatusId= groupInfo.getKey();
					statusText.setText(groupInfo.getValue());
					statusText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
					statusArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
					statusLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
				}
				// Same page-1 reload as for a group change.
				loadLiveStreams(false);
			}
		});
		statusPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				statusText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
				statusArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
				statusLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_dark_gray2);
			}
		});

		listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only ends the indicator; no data is fetched here.
				listView.stopRefresh();
			}

			@Override
			public void onLoading() {
				// The flag blocks repeat triggers until the callback in loadLiveStreams sets it
				// back.
				if (loadMoreEnabled) {
					listView.startLoading();
					loadMoreEnabled = false;
					loadLiveStreams(true);
				}
			}

			@Override
			public void onCancel() {
			}

		});
		
		loadGroupNames();
		loadWelcomeConfig();
	}
	
	private void loadWelcomeConfig() {
		ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleWelcomeConfigs((Map<String, List<WelcomeConfig>>) result);
            }
            
            void handleWelcomeConfigs(Map<String, List<WelcomeConfig>> result) {
                // No configs means no banner is created.
                if (result == null || result.isEmpty()) {
                    return;
                }
                List<WelcomeConfig> welcomeConfigs = result.get(KEY_RESULT_LIST);
                handleLiveStreams(welcomeConfigs);
            }

            @Override
            public void onFail(int statusCode, String message) {
            }
        };
        BusinessLogic.getWelcomeConfigs(new String[] { KEY_RESULT_LIST },
				callback);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before either dropdown toggles.
		CommonUtils.hideKeyboard(searchEditText);

		switch (v.getId()) {
		case R.id.live_stream_live_group_name://集团
			// The highlighted frame is set on every tap; the dismiss listener restores the plain
			// background when the popup closes.
			groupNameLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue_with_blue_frame);
			if (groupNamePopup.isPopupShowing()) {
				groupNamePopup.hide();
				groupNameText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
				groupNameArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
			} else {
				groupNameText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
				groupNameArrow.setBackgroundResource(R.drawable.ic_common_up_arrow_blue);
				// The popup opens 250 ms after the text and arrow are highlighted, which also
				// follows the keyboard hide requested above.
				groupNameArrow.postDelayed(new Runnable() {
					@Override
                    public void run() {
	                    groupNamePopup.showBelow(groupNameLayout);
                    }
				}, 250);
			}
			break;
		case R.id.live_stream_live_status://状态
			// Same toggle as the group dropdown, applied to the status popup.
			statusLayout.setBackgroundResource(com.oblerio.yixin.common.R.drawable.bg_common_round_corner_btn_blue_with_blue_frame);
			if (statusPopup.isPopupShowing()) {
				statusPopup.hide();
				statusText.setTextColor(getResources().getColor(com.oblerio.yixin.common.R.color.common_black));
				statusArrow.setBackgroundResource(R.drawable.ic_common_down_arrow);
			} else {
				statusText.setTextColor(getResources().getColor(R.color.common_yuge_blue));
				statusArrow.setBackgroundResource(R.drawable.ic_common_up_arrow_blue);
				statusArrow.postDelayed(new Runnable() {
					@Override
                    public void run() {
	                    statusPopup.showBelow(statusLayout);	            }
				}, 250);
			}
			break;
		}
	}

	/**
	 * 加载直播列表
	 * 
	 * @param isLoadMore 是否加载下一页
	 */
	private void loadLiveStreams(final boolean isLoadMore) {
		// Load-more moves to the next page. A fresh load returns to page 1 and shows the loading
		// dialog, which the callback dismisses.
		if (isLoadMore) {
			pageNumber++;
		} else {
			loadingDialog.show();
			pageNumber = 1;
		}
		// The keyword is read on each call, so a filter change also applies whatever text is in
		// the box.
		searchKeyword = searchEditText.getText().toString();
		BusinessLogic.fetchLiveStreamInfos(searchGroupIds, selectedStatusId, selectedGroupId, 
				searchKeyword, "" + pageNumber, "", new ResultCallback() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						handleLiveStreams((List<LiveStreamInfo>) result);
					}

					private void handleLiveStreams(
							final List<LiveStreamInfo> liveStreams) {
						// The dialog and the footer loading state end before the results are
						// checked; onFail does the same.
						loadingDialog.dismiss();
						listView.finishLoading(false);
						// Empty result: a fresh load clears the list and shows the no-result view,
						// while an empty next page keeps the existing rows and shows a toast.
						if (liveStreams == null || liveStreams.isEmpty()) {
							if (isLoadMore) {
								loadMoreEnabled = true;
								ToastUtils.showBottom(context,
										"");
							} else {
								liveAdapter.clear();
								noResultView.setVisibility(View.VISIBLE);
							}
						} else {
							noResultView.setVisibility(View.GONE);
							// Load-more appends to the rows; a fresh load replaces them.
							if (isLoadMore) {
								loadMoreEnabled = true;
								liveAdapter.addAll(liveStreams);
							} else {
								liveAdapter.clear();
								liveAdapter.addAll(liveStreams);
							}
						}
					}

					@Override
					public void onFail(int statusCode, String message) {
						loadingDialog.dismiss();
						listView.finishLoading(false);
						// A failed next page rolls the counter back. For example, page 3 failing
						// returns it to 2, so the next scroll asks for page 3 again.
						if (isLoadMore) {
							loadMoreEnabled = true;
							pageNumber--;
						}
						ToastUtils.showBottom(context, message);
					}
				});
	}

	
	/**
	 * Builds the banner from the welcome configs only the first time; later results are ignored
	 * while it exists.
	 */
	private void handleLiveStreams(final List<WelcomeConfig> welcomeConfigs) {
		if (welcomePopup == null) {
			welcomePopup = new DiscoverBanner(getActivity(), getView(), welcomeConfigs);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner's refresh is called as the view is torn down, but only if a banner was built.
		if (welcomePopup != null) {
			welcomePopup.refresh();
		}
	}
	
	private void loadGroupNames() {
		BusinessLogic.fetchLiveStreamItems(new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				handleGroupNames((Pair<List<LiveStreamItemList>, List<LiveStreamInfo>>) result);
			}

			@SuppressWarnings("unchecked")
			private void handleGroupNames(
					final Pair<List<LiveStreamItemList>, List<LiveStreamInfo>> result) {
				// Any null part of the result ends here, leaving the group popup empty and no list
				// loaded.
				if (null == result) {
					return;
				}
				List<LiveStreamInfo> liveStreamInfos = result.second;
				if (null == liveStreamInfos) {
					return;
				}
				List<LiveStreamItemList> groups = result.first;
				if (null == groups) {
					return;
				}

				// The ids are rebuilt from scratch, so a repeat call does not duplicate them.
				searchGroupIds.clear();

				List<StringPair> groupNames = new ArrayList<StringPair>();
				// Each group id is stored as a string, both as the popup key and in
				// searchGroupIds.
				for (LiveStreamItemList item : groups) {
					StringPair map = new StringPair();
					map.setKey("" + item.getItemId());
					map.setValue(item.getItemName());
					groupNames.add(map);
					searchGroupIds.add("" + item.getItemId());
				}
				// The "all" entry goes first, so any popup index i above 0 maps to group i-1.
				groupNames.add(0,createAllGroupItem());//全部
				
				groupNamePopup.setProvinces(groupNames);
				// The first page is loaded only now, once the group ids exist for the request.
				loadLiveStreams(false);
			}

			@Override
			public void onFail(int statusCode, String message) {
			}
		});
	}
	
	/**
	 * Its null key is the value selectedGroupId is reset to when index 0 is chosen.
	 */
	private StringPair createAllGroupItem() {
		StringPair map = new StringPair();
		map.setKey(null);
		map.setValue("");
		return map;
	}
	
	private StringPair createEmptyGroupItem() {
		StringPair map = new StringPair();
		map.setKey("");
		map.setValue("");
		return map;
	}
	
	/**
	 * Three fixed status entries, plus the empty entry inserted at index 0, give four items; index
	 * 0 resets the filter.
	 */
	private List<StringPair> createStatusItems() {
		List<StringPair> statuses = new ArrayList<StringPair>();
		StringPair map1 = new StringPair();
		map1.setKey("");
		map1.setValue("");
		statuses.add(map1);
		
		StringPair map2 = new StringPair();
		map2.setKey("");
		map2.setValue("");
		statuses.add(map2);
		
		StringPair map3 = new StringPair();
		map3.setKey("");
		map3.setValue("");
		statuses.add(map3);

		statuses.add(0,createEmptyGroupItem());

		return statuses;
	}
}
