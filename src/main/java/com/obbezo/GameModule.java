/*
 * Base class for screen modules: it holds the module's current state byte and drives state changes
 * through GameMidlet's current view. setState stores the new state and refreshes the view. It then
 * runs checkState, which may call setState(2, false) on the view and then hands the state to the
 * subclass's applyState, and finally it repaints. Subclasses supply their screen class name, which
 * isGameScreen and isMenuScreen compare with the LocaleCodes names, plus data loading and image
 * release.
 */
package com.obbezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class GameModule implements LocaleCodes, GameCallbacks {

    public byte state = -1;

    private String lastScreenName = null;
    private byte lastState = -1;

    public String translate(String key) { return key; }
    public Object getItem(byte index) { return null; }
    public void onShow() { }

    public abstract String getScreenClassName();

    public abstract String getScreenId();

    public abstract void loadData(Object[] params);
    public abstract void applyState(byte newState);
    public abstract boolean isPersistent();
    protected GameModule() {}

    public void onIdle(int elapsed) { }

    /**
     * lastScreenName is set only in the persistent branch below, so for a module whose
     * isPersistent returns false the first check never matches.
     */
    public final void checkState() {
        if (lastScreenName != null
                && lastScreenName.equals(getScreenId())
                && state == lastState) {
            GameMidlet.instance.currentView.setState(2, false);
        }

        if (isPersistent()) {
            if (GameMidlet.instance.shouldShowIntro()) {
                GameMidlet.instance.currentView.setState(2, false);
                lastScreenName = getScreenId();
                lastState = state;
            }
        }

        applyState(state);
    }

    public synchronized void setState(byte newState) {
        state = newState;
        GameMidlet.instance.refreshView();
        checkState();

        if (GameMidlet.instance.currentView != null) {
            GameMidlet.instance.currentView.repaintNow();
        }
    }

    public void onKeyPressed(int keyCode) { }
    public void onCommand(Command cmd) { }
    public void paint(Graphics g) { }
    public abstract void releaseImages();
    public boolean isGameScreen() {
        return getScreenClassName().equals(GAME_CLASS_NAME);
    }
    public boolean isMenuScreen() {
        return getScreenClassName().equals(MENU_CLASS_NAME);
    }
}
