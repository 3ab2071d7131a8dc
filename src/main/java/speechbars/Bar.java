package speechbars;

import android.graphics.RectF;

/** One bar of the speech animation: its centre, its resting centre and its height. */
public final class Bar {
    public float x, y;
    public final float startX, startY;
    public float height;
    public final float width;
    public final RectF rect = new RectF();

    public Bar(float startX, float startY, float width, float height) {
        this.x = this.startX = startX;
        this.y = this.startY = startY;
        this.width = width;
        this.height = height;
        update();
    }

    /** Moves the rectangle to the bar's centre and height. */
    public void update() {
        rect.set(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    }
}
