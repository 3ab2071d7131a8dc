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
    public final List<Bar> bars = new ArrayList<>();
    /** The bars' paint. */
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The running animator, or null. */
    public BarsAnimator animator;
    /** The bar unit: a bar's width, and half its resting height. */
    public final int barUnit;
    /** Whether the bars animate. */
    public boolean animating;
    /** Whether the bars show. */
    public boolean showingBars;
    /** The icon saved while the bars show. */
    public Drawable savedIcon;

    public RecognitionProgressViewMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        barUnit = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    /** The colour that a theme attribute resolves to. */
    public int themeColor(int attr) {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bars.clear();
        for (int index = 0; index < BAR_COUNT; index++) {
            bars.add(new Bar(w / 2f + (index - BAR_COUNT / 2) * barUnit * 2, h / 2f, barUnit, barUnit * 2));
        }
    }

    /** Stops the bars and gives the button its icon back. */
    public void stop() {
        animator = null;
        animating = false;
        if (showingBars) {
            showingBars = false;
            setPressed(false);
            setIcon(savedIcon);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showingBars) {
            return;
        }
        if (animating && animator != null) {
            animator.animate();
        }
        for (Bar bar : bars) {
            canvas.drawRoundRect(bar.rect, barUnit / 2f, barUnit / 2f, barPaint);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
