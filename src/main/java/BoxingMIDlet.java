/*
 * Connects the boxing canvas to the host midlet's lifecycle: the constructor creates the canvas,
 * startApp shows it full screen, initialises it and starts its thread once, and after a pause
 * resumes it on a new thread.
 */
import com.obbezo.GameMidlet;
import com.obbezo.GameState;

import javax.microedition.lcdui.Display;

public final class BoxingMIDlet extends GameState {
    private BoxingCanvas canvas;
    private Display display;
    private boolean initialized;


    public BoxingMIDlet() {
        display = GameMidlet.instance.getDisplay();
        BoxingCanvas.create(this);
    }


    public final void startApp() {
        canvas = BoxingCanvas.getInstance();
        canvas.setFullScreenMode(true);
        GameMidlet.instance.showScreen(canvas);

        if (!initialized) {
            canvas.init_();
            initialized = true;
            canvas.startThread();
        }

        if (canvas.paused) {
            canvas.resumeGame();
            canvas.startThread();
        }
    }


    public final void pauseApp() {
        // Any exception from pausing is swallowed, so it never leaves the lifecycle callback.
        try {
            if (canvas != null) {
                canvas.pauseGame();
            }
        } catch (Exception e) {
        }
    }


    public final void destroyApp(boolean unconditional) {
        shutdownOnce();
    }


    protected void hook() {
        throw new AbstractMethodError();
    }
}
