package com.obbezo;

import static org.junit.Assert.*;

import org.junit.Test;

/** The game menu's right soft key ends the pack; the device locale skips the picker. */
public class LauncherExitTest implements LocaleCodes {
    @Test
    public void deviceLocaleSkipsPickerAndRightSoftKeyExits() throws Exception {
        // A JVM-wide property that stays set for later tests in the same JVM; with "auto-de"
        // forced, the loading text below is still Italian.
        System.setProperty("microedition.locale", "it-IT");
        Phone.start("Skinner-Force-Locale: auto-de");
        t menu = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> menu.state == 1);
        assertEquals("Caricamento...", GameMidlet.instance.resourceStore.getResourceDefault(5));
        assertFalse(Phone.destroyed());
        Phone.press(KEY_RIGHT_SOFT);
        Phone.waitDestroyed();
    }
}
