/*
 * Shows an end-of-game result popup that submits the player's score and shares a rendered result
 * image. The constructor inflates and binds the views, then posts the score through BusinessLogic,
 * which fills in the ranking text and broadcasts a ranking-changed intent. mPercentString, set
 * when the ranking reply arrives, is reused when createShareBitmap draws the sharing image on
 * demand. The share buttons render that image and hand it to ShareHelper. The try-again and back
 * buttons report to GameMenuListener and dismiss the window; outside touches are turned off and
 * the back key is consumed.
 */
package com.oblerio.yixin.game.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.foodmystery.Food;
import com.oblerio.yixin.game.foodmystery.FoodMysteryGameResultShareSelectedPager;
import com.oblerio.yixin.share.ShareHelper;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 游戏结束结果页面
 */
public class GameResultSharePopupWindow implements View.OnClickListener {

    protected View mRootView;

    private PopupWindow mPopupWindow;

    private TextView mWeixinBtn;
    private TextView mMomentBtn;
    private TextView mWeiboBtn;
    private TextView mTryAgainBtn;
    private TextView mBackToMainBtn;

    private ImageView mCupImageView;
    private TextView mResultText;
    private TextView mScoreView;
    private TextView mLevelView;

    private Bitmap mCupBitmap;
    private Bitmap mBackgroudBitmap;

    /**
     * Optional receiver for try-again and back-to-main; when null those buttons only dismiss the
     * popup.
     */
    private GameMenuListener mListener;

    private FoodMysteryGameResultShareSelectedPager mFoodMysteryGameResultShareSelectedPager;
    private YugeGame mYugeGame;

    private GameLevel mGameLevel;

    /**
     * Ranking percentage with a trailing "%", filled by setupText; it stays empty until a
     * successful score submission returns a ranking, so a share image drawn earlier has a blank
     * percentage.
     */
    private String mPercentString = "";

    private LayoutInflater mLayoutInflater;
    private LoadingDialog mTextLoading;
    /**
     * Raw score parts as strings. FOOD_MYSTERY uses two entries (base score and reaction bonus);
     * other games read only the first.
     */
    private String[] mScore;

    protected Activity mActivity;


