/*
 * Binds chat messages to list rows that all come from one item layout holding both a left and a
 * right bubble. Each bind first decides whether the send-time label shows, based on the gap to the
 * previous item. It then uses the right bubble when the sender id equals the current user id and
 * the left bubble otherwise, and fills that bubble according to the message type. The context,
 * user id and width limit are fixed at construction and passed to the holder's setters.
 */
package io.dcloud.youchat.adapter;

import android.content.Context;

import io.dcloud.youchat.R;
import io.dcloud.youchat.model.MessageModel;
import io.dcloud.youchat.view.SmartViewHolder;

import java.util.Collection;

public class MessageAdapter extends BaseRecyclerAdapter<MessageModel> {

    final Context context;
    final String userId;
    /**
     * Width limit handed to the holder for text, audio and time-label content.
     */
    final int textMaxWidth;

    public MessageAdapter(Collection<MessageModel> collection, Context context, String userId, int textMaxWidth) {
        super(collection, R.layout.list_item);
        this.context = context;
        this.userId = userId;
        this.textMaxWidth = textMaxWidth;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, MessageModel model, int layoutPosition) {
        this.onItemBindingTime(holder, model, layoutPosition);
        // The sender id is the receiver of equals, so it must be non-null; a match sends the
        // message to the right-side bubble.
        if (model.getFromId().equals(this.userId)) {
            this.onItemBindingMine(holder, model);
        } else {
            this.onItemBindingAnother(holder, model);
        }
    }

    /**
     * Shows the right bubble and hides the left, so a reused row shows only one side. The content
     * setter is chosen by message type, and a type outside the listed ones gets only the avatar.
     */
    private void onItemBindingMine(SmartViewHolder holder, MessageModel model) {
        holder.hideView(R.id.left_bubble);
        holder.showView(R.id.right_bubble);
        holder.setMineAvatar(this.context, model.getFromAvatar());
        if (model.getMsgType().equals("text")) {
            holder.setMineTextMessage(model.getTextData().getText(), this.textMaxWidth);
        } else if (model.getMsgType().equals("image")) {
            holder.setMineImageMessage(this.context, model.getImageData());
        } else if (model.getMsgType().equals("audio")) {
            holder.setMineAudioMessage(this.context, model.getAudioData(), this.textMaxWidth);
        } else if (model.getMsgType().equals("video")) {
            holder.setMineVideoMessage(this.context, model.getVideoData());
        } else if (model.getMsgType().equals("location")) {
            holder.setMineMapMessage(this.context, model.getMapData());
        } else if (model.getMsgType().equals("voicecall_launch") || model.getMsgType().equals("videocall_launch")) {
            holder.setMineCallMessage(this.context, model.getCallData(), model.getMsgType());
        }
    }

    private void onItemBindingAnother(SmartViewHolder holder, MessageModel model) {
        holder.hideView(R.id.right_bubble);
        holder.showView(R.id.left_bubble);
        holder.setAnotherAvatar(this.context, model.getFromAvatar());
        if (model.getMsgType().equals("text")) {
            holder.setAnotherTextMessage(model.getTextData().getText(), this.textMaxWidth);
        } else if (model.getMsgType().equals("image")) {
            holder.setAnotherImageMessage(this.context, model.getImageData());
        } else if (model.getMsgType().equals("audio")) {
            holder.setAnotherAudioMessage(this.context, model.getAudioData(), this.textMaxWidth);
        } else if (model.getMsgType().equals("video")) {
            holder.setAnotherVideoMessage(this.context, model.getVideoData());
        } else if (model.getMsgType().equals("location")) {
            holder.setAnotherMapMessage(this.context, model.getMapData());
        } else if (model.getMsgType().equals("voicecall_launch") || model.getMsgType().equals("videocall_launch")) {
            holder.setAnotherCallMessage(this.context, model.getCallData(), model.getMsgType());
        }
    }

    /**
     * Shows the formatted send time on the first item, and on any item sent at least five minutes
     * after the item before it; hides it otherwise.
     */
    private void onItemBindingTime(SmartViewHolder holder, MessageModel model, int layoutPosition) {
        MessageModel lastModel = null;
        if (layoutPosition > 0) {
            lastModel = this.get(layoutPosition - 1);
        }
        long now = model.getCreatedAt().longValue();
        if (lastModel != null) {
            long last = lastModel.getCreatedAt().longValue();
            long diff = now - last;
            // Five minutes is 300000 ms, so a gap of 299000 hides the label and a gap of 300000
            // shows it. A negative gap, from an item older than the one before it, also hides it.
            if (diff < 60000 * 5) {
                holder.hideView(R.id.chatting_tv_sendtime);
            } else {
                holder.showView(R.id.chatting_tv_sendtime);
                holder.setText(R.id.chatting_tv_sendtime, this.textMaxWidth, model.getCreatedAtStr());
            }
        } else {
            holder.showView(R.id.chatting_tv_sendtime);
            holder.setText(R.id.chatting_tv_sendtime, this.textMaxWidth, model.getCreatedAtStr());
        }
    }
}
