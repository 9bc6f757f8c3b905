/*
 * Saves a career in world-ranking mode, starts the game with it from the launcher, and checks that
 * the career hub shows its name, record and purse. It then opens the statistics page and reads the
 * private getStat through reflection. Last it opens the rankings, whose fifteen-boxer table skips
 * the player's own rank.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** A career saved in "gamedata" is read back when the game starts again: hub, statistics, rankings. */
public class CareerRestartTest
{
	@Test
	public void savedCareerIsShownAfterARestart() throws Exception
	{
		PlayerData saved = new PlayerData();
		saved.setStats(60, 50, 40, 30, 20, 0, 1, 2, 3, 999);
		// The name is padded with NUL characters to ten; the hub shows only "ANA".
		saved.playerName = "ANA\0\0\0\0\0\0\0".toCharArray();
		saved.rankedMode = true;
		saved.rank = 5;
		saved.wins = 4;
		saved.losses = 1;
		saved.koWins = 2;
		saved.purse = 51000;
		saved.skillLevels[0] = new int[] {7, 9, 30};         // jabs: 7 of 9 landed
		saved.unlock(3);
		Career.toTitle(saved);                               // as an earlier run left it
		PlayerData options = Career.canvas().options;
		Career.enter();
		CareerScreen career = (CareerScreen) Career.waitFor(2);
		assertEquals("ANA", ((LabeledText) Career.get(career, "ownPlayer")).getText());
		assertEquals(4, options.wins);
		assertEquals(51000, options.purse);

		Career.tap(Career.DOWN);
		Career.tap(Career.FIRE);                             // Statistics
		Career.waitFor(4);
		// getStat is private, so it is looked up by its parameter types and opened with
		// setAccessible before each invoke.
		Method stat = CareerScreen.class.getDeclaredMethod("getStat", int.class, int.class);
		stat.setAccessible(true);
		assertEquals(7, stat.invoke(career, 0, 0));
		assertEquals(9, stat.invoke(career, 0, 1));
		// 77 is 7 of 9 as a whole percentage, rounded down from 77.8.
		assertEquals(77, stat.invoke(career, 0, 4));
		Career.tap(Career.LEFT_SOFT);                        // OK
		Career.waitFor(2);
		Career.tap(Career.DOWN, 2);
		Career.tap(Career.FIRE);                             // Rankings
		Career.waitFor(14);
		BoxerPair[] table = (BoxerPair[]) Career.get(career, "allOpponents");
		assertEquals(15, table.length);
		assertEquals(4, table[3].rank);
		assertEquals(6, table[4].rank);                      // 5 is the player's
		assertTrue(options.hasBeaten(3));
	}
}
