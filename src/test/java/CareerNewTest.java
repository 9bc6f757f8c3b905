import static org.junit.Assert.*;

import org.junit.Test;

/** New career: asked twice, "no" keeps the career; going through replaces record, money and stats. */
public class CareerNewTest
{
	@Test
	public void newCareerIsConfirmedThenResets() throws Exception
	{
		PlayerData saved = new PlayerData();
		saved.setStats(100, 100, 100, 100, 100, 0, 1, 2, 3, 4);
		saved.wins = 7;
		saved.losses = 2;
		saved.koWins = 3;
		saved.purse = 120000;
		saved.rankedMode = true;
		saved.unlock(3);
		Career.toTitle(saved);                               // as an earlier run left it
		PlayerData options = Career.canvas().options;
		Career.enter();
		Career.waitFor(2);
		Career.tap(Career.UP);                               // New career
		Career.tap(Career.FIRE);
		Career.waitFor(27);
		Career.tap(Career.RIGHT_SOFT);                       // No
		Career.waitFor(2);
		assertEquals(7, options.wins);
		Career.tap(Career.UP);
		Career.tap(Career.FIRE);
		Career.waitFor(27);
		Career.tap(Career.LEFT_SOFT);                        // Yes: a champion is made again
		Career.waitFor(15);
		Career.tap(Career.LEFT_SOFT);
		Career.waitFor(0);
		Career.tap(Career.LEFT_SOFT);
		Career.waitFor(1);
		Thread.sleep(200);
		assertEquals(-1, Career.canvas().ptr_x_);            // no Next while points are left
		for (int stat = 0; stat < 5; stat++)
		{
			Career.hold(Career.RIGHT, 3000);
			Career.tap(Career.DOWN);
		}
		Career.tap(Career.LEFT_SOFT);
		Career.waitFor(13);                                  // "the old career is lost": yes
		Career.tap(Career.LEFT_SOFT);
		Career.waitFor(2);

		PlayerData stored = new PlayerData();
		stored.load();
		assertEquals("Player", stored.getPlayer().getText());
		assertEquals(0, stored.wins + stored.losses + stored.koWins);
		assertEquals(1000, stored.purse);
		assertEquals(30, stored.power);
		assertEquals(15, stored.endurance);
		assertFalse(stored.rankedMode);
		assertFalse(stored.hasBeaten(3));
	}
}
