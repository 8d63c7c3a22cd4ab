/*
 * Builds a full chat screen inside one LinearLayout: a nav bar, a refreshable message list, and a
 * footer with a text input, a hold-to-talk voice button, an emoji panel and a "more" panel. The
 * host pushes state in through setUser, setSession, setDoc, setData, insertMessage and
 * loadMoreData. User actions such as message taps, nav buttons, panel items and send go back out
 * as named events through sendEvent to the PageListener. The window is set to adjust nothing for
 * soft input, so keyboard and panel openings are handled here by translating the footer, panels
 * and list containers and padding the list, all sized from one height cached in shared
 * preferences. messageList holds the raw JSON and messageModels the parsed models at the same
 * indexes, and item-click handling depends on that alignment.
 */
package io.dcloud.youchat.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleBoundaryDecider;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.dcloud.youchat.R;
import io.dcloud.youchat.activity.VideoActivity;
import io.dcloud.youchat.adapter.MessageAdapter;
import io.dcloud.youchat.listener.EmojiListener;
import io.dcloud.youchat.listener.PageListener;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.provider.KeyBoardHeightProvider;
import io.dcloud.youchat.utils.Common;
import io.dcloud.youchat.utils.DynamicTimeFormat;
import io.dcloud.youchat.view.custom.emoji.EmojiView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Context handed to the constructor must be an Activity, because the constructor, the keyboard
 * provider, video launching and permission checks all cast it.
 */
public class ChatView extends LinearLayout {
    // 生命周期
    public ChatView(Context context) {
        super(context);
        Window window = ((Activity) context).getWindow();
        // With ADJUST_NOTHING the system neither resizes nor pans the window when the keyboard
        // opens, so keyBoardWillShow and keyBoardWillHide move the footer and list themselves.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        LayoutInflater.from(context).inflate(R.layout.chat_view, this);
        sp = context.getSharedPreferences("cp_setting", Context.MODE_PRIVATE);
        // Until saveKeyBoardHeight has stored a measured value, panels use defaultMoreHeight
        // converted by dip2px.
        keyboardHeight = sp.getInt("cacheKeyboardHeight", Common.dip2px(context, defaultMoreHeight));
        Log.e("keyboardHeight","keyboardHeight = "+keyboardHeight);
        ctx = context;
        statusBar = findViewById(R.id.statusBar);
        navBar = findViewById(R.id.navBar);
        navbarTitle = findViewById(R.id.navbarTitle);
        navBarLeftAction = findViewById(R.id.navBarLeftAction);
        navBarRightAction = findViewById(R.id.navBarRightAction);
        navBarLeftPlaceholder = findViewById(R.id.navBarLeftPlaceholder);
        navBarRightPlaceholder = findViewById(R.id.navBarRightPlaceholder);
        safeBar = findViewById(R.id.safeBar);
        safeActionClose = findViewById(R.id.safe_action_close);
        refreshLayout = findViewById(R.id.refreshLayout);
        recordView = findViewById(R.id.recordView);
        recordViewRefreshLayout = findViewById(R.id.recordViewRefreshLayout);
        recordPackView = findViewById(R.id.recordPackView);
        footerLayout = findViewById(R.id.footerLayout);
        editText = findViewById(R.id.input);
        voiceBtn = findViewById(R.id.voiceBtn);
        moreItemView = findViewById(R.id.moreItemView);
        faceView = findViewById(R.id.faceView);
        // format must exist before any message is parsed, since initData and insertMessage pass it
        // to parseObject2Model.
        format = new DynamicTimeFormat();
        // Order matters: setConfig computes textMaxWidth before setData hands it to the adapter,
        // and keyboardHeight above must be known before setActionUI sizes the more and emoji
        // panels from it.
        setConfig();
        setStatusBar();
        setListView();
        setActionUI();
        onKeyBoardHeight();
        onTextInputChange();
    }

    /**
     * Created by startRecord, then released and set back to null by stopRecord or by a failed
     * start, so non-null means a recording is running.
     */
    private MediaRecorder mr = null;
    private MediaPlayer mMediaPlayer = null;


    /**
     * 私有变量
     */
    // 上下文变量
    private final Context ctx;

    // 聊天列表相关
    RecyclerView listView;
    /**
     * Raw message JSON, kept index-aligned with messageModels; item clicks read the JSON at the
     * adapter position.
     */
    JSONArray messageList;
    List<MessageModel> messageModels;
    MessageAdapter adapter;

    // 用户相关
    JSONObject user;
    JSONObject session;
    /**
     * Base directory; voice recordings are written to its sounds subfolder.
     */
    String doc;

    // 语音相关
    boolean voice = false;

    // 更多相关
    boolean more = false;

    //表情相关
    boolean face = false;

