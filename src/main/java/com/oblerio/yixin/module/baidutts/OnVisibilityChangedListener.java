package com.oblerio.yixin.module.baidutts;

import android.view.View;

/**
 * Called after an animation finishes and the visibility has already been applied.
 */
public interface OnVisibilityChangedListener {
    /**
     * @param visibility View.Visible, View.Invisible, or View.GONE
     */
    void onChanged(View changedView, int visibility);
}
