/*
 * Shows the two eye-test results from the "scores" int array in the intent: index 0 is the left
 * eye and index 1 the right, each scaled by score / 6 * 1.5 into one text line per eye.
 */
package com.oblerio.yixin.versiontest;

import android.os.Bundle;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

public class VersionTestScoreActivity extends ActivityBase {
    private TextView scoreText;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versiontest_score);
        initTitleBar();
        scoreText=findViewById(R.id.tv_test_scores);
        int[] scoreList=getIntent().getIntArrayExtra("scores");
        // The float cast happens before the division, so scores below 6 keep their fraction: a
        // score of 4 gives 4 / 6 * 1.5 = 1.0, and 6 gives 1.5.
        float leftScore=(float) scoreList[0]/6*1.5f;
        float rightScore=(float) scoreList[1]/6*1.5f;
        scoreText.setText("左眼视力为"+leftScore+"\n"+"右眼视力为"+rightScore);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(VersionTestScoreActivity.this);
        titleBar.setTitle("测试结果");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionid, String param) {
        super.onActionArrived(actionid, param);
    }
}
