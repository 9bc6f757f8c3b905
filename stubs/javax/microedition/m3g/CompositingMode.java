/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.CompositingMode, which no registry
 * serves; renders nothing. Keeps the blending mode (M3G default REPLACE, 68) and depth flags.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private int blending = 68;
    private boolean depthTest = true;
    private boolean depthWrite = true;

    /**
     * Takes any value, unlike M3G, which throws on an unknown mode.
     */
    public void setBlending(int mode) {
        blending = mode;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }
}
