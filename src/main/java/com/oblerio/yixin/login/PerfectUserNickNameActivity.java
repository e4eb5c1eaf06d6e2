/*
 * Edits the user's nickname and returns it to the screen that started this one for a result. The
 * "nickname" extra pre-fills the field. When that value is longer than 12 characters, the field's
 * length limit is raised to fit it first. On commit the trimmed text is returned under "nickname"
 * with RESULT_OK, and empty input is rejected with a toast.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;

public class PerfectUserNickNameActivity extends ActivityBase {
    private EditText inputField;
    private TextView commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfectusernickname);
        setupTitleBar();
        inputField = (EditText)findViewById(R.id.et_nickname);
        commitButton = (TextView)findViewById(R.id.tv_commit);
        if(getIntent() != null) {
            String nickName = getIntent().getStringExtra("nickname");
            if (!TextUtils.isEmpty(nickName)) {
                // widen the length limit so a nickname longer than 12 characters is not cut off
                if (nickName.length() > 12) {
                    InputFilter[] filters = new InputFilter[1];
                    // Example: a 15-character nickname gets a LengthFilter of 15. setFilters
                    // replaces every filter already on the field, so setText below keeps all 15
                    // characters. Nicknames of 12 or fewer characters leave the layout's filters
                    // untouched.
                    filters[0] = new InputFilter.LengthFilter(nickName.length());
                    inputField.setFilters(filters);
                }

                inputField.setText(nickName);
                // Must follow setText, because setSelection needs an index within the current
                // text; here it is the end, the nickname's length.
                inputField.setSelection(nickName.length());
            }
        }
        commitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, and surrounding spaces are
                // stripped from the returned nickname.
                String inputText = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(inputText)) {
                    ToastUtils.showBottomResource(mActivity, R.string.tips_input_not_empty);
                } else {
                    Intent data = new Intent();
                    // The result uses the same "nickname" key as the incoming extra, so the caller
                    // reads back the edited value under the key it sent.
                    data.putExtra("nickname", inputText);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("昵称");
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
