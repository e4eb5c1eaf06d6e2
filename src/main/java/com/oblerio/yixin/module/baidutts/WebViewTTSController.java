/*
 * Drives the speech SDK to read web page text aloud and highlight each spoken piece in the web
 * view. initTTS configures the shared synthesizer on the first call only. splitToTtsValidList cuts
 * page text into pieces whose GBK size fits maxGBKLength. batchSpeak queues those pieces with
 * their list index as utterance id and keeps the list, so progress callbacks can map an id back to
 * its text and search the web view for it. SDK listener callbacks are relayed to TTSCallback and
 * TTSSynthesizeCallback, and web view matches are cleared whenever an utterance finishes.
 */
package com.oblerio.yixin.module.baidutts;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.webkit.X5WebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * WebView tts 助手
 */
public class WebViewTTSController implements SpeechSynthesizerListener {

    private static final String TAG = "WebViewTTSController";
    private Activity mContext;
    private X5WebView mWebView;
    private TTSCallback mCallback;
    private SpeechSynthesizer mSpeechSynthesizer;
    private boolean isInitFinished = false;
    private TTSSynthesizeCallback mSynthesizeCallback;

    public void setSynthesizeCallback(TTSSynthesizeCallback callback) {
        mSynthesizeCallback = callback;
    }

    /**
     * 单段朗读文本转码为 gbk 后允许的最大字节长度
     */
    public int maxGBKLength = 120;

    /**
     * batchSpeak submits lists longer than this in slices of at most this many bags; for example,
     * 250 pieces go out as 100, 100 and 50.
     */
    int maxBagsCount = 100;
    private List<String> mSpeekData;

    public WebViewTTSController(Activity context, X5WebView webView, TTSCallback ttsCallback) {
        mWebView = webView;
        mContext = context;
        mCallback = ttsCallback;
    }

    /**
     * After the first call, later calls skip SDK setup and only report success again;
     * onInitSuccess follows initialTts directly, with no SDK return value checked first.
     */
    public void initTTS() {
        if (isInitFinished) {
            if (mCallback != null) mCallback.onInitSuccess();
        } else {
            initialTts();
            isInitFinished = true;
            if (mCallback != null) mCallback.onInitSuccess();
        }
    }

    /**
     * Configures the SDK singleton with this activity, this listener, speaker "0" and the default
     * mix mode, starts it in online-only mode, then sets speed "5" after initTts.
     */
    public void initialTts() {
        // 获取语音合成对象实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        //传入context
        mSpeechSynthesizer.setContext(mContext);
        //设置语音合成状态监听器
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);

        //此处需要将setApiKey方法的两个参数换为在百度开发者中心获取的api key和secret key。
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        //仅在线模式
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
        //设置语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");

