import static org.junit.Assert.*;

import org.junit.Test;

/** Train after a bout won: 10 points, at most 10 a stat, no stat past 100; after a loss, none. */
public class CareerTrainTest
{
	@Test
	public void trainingAddsTenPointsWithinTheCaps() throws Exception
	{
		PlayerData saved = new PlayerData();
		saved.setStats(50, 95, 20, 30, 40, 0, 1, 2, 3, 999);
		saved.opponentChosen = true;                               // a bout fought, and won
		saved.opponentIndex = 4;
		saved.boutPlayed = true;
		saved.canTrain = true;
		Career.toTitle(saved);                               // as an earlier run left it
		PlayerData options = Career.canvas().options;
		Career.enter();
		CareerScreen career = (CareerScreen) Career.waitFor(2);
		assertEquals(108, ((int[]) Career.get(career, "menuOptions"))[0]);   // Train
		Career.tap(Career.FIRE);
		Career.waitFor(7);
		Career.tap(Career.DOWN);
		Career.hold(Career.RIGHT, 2500);                     // stamina 95 takes 5
		Career.tap(Career.UP);
		Career.hold(Career.RIGHT, 2500);                     // power takes the other 5
		assertArrayEquals(new short[] {5, 5, 0, 0, 0}, (short[]) Career.get(career, "allocatedPoints"));
		Career.tap(Career.FIRE);
		Career.waitFor(2);

		PlayerData stored = new PlayerData();
		stored.load();
		assertEquals(55, stored.power);
		assertEquals(100, stored.stamina);
		assertEquals(20, stored.speed);
		assertFalse(stored.opponentChosen || stored.boutPlayed);       // choose the next opponent
		assertEquals(-1, stored.opponentIndex);
		assertEquals(107, ((int[]) Career.get(career, "menuOptions"))[0]);

		options.opponentChosen = options.boutPlayed = true;          // a bout lost: no training
		options.opponentIndex = 3;
		options.canTrain = false;
		synchronized (Career.canvas())
		{
			Career.canvas().changeScreen(6, 7);              // as the fight leaves
		}
		career = (CareerScreen) Career.waitFor(2);
		assertFalse(options.opponentChosen || options.boutPlayed);
		assertEquals(107, ((int[]) Career.get(career, "menuOptions"))[0]);
		assertEquals(55, options.power);
	}
}
