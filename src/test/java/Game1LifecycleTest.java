import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.obbezo.GameMidlet;
import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** Game 1 picked in the launcher: shown, paused and resumed, left with the right soft key. */
public class Game1LifecycleTest implements LocaleCodes
{
	@Test
	public void game1RunsAndHandsBackToTheLauncher() throws Exception
	{
		Phone.start();
		final com.obbezo.t menu = (com.obbezo.t) Phone.module(ACTION_TEXT);
		// Menu state 0 means the language menu is ready for keys.
		Phone.waitFor(() -> menu.state == 0);
		Phone.press(KEY_FIRE);                      // English
		// The first entry of the game list; Game2.start presses down once for Game 2.
		Phone.press(KEY_FIRE);                      // Game 1
		final GameMidlet launcher = GameMidlet.instance;
		Phone.waitFor(() -> launcher.getDisplay().getCurrent() instanceof AppState);
		Displayable canvas = launcher.getDisplay().getCurrent();
		assertTrue(launcher.running);
		assertTrue(AppState.runningGame instanceof RMIDlet);

		// A pause and a resume through the emulator, as the phone would send them.
		MIDletBridge.getMIDletAccess(launcher).pauseApp();
		MIDletBridge.getMIDletAccess(launcher).startApp();
		assertSame(canvas, launcher.getDisplay().getCurrent()); // resumed, not started again

		// The right soft key leaves the game; the launcher must then have no running game.
		Phone.press(KEY_RIGHT_SOFT);
		Phone.module(ACTION_PLAY);                  // the launcher went on to the catalogue
		assertFalse(launcher.running);
		assertNull(AppState.runningGame);
	}
}
