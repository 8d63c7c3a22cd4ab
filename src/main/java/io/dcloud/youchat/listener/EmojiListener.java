package io.dcloud.youchat.listener;

/**
 * Callbacks for an emoji panel: emoji text chosen, close, and send.
 */
public interface EmojiListener {

    public void emojiClick(String text);

    public void closeClick();

    public void sendClick();
}
