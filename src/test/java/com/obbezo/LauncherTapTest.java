package com.obbezo;

import static org.junit.Assert.*;

import org.junit.Test;

/** Taps on the launcher's screen: the arrows at its foot are the soft keys, elsewhere nothing. */
public class LauncherTapTest implements LocaleCodes {
    @Test
    public void tapOnTheLeftArrowPicksTheLanguage() throws Exception {
        Phone.start();
        t picker = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> picker.state == 0);
        Phone.tap(120, 160);                       // the middle of the screen
        // A tap away from the arrows leaves the picker in state 0.
        assertEquals(0, picker.state);
        Phone.press(KEY_DOWN);                     // keys still arrive: English to Français
        Phone.tap(5, 310);                         // the bottom-left arrow
        // The left arrow acts as fire does: Français, the highlighted entry, is picked and the
        // picker moves to state 1.
        assertEquals(1, picker.state);
        assertEquals("Chargement...", GameMidlet.instance.resourceStore.getResourceDefault(5));
    }
}
