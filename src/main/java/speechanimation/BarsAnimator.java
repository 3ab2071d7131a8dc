package speechanimation;

import android.os.SystemClock;

import java.util.List;

import speechbars.Bar;

/** Bounces the bars up and down around their resting places, each a little after the one before. */
public final class BarsAnimator {
    private static final long PERIOD_MS = 1200;
    private final List<Bar> bars;
    private long startTime;

    public BarsAnimator(List<Bar> bars) {
        this.bars = bars;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
    }

    /** Moves the bars to where they are now. */
    public void animate() {
        double phase = 2 * Math.PI * (SystemClock.uptimeMillis() - startTime) / PERIOD_MS;
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            bar.y = bar.startY + (float) Math.sin(phase - i * 0.8) * bar.height / 2;
            bar.update();
        }
    }
}
