/*
 * Shows a paged, newest-first timeline of health feed items for the account passed in the
 * "accountId" intent extra, and routes taps on those items to other screens. onCreate builds the
 * list, asks for the viewer's view permission and loads the first page. Each page is added to the
 * adapter, which picks one of four row layouts per item from HealthAxisListviewType. Down-trace
 * and health-log items then trigger lookups that attach doctor or recorder details to the feed and
 * redraw the list. The shared fields accountId and viewAuthority decide whether health-record rows
 * are shown and whether taps on them open the file list.
 */
package com.oblerio.yixin.healthaxis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.peer.PeerConsultChatWindowActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthAxisDownTraceInfo;
import com.oblerio.yixin.core.model.HealthAxisReferral;
import com.oblerio.yixin.core.model.HealthFeed;
import com.oblerio.yixin.core.model.HealthFeedModel;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.HealthStatus;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.me.healthrecord.HealthRecordFileListActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康轴界面
 */
public class HealthAxisActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener{

    /**
     * Pull-to-load list; its click positions are one higher than adapter indexes, which
     * onItemClick corrects for.
     */
    private RefreshableListView listView;
    private HealthFeedAdapter adapter;
    /**
     * Completion flag from the last page response; "1" means the server has no more pages, and it
     * both blocks further loading and adds the end-of-data footer.
     */
    private String queryComplete;
    /**
     * Number of feeds asked for per page; the next page is keyed by the id of the last loaded
     * feed, not by an offset.
     */
    private final int pageSize = 10;
    /**
     * Extra guard checked with queryComplete before a load-more request is sent.
     */
    private boolean canLoadMore = true;
    private LoadingDialog loadingDialog;
    /**
     * End-of-data footer, inflated once in initListView and attached at most once by checking the
     * footer count first.
     */
    private View footerView;
    /**
     * Permission flag from getFlagFromAc; "1" lets a viewer who is not the account owner open
     * health records. It is null until that request returns, and onFail sets it to "0".
     */
    private String viewAuthority;
    /**
     * Account whose timeline is shown; compared with the session account to tell owner from
     * visitor.
     */
    private String accountId;

