/*
 * Shows the current user's live broadcasts in a list and reloads it on every onResume through
 * BusinessLogic.fetchMyLives. Results are sorted with unfinished lives first and then by newest
 * end time. They are stored twice: in the adapter, which holds the rows on screen, and in
 * allLives, the unfiltered copy from which the type dialog rebuilds the adapter. Each row shows
 * the live's state, with actions to delete, play back, open statistics, or start and resume a
 * conference live. Starting or creating a conference waits for ensureResources from the base class
 * before the next screen is launched.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alivc.player.AliVcMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.MyLive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MyLiveFragment extends BaseLiveFragment {

    private ListView listView;
    private View noResultView;

    private LiveAdapter adapter;

    private LoadingDialog loadingDialog;

   private View typeSelectLayout;
   private TextView selectedTypeName;
   /**
    * Unfiltered copy of the last successful load. The type filter reads from this list so it can
    * restore rows it hid earlier, and delete removes from it too.
    */
   List<MyLive> allLives = new ArrayList<>();
    /**
     * Request code passed to the playback screen; onActivityResult checks it to recognise that
     * screen's result.
     */
    public static int liveRequestCode=100;

    /**
     * Stores the title and the two live-kind flags as fragment arguments under fixed keys, for the
     * fragment to read from getArguments.
     */
    public static MyLiveFragment newInstance(String titleText, boolean commonLive, boolean conferenceLive) {
        MyLiveFragment fragment = new MyLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleText);
        bundle.putBoolean("common_live_flag", commonLive);
        bundle.putBoolean("conference_live_flag", conferenceLive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_live;
    }

    @Override
    protected void initViews(View parent) {
        TitleBar titleBar = new TitleBar(getActivity(), parent);
        titleBar.setTitle("我的直播");
        titleBar.alignTitleLeft();
        loadingDialog = LoadingDialog.create(appContext);
        loadingDialog.setCancelable(true);

       typeSelectLayout=parent.findViewById(R.id.ll_select_live_type);
        selectedTypeName=(TextView) parent.findViewById(R.id.tv_selected_live_type_name);
        listView = (ListView) parent.findViewById(R.id.list_view_my_live);
        noResultView = parent.findViewById(R.id.iv_no_result);

        adapter = new LiveAdapter(appContext);
        listView.setAdapter(adapter);
        typeSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveTypeDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        setupCameraButton(titleBar);
    }

    @Override
    public void loadData() {
        // Called from onResume, so the list refreshes whenever the fragment comes back into view,
        // for example after returning from the conference screens.
        BusinessLogic.fetchMyLives(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                this.showLives((List<MyLive>) result);
            }

            private void showLives(List<MyLive> lives) {
                // On a null or empty result the method returns before clearing anything, so rows
                // and allLives from an earlier load remain in place behind the no-result view.
                if(lives == null || lives.isEmpty()) {
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                }

                // Sorting happens before the copy into both lists, so the adapter and allLives
                // share the same order.
                Collections.sort(lives, endTimeComparator);
                if(lives == null || lives.isEmpty()) {
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    noResultView.setVisibility(View.GONE);
                }
                // A reload shows the full list in the adapter, whatever type name selectedTypeName
                // currently displays.
                adapter.clear();
                adapter.addAll(lives);
                allLives.clear();
                allLives.addAll(lives);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(appContext, (TextUtils.isEmpty(errorMsg) ? "获取直播失败，请稍后再试" : errorMsg));
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private class LiveAdapter extends ListDataAdapter<MyLive> {

        public LiveAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LiveItemHolder holder;
            // Standard holder reuse: a new row is inflated and tagged only when there is no
            // recycled view.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_view_item_my_live, null);
                holder = new LiveItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (LiveItemHolder) view.getTag();
            }

            view.setId(position);

            final MyLive live = (MyLive) getItem(position);
            holder.title.setText(live.getTitle());

            if (!TextUtils.isEmpty(live.getExt05())) {
                holder.coverImage.setImageURI(ChatMessageUtils.getMediumImageUrl(live.getExt05()));
            } else {
                FrescoImageLoader.loadResource(R.drawable.ic_default_live_cover_image_holder, holder.coverImage, null, 0, 0, null);
                holder.coverImage.getHierarchy().setPlaceholderImage(null);
            }

            // Clears the click listener left on a recycled row. Example: a row reused from a
            // not-started conference live for a normal live would otherwise still call startLive
            // for the old item.
            holder.stateLayout.setOnClickListener(null);
            // Live type "2" is the conference kind. Only conference lives get the region and
            // statistics views and a state that depends on their times; every other type is shown
            // as ended.
            if (TextUtils.equals("2", live.getLiveType())) {
                holder.region.setVisibility(View.VISIBLE);
                holder.statisticsView.setVisibility(View.VISIBLE);
                holder.typeView.setText("线上会议直播");
                // The state comes from the times: an end time means ended with no arrow; otherwise
                // a start time means it can be resumed; otherwise it has not started. Both of the
                // last two cases open startLive for this item.
                if (!TextUtils.isEmpty(live.getEndTime())) {
                    holder.stateView.setText("已结束");
                    holder.stateView.setTextColor(MyLiveFragment.this.getResources().getColor(R.color.common_orange));
                    holder.arrowIcon.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(live.getStartTime())) {
                    holder.stateView.setText("未结束，继续直播");
                    holder.stateView.setTextColor(MyLiveFragment.this.getResources().getColor(R.color.common_yuge_blue));
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLive(live);
                        }
                    });
                } else {
                    holder.stateView.setText("去开启直播");
                    holder.stateView.setTextColor(MyLiveFragment.this.getResources().getColor(R.color.common_yuge_blue));
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLive(live);
                        }
                    });
                }
            } else {
                holder.region.setVisibility(View.GONE);
                holder.statisticsView.setVisibility(View.GONE);
                holder.typeView.setText("普通直播");
                holder.stateView.setText("已结束");
                holder.stateView.setTextColor(MyLiveFragment.this.getResources().getColor(R.color.common_orange));
                holder.arrowIcon.setVisibility(View.GONE);
            }

            // Scope type "1" shows a hospital name. Any other value resolves scopeId to a region
            // name through AppHelper.
            if (TextUtils.equals("1", live.getScopeType())) {
                holder.region.setText("直播可见范围：" + live.getScopeHospitalName());
            } else {
                holder.region.setText("直播可见范围：" + AppHelper.getRegionNameByCode(mContext, live.getScopeId()));
            }

            // An empty time prints only the label, so a not-started live shows blank start and end
            // values.
            holder.startTime.setText("直播发起时间：" + (TextUtils.isEmpty(live.getStartTime()) ? "" : live.getStartTime()));
            holder.endTime.setText("直播结束时间：" + (TextUtils.isEmpty(live.getEndTime()) ? "" : live.getEndTime()));

            // Deletion asks for confirmation first. The loading dialog is closed in both the
            // success and failure callbacks.
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomAlertDialog.showConfirmDialog(mContext, "提示", "删除记录无法恢复(如果有回放会一并删除)，是否确定？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show();
                            BusinessLogic.deleteLiveStream(live.getStreamName(), new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleDeleted((JSONObject) result);
                                }

                                private void handleDeleted(JSONObject jsonObject) {
                                    loadingDialog.dismiss();
                                    // The item is removed from both the adapter data and allLives,
                                    // so a later type filter does not bring back a deleted stream.
                                    adapter.getData().remove(live);
                                    adapter.notifyDataSetChanged();
                                    allLives.remove(live);
                                    updateEmptyView();
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(mContext, (TextUtils.isEmpty(errorMsg) ? "删除失败" : errorMsg));
                                }
                            });
                        }
                    }, null);
                }
            });

            //根据直播是否有回放来判断播放回放按钮是否显示
            if (TextUtils.equals("1", live.getExt02()) && !TextUtils.isEmpty(live.getEndTime())) {
                // Playback is offered only when ext02 is "1" and the live has an end time.
                // onActivityResult can later set ext02 to "0", which hides the button on the next
                // redraw.
                holder.playbackView.setVisibility(View.VISIBLE);
            } else {
                holder.playbackView.setVisibility(View.GONE);
            }

            holder.playbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens playback with liveRequestCode, so the result comes back to this
                    // fragment's onActivityResult.
                    ActivityUtils.startLiveVideoPlayerActivity(MyLiveFragment.this, null, live.getAccountId(), live.getAppName(), live.getStreamName(),liveRequestCode);
                }
            });

            holder.statisticsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.gotoConferenceLiveStatisticsWebViewActivity(mContext, live.getAppName(), live.getStreamName());
                }
            });

            return view;
        }


       }

    /**
     * Lives with an empty end time sort first, and ties among them return 0. Lives that have ended
     * sort by end time, newest first, because rhs is compared to lhs. Example: with B at 2000 ms
     * and C at 1000 ms, compare(B, C) returns 1000.compareTo(2000), which is -1, so B comes before
     * C.
     */
    private Comparator<MyLive> endTimeComparator = new Comparator<MyLive>() {
        @Override
        public int compare(MyLive lhs, MyLive rhs) {
            boolean lhsIn = TextUtils.isEmpty(lhs.getEndTime());
            boolean rhsIn = TextUtils.isEmpty(rhs.getEndTime());
            if (lhsIn && rhsIn)
                return 0;
            if (lhsIn && !rhsIn)
                return -1;
            if (!lhsIn && rhsIn)
                return 1;
            else {
                Long lhsDate = DateUtils.parseDateTimeMillis(lhs.getEndTime());
                Long rhsDate = DateUtils.parseDateTimeMillis(rhs.getEndTime());
                return rhsDate.compareTo(lhsDate);
            }
        }
    };

    private class LiveItemHolder {
        SimpleDraweeView coverImage;
        TextView title;
        TextView region;
        TextView startTime;
        TextView endTime;
        TextView deleteText;
        View statisticsView;
        View playbackView;
        TextView typeView;
        TextView stateView;
        ImageView arrowIcon;
        LinearLayout stateLayout;

        public LiveItemHolder(View view) {
            coverImage = (SimpleDraweeView) view.findViewById(R.id.live_cover_image);
            title = (TextView) view.findViewById(R.id.tv_live_title);
            region = (TextView) view.findViewById(R.id.tv_live_region);
            startTime = (TextView) view.findViewById(R.id.tv_live_start_time);
            endTime = (TextView) view.findViewById(R.id.tv_live_end_time);
            deleteText = (TextView) view.findViewById(R.id.tv_delete_live);
            statisticsView = view.findViewById(R.id.tv_statistical_data);
            playbackView = view.findViewById(R.id.tv_play_back);
            typeView = (TextView) view.findViewById(R.id.tv_live_type);
            stateView = (TextView) view.findViewById(R.id.tv_live_state);
            arrowIcon = (ImageView) view.findViewById(R.id.iv_right_arrow);
            stateLayout = (LinearLayout) view.findViewById(R.id.ll_live_state);
        }
    }

    /**
     * Waits for the base class resources, initializes the player, then opens the waiting screen.
     * It passes the images directory and the whole live serialized to JSON with fastjson. Nothing
     * happens if the resources are unavailable.
     */
    private void startLive(final MyLive live) {
        ensureResources(new BaseLiveFragment.ResourceCallback() {
            @Override
            public void onReady() {
                AliVcMediaPlayer.init(getActivity().getApplicationContext());
                Intent intent = new Intent();
                intent.setClass(appContext, ConferenceLiveWaitingActivity.class);
                intent.putExtra("lib_module_dir", resourceDownloader.getImagesDir());
                intent.putExtra("live_json", JSON.toJSONString(live));
                startActivity(intent);
            }

            @Override
            public void onUnavailable() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the playback screen's OK result. The returned streamName marks every
        // matching item in the adapter as having no playback, and the rows are redrawn.
        if(requestCode == liveRequestCode && resultCode == Activity.RESULT_OK){
            if(data != null){
                String streamName = data.getStringExtra("streamName");
                if(adapter != null && adapter.getCount() > 0){
                    // Only the adapter's items are updated here. allLives holds the same objects
                    // only when the filter copied them over without making new ones.
                    for (MyLive live : adapter.getData()) {
                        if(TextUtils.equals(streamName,live.getStreamName())){
                            live.setExt02("0"); //none playback
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void startConference() {
        // Uses the same resource gating as startLive before opening the conference creation
        // screen.
        ensureResources(new BaseLiveFragment.ResourceCallback() {
            @Override
            public void onReady() {
                AliVcMediaPlayer.init(getActivity().getApplicationContext());
                ActivityUtils.startCreateConferenceLiveActivity(getActivity(), resourceDownloader.getImagesDir());
            }

            @Override
            public void onUnavailable() {
            }
        });
    }


      private void updateEmptyView() {
          // Shows the no-result view when the adapter's data is null or empty, for example after
          // deleting the last row or choosing a type with no matches.
          if (adapter.getData() == null || adapter.getData().isEmpty()) {
             noResultView.setVisibility(View.VISIBLE);
          } else {
              noResultView.setVisibility(View.GONE);
            }
        }


     /**
      * The list order matters: position 0 shows every live, and positions 1 and 2 keep lives whose
      * type string is "1" or "2". Filtering always starts from allLives, so switching between
      * types never loses items.
      */
     protected void showLiveTypeDialog() {
    	final List<String> typeList = new ArrayList<String>();
    	typeList.add("全部类型");
        typeList.add("普通直播");
        typeList.add("医生线上会议直播");//添加列表
    	SingleChoiceAdapter adapterItem = new SingleChoiceAdapter(appContext,typeList);
        CustomAlertDialog.showListDialog(appContext,com.oblerio.yixin.R.string.tips_chose,adapterItem,
                R.string.cancel,new AdapterView.OnItemClickListener() {
	    	@Override
	        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	    		CustomAlertDialog.dismissAll();
                selectedTypeName.setText(typeList.get(position));
                // Before any successful load there is nothing to filter, so only the label
                // changes.
                if(allLives.isEmpty()){
                      return;
                    }
                if(position==0){
                        adapter.getData().clear();
                        adapter.addAll(allLives);

                   }else if(position==1){
                        adapter.getData().clear();
                        adapter.addAll(filterLivesByType(allLives,1));

                    }else if(position==2){
                        adapter.getData().clear();
                        adapter.addAll(filterLivesByType(allLives,2));
                    }
                updateEmptyView();

               }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     CustomAlertDialog.dismissAll();
                }
       }, true);

    }

      /**
       * Inflates a fresh row on each call without reusing convertView; it only serves the
       * three-entry type list.
       */
      private class SingleChoiceAdapter extends ListDataAdapter<String> {
       public SingleChoiceAdapter( Context context, List<String> listPic) {
            super(context,listPic);
            mInflater = LayoutInflater.from(context);
        }

      @Override
     public View getView(final int position, View view, final ViewGroup parent) {
         View convertView = mInflater.inflate(com.oblerio.yixin.R.layout.list_item_dialogcontent_single_choice, null);
         TextView textView=(TextView)convertView.findViewById(R.id.tv_single_item);
         textView.setText(getItem(position));
         return convertView;
       }
     }

      /**
       * Builds a new list and leaves the input unchanged. The int is turned into its decimal
       * string and compared with TextUtils.equals, so a live whose type is null matches no type.
       */
      private List<MyLive> filterLivesByType(List<MyLive> lives, int type){
          List<MyLive> newlist = new ArrayList<MyLive>();
          for(MyLive l : lives){
              if(TextUtils.equals(l.getLiveType(), String.valueOf(type)))
                  newlist.add(l);
          }
          return newlist;
      }

}
