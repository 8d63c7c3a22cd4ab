package io.dcloud.youchat.model;

import io.dcloud.youchat.model.item.AudioDataModel;
import io.dcloud.youchat.model.item.CallDataModel;
import io.dcloud.youchat.model.item.ImageDataModel;
import io.dcloud.youchat.model.item.MapDataModel;
import io.dcloud.youchat.model.item.TextDataModel;
import io.dcloud.youchat.model.item.VideoDataModel;

/**
 * One chat message as Common.parseObject2Model maps it from a server object. Only the
 * payload that matches msgType is set.
 */
public class MessageModel {
    private String id;
    private String fromId;
    private String fromName;
    private String fromAvatar;
    private String toId;
    private String toName;
    private String toAvatar;
    private String chatType;
    private String msgType;
    private String type;
    private Long createdAt;
    private String createdAtStr;
    private Integer isRemove;
    private String sendStatus;
    private String receiveStatus;
    private TextDataModel textData;
    private ImageDataModel imageData;
    private AudioDataModel audioData;
    private VideoDataModel videoData;
    private MapDataModel mapData;
    private CallDataModel callData;

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAtStr() {
        return createdAtStr;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public void setIsRemove(Integer isRemove) {
        this.isRemove = isRemove;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setReceiveStatus(String receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public TextDataModel getTextData() {
        return textData;
    }

    public void setTextData(TextDataModel textData) {
        this.textData = textData;
    }

    public ImageDataModel getImageData() {
        return imageData;
    }

    public void setImageData(ImageDataModel imageData) {
        this.imageData = imageData;
    }

    public AudioDataModel getAudioData() {
        return audioData;
    }

    public void setAudioData(AudioDataModel audioData) {
        this.audioData = audioData;
    }

    public VideoDataModel getVideoData() {
        return videoData;
    }

    public void setVideoData(VideoDataModel videoData) {
        this.videoData = videoData;
    }

    public MapDataModel getMapData() {
        return mapData;
    }

    public void setMapData(MapDataModel mapData) {
        this.mapData = mapData;
    }

    public CallDataModel getCallData() {
        return callData;
    }

    public void setCallData(CallDataModel callData) {
        this.callData = callData;
    }
}
