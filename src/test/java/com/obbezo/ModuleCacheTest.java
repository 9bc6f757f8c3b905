package com.obbezo;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * The launcher's module cache: a full cache still lets the current module go, a game started
 * over a shown screen lets every cached module go, and the next module still starts after it.
 */
public class ModuleCacheTest implements LocaleCodes {
    /**
     * Screen ids of the M modules whose releaseImages ran; only M1 to M8 add to it.
     */
    static final Vector released = new Vector();

    public abstract static class M extends GameModule {
        /**
         * The id is the class name after "com.obbezo.", e.g. "ModuleCacheTest$M1", the name that
         * loadModule and startModule are given.
         */
        public String getScreenId() { return getClass().getName().substring("com.obbezo.".length()); }
        public String getScreenClassName() { return MENU_CLASS_NAME; }
        public void loadData(Object[] params) { }
        public void applyState(byte newState) { }
        public boolean isPersistent() { return false; }
        public void releaseImages() { released.addElement(getScreenId()); }
    }
    public static class M1 extends M { } public static class M2 extends M { }
    public static class M3 extends M { } public static class M4 extends M { }
    public static class M5 extends M { } public static class M6 extends M { }
    public static class M7 extends M { } public static class M8 extends M { }

    @Test
    public void fullCacheGameOverShownScreenThenCatalogue() throws Exception {
        Phone.start();
        final t picker = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> picker.state == 0);
        GameMidlet launcher = GameMidlet.instance;
        for (int i = 1; i <= 8; i++)               // with the picker and the catalogue: ten
            assertNotNull(launcher.loadModule("ModuleCacheTest$M" + i));
        // The cache is full, yet M1 still starts because the picker is let go.
        assertTrue(launcher.startModule("ModuleCacheTest$M1", null, true));   // the picker is let go
        assertEquals("ModuleCacheTest$M1", launcher.getCurrentModule().getScreenId());

        Form game = new Form("game");
        launcher.showScreen(game);                 // as a game shows its own screen
        assertSame(game, launcher.getCurrentNonMenuScreen());
        launcher.startGame("com.obbezo.GameLifecycleTest$Recorder");
        assertTrue(launcher.running);
        // Only M1 to M8 record here, so 8 means each of them, the current M1 included.
        assertEquals(8, released.size());          // every cached module but the loading screen

        new GameLifecycleTest.Recorder().shutdownOnce();   // M1, no longer cached, makes way
        final p catalogue = (p) Phone.module(ACTION_PLAY);
        // The catalogue still follows the game after the cache was full.
        Phone.waitFor(() -> catalogue.state == 0);
    }
}
