/*
 * Lists the current account's recording XML files, newest first, and marks each with whether a
 * report exists and how long the measurement ran. onCreate scans the account folder into the
 * adapter. It then starts a background thread that reads each file's MeasureEndTime into
 * durations, and requests report entries through BusinessLogic into reportUrls and MagitorPrefs.
 * Both results arrive asynchronously and only trigger notifyDataSetChanged, so getView must cope
 * with either map being absent or incomplete. A local broadcast reloads the reports, a tap opens
 * the result screen, and a long press deletes the file after confirmation.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.iot.magitor.bean.ECGData;
import com.oblerio.yixin.iot.magitor.util.MagitorPaths;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.util.TimeFormatter;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MagitorHistoryActivity extends SlideAnimActivity {

    private ListView fileListView;
    private FileListAdapter fileAdapter;
    private BroadcastReceiver reportStatusReceiver;
    private LoadingDialog progressDialog;
    protected View emptyView;
    /**
     * Maps a report timestamp string to its URL. It stays null until the first successful load,
     * and getView shows that as a blank status.
     */
    private Map<String, String> reportUrls;
    /**
     * Maps each absolute file path to the end time from TimeFormatter.parseChineseDateTime, which
     * getView later subtracts from the file-name time. It is a ConcurrentHashMap because the
     * parsing thread writes it while getView reads it on the UI thread.
     */
    private Map<String, Long> durations = new ConcurrentHashMap<String, Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_magitor_history);

        // The dialog is cancelable, and the settings callback dismisses it on both success and
        // failure.
        progressDialog = LoadingDialog.create(mActivity);
        progressDialog.setCancelable(true);

        initTitleBar();
        initViews();
        // The file list is built before reports load, so rows first render with a blank status
        // until reportUrls arrives.
        refreshFileList();

        loadReports();
        // After the first load, each 'report_status_changed' broadcast repeats loadReports until
        // onDestroy unregisters the receiver.
        registerReportReceiver();
    }
    /**
     * Fetches report entries and replaces reportUrls with a fresh map. Each entry's URL and upload
     * flag are also stored in MagitorPrefs under the same timestamp key. On failure reportUrls
     * keeps its previous value, so rows keep their last status.
     */
    private void loadReports() {
        BusinessLogic.fetchSettingsJson(new ResultCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, "" + errorMessage);
            }

            @Override
            public void onSuccess(Object result) {
                onSettingsLoaded((JSONObject) result);
            }

            public void onSettingsLoaded(JSONObject outSide) {
                progressDialog.dismiss();
                if (outSide != null) {
                    JSONArray reprots = outSide.optJSONArray("dataList");
                    // A new map is assigned even when dataList is missing or empty, which turns
                    // every row to '报告未生成' instead of blank.
                    reportUrls = new HashMap<String, String>();
                    if (reprots != null && reprots.length() > 0) {
                        for (int i = 0; i < reprots.length(); i++) {
                            JSONObject obj = reprots.optJSONObject(i);
                            if (obj != null) {
                                String key = obj.optString("timestamp");
                                String val = obj.optString("url");
                                reportUrls.put(key, val);
                                MagitorPrefs.getInstance(mActivity).saveString(key, val);
                                // An upload value other than 1, or a missing field, stores false,
                                // so a flag saved earlier as true is overwritten.
                                if (obj.has("upload") && obj.optInt("upload") == 1) {
                                    MagitorPrefs.getInstance(mActivity).setMedicalFlag(key, true);
                                }else {
                                    MagitorPrefs.getInstance(mActivity).setMedicalFlag(key, false);
                                }
                            }
                        }
                    }
                    // Rebinds the rows so getView reads the new reportUrls.
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void registerReportReceiver() {
        // One receiver instance is reused, so unregisterReportReceiver removes the same object
        // that was registered.
        if (reportStatusReceiver == null) {
            reportStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    loadReports();
                }
            };
        }
        IntentFilter filter = new IntentFilter("report_status_changed");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(reportStatusReceiver, filter);
    }

    /**
     * Exceptions from unregistering are swallowed, so onDestroy still completes.
     */
    private void unregisterReportReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(reportStatusReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the adapter from the '.xml' files in magitorPath/accountId, then starts end-time
     * parsing. If the folder is missing, only the empty view is updated. If listFiles returns
     * null, the adapter keeps its old contents and parseDurations returns at once.
     */
    private void refreshFileList() {
        // Each account has its own folder, so switching accounts shows a different list.
        String dirPath = MagitorPaths.magitorPath + File.separator + SessionStore.getAccountId(mActivity);
        File dir = new File(dirPath);
        if (!dir.exists()) {
            updateEmptyState();
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".xml");
            }
        });
        if (files != null) {
            fileAdapter.clear();
            if(fileAdapter.getData() !=null){
                fileAdapter.addAll(Arrays.asList(files));
            }
        }

        updateEmptyState();
        // Runs after the adapter is filled, so durations appear only once the background thread
        // posts to uiHandler.
        parseDurations(files);
    }

    /**
     * Shows the empty image and hides the list when the adapter has no data or a null list, and
     * does the reverse otherwise.
     */
    private void updateEmptyState() {
        if (fileAdapter.getData()  == null || fileAdapter.getData() .isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            fileListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        emptyView = findViewById(R.id.iv_no_result);
        fileListView = findViewById(R.id.activity_ecg_file_list_view);
        fileAdapter = new FileListAdapter(mActivity, fileListView);
        fileListView.setAdapter(fileAdapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("历史记录");
        titleBar.alignTitleLeft();

    }


    /**
     * Asks for confirmation, then deletes the file and removes that File object from the adapter's
     * list, so the row disappears without rescanning the folder.
     */
    protected void confirmDelete(final File file) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要删除该文件吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteFile(file);
                ToastUtils.showBottom(mActivity, "删除成功");
                fileAdapter.getData().remove(file);
                fileAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts from reloading reports once the screen is destroyed.
        unregisterReportReceiver();
    }

    private class FileListAdapter extends AsyncListAdapter<File> {

        public FileListAdapter(Context context, AbsListView mListView) {
            super(context, mListView);
        }

        /**
         * Orders files by the time parsed from their names, newest first.
         */
        @Override
        protected Comparator<File> getComparator() {
            return new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File f1, File f2) {
                    String n1 = f1.getName();
                    String n2 = f2.getName();
                    long d1 = TimeFormatter.parseDateTime(FileUtils.removeExtension(n1));
                    long d2 = TimeFormatter.parseDateTime(FileUtils.removeExtension(n2));
                    // Returning -1 when f1 is later puts f1 first: names parsing to 2000 and 1000
                    // compare as -1, so the 2000 file leads. The sign of d2 - d1 is tested instead
                    // of casting the long difference to int, which could overflow.
                    if (d2 - d1 < 0) {
                        return -1;
                    }
                    if (d2 - d1 > 0) {
                        return 1;
                    }
                    return 0;
                }
            };
        }

        /**
         * Binds one row. The title is the start time parsed from the file name, the duration
         * appears once durations holds this path, and the status follows reportUrls looked up by
         * that start time as a decimal string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileItemHolder holder = null;
            // Views are inflated once and cached in a FileItemHolder stored in the tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_magitor_history_item, null);
                holder = new FileItemHolder();
                holder.fileNameView = convertView.findViewById(R.id.magitor_history_item_file_name);
                holder.statusView = convertView.findViewById(R.id.magitor_history_item_file_status);
                holder.durationView = convertView.findViewById(R.id.magitor_history_item_file_duration);
                convertView.setTag(holder);
            } else {
                holder = (FileItemHolder) convertView.getTag();
            }

            final File file = getItem(position);
            // Listeners are set again on every bind, so a recycled row opens or deletes the file
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResult(file);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(file);
                    return true;
                }
            });
            long time = TimeFormatter.parseDateTime(FileUtils.removeExtension(file.getName()));
            holder.fileNameView.setText(DateUtils.formatDateTime(time));
            Long endTime = durations.get(file.getAbsolutePath());
            if(endTime != null) {
                // A start of 1,000,000 and an end of 1,600,000 give 600,000 ms, which is shown as
                // '10分0秒'.
                long duration = endTime - time;
                holder.durationView.setText("测量时长："+formatDuration(duration));
            }

            // Null means reports have not loaded yet, so the status is left blank.
            if (reportUrls == null) {
                holder.statusView.setText("");
            } else if (reportUrls.containsKey(String.valueOf(time))) {
                holder.statusView.setText("报告已生成");
                holder.statusView.setTextColor(MagitorHistoryActivity.this.getResources().getColor(R.color.magitor_blue));
            } else {
                holder.statusView.setText("报告未生成");
                holder.statusView.setTextColor(MagitorHistoryActivity.this.getResources().getColor(R.color.common_orange));
            }

            return convertView;
        }
    }

    public static class FileItemHolder {
        TextView fileNameView;
        TextView statusView;
        TextView durationView;
    }

    /**
     * Passes the recording to MagitorMeasureResultActivity as the path without '.xml' plus the
     * bare name as the date. For example, …/abc.xml gives address …/abc and date abc.
     */
    private void openResult(File file) {
        String recordAddress = FileUtils.removeExtension(file.getAbsolutePath());
        ECGData data = new ECGData();
        data.setECGDIAG_date(FileUtils.removeExtension(file.getName()));
        data.setECGDATA_address(recordAddress);
        Intent intent = new Intent(mActivity, MagitorMeasureResultActivity.class);
        intent.putExtra("ecgdata", data);
        startActivity(intent);
    }

    /**
     * Parses each file's end time on a new thread, clearing durations first, then sends message 0
     * to uiHandler to redraw. Nothing starts for a null or empty array.
     */
    private void parseDurations(final File[] files) {
        if(files == null || files.length == 0) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                durations.clear();
                for (File file : files) {
                    String timeStr = parseEndTime(file);
                    long time = TimeFormatter.parseChineseDateTime(timeStr);
                    durations.put(file.getAbsolutePath(),time);
                }
                Logger.logDebug("MagitorHistoryActivity", "parseDurationTimeFromFile, cost time = " + (System.currentTimeMillis() - startTime));
                uiHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Returns the first non-empty text inside a MeasureEndTime element, or null if the element is
     * absent or parsing fails for another reason.
     */
    private String parseEndTime(File file) {
        String endTime = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = null;
        try {
            // Parsing is aborted with an exception as soon as the end time is found;
            // the value is carried in the exception message.
            DefaultHandler handler = new DefaultHandler() {
                // Holds the last opened element name, which decides whether character data belongs
                // to MeasureEndTime.
                private String currentElement;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    super.startElement(uri, localName, qName, attributes);
                    currentElement = qName;
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    super.characters(ch, start, length);
                    if (currentElement != null && currentElement.equals("MeasureEndTime")) {
                        String value = new String(ch, start, length);
                        if (!TextUtils.isEmpty(value)) {
                            // Throwing stops the parser at once, so the rest of the file is not
                            // read. The prefix marks the exception as this handler's own.
                            throw new SAXException("my_sax_exception" + value);
                        }
                    }
                }
            };

            parser = factory.newSAXParser();
            parser.parse(file, handler);
        } catch (SAXException e){
            if(e.getMessage()!=null && e.getMessage().startsWith("my_sax_exception")) {
                // 16 is the length of 'my_sax_exception', so what remains is the value. Other
                // SAXExceptions leave endTime null.
                endTime = e.getMessage().substring(16);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endTime;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping anything under a second, and
     * adds the hour part only from one hour up. For example, 3,725,000 ms gives '1小时2分5秒' and
     * 59,999 ms gives '0分59秒'.
     */
    public static String formatDuration(long duration) {
        long minute = (duration % (60 * 60 * 1000)) / (60 * 1000);
        long second = (duration % (60 * 1000)) / 1000;
        String str = minute + "分";
        str += second + "秒";
        long hour;
        if ((hour = duration / (60 * 60 * 1000)) > 0) {
            str = hour + "小时" + str;
        }
        return str;
    }

    /**
     * The Handler is created on the thread that builds the activity, so handleMessage runs there
     * and may touch the adapter. The message content is ignored.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the refresh when the activity is closing, since the parsing thread can finish
            // after the user leaves.
            if (isFinishing()) {
                return;
            }
            fileAdapter.notifyDataSetChanged();
        }
    };
}
