import static org.junit.Assert.*;

import org.junit.Test;

import com.obbezo.GameMidlet;
import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** Exit in Game 2's menu asks first; confirmed, the game ends and the launcher goes on. */
public class Game2ExitTest implements LocaleCodes
{
	@Test
	public void exitConfirmedEndsTheGame() throws Exception
	{
		PlayerData earlier = new PlayerData();
		earlier.language = 1;
		earlier.firstRun = false;
		BoxingCanvas canvas = Game2.start(earlier);
		Game2.skipIntro();
		Game2.waitState(0);
		Game2.press(KEY_FIRE);
		Game2.waitState(7);
		Game2.press(KEY_RIGHT_SOFT);                // Menu
		// Up from the first item wraps to the last item, Exit.
		Game2.press(KEY_UP);                        // Exit, the last item
		Game2.press(KEY_FIRE);
		assertEquals("Quit the game?", canvas.getText((Integer) Game2.field(canvas.moreGames, "overlayTextId")));
		Game2.press(KEY_RIGHT_SOFT);                // Cancel: back to the menu
		// Cancel closes the question but leaves the menu open and the game running.
		assertFalse((Boolean) Game2.field(canvas.moreGames, "overlayShown"));
		assertTrue(canvas.moreGames.active);
		assertFalse(canvas.isStopped());

		Game2.press(KEY_FIRE);                      // Exit again
		assertEquals(16, canvas.ptr_x_);            // left soft key: Yes
		Game2.press(KEY_LEFT_SOFT);
		// Blocks until the launcher's catalogue is shown, so the asserts below see the launcher
		// after the exit.
		Phone.module(ACTION_PLAY);                  // GameState.shutdownOnce: the catalogue follows
		assertFalse(GameMidlet.instance.running);
		assertTrue(canvas.isStopped());
	}
}
