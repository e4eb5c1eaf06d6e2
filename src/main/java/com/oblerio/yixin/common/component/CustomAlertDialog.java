/*
 * Builds a styled alert dialog whose layout can show a title, a message with an optional icon, a
 * list, an input field, a checkbox, and positive, negative and close buttons. The private
 * constructor sets the layout and adds a separately inflated text-plus-icon view to the scroll
 * area; each setter makes visible the part it fills. Every button click goes through this object's
 * onClick, which runs the registered listener and then dismisses the dialog unless autoDismiss was
 * turned off. The static show* helpers build, fill and show a dialog in one call, and they record
 * it in a weak reference so dismissAll can close the latest one.
 */
package com.oblerio.yixin.common.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblerio.yixin.common.R;

import java.lang.ref.WeakReference;

/**
 * 自定义dialog
 */
public final class CustomAlertDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Weak reference to the dialog most recently built by createInstance, so it does not keep that
     * dialog alive; instances from create or createWithCancelable are never stored here.
     */
    private static WeakReference<CustomAlertDialog> instanceRef;

    private Context context;

    private Dialog dialog;

    private View titleLayout;

    private View titleLine;

    private TextView titleView;

    private Button positiveButton;

    private ImageButton closeButton;

    private Button negativeButton;

    private ScrollView contentScroll;

    private ListView listView;

    private EditText editText;

    private CheckBox checkBox;

    private TextView contentText;

    private ImageView contentIcon;

    /**
     * Listener for the close button, alongside the positive and negative listeners below; a null
     * listener means a click on that button only leads to the auto-dismiss check.
     */
    private View.OnClickListener closeListener;

    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;

    /**
     * Receives list item taps forwarded from onItemClick; list taps never trigger auto-dismissal.
     */
    private AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * When true, any button click dismisses the dialog after its listener runs; showAdapterDialog
     * and showStringStyledDialog set it to false, so their callers must close the dialog
     * themselves.
     */
    private boolean autoDismiss = true;

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * Sets this object as the listener for all three buttons and the list, so their clicks are
     * routed through onClick and onItemClick. The message text and icon belong to a separately
     * inflated view placed in the scroll area, and the message setters reach them through
     * contentText and contentIcon rather than findView.
     */
    private CustomAlertDialog(Context context) {
        this.context = context;

        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.dialog.setContentView(R.layout.view_custom_dialog_alert);

        this.titleLayout = this.findView(R.id.dialog_title_layout);
        this.titleView = (TextView) this.findView(R.id.id_alert_dialog_title);
        this.titleLine = this.findView(R.id.view_title_line);
        this.closeButton = (ImageButton) this.findView(R.id.id_alert_dialog_close_btn);
        this.closeButton.setOnClickListener(this);
        this.negativeButton = (Button) this.findView(R.id.id_alert_dialog_negative_btn);
        this.negativeButton.setOnClickListener(this);
        this.positiveButton = (Button) this.findView(R.id.id_alert_dialog_positive_btn);
        this.positiveButton.setOnClickListener(this);

        this.contentScroll = (ScrollView) this.findView(R.id.id_alert_dialog_content);
        this.listView = (ListView) this.findView(R.id.list_content);
        this.listView.setOnItemClickListener(this);
        this.editText = (EditText) this.findView(R.id.id_alert_edit);
        this.checkBox = (CheckBox) this.findView(R.id.id_alert_checkbox);
        View contentView = getInflater().inflate(R.layout.view_custom_dialog_alert_content, null);
        this.contentText = (TextView) contentView.findViewById(R.id.alert_content_text);
        this.contentIcon = (ImageView) contentView.findViewById(R.id.alert_content_icon);
        addContentView(contentView);
    }

    /**
     * A true flag shows the edit text in place of the message scroll area; whether the dialog can
     * be canceled is set separately through setCancelable.
     */
    private CustomAlertDialog(Context context, boolean cancelable) {
        this(context);
        if (cancelable) {
            this.editText.setVisibility(View.VISIBLE);
            this.contentScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up ids inside the content layout set on the dialog in the constructor.
     */
    public View findView(int id) {
        return this.dialog.findViewById(id);
    }

    public LayoutInflater getInflater() {
        return this.dialog.getLayoutInflater();
    }

    /**
     * Besides setting the text, makes the title container and its divider line visible;
     * setTitleRes does the same from a resource id.
     */
    public void setTitle(CharSequence title) {
        this.titleLayout.setVisibility(View.VISIBLE);
        this.titleLine.setVisibility(View.VISIBLE);
        this.titleView.setText(title);
    }

    public void setTitleRes(int titleID) {
        this.titleLayout.setVisibility(View.VISIBLE);
        this.titleLine.setVisibility(View.VISIBLE);
        this.titleView.setText(this.context.getText(titleID));
    }

    public void addContentView(View view) {
        this.contentScroll.addView(view);
    }

    /**
     * Routes through setIconMessage with -1, which hides the icon and left-aligns the text.
     */
    public void setMessage(CharSequence content) {
        setIconMessage(-1, content);
    }

    /**
     * When styled is true, LinkMovementMethod makes link spans in the text respond to taps;
     * passing false leaves any earlier movement method in place.
     */
    public void setMessageStyled(CharSequence content, int gravity, boolean styled) {
        this.contentText.setText(content);
        this.contentText.setGravity(gravity);
        if (styled) {
            this.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Only a positive resource id shows the icon, while 0 or a negative value hides it; the text
     * is always left-aligned on this path.
     */
    public void setIconMessage(int iconId, CharSequence content) {
        if (iconId > 0) {
            setIconResource(iconId);
            showIcon();
        } else {
            hideIcon();
        }
        setMessageGravity(content, Gravity.LEFT);
    }

    public void setMessageGravity(CharSequence content, int gravity) {
        this.contentText.setText(content);
        this.contentText.setGravity(gravity);
    }

    /**
     * Hides the message scroll area and shows the list; with a null listener, item taps do
     * nothing.
     */
    public void setListAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClick) {
        this.contentScroll.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.listView.setAdapter(adapter);
        this.itemClickListener = onItemClick;
    }

    private void setIconResource(int iconId) {
        this.contentIcon.setImageResource(iconId);
    }

    private void showIcon() {
        this.contentIcon.setVisibility(View.VISIBLE);
    }

    private void hideIcon() {
        this.contentIcon.setVisibility(View.GONE);
    }

    public void setMessageResGravity(int messageID, int gravity) {
        setMessageGravity(this.context.getText(messageID), gravity);
    }

    public void setPositiveButtonRes(int textID, View.OnClickListener listener) {
        setPositiveButton(this.context.getText(textID), listener);
    }

    /**
     * Makes the close button visible; its click runs this listener and then the usual auto-dismiss
     * check.
     */
    public void setCloseButton(View.OnClickListener listener) {
        this.closeButton.setVisibility(View.VISIBLE);
        this.closeListener = listener;
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveButton.setText(text);
        this.positiveButton.setVisibility(View.VISIBLE);
        this.positiveListener = listener;
    }

    /**
     * colorId is a color resource id resolved through the context, not a raw color value.
     */
    public void setPositiveButtonColor(CharSequence text, int colorId, View.OnClickListener listener) {
        this.positiveButton.setText(text);
        this.positiveButton.setTextColor(this.context.getResources().getColor(colorId));
        this.positiveButton.setVisibility(View.VISIBLE);
        this.positiveListener = listener;
    }

    public void setNegativeButtonRes(int textID, View.OnClickListener listener) {
        setNegativeButton(this.context.getText(textID), listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        this.negativeButton.setText(text);
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dialog.setOnDismissListener(listener);
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * Any exception thrown by dismiss is caught and ignored.
     */
    public void dismissDialog() {
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
    }

    public void setOnCancleListener(DialogInterface.OnCancelListener listener) {
        this.dialog.setOnCancelListener(listener);
    }

    /**
     * The matching listener runs first. After that, if autoDismiss is set, the dialog closes even
     * when no listener was registered for the clicked button.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.id_alert_dialog_close_btn) {
            if (this.closeListener != null) {
                this.closeListener.onClick(v);
            }
        } else if (viewId == R.id.id_alert_dialog_negative_btn) {
            if (this.negativeListener != null) {
                this.negativeListener.onClick(v);
            }
        } else if (viewId == R.id.id_alert_dialog_positive_btn) {
            if (this.positiveListener != null) {
                this.positiveListener.onClick(v);
            }
        }
        if (autoDismiss) {
            this.dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * Every show* helper goes through here and replaces the previous weak reference, so only the
     * newest helper-built dialog is tracked.
     */
    private static CustomAlertDialog createInstance(Context context) {
        CustomAlertDialog instance = new CustomAlertDialog(context);
        instanceRef = new WeakReference<CustomAlertDialog>(instance);
        return instance;
    }

    /**
     * Same as createWithCancelable(context, false): message layout, no input field, and not
     * reachable by dismissAll.
     */
    public static CustomAlertDialog create(Context context) {
        return createWithCancelable(context, false);
    }

    public static CustomAlertDialog createWithCancelable(Context context, boolean cancelable) {
        return new CustomAlertDialog(context, cancelable);
    }

    /**
     * A titled message with a single button labelled with the platform OK string; cancelable
     * decides whether the back key can cancel it.
     */
    public static void showDialogWithCancelable(Context context, CharSequence title, CharSequence message,
                                                View.OnClickListener listener, boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButtonRes(android.R.string.ok, listener);
        instance.setCancelable(cancelable);
        instance.show();
    }

    public static void showMessageDialog(Context context, CharSequence title, CharSequence message,
                                         View.OnClickListener listener) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButtonRes(android.R.string.ok, listener);
        instance.show();
    }

    /**
     * Two-button variant labelled with the platform OK and Cancel strings; both buttons
     * auto-dismiss after their handlers run.
     */
    public static void showConfirmDialogCancelable(Context context, CharSequence title, CharSequence message,
                                                   View.OnClickListener positiveHandler,
                                                   View.OnClickListener negativeHandler, boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButtonRes(android.R.string.ok, positiveHandler);
        instance.setNegativeButtonRes(android.R.string.cancel, negativeHandler);
        instance.setCancelable(cancelable);
        instance.show();
    }

    /**
     * Same title, message and OK/Cancel buttons as showConfirmDialogCancelable, but it leaves
     * cancelability at the Dialog default.
     */
    public static void showConfirmDialogWithFlag(Context context, CharSequence title, CharSequence message,
                                                 boolean showFlag,
                                                 View.OnClickListener positiveHandler,
                                                 View.OnClickListener negativeHandler) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButtonRes(android.R.string.ok, positiveHandler);
        instance.setNegativeButtonRes(android.R.string.cancel, negativeHandler);
        instance.reset();
        instance.show();
    }

    public static void showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                         View.OnClickListener positiveHandler, View.OnClickListener negativeHandler) {
        showConfirmDialogWithFlag(context, title, message, false, positiveHandler, negativeHandler);
    }

    /**
     * The title and both button labels come from resource ids, while the message is passed as
     * text.
     */
    public static void showResIconConfirmDialog(Context context, int titleID, CharSequence message,
                                                int okResId, View.OnClickListener onConfirm,
                                                int cancelResId, View.OnClickListener onCancel) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitleRes(titleID);
        instance.setMessage(message);
        instance.setPositiveButtonRes(okResId, onConfirm);
        instance.setNegativeButtonRes(cancelResId, onCancel);
        instance.show();
    }

    public static void showStringConfirmDialog(Context context, String title, CharSequence message,
                                               String okStr, View.OnClickListener onConfirm,
                                               String cancelStr, View.OnClickListener onCancel) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButton(okStr, onConfirm);
        instance.setNegativeButton(cancelStr, onCancel);
        instance.show();
    }

    /**
     * Like showStringConfirmDialog, but the positive button text is tinted with the color resource
     * resColor.
     */
    public static void showStringColoredConfirmDialog(Context context, String title, CharSequence message,
                                                      String okStr, int resColor, View.OnClickListener onConfirm,
                                                      String cancelStr, View.OnClickListener onCancel) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButtonColor(okStr, resColor, onConfirm);
        instance.setNegativeButton(cancelStr, onCancel);
        instance.show();
    }

    public static void showStringMessageDialog(Context context, String title, CharSequence message,
                                               String okStr, View.OnClickListener onConfirm) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButton(okStr, onConfirm);
        instance.show();
    }

    public static void showStringConfirmDialogCancelable(Context context, String title, CharSequence message,
                                                         String okStr, View.OnClickListener onConfirm,
                                                         String cancelStr, View.OnClickListener onCancel,
                                                         boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButton(okStr, onConfirm);
        instance.setNegativeButton(cancelStr, onCancel);
        instance.setCancelable(cancelable);
        instance.show();
    }

    public static void showStringMessageCancelable(Context context, String title, CharSequence message,
                                                   String okStr, View.OnClickListener onConfirm, boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessage(message);
        instance.setPositiveButton(okStr, onConfirm);
        instance.setCancelable(cancelable);
        instance.show();
    }

    /**
     * No title is set, and the message is centered rather than left-aligned as in the other
     * helpers.
     */
    public static void showResMessageDialog(Context context, int resMsg, int okRes,
                                            View.OnClickListener handler, boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setMessageResGravity(resMsg, Gravity.CENTER);
        instance.setPositiveButtonRes(okRes, handler);
        instance.setCancelable(cancelable);
        instance.show();
    }

    /**
     * List dialog with only a negative button; tapping an item calls onItemClick but leaves the
     * dialog open, while the negative button closes it after its listener.
     */
    public static void showListDialog(Context context, int titleID, BaseAdapter adapter, int textID,
                                      AdapterView.OnItemClickListener onItemClick, View.OnClickListener negativeListener,
                                      boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitleRes(titleID);
        instance.setListAdapter(adapter, onItemClick);
        instance.setNegativeButtonRes(textID, negativeListener);
        instance.setCancelable(cancelable);
        instance.show();
    }

    /**
     * List with no item listener plus both buttons. autoDismiss is off, so closing is up to the
     * button listeners; dismissAll can still reach this dialog because it was built through
     * createInstance.
     */
    public static void showAdapterDialog(Context context, int titleID, BaseAdapter adapter,
                                         int okRes, View.OnClickListener okListener,
                                         int cancelRes, View.OnClickListener cancelListener,
                                         boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitleRes(titleID);
        instance.setListAdapter(adapter, null);
        instance.setPositiveButtonRes(okRes, okListener);
        instance.setNegativeButtonRes(cancelRes, cancelListener);
        instance.setCancelable(cancelable);
        instance.setAutoDismiss(false);
        instance.show();
    }

    /**
     * autoDismiss is off here as well, so neither button closes the dialog on its own.
     */
    public static void showStringStyledDialog(Context context, String title, CharSequence message, boolean styled,
                                              String okStr, View.OnClickListener onConfirm,
                                              String cancelStr, View.OnClickListener onCancel,
                                              boolean cancelable) {
        CustomAlertDialog instance = createInstance(context);
        instance.setTitle(title);
        instance.setMessageStyled(message, Gravity.LEFT, styled);
        instance.setPositiveButton(okStr, onConfirm);
        instance.setNegativeButton(cancelStr, onCancel);
        instance.setCancelable(cancelable);
        instance.setAutoDismiss(false);
        instance.show();
    }

    /**
     * Reads the edit text whether or not it is visible; the field is shown only for dialogs built
     * with the true flag.
     */
    public String getInputText() {
        return this.editText.getText().toString();
    }

    public EditText getEditText() {
        return this.editText;
    }

    /**
     * Null or empty text clears the field; otherwise the cursor moves to the end of the new text,
     * so "abc" places it at position 3.
     */
    public void setInputText(String text) {
        if (TextUtils.isEmpty(text)) {
            this.editText.setText("");
        } else {
            this.editText.setText(text);
            this.editText.setSelection(text.length());
        }
    }

    public void setInputHint(String text) {
        this.editText.setHint(text);
    }

    /**
     * Dismisses only the dialog last built by a show* helper, and only if it has not yet been
     * collected; does nothing before any helper has run.
     */
    public static void dismissAll() {
        if (instanceRef != null) {
            CustomAlertDialog instance = instanceRef.get();
            if (instance != null) {
                instance.dismissDialog();
            }
        }
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    /**
     * The null check covers a layout without the checkbox id, since findViewById returns null in
     * that case.
     */
    public void setCheckBoxVisibility(int visibility) {
        if (this.checkBox != null) {
            this.checkBox.setVisibility(visibility);
        }
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (this.checkBox != null) {
            this.checkBox.setOnCheckedChangeListener(listener);
        }
    }

    public void reset() {
    }
}
