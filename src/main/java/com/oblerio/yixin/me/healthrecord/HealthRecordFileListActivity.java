/*
 * Shows the children of one health-record folder, passed in as the "extra_file" extra, and lets
 * the user open, rename, delete, reclassify or pick them. onCreate first shows the locally cached
 * children, then showFiles runs again on the server list that loadFiles fetches, and that success
 * also triggers loadNodeUsingNames. The adapter rows read shared activity state: checkedMap and
 * selectedFileList for picking in chat mode, and nodeUsingNames for the recognition link. Opening
 * a file and uploading use startActivityForResult, and onActivityResult reloads the list when a
 * request comes back with RESULT_OK. In chat mode the title bar sends the picked files back as the
 * result instead of offering upload and rename.
 */
package com.oblerio.yixin.me.healthrecord;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.FileNodeUsing;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.me.HealthRecordImageViewerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HealthRecordFileListActivity extends AbsHealthRecordActivity {

    private TitleBar titleBar;

    private ListView listView;
    private LinearLayout emptyView;
    private TextView folderNameText;
    private ImageView changeNameButton;
    private TextView fileCountText;
    private TextView updateTimeText;
    /**
     * Folder whose children are listed; read from the "extra_file" extra and updated in place when
     * a rename succeeds.
     */
    private File currentFolder;
    private FileListAdapter adapter;
    /**
     * JSON strings from ChatMessageUtils.buildFileInfoJson, one per picked file in chat mode; the
     * send button returns them as the "fileList" extra, and removal works by string equality with
     * a freshly built JSON for the same file.
     */
    private ArrayList<String> selectedFileList = new ArrayList<String>();
    /**
     * Shown in the header as the file count; set from the list size in showFiles and decremented
     * by one on each successful delete.
     */
    private int fileCount = 0;
    /**
     * Pick state keyed by adapter position; initCheckStates seeds a false entry for each row so
     * the chat-mode binding can read a value for every position.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
    /**
     * Maps a node-using code to a web URL template containing "{imgUrl}"; replaced as a whole when
     * getNodeH5UrlMap succeeds.
     */
    private Map<Integer, String> nodeUsingNames = new HashMap<>();
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_record_file_list);

        progressDialog = LoadingDialog.create(mActivity);

        currentFolder = (File) getIntent().getSerializableExtra("extra_file");
        initTitleBar();

        folderNameText = (TextView) findViewById(R.id.tv_floder_name);
        changeNameButton = (ImageView) findViewById(R.id.iv_change_floder_name);
        fileCountText = (TextView) findViewById(R.id.tv_floder_file_num);
        updateTimeText = (TextView) findViewById(R.id.tv_floder_updatetime);
        listView = (ListView) findViewById(R.id.list_health_record_file);
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);

        listView.setOnItemClickListener(new FileClickListener());

        // isSelf comes from the base activity; only then can a long press start a delete.
        if (isSelf) {
            listView.setOnItemLongClickListener(new FileLongClickListener());
        }

        // The cached children give an immediate list while loadFiles fetches the server copy, and
        // that second result replaces the first.
        if (currentFolder != null) {
            List<File> fileList = BusinessLogic.getChildFilesFromLocal(accountId, currentFolder.getNodeId());
            showFiles(fileList);
            loadFiles(String.valueOf(currentFolder.getNodeId()));
        }

        // The adapter is created inside showFiles, so it is non-null here only when a folder was
        // passed in.
        listView.setAdapter(adapter);

        if (isFromChatWindow()) {
            changeNameButton.setVisibility(View.GONE);
        } else {
            changeNameButton.setVisibility(View.VISIBLE);
        }

        changeNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog(currentFolder.getNodeName());
            }
        });

        // Calls loadFileNodes only when the stored node-using config string is empty, so a saved
        // config is reused across launches.
        checkNodeUsingConfig();
    }

    /**
     * Pre-fills the dialog with the current name and puts the cursor after its last character; an
     * empty input is rejected before any request is sent.
     */
    private void showEditNameDialog(String nodeName) {
        final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(mActivity, true);

        dialog.setTitle("编辑档案名称");
        dialog.getEditText().setText(nodeName);
        dialog.getEditText().setSelection(nodeName.length());

        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = dialog.getInputText();
                CommonUtils.hideKeyboard(dialog.getEditText());
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showBottom(mActivity, "档案名称不能为空");
                    return;
                }

                BusinessLogic.renameFile(accountId, name, String.valueOf(currentFolder.getNodeId()), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The success payload is taken as the saved name and written to both the
                        // folder model and the header.
                        onNameSaved((String) data);
                    }

                    private void onNameSaved(String name) {
                        currentFolder.setNodeName(name);
                        folderNameText.setText(name);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // Shows the server's message when it has one, otherwise a fixed fallback
                        // text.
                        ToastUtils.showBottom(mActivity, !TextUtils.isEmpty(errorMessage) ? errorMessage : "编辑档案名称失败");
                    }
                });
            }
        });

        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    /**
     * False when there is no intent or the flag extra is missing, so the normal, non-chat mode is
     * the default.
     */
    private boolean isFromChatWindow() {
        return getIntent() != null && getIntent().getBooleanExtra("is_from_chat_window", false);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);

        titleBar.setTitle("医疗档案详情");
        titleBar.alignTitleLeft();

        // In chat mode the right side of the title bar is a send text button; otherwise it is an
        // add icon that opens the upload screen.
        if (isFromChatWindow()) {
            titleBar.setRightTextEnabled(true);
            titleBar.setRightText("发送");
            titleBar.setRightTextVisibility(View.VISIBLE);

            titleBar.setButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending with nothing picked only shows a toast; otherwise the picked JSON
                    // strings go back to the caller and the screen closes.
                    if (selectedFileList.size() > 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("fileList", selectedFileList);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showBottom(mActivity, "请选择要发送的文件");
                    }
                }
            });
        } else {

            if (isSelf) {
                setAddButtonVisible(true);
            } else {
                // For another account's records the add icon stays hidden until the base class's
                // permission check reports allowed.
                checkPermission(new AbsHealthRecordActivity.OnCheckResultListener() {
                    @Override
                    public void onCheckResult(boolean allowed) {
                        setAddButtonVisible(allowed);
                    }
                });
            }

            titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
                Intent intent = null;

                @Override
                public void onClick(View v) {
                    // Reuses this screen's own intent when there is one, so its extras such as the
                    // account id carry over, and only retargets it to the upload screen.
                    if (getIntent() == null) {
                        intent = new Intent(mActivity, HealthRecordUploadFileActivity.class);
                        intent.putExtra("accountId", SessionStore.getAccountId(mActivity));
                    } else {
                        intent = getIntent();
                    }

                    intent.setClass(mActivity, HealthRecordUploadFileActivity.class);
                    intent.putExtra("extra_file", currentFolder);
                    intent.putExtra("is_from_file_list", true);
                    // Request code 110 marks the upload, and onActivityResult reloads the list
                    // when it returns RESULT_OK.
                    startActivityForResult(intent, 110);
                }
            });
        }
    }

    private void setAddButtonVisible(boolean visible) {
        if (visible) {
            titleBar.setRightIconVisible(true);
            titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
        } else {
            titleBar.setRightIconVisible(false);
        }
    }

    /**
     * The progress dialog is dismissed in both callbacks; on success the list is redrawn first and
     * then the recognition URL map is fetched, since rows need it to decide whether to show their
     * recognition link.
     */
    private void loadFiles(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return;
        }

        progressDialog.show();

        BusinessLogic.loadFileList(accountId, folderId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback payload is expected to be a List of File; an unchecked cast is
                // used.
                List<File> files = (List<File>) data;
                onFilesLoaded(files);
            }

            private void onFilesLoaded(List<File> files) {
                progressDialog.dismiss();
                showFiles(files);

                loadNodeUsingNames();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                progressDialog.dismiss();
                ToastUtils.showBottom(mActivity, !TextUtils.isEmpty(errorMessage) ? errorMessage : "获取失败");
            }
        });
    }

    /**
     * Sets the empty view, update date, name and count, then swaps the adapter contents and
     * reseeds the pick states.
     */
    private void showFiles(List<File> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // With no files, the folder's own create time stands in as the update date.
            updateTimeText.setText("更新日期：" + DateUtils.formatDay(
                    currentFolder.getCreateTime()));

        } else {
            emptyView.setVisibility(View.GONE);
            // Reverses the given list in place, so the caller's list is changed too, and the
            // element that came last is shown first; the update date is then taken from that new
            // first element.
            Collections.reverse(fileList);
            updateTimeText.setText("更新日期：" + DateUtils.formatDay(
                    fileList.get(0).getCreateTime()));
        }

        folderNameText.setText(currentFolder.getNodeName());
        fileCount = (fileList == null || fileList.isEmpty() ? 0 : fileList.size());
        fileCountText.setText(fileCount + "个文件");
        // The adapter is created lazily on the first call and then reused, its data cleared and
        // refilled.
        if (adapter == null) {
            adapter = new FileListAdapter(mActivity);
            listView.setAdapter(adapter);
        }
        adapter.getData().clear();
        adapter.addAll(fileList);

        // Seeds a false pick state for every index of the new data.
        initCheckStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void confirmDelete(final String nodeId, final int position) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除该文件?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(nodeId, position);
            }
        }, null);
    }

    /**
     * Sends the request through updateFileVersion with the file's node id; only on success is the
     * row removed and the count lowered by one.
     */
    private void deleteFile(String nodeId, final int position) {
        BusinessLogic.updateFileVersion(accountId, nodeId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onDeleted((JSONObject) data);
            }

            private void onDeleted(JSONObject data) {
                ToastUtils.showBottom(mActivity, "成功删除");
                fileCount--;
                fileCountText.setText(fileCount + "个文件");
                // Removes by the position captured at long-press time, so it assumes the list has
                // not been reloaded in between.
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                ToastUtils.showBottom(mActivity, "删除失败,请稍候再试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the upload screen (110) and the viewer or detail screens (111) lead to a full
        // reload from the server when they finish with RESULT_OK.
        if (requestCode == 110 && resultCode == RESULT_OK) {
            loadFiles(String.valueOf(currentFolder.getNodeId()));
        } else if (requestCode == 111 && resultCode == RESULT_OK) {
            loadFiles(String.valueOf(currentFolder.getNodeId()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String payload) {
        super.onActionArrived(action, payload);
    }

    private class FileListAdapter extends ListDataAdapter<File> {

        public FileListAdapter(Context c) {
            super(c);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FileViewHolder vh = null;

            if (view == null) {
                view = mInflater.inflate(R.layout.listview_item_health_record_file_list, parent, false);
                vh = new FileViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (FileViewHolder) view.getTag();
            }
            final File file = getItem(position);
            final CheckBox checkBox = vh.checkBox;
            final SimpleDraweeView iconView = vh.iconView;
            final TextView fileTimeText = vh.createTimeText;
            final TextView fileNameText = vh.fileNameText;
            final ImageView remarkView = vh.remarkView;
            final View nodeUsingLayout = vh.nodeUsingLayout;
            final TextView nodeUsingNameText = vh.nodeUsingNameText;
            final ImageView downArrowView = vh.downArrowView;
            final TextView aiRecognizeText = vh.aiRecognizeText;

            bindView(position, file, checkBox, iconView, fileTimeText, fileNameText, remarkView, nodeUsingLayout, nodeUsingNameText, downArrowView, aiRecognizeText);

            return view;
        }

        /**
         * Every branch sets each view it touches either way, so a recycled row never keeps state
         * from the file it showed before.
         */
        public void bindView(final int position, final File file, final CheckBox checkBox, final SimpleDraweeView iconView, final TextView fileTimeText, final TextView fileNameText, final ImageView remarkView, final View nodeUsingLayout, final TextView nodeUsingNameText, final ImageView downArrowView, final TextView aiRecognizeText) {
            // Chat mode turns the row into a picker: the node-using dropdown is disabled, the
            // checkbox is shown, and tapping the icon previews the file.
            if (isFromChatWindow()) {
                downArrowView.setVisibility(View.GONE);
                nodeUsingLayout.setEnabled(false);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Builds the same JSON for a file each time, which lets the unpick branch
                        // remove the string added earlier.
                        String fileInfo = ChatMessageUtils.buildFileInfoJson(
                                file.getNodeName(),
                                file.getUrl(),
                                file.getNodeId(),
                                file.getSuffix(),
                                file.getDescription(),
                                file.getCreateTime(),
                                file.getLocalPath(),
                                String.valueOf(file.getOwerId()), -1L);

                        // checkedMap decides the toggle rather than the checkbox's own state; the
                        // checkbox is then set explicitly to match the outcome.
                        if (checkedMap.get(position)) {
                            checkBox.setChecked(false);
                            checkedMap.put(position, false);
                            selectedFileList.remove(fileInfo.toString());
                        } else {
                            // Blocks a ninth pick: with 8 already picked the box is reset and
                            // nothing is added.
                            if (selectedFileList.size() == 8) {
                                ToastUtils.showBottom(mActivity, "最多选择8个文件");
                                checkBox.setChecked(false);
                                return;
                            }

                            // Files whose suffix maps to UNKNOWN cannot be picked.
                            if (FileUtils.getFileType(file.getSuffix()) == FileUtils.FileType.UNKNOWN) {
                                ToastUtils.showBottom(mActivity, "不支持此格式");
                                checkBox.setChecked(false);
                                return;
                            }

                            checkBox.setChecked(true);
                            checkedMap.put(position, true);
                            selectedFileList.add(fileInfo.toString());
                        }
                    }
                });

                // Restores the stored pick state, which recycled rows need.
                checkBox.setChecked(checkedMap.get(position));

                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String nodeName = file.getNodeName();
                        int nodeType = file.getNodeType();
                        // Node type 1 with a name does nothing; type 2 opens images in the simple
                        // viewer and other types in the detail screen, without a result.
                        if (!TextUtils.isEmpty(nodeName)
                                && nodeType == 1) {
                            return;
                        }

                        if (!TextUtils.isEmpty(nodeName)
                                && nodeType == 2) {
                            FileUtils.FileType type = FileUtils.getFileType(file.getSuffix());

                            switch (type) {
                                case IMAGE:
                                    ActivityUtils.startSimpleImageViewerActivity(mContext, ChatMessageUtils.toOriginalImageUrl(file.getUrl()), null);
                                    break;
                                default:
                                    Intent intent = new Intent(mActivity, HealthRecordFileDetailActivity.class);
                                    intent.putExtra("extra_file", (Serializable) file);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    }
                });

            } else {
                checkBox.setVisibility(View.GONE);
            }

            // Null files and files with a logic-delete flag of 1 get only the chat-mode setup
            // above. Name, date, icon and node-using binding are cleared.
            if (file == null || file.getLogicDeleteFlag() == 1) {
                fileNameText.setText("");
                fileTimeText.setText("");
                nodeUsingNameText.setText("");
                nodeUsingLayout.setOnClickListener(null);
                iconView.setController(null);
                iconView.getHierarchy().setPlaceholderImage(null);
                aiRecognizeText.setOnClickListener(null);
                aiRecognizeText.setVisibility(View.INVISIBLE);
                return;
            }
            fileNameText.setText(file.getNodeName() + "." + file.getSuffix());
            fileTimeText.setText(DateUtils.formatDay(file.getCreateTime()
            ));

            if (TextUtils.isEmpty(file.getDescription())) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setVisibility(View.GONE);
            }

            // The suffix icon is used as the placeholder when FileUtils finds one, else the
            // generic unknown icon.
            int iconResId = FileUtils.getFileIconResId(mActivity, file.getSuffix());

            if (iconResId > 0) {
                iconView.getHierarchy().setPlaceholderImage(iconResId);

            } else {
                iconView.getHierarchy().setPlaceholderImage(R.drawable.ic_common_file_type_unknown);
            }

            // Images load a medium-size version of their URL and clear the placeholder once the
            // final image is set; other files load their type icon as the image and clear the
            // placeholder at once.
            if (FileUtils.FileType.IMAGE.ordinal() == FileUtils.getFileType(file.getSuffix()).ordinal()) {
                FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(file.getUrl()), iconView, null, 0, 0, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                    }

                    private void applyFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);

                        iconView.getHierarchy().setPlaceholderImage(null);
                    }
                });

            } else if (iconResId > 0) {
                FrescoImageLoader.loadResource(iconResId, iconView, null, 0, 0, null);
                iconView.getHierarchy().setPlaceholderImage(null);
            } else {
                FrescoImageLoader.loadResource(R.drawable.ic_common_file_type_unknown, iconView, null, 0, 0, null);
                iconView.getHierarchy().setPlaceholderImage(null);
            }

            // Looks up the display name for the file's node-using code in the stored config.
            nodeUsingNameText.setText(getNodeUsingName(file.getNodeUsing()));
            nodeUsingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a category calls moveFile with this file's id, a null second
                    // argument and the chosen key; on success the key is parsed as an int, which
                    // requires numeric text, stored on the file, and the list redrawn.
                    showFileNodePicker(new FileNodeUsingAdapter.OnNodeUsingSelectedListener() {
                        @Override
                        public void onSelected(final FileNodeUsing nodeUsing) {
                            BusinessLogic.moveFile(accountId, String.valueOf(file.getNodeId()), null, nodeUsing.getKey(), new ResultCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    onNodeUsingUpdated((String) data);
                                }

                                private void onNodeUsingUpdated(String payload) {
                                    file.setNodeUsing(Integer.parseInt(nodeUsing.getKey()));
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {

                                }
                            });
                        }
                    });
                }
            });

            // A recognition link is shown only when nodeUsingNames has a URL template for this
            // file's code and the screen is not in chat mode.
            final String nodeDataUrlMap = nodeUsingNames.get(file.getNodeUsing());
            if (!TextUtils.isEmpty(nodeDataUrlMap) && !isFromChatWindow()) {
                aiRecognizeText.setVisibility(View.VISIBLE);
                aiRecognizeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // String.replace substitutes every "{imgUrl}" in the template with the
                        // file's original image URL before opening the web view with an empty
                        // title.
                        String url = nodeDataUrlMap.replace("{imgUrl}", ChatMessageUtils.toOriginalImageUrl(file.getUrl()));
                        ActivityUtils.startCustomWebView(mActivity, "", url);
                    }
                });
            } else {
                aiRecognizeText.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public final class FileViewHolder {

        ImageView remarkView;
        TextView fileNameText;
        TextView createTimeText;
        SimpleDraweeView iconView;
        CheckBox checkBox;
        TextView aiRecognizeText;
        View nodeUsingLayout;
        TextView nodeUsingNameText;
        ImageView downArrowView;

        public FileViewHolder(View view) {
            fileNameText = (TextView) view
                    .findViewById(R.id.tv_file_name);
            createTimeText = (TextView) view
                    .findViewById(R.id.tv_file_create_time);
            iconView = (SimpleDraweeView)
                    view.findViewById(R.id.iv_file_type);
            remarkView = (ImageView) view.findViewById(R.id.iv_remark);
            checkBox = (CheckBox) view.findViewById(R.id.cb_file_checkbox);
            nodeUsingLayout = view.findViewById(R.id.ll_file_node_using);
            nodeUsingNameText = (TextView) view.findViewById(R.id.tv_file_node_using_name);
            downArrowView = (ImageView) view.findViewById(R.id.iv_file_node_using_down_arrow);
            aiRecognizeText = (TextView) view.findViewById(R.id.ai_recognize);
        }
    }

    private class FileClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores clicks while the adapter has no rows.
            if (adapter.getCount() <= 0) {
                return;
            }

            String nodeName = adapter.getData().get(position).getNodeName();
            int nodeType = adapter.getData().get(position).getNodeType();
            // Node type 1 with a name is ignored; only type 2 opens a screen.
            if (!TextUtils.isEmpty(nodeName)
                    && nodeType == 1) {
                return;
            }

            if (!TextUtils.isEmpty(nodeName)
                    && nodeType == 2) {
                FileUtils.FileType type = FileUtils.getFileType(adapter.getData().get(position).getSuffix());

                switch (type) {
                    case IMAGE:
                        // Images open the record image viewer with the original image URL, the
                        // current folder and the account id; other types open the detail screen
                        // with the file; both use request 111.
                        Intent intent = new Intent(mActivity, HealthRecordImageViewerActivity.class);
                        intent.putExtra("currentImageUrl", ChatMessageUtils.toOriginalImageUrl(adapter.getData().get(position).getUrl()));
                        intent.putExtra("healthrecord_file", currentFolder);
                        intent.putExtra("accountId", accountId);
                        startActivityForResult(intent, 111);
                        return;
                    default:
                        break;
                }

                Intent intent = new Intent(mActivity, HealthRecordFileDetailActivity.class);
                intent.putExtra("extra_file", (Serializable) adapter.getData().get(position));
                intent.putExtra("accountId", accountId);
                startActivityForResult(intent, 111);

            }
        }
    }

    private class FileLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Always returns true, so the long press is consumed and no normal click follows it.
            if (adapter.getCount() <= 0) {
                return true;
            }

            String nodeName = adapter.getData().get(position).getNodeName();
            int nodeType = adapter.getData().get(position).getNodeType();
            if (!TextUtils.isEmpty(nodeName)
                    && nodeType == 1) {
                return true;
            }

            // Only node type 2 with a non-empty name can be deleted, and only after confirmation.
            if (!TextUtils.isEmpty(nodeName)
                    && nodeType == 2) {
                confirmDelete(String.valueOf(adapter.getData().get(position).getNodeId()), position);
            }
            return true;
        }

    }

    /**
     * For three files it puts false under keys 0, 1 and 2; keys from a longer earlier list are
     * left in the map, and selectedFileList is not touched.
     */
    private void initCheckStates() {

        if (adapter != null && adapter.getCount() > 0) {

            for (int i = 0; i < adapter.getData().size(); i++) {
                checkedMap.put(i, false);
            }
        }
    }

    private void checkNodeUsingConfig() {
        if (TextUtils.isEmpty(NoEncryptCorePref.getInstance(mActivity).getHealthRecordNodeUsing())) {
            loadFileNodes();
        }
    }

    /**
     * Parses the stored JSON array on every call and returns the value whose key equals the code
     * as text, for example code 3 matches key "3"; an empty config or no match gives the fallback
     * label.
     */
    private String getNodeUsingName(int nodeUsing) {
        String nodeUsingConfig = NoEncryptCorePref.getInstance(mActivity).getHealthRecordNodeUsing();

        if (TextUtils.isEmpty(nodeUsingConfig)) {
            return "其他";
        }

        List<FileNodeUsing> nodeUsingList = JSON.parseArray(nodeUsingConfig, FileNodeUsing.class);
        for (FileNodeUsing fn : nodeUsingList) {
            if (TextUtils.equals(fn.getKey(), String.valueOf(nodeUsing))) {
                return fn.getValue();
            }
        }
        return "其他";
    }

    /**
     * Clears the map before the request so rows hide their recognition link until the new map
     * arrives; on success the callback's map replaces the field and the list is redrawn.
     */
    private void loadNodeUsingNames() {
        nodeUsingNames.clear();
        BusinessLogic.getNodeH5UrlMap(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                onNodeUsingMapLoaded((Map<Integer, String>) data);
            }

            private void onNodeUsingMapLoaded(Map<Integer, String> data) {
                nodeUsingNames = data;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // String.valueOf turns a null message into the text "null" rather than throwing.
                ToastUtils.showBottom(mActivity, String.valueOf(errorMessage));
            }
        });
    }
}
