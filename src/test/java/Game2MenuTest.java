import static org.junit.Assert.*;

import org.junit.Test;

import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/** The in-game menu: options saved, help pages scrolled, about's version, the more-games page. */
public class Game2MenuTest implements LocaleCodes
{
	/**
	 * Static so open() can reach the menu.
	 */
	static Menu menu;

	@Test
	public void optionsHelpAboutMoreGames() throws Exception
	{
		PlayerData earlier = new PlayerData();
		earlier.language = 1;
		earlier.firstRun = false;
		// The JAD override is read back as the About page's version.
		BoxingCanvas canvas = Game2.start(earlier, "Game2-MIDlet-Version: 2.3.4");
		menu = canvas.moreGames;
		Game2.skipIntro();
		Game2.waitState(0);
		Game2.press(KEY_FIRE);
		Game2.waitState(7);                         // choose boxer 1; right soft key: Menu
		Game2.press(KEY_RIGHT_SOFT);
		assertTrue(menu.active);

		open(3, 1);                                 // Options
		Game2.press(KEY_FIRE);                      // Sound: Off
		Game2.press(KEY_DOWN);
		Game2.press(KEY_FIRE);                      // Vibration: Off
		Game2.press(KEY_RIGHT_SOFT);                // Back saves them
		assertEquals(0, Game2.field(menu, "state"));
		PlayerData saved = new PlayerData();
		// A new PlayerData loaded from the record store shows what Back wrote.
		saved.load();
		assertFalse(saved.soundEnabled);
		assertFalse(saved.vibrationEnabled);

		open(4, 3);                                 // Help
		Game2.press(KEY_FIRE);                      // Controls
		assertEquals(5, Game2.field(menu, "state"));
		// The key is pressed but not released, so it stays held and the page keeps scrolling.
		Game2.press(KEY_DOWN);                      // held: the page scrolls
		Phone.waitFor(() -> (Integer) Game2.field(menu, "scroll") > 0);
		Game2.release(KEY_DOWN);
		Game2.press(KEY_LEFT_SOFT);                 // OK
		Game2.press(KEY_RIGHT_SOFT);                // Back
		assertEquals(0, Game2.field(menu, "state"));

		open(5, 4);                                 // About
		assertEquals("2.3.4", Game2.field(menu, "version")); // painted as "v2.3.4"
		Game2.press(KEY_LEFT_SOFT);

		open(6, 2);                                 // More games (Game2-MoreGames_Impl: static)
		assertEquals(139, Game2.field(menu, "overlayTextId"));
		Game2.press(KEY_RIGHT_SOFT);
		assertEquals(0, Game2.field(menu, "state"));
	}

	/** From the top of the menu, down to the item at this row, and fire: that page opens. */
	static void open(int row, int page) throws Exception
	{
		for (int i = 0; i < row; i++)
			Game2.press(KEY_DOWN);
		Game2.press(KEY_FIRE);
		assertEquals(page, Game2.field(menu, "state"));
	}
}
