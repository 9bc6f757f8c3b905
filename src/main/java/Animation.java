/*
 * Plays a frame range of a SpriteDef sequence on an M3G Node by keeping a tick position between a
 * minimum and a maximum and passing it to node.animate. playSequence takes the range from the
 * sequence tables and starts playback. update then moves the position by elapsed time scaled by
 * speed, and wraps or stops at the ends. The query methods turn the position into a frame number
 * and test it against per-sequence segment tables.
 */
import javax.microedition.m3g.Node;

public final class Animation {
	public Animation() {
		active = false;
	}

	public Animation(SpriteDef spriteDef, Node n) {
		data = spriteDef;
		node = n;
		active = true;
	}

	/**
	 * Speed is fixed point with 128 as the unscaled rate, so each step is dt*speed>>7. For
	 * example, dt 40 at speed 128 moves 40 ticks, and at speed 64 it moves 20.
	 */
	public static final void update(Animation a, long dt) {
		if (!a.active)
			return;

		if (a.playing) {
			if (a.reversed) {
				a.position -= (int) (dt * a.speed) >> 7;
				// A reversed loop jumps straight to maxPosition and drops the overshoot.
				if (a.position < a.minPosition) {
					if (a.looping)
						a.position = a.maxPosition;
					else {
						a.position = a.minPosition;
						a.playing = false;
					}
				}
			} else {
				a.position += (int) (dt * a.speed) >> 7;
				// A forward loop carries the overshoot. With min 120 and max 280, a position of
				// 300 becomes 140.
				if (a.position > a.maxPosition) {
					if (a.looping)
						a.position = (a.position - a.maxPosition) + a.minPosition;
					else {
						a.position = a.maxPosition;
						a.playing = false;
					}
				}
			}
		}

		if (a.node != null)
			a.node.animate(a.position);
	}

	/**
	 * Ignores indexes outside 0 to data.sequenceCount - 1. Replaying the current sequence without restart
	 * keeps the position and only clamps it into range.
	 */
	public static final void playSequence(Animation a, int idx, boolean restart, boolean loop) {
		if ((!a.active) || (idx >= a.data.sequenceCount) || (idx < 0))
			return;

		if (restart || (a.sequenceIndex != idx)) {
			a.sequenceIndex = (short)idx;

			// Frame numbers times ticksPerFrame give the tick range: start 3 and end 7 at 40 ticks
			// per frame give 120 to 280. Call setReversed before this method if playback should
			// start at the end.
			short start = a.data.indices[idx];
			short end = a.data.extents[idx];

			a.minPosition = start * a.ticksPerFrame;
			a.maxPosition = end * a.ticksPerFrame;

			if (a.reversed)
				a.position = a.maxPosition;
			else
				a.position = a.minPosition;
		} else {
			if (a.position > a.maxPosition)
				a.position = a.maxPosition;
			else if (a.position < a.minPosition)
				a.position = a.minPosition;
		}

		if (a.node != null)
			a.node.animate(a.position);

		a.looping = loop;
		a.playing = true;
	}

	public static final short getSequenceIndex(Animation a) {
		return a.sequenceIndex;
	}

	public static final boolean isPlaying(Animation a) {
		return a.playing;
	}

	public static final boolean isLooping(Animation a) {
		return a.looping;
	}

	public static final int getOffset(Animation a) {
		if (!a.active)
			return 0;

		return a.position - a.minPosition;
	}

	public static final int getLength(Animation a) {
		if (!a.active)
			return 0;

		// Gives the tick span rescaled by speed, so a span of 400 at speed 256 gives 200.
		return ((a.maxPosition - a.minPosition) * 128) / a.speed;
	}

	public static final boolean isInActiveRange(Animation a) {
		if (!a.active)
			return false;

		// A sequence must already be chosen by playSequence, because sequenceIndex starts at -1.
		// Segment i spans frameTable[i] to keyTable[i] inclusive. Position 130 at 40 ticks per
		// frame is frame 3.
		int frame = a.position / a.ticksPerFrame;
		int size = 0;

		if (a.data.frameTable[a.sequenceIndex] != null)
			size = a.data.frameTable[a.sequenceIndex].length;

		for (int i = 0; i < size; ++i) {

			short start = a.data.frameTable[a.sequenceIndex][i];
			short end = a.data.keyTable[a.sequenceIndex][i];

			if ((frame >= start) && (frame <= end))
				return true;
		}

		return false;
	}

	public static final boolean isInSegment(Animation a, int i) {
		if (!a.active)
			return false;

		int size = 0;

		if (a.data.frameTable[a.sequenceIndex] != null)
			size = a.data.frameTable[a.sequenceIndex].length;

		if ((i < 0) || (i >= size))
			return false;

		int frame = a.position / a.ticksPerFrame;
		short start = a.data.frameTable[a.sequenceIndex][i];
		short end = a.data.keyTable[a.sequenceIndex][i];

		if ((frame >= start) && (frame <= end))
			return true;

		return false;
	}

	public static final boolean hasPassedSegment(Animation a, int i) {
		if (!a.active)
			return false;

		int size = 0;

		if (a.data.keyTable[a.sequenceIndex] != null)
			size = a.data.keyTable[a.sequenceIndex].length;

		if ((i < 0) || (i >= size))
			return false;

		int frame = a.position / a.ticksPerFrame;

		// Stays true once the frame reaches the segment's start, even after it passes the
		// segment's end.
		if (frame >= a.data.frameTable[a.sequenceIndex][i])
			return true;

		return false;
	}

	public static final void setReversed(Animation a, boolean reversed) {
		a.reversed = reversed;
	}

	public static final void setPlaying(Animation a, boolean b) {
		a.playing = b;
	}

	public static final void seek(Animation a, long msOffset) {
		// The offset is added as ticks from the sequence start, with no clamp to maxPosition.
		a.position = (int)(a.minPosition + msOffset);

		if (a.node != null)
			a.node.animate(a.position);
	}

	public static final void setTicksPerFrame(Animation a, int i) {
		a.ticksPerFrame = i;
	}

	public static final void setSpeed(Animation a, int i) {
		a.speed = i;
	}

	public static final void setDuration(Animation a, long ms) {
		// Picks the speed that covers the current span in ms milliseconds: a span of 400 over 800
		// gives speed 64. ms must be nonzero, because long division by zero throws
		// ArithmeticException.
		a.speed = (short)(((a.maxPosition - a.minPosition) * 128) / ms);
	}

	private SpriteDef data;

	private Node node;
	private short sequenceIndex = -1;
	/**
	 * Defaults are 40 ticks per frame and speed 128, the unscaled rate.
	 */
	private int ticksPerFrame = 40;
	private int position;

	private int minPosition;
	private int maxPosition;

	private int speed = 128;

	private boolean playing;
	private boolean looping;
	private boolean reversed;
	private boolean active;
}
