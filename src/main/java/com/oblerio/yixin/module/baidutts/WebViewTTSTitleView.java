/*
 * Runs the title bar of a read-aloud page. It binds the bar's views from the activity, creates a
 * WebViewTTSController in init, and injects a script into the web view when initialization reports
 * success. Text passed to onWebcontentParsed is split, queued for speech, and its first piece is
 * shown as the title. The play button's tag holds the play state that refreshPlayBtn and
 * changePlayStatus read and flip. Stopping, or finishing the last utterance, stops and releases
 * the controller, clears highlights and calls onSpeechAllFinish.
 */
package com.oblerio.yixin.module.baidutts;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.webkit.X5WebView;
import com.oblerio.yixin.javascript.ReadJS;

import java.util.List;

public class WebViewTTSTitleView implements View.OnClickListener {

    private View mRootView;
    private View mBackBtn;
    private TextView mTitleStatus;
    private TextView mTitleContent;
    private ImageView mStopBtn;
    private ImageView mPlayBtn;
    private ImageView mPlayingImageView;
    private Animation mAnimation;
    private Activity mActivity;
    private X5WebView mWebView;
    private WebViewTTSController mTTSController;
    /**
     * Pieces currently queued; onSpeechFinish compares utterance ids against the last index of
     * this list.
     */
    private List<String> mSpeekData;
    private TTSExtendCallback mCallback;

    public WebViewTTSTitleView(Activity activity, X5WebView webView, TTSExtendCallback callback) {
        mActivity = activity;
        mWebView = webView;
        mCallback = callback;
        initViews();
    }

    /**
     * resetStatus sets the tag to null, so refreshPlayBtn shows the playing look, and
     * changePlayStatus then sets the tag to "play" so the next tap pauses.
     */
    public void changeStatusToPlay() {
        resetStatus();
        refreshPlayBtn();
        changePlayStatus();
    }

    /**
     * Both setters need init to have run first; mTTSController is null before that.
     */
    public void setSpeakerPerson(String speaker) {
        mTTSController.setSpeakerPerson(speaker);
    }

