/*
 * Drives the tag row of the create-feed screen's Eka video section, with views looked up in the
 * host activity's already set layout, and tapping the row opens a single-choice list of tag names.
 * The names are fetched once through BusinessLogic.fetchTagList and cached in tagNames, while a
 * failed fetch stores a built-in list instead. A chosen tag is shown as the row's right text in
 * the blue color, and getTypeText reads that text back.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;

import java.util.List;

public class EkaVideoTypeSelector {

    private Activity activity;

    private View rootView;

    private SettingItem typeItem;

    /**
     * Null means no tag list is cached yet; once set, by a non-empty fetch result or by the
     * failure fallback, later taps reuse it and never fetch again.
     */
    private String[] tagNames = null;

    public EkaVideoTypeSelector(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    /**
     * Requires the activity's content view to be set before this class is constructed, because
     * every view comes from activity.findViewById.
     */
    private void initViews() {
        rootView = findView(R.id.create_feed_apply_eka_video_root_view);
        typeItem = (SettingItem) findView(R.id.setting_item_eka_video_type);
        typeItem.setLeftIconVisibility(View.VISIBLE);
        typeItem.setLeftText("选择标签");
        typeItem.setLeftIcon(R.drawable.ic_create_feed_eka_video_type);
        typeItem.setRightArrow(true);
        typeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTagsAndPick();
            }
        });
    }

    /**
     * The list adapter is built from tagNames, so the position handed to the listener indexes that
     * same array; tapping an item dismisses every CustomAlertDialog first, and the cancel button's
     * handler is empty.
     */
    private void showTagPicker(final SingleChoiceAdapter.OnChoiceSelectedListener listener) {
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity);
        adapter.setItems(tagNames);
        CustomAlertDialog.showListDialog(activity, R.string.chose_operation, adapter, R.string.cancel, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomAlertDialog.dismissAll();
                if (listener != null) {
                    listener.onChoiceSelected(position);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, true);
    }

    private void loadTagsAndPick() {
        if (tagNames == null) {
            BusinessLogic.fetchTagList(new ResultCallback<List<String>>() {
                @Override
                public void onSuccess(List<String> data) {
                    handleTagList(data);
                }

                // A null or empty result leaves tagNames null and opens no picker, so the next tap
                // on the row fetches again.
                private void handleTagList(List<String> tagList) {
                    if (tagList != null && !tagList.isEmpty()) {
                        tagNames = tagList.toArray(new String[tagList.size()]);
                        showTagPicker(new SingleChoiceAdapter.OnChoiceSelectedListener() {
                            @Override
                            public void onChoiceSelected(int which) {
                                String tagName = tagNames[which];
                                typeItem.setRightText(tagName);
                                typeItem.setRightTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                            }
                        });
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // On failure a fixed set of three tags is cached and shown, so later taps use
                    // it without retrying the fetch.
                    tagNames = new String[]{"辟谣科普", "热点解析", "医学快讯"};
                    showTagPicker(new SingleChoiceAdapter.OnChoiceSelectedListener() {
                        @Override
                        public void onChoiceSelected(int which) {
                            String tagName = tagNames[which];
                            typeItem.setRightText(tagName);
                            typeItem.setRightTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                        }
                    });
                }
            });
        } else {
            showTagPicker(new SingleChoiceAdapter.OnChoiceSelectedListener() {
                @Override
                public void onChoiceSelected(int which) {
                    String tagName = tagNames[which];
                    typeItem.setRightText(tagName);
                    typeItem.setRightTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
                }
            });
        }
    }

    /**
     * Empty or null text is ignored, keeping whatever the row already shows.
     */
    public void setTypeText(String typeText) {
        if (!TextUtils.isEmpty(typeText)) {
            typeItem.setRightText(typeText);
            typeItem.setRightTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
        }
    }

    /**
     * Only the text is cleared; the blue text color set on selection stays.
     */
    public void clearTypeText() {
        typeItem.setRightText(null);
    }

    public String getTypeText() {
        return typeItem.getRightText();
    }

    public void setRootVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

}
