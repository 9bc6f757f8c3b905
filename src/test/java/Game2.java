import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.obbezo.GameMidlet;
import com.obbezo.LocaleCodes;
import com.obbezo.Phone;
import com.obbezo.t;


/** Game 2 chosen in the launcher as a user does, and what its tests read of it. */
final class Game2 implements LocaleCodes
{
	/**
	 * Starts the pack (JAD overrides as for Phone.start), writes saved to "gamedata" as an earlier
	 * run left it when it is not null, then picks English and Game 2.
	 */
	static BoxingCanvas start(PlayerData saved, String... jad) throws Exception
	{
		// Phone.start only loads the pack; the game is started later by the key presses below.
		Phone.start(jad);
		final t menu = (t) Phone.module(ACTION_TEXT);
		Phone.waitFor(() -> menu.state == 0);
		if (saved != null)
			saved.save();
		Phone.press(KEY_FIRE);
		// Down from the first entry to Game 2.
		Phone.press(KEY_DOWN);
		Phone.press(KEY_FIRE);
		Phone.waitFor(() -> BoxingCanvas.getInstance() != null
				&& GameMidlet.instance.getDisplay().getCurrent() == BoxingCanvas.getInstance());
		return BoxingCanvas.getInstance();
	}

	/** Starts with nothing saved, skips the intro and picks the first language: the title screen. */
	static BoxingCanvas start() throws Exception
	{
		start(null);
		Phone.waitFor(() -> screen() instanceof CarSelectScreen && screen().running);
		// Frame count 17 is the language list. The list appears only when no language is saved, so
		// this start waits for it.
		Phone.waitFor(() -> screen().frameCount == 17);    // first run: the language list
		// tap, not press: the list acts on a full press and release.
		tap(KEY_FIRE);
		Phone.waitFor(() -> screen().frameCount == 0);
		return BoxingCanvas.getInstance();
	}

	/** The canvas's current screen. */
	static GameLoop screen() throws Exception
	{
		return BoxingCanvas.getInstance() == null ? null : (GameLoop) field(BoxingCanvas.getInstance(), "cur_state_");
	}

	/** A key pressed and released, each between two frames of the running loop, as a player taps it. */
	static void tap(int keyCode) throws Exception
	{
		press(keyCode);
		release(keyCode);
	}

	/** Stops the phone's loop and plays the bout on 100 ms at a time, the player jabbing, to its result. */
	static void playOut(BoxingCanvas canvas, GameplayScreen fight) throws Exception
	{
		canvas.hideNotify();
		Thread.sleep(300);
		BoxingCanvas.random = new java.util.Random(3);
		javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
		for (int i = 0; fight.frameCount != 5; i++) {
			fight.handleKeys(i % 8 == 0 ? 32 : 0, 0);
			fight.tick(100);
			canvas.paint(screen.getGraphics());
		}
	}

	/** Skips the intro with a key once it may be skipped (3 s in). */
	static void skipIntro() throws Exception
	{
		// Before 3000 ms of tick_timer_ the intro ignores the key.
		Phone.waitFor(() -> (Long) field(BoxingCanvas.getInstance(), "tick_timer_") >= 3000);
		press(KEY_FIRE);
	}

	/** Waits until screen 0 (title, language list, boxer select) is in this state, its fade done. */
	static void waitState(final int state) throws Exception
	{
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				GameLoop s = (GameLoop) field(BoxingCanvas.getInstance(), "cur_state_");
				return s instanceof CarSelectScreen && s.running && s.frameCount == state
						&& !BoxingCanvas.getInstance().fade_active;
			}
		});
	}

	/**
	 * A key press as the canvas gets it, between two frames of the game loop (a key that comes
	 * during a frame waits for the frame to end); returns once the loop has taken it.
	 */
	static void press(int keyCode) throws Exception
	{
		BoxingCanvas canvas = BoxingCanvas.getInstance();
		// The loop holds the canvas lock during a frame, so the key waits here until the frame
		// ends.
		synchronized (canvas)
		{
			canvas.keyPressed(keyCode);
		}
		// Returns only once the loop has emptied the key queue, so the next check sees the key's
		// effect.
		Phone.waitFor(() -> (Integer) field(canvas, "key_queue_size_") == 0);
	}

	static void release(int keyCode) throws Exception
	{
		BoxingCanvas canvas = BoxingCanvas.getInstance();
		synchronized (canvas)
		{
			canvas.keyReleased(keyCode);
		}
		Phone.waitFor(() -> (Integer) field(canvas, "key_queue_size_") == 0);
	}

	static Object field(Object o, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
