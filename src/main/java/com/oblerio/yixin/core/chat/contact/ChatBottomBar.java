/*
 * Drives the chat window's bottom input bar. It binds the text box and the send, face, function,
 * voice-switch and menu-switch controls from the hosting activity's layout, and tracks which input
 * surface is active in inputMode. The constructor reads the channel id from the launching intent
 * and then sets up one of three things by channel kind: a public-number menu, a hybrid-bus menu
 * fetched asynchronously, or only the plain input bar. Every click goes through onClick, which
 * moves between keyboard, face panel and function panel. Menu switching animates basicRoot out and
 * the menu popup in, and back again through a visibility callback. Text, voice messages, GIF
 * emotions and input-method changes reach the owner only through listeners registered with the
 * setters.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.FunctionItemListener;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.HybridBusInfo;
import com.oblerio.yixin.core.model.HybridBusMenu;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.pn.menu.MenuActionCallback;
import com.oblerio.yixin.core.pn.menu.MenuIndexCallback;
import com.oblerio.yixin.core.pn.model.PublicNumberConcreteType;
import com.oblerio.yixin.core.pn.ui.PublicNumberMenuPopup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatBottomBar implements View.OnClickListener {

    /**
     * The three modes are compared only by equality in onClick and setInputMode, so any three
     * distinct values would do; setInputMode accepts any int, but only these three are acted on.
     */
    private final static int INPUT_MODE_FUNCTION = 0x0001;
    private final static int INPUT_MODE_FACE = 0x0002;
    private final static int INPUT_MODE_KEYBOARD = 0x0003;
    private View basicRoot;
    private View editLayout;
    private EditText messageInput;
    private Button sendButton;
    private ImageView addFaceButton, addFunctionButton, voiceSwitchButton;
    private Activity activity;
    private ChatBottomMenu menuBar;
    private View menuSwitchView;
    private FacePanel faceBar;
    private ChatFunctionPanel functionBar;
    private String channelId;
    private InputMethodStatusListener inputMethodListener;
    private MessageSendListener messageSendListener;
    private GifEmotionSelectListener gifEmotionListener;
    /**
     * Starts in keyboard mode, so the first tap on either the add-function or the face button
     * opens its panel rather than closing one.
     */
    private int inputMode = INPUT_MODE_KEYBOARD;
    private VoiceSendListener voiceSendListener;
    /**
     * Stays null until the hybrid-bus detail request succeeds, so getChatOptions returns null for
     * every other channel kind and before that response.
     */
    private Bundle chatOptions;
    private View speakButton;
    /**
     * Serves both as the touch listener of speakButton and as the source of finished voice
     * messages, which initViews forwards to voiceSendListener.
     */
    private PressToSpeakListener voiceRecorder;

    /**
     * When true, opening a panel from keyboard mode first hides the keyboard and shows the panel
     * 360 ms later instead of at once.
     */
    private boolean deferAnimation = false;

    /**
     * channelId must be read before the recorder and initViews are created, because both use it;
     * initViews may also call loadPublicNumber, which reads the same intent's extras.
     */
    public ChatBottomBar(Activity activity) {
        this.activity = activity;
        channelId = this.activity.getIntent().getStringExtra("channelId");
        voiceRecorder = new PressToSpeakListener(this.activity, channelId);
        initViews();
    }

    private View findView(int viewId) {
        return activity.findViewById(viewId);
    }

    /**
     * The popup is created lazily. The menu from the intent's PublicNumber is applied right away,
     * and the freshly fetched one is applied again if the request succeeds. A failed fetch keeps
     * the intent's version.
     */
    public void loadPublicNumber() {
        if (menuBar == null) {
            menuBar = new PublicNumberMenuPopup(activity, basicRoot,
                    findView(R.id.activity_chat_window_bottom_bar_menu_root));
        }
        PublicNumber publicNumber = (PublicNumber) activity.getIntent().getSerializableExtra("publicNumber");
        if (publicNumber == null) {
            return;
        }

        BusinessLogic.fetchPublicNumber(publicNumber.getAccountId(), true, new ResultCallback<PublicNumber>() {
            @Override
            public void onSuccess(PublicNumber result) {
                applyNumber(result);
            }

            public void applyNumber(PublicNumber result) {
                applyPublicNumberMenu(result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
        applyPublicNumberMenu(publicNumber);

        // The popup reports its visibility. INVISIBLE brings the basic bar back with the enter
        // animation, and VISIBLE hides the basic bar so the two never show together.
        menuBar.setOnVisiblityChangedListener(new MenuIndexCallback() {
            @Override
            public void onIndex(int index) {
                if (index == View.INVISIBLE) {
                    animateMenuIn();
                } else if (index == View.VISIBLE) {
                    basicRoot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * An empty menu leaves only the plain bar, with no way to switch to a menu. Otherwise the
     * popup replaces the basic bar and is bound to this channel.
     */
    private void applyPublicNumberMenu(PublicNumber result) {
        if (result.getMenu(activity).isEmpty()) {
            basicRoot.setVisibility(View.VISIBLE);
            menuSwitchView.setVisibility(View.GONE);
            menuBar.hide();
            return;
        } else {
            menuBar.show();
            basicRoot.setVisibility(View.GONE);
        }

        menuBar.bindItem(result, channelId);
    }

    /**
     * With no menus, the plain bar is shown and the switch hidden, except when interaction is
     * disabled; in that case visibility is left as it was.
     */
    private void applyHybridBusMenu(List<HybridBusMenu> hybridBusMenus, List<HybridBusAttr> attrList) {
        if (hybridBusMenus == null || hybridBusMenus.isEmpty()) {
            if (ChatMessageUtils.hasDisabledInteraction(attrList)) {
            } else {
                basicRoot.setVisibility(View.VISIBLE);
                menuSwitchView.setVisibility(View.GONE);
            }
            return;
        }

        // With interaction disabled, the menu is forced on and setSwitchVisible(false) is called.
        // No visibility listener is installed on this path.
        if (ChatMessageUtils.hasDisabledInteraction(attrList)) {
            menuBar.show();
            menuBar.setSwitchVisible(false);
            menuSwitchView.setVisibility(View.VISIBLE);
        } else {
            menuBar.setSwitchVisible(true);
            menuSwitchView.setVisibility(View.VISIBLE);

            menuBar.setOnVisiblityChangedListener(new MenuIndexCallback() {
                @Override
                public void onIndex(int index) {
                    if (index == View.INVISIBLE) {
                        animateMenuIn();
                    } else if (index == View.VISIBLE) {
                        basicRoot.setVisibility(View.GONE);
                    }
                }
            });

            // Keyboard priority decides which surface is visible first: the basic bar with the
            // menu hidden, or the menu with the basic bar gone.
            if (ChatMessageUtils.hasKeyboardPriority(attrList)) {
                basicRoot.setVisibility(View.VISIBLE);
                menuBar.hide();
            } else {
                menuBar.show();
                basicRoot.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        basicRoot = findView(R.id.activity_chat_window_bottom_bar_basic_root);
        menuSwitchView = findView(R.id.activity_chat_window_bottom_bar_menu_switch);
        messageInput = (EditText) findView(R.id.activity_chat_window_bottom_bar_message);
        messageInput.setOnClickListener(this);
        // Swaps the add-function button for the send button whenever the trimmed text is
        // non-empty, and watches for "@" to open the mention list outside single chats.
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    sendButton.setVisibility(View.GONE);
                    addFunctionButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    addFunctionButton.setVisibility(View.GONE);
                    if (ChatRoomType.isSingleChat(channelId)) {
                        return;
                    }
                    String text = s.toString();
                    // The substring runs from the insertion point to the end, so it equals "@"
                    // only when the typed character is last. Typing "@" after "hi" gives start 2
                    // and substring(2,3) = "@", which opens the list. Typing it between "a" and
                    // "b" gives "@b", which does not.
                    if (count == 1) {
                        String inserted = text.substring(start, s.length());
                        if (inserted.equals("@")) {
                            showMentionList();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addFunctionButton = (ImageView) findView(R.id.activity_chat_window_bottom_bar_add_function);
        addFunctionButton.setOnClickListener(this);
        addFaceButton = (ImageView) findView(R.id.activity_chat_window_bottom_bar_add_face);
        addFaceButton.setOnClickListener(this);
        sendButton = (Button) findView(R.id.activity_chat_window_bottom_bar_send);

        editLayout = findView(R.id.activity_chat_window_bottom_bar_edit_layout);
        speakButton = findView(R.id.activity_chat_window_bottom_bar_speak_btn);
        speakButton.setOnTouchListener(voiceRecorder);
        speakButton.setOnClickListener(this);
        // Finished recordings are forwarded only if a voice listener has been registered;
        // otherwise they are dropped here.
        voiceRecorder.setOnRecordStatusListener(new PressToSpeakListener.OnRecordStatusListener() {
            @Override
            public void onVoiceMessageReady(ChatMessage chatMessage) {
                if (voiceSendListener != null) {
                    voiceSendListener.onVoiceSend(chatMessage);
                }
            }
        });
        voiceSwitchButton = (ImageView) findView(R.id.activity_chat_window_bottom_bar_voice_switch);
        voiceSwitchButton.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        menuSwitchView.setOnClickListener(this);

        functionBar = new ChatFunctionPanel(activity);

        faceBar = new FacePanel(activity);
        faceBar.setOnFaceListener(new FacePanel.FaceListener() {

            @Override
            public void onFaceSelected(FaceItem faceItem) {
                // Faces with an empty label are ignored. Otherwise the face is inserted as an
                // image span at the cursor, and nothing is inserted when getSelectionStart reports
                // -1.
                String label = faceItem.getLabel();
                if (!TextUtils.isEmpty(label)) {
                    SpannableString spanText = SmileyHelper.createSpannableImage(activity,
                            faceItem.getName(), label);
                    int editIndex = messageInput.getSelectionStart();
                    if (editIndex != -1) {
                        messageInput.getEditableText().insert(editIndex, spanText);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Deletes one character before the cursor, or a whole bracketed face. For
                // "hi[smile]" with the cursor at 9, the preceding character is "]",
                // lastIndexOf("[") in "hi[smile]" is 2, and delete(2, 9) leaves "hi". With the
                // cursor at 0, nothing happens.
                int selStart = messageInput.getSelectionStart();
                final String faceChar = "]";
                String messageText = messageInput.getText().toString();
                if (selStart > 0) {
                    String preMessageText = messageText.substring(0, selStart);
                    String fromStart = messageText.substring(selStart - 1, selStart);
                    // if is not a face
                    if (!faceChar.equals(fromStart)) {
                        messageInput.getText().delete(selStart - 1, selStart);
                    } else {
                        int preContactIndex = preMessageText.lastIndexOf("[");
                        if (preContactIndex < 0) {
                            // no opening bracket, delete only the "]"
                            preContactIndex = selStart - 1;
                        }
                        messageInput.getText().delete(preContactIndex, selStart);
                    }
                }
            }

            @Override
            public void onTextSelected(String emotionName) {
                if (gifEmotionListener != null) {
                    gifEmotionListener.onEmotionSelected(emotionName);
                }
            }
        });

        // Both panels start hidden, which matches the initial keyboard mode.
        functionBar.hideIfShowing();
        faceBar.hide();

        // recover public number
        PublicNumber pn = (PublicNumber) activity.getIntent().getSerializableExtra("publicNumber");
        // Only public numbers of type MSG_FIRST get the menu popup. Other public numbers fall to
        // the last branch and show just the plain bar.
        if (ChatRoomType.isPublicNumber(channelId) && pn != null
                && pn.getPublicNumberConcreteType() == PublicNumberConcreteType.MSG_FIRST) {
            loadPublicNumber();
        } else if (ChatRoomType.isHybridBusChatRoom(channelId)) {
            if (menuBar == null) {
                menuBar = new HybridBusMenuPopup(activity, basicRoot,
                        findView(R.id.activity_chat_window_bottom_bar_menu_root));
            }
            // Without the hybridBusInfo extra, setup stops here. The popup has been created, but
            // no menu is fetched and basicRoot keeps its layout visibility.
            final HybridBusInfo hybridBusInfo = (HybridBusInfo) activity.getIntent().getSerializableExtra("hybridBusInfo");
            if (hybridBusInfo == null) {
                return;
            }
            // The response map is expected to hold "menus" and "attrs" lists; the casts are
            // unchecked, so other value types fail only where they are used.
            BusinessLogic.getHybridBusDetail(channelId, new ResultCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    applyDetail(result);
                }

                public void applyDetail(Map<String, Object> result) {
                    List<HybridBusMenu> hybridBusMenus = (List<HybridBusMenu>) result.get("menus");
                    List<HybridBusAttr> attrList = (List<HybridBusAttr>) result.get("attrs");
                    applyHybridBusMenu(hybridBusMenus, attrList);
                    ((HybridBusMenuPopup) menuBar).showMenus(hybridBusMenus, channelId);
                    functionBar.setFunctionsByText(getKeyboardFunctions(attrList));
                    // A fresh Bundle is built on each successful response, from the invite and
                    // leave flags in the attribute list.
                    chatOptions = new Bundle();
                    chatOptions.putBoolean("isDisableChatInvite", ChatMessageUtils.
                            hasDisableInvite(attrList));
                    chatOptions.putBoolean("isDisableChatExit", ChatMessageUtils.
                            hasDisableLeave(attrList));

                    showExpiredDialog(attrList);
                }

                // On failure, the chat falls back to the plain input bar with no menu switch.
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    basicRoot.setVisibility(View.VISIBLE);
                    menuSwitchView.setVisibility(View.GONE);
                }
            });

            // Until the detail arrives, the function panel uses the intent's cached attributes,
            // and both the basic bar and the menu are hidden by resetMenuBar.
            functionBar.setFunctionsByText(getKeyboardFunctions(hybridBusInfo.
                    getAttrList(activity)));
            resetMenuBar();
        } else {
            basicRoot.setVisibility(View.VISIBLE);
            menuSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the visibility listener first, so the popup no longer drives basicRoot, then hides
     * both the basic bar and the menu.
     */
    private void resetMenuBar() {
        menuBar.setOnVisiblityChangedListener(null);
        basicRoot.setVisibility(View.GONE);
        menuBar.hide();
    }

    /**
     * Returns the comma-split value of the first attribute with id "keyboardFunction"; for example
     * "photo,file" becomes [photo, file]. Returns null when the list is null or empty, or holds no
     * such attribute.
     */
    private List<String> getKeyboardFunctions(List<HybridBusAttr> attrList) {
        if (attrList != null
                && !attrList.isEmpty()) {
            for (HybridBusAttr attr : attrList) {
                if (attr.getAttrId().equals("keyboardFunction")) {
                    String attrValue = attr.getAttrValue();
                    String[] arrays = attrValue.split(",");
                    if (arrays != null
                            && arrays.length > 0) {
                        return Arrays.asList(arrays);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shown only for invalid sessions, and the dialog cannot be cancelled. Every path through its
     * button ends by finishing the activity.
     */
    private void showExpiredDialog(final List<HybridBusAttr> attrList) {
        if (ChatMessageUtils.hasSessionInvalid(attrList)) {
            final CustomAlertDialog dialog = CustomAlertDialog.create(activity);
            dialog.setCancelable(false);
            dialog.setMessage("本会话已失效");
            dialog.setTitle("提示");
            dialog.setPositiveButton("我知道了", new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // When offline, the user is told to retry later and the chat closes without
                    // sending anything.
                    if (!NetworkUtils.isAnyNetworkConnected(activity)) {
                        ToastUtils.showBottom(activity, "当前网络存在问题，请稍后重试");
                        activity.finish();
                        return;
                    }
                    new ChatMessageManager(activity).sendSimpleMessage(channelId);
                    final LoadingDialog loadingDialog = LoadingDialog.create(activity, "正在清空信息，请稍候...");
                    loadingDialog.show();
                    // Handler() binds to the looper of the thread running the click, so the
                    // membership check starts on that thread 2000 ms after the simple message is
                    // sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BusinessLogic.checkGroupMember(channelId, new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    applyAccountStatus(result);
                                }

                                public void applyAccountStatus(Boolean result) {
                                    // A null or true result means the user is still a member. Only
                                    // false returns RESULT_OK with "exit_group" and the channel id
                                    // to the caller.
                                    if (result == null || result) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(activity, "网络不太好，请稍后重试");
                                        activity.finish();
                                    } else {
                                        loadingDialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("exit_group", true);
                                        intent.putExtra("channelId", channelId);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errorMsg) {
                                    loadingDialog.dismiss();
                                    ToastUtils.showBottom(activity, "" + errorMsg);
                                    activity.finish();
                                }
                            });
                        }
                    }, 2000);
                }
            });
            dialog.show();
        }
    }

    /**
     * Turning deferral off also restores the add-function icon to its default selector.
     */
    public void setDeferAnimation(boolean deferAnimation) {
        this.deferAnimation = deferAnimation;
        if (!deferAnimation) {
            resetAddFunctionIcon();
        }
    }

    private void resetAddFunctionIcon() {
        addFunctionButton.setBackgroundResource(R.drawable.selector_chat_window_add_function);
    }

    /**
     * Does nothing without a channel id. The keyboard is hidden before the contact popup opens,
     * and the chosen name plus a space is appended through appendText.
     */
    public void showMentionList() {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        if (CommonUtils.isKeyboardActive(messageInput)) {
            CommonUtils.hideKeyboard(messageInput);
        }

        final AtContactPopup popup = new AtContactPopup(activity);
        popup.show();
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();

                String clickName = "";
                ListView listView = (ListView) parent;
                int headerViewsCount = listView.getHeaderViewsCount();
                // With a header row, position 0 is the everyone entry and later rows are shifted
                // by one: position 3 reads getContacts().get(2). Without a header, the adapter
                // item at that position is used directly.
                if (headerViewsCount > 0) {
                    if (position == 0) {
                        clickName = "所有人";
                    } else {
                        UserInfo userInfo = (UserInfo) popup.getContacts().get(position - 1);
                        if (userInfo != null) {
                            clickName = userInfo.getAccountName();
                        }
                    }
                } else {
                    UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(
                            position);
                    if (userInfo != null) {
                        clickName = userInfo.getAccountName();
                    }
                }

                appendText(clickName + " ");
            }
        });
    }

    /**
     * Despite its name, this opens the function panel. It also restores the text layout if voice
     * mode was showing, sets the voice and add-function icons, and records FUNCTION mode.
     */
    private void showEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        speakButton.setVisibility(View.GONE);
        voiceSwitchButton.setBackgroundResource(R.drawable.
                selector_chat_window_bottom_bar_voice_switch_speak);
        addFunctionButton.setBackgroundResource(R.drawable.
                selector_chat_window_bottom_bar_voice_switch_edit);
        functionBar.show();
        messageInput.clearFocus();
        inputMode = INPUT_MODE_FUNCTION;
    }

    /**
     * Opens the face panel while keeping focus in the text box, so faces insert at the cursor, and
     * marks the face button as pressed.
     */
    private void showFaceMode() {
        faceBar.show();
        messageInput.requestFocus();
        addFaceButton.setBackgroundResource(R.drawable.ic_chat_window_add_face_pressed);
        addFunctionButton.setBackgroundResource(R.drawable.
                selector_chat_window_add_function);
        inputMode = INPUT_MODE_FACE;
    }

    /**
     * Always appends at the end of the text, wherever the cursor is.
     */
    public void appendText(String text) {
        messageInput.append(text);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The add-function button moves FUNCTION to KEYBOARD, FACE to FUNCTION, and KEYBOARD to
        // FUNCTION.
        if (id == R.id.activity_chat_window_bottom_bar_add_function) {
            switch (inputMode) {
                case INPUT_MODE_FUNCTION:
                    functionBar.hideIfShowing();
                    messageInput.setFocusable(true);
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    CommonUtils.showKeyboard(messageInput);
                    addFunctionButton.setBackgroundResource(R.drawable.selector_chat_window_add_function);
                    inputMode = INPUT_MODE_KEYBOARD;
                    break;
                case INPUT_MODE_FACE:
                    faceBar.hide();
                    showEditMode();
                    break;
                case INPUT_MODE_KEYBOARD:
                    // The 360 ms delay lets the keyboard close before the panel appears. The
                    // finishing check avoids touching views once the activity is closing.
                    if (deferAnimation) {
                        CommonUtils.hideKeyboard(messageInput);
                        messageInput.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                showEditMode();
                            }
                        }, 360);
                    } else {
                        showEditMode();
                    }
                    break;
            }
        } else if (id == R.id.activity_chat_window_bottom_bar_add_face) {
            switch (inputMode) {
                case INPUT_MODE_FUNCTION:
                    functionBar.hideIfShowing();
                    showFaceMode();
                    break;
                case INPUT_MODE_FACE:
                    faceBar.hide();
                    addFaceButton.setBackgroundResource(R.drawable.ic_chat_window_add_face_normal);
                    messageInput.setFocusable(true);
                    messageInput.setFocusableInTouchMode(true);
                    messageInput.requestFocus();
                    CommonUtils.showKeyboard(messageInput);
                    inputMode = INPUT_MODE_KEYBOARD;
                    break;
                case INPUT_MODE_KEYBOARD:
                    if (deferAnimation) {
                        CommonUtils.hideKeyboard(messageInput);
                        messageInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }
                                showFaceMode();
                            }
                        }, 360);
                    } else {
                        showFaceMode();
                    }
                    break;
            }
        } else if (id == R.id.activity_chat_window_bottom_bar_message) {
            faceBar.hide();
            functionBar.hideIfShowing();
            if (inputMethodListener != null) {
                inputMethodListener.onInputMethodChanged();
            }
            if (!CommonUtils.isKeyboardActive(messageInput)) {
                CommonUtils.showKeyboard(messageInput);
            }
            inputMode = INPUT_MODE_KEYBOARD;
        } else if (id == R.id.activity_chat_window_bottom_bar_voice_switch) {
            faceBar.hide();
            functionBar.hideIfShowing();
            if (CommonUtils.isKeyboardActive(messageInput)) {
                CommonUtils.hideKeyboard(messageInput);
            }
            if (editLayout.getVisibility() == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
                speakButton.setVisibility(View.VISIBLE);
                voiceSwitchButton.setBackgroundResource(R.drawable.
                        selector_chat_window_bottom_bar_voice_switch_edit);
            } else {
                editLayout.setVisibility(View.VISIBLE);
                speakButton.setVisibility(View.GONE);
                voiceSwitchButton.setBackgroundResource(R.drawable.
                        selector_chat_window_bottom_bar_voice_switch_speak);
            }
            inputMode = INPUT_MODE_KEYBOARD;
        } else if (id == R.id.activity_chat_window_bottom_bar_send) {
            if (messageSendListener != null) {
                messageSendListener.onSend(messageInput.getText().toString());
            }
            messageInput.setText("");
        } else if (id == R.id.activity_chat_window_bottom_bar_speak_btn) {
            ToastUtils.showBottom(activity, "敬请期待！");
        } else if (id == R.id.activity_chat_window_bottom_bar_menu_switch) {
            animateMenuOut();
        }
    }

    /**
     * Closes the panels and shows the keyboard, then slides the basic bar out. Only after the exit
     * animation ends is the bar made INVISIBLE and the menu shown animated.
     */
    private void animateMenuOut() {
        faceBar.hide();
        functionBar.hideIfShowing();
        if (!CommonUtils.isKeyboardActive(messageInput)) {
            CommonUtils.showKeyboard(messageInput);
        }

        Animation exit = AnimationUtils.loadAnimation(activity, R.anim.menu_popup_exit);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                basicRoot.clearAnimation();
                basicRoot.setVisibility(View.INVISIBLE);
                menuBar.showAnimated();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        basicRoot.startAnimation(exit);
    }

    private void animateMenuIn() {
        Animation exit = AnimationUtils.loadAnimation(activity, R.anim.menu_popup_enter);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                basicRoot.clearAnimation();
                // Runs when the menu has reported INVISIBLE. The basic bar is made visible so the
                // enter animation can run, and the menu is hidden once it ends.
                menuBar.hide();
                basicRoot.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // basicRoot must be visible before the animation starts, or the enter animation would not
        // be drawn.
        basicRoot.setVisibility(View.VISIBLE);
        basicRoot.startAnimation(exit);
    }

    /**
     * Closes the function panel only when leaving FUNCTION mode; the face panel is not touched
     * here.
     */
    public void setInputMode(int inputMode) {
        if (this.inputMode == INPUT_MODE_FUNCTION) {
            functionBar.hideIfShowing();
        }
        this.inputMode = inputMode;
    }

    /**
     * Because || short-circuits, faceBar.hide() runs only when the function panel was not showing.
     * Returns true and resets to KEYBOARD mode when one of them reported closing.
     */
    public boolean hideFunctionPanels() {
        boolean shouldMode = functionBar.hideIfShowing()
                || faceBar.hide();
        if (shouldMode) {
            setInputMode(INPUT_MODE_KEYBOARD);
        }
        return shouldMode;
    }

    public boolean isPanelShowing() {
        return functionBar.isShowing()
                || faceBar.isVisible();
    }

    public void setOnMessageSendListener(MessageSendListener messageSendListener) {
        this.messageSendListener = messageSendListener;
    }

    /**
     * Has no effect when no menu popup exists, so it must be called after construction. A popup
     * created later by loadPublicNumber will not receive an earlier listener.
     */
    public void setOnMenuItemSelectedListener(MenuActionCallback listener) {
        if (menuBar != null) {
            menuBar.setOnMenuItemSelectedListener(listener);
        }
    }

    public void setFunctionItemSelectedListener(FunctionItemListener listener) {
        functionBar.setFunctionItemSelectedListener(listener);
    }

    public void setOnInputMethodStatusListener(InputMethodStatusListener inputMethodStatusListener) {
        this.inputMethodListener = inputMethodStatusListener;
    }

    public void setOnVoiceSendStatusListener(VoiceSendListener voiceSendStatusListener) {
        this.voiceSendListener = voiceSendStatusListener;
    }

    public void setOnGifEmotionSelectListener(GifEmotionSelectListener gifEmotionListener) {
        this.gifEmotionListener = gifEmotionListener;
    }

    public interface InputMethodStatusListener {
        void onInputMethodChanged();
    }

    public interface MessageSendListener {
        void onSend(String content);
    }

    public interface VoiceSendListener {
        void onVoiceSend(ChatMessage chatMessage);
    }

    public interface GifEmotionSelectListener {
        void onEmotionSelected(String emotionName);
    }

    /**
     * Null until a hybrid-bus detail response has been applied.
     */
    public Bundle getChatOptions() {
        return chatOptions;
    }
}
