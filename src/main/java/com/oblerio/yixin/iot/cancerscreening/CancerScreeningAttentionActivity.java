/*
 * Shows fixed precautions for the urine screening reagent, joining the paragraphs in array order
 * into a single TextView.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

public class CancerScreeningAttentionActivity extends SlideAnimActivity{
    /**
     * Each paragraph except the last ends with two newlines, so the joined text has a blank line
     * between items; a new entry inserted before the last needs the same suffix.
     */
    String[] attentionParagraphs = new String[]{
            "1、本试剂具有较强腐蚀性，使用时应特别注意。如溅到皮肤或衣物上，请速用肥皂水清洗；若不慎溅入眼中，迅速用清水冲洗，必要时到医院就医。\n\n",
            "2、若沉淀物是绿色或灰绿色，则是黄疸干扰，应在黄疸消失后再检测。\n\n",
            "3、胃炎、胃溃疡患者伴有幽门螺旋杆菌感染的，用本试剂检测呈阳性者，应注意有早期胃癌的可能。如未发现癌变部位u，应在杀灭幽门螺旋杆菌后，定期用本试剂监测，并密切注意胃病的发展状况。\n\n",
            "4、癌症患者在各种治疗过程中，或营养严重消耗的情况下（尤其是晚期病人），因失去应激反应能力，不容易出现阳性结果。\n\n",
            "5、本试剂中含有的汞盐系以稳定的络合物状态存在，因此试验结束后的废液以填埋的方式处理即可。"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening_attention);
        initTitleBar();
        initAttentionText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("注意事项");
        // The right text is made visible, but no click listener is set on this title bar.
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.alignTitleLeft();
    }

    private void initAttentionText() {
        TextView attentionTV = (TextView) findViewById(R.id.screening_attention_tv);
        StringBuilder sb = new StringBuilder();
        // Paragraphs are appended without any separator of their own, so spacing comes only from
        // the newlines inside each string.
        for (String p : attentionParagraphs) {
            sb.append(p);
        }
        attentionTV.setText(sb.toString());
    }
}
