/*
 * Lists offline signing records in two tabs: records still stored on the device and waiting for
 * upload, and records already sent that the server reports as processing or failed. The pending
 * tab reads stored rows through BusinessLogic and parses each row's JSON into an
 * OfflineSignedInfo. The problem tab takes the upload ids saved in preferences, asks the server
 * for their statuses and keeps those with status 0 or 2. An upload first turns each record's two
 * signature image paths into URLs and then sends the records. On success the local rows are
 * deleted and the returned ids are appended to the saved id list, which refreshes the problem
 * count. Both tabs share one adapter and the currentTab field, so the loads check which tab is
 * showing before they replace the list.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.model.OfflineSignedInfo;
import com.oblerio.yixin.core.model.OfflineSignedInfoStatus;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 离线签约记录
 */
public class OffLineSignedRecordActivity extends SlideAnimActivity {

    private View needUploadButton; // 待上传
    private View problemUploadButton; // 待处理

    private TextView needUploadTips; // 待上传提示文字
    private ImageView needUploadUnderline; // 待上传提示下划线
    private TextView problemUploadTips; // 待处理提示文字
    private ImageView problemUploadUnderline; // 待处理提示下划线

    private ListView recordList; // 离线签约记录列表
    /**
     * A single adapter serves both tabs, and its contents are replaced whenever the tab changes.
     * Each row's look comes from that item's uploadStatus, not from currentTab.
     */
    private OfflineSignedRecordAdapter adapter;

    private View addRecordButton; // 添加离线签约记录

    private View noResultView; // 空记录提示
    private ImageView noResultImage; // 空记录图片
    private ImageView noResultText; // 空记录文字

    private TextView uploadAllButton; // 一键上传

    /**
     * One progress dialog is shared by single uploads, bulk uploads and status queries, and it is
     * dismissed in the callbacks of those requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * Click handlers, list loads and the upload success path all branch on this value. It must be
     * set by showNeedUploadTab or showProblemTab before a load runs.
     */
    private int currentTab = 0;// 0：待上传 1: 待处理

