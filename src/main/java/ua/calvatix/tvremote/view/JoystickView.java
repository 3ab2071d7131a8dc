/*
 * Fills a circle in the theme's colorPrimary, centred in the view and sized to its smaller side.
 * It also gives the view an oval outline matching its bounds, so an elevation shadow takes the
 * round shape rather than a rectangle.
 */
package ua.calvatix.tvremote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import ua.calvatix.tvremote.R;

/** The gamepad's round thumb, which GamepadView moves and raises. */
public class JoystickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        paint.setColor(value.data);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side is the diameter so the circle stays inside a non-square view; a 120×80
        // view draws radius 40 at (60, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
