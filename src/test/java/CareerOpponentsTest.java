import static org.junit.Assert.*;

import org.junit.Test;

/** The opponents each career mode offers, from the roster (boxerstats.stats), and their bouts. */
public class CareerOpponentsTest
{
	static CareerScreen career;

	@Test
	public void candidatesFollowTheModeAndRank() throws Exception
	{
		PlayerData saved = new PlayerData();
		saved.setStats(30, 30, 30, 30, 15, 0, 1, 2, 3, 999);
		Career.toTitle(saved);                               // as an earlier run left it
		PlayerData options = Career.canvas().options;
		Career.enter();
		career = (CareerScreen) Career.waitFor(2);

		// contender: the last six of the roster, two bouts above the player's rank
		BoxerPair[] all = table();
		assertEquals(6, all.length);
		assertEquals(7, options.rank);
		assertEquals("Boxer16", all[0].secondBoardConfig.getText());
		assertTrue(all[0].isReady());                        // the contender title bout: 8 rounds
		assertEquals(8, all[0].count);
		assertEquals(4, all[1].count);
		assertEquals(1000, all[5].level);
		assertArrayEquals(new int[] {5, 4}, candidates());
		options.rank = 2;
		assertArrayEquals(new int[] {0}, candidates());

		// world ranking: fifteen boxers, three bouts above
		options.rankedMode = true;
		options.rank = 999;
		all = table();
		assertEquals(15, all.length);
		assertArrayEquals(new int[] {14, 13, 12}, candidates());
		assertEquals(16, options.rank);
		options.rank = 5;
		all = table();
		assertEquals(4, all[3].rank);
		assertEquals(6, all[4].rank);                        // the player's rank is skipped
		assertArrayEquals(new int[] {3, 2, 1}, candidates());
		assertEquals(500000, all[0].level);

		// ladder: the ten best, one at a time from the tenth up
		options.ladderMode = true;
		options.clearUnlocks();
		options.unlock(9);
		options.unlock(8);
		all = table();
		assertEquals(10, all.length);
		assertEquals(4, all[0].kind);
		assertArrayEquals(new int[] {7}, candidates());
		all = table();                                       // built again: each stat raised once
		for (int m = 0; m < 10; m++)
			assertEquals(Math.min(100, BoxingCanvas.settingsStore.get(m).speed * (120 - m) / 100),
					all[m].secondBoardConfig.speed);
		for (int k = 0; k < 8; k++)
			options.unlock(k);                               // all ten beaten: the top one again
		assertArrayEquals(new int[] {0}, candidates());
		assertSame(all[0], ((BoxerPair[]) Career.get(career, "candidateList"))[0]);

		// free: anyone of the roster
		options.freeMode = true;
		all = table();
		assertEquals(BoxingCanvas.settingsStore.count(), all.length);
		assertEquals(all.length, candidates().length);
	}

	static BoxerPair[] table() throws Exception
	{
		career.buildOpponents();
		return (BoxerPair[]) Career.get(career, "allOpponents");
	}

	static int[] candidates() throws Exception
	{
		career.buildCandidates();
		return (int[]) Career.get(career, "filteredIndices");
	}
}
