/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Transform, which no registry serves;
 * renders nothing. A 4x4 float matrix in row-major order, starting as the identity.
 */
package javax.microedition.m3g;

public class Transform {
    final float[] m = { 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f };

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    /** this = this * R, where R rotates by the quaternion (qx, qy, qz, qw), normalized first. */
    public void postRotateQuat(float qx, float qy, float qz, float qw) {
        // An all-zero quaternion fills the matrix with NaN here; M3G throws
        // IllegalArgumentException.
        float n = (float) Math.sqrt(qx * qx + qy * qy + qz * qz + qw * qw);
        float x = qx / n, y = qy / n, z = qz / n, w = qw / n;
        float[] r = {
            1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
            2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
            2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)
        };
        for (int row = 0; row < 4; row++) {
            float a = m[row * 4], b = m[row * 4 + 1], c = m[row * 4 + 2];
            for (int col = 0; col < 3; col++)
                m[row * 4 + col] = a * r[col] + b * r[3 + col] + c * r[6 + col];
        }
    }
}
