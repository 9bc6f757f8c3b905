/*
 * Base for game screens, with abstract lifecycle hooks, a one-shot shutdown and a process-wide
 * busy flag that threads can wait on. beginBusy and endBusy bracket work, and waitWhileBusy blocks
 * until endBusy clears the flag.
 */
package com.obbezo;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class GameState implements LocaleCodes
{
	private boolean shutdownDone;

	public abstract void startApp();

	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);
	
	public GameState()
	{
		this.shutdownDone=false;
	}

	/**
	 * Shared by every instance; busy is read and written only while this monitor is held.
	 */
	public static final Boolean lock=new Boolean(false);
	public static boolean busy=false;

	protected void beginBusy()
	{
		synchronized (lock)
		{
			if(!busy)
			{
				busy = true;
			}
		}
	}

	protected abstract void hook();

	public void endBusy()
	{
		synchronized(lock)
		{
			if(busy)
			{
				busy = false;
				// Wakes all threads blocked in waitWhileBusy.
				lock.notifyAll();
			}
		}
	}

	public static void waitWhileBusy()
	{
		synchronized(lock)
		{
			// The loop re-checks the flag after each wake-up; an interrupt is printed and the wait
			// continues.
			while (busy)
			{
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public void shutdownOnce()
	{
		// Acts only while the game is running, and only once per instance; running is cleared
		// before stopGame is called.
		if(GameMidlet.instance.running)
		{
			if(!shutdownDone)
			{
				GameMidlet.instance.running = false;
				GameMidlet.instance.stopGame();
				GameMidlet.instance.startModule(null, null, true);
				shutdownDone = true;
			}
		}
	}

	public void onCleanup()
	{

	}


	public Displayable screen=null;

	public String getProperty(String key){
		return GameMidlet.instance.getAppProperty(key);
	}
	
	public boolean platformRequest2(String url){
		try {
			return ((MIDlet) GameMidlet.instance).platformRequest(url);
		}catch (ConnectionNotFoundException c){}
		
		// Also returned when the platform cannot handle the URL.
		return false;
	}
}