    final LinearLayout recordView;
    final LinearLayout recordViewRefreshLayout;
    final LinearLayout recordPackView;
    final LinearLayout footerLayout;
    final LinearLayout moreItemView;
    final EmojiView faceView;
    final EditText editText;
    final TextView voiceBtn;
    ImageView moreImageView;
    View statusBar;
    /**
     * Path of the file the current recording writes to; startRecord sets it only when the file is
     * newly created, and stopRecord clears it after each recording.
     */
    String soundFilePath = "";
    /**
     * Which bottom area is open: 1 keyboard, 2 more panel, 3 emoji panel, 0 before any has opened.
     * hideLikeSoftBoard picks what to close by this value.
     */
    int panelType = 0;
    /**
     * audioPlay and audioPosition together mark which list item shows as playing; -1 means none.
     */
    boolean audioPlay = false;
    int audioPosition = -1;
    /**
     * Pixel height used for the keyboard offset and for both bottom panels; keyBoardWillShow
     * updates it.
     */
    int keyboardHeight;
    int textMaxWidth = 0;
    /**
     * Given in dp and converted with dip2px wherever it is used; saveKeyBoardHeight also compares
     * the cache against its converted value.
     */
    int defaultMoreHeight = 250;
    int screenWidth = 0;

    int screenHeight = 0;

    SharedPreferences sp;

    /**
     * 对外属性和方法
     */
    public void setOnPageEventListener(PageListener pageListener) {
        // Must be set before any event fires, since sendEvent calls the listener directly.
        this.pageListener = pageListener;
    }

    final RefreshLayout refreshLayout;

    final LinearLayout navBar;

    final TextView navbarTitle;

    final TextView navBarLeftAction;

    final TextView navBarRightAction;

    final LinearLayout navBarLeftPlaceholder;

    final LinearLayout navBarRightPlaceholder;

    final LinearLayout safeBar;

    final TextView safeActionClose;

    private PageListener pageListener;

    public void setConfig() {
        // Example: on a 1080 px wide screen where dip2px gives 120, 90 and 195 px for 40, 30 and
        // 65 dp, textMaxWidth = 1080 - 405 = 675.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        textMaxWidth = screenWidth - Common.dip2px(ctx, 40) - Common.dip2px(ctx, 30) - Common.dip2px(ctx, 65);
    }

    public void setStatusBar() {
        // Default background until setNavBarBackgroundColor changes it.
        statusBar.setBackgroundColor(Color.parseColor("#ededed"));
        int statusHeight = -1;
        // The system status bar dimension is looked up by name; if it is not found, statusHeight
        // keeps -1 and that is applied as the height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        LinearLayout.LayoutParams statusBarLayoutParams = (LayoutParams) statusBar.getLayoutParams();
        statusBarLayoutParams.height = statusHeight;
        statusBar.setLayoutParams(statusBarLayoutParams);
    }

