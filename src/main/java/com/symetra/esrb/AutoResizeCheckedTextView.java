package com.symetra.esrb;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckedTextView;

/**
 * Shrinks the text so one line fits the given width. It never grows past the default size or the
 * shared maximum.
 */
public class AutoResizeCheckedTextView extends CheckedTextView {
    private Paint mTestPaint;
    // Largest text size allowed, shared by all instances
    private static float maxSize = Integer.MAX_VALUE;
    private float defaultTextSize;


    public AutoResizeCheckedTextView(Context context) {
        super(context);
        initialize();
    }

    public AutoResizeCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        // default size is the initially specified text size
        defaultTextSize = this.getTextSize();
    }

    /* Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    public void refitText(String text, int textWidth) {
        if (textWidth <= 0 || text.length() == 0)
            return;
        int targetWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
        // Returns unchanged when the padding leaves 2px or less.
        if (targetWidth <= 2)
            return;
        // Keep the default size within the shared maximum
        if(defaultTextSize > maxSize)
            defaultTextSize = maxSize;
        else maxSize = defaultTextSize;

        mTestPaint.set(this.getPaint());
        mTestPaint.setTextSize(defaultTextSize);
        // Use mTestPaint to measure the text string

        float textSize = mTestPaint.measureText(text);
        // If the text fits at the default size, use it.
        if (textSize <= targetWidth) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            return;
        }
        // Binary search for the largest size that fits the target width.
        float  higherSize = defaultTextSize;
        // The floor is 2px, so text too wide even at 2px ends near 2px. The loop stops once the
        // range is within 0.5px; for example, 40 down to 2 takes about 7 halvings.
        float lowerSize = 2;
        while (higherSize - lowerSize > 0.5){
            float middleSize = (higherSize + lowerSize) / 2;
            mTestPaint.setTextSize(middleSize);
            if(mTestPaint.measureText(text) >= targetWidth)
                higherSize = middleSize;
            else
                lowerSize = middleSize;
        }
        // The result also lowers the shared maximum, so every instance afterward is capped at the
        // smallest size any of them has fitted.
        if(lowerSize > maxSize)
            lowerSize = maxSize;
        else maxSize = lowerSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        refitText(this.getText().toString(), parentWidth);
        // Keeps the measured height but takes the full width from the spec.
        this.setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // getWidth() is 0 before layout, so refitText returns early. The fit then happens in
        // onMeasure and onSizeChanged.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            refitText(this.getText().toString(), w);
        }
    }

}
