/*
 * Contract for a displayable game screen: showing it, taking commands, data and a message,
 * reporting its logical screen size and its actual canvas size, and supplying the text renderer
 * used to draw on it.
 */
package com.obbezo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public interface GameView
{
	public Displayable getDisplayable();
	public void setCommandListener(CommandListener cmd);
	public void show(Display d);
	public void addCommand(Command command);
	public void onDismiss();
	public void setData(Object data);
	public void setMessage(String kind);
	public void setState(int state,boolean ready);
	public void reset();
	public int getScreenWidth();
	public int getScreenHeight();
	public int getCanvasWidth();
	public int getCanvasHeight();
	public void dispose();
	public void repaintNow();
	public TextRenderer getFontRenderer();
}
