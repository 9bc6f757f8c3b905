package com.obbezo;

class LoadTask implements Runnable
{
	private final j screen;
		
	LoadTask(j screen)
	{
		this.screen=screen;
	}

	/**
	 * Falls back to the "Game" application property when loadData gave no name.
	 */
	public void run()
	{
		//Make sure game name is loaded from properties:
		if(screen.gameName ==null)
		{
			screen.gameName =GameMidlet.instance.getAppProperty("Game");
		}
		GameMidlet.instance.startGame(screen.gameName);
	}
}
