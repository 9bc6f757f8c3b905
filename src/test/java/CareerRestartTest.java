import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

/** A career saved in "gamedata" is read back when the game starts again: hub, statistics, rankings. */
public class CareerRestartTest
{
	@Test
	public void savedCareerIsShownAfterARestart() throws Exception
	{
		Career.toTitle();
		PlayerData options = Career.canvas().options;
		options.setStats(60, 50, 40, 30, 20, 0, 1, 2, 3, 999);
		options.playerName = "ANA\0\0\0\0\0\0\0".toCharArray();
		options.rankedMode = true;
		options.rank = 5;
		options.kills = 4;
		options.deaths = 1;
		options.hits = 2;
		options.timer = 51000;
		options.skillLevels[0] = new int[] {7, 9, 30};       // jabs: 7 of 9 landed
		options.unlock(3);
		options.save();
		options = Career.canvas().options = new PlayerData();
		options.load();                                      // as the game does when it starts
		Career.enter();
		CareerScreen career = (CareerScreen) Career.waitFor(2);
		assertEquals("ANA", ((LabeledText) Career.get(career, "ownPlayer")).getText());
		assertEquals(4, options.kills);
		assertEquals(51000, options.timer);

		Career.tap(Career.DOWN);
		Career.tap(Career.FIRE);                             // Statistics
		Career.waitFor(4);
		Method stat = CareerScreen.class.getDeclaredMethod("getStat", int.class, int.class);
		stat.setAccessible(true);
		assertEquals(7, stat.invoke(career, 0, 0));
		assertEquals(9, stat.invoke(career, 0, 1));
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
