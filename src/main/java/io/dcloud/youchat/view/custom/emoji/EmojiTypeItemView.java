/*
 * Inflates the emoji_type_item_view layout into this LinearLayout and lets callers set its image;
 * a click gives the clicked view the selected background.
 */
package io.dcloud.youchat.view.custom.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.dcloud.youchat.R;

public class EmojiTypeItemView extends LinearLayout implements View.OnClickListener {
    public EmojiTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.emoji_type_item_view,this);
    }

    public void setSrc(int id){
        ((ImageView) findViewById(R.id.emojiTypeItemImage)).setImageResource(id);
    }

    @Override
    public void onClick(View v) {
        // Only the clicked view v changes; nothing in this class resets the background afterwards.
        v.setBackgroundResource(R.drawable.shape_emoji_type_selected_corners);
    }
}
