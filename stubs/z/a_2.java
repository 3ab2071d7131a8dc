// Stand-in for the support library's colour helper.
package z;

public final class a_2 {
    /** The colour with its alpha replaced. */
    public static int e(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
