package com.obbezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Soft-key plug-in of the launcher's canvas: tells which soft-key arrow a tap is on. The
 * launcher's screens draw the bar (image 9) along the foot of the screen, the left arrow
 * (image 10) at its left end and the right arrow (image 11) at its right end, both centred on
 * the bar.
 */
public class iaa implements Plugin
{
	private f canvas;

	public void attach(f gameCanvas) {
		canvas = gameCanvas;
	}

	public void detach() {
		canvas = null;
	}

	/**
	 * Returns 0 for a point on the left arrow, 1 for a point on the right arrow, -1 elsewhere.
	 */
	public int softKeyAt(int x, int y) {
		ResourceStore store = GameMidlet.instance.resourceStore;
		Image bar = (Image) store.getResource(9, true);
		Image left = (Image) store.getResource(10, true);
		Image right = (Image) store.getResource(11, true);
		// The arrows are centred on the bar's midline. With a screen 160 high and a bar 20 high,
		// centreY is 150, so a left arrow 16 high covers y 142 to 157.
		int centreY = canvas.getScreenHeight() - bar.getHeight() / 2;
		int leftTop = centreY - left.getHeight() / 2;
		if (x < left.getWidth() && y >= leftTop && y < leftTop + left.getHeight())
			return 0;
		int rightTop = centreY - right.getHeight() / 2;
		// The right box starts one arrow width from the right edge. Where the two boxes overlap on
		// a narrow screen, the left arrow wins because it is tested first.
		if (x >= canvas.getScreenWidth() - right.getWidth() && y >= rightTop && y < rightTop + right.getHeight())
			return 1;
		return -1;
	}

	public void paint(Graphics g) {
	}

	public void paintItems(Graphics g, Object items[], int x, int y, int width, int height, int scroll, boolean scrollbarNeeded, int width1) {
	}

	public void paintCommands(Graphics g, Command cmd[], int count, Object data[], int state, boolean ready, boolean clickable, byte mode) {
	}

	public int findItem(Object item1) {
		return -1;
	}

	public byte hitTest(int x, Object y[], int lineHeight, int scroll) {
		return -1;
	}

	public TextRenderer getRenderer() {
		return null;
	}
}
