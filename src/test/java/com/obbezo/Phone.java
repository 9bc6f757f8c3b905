package com.obbezo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.MIDletBridge;

/** Starts the pack in MicroEmulator's headless mode as a phone starts it, and presses its keys. */
public final class Phone {
    /**
     * A path relative to the working directory, so the tests must run from the project root.
     */
    public static final String JAD = "src/main/resources/gamepack.jad";

    /** Starts GameMidlet with the shipped JAD, each "Key: value" given replacing that key. */
    public static void start(String... properties) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(JAD).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
            boolean replaced = false;
            // A shipped line is replaced when it starts with the given key up to and including its
            // colon; a property with no colon has an empty key and drops every shipped line.
            for (String p : properties) replaced |= line.startsWith(p.substring(0, p.indexOf(':') + 1));
            if (!replaced) lines.add(line);
        }
        // Given properties go at the end, in the order given.
        for (String p : properties) lines.add(p);
        lines.removeIf(line -> line.endsWith(":"));         // a "Key:" given alone leaves that key out
        final File jad = File.createTempFile("pack", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), lines, java.nio.charset.StandardCharsets.UTF_8);
        // Headless.main runs on its own daemon thread, so start does not block and the emulator
        // does not keep the JVM alive after the tests.
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                        "--propertiesjad", jad.getPath(), "com.obbezo.GameMidlet"});
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the MIDlet has a current module and a view.
                return GameMidlet.instance != null && GameMidlet.instance.getCurrentModule() != null
                        && GameMidlet.instance.currentView != null;
            }
        });
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 60 seconds and then fails with an AssertionError, which
        // JUnit reports; an exception from the condition propagates.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** Waits until the module with this id is the current one. */
    public static GameModule module(final String id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GameModule m = GameMidlet.instance.getCurrentModule();
                // currentView is required too, as in start, so the module returned is current and
                // has a view.
                return m != null && id.equals(m.getScreenId()) && GameMidlet.instance.currentView != null;
            }
        });
        return GameMidlet.instance.getCurrentModule();
    }

    /** A key press through the emulator's event thread; returns once it is handled. */
    public static void press(int keyCode) throws Exception {
        javax.microedition.lcdui.Display display = GameMidlet.instance.getDisplay();  // before a key that may end the pack
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyPressed(keyCode);
        handled(display);
    }

    /** A tap on the screen through the emulator's event thread; returns once it is handled. */
    public static void tap(int x, int y) throws Exception {
        javax.microedition.lcdui.Display display = GameMidlet.instance.getDisplay();
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().pointerPressed(x, y);
        handled(display);
    }

    private static void handled(javax.microedition.lcdui.Display display) throws Exception {
        final CountDownLatch handled = new CountDownLatch(1);
        // MIDP runs this runnable on the event thread serially with event delivery, so by the time
        // it runs the press queued before it has been handled.
        display.callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        // The result is ignored: after 20 seconds this returns anyway, for instance when the pack
        // has ended and the runnable never runs.
        handled.await(20, TimeUnit.SECONDS);
    }

    public static boolean destroyed() {
        // Destroyed once MicroEmulator holds no context for the MIDlet.
        return MIDletBridge.getMIDletContext(GameMidlet.instance) == null;
    }

    public static void waitDestroyed() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return destroyed();
            }
        });
    }
}
