/*
 * Manages overlay tips stacked on a video player: a mobile-network notice, an error panel with
 * retry, a replay button, a buffering indicator and a progress indicator. Each overlay is built on
 * its first show call and added centered in this layout. After that it is only switched between
 * VISIBLE and INVISIBLE. Clicks inside the overlays reach one shared OnTipClickListener through
 * private forwarding listeners. The error panel takes priority over the network notice, and the
 * last error code is kept so hideNetErrorTip can dismiss the panel only for a loading timeout.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;

/**
 * 播放器上的提示层
 * Tips—网络变化（wwan wifi）
 * Tips—播放错误
 * Tips--重播按钮
 */

public class TipsView extends RelativeLayout{

    private static final String TAG = TipsView.class.getSimpleName();

    /**
     * 错误界面
     */
    private ErrorView errorView = null;
    /**
     * 重播View
     */
    private ReplayView replayView = null;
    /**
     * 加载提示
     */
    private LoadingView loadingView = null;
    /**
     * 网络变化提示
     */
    private NetChangeView netChangeView = null;

    /**
     * 进度提示
     */
    private LoadingView progressView = null;

    /**
     * Single receiver for all overlay clicks. It is null until setOnTipClickListener is called,
     * and each forwarding listener checks for null, so earlier clicks are dropped.
     */
    private OnTipClickListener tipClickListener = null;
    /**
     * Code from the latest showError call. showErrorMessage leaves it unchanged, and
     * hideNetErrorTip compares it with the loading-timeout code.
     */
    private int errorCode;

    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 显示移动网络提示
     */
    public void showNetChangeView() {
        // The null check means the view is built and added only once; adding the same child a
        // second time would fail because it already has a parent.
        if (netChangeView == null) {
            netChangeView = new NetChangeView(getContext());
            netChangeView.setOnNetChangeClickListener(netChangeListener);
            addCenteredView(netChangeView);
        }
        // A visible error panel takes priority: the notice is created but stays hidden, so a
        // network change cannot cover an error.
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
            return;
        }
        netChangeView.setVisibility(VISIBLE);
    }

    /**
     * 显示错误提示
     */
    public void showError(int errorCode, int errorEvent, String errorMsg) {
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnRetryClickListener(errorRetryListener);
            addCenteredView(errorView);
        }
        // Hides the network notice first, so the error panel is the only one of the two on screen.
        hideNetChangeView();
        // Stored before the panel is updated, so hideNetErrorTip later sees the code of the error
        // now shown.
        this.errorCode = errorCode;
        errorView.showError(errorCode, errorEvent, errorMsg);
        errorView.setVisibility(VISIBLE);
        Log.d(TAG," errorCode = "+this.errorCode);

    }

    /**
     * 显示错误提示
     */
    public void showErrorMessage(String errorMessage) {
        // The message is applied on every call; errorCode keeps its last value.
        if (errorView == null) {
            errorView = new ErrorView(getContext());
            errorView.setOnRetryClickListener(errorRetryListener);
            addCenteredView(errorView);
        }
        errorView.setErrorMessage(errorMessage);
        if (errorView.getVisibility() != VISIBLE) {
            errorView.setVisibility(VISIBLE);
        }
    }

    /**
     * 网络变化监听
     */
    private NetChangeView.OnNetChangeClickListener netChangeListener = new NetChangeView.OnNetChangeClickListener() {
        @Override
        public void onNetChangeClick() {
            if (tipClickListener != null) {
                tipClickListener.onNetChangeClick();
            }
        }

        @Override
        public void onNetChangeSettingsClick() {
            if (tipClickListener != null) {
                tipClickListener.onNetChangeSettingsClick();
            }
        }
    };

    /**
     * 重试监听
     */
    private ErrorView.OnRetryClickListener errorRetryListener = new ErrorView.OnRetryClickListener() {
        @Override
        public void onRetryClick() {
            if (tipClickListener != null) {
                tipClickListener.onErrorRetryClick();
            }
        }
    };

    /**
     * 显示重播View
     */
    public void showReplayView() {
        if (replayView == null) {
            replayView = new ReplayView(getContext());
            replayView.setOnReplayClickListener(replayClickListener);
            addCenteredView(replayView);
        }

        if (replayView.getVisibility() != VISIBLE) {
            replayView.setVisibility(VISIBLE);
        }
    }

    /**
     * Forwards replay clicks to tipClickListener, which is read at click time, so a listener set
     * later still receives them.
     */
    private ReplayView.OnReplayClickListener replayClickListener = new ReplayView.OnReplayClickListener() {
        @Override
        public void onReplayClick() {
            if (tipClickListener != null) {
                tipClickListener.onReplayClick();
            }
        }
    };

    /**
     * 显示进度View
     */
    public void showProgressView() {
        if (progressView == null) {
            progressView = new LoadingView(getContext());
            addCenteredView(progressView);
        }
        if (progressView.getVisibility() != VISIBLE) {
            progressView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置进度View的进度
     */
    public void setProgress(int progress) {
        // Calling showProgressView first makes progressView non-null and visible before the value
        // is set, so this works even as the first call.
        showProgressView();
        progressView.setProgress(progress);
    }

    /**
     * 显示缓冲View
     */
    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext());
            // show() runs only when the view is created; later calls just restore its visibility.
            loadingView.show();
            addCenteredView(loadingView);
        }
        if (loadingView.getVisibility() != VISIBLE) {
            loadingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Sizes the view to its content and centers it. Children added later draw on top of earlier
     * ones, so overlay stacking follows the order of first show calls.
     */
    public void addCenteredView(View view) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        addView(view, params);
    }

    /**
     * Each hide method skips overlays that were never built or are not visible, so this is
     * harmless before any tip has been shown.
     */
    public void hideAll() {
        hideNetChangeView();
        hideErrorView();
        hideReplayView();
        hideProgressView();
        hideLoadingView();
    }

    public void hideProgressView() {
        if (progressView != null && progressView.getVisibility() == VISIBLE) {
            // INVISIBLE keeps the view attached, so the next show call only flips its visibility
            // instead of rebuilding it.
            progressView.setVisibility(INVISIBLE);
        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(INVISIBLE);
        }
    }

    public void hideReplayView() {
        if (replayView != null && replayView.getVisibility() == VISIBLE) {
            replayView.setVisibility(INVISIBLE);
        }
    }

    public void hideNetChangeView() {
        if (netChangeView != null && netChangeView.getVisibility() == VISIBLE) {
            netChangeView.setVisibility(INVISIBLE);
        }
    }

    public void hideErrorView() {
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
            errorView.setVisibility(INVISIBLE);
        }
    }

    /**
     * False when the panel was never created or was hidden by hideErrorView, hideAll or
     * hideNetErrorTip.
     */
    public boolean isErrorViewShowing(){
        if (errorView != null && errorView.getVisibility() == VISIBLE) {
           return true;
        }
        return false;
    }
    public void hideNetErrorTip(){
        VcPlayerLog.d(TAG, " hideNetErrorTipView errorCode = "+errorCode);
        if (errorView != null && errorView.getVisibility() == VISIBLE ) {
            // Only a loading timeout is dismissed here. After showError with the loading-timeout
            // code the panel hides; after any other code it stays on screen.
            if(errorCode== AliyunErrorCode.ALIVC_ERROR_LOADING_TIMEOUT.getCode()) {
                errorView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setOnTipClickListener(OnTipClickListener l) {
        this.tipClickListener = l;
    }

    /**
     * Callbacks from the overlays: the two net-change methods come from the network notice,
     * onErrorRetryClick from the error panel, and onReplayClick from the replay view.
     */
    public interface OnTipClickListener {
        /**
         * 网络变化
         */
        void onNetChangeClick();

        void onNetChangeSettingsClick();

        /**
         * 错误重试
         */
        void onErrorRetryClick();

        /**
         * 重播点击
         */
        void onReplayClick();
    }
}
