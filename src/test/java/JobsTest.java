/*
 * Each test builds a fresh PetsHost, plays it to the main toolbar, then drives the game with keys,
 * single frames and reflective reads and writes of PetCanvas fields, checking status codes, drawn
 * text and counters. Random numbers are pinned with rolls() before newDayNow(), so the hourly
 * update and its events come out the same on every run. The @After method cancels both canvas
 * timers, so each test must assign host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** One test for each job of the game, through Pets as the host starts it. */
public class JobsTest {

	PetsHost host;

	@After
	public void stopTimers() {
		host.canvas.ticktimer.cancel();
		host.canvas.daytimer.cancel();
	}

	@Test
	public void startsANewPet() throws Exception {
		host = new PetsHost();
		assertEquals(PetsHost.SPLASH, host.get("status"));
		// Frame limits are upper bounds; until() throws if the status is not reached within them.
		host.until(PetsHost.INFO, 100);
		host.untilShown("Thank you for choosing", 50);
		host.until(PetsHost.NEWGAME, 1000);
		assertTrue(host.shown().contains("Say hello to your new Gadgie. Good luck!"));
		host.until(PetsHost.MAIN, 300);
		assertTrue(host.shown().contains("Hi! Use UP & DOWN to scroll the menu"));
		assertEquals(1, host.canvas.ptotal);
	}

	@Test
	public void quittingSavesThePetAndTheNextStartThawsIt() throws Exception {
		// The file record store lets the second PetsHost read what the first one saved on
		// quitting.
		host = new PetsHost("--rms", "file");
		host.toMain();
		host.set("hungry", 25);
		host.set("age", 1000000);
		host.canvas.ptotal = 200;
		host.canvas.psaved = 3;
		host.canvas.username = "Ann";
		quit();

		host = new PetsHost("--rms", "file");
		host.until(PetsHost.THAW, 100);
		host.until(PetsHost.MAIN, 100);
		assertEquals(25, host.get("hungry"));
		// The thawed age may have grown a little from the frames played since the freeze, hence a
		// range rather than an exact value.
		assertTrue(host.get("age") >= 1000000 && host.get("age") < 1100000);
		assertEquals(200, host.canvas.ptotal);
		assertEquals(3, host.canvas.psaved);
		assertEquals("Ann", host.canvas.username);
	}

