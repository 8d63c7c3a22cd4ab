/*
 * Helpers for a chat message list: dp and pixel conversion, turning a message JSON object into a
 * MessageModel, and working out display values. parseObject2Model fills the common fields, then
 * parses the data payload by message type. It fills missing sizes, urls and numbers with defaults,
 * and calls scaleImageSize, calcAudioViewWidth, formatDuration2Str and formatCallDuration2Str to
 * work out bubble sizes and labels ahead of time. The size helpers work in pixels, converted from
 * fixed dp values through the context's display density.
 */
package io.dcloud.youchat.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.youchat.model.ImageSizeModel;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.model.item.AudioDataModel;
import io.dcloud.youchat.model.item.CallDataModel;
import io.dcloud.youchat.model.item.ImageDataModel;
import io.dcloud.youchat.model.item.MapDataModel;
import io.dcloud.youchat.model.item.TextDataModel;
import io.dcloud.youchat.model.item.VideoDataModel;

import java.math.BigDecimal;
import java.util.Date;

public class Common {

    /**
     * Divides by display density and adds 0.5 before truncating, which rounds a positive value to
     * the nearest dp: 45 px at density 2.0 gives 22.5 + 0.5, so 23.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Inverse of px2dip with the same rounding: 300 dp at density 3.0 gives 900.5, truncated to
     * 900 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Copies each key only when it is present, so an absent key leaves that field at
     * MessageModel's default. The data payload is parsed according to the message type read from
     * msg_type, so that key decides which typed data object gets set.
     */
    public static MessageModel parseObject2Model(Context context, DynamicTimeFormat timeFormat, JSONObject object) {
        MessageModel model = new MessageModel();
        if (object.containsKey("id")) {
            model.setId(object.getString("id"));
        }
        // Checked after id, so _id wins when both keys exist.
        if (object.containsKey("_id")) {
            model.setId(object.getString("_id"));
        }
        if (object.containsKey("from_id")) {
            model.setFromId(object.getString("from_id"));
        }
        if (object.containsKey("from_name")) {
            model.setFromName(object.getString("from_name"));
        }
        if (object.containsKey("from_avatar")) {
            model.setFromAvatar(object.getString("from_avatar"));
        }
        if (object.containsKey("to_id")) {
            model.setToId(object.getString("to_id"));
        }
        if (object.containsKey("to_name")) {
            model.setToName(object.getString("to_name"));
        }
        if (object.containsKey("to_avatar")) {
            model.setToAvatar(object.getString("to_avatar"));
        }
        if (object.containsKey("chat_type")) {
            model.setChatType(object.getString("chat_type"));
        }
        if (object.containsKey("msg_type")) {
            model.setMsgType(object.getString("msg_type"));
        }
        if (object.containsKey("type")) {
            model.setType(object.getString("type"));
        }
        if (object.containsKey("create_time")) {
            // The timestamp is read as a double and truncated to whole milliseconds. That same
            // value is then formatted with the given time format into the display string.
            model.setCreatedAt(object.getDouble("create_time").longValue());
            model.setCreatedAtStr(timeFormat.format(new Date(model.getCreatedAt().longValue())));
        }
        if (object.containsKey("is_remove")) {
            model.setIsRemove(object.getInteger("is_remove"));
        }
        if (object.containsKey("send_status")) {
            model.setSendStatus(object.getString("send_status"));
        }
        if (object.containsKey("receive_status")) {
            model.setReceiveStatus(object.getString("receive_status"));
        }
        if (object.containsKey("data")) {
            // Text keeps the raw data string. The other listed types read data as a string and
            // parse it again as a JSON object.
            if (model.getMsgType().equals("text")) {
                TextDataModel text = new TextDataModel();
                text.setText(object.getString("data"));
                model.setTextData(text);
            } else if (model.getMsgType().equals("image")) {
                JSONObject temp = JSONObject.parseObject(object.getString("data"));
                ImageDataModel imageData = new ImageDataModel();
                // A missing width or height falls back to 200 before scaling, so the scaled size
                // can always be computed.
                if (temp.containsKey("width")) {
                    imageData.setWidth(temp.getInteger("width"));
                } else {
                    imageData.setWidth(200);
                }
                if (temp.containsKey("height")) {
                    imageData.setHeight(temp.getInteger("height"));
                } else {
                    imageData.setHeight(200);
                }
                ImageSizeModel imageSize = scaleImageSize(context, imageData.getWidth(), imageData.getHeight());
                imageData.setScaleWidth(imageSize.getWidth());
                imageData.setScaleHeight(imageSize.getHeight());
                if (temp.containsKey("url")) {
                    imageData.setUrl(temp.getString("url"));
                } else {
                    imageData.setUrl(" ");
                }
                model.setImageData(imageData);
            } else if (model.getMsgType().equals("audio")) {
                JSONObject temp = JSONObject.parseObject(object.getString("data"));
                AudioDataModel audioData = new AudioDataModel();
                audioData.setPlaying(false);
                if (temp.containsKey("url")) {
                    audioData.setUrl(temp.getString("url"));
                } else {
                    audioData.setUrl(" ");
                }
                if (temp.containsKey("duration")) {
                    // Duration arrives as a number and is truncated toward zero, so 3.9 becomes 3.
                    audioData.setDuration(temp.getDouble("duration").intValue());
                } else {
                    audioData.setDuration(0);
                }
                // The width is worked out only after the duration is set, because it reads the
                // duration back. A missing duration becomes 0, which gives the shortest width.
                audioData.setViewWidth(calcAudioViewWidth(context, audioData.getDuration()));
                // Read is true only when the key exists and holds true; in every other case it is
                // false.
                if (temp.containsKey("read")) {
                    if (temp.getBoolean("read")) {
                        audioData.setRead(true);
                    } else {
                        audioData.setRead(false);
                    }
                } else {
                    audioData.setRead(false);
                }
                model.setAudioData(audioData);
            } else if (model.getMsgType().equals("video")) {
                JSONObject temp = JSONObject.parseObject(object.getString("data"));
                VideoDataModel videoData = new VideoDataModel();
                // The thumbnail is built only when a thumb object exists; otherwise the video data
                // gets no thumb. Its size defaults and scaling match the image branch.
                if (temp.containsKey("thumb")) {
                    JSONObject theThumb = temp.getJSONObject("thumb");
                    ImageDataModel thumb = new ImageDataModel();
                    if (theThumb.containsKey("width")) {
                        thumb.setWidth(theThumb.getInteger("width"));
                    } else {
                        thumb.setWidth(200);
                    }
                    if (theThumb.containsKey("height")) {
                        thumb.setHeight(theThumb.getInteger("height"));
                    } else {
                        thumb.setHeight(200);
                    }
                    if (theThumb.containsKey("url")) {
                        thumb.setUrl(theThumb.getString("url"));
                    } else {
                        thumb.setUrl(" ");
                    }
                    ImageSizeModel imageSize = scaleImageSize(context, thumb.getWidth(), thumb.getHeight());
                    thumb.setScaleWidth(imageSize.getWidth());
                    thumb.setScaleHeight(imageSize.getHeight());
                    videoData.setThumb(thumb);
                }
                // The video's own size defaults to 300 by 150 and is stored unscaled.
                if (temp.containsKey("width")) {
                    videoData.setWidth(temp.getInteger("width"));
                } else {
                    videoData.setWidth(300);
                }
                if (temp.containsKey("height")) {
                    videoData.setHeight(temp.getInteger("height"));
                } else {
                    videoData.setHeight(150);
                }
                if (temp.containsKey("duration")) {
                    videoData.setDuration(temp.getDouble("duration").intValue());
                } else {
                    videoData.setDuration(0);
                }
                // Computed after the duration default is applied, so a missing duration shows
                // 00:00.
                videoData.setDurationStr(formatDuration2Str(videoData.getDuration()));
                if (temp.containsKey("url")) {
                    videoData.setUrl(temp.getString("url"));
                } else {
                    videoData.setUrl(" ");
                }
                model.setVideoData(videoData);
            } else if (model.getMsgType().equals("location")) {
                JSONObject temp = JSONObject.parseObject(object.getString("data"));
                // Location fields have no defaults, so absent keys leave them unset.
                MapDataModel mapData = new MapDataModel();
                if (temp.containsKey("latitude")) {
                    mapData.setLatitude(temp.getDouble("latitude"));
                }
                if (temp.containsKey("longitude")) {
                    mapData.setLongitude(temp.getDouble("longitude"));
                }
                if (temp.containsKey("name")) {
                    mapData.setName(temp.getString("name"));
                }
                if (temp.containsKey("address")) {
                    mapData.setAddress(temp.getString("address"));
                }
                model.setMapData(mapData);
            } else if (model.getMsgType().equals("voicecall_launch") || model.getMsgType().equals("videocall_launch")) {
                JSONObject temp = JSONObject.parseObject(object.getString("data"));
                CallDataModel callData = new CallDataModel();
                // Time and response both default to 0, so a payload with neither key gets the
                // cancelled label from formatCallDuration2Str.
                if (temp.containsKey("time")) {
                    callData.setTime(temp.getInteger("time"));
                } else {
                    callData.setTime(0);
                }
                if (temp.containsKey("response")) {
                    callData.setResponse(temp.getInteger("response"));
                } else {
                    callData.setResponse(0);
                }
                callData.setDescribe(formatCallDuration2Str(callData.getTime(), callData.getResponse()));
                model.setCallData(callData);
            } else {
                TextDataModel text = new TextDataModel();
                text.setText(object.getString("data"));
                model.setTextData(text);
            }
        }
        return model;
    }

