/*
 * Runs a letter-reading test for one eye, chosen by the "witchEye" extra. A random letter is shown
 * at each size in textSize, largest first. Touching the test view slides in a four-letter choice
 * grid. A correct pick scores a point and moves to the next size; a wrong pick or "too small" uses
 * one of two chances. The test ends after the last size or when the chances run out. animationEnd
 * and canClick gate input during the slide animations, and scores is shared across instances so
 * the eye-1 run can report both eyes.
 */
package com.oblerio.yixin.versiontest;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;

import java.util.Random;

public class VersionTestActivity extends ActivityBase {
    /**
     * Twenty-six entries; answer and every value in curChoices index into this array, so they stay
     * in 0–25.
     */
    public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * This array is static, so it outlives each activity instance. Index 0 and 1 hold the two
     * eyes' scores; each eye's score is zeroed when its run starts, and both are zeroed after
     * the eye-1 run has sent them on.
     */
    public static int[] scores = new int[2];
    /**
     * Six sizes, passed to TextView.setTextSize, which reads them as sp; curPage indexes this
     * array, so each eye can score at most 6.
     */
    public float[] textSize = {30, 15, 13, 10, 7, 5};

    private TextView letterText;
    private View toAnswerView;
    private View toTestView;
    private TextView tooSmallToSeeTV;
    private GridView gridView;
    private LetterAdapter gridAdapter;
    /**
     * False while the grid's slide animation runs; checkAnswer ignores picks until it is true
     * again.
     */
    private boolean animationEnd = true;
    /**
     * Cleared when the answer page opens and set again only when hideTestPage's animation ends, so
     * touching the test view cannot reshuffle mid-answer.
     */
    private boolean canClick = true;
    /**
     * Four indices into letters; -1 marks an empty slot while shuffleChoices refills them.
     */
    private int[] curChoices = new int[4];
    private int curPage = 0;
    private int answer = 0;
    private boolean accelerate = true;
    private Random random = new Random();
    /**
     * Reset to 2 only on a correct pick, so two wrong picks in a row (at any sizes) end the test.
     */
    private int leftChanceCount = 2;
    /**
     * Screen size relative to 320×480; set in init before the adapter exists and used to size grid
     * cells.
     */
    private float widthScale = 0;
    private float highScale = 0;
    private View answerViewRoot = null;
    private View rootViewRoot = null;
    private TextView txt_letter_tv = null;
    /**
     * 0 or 1; it indexes scores and decides in finishTest whether the results screen opens.
     */
    private int eye = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_test);
        setTitleBar();
        iniView();
    }

    private void setTitleBar(){
        TitleBar titleBar = new TitleBar(VersionTestActivity.this) ;
        titleBar.setTitle("测试视力") ;
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int requestId, String response) {
        super.onActionArrived(requestId, response);
    }


    class GridViewHolder {
        TextView letter;
    }

    private class LetterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Always 4, one cell per entry in curChoices.
            return curChoices.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.gridview_item_versiontest, null);
                // Cells are 134 units on the 320×480 baseline. On a 720×1280 screen the scales are
                // 2.25 and about 2.667, giving cells of 301 by 357 pixels after truncation.
                convertView.setLayoutParams(new AbsListView.LayoutParams((int) (134 * widthScale), (int) (134 * highScale)));
                holder.letter = (TextView) convertView.findViewById(R.id.txt_grid_letter);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            final String letter = letters[curChoices[position]];
            holder.letter.setText(letter);

            // The listener is replaced on every bind because a recycled cell may now show a
            // different letter after a reshuffle.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAnswer(letter);
                }
            });
            return convertView;
        }

    }

    private void iniView() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing; this eye's score is zeroed before the test
        // starts.
        eye = intent.getIntExtra("witchEye", 0);
        scores[eye] = 0;
        txt_letter_tv = (TextView) findViewById(R.id.txt_letter);

        answerViewRoot = findViewById(R.id.to_answer_view);
        rootViewRoot = findViewById(R.id.to_test_view);
        tooSmallToSeeTV = (TextView) findViewById(R.id.btn_tooSmall_to_see_clear);
        gridView = (GridView) findViewById(R.id.girdView);
        // For eye 1 the layout is mirrored: the answer view's left padding moves to its right
        // side, and the "too small" button's right padding moves to its left with left gravity.
        if (eye == 1) {
            answerViewRoot.setPadding(0, 0, answerViewRoot.getPaddingLeft(), 0);
            tooSmallToSeeTV.setPadding(tooSmallToSeeTV.getPaddingRight(), 0, 0, 0);
            tooSmallToSeeTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // Order matters: the first letter needs txt_letter_tv, and init must set the scale factors
        // before initEvent attaches the adapter that uses them.
        showNextLetter();
        init();
        initEvent();
    }

    /**
     * Slides the button out to the left and the grid out to the top, both with fillAfter so they
     * stay off screen. Only the grid's animation has a listener, and its end hides the answer
     * view, shows the letter again and re-enables touch.
     */
    private void hideTestPage() {
        Animation leftMove = createExitToLeft(accelerate);
        Animation topMove = createExitToTop(accelerate);
        tooSmallToSeeTV.startAnimation(leftMove);
        gridView.startAnimation(topMove);

        // getAnimation returns the animation just started on the grid, so the listener attaches to
        // topMove.
        gridView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animationEnd = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd = true;
                answerViewRoot.setVisibility(View.GONE);
                txt_letter_tv.setVisibility(View.VISIBLE);
                canClick = true;
            }
        });
    }

    /**
     * canClick is cleared before the views animate in, so further touch events on the test view
     * are ignored until hideTestPage finishes.
     */
    private void showAnswerPage() {
        canClick = false;
        answerViewRoot.setVisibility(View.VISIBLE);
        Animation fromLeftMove = createEnterFromLeft(accelerate);
        Animation fromTopMove = createEnterFromTop(accelerate);
        tooSmallToSeeTV.startAnimation(fromLeftMove);
        gridView.startAnimation(fromTopMove);
        gridView.getAnimation().setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animationEnd = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd = true;
                // The letter is hidden only after the grid has fully slid in, so it stays readable
                // during the animation.
                txt_letter_tv.setVisibility(View.GONE);
            }
        });
    }

    private void showNextLetter() {
        // Past the last size there is nothing to show; this guards textSize from being indexed at
        // 6.
        if (curPage == textSize.length) return;
        // >>> 1 clears the sign bit, so the value is non-negative before % 26. For example, 60
        // gives 30, then 30 % 26 = 4, which shows "E".
        int letterIndex = ((random.nextInt() >>> 1) % 26);
        answer = letterIndex;
        txt_letter_tv.setText(letters[letterIndex]);
        txt_letter_tv.setTextSize(textSize[curPage]);

    }

    /**
     * For eye 0 the caller gets RESULT_OK. For eye 1 the score screen is started with the scores
     * array. Either way this activity finishes at once.
     */
    private void finishTest() {
        if (eye == 1) {
            Intent intent = new Intent(mActivity, VersionTestScoreActivity.class);
            intent.putExtra("scores", scores);
            startActivityForResult(intent, 1002);
            scores[0] = 0;
            scores[1] = 0;
        } else {
            setResult(RESULT_OK);
        }
        mActivity.finish();
    }

    private void initEvent() {

        gridAdapter = new LetterAdapter();
        gridView.setAdapter(gridAdapter);


        // The first touch event reshuffles and opens the answer page. Because showAnswerPage
        // clears canClick, the move and up events that follow return false and do not reshuffle
        // again.
        rootViewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!canClick) {
                    return false;
                }
                shuffleChoices();
                showAnswerPage();
                return true;
            }
        });
        tooSmallToSeeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string never equals a letter, so "too small" always counts as a wrong
                // answer.
                checkAnswer("");
            }
        });

    }

    /**
     * Clears all four slots to -1, puts the answer in a random slot 0–3, fills the others, and
     * rebinds the grid.
     */
    private void shuffleChoices() {

        for (int i = 0; i < curChoices.length; i++) {
            curChoices[i] = -1;
        }
        int dig = (Math.abs(random.nextInt() >>> 1)) % 4;
        curChoices[dig] = answer;
        fillChoices(curChoices);
        Logger.logError("-----", "curChoices length-->" + curChoices.length);
        for (int i = 0; i < curChoices.length; i++) {
            Logger.logError("-----", "curChoices value-->" + curChoices[i]);
        }
        gridAdapter.notifyDataSetChanged();
    }

    // Fills every slot except the one holding the answer with distinct random letters
    private void fillChoices(int[] curChoices) {
        if (curChoices == null) return;
        // The answer is 0–25, never -1, so the single slot that is not -1 after clearing is the
        // answer's position.
        int answerPos = 0;
        for (int i = 0; i < curChoices.length; i++) {
            if (curChoices[i] != -1) answerPos = i;
        }
        for (int i = 0; i < 4; i++) {
            if (i != answerPos) {
                // randomLetterNotIn checks the whole array, including the answer and any slots
                // already filled, so all four letters end up distinct.
                int choice = randomLetterNotIn(curChoices);
                curChoices[i] = choice;
            }
        }
    }

    private int randomLetterNotIn(int[] curChoices) {
        // Terminates because at most four of the 26 indices are taken when it is called, so most
        // draws are accepted.
        while (true) {
            int letterIndex = (Math.abs(random.nextInt() >>> 1)) % 26;
            boolean same = false;
            for (int i = 0; i < curChoices.length; i++) {
                if (curChoices[i] == letterIndex) {
                    same = true;
                    break;
                }
            }
            if (!same) return letterIndex;
        }
    }

    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080×1920 screen this gives 3.375 for width and 4.0 for height.
        widthScale = dm.widthPixels * 1.0f / 320;
        highScale = dm.heightPixels * 1.0f / 480;
    }

    /**
     * A correct pick at the last size makes curPage 6 and finishes without animating. A wrong pick
     * always starts the hide animation first, then finishes if no chances remain or shows a new
     * letter at the same size.
     */
    private void checkAnswer(String letter) {
        // Picks made while the grid is still sliding are dropped and do not count as either right
        // or wrong.
        if (!animationEnd) return;
        if (letter.equals(letters[answer])) {
            scores[eye]++;
            curPage++;
            leftChanceCount = 2;
            if (curPage < textSize.length) {
                hideTestPage();
                // The new letter is set while the letter view is still hidden; it only becomes
                // visible when the hide animation ends.
                showNextLetter();
            } else {
                finishTest();
            }
        } else {
            hideTestPage();
            leftChanceCount--;
            if (leftChanceCount <= 0) {
                finishTest();
            } else {
                showNextLetter();
            }
        }
    }

    /**
     * Moves the view from one parent width to the left into place over 500 ms. Without fillAfter
     * it simply stays at its layout position when the animation ends.
     */
    protected Animation createEnterFromLeft(boolean accelerate) {
        TranslateAnimation enterAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f);
        enterAction.setDuration(500);
        Interpolator interpolator = accelerate ? new AccelerateInterpolator()
                : new LinearInterpolator();
        enterAction.setInterpolator(interpolator);
        return enterAction;
    }

    /**
     * Moves the view one parent width to the left. fillAfter keeps it there after the animation,
     * instead of snapping back, until the answer view is set to GONE.
     */
    protected Animation createExitToLeft(boolean accelerate) {
        TranslateAnimation translateanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        translateanimation.setDuration(500);
        translateanimation.setFillAfter(true);
        Interpolator interpolator = null;
        if (accelerate)
            interpolator = new AccelerateInterpolator();
        else
            interpolator = new LinearInterpolator();

        translateanimation.setInterpolator(interpolator);
        return translateanimation;
    }

    /**
     * Moves the view from one parent height above into place over 500 ms. The accelerate flag
     * picks accelerating or linear motion, and this class always passes true.
     */
    protected Animation createEnterFromTop(boolean accelerate) {
        TranslateAnimation translateanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        translateanimation.setDuration(500);
        Interpolator interpolator = null;
        if (accelerate)
            interpolator = new AccelerateInterpolator();
        else
            interpolator = new LinearInterpolator();

        translateanimation.setInterpolator(interpolator);
        return translateanimation;
    }

    /**
     * Moves the view one parent height up, and fillAfter holds it off screen after the 500 ms run.
     */
    protected Animation createExitToTop(boolean accelerate) {
        TranslateAnimation translateanimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f);
        translateanimation.setDuration(500);
        translateanimation.setFillAfter(true);
        Interpolator interpolator = null;
        if (accelerate)
            interpolator = new AccelerateInterpolator();
        else
            interpolator = new LinearInterpolator();

        translateanimation.setInterpolator(interpolator);
        return translateanimation;
    }
}
