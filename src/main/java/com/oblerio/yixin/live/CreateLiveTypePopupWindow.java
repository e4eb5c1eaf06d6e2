/*
 * Shows a focusable popup with two choices for creating a live session: a normal one or a
 * conference one. The constructor inflates the layout, sizes the width to the current font-size
 * level and wires both rows. Each row click dismisses the popup first and then passes the clicked
 * view to the listener the caller registered through the matching setter. A listener may be set at
 * any time before the click, and a missing one is skipped.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FontSizeHelper;

public class CreateLiveTypePopupWindow extends PopupWindow
{
    private Activity activity;
    private View contentView;

    private View normalLiveView;
    private View conferenceLiveView;
    /**
     * Optional caller callbacks, read only at click time; while null, a click just closes the
     * popup.
     */
    private View.OnClickListener normalLiveClickListener;
    private View.OnClickListener conferenceLiveClickListener;

    public CreateLiveTypePopupWindow(Activity activity)
    {
        super(activity);
        this.activity = activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.view_popupwindow_create_live_type, null);
        setContentView(contentView);

        // The popup width follows the current font size setting
        int popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        // Each font-size level maps to its own width resource, so the popup grows with the text.
        // If no level matches, the width stays at the common_size_120 value set above. For
        // example, the large level yields the pixel size of common_size_140.
        if (FontSizeHelper.isDefaultFontSize())
        {
            popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        } else if (FontSizeHelper.isMiddleFontSize())
        {
            popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_128);
        } else if (FontSizeHelper.isLargeFontSize())
        {
            popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_140);
        } else if (FontSizeHelper.isMoreLargeFontSize())
        {
            popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_150);
        } else if (FontSizeHelper.isHugeFontSize())
        {
            popupWindowWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_160);
        }

        this.setWidth(popupWindowWidth);
        // Height follows the inflated content, so only the width depends on font size.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        // Being focusable lets the popup take key and touch focus while shown, and being
        // outside-touchable lets a tap elsewhere close it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // An outside tap closes the popup through the background drawable together with the
        // outside-touchable flag set above.
        this.setBackgroundDrawable(new BitmapDrawable());

        normalLiveView = contentView.findViewById(R.id.view_popupwindow_create_normal_live);
        conferenceLiveView = contentView.findViewById(R.id.view_popupwindow_create_conference_live);

        normalLiveView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is dismissed before the caller's listener runs, so that listener
                // always sees it already closed, for example when it opens another screen.
                dismiss();
                if (null != normalLiveClickListener)
                {
                    normalLiveClickListener.onClick(v);
                }
            }
        });

        conferenceLiveView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (null != conferenceLiveClickListener)
                {
                    conferenceLiveClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener for the normal row; passing null turns the row into
     * close-only.
     */
    public void setChoseCreateNormalLiveClickListener(View.OnClickListener listener)
    {
        normalLiveClickListener = listener;
    }

    public void setChoseCreateConferenceLiveClickListener(View.OnClickListener listener)
    {
        conferenceLiveClickListener = listener;
    }
}
