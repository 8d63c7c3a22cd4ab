package io.dcloud.youchat.model.item;

/**
 * Payload of a voice or video call message: time in seconds, the response code, and the
 * describe text made from both.
 */
public class CallDataModel {
    private Integer time;
    private Integer response;
    private String describe;

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getResponse() {
        return response;
    }

    public void setResponse(Integer response) {
        this.response = response;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
