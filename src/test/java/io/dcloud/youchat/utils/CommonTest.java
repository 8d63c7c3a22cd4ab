/*
 * Robolectric tests at xhdpi for Common's message helpers. They cover the defaults that
 * parseObject2Model fills per msg_type, the time labels by age, image size scaling, audio bubble
 * width buckets and the duration and call strings. The pixel expectations hold only at this
 * density.
 */
package io.dcloud.youchat.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import io.dcloud.youchat.model.ImageSizeModel;
import io.dcloud.youchat.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the message list rests on, at density 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CommonTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each parse gets a fresh DynamicTimeFormat, so no formatter state carries over between calls.
     */
    private MessageModel parse(String json) {
        return Common.parseObject2Model(context, new DynamicTimeFormat(), JSON.parseObject(json));
    }

    @Test
    public void parseFillsDefaultsForMissingKeys() {
        // fastjson reads these unquoted keys and single quotes; data is itself a JSON string that
        // the parser parses again.
        MessageModel image = parse("{id:'a',_id:'b',msg_type:'image',data:'{}'}");
        assertEquals(200, (int) image.getImageData().getWidth());
        assertEquals(200, (int) image.getImageData().getScaleWidth());
        // A missing url becomes a single space, not null or empty.
        assertEquals(" ", image.getImageData().getUrl());

        MessageModel audio = parse("{msg_type:'audio',data:'{duration:12.7}'}");
        // A duration of 12.7 comes back as 12, so the fraction is dropped, not rounded.
        assertEquals(12, (int) audio.getAudioData().getDuration());
        assertFalse(audio.getAudioData().isRead());
        // The view width is worked out from the truncated 12, not from 12.7.
        assertEquals(Common.calcAudioViewWidth(context, 12), (int) audio.getAudioData().getViewWidth());

        MessageModel video = parse("{msg_type:'video',data:'{}'}");
        assertNull(video.getVideoData().getThumb());
        assertEquals("00:00", video.getVideoData().getDurationStr());

        MessageModel location = parse("{msg_type:'location',data:'{name:\"Park\"}'}");
        // A missing latitude stays null rather than defaulting to zero.
        assertNull(location.getMapData().getLatitude());
        assertEquals("Park", location.getMapData().getName());

        // A call with no duration gets the same label that formatCallDuration2Str gives for zero
        // seconds with 1.
        assertEquals("已取消", parse("{msg_type:'voicecall_launch',data:'{}'}").getCallData().getDescribe());
        // Sticker data is kept as raw text even though it is not valid JSON.
        assertEquals("{x}", parse("{msg_type:'sticker',data:'{x}'}").getTextData().getText());
    }

    @Test
    public void parseLabelsTimeByHowRecentItIs() {
        String today = parse("{create_time:" + System.currentTimeMillis() + "}").getCreatedAtStr();
        assertTrue(today, today.matches("\\d\\d:\\d\\d"));
        String yesterday = parse("{create_time:" + (System.currentTimeMillis() - 86400000L) + "}").getCreatedAtStr();
        // The test accepts either a yesterday prefix or a full date starting with 20 for a time
        // exactly one day back.
        assertTrue(yesterday, yesterday.startsWith("昨天 ") || yesterday.startsWith("20"));
        // This is midday UTC on 2001-01-01, so the date stays the same in zones from UTC-12 to
        // UTC+11.
        String old = parse("{create_time:978350400000}").getCreatedAtStr();
        assertTrue(old, old.startsWith("2001-01-01 "));
    }

    @Test
    public void scaleImageSizeFitsHeightAndCapsWidth() {
        // 800x1200 scales to 200x300 and keeps its 2:3 ratio; a 1000x200 image is held to width
        // 600, and 100x50 keeps its width of 100.
        ImageSizeModel tall = Common.scaleImageSize(context, 800, 1200);
        assertEquals(200, tall.getWidth());
        assertEquals(300, tall.getHeight());
        assertEquals(600, Common.scaleImageSize(context, 1000, 200).getWidth());
        assertEquals(100, Common.scaleImageSize(context, 100, 50).getWidth());
    }

    @Test
    public void audioWidthBucketsHaveExclusiveBounds() {
        // The pairs 1/2, 14/15 and 49/50 sit on either side of bucket edges, so each edge belongs
        // to one bucket only.
        assertEquals(180, Common.calcAudioViewWidth(context, 1));
        assertEquals(210, Common.calcAudioViewWidth(context, 2));
        assertEquals(290, Common.calcAudioViewWidth(context, 14));
        assertEquals(310, Common.calcAudioViewWidth(context, 15));
        assertEquals(410, Common.calcAudioViewWidth(context, 49));
        assertEquals(440, Common.calcAudioViewWidth(context, 50));
    }

    @Test
    public void durationsFormatAsMinutesAndSeconds() {
        // Minutes are not rolled into hours: 1500 s gives 25:00, and 609 s gives 10:09.
        assertEquals("01:15", Common.formatDuration2Str(75));
        assertEquals("10:09", Common.formatDuration2Str(609));
        assertEquals("25:00", Common.formatDuration2Str(1500));
        // A nonzero duration gets the call-duration prefix whatever the second argument is; with
        // zero, 2 gives the rejected label and 1 the cancelled one.
        assertEquals("通话时长 25:00", Common.formatCallDuration2Str(1500, 1));
        assertEquals("通话时长 02:05", Common.formatCallDuration2Str(125, 2));
        assertEquals("对方已拒绝", Common.formatCallDuration2Str(0, 2));
        assertEquals("已取消", Common.formatCallDuration2Str(0, 1));
    }
}
