/*
 * Call-start error states with Chinese prompt texts; NONE carries an empty text.
 */
package com.oblerio.yixin.core.model;

public enum RTAVError {

    NONE(""), ANOTHER_RTAV_EXIST("正在语音通话，是否加入?"), CURRENT_DOING_RTAV("当前有音/视频通话正在进行");

    private String text;

    RTAVError(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
