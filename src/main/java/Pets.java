/*
 * Hosts the game: it shows a single PetCanvas, reports errors in a long-lived alert, and on
 * leaving offers a form that sends the player's name and saved/total counts to a high-score URL
 * read from the application property "hiscore.url". The Send command builds a URL-encoded query
 * and fetches it on a background thread through getHTTP, which follows redirects itself. Every
 * exit path goes through midletExit, which stops both canvas timers and writes the canvas records
 * before exiting.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ngame.midlet.RegisteredMIDlet;

public class Pets
	extends RegisteredMIDlet
	implements CommandListener {
 
	PetCanvas canvas;
	Display display;
	public String hsurl = super.getAppProperty("hiscore.url");
	public TextField username;

	public Pets() {
		super();
		display = Display.getDisplay(this);
		// The timeout is in milliseconds, so an error stays on screen for 200 seconds unless
		// dismissed.
		alert = new Alert("Gadgies", "", null, AlertType.ERROR);
		alert.setTimeout(200000);
	}

	private Alert alert;

	void error(String e) {
		alert.setString(e);
		display.setCurrent(alert);
	}

	protected void startRegisteredApp() {

		// The canvas is created once and reused, so restarting the app keeps the running game
		// state.
		if (canvas == null) {
			canvas = new PetCanvas(this);
		}
		display.setCurrent(canvas);

	}

	public void midletExit() {
		// Both timers are cancelled first, so no further newday or tick runs are scheduled while
		// the records are written.
		canvas.ticktimer.cancel();
		canvas.daytimer.cancel();
		canvas.writeRecords();
		super.exit();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void gotoPetForm() {
		// With no high-score URL configured there is nothing to send, so the app exits straight
		// away instead of showing the form.
		if (hsurl == null || hsurl.length() == 0) {
			midletExit();
			return;
		}
		Form f = new Form("Gadgies");
		f.append(new StringItem(null, "Update your entry in the Gadgie Hall of Fame!"));
		// The field is prefilled with the canvas's stored name and accepts at most 16 characters.
		f.append(username = new TextField("Name", canvas.username, 16, TextField.ANY));
		f.addCommand(new Command("Send", Command.OK, 0));
		f.addCommand(new Command("Cancel", Command.CANCEL, 0));
		f.setCommandListener(this);
		display.setCurrent(f);
	}

	public void commandAction(Command c, Displayable d) {
		super.commandAction(c, d);
		// Only commands from the form are handled here; commands on the canvas are left to the
		// superclass call above.
		if (d != canvas) {
			if (c.getCommandType() == Command.OK) {
				// The send runs in its own thread, so this callback returns at once; the form takes
				// no more commands meanwhile.
				d.setCommandListener(null);
				new Thread() {
					public void run() {
						try {

							StringBuffer url = new StringBuffer(hsurl);

							canvas.username = username.getString();
							// With name Bob Lee, 12 total and 3 saved, the query is ?n=Bob%20Lee&t=12&s=3.
							url.append("?n=" + encode(canvas.username));
							url.append("&t=" + canvas.ptotal);
							url.append("&s=" + canvas.psaved);
							getHTTP(url.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs whether the request succeeded or threw, so sending always ends the
						// app.
						midletExit();
					}
				}.start();
			} else if (c.getCommandType() == Command.CANCEL) {
				midletExit();
			}
		}
	}

	/** The UTF-8 bytes of s, with all but letters and digits as %XX, for a URL's query. */
	static String encode(String s) throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] b = s.getBytes("UTF-8");
		for (int k = 0; k < b.length; k++) {
			// Masking with 0xFF turns negative bytes into 128–255, so ch >> 4 stays within the
			// 16-character hex table.
			char ch = (char) (b[k] & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
				sb.append(ch);
			} else {
				// For é the UTF-8 bytes are 0xC3 and 0xA9; 0xC3 >> 4 is 12 ('C') and 0xC3 & 15 is
				// 3, giving %C3%A9.
				sb.append('%').append("0123456789ABCDEF".charAt(ch >> 4)).append("0123456789ABCDEF".charAt(ch & 15));
			}
		}
		return sb.toString();
	}

	public byte[] getHTTP(String origurl) throws IOException {
		byte[] result = null;
		String url = origurl;
		HttpConnection c = null;
		DataInputStream is = null;
		int rc;
		try {
			for (;;) {
				c = (HttpConnection) Connector.open(url);

				String config = System.getProperty("microedition.configuration");
				String profile = System.getProperty("microedition.profiles");
				c.setRequestProperty("User-Agent", "Profile/" + profile + " Configuration/" + config);

				rc = c.getResponseCode();
				// A redirect closes the current connection and repeats the loop with the Location
				// header as the new URL.
				if (rc == 307 || rc == 302 || rc == 301) {
					// follow the redirect
					url = c.getHeaderField("location");
					c.close();
					continue;
				} else if (rc == 501 || rc == 505 || rc == 500 || rc == 504 || rc == 502) {
					if (is != null) {
						is.close();
					}
					if (c != null) {
						c.close();
					}
					// These server errors return an empty array rather than throwing, unlike other
					// non-OK codes below.
					return (new byte[0]);
				} else if (rc != HttpConnection.HTTP_OK) {
					throw new IOException("" + rc);
				}
				is = c.openDataInputStream();
				break;
			}

			// getLength gives -1 when the server sends no length; in that case, or for zero,
			// nothing is read and the method returns null.
			int len = (int) c.getLength();
			if (len > 0) {
				result = new byte[len];
				is.readFully(result, 0, len);
			}

		} finally {
			if (is != null) {
				is.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
}
