/*
 * Shows the signed-in account's ECG recordings stored as XML files. The user can search them by
 * patient name or ID card number, open one, pick one to send back to a chat, or long-press into a
 * multi-select delete mode. A background thread scans the storage directory, migrating an older
 * per-account folder and merging segment folders, and attaches cached or freshly parsed summary
 * data to each file. It then hands the list to the main-thread handler, which fills the adapter,
 * asks the server for payment and diagnosis status, and starts a background size total. Local
 * broadcasts either trigger a silent rescan or mark one file's AI diagnosis finished.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.EcgDataAIResult;
import com.oblerio.yixin.core.model.EcgFile;
import com.oblerio.yixin.core.model.EcgPayResult;
import com.oblerio.yixin.core.model.Pair2;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.iot.ecgmac.parse.EcgReportParser;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcgFileListActivity extends SlideAnimActivity {

    private ListView listView;
    private LoadingDialog progressDialog;

    private EcgFileAdapter adapter;
    /**
     * Formatted total size of the listed files, written by the background thread started in
     * computeTotalSize.
     */
    private String totalSizeText;

    /**
     * Full result of the last scan. The search box filters this list and restores it when cleared,
     * and deletions remove entries from it as well as from the adapter.
     */
    private List<EcgFile> files;

    /**
     * Payment results from the last server fetch, keyed by each result's local id. Rows look up
     * their own entry by the file's pay bus number, so a row shows server status only when those
     * two strings are equal.
     */
    private Map<String, EcgPayResult> payResults = new HashMap<String, EcgPayResult>();

    /**
     * Placeholder shown when the adapter holds no rows; a search with no matches uses a separate
     * view instead.
     */
    protected View emptyView;
    private EditText searchEdit;

    /**
     * The dialog is created before loadData because loadData shows it. The adapter must exist
     * before the scan result arrives, because the handler fills it and the search watcher reads
     * it. The receiver registered here is unregistered in onDestroy, so broadcasts are handled for
     * the whole life of the screen.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_file_list);
        progressDialog = LoadingDialog.create(mActivity);
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setCancelable(true);

        initTitleBar();
        initSearch();

        initListView();
        loadData(false);
        registerEcgFileReceiver();
    }

    private void initSearch() {
        searchEdit = (EditText) findViewById(R.id.activity_ecg_file_list_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Does nothing while the adapter has no rows, for example before the first scan
                // finishes. A keyword with no matches hides the list without clearing the adapter,
                // so the old rows stay and later edits are still processed.
                if (adapter == null || adapter.isEmpty()) {
                    return;
                }

                View emptyView = findViewById(R.id.ecg_search_result_empty);
                // An emptied box restores the full scan result.
                if (TextUtils.isEmpty(s)) {
                    adapter.clear();
                    adapter.addAll(files);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    String keyword = s.toString();
                    // Matching is a case-sensitive substring test on name or ID card number.
                    // Example: with files named "ab" and "cd", typing "c" keeps only the second.
                    List<EcgFile> filterData = filterByKeyword(keyword);
                    if (filterData == null || filterData.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.clear();
                        adapter.addAll(filterData);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Scans on a new thread so file I/O and XML parsing stay off the UI thread, and the result
     * reaches the handler as CHANGE_TYPE_LIST. handleFromBackGround is true for
     * broadcast-triggered rescans, which skip the loading dialog; the handler dismisses the dialog
     * either way.
     */
    private void loadData(final boolean handleFromBackGround) {
        new Thread() {

            public void run() {
                List<EcgFile> files = scanEcgFiles();
                // The field is replaced before the message is sent, so when the handler runs,
                // search filtering sees the same list the adapter is filled with.
                EcgFileListActivity.this.files = files;
                handler.obtainMessage(CHANGE_TYPE_LIST, files).sendToTarget();
            }

        }.start();

        if (!handleFromBackGround) {
            progressDialog.show();
        }
    }

    /**
     * Returns a new list in scan order, empty when there is no scan result yet, so callers never
     * receive null.
     */
    private List<EcgFile> filterByKeyword(String keyword) {
        List<EcgFile> ecgFiles = new ArrayList<EcgFile>();
        if (files == null || files.isEmpty()) {
            return ecgFiles;
        }

        for (EcgFile ecgFile : files) {
            if (ecgFile.getName().contains(keyword) || ecgFile.getIdCardNumber().contains(keyword)) {
                ecgFiles.add(ecgFile);
            }
        }

        return ecgFiles;
    }

    private BroadcastReceiver receiver;

    /**
     * The receiver is created once and reused; the filter listens for the two local actions it
     * handles.
     */
    private void registerEcgFileReceiver() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // An AI-diagnosis broadcast carries the path in filePath. The row in memory is
                    // updated first and the stored summary second, so the list changes even when
                    // no stored record exists.
                    if (intent.getAction().equals("ecg_file_ai_diagnosed_changed")) {
                        String localPath = intent.getStringExtra("filePath");
                        markAiDiagnosed(localPath);

                        // 更新数据库
                        SimpleECGData simpleECGData = BusinessLogic.getSimpleEcgDataByPath(localPath);
                        if (simpleECGData != null) {
                            simpleECGData.getEcgDataAIResult().setAiDiagnoseFinished(true);
                            BusinessLogic.saveSimpleEcgData(simpleECGData);
                        }

                    } else if (intent.getAction().equals("ecg_file_changed")) {
                        // Any file change triggers a full rescan without the loading dialog.
                        loadData(true);
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("ecg_file_changed");
        filter.addAction("ecg_file_ai_diagnosed_changed");

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, filter);
    }

    private void unregisterEcgFileReceiver() {
        // Any exception from unregistering is swallowed so onDestroy still completes.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs on the background thread from loadData and does all of the disk and database work:
     * migration, listing, segment merging and summary lookup. Merged segment files come first in
     * the result, then plain XML files in listing order; display order is left to the adapter's
     * comparator.
     */
    private List<EcgFile> scanEcgFiles() {
        File rootDir = new File(EcgHelper.xmlDir);

        // 先将老文件夹的数据迁移到新文件夹中, 如果存在旧目录, 需要复制旧目录中的数据到新目录中
        String oldDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yuge/iot/ecg/XML/" + SessionStore.getAccountId(YixinApplication.instance) + File.separator;

        // Each entry of the old folder is copied under the same name into the current XML
        // directory. A failed copy is logged and only marks the migration incomplete, so the loop
        // still tries the rest.
        if (new File(oldDirPath).exists()) {
            boolean allCopied = true;
            String[] oldFiles = new File(oldDirPath).list();
            for (String fileName : oldFiles) {
                File oldFile = new File(oldDirPath, fileName);
                File newFile = new File(rootDir, fileName);
                try {
                    FileUtils.copyFile(oldFile, newFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    allCopied = false;
                }
            }
            // The old directory is removed after the loop only if every individual copy
            // succeeded.
            if (allCopied) {
                FileUtils.deleteFile(new File(oldDirPath));
            }
        }

        List<EcgFile> ecgFiles = new ArrayList<EcgFile>();

        // Accepts directories that hold at least one XML file, which are treated as segment
        // folders, and files whose names pass the XML name check. Everything else is left out of
        // the scan.
        File[] xmlFiles = rootDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    File[] subFiles = AppHelper.listXmlFiles(f.getAbsolutePath());
                    return subFiles != null && subFiles.length > 0;
                } else {
                    return AppHelper.isXmlFileName(f.getName());
                }
            }
        });

        if (xmlFiles != null) {
            // 先用xml目录中的数据
            List<File> mergedFiles = new ArrayList<File>();
            for (File file : xmlFiles) {
                // 分片文件夹合并
                if (file.isDirectory()) {
                    // Each accepted directory is merged into one file. An empty returned path
                    // means the merge produced nothing, and that folder is left out of the list.
                    String mergedFilePath = EcgReportParser.mergeSegmentFiles(file.getAbsolutePath());
                    if (!TextUtils.isEmpty(mergedFilePath)) {
                        mergedFiles.add(new File(mergedFilePath));
                    }
                }
            }
            if (!mergedFiles.isEmpty()) {
                for (File mergedFile : mergedFiles) {
                    ecgFiles.add(EcgHelper.toEcgFile(mergedFile));
                }
            }
        }

        List<String> xmlFilesList = new ArrayList<String>();
        if (xmlFiles != null) {
            for (File file : xmlFiles) {
                // This second pass over the same listing picks up the plain XML files.
                if (AppHelper.isXmlFileName(file.getName())) {
                    ecgFiles.add(EcgHelper.toEcgFile(file));
                    xmlFilesList.add(file.getAbsolutePath());
                }
            }
        }

        // 添加简单心电数据
        Map<String, SimpleECGData> simpleECGDataMap = BusinessLogic.getAllSimpleEcgData();
        // Summaries are cached in the database keyed by local path. A hit is reused; a miss parses
        // the XML and saves the result, so the next scan of the same file skips parsing.
        for (EcgFile ecgFile : ecgFiles) {
            if (simpleECGDataMap.keySet().contains(ecgFile.getLocalPath())) {
                ecgFile.setSimpleECGData(simpleECGDataMap.get(ecgFile.getLocalPath()));
            } else {
                // 重新解析XML文件, 解析完成后标记为已解析过
                SimpleECGData simpleECGData = EcgReportParser.parseSimpleEcg(new File(ecgFile.getLocalPath()));
                ecgFile.setSimpleECGData(simpleECGData);

                // 更新数据库
                BusinessLogic.saveSimpleEcgData(simpleECGData);
            }
        }

        return ecgFiles;
    }

    /**
     * Shows the placeholder instead of the list whenever the adapter data is null or empty; it is
     * called after each fill and after deletion.
     */
    private void updateEmptyView() {
        if (adapter.getData() == null || adapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches only the rows currently in the adapter, updates the first one whose path matches,
     * then redraws. Null entries are skipped.
     */
    private void markAiDiagnosed(String localPath) {
        if (adapter.getData() == null) {
            return;
        }
        for (EcgFile ecgFile : adapter.getData()) {
            if (ecgFile != null) {
                if (ecgFile.getLocalPath().equals(localPath)) {
                    ecgFile.getSimpleECGData().getEcgDataAIResult().setAiDiagnoseFinished(true);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Must run before any code touches listView, emptyView or adapter.
     */
    private void initListView() {
        emptyView = findViewById(R.id.iv_no_result);
        listView = (ListView) findViewById(R.id.activity_ecg_file_list_view);
        adapter = new EcgFileAdapter(mActivity, listView);
        listView.setAdapter(adapter);
    }

    private TitleBar titleBar;

    /**
     * The delete text on the right starts hidden because selectionMode is false when the screen is
     * created.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(mActivity);
        titleBar.setTitle("心电检测记录");
        titleBar.alignTitleLeft();

        updateTitleBar();
    }

    /**
     * True while the list is in multi-select delete mode. A long press enters it; deletion or Back
     * leaves it.
     */
    private boolean selectionMode = false;

    /**
     * Called after every selection change so the count stays current. Example: three checked rows
     * give the text 删除(3).
     */
    private void updateTitleBar() {

        if (selectionMode) {
            titleBar.setRightTextVisibility(View.VISIBLE);
            int selectedCount = selectedPaths.size();
            titleBar.setRightText("删除" + "(" + selectedCount + ")");
            titleBar.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog opens only when at least one path is selected.
                    if (selectedPaths.size() <= 0) {
                        ToastUtils.showBottom(mActivity, "请选择要删除的文件");
                    } else {
                        confirmDelete();
                    }
                }
            });
        } else {
            titleBar.setRightTextVisibility(View.GONE);
        }
    }

    /**
     * Builds one bus number for each row currently displayed, in adapter order, and requests all
     * results in a single call. With no rows nothing is requested and the old map is kept.
     */
    private void fetchPayStatus() {
        List<String> busNumbers = new ArrayList<String>();
        for (EcgFile ecgFile : adapter.getData()) {
            String busNumber = ecgFile.createPayBusNumber(mActivity);
            busNumbers.add(busNumber);
        }
        if (busNumbers.isEmpty()) {
            return;
        }

        BusinessLogic.fetchEcgPayResults(busNumbers, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback data is treated as a list of EcgPayResult.
                List<EcgPayResult> payResults = (List<EcgPayResult>) data;
                applyPayResults(payResults);
            }

            public void applyPayResults(List<EcgPayResult> payResults) {
                // The map is cleared before refilling so results from an older fetch do not
                // linger. Within one list, a later result with the same local id overwrites an
                // earlier one. Rows redraw only when the list is non-null.
                EcgFileListActivity.this.payResults.clear();

                if (payResults != null) {
                    for (EcgPayResult payResult : payResults) {
                        EcgFileListActivity.this.payResults.put(payResult.getLocalId(), payResult);
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null.
                ToastUtils.showBottom(mActivity, message + "");
            }
        });
    }

    /**
     * CHANGE_TYPE_LIST carries a freshly scanned List<EcgFile> in msg.obj. CHANGE_TYPE_FOLD only
     * refreshes the title bar and is sent by computeTotalSize.
     */
    private final static int CHANGE_TYPE_LIST = 34;
    private final static int CHANGE_TYPE_FOLD = 35;

    /**
     * Local paths of the rows checked in selection mode. The click handler toggles each path, so a
     * path appears at most once.
     */
    private List<String> selectedPaths = new ArrayList<String>();

    /**
     * On confirmation, each selected path is deleted from disk, from the adapter data, from the
     * scan list and from the database. Selection mode then ends, the size total is recomputed and
     * the placeholder updated. Cancelling changes nothing.
     */
    protected void confirmDelete() {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要删除这些文件吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (String path : selectedPaths) {
                    FileUtils.deleteFile(new File(path));
                    EcgFile deletedFile = findFileByPath(path);
                    adapter.getData().remove(deletedFile);
                    files.remove(deletedFile);

                    // 删除数据库中的内容
                    BusinessLogic.deleteSimpleEcgDataByPath(path);
                }
                // selectionMode is cleared before the redraw so the rebound rows hide their
                // checkboxes.
                selectionMode = false;
                adapter.notifyDataSetChanged();
                selectedPaths.clear();
                computeTotalSize();
                updateEmptyView();
            }
        }, null);
    }

    /**
     * Linear search of the displayed rows by exact path; returns null when no row matches.
     */
    private EcgFile findFileByPath(String localPath) {
        for (EcgFile ecgFile : adapter.getData()) {
            if (ecgFile.getLocalPath().equals(localPath)) {
                return ecgFile;
            }
        }
        return null;
    }

    /**
     * Created as a field of the activity, so it is bound to the main thread's looper and its
     * messages run where views may be touched. Messages that arrive after the activity has started
     * finishing are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case CHANGE_TYPE_FOLD:
                    updateTitleBar();
                    break;
                case CHANGE_TYPE_LIST:
                    // The payment fetch and the size total both read the freshly filled adapter,
                    // so they must come after addAll.
                    progressDialog.dismiss();
                    List<EcgFile> files = (List<EcgFile>) msg.obj;
                    adapter.clear();
                    adapter.addAll(files);
                    updateEmptyView();
                    fetchPayStatus();
                    computeTotalSize();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts from reaching a destroyed activity.
        unregisterEcgFileReceiver();
    }

    /**
     * Each row shows heart rate, the AI result, remote payment status and diagnosis, and a
     * checkbox in selection mode.
     */
    private class EcgFileAdapter extends AsyncListAdapter<EcgFile> {

        public EcgFileAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        /**
         * Orders newest first. Example: timestamps 200 and 100 give a delta of -100, so compare
         * returns -1 and the 200 entry sorts first. Only the sign of the long difference is
         * returned, so no long-to-int narrowing is needed.
         */
        @Override
        protected Comparator<EcgFile> getComparator() {
            return new Comparator<EcgFile>() {
                @Override
                public int compare(EcgFile file1, EcgFile file2) {
                    long t1 = file1.getTimeStamp();
                    long t2 = file2.getTimeStamp();
                    long delta = t2 - t1;
                    if (delta < 0) {
                        return -1;
                    } else if (delta > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }

        /**
         * Rows are inflated once and then reused; the holder stored in the tag saves repeated view
         * lookups.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EcgFileViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_ecg_file_list_item, null);
                holder = new EcgFileViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EcgFileViewHolder) convertView.getTag();
            }
            convertView.setId(position);

            final EcgFile ecgFile = getItem(position);

            // 本地文件默认未支付, 否则视为已支付等待诊断
            int baseStatus = ecgFile.isLocalFile() ? 0 : 3;
            // A server result for this file's bus number overrides the default status code.
            String payBusNumber = ecgFile.createPayBusNumber(mActivity);
            EcgPayResult payResult = payResults.get(payBusNumber);
            if (payResult != null) {
                baseStatus = payResult.getStatus();
            }

            EcgDataAIResult aiResult = ecgFile.getSimpleECGData().getEcgDataAIResult();

            holder.heartRateView.setText(String.valueOf(ecgFile.getSimpleECGData().getHeartRate()));

            // The same level color tints the AI description text and the AI result background.
            int color = EcgReportParser.getLevelColor(mActivity, aiResult.getLevel());
            // The AI block appears only after diagnosis has finished, and each text inside it
            // hides itself when empty.
            if (aiResult != null && aiResult.isAiDiagnoseFinished()) {

                holder.aiLayout.setVisibility(View.VISIBLE);

                String descResult = aiResult.getFormatDescResult();
                if (TextUtils.isEmpty(descResult)) {
                    holder.aiDescView.setVisibility(View.GONE);
                } else {
                    holder.aiDescView.setVisibility(View.VISIBLE);
                    holder.aiDescView.setTextColor(color);
                    holder.aiDescView.setText(descResult);
                }

                String ecgResult = aiResult.getFormatEcgResult();
                if (TextUtils.isEmpty(ecgResult)) {
                    holder.aiResultView.setVisibility(View.GONE);
                } else {
                    holder.aiResultView.setVisibility(View.VISIBLE);
                    holder.aiResultView.setTextColor(Color.WHITE);
                    holder.aiResultView.setBackgroundColor(color);
                    holder.aiResultView.setText(ecgResult);
                }

                holder.aiStatusView.setText("已完成");
                holder.aiStatusView.setTextColor(0xFF63AE74);
            } else {
                holder.aiLayout.setVisibility(View.GONE);
            }

            // Example: code 0 gives 未支付 in red, and code 3 gives 已支付，等待诊断 in blue.
            Pair2<String, Integer> statusPair = getStatusDisplay(baseStatus);
            holder.remoteStatusView.setText(statusPair.getFirst());
            holder.remoteStatusView.setTextColor(statusPair.getSecond());

            color = EcgReportParser.getPayResultColor(mContext, payResult);
            // The remote block is shown only when the server returned a non-empty diagnosis.
            // Status 4 also shows the diagnosis result text when one is present; other statuses
            // hide that description.
            if (payResult != null && !TextUtils.isEmpty(payResult.getDiagnose())) {
                holder.remoteResultView.setVisibility(View.VISIBLE);

                if (payResult.getStatus() == 4) {
                    // 有解读结果, 显示准确的数据就行了
                    if (TextUtils.isEmpty(payResult.getDiagnoseResult())) {
                        holder.remoteDescView.setVisibility(View.GONE);
                    } else {
                        holder.remoteDescView.setVisibility(View.VISIBLE);
                        holder.remoteDescView.setTextColor(color);
                        holder.remoteDescView.setText(payResult.getDiagnoseResult());
                    }

                    String resultShow = payResult.getDiagnose();
                    holder.remoteResultView.setText(resultShow);
                } else {
                    holder.remoteDescView.setVisibility(View.GONE);
                    holder.remoteResultView.setText(payResult.getDiagnose());
                }
                holder.remoteResultView.setBackgroundColor(color);
            } else {
                holder.remoteDescView.setVisibility(View.GONE);
                holder.remoteResultView.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the screen was opened from a chat, a tap offers to send the file back.
                    // Otherwise a tap toggles the row's selection in selection mode, or opens the
                    // viewer.
                    if (isFromChatWindow()) {
                        showSendConfirm(ecgFile.getLocalPath(), ecgFile.getName(), ecgFile.getTimeStamp());
                    } else {
                        if (selectionMode) {
                            if (!selectedPaths.contains(ecgFile.getLocalPath())) {
                                selectedPaths.add(ecgFile.getLocalPath());
                            } else {
                                selectedPaths.remove(ecgFile.getLocalPath());
                            }
                            notifyDataSetChanged();
                            updateTitleBar();
                        } else {
                            ActivityUtils.startEcgFileViewerActivity(mActivity, ecgFile, true, false, null);
                        }
                    }
                }
            });

            // A long press enters selection mode; this is not offered when the user is picking a
            // file for a chat.
            if (!isFromChatWindow()) {
                if (!selectionMode) {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            selectionMode = true;
                            adapter.notifyDataSetChanged();
                            updateTitleBar();
                            return true;
                        }
                    });
                }
            }

            holder.nameView.setText("患者姓名：" + ecgFile.getName());
            holder.timestampView.setText("测量时间: " + DateUtils.formatDateTime(ecgFile.getTimeStamp()));

            // The checkbox state is rebuilt from selectedPaths on every bind, so a recycled row
            // does not keep another row's check.
            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selectedPaths.contains(ecgFile.getLocalPath()));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Reads the is_from_chat_window extra and defaults to false when the extra is absent or there
     * is no intent.
     */
    private boolean isFromChatWindow() {
        return getIntent() != null ? getIntent().getBooleanExtra("is_from_chat_window", false) : false;
    }

    /**
     * 5 and 6 are rejections in red, without and with refund. 4 is finished, in dark green. 2 is
     * paid but not uploaded, in orange. 3 and any code above 6 count as paid and awaiting
     * diagnosis, in blue. 1 awaits payment, in yellow. 0 and negative codes keep the unpaid label
     * in red.
     */
    private Pair2<String, Integer> getStatusDisplay(int status) {
        String statusStr = "未支付";
        int color = mActivity.getResources().getColor(R.color.ecg_dark_green);
        if (status == 5) {
            color = mActivity.getResources().getColor(R.color.ecg_red);
            statusStr = "已驳回, 未退款";
        } else if (status == 4) {
            int normal = mActivity.getResources().getColor(R.color.ecg_dark_green);
            statusStr = "已完成";
            color = normal;
        } else if (status == 6) {
            color = mActivity.getResources().getColor(R.color.ecg_red);
            statusStr = "已驳回, 退款成功";
        } else if (isPaid(status)) {
            if (status == 2) {
                statusStr = "已支付，未上传";
                color = mActivity.getResources().getColor(R.color.common_orange);
            } else {
                statusStr = "已支付，等待诊断";
                color = mActivity.getResources().getColor(R.color.yuge_blue);
            }
        } else if (status == 1) {
            statusStr = "待支付";
            color = mActivity.getResources().getColor(R.color.ecg_yellow);
        } else if (status == 0) {
            color = mActivity.getResources().getColor(R.color.ecg_red);
        } else {
            color = mActivity.getResources().getColor(R.color.ecg_red);
        }
        return new Pair2<String, Integer>(statusStr, color);
    }

    /**
     * Codes above 1 count as paid. getStatusDisplay checks 4, 5 and 6 first, so here the test
     * separates 2, 3 and larger codes from 0 and 1.
     */
    private static boolean isPaid(int status) {
        return status > 1;
    }

    /**
     * Only after the user confirms, returns the file's path, name and timestamp as the activity
     * result with RESULT_OK and closes the screen.
     */
    private void showSendConfirm(final String filePath, final String name, final long timeStamp) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要发送该心电文件吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("filePath", filePath);
                data.putExtra("name", name);
                data.putExtra("timestamp", timeStamp);
                setResult(RESULT_OK, data);
                finish();
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and clears the checked paths; only a second Back closes
        // the screen.
        if (selectionMode) {
            selectionMode = false;
            selectedPaths.clear();
            adapter.notifyDataSetChanged();
            updateTitleBar();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sums the file sizes off the UI thread. An empty list gives an empty text. The title bar
     * refresh is then posted as CHANGE_TYPE_FOLD.
     */
    private void computeTotalSize() {
        // The adapter data is copied on the UI thread, so the worker iterates a snapshot that
        // later adapter changes cannot touch.
        final List<EcgFile> data = new ArrayList<EcgFile>(adapter.getData());
        new Thread() {
            @Override
            public void run() {
                if (data.isEmpty()) {
                    totalSizeText = "";
                } else {
                    long total = 0;
                    for (EcgFile ecgFile : data) {
                        // Sizes are summed before formatting. Example: sizes 1000 and 2000 total
                        // 3000, and FileSize then formats that total with a unit.
                        total += FileUtils.getFileSize(ecgFile.getLocalPath());
                    }
                    FileSize size = new FileSize(total);
                    totalSizeText = size.format2() + size.getUnit();
                }
                handler.sendEmptyMessage(CHANGE_TYPE_FOLD);
            }
        }.start();
    }

    /**
     * Holds the view references of one row, found once when the row is inflated.
     */
    public static class EcgFileViewHolder {

        TextView heartRateView, nameView, timestampView;
        TextView aiResultView, aiDescView, aiStatusView;
        View aiLayout;

        TextView remoteResultView, remoteDescView, remoteStatusView;
        View remoteLayout;

        CheckBox checkBox;

        public EcgFileViewHolder(View convertView) {
            heartRateView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_rate);
            nameView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_name);
            timestampView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_timestamp);
            aiDescView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_ai_desc);
            aiResultView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_ai_result);
            aiStatusView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_ai_status);
            aiLayout = convertView.findViewById(R.id.activity_ecg_file_item_ai_layout);

            remoteLayout = convertView.findViewById(R.id.activity_ecg_file_item_remote_layout);
            remoteDescView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_remote_desc);
            remoteResultView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_remote_result);
            remoteStatusView = (TextView) convertView.findViewById(R.id.activity_ecg_file_item_remote_status);

            checkBox = (CheckBox) convertView.findViewById(R.id.activity_ecg_file_item_checkbox);
        }

    }

}
