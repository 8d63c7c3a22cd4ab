package io.dcloud.youchat.provider;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard while the activity's own window does not resize for it: a
 * zero-width, full-height popup resizes with the keyboard instead, and the keyboard's height is
 * how far the popup is below the tallest height it has had.
 */
public class KeyBoardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private final View rootView;
    private HeightListener listener;
    private int maxHeight = 0;
    private int lastKeyboardHeight = 0;

    public KeyBoardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = new View(activity);
        setContentView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Shows the popup on the activity's decor view as soon as that view is attached.
     */
    public KeyBoardHeightProvider init() {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() && decorView.getWindowToken() != null) {
                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
        return this;
    }

    public KeyBoardHeightProvider setHeightListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        int height = rootView.getHeight();
        if (height > maxHeight) {
            maxHeight = height;
        }
        int keyboardHeight = maxHeight - height;
        if (keyboardHeight != lastKeyboardHeight) {
            lastKeyboardHeight = keyboardHeight;
            if (listener != null) {
                listener.onHeightChanged(keyboardHeight);
            }
        }
    }
}
