/*
 * Lays out child views, typically emoji text cells, in a grid of eight equal-width columns.
 * onMeasure applies the attribute padding to every child, measures each at its natural size and
 * derives the total height from the row count. onLayout then places each child by its index, so
 * child order decides its grid cell. getCharacterWidth is a separate helper that estimates the
 * average character width of a string.
 */
package io.dcloud.youchat.view.custom.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.dcloud.youchat.R;

public class EmojiContentView extends ViewGroup {

    /**
     * Padding and margin values are in pixels once initAttrs runs; the one-argument constructor
     * skips initAttrs, so they stay 0 there.
     */
    private int padding_hor = 0;
    private int padding_vertical = 0;

    private int margin_hor = 0;
    private int margin_vertical = 0;

    private int num = 0;
    final Context context;

    public EmojiContentView(Context context) {
        super(context);
        this.context = context;
    }

    public EmojiContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TypedArray用于读取自定义属性值，因为一次可能读取多个属性，所以将属性值都存放着一个数组中
        initAttrs(context, attrs);
        this.context = context;
    }



    public EmojiContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        this.context = context;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Values come from the WordWrapView styleable; each getDimension default below is a raw
        // pixel value used only when that attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WordWrapView);

        // 得到属性值，调用系统getDimension方法将单位都转换掉
        padding_hor = (int) a.getDimension(R.styleable.WordWrapView_padding_hor, 6);
        padding_vertical = (int) a.getDimension(R.styleable.WordWrapView_padding_vertical, 10);
        margin_hor = (int) a.getDimension(R.styleable.WordWrapView_margin_hor, 6);
        margin_vertical = (int) a.getDimension(R.styleable.WordWrapView_margin_vertial, 20);

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int viewCount = this.getChildCount();
        /*
         * 用来确定布局行数
         * Math.ceil() 向上取整
         * */
        double r = Math.ceil(viewCount / 8.0); //取整
        int viewW = right - left;
        // 每行8列，等分宽度
        int childW = viewW / 8;
        int childH = 0;
        int rowIndex = 1;
        int childLeft = 0;
        int childTop = 0;
        for (int j = 0; j < viewCount; j++) {
            View child = this.getChildAt(j);
            childH = child.getMeasuredHeight();
            // For a width of 800 px, childW is 100, so child 9 lands in column 1 (left 100) of row
            // 2.
            childLeft = j % 8 * childW;
            rowIndex = j / 8 + 1;

            // Rows are stacked with no gap, using the current child's own height, so evenly spaced
            // rows need children of equal height.
            childTop = rowIndex == 1 ? 0 : (rowIndex - 1) * childH;
            // TextView children get their text reset to its plain string form, which drops any
            // spans, and are centred in their cell.
            if (child instanceof TextView) {
                ((TextView) child).setText(((TextView) child).getText().toString());
                ((TextView) child).setGravity(Gravity.CENTER);
            }
            // Each cell is exactly childW wide, whatever width the child measured.
            child.layout(childLeft, childTop, childLeft + childW, childTop + childH);
        }
    }

    public float getCharacterWidth(String text, float size) {
        // Null or empty text returns 0, which also keeps the division below from using a zero
        // length.
        if (text == null || "".equals(text)) return 0;
        Paint paint = new Paint();
        paint.setTextSize(size);
        // 得到总体长度
        float text_width = paint.measureText(text);
        // 每一个字符的长度
        float character_width = text_width / text.length();
        // This is the mean width per character: a 30 px string of 3 characters gives 10.
        return character_width;
    }

    /*重写onMeasure ,这一部分就是为了计算好宽和高*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // 为孩子添加padding
            child.setPadding(padding_hor, padding_vertical, padding_hor, padding_vertical);
            // A spec of 0 is UNSPECIFIED mode, so each child reports its natural size regardless
            // of this view's width.
            child.measure(0,0);
            // 拿到孩子的高度
            int childHeight = child.getMeasuredHeight();
            // 每行8个, matching the 8-column grid of onLayout, so child i sits on line i / 8 + 1.
            // The latest child's height is applied to every line.
            height = (childHeight + margin_vertical) * (i / 8 + 1);
        }

        // Width is taken straight from the parent's spec. Ten children 40 px tall with
        // margin_vertical 20 give (40+20)*2 + 20 = 140; with no children the height is just
        // margin_vertical.
        setMeasuredDimension(sizeWidth, height + margin_vertical);
    }

    public int getPadding_hor() {
        return padding_hor;
    }

    public void setPadding_hor(int padding_hor) {
        this.padding_hor = padding_hor;
    }

    public int getPadding_vertical() {
        return padding_vertical;
    }

    public void setPadding_vertical(int padding_vertical) {
        this.padding_vertical = padding_vertical;
    }

    public int getMargin_hor() {
        return margin_hor;
    }

    public void setMargin_hor(int margin_hor) {
        this.margin_hor = margin_hor;
    }

    public int getMargin_vertical() {
        return margin_vertical;
    }

    public void setMargin_vertical(int margin_vertical) {
        this.margin_vertical = margin_vertical;
    }
}
