/*
 * Base for a screen run on its own thread. start records a state and launches a thread whose run
 * calls onStart, applies that state through setState, sets running, and calls onStop if the canvas
 * singleton reports paused. Subclasses supply the key, paint, tick and lifecycle hooks.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameLoop implements Runnable
{
    public int     frameCount     = 0;
    public int     frameRate      = 0;
    public long    lastTickTime   = 0;
    public boolean running        = false;
    public boolean ready          = false;
    public boolean quitRequested  = false;
    /**
     * -1 means there is no state to apply once onStart finishes.
     */
    public int     pendingState   = -1;
    public Thread  thread;
    public int     elapsedTime;

    public abstract void onStart();

    public abstract void handleKeys( int keyState, int keyAction );

    public abstract void paint( Graphics graphics );

    public abstract void tick( long animTime );

    public void onPause()
    {
    }

    public abstract void onDestroy();

    public abstract void onStop();

    public abstract void setState( int state );

    public void onFocusChanged( boolean focused, int reason )
    {
    }

    public void onPointer( int key, int x, int y )
    {
    }

    /*
     * Starts the loop thread; the state is applied after onStart has run
     */
    public final void start( int state )
    {
        pendingState = state;
        // running stays false until run has finished onStart and setState, so callers can tell the
        // thread is not yet set up.
        running = false;

        ( thread = new Thread( this ) ).start();
    }

    public final synchronized void run()
    {
        try
        {
            onStart();

            if ( pendingState != -1 )
                setState( pendingState );

            running = true;

            if ( BoxingCanvas.getInstance().paused )
                onStop();
        }
        catch ( Exception erro )
        {
        }
    }
}
