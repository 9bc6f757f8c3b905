/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D, which no registry serves;
 * renders nothing: binding, viewport, clear and render leave the target as it is.
 */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    /**
     * Never throws, unlike M3G on a null or already bound target.
     */
    public void bindTarget(Object target) {
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void releaseTarget() {
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void clear(Background background) {
    }

    public void render(World world) {
    }
}
