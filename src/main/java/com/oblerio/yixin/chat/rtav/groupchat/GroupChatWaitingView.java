/*
 * Drives a call waiting screen that is already part of the activity's layout. The constructor
 * looks up the caller's avatar and name views, the answer and reject buttons, a grid of other
 * participants and a tips label, then starts a looping dot animation on the label. showUser fills
 * in the caller from cached user info or from an asynchronous fetch. setActors replaces the grid's
 * account list, and ActorsAdapter loads each cell's avatar in the same cached-or-fetched way. The
 * buttons forward taps to the listeners given to setClickListeners, and hiding the root with GONE
 * stops the animation.
 */
package com.oblerio.yixin.chat.rtav.groupchat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.Arrays;
import java.util.List;

public class GroupChatWaitingView {

    private View rootView;
    private SimpleDraweeView headImage;
    private TextView userName;
    private View rejectButton;
    private View answerButton;
    private GridView actorsGrid;
    private ActorsAdapter adapter;
    private TextView tipsText;
    private Activity activity;
    private View.OnClickListener answerListener;
    private View.OnClickListener rejectListener;
    /**
     * Four frames picked by the animator value modulo their count; each is three characters long,
     * so the suffix length stays constant.
     */
    private String[] dotFrames = {"   ", ".  ", ".. ", "..."};
    /**
     * Shared by startDotAnimation, startAnimation and stopAnimation; it is null only until
     * initViews creates it.
     */
    ValueAnimator animator;

