/*
 * Holds every bubble view of one chat row and fills them: the setMine… methods write the
 * right-side views and the setAnother… methods write the left-side views. Each message setter
 * hides the other five content layouts on its side and shows one, so a reused row never keeps an
 * earlier message's bubble. Every setter returns the holder so binding calls can be chained. Taps
 * on the row, and on the image, video, audio or location bubble once its setter has run, all go
 * through onClick to the listener given to the constructor. Avatars and media are loaded with
 * Glide.
 */
package io.dcloud.youchat.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import io.dcloud.youchat.R;
import io.dcloud.youchat.model.item.AudioDataModel;
import io.dcloud.youchat.model.item.CallDataModel;
import io.dcloud.youchat.model.item.ImageDataModel;
import io.dcloud.youchat.model.item.MapDataModel;
import io.dcloud.youchat.model.item.VideoDataModel;
import io.dcloud.youchat.utils.Common;

/**
 * 由于 RecyclerView 的简洁性(没有提供ItemClickListener事件),所以在里面做了个融合的ViewHolder
 */
public class SmartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * All view fields are looked up once in the constructor; findViewById gives null for an id the
     * inflated layout lacks, so the setters expect the item layout to contain every id they touch.
     */
    public TextView chatting_tv_sendtime, right_name, left_name, right_text, right_audio, left_text, left_audio, right_video_time, left_video_time, right_location_title, left_location_title, right_location_address, left_location_address, right_call_text, left_call_text;
    public ImageView right_avatar, right_image, left_avatar, left_image, right_audio_gif, left_audio_gif, right_video,left_video,right_location_map_image, left_location_map_image, right_call_image, left_call_image;
    /**
     * The *_layout containers are the per-type blocks whose visibility the setters switch; the
     * *_audio_length containers get their width from the audio data, and left_audio_red_dot is the
     * unread marker.
     */
    public LinearLayout right_text_layout, right_image_layout, right_bubble, left_bubble, right_audio_layout, right_audio_length, left_audio_length, left_text_layout, left_image_layout, left_audio_red_dot, left_audio_layout, right_call_layout, right_call_length, left_call_layout, left_call_length, right_location_layout, left_location_layout;
    public FrameLayout right_video_layout,left_video_layout;

    /**
     * Fallback position for clicks, recorded by setPosition; -1 means none was recorded, and
     * onClick uses it only when it is above -1.
     */
    private int mPosition = -1;
    /**
     * May be null, in which case every click is ignored.
     */
    private final AdapterView.OnItemClickListener mListener;

    public SmartViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
        super(itemView);
        mListener = listener;
        // Registering the root makes a tap anywhere on the row reach onClick, not only taps on the
        // bubbles that get their own listener later.
        itemView.setOnClickListener(this);
        // Every row gets the same background whatever message type it shows.
        itemView.setBackgroundColor(Color.parseColor("#ededed"));

        // Right-side views, written only by the setMine… methods.
        right_avatar = itemView.findViewById(R.id.right_avatar);
        right_text_layout = itemView.findViewById(R.id.right_text_layout);
        right_text = itemView.findViewById(R.id.right_text);
        right_image_layout = itemView.findViewById(R.id.right_image_layout);
        right_image = itemView.findViewById(R.id.right_image);
        right_audio_layout = itemView.findViewById(R.id.right_audio_layout);
        right_audio = itemView.findViewById(R.id.right_audio);
        right_audio_length = itemView.findViewById(R.id.right_audio_length);
        right_audio_gif = itemView.findViewById(R.id.right_audio_gif);
        right_video_layout = itemView.findViewById(R.id.right_video_layout);
        right_video = itemView.findViewById(R.id.right_video);
        right_video_time = itemView.findViewById(R.id.right_video_time);
        right_location_layout = itemView.findViewById(R.id.right_location_layout);
        right_location_title = itemView.findViewById(R.id.right_location_title);
        right_location_address = itemView.findViewById(R.id.right_location_address);
        right_location_map_image = itemView.findViewById(R.id.right_location_map_image);
        right_call_layout = itemView.findViewById(R.id.right_call_layout);
        right_call_length = itemView.findViewById(R.id.right_call_length);
        right_call_text = itemView.findViewById(R.id.right_call_text);
        right_call_image = itemView.findViewById(R.id.right_call_image);

        // Left-side views, written only by the setAnother… methods.
        left_avatar = itemView.findViewById(R.id.left_avatar);
        left_text_layout = itemView.findViewById(R.id.left_text_layout);
        left_text = itemView.findViewById(R.id.left_text);
        left_image_layout = itemView.findViewById(R.id.left_image_layout);
        left_image = itemView.findViewById(R.id.left_image);
        left_audio_red_dot = itemView.findViewById(R.id.left_audio_red_dot);
        left_audio_layout = itemView.findViewById(R.id.left_audio_layout);
        left_audio = itemView.findViewById(R.id.left_audio);
        left_audio_length = itemView.findViewById(R.id.left_audio_length);
        left_audio_gif = itemView.findViewById(R.id.left_audio_gif);
        left_video_layout = itemView.findViewById(R.id.left_video_layout);
        left_video = itemView.findViewById(R.id.left_video);
        left_video_time = itemView.findViewById(R.id.left_video_time);
        left_location_layout = itemView.findViewById(R.id.left_location_layout);
        left_location_title = itemView.findViewById(R.id.left_location_title);
        left_location_address = itemView.findViewById(R.id.left_location_address);
        left_location_map_image = itemView.findViewById(R.id.left_location_map_image);
        left_call_layout = itemView.findViewById(R.id.left_call_layout);
        left_call_length = itemView.findViewById(R.id.left_call_length);
        left_call_text = itemView.findViewById(R.id.left_call_text);
        left_call_image = itemView.findViewById(R.id.left_call_image);
    }

    /**
     * Meant to be called while binding, so a click can still report a position when
     * getAdapterPosition has none, for example NO_POSITION (-1) while the adapter has pending
     * changes.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public void onClick(View view) {
        // With no listener there is nothing to notify, so the click is dropped.
        if (mListener != null) {
            // The live adapter position is preferred because the stored one can be stale after
            // items are inserted or removed above this row.
            final int position = getAdapterPosition();
            if (position >= 0) {
                // The AdapterView argument is always null because a RecyclerView is not one; the
                // view argument is whichever view was tapped (row, image, video, audio or location
                // bubble), so the listener can tell them apart by its id.
                mListener.onItemClick(null, view, position, getItemId());
            } else if (mPosition > -1) {
                // Used only when the adapter position is negative; if neither value is usable the
                // click is not reported.
                mListener.onItemClick(null, view, mPosition, getItemId());
            }
        }
    }

    /**
     * An id of 0 means the row root itself, so showView, hideView and setText can target the whole
     * row.
     */
    public View findViewById(int viewId) {
        return viewId == 0 ? itemView : itemView.findViewById(viewId);
    }

    public SmartViewHolder setMineAvatar(Context context, String imgUrl){
        // A null or empty URL skips the load, so the ImageView keeps whatever it last showed.
        if(imgUrl!=null && !imgUrl.equals("")){
            // The rounded-corner radius is 5 passed through Common.dip2px, applied as a bitmap
            // transform before display.
            Glide.with(context)
                    .load(imgUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context, 5))))
                    .into(right_avatar);
        }
        return this;
    }

    /**
     * Hides the other five right-side blocks before showing the text block, so one setter fully
     * decides which bubble is visible.
     */
    public SmartViewHolder setMineTextMessage(String text, int textMaxWidth){
        right_image_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.GONE);
        right_text_layout.setVisibility(View.VISIBLE);
        // Caps the bubble width so long text wraps instead of stretching across the row.
        right_text.setMaxWidth(textMaxWidth);
        right_text.setText(text);
        return this;
    }

    /**
     * Shows the image block and sizes it from the model before the image loads, so the row has its
     * final height even while loading.
     */
    public SmartViewHolder setMineImageMessage(Context context, ImageDataModel imageData){
        right_text_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.GONE);
        right_image_layout.setVisibility(View.VISIBLE);
        // Lets a tap on the picture reach onClick with right_image as the view.
        right_image.setOnClickListener(this);
        // Editing the existing params keeps any other layout settings and only replaces width and
        // height with the model's scaled size.
        ViewGroup.LayoutParams imageParams = right_image.getLayoutParams();
        imageParams.width = imageData.getScaleWidth();
        imageParams.height = imageData.getScaleHeight();
        right_image.setLayoutParams(imageParams);
        Glide.with(context)
                .load(imageData.getUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context, 2))))
                .into(right_image);
        return this;
    }

    /**
     * Shows the audio block; textMaxWidth limits the duration label as in the text setters.
     */
    public SmartViewHolder setMineAudioMessage(Context context, AudioDataModel audioData, int textMaxWidth){
        right_text_layout.setVisibility(View.GONE);
        right_image_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.VISIBLE);
        // The whole audio block is clickable, so a tap anywhere on it reaches onClick.
        right_audio_layout.setOnClickListener(this);
        right_audio.setMaxWidth(textMaxWidth);
        // The duration is followed by an apostrophe, so a duration of 12 shows as 12'.
        right_audio.setText(audioData.getDuration() + "'");
        // The width comes from getViewWidth in the audio data and the height wraps its content;
        // this replaces the previous params entirely.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(audioData.getViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        right_audio_length.setLayoutParams(params);
        // Both branches set the icon, so a reused row never keeps the animated one: playing clips
        // load the animated resource through Glide, others get the static image directly.
        if (audioData.isPlaying()) {
            Glide.with(context).load(R.mipmap.audio_play).into(right_audio_gif);
        } else {
            right_audio_gif.setImageResource(R.mipmap.audio_static_play);
        }
        return this;
    }

    /**
     * Shows the video block, sizing and loading the thumbnail from the video's thumb data the same
     * way the image setter does.
     */
    public SmartViewHolder setMineVideoMessage(Context context, VideoDataModel videoData){
        right_text_layout.setVisibility(View.GONE);
        right_image_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.VISIBLE);
        // A tap on the thumbnail reaches onClick with right_video as the view.
        right_video.setOnClickListener(this);
        ViewGroup.LayoutParams thumbParams = right_video.getLayoutParams();
        thumbParams.width = videoData.getThumb().getScaleWidth();
        thumbParams.height = videoData.getThumb().getScaleHeight();
        right_video.setLayoutParams(thumbParams);
        Glide.with(context).load(videoData.getThumb().getUrl()).into(right_video);
        // The duration text is used exactly as the model formats it.
        right_video_time.setText(videoData.getDurationStr());
        return this;
    }

    /**
     * Shows the location block with a static map image, a title and an address.
     */
    public SmartViewHolder setMineMapMessage(Context context, MapDataModel mapData){
        right_text_layout.setVisibility(View.GONE);
        right_image_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.VISIBLE);
        // The whole location block is clickable.
        right_location_layout.setOnClickListener(this);
        // Builds a static map request with longitude before latitude, zoom 16, size 250*130 and
        // one marker labelled A at the same point; longitude 116.4 and latitude 39.9 give
        // location=116.4,39.9 and markers=mid,,A:116.4,39.9.
        String url = "https://restapi.amap.com/v3/staticmap?location=" +
                mapData.getLongitude() + "," + mapData.getLatitude() +
                "&zoom=16&size=250*130&markers=mid,,A:" +
                mapData.getLongitude() + "," + mapData.getLatitude() +
                "&scale=1&key=YOUR_AMAP_KEY";
        Glide.with(context).load(url).into(right_location_map_image);
        // Name and address are shown as given by the map data.
        right_location_title.setText(mapData.getName());
        right_location_address.setText(mapData.getAddress());
        return this;
    }

    /**
     * Shows the call block; no click listener is set on it here, so taps on it are reported only
     * as row taps.
     */
    public SmartViewHolder setMineCallMessage(Context context, CallDataModel callData, String type){
        right_text_layout.setVisibility(View.GONE);
        right_image_layout.setVisibility(View.GONE);
        right_audio_layout.setVisibility(View.GONE);
        right_video_layout.setVisibility(View.GONE);
        right_location_layout.setVisibility(View.GONE);
        right_call_layout.setVisibility(View.VISIBLE);
        right_call_text.setText(callData.getDescribe());
        // Only the exact value videocall_launch picks the video icon and any other value gets the
        // phone icon; type must not be null since equals is called on it.
        if(type.equals("videocall_launch")){
            right_call_image.setImageResource(R.mipmap.video);
        }else {
            right_call_image.setImageResource(R.mipmap.phone);
        }
        return this;
    }

    /**
     * Same as setMineAvatar but for the left avatar; a null or empty URL leaves the previous
     * image.
     */
    public SmartViewHolder setAnotherAvatar(Context context, String imgUrl){
        if(imgUrl!=null && !imgUrl.equals("")){
            Glide.with(context)
                    .load(imgUrl)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context, 5))))
                    .into(left_avatar);
        }
        return this;
    }

    /**
     * Mirrors setMineTextMessage on the left-side views.
     */
    public SmartViewHolder setAnotherTextMessage(String text, int textMaxWidth){
        left_image_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.GONE);
        left_text_layout.setVisibility(View.VISIBLE);
        left_text.setMaxWidth(textMaxWidth);
        left_text.setText(text);
        return this;
    }

    /**
     * Mirrors setMineImageMessage: size first from the model, then a rounded load into left_image.
     */
    public SmartViewHolder setAnotherImageMessage(Context context, ImageDataModel imageData){
        left_text_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.GONE);
        left_image_layout.setVisibility(View.VISIBLE);
        // A tap on the picture reaches onClick with left_image as the view.
        left_image.setOnClickListener(this);
        ViewGroup.LayoutParams imageParams = left_image.getLayoutParams();
        imageParams.width = imageData.getScaleWidth();
        imageParams.height = imageData.getScaleHeight();
        left_image.setLayoutParams(imageParams);
        Glide.with(context)
                .load(imageData.getUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Common.dip2px(context, 2))))
                .into(left_image);
        return this;
    }

    /**
     * Mirrors the right-side audio setter, plus the unread marker, which only the left side has.
     */
    public SmartViewHolder setAnotherAudioMessage(Context context, AudioDataModel audioData, int textMaxWidth){
        left_text_layout.setVisibility(View.GONE);
        left_image_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.VISIBLE);
        left_audio_layout.setOnClickListener(this);
        left_audio.setMaxWidth(textMaxWidth);
        // Same label format as the right side, e.g. 8 shows as 8'.
        left_audio.setText(audioData.getDuration() + "'");
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(audioData.getViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        left_audio_length.setLayoutParams(params);
        // The red dot is shown for unread clips and hidden for read ones; setting it in both
        // branches resets a reused row.
        if (audioData.isRead()) {
            left_audio_red_dot.setVisibility(View.GONE);
        } else {
            left_audio_red_dot.setVisibility(View.VISIBLE);
        }
        // Same playing and static icon switch as on the right side.
        if (audioData.isPlaying()) {
            Glide.with(context).load(R.mipmap.audio_play).into(left_audio_gif);
        } else {
            left_audio_gif.setImageResource(R.mipmap.audio_static_play);
        }
        return this;
    }

    /**
     * Mirrors setMineVideoMessage on the left-side views.
     */
    public SmartViewHolder setAnotherVideoMessage(Context context, VideoDataModel videoData){
        left_text_layout.setVisibility(View.GONE);
        left_image_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.VISIBLE);
        // A tap on the thumbnail reaches onClick with left_video as the view.
        left_video.setOnClickListener(this);
        ViewGroup.LayoutParams thumbParams = left_video.getLayoutParams();
        thumbParams.width = videoData.getThumb().getScaleWidth();
        thumbParams.height = videoData.getThumb().getScaleHeight();
        left_video.setLayoutParams(thumbParams);
        Glide.with(context).load(videoData.getThumb().getUrl()).into(left_video);
        left_video_time.setText(videoData.getDurationStr());
        return this;
    }

    /**
     * Mirrors setMineMapMessage; the request is built from the same parameters in the same order.
     */
    public SmartViewHolder setAnotherMapMessage(Context context, MapDataModel mapData){
        left_text_layout.setVisibility(View.GONE);
        left_image_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.VISIBLE);
        // The whole location block is clickable, so taps reach onClick with this layout as the
        // view.
        left_location_layout.setOnClickListener(this);
        String url = "https://restapi.amap.com/v3/staticmap?location=" +
                mapData.getLongitude() + "," + mapData.getLatitude() +
                "&zoom=16&size=250*130&markers=mid,,A:" +
                mapData.getLongitude() + "," + mapData.getLatitude() +
                "&scale=1&key=YOUR_AMAP_KEY";
        Glide.with(context).load(url).into(left_location_map_image);
        left_location_title.setText(mapData.getName());
        left_location_address.setText(mapData.getAddress());
        return this;
    }

    /**
     * Mirrors setMineCallMessage; no click listener is set on the left call block either.
     */
    public SmartViewHolder setAnotherCallMessage(Context context, CallDataModel callData, String type){
        left_text_layout.setVisibility(View.GONE);
        left_image_layout.setVisibility(View.GONE);
        left_audio_layout.setVisibility(View.GONE);
        left_video_layout.setVisibility(View.GONE);
        left_location_layout.setVisibility(View.GONE);
        left_call_layout.setVisibility(View.VISIBLE);
        left_call_text.setText(callData.getDescribe());
        // The same icon rule applies: exactly videocall_launch gives the video icon, anything else
        // the phone icon.
        if(type.equals("videocall_launch")){
            left_call_image.setImageResource(R.mipmap.video);
        }else {
            left_call_image.setImageResource(R.mipmap.phone);
        }
        return this;
    }

    /**
     * Does nothing when the id is not found in the row; an id of 0 shows the whole row.
     */
    public SmartViewHolder showView(int viewId){
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden view takes no space; an id of 0 collapses the
     * whole row.
     */
    public SmartViewHolder hideView(int viewId){
        View v = findViewById(viewId);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Views that are not TextViews, and ids not found, are skipped without error; the max width is
     * set before the text so wrapping uses it.
     */
    public SmartViewHolder setText(int viewId, int maxWidth, CharSequence value){
        View v = findViewById(viewId);
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setMaxWidth(maxWidth);
            textView.setText(value);
        }
        return this;
    }
}
