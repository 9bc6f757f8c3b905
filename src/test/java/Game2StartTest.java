import static org.junit.Assert.*;

import org.junit.Test;

import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** First start of Game 2: the intro is skipped, the language list is shown and its choice kept. */
public class Game2StartTest implements LocaleCodes
{
	@Test
	public void introThenLanguageListThenTitle() throws Exception
	{
		BoxingCanvas canvas = Game2.start(null);
		Phone.waitFor(() -> (Boolean) Game2.field(canvas, "intro_active_"));
		// A key this early must neither skip the intro nor be kept for later.
		Game2.press(KEY_BACK);                      // the clear key, with no screen yet: not taken
		Game2.skipIntro();
		long skipped = System.currentTimeMillis();
		Game2.waitState(17);                        // no language saved yet: the list
		// A skip leads to the list within a second; waiting for the intro's own end would take
		// longer.
		assertTrue(System.currentTimeMillis() - skipped < 1000); // not the intro's own end at 5 s
		assertEquals("Language", canvas.getText(159));

		Game2.press(KEY_DOWN);
		Game2.press(KEY_DOWN);
		Game2.press(KEY_DOWN);
		Game2.press(KEY_FIRE);                      // Français
		Game2.waitState(0);                         // the title
		assertEquals("Appuyez sur 5", canvas.getText(140));
		PlayerData saved = new PlayerData();
		saved.load();
		// The choice is saved at once, so a fresh load sees it.
		assertEquals(3, saved.language);
	}
}
