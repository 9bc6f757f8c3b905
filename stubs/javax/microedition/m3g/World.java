/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.World, which no registry serves;
 * renders nothing. A Group that keeps its background and active camera.
 */
package javax.microedition.m3g;

public class World extends Group {
    private Background background;
    private Camera activeCamera;

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setActiveCamera(Camera camera) {
        // Accepts null, which M3G rejects.
        activeCamera = camera;
    }
}
