import com.obbezo.GameMidlet;
import com.obbezo.LocaleCodes;
import com.obbezo.Phone;
import com.obbezo.t;

import org.microemu.MIDletBridge;

/** Game 2 on the headless phone: started from the launcher, its screens, a key tapped. */
final class Game2 implements LocaleCodes {
    /** Starts the pack, picks the first language and Game 2, and waits for its title screen. */
    static BoxingCanvas start() throws Exception {
        Phone.start();
        final t menu = (t) Phone.module(ACTION_TEXT);
        Phone.waitFor(() -> menu.state == 0);
        Phone.press(KEY_FIRE);
        Phone.waitFor(() -> menu.state == 1);
        Phone.press(KEY_DOWN);
        Phone.press(KEY_FIRE);
        Phone.waitFor(() -> screen() instanceof CarSelectScreen && screen().running);
        Phone.waitFor(() -> screen().frameCount == 17);    // first run: the language list
        tap(KEY_FIRE);
        Phone.waitFor(() -> screen().frameCount == 0);
        return BoxingCanvas.getInstance();
    }

    /** The canvas's current screen. */
    static GameLoop screen() throws Exception {
        if (BoxingCanvas.getInstance() == null)
            return null;
        java.lang.reflect.Field f = BoxingCanvas.class.getDeclaredField("cur_state_");
        f.setAccessible(true);
        return (GameLoop) f.get(BoxingCanvas.getInstance());
    }

    /** A key pressed and released, as a player taps it. */
    static void tap(int keyCode) throws Exception {
        Phone.press(keyCode);
        MIDletBridge.getMIDletAccess(GameMidlet.instance).getDisplayAccess().keyReleased(keyCode);
    }
}