    public void setSpeakerSpeed(String speed) {
        mTTSController.setSpeakSpeed(speed);
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Every view is found in the activity's own layout, so the title bar must already be in the
     * content view when the constructor runs. The loading rotation is forced to a linear 2000 ms
     * turn, whatever the animation resource sets.
     */
    private void initViews() {
        mRootView = mActivity.findViewById(R.id.root_view_tts_title_bar);
        mBackBtn = mActivity.findViewById(R.id.view_tts_title_bar_left_btn_layout);
        mPlayingImageView = (ImageView) mActivity.findViewById(R.id.view_tts_title_bar_title_playing_iv);
        mTitleStatus = (TextView) mActivity.findViewById(R.id.view_tts_title_bar_title_status);
        mTitleContent = (TextView) mActivity.findViewById(R.id.view_tts_title_bar_title_content);
        mStopBtn = (ImageView) mActivity.findViewById(R.id.view_tts_title_bar_right_btn_stop);
        mPlayBtn = (ImageView) mActivity.findViewById(R.id.view_tts_title_bar_right_btn_play);

        mTitleContent.setSelected(true);
        mBackBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);

        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_loading);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(2000);
    }

    /**
     * The controller is created only once, but every call goes through initTTS, which reports
     * success each time, so the script is injected again on each call.
     */
    public void init() {
        if (mTTSController == null) {
            mTTSController = new WebViewTTSController(mActivity, mWebView, new TTSCallback() {
                @Override
                public void onInitSuccess() {
                    if (mCallback != null) mCallback.onInitSuccess();
                    mWebView.loadUrl(ReadJS.getJSInjectMethod());
                }

                @Override
                public void onInitFailed(String errCode, String errMsg) {
                    if (mCallback != null) mCallback.onInitFailed(errCode, errMsg);
                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                    Logger.logDebug("WebViewTTSTitleView", "utteranceId = " + utteranceId);
                    // Only the id of the last queued piece ends the session; earlier finishes are
                    // ignored here.
                    if (utteranceId.equals(String.valueOf(mSpeekData.size() - 1))) {
                        handlePlayStop();
                    }
                }

                @Override
                public void onSpeechStart(String utteranceId) {
                    if (utteranceId.equals("0")) { //只有朗读第一段文字时通知
                        if (mCallback != null) mCallback.onSpeechAllStart();
                    }
                }
            });
        }
        mTTSController.initTTS();
    }

    /**
     * Requires init to have created the controller. If splitting leaves nothing, nothing is
     * spoken. The title is set through runOnUiThread, so this method may be called off the UI
     * thread.
     */
    public void onWebcontentParsed(List<String> originData) {
        mSpeekData = mTTSController.splitToTtsValidList(originData);
        if (mSpeekData != null && !mSpeekData.isEmpty()) {
            mTTSController.batchSpeak(mSpeekData);
            // 开始朗读后显示第一段摘要
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTitleContent.setText(mSpeekData.get(0));
                }
            });
        }
    }

    /**
     * Back releases the synthesizer and finishes the activity. Play reads the tag before it is
     * flipped: null resumes and non-null pauses, then the look and the tag are updated.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_tts_title_bar_left_btn_layout) {
            if (mTTSController != null) mTTSController.onDestroy();
            mActivity.finish();
        }

        if (id == R.id.view_tts_title_bar_right_btn_stop) {
            handlePlayStop();
        }

        if (id == R.id.view_tts_title_bar_right_btn_play) {
            if (mPlayBtn.getTag() == null) {
                if (mTTSController != null) mTTSController.resume();
            } else {
                if (mTTSController != null) mTTSController.pause();
            }
            refreshPlayBtn();
            changePlayStatus();
        }
    }

    /**
     * Serves both the stop button and the natural end of the last piece: stop, release, clear
     * highlights, then notify.
     */
    private void handlePlayStop() {
        if (mTTSController != null) mTTSController.stop();
        if (mTTSController != null) mTTSController.onDestroy();
        mWebView.clearMatches();// 停止朗读时去掉后面的匹配文本
        if (mCallback != null) mCallback.onSpeechAllFinish();// 停止朗读时通知
    }

    /**
     * A tag of "play" marks speech as running and null marks it as paused.
     */
    private void changePlayStatus() {
        if (mPlayBtn.getTag() == null) {
            mPlayBtn.setTag("play");
        } else {
            mPlayBtn.setTag(null);
        }
    }

    /**
     * Reads the tag before changePlayStatus flips it. Null means speech is about to run, so the
     * pause icon, rotating indicator and playing text are shown; otherwise the paused look is
     * shown.
     */
    private void refreshPlayBtn() {
        if (mPlayBtn.getTag() == null) {
            mPlayBtn.setBackgroundResource(R.drawable.ic_webview_tts_title_bar_pause);
            mPlayingImageView.setAnimation(mAnimation);//设置动画
            mTitleStatus.setText("正在朗读");
        } else {
            mTitleStatus.setText("暂停朗读");
            mPlayingImageView.clearAnimation();
            mPlayBtn.setBackgroundResource(R.drawable.ic_webview_tts_title_bar_play);
        }
    }

    public void onDestroy() {
        if (mTTSController != null) mTTSController.onDestroy();
    }

    /**
     * Stops the indicator and clears the tag, but leaves the button image and status text as they
     * were.
     */
    public void resetStatus() {
        mPlayBtn.setTag(null);
        mPlayingImageView.clearAnimation();
    }

    /**
     * Adds whole-session events: onSpeechAllStart fires on utterance "0", and onSpeechAllFinish
     * fires when speech is stopped or the last piece ends.
     */
    public interface TTSExtendCallback extends TTSCallback {
        void onSpeechAllStart();

        void onSpeechAllFinish();
    }
}
