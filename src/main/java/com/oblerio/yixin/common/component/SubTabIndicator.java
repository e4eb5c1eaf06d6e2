/*
 * Draws a sliding underline beneath a row of sub-tabs, acting both as the tab callback for
 * AbsSubTabFragmentActivity and as the size listener of the tab layout. The activity supplies the
 * tab count and the TabHost through callbacks. The layout size then sets the indicator width to
 * one tab's share and drives a TranslateAnimation measured in fractions of the parent width.
 * lastOffset remembers the previous tab center, so each move starts where the last one ended.
 */
package com.oblerio.yixin.common.component;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;
import com.oblerio.yixin.common.utils.Logger;

public class SubTabIndicator implements AbsSubTabFragmentActivity.TabCallback, TabIndicatorLayout.SizeChangedListener {

    private Activity activity;

    protected int tabCount;

    protected TabIndicatorLayout indicatorLayout;

    protected View indicatorView;

    private float lastOffset;

    private TabHost tabHost;

    public SubTabIndicator(Activity activity) {
        this.activity = activity;
        initViews();
        this.indicatorLayout.setOnSizeChangedListener(this);
    }

    public View findView(int id) {
        return this.activity.findViewById(id);
    }

    private void initViews() {
        this.indicatorLayout = (TabIndicatorLayout) findView(R.id.tabs_layout);
        this.indicatorView = findView(R.id.sub_tab_indicator);
    }

    /**
     * A size change first recomputes the width and then re-centers on the current tab, which needs
     * tabCount and tabHost to be set already.
     */
    @Override
    public void onSizeChanged() {
        updateIndicatorWidth();
        onTabsAdded();
    }

    /**
     * 调整指示器的宽度
     */
    protected void updateIndicatorWidth() {
        // One tab's share of the layout width, so 720 px over 3 tabs gives 240 px; this needs a
        // non-zero tabCount from onTabCountChanged.
        int indicatorWidth = this.indicatorLayout.getWidth() / this.tabCount;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.indicatorView.getLayoutParams();
        // Builds new params when the view has none; otherwise only the width is changed.
        if (params == null) {
            params = new LinearLayout.LayoutParams(indicatorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            params.width = indicatorWidth;
        }
        this.indicatorView.setLayoutParams(params);
    }

    @Override
    public View createIndicatorView(AbsSubTabFragmentActivity.TabInfo tabInfo) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        TextView indicatorTextView = (TextView) inflater.inflate(getTabLayoutId(), null);
        String text = tabInfo.getIndicatorText();
        // A tab with no indicator text shows its index as its label.
        if (TextUtils.isEmpty(text)) {
            indicatorTextView.setText(String.valueOf(tabInfo.getIndex()));
        } else {
            indicatorTextView.setText(text);
        }
        return indicatorTextView;
    }

    @Override
    public void onTabCountChanged(int tabCount) {
        this.tabCount = tabCount;
    }

    @Override
    public void onTabHostReady(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    @Override
    public void onTabsAdded() {
        postIndicatorUpdate(0);
    }

    /**
     * Posts the move to the TabHost's message queue, so it runs after the current call returns and
     * reads the current tab at that moment.
     */
    private void postIndicatorUpdate(final long duration) {
        this.tabHost.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIndicatorToTab(tabHost.getCurrentTab());
            }
        }, duration);
    }

    @Override
    public void onTabSelected(int tabIndex) {
        animateIndicatorToTab(tabIndex);
    }

    /**
     * Restoring a tab jumps there with zero duration instead of sliding.
     */
    @Override
    public void onTabRestored(int tabIndex) {
        moveIndicator(tabIndex, 0);
    }

    private void animateIndicatorToTab(int tabIndex) {
        moveIndicator(tabIndex, 200);
    }

    /**
     * Passes the layout's pixel width as the divisor so the indicator's pixel half-width can be
     * turned into a parent fraction, then stores the new center for the next move.
     */
    private void moveIndicator(int tabIndex, int duration) {
        int tabIndicatorWidth = this.indicatorLayout.getRight() - this.indicatorLayout.getLeft();
        float tabCenterOffset = tabCenterOffset(tabIndex);

        animateIndicatorTranslation(this.indicatorView, tabIndicatorWidth,
                this.lastOffset, tabCenterOffset, 0, duration);
        this.lastOffset = tabCenterOffset;
    }

    /**
     * Returns a tab's center as a fraction of the parent width: with 4 tabs, tab 2 gives
     * 2*0.25+0.125 = 0.625.
     */
    private float tabCenterOffset(int tabIndex) {
        float tabWidth = 1f / this.tabCount;
        return tabIndex * tabWidth + tabWidth / 2;
    }

    /**
     * Turns center fractions into left-edge fractions by subtracting half the indicator width
     * divided by divisor. A 180 px indicator in a 720 px layout gives 90/720 = 0.125, so tab 0 of
     * 4 moves to 0.125-0.125 = 0. If the indicator has no width yet, nothing is subtracted, and
     * the vertical position stays at 0.
     */
    public void animateIndicatorTranslation(View indicatorView, int divisor, float prevOffset, float newOffset,
                                            float offset, int duration) {
        float width = indicatorView.getRight() - indicatorView.getLeft();
        float halfIndicatorWidth = width / 2;
        if (width > 0) {
            halfIndicatorWidth /= divisor;
        }
        float fromX = prevOffset - halfIndicatorWidth + offset;
        float toX = newOffset - halfIndicatorWidth + offset;
        float fromY = 0.0f;
        Logger.logDebug("NormalTabIndicator", "setTabIndicatorTranslateAnimation fromX = " + fromX +
                " toX = " + toX + " fromY = " + fromY);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, fromY);
        translateAnimation.setDuration(duration);
        // Fill-after keeps the indicator drawn at toX once the animation ends, since the view's
        // laid-out position itself never changes.
        translateAnimation.setFillAfter(true);
        indicatorView.startAnimation(translateAnimation);
    }

    protected int getTabLayoutId() {
        return R.layout.sub_tab_indicator;
    }
}
