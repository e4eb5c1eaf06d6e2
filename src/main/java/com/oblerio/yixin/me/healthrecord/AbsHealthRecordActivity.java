/*
 * Base screen for health-record pages. It reads the target account id from the launching intent
 * and compares it with the signed-in account to decide whether the viewer is the owner. Subclasses
 * call checkPermission to ask the server whether another account's viewer may add records.
 * loadFileNodes fetches file-node choices and stores them as JSON in a preference.
 * showFileNodePicker parses that JSON once into fileNodes and offers it in a list dialog, so the
 * picker shows nothing until loadFileNodes has stored data.
 */
package com.oblerio.yixin.me.healthrecord;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.FileNodeUsing;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.List;

public class AbsHealthRecordActivity extends SlideAnimActivity {

    protected String accountId;

    protected boolean isSelf = false;

    /**
     * Set by checkPermission from the server flag; it stays false until a check succeeds.
     */
    protected boolean isAllowed = false;

    List<FileNodeUsing> fileNodes = null;

    public interface OnCheckResultListener {

        void onCheckResult(boolean allowed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
        }
        // True only when the signed-in account equals accountId; a missing accountId extra leaves
        // it false.
        isSelf = SessionStore.getAccountId(mActivity).equals(accountId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing for the owner, so the listener is called only for other accounts and only when
     * the request succeeds. A flag of "1" grants access and any other value denies it; on failure
     * isAllowed keeps its previous value.
     */
    protected void checkPermission(final OnCheckResultListener listener) {
        if (!isSelf) {
            // 非自己，检测权限
            BusinessLogic.getFlagFromAc(accountId, new ResultCallback() {
                @Override
                public void onFail(int errorCode, String errorMsg) {

                }

                @Override
                public void onSuccess(Object result) {
                    String flag = (String) result;
                    if ("1".equals(flag)) {
                        isAllowed = true;
                    } else {
                        isAllowed = false;
                    }
                    if (listener != null) {
                        listener.onCheckResult(isAllowed);
                    }
                }
            });
        }
    }

    /**
     * Parses the stored node list on first use and keeps it in fileNodes, so later calls reuse it
     * without rereading the preference. It returns without a dialog when nothing is stored.
     * Tapping a row closes all dialogs and reports the node at that position.
     */
    protected void showFileNodePicker(final FileNodeUsingAdapter.OnNodeUsingSelectedListener listener) {
        if (fileNodes == null) {
            String node = NoEncryptCorePref.getInstance(mActivity).getHealthRecordNodeUsing();
            if (TextUtils.isEmpty(node)) {
                return;
            }
            fileNodes = JSON.parseArray(node, FileNodeUsing.class);
        }

        FileNodeUsingAdapter adapter = new FileNodeUsingAdapter(mActivity);
        adapter.setData(fileNodes);

        CustomAlertDialog.showListDialog(mActivity, R.string.chose_file_node_using, adapter, R.string.cancel, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomAlertDialog.dismissAll();
                if (listener != null) {
                    listener.onSelected(fileNodes.get(position));
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, true);
    }

    /**
     * Saves the fetched nodes as a JSON string, the form showFileNodePicker parses back; a failure
     * leaves the stored value unchanged.
     */
    protected void loadFileNodes() {
        BusinessLogic.getUsingFileNodes(new ResultCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(Object result) {
                onFileNodesLoaded((List<FileNodeUsing>) result);
            }

            public void onFileNodesLoaded(List<FileNodeUsing> fileNodeUsings) {
                NoEncryptCorePref.getInstance(mActivity).setHealthRecordNodeUsing(JSON.toJSONString(fileNodeUsings));
            }
        });
    }
}
