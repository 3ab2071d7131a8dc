/*
 * Draws a round directional pad made of four 90-degree slices and a center button, and turns
 * touches on it into DPAD key presses and releases for a DirectionListener. onMeasure sets
 * diameter, radius, center and the select sizes, and it must run first because hitTest and the
 * accessibility bounds read those values. onTouchEvent maps each touch point to an area through
 * hitTest, keeps held areas in pressedAreas and calls the listener. onDraw reads pressedAreas to
 * shade the held slices. The inner AccessibilityHelper exposes the same five areas as virtual
 * views, each with its own description, bounds and click action.
 */
package ua.calvatix.tvremote.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import g0.b0_2;

import h0.f_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import outline.DpadOutlineProvider;

import ua.calvatix.tvremote.R;

public class DpadView extends View {
    public boolean enabled;
    /**
     * Half of diameter, set in onMeasure. centerX and centerY are set to the same value, and
     * hitTest relies on this when it uses r as the center's x and y.
     */
    public float radius;
    /**
     * Radius of the center button's touch area, used by hitTest and by the accessibility bounds.
     */
    public float selectRadius;
    /**
     * Areas currently held, stored as hitTest numbers. An area appears at most once because it is
     * added only when absent. 0 is stored too when a touch lands outside the circle.
     */
    public ArrayList<Integer> pressedAreas;
    public DirectionListener listener;
    public float centerX;
    public AccessibilityHelper accessibilityHelper;
    public float diameter;
    public float inset;
    public float centerY;
    public float cutOutWidth;
    public float chevronWidth;
    public float chevronLength;
    /**
     * Gap from the view edge to the square that bounds the center button. With diameter 200 and
     * selectRadius 40 it is (200 - 80) / 2 = 60.
     */
    public float selectInset;
    public Paint backgroundPaint;
    public Paint cutOutPaint;
    public Paint arcPaint;
    public Paint pressedArcPaint;
    public Paint selectPaint;
    public Paint pressedSelectPaint;
    public Paint chevronPaint;

    public interface DirectionListener {
        void onKeyReleased(int keyCode);

        void onKeyPressed(int keyCode);
    }

