// placeholder, replaced by the fight screen
import javax.microedition.lcdui.Graphics;

public final class GameplayScreen extends GameLoop
{
    public GameplayScreen()
    {
    }

    public final void onStart()
    {
    }

    public final void onResize(int width, int height)
    {
    }

    public final void paint(Graphics graphics)
    {
    }

    public final void tick(long animTime)
    {
    }

    public final void onDestroy()
    {
    }

    public final void onStop()
    {
    }

    public final void setState(int state)
    {
    }
}
