/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Transformable, which no registry serves;
 * renders nothing. Keeps translation, orientation (angle and axis), scale and the general matrix.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float angle, ax, ay, az;
    private float sx = 1f, sy = 1f, sz = 1f;
    private float[] matrix = new Transform().m;

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        this.angle = angle;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public void setTransform(Transform transform) {
        // A null transform throws here; M3G resets the matrix to identity.
        System.arraycopy(transform.m, 0, matrix, 0, 16);
    }

    public Object3D duplicate() {
        Transformable copy = (Transformable) super.duplicate();
        copy.matrix = (float[]) matrix.clone();
        return copy;
    }
}
