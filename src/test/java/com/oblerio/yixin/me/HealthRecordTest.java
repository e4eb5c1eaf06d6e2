/*
 * Drives the health-record screens of a freshly signed-in account against StandInBackend, with a
 * new HealthRecordService per test holding that account's folders and files. Tests seed nodes with
 * records.add, open screens through openRecords, openFolder and openFile, each of which builds the
 * next activity from the intent the previous one started, then check both the screens and the
 * nodes or requests the backend recorded. Upload tests grant storage permissions, mount external
 * storage and report a connected Wi-Fi network, and return picked files through receiveResult in
 * place of a file chooser.
 */
package com.oblerio.yixin.me;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordFileDetailActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordFileListActivity;
import com.oblerio.yixin.me.healthrecord.HealthRecordUploadFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import backend.StandInBackend;

/**
 * The signed-in user's health records: the folders, uploading a file into a new one, a folder's
 * files, a file's detail and the image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    private StandInBackend backend;
    private HealthRecordService records;
    private String me;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        // signIn returns the account id, used below as the owner of every seeded node.
        me = TestAccounts.signIn(app, backend, "13500000015", "钱九");
        // Built after sign-in, so each test starts with an empty node list and ids from 501.
        records = new HealthRecordService(backend);
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when there is none; it reaches the list inside a dialog without knowing its id.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the records as the home screen's shortcut does and waits for the folders. */
    private HealthRecordActivity openRecords(int folders) {
        Intent intent = new Intent(app, HealthRecordActivity.class).putExtra("accountId", me);
        HealthRecordActivity activity = Robolectric.buildActivity(HealthRecordActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_health_record);
        // The records list holds one row beyond the folders, so openRecords(0) waits for a count
        // of 1 and openRecords(1) for 2.
        waitFor(() -> list.getAdapter().getCount() - 1 == folders);
        return activity;
    }

    /** Opens the first folder from the records, as a tap on its row does, and waits for its files. */
    private HealthRecordFileListActivity openFolder(HealthRecordActivity home, int files) {
        // Position 1 is the first folder, since position 0 is the extra row.
        home.<ListView>findViewById(R.id.list_health_record).performItemClick(null, 1, 0);
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(HealthRecordFileListActivity.class.getName(), open.getComponent().getClassName());
        HealthRecordFileListActivity folder = Robolectric.buildActivity(HealthRecordFileListActivity.class, open).setup().get();
        ListView list = folder.findViewById(R.id.list_health_record_file);
        // Also waits for the uses request, so a later pick of a file's use finds its list loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == files
                && backend.received().stream().anyMatch(r -> r.path.endsWith("/allFileUsings")));
        return folder;
    }

    /** Opens a file of the folder in its detail, as a tap on its row does. */
    private static HealthRecordFileDetailActivity openFile(HealthRecordFileListActivity folder, int position) {
        folder.<ListView>findViewById(R.id.list_health_record_file).performItemClick(null, position, 0);
        Intent detailIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(HealthRecordFileDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        return Robolectric.buildActivity(HealthRecordFileDetailActivity.class, detailIntent).setup().get();
    }

    private static String folderName(ListView list, int index) {
        // index + 1 skips the extra first row; the row is built straight from the adapter instead
        // of being read from the screen.
        View row = list.getAdapter().getView(index + 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_floder_name)).getText().toString();
    }

    @Test
    public void uploadAFileIntoANewRecord() throws Exception {
        HealthRecordActivity home = openRecords(0);
        home.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        Intent uploadIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        HealthRecordUploadFileActivity upload = Robolectric.buildActivity(HealthRecordUploadFileActivity.class, uploadIntent).setup().get();

        // The file is written into the app's cache so that the path returned below points at real
        // bytes.
        File report = new File(upload.getCacheDir(), "report.pdf");
        Files.write(report.toPath(), "%PDF-1.4 blood count".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(upload.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        upload.findViewById(R.id.ll_upload_file).performClick();
        Intent selector = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Returns the chooser's result directly, with the file's path in the filePath extra.
        shadowOf(upload).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("filePath", report.getAbsolutePath()));

        ((EditText) upload.findViewById(R.id.et_file_name)).setText("血常规");
        upload.findViewById(R.id.tv_commit).performClick();
        // With no use chosen, the commit is refused with this toast.
        assertEquals("请补全类型信息", latestToast());

        // the file's use is picked from the uses that the records screen loaded
        upload.findViewById(R.id.rl_file_node_using_view).performClick();
        ListView uses = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Item 0 is the first use in the backend's list, key "1", which the request check below
        // expects.
        uses.performItemClick(uses.getAdapter().getView(0, null, uses), 0, 0);
        // The network must report connected before the second commit.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        upload.findViewById(R.id.tv_commit).performClick();
        waitFor(upload::isFinishing);

        assertEquals("上传成功", latestToast());
        // The folder is the first node, created before the file, so the file's parentDirId must
        // equal its id.
        JSONObject folder = records.nodes.get(0);
        assertEquals("血常规", folder.getString("nodeName"));
        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/authorize/filesystem/createMultipleFiles")).collect(Collectors.toList()).get(0);
        assertEquals(folder.getString("nodeId"), sent.data().getString("parentDirId"));
        assertEquals("1", sent.data().getString("nodeUsing"));
        // The uploaded bytes must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(report.toPath()), sent.files.values().iterator().next().bytes);

        // back on the records, the new folder shows
        shadowOf(home).receiveResult(uploadIntent, Activity.RESULT_OK, null);
        ListView list = home.findViewById(R.id.list_health_record);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("血常规", folderName(list, 0));
    }

    @Test
    public void aRetriedUploadFinishesOnlyWhenEveryTypeIsUploaded() throws Exception {
        // One top-level folder, id 501, which openFolder opens with no files in it.
        records.add(me, 0, 1, "体检", null);
        HealthRecordFileListActivity folder = openFolder(openRecords(1), 0);
        folder.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        Intent uploadIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        HealthRecordUploadFileActivity upload = Robolectric.buildActivity(HealthRecordUploadFileActivity.class, uploadIntent).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(upload.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // two files of two uses: 检查报告 and 病历
        ViewGroup rows = upload.findViewById(R.id.ll_health_record_file_container);
        // Row n gets its file and then use item n, so row 0 carries use key "1" and row 1 key "2".
        for (int use = 0; use < 2; use++) {
            File picked = new File(upload.getCacheDir(), "scan" + use + ".pdf");
            Files.write(picked.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
            upload.findViewById(R.id.ll_upload_file).performClick();
            Intent selector = shadowOf(upload).getNextStartedActivityForResult().intent;
            shadowOf(upload).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("filePath", picked.getAbsolutePath()));
            rows.getChildAt(use).findViewById(R.id.rl_file_node_using_view).performClick();
            ListView uses = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            uses.performItemClick(uses.getAdapter().getView(use, null, uses), use, 0);
        }

        // the 病历 upload fails the first time and is slow the second time
        AtomicInteger medicalTries = new AtomicInteger();
        // From here this path answers with the handler below for both commits.
        backend.route("/im/authorize/filesystem/createMultipleFiles", request -> {
            JSONObject data = request.data();
            // getAndIncrement returns 0 only on the first use-2 call, so exactly that attempt
            // fails.
            if ("2".equals(data.getString("nodeUsing")) && medicalTries.getAndIncrement() == 0) {
                throw new StandInBackend.Failure(1, "上传失败");
            }
            try {
                // The retried use-2 upload answers after a second, so the screen must wait for it
                // before it can finish.
                Thread.sleep("2".equals(data.getString("nodeUsing")) ? 1000 : 0);
            } catch (InterruptedException ignored) {
            }
            JSONObject result = new JSONObject();
            result.put("dataList", Collections.singletonList(records.add(request.accountId, data.getIntValue("parentDirId"), 2,
                    request.files.values().iterator().next().name, data.getString("nodeUsing"))));
            return result;
        });
        upload.findViewById(R.id.tv_commit).performClick();
        // Two nodes means the folder plus the use-1 file; the failed use-2 upload added nothing.
        waitFor(() -> "上传失败".equals(latestToast()) && records.nodes.size() == 2);
        // Lets the main thread finish handling the failure before the retry is tapped.
        ShadowLooper.idleMainLooper();

        upload.findViewById(R.id.tv_commit).performClick();
        waitFor(upload::isFinishing);
        // Exactly one use-2 node shows the retry stored that file once.
        assertEquals(1, records.nodes.stream().filter(node -> "2".equals(node.getString("nodeUsing"))).count());
    }

    @Test
    public void aFolderListsItsFilesWhichOpenInTheDetailOrTheImageViewer() throws Exception {
        int folderId = records.add(me, 0, 1, "体检", null).getIntValue("nodeId");
        records.add(me, folderId, 2, "xray.png", "1");
        // Added last, the report gets the latest createTime, which puts it at position 0 of the
        // folder's list.
        int reportId = records.add(me, folderId, 2, "report.pdf", "2").getIntValue("nodeId");
        HealthRecordActivity home = openRecords(1);
        ListView folders = home.findViewById(R.id.list_health_record);
        assertEquals("体检", folderName(folders, 0));

        HealthRecordFileListActivity folder = openFolder(home, 2);
        ListView files = folder.findViewById(R.id.list_health_record_file);
        assertEquals("体检", ((TextView) folder.findViewById(R.id.tv_floder_name)).getText().toString());

        // the newest first: the report opens in the detail, where a remark is saved
        HealthRecordFileDetailActivity detail = openFile(folder, 0);
        assertEquals("report.pdf", ((TextView) detail.findViewById(R.id.tv_file_name)).getText().toString());
        detail.findViewById(R.id.iv_edit_remark).performClick();
        ((EditText) detail.findViewById(R.id.et_edit_remark)).setText("空腹");
        detail.findViewById(R.id.btn_save_remark).performClick();
        waitFor(() -> "备注成功".equals(latestToast()));
        // node() returns the stored node, so the description written by the modify handler is read
        // back here.
        assertEquals("空腹", records.node(reportId).getString("description"));

        // the picture opens in the image viewer, which shows the folder's pictures
        files.performItemClick(null, 1, 0);
        // Position 1 is the picture, the older file; unlike the report, it opens the image viewer.
        Intent viewerIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        assertEquals(HealthRecordImageViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        HealthRecordImageViewerActivity viewer = Robolectric.buildActivity(HealthRecordImageViewerActivity.class, viewerIntent).setup().get();
        assertEquals("添加备注", ((EditText) viewer.findViewById(R.id.et_remark)).getHint().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ll_delete).getVisibility());
        // The picture's url is "/files/xray.png", so the viewer is pointed at that picture.
        assertTrue(viewerIntent.getStringExtra("currentImageUrl").endsWith("xray.png"));
    }

    @Test
    public void aPictureWithoutAnAddressLeavesTheViewerOnTheShownPicture() throws Exception {
        int folderId = records.add(me, 0, 1, "体检", null).getIntValue("nodeId");
        records.add(me, folderId, 2, "xray.png", "1").put("description", "胸片");
        // Its empty url keeps it out of the viewer; added last, it sits at position 0 and xray.png
        // at position 1.
        records.add(me, folderId, 2, "scan.png", "1").put("url", "");
        HealthRecordFileListActivity folder = openFolder(openRecords(1), 2);

        // the viewer shows only xray.png, with its remark
        folder.<ListView>findViewById(R.id.list_health_record_file).performItemClick(null, 1, 0);
        Intent viewerIntent = shadowOf(folder).getNextStartedActivityForResult().intent;
        HealthRecordImageViewerActivity viewer = Robolectric.buildActivity(HealthRecordImageViewerActivity.class, viewerIntent).setup().get();
        assertEquals("胸片", ((EditText) viewer.findViewById(R.id.et_remark)).getText().toString());
    }

    @Test
    public void aRenamedFolderOffersItsNewNameForTheNextRename() throws Exception {
        records.add(me, 0, 1, "体检", null);
        // The folder service has no rename handler, so this one echoes the new name back as
        // fileName.
        backend.route("/im/authorize/filesystem/rename", request -> {
            JSONObject renamed = new JSONObject();
            renamed.put("fileName", request.data().getString("fileName"));
            return renamed;
        });
        HealthRecordFileListActivity folder = openFolder(openRecords(1), 0);
        TextView label = folder.findViewById(R.id.tv_floder_name);

        folder.findViewById(R.id.iv_change_floder_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_edit)).setText("年度体检");
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The label changes only once the rename answer is handled.
        waitFor(() -> "年度体检".equals(label.getText().toString()));

        folder.findViewById(R.id.iv_change_floder_name).performClick();
        // The second dialog opens filled with the new name, not with the folder's first name.
        assertEquals("年度体检", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_edit)).getText().toString());
    }

    @Test
    public void aFileSentInAChatOpensReadOnlyFromItsMessage() throws Exception {
        // A top-level file whose JSON becomes the content of the file message below.
        JSONObject report = records.add(me, 0, 2, "report.pdf", "2");
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(app, "30071");
        // The room is saved before the window opens, so the channelId resolves to it.
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, sessionId, SingleChatRoom.class));
        BusinessLogic.saveChatMessage(ChatMessageFactory.createFileMessage(app, sessionId, report.toJSONString()));
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        ListView messages = window.findViewById(R.id.chat_window_list_view);
        waitFor(() -> messages.getAdapter().getCount() > 0);

        // a tap on the file message opens its detail without the remark editing
        View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        // The row for the last message is built from the adapter, and its file area is tapped.
        row.findViewById(R.id.chat_window_chat_item_file_container).performClick();
        // A plain start here, not for a result as from the folder list.
        Intent open = shadowOf(window).getNextStartedActivity();
        HealthRecordFileDetailActivity detail = Robolectric.buildActivity(HealthRecordFileDetailActivity.class, open).setup().get();
        assertEquals("report.pdf", ((TextView) detail.findViewById(R.id.tv_file_name)).getText().toString());
        EditText remark = detail.findViewById(R.id.et_edit_remark);
        // Read-only shows as this hint, right alignment and a hidden edit button.
        assertEquals("无", remark.getHint().toString());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, remark.getGravity());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_edit_remark).getVisibility());
    }

    @Test
    public void aFileWithAChineseNameDownloadsAndOpens() throws Exception {
        // UTF-8 bytes, so the content read back can be compared exactly.
        byte[] bytes = "血红蛋白 135 g/L".getBytes(StandardCharsets.UTF_8);
        int folderId = records.add(me, 0, 1, "化验", null).getIntValue("nodeId");
        JSONObject report = records.add(me, folderId, 2, "化验单-0412.txt", "2");
        // The url is replaced with where the backend stored the bytes, so the download fetches
        // real content under a Chinese file name.
        report.put("url", backend.storeFile("化验单-0412.txt", bytes));
        report.put("fileSize", bytes.length);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HealthRecordFileDetailActivity detail = openFile(openFolder(openRecords(1), 1), 0);

        // 预览 -> 确定下载: the downloaded file opens in an app that shows text
        shadowOf(detail).clearNextStartedActivities();
        // Earlier starts were cleared, so the next started activity is the one the download opens.
        detail.findViewById(R.id.iv_file_preview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Waits for either an opened file or a toast, whichever comes first.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null || latestToast() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Reading the content URI shows the downloaded copy holds the same bytes.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
