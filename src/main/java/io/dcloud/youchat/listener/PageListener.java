/*
 * Callbacks receiving another batch of data as a JSON array, and named events with parameters.
 */
package io.dcloud.youchat.listener;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

public interface PageListener {
    void loadMoreData(JSONArray data);
    void onEvent(String eventName, Map<String, Object> params);
}
