package io.dcloud.youchat.listener;

/**
 * Single callback that hands a path string to its listener.
 */
public interface RecordPathListener {
    void event(String path);
}
