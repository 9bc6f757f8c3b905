import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Choose an opponent, fight him through GameplayScreen and come back to the career with the result
 * applied: record, money, rank, beaten, then training and the next choice.
 */
public class CareerFightTest
{
	@Test
	public void boutWonComesBackToTheCareer() throws Exception
	{
		PlayerData saved = new PlayerData();
		saved.setStats(30, 30, 30, 30, 15, 0, 1, 2, 3, 999);
		Career.toTitle(saved);                               // as an earlier run left it
		final PlayerData options = Career.canvas().options;
		Career.enter();
		CareerScreen career = (CareerScreen) Career.waitFor(2);
		Career.tap(Career.FIRE);                             // Choose opponent
		Career.waitFor(23);
		Career.tap(Career.FIRE);                             // the first offered: Career Guy, rank 6
		Career.waitFor(2);
		assertEquals(102, ((int[]) Career.get(career, "menuOptions"))[0]);   // Fight
		assertEquals(5, options.opponentIndex);
		BoxerPair bout = ((BoxerPair[]) Career.get(career, "allOpponents"))[5];
		bout.count = 1;                                      // one round, which the knockdowns win
		Career.tap(Career.FIRE);                             // Fight

		Career.waitFor(GameplayScreen.class, 2);
		assertTrue(Career.canvas().transitionReady);
		assertSame(bout, Career.canvas().matchup);
		assertEquals("Career Guy", Career.canvas().matchup.secondBoardConfig.getText());
		final GameplayScreen fight = (GameplayScreen) Career.screen();
		ActorController opponent = BoxingCanvas.getBoxerB();
		Career.canvas().hideNotify();                        // the loop stops: the bout is played
		Thread.sleep(300);                                   // on here, 100 ms a step
		BoxingCanvas.random = new Random(3);
		Image screen = Image.createImage(Career.canvas().getWidth(), Career.canvas().getHeight());
		for (int downs = 0; fight.frameCount != 5; )
		{
			if (fight.frameCount == 2 && opponent.state < 24 && downs++ < 3)
				opponent.changeState(24);                    // three knockdowns win the round
			fight.tick(100);
			Career.canvas().paint(screen.getGraphics());
		}
		fight.handleKeys(4096, 0);                             // fire: back to the career
		Career.canvas().showNotify();
		Career.waitFor(7);                                   // won: training

		assertEquals(1, options.wins);
		assertEquals(0, options.losses);
		assertEquals(1000 + bout.level, options.purse);
		assertEquals(6, options.rank);
		assertTrue(options.hasBeaten(5));
		Career.hold(Career.RIGHT, 2500);
		Career.tap(Career.FIRE);
		Career.waitFor(2);
		assertEquals(107, ((int[]) Career.get(career, "menuOptions"))[0]);   // the next opponent
		PlayerData stored = new PlayerData();
		stored.load();
		assertEquals(1, stored.wins);
		assertEquals(40, stored.power);
		assertEquals(6, stored.rank);
	}
}
