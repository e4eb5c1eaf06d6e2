/*
 * Base for a bottom menu bar made of a grid of items and a switch view, both found inside a root
 * view, with this instance listening to clicks on both. show and hide change visibility at once.
 * showAnimated and hideAnimated set the final visibility only when the animation ends, then report
 * it to the visibility listener. Tapping the switch hides the menu with an animation. Subclasses
 * supply onItemClick, item binding and label joining, and can use setItemPressed to restyle an
 * item.
 */
package com.oblerio.yixin.core.chat.contact;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.pn.menu.MenuActionCallback;
import com.oblerio.yixin.core.pn.menu.MenuAdapter;
import com.oblerio.yixin.core.pn.menu.MenuIndexCallback;

import java.util.List;

/**
 * Base class for building menu view at the bottom
 */
public abstract class ChatBottomMenu<T, V> implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected Context context;
    protected GridView gridView;
    protected View switchView;

    /**
     * Root view whose visibility every show and hide method changes; the grid and switch are
     * looked up inside it.
     */
    protected View menuView;

    /**
     * Receives View.VISIBLE or View.INVISIBLE once an animated show or hide finishes. The instant
     * show and hide do not call it.
     */
    protected MenuIndexCallback visibilityListener;

    /**
     * Stored for subclasses; this base class never calls it.
     */
    protected MenuActionCallback menuItemListener;

    protected MenuAdapter<V> items;

    public ChatBottomMenu(Context context, View parent, View root) {
        this.context = context;
        this.menuView = root;
        gridView = (GridView) root.findViewById(R.id.activity_chat_window_bottom_bar_menu_menu);
        switchView = menuView.findViewById(R.id.activity_chat_window_bottom_bar_menu_switch);
        // onItemClick is declared by the implemented interface but not defined here, so every
        // concrete subclass must provide it.
        gridView.setOnItemClickListener(this);
        switchView.setOnClickListener(this);
    }

    public void show() {
        menuView.setVisibility(View.VISIBLE);
    }

    public void showAnimated() {
        Animation am = AnimationUtils.loadAnimation(context, R.anim.menu_popup_enter);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only after the enter animation ends, so the listener hears
                // VISIBLE once the menu is fully in place.
                menuView.clearAnimation();
                menuView.setVisibility(View.VISIBLE);
                if (visibilityListener != null) {
                    visibilityListener.onIndex(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menuView.startAnimation(am);
    }

    public void hideAnimated() {
        Animation am = AnimationUtils.loadAnimation(context, R.anim.menu_popup_exit);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menuView.clearAnimation();
                // INVISIBLE keeps the menu's layout space, unlike hide, which uses GONE and
                // collapses it.
                menuView.setVisibility(View.INVISIBLE);
                if (visibilityListener != null) {
                    visibilityListener.onIndex(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menuView.startAnimation(am);
    }

    public void hide() {
        menuView.setVisibility(View.GONE);
    }

    public void setOnVisiblityChangedListener(MenuIndexCallback onVisibilityChangedListener) {
        this.visibilityListener = onVisibilityChangedListener;
    }

    public void setOnMenuItemSelectedListener(MenuActionCallback onMenuItemSelectedListener) {
        this.menuItemListener = onMenuItemSelectedListener;
    }

    protected void setItemPressed(View view, boolean pressed) {
        // The item view must contain both the text view and the "more" icon. A pressed item
        // switches to blue text and the pressed icon; otherwise it gets black text and the normal
        // icon.
        TextView item = (TextView) view.findViewById(R.id.ic_activity_chat_window_bottom_bar_menu_item_text);
        ImageView more = (ImageView) view.findViewById(R.id.ic_activity_chat_window_bottom_bar_menu_item_more);
        if (pressed) {
            item.setTextColor(context.getResources().getColor(R.color.common_yuge_blue));
            more.setImageResource(R.drawable.ic_activity_chat_window_bottom_bar_menu_more_pressed);
        } else {
            item.setTextColor(context.getResources().getColor(R.color.common_black));
            more.setImageResource(R.drawable.ic_activity_chat_window_bottom_bar_menu_more_normal);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == switchView) {
            hideAnimated();
        }
    }

    public void setSwitchVisible(boolean flag) {
        if (flag) {
            switchView.setVisibility(View.VISIBLE);
        } else {
            switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Subclasses define how a list of items becomes one label string and how an item is bound to
     * its content.
     */
    protected abstract String joinLabels(List<V> items);
    protected abstract void bindItem(T item, String content);
}
