/*
 * Contract for objects that build an Android View from a given Context.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.view.View;

public interface ChartViewProvider {

    /**
     * 获得 图形view
     */
    View createView(Context context);
}
