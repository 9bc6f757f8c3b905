package com.obbezo;

import org.junit.Test;

/** The JAD sets no MG_SHOW: after a game the pack passes the catalogue by and ends. */
public class CatalogueNoShowTest implements LocaleCodes {
    @Test
    public void catalogueWithoutShowPropertyIsPassedBy() throws Exception {
        // "MG_SHOW:" given alone removes that key from the JAD, since Phone.start drops lines
        // ending in a colon.
        passedByAfterAGame("MG_SHOW:");
    }

    /** Starts the pack with this JAD line, plays Game 1 and ends it: the pack ends with no catalogue. */
    static void passedByAfterAGame(String property) throws Exception {
        Phone.start("Game-1: com.obbezo.GameLifecycleTest$Recorder", property);
        t menu = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> menu.state == 0);
        Phone.press(KEY_FIRE);                     // English
        Phone.press(KEY_FIRE);                     // Game 1
        Phone.waitFor(() -> GameLifecycleTest.calls.contains("start"));
        // Runs apart from the test thread, which goes on to wait for the pack to be destroyed.
        Thread end = new Thread(() -> new GameLifecycleTest.Recorder().shutdownOnce());
        end.setDaemon(true);                       // the game ends itself, on a thread of its own
        end.start();
        // Gives up after 60 seconds with an AssertionError, so a catalogue shown instead of the
        // pack ending fails the test.
        Phone.waitDestroyed();
    }
}
