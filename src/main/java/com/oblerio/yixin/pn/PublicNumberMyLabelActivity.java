/*
 * Lists the labels of a health club public account and lets the user follow or unfollow each one.
 * onCreate reuses the questionnaire page layout, reads the PublicNumber from the intent and
 * fetches the labels. A non-empty result fills the adapter's list, shows the divider views and
 * attaches the adapter. Each row's button reflects whether the label's follow flag is "1". A tap
 * asks for confirmation, then sends the label name to the follow or unfollow service. On success
 * the flag is updated, the button is restyled and the list is refreshed.
 */
package com.oblerio.yixin.pn;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.model.HealthClubLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 我的标签
 */
public class PublicNumberMyLabelActivity extends SlideAnimActivity {

    private ListView labelListView;
    private LabelAdapter adapter;

    /** 公众号对象 */
    private PublicNumber publicNumber;
    private List<HealthClubLabel> labels = new ArrayList<HealthClubLabel>();

    /** 打开加载页面 */
    private LoadingDialog loadingDialog;

    private ImageView topLine = null;
    private ImageView bottomLine = null;
    private View topWhiteView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shared with the questionnaire page; the list, divider and button ids
        // below are looked up in it.
        setContentView(R.layout.activity_public_number_my_questionnaire);

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        initTitleBar();
        // Views are looked up before loadLabels, because its callback changes their visibility and
        // attaches the adapter.
        initViews();

        topLine = (ImageView) findViewById(R.id.iv_top_line);
        topWhiteView = (View)findViewById(R.id.view_top_white);
        bottomLine = (ImageView) findViewById(R.id.iv_bottom_line);

        if (getIntent() != null) {
            publicNumber = (PublicNumber) getIntent().getSerializableExtra("publicNumber");
        }

        loadLabels();
    }

    /**
     * TitleBar
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("我的标签");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        labelListView = (ListView) findViewById(R.id.activity_health_club_my_questionnaire_list_view);
        adapter = new LabelAdapter(mActivity);
        // labels now points at the adapter's own list, so addAll in onLabelsLoaded fills the
        // adapter directly; the ArrayList from the declaration is dropped.
        labels = adapter.getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadLabels() {
        if (publicNumber != null) {
            // The dialog is shown only when a request is actually sent; both callbacks dismiss it.
            loadingDialog.show();
            BusinessLogic.fetchHealthClubLabels(publicNumber.getBasicInfo().getAccountId(), new ResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    List<HealthClubLabel> labels = (List<HealthClubLabel>) result;
                    onLabelsLoaded(labels);
                }

                public void onLabelsLoaded(List<HealthClubLabel> labels) {
                    loadingDialog.dismiss();
                    // With no labels, the dividers keep their layout visibility, no adapter is
                    // attached and no message is shown.
                    if (labels != null && !labels.isEmpty()) {
                        topLine.setVisibility(View.VISIBLE);
                        topWhiteView.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                        PublicNumberMyLabelActivity.this.labels.addAll(labels);
                        // The adapter is attached only after its list holds the loaded labels.
                        labelListView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "网络异常" : msg);
                }
            });

        }
    }

    /**
     * Rows, and so their buttons, exist only after loadLabels succeeded, and that needed a
     * non-null publicNumber.
     */
    private void followLabel(final Button button, final HealthClubLabel label) {
        loadingDialog.show();
        // Following sends the label name through followServiceTag.
        BusinessLogic.followServiceTag(publicNumber.getBasicInfo().getAccountId(), label.getName(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                onFollowed(jsonObject);
            }

            public void onFollowed(JSONObject jsonObject) {
                loadingDialog.dismiss();
                // "1" is the value bindButton treats as followed. The button is also restyled
                // directly to match what bindButton would set.
                label.setFollowFlag("1");
                adapter.notifyDataSetChanged();
                button.setText("取消关注");
                button.setBackgroundDrawable(mActivity.getResources().getDrawable(
                        R.drawable.bg_health_club_review_questionnaire));
                ToastUtils.showBottom(mActivity, "关注成功");
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "关注失败");
            }
        });
    }

    private void unfollowLabel(final Button button, final HealthClubLabel label) {
        loadingDialog.show();
        // Unfollowing sends the label name through unfollowServiceTag.
        BusinessLogic.unfollowServiceTag(publicNumber.getBasicInfo().getAccountId(), label.getName(), new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                JSONObject jsonObject = (JSONObject) result;
                onUnfollowed(jsonObject);
            }

            public void onUnfollowed(JSONObject jsonObject) {
                loadingDialog.dismiss();
                // Any value other than "1" counts as not followed, so an empty string resets the
                // label.
                label.setFollowFlag("");
                adapter.notifyDataSetChanged();
                button.setText("关注");
                button.setBackgroundDrawable(mActivity.getResources().getDrawable(
                        R.drawable.bg_health_club_fill_questionnaire));
                ToastUtils.showBottom(mActivity, "取消关注成功");
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "取消关注失败");
            }
        });
    }

    private class LabelAdapter extends ListDataAdapter<HealthClubLabel> {

        public LabelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            LabelViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_health_club_my_questionnaire, parent, false);
                holder = new LabelViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LabelViewHolder) convertView.getTag();
            }
            HealthClubLabel label = (HealthClubLabel) getItem(position);
            holder.bind(label);
            return convertView;
        }

        /**
         * The click listener is replaced on every bind, so a recycled button always acts on the
         * label currently shown. A null label leaves the button unchanged.
         */
        private void bindButton(final Button button, final HealthClubLabel label) {
            if (label != null) {
                // Calling equals on the constant means a null flag is treated as not followed.
                if ("1".equals(label.getFollowFlag())) {
                    button.setText("取消关注");
                    button.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_health_club_review_questionnaire));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFollowClick(button, label, false);
                        }
                    });
                } else {
                    button.setText("关注");
                    button.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_health_club_fill_questionnaire));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFollowClick(button, label, true);
                        }
                    });
                }
            }
        }

        /**
         * Confirming runs follow or unfollow for this button and label; the null cancel listener
         * means cancelling does nothing more.
         */
        private void onFollowClick(final Button button, final HealthClubLabel label, final boolean follow) {
            CustomAlertDialog.showConfirmDialog(
                    mActivity,
                    "提示",
                    follow ? "是否关注?" : "是否取消关注",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (follow) {
                                followLabel(button, label);
                            } else {
                                unfollowLabel(button, label);
                            }
                        }
                    },
                    null
            );
        }

        /**
         * Holds the name text and the action button of one row, so binding needs no view lookups.
         */
        class LabelViewHolder {
            private TextView nameText;
            private Button actionButton;

            public LabelViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.tv_questionnaire_name);
                actionButton = (Button) convertView.findViewById(R.id.tv_review_or_fill_questionnaire);
            }

            public void bind(HealthClubLabel label) {
                nameText.setText(label.getName());
                bindButton(actionButton, label);
            }
        }

    }
}