    /**
     * Set-up order matters: loadingDialog and the list view (with its adapter and footer) must
     * exist before loadViewAuthority and loadFeeds, because their callbacks use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_axis);

        initTitleBar();
        loadingDialog = LoadingDialog.create(mActivity);
        // accountId stays null if the extra is missing, and then goes to every request as it is.
        if(getIntent()!=null){
            accountId = getIntent().getStringExtra("accountId");
        }
        // Creates listView, adapter and footerView, which the load calls below need.
        initListView();
        loadViewAuthority();
        // A null lastId asks for the first page.
        loadFeeds(null);
    }

    /**
     * Requests one page of feeds older than lastId and appends it to the adapter. The loading
     * dialog is shown for the request and dismissed in both callbacks.
     */
    private void loadFeeds(String lastId){
        loadingDialog.show();
        BusinessLogic.getHealthFeeds(pageSize, accountId, lastId, new ResultCallback<HealthFeedModel>() {
            @Override
            public void onSuccess(HealthFeedModel healthFeedModel) {
                handleFeeds(healthFeedModel);
            }

            // Appends a page and starts the extra detail lookups for the feeds in it. An empty or
            // null page only records the completion flag (when there is a model) and adds the
            // footer, because nothing is left to show.
            private void handleFeeds(HealthFeedModel healthFeedModel) {
                loadingDialog.dismiss();
                // The null check comes first so getFeeds() is never called on a null model.
                if(healthFeedModel == null || healthFeedModel.getFeeds().isEmpty()){
                    if(healthFeedModel != null){
                        queryComplete = healthFeedModel.getQueryComplete();
                    }
                    if(listView.getFooterViewsCount() == 0){
                        listView.addFooterView(footerView);
                    }

                    return;
                }
                // Stored before the footer check so the check below sees this page's value.
                queryComplete = healthFeedModel.getQueryComplete();
                adapter.addAll(healthFeedModel.getFeeds());

                // The footer is added only once, on the page where the server reports completion.
                if("1".equals(queryComplete) && listView.getFooterViewsCount() == 0){
                    listView.addFooterView(footerView);
                }
                // Down-trace feeds need the two doctors' details and health-log feeds need the
                // recording user; both are filled in asynchronously and redraw the list when they
                // arrive.
                for(HealthFeed feed : healthFeedModel.getFeeds()){
                    if(HealthAxisListviewType.getHealthAxisListviewType(feed).ordinal() == HealthAxisListviewType.TYPE_DOWN_TRACE.ordinal()){
                        loadDocDetails(feed);
                    } else if(HealthAxisListviewType.getHealthAxisListviewType(feed).ordinal() == HealthAxisListviewType.TYPE_HEALTH_LOG.ordinal()){
                        loadRecordedUser(feed);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                // Shows the server message, or an empty text when none is given.
                ToastUtils.showBottom(mActivity,TextUtils.isEmpty(errorMessage)?"":errorMessage);
            }
        });
    }

    @Override
    public void onActionArrived(int actionId, String msg) {
        super.onActionArrived(actionId, msg);
    }

    /**
     * Sets the title from the landing-page shortcut name and aligns it left.
     */
    private void initTitleBar(){
        TitleBar titleBar = new TitleBar(HealthAxisActivity.this);
        titleBar.setTitle(LandingPageShortCutType.getLandingPageShortCutName(LandingPageShortCutType.JIANKANGZHOU));
        titleBar.alignTitleLeft();
    }

    private void initListView(){
        // Inflated with a null parent because it is used as a list footer, not placed in a layout.
        footerView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_healthaxis_type_no_more_data_view,null,false);
        listView = (RefreshableListView) findViewById(R.id.list_view_health_axis);
        if(adapter == null){
            // The adapter starts with no data; loadFeeds fills it page by page.
            adapter = new HealthFeedAdapter(mActivity,null);
        }
        listView.setAdapter(adapter);
        // Refresh mode and threshold are values defined by RefreshableListView; with threshold 0
        // onLoading fires when the last row is reached.
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh is ended at once without reloading anything.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // A next page is asked for only while more data may exist; once queryComplete is
                // "1" scrolling to the end does nothing more.
                if(canLoadMore && !"1".equals(queryComplete)){
                    listView.startLoading();
                    // With no data yet there is no last id to page from, so no request is made;
                    // the first page comes only from onCreate.
                    if(adapter.getData() != null && !adapter.getData().isEmpty()){
                        // The last feed's id is the cursor: with 10 items loaded, index 9's id is
                        // passed as lastId.
                        int lastIndex = adapter.getData().size();
                        loadFeeds(adapter.getData().get(lastIndex-1).getId());
                    }
                }
               // The list's loading state is cleared right after the request is sent (or skipped),
               // so the list does not wait for the response.
               listView.setLoading(false);
            }

            @Override
            public void onCancel() {
            }
        });
        listView.setOnItemClickListener(this);
    }

    /**
     * Fills in sponsor and receiver doctor details on a down-trace feed, from the local store when
     * possible and otherwise from the server. The feed object is changed in place, so a redraw
     * picks the names up in DownTraceHolder.
     */
    private void loadDocDetails(final HealthFeed feed) {
        // Feeds with no extra JSON have no account ids to look up.
        if(TextUtils.isEmpty(feed.getExtInfoAsJSON())){
            return;
        }
        // Parsed with fastjson; the from and to account ids drive both lookups.
        HealthAxisDownTraceInfo downTraceInfo = JSON.parseObject(feed.getExtInfoAsJSON(), HealthAxisDownTraceInfo.class);
        final String fromAccountId = downTraceInfo.getFromAccountId();
        final String toAccountId = downTraceInfo.getToAccountId();
        // Local lookup of both doctors in one call, keyed by account id.
        Map<String, DocDetailInfo> map = BusinessLogic.getDocDetailInfosFromLocal(new String[]{fromAccountId,toAccountId});
        // The local result is used only when it holds two entries; anything less goes to the
        // server. If from and to are the same id the map can hold one entry, so that case also
        // takes the server path.
        if(map!= null && map.size() == 2){
            for(Map.Entry<String, DocDetailInfo> entry : map.entrySet()){
                if(fromAccountId.equals(entry.getKey())){
                    feed.setSponserDocDetailInfo(entry.getValue());
                }
                if(toAccountId.equals(entry.getKey())){
                    feed.setReceiveDocDetailInfo(entry.getValue());
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Server fallback for the same two ids; failure is ignored, leaving the names blank in
            // the row.
            BusinessLogic.fetchDocDetailInfos(new String[]{fromAccountId,toAccountId}, new ResultCallback<Map<String, DocDetailInfo>>() {
                @Override
                public void onSuccess(Map<String, DocDetailInfo> stringDocDetailInfoMap) {
                    handleDocDetails(stringDocDetailInfoMap);
                }

                // Each doctor is set only if the server returned it, so a partial answer still
                // fills what it can; any non-null map triggers a redraw.
                private void handleDocDetails(Map<String, DocDetailInfo> stringDocDetailInfoMap) {
                    if(stringDocDetailInfoMap != null){
                        DocDetailInfo sponserDocDetailInfo = stringDocDetailInfoMap.get(fromAccountId);
                        if(sponserDocDetailInfo != null){
                            feed.setSponserDocDetailInfo(sponserDocDetailInfo);
                        }
                        DocDetailInfo receiveDocDetailInfo = stringDocDetailInfoMap.get(toAccountId);
                        if(receiveDocDetailInfo != null){
                            feed.setReceiveDocDetailInfo(receiveDocDetailInfo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Finds who recorded a health-log entry from the "sourceId" in the feed's extra JSON and
     * stores that user on the feed for LogHolder's name field. The local user store is tried
     * first; the server is asked only when it has no entry.
     */
    private void loadRecordedUser(final HealthFeed feed) {
        String extInfo = feed.getExtInfoAsJSON();
        if(TextUtils.isEmpty(extInfo)){
            return;
        }
        try {
            // optString returns an empty string for a missing key, so feeds without a source id
            // are skipped by the check below.
            String sourceId = new JSONObject(extInfo).optString("sourceId");
            if(!TextUtils.isEmpty(sourceId)){
                UserInfo userInfo = BusinessLogic.getUserInfo(sourceId);
                if(userInfo != null){
                    feed.setmHealthLogRecordedDocUserInfo(userInfo);
                    adapter.notifyDataSetChanged();
                } else {
                    // Asks the server for the single id; only the first user in the answer is
                    // used, and failure leaves the name blank.
                    BusinessLogic.fetchUserInfos(new String[]{sourceId}, new ResultCallback<List<UserInfo>>() {
                        @Override
                        public void onSuccess(List<UserInfo> userInfos) {
                            handleUsers(userInfos);
                        }

                        private void handleUsers(List<UserInfo> userInfos) {
                            if(userInfos != null && !userInfos.isEmpty()){
                                feed.setmHealthLogRecordedDocUserInfo(userInfos.get(0));
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {

                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed extra JSON only logs the error; the row is drawn without a recorder name.
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen that fits the tapped feed's type: the file list for health records, a web
     * page for health-status logs, the chat window for down-trace items and a web page for
     * referrals. Other health-log types do nothing on tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are one higher than adapter indexes, so position 11 maps to index 10; a
        // position past the data, such as the footer, returns at once.
        if (adapter.getData() == null || position - 1 >= adapter.getData().size()) {
            return;
        }
        HealthFeed healthFeed = adapter.getData().get(position - 1);
        switch (HealthAxisListviewType.getHealthAxisListviewType(healthFeed)) {
            case TYPE_HEALTH_RECORD:
                // The record's extra JSON is a File; its parent folder becomes the node opened in
                // the file list.
                File file = JSON.parseObject(healthFeed.getExtInfoAsJSON(), File.class);
                file.setNodeId(file.getParentId());
                file.setNodeName(file.getParentName());
                // Deleted files or folders are not opened, matching the deleted state shown by
                // RecordHolder.
                if(file.getParentLogicDeleteFlag() == 1 || file.getLogicDeleteFlag() == 1){
                    return;
                }
                // A visitor without permission "1" gets the request-permission dialog instead; the
                // owner always passes this check.
                if(!SessionStore.getAccountId(mActivity).equals(accountId) && !"1".equals(viewAuthority)){
                    showAuthorizeDialog();
                    return;
                }
                // Reuses this activity's intent, so its extras go along to the file list with
                // accountId set again and the file added.
                Intent intent = getIntent();
                intent.setClass(mActivity, HealthRecordFileListActivity.class);
                intent.putExtra("accountId",accountId);
                intent.putExtra("extra_file",file);
                startActivity(intent);
                break;
            case TYPE_HEALTH_LOG:
                // Only the health-status log opens anything: its attribute map holds the URL shown
                // in the web view.
                if(healthFeed.getBusType().equals(HealthLogType.HEALTHSTATUS.getmMetricsId())){
                    String extInfoJson = healthFeed.getExtInfoAsJSON();
                    if(!TextUtils.isEmpty(extInfoJson)){
                        HealthStatus healthStatus = JSON.parseObject(extInfoJson,HealthStatus.class);
                        String url = healthStatus.getMetricsAttributeMap().getForwordUrl();
                        ActivityUtils.startCustomWebView(mActivity,"",url);
                    }
                }
                break;
            case TYPE_DOWN_TRACE:
                if(TextUtils.isEmpty(healthFeed.getExtInfoAsJSON())){
                    return;
                }
                HealthAxisDownTraceInfo downTraceInfo = JSON.parseObject(healthFeed.getExtInfoAsJSON(), HealthAxisDownTraceInfo.class);
                // The chat is opened only when the current user is in the room held locally, the
                // same test that decides whether DownTraceHolder shows the row's content.
                if(isInChatRoom(downTraceInfo.getSessionId())){
                    enterChatRoom(downTraceInfo.getSessionId());
                }
                break;
            case TYPE_REFERRAL:
                // Referral extra JSON carries a URL, which goes through toAbsoluteUrl before the
                // web view opens it.
                HealthAxisReferral referral = JSON.parseObject(healthFeed.getExtInfoAsJSON(), HealthAxisReferral.class);
                String url = referral.getUrl();
                ActivityUtils.startCustomWebView(mActivity,"",toAbsoluteUrl(url),false,false);
                break;
        }
    }

    /**
     * Returns the URL unchanged or joins it onto the dynamic HTTPS base URL from URLConfig,
     * depending on the contains checks.
     */
    private String toAbsoluteUrl(String url){
        if(url.contains("http://") || url.contains("")){
            return url;
        }
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl().concat(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, so permission, chat membership and deleted state are checked
        // again.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter with four row layouts, one per HealthAxisListviewType; each layout keeps a holder in
     * its view tag that binds the shared timeline header plus type-specific content.
     */
    private class HealthFeedAdapter extends ListDataAdapter<HealthFeed>{

        private LayoutInflater inflater;

        public HealthFeedAdapter(Context mContext, List<HealthFeed> list) {
            super(mContext, list);
            // Uses the activity's inflater; the context given to the super constructor is the same
            // activity in initListView.
            inflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every value from getItemViewType to be below this count, so the
            // enum's ordinals must stay within 0 to 3.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the list through the outer adapter field, which is this same instance.
            return HealthAxisListviewType.getHealthAxisListviewType(adapter.getData().get(position)).ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch inflates its layout only when there is no view to recycle; ListView
            // recycles views only within the same type, so the holder in the tag matches.
            int viewType = getItemViewType(position);
            if(viewType == HealthAxisListviewType.TYPE_HEALTH_RECORD.ordinal()){
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.listview_item_healthaxis_type_health_record_view,parent,false);
                }
                RecordHolder holder = getRecordHolder(convertView);
                holder.bindBase(getItem(position),position);
                return convertView;
            } else if(viewType == HealthAxisListviewType.TYPE_HEALTH_LOG.ordinal()){
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.listview_item_healthaxis_type_health_log_view,parent,false);
                }
                // The health-log subtype comes from the feed's busType.
                HealthLogType healthLogType = HealthLogType.getHealthLogTypeById(getItem(position).getBusType());
                //未识别型的不显示
                if(healthLogType.ordinal() == HealthLogType.UNKNOW.ordinal()
                    || healthLogType.ordinal() == HealthLogType.HEIGHT.ordinal() ){
                    // Unknown and height logs get a collapsed, hidden row: GONE plus 0-by-1 list
                    // layout params so the row takes no space. It is still bound below.
                    convertView.setVisibility(View.GONE);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(0,1));
                } else {
                    // Recycled log rows are made visible again for supported subtypes.
                    convertView.setVisibility(View.VISIBLE);
                }
                LogHolder holder = getLogHolder(convertView);
                holder.bindBase(getItem(position),position);
                return convertView;
            } else if(viewType == HealthAxisListviewType.TYPE_DOWN_TRACE.ordinal()){
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.listview_item_healthaxis_type_down_trace_view,parent,false);
                }
                DownTraceHolder holder = getDownTraceHolder(convertView);
                holder.bindBase(getItem(position),position);
                return convertView;
            } else if(viewType == HealthAxisListviewType.TYPE_REFERRAL.ordinal()){
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.listview_item_healthaxis_type_referral_view,parent,false);
                }
                ReferralHolder holder = getReferralHolder(convertView);
                holder.bindBase(getItem(position),position);
                return convertView;
            }
            return convertView;
        }

        /**
         * Returns the view's RecordHolder, creating one and storing it in the tag when the tag is
         * missing or of another holder type. The three getters below work the same way for their
         * holders.
         */
        protected RecordHolder getRecordHolder(View view){
            Object tag = view.getTag();
            if(tag == null || !(tag instanceof RecordHolder)){
                tag = new RecordHolder(view);
                view.setTag(tag);
            }
            return (RecordHolder) tag;
        }

        protected LogHolder getLogHolder(View view){
            Object tag = view.getTag();
            if(tag == null || !(tag instanceof LogHolder)){
                tag = new LogHolder(view);
                view.setTag(tag);
            }
            return (LogHolder) tag;
        }

        protected DownTraceHolder getDownTraceHolder(View view){
            Object tag = view.getTag();
            if(tag == null || !(tag instanceof DownTraceHolder)){
                tag = new DownTraceHolder(view);
                view.setTag(tag);
            }
            return (DownTraceHolder) tag;
        }

        protected ReferralHolder getReferralHolder(View view){
            Object tag = view.getTag();
            if(tag == null || !(tag instanceof ReferralHolder)){
                tag = new ReferralHolder(view);
                view.setTag(tag);
            }
            return (ReferralHolder) tag;
        }

        /**
         * Binds a health-log row: subtype name, measured value, inspection date and the user who
         * recorded it. Each subtype parses the extra JSON into its own model; with no JSON only
         * the subtype name is shown.
         */
        class LogHolder extends BaseHolder{

            TextView typeText;
            TextView valueText;
            TextView updateTime;
            TextView diagnosisContent;
            ImageView diagnosisTipsIcon;
            TextView recordName;

            public LogHolder(View view){
                super(view);
                typeText = (TextView) view.findViewById(R.id.tv_health_axis_health_log_type);
                valueText = (TextView) view.findViewById(R.id.tv_health_axis_health_log_value);
                diagnosisContent = (TextView) view.findViewById(R.id.tv_health_axis_health_log_diagnosis_content);
                diagnosisTipsIcon = (ImageView) view.findViewById(R.id.tv_health_axis_health_log_diagnosis_tips);
                updateTime = (TextView) view.findViewById(R.id.tv_health_axis_health_log_updatetime);
                recordName = (TextView) view.findViewById(R.id.tv_health_axis_record_name);
            }

            /**
             * The base binding runs first to set the timeline time, date, head circle and year
             * header shared by all row types.
             */
            private void bindBase(HealthFeed healthFeed, int pos){
                super.bindBase(healthFeed, pos);
                HealthLogType type = HealthLogType.getHealthLogTypeById(healthFeed.getBusType());
                // The recorder's name appears only after loadRecordedUser has filled it in; until
                // then the field is cleared so a recycled row shows no old name.
                if(healthFeed.getmHealthLogRecordedDocUserInfo() != null){
                    recordName.setText(healthFeed.getmHealthLogRecordedDocUserInfo().getUserName() + "");
                } else {
                    recordName.setText("");
                }
                // Unknown and height subtypes have no case here, so their hidden rows keep
                // whatever text the recycled view held.
                switch (type){
                    case WEIGHT:
                        String weightExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(weightExtJson)){
                            Weight weight = JSON.parseObject(weightExtJson,Weight.class);
                            typeText.setText(HealthLogType.WEIGHT.getName());
                            valueText.setText(weight.getMetricsAttributeMap().getWeight()+"");
                            updateTime.setText(weight.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case TEMPERATURE:
                        String temperatureExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(temperatureExtJson)){
                            Temperature temperature = JSON.parseObject(temperatureExtJson,Temperature.class);
                            typeText.setText(HealthLogType.TEMPERATURE.getName());
                            valueText.setText(temperature.getMetricsAttributeMap().getTemperature()+"");
                            updateTime.setText(temperature.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case BLOODPRESSURE:
                        String bloodpressureExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(bloodpressureExtJson)){
                            BloodPressure bloodPressure = JSON.parseObject(bloodpressureExtJson,BloodPressure.class);
                            typeText.setText(HealthLogType.BLOODPRESSURE.getName());
                            valueText.setText(""+bloodPressure.getMetricsAttributeMap().getHighPressure()+""+bloodPressure.getMetricsAttributeMap().getLowPressure()+"");
                            updateTime.setText(bloodPressure.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case GLYCEMIA:
                        String glycemiaExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(glycemiaExtJson)){
                            Glycemia glycemia = JSON.parseObject(glycemiaExtJson, Glycemia.class);
                            typeText.setText(HealthLogType.GLYCEMIA.getName());
                            // Glycemia values are shown with an mmol/L suffix only for attribute
                            // types "1" and "2"; other types leave the value text unchanged.
                            if("2".equals(glycemia.getMetricsAttributeMap().getType())){
                                valueText.setText(""+glycemia.getMetricsAttributeMap().getGlycemia()+"mmol/L");
                            }
                            if("1".equals(glycemia.getMetricsAttributeMap().getType())){
                                valueText.setText(""+glycemia.getMetricsAttributeMap().getGlycemia()+"mmol/L");
                            }
                            updateTime.setText(glycemia.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case STEP:
                        String stepExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(stepExtJson)){
                            Step step = JSON.parseObject(stepExtJson, Step.class);
                            typeText.setText(HealthLogType.STEP.getName());
                            valueText.setText(step.getMetricsAttributeMap().getCount()+"");
                            updateTime.setText(step.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case HEALTHSTATUS:
                        String healthstatusExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(healthstatusExtJson)){
                            HealthStatus healthStatus = JSON.parseObject(healthstatusExtJson, HealthStatus.class);
                            typeText.setText(HealthLogType.HEALTHSTATUS.getName());
                            valueText.setText(healthStatus.getMetricsAttributeMap().getContent());
                            // Status text is cut to one ellipsized line. The setting stays on the
                            // view when it is recycled for other log subtypes.
                            valueText.setLines(1);
                            valueText.setEllipsize(TextUtils.TruncateAt.END);
                            updateTime.setText(healthStatus.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                    case UCR:
                    case SCR:
                    case BUN:
                    case BUA:
                    case HBALC:
                    case HCY:
                    case VD:
                        // The listed lab-value subtypes share one model; the unit comes from the
                        // HealthLogType entry, so adding a subtype here also needs its unit set
                        // there.
                        String otherExtJson = healthFeed.getExtInfoAsJSON();
                        if(!TextUtils.isEmpty(otherExtJson)){
                            OtherHealthLog otherHealthLog = JSON.parseObject(otherExtJson, OtherHealthLog.class);
                            typeText.setText(type.getName());
                            valueText.setText(""+otherHealthLog.getMetricsAttributeMap().getValue()+type.getmUnit());
                            updateTime.setText(otherHealthLog.getInspectDate());
                        } else {
                            typeText.setText(type.getName());
                            valueText.setText("");
                            updateTime.setText("");
                        }
                        break;
                }
            }

        }

        /**
         * Binds a health-record row in one of three states: deleted folder, no permission, or the
         * folder name, added count and creation time.
         */
        class RecordHolder extends BaseHolder{
            TextView recordName;
            TextView contentText;
            TextView updateTime;
            TextView viewDetail;
            ImageView rightArrow;
            LinearLayout recordContent;
            LinearLayout fileDelOrNoAuthorizeLayout;
            ImageView delOrNoAuthorizeIcon;
            TextView delOrNoAuthorizeTxt;

            RecordHolder(View view){
                super(view);
                recordContent = (LinearLayout)view.findViewById(R.id.ll_health_axis_health_record_record_content);
                fileDelOrNoAuthorizeLayout = (LinearLayout)view.findViewById(R.id.ll_health_axis_health_record_file_del_or_no_authorize);
                viewDetail = (TextView) view.findViewById(R.id.tv_health_axis_view_detail);
                rightArrow = (ImageView) view.findViewById(R.id.iv_health_axis_right_arrow);
                delOrNoAuthorizeIcon = (ImageView) view.findViewById(R.id.tv_health_axis_health_record_del_or_no_authorize_icon);
                delOrNoAuthorizeTxt = (TextView) view.findViewById(R.id.tv_health_axis_health_record_del_or_no_authorize_txt);

                recordName = (TextView) view.findViewById(R.id.tv_health_axis_health_record_name);
                contentText = (TextView) view.findViewById(R.id.tv_health_axis_health_record_content);
                updateTime = (TextView) view.findViewById(R.id.tv_health_axis_health_record_updatetime);
            }

            private void bindBase(HealthFeed healthFeed, int pos){
                super.bindBase(healthFeed, pos);
                // The record's extra JSON is parsed without a null check.
                File file = JSON.parseObject(healthFeed.getExtInfoAsJSON(), File.class);
                // The deleted state wins over the permission state and hides the detail link and
                // arrow, since a tap on a deleted file does nothing.
                if(file.getParentLogicDeleteFlag() == 1 || file.getLogicDeleteFlag() == 1){
                    recordContent.setVisibility(View.GONE);
                    fileDelOrNoAuthorizeLayout.setVisibility(View.VISIBLE);
                    viewDetail.setVisibility(View.GONE);
                    rightArrow.setVisibility(View.GONE);
                    delOrNoAuthorizeIcon.setImageResource(R.drawable.ic_health_feed_delete);
                    delOrNoAuthorizeTxt.setText("此文件夹已删除");
                    return;
                }
                // Same owner-or-permission test as onItemClick. The arrow stays visible here
                // because a tap opens the permission request dialog.
                if(!SessionStore.getAccountId(mActivity).equals(accountId) && !"1".equals(viewAuthority)){
                    recordContent.setVisibility(View.GONE);
                    fileDelOrNoAuthorizeLayout.setVisibility(View.VISIBLE);
                    viewDetail.setText("");
                    rightArrow.setVisibility(View.VISIBLE);
                    delOrNoAuthorizeIcon.setImageResource(R.drawable.ic_doctor_consultationfollowup_create_accountinexistence);
                    delOrNoAuthorizeTxt.setText("没有权限查看");
                } else {
                    recordContent.setVisibility(View.VISIBLE);
                    fileDelOrNoAuthorizeLayout.setVisibility(View.GONE);
                    viewDetail.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    recordName.setText(file.getParentName());
                    // A missing added count is shown as "0".
                    String addCount = TextUtils.isEmpty(file.getAddCount())?"0":file.getAddCount();
                    contentText.setText(""+addCount+"");
                    updateTime.setText(DateUtils.formatMinuteString(String.valueOf(file.getCreateTime())));
                }

            }

        }

        /**
         * Binds a down-trace row: sponsor and receiver doctor names, diagnosis name and time when
         * the current user is in the chat room, otherwise a cannot-view message.
         */
        class DownTraceHolder extends BaseHolder{

            TextView viewDetail;
            TextView sponsorDocName;
            TextView receiveDocName;
            TextView diagnosisContent;
            TextView updateTime;
            ImageView rightArrow;
            LinearLayout recordContent;
            LinearLayout fileDelOrNoAuthorize;
            ImageView delOrNoAuthorizeIcon;
            TextView delOrNoAuthorizeTxt;

            DownTraceHolder(View view){
                super(view);
                sponsorDocName = (TextView) view.findViewById(R.id.tv_health_axis_down_trace_sponsor_doc_name);
                receiveDocName = (TextView) view.findViewById(R.id.tv_health_axis_down_trace_receive_doc_name);
                diagnosisContent = (TextView) view.findViewById(R.id.tv_health_axis_down_trace_diagnosis_content);
                updateTime = (TextView) view.findViewById(R.id.tv_health_axis_down_trace_updatetime);
                recordContent = (LinearLayout) view.findViewById(R.id.ll_health_axis_down_trace_record_content);
                fileDelOrNoAuthorize = (LinearLayout) view.findViewById(R.id.ll_health_axis_down_trace_file_del_or_no_authorize);
                viewDetail = (TextView) view.findViewById(R.id.tv_health_axis_view_detail);
                rightArrow = (ImageView) view.findViewById(R.id.iv_health_axis_right_arrow);
                delOrNoAuthorizeIcon = (ImageView) view.findViewById(R.id.tv_health_axis_down_trace_del_or_no_authorize_icon);
                delOrNoAuthorizeTxt = (TextView) view.findViewById(R.id.tv_health_axis_down_trace_del_or_no_authorize_txt);
            }

            private void bindBase(HealthFeed healthFeed, int pos){
                super.bindBase(healthFeed, pos);
                HealthAxisDownTraceInfo downTraceInfo = JSON.parseObject(healthFeed.getExtInfoAsJSON(), HealthAxisDownTraceInfo.class);
                // Chat membership is read from the local room, so after the room data changes the
                // row shows the new state on the next redraw.
                if(downTraceInfo != null && isInChatRoom(downTraceInfo.getSessionId())){
                    recordContent.setVisibility(View.VISIBLE);
                    fileDelOrNoAuthorize.setVisibility(View.GONE);
                    viewDetail.setVisibility(View.VISIBLE);
                    rightArrow.setVisibility(View.VISIBLE);
                    // Doctor names stay blank until loadDocDetails has set them on the feed.
                    if(healthFeed.getSponserDocDetailInfo() != null){
                        sponsorDocName.setText(healthFeed.getSponserDocDetailInfo().getBasicInfo().getUserName());
                    } else {
                        sponsorDocName.setText("");
                    }
                    if(healthFeed.getReceiveDocDetailInfo() != null){
                        receiveDocName.setText(healthFeed.getReceiveDocDetailInfo().getBasicInfo().getUserName());
                    } else {
                        receiveDocName.setText("");
                    }
                    diagnosisContent.setText(downTraceInfo.getName());
                    updateTime.setText(DateUtils.formatMinuteString(downTraceInfo.getCreateTime()));
                } else {
                    recordContent.setVisibility(View.GONE);
                    fileDelOrNoAuthorize.setVisibility(View.VISIBLE);
                    // In the locked state the detail text is cleared and the arrow hidden; a tap
                    // does nothing because onItemClick runs the same membership check.
                    viewDetail.setText("");
                    rightArrow.setVisibility(View.GONE);
                    delOrNoAuthorizeIcon.setImageResource(R.drawable.ic_doctor_consultationfollowup_create_accountinexistence);
                    delOrNoAuthorizeTxt.setText("您无法查看该下转随访");
                }

            }
        }

        /**
         * Binds a referral row with its title and appointment date and time joined by a space; a
         * null parse leaves the recycled view's text as it was.
         */
        class ReferralHolder extends BaseHolder{

            TextView nameText;
            TextView updateTimeText;

            public ReferralHolder(View view){
                super(view);
                nameText = (TextView) view.findViewById(R.id.tv_health_axis_referral_name);
                updateTimeText = (TextView) view.findViewById(R.id.tv_health_axis_referral_updatetime);
            }

            private void bindBase(HealthFeed healthFeed, int pos){
                super.bindBase(healthFeed, pos);
                HealthAxisReferral referral = JSON.parseObject(healthFeed.getExtInfoAsJSON(), HealthAxisReferral.class);
                if(referral != null){
                    nameText.setText(referral.getTitle());
                    // Missing date or time parts become empty strings, so a referral with neither
                    // shows a single space.
                    updateTimeText.setText((TextUtils.isEmpty(referral.getAppointDate())?"":referral.getAppointDate())+" "+(TextUtils.isEmpty(referral.getAppointTime())?"":referral.getAppointTime()));
                }
            }
        }


          /**
           * Holds the timeline views every row layout shares: time, date, year header and the head
           * circle drawn on the first row.
           */
          class BaseHolder{
            TextView dateView;
            TextView timeView;
            RelativeLayout headCircle;
            TextView yearView;

            BaseHolder(View view){
                timeView = (TextView) view.findViewById(R.id.tv_create_timestamp_time);
                dateView = (TextView) view.findViewById(R.id.tv_create_timestamp_date);
                yearView = (TextView) view.findViewById(R.id.tv_health_axis_year);
                headCircle = (RelativeLayout) view.findViewById(R.id.rl_health_axis_head_circle);
            }

              /**
               * Splits the feed's formatted timestamp by position: characters 11 to 15 give the
               * hour-minute time and characters 5 to 9 the month and day, with "-" replaced by
               * "/". The string must be at least 16 characters in year-month-day hour:minute
               * layout, or substring throws.
               */
              private void bindBase(HealthFeed healthFeed, int pos){
                String formatDate = DateUtils.formatMinuteString(healthFeed.getCreateTimestamp());
                String time = formatDate.substring(11,16);
                String date = formatDate.substring(5,10).replace("-","/");
                timeView.setText(time);
                dateView.setText(date);
                // Sets the head circle and then the year header; both depend only on the row
                // position and the loaded list.
                setHeadCircleVisibility(pos);
                  bindYearHeader(healthFeed, pos);
            }

              /**
               * Only the first row, position 0, shows the head circle.
               */
              private void setHeadCircleVisibility(int pos){
                  if(pos == 0){
                      headCircle.setVisibility(View.VISIBLE);
                  } else {
                      headCircle.setVisibility(View.GONE);
                  }
              }

              /**
               * Shows a year header below a row when the next row falls in a different year,
               * marking a year boundary as the list goes back in time. For example, if row 4 is in
               * year Y and row 5 in year Y-1, row 4 shows Y.
               */
              private void bindYearHeader(HealthFeed healthFeed, int pos){
                  int currentYear = Integer.valueOf(DateUtils.formatMinuteString(healthFeed.getCreateTimestamp()).substring(0,4));
                  //最后一条数据不显示thead
                  if(pos == adapter.getData().size()-1){
                    // The last loaded row never shows a year header, because there is no next row
                    // to compare with.
                    yearView.setVisibility(View.GONE);
                    return;
                  }
                  int nextPos = pos + 1;
                  // Always true once the last-row case has returned; the year is parsed from the
                  // first four characters of the next item's timestamp.
                  if(nextPos <= adapter.getData().size() - 1){
                      int nextYear = Integer.valueOf(DateUtils.formatMinuteString(getItem(nextPos).getCreateTimestamp()).substring(0,4));
                      if(currentYear != nextYear){
                          yearView.setVisibility(View.VISIBLE);
                          yearView.setText(String.valueOf(currentYear));
                      } else {
                          yearView.setVisibility(View.GONE);
                      }
                  }
              }
        }

    }

    /**
     * Asks the server whether the viewer may open this account's health records. The flag is read
     * by RecordHolder and onItemClick.
     */
    private void loadViewAuthority() {
        BusinessLogic.getFlagFromAc(accountId,new ResultCallback<String>() {
            @Override
            public void onSuccess(String flag) {
                handleViewAuthority(flag);
            }

            private void handleViewAuthority(String flag) {
                // Redraws so record rows change state once the flag is known.
                viewAuthority = flag;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // On failure the flag becomes "0", but nothing is redrawn here; rows keep the
                // state they were bound with.
                viewAuthority = "0";
            }
        });
    }

    /**
     * Confirm dialog for a visitor without permission: the confirm button sends a permission
     * request for accountId with the loading dialog shown, and cancel does nothing.
     */
    protected void showAuthorizeDialog() {
        CustomAlertDialog.showResIconConfirmDialog(mActivity,
                R.string.alert_text,
                "您的患者设置了查看权限，可以提醒他开放查看权限",
                R.string.apply_health_record_authorize,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        BusinessLogic.applyResAuthorize(accountId, new ResultCallback<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                handleAuthorizeResult(jsonObject);
                            }
                            private void handleAuthorizeResult(JSONObject jsonObject) {
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity,"申请发送成功");
                            }

                            @Override
                            public void onFail(int reason, String message) {
                                loadingDialog.dismiss();
                                // Shows the fixed failure text only when the server sent a
                                // message, and an empty text otherwise.
                                ToastUtils.showBottom(mActivity,TextUtils.isEmpty(message)?"":"申请发送失败");
                            }
                        });
                    }
                },
                R.string.text_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {}
                });
    }


    /**
     * True when the room for sessionId is held locally and its member list contains the session
     * account; a room missing locally counts as not joined.
     */
    private boolean isInChatRoom(String sessionId) {
        //判断是否所聊天室中....
        ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
        if (chatRoom != null) {
            List<String> ids = chatRoom.getUserAccountList(mActivity);
            if (ids != null && ids.contains(SessionStore.getAccountId(mActivity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入会话
     * @param sessionId
     */
    protected void enterChatRoom(final String sessionId) {
        ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
        // When the room is not stored locally it is fetched first and the chat opens only if the
        // server returns it. A null answer closes this activity, and a failure does nothing.
        if(chatRoom == null){
            //本地没有这个聊天房间的数据,需要从服务器取得
            BusinessLogic.getChatRoom(sessionId, new ResultCallback<ChatRoom>() {
                @Override
                public void onSuccess(ChatRoom chatRoom) {
                    if (chatRoom != null) {
                        openChatWindow(sessionId);
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFail(int reason, String message) {
                }
            });
        } else {
            openChatWindow(sessionId);
        }
    }

    /**
     * Opens the chat window with the session id passed as the "channelId" extra.
     */
    protected void openChatWindow(String sessionId) {
        Intent intent = new Intent(mActivity,PeerConsultChatWindowActivity.class);
        intent.putExtra("channelId",sessionId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
