import static org.junit.Assert.*;



import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

import org.junit.Test;

/** A career bout from the hub to its end: the result goes into the record and the hub goes on. */
public class BoutTest implements LocaleCodes {
    @Test
    public void careerBoutIsRecordedAndTheHubGoesOn() throws Exception {
        final BoxingCanvas canvas = Game2.start();
        final PlayerData record = canvas.options;
        record.setStats(30, 30, 30, 30, 15, 0, 1, 2, 3, 999);   // a champion as the hub creates one
        record.firstRun = false;
        record.inCareer = true;                                    // the title goes back to the career
        Game2.tap(KEY_FIRE);
        Phone.waitFor(() -> Game2.screen() instanceof CareerScreen && Game2.screen().running
                && Game2.screen().frameCount == 2 && !canvas.fade_active);
        Game2.tap(KEY_FIRE);                                     // choose an opponent
        Phone.waitFor(() -> Game2.screen().frameCount == 23 && !canvas.fade_active);
        Game2.tap(KEY_FIRE);
        Phone.waitFor(() -> Game2.screen().frameCount == 2);
        Game2.tap(KEY_FIRE);                                     // fight
        Phone.waitFor(() -> Game2.screen() instanceof GameplayScreen && Game2.screen().running
                && !canvas.fade_active);
        final GameplayScreen fight = (GameplayScreen) Game2.screen();
        BoxerPair bout = canvas.matchup;
        int money = record.purse;

        Game2.playOut(canvas, fight);
        boolean won = BoxingCanvas.getBoxerA().state == 32;
        boolean lost = BoxingCanvas.getBoxerB().state == 32;
        assertTrue(won || lost);
        assertEquals(won ? 1 : 0, record.wins);
        assertEquals(lost ? 1 : 0, record.losses);
        assertEquals(won, record.canTrain);
        assertTrue(record.boutPlayed);                             // the match is played
        assertTrue(record.skillLevels[0][1] > 0);                // the player's jabs are counted
        assertEquals(won, record.hasBeaten(record.opponentIndex));
        assertEquals(won ? money + bout.level : money, record.purse);   // the purse goes to a win

        fight.handleKeys(4096, 0);                                 // fire: on to the hub
        canvas.showNotify();
        Phone.waitFor(() -> Game2.screen() instanceof CareerScreen && Game2.screen().running);
        Phone.waitFor(() -> Game2.screen().frameCount == (won ? 7 : 2));   // a win earns training
    }
}
