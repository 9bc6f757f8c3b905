/*
 * Static helpers that start the activation or unlock modules through GameMidlet, and hold an
 * enabled flag that pollEnabled reports.
 */
package com.obbezo;

public class SkinnerProxy implements LocaleCodes {

    private static volatile boolean enabled = true;
    private static volatile int callCount = CODE_0;

    public static void activateDemo() {
        // invokeModule must return a Boolean here; true means activation already happened, so only
        // a log line is written.
        boolean alreadyActive = ((Boolean) GameMidlet.instance.invokeModule(ACTION_ACTIVATE, CODE_3)).booleanValue();
        if (alreadyActive) {
            GameMidlet.instance.logOutput("Demo already activated", "SkinnerProxy");
        } else {
            GameMidlet.instance.startModule(ACTION_ACTIVATE, (Object[]) null, true);
        }
    }

    public static void unlockFull() {
        enabled = true;
        GameMidlet.instance.startModule(ACTION_UNLOCK, (Object[]) null, false);
    }

    public static boolean pollEnabled() {
        callCount++;
        // callCount runs from 1 to 100, then resets to 0 on the 101st call.
        if (callCount > 100) {
            callCount = CODE_0;
        }
        return enabled;
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }
}
