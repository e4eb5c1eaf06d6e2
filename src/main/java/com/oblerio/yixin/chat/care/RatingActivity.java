/*
 * Five-star rating screen with a note. An existing Grade passed under "grade" pre-fills the note
 * and the stars. isReadOnly is true only when the intent carries "targetAccountId". Only in that
 * case are the stars clickable and the commit button shown; without it the note is disabled.
 * submitRating counts the selected stars, sends them through gradeService, and returns the
 * resulting Grade to the caller with RESULT_OK.
 */
package com.oblerio.yixin.chat.care;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.Grade;

public class RatingActivity extends SlideAnimActivity implements View.OnClickListener {
    private EditText noteInput;
    private LinearLayout starContainer;
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        initTitleBar();
        initTips();
        initNote();
        initStars();
        commitButton = (Button) findViewById(R.id.activity_rating_commit);
        commitButton.setOnClickListener(this);

        // The commit button stays visible only when "targetAccountId" is present.
        if (!isReadOnly()){
            commitButton.setVisibility(View.GONE);
        }
    }

    private void initTips(){
        TextView view = (TextView) findViewById(R.id.activity_rating_tips);
        if (!isReadOnly()){
            view.setText("为你的服务能力打分");
        }
    }

    private void initNote() {
        noteInput = (EditText) findViewById(R.id.activity_rating_et);
        // The "grade" extra is optional; without it the note starts empty.
        Grade grade = (Grade)getIntent().getSerializableExtra("grade");
        if (grade != null)
            noteInput.setText(grade.getNote());

        // Without "targetAccountId" the note cannot be edited.
        if (!isReadOnly()){
            noteInput.setEnabled(false);
            if (grade == null || TextUtils.isEmpty(grade.getNote())){
                noteInput.setHint("");
            }
        }
    }

    private void initStars() {
        starContainer = (LinearLayout) findViewById(R.id.activity_rating_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each star gets 12 dp on both sides, so neighbouring stars are 24 dp apart.
        params.leftMargin = DensityUtils.dp2px(mActivity, 12.0F);// dp 转 px
        params.rightMargin = DensityUtils.dp2px(mActivity, 12.0F); // dp 转 px
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(mActivity);
            // The tag holds the star's index, which the click handler reads back.
            star.setTag(i);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks change nothing unless "targetAccountId" is present.
                    if (!isReadOnly())
                        return;
                    int pos = (Integer) v.getTag();
                    // Stars up to the clicked one are selected and the rest are cleared; tapping
                    // the third star (pos 2) selects stars 0 to 2, which gives a score of 3.
                    for (int yy = 0; yy < starContainer.getChildCount(); yy++) {
                        starContainer.getChildAt(yy).setSelected(yy <= pos);
                    }
                }
            });
            star.setImageResource(R.drawable.selector_activity_rating_item);
            starContainer.addView(star, params);
        }

        Grade grade = (Grade)getIntent().getSerializableExtra("grade");
        if (grade != null){
            // The stored grade string must parse as an integer; that many stars are selected from
            // the left.
            int gradeValue = Integer.parseInt(grade.getGrade());
            for (int yy = 0; yy < gradeValue; yy++) {
                starContainer.getChildAt(yy).setSelected(true);
            }
        }
    }

    private void initTitleBar(){
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("");
        titleBar.alignTitleLeft();
    }

    private boolean isReadOnly(){
        // Depends only on whether the extra exists, not on its value.
        return getIntent().hasExtra("targetAccountId");
    }

    public void submitRating() {
        String score = getSelectedScore();
        // "0" means no star is selected, and then no request is sent.
        if (score.equals("0")) {
            ToastUtils.showBottom(mActivity, "您还没有打分");
            return;
        }
        Intent intent = getIntent();
        String channelId = intent.getStringExtra("channelId");
        String target = intent.getStringExtra("targetAccountId");

        // Declared final so the callback below can dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.create(mActivity,"正在提交，请稍候");
        loadingDialog.show();
        BusinessLogic.gradeService(channelId, target, score, noteInput.getText().toString(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((Grade) result);
            }

            public void handleResult(Grade grade) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "");
                finishWithGrade(grade);
            }

            @Override
            public void onFail(int recode, String redesc) {
                // On failure only the dialog is dismissed, so the rating can be submitted again.
                loadingDialog.dismiss();
            }
        });
    }

    public String getSelectedScore() {
        // Because selection always runs from the left, the count equals the highest selected index
        // plus one.
        int score = 0;
        for (int yy = 0; yy < starContainer.getChildCount(); yy++) {
            if (starContainer.getChildAt(yy).isSelected())
                score++;
        }
        return score + "";
    }

    private void finishWithGrade(Grade grade){
        Intent intent = new Intent();
        // Uses the same "grade" key that initNote and initStars read, so the caller can pass the
        // result straight back in.
        intent.putExtra("grade", grade);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_rating_commit: {
                submitRating();
                break;
            }

        }
    }
}
