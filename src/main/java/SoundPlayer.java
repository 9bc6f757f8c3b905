import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays at most one sound at a time through a single Player; a play request runs on its own
 * thread, and this listener clears the playing flag on stop or end of media.
 */
public final class SoundPlayer implements PlayerListener, Runnable {
	private static final int MAX_SOUNDS = 16;

	private Player player;

	/**
	 * Parallel arrays indexed by slot; a slot is free while its id is -1.
	 */
	private String[] mimeTypes = new String[MAX_SOUNDS];
	private int[] ids = new int[MAX_SOUNDS];
	private long[] positions = new long[MAX_SOUNDS];
	private int[] priorities = new int[MAX_SOUNDS];
	private boolean soundEnabled = true;
	private int pendingIndex;
	private int loadedIndex;
	private int currentIndex = -1;
	private boolean playing;
	private boolean paused = false;

	public SoundPlayer() {
		for (int i = 0; i < MAX_SOUNDS; i++) {
			this.ids[i] = -1;
			this.positions[i] = -1L;
			this.priorities[i] = -1;
		}
		this.pendingIndex = -1;
		this.loadedIndex = -1;
		this.playing = false;
	}

	/**
	 * Returns true only when the id is already registered; a new registration or a full table both
	 * return false. Only ver 1 gets a MIME type, any other leaves it null.
	 */
	public final boolean addSound(int id, ResourceLoader2 resources, int ver, int extra, int priority) {
		if (hasId(id))
			return true;

		int index;
		if ((index = findFreeSlot()) < 0)
			return false;

		String type = null;
		switch (ver) {
		case 1:
			type = "audio/amr";
			break;
		}

		try {
			this.mimeTypes[index] = type;
			this.ids[index] = id;
			this.positions[index] = -1;
			this.priorities[index] = priority;

		} catch (Exception ex) {
			this.mimeTypes[index] = null;
			this.ids[index] = -1;
		}
		return false;
	}

	public final void play(int id) {
		try {
			if (!this.soundEnabled || this.paused)
				return;

			// pendingIndex is the handoff to run(), which reads it and resets it to -1; it is set
			// only for a request that starts a thread, so a dropped one cannot clear a pending one.
			int index;
			if ((index = indexOfId(id)) < 0)
				return;

			int currentPriority;
			// A stopped, missing or unassigned player counts as lowest
			// priority, so any sound may replace it.
			if (this.player == null)
				currentPriority = Integer.MIN_VALUE;
			else
				if (this.currentIndex >= 0 && this.player.getState() == Player.STARTED)
					currentPriority = this.priorities[this.currentIndex];
				else
					currentPriority = Integer.MIN_VALUE;

			// Equal priority also interrupts, so repeating the same effect restarts it.
			if (currentPriority <= this.priorities[index]) {
				this.pendingIndex = index;
				new Thread(this).start();
			}
		} catch (Exception ex) {
		}
	}

	public final synchronized void run() {
		// One request thread at a time, so no player is replaced before it is closed.
		int pendingIdx = this.pendingIndex;
		this.pendingIndex = -1;
		// Closes the old player only when another slot is wanted; replaying the loaded slot reuses
		// the realized player. A thread whose request an earlier thread took finds -1 and leaves it.
		if (this.player != null && pendingIdx >= 0 && this.loadedIndex != pendingIdx) {
			try {
				this.player.stop();
				this.playing = false;
				this.player.close();
			} catch (Exception ex) {
			}
		}

		try {
			// While a sound is still playing, a request for the already loaded slot is dropped
			// rather than restarted.
			if (this.playing || pendingIdx < 0 || pendingIdx >= this.ids.length)
				return;

			if (this.loadedIndex != pendingIdx) {
				// Creating and realizing a player is slow, so it is done here on the worker thread
				// and cached through loadedIndex.
				this.player = Manager.createPlayer(BoxingCanvas.rsrc_reader_.openStream(this.ids[pendingIdx]), this.mimeTypes[pendingIdx]);
				this.player.realize();
				this.player.addPlayerListener(this);

				VolumeControl vol;
				if ((vol = (VolumeControl) ((Controllable) this.player).getControl("VolumeControl")) != null) {
					vol.setLevel(100);
				}

				this.loadedIndex = pendingIdx;
			}
			this.player.start();
			this.currentIndex = pendingIdx;
			this.playing = true;

		} catch (Exception ex) {
			// The player is closed, so a later request for the slot creates a new one.
			if (this.player != null)
				this.player.close();
			this.loadedIndex = -1;
			this.currentIndex = -1;
		}
	}

	public final void pause() {
		// Blocks new play calls until resume(); resume itself does not restart the stopped sound.
		this.paused = true;
		if (this.player != null && this.player.getState() == Player.STARTED) {
			try {
				this.player.stop();
			} catch (MediaException ex) {
			}
		}
		this.currentIndex = -1;
	}

	public final void resume() {
		this.paused = false;
	}

	public final void stop() {
		if (this.player != null && this.player.getState() == Player.STARTED) {
			try {
				this.player.stop();
			} catch (MediaException ex) {
			}
		}
		this.currentIndex = -1;
	}

	/**
	 * Priorities are not reset; addSound overwrites them when a slot is reused. The cached player
	 * no longer matches any slot, so the next play of a reused slot creates its own.
	 */
	public final void clear() {
		for (int i = 0; i < MAX_SOUNDS; i++) {
			this.mimeTypes[i] = null;
			this.positions[i] = -1L;
			this.ids[i] = -1;
		}
		this.loadedIndex = -1;
	}

	public final void setEnabled(boolean enabled) {
		if (!enabled)
			stop();
		this.soundEnabled = enabled;
	}

	private boolean hasId(int id) {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id)
				return true;
		}
		return false;
	}

	private int findFreeSlot() {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == -1)
				return i;
		}
		return -1;
	}

	private int indexOfId(int id) {
		for (int i = 0; i < this.ids.length; i++) {
			if (this.ids[i] == id)
				return i;
		}
		return -1;
	}

	public final void playerUpdate(Player player, String event, Object data) {
		try {
			if (event.equals(PlayerListener.STARTED)) {
			} else if (event.equals(PlayerListener.STOPPED)) {
				this.playing = false;
			} else if (event.equals(PlayerListener.END_OF_MEDIA)) {
				this.playing = false;
			} else if (event.equals(PlayerListener.CLOSED)) {
			} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
			}
		} catch (Exception ex) {
		}
	}
}
