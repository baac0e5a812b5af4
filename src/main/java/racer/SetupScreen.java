package racer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
  * The setup screen class
  */
class SetupScreen
	extends RaceScreenBase
	implements CommandListener
{
	private Command nextCommand;
	private Command infoCommand;
	private Command backCommand;

	private TextBox nameBox;
	private List driverList;
	private List trackList;
	private Form detailForm;

	private Displayable previousScreen;
	private Image[] icons;

	private volatile int nextState;


	/**
	  * Creates the setup screen object
	  */
	public SetupScreen()
	{
	}


	/**
	  * Screen startup
	  */
	public void start()
	{
		// Reset on every visit so that run waits for a new choice.
		nextState = -1;

		nextCommand = new Command(Game.getString(90), Command.SCREEN, 1);
		infoCommand = new Command(Game.getString(91), Command.SCREEN, 2);
		backCommand = new Command(Game.getString(101), Command.SCREEN, 3);

		nameBox = new TextBox(Game.getString(80), Game.playerName, 16, TextField.ANY);
		nameBox.addCommand(backCommand);
		nameBox.addCommand(nextCommand);
		nameBox.setCommandListener(this);

		detailForm = new Form("");
		detailForm.addCommand(backCommand);
		detailForm.setCommandListener(this);

		// Icons 0 to 4 belong to the drivers and icons from 5 on to the tracks, so the array
		// needs at least 8 plus unlockCount entries.
		icons = Game.resources.getImages("chars");

		driverList = new List(Game.getString(81), Choice.IMPLICIT);

		// There are always exactly five drivers, so carNames needs at least five entries.
		for (int i = 0; i < 5; ++i)
		{
			driverList.append(Game.carNames[i], icons[i]);
		}

		driverList.addCommand(backCommand);
		driverList.addCommand(infoCommand);
		driverList.setCommandListener(this);

		trackList = new List(Game.getString(82), Choice.IMPLICIT);

		// Track names use text ids from 110 upward, one per track.
		for (int i = 0; i < 3 + Game.unlockCount; ++i)
		{
			trackList.append(Game.getString(110 + i), icons[i + 5]);
		}

		trackList.addCommand(backCommand);
		trackList.setCommandListener(this);

		addCommand(backCommand);
		addCommand(nextCommand);
		setCommandListener(this);

		System.gc();
	}


	/**
	  * Screen shutdown
	  */
	public void stop()
	{
		setCommandListener(null);
		removeCommand(backCommand);
		removeCommand(nextCommand);
		trackList = null;
		driverList = null;
		nameBox = null;
		detailForm = null;
		if (icons != null)
		{
			for (int i = 0; i < icons.length; ++i)
			{
				icons[i] = null;
			}

			icons = null;
		}

		nextCommand = null;
		infoCommand = null;
		backCommand = null;
	}


	/**
	  * Nothing is drawn; the screen works through forms and lists
	  *
	  * @param graphics the graphics context
	  */
	public void paint(Graphics graphics)
	{
	}


	/**
	  * Key handler
	  */
	protected void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case -12:
			{
				nextState = 1;
				break;
			}
		}
	}


	/**
	  * Execution code
	  *
	  * @return the number of the next screen
	  */
	public int run()
	{
		Game.display.setCurrent(nameBox);

		while (nextState == -1)
		{
			repaint();

			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
			}
		}

		repaint();

		return nextState;
	}


	/**
	  * Called from another thread to terminate the runnable loop
	  */
	public void abort()
	{
		nextState = 7;
	}


	/**
	  * Command handler
	  */
	public void commandAction(Command command, Displayable displayable)
	{
		// These are commands on the canvas itself: back goes to screen 1 and next goes to screen
		// 2.
		if (displayable == this)
		{
			if (command == backCommand)
			{
				nextState = 1;
			}
			else if (command == nextCommand)
			{
				nextState = 2;
			}
		}
		else if (displayable == nameBox)
		{
			if (command == backCommand)
			{
				nextState = 1;
			}
			else if (command == nextCommand)
			{
				Game.playerName = nameBox.getString();

				// The name is stored even when it is empty, but an empty name keeps the name box
				// showing.
				if (Game.playerName.length() > 0)
				{
					Game.loadData("MHKR-Data");

					// Mode 0 skips the track list and fixes the track at 0.
					if (Game.gameMode == 0)
					{
						Game.currentTrack = 0;
						Game.returnState = 3;
						Game.display.setCurrent(driverList);
					}
					else
					{
						Game.returnState = 1;
						Game.display.setCurrent(trackList);
					}
				}
			}
		}
		else if (displayable == trackList)
		{
			if (command == backCommand)
			{
				Game.display.setCurrent(nameBox);
			}
			else if (command == infoCommand)
			{
				previousScreen = trackList;

				// The detail form is shared by both lists, so it is emptied before it is filled
				// again.
				while (detailForm.size() != 0)
				{
					detailForm.delete(0);
				}

				detailForm.setTitle(Game.getString(110 + trackList.getSelectedIndex()));

				Game.display.setCurrent(detailForm);
			}
			else
			{
				Game.currentTrack = trackList.getSelectedIndex();
				Game.display.setCurrent(driverList);
			}
		}
		else if (displayable == driverList)
		{
			if (command == backCommand)
			{
				// In mode 0 the track list was skipped, so back leads to the name box.
				if (Game.gameMode == 0)
				{
					Game.display.setCurrent(nameBox);
				}
				else
				{
					Game.display.setCurrent(trackList);
				}
			}
			else if (command == infoCommand)
			{
				previousScreen = driverList;

				while (detailForm.size() != 0)
				{
					detailForm.delete(0);
				}

				detailForm.setTitle(Game.carNames[driverList.getSelectedIndex()]);
				// Each gauge shows a score plus one, on a scale of 0 to 3; for example, a score of
				// 1 shows as 2.
				detailForm.append(new Gauge(Game.getString(120), false, 3, Game.scores[driverList.getSelectedIndex()][0] + 1));
				detailForm.append(new Gauge(Game.getString(121), false, 3, Game.scores[driverList.getSelectedIndex()][1] + 1));
				detailForm.append(new Gauge(Game.getString(122), false, 3, Game.scores[driverList.getSelectedIndex()][2] + 1));

				Game.display.setCurrent(detailForm);
			}
			else
			{
				// Drivers 1 to 3 are drawn at random from 0 to 4, each redrawn until it differs
				// from all earlier ones; for example, choosing 2 might give 2, 4, 0, 1.
				Game.driverIds[0] = driverList.getSelectedIndex();

				do
				{
					Game.driverIds[1] = Math.abs(Game.random.nextInt()) % 5;
				}
				while (Game.driverIds[1] == Game.driverIds[0]);

				do
				{
					Game.driverIds[2] = Math.abs(Game.random.nextInt()) % 5;
				}
				while (Game.driverIds[2] == Game.driverIds[0] || Game.driverIds[2] == Game.driverIds[1]);

				do
				{
					Game.driverIds[3] = Math.abs(Game.random.nextInt()) % 5;
				}
				while (Game.driverIds[3] == Game.driverIds[0] ||
					Game.driverIds[3] == Game.driverIds[1] ||
					Game.driverIds[3] == Game.driverIds[2]);

				nextState = 2;
			}
		}
		else if (displayable == detailForm)
		{
			if (command == backCommand)
			{
				// Back returns to whichever list opened the form.
				Game.display.setCurrent(previousScreen);
			}
		}
	}
}
