/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Background, which no registry serves;
 * renders nothing. Keeps its colour, image and clear flags (M3G defaults: black, both clears on).
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    private int color;
    private Image2D image;
    private boolean colorClear = true;
    private boolean depthClear = true;

    public void setColor(int argb) {
        color = argb;
    }

    /**
     * Takes an image of any format here, while M3G throws IllegalArgumentException unless it is
     * RGB or RGBA.
     */
    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClear = enable;
    }
}
