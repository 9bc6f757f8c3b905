/*
 * Loading screen that takes the game name and a font id, fetches a message resource once, and
 * starts the game on a background thread while it paints the message centred on a filled
 * background. LoadTask reads gameName back from this object and falls back to the "Game" app
 * property when it is null.
 */
package com.obbezo;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;

public class j extends GameModule
{
	/**
	 * Only assigned here, so it stays 0.
	 */
	private byte currentState =0;
        byte arg1;
        byte fontId;
	String gameName =null;
	Gauge progressGauge =null;
	private final byte STATE_IDLE=0;
	private final byte STATE_LOADING=1;
	private final byte STATE_DONE=2;
	private String message=null;
	
        public String getScreenClassName() {
            return "com.spl.f";
        }
        /**
         * Element 0 is the game name, and elements 1 and 2 must be Byte. Each is optional. fontId is
         * used as the font id when painting.
         */
        public void loadData(Object[] data)
	{
		if(data!=null)
		{
			if(data.length>0)
			{
				gameName =(String) data[0];
			}
                        if(data.length>1)
			{
				arg1 =(Byte) data[1];
			}
                        if(data.length>2)
			{
				fontId =(Byte) data[2];
			}
		}
		setState(currentState);
	}
        public String getScreenId() {
            return "j";
        }

        public boolean isPersistent() {
            return false;
        }
	
	public void applyState(byte newState) {
		// Each call that passes this check starts a new loading thread, but the message is fetched
		// only the first time.
		if(state==currentState)
		{
			//Load resources only if necessary:
			if(message==null)
			{
				message=(String) GameMidlet.instance.resourceStore.getResourceDefault(5);
			}
			//Run loading task in separate thread:
			Thread loadingThread=new Thread(new LoadTask(this));
			loadingThread.start();
		}
	}

	private void fillBackground(Graphics g, int screenWidth, int screenHeight) {
		g.setColor(0xFF004D8F);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
	public void paint(Graphics g) {
		if (GameMidlet.instance.currentView != null) {
			if (message != null) {
				int screenWidth = GameMidlet.instance.currentView.getScreenWidth();
				int screenHeight = GameMidlet.instance.currentView.getScreenHeight();
				fillBackground(g, screenWidth, screenHeight);
				if (message != null) {
					if(GameMidlet.instance.currentView.getFontRenderer()!=null) {
						g.setColor(COLOR_WHITE);
						// The renderer's slot is shared, so the font is selected on every paint
						// before drawing.
						GameMidlet.instance.currentView.getFontRenderer().setFont(fontId);
						// BASELINE|HCENTER centres the text on the screen midpoint; the bitmap
						// path acts only on the HCENTER part.
						GameMidlet.instance.currentView.getFontRenderer().drawString(g, message, screenWidth / 2, screenHeight / 2, screenWidth, Graphics.BASELINE | Graphics.HCENTER);
					}
				}
			}
		}
	}
	
	//Release references that are no longer needed:
	public void releaseImages()
	{
		gameName =null;
		progressGauge =null;
	}
}
