package com.obbezo;

import static org.junit.Assert.*;

import org.junit.Test;

/** A catalogue that lists more than ten products: the menu offers it and it browses them all. */
public class CatalogueLongListTest implements LocaleCodes {
    @Test
    public void elevenListedProductsAreBrowsed() throws Exception {
        // Ten P2 entries, then P1, make eleven, one more than ten; P1 is last, so wrapping
        // backwards shows Product 1.
        Phone.start("MG_PRODUCTS: P2,P2,P2,P2,P2,P2,P2,P2,P2,P2,P1");
        t picker = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> picker.state == 0);
        Phone.press(KEY_FIRE);                     // English
        assertNotNull(GameMidlet.instance.invokeModule(ACTION_PLAY, (byte) 9));  // the menu's third entry
        Phone.press(KEY_DOWN);
        Phone.press(KEY_DOWN);
        Phone.press(KEY_FIRE);                     // the catalogue
        p catalogue = (p) Phone.module(ACTION_PLAY);
        assertEquals("Product 2: a short description.", catalogue.detailLines[0]);
        // 52 is MIDP's Canvas.KEY_NUM4.
        Phone.press(52);                           // previous: wraps to the eleventh entry
        assertEquals("Product 1: a short description.", catalogue.detailLines[0]);
    }
}
