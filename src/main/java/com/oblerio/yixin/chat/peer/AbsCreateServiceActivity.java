/*
 * Base for service-creation screens, giving subclasses one call that opens the chat window for a
 * session id.
 */
package com.oblerio.yixin.chat.peer;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;

public class AbsCreateServiceActivity extends SlideAnimActivity {
    protected void startChatWindow(String str) {
        ActivityUtils.startChatWindowActivity(this, str);
    }
}
