/*
 * Forwards lifecycle events to AppState: the first start registers this instance and reports 1,
 * later starts report 3, a pause reports 2 and notifies the host, and destroy shuts down.
 */
import com.obbezo.GameMidlet;
import com.obbezo.GameState;

public class RMIDlet extends GameState {

    public final void startApp() {
        if (AppState.runningGame == null) {
            AppState.runningGame = this;
            AppState.onLifecycle(1);
            return;
        }

        AppState.onLifecycle(3);
    }


    public final void pauseApp() {
        AppState.onLifecycle(2);
        GameMidlet.instance.notifyPaused();
    }


    public final void destroyApp(boolean unconditional) {
        AppState.shutdown();
    }


    protected void hook() {
        throw new AbstractMethodError();
    }
}
