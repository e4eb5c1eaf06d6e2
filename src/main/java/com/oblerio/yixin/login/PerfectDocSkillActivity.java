/*
 * Edits the doctor's skill text, prefilled from the "extra_skill" intent extra, and returns the
 * trimmed input as the "extra_skill" result when commit is pressed. Blank input shows a toast and
 * keeps the screen open.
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
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

public class PerfectDocSkillActivity extends ActivityBase
{
    private EditText skillEdit = null;
    private TextView commitText = null;
    private String skill = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_doc_skill);
        initTitleBar();


        // The extra may be absent; the doctor-info screen in this package starts this screen
        // without it, so the field starts empty.
        if(getIntent() != null){
            skill = getIntent().getStringExtra("extra_skill");
        }
        // 最多保留100个字符
        if(!TextUtils.isEmpty(skill) && skill.length() > 100){
            skill = skill.substring(0,100);
        }

        skillEdit = (EditText)findViewById(R.id.et_docskill);

        skillEdit.setText(skill);
        if(!TextUtils.isEmpty(skill)){
            // Puts the cursor after the prefilled text so typing appends to it.
            skillEdit.setSelection(skill.length());
        }

        commitText = (TextView)findViewById(R.id.tv_commit);
        commitText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String input = skillEdit.getText().toString().trim();
                if (TextUtils.isEmpty(input))
                {
                    ToastUtils.showBottomResource(mActivity, R.string.tips_input_skill);
                }
                else
                {
                    // The keyboard is hidden before finishing so it does not stay open over the
                    // calling screen.
                    CommonUtils.hideKeyboard(skillEdit);
                    Intent intent = new Intent();
                    intent.putExtra("extra_skill", input);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initTitleBar()
    {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("擅长");
        titleBar.alignTitleLeft();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onActionArrived(int action, String message)
    {
        super.onActionArrived(action, message);
    }
}
