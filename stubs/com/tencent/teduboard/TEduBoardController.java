/*
 * Keeps the board's file list, current file and page, brush, tool and scale in memory and reports
 * events to registered callbacks. Unlike Tencent's board, the render view is a blank white
 * FrameLayout and nothing is drawn or synced. init must run first: it seeds the default file, and
 * until then file queries give null and page moves do nothing. The init and sync-complete events
 * arrive on the main looper's next turn, so callbacks added before that turn still get them.
 */
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's interactive whiteboard (a cloud service with its own renderer). It keeps
 * the board's files, pages, tool and scale, and reports the board events that the app listens
 * for; it draws nothing and syncs nothing.
 */
public class TEduBoardController {

    public static final String DEFAULT_FILE = "#DEFAULT";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TEduBoardCallback> callbacks = new ArrayList<>();
    private final View renderView;
    private final List<TEduBoardFileInfo> files = new ArrayList<>();
    private TEduBoardFileInfo currentFile;
    private TEduBoardColor brushColor;
    private int toolType;
    private int scale = 100;
    private boolean drawEnable;
    private boolean dataSyncEnable;
    private int nextFileNo = 1;

    public TEduBoardController(Context context) {
        renderView = new FrameLayout(context);
        renderView.setBackgroundColor(Color.WHITE);
    }

    public void addCallback(TEduBoardCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(TEduBoardCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens the board of a room: it starts with the default file, then reports init and sync. */
    public void init(int roomId, TEduBoardInitParam initParam) {
        files.clear();
        TEduBoardFileInfo defaultFile = new TEduBoardFileInfo();
        defaultFile.fileId = DEFAULT_FILE;
        defaultFile.title = DEFAULT_FILE;
        defaultFile.pageCount = 1;
        files.add(defaultFile);
        currentFile = defaultFile;
        if (initParam != null) {
            brushColor = initParam.brushColor;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (TEduBoardCallback callback : new ArrayList<>(callbacks)) {
                    callback.onTEBInit();
                    callback.onTEBHistroyDataSyncCompleted();
                }
            }
        });
    }

    public void uninit() {
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
        files.clear();
        currentFile = null;
    }

    public View getBoardRenderView() {
        return renderView;
    }

    public void setDrawEnable(boolean enable) {
        drawEnable = enable;
    }

    public void setDataSyncEnable(boolean enable) {
        dataSyncEnable = enable;
    }

    public void setBrushColor(TEduBoardColor color) {
        brushColor = color;
    }

    public TEduBoardColor getBrushColor() {
        return brushColor;
    }

    public void setToolType(int type) {
        toolType = type;
    }

    public int getToolType() {
        return toolType;
    }

    /**
     * Empty in this stub, since no strokes are kept; Tencent's board erases its drawings here, and
     * the background too when asked.
     */
    public void clear(boolean clearBackground) {
    }

    public int getBoardScale() {
        return scale;
    }

    public void setBoardScale(int scale) {
        this.scale = scale;
    }

    public String getCurrentFile() {
        return currentFile == null ? null : currentFile.fileId;
    }

    /** Board ids of a file: "#DEFAULT" for the default file, else one per page. */
    public List<String> getFileBoardList(String fileId) {
        TEduBoardFileInfo file = findFile(fileId);
        if (file == null) {
            return null;
        }
        List<String> boards = new ArrayList<>();
        if (DEFAULT_FILE.equals(fileId)) {
            boards.add(DEFAULT_FILE);
            return boards;
        }
        for (int i = 1; i <= file.pageCount; i++) {
            boards.add(fileId + "#" + i);
        }
        return boards;
    }

    public List<TEduBoardFileInfo> getFileInfoList() {
        return currentFile == null ? null : new ArrayList<>(files);
    }

