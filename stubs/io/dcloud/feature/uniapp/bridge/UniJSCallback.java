package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the hybrid-app runtime's callback that carries a result back to page JS.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
