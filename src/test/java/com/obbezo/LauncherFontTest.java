/*
 * Checks that a line starting 300 pixels left of a black 240x20 image, drawn with the launcher's
 * bitmap font, still colours at least one pixel.
 */
package com.obbezo;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The launcher's bitmap font draws the part of a line that is in view, wherever the line starts. */
public class LauncherFontTest implements LocaleCodes {
    @Test
    public void lineStartingFarLeftShowsItsVisiblePart() throws Exception {
        Phone.start();
        BitmapFont font = new BitmapFont();
        font.setFont(font.loadGlyphs(7, true));
        Image image = Image.createImage(240, 20);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 20);
        font.drawString(g, "Scrolling text, scrolling text, scrolling text, scrolling text.", -300, 0, 240, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[240 * 20];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 20);
        boolean drawn = false;
        // Masking with 0xFFFFFF ignores the alpha byte, so only a colour other than the black fill
        // counts as drawn.
        for (int pixel : rgb) drawn |= (pixel & 0xFFFFFF) != 0;
        assertTrue(drawn);
    }
}
