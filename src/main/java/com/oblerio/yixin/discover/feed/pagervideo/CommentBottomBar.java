/*
 * Drives a comment input bar under a feed view: a collapsed top row with a comment prompt and
 * comment, share and like counters, and an expandable bottom row with an edit box, a face (emoji)
 * toggle and a send view. Views are looked up in the given parent view when there is one,
 * otherwise in the activity, and the face panel is built against the same host. showInput expands
 * the bar and raises the keyboard, the face button toggles between keyboard and face panel through
 * inputState, and takeComment or hideInput collapse it again. Keyboard changes reported by a
 * SoftKeyboardHelper are forwarded, with the current reply flag and target, to the height
 * listener.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.SoftKeyboardHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.chat.contact.FacePanel;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.date.SmileyHelper;

public class CommentBottomBar implements View.OnClickListener {
    /**
     * The two values of inputState: the input surface currently in front, which the face button
     * switches away from on its next click.
     */
    private static final int STATE_FACE_BOARD_SHOW = 1;
    private static final int STATE_KEY_BOARD_SHOW = 2;

    private View rootView,basicRoot,basicTop,topFunView,bottomBar;
    private TextView commentTextView;
    private EditText commentEdit;
    private ImageView faceButton;
    private TextView commentCountView,shareCountView,likedCountView;
    private View sendView;
    private FacePanel faceBar;

    BottomBarListeners.StartInputStateListener startInputListener;
    BottomBarListeners.ArticleCollectedListener articleCollectedListener;
    BottomBarListeners.KeyBoardHeightChangeListener keyBoardHeightListener;
    SoftKeyboardHelper softKeyBoardHelper;
    /**
     * Starts in keyboard mode, so the first face-button click opens the face panel.
     */
    private int inputState = STATE_KEY_BOARD_SHOW;

    /**
     * Set by showInput and passed to the height listener each time the keyboard is shown.
     */
    private boolean replying = false;

    /**
     * Reply target given to showInput, forwarded unchanged to the height listener; null when the
     * collapsed prompt is tapped.
     */
    private String replyTarget;

    private Activity activity;

    /**
     * When non-null, views are looked up here instead of in the activity, and the face panel is
     * built on it.
     */
    private View parentView;

    /**
     * initViews runs before initSoftKeyBoard so the views the keyboard callbacks read are already
     * resolved.
     */
    public CommentBottomBar(Activity activity) {
        this.activity = activity;
        initViews();
        initSoftKeyBoard();
    }

    public CommentBottomBar(Activity activity, View parentView) {
        this.activity = activity;
        this.parentView = parentView;
        initViews();
        initSoftKeyBoard();
    }

    /**
     * Resolves an id in parentView when one was given, otherwise in the activity's window.
     */
    private View findView(int id) {
        if (parentView != null) {
            return parentView.findViewById(id);
        }
        return activity.findViewById(id);
    }

    public void setBarVisibility(int visibility){
        rootView.setVisibility(visibility);
    }

    /**
     * Resolves every bar view and registers this class as click listener; the three counter views
     * keep it only until one of the setters below replaces it.
     */
    private void initViews() {
        rootView = findView(R.id.view_feed_comment_bottom_bar_root);
        basicRoot = findView(R.id.view_feed_comment_bottom_bar_basic_root);
        basicTop = findView(R.id.view_feed_comment_bottom_bar_basic_top);
        topFunView = findView(R.id.view_feed_comment_bottom_bar_basic_top_fun_view);
        bottomBar = findView(R.id.view_feed_comment_bottom_bar_basic_bottom);
        commentTextView = (TextView) findView(R.id.view_feed_comment_bottom_bar_basic_tv_comment);
        commentEdit = (EditText) findView(R.id.view_feed_comment_bottom_bar_basic_bottom_et_comment);
        faceButton = (ImageView) findView(R.id.view_feed_comment_bottom_bar_basic_bottom_add_face);
        commentCountView = (TextView) findView(R.id.tv_feed_comment_bottom_bar_comment_count);
        shareCountView = (TextView) findView(R.id.tv_feed_comment_bottom_bar_share_count);
        likedCountView = (TextView) findView(R.id.tv_feed_comment_bottom_bar_liked_count);

        sendView = findView(R.id.view_feed_comment_bottom_bar_basic_send);
        commentTextView.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        shareCountView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        likedCountView.setOnClickListener(this);
        // The face panel is attached to the same host the bar's views were found in.
        if (parentView != null) {
            faceBar = new FacePanel(activity, parentView, false);
        } else {
            faceBar = new FacePanel(activity, false);
        }
        faceBar.setOnFaceListener(new FacePanel.FaceListener() {

            @Override
            public void onFaceSelected(FaceItem faceItem) {
                // A face with an empty label inserts nothing.
                if (!TextUtils.isEmpty(faceItem.getLabel())) {
                    SpannableString spannableString = SmileyHelper.createSpannableImage(activity,
                            faceItem.getName(), faceItem.getLabel());
                    // getSelectionStart gives -1 when the edit box has no cursor, in which case
                    // the face span is dropped instead of inserted.
                    int position = commentEdit.getSelectionStart();
                    if (position != -1) {
                        commentEdit.getEditableText().insert(position, spannableString);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Example: text "hi[smile]" with the cursor at 9; the character before it is "]",
                // lastIndexOf("[") in the prefix is 2, so characters 2 to 9 are deleted at once,
                // leaving "hi".
                int startPosition = commentEdit.getSelectionStart();
                String textBeforeCursor = commentEdit.getText().toString();
                // A cursor at 0 or -1 has nothing before it to delete.
                if (startPosition > 0) {
                    String subText = textBeforeCursor.substring(0, startPosition);
                    // a face token "[...]" before the cursor is removed as a whole
                    if ("]".equals(textBeforeCursor.substring(startPosition - 1, startPosition))) {
                        int start = subText.lastIndexOf("[");
                        if (start >= 0) {
                            commentEdit.getText().delete(start, startPosition);
                            return;
                        }
                    }
                    // Otherwise, including a "]" with no "[" before it, only the single character
                    // before the cursor is removed.
                    commentEdit.getText().delete(startPosition - 1, startPosition);
                }
            }

            @Override
            public void onTextSelected(String resultStr) {

            }
        });
        // The panel starts hidden; the face button shows it.
        faceBar.hide();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the collapsed prompt opens input with no reply target, and the empty hint
            // leaves the current hint in place.
            case R.id.view_feed_comment_bottom_bar_basic_tv_comment:
                showInput(true, "", null);
                if (startInputListener != null) {
                    startInputListener.onStartInput();
                }
                break;
            case R.id.view_feed_comment_bottom_bar_basic_bottom_add_face:
                // From keyboard mode the face panel is shown and the keyboard dropped; from face
                // mode the panel is hidden and the keyboard brought back with focus on the edit
                // box.
                switch (inputState) {
                    case STATE_KEY_BOARD_SHOW:
                        //弹出表情界面
                        switchToInputMode();
                        CommonUtils.hideKeyboard(commentEdit);
                        break;
                    case STATE_FACE_BOARD_SHOW:
                        //弹出键盘
                        faceBar.hide();
                        commentEdit.setFocusable(true);
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        CommonUtils.showKeyboard(commentEdit);
                        inputState = STATE_KEY_BOARD_SHOW;
                        break;
                }
                break;
            case R.id.view_feed_comment_bottom_bar_basic_bottom_et_comment:
                faceBar.hide();
                // The keyboard is shown only when it is not already active, and the state returns
                // to keyboard mode either way.
                if (!CommonUtils.isKeyboardActive(commentEdit)) {
                    CommonUtils.showKeyboard(commentEdit);
                }
                inputState = STATE_KEY_BOARD_SHOW;
                break;
            default:
                break;
        }
    }

    /**
     * Each of these setters replaces the listener registered in initViews for its view.
     */
    public void setCommentViewOnClickListener(View.OnClickListener listener){
        commentCountView.setOnClickListener(listener);
    }


    public void setShareViewOnClickListener(View.OnClickListener listener){
        shareCountView.setOnClickListener(listener);
    }

    public void setLikeViewOnClickListener(View.OnClickListener listener){
        likedCountView.setOnClickListener(listener);
    }

    public void setSendViewOnClickListener(View.OnClickListener listener){
        sendView.setOnClickListener(listener);
    }


    /**
     * Focus stays on the edit box so selected faces go in at its cursor.
     */
    private void switchToInputMode() {
        faceBar.show();
        commentEdit.requestFocus();
        inputState = STATE_FACE_BOARD_SHOW;
    }

    /**
     * Expands the bar and raises the keyboard; a null or empty hint keeps the current hint, and
     * the reply flag and target are stored for the next keyboard-shown callback.
     */
    public void showInput(boolean replying,String inputHint, String replyTo) {
        this.replying = replying;
        this.replyTarget = replyTo;
        basicTop.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(inputHint)) {
            commentEdit.setHint(inputHint);
        }
        commentEdit.setFocusable(true);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.requestFocus();
        CommonUtils.showKeyboard(commentEdit);
        inputState = STATE_KEY_BOARD_SHOW;
    }


    /**
     * A hidden keyboard is reported as closed only when the face panel is not visible, because
     * switching to the face panel also hides the keyboard while input continues.
     */
    private void initSoftKeyBoard() {
        softKeyBoardHelper = new SoftKeyboardHelper(activity);
        softKeyBoardHelper.setOnSoftKeyBoardChangeListener(new SoftKeyboardHelper.SoftKeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                if (keyBoardHeightListener != null) {
                    keyBoardHeightListener.onKeyboardHeightChanged(replying, true, computeKeyboardHeight(keyboardHeight), replyTarget);
                }
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (!getFaceBar().isVisible()) {
                    if (keyBoardHeightListener != null) {
                        keyBoardHeightListener.onKeyboardClosed();
                    }
                }
            }
        });
    }

    /**
     * Adds the input row's pixel height to the keyboard's before converting with
     * DensityUtils.pxToDp; e.g. 800 px keyboard plus 120 px row gives 920 px to convert.
     */
    private int computeKeyboardHeight(int keyboardHeight) {
        int bottomHeight = bottomBar.getHeight();
        return DensityUtils.pxToDp(activity, keyboardHeight + bottomHeight);
    }

    /**
     * Returns the typed text and collapses the bar; on empty text it shows a toast, returns null
     * and leaves the input open so typing can continue.
     */
    public String takeComment() {
        String comment = commentEdit.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            ToastUtils.showBottom(activity, "请输入评论内容");
            return null;
        }
        commentEdit.setText("");
        commentEdit.setHint("输入评论内容");
        faceBar.hide();
        if (CommonUtils.isKeyboardActive(commentEdit)) {
            CommonUtils.hideKeyboard(commentEdit);
        }
        bottomBar.setVisibility(View.GONE);
        basicTop.setVisibility(View.VISIBLE);
        return comment;
    }

    /**
     * Collapses without returning text, discarding what was typed; inputState goes back to
     * keyboard mode only when faceBar.hide() returns true, while the keyboard is hidden in every
     * case.
     */
    public void hideInput() {
        if (faceBar.hide()) {
            setInputState(STATE_KEY_BOARD_SHOW);
        }
        CommonUtils.hideKeyboard(commentEdit);
        basicTop.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        commentEdit.setHint("输入评论内容");
        commentEdit.setText(null);
    }

    public TextView getLikedCountView(){
        return likedCountView;
    }

    public TextView getCommentCountView(){
        return commentCountView;
    }

    public TextView getShareCountView(){
        return shareCountView;
    }


    public void setTopFunVisibility(int visibility){
        topFunView.setVisibility(visibility);
    }


    private void setInputState(int state) {
        this.inputState = state;
    }

    /**
     * The listener receives keyboard-shown heights in dp, plus close events when the face panel is
     * not showing.
     */
    public void setOnKeyBoardHeightChangeListener(BottomBarListeners.KeyBoardHeightChangeListener listener) {
        this.keyBoardHeightListener = listener;
    }

    public void setOnArticleCollectedListener(BottomBarListeners.ArticleCollectedListener articleCollectedListener) {
        this.articleCollectedListener = articleCollectedListener;
    }

    public FacePanel getFaceBar() {
        return faceBar;
    }

    public void setOnStartInputStateListener(BottomBarListeners.StartInputStateListener startInputListener) {
        this.startInputListener = startInputListener;
    }
}
