/*
 * Shows the clinical trial list on a screen of its own by hosting a single ClinicalTrialsFragment
 * below a titled bar.
 */
package com.oblerio.yixin.chat.clinicaltrial;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimFragmentActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.mainpage.ClinicalTrialsFragment;

/**
 * 临床试验: 单独展示临床试验列表
 */
public class ClinicalTrialActivity extends SlideAnimFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_trial);
        new TitleBar(this).setTitle("临床试验");
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_clinical_trial_container, ClinicalTrialsFragment.newInstance("临床试验"))
                    .commit();
        }
    }
}
