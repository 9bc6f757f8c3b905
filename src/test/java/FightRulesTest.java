import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a bout rests on, played by ActorController and GameplayScreen on Game 2's canvas.
 * The canvas loop is stopped as a phone stops it (hideNotify), and each test steps a fight of
 * its own 100 ms at a time.
 */
public class FightRulesTest {
    private static BoxingCanvas canvas;
    private GameplayScreen fight;
    private ActorController red;
    private ActorController blue;

    @BeforeClass
    public static void startGame2() throws Exception {
        canvas = Game2.start();
        // Stops the canvas's own loop so only this test advances the fight; the 300 ms wait gives
        // the loop thread time to leave its frame.
        canvas.hideNotify();
        Thread.sleep(300);
    }

    /** An exhibition of two roster boxers, stepped until the first round's bell has gone. */
    private void fight(int rounds) {
        LabeledText a = BoxingCanvas.settingsStore.get(6);
        LabeledText b = BoxingCanvas.settingsStore.get(7);
        // The two boxers are found in configStore by the texts of settings 6 and 7; the fight
        // lasts the given number of rounds.
        canvas.matchup = new BoxerPair(0, BoxingCanvas.configStore.indexOf(a.getText()), null, a,
                BoxingCanvas.configStore.indexOf(b.getText()), null, b, 0, 0, 0, false, 0, 0, rounds);
        canvas.transitionReady = false;
        fight = new GameplayScreen();
        fight.onStart();
        // Frame count 2 is the fighting state. The test has no cap here, so a fight that never
        // reaches it hangs the test.
        while (fight.frameCount != 2)
            fight.tick(100);
        red = BoxingCanvas.getBoxerA();
        blue = BoxingCanvas.getBoxerB();
    }

    @Before
    public void seed() {
        // Reseeded before every test so the boxers' random rolls repeat; a test that needs other
        // rolls reseeds after fight().
        BoxingCanvas.random = new Random(7);
    }

    @After
    public void leave() {
        // Every test must call fight() first, or fight is still null here.
        fight.onDestroy();
    }

    /** Red two units from blue, both facing each other: inside any punch's reach. */
    private void closeIn() {
        // 131072 is 2 × 65536, two units, with 65536 per unit as in the clinch test's positions.
        red.setPosition(blue.getX() - 131072, blue.getZ());
        // Facing is recomputed from the new positions; without this the boxers keep the facing
        // they had before the move.
        red.updateTrackingOffset();
        blue.updateTrackingOffset();
    }

    /** Steps red's punch until it lands on blue's guard; returns the guard it took. */
    private int punch(int kind) {
        int before = blue.getGuardSurplus();
        red.startAttack((byte) kind, red.getMoveRange(), true);
        // At most 200 steps of 20 ms, 4 s; a punch that never reaches the guard returns 0.
        for (int i = 0; i < 200 && blue.getGuardSurplus() == before; i++)
            red.update(20);
        return before - blue.getGuardSurplus();
    }

    private void settle() {
        // 100 steps of 20 ms, 2 s, for both boxers to finish what they are doing before the next
        // exchange.
        for (int i = 0; i < 100; i++) {
            red.update(20);
            blue.update(20);
        }
    }

    @Test
    public void aBlockedPunchWearsTheGuardLessThanOneThatLands() {
        fight(1);
        closeIn();
        blue.setStanceForward();                     // high guard against a jab to the head
        int blocked = punch(0);
        int radius = red.actionRequest.radius;
        assertEquals(2, blue.state);                 // the block
        // A block takes some guard, but never more than half the punch's radius.
        assertTrue(blocked > 0 && blocked <= radius / 2);

        settle();
        closeIn();
        blue.setStanceBack();                        // low guard leaves the head open
        int landed = punch(0);
        // An unblocked punch takes its whole radius from the guard.
        assertEquals(red.actionRequest.radius, landed);
        assertEquals(18, blue.state);                // hit high while guarding low
    }

    @Test
    public void aBlockThatBreaksTheGuardStunsTheBoxer() {
        fight(1);
        closeIn();
        blue.setStanceForward();
        UnitProfile hook = new UnitProfile();
        hook.configure((byte) 6, (short) 0);
        // Ten times the guard left, so the blow is well past what the guard can take.
        hook.setRadius(blue.getGuardSurplus() * 10);
        // true means the blow was blocked; floorBlue's blows to an open head return false.
        assertTrue(blue.handleIncomingAttack(hook)); // blocked, yet the guard is down to 50
        assertEquals(0, blue.getGuardSurplus());
        assertEquals(39, blue.state);                // stunned, not the plain block
    }

    /** Both boxers stepped 20 ms at a time. */
    private void step() {
        red.update(20);
        blue.update(20);
    }

    @Test
    public void aClinchPushEndsAfterASecondAndSteppingBackCurvesAway() {
        fight(1);
        // -655360 is -10 units and -524288 is -8 units, so blue stands two units ahead of red.
        red.setPosition(-655360, 0);                 // red by his ropes, blue two units ahead
        blue.setPosition(-524288, 0);
        blue.updateTrackingOffset();
        red.startClinch();
        // Up to 4 s for the clinch to reach its push state, 55.
        for (int i = 0; i < 200 && red.state != 55; i++)
            step();
        long pushed = 0;
        // pushed counts milliseconds in 20 ms steps, capped at 5 s so a push that never ends still
        // fails the test.
        for (; pushed < 5000 && red.state == 55; pushed += 20)
            step();
        assertEquals(57, red.state);
        // 1100 allows the one second plus a few frames of slack.
        assertTrue(pushed <= 1100);                  // far from the ropes: the second ends it

        closeIn();                                   // red faces blue along x
        int x = red.getX();
        // One unit backwards. 58982 is about 0.9 × 65536, so at least 90% of the step must go
        // along x.
        red.moveBy(-65536);
        assertTrue(x - red.getX() > 58982);          // backs off along x, curving a little
    }

