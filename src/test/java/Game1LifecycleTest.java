import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.obbezo.GameMidlet;
import com.obbezo.GameModule;

/** Game 1 picked in the launcher: shown, paused and resumed, left with the right soft key. */
public class Game1LifecycleTest
{
	@Test
	public void game1RunsAndHandsBackToTheLauncher() throws Exception
	{
		if (GameMidlet.instance == null)
			Headless.main(new String[] {"--appclassloader", "system", "com.obbezo.GameMidlet"});
		for (int i = 0; i < 100 && (GameMidlet.instance == null || GameMidlet.instance.currentView == null); i++)
			Thread.sleep(100);
		GameMidlet launcher = GameMidlet.instance;
		Display display = launcher.getDisplay();

		// What the game menu does for its first entry, with Game-1 read as RMIDlet.
		launcher.startModule("j", new Object[] {"RMIDlet", new Byte((byte) 0), new Byte((byte) 0)}, true);
		GameModule loading = launcher.getCurrentModule();
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof AppState); i++)
			Thread.sleep(100);
		Displayable canvas = display.getCurrent();
		assertTrue(canvas instanceof AppState);
		assertTrue(launcher.running);
		assertNotNull(AppState.backdropBlend);

		launcher.pauseApp();
		launcher.startApp();
		assertSame(canvas, display.getCurrent()); // resumed, not started again

		MIDletBridge.getMIDletAccess(launcher).getDisplayAccess().keyPressed(-7);
		for (int i = 0; i < 100 && launcher.getCurrentModule() == loading; i++)
			Thread.sleep(100);
		assertFalse(launcher.running);
		assertNull(AppState.backdropBlend);
		assertNotSame(loading, launcher.getCurrentModule()); // the launcher went on
	}
}
