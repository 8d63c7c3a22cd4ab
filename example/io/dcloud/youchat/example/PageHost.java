package io.dcloud.youchat.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.youchat.PageComponent;
import io.dcloud.youchat.PageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part for one page file: creates PageComponent and PageModule in an Activity,
 * applies the page's props, taps the views it names, makes its calls, prints every event,
 * callback and return value, and writes a PNG of the screen. Run with
 * mvn -q test -Dtest=PageHost -Dpage=example/page.json -Dshot=target/page.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PageHost {

    // The shadow's getFrameAtTime() looks up the frame registered for time 1 (javap of
    // ShadowMediaMetadataRetriever 4.18.1), not the framework's -1.
    static final long NO_ARG_FRAME_TIME = 1;

    Activity activity;
    PageComponent component;
    PageModule module;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setEventSink((type, params) ->
                System.out.println("event " + type + " " + JSON.toJSONString(params)));
        component = new PageComponent(instance, null, null);
        module = new PageModule();
        module.mUniSDKInstance = instance;
        activity.getActionBar().hide(); // the page draws its own nav bar
        activity.setContentView(component.getHostView());
        idle();

        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("page"))), StandardCharsets.UTF_8);
        JSONObject page = JSON.parseObject(text, Feature.OrderedField);
        JSONObject props = page.getJSONObject("props");
        for (String name : props.keySet()) {
            setProp(name, props.get(name));
        }
        idle();
        JSONArray taps = page.getJSONArray("taps");
        for (int i = 0; taps != null && i < taps.size(); i++) {
            // A user's tap on the view of that id name, so the page's events show too.
            activity.findViewById(activity.getResources().getIdentifier(taps.getString(i), "id", activity.getPackageName())).performClick();
            idle();
        }
        JSONArray calls = page.getJSONArray("calls");
        for (int i = 0; calls != null && i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            JSONArray args = call.getJSONArray("args");
            callMethod(call.getString("method"), args == null ? new JSONArray() : args);
            idle();
        }

        if (System.getProperty("shot") != null) {
            writeShot(new File(System.getProperty("shot")));
        }
    }

    /** Runs the posted updates and a few frames, so layout and scrolling take effect. */
    static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Applies one page prop through the @UniComponentProp setter of that name. */
    void setProp(String name, Object value) throws Exception {
        for (Method m : PageComponent.class.getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                m.invoke(component, TypeUtils.cast(value, m.getParameterTypes()[0], ParserConfig.global));
                return;
            }
        }
        System.out.println("no prop " + name);
    }

    /** Calls a @UniJSMethod of the component, else of the module, as page JS would. */
    void callMethod(String name, JSONArray args) throws Exception {
        Method method = findJSMethod(PageComponent.class, name);
        Object target = method != null ? component : module;
        method = method != null ? method : findJSMethod(PageModule.class, name);
        if (method == null) {
            System.out.println("no method " + name);
            return;
        }
        if (name.equals("getVideoPreViewImage")) {
            prepareVideo(args.getJSONObject(0));
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (i == types.length - 1 && types[i] == UniJSCallback.class) {
                values[i] = (UniJSCallback) data ->
                        System.out.println("callback " + name + " " + JSON.toJSONString(data));
            } else {
                values[i] = TypeUtils.cast(i < args.size() ? args.get(i) : null, types[i], ParserConfig.global);
            }
        }
        Object result = method.invoke(target, values);
        if (method.getReturnType() != void.class) {
            System.out.println("return " + name + " " + JSON.toJSONString(result));
        }
        if (target == module) {
            forwardActivityResult();
        }
    }

    static Method findJSMethod(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m;
            }
        }
        return null;
    }

    /** Gives the shadow retriever a frame for the page's video, and makes the cover folder. */
    static void prepareVideo(JSONObject options) {
        String path = options.getString("video_path").replace("file://", "");
        Bitmap frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x3a, 0x7b, 0xd5));
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(path), NO_ARG_FRAME_TIME, frame);
        new File(options.getString("save_path")).mkdirs();
    }

    /** Runs an activity the module started for a result and hands its result to the module. */
    void forwardActivityResult() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return;
        }
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        if (next.isFinishing()) {
            module.onActivityResult(started.requestCode, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        }
    }

    /** Draws the window's decor view (laid out by setup() and idle()) into a PNG. */
    void writeShot(File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
