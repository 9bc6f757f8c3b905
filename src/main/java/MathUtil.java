/**
 * Fixed-point helpers use 16.16 format, where 65536 is 1.0.
 */
public final class MathUtil {
	public static final float smoothstep(float a, float b, float x) {
		if (x < a)
			return 0.0F;
		if (x >= b)
			return 1.0F;
		float t = (x - a) / (b - a);
		// Equals 3t^2 - 2t^3; for example, t = 0.5 gives 0.75 - 0.25 = 0.5.
		return 3.0F * (t * t) + -2.0F * (t * t) * t;
	}

	public static final int smoothstepFixed(int a, int b, int x) {
		if (x < a)
			return 0;
		if (x >= b)
			return 65536;
		// The shift is done in long so that x - a up to the int range does not overflow before
		// the divide.
		int t = (int) (((long) (x - a) << 16) / (long) (b - a));
		return 3 * mulFixed(t, t) + -2 * mulFixed(mulFixed(t, t), t);
	}

	public static final void writeRgb(byte[] color, int rgb) {
		color[0] = (byte) ((rgb & 0xff0000) >> 16);
		color[1] = (byte) ((rgb & 0xff00) >> 8);
		color[2] = (byte) (rgb & 0xff);
	}

	public static final int readRgb(byte[] color) {
		// Bytes are signed, so each channel is masked to 0-255 before it is shifted into place.
		return ((color[0] & 0xff) << 16) + ((color[1] & 0xff) << 8) + (color[2] & 0xff);
	}

	public static final void rgbToHsv(char[] rgb, float[] hsv) {
		// Scaling by 1/255, the inverse of hsvToRgb, makes full 255 come out as v of 1.
		float scl = 1.0F / 255.0F;
		float f1 = (float) rgb[0] * scl;
		float f2 = (float) rgb[1] * scl;
		float f3 = (float) rgb[2] * scl;
		float max = Math.max(f1, Math.max(f2, f3));
		float min = Math.min(f1, Math.min(f2, f3));
		float v = max;
		float s = 0.0F;
		float h = 0.0F;
		if (v != 0.0F)
			s = (max - min) / max;
		if (s != 0.0F) {
			float f9 = max - min;
			if (f1 == max) {
				// h is in degrees, 0 to 360; the red sector can be negative and is wrapped below.
				h = 60.0F * (f2 - f3) / f9;
			} else if (f2 == max)
				h = 120.0F + 60.0F * (f3 - f1) / f9;
			else
				h = 240.0F + 60.0F * (f1 - f2) / f9;
			if (h < 0.0F) {
				h += 360.0F;
			}
		}
		hsv[0] = h;
		hsv[1] = s;
		hsv[2] = v;
	}

	public static final void hsvToRgb(float[] hsv, char[] rgb) {
		float s = Math.min(Math.max(hsv[1], 0.0F), 1.0F);
		float v = Math.min(Math.max(hsv[2], 0.0F), 1.0F);

		if (s == 0.0F) {
			rgb[0] = (char) (int) (v * 255);
			rgb[1] = (char) (int) (v * 255);
			rgb[2] = (char) (int) (v * 255);
		} else {
			// Each 60-degree sector selects one case; a hue of exactly 360 gives i = 6, which wraps
			// to 0.
			int i = (int) (hsv[0] / 60);
			float f5 = hsv[0] - (i * 60);
			float f4 = f5 / 60;
			float f1 = v * (1 - s);
			float f2 = v * (1 - s * f4);
			float f3 = v * (1 - s * (1 - f4));

			if (i >= 6) {
				i -= 6;
			}
			if (i < 0) {
				i += 6;
			}

			switch (i) {
			case 0:
				rgb[0] = (char) (int) (v * 255);
				rgb[1] = (char) (int) (f3 * 255);
				rgb[2] = (char) (int) (f1 * 255);
				break;
			case 1:
				rgb[0] = (char) (int) (f2 * 255);
				rgb[1] = (char) (int) (v * 255);
				rgb[2] = (char) (int) (f1 * 255);
				break;
			case 2:
				rgb[0] = (char) (int) (f1 * 255);
				rgb[1] = (char) (int) (v * 255);
				rgb[2] = (char) (int) (f3 * 255);
				break;
			case 3:
				rgb[0] = (char) (int) (f1 * 255);
				rgb[1] = (char) (int) (f2 * 255);
				rgb[2] = (char) (int) (v * 255);
				break;
			case 4:
				rgb[0] = (char) (int) (f3 * 255);
				rgb[1] = (char) (int) (f1 * 255);
				rgb[2] = (char) (int) (v * 255);
				break;
			case 5:
				rgb[0] = (char) (int) (v * 255);
				rgb[1] = (char) (int) (f1 * 255);
				rgb[2] = (char) (int) (f2 * 255);
				break;
			}
		}
	}

	public static final int acosFixed(int x) {
		// Input and output are 16.16; the result is in radians.
		return (int) (acos((float) x / 65536.0F) * 65536.0F);
	}

	// Series for pi/2 - asin(x), i.e. acos(x). It converges slowly near 1 and -1, so there
	// acos(x) = pi - 2 acos(sqrt((1 - x) / 2)) and acos(x) = pi - acos(-x) take small arguments.
	public static final float acos(float x) {
		if (x < -0.5F)
			return (float) Math.PI - acos(-x);
		if (x > 0.5F)
			return 2.0F * ((float) (Math.PI / 2D) - acos((float) Math.sqrt((1.0F - x) / 2.0F)));
		float x2 = x * x;
		float term = x * x2;
		float result = (float) (Math.PI / 2D) - x - 0.16666667F * term;
		term = term * x2;
		result = result - 0.075F * term;
		term = term * x2;
		result = result - 0.04464286F * term;
		term = term * x2;
		result = result - 0.030381944F * term;
		term = term * x2;
		return result - 0.022372158F * term;
	}

	public static final int sqrtFixed(int x) {
		long v = x;
		// Small inputs are pre-scaled by 256 to keep precision in the Newton steps and scaled back
		// by 16 at the end (sqrt 256 = 16).
		if (x < 65536) {
			v = x << 8;
		}
		long square = v << 16;
		// Five Newton iterations starting from (v + 1.0) / 2; for x = 4.0 (262144) the result
		// converges to about 131072, which is 2.0. A guess above 1.0 is first halved while its half
		// is still above the root, so large values such as 10000.0 converge too.
		v = (v + 65536) >> 1;
		while (v > 65536 && (v >> 1) * (v >> 1) > square)
			v >>= 1;
		v = (v + square / v) >> 1;
		v = (v + square / v) >> 1;
		v = (v + square / v) >> 1;
		v = (v + square / v) >> 1;
		v = (v + square / v) >> 1;
		if (x < 65536) {
			v >>= 4;
		}
		return (int) v;
	}

	public static final int mulFixed(int a, int b) {
		// Uses a long product so that intermediate values above 2^31 do not overflow before the
		// shift.
		return (int) (((long) a * (long) b) >> 16);
	}

	public static final int sinFixed(int a) {
		// The angle is in radians in 16.16; the cast to float loses precision for large angles.
		return (int) (Math.sin((float) a / 65536f) * 65536.0);
	}

	public static final int cosFixed(int a) {
		return (int) (Math.cos((float) a / 65536f) * 65536.0);
	}
}
