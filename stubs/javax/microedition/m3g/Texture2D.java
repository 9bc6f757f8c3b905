/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D, which no registry serves;
 * renders nothing. Keeps its image, blend colour, blending, filtering and wrapping (M3G
 * defaults: FUNC_MODULATE 228, FILTER_BASE_LEVEL 208 / FILTER_NEAREST 210, WRAP_REPEAT 241).
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;
    private int blendColor;
    private int blending = 228;
    private int levelFilter = 208, imageFilter = 210;
    private int wrapS = 241, wrapT = 241;

    /**
     * Takes any image, even null; M3G rejects null and non-power-of-two sizes.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public int getBlendColor() {
        return blendColor;
    }

    public void setBlendColor(int rgb) {
        blendColor = rgb;
    }

    public int getBlending() {
        return blending;
    }

    public void setBlending(int func) {
        blending = func;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public int getWrappingS() {
        return wrapS;
    }

    public int getWrappingT() {
        return wrapT;
    }
}
