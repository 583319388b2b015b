// Stand-in for androidx.media3 (Format): the size of a playing video.
package androidx.media3.common;

public final class Format {
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
