/*
 * Lets the player send their best time on the current track as a text message. start builds the
 * commands, a phone-number text box and a confirmation form. run shows the form, then polls
 * nextState every 100 ms until the command handler, key handler or abort sets it. Yes on the form
 * leads to the number box, and sending or cancelling returns Game.menuState. start must run before
 * run, which shows confirmForm, and stop then drops the references.
 */
package racer;

import com.siemens.mp.gsm.SMS;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
  * The share screen class
  */
class ShareScreen
	extends RaceScreenBase
	implements CommandListener
{
	private Command sendCommand;
	private Command cancelCommand;
	private Command yesCommand;
	private Command noCommand;

	private TextBox numberBox;
	private Form confirmForm;

	/**
	 * Set on other threads by the handlers or abort and polled by run. It is volatile so the loop
	 * sees the change, and -1 means stay on this screen.
	 */
	private volatile int nextState;


	/**
	  * Creates the share screen object
	  */
	public ShareScreen()
	{
	}


	/**
	  * Screen startup
	  */
	public void start()
	{
		// The reset is needed; without it a second visit would return at once with the previous
		// result.
		nextState = -1;

		sendCommand = new Command(Game.getString(131), Command.SCREEN, 1);
		cancelCommand = new Command(Game.getString(132), Command.SCREEN, 2);
		yesCommand = new Command(Game.getString(129), Command.SCREEN, 1);
		noCommand = new Command(Game.getString(130), Command.SCREEN, 2);

		// Empty phone-number input of at most 64 characters.
		numberBox = new TextBox(Game.getString(133), "", 64, TextField.PHONENUMBER);
		numberBox.addCommand(cancelCommand);
		numberBox.addCommand(sendCommand);
		numberBox.setCommandListener(this);

		confirmForm = new Form(Game.getString(134));
		confirmForm.append(Game.getString(135));
		confirmForm.addCommand(noCommand);
		confirmForm.addCommand(yesCommand);
		confirmForm.setCommandListener(this);

		System.gc();
	}


	/**
	  * Screen shutdown
	  */
	public void stop()
	{
		sendCommand = null;
		cancelCommand = null;
		yesCommand = null;
		noCommand = null;
		numberBox = null;
		confirmForm = null;
		setCommandListener(null); 
	}


	/**
	  * Nothing is drawn; the screen works through a form and a text box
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
		// Key code -12 leaves for screen 1 without sending.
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
		// The flow opens on the confirm form; its Yes command leads on to the number box.
		Game.display.setCurrent(confirmForm);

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
		// 7 is the null slot in Core's screen array, so returning it ends Core's loop.
		nextState = 7;
	}


	/**
	  * Command handler
	  */
	public void commandAction(Command command, Displayable displayable)
	{
		if (displayable == numberBox)
		{
			if (command == cancelCommand)
			{
				nextState = Game.menuState;
			}
			else if (command == sendCommand)
			{
				String recipient = numberBox.getString();

				// With an empty player name, Send does nothing: nextState stays -1 and the box
				// stays shown.
				if (Game.playerName.length() > 0)
				{
					String message;

					// Language 1 selects the German message; any other value gets the English one.
					if (Game.language == 1)
					{
						message = "Lade Dir Moorhuhn KartRacer bei wap.carrier.example runter und schlage meinen zeit von: " +
							Game.formatTime(Game.bestTimes[Game.currentTrack]) + " im " + Game.getString(110 + Game.currentTrack) +
							" - Level . Powered by Tinyforge";
					}
					else
					{
						message = "Download Moorhuhn KartRacer at wap.carrier.example and beat my time of " +
							Game.formatTime(Game.bestTimes[Game.currentTrack]) + " on " + Game.getString(110 + Game.currentTrack) +
							". Powered by Tinyforge";
					}

					// Success and failure both return to the menu, so a failed send is not shown
					// to the player.
					try
					{
						SMS.send(recipient, message);
						nextState = Game.menuState;
					}
					catch (Exception error)
					{
						nextState = Game.menuState;
					}
				}
			}
		}
		else if (displayable == confirmForm)
		{
			if (command == noCommand)
			{
				nextState = Game.menuState;
			}
			else if (command == yesCommand)
			{
				// Yes only switches displays; nextState stays -1, so run keeps polling.
				Game.display.setCurrent(numberBox);
			}
		}
	}
}
