/*
 * Robolectric tests that drive PageComponent through its ChatView on a 400x3000dp screen, which is
 * tall enough that the rows these lists inspect are laid out. setUp routes each emitted event's
 * detail map into details. Tests can therefore assert both what the views show and the ordered
 * action names the host page receives. Helpers build server-shaped messages a whole number of
 * minutes apart and push them with setMessageList. They then let the main looper run posted work
 * and animations before looking up rows and models.
 */
package io.dcloud.youchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.youchat.activity.VideoActivity;
import io.dcloud.youchat.adapter.MessageAdapter;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.view.ChatView;
import io.dcloud.youchat.view.SmartViewHolder;
import io.dcloud.youchat.view.custom.emoji.EmojiContentView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.view.WindowManagerGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat component as the host joins it: props, JS methods and taps, and the events the page
 * gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PageComponentTest {
    /**
     * A fixed base in epoch milliseconds, so the gap between two messages is exactly the
     * difference of their minute arguments.
     */
    private static final long T0 = 1765000000000L;

    /**
     * A fresh folder per test, passed to setDoc, so recordings land in a sounds folder whose
     * presence can be asserted.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private PageComponent component;
    private ChatView view;
    /**
     * Detail maps in emission order; actions() reads each "action", and params(i) reads the
     * "params" of the i-th event.
     */
    private final List<Map<String, Object>> details = new ArrayList<>();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its decor view has a
        // window and the keyboard height popup can be shown on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setEventSink((type, params) -> {
            assertEquals("event", type);
            // Any emission whose type is not "event" fails the test at the moment it is sent.
            details.add((Map<String, Object>) params.get("detail"));
        });
        component = new PageComponent(instance, null, null);
        view = component.getHostView();
        activity.setContentView(view);
        // Messages whose from_id equals this id render in the right bubble and other senders go
        // left, as the first test checks for "me" and "u2".
        component.setUserInfo(JSON.parseObject("{id:'me'}"));
        component.setSession(JSON.parseObject("{name:'Bob'}"));
        component.setDoc(tmp.getRoot().getAbsolutePath());
    }

    /**
     * Builds one message as the server sends it. The id is the sender plus the minute, so "u2" at
     * minute 1 gets "u21", and create_time is T0 + minute * 60000. String data is stored as is,
     * which is how text messages carry raw text; any other payload is serialized to a JSON string.
     */
    private static JSONObject msg(String from, String type, long minute, Object data) {
        JSONObject m = new JSONObject();
        m.put("id", from + minute);
        m.put("from_id", from);
        m.put("msg_type", type);
        m.put("create_time", T0 + minute * 60000);
        m.put("data", data instanceof String ? data : JSON.toJSONString(data));
        return m;
    }

    private static JSONObject text(String from, long minute, String text) {
        return msg(from, "text", minute, text);
    }

    private static JSONObject audio(String from, long minute) {
        return msg(from, "audio", minute, JSON.parseObject("{url:'a.aac',duration:12}"));
    }

    private void show(JSONObject... messages) {
        JSONArray list = new JSONArray();
        for (JSONObject m : messages) {
            list.add(m);
        }
        component.setMessageList(list);
        idle();
    }

    /**
     * Runs main-looper tasks due within the next 2 seconds of fake time, which covers the posted
     * layouts and the panel slide animations.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private <T extends View> T find(int id) {
        return view.findViewById(id);
    }

    private RecyclerView list() {
        return find(R.id.listView);
    }

    /**
     * Returns null for a row that is not laid out; the tall screen qualifier keeps the rows these
     * tests inspect on screen.
     */
    private SmartViewHolder row(int position) {
        return (SmartViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private static int visibility(SmartViewHolder holder, int id) {
        return holder.itemView.findViewById(id).getVisibility();
    }

    private MessageModel model(int position) {
        return ((MessageAdapter) list().getAdapter()).get(position);
    }

    /**
     * Joins the action names into a list string such as "[navigateBack, navigateMore]", so one
     * assertEquals checks both the events and their order.
     */
    private String actions() {
        List<Object> actions = new ArrayList<>();
        for (Map<String, Object> detail : details) {
            actions.add(detail.get("action"));
        }
        return actions.toString();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> params(int index) {
        return (Map<String, Object>) details.get(index).get("params");
    }

    private static String textOf(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * Eight message kinds in one list. Text aligns by sender, time labels appear on the first row
     * and after a gap, and media rows derive their sizes and labels from their payloads.
     */
    @Test
    public void showsConversationWithBubblesAndTimeLabels() {
        show(text("me", 0, "hi"),
                text("u2", 4, "yo"),
                msg("u2", "image", 10, JSON.parseObject("{url:'p.png',width:800,height:1200}")),
                audio("u2", 11),
                msg("me", "video", 12, JSON.parseObject("{url:'v.mp4',duration:75,thumb:{url:'t.png'}}")),
                msg("u2", "location", 13, JSON.parseObject("{name:'Park',address:'1 Road',latitude:39.9,longitude:116.4}")),
                msg("me", "voicecall_launch", 14, JSON.parseObject("{time:125}")),
                msg("u2", "videocall_launch", 15, JSON.parseObject("{time:0,response:2}")));

        assertEquals("Bob", textOf(find(R.id.navbarTitle)));
        assertEquals(8, list().getAdapter().getItemCount());
        SmartViewHolder mine = row(0);
        assertEquals(View.VISIBLE, visibility(mine, R.id.right_bubble));
        assertEquals(View.GONE, visibility(mine, R.id.left_bubble));
        assertEquals("hi", textOf(mine.right_text));
        assertEquals(View.VISIBLE, visibility(mine, R.id.chatting_tv_sendtime));
        SmartViewHolder other = row(1);
        assertEquals(View.VISIBLE, visibility(other, R.id.left_bubble));
        assertEquals(View.GONE, visibility(other, R.id.right_bubble));
        assertEquals("yo", textOf(other.left_text));
        // Minute 0 to minute 4 is a 4-minute gap, which hides the label; minute 4 to minute 10 is
        // 6 minutes, which shows it.
        assertEquals(View.GONE, visibility(other, R.id.chatting_tv_sendtime));
        assertEquals(View.VISIBLE, visibility(row(2), R.id.chatting_tv_sendtime));
        assertEquals(View.VISIBLE, row(2).left_image_layout.getVisibility());
        // 800x1200 is scaled by the same helper the row uses, so the test follows its rules rather
        // than a fixed pixel size.
        assertEquals(Common.scaleImageSize(activity, 800, 1200).getWidth(), row(2).left_image.getLayoutParams().width);
        SmartViewHolder audio = row(3);
        // A duration of 12 shows as 12' and sizes the bubble by calcAudioViewWidth; the red dot
        // marks audio that has not been tapped yet.
        assertEquals("12'", textOf(audio.left_audio));
        assertEquals(Common.calcAudioViewWidth(activity, 12), audio.left_audio_length.getLayoutParams().width);
        assertEquals(View.VISIBLE, audio.left_audio_red_dot.getVisibility());
        assertEquals("01:15", textOf(row(4).right_video_time));
        assertEquals("Park", textOf(row(5).left_location_title));
        assertEquals("1 Road", textOf(row(5).left_location_address));
        // A call of 125 seconds shows its duration as 02:05, that is 2 * 60 + 5.
        assertEquals("通话时长 02:05", textOf(row(6).right_call_text));
        assertEquals(View.VISIBLE, row(6).right_call_layout.getVisibility());
        // With time 0 and response 2, the bubble shows the fixed text for that response instead of
        // a duration.
        assertEquals("对方已拒绝", textOf(row(7).left_call_text));
        // Fewer than 20 messages: everything is loaded, so a pull does not start.
        assertFalse(((RefreshLayout) find(R.id.refreshLayout)).autoRefresh());
    }

    /**
     * Binds one holder to row 1 and then to row 2, so the label's visibility must be set again on
     * each bind. Row 1 is 1 minute after row 0, so its label is hidden; row 2 is 6 minutes after
     * row 1, so its label is shown.
     */
    @Test
    public void recycledRowShowsTimeLabelAfterLongGap() {
        show(text("me", 0, "a"), text("u2", 1, "b"), text("u2", 7, "c"));
        RecyclerView.Adapter<SmartViewHolder> adapter = (MessageAdapter) list().getAdapter();
        SmartViewHolder holder = adapter.onCreateViewHolder(list(), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, visibility(holder, R.id.chatting_tv_sendtime));
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, visibility(holder, R.id.chatting_tv_sendtime));
    }

    /**
     * The first call sets every key. The second call gives only the two flags, and the colours and
     * safe bar state from the first call must survive it.
     */
    @Test
    public void optionsApplyOnlyTheKeysGiven() {
        component.setOptions(JSON.parseObject("{enableNavbarLeftAction:false,enableNavbarRightAction:true,"
                + "navbarActionColor:'#ff0000',navbarBackGround:'#00ff00',navbarTitleColor:'#0000ff',enableSafeTips:false}"));
        assertEquals(View.GONE, find(R.id.navBarLeftAction).getVisibility());
        // Each side's placeholder takes the opposite visibility of its action.
        assertEquals(View.VISIBLE, find(R.id.navBarLeftPlaceholder).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.navBarRightAction).getVisibility());
        assertEquals(View.GONE, find(R.id.navBarRightPlaceholder).getVisibility());
        assertEquals(Color.RED, ((TextView) find(R.id.navBarRightAction)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) find(R.id.navBar).getBackground()).getColor());
        assertEquals(Color.BLUE, ((TextView) find(R.id.navbarTitle)).getCurrentTextColor());
        assertEquals(View.GONE, find(R.id.safeBar).getVisibility());

        component.setOptions(JSON.parseObject("{enableNavbarLeftAction:true,enableNavbarRightAction:false}"));
        assertEquals(View.VISIBLE, find(R.id.navBarLeftAction).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.navBarRightPlaceholder).getVisibility());
        assertEquals(View.GONE, find(R.id.safeBar).getVisibility());
        // navbarActionColor was given while the left action was hidden, yet it colours that action
        // once it is shown.
        assertEquals(Color.RED, ((TextView) find(R.id.navBarLeftAction)).getCurrentTextColor());
    }

    /**
     * The left and right actions emit navigateBack and navigateMore; the first carries no params
     * key at all, not even an empty one.
     */
    @Test
    public void navActionsFireEventsAndSafeBarCloses() {
        find(R.id.navBarLeftAction).performClick();
        find(R.id.navBarRightAction).performClick();
        assertEquals("[navigateBack, navigateMore]", actions());
        assertFalse(details.get(0).containsKey("params"));
        find(R.id.safe_action_close).performClick();
        assertEquals(View.GONE, find(R.id.safeBar).getVisibility());
    }

    /**
     * While the input has text, the send button replaces the more button; sending emits the text
     * and clears the input, which swaps the buttons back.
     */
    @Test
    public void typedTextIsSentAndCleared() {
        show(text("me", 0, "hi"));
        EditText input = find(R.id.input);
        input.setText("hello");
        assertEquals(View.VISIBLE, find(R.id.sendBtn).getVisibility());
        assertEquals(View.GONE, find(R.id.more).getVisibility());
        find(R.id.sendBtn).performClick();
        assertEquals("[send]", actions());
        assertEquals("hello", String.valueOf(params(0).get("text")));
        assertEquals("", textOf(input));
        assertEquals(View.GONE, find(R.id.sendBtn).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.more).getVisibility());
    }

    @Test
    public void emojiPanelInsertsDeletesAndSends() {
        show(text("me", 0, "hi"));
        View faceView = find(R.id.faceView);
        int panelHeight = faceView.getLayoutParams().height;
        find(R.id.face).performClick();
        idle();
        // Tapping face slides both the emoji panel and the footer up by the panel's own height, as
        // read from its layout params.
        assertEquals(-panelHeight, faceView.getTranslationY(), 0.5f);
        assertEquals(-panelHeight, find(R.id.footerLayout).getTranslationY(), 0.5f);

        EditText input = find(R.id.input);
        assertFalse(find(R.id.emojiSend).isEnabled());
        input.setText("ab");
        input.setSelection(1);
        // The panel's send button follows the input text and is enabled once the input is
        // non-empty.
        assertTrue(find(R.id.emojiSend).isEnabled());
        // Takes the first child three levels down: the scroll view, the grid and the first emoji
        // cell, in the order the panel adds them.
        TextView emoji = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) faceView).getChildAt(0)).getChildAt(0)).getChildAt(0);
        emoji.performClick();
        // The emoji is inserted at the cursor, which is set to 1, so it goes between a and b.
        assertEquals("a" + textOf(emoji) + "b", textOf(input));
        find(R.id.emojiDelete).performClick();
        // Delete removes the inserted emoji before the cursor as one unit, leaving "ab".
        assertEquals("ab", textOf(input));

        // The panel's send emits the same send event as the main button, and it disables itself
        // once the input is cleared.
        find(R.id.emojiSend).performClick();
        assertEquals("[send]", actions());
        assertEquals("ab", String.valueOf(params(0).get("text")));
        assertEquals("", textOf(input));
        assertFalse(find(R.id.emojiSend).isEnabled());
    }

    /**
     * Sixteen one-letter cells across an exact width of 4000 px. At natural width they would fit
     * on one line, but in 8 columns they make two rows, and the measured height must still reach
     * the second row. A height spec of 0 is UNSPECIFIED with size 0.
     */
    @Test
    public void emojiGridMeasuresEveryRowOfEight() {
        EmojiContentView grid = new EmojiContentView(activity);
        for (int i = 0; i < 16; i++) {
            TextView item = new TextView(activity);
            item.setText("a");
            grid.addView(item);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 4000, grid.getMeasuredHeight());
        // Cell 15 sits in the second row, below cell 0, and its bottom lies within the measured
        // height.
        assertTrue(grid.getChildAt(15).getBottom() > grid.getChildAt(0).getBottom());
        assertTrue(grid.getChildAt(15).getBottom() <= grid.getMeasuredHeight());
    }

    /**
     * Each item is tapped with the more panel open; it must emit its event and slide the panel
     * back to 0. The five actions are checked in tap order.
     */
    @Test
    public void morePanelItemsFireTheirEventsAndClose() {
        show(text("me", 0, "hi"));
        View panel = find(R.id.moreItemView);
        int[] items = {R.id.moreItem_photo, R.id.moreItem_camera, R.id.moreItem_choose_video,
                R.id.moreItem_capture_video, R.id.moreItem_location};
        for (int item : items) {
            find(R.id.more).performClick();
            idle();
            assertEquals(-panel.getLayoutParams().height, panel.getTranslationY(), 0.5f);
            find(item).performClick();
            idle();
            assertEquals(0, panel.getTranslationY(), 0.5f);
        }
        assertEquals("[chooseImages, captureImage, chooseVideos, captureVideo, chooseLocation]", actions());
    }

    /**
     * Sends one synthetic event at x 10 and the given y, then recycles it, because obtain() hands
     * out pooled events.
     */
    private void touch(View button, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Voice mode swaps the input for a hold-to-talk button. Once permissions are granted, a press
     * records under doc/sounds and the release emits the file.
     */
    @Test
    public void holdToTalkRecordsIntoDocSoundsUnlessCancelled() {
        show(text("me", 0, "hi"));
        find(R.id.voice).performClick();
        View voiceBtn = find(R.id.voiceBtn);
        assertEquals(View.VISIBLE, voiceBtn.getVisibility());
        assertEquals(View.GONE, find(R.id.input).getVisibility());
        File sounds = new File(tmp.getRoot(), "sounds");

        // Without the audio permissions it asks for them and records nothing.
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 100);
        touch(voiceBtn, MotionEvent.ACTION_UP, 100);
        // The last permission request must include RECORD_AUDIO; the press starts no recording,
        // emits nothing and creates no sounds folder.
        assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertEquals("[]", actions());
        assertFalse(sounds.exists());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 100);
        // With permissions granted, a press shows a hint dialog and the release dismisses it.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        touch(voiceBtn, MotionEvent.ACTION_UP, 100);
        assertFalse(hint.isShowing());
        assertEquals("[audioUrl]", actions());
        // The emitted url is a path to an existing .aac file directly inside doc/sounds.
        File file = new File((String) params(0).get("url"));
        assertEquals(sounds, file.getParentFile());
        assertTrue(file.getName().endsWith(".aac") && file.exists());

        // Sliding up 35dp cancels: no event.
        touch(voiceBtn, MotionEvent.ACTION_DOWN, 100);
        // dip2px turns 35dp into pixels for the test density; both the move and the release happen
        // at that height.
        touch(voiceBtn, MotionEvent.ACTION_MOVE, 100 - Common.dip2px(activity, 35));
        touch(voiceBtn, MotionEvent.ACTION_UP, 100 - Common.dip2px(activity, 35));
        assertEquals("[audioUrl]", actions());
    }

    /**
     * Each tappable message kind reacts: the image emits its url, the location emits the message
     * id, the audio emits play and stop, and the video opens a player activity.
     */
    @Test
    public void tappingMessagesFiresTheirEvents() {
        show(msg("u2", "image", 0, JSON.parseObject("{url:'p.png',width:80,height:60}")),
                msg("u2", "location", 1, JSON.parseObject("{name:'Park',latitude:39.9,longitude:116.4}")),
                audio("u2", 2),
                msg("me", "video", 3, JSON.parseObject("{url:'v.mp4',orientation:'up',width:1280,height:720,thumb:{url:'t.png'}}")));
        row(0).left_image.performClick();
        assertEquals("p.png", params(0).get("url"));
        row(1).left_location_layout.performClick();
        // The location message was built by "u2" at minute 1, so its id is "u21".
        assertEquals("u21", params(1).get("id"));

        row(2).left_audio_layout.performClick();
        idle();
        assertEquals("u22", params(2).get("id"));
        assertTrue(model(2).getAudioData().isPlaying());
        assertEquals(View.GONE, row(2).left_audio_red_dot.getVisibility());
        row(2).left_audio_layout.performClick();
        idle();
        assertFalse(model(2).getAudioData().isPlaying());
        // Two taps on the same audio add audioPlay, audioPlay, audioStop in that order, and leave
        // the audio not playing.
        assertEquals("[showImage, mapShow, audioPlay, audioPlay, audioStop]", actions());

        row(3).right_video.performClick();
        // A video tap starts VideoActivity with the url, thumb url and size from the payload, the
        // screen width in pixels, and useCache set.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v.mp4", intent.getStringExtra("url"));
        assertEquals("t.png", intent.getStringExtra("thumb"));
        assertEquals(1280, intent.getIntExtra("width", 0));
        assertEquals(720, intent.getIntExtra("height", 0));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, intent.getIntExtra("screenWidth", 0));
        assertTrue(intent.getBooleanExtra("useCache", false));
    }

    /**
     * Thirty rows plus an inserted one: the new row lands at index 30, and the list scrolls so
     * that it is the last visible row.
     */
    @Test
    public void insertMessageAppendsAndScrollsToIt() {
        JSONObject[] many = new JSONObject[30];
        for (int i = 0; i < many.length; i++) {
            many[i] = text("u2", i, "m" + i);
        }
        show(many);
        component.insertMessage(text("me", 40, "new"));
        idle();
        assertEquals(31, list().getAdapter().getItemCount());
        assertEquals("new", model(30).getTextData().getText());
        assertEquals(30, ((LinearLayoutManager) list().getLayoutManager()).findLastVisibleItemPosition());
    }

    /**
     * Twenty messages, one full batch, let a pull start and emit loadMoreData, while the eight
     * messages of the first test do not.
     */
    @Test
    public void pullLoadsOlderMessagesUntilAnEmptyBatch() {
        JSONObject[] page = new JSONObject[20];
        for (int i = 0; i < page.length; i++) {
            page[i] = text("u2", 100 + i, "m" + i);
        }
        show(page);
        RefreshLayout refresh = find(R.id.refreshLayout);
        assertTrue(refresh.autoRefresh());
        idle();
        assertEquals("[loadMoreData]", actions());

        // Older messages go before the current ones: two are prepended, so m0 moves from index 0
        // to index 2, and the refresh ends.
        component.loadMoreData(JSON.parseArray("[" + text("u2", 1, "old1") + "," + text("me", 2, "old2") + "]"));
        idle();
        assertEquals(22, list().getAdapter().getItemCount());
        assertEquals("old1", model(0).getTextData().getText());
        assertEquals("m0", model(2).getTextData().getText());
        assertFalse(refresh.isRefreshing());

        assertTrue(refresh.autoRefresh());
        idle();
        // An empty batch ends the refresh, after which the next autoRefresh() returns false.
        component.loadMoreData(new JSONArray());
        idle();
        assertFalse(refresh.isRefreshing());
        assertFalse(refresh.autoRefresh());
    }

    @Test
    public void enableSafeTipsShowsAndHidesTheBar() {
        component.enableSafeTips(false);
        assertEquals(View.GONE, find(R.id.safeBar).getVisibility());
        component.enableSafeTips(true);
        assertEquals(View.VISIBLE, find(R.id.safeBar).getVisibility());
    }

    /**
     * onAudioPlayEnded clears the playing flag on both models, so the next tap on the same bubble
     * starts it again: two audioPlay events and no audioStop.
     */
    @Test
    public void audioPlayEndedClearsThePlayingBubble() {
        show(audio("u2", 0), audio("me", 1));
        row(1).right_audio_layout.performClick();
        idle();
        assertTrue(model(1).getAudioData().isPlaying());
        component.onAudioPlayEnded();
        assertFalse(model(1).getAudioData().isPlaying());
        assertFalse(model(0).getAudioData().isPlaying());
        // The same bubble plays again on the next tap.
        idle();
        row(1).right_audio_layout.performClick();
        idle();
        assertTrue(model(1).getAudioData().isPlaying());
        assertEquals("[audioPlay, audioPlay]", actions());
    }

    /**
     * The provider's popup resizes with the keyboard; here its content view is laid out shorter.
     */
    @Test
    public void keyboardHeightMovesFooterAndIsCached() {
        show(text("me", 0, "hi"));
        View popup = null;
        // The popup is a separate window root; the last root that is not the activity's decor view
        // is taken to be the provider's popup.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root != activity.getWindow().getDecorView()) {
                popup = root;
            }
        }
        // Follows first children down to the innermost view, which is the provider's content view
        // whose height is measured.
        while (popup instanceof ViewGroup) {
            popup = ((ViewGroup) popup).getChildAt(0);
        }
        assertNotNull(popup);
        int full = popup.getHeight();
        View footer = find(R.id.footerLayout);

        // A content view 300 px shorter than its tallest layout means a 300 px keyboard: maxHeight
        // stays full, so full - (full - 300) = 300.
        popup.layout(0, 0, 0, full - 300);
        popup.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(-300, footer.getTranslationY(), 0.5f);
        // The footer moves up by the keyboard height, and that height is stored in preferences.
        assertEquals(300, activity.getSharedPreferences("cp_setting", Context.MODE_PRIVATE).getInt("cacheKeyboardHeight", 0));

        popup.layout(0, 0, 0, full);
        popup.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();
        assertEquals(0, footer.getTranslationY(), 0.5f);

        // A new component reads the cached 300 and sizes the more panel to it before any keyboard
        // is shown.
        ChatView next = new PageComponent(new UniSDKInstance(activity), null, null).getHostView();
        assertEquals(300, next.findViewById(R.id.moreItemView).getLayoutParams().height);
    }
}
