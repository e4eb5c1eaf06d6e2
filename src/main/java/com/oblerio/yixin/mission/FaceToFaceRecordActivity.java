/*
 * Shows a paged list of face-to-face sign-in records, each row giving a title, a time and an
 * address. onCreate builds the list and its adapter, then runs a first load behind a dialog. Later
 * loads start from the list's own load-more callback. Both paths go through loadRecords, which
 * asks BusinessLogic for records from the adapter's current count and appends what comes back.
 * When the adapter is still empty after a load or a failure, the list's container is replaced by
 * an empty-state view.
 */
package com.oblerio.yixin.mission;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.EmptyView;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.FaceToFaceRecord;

import java.util.List;

public class FaceToFaceRecordActivity extends SlideAnimActivity {

    private LoadingDialog loadingHelper;

    private RefreshableListView listView;

    private RecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_record);
        getWindow().setBackgroundDrawable(null);
        loadingHelper = LoadingDialog.create(mActivity);

        // setupViews has to run before loadRecords, because loadRecords reads adapter.getCount()
        // and the loading helpers touch listView; in the other order both fields would still be
        // null.
        setupViews();
        loadRecords(false);
    }

    // refresh is true when the list itself requested more items
    private void loadRecords(final boolean refresh) {
        // The same refresh flag is passed to stopLoading on every callback path, so the indicator
        // that was shown is the one that gets closed.
        showLoading(refresh);
        // The adapter's item count is sent with the request: the first load sends 0, and once 20
        // records are shown a load-more call sends 20.
        BusinessLogic.fetchFaceToFaceRecords(adapter.getCount(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleRecords((List<FaceToFaceRecord>) data);
            }

            @Override
            public void onFail(final int errorCode, final String message) {
                // On failure, the message is shown and the empty-state check still runs, so a
                // failed first load ends on the placeholder.
                stopLoading(refresh);
                ToastUtils.showBottom(mActivity, "" + message);
                updateEmptyView();
            }

            public void handleRecords(final List<FaceToFaceRecord> data) {
                stopLoading(refresh);
                if (data != null) {
                    // An empty page on a load-more call only shows a toast and returns, which
                    // keeps the existing rows and skips the empty-state check. An empty first load
                    // falls through, so the placeholder can appear.
                    if (data.isEmpty() && refresh) {
                        ToastUtils.showBottom(mActivity, "没有更多了");
                        return;
                    }
                    adapter.addAll(data);
                }
                updateEmptyView();
            }
        });
    }

    private void updateEmptyView() {
        // The list's parent must be a FrameLayout or this cast throws. When no records are held,
        // every child of that parent, the list included, is removed and a centered placeholder is
        // added in their place.
        FrameLayout parent = (FrameLayout) listView.getParent();
        if (adapter.isEmpty()) {
            parent.removeAllViews();
            EmptyView emptyView = new EmptyView(mActivity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setImageResId(R.drawable.ic_common_default_no_facetoface);
            emptyView.setTextImageResId(R.drawable.ic_common_default_no_facetoface_txt);
            parent.addView(emptyView, layoutParams);
        }
    }

    /**
     * Load-more calls use the list's own footer loader, and the first load uses the modal dialog.
     */
    private void showLoading(boolean refresh) {
        if (refresh) {
            listView.startLoading();
        } else {
            loadingHelper.show();
        }
    }

    private void stopLoading(boolean refresh) {
        if (refresh) {
            listView.finishLoading(true);
        } else {
            loadingHelper.dismiss();
        }
    }

    private void setupViews() {
        initTitle();
        initListView();
    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.face_to_face_record_list_view);
        adapter = new RecordAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setLoadMoreThreshold(0);
        listView.setRefreshMode(1);
        // onLoading fires when the list asks for more items and fetches the next page with refresh
        // set to true. onRefresh only starts the list's own refresh state and fetches nothing.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.startRefresh();
            }

            @Override
            public void onLoading() {
                loadRecords(true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void initTitle() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("查看签到记录");
        titleBar.alignTitleLeft();
    }

    public class RecordAdapter extends ListDataAdapter<FaceToFaceRecord> {

        public RecordAdapter(final Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. A recycled view keeps its
            // ViewHolder in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_signed_record_list_item, null);
            }

            convertView.setId(position);
            ViewHolder viewHolder = getHolder(convertView);
            viewHolder.bind(getItem(position));
            return convertView;
        }

        /**
         * Caching the holder in the view's tag means findViewById runs once per inflated row, not
         * on every bind.
         */
        private ViewHolder getHolder(final View v) {
            Object tag = v.getTag();
            if (tag == null) {
                tag = new ViewHolder(v);
                v.setTag(tag);
            }
            return (ViewHolder) tag;
        }

        /**
         * Returning false for every position makes all rows non-clickable and non-selectable.
         */
        @Override
        public boolean isEnabled(final int position) {
            return false;
        }

        public class ViewHolder {

            private TextView nameView;
            private TextView timeView;
            private TextView addressView;

            public ViewHolder(final View v) {
                nameView = (TextView) v.findViewById(R.id.signed_record_item_name);
                timeView = (TextView) v.findViewById(R.id.signed_record_item_timestamp);
                addressView = (TextView) v.findViewById(R.id.signed_record_item_address);
            }

            /**
             * The fields are read straight from the record, and item is not checked for null.
             */
            public void bind(final FaceToFaceRecord item) {
                nameView.setText(item.getTitle());
                timeView.setText(item.getDatetime());
                addressView.setText(item.getAddress());
            }
        }
    }

}
