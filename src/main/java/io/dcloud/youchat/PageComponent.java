/*
 * Bridges a uni-app page to a native ChatView. Each bound property (options, userInfo, session,
 * doc, messages) is logged and handed to the host view. JS-callable methods forward inserted
 * messages, further pages of messages, safe-tip toggling and audio stop to that same view. In the
 * other direction, the view reports actions through a PageListener that wraps each one into a
 * single "event" fired back to the page. Every setter and method reaches the view through
 * getHostView(), the ChatView built in initComponentHostView.
 */
package io.dcloud.youchat;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.youchat.listener.PageListener;
import io.dcloud.youchat.view.ChatView;

import java.util.HashMap;
import java.util.Map;

public class PageComponent extends UniComponent<ChatView> {

    PageListener pageListener;
    public void setOnPageEventListener(PageListener pageListener){
        this.pageListener = pageListener;
    }

    public PageComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ChatView initComponentHostView(Context context) {
        // Builds the host view and wires its event listener before returning it, so the framework
        // receives a view whose actions already reach the page.
        ChatView view = new ChatView(context);
        view.setBackgroundColor(Color.parseColor("#ededed"));

        view.setOnPageEventListener(new PageListener() {
            @Override
            public void loadMoreData(JSONArray messageList) {

            }

            @Override
            public void onEvent(String action, Map<String, Object> attrs) {
                try {
                    // Null or empty actions are dropped without firing. Otherwise the page
                    // receives {detail: {action, params}}, with params left out when attrs is
                    // null; for example, action "send" with null attrs fires event with detail
                    // {action: "send"}.
                    if (action != null && !action.equals("")) {
                        //将回调内容放到detail中，页面在on方法中获取使用
                        Map<String, Object> evtParam = new HashMap<>();
                        Map<String, Object> detail=new HashMap<>();
                        detail.put("action", action);
                        if (attrs != null) {
                            detail.put("params", attrs);
                        }
                        evtParam.put("detail", detail);
                        //发送一个名称为event的回调，这样在Vue页面中，通过on方法监听这个事件
                        fireEvent("event", evtParam);
                    }
                } catch (Exception e) {
                    // Any failure while building or firing the event is only printed, so the
                    // view's call never sees an exception.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * 设置组件选项
     * @param datasource 选项对象
     */
    @UniComponentProp(name = "options")
    public void setOptions( JSONObject datasource) {
        Log.e("options 打印 ",JSONObject.toJSONString( datasource));
        // Only keys present in the object are applied, so a partial options object leaves the
        // other navbar and safe-tip settings untouched, while an explicit false still switches a
        // flag off.
        if (datasource.containsKey("enableNavbarLeftAction")){//导航栏左侧按钮
            getHostView().setNavBarLeftAction(datasource.getBoolean("enableNavbarLeftAction"));
        }
        if (datasource.containsKey("enableNavbarRightAction")){//导航栏右侧按钮
            getHostView().setNavBarRightAction(datasource.getBoolean("enableNavbarRightAction"));
        }
        if (datasource.containsKey("navbarActionColor")){//导航栏按钮颜色
            getHostView().setNavBarActionColor(datasource.getString("navbarActionColor"));
        }
        if (datasource.containsKey("navbarBackGround")){//导航栏背景色
            getHostView().setNavBarBackgroundColor(datasource.getString("navbarBackGround"));
        }
        if (datasource.containsKey("navbarTitleColor")){//导航栏标题颜色
            getHostView().setNavBarTitleColor(datasource.getString("navbarTitleColor"));
        }
        if (datasource.containsKey("enableSafeTips")){//是否显示安全提示
            getHostView().enableSafeTips(datasource.getBoolean("enableSafeTips"));
        }
    }

    /**
     * 设置用户信息
     * @param datasource 用户信息对象
     */
    @UniComponentProp(name = "userInfo")
    public void setUserInfo( JSONObject datasource) {
        Log.e("userInfo 打印 ",JSONObject.toJSONString( datasource));
       // The user object is passed to ChatView as is, with no fields picked out here.
       getHostView().setUser( datasource);
    }


    /**
     * 设置会话信息
     * @param datasource 会话对象
     */
    @UniComponentProp(name = "session")
    public void setSession( JSONObject datasource) {
        Log.e("session 打印 ",JSONObject.toJSONString( datasource));
        getHostView().setSession( datasource);
    }


    @UniComponentProp(name = "doc")
    public void setDoc( String datasource) {
        // String.valueOf keeps the log line from failing when doc is null; the value itself goes
        // to the view unchanged.
        Log.e("doc 打印 ",String.valueOf(datasource));
        getHostView().setDoc(datasource);
    }

 /**
  * Holds the last array received through the messages property.
  */
 JSONArray messageList;

    @UniComponentProp(name = "messages")
    public void setMessageList( JSONArray datasource) {
        Log.e("MessageList 打印 ",JSONArray.toJSONString( datasource));
        //消息列表
        messageList = datasource;
       // The whole array goes to setData, unlike loadMoreData and insertMessage, which hand the
       // view a further page or a single message.
       getHostView().setData(datasource);
    }

    /**
     * 为组件插入一条消息
     * @param message
     */
    @UniJSMethod()
    public void insertMessage( JSONObject message) {
        Log.e("insertMessage 打印 ",JSONObject.toJSONString( message));
        getHostView().insertMessage(message);
    }


    /**
     * 为组件设置本地消息，或者从服务器端获取的下一页消息
     * @param jsonArray
     */
    @UniJSMethod()
    public void loadMoreData( JSONArray jsonArray) {

        getHostView().loadMoreData(jsonArray);
        Log.e("loadMoreData 打印 ",JSONArray.toJSONString( jsonArray));
    }

    /**
     *  接受安全提示
     */
    @UniJSMethod()
    public void enableSafeTips(boolean enable) {
        // Same view call as the enableSafeTips key in options, so the page can toggle it either by
        // property or by method.
        getHostView().enableSafeTips(enable);
    }



    /**
     * The lifecycle hooks only defer to UniComponent and add no behavior of their own.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @UniJSMethod()
    public void onAudioPlayEnded() {
        // Lets the page report that audio playback has ended so the view stops its player.
        getHostView().stopPlayer();
    }
}
