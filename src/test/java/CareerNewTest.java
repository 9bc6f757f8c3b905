import static org.junit.Assert.*;

import org.junit.Test;

/** New career: asked twice, "no" keeps the career; going through replaces record, money and stats. */
public class CareerNewTest
{
	@Test
	public void newCareerIsConfirmedThenResets() throws Exception
	{
		Career.toTitle();
		PlayerData options = Career.canvas().options;
		options.setStats(100, 100, 100, 100, 100, 0, 1, 2, 3, 4);
		options.kills = 7;
		options.deaths = 2;
		options.hits = 3;
		options.timer = 120000;
		options.rankedMode = true;
		options.unlock(3);
		Career.enter();
		Career.waitFor(2);
		Career.tap(Career.UP);                               // New career
		Career.tap(Career.FIRE);
		Career.waitFor(27);
		Career.tap(Career.RIGHT_SOFT);                       // No
		Career.waitFor(2);
		assertEquals(7, options.kills);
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

		PlayerData saved = new PlayerData();
		saved.load();
		assertEquals("Player", saved.getPlayer().getText());
		assertEquals(0, saved.kills + saved.deaths + saved.hits);
		assertEquals(1000, saved.timer);
		assertEquals(30, saved.health);
		assertEquals(15, saved.defense);
		assertFalse(saved.rankedMode);
		assertFalse(saved.hasBeaten(3));
	}
}
