/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D, which no registry serves;
 * renders nothing. Keeps its format (e.g. RGB 99, RGBA 100) and size; pixels are not kept, as
 * nothing draws them.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
    private int format;
    private int width;
    private int height;

    public Image2D(int format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public Image2D(int format, int width, int height, byte[] pixels, byte[] palette) {
        this(format, width, height);
    }

    /** image is a javax.microedition.lcdui.Image. */
    public Image2D(int format, Object image) {
        this(format, ((Image) image).getWidth(), ((Image) image).getHeight());
    }

    /** Updates a mutable image; nothing draws it, so nothing is kept. */
    public void set(int x, int y, int width, int height, byte[] image) {
    }
}
