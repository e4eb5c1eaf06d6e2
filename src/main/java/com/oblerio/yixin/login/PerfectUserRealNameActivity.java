/*
 * Edits the user's real name and returns it to the screen that started this one for a result. A
 * non-empty "realname" extra pre-fills the field, with the cursor at its end. The commit button
 * trims the input; empty input shows a toast and keeps the screen open. Otherwise the name goes
 * back under "realname" with RESULT_OK and the screen closes.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;

public class PerfectUserRealNameActivity extends ActivityBase {
    private EditText inputField;
    private TextView commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfectuserrealname);
        setupTitleBar();

        inputField = (EditText)findViewById(R.id.et_realname);
        commitButton = (TextView)findViewById(R.id.tv_commit);
        if(getIntent() != null) {
            String realname = getIntent().getStringExtra("realname");
            if (!TextUtils.isEmpty(realname)) {
                inputField.setText(realname);
                // Runs after setText, so the index equals the text length and places the cursor at
                // the end of the pre-filled name.
                inputField.setSelection(realname.length());
            }
        }
        commitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A name of only spaces trims to "" and is rejected, and leading or trailing
                // spaces are never returned.
                String inputText = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showBottomResource(mActivity, R.string.tips_input_not_empty);
                } else {
                    Intent data = new Intent();
                    // setResult must come before finish so the result is attached when the screen
                    // closes; the key matches the incoming extra.
                    data.putExtra("realname", inputText);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("真实姓名");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String bundle) {
        super.onActionArrived(action, bundle);
    }
}