    @Test
    public void aBoxerSteppingInForAHookStopsInItsRangeAndThrowsIt() {
        fight(1);
        // The idle rolls in this test rest on this seed; another seed may not pick the hook.
        BoxingCanvas.random = new Random(2);         // blue's idle rolls pick a hook from afar
        for (int i = 0; i < 100 && !blue.actionRequest.dirty; i++) {
            blue.handleCommand(6, 20);
            step();
            assertTrue(blue.state != 22 && blue.state != 23);   // no step back to find its range
        }
        assertEquals(8, blue.actionRequest.kind);
    }

    @Test
    public void aChargedPunchCostsEnergyThatComesBackUpToALowerCeiling() {
        fight(1);
        closeIn();
        int full = red.getMaxEnergy();
        assertEquals(full, red.energy);

        // false leaves the jab uncharged.
        red.startAttack((byte) 0, red.getMoveRange(), false);   // an uncharged jab is free
        settle();
        assertEquals(full, red.energy);

        closeIn();
        blue.setStanceBack();
        punch(0);
        assertTrue(red.energy < full);
        assertTrue(red.energyTarget < full);          // a landed punch lowers the ceiling
        int spent = red.energy;
        red.update(20);
        red.update(20);
        settle();
        assertTrue(red.energy > spent);
        assertEquals(red.energyTarget, red.energy);   // back up to the ceiling, not beyond

        // A new round refills the energy to the full maximum, not just to the lowered ceiling.
        red.resetForRound();
        assertEquals(full, red.energy);
    }

    /** Two heavy blows to blue's head: the first leaves him stunned, the second floors him. */
    private void floorBlue(int first, int second) {
        blue.setStanceBack();
        UnitProfile blow = new UnitProfile();
        // The stance is low, so this blow to the head always goes unblocked.
        blow.configure((byte) 7, (short) 0);
        blow.setRadius(first);
        assertFalse(blue.handleIncomingAttack(blow));
        assertEquals(0, blue.getGuardSurplus());
        blow.setRadius(second);
        assertFalse(blue.handleIncomingAttack(blow));
        assertEquals(24, blue.state);
    }

    @Test
    public void aKnockdownStartsTheCountAndTenCountsHimOut() {
        fight(2);
        // Both blows are heavy enough to floor blue no matter how much guard he has left.
        floorBlue(5000, 5000);
        fight.tick(100);
        assertEquals(3, fight.frameCount);
        long counted = 0;
        while (fight.frameCount == 3) {
            fight.tick(100);
            counted += 100;
        }
        // At 100 ms a tick the count must last at least ten seconds and end within the eleventh.
        assertTrue(counted >= 10000 && counted < 11000);
        assertEquals(5, fight.frameCount);           // knockout: the bout is over
        assertEquals(32, red.state);                 // the winner's celebration
    }

    @Test
    public void aBoxerWhoBeatsTheCountFightsOn() {
        fight(2);
        // The first blow is exactly the guard left, emptying it; the light second blow floors him,
        // and he gets up before ten.
        floorBlue(blue.getGuardSurplus(), 50);
        fight.tick(100);
        assertEquals(3, fight.frameCount);
        long counted = 0;
        while (fight.frameCount == 3) {
            fight.tick(100);
            counted += 100;
        }
        assertTrue(counted < 10000);
        assertEquals(2, fight.frameCount);
        assertTrue(blue.state == 0 || blue.state == 1);
        assertEquals(1, blue.strikeCount);           // the knockdown counts against his round
    }

    @Test
    public void theRoundEndsWhenItsMinuteOfFightingIsUpAndTheNextStartsFresh() {
        fight(2);
        long fought = 0;
        // Count ticks (state 3) are not added to fought, so the minute is fighting time only.
        while (fight.frameCount == 2 || fight.frameCount == 3) {
            if (fight.frameCount == 2)
                fought += 100;
            fight.tick(100);
        }
        assertEquals(4, fight.frameCount);
        assertEquals(60000, fought);                 // the clock stops while the referee counts
        assertEquals(48, red.state);                 // both in their corners
        assertEquals(48, blue.state);

        while (fight.frameCount == 4)
            fight.tick(100);
        assertEquals(1, fight.frameCount);           // the second round's call
        assertEquals(red.getMaxEnergy(), red.energy);
        assertEquals(blue.getMaxEnergy(), blue.energy);
        assertEquals(0, red.getMoveStat(-1, 7));     // the round's punches start from none
        assertEquals(0, blue.strikeCount);
    }

    @Test
    public void onPointsTheBoxerWhoDidMoreDamageWins() {
        fight(1);
        // There is no cap on this loop. Red jabs (key bits 32) every 12th tick, every 1.2 s, until
        // the bout is over.
        for (int i = 0; fight.frameCount != 5; i++) {
            fight.handleKeys(i % 12 == 0 ? 32 : 0, 0);   // red jabs now and then
            fight.tick(100);
        }
        int byRed = blue.getMoveStat(-1, 6);
        int byBlue = red.getMoveStat(-1, 6);
        assertEquals(0, red.strikeCount + blue.strikeCount);
        // Equal damage would put both boxers in state 48. The unequal result rests on the seed 7.
        assertTrue(byRed != byBlue);
        assertEquals(byRed > byBlue ? 32 : 48, red.state);
        assertEquals(byBlue > byRed ? 32 : 48, blue.state);
    }
}
