/*
 * Shows a doctor's resume for the account id passed in the intent. The update button and the "my
 * resume" title appear only when that id matches the logged-in account. Each onResume reloads the
 * resume, so changes made on the resume settings screen appear on return. The locally cached
 * resume is shown first, and the first entry of the server's list replaces it when the request
 * succeeds. Each field shows its value in the content colour, or a grey placeholder when empty.
 */
package com.oblerio.yixin.clinic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DocResumeInfo;
import com.oblerio.yixin.setting.DocResumeSettingActivity;

import java.util.List;

public class DocResumeActivity extends SlideAnimActivity {

    private String accountId;

    /**
     * Holds the resume last shown; it is replaced by the local copy, which may be null, and then
     * by the server's first entry.
     */
    private DocResumeInfo resumeInfo = new DocResumeInfo();

    private TextView collegeText; // 毕业院校
    private TextView majorText; // 专业
    private TextView academicText; // 学历
    private TextView workTimeText; // 工作经验时间
    private TextView workExperienceText; // 工作经历
    private TextView awardText; // 荣誉奖励

    private TextView updateResumeButton; // 更新简历

    private TitleBar headerBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_resume);

        if (getIntent() != null) {
            // A missing extra leaves accountId null, which compares unequal to the logged-in
            // account and gives the read-only view.
            accountId = getIntent().getStringExtra("accountId");
        }

        // The title bar must exist before initViews, which sets its title.
        initHeader();

        initViews();
    }

    private void initHeader() {
        headerBar = new TitleBar(mActivity);
        headerBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String resultMsg) {
        super.onActionArrived(action, resultMsg);
    }

    public void initViews() {
        collegeText = (TextView) findViewById(R.id.tv_college);
        majorText = (TextView) findViewById(R.id.tv_major);
        academicText = (TextView) findViewById(R.id.tv_academic);
        workTimeText = (TextView) findViewById(R.id.tv_work_time);
        workExperienceText = (TextView) findViewById(R.id.tv_work_experience);
        awardText = (TextView) findViewById(R.id.tv_award_experience);

        updateResumeButton = (TextView) findViewById(R.id.tv_update_resume);

        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            updateResumeButton.setVisibility(View.VISIBLE);
            headerBar.setTitle("我的简历");
        }
        else {
            updateResumeButton.setVisibility(View.GONE);
            headerBar.setTitle("Ta的简历");
        }

        updateResumeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DocResumeSettingActivity.class);
                // No result is awaited; onResume reloads the resume when this screen returns.
                startActivity(intent);
            }
        });
    }

    private void loadResume() {
        // The cached copy gives an immediate display before the network request below is made.
        DocResumeInfo resume = BusinessLogic.getDocResumeInfoFromLocal(accountId);

        resumeInfo = resume;

        // Without a cached resume, the fields keep their layout defaults until the server answers.
        if (resume != null) {
            showResume(resume);
        }

        BusinessLogic.requestDocResumes(accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // The callback result is cast to a list of resumes; the element type is not
                // checked at run time.
                List<DocResumeInfo> resumes = (List<DocResumeInfo>) result;

                onResumeListLoaded(resumes);
            }

            // Failure is ignored, leaving whatever the local copy showed.
            @Override
            public void onFail(int code, String msg) {
            }

            protected void onResumeListLoaded(List<DocResumeInfo> resumes) {
                if (resumes != null) {
                    // Only the first resume in the list is used; an empty or null list changes
                    // nothing.
                    if (resumes.size() > 0) {
                        resumeInfo = resumes.get(0);
                        showResume(resumeInfo);
                    }
                }
            }
        });
    }

    private void showResume(DocResumeInfo resumeInfo) {
        if (!TextUtils.isEmpty(resumeInfo.getUniversityName())) {
            collegeText.setText(resumeInfo.getUniversityName());
            collegeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            collegeText.setText("无");
            collegeText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        if (!TextUtils.isEmpty(resumeInfo.getMajor())) {
            majorText.setText(resumeInfo.getMajor());
            majorText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            majorText.setText("无");
            majorText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        if (!TextUtils.isEmpty(resumeInfo.getDegree())) {
            academicText.setText(resumeInfo.getDegree());
            academicText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            academicText.setText("无");
            academicText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        // Work time is shown only when a from date exists; an end date on its own shows 无.
        if (!TextUtils.isEmpty(resumeInfo.getFromDate())) {
            String workTimeRange = "";

            // With no end date the range is open-ended: a from date X shows as X--至今, and with an
            // end date Y it shows as X至Y.
            if (TextUtils.isEmpty(resumeInfo.getEndDate())) {
                workTimeRange = resumeInfo.getFromDate() + "--至今";
            }
            else {
                workTimeRange = resumeInfo.getFromDate() + "至" + resumeInfo.getEndDate();
            }

            workTimeText.setText(workTimeRange);
            workTimeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            workTimeText.setText("无");
            workTimeText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        if (!TextUtils.isEmpty(resumeInfo.getExperence())) {
            workExperienceText.setText(resumeInfo.getExperence());
            workExperienceText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            workExperienceText.setText("无");
            workExperienceText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }

        if (!TextUtils.isEmpty(resumeInfo.getAwards())) {
            awardText.setText(resumeInfo.getAwards());
            awardText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
        }
        else {
            awardText.setText("无");
            awardText.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume rather than in onCreate, so returning from the settings screen
        // refreshes the fields.
        loadResume();
    }
}
