/*
 * Abstract sub-tab activity that adds nothing to AbsSubTabFragmentActivity.
 */
package com.oblerio.yixin.common;

import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;

public abstract class DoctorSubTabFragmentActivity  extends AbsSubTabFragmentActivity {

}
