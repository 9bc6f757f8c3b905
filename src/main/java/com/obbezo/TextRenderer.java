/*
 * Contract for drawing, measuring and wrapping text with numbered font slots; a load call returns
 * an id that setFont then selects.
 */
package com.obbezo;

import javax.microedition.lcdui.Graphics;

public interface TextRenderer
{
	/**
	 * Id of the default font, which the bitmap implementation serves from the platform font.
	 */
	public final byte DEFAULT_KIND=0;
	
	public void drawString(Graphics g, String text, int x, int y, int viewportWidth, int anchor);
	public int getLineHeight();
	public int getBaseline();
	public int getStringWidth(String text);
	public void setFont(byte fontId);
	public byte getCurrentFont();
	public byte loadGlyphs(int key,boolean noCache);
	public byte loadGlyphsRecolored(int key, boolean noCache, int oldColor, int newColor);
	public String[] wrapText(String text, int width);
	public void dispose();
}
