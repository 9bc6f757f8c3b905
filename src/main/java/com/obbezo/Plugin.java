/*
 * An add-on that attaches to a canvas, paints items and commands, hit-tests taps and maps a tap to
 * a soft key; detach ends the attachment.
 */
package com.obbezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public interface Plugin
{
        /**
         * Values for the mode argument of paintCommands.
         */
        public static final int MODE_NORMAL = 0;
        public static final int MODE_ALT = 1;
        public void attach(f gameCanvas);

        public void paint(Graphics g);

        public void paintItems(Graphics g, Object items[], int x, int y, int width, int height, int scroll, boolean scrollbarNeeded, int width1);

        public void paintCommands(Graphics g, Command cmd[], int count, Object data[], int state, boolean ready, boolean clickable, byte mode);

        public int findItem(Object item1);

        public byte hitTest(int x, Object y[], int lineHeight, int scroll);

        public TextRenderer getRenderer();

        /**
         * The canvas treats 0 as the left soft key and 1 as the right one.
         */
        public int softKeyAt(int x, int y);

        public void detach();
}
