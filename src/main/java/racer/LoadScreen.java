package racer;

import javax.microedition.lcdui.Graphics;

/**
  * The load screen class
  */
class LoadScreen
	extends RaceScreenBase
{
	private int progress;
	private int total;


	/**
	  * Creates the loading screen object
	  */
	public LoadScreen()
	{
		progress = -1;
		total = -1;
	}


	/**
	  * Draws the load screen
	  *
	  * @param graphics the graphics context
	  */
	public void paint(Graphics graphics)
	{
		// Both values are -1 until run sets them, so each visit starts with a blank title state.
		drawTitle(graphics, progress, total);
	}


	/**
	  * Screen startup
	  */
	public void start()
	{
		progress = -1;
		total = -1;
	}


	/**
	  * Screen shutdown
	  */
	public void stop()
	{
	}


	/**
	  * Execution code
	  *
	  * @return the number of the next screen
	  */
	public int run()
	{
		total = 0;
		repaint();

		total = Game.trackArchive.openResource(Game.resourceNames[Game.currentTrack]);

		// A total of 0 entries returns 7, the null slot, which ends the program.
		if (total == 0)
		{
			return 7;
		}

		progress = 0;
		repaint();

		// Progress counts one step per entry read; serviceRepaints draws each step at once.
		while (Game.trackArchive.readNext() > 0)
		{
			++progress;
			repaint();
			serviceRepaints();
		}

		try
		{
			Thread.sleep(100);
		}
		catch (Exception e)
		{
		}

		System.gc();

		// Screen 3 is RaceScreen2.
		return 3;
	}


	/**
	  * Nothing to abort; loading ends on its own
	  */
	public void abort()
	{
	}
}
