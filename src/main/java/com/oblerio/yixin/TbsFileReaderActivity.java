/*
 * Shows a document, named by the "fileUrl" intent extra, inside a TbsReaderView. The URL's MD5
 * plus its extension names a local copy in StoragePaths.externalDownloadDir. openFile opens that
 * copy if it exists; otherwise it downloads the file there through DownloadDialogCallback and
 * opens it on success. showInReader makes sure the reader's temp directory exists, adds a fresh
 * reader view to the container, and opens the file only if preOpen accepts its extension.
 */
package com.oblerio.yixin;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.TbsReaderView;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.DownloadDialogCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Md5;
import com.oblerio.yixin.common.utils.ToastUtils;

import java.io.File;

public class TbsFileReaderActivity extends SlideAnimActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView reader;//文件预览的视图
    private RelativeLayout readerContainer;
    private DownloadDialogCallback downloader;
    /**
     * Scratch directory passed to the reader as KEY_TEMP_PATH; showInReader creates it when it is
     * missing.
     */
    private String tempDir = Environment.getExternalStorageDirectory() +
            "/TbsReaderTemp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_file_reader);
        setupTitleBar();
        downloader = new DownloadDialogCallback(mActivity);
        readerContainer = (RelativeLayout) findViewById(R.id.X5TbsView);
        openFile(getIntent().getStringExtra("fileUrl"));
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("医疗档案");
    }

    /**
     * An empty or missing URL only shows a toast and leaves the reader area empty.
     */
    private void openFile(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            ToastUtils.showBottom(mActivity, "文件不存在");
            return;
        }
        if (!TextUtils.isEmpty(fileUrl)) {
            // The same URL always maps to the same file name, so a second open skips the download.
            // A URL containing "previewPdf" is stored as <md5>.pdf whatever its own suffix is.
            String fileName = Md5.md5Hex(fileUrl);
            if (isFileCached(fileUrl)) {
                showInReader(StoragePaths.externalDownloadDir + fileName + "." + getFileExtension(fileUrl));
            } else {
                downloader.download(mActivity, fileUrl, StoragePaths.externalDownloadDir,
                        fileName + "." + getFileExtension(fileUrl), new DownloadCallback() {
                            @Override
                            public void onSuccess(String url, File file) {
                                showInReader(file.getAbsolutePath());
                            }

                            @Override
                            public void onProgressChanged(String url, long current, long total) {

                            }

                            @Override
                            public void onFail(String url, String errorMsg) {
                                ToastUtils.showBottom(mActivity, "文件下载失败");
                            }
                        });
            }
        }
    }

    /**
     * Existence is the only test, so any file already at that path counts as cached.
     */
    private boolean isFileCached(String fileUrl) {
        String extension = getFileExtension(fileUrl);
        String fileName = Md5.md5Hex(fileUrl);
        File cacheFile = new File(StoragePaths.externalDownloadDir + fileName + "." + extension);
        if (cacheFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Each call creates a new reader and adds it to the container. preOpen gets the extension of
     * the local path, which getFileExtension already chose when the name was built.
     */
    private void showInReader(final String fileName) {
        reader = new TbsReaderView(this, this);
        File file = new File(tempDir);
        //加载插件保存的路径
        if (!file.exists()) {
            Log.d("print", "文件不存在准备创建/TbsReaderTemp！！");
            boolean mkdir = file.mkdir();
            if (!mkdir) {
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
            }
            ToastUtils.showBottom(mActivity, "文件不存在");
        }
        //加载文件
        readerContainer.addView(reader, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, fileName);
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir);
        boolean result = reader.preOpen(FileUtils.getExtension(fileName), false);
        if (result) {
            reader.openFile(bundle);
        } else {
            ToastUtils.showBottom(mActivity, "打开文件失败");
        }
    }

    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the reader, if one was created, when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reader != null) {
            reader.onStop();
            reader.destroyDrawingCache();
        }
    }

    /**
     * Empty URLs and URLs containing "previewPdf" are treated as PDF; any other URL takes the
     * extension that FileUtils finds in it.
     */
    private String getFileExtension(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return "pdf";
        }
        if (fileUrl.contains("previewPdf")) {
            return "pdf";
        }
        return FileUtils.getExtension(fileUrl);
    }

}
