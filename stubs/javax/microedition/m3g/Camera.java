/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera, which no registry serves;
 * renders nothing. Keeps the projection it is given.
 */
package javax.microedition.m3g;

public class Camera extends Node {
    private boolean parallel;
    private float height, aspect, near, far;

    /**
     * No argument checks here; M3G throws IllegalArgumentException for non-positive sizes, near
     * equal to far, or a perspective field outside 0 to 180.
     */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        set(false, fovy, aspectRatio, near, far);
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        set(true, fovy, aspectRatio, near, far);
    }

    private void set(boolean parallel, float height, float aspect, float near, float far) {
        this.parallel = parallel;
        this.height = height;
        this.aspect = aspect;
        this.near = near;
        this.far = far;
    }
}
