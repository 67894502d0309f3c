import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on a pet of Pets as the host starts it. */
public class RulesTest {

	PetsHost host;

	@Before
	public void startPet() throws Exception {
		host = new PetsHost();
		host.toMain();
	}

	@After
	public void stopTimers() {
		host.canvas.ticktimer.cancel();
		host.canvas.daytimer.cancel();
	}

	/** One game hour from the given counters, with the given random numbers. */
	private void hour(int happy, int hungry, int clean, int lonely, int... rolls) {
		host.set("happy", happy);
		host.set("hungry", hungry);
		host.set("clean", clean);
		host.set("lonely", lonely);
		host.rolls(rolls);
		host.canvas.newDayNow();
	}

	@Test
	public void hourlyBandsAtBothEnds() {
		// hungry 29 is below the top band: +4; clean 10: +5; lonely 19: +4
		hour(20, 30, 10, 20);
		assertEquals(33, host.get("happy"));
		// the bottom bands: hungry 1: -5; clean 1: -10; lonely 1: -5
		hour(40, 2, 1, 2);
		assertEquals(20, host.get("happy"));
		host.pick("LONELINESS");
		assertTrue(host.shown().contains("Poor me! What have I done? Why does no one like me?!"));
	}

	@Test
	public void deathChecks() {
		// a new pet's counters (hungry 20, clean 5, lonely 10) leave happiness as it is for an hour
		int[][] counters = {{0, 20, 5, 10}, {60, 20, 5, 10}, {30, 1, 5, 10}, {30, 20, 0, 10}, {30, 20, 5, 1}};
		String[] cause = {"negative emotion", "positive emotion", "starvation", "poor hygiene", "cold and alone"};
		for (int k = 0; k < cause.length; k++) {
			int[] c = counters[k];
			hour(c[0], c[1], c[2], c[3]);
			assertEquals(cause[k], PetsHost.EXPLODE, host.get("status"));
			host.untilShown(cause[k], 100);
			host.key(Canvas.FIRE);
		}
		hour(1, 20, 5, 10);
		hour(59, 20, 5, 10);
		assertEquals(PetsHost.NEWGAME, host.get("status"));
	}

	@Test
	public void eventsAddTheirWholeNumberWithinTheBounds() {
		// events 20, 1 and 0 start "-10", "5  " and "20 "
		int[] event = {20, 1, 0};
		int[] change = {-10, 5, 20};
		for (int k = 0; k < event.length; k++) {
			hour(30, 20, 5, 10, 0, event[k]);
			assertEquals(30 + change[k], host.get("happy"));
		}
		assertTrue(host.shown().contains("\"I think it's my birthday today!\""));
		// an event that would take happiness to 60 or to 0 is undone and not shown
		hour(40, 20, 5, 10, 0, 0);
		assertEquals(40, host.get("happy"));
		hour(10, 20, 5, 10, 0, 20);
		assertEquals(10, host.get("happy"));
		assertFalse(host.shown().contains("Something made me jump"));
	}

	@Test
	public void statusTextRankAndAward() {
		PetCanvas c = host.canvas;
		assertEquals("Your Gadgie is aged 0. You have saved 0 Gadgies out of 4", c.status_msg(0, 4, 0, 0));
		assertEquals("Your Gadgie is aged 1 hour. You have saved 1 Gadgie out of 5 -- Your rank is Gadgie Fanatic",
			c.status_msg(1, 5, 1, 0));
		assertEquals("Your Gadgie is aged 2 days. You have saved 7 Gadgies out of 20 -- Your rank is Gadgie Devotee",
			c.status_msg(7, 20, 50, 2));
		String[] award = {"Bronze", "Silver", "Gold", "Platinum"};
		int[] saved = {10, 25, 50, 100};
		for (int k = 0; k < award.length; k++) {
			assertTrue(c.status_msg(saved[k], saved[k], 0, 0).endsWith("Gadgie Supremo -- You have been awarded the "
				+ award[k] + " Award for Services to Gadgies"));
		}
		assertTrue(c.status_msg(9, 9, 0, 0).endsWith("Supremo"));
	}
}
