/*
 * Full-screen canvas that forwards key presses and painting to the game's current module and owns
 * a bitmap text renderer. On first show it loads a plug-in by class name, and taps on the
 * plug-in's soft-key areas become soft-key presses. The command, data, message and state setters
 * accept input but keep nothing.
 */
package com.obbezo;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class f extends FullCanvas implements GameView,LocaleCodes,GameCallbacks
{	
	public final boolean fullScreen=false;
	
	//Logical size of the display in pixels.
	public int screenWidth = 240;
        public int screenHeight = 320;
	
	private int preferredWidth = -1;
	private int preferredHeight = -1;

	private TextRenderer textRenderer;
	
	private int lineHeight;

	private final String pluginClass="com.spl.iaa";
	private Plugin plugin;
        private boolean initPlugin = false;


	//Pointer events:
	private byte pointerState=0;
	

	//Command, data and message:
	private Command[] commands;
	private byte activeCommand = 0;
	private final byte maxCommands = 5;
	private Object[] data;
	private byte frame = 0;
	private final byte maxData = 50;
	private byte state = 0;
	private boolean ready = false;
	private int focusedIndex = -1;
	private byte mode = Plugin.MODE_NORMAL;
	private String message = null;
	private String title = null;

	private long lastKeyTime=-1;
	private final long keyRepeatDelay=100;
	
	public f()
	{
		//Initialise canvas:
		this.setFullScreenMode(true);
		
		// preferredWidth and preferredHeight start at -1, so the logical size stays 240x320 unless
		// both are positive.
		if(preferredWidth>0 && preferredHeight>0)
		{
			screenWidth=preferredWidth;			
			screenHeight=preferredHeight;
		}
		
		textRenderer = new BitmapFont();
		// No font has been selected yet, so this is the platform font's height.
		lineHeight = textRenderer.getBaseline();

		data = new Object[maxData];
		commands = new Command[maxCommands];
	}

	private Plugin loadPlugin() {
            Plugin plugin = null;
            try {
                // The class name is "com.obbezo" followed by pluginClass without its first
                // BASE_PACKAGE.length() chars. Any lookup or creation failure returns null, and a
                // class that isn't a Plugin is dropped as well.
                Object object = Class.forName("com.obbezo" + pluginClass.substring(BASE_PACKAGE.length())).newInstance();
                if (object instanceof Plugin) {
                    plugin = (Plugin) object;
                    plugin.attach(this);
                }
            }catch (ClassNotFoundException e){

            }catch (IllegalAccessException e){

            } catch (InstantiationException e){

            }
            return plugin;
        }
	
	public Displayable getDisplayable() {
		return this;
	}
	
	public void dispose() {
		if(textRenderer!=null) textRenderer.dispose();
		textRenderer=null;
		if(plugin!=null) plugin.detach();
		plugin=null;
	}
	
	protected void keyPressed(int keyCode) {
                try {
                    if (GameMidlet.instance.getCurrentModule() != null) {
                        GameMidlet.instance.getCurrentModule().onKeyPressed(keyCode);
                    }
                    // serviceRepaints makes the repaint finish before the key time is recorded;
                    // any exception from the module is swallowed.
                    repaintNow();
                    lastKeyTime = System.currentTimeMillis();
                }catch (Exception e){

                }
	}
	
	public void paint(Graphics g)
	{
                try {

                    if (GameMidlet.instance.getCurrentModule() != null) {
                        if (GameMidlet.instance.currentView != null) {
                            // Painting is skipped until both a module and a current view exist.
                            GameMidlet.instance.getCurrentModule().paint(g);
                        }
                    }
                }catch (Exception e){

                }
	}

	protected void pointerPressed(int x, int y) {
		// Tap results other than 0 and 1 are ignored.
		if (plugin.softKeyAt(x, y) == 0)
                        keyPressed(KEY_LEFT_SOFT);
                    else if (plugin.softKeyAt(x, y) == 1) {
                        keyPressed(KEY_RIGHT_SOFT);
                    }
	}
	
	
	public int getCanvasWidth() {
		// The actual canvas size, as opposed to the fixed logical size below.
		return getWidth();
	}

	public int getCanvasHeight() {
		return getHeight();
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void repaintNow()
	{
		this.repaint();
		// Blocks until the pending paint has run.
		this.serviceRepaints();
	}
	
	public void show(Display d) {
		this.setFullScreenMode(true);
		// The plug-in is loaded once, before the canvas is first shown and a tap can reach it.
		if (!initPlugin) {
			plugin = loadPlugin();
			initPlugin = true;
		}
		d.setCurrent(this);
	}

	public void addCommand(Command command) {
	}

	public void removeCommand(Command command) {
	}

	public void onDismiss() {
	}

	public void setData(Object data) {
	}


	public void setMessage(String message) {
	}

	public void setState(int state, boolean ready) {
	}

	public void reset() {
	}
	
	public TextRenderer getFontRenderer(){
            return textRenderer;
	}
}
