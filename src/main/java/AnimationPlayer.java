import javax.microedition.lcdui.Graphics;

/**
 * Steps through the frames of one clip of a SpriteAtlas, forward or in reverse, optionally
 * looping.
 */
public final class AnimationPlayer {
	private int clip;
	private int frame;
	private int elapsed;
	private boolean playing;
	private boolean loop;
	private boolean reverse;
	private SpriteAtlas sheet;

	public AnimationPlayer(SpriteAtlas sheet) {
		this.clip = -1;
		this.frame = 0;
		this.elapsed = 0;
		this.playing = false;
		this.loop = false;
		this.reverse = false;
		this.sheet = sheet;
	}

	public static final void update(AnimationPlayer anim, long delta) {
		// Returns when not playing or when there is no sheet to time the frames.
		if (!anim.playing || anim.sheet == null)
			return;

		anim.elapsed += (int) delta;
		// The value from getItemDuration is treated as the frame's duration in the same units as
		// delta.
		if (anim.elapsed > SpriteAtlas.getItemDuration(anim.sheet, anim.clip, anim.frame)) {
			if (anim.reverse) {
				rewind(anim);
			} else {
				advance(anim);
			}
		}
	}

	public static final void advance(AnimationPlayer anim) {
		anim.frame++;
		if (anim.frame >= anim.sheet.getPartCount(anim.clip)) {
			if (anim.loop)
				anim.frame = 0;
			else {
				anim.frame = anim.sheet.getPartCount(anim.clip) - 1;
				anim.playing = false;
			}
		}
		anim.elapsed = 0;
	}

	public static final void rewind(AnimationPlayer anim) {
		anim.frame--;
		// Uses < 0, so a looping reverse clip shows frame 0 before it jumps back to the last frame.
		if (anim.frame < 0) {
			if (anim.loop)
				anim.frame = anim.sheet.getPartCount(anim.clip) - 1;
			else {
				anim.frame = 0;
				anim.playing = false;
			}
		}
		anim.elapsed = 0;
	}

	public static final void setClip(AnimationPlayer anim, int clip, boolean force, boolean loop) {
		// Without force, setting the same clip keeps the current frame and only pulls it back into
		// range.
		if (force || anim.clip != clip) {
			anim.clip = clip;

			if (anim.reverse)
				anim.frame = anim.sheet.getPartCount(anim.clip) - 1;
			else
				anim.frame = 0;
			anim.elapsed = 0;

		} else if (anim.frame >= anim.sheet.getPartCount(anim.clip))
			anim.frame = 0;
		else if (anim.frame < 0)
			anim.frame = anim.sheet.getPartCount(anim.clip) - 1;

		anim.playing = true;
		anim.loop = loop;
	}

	/**
	 * The short form draws with clipToCaller set to true.
	 */
	public static final void draw(AnimationPlayer anim, Graphics g, int x, int y) {
		draw(anim, g, x, y, true);
	}

	public static final void draw(AnimationPlayer anim, Graphics g, int x, int y, boolean clipToCaller) {
		if (anim.sheet == null)
			return;
		anim.sheet.drawFrameClipped(g, anim.clip, anim.frame, x, y, clipToCaller);
	}

	public static final void setReverse(AnimationPlayer anim, boolean reverse) {
		anim.reverse = reverse;
	}

	public static final int getClip(AnimationPlayer anim) {
		return anim.clip;
	}

	public static final boolean isPlaying(AnimationPlayer anim) {
		return anim.playing;
	}

	public static final void setPlaying(AnimationPlayer anim, boolean playing) {
		anim.playing = playing;
	}
}
