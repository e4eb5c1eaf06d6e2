/*
 * Collects images and other files for a health record and gives each one a type (FileNodeUsing),
 * either one by one or through a shared "apply to all" row. Files then go to a new folder named by
 * the user or, when opened from a file list, to the File passed in the intent. Images live in
 * SelectedPicAdapter's list for the grid. Other files live as SelectedPic tags on rows in
 * fileContainer, and collectSelectedPics merges both. On commit, the code checks the name and that
 * every item has a type, warns about size off Wi‑Fi, groups items by type key and uploads one
 * batch per group, and finishes once every batch succeeds.
 */
package com.oblerio.yixin.me.healthrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.FileNodeUsing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthRecordUploadFileActivity extends AbsHealthRecordActivity implements OnClickListener {
    //正在加载对话框
    private LoadingDialog loadingDialog;

    private LayoutInflater inflater = null;

    //图片选择网格
    private GridView picGridView;
    //文件容器
    private LinearLayout fileContainer;
    //upload_file layout
    private LinearLayout uploadFileLayout;
    //提交
    private TextView commitButton;
    //档案名称
    private EditText fileNameInput;
    //档案夹名称
    private LinearLayout folderNameLayout;
    //适配器
    private SelectedPicAdapter picAdapter;
    /**
     * Upload target in file-list mode, read from the "extra_file" intent extra. When the screen is
     * not in that mode, the target comes from createRecordFile instead.
     */
    private File existingFile;

    //全局节点用途
    private CheckBox allNodeUsingCheck;
    private View allNodeUsingRow;
    private TextView allNodeUsingText;
    /**
     * Type last chosen in the global row. It is copied onto items only while allNodeUsingCheck is
     * checked, both for existing items and for items added later.
     */
    private FileNodeUsing allNodeUsing;
    //全局节点用途布局
    private View allNodeUsingLayout;

    /**
     * Selects the mode: true means add files to existingFile with no name required, and false
     * means create a new named folder first.
     */
    private boolean isFromFileList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record_upload_file);
        // Both extras are optional, and without them the screen runs in new-folder mode with a
        // null existingFile.
        if (getIntent() != null) {
            isFromFileList = getIntent().getBooleanExtra("is_from_file_list", false);
            existingFile = (com.oblerio.yixin.core.model.File) getIntent().getSerializableExtra("extra_file");
        }
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        if(isFromFileList) {
            titleBar.setTitle("添加档案文件");
        } else {
            //添加医疗档案
            titleBar.setTitle("添加医疗档案");
        }
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingDialog = LoadingDialog.create(mActivity);

        //档案名称
        folderNameLayout = findViewById(R.id.ll_floder_name);
        // In file-list mode the folder name is not asked for, so hiding its row matches the commit
        // check that skips the name in that mode.
        if(isFromFileList) {
            folderNameLayout.setVisibility(View.GONE);
        } else {
            folderNameLayout.setVisibility(View.VISIBLE);
        }
        fileNameInput = findViewById(R.id.et_file_name);

        //选择图片的网格布局
        picGridView = findViewById(R.id.gv_file_pic);
        //选择文件的列表
        fileContainer = findViewById(R.id.ll_health_record_file_container);

        uploadFileLayout = findViewById(R.id.ll_upload_file);
        commitButton = findViewById(R.id.tv_commit);

        //节点用途
        allNodeUsingCheck = findViewById(R.id.check_box_all_file_node_using);
        allNodeUsingRow = findViewById(R.id.rl_check_all_file_node_using);
        allNodeUsingText = findViewById(R.id.tv_all_file_node_using);
        allNodeUsingLayout = findViewById(R.id.ll_all_file_node_using_view);

        picAdapter = new SelectedPicAdapter(mActivity);
        picGridView.setAdapter(picAdapter);

        uploadFileLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Ticking the box only applies a type that was already picked. If no global type exists
        // yet, nothing changes until one is chosen through the row.
        allNodeUsingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && allNodeUsing != null) {
                    applyNodeUsingToAll();
                }
            }
        });

        // The picker opens only while the box is checked. The chosen value is stored, shown, and
        // pushed to every current item.
        allNodeUsingRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allNodeUsingCheck.isChecked()) {
                    showFileNodePicker(new FileNodeUsingAdapter.OnNodeUsingSelectedListener() {
                        @Override
                        public void onSelected(FileNodeUsing nodeUsing) {
                            allNodeUsing = nodeUsing;
                            allNodeUsingText.setText(nodeUsing.getValue());
                            if (allNodeUsingCheck.isChecked()) {
                                applyNodeUsingToAll();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Overwrites the type on every grid image and every file row with allNodeUsing, and also
     * updates the labels of the file rows. The grid labels refresh through notifyDataSetChanged
     * because its cells are rebuilt from picList. Callers make sure allNodeUsing is non-null.
     */
    private void applyNodeUsingToAll() {
        List<SelectedPic> morePics = picAdapter.getPics();
        if (morePics != null && !morePics.isEmpty()) {
            for (SelectedPic pic : morePics) {
                pic.setNodeUsing(allNodeUsing);
            }
        }
        picAdapter.notifyDataSetChanged();

        //更新单文件项UI
        if (fileContainer.getChildCount() > 0) {
            for (int i = 0; i < fileContainer.getChildCount(); i++) {
                View child = fileContainer.getChildAt(i);
                // Each child of fileContainer carries its SelectedPic as its tag, set in
                // createPicItemView, so changing the tag object changes what will be uploaded.
                SelectedPic pic = (SelectedPic) child.getTag();
                pic.setNodeUsing(allNodeUsing);
                TextView nodeTextView = child.findViewById(R.id.tv_file_node_using_name);
                nodeTextView.setText(allNodeUsing.getValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //上传
            case R.id.ll_upload_file:
                openUploadPage();
                break;
            //确定
            case R.id.tv_commit:
                // The name is required only in new-folder mode. Type completeness is checked only
                // after the name passes, so the user sees one toast at a time.
                if (!isFromFileList && TextUtils.isEmpty(fileNameInput.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "请填写档案名称");
                } else if (checkNodeUsingFilled()){
                    upload();
                }
                break;
        }
    }

    /**
     * Stops at the first item with no type and returns false after one toast. An empty selection
     * passes, so a named folder can be created with no files.
     */
    private boolean checkNodeUsingFilled() {
        List<SelectedPic> allFiles = collectSelectedPics();
        if (!allFiles.isEmpty()) {
            for (SelectedPic sp : allFiles) {
                if (sp.getNodeUsing() == null) {
                    ToastUtils.showBottom(mActivity, "请补全类型信息");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hands off to AppHelper with a flag marking the request as coming from health record upload.
     * Results come back through onActivityResult.
     */
    private void openUploadPage() {
        Bundle extras = new Bundle();
        extras.putBoolean("is_from_health_record_upload", true);
        AppHelper.checkStoragePermissionAndOpen(mActivity, extras);
    }

    /**
     * Sums FileUtils.getFileSize over the local path of every selected item. For example, two
     * images of 2 MB and 3 MB give a total of 5 MB.
     */
    private long calculateTotalSize() {
        long totalSize = 0L;
        List<SelectedPic> allFiles = collectSelectedPics();
        List<String> filePaths = new ArrayList<>();
        if (allFiles != null && !allFiles.isEmpty()) {
            for (SelectedPic sp : allFiles) {
                filePaths.add(sp.getPicLocalPath());
            }
        }
        if(!filePaths.isEmpty()) {
            for(int i = 0; i < filePaths.size(); i++) {
                totalSize += FileUtils.getFileSize(filePaths.get(i));
            }
        }
        return totalSize;
    }

    /**
     * Returns a new list with the grid images first and then the file rows in their display order.
     * The SelectedPic objects inside are the same instances the adapter and the row tags hold.
     */
    private List<SelectedPic> collectSelectedPics() {
        List<SelectedPic> allFiles = new ArrayList<>();
        if (!picAdapter.getPics().isEmpty()) {
            allFiles.addAll(picAdapter.getPics());
        }
        if (fileContainer.getChildCount() > 0) {
            for (int i = 0; i < fileContainer.getChildCount(); i++) {
                View child = fileContainer.getChildAt(i);
                SelectedPic sp = (SelectedPic) child.getTag();
                allFiles.add(sp);
            }
        }
        return allFiles;
    }

    /**
     * A non-empty selection off Wi‑Fi goes through a size confirmation first. Otherwise, or with
     * nothing selected (total 0), the code goes straight to creating the folder or to uploading
     * into existingFile.
     */
    private void upload() {
        long totalSize = calculateTotalSize();
        if(totalSize > 0 && !NetworkUtils.isWifiConnected(mActivity)) {
            confirmLargeUpload(totalSize);
        } else if(!isFromFileList) {
            createRecordFile(fileNameInput.getText().toString());
        } else {
            uploadPicsToFile(existingFile);
        }
    }

    /**
     * Shows the loading dialog and asks BusinessLogic.loadFileInfo for a File named folderName. On
     * success it uploads the current selection into that File, or, with nothing selected, reports
     * success and closes with RESULT_OK. On failure it shows the server message or a default text.
     */
    private void createRecordFile(String folderName) {
        loadingDialog.show();
        BusinessLogic.loadFileInfo(
                accountId,
                folderName,
                null,
                new ResultCallback<com.oblerio.yixin.core.model.File>() {
                    public void onSuccess(File file) {
                        List<SelectedPic> allFiles = collectSelectedPics();
                        if (allFiles != null && !allFiles.isEmpty()) {
                            uploadPicsToFile(file);
                        } else {
                            loadingDialog.dismiss();
                            //新建医疗档案成功
                            ToastUtils.showBottom(mActivity, "新建医疗档案成功");
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    public void onFail(int statusCode, String message) {
                        loadingDialog.dismiss();
                        //新建医疗档案失败
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "新建医疗档案失败" : message);
                    }
                }
        );
    }

    /**
     * Counts finished group uploads. It is compared against the number of groups and reset to 0
     * at the start of each upload attempt and after all of them succeed.
     */
    int uploadedCount = 0;
    private void uploadPicsToFile(File file) {
        // A null target, such as a failed folder lookup passed through, ends the attempt with the
        // loading dialog closed and a failure toast.
        if (file == null) {
            loadingDialog.dismiss();
            //新建医疗档案失败
            ToastUtils.showBottom(mActivity, "新建医疗档案失败");
            return;
        }

        List<SelectedPic> allFiles = collectSelectedPics();
        // With nothing selected this returns quietly, so in file-list mode a commit with no files
        // does nothing visible.
        if (allFiles == null || allFiles.isEmpty()) {
            return;
        } else {
            // Items are batched by type key because each upload call carries a single key. For
            // example, five files typed A, A, B, C, C make three calls.
            Map<String, List<SelectedPic>> nodeUsingGroup = new HashMap<>();
            groupByNodeUsing(allFiles, nodeUsingGroup);

            if (nodeUsingGroup.isEmpty()) {
                return;
            }

            loadingDialog.show();
            // Fixed before any call is made, so success is declared only when the count of
            // successful callbacks reaches the number of groups.
            final int total = nodeUsingGroup.size();
            uploadedCount = 0;
            for (Map.Entry<String, List<SelectedPic>> entry : nodeUsingGroup.entrySet()) {
                List<SelectedPic> pics = entry.getValue();
                List<String> filePaths = new ArrayList<>();
                for (SelectedPic pic : pics) {
                    filePaths.add(pic.getPicLocalPath());
                }
                // Every batch is sent to the target's node id with its group key. The empty
                // strings and null are passed through as given.
                BusinessLogic.prepareAndUploadFilesWithFlags(
                        accountId,
                        filePaths.toArray(new String[filePaths.size()]),
                        String.valueOf(file.getNodeId()),
                        "",
                        entry.getKey(),
                        "",
                        null,
                        new ResultCallback<List<File>>() {
                            public void onSuccess(List<File> filesInfo) {
                                // 上传成功
                                uploadedCount++;
                                // Only the last successful batch closes the screen. With three
                                // groups, the first two successes just increase uploadedCount.
                                if (uploadedCount == total) {
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(mActivity, "上传成功");
                                    uploadedCount = 0;
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            // Any failing batch closes the loading dialog and shows an error, but
                            // the other batches already sent keep running. uploadedCount is not
                            // reset here and is reset only at the next attempt.
                            public void onFail(int errCode, String errMsg) {
                                // 上传失败
                                loadingDialog.dismiss();
                                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "上传失败" : errMsg);
                            }
                        }
                );
            }
            // Runs once per attempt, right after all batches are dispatched, without waiting for
            // their results.
            DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
        }
    }

    /**
     * 大文件上传确认
     * @param totalSize
     */
    private void confirmLargeUpload(long totalSize) {
        // The message text is built from FileSize's formatted number and its unit for the combined
        // byte total.
        FileSize fileSize = new FileSize(totalSize);
        //档案大小
        String message = "该档案大小为"
                + fileSize.format2()
                + fileSize.getUnit()
                + ", 确定上传?";
        CustomAlertDialog.showConfirmDialog(
                mActivity,
                "提示",
                message,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm this repeats upload()'s branching without the Wi‑Fi check, so
                        // it leads to createRecordFile or uploadPicsToFile with no second prompt.
                        if(!isFromFileList) {
                            createRecordFile(fileNameInput.getText().toString());
                        } else {
                            uploadPicsToFile(existingFile);
                        }
                    }
                },
                null
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Multi-select results add their paths as grid images, and each new image gets the global
        // type if the box is checked and a type exists.
        if (requestCode == PhotoPickerDialog.REQUEST_MULTI_MEDIA && data != null) {
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            List<String> paths = data.getStringArrayListExtra("upload_file_list");
            picAdapter.addPics(toSelectedPics(paths));

            updateNodeUsingVisibility();
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) { //拍照
            // A camera capture adds one image. The path comes from the picker dialog, and a null
            // path shows a failure toast.
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String path = PhotoPickerDialog.getInstance(this).getCapturedPath();
            if (path == null) {
                ToastUtils.showBottomResource(getApplicationContext(), R.string.send_failed);
                return;
            }
            List<String> paths = new ArrayList<>();
            paths.add(path);

            picAdapter.addPics(toSelectedPics(paths));

            updateNodeUsingVisibility();
        } else if (requestCode == 106) {
            // Request code 106 takes a single path from the "filePath" extra and adds it as a row
            // in fileContainer, not in the grid. Empty paths and types FileUtils cannot identify
            // are rejected with a toast.
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != RESULT_OK) {
                return;
            }

            if (data != null) {
                String filePath = data.getStringExtra("filePath");
                if (filePath==null||filePath.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "请选择文件");
                    return;
                }
                if (FileUtils.getFileType(filePath) == FileUtils.FileType.UNKNOWN) {
                    ToastUtils.showBottom(mActivity, "不支持此格式，请重新上传");
                    return;
                }
                View fileItem = createPicItemView(filePath);
                fileContainer.addView(fileItem);
            }

            // Every branch that adds items ends by re-evaluating whether the global type row
            // should show.
            updateNodeUsingVisibility();
        }
    }

    /**
     * Turns paths into SelectedPic items in the same order, giving each one allNodeUsing when the
     * box is checked and a value is set. It returns null for a null list.
     */
    private List<SelectedPic> toSelectedPics(List<String> paths) {
        if (paths != null) {
            List<SelectedPic> morePics = new ArrayList<>();
            for (String p: paths) {
                SelectedPic pic = new SelectedPic();
                pic.setPicLocalPath(p);
                if (allNodeUsingCheck.isChecked()) {
                    if (allNodeUsing != null) {
                        pic.setNodeUsing(allNodeUsing);
                    }
                }
                morePics.add(pic);
            }
            return morePics;
        }
        return null;
    }

    /**
     * The image count is also the grid position of the add cell, which is why the click and
     * long-click handlers compare positions against it.
     */
    private int getPicCount() {
        return picAdapter.getPics() == null ? 0 : picAdapter.getPics().size();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int code, String action) {
        super.onActionArrived(code, action);
    }

    /**
     * 列表内Adapter
     */
    public class SelectedPicAdapter extends BaseAdapter {
        /**
         * Backing list of grid images. It is shared by reference through getPics, and removals and
         * type changes made by outside code change this list directly.
         */
        private List<SelectedPic> picList = new ArrayList<>();
        private Context context;

        public SelectedPicAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends the new items after the existing ones and redraws the grid.
         */
        public void addPics(List<SelectedPic> picList) {
            if(this.picList == null) {
                this.picList = new ArrayList<>();
            }

            this.picList.addAll(picList);

            notifyDataSetChanged();
        }

        public List<SelectedPic> getPics() {
            return picList;
        }

        /**
         * The grid shows up to 8 images plus one trailing add cell. For example, 3 images give 4
         * cells with the add cell at position 3, and 8 images give 8 cells and no add cell.
         */
        @Override
        public int getCount() {
            //仅显示加号
            if(picList == null) {
                return 1;
            }
            if (picList.size() == 8) {
                return 8;
            }
            return picList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // With 8 images a position maps straight to the list. Otherwise positions 1 to size
            // map to position - 1, and position 0 or any position past the end yields null.
            if (picList != null && picList.size() == 8) {
                return picList.get(position);
            }
            if (picList != null && (position - 1 >= 0 && position <= picList.size())) {
                return picList.get(position - 1);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh cell each time, and PicGridItemHolder fills it in and wires its
            // listeners for this position.
            View iconView = inflater.inflate(R.layout.gridview_item_health_record, null);
            PicGridItemHolder picGridItemHolder = new PicGridItemHolder(iconView);
            picGridItemHolder.bind(position);
            return iconView;
        }

        /**
         * 判断是否为添加图片按钮的位置
         *
         * @param position
         * @return
         */
        private boolean isAddButtonPosition(int position) {
            // True when the position equals the image count, which is the trailing cell after all
            // images. With 8 images no position reaches 8, so no add cell exists.
            int more = picList == null ? 0 : picList.size();
            return position == more;
        }

        class PicGridItemHolder {

            private SimpleDraweeView picView;
            private View selectTypeView;
            private TextView typeNameView;
            private ImageView deleteView;

            public PicGridItemHolder(View iconView) {
                picView = iconView.findViewById(R.id.health_record_upload_pic_grid_view_item_img);
                selectTypeView = iconView.findViewById(R.id.health_record_upload_pic_grid_view_item_select_type);
                typeNameView = iconView.findViewById(R.id.health_record_upload_pic_grid_view_item_type_name);
                deleteView = iconView.findViewById(R.id.health_record_upload_pic_grid_view_item_delete);
            }

            /**
             * Listeners capture the position, so each cell acts on the image at that index at the
             * time the grid was last drawn.
             */
            public void bind(final int position) {
                if (isAddButtonPosition(position)) {
                    picView.setImageResource(R.drawable.ic_health_record_upload_pic_add_image);
                    selectTypeView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    // Non-add cells index picList directly by position, show the local file as the
                    // image, and reveal the type and delete controls.
                    SelectedPic pic = picList.get(position);
                    picView.setImageURI(Uri.fromFile(new java.io.File(pic.getPicLocalPath())));
                    selectTypeView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);

                    // An item with no type, or an empty type value, shows the "select type" prompt
                    // instead.
                    if (pic == null || pic.getNodeUsing() == null || TextUtils.isEmpty(pic.getNodeUsing().getValue())) {
                        typeNameView.setText("选择类型");
                    } else {
                        typeNameView.setText(pic.getNodeUsing().getValue());
                    }
                }

                picView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击加号添加图片
                        if (position == getPicCount()) {
                            // Only the add cell opens the picker, and it is limited to the free
                            // slots. For example, 3 images allow 5 more.
                            PhotoPickerDialog.getInstance(mActivity).setFeedMode(true).setMaxSelectCount(8 - picAdapter.getPics().size()).show2();
                        }
                    }
                });

                picView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return confirmDelete(position);
                    }
                });

                // A per-image type choice updates only this image's label and item, and leaves
                // allNodeUsing unchanged.
                selectTypeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFileNodePicker(new FileNodeUsingAdapter.OnNodeUsingSelectedListener() {
                            @Override
                            public void onSelected(FileNodeUsing nodeUsing) {
                                typeNameView.setText(nodeUsing.getValue());
                                picList.get(position).setNodeUsing(nodeUsing);
                            }
                        });
                    }
                });

                deleteView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(position);
                    }
                });
            }

            /**
             * Always returns true so that a long click is consumed. On the add cell nothing
             * happens, and on an image a confirmation dialog decides whether to remove it.
             */
            private boolean confirmDelete(final int position) {
                //排除加号的删除
                if (position == getPicCount()) {
                    return true;
                } else {
                    CustomAlertDialog.showStringConfirmDialog(
                            mActivity,
                            "提示",
                            "是否删除图片？",
                            "确定",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removes by index from the shared list and redraws, then
                                    // hides the global type row if no items remain.
                                    picAdapter.getPics().remove(position);
                                    picAdapter.notifyDataSetChanged();

                                    updateNodeUsingVisibility();
                                }
                            },
                            "取消",
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomAlertDialog.dismissAll();
                                }
                            }
                    );
                    return true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with a typed name or any selected item asks for confirmation, and otherwise the
        // screen closes normally.
        if (hasUnsavedData()) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Counts grid images and file rows together through collectSelectedPics.
     */
    protected boolean hasUnsavedData() {
        return !TextUtils.isEmpty(fileNameInput.getText().toString()) || !collectSelectedPics().isEmpty();
    }

    protected void confirmDiscard() {
        // Confirming hides the keyboard and finishes without setting a result, while cancelling
        // keeps the screen open.
        CustomAlertDialog.showConfirmDialog(
                mActivity,
                getResources().getString(R.string.alert_text),
                "是否放弃本次上传?",
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.hideKeyboard(v);
                        mActivity.finish();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }

    /**
     * Fills the given map so that each type key maps to its items in selection order. Both
     * arguments must be non-null or nothing is added.
     */
    private void groupByNodeUsing(List<SelectedPic> allFiles, Map<String, List<SelectedPic>> nodeUsingGroup) {
        if (allFiles == null || nodeUsingGroup == null) {
            return;
        }
        for (SelectedPic pic : allFiles) {
            // Every item must already have a type. The commit path runs checkNodeUsingFilled
            // before any upload, so getNodeUsing is non-null here.
            String key = pic.getNodeUsing().getKey();
            List<SelectedPic> group = nodeUsingGroup.get(key);
            if (group == null) {
                group = new ArrayList<>();
                nodeUsingGroup.put(key, group);
            }
            group.add(pic);
        }
    }

    /**
     * Builds a file row showing an icon and a name taken from the path. The row's SelectedPic is
     * kept as the view tag, and that tag is what collection, typing and deletion all act on.
     */
    private View createPicItemView(String fileLocalPath) {
        final View itemView = inflater.inflate(R.layout.view_health_record_add_file_record, null);
        ImageView fileTypeView = itemView.findViewById(R.id.iv_file_type);
        TextView fileNameView = itemView.findViewById(R.id.tv_file_name);
        View selectTypeView = itemView.findViewById(R.id.rl_file_node_using_view);
        TextView typeNameView = itemView.findViewById(R.id.tv_file_node_using_name);
        ImageView deleteView = itemView.findViewById(R.id.iv_delete_file);

        fileTypeView.setImageResource(FileUtils.getFileIconResId(mActivity,fileLocalPath));
        fileNameView.setText(FileUtils.getFileName(fileLocalPath));

        SelectedPic pic = new SelectedPic();
        pic.setPicLocalPath(fileLocalPath);
        // A new row picks up the global type under the same rule as new grid images, and the label
        // shows it immediately.
        if (allNodeUsingCheck.isChecked()) {
            if (allNodeUsing != null) {
                pic.setNodeUsing(allNodeUsing);
                typeNameView.setText(allNodeUsing.getValue());
            }
        }
        itemView.setTag(pic);

        selectTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileNodePicker(new FileNodeUsingAdapter.OnNodeUsingSelectedListener() {
                    @Override
                    public void onSelected(FileNodeUsing nodeUsing) {
                        typeNameView.setText(nodeUsing.getValue());
                        // The item is read back from the tag, not from the local above, so the
                        // change lands on the object that collectSelectedPics will return.
                        SelectedPic pic = (SelectedPic) itemView.getTag();
                        pic.setNodeUsing(nodeUsing);
                    }
                });
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showConfirmDialog(
                        mActivity,
                        getResources().getString(R.string.alert_text),
                        "确定要删除该文件吗？",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the view removes its SelectedPic from the selection,
                                // since rows are the only place file items are held.
                                fileContainer.removeView(itemView);
                                updateNodeUsingVisibility();
                            }
                        },
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                );
            }
        });

        return itemView;
    }

    /**
     * Shows the global type row when at least one grid image or file row exists, and hides it when
     * both are empty.
     */
    private void updateNodeUsingVisibility() {
        if (!picAdapter.getPics().isEmpty()) {
            allNodeUsingLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (fileContainer.getChildCount() > 0) {
            allNodeUsingLayout.setVisibility(View.VISIBLE);
            return;
        }
        allNodeUsingLayout.setVisibility(View.GONE);
    }
}
