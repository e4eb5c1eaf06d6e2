/*
 * Lets the user type a real name and returns it, trimmed, to the caller as the "extra_realname"
 * result; nothing is returned unless the commit button is pressed with non-blank text.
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

public class PerfectDocRealNameActivity extends ActivityBase
{
    private EditText nameEdit = null;
    private TextView commitText = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfectdocrealname);
        initTitleBar();

        nameEdit = (EditText)findViewById(R.id.et_realname);
        commitText = (TextView)findViewById(R.id.tv_commit);
        commitText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimming makes input of only spaces count as empty, so it shows the toast
                // instead of returning.
                String realName = nameEdit.getText().toString().trim();
                if(TextUtils.isEmpty(realName)){
                    ToastUtils.showBottomResource(mActivity,R.string.tips_realname_not_empty);
                }else{
                    Intent intent = new Intent();
                    intent.putExtra("extra_realname", realName);
                    // RESULT_OK with data is what the caller's onActivityResult needs; backing out
                    // returns neither.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }
    
    private void initTitleBar()
    {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("真实姓名");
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
