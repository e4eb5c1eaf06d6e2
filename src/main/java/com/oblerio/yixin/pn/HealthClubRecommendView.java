/*
 * Shows a list of recommended clubs with a checkbox on each row and sends the checked account ids
 * to PublicNumberManager.fetchPublicNumbers when the footer button is pressed. The rows and the
 * join action share one list, selectedAccountIds. Each row's checkbox listener adds or removes its
 * id, and joinSelectedClubs reads the list. A loading dialog covers the request. The constructor
 * finds its views through activity.findViewById, so the activity's content view must already hold
 * the root, list and tips views.
 */
package com.oblerio.yixin.pn;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.publicnumber.PublicNumberManager;

import java.util.ArrayList;
import java.util.List;

public class HealthClubRecommendView {

    private Activity activity;
    private LoadingDialog loadingDialog;
    private ListView listView;
    private HealthClubAdapter adapter;
    /**
     * Shared by every row's checkbox listener and joinSelectedClubs. The contains checks before
     * add and remove keep each id in the list at most once.
     */
    private List<String> selectedAccountIds = new ArrayList<>();
    private View rootView;

    /**
     * Call only after the activity has set its content view, because initViews looks up views on
     * the activity and would get null otherwise.
     */
    public HealthClubRecommendView(Activity activity) {
        this.activity = activity;
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        rootView = findView(R.id.health_club_recommend_list_root);

        listView = (ListView) findView(R.id.health_club_recommend_list);
        adapter = new HealthClubAdapter(activity, listView);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(createFooterView());
        listView.setAdapter(adapter);

        TextView tipsView = (TextView) findView(R.id.view_recommend_tips);
        tipsView.setText("你可能感兴趣的健康俱乐部");
    }

    private View createFooterView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_activity_health_club_recommend_button, null);
        View child = v.findViewById(R.id.view_health_club_recommend_one_key_add);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinSelectedClubs();
            }
        });
        return v;
    }

    private void joinSelectedClubs() {
        // With nothing checked, a toast is shown and no request is made.
        if (!selectedAccountIds.isEmpty()) {
            loadingDialog.show();

            // Both outcomes dismiss the dialog, and only success shows a message. The selection is
            // not cleared afterwards, so pressing the button again sends the same ids.
            PublicNumberManager.fetchPublicNumbers(activity, selectedAccountIds, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtils.showBottom(activity, "成功加入俱乐部");
                    loadingDialog.dismiss();
                }

                @Override
                public void onFail(int errorCode, String desc) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastUtils.showBottom(activity, "请选择要加入的健康俱乐部");
        }
    }

    /**
     * Replaces the rows, but selectedAccountIds is not reset, so ids bound from earlier data stay
     * selected even if their clubs are no longer listed.
     */
    public void showClubs(List<PublicNumber> data) {
        adapter.clear();
        adapter.addAll(data);
    }

    public class HealthClubAdapter extends AsyncListAdapter<PublicNumber> {

        public HealthClubAdapter(Context c, AbsListView view) {
            super(c, view);
        }

        /**
         * Reuses the holder cached in a recycled row's tag and builds one only for a fresh view or
         * a tag of another type.
         */
        private HealthClubViewHolder getHolder(View v) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof HealthClubViewHolder)) {
                tag = new HealthClubViewHolder(v);
                v.setTag(tag);
            }
            return (HealthClubViewHolder) tag;
        }

        @Override
        public View getView(int position, View v, ViewGroup group) {
            if (v == null) {
                v = mInflater.inflate(R.layout.view_activity_health_club_recommend_list_item, null);
            }
            v.setId(position);

            getHolder(v).bind(getItem(position));

            return v;
        }

        public class HealthClubViewHolder {
            private SimpleDraweeView headImage;
            private TextView nameView;
            private TextView descView;
            private CheckBox checkBox;

            public HealthClubViewHolder(View v) {
                headImage = (SimpleDraweeView) v.findViewById(R.id.health_club_recommend_list_item_head_image);
                nameView = (TextView) v.findViewById(R.id.health_club_recommend_list_item_name);
                descView = (TextView) v.findViewById(R.id.health_club_recommend_list_item_desc);
                checkBox = (CheckBox) v.findViewById(R.id.health_club_recommend_list_item_checkbox);
            }

            /**
             * Requires n.getBasicInfo() to be non-null, since the image, name and description all
             * come from it.
             */
            public void bind(final PublicNumber n) {
                headImage.setImageURI(n.getBasicInfo().getImageUrl());
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PublicNumberUtils.startPublicNumberDetailActivity(activity, n.getAccountId());
                    }
                });
                nameView.setText(n.getBasicInfo().getUserName());
                String desc = n.getBasicInfo().getAccountFuncDesc();
                descView.setText(desc);

                // The new listener is installed before setChecked, so the call below updates the
                // selection for this item rather than for whatever item the recycled row showed
                // before.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        String id = n.getAccountId();
                        if (checked) {
                            if (!selectedAccountIds.contains(id)) selectedAccountIds.add(id);
                        } else {
                            if (selectedAccountIds.contains(id)) selectedAccountIds.remove(id);
                        }
                    }
                });
                // Every bind checks the row again. A club that was unchecked and then scrolled out
                // and back into view becomes selected again.
                checkBox.setChecked(true);
                // Needed when the box was already checked: setChecked(true) then changes nothing
                // and the listener does not fire, so the id is added here directly.
                if (!selectedAccountIds.contains(n.getAccountId())) selectedAccountIds.add(n.getAccountId());
            }
        }
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
