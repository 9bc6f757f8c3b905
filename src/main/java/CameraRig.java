/*
 * Keeps three copies of a six-value pose: the tween start (prev), the live value (current) and the
 * goal (base), plus an additive offset and a separately tweened roll. setPose places the rig at
 * once, while startTween sets a goal that update, fed elapsed milliseconds, approaches with a
 * smoothstep weight. One duration drives the first three values and another the last three, which
 * lookAt uses as the look-at point, not as angles. Nothing reaches the M3G camera until the camera
 * field is set.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;

// CameraRig — eases the camera position, its look-at target and its roll angle
// (degrees) between poses; all values are 16.16 fixed point.
public final class CameraRig {
    /**
     * Goal pose of the current tween, written by setPose and startTween.
     */
    private int baseX;
    private int baseY;
    private int baseZ;
    private int baseYaw;

    private int basePitch;
    private int baseRoll;
    /**
     * Live pose, blended by update and returned by getPose.
     */
    private int currentX;
    private int currentY;

    private int currentZ;
    private int currentYaw;
    private int currentPitch;
    private int currentRoll;

    /**
     * Pose at tween start, the weight-zero end of the blend.
     */
    private int prevX;
    private int prevY;
    private int prevZ;
    private int prevYaw;

    private int prevPitch;
    private int prevRoll;

    /**
     * Added to the live pose only when the camera is written, so tweens and getPose never include
     * it.
     */
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int offsetYaw;

    private int offsetPitch;
    private int offsetRoll;
    /**
     * Roll tween start, present value and end, in degrees.
     */
    private int angleFrom;

    private int angle;

    private int angleTo;

    /**
     * Roll tween length and time so far in ms, cast to int for smoothstepFixed.
     */
    private long angleDuration;
    private long angleElapsed;
    /**
     * True while no roll tween runs, so update skips advanceAngle.
     */
    private boolean angleDone = true;

    /**
     * Both durations are measured against the shared moveElapsed clock.
     */
    private long moveDuration;
    private long rotateDuration;
    private long moveElapsed;

    /**
     * Cleared by startTween and set again once update finds the live pose equal to the goal.
     */
    public boolean settled = true;

    /**
     * Reused for every lookAt, so no Transform is allocated per frame.
     */
    private Transform transform = new Transform();

    public Camera camera = null;


    /**
     * Offsets take effect on the next camera write, not at once.
     */
    public final void setOffset(int dx, int dy, int dz, int dYaw, int dPitch, int dRoll) {
        this.offsetX     = dx;
        this.offsetY     = dy;
        this.offsetZ     = dz;
        this.offsetYaw   = dYaw;
        this.offsetPitch = dPitch;
        this.offsetRoll  = dRoll;
    }


    public final void clearOffset() {
        this.offsetX     = 0;
        this.offsetY     = 0;
        this.offsetZ     = 0;
        this.offsetYaw   = 0;
        this.offsetPitch = 0;
        this.offsetRoll  = 0;
    }


    /**
     * Jumps the roll, ends any roll tween, and writes the camera at once with the live pose plus
     * offset.
     */
    public final void setAngle(int degrees) {
        this.angleFrom = degrees;
        this.angle     = degrees;
        this.angleTo   = degrees;
        this.angleDone = true;

        if (this.camera != null) {
            lookAt(currentX + offsetX, currentY + offsetY, currentZ + offsetZ,
                   currentYaw + offsetYaw, currentPitch + offsetPitch, currentRoll + offsetRoll, this.angle);
        }
    }


    /**
     * Starts from the present roll rather than the old target, so a tween begun mid-tween
     * continues without a jump.
     */
    public final void startAngleTween(int degrees, long duration) {
        this.angleFrom     = this.angle;
        this.angleTo       = degrees;
        this.angleElapsed  = 0;
        this.angleDuration = duration;
        this.angleDone     = false;
    }


    /**
     * Blends angleFrom to angleTo by alpha out of 65536; alpha 32768 gives their midpoint.
     */
    private void advanceAngle(long deltaMs) {
        angleElapsed += deltaMs;

        int alpha;
        // Only an exact weight of 65536 snaps to the target and ends the tween.
        if ((alpha = MathUtil.smoothstepFixed(0, (int) this.angleDuration, (int) this.angleElapsed)) == 65536) {
            this.angle     = this.angleTo;
            this.angleDone = true;
        } else {
            this.angle = MathUtil.mulFixed(this.angleFrom, 65536 - alpha) + MathUtil.mulFixed(this.angleTo, alpha);
        }
    }


    /**
     * Sets both tween clocks to an absolute time in milliseconds.
     */
    public final void seek(long timeMs) {
        this.moveElapsed  = timeMs;
        this.angleElapsed = timeMs;
        update(0L);
    }


    public final void update(long deltaMs) {
        // A zero delta changes nothing and writes no camera.
        if (deltaMs == 0L) {
            return;
        }

        // Captured before advanceAngle, so the frame that finishes a roll tween still writes the
        // camera with the final roll.
        boolean turning = !this.angleDone;
        if (turning) {
            advanceAngle(deltaMs);
        }

        // Once current matches the target the rig counts as settled; the camera is then reapplied
        // only while an angle tween runs.
        if (currentX == baseX && currentY == baseY && currentZ == baseZ &&
            currentYaw == baseYaw && currentPitch == basePitch && currentRoll == baseRoll) {
            this.settled = true;
            if (!turning)
                return;
        }

        // With moveDuration 400 and rotateDuration 800, at 400 ms the position weight has reached
        // its end while the look-at weight is still short of it.
        if (!this.settled) {
            this.moveElapsed += deltaMs;

            int tx = MathUtil.smoothstepFixed(0, (int) this.moveDuration, (int) this.moveElapsed);
            currentX = MathUtil.mulFixed(prevX, 65536 - tx) + MathUtil.mulFixed(baseX, tx);
            currentY = MathUtil.mulFixed(prevY, 65536 - tx) + MathUtil.mulFixed(baseY, tx);
            currentZ = MathUtil.mulFixed(prevZ, 65536 - tx) + MathUtil.mulFixed(baseZ, tx);

            int tr = MathUtil.smoothstepFixed(0, (int) this.rotateDuration, (int) this.moveElapsed);
            currentYaw   = MathUtil.mulFixed(prevYaw,   65536 - tr) + MathUtil.mulFixed(baseYaw,   tr);
            currentPitch = MathUtil.mulFixed(prevPitch, 65536 - tr) + MathUtil.mulFixed(basePitch, tr);
            currentRoll  = MathUtil.mulFixed(prevRoll,  65536 - tr) + MathUtil.mulFixed(baseRoll,  tr);
        }

        // Reached only while moving or rolling; a settled rig with no roll tween returned above.
        if (this.camera != null && (!this.settled || turning)) {
            lookAt(currentX + offsetX, currentY + offsetY, currentZ + offsetZ,
                   currentYaw + offsetYaw, currentPitch + offsetPitch, currentRoll + offsetRoll, this.angle);
        }
    }


    /**
     * Goal, live and start all become this pose, so the next update finds the rig settled; the
     * camera is written directly with roll 0.
     */
    public final void setPose(int x, int y, int z, int yaw, int pitch, int roll) {
        this.baseX     = x;
        this.baseY     = y;
        this.baseZ     = z;
        this.baseYaw   = yaw;
        this.basePitch = pitch;
        this.baseRoll  = roll;

        currentX     = x;
        currentY     = y;
        currentZ     = z;
        currentYaw   = yaw;
        currentPitch = pitch;
        currentRoll  = roll;

        prevX     = x;
        prevY     = y;
        prevZ     = z;
        prevYaw   = yaw;
        prevPitch = pitch;
        prevRoll  = roll;

        moveDuration   = 0;
        rotateDuration = 0;
        moveElapsed    = 0;
        settled        = true;

        if (this.camera != null) {
            jumpTo(currentX + offsetX, currentY + offsetY, currentZ + offsetZ,
                   currentYaw + offsetYaw, currentPitch + offsetPitch, currentRoll + offsetRoll);
        }
    }


    /**
     * Copies the live pose without offset; an array of any length other than six is left
     * untouched.
     */
    public final void getPose(int[] out) {
        if (out.length != 6) {
            return;
        }
        out[0] = currentX;
        out[1] = currentY;
        out[2] = currentZ;
        out[3] = currentYaw;
        out[4] = currentPitch;
        out[5] = currentRoll;
    }


    /**
     * Starts from the live pose, so a tween begun mid-way continues from where the rig is; the
     * camera only changes on later update calls.
     */
    public final void startTween(int x, int y, int z, int yaw, int pitch, int roll, long moveDurationMs, long rotateDurationMs) {
        this.prevX     = this.currentX;

        this.prevY     = this.currentY;
        this.prevZ     = this.currentZ;
        this.prevYaw   = this.currentYaw;
        this.prevPitch = this.currentPitch;
        this.prevRoll  = this.currentRoll;

        this.baseX     = x;
        this.baseY     = y;

        this.baseZ     = z;
        this.baseYaw   = yaw;
        this.basePitch = pitch;
        this.baseRoll  = roll;

        this.moveElapsed   = 0;
        this.moveDuration  = moveDurationMs;
        this.rotateDuration = rotateDurationMs;
        this.settled       = false;
    }


    /**
     * Builds a basis that looks from (x,y,z) toward the target point, then rolls it about its own
     * view axis by rotZ degrees.
     */
    public final void lookAt(int x, int y, int z, int targetX, int targetY, int targetZ, int rotZ) {
        if (this.camera == null) {
            return;
        }

        // degrees to radians in 16.16 fixed point
        int rollRad = MathUtil.mulFixed(rotZ, 1144);

        int dx = targetX - x;
        int dy = targetY - y;

        int dz = targetZ - z;
        // 2^32 divided by a 16.16 length gives its reciprocal in 16.16: for dx 3.0, dy 0, dz 4.0
        // the length is 5.0 (327680) and len is 13107, about 0.2, so fx becomes about 0.6.
        int len = (int) (4294967296L / MathUtil.sqrtFixed(MathUtil.mulFixed(dx, dx) + MathUtil.mulFixed(dy, dy) + MathUtil.mulFixed(dz, dz)));

        int fx = MathUtil.mulFixed(dx, len);
        int fy = MathUtil.mulFixed(dy, len);
        int fz = MathUtil.mulFixed(dz, len);
        // Right is forward crossed with world up (0,1,0), which leaves it in the xz plane.
        int rx  = -fz;
        int ry  = 0;

        int rz    = fx;
        // A forward vector pointing straight up or down makes the right vector zero; it then falls
        // back to x, the right of a camera looking down -z.
        if (MathUtil.mulFixed(rx, rx) + MathUtil.mulFixed(rz, rz) == 0)
            rx = 65536;
        // Normalised as for forward.
        int rLen  = (int) (4294967296L / MathUtil.sqrtFixed(MathUtil.mulFixed(rx, rx) + MathUtil.mulFixed(ry, ry) + MathUtil.mulFixed(rz, rz)));

        rx = MathUtil.mulFixed(rx, rLen);
        ry = MathUtil.mulFixed(ry, rLen);
        rz = MathUtil.mulFixed(rz, rLen);

        // Up is right crossed with forward, so it is already unit length and needs no normalising.
        int ux  = MathUtil.mulFixed(ry, fz) - MathUtil.mulFixed(rz, fy);
        int uy  = MathUtil.mulFixed(rz, fx) - MathUtil.mulFixed(rx, fz);
        int uz  = MathUtil.mulFixed(rx, fy) - MathUtil.mulFixed(ry, fx);

        // Row-major 4x4 whose columns are right, up and negated forward, so the camera's -z
        // viewing axis points at the target; 1.5258789e-05 is 1/65536, turning 16.16 into float.
        float[] m = new float[] {
            rx   * 1.5258789e-05F,
            ux   * 1.5258789e-05F,
            -fx  * 1.5258789e-05F,
            0f,
            ry   * 1.5258789e-05F,

            uy   * 1.5258789e-05F,
            -fy  * 1.5258789e-05F,
            0f,
            rz   * 1.5258789e-05F,

            uz   * 1.5258789e-05F,
            -fz  * 1.5258789e-05F,
            0f,
            0f, 0f, 0f, 1f
        };
        this.transform.set(m);

        // Sine and cosine of the half-angle, kept as floats.
        float qx = (float) Math.sin(-rollRad * 1.5258789e-05F / 2.0f);
        float qw = (float) Math.cos(-rollRad * 1.5258789e-05F / 2.0f);
        // The roll is a rotation about local z by the negated angle, applied after the basis.
        if (qx != 0 || qw != 0) {
            this.transform.postRotateQuat(0.0f, 0.0f, qx, qw);
        }

        // The matrix fills the generic transform component; translation holds the eye, and scale
        // and orientation are reset to identity so nothing else moves the camera.
        this.camera.setTransform(this.transform);
        this.camera.setTranslation(x        * 1.5258789e-05F, y * 1.5258789e-05F, z * 1.5258789e-05F);
        this.camera.setScale(1.0f, 1.0f, 1.0f);

        this.camera.setOrientation(0f, 0f, 0f, 0f);
    }


    /**
     * lookAt with no roll; the last three arguments are the look-at point.
     */
    public final void jumpTo(int x, int y, int z, int yaw, int pitch, int roll) {
        lookAt(x, y, z, yaw, pitch, roll, 0);
    }
}
