import static org.junit.Assert.*;

import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

import org.junit.Test;

import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

/**
 * A new player's first Game 2: the title leads to the tutorial, each step's text asks for a move,
 * the move done against Career Guy shows the next step, and after the last one 5 leaves for the
 * boxer select.
 */
public class TutorialDrillTest implements LocaleCodes
{
	private static int text()
	{
		return BoxingCanvas.getInstance().last_dyn_txt_pos_;  // the text id shown at the top
	}

	private static void tap(int key) throws Exception
	{
		Game2.press(key);
		Game2.release(key);
	}

	@Test
	public void drillFromTheTitleToTheBoxerSelect() throws Exception
	{
		Game2.start();                                  // the title
		assertTrue(BoxingCanvas.getInstance().options.firstRun);
		// Waits until the tutorial runs with text 13 and the fade is over before any key is sent.
		tap(KEY_FIRE);                                  // a new player goes to the tutorial
		Phone.waitFor(() -> Game2.screen() instanceof MenuScreen && Game2.screen().running && text() == 13
				&& !BoxingCanvas.getInstance().fade_active);
		final MenuScreen tutorial = (MenuScreen) Game2.screen();
		assertFalse(BoxingCanvas.getInstance().options.firstRun);
		for (Image2D impact : (Image2D[]) Game2.field(tutorial, "frames"))
			assertNotNull(impact);                      // punchimpact01-04 through Loader
		final Sprite3D impact = (Sprite3D) Game2.field(tutorial, "cursorSprite");

		tap('5');                                       // the intro's "press 5 to start"
		Phone.waitFor(() -> text() == 78);              // step 1: a jab
		final ActorController player = BoxingCanvas.getBoxerA(), guy = BoxingCanvas.getBoxerB();
		tap('3');                                       // a hook is not a jab
		// Waiting for state 0 lets the hook finish before the check that the step did not move on.
		Phone.waitFor(() -> player.state == 0);
		assertEquals(78, text());
		boolean impactShown = false;
		// A five-minute cap on the whole drill; the failure names the text it stuck at.
		long end = System.currentTimeMillis() + 300000;
		while (text() != 100)
		{
			assertTrue("stuck at text " + text(), System.currentTimeMillis() < end);
			// The impact sprite may show only briefly, so it is sampled on every pass and the
			// results are ORed.
			impactShown |= impact.isRenderingEnabled();
			// States 0 to 3 count as idle; 0 and 2 are the high guard, 1 and 3 the low one.
			boolean idle = player.state <= 3, high = player.state == 0 || player.state == 2;
			int t = text();
			if (idle && (t == 78 || t == 79))           // jabs from the high guard
				tap(high ? '5' : '2');
			else if (idle && (t == 80 || t == 81))      // body jabs from the low guard
				tap(high ? '8' : '5');
			else if (idle && (t == 83 || t == 82) && high == (t == 83))
				tap(high ? '8' : '2');                  // wait in the low, then the high guard
			else if (idle && t == 84 && guy.actionRequest.dirty && high != guy.actionRequest.grounded)
				tap(high ? '8' : '2');                  // the guard his punch needs
			else if (idle && t >= 85 && t <= 88)
				tap("3197".charAt(t - 85));             // hook, uppercut, body hook, body uppercut
			else if (idle && t >= 90 && t <= 95)
			{
				// Even steps want the high guard and odd steps the low one.
				boolean wantHigh = t % 2 == 0;          // parries: he throws high and low punches in turn
				// Before step 92 a punch counts as coming once he has been in state 0 or 1 for
				// more than 100; from step 92 on, while he is in states 44 to 47.
				boolean coming = t < 92 ? guy.state <= 1 && guy.stateTime > 100 : guy.state >= 44 && guy.state <= 47;
				if (high != wantHigh || coming)
					tap(wantHigh ? '2' : '8');
				// Already in the right guard as a punch comes: waits 300 ms so the loop does not
				// press again in the meantime.
				if (high == wantHigh && coming)
					Thread.sleep(300);
			}
			else if (idle && t >= 96 && t <= 98)
				tap("0#*".charAt(t - 96));              // clinch, feint, taunt
			// Polls every 20 ms.
			Thread.sleep(20);
		}
		assertTrue(impactShown);

		tap('5');                                       // "Tutorial complete! Press 5 to leave."
		Game2.waitState(7);
	}
}