    public void setData(JSONArray data) {
        this.messageList = data;
        // A first page of 20 or more messages enables pull-to-refresh for older history, and fewer
        // disables it; for example, 19 items leave refresh off.
        if (data.size() >= 20) {
            refreshLayout.setEnableRefresh(true);
        } else {
            refreshLayout.setEnableRefresh(false);
        }
        // initData may remove unparsable items from data in place, so messageList and
        // messageModels keep equal sizes and matching indexes.
        this.messageModels = initData(data);
        // setUser must have run first, since the user's id is read here and handed to the adapter.
        this.adapter = new MessageAdapter(messageModels, ctx, user.getString("id"), textMaxWidth);
        listView.setAdapter(adapter);
        // The newest message is last in the array, so the list opens at the bottom.
        listView.scrollToPosition(data.size() - 1);
        this.adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reports the tapped child view, so its id selects the action;
                // position indexes both messageList and messageModels.
                int viewId = view.getId();
                Log.e("ss", viewId + "");
                switch (viewId) {
                    case R.id.right_image:
                    case R.id.left_image:
                        JSONObject imageMessage = (JSONObject) messageList.get(position);
                        // The data field holds a JSON string that is parsed again here, and only
                        // that inner object goes to the host.
                        JSONObject msgObj = JSONObject.parseObject(imageMessage.getString("data"));
                        sendEvent("showImage", msgObj);
                        break;
                    case R.id.left_location_layout:
                    case R.id.right_location_layout:
                        JSONObject locationMessage = (JSONObject) messageList.get(position);
                        // Location taps pass the whole message, not just its data.
                        sendEvent("mapShow", locationMessage);
                        break;
                    case R.id.right_video:
                    case R.id.left_video:
                        // URL, thumbnail URL, orientation and size come from the parsed data
                        // string; width and height are read as Integer and unboxed into int, so
                        // both must be present.
                        JSONObject msgVideo = JSONObject.parseObject(((JSONObject) messageList.get(position)).getString("data"));
                        JSONObject msgVideoThumb = msgVideo.getJSONObject("thumb");
                        Log.e("videoInfo", "videoInfo = " + msgVideo);
                        String thumbUrl = msgVideoThumb.getString("url");
                        String contentUrl = msgVideo.getString("url");
                        String orientation = msgVideo.getString("orientation");
                        int height = msgVideo.getInteger("height");
                        int width = msgVideo.getInteger("width");
                        // VideoActivity is started with these extras plus the screen size, and the
                        // transition animation is turned off.
                        Intent intent = new Intent(ctx, VideoActivity.class);
                        intent.putExtra("useCache", true);
                        intent.putExtra("url", contentUrl);
                        intent.putExtra("thumb", thumbUrl);
                        intent.putExtra("orientation", orientation);
                        intent.putExtra("width", width);
                        intent.putExtra("height", height);
                        intent.putExtra("screenWidth", screenWidth);
                        intent.putExtra("screenHeight", screenHeight);
                        ((Activity) ctx).startActivity(intent);
                        ((Activity) ctx).overridePendingTransition(0, 0);
                        break;
                    case R.id.right_audio_layout:
                    case R.id.left_audio_layout:
                        // audioPlay is sent on every audio tap, including the tap that stops
                        // playback; in that case audioStop follows it.
                        sendEvent("audioPlay", (JSONObject) messageList.get(position));
                        Log.e("ss", "点击了音频,序号:" + position);
                        // Tapping the item that is already playing stops it: its flag is cleared,
                        // the marker is reset and audioStop is sent.
                        if (audioPlay && audioPosition == position) { // 说明当前有在播放
                            MessageModel message = messageModels.get(position);
                            message.getAudioData().setPlaying(false);
                            messageModels.set(position, message);
                            adapter.refresh(messageModels);
                            audioPosition = -1;
                            audioPlay = false;
                            sendEvent("audioStop", null);
                        } else { // 说明没有在播放
                            // Any other tap first clears all playing flags via stopPlayer, then
                            // marks this item read and playing. Example: item 3 playing and item 5
                            // tapped: 3 is cleared, 5 is set and audioPosition becomes 5.
                            stopPlayer();
                            MessageModel message = messageModels.get(position);
                            Log.e("ss", "messageModels" + JSON.toJSONString(messageModels));
                            Log.e("ss", "他的数据是" + JSON.toJSONString(message));
                            message.getAudioData().setRead(true);
                            message.getAudioData().setPlaying(true);
                            messageModels.set(position, message);
                            adapter.refresh(messageModels);
                            audioPosition = position;
                            audioPlay = true;
                        }

                        break;

                }
            }
        });
    }

    /**
     * Exactly one of the back action and its placeholder is visible at a time.
     */
    public void setNavBarLeftAction(boolean visible) {
        if (visible) {
            this.navBarLeftAction.setVisibility(View.VISIBLE);
            this.navBarLeftPlaceholder.setVisibility(View.GONE);
        } else {
            this.navBarLeftAction.setVisibility(View.GONE);
            this.navBarLeftPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    public void setNavBarRightAction(boolean visible) {
        if (visible) {
            this.navBarRightAction.setVisibility(View.VISIBLE);
            this.navBarRightPlaceholder.setVisibility(View.GONE);

        } else {
            this.navBarRightAction.setVisibility(View.GONE);
            this.navBarRightPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * color must be a string Color.parseColor accepts, such as #RRGGBB; otherwise parseColor
     * throws IllegalArgumentException.
     */
    public void setNavBarActionColor(String color) {
        navBarRightAction.setTextColor(Color.parseColor(color));
        navBarLeftAction.setTextColor(Color.parseColor(color));
    }

    public void setNavBarBackgroundColor(String color) {
        // The status bar strip is colored as well, so it matches the nav bar.
        statusBar.setBackgroundColor(Color.parseColor(color));
        navBar.setBackgroundColor(Color.parseColor(color));
    }

    public void setNavBarTitleColor(String color) {
        navbarTitle.setTextColor(Color.parseColor(color));
    }

    public void setUser(JSONObject userDetail) {
        this.user = userDetail;
    }

    public void setSession(JSONObject session) {
        this.session = session;
        // The session's name becomes the nav bar title.
        this.navbarTitle.setText(session.getString("name"));
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    /**
     * Clears the playing flags shown in the list and the playing position, so a later tap on the
     * same audio plays it again. setData must have run first.
     */
    public void stopPlayer() {
        audioPlay = false;
        audioPosition = -1;
        // Each audio item still flagged playing is cleared and the adapter is refreshed for it;
        // messages without audio data are skipped.
        for (int i = 0; i < messageModels.size(); i++) {
            MessageModel message = messageModels.get(i);
            if (message.getMsgType().equals("audio")) {
                if (message.getAudioData() != null) {
                    if (message.getAudioData().isPlaying()) {
                        message.getAudioData().setPlaying(false);
                        messageModels.set(i, message);
                        adapter.refresh(messageModels);
                    }
                }
            }
        }
    }

    public void setListView() {
        listView = findViewById(R.id.listView);
        // With no item animator, inserts at the top or bottom appear without animation.
        listView.setItemAnimator(null);
        // Keeps up to 40 off-screen item views cached.
        listView.setItemViewCacheSize(40);
        listView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recordView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the message area closes whatever bottom area panelType marks; returning
                // false lets the list still receive the touch.
                hideLikeSoftBoard();
                return false;
            }
        });
        // Only pull-down refresh is used, to request older messages; load-more at the bottom stays
        // off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableNestedScroll(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setScrollBoundaryDecider(new SimpleBoundaryDecider() {
            @Override
            public boolean canLoadMore(View content) {
                // The load-more boundary uses the same check as refresh.
                return super.canRefresh(content);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The request goes to the host, and the refresh indicator stays until
                // loadMoreData(JSONArray) calls finishRefresh.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendEvent("loadMoreData", null);
                    }
                }, 0);

            }
        });
    }

    /**
     * 隐藏软键盘或者下方面板
     */
    public void hideLikeSoftBoard() {
        // panelType 0 matches no branch, so nothing happens.
        if (panelType == 1) {
            hideKeyboard();
        } else if (panelType == 2) {
            hideMoreView();
        } else if (panelType == 3) {
            hideFaceView();
        }
    }

    /**
     * Prepends a page of older messages. The work is posted to the refresh layout, so the lists
     * and adapter are changed on the UI thread.
     */
    public void loadMoreData(JSONArray messageList) {
        refreshLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty page means there are no older messages, so refresh is disabled;
                // finishRefresh runs in either case.
                if (messageList.size() > 0) {
                    // initData runs first, so failed items are removed from the page before it is
                    // prepended and indexes stay aligned. Example: 3 existing messages and a page
                    // of 5 with 1 bad item: 4 models and 4 JSON objects go in front, for 7 in
                    // total.
                    List<MessageModel> messageModel = initData(messageList);
                    // The parameter shadows the field, hence ChatView.this for the stored list.
                    ChatView.this.messageList.addAll(0, messageList);
                    messageModels.addAll(0, messageModel);
                    adapter.insertFirst(messageModel);
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
                refreshLayout.finishRefresh();
            }
        }, 0);
    }

    public void insertMessage(JSONObject message) {
        try {
            final List<MessageModel> messages = new ArrayList<>();
            // The message is parsed twice: one model goes to the adapter and the other goes into
            // messageModels now. If parsing throws, the first call fails before any list changes
            // and only a log entry is written.
            messages.add(Common.parseObject2Model(ctx, format, message));
            messageModels.add(Common.parseObject2Model(ctx, format, message));
            // messageList gets the JSON only inside the posted task, so until it runs
            // messageModels holds one more item than messageList.
            refreshLayout.getLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messages.size() > 0) {
                        messageList.add(message);
                        adapter.insertLast(messages);
                        listView.scrollToPosition(messageModels.size() - 1);
                    }
                }
            }, 0);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    public void enableSafeTips(boolean enable) {
        if (enable) {
            safeBar.setVisibility(View.VISIBLE);
        } else {
            safeBar.setVisibility(View.GONE);
        }
    }

    public void onKeyBoardHeight() {
        // A provider is created for this view and reports keyboard height changes to the listener
        // below.
        KeyBoardHeightProvider keyboardHeightProvider = new KeyBoardHeightProvider((Activity) ctx);
        keyboardHeightProvider.init().setHeightListener(new KeyBoardHeightProvider.HeightListener() {
            @Override
            public void onHeightChanged(int height) {
                Log.e("onHeightChanged", "onHeightChanged,现在高度为" + height);
                // Heights from 1 to 1499 count as the keyboard showing, 1500 or more are ignored,
                // and 0 or less count as hidden.
                if (height > 0) {
                    if (height < 1500) {
                        keyBoardWillShow(height);
                    }
                } else {
                    keyBoardWillHide(height);
                }
            }
        });
    }

    /**
     * Moves the list and footer above a keyboard of the given pixel height, closing the more or
     * emoji panel first. The case depends on how the list's content height compares with
     * recordView: taller content shifts the whole refresh layout up; shorter content that the
     * keyboard would partly cover is shifted just enough; content that still fits gets only bottom
     * padding.
     */
    private void keyBoardWillShow(int height) {
        keyboardHeight = height;
        // Each show offers the height to the cache, so panels opened later use the latest keyboard
        // height.
        saveKeyBoardHeight(height);
        panelType = 1;
        if (more) {
            hideMoreView();
        }
        if (face) {
            hideFaceView();
        }
        // 5 px is added for the comparison and removed again for the footer, so the footer moves
        // by exactly height.
        int adaptiveDistance = 5;
        int adjustedHeight = height + adaptiveDistance;
        int listScrollRange = listView.computeVerticalScrollRange();

        // Example: recordView 1600, content 1000, keyboard 800: 1600 - 805 = 795 < 1000, so
        // listyOffset = 1000 - 800 = 200; the pack shifts up 200 and then gets 600 padding, 800 in
        // total.
        if (recordView.getHeight() > listScrollRange) {
            if (recordView.getHeight() - adjustedHeight < listScrollRange) {
                Log.e("sss", "来了动画平移的地方");
                int listyOffset = listScrollRange - (recordView.getHeight() - height);
                recordPackView.animate()
                        .translationY(-listyOffset)
                        .setDuration(100)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                recordPackView.setPadding(0, 0, 0, height - listyOffset);
                                // After the padding is set, the list is scrolled so the newest
                                // message stays visible.
                                listView.scrollToPosition(messageList.size() - 1);
                            }
                        })
                        .withLayer()
                        .start();
            } else {
                // Same sizes with content of 500: 795 >= 500, so only 800 px of padding is added
                // and nothing shifts.
                Log.e("sss", "来了设置padding的地方");
                recordPackView.setPadding(0, 0, 0, height);
                listView.scrollToPosition(messageList.size() - 1);
            }
        } else {
            // Content taller than the view: padding is cleared and the refresh layout moves up the
            // full keyboard height.
            recordPackView.setPadding(0, 0, 0, 0);
            recordViewRefreshLayout.animate().
                    translationY(-height)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        }
        // height is above 0 here, so adjustedHeight is never 0, and -adjustedHeight + 5 equals
        // -height, for example -800 for 800.
        footerLayout.animate().
                translationY(adjustedHeight == 0 ? 0 : -adjustedHeight + adaptiveDistance)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .withLayer()
                .start();
        listView.scrollToPosition(messageList.size() - 1);
    }

    /**
     * Called with a height of 0 or less. Skipped while the more or emoji panel is open, so their
     * offsets stay as set; otherwise all three views animate back to that height, and the pack's
     * padding is cleared when its animation ends.
     */
    private void keyBoardWillHide(int height) {
        if (!more && !face) {
            recordPackView.animate()
                    .translationY(height)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            recordPackView.setPadding(0, 0, 0, 0);
                        }
                    })
                    .withLayer()
                    .start();
            // For height 0 the footer returns to 0.
            footerLayout.animate().
                    translationY(height == 0 ? 0 : -height + 5)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
            recordViewRefreshLayout.animate()
                    .translationY(height)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
    }

    public void hideKeyboard() { // 隐藏键盘的方法
        // Uses the input field's window token; if no input method service is returned, nothing
        // happens.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void onTextInputChange() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each text change keeps the newest message in view.
                listView.scrollToPosition(messageList.size() - 1);
                // Null or empty text shows the more button and puts the emoji view in its empty
                // state; any text shows the send button instead.
                if (editable == null) {
                    faceView.setNoValueStatus();
                    hideSendButton();
                } else if (editable.toString().equals("")) {
                    faceView.setNoValueStatus();
                    hideSendButton();
                } else {
                    faceView.setValuableStatus();
                    showSendButton();
                }
            }
        });
    }

    public void setActionUI() {
        // The nav and close buttons take their typeface from the iconfont.ttf asset.
        Typeface iconfont = Typeface.createFromAsset(ctx.getAssets(), "iconfont.ttf");
        navBarLeftAction.setTypeface(iconfont);
        navBarRightAction.setTypeface(iconfont);
        safeActionClose.setTypeface(iconfont);
        safeActionClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                safeBar.setVisibility(View.GONE);
            }
        });
        navBarLeftAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent("navigateBack", null);
            }
        });
        navBarRightAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent("navigateMore", null);
            }
        });
        // Posted so it runs after layout, when the input has a measured height; the hold-to-talk
        // button copies that height, since the two swap places in the footer.
        editText.post(new Runnable() {
            @Override
            public void run() {
                int height = editText.getHeight();
                voiceBtn.setHeight(height);
            }
        });
        // Both panels are keyboardHeight tall with an equal negative bottom margin, which places
        // them just below the layout's bottom; showMoreView and showFaceView slide them up by that
        // height.
        LinearLayout.LayoutParams moreItemViewLayoutParams = (LayoutParams) moreItemView.getLayoutParams();
        moreItemViewLayoutParams.height = keyboardHeight;
        moreItemViewLayoutParams.bottomMargin = -keyboardHeight;
        moreItemView.setLayoutParams(moreItemViewLayoutParams);
        LinearLayout.LayoutParams faceViewLayoutParams = (LayoutParams) faceView.getLayoutParams();
        faceViewLayoutParams.height = keyboardHeight;
        faceViewLayoutParams.bottomMargin = -keyboardHeight;
        faceView.setLayoutParams(faceViewLayoutParams);
        // The emoji view gets the same height for its own layout.
        faceView.initActions(keyboardHeight);
        ImageView voiceImageView = findViewById(R.id.voice);
        voiceImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching mode clears the text, which through the text watcher shows the more
                // button again.
                editText.setText("");
                voice = !voice;
                if (voice) {
                    // Voice mode closes any open bottom area and shows the hold-to-talk button.
                    hideLikeSoftBoard();
                    voiceImageView.setImageResource(R.mipmap.ic_footer_keyboard);
                    editText.setVisibility(View.GONE);
                    voiceBtn.setVisibility(View.VISIBLE);
                } else {
                    voiceBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    // Back to text: the input is focused and the input method is asked to show the
                    // keyboard, which then reaches keyBoardWillShow through the height listener.
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    voiceImageView.setImageResource(R.mipmap.ic_footer_voice);
                }
            }
        });
        // One dialog is built here and reused for every recording; its window has no dim and is
        // offset by 100 dp on y.
        View view = LayoutInflater.from(ctx).inflate(R.layout.record_view, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(ctx)
                .setView(view)
                .create();//创建对话框
        Window window = alertDialog.getWindow();
        window.setDimAmount(0);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.y = Common.dip2px(ctx, 100);//设置纵坐标
        ImageView recordGif = view.findViewById(R.id.record_gif);
        Glide.with(ctx).load(R.mipmap.recording).into(recordGif);
        TextView record_text = view.findViewById(R.id.record_text);
        voiceBtn.setOnTouchListener(new OnTouchListener() {
            // oldY and willSend live in the listener and carry state from the press through the
            // release.
            int oldY = 0;
            boolean willSend = true;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Press: recording starts and the dialog shows; the window size is set after show
                // so that it applies to the shown window.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下动作
                    willSend = true;
                    record_text.setText("手指上滑 取消发送");
                    voiceBtn.setText("松开 发送");
                    voiceBtn.setBackgroundColor(Color.parseColor("#ededed"));
                    oldY = (int) motionEvent.getY();
                    startRecord();
                    alertDialog.show();
                    window.setLayout(Common.dip2px(ctx, 220), Common.dip2px(ctx, 220));//对话框的长宽
                }
                // Move: sliding up at least 35 dp from the press point marks the recording to be
                // discarded, and sliding back under that re-arms it. Example: press at y 200, move
                // to 80, with 35 dp as 105 px: the offset of 120 >= 105, so release would cancel.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int newY = (int) motionEvent.getY();
                    int offset = oldY - newY;
                    if (offset >= Common.dip2px(ctx, 35)) {
                        willSend = false;
                        record_text.setText("松开手指 取消发送");
                        voiceBtn.setText("松开 取消");
                    } else {
                        willSend = true;
                        record_text.setText("手指上滑 取消发送");
                        voiceBtn.setText("松开 发送");
                    }
                }
                //松开; a cancelled gesture stops the recording too, but sends nothing
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    alertDialog.dismiss();
                    // Only an UP with willSend still true sends; the recorder is stopped in every
                    // case.
                    stopRecord(willSend && motionEvent.getAction() == MotionEvent.ACTION_UP);
                    willSend = true;
                    voiceBtn.setText("按住 说话");
                    voiceBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                    record_text.setText("手指上滑 取消发送");
                }
                // Consuming every event keeps MOVE and UP coming to this listener.
                return true;
            }
        });
        moreImageView = findViewById(R.id.more);
        // Opening the more panel switches from the voice button back to the text input before
        // showing the panel.
        moreImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                more = !more;
                if (more) {
                    voiceBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    showMoreView();
                } else {
                    hideMoreView();
                }
            }
        });
        LinearLayout moreItem_photo = findViewById(R.id.moreItem_photo);
        // Each more item closes the panel and then sends its own event for the host to act on.
        moreItem_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreView();
                sendEvent("chooseImages", null);
            }
        });
        LinearLayout moreItem_camera = findViewById(R.id.moreItem_camera);
        moreItem_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreView();
                sendEvent("captureImage", null);
            }
        });
        LinearLayout moreItem_choose_video = findViewById(R.id.moreItem_choose_video);
        moreItem_choose_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreView();
                sendEvent("chooseVideos", null);
            }
        });
        LinearLayout moreItem_capture_video = findViewById(R.id.moreItem_capture_video);
        moreItem_capture_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreView();
                sendEvent("captureVideo", null);
            }
        });
        LinearLayout moreItem_location = findViewById(R.id.moreItem_location);
        moreItem_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMoreView();
                sendEvent("chooseLocation", null);
            }
        });
        ImageView faceImageView = findViewById(R.id.face);
        // Same toggle as the more button, for the emoji panel.
        faceImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                face = !face;
                if (face) {
                    voiceBtn.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    showFaceView();
                } else {
                    hideFaceView();
                }
            }
        });
        Button sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is put as the Editable the field returns, and the event goes out before
                // the field is cleared.
                Map<String, Object> map = new HashMap<>();
                map.put("text", editText.getText());
                sendEvent("send", map);
                editText.setText("");
            }
        });
        faceView.setOnEmojiListener(new EmojiListener() {
            @Override
            public void emojiClick(String unicode) {
                // Inserts the emoji string at the selection start; an existing selection is not
                // replaced.
                int index = editText.getSelectionStart(); //获取光标所在位置
                Editable edit = editText.getText();
                edit.insert(index, unicode);
            }

            @Override
            public void closeClick() {
                // A delete key down and then up are fed straight to the input, so it edits as a
                // backspace press would.
                KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, event1);
                editText.onKeyUp(KeyEvent.KEYCODE_DEL, event2);
            }

            @Override
            public void sendClick() {
                // Same as the send button.
                Map<String, Object> map = new HashMap<>();
                map.put("text", editText.getText());
                sendEvent("send", map);
                editText.setText("");
                Log.e("ss", "点击了发送按钮");
            }
        });
    }

    /**
     * The send button and the more button share one spot, and each of these helpers shows one and
     * hides the other.
     */
    private void showSendButton() {
        moreImageView.setVisibility(View.GONE);
        Button sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setVisibility(View.VISIBLE);
    }

    private void hideSendButton() {
        moreImageView.setVisibility(View.VISIBLE);
        Button sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setVisibility(View.GONE);
    }

    /**
     * Opens the more panel at keyboardHeight, closing the keyboard and emoji panel first. It uses
     * the same content-height cases as keyBoardWillShow, except that content which still fits gets
     * no padding.
     */
    private void showMoreView() {
        panelType = 2;
        int moreViewHeight = keyboardHeight;
        hideKeyboard();
        hideFaceView();
        int listScrollRange = listView.computeVerticalScrollRange();
        if (recordView.getHeight() > listScrollRange) {
            if (recordView.getHeight() - moreViewHeight < listScrollRange) {
                // Example: recordView 1600, content 1000, panel 800: diff = 1000 - 800 = 200; the
                // pack shifts up 200 and gets 600 padding after the animation.
                int diff = listScrollRange - (recordView.getHeight() - moreViewHeight);
                recordPackView.animate().translationY(-diff)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                recordPackView.setPadding(0, 0, 0, (moreViewHeight - diff));
                                listView.scrollToPosition(messageList.size() - 1);
                            }
                        })
                        .withLayer()
                        .start();
            }
        } else {
            recordPackView.setPadding(0, 0, 0, 0);
            recordViewRefreshLayout.animate()
                    .translationY(-moreViewHeight)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
        // Footer and panel rise together by the panel height, bringing the panel up from just
        // below the bottom edge into view.
        footerLayout.animate().translationY(-moreViewHeight).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        moreItemView.animate().translationY(-moreViewHeight).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    /**
     * Returns every moved view to 0 and clears the flag; the pack's padding is removed when its
     * animation ends.
     */
    private void hideMoreView() {
        more = false;
        recordPackView.animate().translationY(0)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        recordPackView.setPadding(0, 0, 0, 0);
                    }
                })
                .withLayer()
                .start();
        footerLayout.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        moreItemView.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        recordViewRefreshLayout.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    /**
     * Mirrors showMoreView for the emoji panel; the send button is hidden while it is open, and
     * hideFaceView brings it back if text remains.
     */
    private void showFaceView() {
        panelType = 3;
        hideSendButton();
        int faceViewHeight = keyboardHeight;
        hideKeyboard();
        hideMoreView();
        int listScrollRange = listView.computeVerticalScrollRange();
        if (recordView.getHeight() > listScrollRange) {
            if (recordView.getHeight() - faceViewHeight < listScrollRange) {
                int diff = listScrollRange - (recordView.getHeight() - faceViewHeight);
                recordPackView.animate().translationY(-diff)
                        .setDuration(150)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                recordPackView.setPadding(0, 0, 0, (faceViewHeight - diff));
                                listView.scrollToPosition(messageList.size() - 1);
                            }
                        })
                        .withLayer()
                        .start();
            }
        } else {
            recordPackView.setPadding(0, 0, 0, 0);
            recordViewRefreshLayout.animate()
                    .translationY(-faceViewHeight)
                    .setDuration(150)
                    .setInterpolator(new DecelerateInterpolator())
                    .withLayer()
                    .start();
        }
        footerLayout.animate().translationY(-faceViewHeight).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        faceView.animate().translationY(-faceViewHeight).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    private void hideFaceView() {
        recordPackView.animate().translationY(0)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        recordPackView.setPadding(0, 0, 0, 0);
                    }
                })
                .withLayer()
                .start();
        // Restores the send button only when the input has text, undoing showFaceView's
        // hideSendButton.
        if (editText.getText() != null && !editText.getText().toString().equals("")) {
            showSendButton();
        }
        face = false;
        footerLayout.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        faceView.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
        recordViewRefreshLayout.animate().translationY(0).setDuration(150).setInterpolator(new DecelerateInterpolator()).withLayer().start();
    }

    private void startRecord() {
        // On API level M and above, all three permissions are checked; the first missing one
        // triggers a single request for all of them with code 101, and the method returns without
        // recording, so the later stopRecord finds no recorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] reqPermissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            for (String reqPermission : reqPermissions) {
                int granted = ((Activity) ctx).checkSelfPermission(reqPermission);
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    ((Activity) ctx).requestPermissions(reqPermissions, 101);//请求权限
                    return;
                }
            }
        }
        // A press while a recorder already exists starts nothing new.
        if (mr == null) {
            String absoluteDoc = new File(doc, "sounds").getAbsolutePath();
            File filesDir = new File(absoluteDoc);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            // Each recording gets a new file named by the current time in milliseconds with an
            // .aac extension.
            File resultFile = new File(filesDir, System.currentTimeMillis() + ".aac");
            if (!resultFile.exists()) {
                try {
                    // soundFilePath is set only if creating the file succeeds; after an
                    // IOException it stays empty.
                    resultFile.createNewFile();
                    soundFilePath = resultFile.getAbsolutePath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mr = new MediaRecorder();
            // MediaRecorder needs source, output format, encoder and output file set in this order
            // before prepare and start.
            mr.setAudioSource(MediaRecorder.AudioSource.MIC);
            mr.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mr.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mr.setOutputFile(resultFile.getAbsolutePath());
            // On a prepare or start failure the recorder is released and dropped, so stopRecord
            // sends nothing.
            try {
                mr.prepare();
                mr.start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                mr.release();
                mr = null;
            }
        }
    }

    /**
     * Does nothing when no recorder exists, for example after the permission request returned
     * early. If stop throws, for example after a tap too short to capture audio, the recorder is
     * still released and dropped.
     * soundFilePath is always cleared so the next recording starts fresh.
     */
    private void stopRecord(boolean send) {
        if (mr != null) {
            try {
                mr.stop();
            } catch (RuntimeException e) {
                // Released below all the same.
                e.printStackTrace();
            }
            mr.release();
            mr = null;
            // The host gets audioUrl either way, with an error key when the file is missing and a
            // url key otherwise.
            if (send) {
                File file = new File(soundFilePath);
                if (!file.exists()) {
                    Log.e("s", "文件不存在:" + soundFilePath);
                    Map<String, Object> map = new HashMap<>();
                    map.put("error", "文件不存在:" + soundFilePath);
                    sendEvent("audioUrl", map);
                } else {
                    Log.e("ss", "文件存在:" + soundFilePath);
                    Map<String, Object> map = new HashMap<>();
                    map.put("url", soundFilePath);
                    sendEvent("audioUrl", map);
                }
            }
            soundFilePath = "";
        }
    }

    /**
     * Items that fail to parse are logged and removed from data too, so data and the result stay
     * aligned one to one.
     */
    private List<MessageModel> initData(JSONArray data) {
        List<MessageModel> messageModels = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            try {
                JSONObject object = (JSONObject) data.get(i);
                MessageModel message = Common.parseObject2Model(ctx, format, object);
                messageModels.add(message);
            } catch (Exception e) {
                e.printStackTrace();
                // i-- makes the next pass read the item that shifted into this index. Example:
                // with 5 items and item 2 failing, it is removed and the former item 3 is read
                // next at index 2. The caller's array is changed in place.
                data.remove(i--);
            }
        }
        return messageModels;
    }


    private void saveKeyBoardHeight(int height) {
        // 高度过小时视为无效，不缓存
        if (height < 100) {
            return;
        }
        // Net effect: any height of 100 or more ends up stored, and the write is skipped only when
        // the stored value already equals height and is not the default. Example with a 750 px
        // default: stored 750 and height 800 is written; stored 800 and height 800 is skipped.
        int cacheHeight = sp.getInt("cacheKeyboardHeight", Common.dip2px(ctx, defaultMoreHeight));

        if (cacheHeight == Common.dip2px(ctx, defaultMoreHeight)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("cacheKeyboardHeight", height);
            editor.apply();
        } else {
            if (cacheHeight != height) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("cacheKeyboardHeight", height);
                editor.apply();
            }
        }

    }

    private void sendEvent(String eventname, Map<String, Object> params) {
        // Forwards the name and params to the listener; params is null for events that carry
        // nothing, and a message JSONObject is passed as the map directly, since fastjson's
        // JSONObject is a Map.
        pageListener.onEvent(eventname, params);
    }

    /**
     * Passed to every parseObject2Model call; created in the constructor.
     */
    DynamicTimeFormat format;
}