    /**
     * Fits a size into a 300 by 150 dp box converted to pixels. The height is always the box
     * height and only the width varies. The width is scaled by the factor that brings a taller
     * image's height down to the box, then capped at the box width. At density 2.0 the box is 600
     * by 300: 1000 by 900 gives ratio 3.0 and width 333, while 2000 by 200 keeps ratio 1 and is
     * capped to 600.
     */
    public static ImageSizeModel scaleImageSize(Context context, int originWidth, int originHeight) {
        double ratio;
        ImageSizeModel imageSize = new ImageSizeModel();
        int defaultWidth = dip2px(context, 300);
        int defaultHeight = dip2px(context, 150);
        if (originHeight > defaultHeight) {
            // The height ratio is rounded half-up to two decimals, so 1000 over 300 becomes 3.33
            // rather than 3.333.
            ratio = new BigDecimal((float) originHeight / defaultHeight).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            ratio = 1.0;
        }
        double width = originWidth / ratio;
        if (width > defaultWidth) {
            imageSize.setWidth(defaultWidth);
        } else {
            imageSize.setWidth((int) width);
        }
        imageSize.setHeight(defaultHeight);
        return imageSize;
    }

    /**
     * Maps a duration onto a step table of dp widths from 90 up to 220, then converts the result
     * to pixels; each upper bound is exclusive. A duration of 12 falls under 15 and gives 145 dp,
     * which is 290 px at density 2.0. Anything below 2, zero and negative values included, gives
     * 90, and 50 or more gives 220.
     */
    public static int calcAudioViewWidth(Context context, int duration) {
        int width = 0;
        if (duration < 2) {
            width = 90;
        } else if (duration < 3) {
            width = 105;
        } else if (duration < 5) {
            width = 115;
        } else if (duration < 7) {
            width = 125;
        } else if (duration < 10) {
            width = 135;
        } else if (duration < 15) {
            width = 145;
        } else if (duration < 20) {
            width = 155;
        } else if (duration < 30) {
            width = 175;
        } else if (duration < 40) {
            width = 190;
        } else if (duration < 50) {
            width = 205;
        } else {
            width = 220;
        }
        return Common.dip2px(context, width);
    }

