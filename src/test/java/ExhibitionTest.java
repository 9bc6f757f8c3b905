import static org.junit.Assert.*;



import com.obbezo.LocaleCodes;
import com.obbezo.Phone;

import org.junit.Test;

/** An exhibition from the title: two boxers picked, a bout to its end, the result, the title, a rematch. */
public class ExhibitionTest implements LocaleCodes {
    @Test
    public void exhibitionBoutShowsItsResultAndTheTitleOffersTheRematch() throws Exception {
        final BoxingCanvas canvas = Game2.start();
        final PlayerData record = canvas.options;
        record.firstRun = false;                                 // the tutorial was seen
        Game2.tap(KEY_FIRE);
        Game2.waitState(7);                                      // choose boxer 1
        final CarSelectScreen select = (CarSelectScreen) Game2.screen();
        Phone.waitFor(() -> Game2.field(select, "leftCar") != null);
        hit(-4);                                            // right: the next boxer
        assertEquals(8, Game2.field(select, "leftIndex"));       // 7 is boxer 2's: passed over
        Phone.waitFor(() -> Game2.field(select, "leftCar") != null);
        hit(KEY_FIRE);
        Game2.waitState(9);                                      // choose boxer 2
        hit(KEY_FIRE);
        Phone.waitFor(() -> Game2.screen() instanceof GameplayScreen && Game2.screen().running
                && !canvas.fade_active);
        final GameplayScreen fight = (GameplayScreen) Game2.screen();
        BoxerPair bout = canvas.matchup;
        PlayerData saved = new PlayerData();
        saved.load();
        assertEquals(8, saved.leftIndex);                        // the picks are kept for a rematch
        assertEquals(7, saved.rightIndex);

        Game2.playOut(canvas, fight);
        assertEquals(0, record.wins + record.losses);           // an exhibition is no career bout
        fight.handleKeys(4096, 0);                                 // fire: on to the result
        canvas.showNotify();
        Game2.waitState(10);
        assertEquals(8, Game2.field(Game2.screen(), "leftIndex"));   // red and blue corner shown
        assertEquals(7, Game2.field(Game2.screen(), "rightIndex"));

        hit(KEY_FIRE);                                   // back to the title
        Game2.waitState(0);
        hit(KEY_FIRE);                                   // the same two again
        Phone.waitFor(() -> Game2.screen() instanceof GameplayScreen && Game2.screen().running);
        assertEquals(bout.boardConfig.getLabel(), canvas.matchup.boardConfig.getLabel());
        assertEquals(bout.secondBoardConfig.getLabel(), canvas.matchup.secondBoardConfig.getLabel());
    }

    /** A key pressed on one frame and let go on the next, as a player taps it. */
    static void hit(int keyCode) throws Exception {
        Game2.press(keyCode);
        Game2.release(keyCode);
    }
}
