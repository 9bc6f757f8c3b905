package com.obbezo;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A game started from the menu: the loading screen builds the GameState named by Game-1, the
 * phone's pause and resume reach it, and when it ends the sequence goes on to the catalogue.
 */
public class GameLifecycleTest implements LocaleCodes {
    /**
     * A Vector shared with every test that uses Recorder and never cleared, so the exact lists
     * asserted below expect the first Recorder started in this JVM.
     */
    static final Vector calls = new Vector();

    public static class Recorder extends GameState {
        public void startApp() { calls.addElement("start"); }
        public void pauseApp() { calls.addElement("pause"); }
        public void destroyApp(boolean unconditional) { calls.addElement("destroy"); }
        protected void hook() { }
    }

    @Test
    public void gameRunsThenCatalogueFollows() throws Exception {
        Phone.start("Game-1: com.obbezo.GameLifecycleTest$Recorder");
        final t menu = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> menu.state == 0);
        Phone.press(KEY_DOWN);
        Phone.press(KEY_FIRE);                     // Français
        Phone.press(KEY_FIRE);                     // Game 1
        j loading = (j) Phone.module(ACTION_LAUNCH);
        Phone.waitFor(() -> calls.contains("start"));
        assertEquals("com.obbezo.GameLifecycleTest$Recorder", loading.gameName);
        assertEquals(1, loading.arg1);
        assertTrue(GameMidlet.instance.running);

        MIDletBridge.getMIDletAccess(GameMidlet.instance).pauseApp();
        MIDletBridge.getMIDletAccess(GameMidlet.instance).startApp();
        // The phone's pause and resume reach the game as pauseApp, then startApp again.
        assertEquals("[start, pause, start]", calls.toString());

        new Recorder().shutdownOnce();             // the game ends itself: not called back
        assertFalse(GameMidlet.instance.running);
        assertEquals("[start, pause, start]", calls.toString());
        p catalogue = (p) Phone.module(ACTION_PLAY);
        Phone.waitFor(() -> catalogue.state == 0);
        // French, picked before the game, still applies to the catalogue after it ends.
        assertEquals("Produit 1 : une courte description.", catalogue.detailLines[0]);
    }
}