    /**
     * The views must be set up before the score is handled, because the score branch writes into
     * mLevelView and mScoreView. Scores are submitted only when game, level and score are all
     * non-null.
     */
    public GameResultSharePopupWindow(Activity activity, YugeGame yugeGame, GameLevel gameLevel, String[] score) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        mTextLoading = LoadingDialog.create(mActivity, "正在提交数据...");
        mTextLoading.setCancelable(true);
        mScore = score;
        mGameLevel = gameLevel;
        mYugeGame = yugeGame;
        setupViews();
        setupFoodMysterySelectedPagerView();
        if (yugeGame != null && gameLevel != null && score != null) {
            int mainscore = 0;
            // For FOOD_MYSTERY the two parts are added, e.g. {"120","35"} gives 155, and the
            // breakdown is shown; other games show the level's text.
            if (yugeGame == YugeGame.FOOD_MYSTERY) {
                mainscore = Integer.valueOf(score[0]) + Integer.valueOf(score[1]);
                mLevelView.setText(String.format("(%s关卡基础分+%s反应速度奖励分)", score[0], score[1]));
            } else {
                mainscore = Integer.valueOf(score[0]);
                mLevelView.setText(gameLevel.getText() + "难度");
            }
            // The level is sent as its enum ordinal, and the score as the summed total.
            commitGameScoreAndShowResult(yugeGame.getGameId(), String.valueOf(gameLevel.ordinal()), String.valueOf(mainscore));
            // LIANKAN scores are displayed as a duration of their absolute value; all other games
            // show the plain number.
            mScoreView.setText(yugeGame == YugeGame.LIANKAN ? DateUtils.formatDurationSeconds(Math.abs(mainscore)) : String.valueOf(mainscore));
        }
    }

    private View findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /**
     * Shows the loading dialog, then posts the score. On success it dismisses the dialog and
     * parses the "ranking" field of the reply into a GameRanking. The result text is written only
     * when that parses to non-null, but the ranking-changed broadcast is sent in either case. On
     * failure it dismisses the dialog and toasts the message; concatenating with "" turns a null
     * message into the text "null".
     */
    private void commitGameScoreAndShowResult(String gameId, String gameLevel, final String score) {
        mTextLoading.show();
        BusinessLogic.createGamePlayInfo(gameId, gameLevel, score, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                mTextLoading.dismiss();
                GameRanking gameRanking = JSON.parseObject(data.optString("ranking"), GameRanking.class);

                if (gameRanking != null) {
                    setupText(score, gameRanking);
                }
                notifyRankingChanged();
            }

            @Override
            public void onFail(int code, String message) {
                mTextLoading.dismiss();
                ToastUtils.showBottom(mActivity, "" + message);
            }
        });
    }

    private void notifyRankingChanged(){//提交成功后 通知主页面排名榜更新
        Intent intent=new Intent("com.oblerio.yixin.game_ranking_changed");
        // The level enum travels as a serializable extra, so receivers can tell which level's
        // ranking to refresh.
        intent.putExtra("game_level",mGameLevel);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void setupViews() {
        mRootView = mLayoutInflater.inflate(R.layout.view_game_result_share_popup_window, null, false);
        // The background and cup bitmaps are kept in fields because createShareBitmap redraws them
        // into the share image.
        mBackgroudBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_bg.png");
        mRootView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(mBackgroudBitmap));

        mCupBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_cup.png");
        mCupImageView = (ImageView) mRootView.findViewById(R.id.game_result_share_iv);
        mCupImageView.setImageBitmap(mCupBitmap);
        mResultText = (TextView) mRootView.findViewById(R.id.game_result_share_tv);
        mScoreView = (TextView) mRootView.findViewById(R.id.game_result_share_score);
        mLevelView = (TextView) mRootView.findViewById(R.id.game_result_share_level);

        // Full-screen window; together with the disabled outside touch below, only the buttons can
        // close it.
        mPopupWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // The root view is made focusable so it can take key events for the listener below, which
        // consumes back-key events so the popup is not closed that way.
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK; // 拦截返回键，终止按键事件传递
            }
        });

        setupButtonViews();
    }

    /**
     * Must be called after construction, since the pager is created in the constructor.
     */
    public void setFoodMysterySelectedFoodList(List<Food> foodList) {
        mFoodMysteryGameResultShareSelectedPager.initSelectedFoodData(foodList);
    }

    /**
     * The pager is created for every game but is visible only for FOOD_MYSTERY.
     */
    private void setupFoodMysterySelectedPagerView(){
        mFoodMysteryGameResultShareSelectedPager = new FoodMysteryGameResultShareSelectedPager(mActivity,mRootView);
        if(mYugeGame==YugeGame.FOOD_MYSTERY){
            mFoodMysteryGameResultShareSelectedPager.setVisibility(View.VISIBLE);
        }else{
            mFoodMysteryGameResultShareSelectedPager.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the coloured result sentence. A score below the historical best gives the "not
     * beaten" message; a score equal to or above it gives the new-record message with the current
     * rank. The highlighted ranges are fixed character offsets into the Chinese templates, so
     * editing a template's wording means recounting them. If the score isn't an integer or any
     * step throws, the exception is swallowed and the text is left as it was.
     */
    private void setupText(String score, GameRanking gameRanking) {
        String resultFormat;
        if (mYugeGame == null || mYugeGame != YugeGame.LIANKAN) {
            resultFormat = "您本次游戏击败了%s的玩家，没有超过您的历史最高分%d分，请继续加油！";
        } else {
            resultFormat = "您本次游戏击败了%s的玩家，没有超过您的历史最好成绩%s，请继续加油！";
        }

        //百分比 color:#FFEB00 size:30
        mPercentString = gameRanking.getPerent()+"%";
        try {
            if (Integer.parseInt(score) < gameRanking.getMaxScore()) {
                String result = String.format(resultFormat, mPercentString, gameRanking.getMaxScore());
                // The prefix before the percentage is 8 characters, and the text between the
                // percentage and the best score is 15. With "85%" and a best of 1200, the spans
                // are {8,11} and {26,30}.
                int spanFoods[][] = new int[][]{{8, 8 + mPercentString.length()}, {mPercentString.length() + 23, mPercentString.length() + 23 + String.valueOf(gameRanking.getMaxScore()).length()}};
                if (mYugeGame != null && mYugeGame == YugeGame.LIANKAN) {
                    // LIANKAN shows the best as a duration, and its template has one more
                    // character before it ("最好成绩" rather than "最高分"), hence offset 24.
                    result = String.format(resultFormat, mPercentString, DateUtils.formatDurationSeconds(Math.abs(gameRanking.getMaxScore())));
                    spanFoods = new int[][]{{8, mPercentString.length()+8}, {mPercentString.length() + 24, mPercentString.length() + 24 + DateUtils.formatDurationSeconds(Math.abs(gameRanking.getMaxScore())).length()}};
                }
                SpannableString spanString = new SpannableString(result);
                for (int i = 0; i < spanFoods.length; i++) {
                    // Each range gets the yellow colour and a 30dp size; both spans cover the same
                    // start and end.
                    ForegroundColorSpan span = new ForegroundColorSpan(0xffffeb00);
                    spanString.setSpan(span, spanFoods[i][0], spanFoods[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new AbsoluteSizeSpan(30, true), spanFoods[i][0], spanFoods[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mResultText.setText(spanString);
            } else {
                String resultFormatBust = "恭喜您本次游戏击败了%s的玩家，更新了自己的历史最高分。您当前的排行榜排名为%d，力压群雄！请继续加油！";
                String result = String.format(resultFormatBust, mPercentString, gameRanking.getMyRanking());
                SpannableString spanString = new SpannableString(result);
                // The new-record prefix is 10 characters, and 26 characters lie between the
                // percentage and the rank. With "85%" and rank 7, the spans are {10,13} and
                // {39,40}.
                int spanFoods[][] = new int[][]{{10, 10 + mPercentString.length()}, {mPercentString.length() + 36, mPercentString.length() + 36 + String.valueOf(gameRanking.getMyRanking()).length()}};
                for (int i = 0; i < spanFoods.length; i++) {
                    ForegroundColorSpan span = new ForegroundColorSpan(0xffffeb00);
                    spanString.setSpan(span, spanFoods[i][0], spanFoods[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new AbsoluteSizeSpan(30, true), spanFoods[i][0], spanFoods[i][1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mResultText.setText(spanString);
            }
        } catch (Exception e) {

        }
    }

    private void setupButtonViews() {
        mWeixinBtn = (TextView) findViewById(R.id.game_result_share_to_weixin);
        mMomentBtn = (TextView) findViewById(R.id.game_result_share_to_moment);
        mWeiboBtn = (TextView) findViewById(R.id.game_result_share_to_weibo);
        mTryAgainBtn = (TextView) findViewById(R.id.game_result_try_again);
        mBackToMainBtn = (TextView) findViewById(R.id.game_result_back_to_main);

        // Each share icon is optional. When its bitmap loads, it is placed above the button's text
        // with bounds equal to the bitmap's pixel size, which setCompoundDrawables requires.
        Bitmap bWbBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_weibo.png");
        if (bWbBitmap != null) {
            Drawable left = BitmapUtils.bitmapToDrawable(bWbBitmap);
            left.setBounds(new Rect(0, 0, bWbBitmap.getWidth(), bWbBitmap.getHeight()));
            mWeiboBtn.setCompoundDrawables(null, left, null, null);
        }
        Bitmap wxBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_weixin.png");
        if (wxBitmap != null) {
            Drawable left = BitmapUtils.bitmapToDrawable(wxBitmap);
            left.setBounds(new Rect(0, 0, wxBitmap.getWidth(), wxBitmap.getHeight()));
            mWeixinBtn.setCompoundDrawables(null, left, null, null);
        }
        Bitmap shareFriendsBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_moment.png");
        if (shareFriendsBitmap != null) {
            Drawable left = BitmapUtils.bitmapToDrawable(shareFriendsBitmap);
            left.setBounds(new Rect(0, 0, shareFriendsBitmap.getWidth(), shareFriendsBitmap.getHeight()));
            mMomentBtn.setCompoundDrawables(null, left, null, null);
        }
        // A single onClick handles every button by comparing the clicked view.
        mWeixinBtn.setOnClickListener(this);
        mWeiboBtn.setOnClickListener(this);
        mMomentBtn.setOnClickListener(this);
        mTryAgainBtn.setOnClickListener(this);
        mBackToMainBtn.setOnClickListener(this);
    }

    public void hide() {
        mPopupWindow.dismiss();
    }

    /**
     * Dims the activity behind it with black at alpha 96 of 255 and pins the popup to the top-left
     * of the decor view.
     */
    public void show() {
        View mainView=mActivity.getWindow().getDecorView();
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        mPopupWindow.showAtLocation(mainView, Gravity.NO_GRAVITY, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public void setMenuListener(GameMenuListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mWeixinBtn) {
            // Each share click renders a new bitmap, so it shows the percentage known at the time
            // of the click.
            Bitmap bitmap = createShareBitmap();
            SharedContent sharedContent = new SharedContent(SharedContentType.IMAGE, bitmap);
            ShareHelper.shareToWechat(mActivity, sharedContent,null);
        } else if (v == mWeiboBtn) {
            Bitmap bitmap = createShareBitmap();
            SharedContent sharedContent = new SharedContent(SharedContentType.IMAGE, bitmap);
            ShareHelper.shareToSinaWeibo(mActivity, sharedContent,null);
        } else if (v == mMomentBtn) {
            Bitmap bitmap = createShareBitmap();
            SharedContent sharedContent = new SharedContent(SharedContentType.IMAGE, bitmap);
            ShareHelper.shareToWechatMoments(mActivity, sharedContent,null);
        } else if (v == mBackToMainBtn) {
            // The listener is called before dismissing, so the host still sees the popup as
            // showing while it handles the action.
            if (mListener != null) {
                mListener.onBackToMain();
            }
            mPopupWindow.dismiss();
        } else if (v == mTryAgainBtn) {
            if (mListener != null) {
                mListener.onTryAgain();
            }
            mPopupWindow.dismiss();
        }
    }

    /**
     * Null-checked so it can be called whatever state the window is in.
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public interface GameMenuListener {
        void onTryAgain();

        void onBackToMain();
    }

    /**
     * Draws a screen-sized RGB_565 image (no alpha) from top to bottom. It places the scaled
     * background, then the cup 60dp down, the yellow score, and for FOOD_MYSTERY the score
     * breakdown. Three white sentence lines follow, then the optional game logo and the QR code.
     * Vertical positions are added up from cupTop and the on-screen cup view's height.
     */
    public Bitmap createShareBitmap() {

        int screenWidth = DensityUtils.getScreenWidth(mActivity);
        int screenHeight = DensityUtils.getScreenHeight(mActivity);

        Bitmap bitmap =
                Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        Bitmap mTBimg = BitmapUtils.scaleBitmap(mBackgroudBitmap, screenWidth, screenHeight, true);
        canvas.drawBitmap(mTBimg, 0, 0, null);

        float cupTop = DensityUtils.dp2px(mActivity, 60);

        canvas.drawBitmap(mCupBitmap, (screenWidth - mCupBitmap.getWidth()) / 2, cupTop, null);

        Paint paint = new Paint();
        paint.setColor(0xffffb900);

        int scoreFontSize = DensityUtils.dp2px(mActivity, 30);
        int scoreFontMargin = DensityUtils.dp2px(mActivity, 4);

        paint.setTextSize(scoreFontSize);

        // Totals the score the same way as the constructor when a second part exists.
        int scorePointTal = Integer.valueOf(mScore[0]);
        if (mScore.length > 1) {
            scorePointTal = Integer.valueOf(mScore[0]) + Integer.valueOf(mScore[1]);
        }
        if (mYugeGame != null && mYugeGame == YugeGame.LIANKAN) {
            String scoreText = DateUtils.formatDurationSeconds(Math.abs(scorePointTal));
            float textWidth = paint.measureText(scoreText);//计算出字符串的长度
            // The text is centred by subtracting its measured width; the baseline sits one margin
            // plus one font size below the cup.
            canvas.drawText(scoreText, (screenWidth - textWidth) / 2.0f, cupTop + mCupImageView.getHeight() + scoreFontMargin + scoreFontSize, paint);
        } else {
            String scoreText = scorePointTal + "";
            float textWidth = paint.measureText(scoreText);//计算出字符串的长度
            canvas.drawText(scorePointTal + "", (screenWidth - textWidth) / 2.0f, cupTop + mCupImageView.getHeight() + scoreFontMargin + scoreFontSize, paint);
        }
        if(mYugeGame==YugeGame.FOOD_MYSTERY){
            int scoreLevelFontSize = DensityUtils.dp2px(mActivity, 12);
            int scoreLevelFontMargin = DensityUtils.dp2px(mActivity, 1);

            paint.setTextSize(scoreLevelFontSize);
            String levelText = String.format("(%s关卡基础分+%s反应速度奖励分)", mScore[0], mScore[1]);
            float scoreLevelWidth = paint.measureText(levelText);//计算出字符串的长度
            // The breakdown line sits one more small margin and small font size below the score
            // baseline.
            canvas.drawText(levelText, (screenWidth - scoreLevelWidth) / 2.0f, cupTop + mCupImageView.getHeight() + scoreFontMargin + scoreFontSize + scoreLevelFontMargin + scoreLevelFontSize, paint);
        }
        String shareTopString = String.format("我在本次游戏击败了%s的玩家，",mPercentString);
        String shareBottomString[] = new String[]{"反应速度超群，" , "将绝世武功发挥到了极致，" , "手速力压群雄，"};
        String bottom2String[] = new String[]{"你也来挑战一下吧！" ,"你也来切磋一下吧！","你敢不敢来挑战一下？"};
        // One of the three sentence pairs is picked at random, from indexes 0 to 2, and the same
        // index selects both lines.
        Random random = new Random();
        int index = random.nextInt(3);

        shareBottomString[index] = String.format(shareBottomString[index],mPercentString);
        bottom2String[index] = String.format(bottom2String[index],mPercentString);

        int shareBottomSubMargin = DensityUtils.dp2px(mActivity, 30);
        float shareBottomFontTextSize = DensityUtils.dp2px(mActivity, 20);
        // The first white line's baseline lies below the cup, leaving room for the score font, a
        // 30dp margin and its own 20dp text height.
        float lineHeight = cupTop + mCupImageView.getHeight() + shareBottomFontTextSize + shareBottomSubMargin + scoreFontSize;

        Paint paint2 = new Paint();
        paint2.setColor(0xffffffff);

        float shareSubMargin = DensityUtils.dp2px(mActivity, 12);
        paint2.setTextSize(shareBottomFontTextSize);
        float textWidth2 = paint2.measureText(shareTopString);//计算出字符串的长度
        canvas.drawText(shareTopString, (screenWidth - textWidth2) / 2.0f, lineHeight, paint2);
        float textWidth3 = paint2.measureText(shareBottomString[index]);//计算出字符串的长度
        canvas.drawText(shareBottomString[index], (screenWidth - textWidth3) / 2.0f, lineHeight + shareSubMargin + shareBottomFontTextSize, paint2);
        float textWidth4 = paint2.measureText(bottom2String[index]);//计算出字符串的长度
        canvas.drawText(bottom2String[index], (screenWidth - textWidth4) / 2.0f, lineHeight + (shareSubMargin + shareBottomFontTextSize) * 2, paint2);


        int gameLogoMargin = DensityUtils.dp2px(mActivity, 20);

        // The logo starts 20dp below the third line's baseline.
        float gameLogoTop = lineHeight + (shareSubMargin + shareBottomFontTextSize) * 2 + gameLogoMargin;
        Bitmap gameLogoBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(),"ic_game_result_share_game_logo.png");
        if(gameLogoBitmap!=null){
            canvas.drawBitmap(gameLogoBitmap, (screenWidth - gameLogoBitmap.getWidth()) / 2, gameLogoTop, null);
        }

        int lineQrMargin = DensityUtils.dp2px(mActivity, 16);
        // If the logo fails to load, it takes no height and the QR code follows the third line
        // directly.
        float qrImage = gameLogoTop + (gameLogoBitmap==null?0:gameLogoBitmap.getHeight()) + lineQrMargin;

        Bitmap qrBitmap = BitmapUtils.decodeResourceToBitmap(mActivity.getResources(), R.drawable.ic_game_result_share_qr, 1, false);
        // If the QR code would run past the bottom, it is scaled to fit with 4dp to spare. For
        // example, with a 1920px screen, qrImage at 1500, a 500px code and 4dp equal to 12px,
        // maxHeight is 408 and the ratio is 0.816.
        if (qrBitmap.getHeight() + qrImage > screenHeight) {
            // 二维码超出画布时按剩余高度缩放
            int maxHeight = (int) (DensityUtils.getScreenHeight(mActivity) - qrImage - DensityUtils.dp2px(mActivity, 4));
            float ratio = (float) maxHeight / (float) qrBitmap.getHeight();
            qrBitmap = BitmapUtils.scaleBitmapByRatio(qrBitmap, ratio, true);
        }
        canvas.drawBitmap(qrBitmap, (screenWidth - qrBitmap.getWidth()) / 2, qrImage, null);
        canvas.save();
        canvas.restore();
        return bitmap;
    }
}
