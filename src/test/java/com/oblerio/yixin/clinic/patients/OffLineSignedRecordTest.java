/*
 * Robolectric tests for the screen listing offline signed records. setUp signs a doctor in and
 * registers two routes. The save route stores every uploaded record and answers with an offline
 * number. The status query route answers one entry for each stored record. The upload test saves a
 * record locally, opens the screen through ActivityUtils and uploads all, then follows the
 * counters. The other test makes the status query fail with one offline number kept in
 * preferences, and expects a zero count.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.model.OfflineSignedInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * The offline signed records: a contract signed without network waits on the phone; uploading
 * all sends both signatures first, then the records with the signatures' addresses, empties the
 * waiting list and counts the record among those the server is processing. The stand-in keeps the uploaded records.
 */
@RunWith(RobolectricTestRunner.class)
public class OffLineSignedRecordTest {

    private StandInBackend backend;
    /**
     * Filled by the save route; the status query builds its answer from it, so the processing
     * count follows the number of uploads.
     */
    private final List<JSONObject> uploaded = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000014", "张医生");
        backend.route("/im/authorize/signed/saveOffLineList.do", request -> {
            // Each element of offlineSignedInfoList is one record as the app serialized it, with
            // its signature URLs.
            for (Object record : request.data().getJSONArray("offlineSignedInfoList")) {
                uploaded.add((JSONObject) record);
            }
            JSONObject result = new JSONObject();
            result.put("offLineNo", "OFF-1");
            return result;
        });
        backend.route("/im/authorize/signed/queryOffLineListByNo.do", request -> {
            List<JSONObject> statuses = new ArrayList<>();
            for (JSONObject record : uploaded) {
                JSONObject status = new JSONObject();
                // Every uploaded record comes back with status 0 and its own JSON in info; the
                // upload test then expects a processing count of 1.
                status.put("status", 0);
                status.put("info", record.toJSONString());
                statuses.add(status);
            }
            JSONObject result = new JSONObject();
            result.put("dataList", statuses);
            return result;
        });
    }

    /**
     * Writes a few bytes into a cache file and returns its absolute path, so the upload finds a
     * real file to send for each signature.
     */
    private static String signature(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file.getAbsolutePath();
    }

    @Test
    public void aFailedStatusQueryWithNoKeptStatusesCountsNoProblems() {
        // Makes every status query fail, so no statuses can be read from the server.
        backend.route("/im/authorize/signed/queryOffLineListByNo.do", request -> {
            throw new StandInBackend.Failure(1, "服务器繁忙");
        });
        // One offline number is kept in preferences, so the screen does query the server on
        // opening.
        NoEncryptCorePref.getInstance(RuntimeEnvironment.getApplication()).setOfflineSignedIdList(Collections.singletonList("OFF-1"));
        OffLineSignedRecordActivity records = Robolectric.buildActivity(OffLineSignedRecordActivity.class).setup().get();
        TextView problems = records.findViewById(R.id.tv_problem_upload_tips);
        // The failed query leaves the processing count at zero instead of an error state.
        waitFor(() -> "待处理记录(0)".equals(problems.getText().toString()));
        assertEquals("待处理记录(0)", problems.getText().toString());
    }

    @Test
    public void aWaitingRecordIsUploadedWithItsSignatures() throws Exception {
        OfflineSignedInfo info = new OfflineSignedInfo();
        info.setCreateTime(1700000000000L);
        info.setPatientName("孙七");
        info.setDocSignatureImgFilePath(signature("doc.png"));
        info.setPatientSignatureImgFilePath(signature("patient.png"));
        OfflineSigned stored = new OfflineSigned();
        // The stored record and its JSON share the creation time.
        stored.setCreateTime(info.getCreateTime());
        stored.setOfflineSignedJson(JSON.toJSONString(info));
        BusinessLogic.saveOfflineSigned(stored);

        // A plain activity serves only as the context that ActivityUtils starts the records screen
        // from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startOfflineSignedActivity(home);
        OffLineSignedRecordActivity records = Robolectric.buildActivity(OffLineSignedRecordActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.list_offline_signed_record);
        // The waiting count and the first row are read from local storage without any request, so
        // no wait is needed.
        assertEquals("待上传记录(1)", ((TextView) records.findViewById(R.id.tv_need_upload_tips)).getText().toString());
        assertEquals("孙七", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_house_holder_name)).getText().toString());

        records.findViewById(R.id.tv_upload_all_record).performClick();
        // Both the upload and the toast are awaited, because the toast appears only after the save
        // route has answered.
        waitFor(() -> !uploaded.isEmpty() && ShadowToast.getLatestToast() != null);

        assertEquals("全部上传成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(1, uploaded.size());
        // Non-empty URLs show that both signature files were uploaded before the record was saved.
        assertTrue(uploaded.get(0).getString("docSignatureImgUrl").length() > 0);
        assertTrue(uploaded.get(0).getString("patientSignatureImgUrl").length() > 0);
        // A successful upload removes the record from local storage.
        assertEquals(0, BusinessLogic.getAllOfflineSigned().size());
        // the uploaded record waits on the server's processing
        TextView problems = records.findViewById(R.id.tv_problem_upload_tips);
        waitFor(() -> "待处理记录(1)".equals(problems.getText().toString()));
        assertEquals("待处理记录(1)", problems.getText().toString());
    }
}
