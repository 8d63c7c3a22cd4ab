package io.dcloud.youchat.view.custom.emoji;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.dcloud.youchat.R;
import io.dcloud.youchat.listener.EmojiListener;
import io.dcloud.youchat.utils.Common;

/**
 * Emoji panel: a scrolling 8-column grid of emoji above a bar with the category, delete and send.
 */
public class EmojiView extends LinearLayout {

    private EmojiListener listener;
    private TextView sendButton;

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The listener is read at click time, so it may be set after initActions.
     */
    public void setOnEmojiListener(EmojiListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the panel for the given height in pixels. The send button starts in the no-value state.
     */
    public void initActions(int height) {
        Context context = getContext();
        int barHeight = Common.dip2px(context, 48);

        // 表情网格，可滚动，占满底部栏以外的高度
        ScrollView scrollView = new ScrollView(context);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(0, height - barHeight), 1));
        EmojiContentView contentView = new EmojiContentView(context);
        contentView.setPadding_vertical(Common.dip2px(context, 8));
        // The grid's measure wraps by natural width while its layout always uses 8 columns. A
        // margin of a ninth of the screen width lets at most 7 cells fit per measured line, so the
        // measured height is never shorter than the laid out rows.
        contentView.setMargin_hor(getResources().getDisplayMetrics().widthPixels / 9);
        scrollView.addView(contentView, new ScrollView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (final String emoji : getResources().getStringArray(R.array.emoji_list)) {
            TextView item = new TextView(context);
            item.setText(emoji);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.emojiClick(emoji);
                }
            });
            contentView.addView(item);
        }

        // 底部栏：表情分类、删除、发送
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(Common.dip2px(context, 8), 0, Common.dip2px(context, 8), 0);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        EmojiTypeItemView typeItem = new EmojiTypeItemView(context, null);
        typeItem.setSrc(R.drawable.emoji_type_default);
        // The one category is the selected one.
        typeItem.setOnClickListener(typeItem);
        typeItem.onClick(typeItem);
        bar.addView(typeItem, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(new View(context), new LayoutParams(0, 1, 1));

        TextView deleteButton = barButton(R.id.emojiDelete, "删除");
        deleteButton.setBackgroundColor(Color.WHITE);
        deleteButton.setTextColor(Color.parseColor("#333333"));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.closeClick();
            }
        });
        bar.addView(deleteButton);

        sendButton = barButton(R.id.emojiSend, "发送");
        ((LayoutParams) sendButton.getLayoutParams()).leftMargin = Common.dip2px(context, 8);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.sendClick();
            }
        });
        bar.addView(sendButton);
        setNoValueStatus();
    }

    /**
     * Input is empty: the send button is disabled and grey.
     */
    public void setNoValueStatus() {
        sendButton.setEnabled(false);
        sendButton.setBackgroundColor(Color.parseColor("#f0f0f0"));
        sendButton.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Input has text: the send button is enabled and green.
     */
    public void setValuableStatus() {
        sendButton.setEnabled(true);
        sendButton.setBackgroundColor(Color.parseColor("#07c160"));
        sendButton.setTextColor(Color.WHITE);
    }

    private TextView barButton(int id, String text) {
        Context context = getContext();
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setGravity(Gravity.CENTER);
        button.setPadding(Common.dip2px(context, 14), 0, Common.dip2px(context, 14), 0);
        button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, Common.dip2px(context, 34)));
        return button;
    }
}
