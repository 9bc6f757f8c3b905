import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;

import org.junit.Test;

/** Game 2's fixed-point maths, camera rig and animations, and the files they read; no emulator. */
public class FightMathTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Little-endian shorts, as the data files hold them. */
    private static byte[] shorts(int... v) {
        byte[] b = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) {
            b[2 * i] = (byte) v[i];
            b[2 * i + 1] = (byte) (v[i] >> 8);
        }
        return b;
    }

    /** A stream that hands out at most 8 bytes a read, as a packed resource may. */
    private static InputStream stream(byte[] b) {
        return new ByteArrayInputStream(b) {
            public synchronized int read(byte[] a, int off, int len) {
                return super.read(a, off, Math.min(len, 8));
            }
        };
    }

    private static float[] matrix(CameraRig rig) throws Exception {
        return (float[]) ((float[]) field(field(rig, "transform"), "m")).clone();
    }

    @Test
    public void fixedPointMaths() {
        byte[] rgb = new byte[3];
        MathUtil.writeRgb(rgb, 0xFF8040);
        assertEquals(0xFF8040, MathUtil.readRgb(rgb));
        assertEquals(100 << 16, MathUtil.sqrtFixed(10000 << 16), 2);
        assertEquals(0, MathUtil.acosFixed(65536), 100); // the arc cosine of 1.0, as the heading needs
    }

    @Test
    public void cameraRollsByItsAngle() throws Exception {
        CameraRig rig = new CameraRig();
        rig.camera = new Camera();
        rig.setPose(0, 0, 655360, 0, 0, 0); // looking down -z: no turn but the roll
        rig.setAngle(90 << 16);
        float[] rolled = matrix(rig);
        assertEquals(1f, rolled[1], 0.01f);
        assertEquals(-1f, rolled[4], 0.01f);

        rig.setAngle(0);
        rig.startAngleTween(90 << 16, 100);
        rig.update(100); // the pose stands still, the angle eases in
        assertArrayEquals(rolled, matrix(rig), 0.01f);

        rig.lookAt(0, 0, 0, 0, 655360, 0, 0); // the target straight above
        float[] m = matrix(rig);
        assertEquals(1f, m[0] * m[0] + m[4] * m[4] + m[8] * m[8], 0.01f);
    }

    @Test
    public void animationsStepThroughTheirFrames() throws Exception {
        SpriteDef def = new SpriteDef((short) 1);
        def.indices = new short[] { 0 };
        def.extents = new short[] { 10 };
        def.frameTable = new short[][] { { 2 } };
        def.keyTable = new short[][] { { 5 } };
        Animation a = new Animation(def, null);
        Animation.playSequence(a, 0, true, false);
        Animation.seek(a, 3 * 40); // frame 3, inside segment 0 (frames 2 to 5)
        assertTrue(Animation.hasPassedSegment(a, 0));

        AnimationPlayer.update(new AnimationPlayer(null), 100);

        // Sequence 0: three frames of 10 ms; sequence 1: one frame of an image id outside the
        // frame table, then image 0.
        int[] seq = new int[200];
        System.arraycopy(new int[] { 3, 10, 0, 10, 0, 10, 0, 1, 10, 2, 99, 0, 0, 0, 0, 0 }, 0, seq, 0, 16);
        SpriteAtlas atlas = new SpriteAtlas();
        atlas.loadFrames(stream(new byte[680]));
        atlas.loadSequences(stream(shorts(seq)));
        AnimationPlayer p = atlas.createAnimation();
        AnimationPlayer.setReverse(p, true);
        AnimationPlayer.setClip(p, 0, true, true);
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) {
            shown[i] = (Integer) field(p, "frame");
            AnimationPlayer.update(p, 11);
        }
        assertArrayEquals(new int[] { 2, 1, 0, 2 }, shown);

        byte[] uses = (byte[]) field(atlas, "useCounts");
        atlas.loadFrame(new ResourceLoader2("/"), 1);
        assertEquals(1, uses[0]);
        assertTrue(atlas.unloadFrame(1));
        assertEquals(0, uses[0]);

        final int[] clip = { 0, 0, 240, 320 };
        atlas.drawFrame(new Graphics() {
            public int getClipX() { return clip[0]; }
            public int getClipY() { return clip[1]; }
            public int getClipWidth() { return clip[2]; }
            public int getClipHeight() { return clip[3]; }
            public void setClip(int x, int y, int w, int h) { clip[0] = x; clip[1] = y; clip[2] = w; clip[3] = h; }
            public void clipRect(int x, int y, int w, int h) {}
            public void drawImage(Image i, int x, int y, int anchor) {}
        }, 1, 0, 10, 10);
        assertArrayEquals(new int[] { 0, 0, 240, 320 }, clip); // the caller's clip is restored
    }

    @Test
    public void sceneDataReadsTheWholeFile() {
        // No sprites, then 400 named entries (over 6000 bytes); entry 0 has no name.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(shorts(0, 400), 0, 4);
        for (int i = 0; i < 400; i++) {
            String name = i == 0 ? "" : "Boxer" + i;
            out.write(shorts(0, name.length()), 0, 4);
            out.write(name.getBytes(), 0, name.length());
            out.write(shorts(0, 0), 0, 4);
        }
        SceneData scene = new SceneData();
        scene.load(stream(out.toByteArray()));
        assertEquals(399, scene.indexOf("Boxer399"));
    }
}
