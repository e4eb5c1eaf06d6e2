/*
 * Drives an article comment bar with two rows: a top row for comment entry, comment count, collect
 * and forward, and a bottom row with an edit field, a face-panel toggle and a send view. The
 * constructor looks up every view, wires clicks and the face panel, then registers a soft-keyboard
 * watcher whose events go to an optional height listener. showCommentInput swaps to the bottom
 * row, and submitComment or resetInput swap back after clearing the field and hiding keyboard and
 * panel. inputMode, replyMode and replyTarget are shared between click handling and keyboard
 * callbacks, and clearSoftKeyboard unregisters the watcher.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.SoftKeyboardHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.contact.FacePanel;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.date.SmileyHelper;

public class BottomBarListeners implements View.OnClickListener {

    // 输入模式：1 表情面板，2 键盘
    private int inputMode = 2;
    /**
     * These hold whatever the last setCollected call passed; onClick hands them to the collect
     * listener and never changes them itself.
     */
    private boolean collected = false;
    private String collectId;

    /**
     * replyMode and replyTarget are written only by showCommentInput and read in onKeyboardShown,
     * so they describe the latest input session.
     */
    private boolean replyMode = false;              // 是否需要回复
    private String replyTarget;                     // 回复目标的缓存

    private Activity activity;
    /**
     * When non-null, view lookups and the face panel are scoped to this view instead of the whole
     * activity.
     */
    private View containerView;
    private View rootView;
    private View basicRootView;
    private View topLayout;
    private View topFunView;
    private View bottomLayout;
    private TextView commentText;
    private EditText commentEdit;
    private View commentButton;
    private ImageView addFaceButton;
    private View topCommentContainer;
    private TextView commentCountText;
    private ImageView collectButton;
    private ImageView forwardButton;

    private View collectView;
    private View forwardView;
    private View sendView;

    private FacePanel faceInputHelper;
    private SoftKeyboardHelper softKeyBoardWatcher;
    /**
     * All three listeners are optional; each use is guarded by a null check.
     */
    private KeyBoardHeightChangeListener keyBoardHeightListener;
    private ArticleCollectedListener articleCollectedListener;
    private StartInputStateListener startInputStateListener;

    public interface StartInputStateListener{
        void onStartInput();
    }

    public interface KeyBoardHeightChangeListener {
        void onKeyboardHeightChanged(boolean replyMode, boolean show, int height, String replyTarget);
        void onKeyboardClosed();
    }

    public interface ArticleCollectedListener {
        void onArticleCollected(boolean collected, String collectId);
    }

    /**
     * Every lookup happens here and the results are cast and used without null checks, so the
     * bar's views must already be in the activity's layout when this is constructed.
     */
    public BottomBarListeners(Activity activity) {
        this.activity = activity;
        initViews();
        initKeyboardWatcher();
    }

    private View findView(int id) {
        if (containerView != null) {
            return containerView.findViewById(id);
        } else {
            return activity.findViewById(id);
        }
    }

    public void setBottomBarVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    private void initViews() {
        rootView = findView(R.id.view_yuge_news_comment_bottom_bar_root);
        basicRootView = findView(R.id.view_yuge_news_comment_bottom_bar_basic_root);
        // The outer container is forced transparent.
        basicRootView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

        topLayout = findView(R.id.view_yuge_news_comment_bottom_bar_basic_top);
        topFunView = findView(R.id.view_yuge_news_comment_bottom_bar_basic_top_fun_view);
        bottomLayout = findView(R.id.view_yuge_news_comment_bottom_bar_basic_bottom);

        commentText = (TextView) findView(R.id.view_yuge_news_comment_bottom_bar_basic_tv_comment);
        commentEdit = (EditText) findView(R.id.view_yuge_news_comment_bottom_bar_basic_bottom_et_comment);

        addFaceButton = (ImageView) findView(R.id.view_yuge_news_comment_bottom_bar_basic_bottom_add_face);
        topCommentContainer = findView(R.id.view_yuge_news_comment_bottom_bar_basic_top_comment);
        commentCountText = (TextView) findView(R.id.view_yuge_news_comment_bottom_bar_basic_top_comment_count);
        collectButton = (ImageView) findView(R.id.view_yuge_news_comment_bottom_bar_basic_top_collect);
        forwardButton = (ImageView) findView(R.id.view_yuge_news_comment_bottom_bar_basic_top_forward);
        sendView = findView(R.id.view_yuge_news_comment_bottom_bar_basic_send);
        commentButton = findView(R.id.yuge_news_comment_bottom_bar_basic_top_comment);
        collectView = findView(R.id.yuge_news_comment_bottom_bar_basic_top_collect);
        forwardView = findView(R.id.yuge_news_comment_bottom_bar_basic_top_forward);

        // Only these five views route to onClick. onClick has no branch for commentButton's id, so
        // tapping it does nothing until setCommentViewOnClickListener replaces this listener,
        // since a view keeps one click listener.
        commentText.setOnClickListener(this);
        addFaceButton.setOnClickListener(this);
        collectView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        commentEdit.setOnClickListener(this);

        if (containerView != null) {
            faceInputHelper = new FacePanel(activity, containerView,false);
        } else {
            faceInputHelper = new FacePanel(activity, false);
        }

        faceInputHelper.setOnFaceListener(new FacePanel.FaceListener() {
            @Override
            public void onFaceSelected(FaceItem faceItem) {
                inputFace(faceItem);
            }

            @Override
            public void onDelete() {
                // A face is stored as bracketed text, so when the character before the cursor is
                // "]" and a "[" precedes it, everything from the last "[" up to the cursor is removed
                // in one step. For example, "hi[ab]" with the cursor at 6 becomes "hi". Otherwise
                // one character is deleted, and at cursor 0 nothing is deleted.
                int selection = commentEdit.getSelectionStart();
                String text = commentEdit.getText().toString();
                if (selection > 0) {
                    String text2 = text.substring(0, selection);
                    // 光标前是表情结尾的 "]" 时，整段删除表情
                    if ("]".equals(text.substring(selection - 1, selection)) && text2.lastIndexOf("[") != -1) {
                        int start = text2.lastIndexOf("[");
                        int end = selection;
                        commentEdit.getText().delete(start, end);
                        return;
                    }
                    commentEdit.getText().delete(selection - 1, selection);
                }
            }

            @Override
            public void onTextSelected(String faceId) {

            }
        });

        // The panel starts hidden to match the initial keyboard mode (inputMode 2).
        faceInputHelper.hide();


    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids without a branch are ignored.
        int i = v.getId();

        /********** 评论 ***************/
        /**
         *
         * 点击评论
         */
        if (i == R.id.view_yuge_news_comment_bottom_bar_basic_tv_comment) {
            // An empty hint leaves the current hint in place, and reply mode is on with no target.
            showCommentInput(true, "", null);
            if (startInputStateListener != null) {
                startInputStateListener.onStartInput();
            }
        }

        /*********************************************************************
         *  插入表情
         ******************************************************************/
        /**
         * 在表情模式与键盘模式之间切换
         */
        else if (i == R.id.view_yuge_news_comment_bottom_bar_basic_bottom_add_face) {
            // Mode 1 means the face panel is showing, so the panel is hidden and the keyboard
            // brought back; mode 2 does the reverse.
            if (inputMode == 1) {
                faceInputHelper.hide();
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();

                CommonUtils.showKeyboard(commentEdit);
                setInputMode(2);
            } else if (inputMode == 2) {
                // The panel is shown before the keyboard is hidden, so when onKeyboardHidden fires
                // it sees the panel visible and does not report the keyboard as closed.
                prepareFaceInput();
                CommonUtils.hideKeyboard(commentEdit);
            }
        }

        /**
         * 点击输入框，切换为键盘输入
         */
        else if (i == R.id.view_yuge_news_comment_bottom_bar_basic_bottom_et_comment) {
            // Tapping the field always returns to keyboard mode; the keyboard is only requested if
            // it is not already active.
            faceInputHelper.hide();
            if (!CommonUtils.isKeyboardActive(commentEdit)) {
                CommonUtils.showKeyboard(commentEdit);
            }
            setInputMode(2);
        }

        /********** 收藏 ***************/
        else if (i == R.id.yuge_news_comment_bottom_bar_basic_top_collect) {
            // The listener receives the current state; the button image changes only when
            // setCollected is later called.
            if (articleCollectedListener != null) {
                articleCollectedListener.onArticleCollected(isCollected(), getCollectId());
            }
        }
    }

    /**
     * 设置评论的点击事件
     */
    public void setCommentViewOnClickListener(View.OnClickListener l) {
        commentButton.setOnClickListener(l);
    }

    /**
     * 设置转发的点击事件
     */
    public void setForwardViewOnClickListener(View.OnClickListener l) {
        forwardView.setOnClickListener(l);
    }

    public void setSendViewOnClickListener(View.OnClickListener l) {
        sendView.setOnClickListener(l);
    }

    /**
     * 输入表情之前的准备工作
     */
    private void prepareFaceInput() {

        faceInputHelper.show();
        commentEdit.requestFocus();
        // Same effect as setInputMode(1).
        inputMode = 1;

    }

    /**
     * 展示输入框 <br>
     * (1) 展开输入框 <br>
     * (2) 隐藏顶部栏
     *
     */
    public void showCommentInput(boolean replyMode, String hint, String replyTarget) {
        // Stored first so the keyboard-shown callback triggered by showKeyboard below reports this
        // session's reply mode and target.
        this.replyMode = replyMode;
        this.replyTarget = replyTarget;

        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);

        // A null or empty hint keeps the previous hint rather than clearing it.
        if (!TextUtils.isEmpty(hint)) {
            commentEdit.setHint(hint);
        }
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();

        CommonUtils.showKeyboard(commentEdit);
        setInputMode(2);
    }

    /**
     * 表情输入
     *
     * @param faceItem
     */
    private void inputFace(FaceItem faceItem) {
        // Faces with an empty label are ignored, and nothing is inserted when the field reports no
        // selection (-1).
        if (!TextUtils.isEmpty(faceItem.getLabel())) {

            SpannableString str = SmileyHelper.createSpannableImage(activity, faceItem.getName(), faceItem.getLabel());
            int index = commentEdit.getSelectionStart();
            if (index != -1) {
                commentEdit.getEditableText().insert(index, str);
            }
        }
    }

    /**
     * 初始化键盘监听模块
     */
    private void initKeyboardWatcher() {
        softKeyBoardWatcher = new SoftKeyboardHelper(activity);
        softKeyBoardWatcher.setOnSoftKeyBoardChangeListener(new SoftKeyboardHelper.SoftKeyboardListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // The reported height includes the bottom row; see calcKeyboardHeight.
                if (keyBoardHeightListener != null) {
                    keyBoardHeightListener.onKeyboardHeightChanged(replyMode, true, calcKeyboardHeight(keyboardHeight), replyTarget);
                }
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // A keyboard hide caused by switching to the face panel is not reported as closed,
                // because the panel is already visible at that point.
                if (!getFaceInputHelper().isVisible() && keyBoardHeightListener != null) {
                    keyBoardHeightListener.onKeyboardClosed();
                }
            }

        });
    }

    /**
     * Adds the bottom row's pixel height to the keyboard's, e.g. 800 px keyboard plus 120 px row
     * gives 920 px, which is then converted to dp.
     */
    private int calcKeyboardHeight(int keyboardHeight) {
        int height = bottomLayout.getHeight();
        return DensityUtils.pxToDp(activity, (keyboardHeight + height));
    }

    /**
     * 提交评论的准备工作
     */
    public String submitComment() {

        // On empty input a toast is shown, null is returned and nothing else changes; otherwise
        // the field is cleared, the default hint restored, panel and keyboard hidden, rows swapped
        // back, and the text returned.
        String content = commentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {

            ToastUtils.showBottom(activity, "请输入评论内容");
            return null;
        }
        commentEdit.setText("");
        commentEdit.setHint("输入评论内容");
        faceInputHelper.hide();
        if (CommonUtils.isKeyboardActive(commentEdit)) {
            CommonUtils.hideKeyboard(commentEdit);
        }

        bottomLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);

        return content;
    }

    /**
     * 清除软键盘监听<br>
     * <br>
     */
    public void clearSoftKeyboard() {
        // Safe to call more than once from here only in that it checks for null; it must be called
        // to stop keyboard callbacks reaching this bar.
        if (softKeyBoardWatcher != null) {
            softKeyBoardWatcher.unregister();
        }
    }

    public void resetInput() {
        // The mode is reset to keyboard only when hide() returns true.
        if (faceInputHelper.hide()) {
            setInputMode(2);
        }
        CommonUtils.hideKeyboard(commentEdit);

        // Unlike submitComment, this discards any typed text without returning it.
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        commentEdit.setHint("输入评论内容");
        commentEdit.setText(null);
    }

    public void setCommentCount(String commentNum) {
        // Null, empty or exactly "0" hides the count; any other string, e.g. "12" or "00", is
        // shown as is.
        if (!TextUtils.isEmpty(commentNum)) {
            if ("0".equals(commentNum)) {
                commentCountText.setVisibility(View.GONE);
            } else {
                commentCountText.setVisibility(View.VISIBLE);
                commentCountText.setText(commentNum);
            }
        } else {
            commentCountText.setVisibility(View.GONE);
        }
    }


    /**
     * 设置当前文章收藏状态
     *
     * @param collected 是否已收藏
     * @param collectId 收藏id
     */
    public void setCollected(boolean collected, String collectId) {
        this.collected = collected;
        this.collectId = collectId;
        // Swaps between the collected and uncollected drawables.
        if (collected) {
            collectButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_yuge_news_collected));
        } else {
            collectButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_yuge_news_collect));
        }
    }

    public void setTopFunVisibility(int visibility) {
        topFunView.setVisibility(visibility);
    }

    private void setInputMode(int mode) {
        inputMode = mode;
    }

    public boolean isCollected() {
        return collected;
    }

    public String getCollectId() {
        return collectId;
    }


    public void setOnKeyBoardHeightChangeListener(KeyBoardHeightChangeListener keyBoardHeightChangeListener) {
        this.keyBoardHeightListener = keyBoardHeightChangeListener;
    }

    public void setOnArticleCollectedListener(ArticleCollectedListener listener) {
        articleCollectedListener = listener;
    }

    public FacePanel getFaceInputHelper() {
        return faceInputHelper;
    }

    public void setOnStartInputStateListener(StartInputStateListener listener){
        this.startInputStateListener = listener;
    }

    public void setCommentVisibility(int visibility){
        commentButton.setVisibility(visibility);
    }

    public void setCollectVisibility(int visibility){
        collectView.setVisibility(visibility);
    }

    public void setForwardVisibility(int visibility){
        forwardView.setVisibility(visibility);
    }

    /**
     * Sets both the collapsed text and the field's hint; submitComment and resetInput later
     * overwrite the field's hint with the fixed default but leave commentText unchanged.
     */
    public void setCommentHint(String hint){
        commentText.setText(hint);
        commentEdit.setHint(hint);
    }

}
