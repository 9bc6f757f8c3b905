import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.obbezo.GameMidlet;
import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** Paused by the launcher or hidden by another screen, Game 2 stops and comes back on its menu. */
public class Game2PauseTest implements LocaleCodes
{
	@Test
	public void pauseAndHideThenResume() throws Exception
	{
		PlayerData earlier = new PlayerData();
		earlier.language = 1;
		earlier.firstRun = false;
		final BoxingCanvas canvas = Game2.start(earlier);
		Game2.skipIntro();
		Game2.waitState(0);
		Game2.press(KEY_FIRE);
		Game2.waitState(7);

		MIDletAccess phone = MIDletBridge.getMIDletAccess(GameMidlet.instance);
		// The loop thread must end on pause; the wait below checks that before the resume.
		phone.pauseApp();                           // GameMidlet.pauseApp -> BoxingMIDlet.pauseApp
		assertTrue(canvas.paused);
		Phone.waitFor(() -> !((Thread) Game2.field(canvas, "game_thread_")).isAlive());
		// Resuming opens the pause menu rather than going straight back into play.
		phone.startApp();
		assertFalse(canvas.paused);
		assertTrue(canvas.moreGames.active);        // back on the pause menu
		Game2.press(KEY_RIGHT_SOFT);                // the loop runs again: Back closes it
		assertFalse(canvas.moreGames.active);

		Display display = GameMidlet.instance.getDisplay();
		// Any other displayable hides the canvas and pauses it like a launcher pause.
		display.setCurrent(new Form("Call"));       // hideNotify
		Phone.waitFor(() -> canvas.paused);
		display.setCurrent(canvas);                 // showNotify
		// The resume after showNotify comes on the loop's thread, so this waits rather than
		// asserts at once.
		Phone.waitFor(() -> canvas.moreGames.active && !canvas.paused);
		Game2.press(KEY_RIGHT_SOFT);
		assertFalse(canvas.moreGames.active);
	}
}
