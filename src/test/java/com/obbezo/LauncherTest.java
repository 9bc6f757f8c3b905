package com.obbezo;

import static org.junit.Assert.*;

import org.junit.Test;

/** The launcher as a new user meets it: picker, game menu, catalogue, a link that exits. */
public class LauncherTest implements LocaleCodes {
    @Test
    public void pickerMenuCatalogueAndLink() throws Exception {
        Phone.start();
        t picker = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> picker.state == 0);
        Phone.press(KEY_UP);                       // wraps from English to the last language
        // The second press goes one above the last language, to Deutsch.
        Phone.press(KEY_UP);
        Phone.press(KEY_FIRE);                     // Deutsch
        assertEquals(1, picker.state);
        assertEquals("Wird geladen...", GameMidlet.instance.resourceStore.getResourceDefault(5));

        Phone.press(KEY_DOWN);
        Phone.press(KEY_DOWN);
        Phone.press(KEY_FIRE);                     // third entry: the catalogue
        p catalogue = (p) Phone.module(ACTION_PLAY);
        assertEquals(0, catalogue.state);
        assertEquals("Produkt 1: eine kurze Beschreibung.", catalogue.detailLines[0]);
        // 54 is MIDP's Canvas.KEY_NUM6.
        Phone.press(54);                           // next product
        assertEquals("Produkt 2: eine kurze Beschreibung.", catalogue.detailLines[0]);
        Phone.press(KEY_RIGHT_SOFT);               // back to the menu
        // The same instance comes back, still in state 1, rather than a new one.
        assertSame(picker, Phone.module(ACTION_TEXT));
        assertEquals(1, picker.state);

        // The menu keeps its cursor on the third entry, so fire alone opens the catalogue again.
        Phone.press(KEY_FIRE);                     // the catalogue again, then its buy link
        // Waits until the catalogue is current again before the link is pressed.
        Phone.module(ACTION_PLAY);
        Phone.press(KEY_FIRE);
        assertEquals(2, catalogue.state);          // "open the link?"
        Phone.press(KEY_FIRE);                     // yes: platformRequest, then the pack exits
        Phone.waitDestroyed();
    }
}
