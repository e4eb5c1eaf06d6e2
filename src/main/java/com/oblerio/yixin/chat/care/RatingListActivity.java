/*
 * Shows the grades a target account has received, loaded once with QueryAllGradeForTargetRequest.
 * It opens RatingActivity in two ways: from the title bar as a form for a new grade, and from a
 * row to show that grade. A grade returned by the form is inserted at the top of the list without
 * reloading. The empty view is refreshed after the load and after each insertion.
 */
package com.oblerio.yixin.chat.care;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.Grade;
import com.oblerio.yixin.core.request.QueryAllGradeForTargetRequest;

import org.json.JSONObject;

/**
 * 评价列表: 目标账户收到的所有评分, 点击查看评价详情; 标题栏的评价按钮打开评分表单
 */
public class RatingListActivity extends SlideAnimActivity {

    /**
     * Pairs the form launched from the title bar with its result in onActivityResult.
     */
    private static final int REQUEST_RATE = 100;

    private RatingAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_list);
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("评价");
        titleBar.setRightText(getString(R.string.rating_list_rate));
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 带targetAccountId, RatingActivity是评分表单
                Intent intent = new Intent(mActivity, RatingActivity.class);
                // Both extras are copied from this screen's own launching intent.
                intent.putExtra("channelId", getIntent().getStringExtra("channelId"));
                intent.putExtra("targetAccountId", getIntent().getStringExtra("targetAccountId"));
                startActivityForResult(intent, REQUEST_RATE);
            }
        });
        emptyView = findViewById(R.id.activity_rating_list_empty);
        ListView listView = (ListView) findViewById(R.id.activity_rating_list_view);
        adapter = new RatingAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 不带targetAccountId, RatingActivity只展示这条评价
                Intent intent = new Intent(mActivity, RatingActivity.class);
                // The grade travels as a serializable extra, the same form in which the result
                // path reads a new grade back.
                intent.putExtra("grade", adapter.getItem(position));
                startActivity(intent);
            }
        });
        loadGrades(getIntent().getStringExtra("targetAccountId"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed form (RESULT_OK) for REQUEST_RATE is handled. Its grade goes in at
        // index 0, so the newest rating shows first.
        if (requestCode == REQUEST_RATE && resultCode == Activity.RESULT_OK) {
            adapter.add(0, (Grade) data.getSerializableExtra("grade"));
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void loadGrades(String targetAccountId) {
        new QueryAllGradeForTargetRequest(mActivity, new ResultCallback<JSONObject>() {
            @Override
            public void onResult(int errorCode, String msg, JSONObject dataPackage) {
                // On failure the list keeps what it had and only the message is logged. The
                // concatenation turns a null message into the text "null".
                if (errorCode == 0 && dataPackage != null) {
                    // A missing gradeList field parses as "[]", which adds nothing.
                    adapter.addAll(JSON.parseArray(dataPackage.optString("gradeList", "[]"), Grade.class));
                } else {
                    Logger.logDebug("RatingListActivity", msg + "");
                }
                // Runs on both branches, so a failed first load still shows the empty view.
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }).execute(targetAccountId);
    }

    private class RatingAdapter extends ListDataAdapter<Grade> {

        RatingAdapter() {
            super(mActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_rating_list_item, parent, false);
            }
            Grade grade = getItem(position);
            // A grade that is not a number leaves stars at 0, which shows five empty stars.
            int stars = 0;
            try {
                stars = Integer.parseInt(grade.getGrade());
            } catch (NumberFormatException e) {
            }
            StringBuilder builder = new StringBuilder();
            // Always five characters. For example, grade "3" gives ★★★☆☆; values above 5 fill all
            // five, and negative values fill none.
            for (int i = 0; i < 5; i++) {
                builder.append(i < stars ? '★' : '☆');
            }
            ((TextView) convertView.findViewById(R.id.rating_list_item_grade)).setText(builder);
            ((TextView) convertView.findViewById(R.id.rating_list_item_note)).setText(grade.getNote());
            return convertView;
        }
    }
}
