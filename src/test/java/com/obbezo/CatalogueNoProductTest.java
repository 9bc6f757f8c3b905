package com.obbezo;

import org.junit.Test;

/** MG_PRODUCTS lists no known product: after a game the pack passes the catalogue by and ends. */
public class CatalogueNoProductTest implements LocaleCodes {
    @Test
    public void catalogueWithNothingToBrowseIsPassedBy() throws Exception {
        Phone.start("Game-1: com.obbezo.GameLifecycleTest$Recorder", "MG_PRODUCTS: X1");
        t menu = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> menu.state == 0);
        Phone.press(KEY_FIRE);                     // English
        Phone.press(KEY_FIRE);                     // Game 1
        Phone.waitFor(() -> GameLifecycleTest.calls.contains("start"));
        Thread end = new Thread(() -> new GameLifecycleTest.Recorder().shutdownOnce());
        end.setDaemon(true);                       // the game ends itself, on a thread of its own
        end.start();
        Phone.waitDestroyed();
    }
}
