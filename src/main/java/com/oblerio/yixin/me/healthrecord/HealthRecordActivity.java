/*
 * Lists a person's health-record folders, newest first, each with up to four thumbnails of its
 * files, and lets the owner add or delete folders. refreshList takes the top-level list from the
 * server or from the local store (node 0), runs it through filterDeleted and timeComparator, and
 * hands it to loadSubFiles. loadSubFiles fetches each folder's children, attaches them, sets the
 * folder's update time from them and re-sorts. FileAdapter renders each folder through
 * FileViewHolder. Clicks open a folder's file list (request 202) or confirm a deletion, and the
 * title bar's add button opens the upload screen (request 100), whose result triggers a reload.
 */
package com.oblerio.yixin.me.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.MessageSender;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.File;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class HealthRecordActivity extends AbsHealthRecordActivity {
    //占位节点 id，表示文件夹下没有子文件
    private final int invalidNodeId = -99999;
    private ListView listView;
    private FileAdapter fileAdapter;
    private MessageSender recordLoader;
    private LoadingDialog loadingDialog;
    private LinearLayout emptyView;
    private TitleBar titleBar;

    /**
     * Orders newest first: a positive result puts f1 after f2. Each side's time is its updateTime
     * when set, otherwise its createTime. For example, a folder updated at 200 against one with no
     * update but created at 300 compares 200 < 300 and returns 1, so the folder created at 300
     * comes first.
     */
    private Comparator<File> timeComparator = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return compareByTime(f1, f2);
        }

        public int compareByTime(File f1, File f2) {
            if (f1.getUpdateTime() != null && f2.getUpdateTime() != null) {
                if (f1.getUpdateTime() > f2.getUpdateTime()) {
                    return -1;
                } else if (f1.getUpdateTime() < f2.getUpdateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (f1.getUpdateTime() == null && f2.getUpdateTime() == null
                    && f1.getCreateTime() != null && f2.getCreateTime() != null) {
                if (f1.getCreateTime() > f2.getCreateTime()) {
                    return -1;
                } else if (f1.getCreateTime() < f2.getCreateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (f1.getUpdateTime() == null && f2.getUpdateTime() != null) {
                if (f1.getCreateTime() > f2.getUpdateTime()) {
                    return -1;
                } else if (f1.getCreateTime() < f2.getUpdateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (f1.getUpdateTime() != null && f2.getUpdateTime() == null) {
                if (f1.getUpdateTime() > f2.getCreateTime()) {
                    return -1;
                } else if (f1.getUpdateTime() < f2.getCreateTime()) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (f1.getCreateTime() > f2.getCreateTime()) {
                return -1;
            } else if (f1.getCreateTime() < f2.getCreateTime()) {
                return 1;
            } else {
                return 0;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_record);
        // Cancelable, so the user can dismiss the spinner while a load runs.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        recordLoader = new MessageSender(mActivity);

        initTitleBar();

        listView = (ListView) findViewById(R.id.list_health_record);
        // The empty header shifts list positions by one, which is why the click listeners read
        // index position - 1.
        listView.addHeaderView(new ViewStub(this));

        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);

        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(mActivity, listView);
        }
        listView.setAdapter(fileAdapter);

        listView.setOnItemClickListener(new ItemClickListener());
        // Only the owner can long-press to delete folders.
        if (isSelf) {
            listView.setOnItemLongClickListener(new ItemLongClickListener());
        }

        // Starts the network load; onResume, which runs after onCreate, also refreshes the list
        // from the local store.
        loadRecords(false);

        // Fetches the file-node choices into the preference that showFileNodePicker reads.
        loadFileNodes();
    }

    /**
     * The add button is hidden when the screen is opened from a chat window and shown for the
     * owner; otherwise it waits for the permission check. Because checkPermission reports only on
     * success, a failed check leaves the icon untouched.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("医疗档案");
        titleBar.alignTitleLeft();
        // The click handler is set before visibility is decided, so the button opens the upload
        // screen whenever it is visible.
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUploadActivity();
            }
        });
        if (isFromChatWindow()) {
            updateAddButton(false);
            return;
        }

        if (isSelf) {
            updateAddButton(true);
            return;
        }

        checkPermission(new OnCheckResultListener() {
            @Override
            public void onCheckResult(boolean allowed) {
                updateAddButton(allowed);
            }
        });
    }

    private void updateAddButton(boolean add) {
        if (add) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
        } else {
            titleBar.setRightIconVisible(false);
        }
    }

    private boolean isFromChatWindow() {
        if (getIntent() != null && getIntent().getBooleanExtra("is_from_chat_window", false)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cached copy each time the screen comes back to the front, including right
        // after onCreate.
        loadRecords(true);
    }

    //loadFromCache 为 true 时读取本地档案，否则从网络加载档案.
    private void loadRecords(boolean loadFromCache) {
        // Node id 0 is the root, so this reads the top-level folders from the local store.
        if (loadFromCache) {
            refreshList(loadFromCache, BusinessLogic.getChildFilesFromLocal(accountId, 0));
            return;
        }
        loadingDialog.show();
        // A null node id asks for the top-level list. On failure the error, or a default message,
        // is shown and the local root list is used instead.
        BusinessLogic.loadFileList(accountId, null, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onFileListLoaded((List<File>) result);
            }

            public void onFileListLoaded(List<File> files) {
                loadingDialog.dismiss();
                refreshList(false, files);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMsg) ? "获取失败" : errorMsg);
                refreshList(false, BusinessLogic.getChildFilesFromLocal(accountId, 0));
            }
        });
    }

    /**
     * Attaches each top-level folder's children and derives the folder's updateTime from them. A
     * folder without children gets updateTime = createTime, so the comparator ranks it by
     * creation. Otherwise the children are reversed and matched to their folder through the first
     * child's parentId, and the first child after reversal supplies the folder's new updateTime.
     * list is never null here because refreshList substitutes an empty list.
     */
    private void loadSubFiles(boolean loadFromCache, List<File> list) {
        if (loadFromCache) {
            for (File f : list) {
                final int nodeId = f.getNodeId();
                List<File> subList = BusinessLogic.getChildFilesFromLocal(accountId, nodeId);

                if (subList == null || subList.isEmpty()) {
                    for (int i = 0; i < fileAdapter.getData().size(); i++) {
                        if (fileAdapter.getData().get(i).getNodeId() == nodeId) {
                            fileAdapter.getData().get(i).setUpdateTime(fileAdapter.getData().get(i).getCreateTime());
                            break;
                        }
                    }
                    continue;
                }
                if (subList != null && !subList.isEmpty()) {
                    Collections.reverse(subList);
                }
                for (int i = 0; i < fileAdapter.getData().size(); i++) {
                    if (fileAdapter.getData().get(i).getNodeId() == subList.get(0).getParentId()) {
                        fileAdapter.getData().get(i).setSubFileList(subList);
                        fileAdapter.getData().get(i).setUpdateTime(subList.get(0).getCreateTime());
                        break;
                    }
                }

            }
            // One sort and redraw after the loop is enough here because the local reads are
            // synchronous.
            Collections.sort(fileAdapter.getData(), timeComparator);
            fileAdapter.notifyDataSetChanged();

        } else {
            if (list == null || list.isEmpty()) return;
            // One request goes out per folder, and every response or failure re-sorts and redraws
            // the whole list, so the order may change as each answer arrives.
            for (File f : list) {
                final int nodeId = f.getNodeId();
                BusinessLogic.loadFileList(accountId, nodeId + "", new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onSubFilesLoaded((List<File>) result);
                    }

                    public void onSubFilesLoaded(List<File> subList) {
                        if (subList == null || subList.isEmpty()) {
                            for (int i = 0; i < fileAdapter.getData().size(); i++) {
                                if (fileAdapter.getData().get(i).getNodeId() == nodeId) {
                                    fileAdapter.getData().get(i).setUpdateTime(fileAdapter.getData().get(i).getCreateTime());
                                    break;
                                }
                            }

                        } else {
                            if (subList != null && !subList.isEmpty()) {
                                Collections.reverse(subList);
                            }
                            for (int i = 0; i < fileAdapter.getData().size(); i++) {
                                if (fileAdapter.getData().get(i).getNodeId() == subList.get(0).getParentId()) {
                                    fileAdapter.getData().get(i).setSubFileList(subList);
                                    fileAdapter.getData().get(i).setUpdateTime(subList.get(0).getCreateTime());
                                    break;
                                }
                            }

                        }
                        Collections.sort(fileAdapter.getData(), timeComparator);
                        fileAdapter.notifyDataSetChanged();
                    }

                    // On failure the local children are used if there are any; with none, the
                    // folder's updateTime is left as it is, unlike in the empty-success branch.
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        List<File> subList = BusinessLogic.getChildFilesFromLocal(accountId, nodeId);
                        if (subList != null && !subList.isEmpty()) {
                            Collections.reverse(subList);
                            for (int i = 0; i < fileAdapter.getData().size(); i++) {
                                if (fileAdapter.getData().get(i).getNodeId() == subList.get(0).getParentId()) {
                                    fileAdapter.getData().get(i).setSubFileList(subList);
                                    fileAdapter.getData().get(i).setUpdateTime(subList.get(0).getCreateTime());
                                    break;
                                }
                            }
                        }
                        Collections.sort(fileAdapter.getData(), timeComparator);
                        fileAdapter.notifyDataSetChanged();
                    }

                });

            }
        }
    }

    /**
     * Replaces the adapter contents with the filtered, sorted list and draws it at once, then
     * passes the same list to loadSubFiles to fill in children. The empty view shows when files is
     * null or empty.
     */
    private void refreshList(boolean loadFromCache, List<File> files) {
        if (files != null && !files.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // filterDeleted returns null for null input; the empty-list substitute keeps sort, addAll
        // and loadSubFiles from receiving null.
        files = filterDeleted(files);
        if (files == null) {
            files = new ArrayList<File>();
        }
        Collections.sort(files, timeComparator);
        fileAdapter.getData().clear();
        fileAdapter.getData().addAll(files);
        fileAdapter.notifyDataSetChanged();

        loadSubFiles(loadFromCache, files);
    }

    //过滤掉被删除的文件夹
    private List<File> filterDeleted(List<File> files) {
        if (files == null || files.isEmpty()) {
            return files;
        }
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getLogicDeleteFlag() == 1) {
                indexs.add(i);
            }
        }
        if (!indexs.isEmpty()) {
            for (int i = indexs.size() - 1; i >= 0; i--) {
                files.remove(indexs.get(i).intValue());
            }
        }
        return files;
    }

    /**
     * position is the adapter data index, already adjusted for the header.
     */
    private void confirmDelete(final String nodeId, final int position) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除该文件夹?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(nodeId, position);
            }
        }, null);
    }

    /**
     * The folder is deleted through updateFileVersion with its node id. On success the row is
     * removed at once and a full network reload follows; on failure only a toast is shown and the
     * list is unchanged.
     */
    private void deleteFile(final String nodeId, final int position) {
        BusinessLogic.updateFileVersion(accountId, nodeId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                onDeleteSuccess((JSONObject) result);
            }

            public void onDeleteSuccess(JSONObject rsp) {
                ToastUtils.showBottom(mActivity, "成功删除");
                fileAdapter.getData().remove(position);
                fileAdapter.notifyDataSetChanged();
                loadRecords(false);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.showBottom(mActivity, "删除失败,请稍候再试");

            }

        });

    }

    /**
     * Reuses this activity's own intent, so its extras, including accountId, reach the upload
     * screen; the class is changed on that same intent object.
     */
    private void openUploadActivity() {
        Intent intent = getIntent();
        intent.setClass(mActivity, HealthRecordUploadFileActivity.class);
        this.startActivityForResult(intent, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recordLoader.stop();
    }

    @Override
    public void onActionArrived(int action, String response) {
        super.onActionArrived(action, response);
    }

    /**
     * Request 202 comes from the folder file list: an OK result with data is passed on to this
     * activity's caller and the screen closes. Request 100 comes from the upload screen: on OK the
     * owner's list is rebuilt from the local store, while another account's list is reloaded from
     * the network.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            if (resultCode == RESULT_OK && data != null) {
                this.setResult(resultCode, data);
                finish();
            }
        }
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (isSelf) {
                    refreshList(true, BusinessLogic.getChildFilesFromLocal(accountId, 0));
                } else {
                    loadRecords(false);
                }
            }
        }

    }


    /**
     * Adapter over the top-level folders; each row shows the folder name, source, date and a strip
     * of thumbnails built by createItemView.
     */
    private class FileAdapter extends AsyncListAdapter<File> {
        public FileAdapter(Context context, AbsListView gvOrLv) {
            super(context, gvOrLv);
        }

        /**
         * Reuses the holder stored in the view's tag, creating and storing one when the tag is
         * missing or of another type.
         */
        protected FileViewHolder getViewHolder(View convertView) {
            Object tag = convertView.getTag();
            if (tag == null || !(tag instanceof FileViewHolder)) {
                tag = new FileViewHolder(convertView);
                convertView.setTag(tag);
            }
            return (FileViewHolder) tag;
        }

        /**
         * A folder with no children gets a one-item list holding a placeholder with invalidNodeId,
         * the folder as parent and the folder's createTime. bind then hides the source line and
         * dates the row by the folder's creation.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_health_record2, null);
            }
            convertView.setId(position);

            File item = getItem(position);
            List<File> subList = item.getSubFileList();
            if (subList == null || subList.isEmpty()) {
                List<File> subFiles = new ArrayList<File>();
                File f = new File();
                f.setNodeId(invalidNodeId);
                f.setParentId(item.getNodeId());
                f.setCreateTime(item.getCreateTime());
                subFiles.add(f);

                getViewHolder(convertView).bind(item, subFiles);
            } else {
                getViewHolder(convertView).bind(item, subList);
            }
            return convertView;
        }

        /**
         * Builds one thumbnail, with the more label shown only when isLastItem is set. A null or
         * deleted file shows the no-picture drawable, and an image file loads its medium-size URL.
         * A file with neither URL nor suffix shows the no-picture drawable, and anything else
         * shows the icon FileUtils picks for its suffix.
         */
        private View createItemView(File subFile, boolean isLastItem) {
            View itemview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gridview_item_health_record_single_img, null);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) itemview.findViewById(R.id.gridview_item_health_record_single_item_simple_drawee_view);
            TextView tv_more = (TextView) itemview.findViewById(R.id.gridview_item_health_record_single_item_more_view);

            // Set first so the view shows the default picture before any load.
            simpleDraweeView.setImageResource(R.drawable.ic_health_record_floder_list_no_pic);

            if (isLastItem) {
                tv_more.setVisibility(View.VISIBLE);
            } else {
                tv_more.setVisibility(View.GONE);
            }
            if (subFile == null || subFile.getLogicDeleteFlag() == 1) {
                FrescoImageLoader.loadResource(R.drawable.ic_health_record_floder_list_no_pic, simpleDraweeView, null, 0, 0, null);
                return itemview;
            }

            if (FileUtils.getFileType(subFile.getSuffix()).ordinal() == FileUtils.FileType.IMAGE.ordinal()) {
                FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(subFile.getUrl()), simpleDraweeView, 0, 0);
                return itemview;
            }

            if (TextUtils.isEmpty(subFile.getUrl()) && TextUtils.isEmpty(subFile.getSuffix())) {
                FrescoImageLoader.loadResource(R.drawable.ic_health_record_floder_list_no_pic, simpleDraweeView, null, 0, 0, null);
                return itemview;
            }

            FrescoImageLoader.loadResource(FileUtils.getFileIconResId(mActivity, subFile.getSuffix()), simpleDraweeView, null, 0, 0, null);
            return itemview;

        }

        final class FileViewHolder {
            TextView nameView;
            TextView timeView;
            TextView sourceView;
            LinearLayout subFilesLayout;

            public FileViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.tv_floder_name);
                timeView = (TextView) view.findViewById(R.id.tv_floder_updatetime);
                sourceView = (TextView) view.findViewById(R.id.tv_floder_source);
                subFilesLayout = (LinearLayout) view.findViewById(R.id.ll_floder_file);
            }

            /**
             * getView passes either the real children or the one-item placeholder list, so
             * subFiles arrives non-empty. The source label appears only for real children, and an
             * empty sourceName shows the local-upload text.
             */
            public void bind(File file, List<File> subFiles) {

                if (file != null && file.getLogicDeleteFlag() != 1) {
                    nameView.setText(file.getNodeName());
                }

                if (subFiles != null && !subFiles.isEmpty()) {
                    if (subFiles.size() == 1 && subFiles.get(0).getNodeId() == invalidNodeId) {
                        //没有子文件
                        sourceView.setVisibility(View.GONE);
                    } else {
                        //有子文件
                        if (TextUtils.isEmpty(file.getSourceName())) {
                            sourceView.setVisibility(View.VISIBLE);
                            sourceView.setText("来源：本地上传");
                        } else {
                            sourceView.setVisibility(View.VISIBLE);
                            sourceView.setText("来源：" + file.getSourceName());
                        }
                    }
                } else {
                    //如果没有子文件来源不显示
                    sourceView.setVisibility(View.GONE);
                }

                // The row date is the first child's createTime, which for the placeholder equals
                // the folder's own createTime.
                if (subFiles != null && !subFiles.isEmpty()) {
                    timeView.setText("更新日期：" + DateUtils.formatDay(subFiles.get(0).getCreateTime()));
                    // Clearing first matters because rows are recycled and would otherwise keep
                    // the previous folder's thumbnails.
                    subFilesLayout.removeAllViews();
                    subFilesLayout.setVisibility(View.VISIBLE);

                    // At most four thumbnails (rows 0 to 3) are added, and the fourth carries the
                    // more label only when there are over four children. With six children, four
                    // thumbnails show and the last one says more; with exactly four, none does.
                    for (int row = 0; row < subFiles.size(); row++) {
                        if (row <= 3) {
                            boolean isLastItem = false;
                            View subItem = null;
                            if (row == 3) {
                                if (subFiles.size() > 4) {
                                    isLastItem = true;
                                    subItem = createItemView(subFiles.get(row), isLastItem);
                                } else {
                                    subItem = createItemView(subFiles.get(row), isLastItem);
                                }
                            } else {
                                isLastItem = false;
                                subItem = createItemView(subFiles.get(row), isLastItem);
                            }
                            subFilesLayout.addView(subItem);
                        }
                    }

                } else {
                    subFilesLayout.removeAllViews();
                    subFilesLayout.addView(createItemView(null, false));

                    timeView.setText("更新日期："+DateUtils.formatDay(file.getCreateTime()));
                }
            }
        }

    }

    /**
     * Only entries with nodeType 1 and a non-empty name open the file list. That screen receives
     * the whole File as a Serializable extra and answers through request 202.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fileAdapter.getData() == null) return;

            String filename = fileAdapter.getData().get(position - 1).getNodeName();
            int type = fileAdapter.getData().get(position - 1).getNodeType();
            if (!TextUtils.isEmpty(filename) && type == 1) {

                // The activity's own intent is reused, keeping its extras; a new one with
                // accountId is built only when it is null.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = new Intent();
                    intent.putExtra("accountId", accountId);
                }

                intent.setClass(mActivity, HealthRecordFileListActivity.class);
                intent.putExtra("extra_file", (Serializable) fileAdapter.getData().get(position - 1));
                HealthRecordActivity.this.startActivityForResult(intent, 202);
            }
        }
    }

    /**
     * Returns true in every case, so the long press is consumed and no click follows it. Nothing
     * happens when the screen was opened from a chat window. Otherwise only nodeType 1 entries
     * with a name can be deleted, and confirmDelete gets the data index.
     */
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            if (isFromChatWindow()) {
                return true;
            }

            if (fileAdapter.getData() == null) return true;

            String filename = fileAdapter.getData().get(position - 1).getNodeName();
            int type = fileAdapter.getData().get(position - 1).getNodeType();
            if (!TextUtils.isEmpty(filename) && type == 1) {
                confirmDelete(String.valueOf(fileAdapter.getData().get(position - 1).getNodeId()), position - 1);
            }
            return true;
        }

    }
}
