import static org.junit.Assert.*;

import org.junit.Test;

/** Create a champion: name, look, 135 stat points (at most 30 a stat), confirm; the career is saved. */
public class CareerCreateTest
{
	@Test
	public void championIsCreatedAndSaved() throws Exception
	{
		CareerScreen career = Career.start();
		assertEquals("Player", Career.get(career, "playerName"));
		Career.tap(Career.DOWN, 3);
		Career.tap(Career.FIRE);                             // Clear
		assertEquals("", Career.get(career, "playerName"));
		assertEquals(-1, Career.canvas().ptr_x_);            // an empty name has no Next
		Career.tap(Career.UP);
		Career.tap(Career.RIGHT, 8);
		Career.tap(Career.FIRE);                             // a space never starts a name
		assertEquals("", Career.get(career, "playerName"));
		Career.tap(Career.UP, 2);
		Career.tap(Career.FIRE);                             // I
		Career.tap(Career.DOWN, 2);
		Career.tap(Career.FIRE);                             // space
		Career.tap(Career.UP, 2);
		Career.tap(Career.FIRE, 9);                          // eight more fill the 10 characters
		assertEquals("I IIIIIIII", Career.get(career, "playerName"));
		Career.tap(Career.CLEAR);                            // the clear key deletes one
		assertEquals("I IIIIIII", Career.get(career, "playerName"));

		Career.tap(Career.LEFT_SOFT);                        // Next: the look
		Career.waitFor(0);
		Career.tap(Career.UP);
		Career.tap(Career.RIGHT, 2);                         // boots 2
		Career.tap(Career.UP);
		Career.tap(Career.LEFT);                             // shorts 5
		Career.tap(Career.UP);
		Career.tap(Career.RIGHT);                            // gloves 1
		Career.tap(Career.UP);
		Career.tap(Career.RIGHT, 3);                         // skin 3
		Career.tap(Career.LEFT_SOFT);                        // Next: the points
		Career.waitFor(1);
		for (int stat = 0; stat < 5; stat++)
		{
			Career.hold(Career.RIGHT, 3000);                 // steps of 10 after half a second
			Career.tap(Career.DOWN);
		}
		assertArrayEquals(new short[] {30, 30, 30, 30, 15}, (short[]) Career.get(career, "allocatedPoints"));
		assertEquals((short) 0, Career.get(career, "pointsLeft"));
		Career.tap(Career.LEFT_SOFT);                        // Next: "start your career?"
		Career.waitFor(13);
		Career.tap(Career.LEFT_SOFT);                        // Yes
		Career.waitFor(2);

		PlayerData saved = new PlayerData();
		saved.load();
		assertTrue(saved.hasProfile);
		assertEquals("I IIIIIII", saved.getPlayer().getText());
		assertEquals(9, saved.nameLength);
		assertEquals(30, saved.power);
		assertEquals(30, saved.stamina);
		assertEquals(30, saved.speed);
		assertEquals(30, saved.defense);
		assertEquals(15, saved.endurance);
		assertEquals(3, saved.skinColor);
		assertEquals(1, saved.glovesColor);
		assertEquals(5, saved.shortsColor);
		assertEquals(2, saved.bootsColor);
		assertEquals(1000, saved.purse);
		assertEquals(0, saved.wins + saved.losses + saved.koWins);
	}
}
