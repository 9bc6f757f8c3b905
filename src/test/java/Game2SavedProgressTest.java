import static org.junit.Assert.*;

import org.junit.Test;

import com.obbezo.LocaleCodes;

/** Progress an earlier run left in "gamedata" is what the next start of Game 2 goes on from. */
public class Game2SavedProgressTest implements LocaleCodes
{
	@Test
	public void nextStartKeepsLanguageOptionsAndProgress() throws Exception
	{
		PlayerData earlier = new PlayerData();
		earlier.language = 3;                         // Français chosen
		earlier.soundEnabled = false;
		// With firstRun false, Fire on the title goes to choosing a boxer, not to the tutorial.
		earlier.firstRun = false;                   // the tutorial was offered
		BoxingCanvas canvas = Game2.start(earlier);
		Game2.skipIntro();
		Game2.waitState(0);                         // the title, no language list
		// The French text is only there if the saved language 3 was loaded at start.
		assertEquals("Appuyez sur 5", canvas.getText(140));
		assertFalse(canvas.options.soundEnabled);

		Game2.press(KEY_FIRE);
		Game2.waitState(7);                         // exhibition: choose boxer 1, not the tutorial
	}
}
