import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.obbezo.GameMidlet;
import com.obbezo.GameState;

/**
 * Host of Game 1: its lifecycle, its full-screen canvas with the frame loop, and the screen, font,
 * image and soft-key services of the list and text toolkit (ScrollMenu, Widget, TextLayout).
 * Everything is static; the one instance is the canvas.
 */
public final class AppState extends Canvas implements Runnable
{
	/** Told about focus, commands and painting by every ScrollMenu. */
	public interface MenuListener
	{
		void onFocusChanged(ScrollMenu menu, Widget item, boolean focused);

		void onCommand(int command, ScrollMenu menu, Widget item);

		// part: 1 box, 2 caption back, 3 caption, 4 body, 5 list, 6/7 up/down arrow, 8 item,
		// 9/10 under/over the focused item; true asks for the default painting too
		boolean paintPart(ScrollMenu menu, Widget item, int part, int x, int y, int w, int h);
	}

	public static GameState runningGame = null; // the running Game 1; RMIDlet sets it on its first startApp
	public static boolean debugMode = false;
	public static MenuListener menuListener = null;
	public static ScrollMenu menu = null; // the list on the canvas; null shows the plain backdrop

	public static int screenWidth;
	public static int screenHeight;
	public static int frameDelta; // milliseconds since the previous frame

	private static AppState canvas;
	private static volatile Thread loop; // the frame loop runs while it is this thread
	private static Graphics graphics;
	private static Font font; // chosen by setFontSpacing for drawText
	private static final int[] params = new int[2]; // 0 text color, 1 kept as given
	private static final String[] softKeys = new String[2];
	private static final Hashtable images = new Hashtable(); // id -> Image, or the id itself when absent

	private AppState()
	{
		setFullScreenMode(true);
	}

	/** 1 start: makes and shows the canvas; 2 pause: stops the frame loop; 3 resume: shows it again. */
	public static void onLifecycle(int event)
	{
		if (event == 2)
		{
			// Clearing loop makes run() leave at its next check, because loop no longer equals the
			// frame thread. Nothing interrupts the sleeping thread.
			loop = null;
			return;
		}
		if (event == 1)
		{
			canvas = new AppState();
			screenWidth = canvas.getWidth();
			screenHeight = canvas.getHeight();
		}
		GameMidlet.instance.showScreen(canvas);
		// A resume gets a fresh thread. An older thread still in its sleep sees that loop is not
		// itself and exits.
		loop = new Thread(canvas);
		loop.start();
	}

	/** Ends Game 1 once; the launcher then goes on to its next module. */
	public static void shutdown()
	{
		// runningGame is kept before it is cleared so that shutdownOnce still reaches the game.
		GameState state = runningGame;
		loop = null;
		canvas = null;
		runningGame = null; // so the next RMIDlet starts with event 1
		if (state != null)
			state.shutdownOnce();
	}

	public void run()
	{
		long last = System.currentTimeMillis();
		while (loop == Thread.currentThread())
		{
			long now = System.currentTimeMillis();
			// The first frame measures about 0 ms, because last was taken just before the loop.
			// Later frames measure the 50 ms sleep plus the paint time.
			frameDelta = (int) (now - last);
			last = now;
			if (menu != null)
				menu.updateScrollAnimation();
			repaint();
			// serviceRepaints blocks until paint returns, so each frame is fully painted before
			// the sleep.
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {}
		}
	}

