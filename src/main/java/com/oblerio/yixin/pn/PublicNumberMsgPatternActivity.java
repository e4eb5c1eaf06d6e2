/*
 * Chat window for public accounts that reuses ChatWindowActivity without changes.
 */
package com.oblerio.yixin.pn;

import com.oblerio.yixin.chat.ChatWindowActivity;

public class PublicNumberMsgPatternActivity extends ChatWindowActivity {

}
