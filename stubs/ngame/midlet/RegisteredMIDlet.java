/*
 * Stand-in for the maker's MIDlet library, which no registry serves: a MIDlet that hands its start
 * to startRegisteredApp and listens to its commands. Only what the game calls.
 */
package ngame.midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public abstract class RegisteredMIDlet
	extends MIDlet
	implements CommandListener {

	protected abstract void startRegisteredApp();

	protected void startApp() {
		startRegisteredApp();
	}

	protected void pauseApp() {
	}

	protected void exit() {
		notifyDestroyed();
	}

	/**
	 * It shows no screens of its own, so there is nothing to serve.
	 */
	public void commandAction(Command c, Displayable d) {
	}
}