    /**
     * Views are looked up in the activity's whole content, so the layout holding these ids must
     * already be set on the activity before the constructor runs.
     */
    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    public GroupChatWaitingView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootView = findView(R.id.view_rtav_group_chat_waiting_root_view);
        headImage = (SimpleDraweeView) findView(R.id.iv_rtav_group_chat_waiting_user_head_img);
        userName = (TextView) findView(R.id.tv_rtav_group_chat_waiting_user_name);
        rejectButton = findView(R.id.ll_rtav_group_chat_waiting_receive_side_reject);
        answerButton = findView(R.id.ll_rtav_group_chat_waiting_receive_side_answer);
        actorsGrid = (GridView) findView(R.id.grid_view_rtav_group_chat_waiting_actors);
        tipsText = (TextView) findView(R.id.tv_rtav_group_chat_waiting_tips);
        adapter = new ActorsAdapter(activity, actorsGrid);
        actorsGrid.setAdapter(adapter);
        // The wrappers read the listener fields at tap time, so listeners set later through
        // setClickListeners take effect without rebinding the buttons.
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerListener.onClick(v);
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectListener.onClick(v);
            }
        });
        // Order matters: the animation captures the tips text as its prefix and fitTextWidth
        // measures it while the label still holds the unmodified text; only afterwards does
        // startAnimation begin rewriting it.
        startDotAnimation();
        fitTextWidth(tipsText);
        startAnimation();
    }

    // Appends a cycling "..." to the tips text.
    private void startDotAnimation() {

        // Animates 0 through 4 over two seconds, forever. Value 4 maps to frame 4 % 4 = 0, the
        // blank frame, so the end of one cycle and the start of the next both show no dots; value
        // 2, for example, shows the prefix plus ".. ".
        animator = ValueAnimator.ofInt(0, 4).setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Captured once, so any later change to the tips text is overwritten by prefix plus frame
        // on the next update.
        final String prefix = tipsText.getText().toString();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                tipsText.setText(prefix + dotFrames[value % dotFrames.length]);
            }
        });
    }

    private void startAnimation() {
        animator.start();
    }

    private void stopAnimation() {
        // The isStarted check makes a second call, or a call when the animator is not running, a
        // no-op.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    // Fixes the view width to the text plus three dots so the animation does not resize it.
    private void fitTextWidth(TextView textView) {
        // Three dots are the longest frame the animation appends, so measuring with them reserves
        // that room up front. The float width is truncated, so 120.7 px becomes 120.
        String text = textView.getText().toString() + "...";
        TextPaint paint = textView.getPaint();
        float width = paint.measureText(text);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = (int) width;
        textView.setLayoutParams(params);
    }

    private class ActorsAdapter extends AsyncListAdapter<String> {

        public ActorsAdapter(Context context, AbsListView gridView) {
            super(context, gridView);
        }

        /**
         * Creates a holder the first time a cell view is seen and caches it in the view tag, so
         * recycled cells skip the findViewById lookup.
         */
        private ActorViewHolder getHolder(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof  ActorViewHolder) {
                return (ActorViewHolder) tag;
            } else {
                ActorViewHolder holder = new ActorViewHolder(view);
                view.setTag(holder);
                return holder;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the inflater applies no layout params from the
                // item's root; recycled convertViews skip this step.
                convertView = mInflater.inflate(R.layout.grid_view_item_rtav_group_chat_waiting_actors_head_image, null);
            }

            String account = getItem(position);
            getHolder(convertView).bind(account);

            return convertView;
        }

        class ActorViewHolder {
            SimpleDraweeView avatar;

            public ActorViewHolder(View view) {
                avatar = view.findViewById(R.id.rtav_group_chat_waiting_actors_head_image);
            }

            public void bind(String account) {
                loadAvatar(account);
            }

            private void loadAvatar(String account) {

                // One pixel size, resolved from the 40 size dimension, used as both width and
                // height for every load in this holder.
                int fixedSize = mContext.getResources().getDimensionPixelSize(R.dimen.common_size_40);
                UserInfo userInfo = BusinessLogic.getUserInfo(account);
                // A cache miss starts an asynchronous fetch for just this account; only the first
                // entry of the result list is used.
                if (userInfo == null) {
                    BusinessLogic.fetchUserInfos(new String[] {account}, new ResultCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            applyAvatar((List<UserInfo>) result);
                        }

                        public void applyAvatar(List<UserInfo> result) {

                            // A null or empty result falls back to the default head image instead
                            // of leaving the cell unset.
                            if (result != null && !result.isEmpty()) {
                                String url = ChatMessageUtils.getMediumImageUrl(result.get(0).getAccountImage());
                                GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
                                // Corner radius of 4 dp converted to pixels; the placeholder shows
                                // until the URL load completes.
                                hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dp2px(mContext, 4)));
                                hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image_doc);

                                FrescoImageLoader.loadUrl(url, avatar, fixedSize, fixedSize);
                            } else {
                                FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc, avatar, null, fixedSize, fixedSize, null);
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            // A failed fetch shows the same default image as an empty result.
                            FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc, avatar, null, fixedSize, fixedSize, null);
                        }
                    });
                } else {

                    // Cached path: the same rounding, placeholder and size as the fetched path,
                    // applied without waiting.
                    String url = ChatMessageUtils.getMediumImageUrl(userInfo.getAccountImage());
                    GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
                    hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dp2px(mContext, 4)));
                    hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image_doc);
                    FrescoImageLoader.loadUrl(url, avatar, fixedSize, fixedSize);
                }
            }
        }
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
        // Only GONE cancels the animation; INVISIBLE leaves it running.
        if (visibility == View.GONE) {
            stopAnimation();
        }
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    /**
     * Uses cached info when present, otherwise fetches it; on fetch failure or an empty result the
     * avatar and name stay as they were.
     */
    public void showUser(String account) {
        UserInfo inv = BusinessLogic.getUserInfo(account);
        if (inv != null) {
            // The caller's image comes from getImageUrl, while grid cells use getAccountImage.
            FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(BusinessLogic.getUserInfo(account).getImageUrl()), headImage);
            userName.setText(inv.getUserName());
        } else {
            BusinessLogic.fetchUserInfos(new String[]{account}, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    showUsers((List<UserInfo>) result);
                }

                public void showUsers(List<UserInfo> list) {
                    if (list == null || list.isEmpty()) {
                        return;
                    }

                    FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(list.get(0).getImageUrl()), headImage);
                    userName.setText(list.get(0).getUserName());
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    public void setClickListeners(View.OnClickListener answerListener, View.OnClickListener rejectListener) {
        this.answerListener = answerListener;
        this.rejectListener = rejectListener;
    }

    /**
     * Replaces the grid's accounts instead of appending; the order and any duplicates in actors
     * are kept, and a null array throws from Arrays.asList.
     */
    public void setActors(String[] actors) {
        List<String> data = Arrays.asList(actors);
        adapter.getData().clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reflects the current grid contents as filled by setActors.
     */
    public List<String> getActors() {
        return adapter.getData();
    }
}
