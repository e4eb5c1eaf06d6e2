package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();
    private TIMCustomElem customData;
    private String priority = "Normal";
    private String sender;
    private TIMConversation conversation;

    /**
     * Always returns 0, meaning success; the SDK can return a nonzero code when it refuses an
     * element.
     */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public TIMCustomElem getCustomData() {
        return customData;
    }

    public void setCustomData(TIMCustomElem customData) {
        this.customData = customData;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSender() {
        return sender;
    }

    void setSender(String sender) {
        this.sender = sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }
}
