/*
 * Call invitation built from a chat message, adding which side of the invite the local user is on.
 */
package com.oblerio.yixin.core.model;

public class RTAVInviteModel extends RTAVBaseModel {

    // 身份
    private SideType sideType;

    public SideType getSideType() {
        return sideType;
    }

    public void setSideType(SideType sideType) {
        this.sideType = sideType;
    }

    public static enum SideType {
        UNKNOWN, SENDER, RECEIVER
    }

    /**
     * Returns null when the base parse does; otherwise copies actor list, sender, room id, type
     * and creation time, and always marks the side as RECEIVER, so a sender-side model needs
     * setSideType afterward.
     */
    public static RTAVInviteModel parseFromChatMessage(ChatMessage chatMessage) {

        RTAVBaseModel rtavBaseModel = RTAVBaseModel.parseBaseModel(chatMessage);
        if (rtavBaseModel == null) {
            return null;
        }
        RTAVInviteModel rtavInviteModel = new RTAVInviteModel();
        rtavInviteModel.setSideType(SideType.RECEIVER);
        rtavInviteModel.setActorList(rtavBaseModel.getActorList());
        rtavInviteModel.setMessageFrom(rtavBaseModel.getMessageFrom());
        rtavInviteModel.setRoomId(rtavBaseModel.getRoomId());
        rtavInviteModel.setType(rtavBaseModel.getType());
        rtavInviteModel.setCreateTime(rtavBaseModel.getCreateTime());
        return rtavInviteModel;
    }

    /**
     * Both checks return false while sideType is null or UNKNOWN.
     */
    public boolean isSender() {
        return sideType == SideType.SENDER;
    }

    public boolean isReceiver() {
        return sideType == SideType.RECEIVER;
    }

}
