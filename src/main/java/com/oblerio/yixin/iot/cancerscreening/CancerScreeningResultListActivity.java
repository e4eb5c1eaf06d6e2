/*
 * Lists the session user's cancer-screening records, filters them by title as the user types, and
 * opens the detail screen for a tapped row. onCreate runs initSearch and initList before
 * loadResults, so the text watcher and the load callback can use the search field, adapter and
 * empty view. allResults holds every loaded record, while the adapter holds the subset currently
 * shown. refreshEmptyState chooses between a "no records" and a "no matches" empty view depending
 * on whether the search box has text.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.EmptyView;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CancerScreeningResult;
import com.oblerio.yixin.core.model.CancerStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Cancer screening result page
 */
public class CancerScreeningResultListActivity extends SlideAnimActivity {
    private ListView listView;
    private EditText searchEdit;
    private ResultAdapter adapter;
    private EmptyView emptyView;
    /**
     * The full unfiltered list; clearing the search box restores the adapter from it, and
     * filterResults searches only this list.
     */
    private List<CancerScreeningResult> allResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_result_list);

        setupTitleBar();
        initSearch();
        initList();
        loadResults();
    }

    private void initSearch() {
        emptyView = findViewById(R.id.cancer_screening_result_empty_view);
        searchEdit = findViewById(R.id.et_search_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query puts every loaded record back; otherwise the adapter is refilled
                // with the filter's output. Either way the empty state is recomputed, because the
                // shown set may have become empty or non-empty.
                if (TextUtils.isEmpty(s)) {
                    adapter.clear();
                    adapter.addAll(allResults);
                } else {
                    List<CancerScreeningResult> searchedPerson = filterResults(s.toString());
                    adapter.clear();
                    adapter.addAll(searchedPerson);
                }
                refreshEmptyState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Case-sensitive substring match on the title, and records with a null title never match. For
     * example, the query "Li" matches the title "Li 138" but not "li 138". An empty list gives an
     * empty result.
     */
    private List<CancerScreeningResult> filterResults(String content) {
        List<CancerScreeningResult> list = new ArrayList<>();
        if (allResults != null && !allResults.isEmpty()) {
            for (CancerScreeningResult result : allResults) {
                if (result.getTitle() != null && result.getTitle().contains(content)) {
                    list.add(result);
                }
            }
        }
        return list;
    }

    private void loadResults() {
        // Queries by the session user's name without its prefix, the same value the preview screen
        // sends with each task.
        BusinessLogic.getCancerScreeningResults(SessionStore.getNameWithoutPrefix(mActivity), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResults((List) result);
            }

            public void handleResults(List<CancerScreeningResult> results) {
                // allResults is appended to rather than replaced, and this screen loads once, from
                // onCreate. A null list leaves the adapter unchanged but still updates the empty
                // view, and a failure changes nothing on screen.
                if (results != null) {
                    adapter.clear();
                    allResults.addAll(results);
                    adapter.addAll(results);
                }
                refreshEmptyState();
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void initList() {
        listView = findViewById(R.id.cancer_screening_result_listview);
        adapter = new ResultAdapter(mActivity);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, CancerScreeningResultDetailActivity.class);
                // The whole record is passed as a Serializable extra under the key that the detail
                // screen reads.
                intent.putExtra("cancerResult", (Serializable) adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Swaps the list for the empty view when the adapter has nothing to show. An empty search box
     * means no records were loaded, so the no-screening images are used; a non-empty box means the
     * query matched nothing. Both cases center the view horizontally 75dp below the top.
     */
    private void refreshEmptyState() {
        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(searchEdit.getText())) {
                emptyView.setImageResId(R.drawable.ic_common_default_no_cancer_screening);
                emptyView.setTextImageResId(R.drawable.ic_common_default_no_cancer_screening_text);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DensityUtils.dp2px(mActivity, 75.0F);
            } else {
                emptyView.setImageResId(R.drawable.ic_common_default_no_result);
                emptyView.setTextImageResId(R.drawable.ic_common_default_no_result_txt);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin = DensityUtils.dp2px(mActivity, 75.0F);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("检测记录");
    }

    /**
     * Adapter over screening records; each row's views are cached in a holder stored in the row's
     * tag, so recycled rows skip the findViewById lookups.
     */
    private class ResultAdapter extends ListDataAdapter<CancerScreeningResult> {
        public ResultAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_cancer_screening_result_list_item, null);
                holder = new ResultViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResultViewHolder) convertView.getTag();
            }
            holder.bind(getItem(position));
            return convertView;
        }

        @Override
        protected Comparator<CancerScreeningResult> getComparator() {
            return new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareResults((CancerScreeningResult) o1, (CancerScreeningResult) o2);
                }

                public int compareResults(CancerScreeningResult a, CancerScreeningResult b) {
                    if (a.getCreateTime() > b.getCreateTime()) {
                        return -1;
                    }
                    if (a.getCreateTime() < b.getCreateTime()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Holds the views of one row, looked up once when the row is inflated.
     */
    private class ResultViewHolder {
        TextView titleView;
        TextView statusView;
        TextView timeView;
        TextView btnView;

        public ResultViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.cancer_screening_result_list_name);
            statusView = itemView.findViewById(R.id.cancer_screening_result_list_status);
            timeView = itemView.findViewById(R.id.cancer_screening_result_list_time);
            btnView = itemView.findViewById(R.id.cancer_screening_result_list_btn);
        }

        public void bind(CancerScreeningResult cancerScreeningResult) {
            titleView.setText(cancerScreeningResult.getTitle());
            timeView.setText(DateUtils.formatDateTime(cancerScreeningResult.getCreateTime()));
            // Status text comes from CancerStatus, looked up by progress. The color uses the same
            // cutoff as the detail screen: progress 2 or below gets the first color, and anything
            // above 2 gets the second.
            statusView.setText(CancerStatus.getStatusById(cancerScreeningResult.getProgress()).getStatusText());
            if (cancerScreeningResult.getProgress() <= 2) {
                statusView.setTextColor(Color.parseColor("#F6CB4A"));
            } else {
                statusView.setTextColor(Color.parseColor("#63AE74"));
            }
        }
    }
}
