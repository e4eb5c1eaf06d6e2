package com.tencent.imsdk;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class TIMTextElem extends TIMElem {

    private String text;

    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