	@Test
	public void toolbarMovesWithWrapAroundShowsTipsAndExitGoesBack() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.key(Canvas.DOWN);
		assertTrue(host.shown().contains("-- ACTIONS --"));
		host.key(Canvas.UP);
		// The first UP returns to the starting tool, the second wraps around to the last tool.
		host.key(Canvas.UP);
		assertTrue(host.shown().contains("-- QUIT GAME --"));
		host.pick("HUNGRINESS");
		assertEquals(PetsHost.HUNGER, host.get("status"));
		// UP from the first hunger tool wraps around to Exit.
		host.key(Canvas.UP);
		assertTrue(host.shown().contains("-- Exit hungriness --"));
		host.key(Canvas.DOWN);
		assertTrue(host.shown().contains("-- Feed the Gadgie --"));
		host.pick("Exit");
		assertEquals(PetsHost.MAIN, host.get("status"));
	}

	@Test
	public void emotionGaugeShowsTheStatusAndFireGoesBack() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.pick("EMOTION GAUGE");
		assertEquals(PetsHost.GAUGE, host.get("status"));
		assertTrue(host.shown().contains("Your Gadgie is aged 0. You have saved 0 Gadgies out of 1"));
		host.key(Canvas.FIRE);
		assertEquals(PetsHost.MAIN, host.get("status"));
	}

	@Test
	public void feedCleanAndPetRaiseTheirCounterUpToItsCap() throws Exception {
		host = new PetsHost();
		host.toMain();
		care(PetsHost.HUNGER, "HUNGRINESS", "Feed", "hungry", 3, 30, "Stop now! Enough already!");
		// two feedings below 30 owe two droppings, the one at 30 none
		assertEquals(2, host.get("poodue"));
		care(PetsHost.CLEAN, "CLEANLINESS", "Clean", "clean", 1, 10, "Stop with the vacuum!");
		care(PetsHost.LONELY, "LONELINESS", "Pet the", "lonely", 3, 20, "Right! I've had enough now!");
	}

	/** Picks the tool three times from one short of the cap: up by step, to the cap, no change. */
	private void care(int screen, String menu, String tool, String counter, int step, int cap, String message) {
		host.pick(menu);
		assertEquals(screen, host.get("status"));
		// Traced for hunger, step 3 and cap 30: start at 26, then 29, then 30 clipped at the cap,
		// then 30 unchanged; clean, step 1 and cap 10, goes 8, 9, 10, 10.
		host.set(counter, cap - step - 1);
		for (int k = 1; k <= 3; k++) {
			host.pick(tool);
			// Each pick plays its animation before the care screen comes back.
			host.until(screen, 100);
			assertEquals(Math.min(cap, cap - 1 + (k - 1) * step), host.get(counter));
		}
		assertTrue(host.shown().contains(message));
		host.pick("Exit");
	}

	@Test
	public void actionsChangeHappinessPlayAndReturnToTheActions() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.pick("ACTIONS");
		String[] tools = {"Tickle", "gift", "skateboarding", "Compliment", "Insult", "Poke", "rock music",
			"cold shower", "Drop a weight"};
		int[] change = {3, 5, 1, 2, -1, -3, -2, -3, -5};
		for (int k = 0; k < tools.length; k++) {
			// Resetting to 30 measures every change from the same base.
			host.set("happy", 30);
			host.pick(tools[k]);
			// While its animation runs the status sits above ACTIONS.
			assertTrue(tools[k], host.get("status") > PetsHost.ACTIONS);
			host.until(PetsHost.ACTIONS, 500);
			assertEquals(tools[k], 30 + change[k], host.get("happy"));
		}
	}

	@Test
	public void pingpongPaddleMovesAndAMissPaysOnePointPerFourHitsUpToFive() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.pick("ACTIONS");
		// Pairs of {value preset in game[7], expected happiness gain}: 9 pays 2 and 40 pays 5,
		// that is 9/4 = 2 and 40/4 = 10 capped at 5.
		int[][] rounds = {{9, 2}, {40, 5}};
		for (int k = 0; k < rounds.length; k++) {
			host.set("happy", 30);
			host.pick("pingpong");
			host.frames(3);
			// The array is the game's own, so writes to it here change the running round.
			int[] game = (int[]) host.field("subgame");
			int paddle = game[4];
			host.key(Canvas.RIGHT);
			assertEquals(paddle + 10, game[4]);
			host.key(Canvas.LEFT);
			assertEquals(paddle, game[4]);
			// the ball leaves upwards and must bounce back down before the paddle misses it
			boolean down = false;
			game[7] = rounds[k][0];
			while (host.get("nanim") == 1) {
				// The paddle is put on the far side from the ball's x in game[0], so the round
				// always ends in a miss.
				game[4] = game[0] > 60 ? 0 : 137;
				host.frames(1);
				down |= game[3] > 0;
			}
			assertTrue(down);
			assertTrue(host.shown().contains("Oops!"));
			assertEquals(30 + rounds[k][1], host.get("happy"));
			host.until(PetsHost.ACTIONS, 100);
		}
	}

	@Test
	public void informationScrollsHeldByLeftSpedByRightAndFireGoesBack() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.pick("INFORMATION");
		host.untilShown("Thank you for choosing", 100);
		int left = host.canvas.getKeyCode(Canvas.LEFT), right = host.canvas.getKeyCode(Canvas.RIGHT);
		// A 0 entry means no key held; the expected frames per step are 0 with LEFT held, 3 with
		// RIGHT held and 1 with nothing held.
		int[] held = {left, right, 0};
		int[] speed = {0, 3, 1};
		for (int k = 0; k < held.length; k++) {
			if (held[k] != 0) {
				host.canvas.keyPressed(held[k]);
			}
			int from = host.get("nanim");
			host.frames(5);
			assertEquals(5 * speed[k], host.get("nanim") - from);
			host.canvas.keyReleased(held[k]);
		}
		host.key(Canvas.FIRE);
		assertEquals(PetsHost.MAIN, host.get("status"));
	}

	@Test
	public void aGameHourMovesTheCountersAndWaitsForARunningAction() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.set("poodue", 2);
		// With no values, every roll is 1, which starts no event.
		host.rolls();
		host.canvas.newDayNow();
		// hungry 19 gives +1, clean 5 less 2 droppings gives -5, lonely 9 gives 0
		assertEquals(19, host.get("hungry"));
		assertEquals(3, host.get("clean"));
		assertEquals(9, host.get("lonely"));
		// Happiness 30 changed by +1, -5 and 0 gives 26.
		assertEquals(26, host.get("happy"));
		host.pick("HUNGRINESS");
		assertTrue(host.shown().contains("Wouldn't say no to a quick snack!"));

		host.pick("Exit");
		host.pick("ACTIONS");
		host.pick("Compliment");
		// The hour lands while Compliment runs; hunger stays 19 until the action returns to
		// ACTIONS, then drops to 18.
		host.canvas.newDayNow();
		assertEquals(19, host.get("hungry"));
		host.until(PetsHost.ACTIONS, 100);
		assertEquals(18, host.get("hungry"));
	}

	@Test
	public void aDeadPetExplodesWithItsCauseAndFireStartsANewOne() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.set("hungry", 1);
		host.rolls();
		host.canvas.newDayNow();
		assertEquals(PetsHost.EXPLODE, host.get("status"));
		host.untilShown("Your Gadgie has died from starvation.", 100);
		host.key(Canvas.FIRE);
		assertEquals(PetsHost.NEWGAME, host.get("status"));
		// Starting the new pet raises the total to 2.
		assertEquals(2, host.canvas.ptotal);
	}

	@Test
	public void tenGameDaysMatureThePetAndTheCheatKeyAddsHours() throws Exception {
		File jad = File.createTempFile("cheat", ".jad");
		FileWriter out = new FileWriter(jad);
		// The properties file turns the cheat on, so KEY_NUM0 adds game hours.
		out.write("cheat: 1\n");
		out.close();
		host = new PetsHost("--propertiesjad", jad.getPath());
		host.toMain();
		host.rolls();
		host.canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(14220000, host.get("age"));
		host.canvas.newDayNow();
		assertEquals(PetsHost.MAIN, host.get("status"));
		host.canvas.keyPressed(Canvas.KEY_NUM0);
		host.canvas.newDayNow();
		// The second press and hour reach maturity, which counts one pet saved.
		assertEquals(PetsHost.MATURED, host.get("status"));
		assertEquals(1, host.canvas.psaved);
		// Byte 13 of the saved record holds the saved count.
		assertEquals(1, PetsHost.saved()[13]);
		host.untilShown("Well done! Your Gadgie has reached maturity!", 100);
		host.key(Canvas.FIRE);
		assertEquals(PetsHost.NEWGAME, host.get("status"));
		assertEquals(2, host.canvas.ptotal);
	}

	@Test
	public void quitFreezesSavesAndExitsWithNoFormWithoutAHiscoreUrl() throws Exception {
		host = new PetsHost();
		host.toMain();
		host.canvas.psaved = 5;
		quit();
		byte[] rec = PetsHost.saved();
		// A nonzero sum shows the counters were written into the record.
		assertTrue(rec[1] + rec[2] + rec[3] > 0);
		assertEquals(5, rec[13]);
	}

	private void quit() {
		host.pick("QUIT GAME");
		for (int k = 0; k < 20 && !host.exited(); k++) {
			// Without a hiscore URL no name form may appear on any frame before the exit.
			assertFalse(host.current() instanceof javax.microedition.lcdui.Form);
			host.frames(1);
		}
		assertTrue(host.exited());
	}
}
