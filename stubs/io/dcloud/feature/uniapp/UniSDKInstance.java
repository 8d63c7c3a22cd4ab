package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the hybrid-app runtime's page instance, which no registry serves: it holds the
 * host Activity's context and hands the events that components fire to the page side.
 */
public class UniSDKInstance {

    /**
     * The page side: receives each event that a component of this instance fires.
     */
    public interface EventSink {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context context;
    private EventSink eventSink;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (eventSink != null) {
            eventSink.onEvent(type, params);
        }
    }
}