    /**
     * Builds every Paint from theme attributes and dimensions. Sizes that depend on the measured
     * view are left for onMeasure.
     */
    public DpadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.enabled = true;
        this.pressedAreas = new ArrayList<>();
        Resources resources = context.getResources();
        int color = resources.getColor(android.R.color.transparent, getContext().getTheme());
        int pressedArcColor = z.a_2.e(resolveColor(R.attr.colorSecondaryContainer), 10);
        int arcColor = z.a_2.e(resolveColor(R.attr.colorSecondaryContainer), 50);
        int pressedSelectColor = resolveColor(R.attr.colorOnSecondary);
        int selectColor = resolveColor(R.attr.colorSecondaryContainer);
        int chevronColor = resolveColor(R.attr.colorPrimary);
        this.accessibilityHelper = new AccessibilityHelper();
        if (!this.enabled) {
            chevronColor = resolveColor(R.attr.colorOutline);
        }
        b0_2.p(this, this.accessibilityHelper);
        this.cutOutWidth = resources.getDimension(R.dimen.dpad_cut_out_width);
        this.chevronWidth = resources.getDimension(R.dimen.dpad_chevron_width);
        this.chevronLength = resources.getDimension(R.dimen.dpad_chevron_length);
        this.backgroundPaint = fillPaint(color);
        this.cutOutPaint = linePaint(color, this.cutOutWidth);
        this.arcPaint = fillPaint(arcColor);
        this.pressedArcPaint = fillPaint(pressedArcColor);
        this.selectPaint = fillPaint(selectColor);
        this.pressedSelectPaint = fillPaint(pressedSelectColor);
        this.chevronPaint = linePaint(chevronColor, this.chevronWidth);
    }

    /**
     * Anti-aliasing keeps slice and circle edges smooth.
     */
    public static Paint fillPaint(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * drawLine takes its line thickness from the stroke width, so this only adds the width to a
     * fill paint.
     */
    public static Paint linePaint(int color, float width) {
        Paint paint = fillPaint(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    // Returns the touched area: 0 outside, 1 up, 2 down, 3 left, 4 right, 5 center.
    public final int hitTest(float x, float y) {
        float size = this.diameter;
        float dx = this.centerX - x;
        float dy = this.centerY - y;
        float r = this.radius;
        float distanceSquared = (dy * dy) + (dx * dx);
        // A point beyond the radius gives 0, and a point inside selectRadius gives 5. Otherwise
        // the left half (x < r) tests the left wedge, the triangle (0,0), (r,r), (0,size) between
        // the diagonals, and the right half tests (size,0), (r,r), (size,size). A point in neither
        // wedge is up when y < r and down otherwise. Example with size 200, r 100, selectRadius
        // 40: (20,100) is 80 from the center, has x < 100 and lies in the left triangle, so it
        // returns 3. (100,20) misses the right triangle and has y < 100, so it returns 1.
        return distanceSquared > r * r ? 0 : distanceSquared <= this.selectRadius * this.selectRadius ? 5 : r > x ? isInTriangle(x, y, 0.0f, r, r, 0.0f, size) ? 3 : r > y ? 1 : 2 : isInTriangle(x, y, size, r, r, size, size) ? 4 : r > y ? 1 : 2;
    }

    @Override // android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The pad is kept square, and its side is the smallest of the measured width, the measured
        // height and the dpad_max_diameter dimension.
        int min = Math.min(getResources().getDimensionPixelSize(R.dimen.dpad_max_diameter), Math.min(getMeasuredHeight(), getMeasuredWidth()));
        setMeasuredDimension(min, min);
        float size = min;
        this.diameter = size;
        TypedValue insetRatio = new TypedValue();
        getResources().getValue(R.dimen.dpad_inset_ratio, insetRatio, true);
        this.inset = insetRatio.getFloat() * size;
        float half = this.diameter / 2.0f;
        this.radius = half;
        this.centerX = half;
        this.centerY = half;
        TypedValue selectRatio = new TypedValue();
        getResources().getValue(R.dimen.dpad_select_diameter_ratio, selectRatio, true);
        // The ratio times size gives the center button's diameter, and halving it gives the
        // radius. With size 200 and ratio 0.4 the radius is 40.
        float select = selectRatio.getFloat() * size / 2.0f;
        this.selectRadius = select;
        this.selectInset = (this.diameter - select * 2.0f) / 2.0f;
        setOutlineProvider(new DpadOutlineProvider(this));
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // When disabled, events go to the base View, so no keys are sent and pressedAreas stays
        // unchanged.
        if (!this.enabled) {
            return super.onTouchEvent(motionEvent);
        }
        Log.d("DpadView", "onTouchEvent");
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN: {
                Log.d("DpadView", "onTouchEvent down");
                // For ACTION_MOVE getActionIndex is 0, so the first pointer's position is tested.
                // For the DOWN actions it is the pointer that just went down.
                int actionIndex = motionEvent.getActionIndex();
                int area = hitTest(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
                // A press is sent only when the finger enters an area that is not already held, so
                // MOVE events within one area send nothing. Moving into a new area adds it, and
                // the old area stays held until UP or CANCEL.
                if (!this.pressedAreas.contains(area)) {
                    int keyCode = keyCodeForArea(area);
                    // Area 0 maps to key code 0, so touches outside the circle are recorded but
                    // never reach the listener.
                    if (keyCode != 0) {
                        DirectionListener directionListener = this.listener;
                        if (directionListener != null) {
                            directionListener.onKeyPressed(keyCode);
                        }
                    }
                    this.accessibilityHelper.x(area, AccessibilityEvent.TYPE_VIEW_CLICKED);
                    this.pressedAreas.add(Integer.valueOf(area));
                    // Makes onDraw repaint the slice with its pressed paint.
                    invalidate();
                }
                return true;
            }
            // Handles UP, CANCEL, OUTSIDE and POINTER_UP. UP and CANCEL end the gesture, so they
            // release every area still held, wherever the finger is. The others release the area
            // under the lifting pointer, and lifting in an area that is not in pressedAreas sends
            // nothing.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_POINTER_UP: {
                Log.d("DpadView", "onTouchEvent up");
                int actionIndex = motionEvent.getActionIndex();
                int lifted = hitTest(motionEvent.getX(actionIndex), motionEvent.getY(actionIndex));
                int masked = motionEvent.getActionMasked();
                // UP and CANCEL iterate over a copy, because the loop removes entries from
                // pressedAreas and iterating the list itself while changing it would fail.
                for (Integer area : masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_CANCEL ? new ArrayList<>(this.pressedAreas) : Arrays.asList(lifted)) {
                    if (this.pressedAreas.contains(area)) {
                        int keyCode = keyCodeForArea(area);
                        if (keyCode != 0) {
                            DirectionListener directionListener = this.listener;
                            if (directionListener != null) {
                                directionListener.onKeyReleased(keyCode);
                            }
                        }
                        this.accessibilityHelper.x(area, AccessibilityEvent.TYPE_VIEW_CLICKED);
                        // Passing a boxed value removes the entry by value. remove(int) would
                        // treat area as an index.
                        this.pressedAreas.removeAll(Arrays.asList(Integer.valueOf(area)));
                        invalidate();
                    }
                }
                return true;
            }
            default:
                return super.onTouchEvent(motionEvent);
        }
    }

    // Maps an area to its DPAD key code, or 0 for none.
    public final int keyCodeForArea(int area) {
        if (area == 1) {
            return KeyEvent.KEYCODE_DPAD_UP;
        }
        if (area == 2) {
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }
        if (area == 3) {
            return KeyEvent.KEYCODE_DPAD_LEFT;
        }
        if (area == 4) {
            return KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        return area != 5 ? 0 : KeyEvent.KEYCODE_DPAD_CENTER;
    }

    // Triangle with corners (ax, 0), (bx, by) and (cx, cy).
    public final boolean isInTriangle(float x, float y, float ax, float bx, float by, float cx, float cy) {
        // The point is inside when all three edge results share a sign, so the test works for
        // either winding of the corners. A result of zero counts as non-negative.
        boolean negative = sideOfLine(x, y, ax, 0.0f, bx, by) < 0.0f;
        if (negative != (sideOfLine(x, y, bx, by, cx, cy) < 0.0f)) {
            return false;
        }
        return negative == (sideOfLine(x, y, cx, cy, ax, 0.0f) < 0.0f);
    }

    @Override // android.view.View
    public final boolean dispatchHoverEvent(MotionEvent motionEvent) {
        // Hover events go to accessibilityHelper.m first. They reach the base View only when that
        // call returns false.
        if (this.accessibilityHelper.m(motionEvent)) {
            return true;
        }
        return super.dispatchHoverEvent(motionEvent);
    }

    /**
     * Cross product of (p - p2) and (p1 - p2). Its sign tells which side of the line through p1
     * and p2 the point is on, and it is 0 on the line. Example: p (0,1), p1 (0,0), p2 (1,0) gives
     * (-1)(0) - (1)(-1) = 1.
     */
    public final float sideOfLine(float x, float y, float x1, float y1, float x2, float y2) {
        return ((x - x2) * (y1 - y2)) - ((y - y2) * (x1 - x2));
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // outerRadius comes from the larger side. With the square size set in onMeasure, both
        // sides are equal, so it matches radius.
        float max = Math.max(width, height);
        float outerRadius = max / 2.0f;
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        // Chevron tips sit three quarters of the way from the center to the edge. With outerRadius
        // 100 they are 75 from the center.
        float chevronOffset = (3.0f * outerRadius) / 4.0f;
        // spread offsets the tip ends of each chevron's two strokes so the strokes cross near the
        // tip. With chevronWidth 6 it is 2.
        float spread = this.chevronWidth / 3.0f;
        RectF rectF = new RectF(0.0f, 0.0f, width, height);
        canvas.drawCircle(cx, cy, outerRadius, this.backgroundPaint);
        // Canvas angles start at the positive x axis and grow clockwise. The -45 to 45 slice is
        // right (4), 45 to 135 is down (2), 135 to 225 is left (3) and 225 to 315 is up (1). Each
        // slice is drawn before its chevron so the chevron lands on top, and it uses
        // pressedArcPaint while its area is held.
        canvas.drawArc(rectF, -45.0f, 90.0f, true, this.pressedAreas.contains(4) ? this.pressedArcPaint : this.arcPaint);
        float rightX = cx + chevronOffset;
        float length = this.chevronLength;
        canvas.drawLine(rightX - length, (cy + length) - spread, rightX, cy - spread, this.chevronPaint);
        float rightTipX = rightX - this.chevronLength;
        float upperY = cy - length;
        float lowerY = spread + cy;
        canvas.drawLine(rightTipX, upperY + spread, rightX, lowerY, this.chevronPaint);
        canvas.drawArc(rectF, 45.0f, 90.0f, true, this.pressedAreas.contains(2) ? this.pressedArcPaint : this.arcPaint);
        float downY = cy + chevronOffset;
        float leftSpreadX = cx - spread;
        float rightSpreadX = cx + spread;
        canvas.drawLine((cx - length) + spread, downY - length, rightSpreadX, downY, this.chevronPaint);
        canvas.drawLine((cx + length) - spread, downY - length, leftSpreadX, downY, this.chevronPaint);
        canvas.drawArc(rectF, 135.0f, 90.0f, true, this.pressedAreas.contains(3) ? this.pressedArcPaint : this.arcPaint);
        float leftX = cx - chevronOffset;
        canvas.drawLine(leftX + length, (length + cy) - spread, leftX, cy - spread, this.chevronPaint);
        canvas.drawLine(leftX + length, (cy - length) + spread, leftX, lowerY, this.chevronPaint);
        canvas.drawArc(rectF, 225.0f, 90.0f, true, this.pressedAreas.contains(1) ? this.pressedArcPaint : this.arcPaint);
        float upY = cy - chevronOffset;
        float upLength = this.chevronLength;
        canvas.drawLine((cx - upLength) + spread, upY + upLength, rightSpreadX, upY, this.chevronPaint);
        canvas.drawLine((upLength + cx) - spread, upY + upLength, leftSpreadX, upY, this.chevronPaint);
        // The two diagonals are drawn after all four slices, so they lie over the slice borders.
        canvas.drawLine(0.0f, 0.0f, width, height, this.cutOutPaint);
        canvas.drawLine(width, 0.0f, 0.0f, height, this.cutOutPaint);
        // The center is painted last, over the slice tips. First comes a disc in backgroundPaint,
        // then the button disc, which is cutOutWidth smaller. The drawn radius is outerRadius /
        // 2.4, about 41.7 for outerRadius 100, and it does not depend on selectRadius, which
        // hitTest uses.
        float centerRadius = outerRadius / 2.4f;
        canvas.drawCircle(cx, cy, centerRadius, this.backgroundPaint);
        canvas.drawCircle(cx, cy, centerRadius - this.cutOutWidth, this.pressedAreas.contains(5) ? this.pressedSelectPaint : this.selectPaint);
    }

    public final int resolveColor(int attr) {
        // Attributes are read from the fixed Base_Theme_TvRemote style, not from the context's
        // current theme. An attribute the style lacks gives color 0.
        TypedArray attributes = getContext().obtainStyledAttributes(R.style.Base_Theme_TvRemote, new int[]{attr});
        int color = attributes.getColor(0, 0);
        // The value is read before recycle, which hands the TypedArray back for reuse.
        attributes.recycle();
        return color;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
        // invalidate only schedules a redraw, so onDraw runs after the new paints below are in
        // place.
        invalidate();
        int selectColor = resolveColor(R.attr.colorSecondaryContainer);
        int chevronColor = resolveColor(R.attr.colorPrimary);
        // Only selectPaint and chevronPaint are rebuilt here. The slice and pressed paints keep
        // the colors set in the constructor.
        if (!this.enabled) {
            selectColor = resolveColor(R.attr.colorSurfaceVariant);
            chevronColor = resolveColor(R.attr.colorOutline);
        }
        this.selectPaint = fillPaint(selectColor);
        this.chevronPaint = linePaint(chevronColor, this.chevronWidth);
    }

    public void setListener(DirectionListener directionListener) {
        this.listener = directionListener;
    }

    /**
     * Uses the hitTest numbers 1 to 5 as virtual view ids, so keyCodeForArea and hitTest serve the
     * helper directly.
     */
    public final class AccessibilityHelper extends n0.a_2 {
        public final int[] descriptionIds;

        public AccessibilityHelper() {
            super(DpadView.this);
            // Indexed by id minus 1: up, down, left, right and center, matching areas 1 to 5.
            this.descriptionIds = new int[]{R.string.content_desc_up_button, R.string.content_desc_down_button, R.string.content_desc_left_button, R.string.content_desc_right_button, R.string.content_desc_enter_button};
        }

        public final String getDescription(int virtualViewId) {
            // Ids of 0 and below have no entry and get an empty description.
            if (virtualViewId <= 0) {
                return "";
            }
            return DpadView.this.getContext().getString(this.descriptionIds[virtualViewId - 1]);
        }

        @Override // n0.a_2
        public final void o(List<Integer> list) {
            list.add(1);
            list.add(3);
            list.add(5);
            list.add(4);
            list.add(2);
        }

        // A click presses and releases the key at once, unless the pad is disabled.
        @Override // n0.a_2
        public final boolean r(int virtualViewId, int action) {
            // Any other action, and any action while the pad is disabled, is reported as not
            // handled.
            if (action != AccessibilityNodeInfo.ACTION_CLICK || !DpadView.this.enabled) {
                return false;
            }
            DpadView dpadView = DpadView.this;
            int keyCode = dpadView.keyCodeForArea(virtualViewId);
            if (keyCode != 0) {
                DirectionListener directionListener = dpadView.listener;
                if (directionListener != null) {
                    directionListener.onKeyPressed(keyCode);
                }
            }
            DpadView releasedView = DpadView.this;
            int releasedKeyCode = releasedView.keyCodeForArea(virtualViewId);
            if (releasedKeyCode != 0) {
                DirectionListener directionListener = releasedView.listener;
                if (directionListener != null) {
                    directionListener.onKeyReleased(releasedKeyCode);
                }
            }
            return true;
        }

        @Override // n0.a_2
        public final void s(int virtualViewId, AccessibilityEvent accessibilityEvent) {
            accessibilityEvent.setContentDescription(getDescription(virtualViewId));
        }

        @Override // n0.a_2
        public final void u(int virtualViewId, f_2 node) {
            Rect rect;
            node.r(getDescription(virtualViewId));
            node.a(AccessibilityNodeInfo.ACTION_CLICK);
            // Bounds are axis-aligned bands, not the pie slices, so the side bands overlap the top
            // and bottom bands at the corners. With diameter 200, selectInset 60 and selectRadius
            // 40: up (0,0,199,59), down (0,140,199,199), left (0,0,59,199), right (140,0,199,199)
            // and center (60,60,139,139).
            if (virtualViewId == 1) {
                DpadView dpadView = DpadView.this;
                int size = (int) dpadView.diameter;
                rect = new Rect(0, 0, size - 1, ((int) dpadView.selectInset) - 1);
            } else if (virtualViewId == 2) {
                DpadView dpadView = DpadView.this;
                int top = ((int) dpadView.selectInset) + ((int) (dpadView.selectRadius * 2.0f));
                int edge = ((int) dpadView.diameter) - 1;
                rect = new Rect(0, top, edge, edge);
            } else if (virtualViewId != 3) {
                if (virtualViewId == 4) {
                    DpadView dpadView = DpadView.this;
                    int left = ((int) dpadView.selectInset) + ((int) (dpadView.selectRadius * 2.0f));
                    int edge = ((int) dpadView.diameter) - 1;
                    rect = new Rect(left, 0, edge, edge);
                } else if (virtualViewId != 5) {
                    // Ids outside 1 to 5 get an empty Rect.
                    rect = new Rect();
                } else {
                    DpadView dpadView = DpadView.this;
                    int start = (int) dpadView.selectInset;
                    int end = (((int) (dpadView.selectRadius * 2.0f)) + start) - 1;
                    rect = new Rect(start, start, end, end);
                }
            } else {
                DpadView dpadView = DpadView.this;
                rect = new Rect(0, 0, ((int) dpadView.selectInset) - 1, ((int) dpadView.diameter) - 1);
            }
            node.l(rect);
        }

        @Override // n0.a_2
        public final int n(float x, float y) {
            int area = DpadView.this.hitTest(x, y);
            // Hover inside the pad resolves to the same id a touch there would press. A point
            // outside the circle gives -1 instead of 0.
            return area == 0 ? -1 : area;
        }
    }
}
