import java.lang.reflect.Field;

import org.microemu.MIDletBridge;

import com.obbezo.GameMidlet;
import com.obbezo.Phone;

/** Game 2's career reached as a user reaches it, and the keys it reads (pressed, then let go). */
final class Career
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	/** Launcher -> Game 2 -> its language list -> title -> tutorial -> menu: Career. */
	static CareerScreen start() throws Exception
	{
		toTitle();
		enter();
		return (CareerScreen) waitFor(15);                   // a new player types his name first
	}

	/** Launcher -> Game 2 -> its language list -> title. */
	static void toTitle() throws Exception
	{
		Phone.start();
		final com.obbezo.t menu = (com.obbezo.t) Phone.module("t");
		Phone.waitFor(() -> menu.state == 0);
		Phone.press(FIRE);                                   // English
		Phone.press(DOWN);
		Phone.press(FIRE);                                   // Game 2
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
		Field f = BoxingCanvas.class.getDeclaredField("cur_state_");
		f.setAccessible(true);
		return canvas() == null ? null : (GameLoop) f.get(canvas());
	}

	/** Waits until the career shows this state, with no fade running. */
	static GameLoop waitFor(int state) throws Exception
	{
		return waitFor(CareerScreen.class, state);
	}

	static GameLoop waitFor(final Class<?> kind, final int state) throws Exception
	{
		Phone.waitFor(() -> kind.isInstance(screen()) && screen().running && screen().frameCount == state
				&& !canvas().fade_active);
		Thread.sleep(100);
		return screen();
	}

	/** Presses and lets go of a key, then gives the game loop a few frames to read it. */
	static void tap(int key) throws Exception
	{
		Phone.press(key);
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	/** Holds a key down for this long, then lets go. */
	static void hold(int key, long millis) throws Exception
	{
		Phone.press(key);
		Thread.sleep(millis);
		MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(key);
		Thread.sleep(150);
	}

	static void tap(int key, int times) throws Exception
	{
		for (int i = 0; i < times; i++)
			tap(key);
	}

	/** Reads a private field of the career (its tables). */
	static Object get(CareerScreen career, String name) throws Exception
	{
		Field f = CareerScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(career);
	}
}