	protected void paint(Graphics g)
	{
		// The Graphics is kept so that getGraphics and drawText, called from menu.paint, draw into
		// this frame. It is only meaningful during paint.
		graphics = g;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (menu != null)
		{
			menu.paint();
			menu.paintSoftKeys();
		}
		else
		{
			// With no menu the soft keys fall back to a lone right Exit, which matches the -7 case
			// in keyPressed.
			setSoftKey(0, null, 0);
			setSoftKey(1, "Exit", 0);
		}
		// The clip is set again because the menu may leave it narrowed.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font(ScrollMenu.fontKey));
		g.setColor(0xFFFFFF);
		if (softKeys[0] != null)
			g.drawString(softKeys[0], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		if (softKeys[1] != null)
			g.drawString(softKeys[1], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Device keys become the toolkit's: 1 up, 2 down, 5/6 left/right soft key, 7 fire, 24 clear. */
	protected void keyPressed(int keyCode)
	{
		if (menu == null)
		{
			if (keyCode == -7) // the right soft key leaves the game
				shutdown();
			return;
		}
		// Codes not listed are ignored.
		switch (keyCode)
		{
			case -1: menu.handleKey(1); break;
			case -2: menu.handleKey(2); break;
			case -5: menu.handleKey(7); break;
			case -6: menu.handleKey(5); break;
			case -7: menu.handleKey(6); break;
			case -8: menu.handleKey(24); break;
		}
	}

	/** Label of soft key 0 (left) or 1 (right), null for none; the value is not shown. */
	public static void setSoftKey(int slot, String label, int value)
	{
		softKeys[slot] = label;
	}

	public static Graphics getGraphics()
	{
		return graphics;
	}

	// Font ids: -3 small (ScrollMenu.fontKey, the soft keys), any other the medium system font.
	private static Font font(int id)
	{
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, id == -3 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
	}

	public static int fontHeight(int id)
	{
		return font(id).getHeight();
	}

	public static int lineHeight(int id)
	{
		// This equals fontHeight because setFontSpacing does not add the line gap.
		return font(id).getHeight();
	}

	public static int measureText(int id, String text, int offset, int length)
	{
		return font(id).substringWidth(text, offset, length);
	}

	/**
	 * Chooses the font of the following drawText calls. The line gap is not added: layouts are
	 * measured before it is set, and a MIDP font's height already holds its leading.
	 */
	public static void setFontSpacing(int id, int lineGap)
	{
		font = font(id);
	}

	public static void setParam(int param, int value)
	{
		params[param] = value;
	}

	public static void drawText(String text, int offset, int length, int x, int y, int anchor)
	{
		// The font comes from the last setFontSpacing call.
		graphics.setFont(font);
		graphics.setColor(params[0]);
		graphics.drawSubstring(text, offset, length, x, y, anchor);
	}

	// Images are "/res1_<id>.png"; an absent one measures 0 and draws nothing.
	private static Image image(int id)
	{
		Integer key = new Integer(id);
		Object img = images.get(key);
		if (img == null)
		{
			img = GameMidlet.instance.loadImage(id + ".png", 1);
			// An absent image is cached as its own key, so it is looked up once and not reloaded
			// every frame.
			images.put(key, img != null ? img : key);
		}
		return img instanceof Image ? (Image) img : null;
	}

	/** what: 0 width, 1 height, 2 and 3 the x and y drawing offset (0 for a plain image). */
	public static int imageInfo(int id, int what)
	{
		Image img = image(id);
		// Offsets 2 and 3 are always 0 here.
		if (img == null || what > 1)
			return 0;
		return what == 0 ? img.getWidth() : img.getHeight();
	}

	/** The size of icon id, as TextLayout's box: 0 width, 1 height. */
	public static int iconSize(int id, int what)
	{
		return imageInfo(id, what);
	}

	public static void drawImage(int x, int y, int id)
	{
		drawIcon(x, y, Graphics.TOP | Graphics.LEFT, id);
	}

	public static void drawIcon(int x, int y, int anchor, int id)
	{
		Image img = image(id);
		if (img != null)
			graphics.drawImage(img, x, y, anchor);
	}

	/** Writes an item's rectangle into rect as x, y, w, h. */
	public static void storeRect(int x, int y, int w, int h, int[] rect)
	{
		rect[0] = x;
		rect[1] = y;
		rect[2] = w;
		rect[3] = h;
	}
}
