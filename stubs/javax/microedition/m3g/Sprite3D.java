/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Sprite3D, which no registry serves;
 * renders nothing. Keeps its image and appearance.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {
    private boolean scaled;
    private Image2D image;
    private Appearance appearance;

    /**
     * Accepts a null image, which M3G rejects.
     */
    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}
