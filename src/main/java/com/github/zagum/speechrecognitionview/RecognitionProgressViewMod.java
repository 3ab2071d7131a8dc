package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import speechanimation.BarsAnimator;
import speechbars.Bar;

/** The mic button: while the TV runs a voice session it shows bouncing bars in place of its icon. */
public class RecognitionProgressViewMod extends MaterialButton {
    private static final int BAR_COUNT = 5;
    /** The bars. */
    public final List<Bar> U = new ArrayList<>();
    /** The bars' paint. */
    public final Paint V = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The running animator, or null. */
    public BarsAnimator W;
    /** The bar unit: a bar's width, and half its resting height. */
    public final int a0;
    /** Whether the bars animate. */
    public boolean d0;
    /** Whether the bars show. */
    public boolean i0;
    /** The icon saved while the bars show. */
    public Drawable e0;

    public RecognitionProgressViewMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        a0 = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /** The colour that a theme attribute resolves to. */
    public int i(int attr) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        U.clear();
        for (int index = 0; index < BAR_COUNT; index++) {
            U.add(new Bar(w / 2f + (index - BAR_COUNT / 2) * a0 * 2, h / 2f, a0, a0 * 2));
        }
    }

    /** Stops the bars and gives the button its icon back. */
    public void stop() {
        W = null;
        d0 = false;
        if (i0) {
            i0 = false;
            setPressed(false);
            setIcon(e0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!i0) {
            return;
        }
        if (d0 && W != null) {
            W.animate();
        }
        for (Bar bar : U) {
            canvas.drawRoundRect(bar.rect, a0 / 2f, a0 / 2f, V);
        }
        if (d0) {
            postInvalidateOnAnimation();
        }
    }
}
