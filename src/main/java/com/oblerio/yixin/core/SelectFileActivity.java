/*
 * Lets the user browse folders under a storage root and pick a file, returning its absolute path
 * as the activity result. A FileNavigationBar holds the current breadcrumb. Every navigation (row
 * tap, breadcrumb tap, back press, deletion) turns that breadcrumb into a relative path with
 * toFilePath and passes it to loadDirectory, which resolves it against the static rootPath and
 * refills the adapter. Tapping a file applies type and size rules chosen by which boolean extra
 * launched the screen, and long-pressing a row offers deletion. onCreate must set rootPath and
 * create the adapter before the first loadDirectory call.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.FileNavigationBar;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelectFileActivity extends SlideAnimActivity {

    /**
     * Static, so every instance shares it; a "rootPath" extra overwrites it, and the new value
     * stays in effect in the process for later instances that carry no extra.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath(); //资源库目录

    private ListView listView;
    private FileListAdapter fileAdapter;
    FileNavigationBar pathNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        initTitleBar();

        //初始化资源库目录
        if (getIntent() != null) {
            // When the intent carries a "rootPath" extra, it replaces the external storage
            // default.
            String extraRootPath = getIntent().getStringExtra("rootPath");
            if (extraRootPath != null) {
                rootPath = extraRootPath;
            }
        }

        // The navigator and adapter must exist before loadDirectory runs, since it clears and
        // fills fileAdapter and later reloads read the navigator's path.
        initPathNavigator();
        initListView();
        loadDirectory(rootPath);
    }

    /**
     * Paths not already under rootPath are treated as relative. For example, with rootPath
     * "/sdcard", the toFilePath output "/DCIM/" becomes "/sdcard/DCIM/", and the root "/" becomes
     * "/sdcard/".
     */
    private void loadDirectory(String path) {
        //加载指定路径资源库中的目录
        if (!path.startsWith(rootPath)) {
            path = rootPath + path;
        }
        File dir = new File(path);
        List<File> fileResults = new ArrayList<>();
        File[] files = dir.listFiles();
        // The adapter is cleared before the null check, so a missing or unreadable directory shows
        // an empty list rather than the previous folder's contents.
        fileAdapter.clear();
        if (files != null) {// 路径不存在或不是目录时返回为null
            List<File> fileList = Arrays.asList(files);
            // Sorts in place through the array-backed list using File's natural pathname ordering,
            // so folders and files are interleaved rather than grouped.
            Collections.sort(fileList);
            fileResults.addAll(fileList);
            fileAdapter.addAll(fileResults);
        }
    }

    private void initListView() {
        listView = findViewById(R.id.activity_select_file_list_view);
        fileAdapter = new FileListAdapter(mActivity, listView);
        listView.setAdapter(fileAdapter);
    }

    /**
     * These three extras pick the file rules in the row click handler, which checks them in this
     * order. The first true one wins, and with none set, tapping a file does nothing.
     */
    private boolean isFromChatWindow() {
        return getIntent() != null && getIntent().getBooleanExtra("is_from_chat_window", false);
    }

    private boolean isFromHealthRecordUpload() {
        return getIntent() != null && getIntent().getBooleanExtra("is_from_health_record_upload", false);
    }

    private boolean isFromRemoteConsult() {
        return getIntent() != null && getIntent().getBooleanExtra("is_from_remote_consult", false);
    }

    private void initTitleBar() {
        new TitleBar(mActivity)
                .setTitle("选择文件");
    }

    private void initPathNavigator() {
        // A breadcrumb tap trims the bar back to the tapped item, then reloads from the path the
        // click reports.
        pathNavigator = new FileNavigationBar(mActivity, null, new FileNavigationBar.OnNavItemClickListener() {
            @Override
            public void onNavItemClick(View v, String path) {
                pathNavigator.popTo(v);
                String newPath = toFilePath(path);
                loadDirectory(newPath);
            }
        });
        // This label is the prefix that toFilePath strips and compares against, so the two strings
        // must stay identical.
        pathNavigator.setDefaultPath("根目录");
        pathNavigator.show();
    }

    /**
     * Turns a breadcrumb string into a path relative to rootPath by removing the first occurrence
     * of the label and appending a slash. "根目录" alone gives "/", and "根目录/DCIM" gives "/DCIM/".
     */
    public static String toFilePath(String path) {
        if (path.equals("根目录")) {
            return "/";
        }
        return path.replaceFirst("根目录", "") + "/";
    }

    /**
     * Only the dialog's confirm listener returns the path under "filePath" with RESULT_OK and
     * closes the screen; the second listener passed is null.
     */
    private void confirmSendFile(final String filePath) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要发送该文件吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("filePath", filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, null);
    }

    @Override
    public void onBackPressed() {
        // At the root, the default back handling closes the screen. Deeper down, back moves the
        // breadcrumb up one level and reloads that folder instead.
        if (isRootPath(toFilePath(pathNavigator.getPath()))) {
            super.onBackPressed();
        } else {
            pathNavigator.navigateUp();
            loadDirectory(toFilePath(pathNavigator.getPath()));
        }

    }

    private boolean isRootPath(String filePath) {
        // True only for exactly "/", which toFilePath returns just for the bare root label.
        return !TextUtils.isEmpty(filePath) && filePath.equals("/");
    }

    /**
     * Rows are the File entries of the current folder. Each getView call rebinds the click
     * handlers because the captured file differs per position.
     */
    private class FileListAdapter extends AsyncListAdapter<File> {
        public FileListAdapter(Context context, AbsListView attachedList) {
            super(context, attachedList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FileViewHolder holder;
            // Holder reuse: the child views are looked up once when a row is inflated and cached
            // in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_select_file_item, null);
                holder = new FileViewHolder();
                holder.image = (SimpleDraweeView) convertView
                        .findViewById(R.id.activity_select_file_item_file_image);
                holder.name = (TextView) convertView
                        .findViewById(R.id.activity_select_file_item_file_name);
                holder.time = (TextView) convertView
                        .findViewById(R.id.activity_select_file_item_file_time);
                holder.size = (TextView) convertView
                        .findViewById(R.id.activity_select_file_item_file_size);
                convertView.setTag(holder);
            } else {
                holder = (FileViewHolder) convertView.getTag();
            }

            final File file = (File) getItem(position);
            // Folders get a fixed icon and no size. Image files get a square thumbnail sized from
            // the width dimension, and other files get an icon chosen from the file name.
            if (file.isDirectory()) {
                holder.image.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_common_file_folder));
                holder.size.setVisibility(View.GONE);
            } else {
                if (FileUtils.getFileType(file.getName()) == FileUtils.FileType.IMAGE) {
                    int width = getResources().getDimensionPixelSize(R.dimen.activity_select_file_item_image_width);
                    FrescoImageLoader.loadFile(file, holder.image, null, width, width, null);
                } else {
                    holder.image.setImageURI(FrescoImageLoader.resourceToUri(ChatMessageUtils.getFileType(mActivity, file.getName())));
                }
                holder.size.setVisibility(View.VISIBLE);
                FileSize fileSize = new FileSize(FileUtils.getFileSize(file));
                holder.size.setText(fileSize.format2() + fileSize.getUnit());
            }

            // Because the icon has its own click listener, tapping it opens the file in another
            // app instead of selecting the row.
            holder.image.setOnClickListener(new View.OnClickListener() {// 打开查看
                @Override
                public void onClick(View v) {
                    //使用第三方应用打开
                    Intent intent = FileUtils.getOpenFileIntent(mActivity, file.getAbsolutePath());
                    if (intent == null) {
                        ToastUtils.showBottom(mActivity, "无法打开此文件");
                    } else {
                        startActivity(intent);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A folder tap pushes the folder name onto the breadcrumb and reloads from the
                    // breadcrumb, so the list and the bar stay in step.
                    if (file.isDirectory()) {
                        pathNavigator.showPath(file.getName());
                        String path = SelectFileActivity.toFilePath(pathNavigator.getPath());
                        loadDirectory(path);
                    } else if (isFromChatWindow()) {
                        String fileExt = FileUtils.getExtension(file.getName());
                        long fileLength = FileUtils.getFileSize(file);
                        // Chat sends need a supported extension and a length above zero and below
                        // 20971520 bytes; anything else only shows a toast.
                        if (!ChatMessageUtils.isSupportedFileType(fileExt) || fileLength <= 0 || fileLength >= 20971520L) {
                            ToastUtils.showBottom(mActivity, "无法发送该文件");
                        } else {
                            confirmSendFile(file.getAbsolutePath());
                        }
                    } else if (isFromHealthRecordUpload()) {
                        // Health record uploads check only size, not type, and return the path at
                        // once without the confirmation dialog.
                        long fileLength = FileUtils.getFileSize(file);
                        if (fileLength <= 0 || fileLength >= 20971520L) {
                            ToastUtils.showBottom(mActivity, "无法上传该文件");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("filePath", file.getAbsolutePath());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else if (isFromRemoteConsult()) {
                        String fileExt = FileUtils.getExtension(file.getName());
                        long fileLength = FileUtils.getFileSize(file);
                        // Remote consult uses its own allowed-type check and the larger bound of
                        // 52428800 bytes, then confirms the same way chat does.
                        if (!AppHelper.isAllowedFileType(fileExt) || fileLength <= 0 || fileLength >= 52428800L) {
                            ToastUtils.showBottom(mActivity, "无法上传该文件");
                        } else {
                            confirmSendFile(file.getAbsolutePath());
                        }
                    }
                }
            });
            // Long press offers deletion for any row, folders included, and returns true to
            // consume the event.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(file.getAbsolutePath());
                    return true;
                }
            });
            holder.name.setText(file.getName());
            holder.time.setText("修改时间: " + DateUtils.formatDateTime(file.lastModified()));
            return convertView;
        }

        protected void confirmDelete(final String filePath) {
            CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要删除该文件吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After deleting, the folder named by the breadcrumb is reloaded so the
                    // removed entry disappears from the list.
                    FileUtils.deleteFile(new File(filePath));
                    String path = SelectFileActivity.toFilePath(pathNavigator.getPath());
                    loadDirectory(path);
                }
            }, null);
        }
    }

    /**
     * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    public static class FileViewHolder {
        SimpleDraweeView image;
        TextView name;
        TextView size;
        TextView time;
    }
}