    /**
     * 把视频时长秒转成00:00形式
     */
    public static String formatDuration2Str(int duration) {
        // Splits seconds into minutes and seconds and pads each to two digits only when it is
        // below 10. Minutes never roll over into hours, so 125 gives 02:05 and 3725 gives 62:05.
        int minute = duration / 60;
        String minuteStr = "";
        if (minute >= 0 && minute < 10) {
            minuteStr = "0" + minute;
        } else if (minute >= 10) {
            minuteStr = "" + minute;
        }
        int second = duration % 60;
        String secondStr = "";
        if (second >= 0 && second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = "" + second;
        }
        return minuteStr + ":" + secondStr;
    }

    /**
     * 把通话结束的文字描述
     */
    public static String formatCallDuration2Str(int duration, int response) {
        // Picks the label. With no positive duration, a response of 2 gives the declined text and
        // any other response gives the cancelled text. A positive duration gives the call-duration
        // text and ignores the response.
        String prefix = "";
        if (duration <= 0 && response == 2) {
            prefix = "对方已拒绝";
        } else if (duration <= 0) {
            prefix = "已取消";
        } else {
            prefix = "通话时长";
        }
        int minute = duration / 60;
        String minuteStr = "";
        if (minute >= 0 && minute < 10) {
            minuteStr = "0" + minute;
        } else if (minute >= 10) {
            minuteStr = "" + minute;
        }
        int second = duration % 60;
        String secondStr = "";
        if (second >= 0 && second < 10) {
            secondStr = "0" + second;
        } else {
            secondStr = "" + second;
        }
        String describe = minuteStr + ":" + secondStr;
        // A non-positive duration returns the label alone. Otherwise the result is the label, a
        // space and the time, so 75 seconds gives the call-duration text followed by 01:15.
        if (duration <= 0) {
            describe = prefix;
        } else {
            describe = prefix + " " + describe;
        }
        return describe;
    }
}
