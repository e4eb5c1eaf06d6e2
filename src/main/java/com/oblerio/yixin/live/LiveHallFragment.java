/*
 * Shows other users' live rooms in a grid and opens the room the user taps. A Timer reloads the
 * list every ten seconds. Each load sorts the rooms, drops the current account's own rooms, keeps
 * them in mRoomList and the adapter, and then refreshContent shows either the grid or an empty
 * placeholder. Typing in the search box stops polling and shows rooms that match an anchor name,
 * merged with the cached list by filterRooms. Clearing the box starts polling again. A tap
 * prepares resources and the player, and then enterRoom opens the room page, asks for a password
 * or calls joinRoom, which fetches play URLs before starting the player screen.
 */
package com.oblerio.yixin.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.EmptyView2;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.LiveQuality;
import com.oblerio.yixin.core.model.LiveRoomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveHallFragment extends BaseLiveFragment {

	private EditText mSearchEditText;

	/**
	 * One fair permit, static, so every instance of this fragment shares it. loadRoomList takes it
	 * with tryAcquire, so a timer tick that finds a request still running is skipped rather than
	 * queued. Each callback of that request gives the permit back.
	 */
	private static final Semaphore refreshLock = new Semaphore(1, true);

	private LiveRoomAdapter mAdapter;

	private TitleBar mTitleBar;

	private GridView mGridView;

	private FrameLayout mRoomHallContainer;

	/**
	 * Last polled rooms, sorted and without the current account's rooms. The adapter may show
	 * search results instead, but filterRooms still compares against this list.
	 */
	private List<LiveRoomInfo> mRoomList = new ArrayList<LiveRoomInfo>();// 房间列表

	/**
	 * 直播类型大的在前; 同类型时在线的在前, 否则无预约时间的在前, 再按预约时间倒序
	 */
	private Comparator<LiveRoomInfo> roomComparator = new Comparator<LiveRoomInfo>() {

		// Example: liveType 2 against 1 gives result 1 - 2 = -1, so the type-2 room comes first.
		// For the same type, room1 online and room2 offline gives 0 - 1 = -1, so room1 comes
		// first, and two online rooms tie. If neither is online, a room with no appointment time
		// comes first, and otherwise the later appointment comes first.
		@Override
		public int compare(LiveRoomInfo room1, LiveRoomInfo room2) {
			int liveType1 = room1.getLiveType();
			int liveType2 = room2.getLiveType();
			int result = liveType2 - liveType1;
			if (result == 0) {
				boolean online1 = TextUtils.equals("1", room1.getOnlineFlag());
				boolean online2 = TextUtils.equals("1", room2.getOnlineFlag());
				if (online1 || online2) {
					return (online2 ? 1 : 0) - (online1 ? 1 : 0);
				} else {
					if ((TextUtils.isEmpty(room1.getAppointmentTime()))
							&& (TextUtils.isEmpty(room2.getAppointmentTime()))) {
						return 0;
					} else if (TextUtils.isEmpty(room1.getAppointmentTime())) {
						return -1;
					} else if (TextUtils.isEmpty(room2.getAppointmentTime())) {
						return 1;
					} else {
						Long appointTime1 = DateUtils.parseDateTimeMillis(room1.getAppointmentTime());
						Long appointTime2 = DateUtils.parseDateTimeMillis(room2.getAppointmentTime());
						return appointTime2.compareTo(appointTime1);
					}
				}
			}
			return result;
		}
	};

	/**
	 * Stores the title and the two live-type flags as arguments. This class itself reads none of
	 * these keys.
	 */
	public static LiveHallFragment newInstance(String titleName, boolean commonLive, boolean conferenceLive) {
		LiveHallFragment fragment = new LiveHallFragment();
		Bundle bundle = new Bundle();
		bundle.putString("titleName", titleName);
		bundle.putBoolean("common_live_flag", commonLive);
		bundle.putBoolean("conference_live_flag", conferenceLive);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void initViews(View baseView) {
        // initTitleBar must run before setupCameraButton, which receives mTitleBar. initSearch
        // must run before onResume, which reads mSearchEditText.
        initTitleBar(baseView);
        initGridView(baseView);
		initSearch(baseView);
		setupCameraButton(mTitleBar);
	}

	/**
	 * Stops any existing timer first, so only one polling timer exists. A delay of 0 loads at
	 * once, then again every 10000 ms on the Timer's background thread.
	 */
	private void startRefreshTimer() {
		stopRefreshTimer();
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				loadRoomList();
			}
		}, 0L, 10000L);
	}

	/**
	 * Safe to call repeatedly or when no timer exists. Setting mTimer to null lets
	 * startRefreshTimer create a new one, and any exception from cancel is ignored.
	 */
	private void stopRefreshTimer() {
		try {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		} catch (Exception e) {
		}
	}

	private Timer mTimer;

	/**
	 * Runs on the Timer thread, or on the caller's thread when the search box is cleared. The
	 * request is skipped if the previous one still holds the permit.
	 */
	private void loadRoomList() {
		if (refreshLock.tryAcquire()) {
			BusinessLogic.loadLiveRooms(new ResultCallback<List<LiveRoomInfo>>() {

				@Override
				public void onSuccess(List<LiveRoomInfo> data) {
					// The permit is released before the list is rebuilt, so the next tick can
					// start its own request.
					refreshLock.release();

					// Both lists are emptied even when data is null, so a null result ends in the
					// empty placeholder.
					mAdapter.clear();

					mRoomList.clear();
					if (data != null) {
						Collections.sort(data, roomComparator);
						for (LiveRoomInfo room : data) {
							// 房间列表只显示非自己的直播间
							if (!room.getAccountId().equals(SessionStore.getAccountId(getActivity()))) {
								mRoomList.add(room);
							}
						}
						mAdapter.addAll(mRoomList);
					}
					refreshContent();
				}

				@Override
				public void onFail(int errorCode, String errorMessage) {
					// A failed load leaves the current list and adapter untouched.
					refreshLock.release();
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Polling stops while the fragment is not visible, and onResume may start it again.
		stopRefreshTimer();
	}

	private void initTitleBar(View rootView) {
		mTitleBar = new TitleBar(getActivity(), rootView);
		mTitleBar.setTitle("直播大厅");
		mTitleBar.alignTitleLeft();
	}

	private LoadingDialog mLoadingDialog;

	private void initGridView(View rootView) {
		// One loading dialog serves both the password check and joinRoom. It can be cancelled by
		// the user.
		mLoadingDialog = LoadingDialog.create(appContext);
		mLoadingDialog.setCancelable(true);
		mRoomHallContainer = (FrameLayout) rootView.findViewById(R.id.live_center_container);
		mGridView = (GridView) rootView.findViewById(R.id.live_center_gridview);
		mAdapter = new LiveRoomAdapter(getActivity(), mGridView);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				CommonUtils.hideKeyboard(parent);
				// The room is opened only after ensureResources reports ready. onUnavailable does
				// nothing, so the tap has no effect then.
				ensureResources(new BaseLiveFragment.ResourceCallback() {

					@Override
					public void onReady() {
						// The item is read from the adapter when onReady runs, using the position
						// captured at tap time.
						final LiveRoomInfo room = (LiveRoomInfo) mAdapter.getItem(position);
						AliVcMediaPlayer.init(getActivity().getApplicationContext());
						enterRoom(room);
					}

					@Override
					public void onUnavailable() {
					}
				});
			}
		});
	}

	/**
	 * 点击item进入房间
	 */
	private void enterRoom(final LiveRoomInfo room) {
		// A conference room (liveType 2) that is not online reports the stream as starting, but
		// only if it has a stream name. No result callback is passed.
		if (room.getLiveType() == 2 && !TextUtils.equals("1", room.getOnlineFlag())) {// 准备直播
			if (!TextUtils.isEmpty(room.getStreamName())) {
				BusinessLogic.notifyLiveStart(room.getStreamName(), null);
			}
		}

		// Rooms with dataType "1", or conference rooms that are not online, open the room page
		// with flag "1". For example, a liveType 1 room with dataType "0" that is online goes to
		// the password check instead.
		if (TextUtils.equals("1", room.getDataType())
				|| (room.getLiveType() == 2 && !TextUtils.equals("1", room.getOnlineFlag()))) {
			ActivityUtils.startLiveRoomActivity(appContext, room.getAccountId(), room.getAccountName(),
					room.getAccountImageUrl(), "1", room.getTitle(), room.getExt05(), room.getAppointmentTime());
		} else {
			checkPasswordAndEnter(room);
		}
	}

	/**
	 * 验证进入房间
	 */
	private void checkPasswordAndEnter(final LiveRoomInfo room) {
		// A room with an empty password skips the dialog and joins directly.
		if (!TextUtils.isEmpty(room.getPassword())) {
			final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(appContext, true);
			// Auto-dismiss is off, so an empty entry only shows a toast and keeps the dialog open.
			// Every other path closes it with dismissDialog.
			dialog.setAutoDismiss(false);
			dialog.setTitle("请输入直播密码");
			dialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(dialog.getInputText())) {
						ToastUtils.showBottom(appContext, "请输入直播密码");
					} else {
						CommonUtils.hideKeyboard(dialog.getEditText());
						mLoadingDialog.setMessage("密码校验中...");
						mLoadingDialog.show();

						// A true result joins the room and false shows a wrong-password toast.
						// Both results, and a network failure, close the dialog first.
						BusinessLogic.checkLivePassword(room.getStreamName(), dialog.getInputText(), new ResultCallback<Boolean>() {

							@Override
							public void onSuccess(Boolean passpass) {
								mLoadingDialog.dismiss();
								dialog.dismissDialog();
								if (passpass) {
									joinRoom(room);
								} else {
									ToastUtils.showBottom(appContext, "密码错误, 请重新进入");
								}
							}

							@Override
							public void onFail(int errorCode, String errorMessage) {
								mLoadingDialog.dismiss();
								dialog.dismissDialog();
								ToastUtils.showBottom(appContext, "网络异常，请稍后再试");
							}
						});
					}
				}
			});
			dialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.hideKeyboard(dialog.getEditText());
					dialog.dismissDialog();
				}
			});
			dialog.show();
			// The keyboard is shown in a posted Runnable so that it appears after the dialog's
			// edit text is attached and laid out.
			dialog.getEditText().post(new Runnable() {

				@Override
				public void run() {
					CommonUtils.showKeyboard(dialog.getEditText());
				}
			});
		} else {
			joinRoom(room);
		}
	}

	/**
	 * Looks up play addresses by app name and stream name, then opens the player screen with the
	 * RTMP URL and any quality choices.
	 */
	private void joinRoom(final LiveRoomInfo room) {
		mLoadingDialog.setMessage("正在加入直播...");
		mLoadingDialog.show();
		BusinessLogic.loadPairJson(room.getAppName(), room.getStreamName(), new ResultCallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject data) {
                String pullUrl = "";
                ArrayList<LiveQuality> liveQualities = null;

                mLoadingDialog.dismiss();
                // The RTMP address comes from pullUrlList.rtmp. If that is absent, pullUrl stays
                // empty and nothing is opened.
                if (data != null && data.has("pullUrlList")) {
                    JSONObject obj = data.optJSONObject("pullUrlList");
                    pullUrl =  obj.optString("rtmp");
                }

                if(data != null) {
                    JSONArray qualities =  data.optJSONArray("resolutionList");
                    // liveQualities stays null unless the response has a resolutionList. Each entry uses
                    // only the first URL of its urlList.
                    if( qualities != null) {
                        liveQualities = new java.util.ArrayList<>();
                        for (int i = 0; i < qualities.length(); i++) {
                            LiveQuality quality = new LiveQuality();
                            quality.setId(qualities.optJSONObject(i).optString("id"));
                            quality.setName(qualities.optJSONObject(i).optString("name"));
                            quality.setVideoUrl(qualities.optJSONObject(i).optJSONArray("urlList").optString(0));
                            liveQualities.add(quality);
                        }

                        // An "od" original-quality entry uses the RTMP URL and is appended last.
                        // Reversing the list then puts it first; for example, server qualities [a,
                        // b] become [od, b, a].
                        LiveQuality spec = new LiveQuality();
                        spec.setId("od");
                        spec.setName("原画");
                        spec.setVideoUrl(pullUrl);
                        liveQualities.add(spec);

                        Collections.reverse(liveQualities);

                    }
                }

                // The player screen opens only when an RTMP URL was found. Otherwise the loading
                // dialog just closes.
                if (!TextUtils.isEmpty(pullUrl)) {
                    ActivityUtils.startLivePushActivity(getActivity(), LiveType.getLiveType(room.getLiveType()), room.getAccountId(),
                            room.getSessionId(), null, pullUrl, room.getAppName(), room.getStreamName(), room.getNotice(), liveQualities, "");// 拉流地址
                }
			}

			@Override
			public void onFail(int errorCode, String errorMessage) {
				mLoadingDialog.dismiss();
				// A kick is detected only by an exact match on the error message. Any other
				// failure just closes the loading dialog.
				if ((errorMessage != null) && (errorMessage.equals("您已被加入黑名单"))) {// 被踢
					showKickedDialog();
				}
			}
		});
	}

	private void refreshContent() {
		// An empty adapter replaces everything in the container with a newly built placeholder on
		// each call.
		if (mAdapter.isEmpty()) {
			mRoomHallContainer.removeAllViews();
			EmptyView2 emptyView = new EmptyView2(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			emptyView.setImageResId(R.drawable.ic_common_default_no_live);
			emptyView.setText("暂无直播");
			emptyView.setTextColor(Color.parseColor("#cdcdcd"));
			mRoomHallContainer.addView(emptyView, params);
		} else {// 初始化数据
			// The grid is re-added and its adapter reset only when it was taken out earlier, so a
			// normal refresh keeps the grid and its scroll position.
			if (mGridView.getParent() != mRoomHallContainer) {
				mRoomHallContainer.removeAllViews();
				mRoomHallContainer.addView(mGridView);
				mGridView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Polling restarts only when the search box is blank and the fragment is marked visible. A
		// search in progress keeps its results.
		if (TextUtils.isEmpty(mSearchEditText.getText().toString().trim())){
			if (userVisible) {
				startRefreshTimer();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer again in case onStop did not run first. stopRefreshTimer can be called
		// more than once.
		stopRefreshTimer();
	}

	private void showKickedDialog() {
		// The button listener is empty, so the dialog only informs the user.
		CustomAlertDialog.showMessageDialog(getActivity(), "提示", "无法进入已被踢出的房间", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * 初始化搜索主播
	 */
	private void initSearch(View rootView) {
        mSearchEditText = (EditText)rootView.findViewById(R.id.et_search_text);
        rootView.findViewById(R.id.rl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showKeyboard(mSearchEditText);
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search action, an empty query shows a toast and returns false. A
                // non-empty query runs searchRooms, and every other action also returns true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String username = mSearchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(username)) {
                        ToastUtils.showBottom(appContext, "请输入主播名称");
                        return false;
                    }
                    searchRooms();
                }
                return true;
            }
        });
		mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves text in the box starts a new search, so each keystroke
                // sends its own request.
                if (!TextUtils.isEmpty(s)) {
                    // 搜索主播房间
                    searchRooms();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box restarts polling, and that loads at once because the timer's
                // first delay is 0.
                if (TextUtils.isEmpty(s.toString())) {
                    // 空闲再开始轮询
                    startRefreshTimer();
                }
            }
        });
	}

	/**
	 * Polling is stopped so the next timer tick does not overwrite the search results. mRoomList
	 * is left as the last polled list.
	 */
	private void searchRooms() {
		// 取消轮询
		stopRefreshTimer();
		BusinessLogic.fetchAnchorRooms(mSearchEditText.getText().toString().trim(), new ResultCallback<List<LiveRoomInfo>>() {

			@Override
			public void onSuccess(List<LiveRoomInfo> data) {
				// A null or empty result shows a toast and leaves the grid as it was.
				if(data != null && !data.isEmpty()){
					// 去除已经缓存到该list的数据, 防止重复显示
					data = filterRooms(data);
					// The grid is put back into the container directly, because the empty
					// placeholder may be there instead.
					mRoomHallContainer.removeAllViews();
					mRoomHallContainer.addView(mGridView);
					mAdapter.clear();
					mAdapter.addAll(data);
				} else {
					ToastUtils.showBottom(appContext, "没有查询到该主播");
				}
			}

			@Override
            public void onFail(int errorCode, String errorMessage) {
                ToastUtils.showBottom(appContext, TextUtils.isEmpty(errorMessage) ? "查询异常，请稍后再试" : errorMessage);

            }
        });
	}

	/**
	 * 去除已经缓存到该list的数据, 防止重复显示
	 *
	 * @param originRooms
	 *			返回的搜索房间列表结果
	 */
	private List<LiveRoomInfo> filterRooms(List<LiveRoomInfo> originRooms) {
		// Returns cached rooms whose account name contains the query, followed by search results
		// whose account id is not cached. If nothing is cached, the search results are returned
		// unchanged. Example: cache [alice id1, bob id2], query "ali", results [alice id1, alina
		// id3] give A=[alice], B=[alina] and the return value [alice, alina].
		if (mRoomList.isEmpty()) {
			return originRooms;
		}

		List<LiveRoomInfo> roomsList = new ArrayList<>();

		// These copies are CopyOnWriteArrayLists because the loops remove items while iterating.
		// Their iterators walk a snapshot, so remove inside for-each throws no
		// ConcurrentModificationException.
		CopyOnWriteArrayList<LiveRoomInfo> listA = new CopyOnWriteArrayList<>(mRoomList);
		CopyOnWriteArrayList<LiveRoomInfo> listB = new CopyOnWriteArrayList<>(originRooms);

		// 去除A表中不包含该用户名的数据
		for (LiveRoomInfo room : listA) {
			// The match is case-sensitive substring matching on the trimmed query text.
			if (!room.getAccountName().contains(mSearchEditText.getText().toString().trim())){
				listA.remove(room);
			}
		}

		// 去除B表中已经存在于缓存列表中的数据, 即 accountId 相同
		for (LiveRoomInfo roomB : listB) {
			// Compares against the full cache, not the name-filtered listA, so a cached room is
			// left out of B even if it did not match the name.
			for (LiveRoomInfo roomA : mRoomList) {
				if (roomB.getAccountId().equals(roomA.getAccountId())) {
					listB.remove(roomB);
				}
			}
		}
		roomsList.addAll(listA);
		roomsList.addAll(listB);
		return roomsList;
	}

	/**
	 * Intentionally empty: loading here is driven by the refresh timer and the search box.
	 */
	@Override
	public void loadData() {
	}

	@Override
	public void startConference() {
		// Passes the downloaded images directory to the screen that creates a conference live.
		ActivityUtils.startCreateConferenceLiveActivity(getActivity(), resourceDownloader.getImagesDir());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_live_hall;
	}

	/**
	 * Grid adapter that reuses row views and keeps their children in a RoomViewHolder stored as
	 * the view tag.
	 */
	private class LiveRoomAdapter extends AsyncListAdapter<LiveRoomInfo> {

		public LiveRoomAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RoomViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_activity_live_center_item, null);
				holder = new RoomViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RoomViewHolder) convertView.getTag();
			}
			// The row view's id is set to its adapter position on every bind.
			convertView.setId(position);
			LiveRoomInfo roomInfo = (LiveRoomInfo) getItem(position);
			holder.bind(roomInfo);
			return convertView;
		}
	}

	private class RoomViewHolder {

		private SimpleDraweeView coverView;

		private SimpleDraweeView headView;

		private TextView roomNameView;

		private TextView accountNameView;

		private TextView statusView;

		private TextView countView;

		private ImageView lockIcon;

		public RoomViewHolder(View view) {
			coverView = (SimpleDraweeView) view.findViewById(R.id.live_center_item_imageview);
			headView = (SimpleDraweeView) view.findViewById(R.id.live_center_item_head_image_view);
			roomNameView = (TextView) view.findViewById(R.id.live_center_item_room_name_view);
			accountNameView = (TextView) view.findViewById(R.id.live_center_item_account_name_view);
			statusView = (TextView) view.findViewById(R.id.live_center_item_status_view);
			countView = (TextView) view.findViewById(R.id.live_center_item_count_view);
			lockIcon = (ImageView) view.findViewById(R.id.live_center_item_room_locked);
		}

		public void bind(LiveRoomInfo roomInfo) {
			// Cells are square, half of the screen width minus three 12dp gaps. Example: a 1080 px
			// screen where 12dp is 36 px gives (1080 - 108) / 2 = 486 px.
			int width = (DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 12.0F) * 3) / 2;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
			params.width = width;
			params.height = width;
			coverView.setLayoutParams(params);
			// 设置封面
			coverView.setImageURI(ChatMessageUtils.getMediumImageUrl(roomInfo.getExt05()));
			headView.setImageURI(ChatMessageUtils.getMediumImageUrl(roomInfo.getAccountImageUrl()));
			accountNameView.setText(roomInfo.getAccountName());
			countView.setText(String.valueOf(roomInfo.getCount()));
			if (!TextUtils.isEmpty(roomInfo.getTitle())) {
				roomNameView.setVisibility(View.VISIBLE);
				roomNameView.setText(roomInfo.getTitle());
			} else {
				roomNameView.setVisibility(View.GONE);
			}
			// Conference rooms show "in meeting" when online and "preparing" otherwise. Other
			// rooms show "not started" for dataType "1" and "live" otherwise. The viewer count is
			// hidden for the two not-yet-live states.
			if (roomInfo.getLiveType() == 2) {
				// 会议直播
				statusView.setVisibility(View.VISIBLE);
				if (TextUtils.equals("1", roomInfo.getOnlineFlag())) {
					statusView.setBackgroundResource(R.drawable.bg_common_circle_light_blue);
					statusView.setText("会议直播中");
				} else {
					statusView.setBackgroundResource(R.drawable.bg_common_orange_round2);
					countView.setVisibility(View.GONE);
					statusView.setText("会议准备中");
				}
			} else {
				statusView.setVisibility(View.VISIBLE);
				if (TextUtils.equals("1", roomInfo.getDataType())) {
					// 准备直播
					statusView.setBackgroundResource(R.drawable.bg_common_circle_blue4);
					statusView.setText("未开播");
					countView.setVisibility(View.GONE);
				} else {
					// 正在直播
					countView.setVisibility(View.VISIBLE);
					statusView.setBackgroundResource(R.drawable.bg_common_circle_blue3);
					statusView.setText("直播中");
				}
			}
			// The lock icon shows whenever the room has a non-empty password. That is the same
			// test checkPasswordAndEnter uses to ask for one.
			if (!TextUtils.isEmpty(roomInfo.getPassword())) {
				lockIcon.setVisibility(View.VISIBLE);
			} else {
				lockIcon.setVisibility(View.GONE);
			}
		}
	}
}
