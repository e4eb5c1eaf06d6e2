/*
 * Runs one color-match round at a time. randomParams fills mRandomParams with two colored words
 * and two questions, onDraw draws them with an unmatch and a match button, and dispatchTouchEvent
 * routes a tap to checkResult. checkResult compares the two answer colors with the button pressed
 * and updates the streak in mRightCount. It plays a sound, reports a score on right answers, and
 * sets isDrawResult, so the next draw shows the result and posts a new round after AGAIN_DELAY.
 * Nothing is drawn until setGameLevel gives a non-null level, because onDraw returns early while
 * mRandomParams is empty.
 */
package com.oblerio.yixin.game.colormatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ColorMatchGameMainView extends AbsGameMainView {

    /**
     * Length of a correct streak that earns a multiplier step: at counts 3, 6, 9 the result shows
     * the double bitmap and an x label.
     */
    private static final int CONTINUOUS_COUNT = 3;

    /**
     * Sizes in pixels, converted from dp at construction: the side margin of the two word boxes,
     * their height, their corner radius and the gap below the button bitmaps.
     */
    int mRectMargin = DensityUtils.dp2px(getContext(), 45);
    int mRectHeight = DensityUtils.dp2px(getContext(), 60);
    int mRectRoundPx = DensityUtils.dp2px(getContext(), 5);
    int mBitmapMarginBottom = DensityUtils.dp2px(getContext(), 16);

    /**
     * Hit areas of the two buttons, rebuilt from the bitmap sizes on each draw.
     */
    Rect mUnmatchBtnRect;
    Rect mMatchBtnRect;
    Bitmap mTopBubbleBitmap;
    Bitmap mBottomBubbleBitmap;
    Bitmap mMatchBitmap;
    Bitmap mUnmatchBitmap;

    int mRectWidth = 0;

    Paint mBgPaint = new Paint();

    /**
     * Result images keyed right, double and wrong, chosen by getResultBitmapByCount.
     */
    private Map<String, Bitmap> mResultMap = new HashMap<>();
    private Paint mTextPaint = new Paint();
    private Paint mBubbleTextPaint = new Paint();

    /**
     * True from an answered tap until the delayed runnable starts the next round; while it is set,
     * onDraw draws the result.
     */
    private boolean isDrawResult = false;

    /**
     * Milliseconds the result stays on screen before a new round is drawn.
     */
    private long AGAIN_DELAY = 1000;

    /**
     * Current streak of correct answers: each right tap adds one, and a wrong tap or reset() sets
     * it to 0.
     */
    private int mRightCount;

    /**
     * Decides which button the result bitmap is centered over.
     */
    private boolean isPressMatchBtn = false;

    /**
     * Round state keyed by RandomKey; the six box keys hold MatchColor values and the two bubble
     * keys hold the question enums, so every read casts by key.
     */
    private Map<RandomKey, Object> mRandomParams = new HashMap<>();

    private GameLevel mGameLevel;

    public ColorMatchGameMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        prepareBitmaps();
    }

    /**
     * Builds a fresh round. The top question always asks for the meaning of the top word, so the
     * top answer is TOP_TEXT_STRING, while the bottom question's key picks the bottom answer. On a
     * coin flip the bottom answer is overwritten with the top answer to force a match; otherwise
     * both stay random and may still coincide.
     */
    private void randomParams() {
        mRandomParams.clear();
        TopBubbleTextToColor topTextToColor = TopBubbleTextToColor.TOP_TEXT_STRING_TO_COLOR;
        mRandomParams.put(RandomKey.TOP_BUBBLE_TEXT, topTextToColor);
        if (mGameLevel == GameLevel.NORMAL) {
            // With one element and nextInt(1) returning 0, NORMAL always asks about the bottom
            // text color.
            BottomBubbleTextToColor bottomTextToColor = (new BottomBubbleTextToColor[]{
                    BottomBubbleTextToColor.BOTTOM_TEXT_COLOR_TO_COLOR})[new Random().nextInt(1)];
            mRandomParams.put(RandomKey.BOTTOM_BUBBLE_TEXT, bottomTextToColor);
            mRandomParams.put(RandomKey.TOP_TEXT_STRING, randomText());
            MatchColor topBgColor = MatchColor.WHITE;
            mRandomParams.put(RandomKey.TOP_TEXT_BG, topBgColor);
            // Text colors exclude the box's white background, so the word stays visible.
            mRandomParams.put(RandomKey.TOP_TEXT_COLOR, randomTextColor(topBgColor));
            MatchColor bottomBgColor = MatchColor.WHITE;
            mRandomParams.put(RandomKey.BOTTOM_TEXT_BG, bottomBgColor);
            mRandomParams.put(RandomKey.BOTTOM_TEXT_COLOR, randomTextColor(bottomBgColor));
            mRandomParams.put(RandomKey.BOTTOM_TEXT_STRING, randomText());

            MatchColor topAnswerColor = (MatchColor) mRandomParams.get(topTextToColor.getKey());
            if (randomResult()) {
                // A forced match is skipped when the top word names white, because the bottom text
                // color, picked against a white box, is never white.
                if (topAnswerColor != MatchColor.WHITE) {
                    mRandomParams.put(bottomTextToColor.getKey(), topAnswerColor);
                    if (bottomTextToColor.getKey() == RandomKey.BOTTOM_TEXT_BG) {
                        mRandomParams.put(RandomKey.BOTTOM_TEXT_COLOR, randomTextColor(topAnswerColor));
                    }
                }
            }
        } else if (mGameLevel == GameLevel.HARD) {
            mRandomParams.put(RandomKey.TOP_TEXT_STRING, randomText());
            MatchColor topBgColor = MatchColor.WHITE;
            mRandomParams.put(RandomKey.TOP_TEXT_BG, topBgColor);
            mRandomParams.put(RandomKey.TOP_TEXT_COLOR, randomTextColor(topBgColor));
            MatchColor bottomBgColor = MatchColor.WHITE;
            mRandomParams.put(RandomKey.BOTTOM_TEXT_BG, bottomBgColor);
            mRandomParams.put(RandomKey.BOTTOM_TEXT_COLOR, randomTextColor(bottomBgColor));
            mRandomParams.put(RandomKey.BOTTOM_TEXT_STRING, randomText());

            BottomBubbleTextToColor[] bottomTextToColors = BottomBubbleTextToColor.values();
            // HARD picks the bottom question from both constants, so the bottom answer is either
            // the bottom word's meaning or its text color.
            BottomBubbleTextToColor bottomBubbleText = bottomTextToColors[new Random().nextInt(bottomTextToColors.length)];
            mRandomParams.put(RandomKey.BOTTOM_BUBBLE_TEXT, bottomBubbleText);

            MatchColor topAnswerColor = (MatchColor) mRandomParams.get(topTextToColor.getKey());
            if (randomResult()) {
                mRandomParams.put(bottomBubbleText.getKey(), topAnswerColor);
                if (bottomBubbleText.getKey() == RandomKey.BOTTOM_TEXT_BG) {
                    mRandomParams.put(RandomKey.BOTTOM_TEXT_COLOR, randomTextColor(topAnswerColor));
                } else if (bottomBubbleText.getKey() == RandomKey.BOTTOM_TEXT_COLOR) {
                    mRandomParams.put(RandomKey.BOTTOM_TEXT_BG, MatchColor.WHITE);
                }
            }
        }
    }

    /**
     * Loads all seven bitmaps at construction; the top box uses the downward bubble and the bottom
     * box the upward one.
     */
    private void prepareBitmaps() {
        String moduleName = YugeGame.COLOR_MATCH.getModuleName();
        Bitmap rightBm = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_right.png");
        mResultMap.put("right", rightBm);
        Bitmap doubleBm = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_double.png");
        mResultMap.put("double", doubleBm);
        Bitmap wrongBm = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_wrong.png");
        mResultMap.put("wrong", wrongBm);
        mMatchBitmap = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_result_match.png");
        mUnmatchBitmap = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_result_unmatch.png");

        mTopBubbleBitmap = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_down_bubble.png");
        mBottomBubbleBitmap = GameUtil.getBitmapFromResPath(moduleName, "ic_color_match_up_bubble.png");
    }

    @Override
    protected void loadSelfSounds() {
        // Loads the three result sounds under their enum names, the same names checkResult passes
        // to playSound.
        GameSound.ColorMatch[] colorMatchArray = new GameSound.ColorMatch[] {GameSound.ColorMatch.RESULT_DOUBLE,
                GameSound.ColorMatch.RESULT_RIGHT, GameSound.ColorMatch.RESULT_WRONG};
        for (GameSound.ColorMatch colorMatch : colorMatchArray) {
            String sound = GameUtil.getSoundFromResPath(YugeGame.COLOR_MATCH.getModuleName(), colorMatch.getResName());
            mSoundManager.loadSound(colorMatch.name(), sound);
        }
    }

    private void init() {
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);

        int size = DensityUtils.dp2px(getContext(), 30);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(size);

        mBubbleTextPaint.setColor(Color.WHITE);
        int bubbleSize = DensityUtils.dp2px(getContext(), 20);
        mBubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        mBubbleTextPaint.setTextSize(bubbleSize);
    }

    /**
     * Empties the round and drops the button rects, so the next draw returns early and taps hit
     * nothing.
     */
    @Override
    protected void clearScreen() {
        mRandomParams.clear();
        mMatchBtnRect = null;
        mUnmatchBtnRect = null;
        invalidate();
    }

    private boolean randomResult() {
        int index = new Random().nextInt(2);
        boolean[] booleans = new boolean[]{true, false};
        return booleans[index];
    }

    /**
     * Lays out two word boxes placed symmetrically around a point 60dp above the view center, a
     * question bubble above the top box and below the bottom box, and the two buttons along the
     * bottom edge.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRandomParams.isEmpty()) {
            return;
        }

        mRectWidth = getWidth() - 2 * mRectMargin;
        int rectTopBottomMargin = DensityUtils.dp2px(getContext(), 60);
        int rectCenterX = getWidth() / 2;
        int rectCenterY = getHeight() / 2 - rectTopBottomMargin;

        int margin = DensityUtils.dp2px(getContext(), 30);
        // diff moves the top box center half the gap plus half a box height above rectCenterY:
        // with 60dp boxes and a 30dp gap that is 45dp, and the later offset by height plus gap
        // puts the bottom box 45dp below.
        int diff = margin / 2 + mRectHeight / 2;

        Rect rect = new Rect(rectCenterX - mRectWidth / 2,
                rectCenterY - diff - mRectHeight / 2,
                rectCenterX + mRectWidth / 2,
                rectCenterY - diff + mRectHeight / 2);
        Rect rect2 = new Rect(rect);

        mBgPaint.setColor(((MatchColor) mRandomParams.get(RandomKey.TOP_TEXT_BG)).getColor());
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, mRectRoundPx, mRectRoundPx, mBgPaint);
        mTextPaint.setColor(((MatchColor) mRandomParams.get(RandomKey.TOP_TEXT_COLOR)).getColor());
        drawRectText(canvas, ((MatchColor) mRandomParams.get(RandomKey.TOP_TEXT_STRING)).getText(),
                rect.centerX(), rect.centerY(), mTextPaint);

        mBgPaint.setColor(((MatchColor) mRandomParams.get(RandomKey.BOTTOM_TEXT_BG)).getColor());
        rect2.offset(0, rect.height() + margin);
        RectF rectF2 = new RectF(rect2);
        canvas.drawRoundRect(rectF2, mRectRoundPx, mRectRoundPx, mBgPaint);
        mTextPaint.setColor(((MatchColor) mRandomParams.get(RandomKey.BOTTOM_TEXT_COLOR)).getColor());
        drawRectText(canvas, ((MatchColor) mRandomParams.get(RandomKey.BOTTOM_TEXT_STRING)).getText(),
                rect2.centerX(), rect2.centerY(), mTextPaint);

        int bubbleMargin = DensityUtils.dp2px(getContext(), 20);
        int bubbleTextMargin = DensityUtils.dp2px(getContext(), 6);
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        // dy is the bubble center, a 20dp gap plus half the bitmap height above the box top; the
        // question text sits 6dp above that center.
        int dy = centerY - rect.height() / 2 - bubbleMargin - (mTopBubbleBitmap.getHeight() / 2);
        canvas.drawBitmap(mTopBubbleBitmap, centerX - mTopBubbleBitmap.getWidth() / 2,
                dy - mTopBubbleBitmap.getHeight() / 2, null);
        drawRectText(canvas, ((TopBubbleTextToColor) mRandomParams.get(RandomKey.TOP_BUBBLE_TEXT)).getText(),
                centerX, dy - bubbleTextMargin, mBubbleTextPaint);

        int centerX2 = rect2.centerX();
        int centerY2 = rect2.centerY();
        // Mirror of the top bubble: centered below the bottom box, with its text nudged 2dp down.
        int dy2 = centerY2 + rect2.height() / 2 + bubbleMargin + (mBottomBubbleBitmap.getHeight() / 2);
        canvas.drawBitmap(mBottomBubbleBitmap, centerX2 - mBottomBubbleBitmap.getWidth() / 2,
                dy2 - mBottomBubbleBitmap.getHeight() / 2, null);
        drawRectText(canvas, ((BottomBubbleTextToColor) mRandomParams.get(RandomKey.BOTTOM_BUBBLE_TEXT)).getText(),
                centerX2, dy2 + DensityUtils.dp2px(getContext(), 2), mBubbleTextPaint);

        // Splits the spare width into three equal gaps: left edge, between the buttons, right
        // edge. For width 1080 and two 400px bitmaps, each gap is 93px. If the bitmaps are wider
        // than the view, both are scaled to 80% and the gap is recomputed; the fields keep the
        // smaller bitmaps for later draws.
        int offset = (getWidth() - mMatchBitmap.getWidth() - mUnmatchBitmap.getWidth()) / 3;
        if (offset < 0) {
            mMatchBitmap = BitmapUtils.scaleBitmapByRatio(mMatchBitmap, 0.8f, true);
            mUnmatchBitmap = BitmapUtils.scaleBitmapByRatio(mUnmatchBitmap, 0.8f, true);
            offset = (getWidth() - mMatchBitmap.getWidth() - mUnmatchBitmap.getWidth()) / 3;
        }
        mUnmatchBtnRect = new Rect(offset, getHeight() - mUnmatchBitmap.getHeight() - mBitmapMarginBottom,
                offset + mUnmatchBitmap.getWidth(), getHeight() - mBitmapMarginBottom);
        canvas.drawBitmap(mUnmatchBitmap, mUnmatchBtnRect.left, mUnmatchBtnRect.top, null);

        mMatchBtnRect = new Rect(mUnmatchBtnRect.right + offset, mUnmatchBtnRect.top,
                mUnmatchBtnRect.right + offset + mMatchBitmap.getWidth(), mUnmatchBtnRect.top + mMatchBitmap.getHeight());
        canvas.drawBitmap(mMatchBitmap, mMatchBtnRect.left, mMatchBtnRect.top, null);

        // The result image floats 65dp above the buttons, over the button that was pressed, with
        // the multiplier label on top when there is one.
        if (isDrawResult) {
            Bitmap resultBitmap = getResultBitmapByCount();
            if (resultBitmap != null) {
                int resY = mMatchBtnRect.top - DensityUtils.dp2px(getContext(), 65);
                int defaultW = mUnmatchBtnRect.centerX();
                final int resX = isPressMatchBtn ? mMatchBtnRect.centerX() : defaultW;
                canvas.drawBitmap(resultBitmap, resX - resultBitmap.getWidth() / 2, resY - resultBitmap.getHeight() / 2, null);

                String text = getResultTextByCount();
                drawRectText(canvas, text, resX, resY, mBubbleTextPaint);
            }
            // Ends the result display after AGAIN_DELAY by clearing the flag and drawing a new
            // round.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDrawResult = false;
                    randomParams();
                    invalidate();
                }
            }, AGAIN_DELAY);
        }
    }

    /**
     * Zeroes the streak only; the current round and its display stay as they are.
     */
    public void reset() {
        mRightCount = 0;
    }

    public void setGameLevel(GameLevel level) {
        mGameLevel = level;
        // invalidate only schedules a redraw, so the parameters generated next are ready when
        // onDraw runs.
        if (mGameLevel != null) {
            invalidate();
            randomParams();
        }
    }

    /**
     * Centers text vertically on cy: FontMetrics top is negative and bottom positive, so
     * subtracting their mean moves the baseline down by half the glyph box. cx is the horizontal
     * center because both paints align CENTER.
     */
    private void drawRectText(Canvas canvas, String text, int cx, int cy, Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, (int)(cy - fm.top / 2.0f - fm.bottom / 2.0f), textPaint);
    }

    /**
     * Picks uniformly among the colors other than backgroundColor; with 8 colors that leaves 7.
     */
    private MatchColor randomTextColor(MatchColor backgroundColor) {
        List<MatchColor> colors = new ArrayList<>();
        for (MatchColor color : MatchColor.values()) {
            if (color == backgroundColor) {
                continue;
            }
            colors.add(color);
        }
        return colors.get(new Random().nextInt(colors.size()));
    }

    /**
     * Any of the 8 colors, white included, can be the word.
     */
    private MatchColor randomText() {
        int index = new Random().nextInt(MatchColor.values().length);
        return MatchColor.values()[index];
    }

    /**
     * Consumes every event. Only ACTION_UP inside a button counts, and the button rects exist only
     * while a drawn board is on screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps during the result display are swallowed, so one round cannot be answered twice.
            if (isDrawResult) {
                return true;
            }
            if (mMatchBtnRect != null && mUnmatchBtnRect != null) {
                if (mMatchBtnRect.contains((int) event.getX(), (int) event.getY())) {
                    checkResult(true);
                } else if (mUnmatchBtnRect.contains((int) event.getX(), (int) event.getY())) {
                    checkResult(false);
                }
            }
        }
        return true;
    }

    /**
     * A tap is right when the equality of the two answers agrees with the button: equal answers
     * with match pressed, or different answers with unmatch pressed. For example, top word red,
     * bottom text blue and unmatch pressed gives false == false, a right answer.
     */
    private void checkResult(boolean isPressMatch) {
        isPressMatchBtn = isPressMatch;
        TopBubbleTextToColor topTextToColor = (TopBubbleTextToColor) mRandomParams.get(RandomKey.TOP_BUBBLE_TEXT);
        MatchColor topAnswerColor = (MatchColor) mRandomParams.get(topTextToColor.getKey());

        BottomBubbleTextToColor bottomTextToColor = (BottomBubbleTextToColor) mRandomParams.get(RandomKey.BOTTOM_BUBBLE_TEXT);
        MatchColor bottomAnswerColor = (MatchColor) mRandomParams.get(bottomTextToColor.getKey());
        if ((topAnswerColor == bottomAnswerColor) == isPressMatch) {
            mRightCount++;
            isDrawResult = true;
            invalidate();
            // The streak is already incremented, so a right tap that lands on a multiplier step,
            // first the third in a row, plays the double sound.
            if (!TextUtils.isEmpty(getResultTextByCount())) {
                playSound(GameSound.ColorMatch.RESULT_DOUBLE.name());
            } else {
                playSound(GameSound.ColorMatch.RESULT_RIGHT.name());
            }

            // Only right taps report a score; a wrong tap resets the streak without a score
            // callback.
            if (mListener != null) {
                mListener.onScoreChanged(calculateScore());
            }
        } else {
            mRightCount = 0;
            isDrawResult = true;
            invalidate();
            playSound(GameSound.ColorMatch.RESULT_WRONG.name());
        }
    }

    /**
     * Double for streaks at a multiple of 3, right for other positive streaks, wrong after a reset
     * to 0.
     */
    private Bitmap getResultBitmapByCount() {
        if (mRightCount > 0) {
            if (getRatio() >= 2 && (mRightCount % CONTINUOUS_COUNT == 0)) {
                return mResultMap.get("double");
            }
            return mResultMap.get("right");
        } else {
            return mResultMap.get("wrong");
        }
    }

    /**
     * A label such as x2 at streak 3 or x3 at streak 6; empty for every other count.
     */
    private String getResultTextByCount() {
        int ratio = getRatio();
        if (ratio >= 2 && (mRightCount % CONTINUOUS_COUNT == 0)) {
            return "x" + ratio;
        } else {
            return "";
        }
    }

    /**
     * The multiplier is streak / 3 + 1 once the streak reaches 3, else 0: streak 2 gives 0, 3 and
     * 5 give 2, 6 gives 3.
     */
    private int getRatio() {
        int duplicate = mRightCount / CONTINUOUS_COUNT;
        int remainder = mRightCount % CONTINUOUS_COUNT;
        if (duplicate >= 1 && remainder >= 0) {
            return duplicate + 1;
        }
        return 0;
    }

    /**
     * Points for one right answer: 100 below a streak of 3, then 100 times the multiplier, so
     * streak 4 earns 200 and streak 6 earns 300.
     */
    private int calculateScore() {
        int ratio = getRatio();
        if (ratio >= 2) {
            return 100 * ratio;
        }
        return 100;
    }

    /**
     * Question enums pair the bubble text with the RandomKey whose MatchColor answers that
     * question.
     */
    private enum TopBubbleTextToColor {
        //文字含义是？
        TOP_TEXT_STRING_TO_COLOR("文字含义是?", RandomKey.TOP_TEXT_STRING);

        private String text;
        private RandomKey key;

        TopBubbleTextToColor(String text, RandomKey k) {
            this.text = text;
            this.key = k;
        }

        public String getText() {
            return text;
        }

        public RandomKey getKey() {
            return key;
        }
    }

    private enum BottomBubbleTextToColor {
        //文字含义是？
        BOTTOM_TEXT_STRING_TO_COLOR("文字含义是?", RandomKey.BOTTOM_TEXT_STRING),
        //文字颜色是？
        BOTTOM_TEXT_COLOR_TO_COLOR("文字颜色是?", RandomKey.BOTTOM_TEXT_COLOR);

        private String text;
        private RandomKey key;

        BottomBubbleTextToColor(String text, RandomKey k) {
            this.text = text;
            this.key = k;
        }

        public String getText() {
            return text;
        }

        public RandomKey getKey() {
            return key;
        }
    }

    /**
     * Keys of mRandomParams; the two bubble keys map to the question enums, all others to
     * MatchColor.
     */
    private enum RandomKey {
        TOP_TEXT_COLOR,
        TOP_TEXT_STRING,
        TOP_TEXT_BG,
        BOTTOM_TEXT_COLOR,
        BOTTOM_TEXT_STRING,
        BOTTOM_TEXT_BG,
        TOP_BUBBLE_TEXT,
        BOTTOM_BUBBLE_TEXT,
    }

    /**
     * Each color carries the word drawn in a box and the ARGB value used for text and box fills.
     */
    private enum MatchColor {
        WHITE("白色", 0xffffffff),
        BLUE("蓝色", 0xFF60B5F9),
        RED("红色", 0xFFF96060),
        GREEN("绿色", 0xFF1DEA81),
        YELLOW("黄色", 0xFFFFE206),
        BROWN("棕色", 0xFF8B572A),
        ORANGE("橙色", 0xFFFFB24E),
        PINK("紫色", 0xFFAC4DFF);
        private String text;
        private int color;

        MatchColor(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public int getColor() {
            return color;
        }
    }
}
