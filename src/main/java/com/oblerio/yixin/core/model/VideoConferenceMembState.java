/*
 * Serializable snapshot of one conference member: account id, display name, and three boolean
 * flags for audio, video and sub-stream state. The only constructor takes all five values, so
 * there is no no-arg constructor. The setters let a member's state change in place.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class VideoConferenceMembState implements Serializable{

    private String accountId;

    private String membName;//成员名称

    private boolean audioState;

    private boolean videoState;

    private boolean subStreamState;

    /**
     * The arguments run accountId, membName, audio, video, subStream. Passing the three booleans
     * in the wrong order still compiles.
     */
    public VideoConferenceMembState(String accountId,String membName, boolean audioState, boolean videoState, boolean subStreamState) {
        this.accountId = accountId;
        this.membName = membName;
        this.audioState = audioState;
        this.videoState = videoState;
        this.subStreamState = subStreamState;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMembName() {
        return membName;
    }

    public void setMembName(String membName) {
        this.membName = membName;
    }

    public boolean isAudioState() {
        return audioState;
    }

    public void setAudioState(boolean audioState) {
        this.audioState = audioState;
    }

    public boolean isVideoState() {
        return videoState;
    }

    public void setVideoState(boolean videoState) {
        this.videoState = videoState;
    }

    public boolean isSubStreamState() {
        return subStreamState;
    }

    public void setSubStreamState(boolean subStreamState) {
        this.subStreamState = subStreamState;
    }

}
