package racer;

import javax.microedition.midlet.MIDlet;

/**
  * The Core class is the entry point for the MIDlet's life cycle.
  */
public class Core
	extends MIDlet
	implements Runnable
{
	/**
	 * Polled by startApp so that only one game thread is ever started, even if startApp runs again
	 * after a pause.
	 */
	private Thread gameThread;
	private Game game;
	private RaceScreenBase[] screens;
	private RaceScreenBase currentScreen;


	/**
	  * Allocates the core object and the screens.
	  */
	public Core()
	{

		System.gc();

		gameThread = null;
		game = new Game(this);
		screens = new RaceScreenBase[8];
		screens[0] = new LoadingScreen();
		screens[1] = new MainMenu();
		screens[2] = new LoadScreen();
		screens[3] = new RaceScreen2();
		screens[4] = new SetupScreen();
		screens[5] = new MenuScreen();
		screens[6] = new ShareScreen();
		// Slot 7 stays null; a screen that returns 7 ends the run loop and the MIDlet.
		screens[7] = null;
		currentScreen = screens[0];

		System.gc();
	}


	/**
	  * Game startup
	  */
	protected void startApp()
	{
		// On a resume the screen may still be shown; setting it again would hide it.
		if (Game.display.getCurrent() != currentScreen)
		{
			Game.display.setCurrent(currentScreen);
		}

		if (gameThread == null)
		{
			gameThread = new Thread(this);

			try
			{
				gameThread.start();
			}
			catch (Error error)
			{
				// If the thread cannot start, the MIDlet exits.
				notifyDestroyed();
			}
		}
	}


	/**
	  * Game shutdown
	  *
	  * @param unconditional true if we should die
	  */
	protected void destroyApp(boolean unconditional)
	{

		if (gameThread != null && currentScreen != null)
		{
			currentScreen.abort();
		}
	}


	/**
	  * Game paused
	  */
	protected void pauseApp()
	{
		Game.display.setCurrent(null);
	}


	/**
	  * Thread execution
	  */
	public void run()
	{
		// Each screen runs in turn; the int that run returns indexes screens and picks the next
		// one.
		while (currentScreen != null)
		{
			Game.display.setCurrent(currentScreen);
			currentScreen.start();
			int nextState = currentScreen.run();
			currentScreen.stop();
			System.gc();
			currentScreen = screens[nextState];
		}

		notifyDestroyed();
	}
}