        Logger.logDebug(TAG, "tts sdk version = " + mSpeechSynthesizer.libVersion());
    }

    public void onDestroy() {
        if (mSpeechSynthesizer != null)
            try {
                mSpeechSynthesizer.release();
            } catch (Exception e) {
                Logger.logError(TAG, "" + e.getMessage());
            }
    }

    /**
     * pause, resume and stop expect initTTS to have run; before that mSpeechSynthesizer is null.
     */
    public void pause() {
        mSpeechSynthesizer.pause();
    }

    public void resume() {
        mSpeechSynthesizer.resume();
    }

    public void stop() {
        mSpeechSynthesizer.stop();
    }

    /**
     * True when the GBK-encoded byte length is at most maxGBKLength. GBK takes two bytes per
     * Chinese character and one per ASCII character, so 120 bytes hold 60 Chinese characters. If
     * GBK is unavailable, the result is false.
     */
    public boolean isValidTtsText(String str) {
        try {
            return str.getBytes("gbk").length <= maxGBKLength;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pieces that already fit are kept as they are. Longer ones are split on ASCII or full-width
     * commas and semicolons and on the full-width period, and those marks are dropped. Any part
     * still too long is cut by byte length, and order is preserved. An exception on one piece,
     * such as a null entry, skips only that piece.
     */
    public List<String> splitToTtsValidList(List<String> originData) {
        List<String> out = new ArrayList<>();
        for (String str : originData) {
            try {
                if (isValidTtsText(str)) {
                    out.add(str);
                } else {
                    String[] split = str.split("(;|,|，|；|。)");
                    for (String item : split) {
                        if (isValidTtsText(item)) {
                            out.add(item);
                        } else {
                            List<String> valid = splitToTtsValidString(item);
                            out.addAll(valid);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return out;
    }

    /**
     * Grows a prefix one character at a time. When its GBK size first passes maxGBKLength, the
     * prefix minus its last character is emitted and scanning restarts on the rest; setting i to
     * gbkLength - 1 lets the loop's i++ begin again at 1. For example, 130 Chinese characters (260
     * bytes) with a limit of 120 give pieces of 60, 60 and 10 characters.
     */
    private List<String> splitToTtsValidString(String str) {
        List<String> valid = new ArrayList<>();
        try {
            int gbkLength = 1;
            for (int i = gbkLength; i <= str.length(); i++) {
                int length = str.substring(0, i).getBytes("gbk").length;
                if (length > maxGBKLength) {
                    valid.add(str.substring(0, i - 1));
                    str = str.substring(i - 1);
                    // 下一轮从 gbkLength 重新开始
                    i = gbkLength - 1;
                    continue;
                }
            }
            // The tail left after the last cut is shorter than the limit and is added here; an
            // empty tail is skipped.
            if (!TextUtils.isEmpty(str)) valid.add(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * 调用合成接口
     */
    public void synthesize(String text, String utteranceId) {
        mSpeechSynthesizer.synthesize(text, utteranceId);
        Logger.logDebug(TAG, "synthesize, text = " + text);
    }

    /**
     * Each piece becomes a bag whose utterance id is its index in the whole list. Ids therefore
     * stay unique across slices, and onSpeechProgressChanged can look the text up in mSpeekData.
     */
    public void batchSpeak(List<String> list) {
        this.mSpeekData = list;
        List<SpeechSynthesizeBag> bags = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SpeechSynthesizeBag bag = getSpeechSynthesizeBag(list.get(i), String.valueOf(i));
            bags.add(bag);
        }
        Logger.logDebug(TAG, "current batch speak bags size = " + list.size());
        if (list.size() > maxBagsCount) {
            // Ceiling of size / maxBagsCount: with 250 pieces and 100 per slice, 250 / 100 = 2
            // with a remainder, so 3 slices. The last slice's end is clamped to 250.
            int count = list.size() % maxBagsCount == 0 ? list.size() / maxBagsCount : (list.size() / maxBagsCount) + 1;
            for (int i = 0; i < count; i++) {
                mSpeechSynthesizer.batchSpeak(bags.subList(i * maxBagsCount, (i + 1) * maxBagsCount > list.size() ? list.size() : (i + 1) * maxBagsCount));
            }
            return;
        }

        // A negative result is an SDK error code and is only logged.
        int result = mSpeechSynthesizer.batchSpeak(bags);
        if (result < 0) {
            Logger.logDebug(TAG, "error, errCode = " + result + ",please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(utteranceId);
        return bag;
    }

    /**
     * The three synthesis callbacks pass straight through to mSynthesizeCallback when one is set.
     */
    @Override
    public void onSynthesizeStart(String s) {
        Logger.logDebug(TAG, "onSynthesizeStart utteranceId=" + s);
        if (mSynthesizeCallback != null) mSynthesizeCallback.onSynthesizeStart(s);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int startMs, int endMs) {
        Logger.logDebug(TAG, "onSynthesizeDataArrived utteranceId=" + utteranceId);
        if (mSynthesizeCallback != null) {
            mSynthesizeCallback.onSynthesizeDataArrived(utteranceId, audioData, startMs, endMs);
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        Logger.logDebug(TAG, "onSynthesizeFinish utteranceId=" + utteranceId);
        if (mSynthesizeCallback != null) mSynthesizeCallback.onSynthesizeFinish(utteranceId);
    }

    @Override
    public void onSpeechStart(String s) {
        Logger.logDebug(TAG, "onSpeechStart utteranceId=" + s);
        if (mCallback != null) mCallback.onSpeechStart(s);
    }

    /**
     * The progress value itself is unused. The utterance id is parsed back to an index into
     * mSpeekData, so ids must be the numeric ones batchSpeak assigned. That piece is then searched
     * in the web view, which highlights its matches. The search runs again only when the piece
     * differs from the last one highlighted, so the many progress ticks of one utterance trigger a
     * single search.
     */
    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        Logger.logDebug(TAG, "onSpeechProgressChanged utteranceId=" + utteranceId + ", progress = " + progress);
        String content = mSpeekData.get(Integer.parseInt(utteranceId));
        if (TextUtils.isEmpty(mCurrentHighlight) || TextUtils.isEmpty(content) || !content.equals(mCurrentHighlight)) {
            mWebView.findAllAsync(content);
            mCurrentHighlight = content;
        } else {// 只有当前字符串不为空且跟上一个截取的字符串相同时才过滤重复的选中
            return;
        }
    }

    /**
     * Last text passed to findAllAsync, compared on each progress tick to skip repeated searches.
     */
    private String mCurrentHighlight;

    @Override
    public void onSpeechFinish(String s) {
        Logger.logDebug(TAG, "onSpeechFinish utteranceId=" + s);
        // Highlights are cleared at the end of every utterance, before mCallback hears of it.
        mWebView.clearMatches();
        if (mCallback != null) mCallback.onSpeechFinish(s);
    }

    /**
     * Errors are only logged; neither callback is told.
     */
    @Override
    public void onError(String s, SpeechError speechError) {
        Logger.logError(TAG, "onError error=(" + speechError.code + ")" + speechError.description + "--utteranceId=" + s);
    }

    /**
     * Builds one TTSInfo per string, holding the index of every 。, ！ or ？ plus the last index when
     * the string does not already end on one. For example, "ab。cd" gives [2, 4], and an empty
     * string gives [-1].
     */
    private List<TTSInfo> parseToTTSInfo(List<String> originData) {
        List<TTSInfo> list = new ArrayList<>();
        for (String str : originData) {
            TTSInfo tts = new TTSInfo();
            tts.text = str;
            List<Integer> indexList = new ArrayList<>();
            for (int i = 0; i < str.length(); i++) {
                String item = str.substring(i, i + 1);
                if (isSplitSymbol(item)) indexList.add(i);
            }
            if (!indexList.isEmpty()) {
                if (indexList.get(indexList.size() - 1) != str.length() - 1)
                    indexList.add(str.length() - 1);
            } else {
                indexList.add(str.length() - 1);
            }
            tts.splitIndex = indexList;
            list.add(tts);
        }
        return list;
    }

    /**
     * Only full-width sentence-ending marks count; ASCII punctuation is not a split point.
     */
    private boolean isSplitSymbol(String str) {
        return str.equals("。") || str.equals("！") || str.equals("？");
    }

    /**
     * Speaker and speed changes take effect only once initTTS has created the synthesizer; before
     * that they are dropped.
     */
    public void setSpeakerPerson(String speaker) {
        if (mSpeechSynthesizer != null) mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker);
    }

    /**
     * 设置语速
     */
    public void setSpeakSpeed(String speed) {
        if (mSpeechSynthesizer != null) mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
    }

    /*
    每段 tts 文本包含一个text和对应的文本中所有可停顿字符(。！？)的下标
     */
    private class TTSInfo {
        public String text;
        public List<Integer> splitIndex;

        /**
         * Maps a character offset to the sentence that holds it. An offset up to and including the
         * first index gives the first sentence. An offset strictly between two indices gives the
         * text after the first one through the second. An offset past the last index gives the
         * tail. With "ab。cd" and [2, 4], progress 1 gives "ab。" and progress 3 gives "cd"; an
         * offset equal to a later index matches no branch and returns null.
         */
        public String getStringByProgress(int progress) {
            for (int i = 0; i < splitIndex.size(); i++) {
                if (progress <= splitIndex.get(0)) return text.substring(0, splitIndex.get(0) + 1);
                if (i + 1 <= splitIndex.size() - 1) {
                    if (progress > splitIndex.get(i) && progress < splitIndex.get(i + 1)) {
                        return text.substring(splitIndex.get(i) + 1, splitIndex.get(i + 1) + 1);
                    }
                } else {
                    if (progress > splitIndex.get(i)) return text.substring(splitIndex.get(i) + 1, text.length());
                }
            }
            return null;
        }

    }
}
