/*
 * Shows the screen that follows a service-package payment. The tip view is visible only when the
 * caller passed isFromContractedApply as true. Leaving through the title bar or the back key goes
 * through onBackPressed, which sets RESULT_OK and finishes.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 签约服务包支付完成后的页面
 */
public class SignPaymentResultActivity extends SlideAnimActivity {
    private TextView resultTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_payment_result);

        resultTipsView = (TextView)findViewById(R.id.tv_result_tips);
        if (getIntent() != null) {
            boolean fromContractedApply = getIntent().getBooleanExtra("isFromContractedApply", false);
            // When the flag is false the view is INVISIBLE, so it still takes its space in the
            // layout.
            if (resultTipsView != null && fromContractedApply) {
                resultTipsView.setVisibility(View.VISIBLE);
            } else {
                resultTipsView.setVisibility(View.INVISIBLE);
            }
        }

        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
        // Routes the title-bar back button through onBackPressed, so both exits share the same
        // result handling.
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }
}
