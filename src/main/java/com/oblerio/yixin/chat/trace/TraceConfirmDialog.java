/*
 * Builds a small confirm dialog around a plain Dialog, with a title, a message and two buttons,
 * and runs the caller's listener for whichever button is pressed. The static showTraceConfirm
 * builds one through create, fills it with fixed button labels and shows it. Each button click
 * first dismisses the dialog and then calls that button's listener.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.lang.ref.WeakReference;

public class TraceConfirmDialog implements OnClickListener{
    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    /**
     * create points this at the most recently built dialog without keeping that dialog alive.
     */
    private static WeakReference<TraceConfirmDialog> instance;
    
    
    /**
     * Private, so dialogs come only through create; the views are looked up after setContentView,
     * and both buttons report to this object's onClick.
     */
    private TraceConfirmDialog(Context context){
        this.context = context;
        this.dialog = new Dialog(context, R.style.CustomDialog);
        this.dialog.setContentView(R.layout.view_down_trace_confirm_dialog_alert);
        this.titleView=(TextView) findView(R.id.down_trace_alert_dialog_title);
        this.negativeButton=(Button) findView(R.id.down_trace_alert_dialog_negative_btn);
        this.negativeButton.setOnClickListener(this);
        this.positiveButton=(Button) findView(R.id.down_trace_alert_dialog_positive_btn);
        this.positiveButton.setOnClickListener(this);
        this.contentView=(TextView) findView(R.id.down_trace_alert_dialog_content);
    }
    
    public View findView(int id){
        return this.dialog.findViewById(id);
    }
    
    public void setTitle(CharSequence text){
        this.titleView.setText(text);
    }
    
    public void setContent(CharSequence text){
        this.contentView.setText(text);
    }
    
    /**
     * Also makes the button visible, so a button whose setter is never called keeps the visibility
     * it has in the layout.
     */
    public void setPositiveButton(CharSequence text, OnClickListener listener){
        this.positiveButton.setText(text);
        this.positiveButton.setVisibility(View.VISIBLE);
        this.positiveListener=listener;
    }
    
    public void setNegativeButton(CharSequence text, OnClickListener listener){
        this.negativeButton.setText(text);
        this.negativeButton.setVisibility(View.VISIBLE);
        this.negativeListener=listener;
    }
    
    public void show(){
        this.dialog.show();
    }
    
    public void dismiss(){
        // Any exception from dismissing is caught and ignored, so callers can call this without
        // guarding it.
        try{
            this.dialog.dismiss();
        }catch(Exception e){}
    }
    
    public void setCancelable(boolean flag){
        this.dialog.setCancelable(flag);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener runs, so a listener may open another dialog; with
        // a null listener the click only closes it.
        int id = v.getId();
        if(id==R.id.down_trace_alert_dialog_negative_btn){
            dismiss();
            if(this.negativeListener!=null){
                this.negativeListener.onClick(v);;
            }
        }else if(id==R.id.down_trace_alert_dialog_positive_btn){
            dismiss();
            if(this.positiveListener!=null){
                this.positiveListener.onClick(v);;
            }
        }
    }

    private static TraceConfirmDialog create(Context context){
        TraceConfirmDialog alertDialog = new TraceConfirmDialog(context);
        instance = new WeakReference<TraceConfirmDialog>(alertDialog);
        return alertDialog;
    }
    
    /**
     * The button labels are fixed, and cancelable decides whether the back key can close the
     * dialog without either listener running.
     */
    public static void showTraceConfirm(Context context, CharSequence title, CharSequence content,
            OnClickListener positive, OnClickListener negative, boolean cancelable){
        TraceConfirmDialog alertDialog = create(context);
        alertDialog.setTitle(title);
        alertDialog.setContent(content);
        alertDialog.setNegativeButton("修改", negative);
        alertDialog.setPositiveButton("确定", positive);
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

}