    int unusedFlag = 0;
    int unusedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_signed_record);

        initTitleBar();

        initViews();

        // The views must exist before these loads run. currentTab is 0 here, so the pending list
        // is shown, while loadProblemRecords(false) only refreshes the problem tab's count label.
        loadNeedUploadRecords();

        loadProblemRecords(false);

        // Starts fetches of service packages and patient tags; nothing on this screen uses their
        // results.
        initSync();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("离线签约记录");
        titleBar.setLeftLayoutVisibility(View.VISIBLE);
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(mActivity.getResources().getDrawable(R.drawable.ic_add_offline_signed_help));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, OffLineSignedRecordHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        currentTab = 0; // 默认加载到待上传

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        needUploadButton = findViewById(R.id.ll_need_upload_btn); // 待上传
        problemUploadButton = findViewById(R.id.ll_problem_upload_btn); // 待处理

        needUploadTips = (TextView) findViewById(R.id.tv_need_upload_tips);
        needUploadUnderline = (ImageView) findViewById(R.id.iv_need_upload_underline);
        problemUploadTips = (TextView) findViewById(R.id.tv_problem_upload_tips);
        problemUploadUnderline = (ImageView) findViewById(R.id.iv_problem_upload_underline);

        recordList = (ListView) findViewById(R.id.list_offline_signed_record);
        adapter = new OfflineSignedRecordAdapter(mActivity, null);
        recordList.setAdapter(adapter);

        addRecordButton = findViewById(R.id.fl_add_offline_record);

        noResultView = findViewById(R.id.iv_no_result);
        noResultImage = (ImageView) findViewById(R.id.iv_no_result_image);
        noResultText = (ImageView) findViewById(R.id.iv_no_result_txt);

        uploadAllButton = (TextView) findViewById(R.id.tv_upload_all_record);

        addRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddContractedPatientOffLineActivity.class);
                // Request code 100 is also used by the edit button in the adapter, so
                // onActivityResult handles adding and editing the same way.
                startActivityForResult(intent, 100);
            }
        });
        needUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNeedUploadTab();
                // showNeedUploadTab sets currentTab to 0 first; without it, loadNeedUploadRecords
                // would return at once when coming from the problem tab.
                loadNeedUploadRecords();
            }
        });
        problemUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProblemTab();
                // Passing true lets the fetched problem records replace the list, which the tab
                // switch has already cleared.
                loadProblemRecords(true);
            }
        });
        uploadAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadAllRecords();
            }
        });
        recordList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only pending records are stored locally, so only they can be deleted. Returning
                // true consumes the press, so no item click follows it.
                if (currentTab == 1) { // 待处理列表项长按不响应事件
                    return true;
                }
                confirmDeleteRecord(position);
                return true;
            }
        });
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentTab == 0) { // 待上传列表项点击不响应事件
                    return;
                }

                // Only problem records open the detail screen. The item is passed as a
                // Serializable extra, so OfflineSignedInfo must implement Serializable or the cast
                // throws.
                Intent intent = new Intent(mActivity, OfflineSignedRecordDetailActivity.class);
                intent.putExtra("offlineSignedInfo", (Serializable) adapter.getData().get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 添加或编辑签约记录成功
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // The pending tab is reselected because a new or edited record is stored locally,
            // whichever tab was showing when the editor opened.
            showNeedUploadTab();
            loadNeedUploadRecords();
        }
    }

    /**
     * 展示待上传记录tab样式效果
     */
    private void showNeedUploadTab() {
        currentTab = 0;
        needUploadTips.setTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
        needUploadUnderline.setVisibility(View.VISIBLE);
        problemUploadTips.setTextColor(mActivity.getResources().getColor(R.color.common_black));
        problemUploadUnderline.setVisibility(View.GONE);
    }

    /**
     * 展示待处理记录tab样式效果
     */
    private void showProblemTab() {
        currentTab = 1;
        problemUploadTips.setTextColor(mActivity.getResources().getColor(R.color.common_yuge_blue));
        problemUploadUnderline.setVisibility(View.VISIBLE);
        needUploadTips.setTextColor(mActivity.getResources().getColor(R.color.common_black));
        needUploadUnderline.setVisibility(View.GONE);

        // The bulk upload button only applies to pending records.
        uploadAllButton.setVisibility(View.GONE);

        // The shared list is cleared at once so pending rows are not shown under this tab while
        // the status request runs.
        adapter.clear();
        noResultView.setVisibility(View.GONE);
    }

    /**
     * 从数据库加载待上传记录
     */
    private void loadNeedUploadRecords() {
        // Does nothing unless the pending tab is active, so a call made while the problem tab
        // shows cannot overwrite its list.
        if (currentTab != 0) {
            return;
        }

        adapter.clear();

        List<OfflineSigned> offlineSignedList = BusinessLogic.getAllOfflineSigned();
        if (offlineSignedList == null || offlineSignedList.isEmpty()) {
            needUploadTips.setText("待上传记录(0)");
            showNoUploadEmpty();
            return;
        }

        List<OfflineSignedInfo> offlineSignedInfoList = new ArrayList<OfflineSignedInfo>();
        // Reverses the order returned from storage before the rows are parsed and shown.
        Collections.reverse(offlineSignedList); // 逆序展示
        for (OfflineSigned offlineSigned : offlineSignedList) {
            // Each stored row holds the whole record as JSON. getView expects pending records to
            // carry a negative uploadStatus.
            OfflineSignedInfo offlineSignedInfo = JSON.parseObject(offlineSigned.getOfflineSignedJson(), OfflineSignedInfo.class);
            offlineSignedInfoList.add(offlineSignedInfo);
        }

        noResultView.setVisibility(View.GONE);
        uploadAllButton.setVisibility(View.VISIBLE);

        // Appends to the adapter's list, which was emptied above, then notifies it; the tab label
        // shows the number parsed.
        adapter.getData().addAll(offlineSignedInfoList);
        adapter.notifyDataSetChanged();
        needUploadTips.setText("待上传记录(" + offlineSignedInfoList.size() + ")");
    }

    /**
     * 展示待上传记录为空情况下图片和文字展示
     */
    private void showNoUploadEmpty() {
        noResultView.setVisibility(View.VISIBLE);
        uploadAllButton.setVisibility(View.GONE);
        // The same two image views serve both tabs, so each empty state swaps in its own pictures.
        noResultImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_common_default_no_upload_offline_signed));
        noResultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_common_default_no_upload_offline_signed_txt));
    }

    /**
     * 展示待处理记录为空情况下图片和文字展示
     */
    private void showNoProblemEmpty() {
        // Unlike the pending empty state, this one leaves uploadAllButton alone; showProblemTab
        // has already hidden it.
        noResultView.setVisibility(View.VISIBLE);
        noResultImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_common_default_no_problem_offline_signed));
        noResultText.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_common_default_no_problem_offline_signed_txt));
    }

    /**
     * 取错误信息第一行中的中文字符作为提示
     */
    private String parseErrorMessage(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            return "签约信息处理失败";
        }
        String[] errorMessageArray = errorMessage.split("\n");
        String result = null;
        // A message made only of newlines splits into an empty array, because trailing empty
        // strings are dropped. In that case result stays null and falls back to the default text.
        if (errorMessageArray.length > 0) {
            // Keeps only characters from U+4E00 to U+9FA5, the common CJK ideograph range, and
            // drops Latin letters, digits, spaces and punctuation. For example, the first line
            // "上传失败: code 500" becomes "上传失败". If no such characters remain, the default text is
            // used.
            result = errorMessageArray[0].replaceAll("[^\\u4e00-\\u9fa5]", "");
        }

        if (TextUtils.isEmpty(result)) {
            result = "签约信息处理失败";
        }
        return result;
    }

    /**
     * 离线签约记录列表Adapter
     */
    private class OfflineSignedRecordAdapter extends ListDataAdapter<OfflineSignedInfo> {

        public OfflineSignedRecordAdapter(Context context, List<OfflineSignedInfo> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. The holder built on first inflation is kept in the view's tag, so
            // later calls skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_item_offline_signed_reocrd, null);
                viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.tv_create_time);
                viewHolder.houseHolderNameText = (TextView) convertView.findViewById(R.id.tv_house_holder_name);
                viewHolder.familyMembCountText = (TextView) convertView.findViewById(R.id.tv_family_memb_count);
                viewHolder.ctrlRecordLayout = convertView.findViewById(R.id.ll_ctrl_record);
                viewHolder.editRecordButton = (TextView) convertView.findViewById(R.id.tv_edit_record);
                viewHolder.uploadRecordButton = (TextView) convertView.findViewById(R.id.tv_upload_record);
                viewHolder.uploadErrorLayout = convertView.findViewById(R.id.ll_upload_error);
                viewHolder.uploadErrorTips = (TextView) convertView.findViewById(R.id.tv_upload_error_tips);
                viewHolder.processingRecordText = (TextView) convertView.findViewById(R.id.tv_processing_record);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final OfflineSignedInfo offlineSignedInfo = getItem(position);
            // uploadStatus sets the row style. A negative value marks a locally pending record
            // with edit and upload buttons, 0 means the server is processing, and 2 means it
            // failed. The problem tab only holds 0 and 2, as filtered in showProblemRecords.
            if (offlineSignedInfo.getUploadStatus() < 0) { // 待上传记录
                viewHolder.uploadErrorLayout.setVisibility(View.GONE);
                viewHolder.uploadRecordButton.setText("上传此条记录");
                viewHolder.ctrlRecordLayout.setVisibility(View.VISIBLE);
                viewHolder.processingRecordText.setVisibility(View.GONE);
            } else { // 待处理记录
                viewHolder.uploadRecordButton.setText("重新上传");
                // 待处理
                if (offlineSignedInfo.getUploadStatus() == 0) {
                    viewHolder.uploadErrorLayout.setVisibility(View.GONE);
                    viewHolder.ctrlRecordLayout.setVisibility(View.GONE);
                    viewHolder.processingRecordText.setVisibility(View.VISIBLE);
                    viewHolder.processingRecordText.setText("服务器处理中，请等待结果");
                    // 上传失败
                } else if (offlineSignedInfo.getUploadStatus() == 2) {
                    String uploadErrMsg = offlineSignedInfo.getUploadErrMsg();
                    if (!TextUtils.isEmpty(uploadErrMsg)) {
                        viewHolder.uploadErrorLayout.setVisibility(View.VISIBLE);
                        // Failure detail appears only when the server sent a message, and it is
                        // reduced by parseErrorMessage to its Chinese characters.
                        viewHolder.uploadErrorTips.setText(parseErrorMessage(uploadErrMsg));
                    } else {
                        viewHolder.uploadErrorLayout.setVisibility(View.GONE);
                    }
                    viewHolder.ctrlRecordLayout.setVisibility(View.GONE);
                    viewHolder.processingRecordText.setVisibility(View.VISIBLE);
                    viewHolder.processingRecordText.setText("签约失败，请联系蓝鲸客服修改信息");
                }
            }

            // Listeners are rebound on every call because a recycled row must act on its current
            // item. Each closure captures the offlineSignedInfo of this position.
            viewHolder.editRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AddContractedPatientOffLineActivity.class);
                    // The record and an edit flag go to the same editor used for adding, and its
                    // result comes back under request code 100.
                    intent.putExtra("offlineSignedInfo", offlineSignedInfo);
                    intent.putExtra("isEditSignedInfo", true);
                    startActivityForResult(intent, 100);
                }
            });
            viewHolder.uploadRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The connection is checked before the loading dialog is shown, so an offline
                    // tap leaves the screen untouched.
                    if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
                        ToastUtils.showBottom(mActivity, "网络连接不可用");
                        return;
                    }
                    uploadSingleRecord(offlineSignedInfo, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "已上传");
                            // The stored copy is deleted by its createTime, and then the same
                            // object is removed from the list shown.
                            BusinessLogic.deleteOfflineSignedByTime(offlineSignedInfo.getCreateTime());
                            adapter.getData().remove(offlineSignedInfo);
                            adapter.notifyDataSetChanged();
                            // The server's result string is appended to the saved id list, and
                            // that call also reloads statuses to refresh the problem count.
                            saveUploadedRecord(result);
                            // The tab may have changed while the request ran, so the empty view
                            // and the count are updated for whichever tab now holds the list.
                            if (currentTab == 0) {
                                if (adapter.getData().isEmpty()) {
                                    showNoUploadEmpty();
                                }
                                needUploadTips.setText("待上传记录(" + adapter.getData().size() + ")");
                            } else if (currentTab == 1) {
                                if (adapter.getData().isEmpty()) {
                                    showNoProblemEmpty();
                                }
                                problemUploadTips.setText("待处理记录(" + adapter.getData().size() + ")");
                            }

                        }

                        @Override
                        public void onFail(int code, String message) {
                            loadingDialog.dismiss();
                            ToastUtils.showBottom(mActivity, "上传失败，请稍后再试");
                        }
                    });
                }
            });
            // createTime is turned into a string before DateUtils formats it to minute precision.
            viewHolder.createTimeText.setText(DateUtils.formatMinuteString(offlineSignedInfo.getCreateTime() + ""));
            viewHolder.houseHolderNameText.setText(offlineSignedInfo.getPatientName());
            // A null member list counts as zero family members.
            viewHolder.familyMembCountText.setText("共" + (offlineSignedInfo.getFamilymembs() == null ? "0" : offlineSignedInfo.getFamilymembs().size()) + "个家庭成员");

            return convertView;
        }

        class ViewHolder {
            public TextView createTimeText; // 签约时间
            public TextView houseHolderNameText; // 家庭代表姓名
            public TextView familyMembCountText; // 家庭成员数量

            public View ctrlRecordLayout; // 编辑或上传操作
            public TextView editRecordButton; // 编辑记录
            public TextView uploadRecordButton; // 上传记录

            public View uploadErrorLayout; // 上传失败提示
            public TextView uploadErrorTips; // 上传失败描述

            public TextView processingRecordText;
        }
    }

    /**
     * 上传一条离线签约记录
     */
    private void uploadSingleRecord(final OfflineSignedInfo offlineSignedInfo, final ResultCallback<String> callback) {
        loadingDialog.show();

        // Without both signature paths there are no images to resolve, so the record is sent as it
        // is. Otherwise both paths are resolved to URLs first.
        if (TextUtils.isEmpty(offlineSignedInfo.getDocSignatureImgFilePath()) || TextUtils.isEmpty(offlineSignedInfo.getPatientSignatureImgFilePath())) {
            List<OfflineSignedInfo> offlineSignedInfoList = new ArrayList<OfflineSignedInfo>();
            offlineSignedInfoList.add(offlineSignedInfo);

            // 上传离线签约信息
            BusinessLogic.uploadOfflineSignedInfos(offlineSignedInfoList, callback);

        } else {

            final String[] paths = new String[]{offlineSignedInfo.getDocSignatureImgFilePath(), offlineSignedInfo.getPatientSignatureImgFilePath()};

            ResultCallback<List<String>> imageUrlsCallback = new ResultCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> urls) {
                    // Continues only with exactly one URL per path. Index 0 is the doctor's
                    // signature and index 1 the patient's, in the order of paths.
                    if (urls == null || urls.size() != paths.length) {
                        return;
                    }

                    offlineSignedInfo.setDocSignatureImgUrl(urls.get(0));
                    offlineSignedInfo.setPatientSignatureImgUrl(urls.get(1));


                    List<OfflineSignedInfo> offlineSignedInfoList = new ArrayList<OfflineSignedInfo>();
                    offlineSignedInfoList.add(offlineSignedInfo);

                    // 上传离线签约信息
                    BusinessLogic.uploadOfflineSignedInfos(offlineSignedInfoList, callback);
                }

                @Override
                public void onFail(int code, String message) {
                    loadingDialog.dismiss();

                    ToastUtils.showBottom(mActivity, "上传签名图片失败，请稍后重试");
                }
            };

            // 上传本地图片 返回图片url
            BusinessLogic.resolveLocalPaths(paths, null, imageUrlsCallback);
        }


    }

    /**
     * 批量上传离线签约数据
     */
    private void uploadAllRecords() {
        // With nothing listed there is nothing to send, and no dialog or network check is needed.
        if (adapter.getData().isEmpty()) {
            return;
        }

        if (!NetworkUtils.isAnyNetworkConnected(mActivity)) {
            ToastUtils.showBottom(mActivity, "网络连接不可用");
            return;
        }

        loadingDialog.show();

        final List<OfflineSignedInfo> records = adapter.getData();

        // The array holds two slots per record: the doctor's path at 2i and the patient's at 2i+1.
        // With three records it has six entries, and record 2 uses slots 4 and 5.
        final String[] paths = new String[records.size() * 2];
        for (int i = 0; i < records.size(); i++) {
            paths[i * 2] = records.get(i).getDocSignatureImgFilePath();
            paths[i * 2 + 1] = records.get(i).getPatientSignatureImgFilePath();
        }

        // 上传完了进入待处理
        ResultCallback<List<String>> imageUrlsCallback = new ResultCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> urls) {
                // A result of any other length is not used, so URLs are never paired with the
                // wrong record.
                if (urls == null || urls.size() != paths.length) {
                    return;
                }

                // 替换 imgUrl
                int index = 0;
                // Walks the URLs in pairs while index counts records, undoing the layout built
                // above; for example, urls 4 and 5 go to record 2.
                for (int i = 0; i < urls.size(); i += 2) {
                    records.get(index).setDocSignatureImgUrl(urls.get(i));
                    records.get(index).setPatientSignatureImgUrl(urls.get(i + 1));
                    index++;
                }

                ResultCallback<String> callback = new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String ids) {
                        loadingDialog.dismiss();

                        ToastUtils.showBottom(mActivity, "全部上传成功");

                        // 删除全部上传的离线签约
                        BusinessLogic.deleteAllOfflineSigned();
                        // Every record went in one request, so all stored rows and all list items
                        // are cleared together.
                        adapter.clear();

                        needUploadTips.setText("待上传记录(" + adapter.getData().size() + ")");

                        showNoUploadEmpty();

                        // 添加进入已上传的id 到本地缓存
                        saveUploadedRecord(ids);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "上传失败" : message);
                    }
                };

                // The whole list is sent in one request. On failure nothing is deleted, and the
                // server's message is shown if there is one.
                BusinessLogic.uploadOfflineSignedInfos(records, callback);
            }

            @Override
            public void onFail(int code, String message) {
                loadingDialog.dismiss();

                ToastUtils.showBottom(mActivity, "上传签名图片失败，请稍后重试");
            }
        };

        // 上传本地图片 返回图片url
        BusinessLogic.resolveLocalPaths(paths, null, imageUrlsCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 确认是否删除记录
     */
    private void confirmDeleteRecord(final int position) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除此记录?", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against a confirm that arrives after the list has been emptied.
                if (adapter.getData() == null || adapter.getData().isEmpty()) {
                    return;
                }

                // The stored row is deleted by the item's createTime before that same position is
                // removed from the list; position is the one captured at the long press.
                BusinessLogic.deleteOfflineSignedByTime(adapter.getItem(position).getCreateTime());
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * 保存到已上传列表id
     */
    private void saveUploadedRecord(String ids) {
        // Appends the whole result string as one entry, whatever it holds, and then writes the
        // list back.
        List<String> idList = NoEncryptCorePref.getInstance(mActivity).getOfflineSignedIdList();

        idList.add(ids);
        NoEncryptCorePref.getInstance(mActivity).setOfflineSignedIdList(idList);

        // Passing false refreshes only the problem tab's count, not its list.
        loadProblemRecords(false);
    }

    /**
     * 加载已上传记录id
     */
    private List<String> loadUploadIds() {
        return NoEncryptCorePref.getInstance(mActivity).getOfflineSignedIdList();
    }

    /**
     * 加载离线签约上传记录
     */
    private void loadProblemRecords(final boolean isInit) {
        List<String> ids = loadUploadIds();
        if (ids == null || ids.isEmpty()) { // 已上传离线签约id为空
            problemUploadTips.setText("待处理记录(0)");
            // isInit is true only for the tab click, and only then may this method show the empty
            // view or replace the list; with false it only updates the count label.
            if (isInit) {
                showNoProblemEmpty();
            }
            return;
        }

        // Skipped when there are no saved ids, since there is nothing to query.
        loadingDialog.show();

        BusinessLogic.getOfflineSignedInfoStatuses(ids, null, new ResultCallback<List<OfflineSignedInfoStatus>>() {
            @Override
            public void onSuccess(List<OfflineSignedInfoStatus> statuses) {
                loadingDialog.dismiss();
                // kept for onFail, which shows the last known state
                NoEncryptCorePref.getInstance(mActivity).setOfflineSignedInfoStatus(JSON.toJSONString(statuses));

                // 区分待处理记录 0代表正在处理 2代表处理失败
                if (statuses == null || statuses.isEmpty()) {
                    problemUploadTips.setText("待处理记录(0)");
                    // The empty view is shown only when this load was made for the list and the
                    // problem tab is still selected.
                    if (isInit && currentTab == 1) {
                        showNoProblemEmpty();
                    }
                    return;
                }
                showProblemRecords(statuses, isInit);
            }

            @Override
            public void onFail(int code, String message) {
                loadingDialog.dismiss();

                // On failure, the statuses cached by the last successful query are shown instead.
                // A null parse result becomes an empty list.
                noResultView.setVisibility(View.GONE);

                List<OfflineSignedInfoStatus> statuses = JSON.parseArray(NoEncryptCorePref.getInstance(mActivity).getOfflineSignedInfoStatus(), OfflineSignedInfoStatus.class);
                if (statuses == null) {
                    statuses = new ArrayList<OfflineSignedInfoStatus>();
                }
                showProblemRecords(statuses, isInit);
            }
        });
    }

    /**
     * Keeps statuses 0 (processing) and 2 (failed). It rebuilds each record from the JSON in the
     * status's info and attaches the status and error message so getView can style the row. The
     * count label is always updated, but the list is replaced only for an isInit load while tab 1
     * is still selected, so a late response cannot overwrite the pending list after a switch back.
     */
    private void showProblemRecords(List<OfflineSignedInfoStatus> statuses, boolean isInit) {
        List<OfflineSignedInfo> problemOfflineSignedInfos = new ArrayList<OfflineSignedInfo>();

        for (OfflineSignedInfoStatus status : statuses) {
            if (status.getStatus() == 0 || status.getStatus() == 2) {
                OfflineSignedInfo offlineSignedInfo = JSON.parseObject(status.getInfo(), OfflineSignedInfo.class);
                offlineSignedInfo.setUploadStatus(status.getStatus());
                offlineSignedInfo.setUploadErrMsg(status.getErrMsg());

                problemOfflineSignedInfos.add(offlineSignedInfo);
            }
        }

        problemUploadTips.setText("待处理记录(" + problemOfflineSignedInfos.size() + ")");

        if (!isInit || currentTab != 1) {
            return;
        }

        // The empty view is hidden only when there are rows; with none it keeps the state the tab
        // switch or the failure path left.
        if (problemOfflineSignedInfos.size() > 0) {
            noResultView.setVisibility(View.GONE);
        }

        adapter.clear();
        adapter.addAll(problemOfflineSignedInfos);
    }

    // 同步服务包和患者标签
    private void initSync() {
        BusinessLogic.getServicePackages(SessionStore.getAccountId(mActivity), null);
        BusinessLogic.getPatientTags(null);
    }
}
