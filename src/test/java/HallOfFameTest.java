/*
 * Checks the high-score path against a real HTTP score server started once for the class on a free
 * loopback port. start() points the hiscore.url system property at that server and boots the game
 * with the HiscoreHost implementation so the game can read the property. Tests quit with a saved
 * count to reach the name form, fire Send or Cancel at it, then ask the server with "?list=N" what
 * it recorded. The @After method clears the property and cancels the timers, so every test must
 * leave a host in the field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import hiscore.ScoreServer;

/** Jobs 15 and 16: the Hall of Fame, with hiscore.url pointing at a score server on this machine. */
public class HallOfFameTest {

	static HttpServer server;
	static String url;
	PetsHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the url is built from the port actually
		// bound.
		server = ScoreServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void stopTimers() {
		// Clearing the property keeps it from reaching a later test that builds its host without
		// start().
		System.clearProperty("hiscore.url");
		host.canvas.ticktimer.cancel();
		host.canvas.daytimer.cancel();
	}

	private void start() throws Exception {
		System.setProperty("hiscore.url", url);
		host = new PetsHost("--impl", "hiscore.HiscoreHost");
		host.toMain();
	}

	static String get(String query) throws Exception {
		// The "\\A" delimiter makes next() return the whole body as one token; an empty body gives
		// no token, so the reply is "".
		Scanner in = new Scanner(new URL(url + query).openStream(), "UTF-8").useDelimiter("\\A");
		String reply = in.hasNext() ? in.next() : "";
		in.close();
		return reply;
	}

	/** Quits a game with 5 saved, for the name form. */
	private Form quitToForm(String name) {
		// Five saved makes the server's line read "NAME 5 of TOTAL".
		host.canvas.psaved = 5;
		host.canvas.username = name;
		host.pick("QUIT GAME");
		// Allows up to 20 frames for the form; if it never comes, the cast below fails.
		for (int k = 0; k < 20 && !(host.current() instanceof Form); k++) {
			host.frames(1);
		}
		assertEquals(name, host.pets.username.getString());
		return (Form) host.current();
	}

	/** Waits for the send, which runs in its own thread, to exit. */
	private void sent() throws InterruptedException {
		for (int k = 0; k < 200 && !host.exited(); k++) {
			Thread.sleep(50);
		}
		assertTrue(host.exited());
	}

	@Test
	public void sendEntersTheNameTotalAndSavedAndExits() throws Exception {
		start();
		// The name holds '&' and '=', so it survives only if the query carries it encoded; a new
		// pet's total of 1 gives "5 of 1".
		host.pets.commandAction(new Command("Send", Command.OK, 0), quitToForm("Ann & Bo=1"));
		sent();
		assertTrue(get("?list=5").contains("Ann & Bo=1 5 of 1\n"));
	}

	@Test(timeout = 20000)
	public void sendReturnsFromTheCommandBeforeTheServerAnswers() throws Exception {
		// A loopback socket that accepts nothing yet, so a request to it gets no answer.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		start();
		host.pets.hsurl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
		host.pets.commandAction(new Command("Send", Command.OK, 0), quitToForm("Eve"));
		// The command has returned while the request is still pending.
		assertFalse(host.exited());
		// Accepting and closing the connection lets the pending send finish so the MIDlet can
		// exit.
		silent.accept().close();
		silent.close();
		sent();
	}

	@Test
	public void cancelExitsWithoutARequest() throws Exception {
		start();
		host.pets.commandAction(new Command("Cancel", Command.CANCEL, 0), quitToForm("Cid"));
		assertTrue(host.exited());
		assertFalse(get("?list=99").contains("Cid"));
	}

	@Test
	public void hallOfFameToolShowsTheListAndFireGoesBack() throws Exception {
		get("?n=Bob&t=12&s=7");
		get("?n=Dee&t=30&s=20");
		start();
		host.pick("Hall of Fame");
		assertEquals(PetsHost.FAME, host.get("status"));
		String shown = host.shown();
		// Dee's 20 saved ranks above Bob's 7.
		assertTrue(shown, shown.contains("Dee 20 of 30\nBob 7 of 12\n"));
		host.key(Canvas.FIRE);
		assertEquals(PetsHost.MAIN, host.get("status"));
	}

	@Test
	public void withoutAHiscoreUrlTheToolIsNotInTheToolbar() throws Exception {
		// No start(), so hiscore.url is unset and HiscoreHost answers null for it.
		host = new PetsHost("--impl", "hiscore.HiscoreHost");
		host.toMain();
		for (int k = 0; k < 8; k++) {
			host.key(Canvas.DOWN);
			assertFalse(host.shown().contains("Hall of Fame"));
		}
	}
}
