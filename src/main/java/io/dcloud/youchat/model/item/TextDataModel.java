package io.dcloud.youchat.model.item;

/**
 * Payload of a text message, and of any type that is not otherwise known.
 */
public class TextDataModel {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
