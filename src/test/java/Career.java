import com.obbezo.Phone;

/** Game 2's career reached as a user reaches it, and the keys it reads (pressed, then let go). */
final class Career
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	/** Launcher -> Game 2 -> its language list -> title -> tutorial -> menu: Career. */
	static CareerScreen start() throws Exception
	{
		toTitle(null);
		enter();
		return (CareerScreen) waitFor(15);                   // a new player types his name first
	}

	/** Launcher -> Game 2 (with this career saved by an earlier run, if not null) -> language -> title. */
	static void toTitle(PlayerData saved) throws Exception
	{
		Game2.start(saved);
		waitFor(CarSelectScreen.class, 17);
		tap(FIRE);                                           // its language
		waitFor(CarSelectScreen.class, 0);
	}

	/** Title -> tutorial (the first run shows it) -> menu: Career. */
	static void enter() throws Exception
	{
		tap(FIRE);
		waitFor(MenuScreen.class, 0);
		tap(RIGHT_SOFT);                                     // menu
		Phone.waitFor(() -> canvas().moreGames.active);
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);                                           // Career
		tap(LEFT_SOFT);                                      // leave the tutorial: yes
	}

	static BoxingCanvas canvas()
	{
		return BoxingCanvas.getInstance();
	}

	static GameLoop screen() throws Exception
	{
		return canvas() == null ? null : (GameLoop) Game2.field(canvas(), "cur_state_");
	}

	/** Waits until the career shows this state, with no fade running. */
	static GameLoop waitFor(int state) throws Exception
	{
		return waitFor(CareerScreen.class, state);
	}

	static GameLoop waitFor(final Class<?> kind, final int state) throws Exception
	{
		try
		{
			Phone.waitFor(() -> kind.isInstance(screen()) && screen().running && screen().frameCount == state
					&& !canvas().fade_active);
		}
		catch (AssertionError e)
		{
			throw new AssertionError(kind.getName() + " " + state + " awaited; shown: " + screen().getClass().getName()
					+ " " + screen().frameCount + (canvas().moreGames.active ? " under the menu" : ""));
		}
		Thread.sleep(100);
		return screen();
	}

	/**
	 * Presses and lets go of a key, then waits until a frame of the game loop has read it. The
	 * canvas takes keys between its frames (its loop holds the canvas while a frame runs, and a key
	 * waits for the frame to end), so they are handed to it the same way, one key a frame.
	 */
	static void tap(int key) throws Exception
	{
		hold(key, 0);
	}

	/** Holds a key down for this long, then lets go. */
	static void hold(int key, long millis) throws Exception
	{
		synchronized (canvas())
		{
			canvas().keyPressed(key);
		}
		Thread.sleep(millis);
		synchronized (canvas())
		{
			canvas().keyReleased(key);
		}
		Phone.waitFor(() -> (Integer) Game2.field(canvas(), "key_queue_size_") == 0);
		Thread.sleep(50);
	}

	static void tap(int key, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			tap(key);
	}

	/** Reads a private field of the career (its tables). */
	static Object get(CareerScreen career, String name) throws Exception
	{
		return Game2.field(career, name);
	}
}
