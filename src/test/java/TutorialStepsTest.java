import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** What each of the tutorial's 20 steps waits for before the drill moves on (MenuScreen.canAdvance). */
public class TutorialStepsTest
{
	private final MenuScreen tutorial = new MenuScreen(null);
	private final ActorController player = new ActorController(-1, null);

	private void set(String name, Object value) throws Exception
	{
		Field f = MenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(tutorial, value);
	}

	/**
	 * canAdvance is private, so it is reached by reflection after the player and the step index
	 * are set.
	 */
	private boolean canAdvance(int step) throws Exception
	{
		set("primaryBoard", player);
		set("stageIndex", step);
		Method m = MenuScreen.class.getDeclaredMethod("canAdvance");
		m.setAccessible(true);
		return (Boolean) m.invoke(tutorial);
	}

	@Test
	public void punchStepsWaitForALandedPunchOfTheirKindInThisStep() throws Exception
	{
		// step -> move-stat row: jab, body jab, hook, uppercut, body hook, body uppercut
		int[][] steps = {{0, 0}, {2, 3}, {7, 1}, {8, 2}, {9, 4}, {10, 5}};
		for (int[] s : steps)
		{
			assertEquals(false, canAdvance(s[0]));
			player.addMoveStat(s[1], 1, 1);                // thrown only
			assertEquals(false, canAdvance(s[0]));
			player.addMoveStat(s[1], 0, 1);                // landed
			// A landed punch is not enough while the player is still in state 10; the step waits
			// for state 0.
			player.state = 10;                             // still punching
			assertEquals(false, canAdvance(s[0]));
			player.state = 0;
			assertEquals(true, canAdvance(s[0]));
			player.clearRecentStats();                     // the next step starts: earlier hits do not count
			assertEquals(false, canAdvance(s[0]));
		}
		// Step indices 1 and 3 are the second and fourth steps; a comboIndex of 3 is one punch
		// short.
		player.comboIndex = 3;                             // steps 2 and 4: four punches in a row
		assertEquals(false, canAdvance(1));
		player.comboIndex = 4;
		assertEquals(true, canAdvance(3));
	}

	@Test
	public void countedStepsWaitUntilTheMoveIsOver() throws Exception
	{
		// step -> counter, its "in the move" flag, count needed
		Object[][] steps = {{4, "chain", 1}, {5, "chain", 1}, {6, "chain", 10}, {11, "spin", 1}, {16, "spin", 1},
				{17, "slide", 1}, {19, "drop", 1}};
		for (Object[] s : steps)
		{
			// For each row: one short fails, the full count while the move is active fails, and
			// the full count once it is over passes.
			int step = (Integer) s[0], needed = (Integer) s[2];
			set(s[1] + "Count", needed - 1);
			set(s[1] + "Active", false);
			assertEquals(false, canAdvance(step));
			set(s[1] + "Count", needed);
			set(s[1] + "Active", true);                    // e.g. the block is still going on
			assertEquals(false, canAdvance(step));
			set(s[1] + "Active", false);
			assertEquals(true, canAdvance(step));
			set(s[1] + "Count", 0);
		}
		// Unlike the other counters, the press counter passes while its move is still active.
		assertEquals(false, canAdvance(18));               // the taunt counts as soon as it starts
		set("pressCount", 1);
		set("pressActive", true);
		assertEquals(true, canAdvance(18));
	}
}