    /**
     * Unlike the cloud service, nothing is transcoded or loaded. The file is listed at once,
     * onTEBAddTranscodeFile fires synchronously before the id is returned, ids run file1, file2
     * and so on per controller, and a page count of zero or less becomes 1.
     */
    public String addTranscodeFile(TEduBoardTranscodeFileResult result, boolean needSwitch) {
        if (result == null || currentFile == null) {
            return null;
        }
        final TEduBoardFileInfo file = new TEduBoardFileInfo();
        file.fileId = "file" + nextFileNo++;
        file.title = result.title;
        file.downloadUrl = result.resultUrl;
        file.pageCount = Math.max(1, result.pages);
        files.add(file);
        for (TEduBoardCallback callback : new ArrayList<>(callbacks)) {
            callback.onTEBAddTranscodeFile(file.fileId);
        }
        if (needSwitch) {
            switchFile(file.fileId);
        }
        return file.fileId;
    }

    public void switchFile(String fileId) {
        TEduBoardFileInfo file = findFile(fileId);
        if (file == null) {
            return;
        }
        currentFile = file;
        file.pageIndex = 0;
        for (TEduBoardCallback callback : new ArrayList<>(callbacks)) {
            callback.onTEBSwitchFile(fileId);
        }
    }

    public void nextBoard() {
        gotoPage(currentFile == null ? 0 : currentFile.pageIndex + 1);
    }

    public void prevBoard() {
        gotoPage(currentFile == null ? 0 : currentFile.pageIndex - 1);
    }

    private void gotoPage(int index) {
        if (currentFile == null || index < 0 || index >= currentFile.pageCount) {
            return;
        }
        currentFile.pageIndex = index;
        List<String> boards = getFileBoardList(currentFile.fileId);
        for (TEduBoardCallback callback : new ArrayList<>(callbacks)) {
            callback.onTEBGotoBoard(boards.get(index), currentFile.fileId);
        }
    }

    private TEduBoardFileInfo findFile(String fileId) {
        for (TEduBoardFileInfo file : files) {
            if (file.fileId.equals(fileId)) {
                return file;
            }
        }
        return null;
    }

    public static class TEduBoardColor {
        public int red;
        public int green;
        public int blue;
        public int alpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public TEduBoardColor(int color) {
            this(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor;
        public float smoothLevel;
    }

    public static class TEduBoardTranscodeFileResult {
        public String title;
        public String resultUrl;
        public int pages;
        public String resolution;
        public String taskid;

        public TEduBoardTranscodeFileResult(String title, String resultUrl, int pages, String resolution) {
            this.title = title;
            this.resultUrl = resultUrl;
            this.pages = pages;
            this.resolution = resolution;
        }
    }

    public static class TEduBoardFileInfo {
        public String fileId;
        public String title;
        public String downloadUrl;
        public int pageIndex;
        public int pageCount;

        @Override
        public String toString() {
            return "TEduBoardFileInfo{fileId=" + fileId + ", title=" + title + ", downloadUrl=" + downloadUrl + "}";
        }
    }

    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBAddBoard(List<String> boardIds, String fileId);

        void onTEBDeleteBoard(List<String> boardIds, String fileId);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBGotoStep(int step, int pageIndex);

        void onTEBRectSelected();

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRefresh();

        void onTEBDeleteFile(String fileId);

        void onTEBSwitchFile(String fileId);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBFileTranscodeProgress(String fileName, String fileType, String fileId, TEduBoardTranscodeFileResult result);

        void onTEBFileUploadProgress(String fileName, int uploadId, int err, int status, float progress);

        void onTEBFileUploadStatus(String fileName, int status, int errorCode, String errorMsg);

        void onTEBAddImagesFile(String fileId);

        void onTEBVideoStatusChanged(String url, int status, float progress, float duration);

        void onTEBAudioStatusChanged(String url, int status, float progress, float duration);

        void onTEBSnapshot(String fileId, int pageNo, String path);

        void onTEBH5PPTStatusChanged(int step, String totalStep, String fileId);

        void onTEBH5FileStatusChanged(String fileId, int status);

        void onTEBImageStatusChanged(String fileId, String url, int status);

        void onTEBSetBackgroundImage(String url);

        void onTEBAddImageElement(String url);

        void onTEBAddElement(String url, String callbackStr);

        void onTEBBackgroundH5StatusChanged(String url, String callbackStr, int status);
    }
}
