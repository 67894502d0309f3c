import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Starts Pets in MicroEmulator, in-process and without a window, as the host starts it, and then
 * drives its frames itself: the tick timer is stopped, and each frame is one tick and its paint.
 */
class PetsHost {

	final Pets pets;
	final PetCanvas canvas;

	/** Options go to the emulator before the MIDlet's name, e.g. "--rms", "file". */
	PetsHost(String... options) throws Exception {
		String[] args = new String[options.length + 3];
		args[0] = "--appclassloader";
		args[1] = "system";
		System.arraycopy(options, 0, args, 2, options.length);
		args[args.length - 1] = "Pets";
		Headless.main(args);
		pets = (Pets) MIDletBridge.getCurrentMIDlet();
		canvas = pets.canvas;
		canvas.ticktimer.cancel();
		for (int k = 0; k < 100 && !canvas.isShown(); k++) {
			Thread.sleep(20);
		}
		painted();
	}

	/** Waits for the pending paint, if the MIDlet has not exited. */
	void painted() {
		if (!exited()) {
			canvas.serviceRepaints();
		}
	}

	void frames(int count) {
		for (int k = 0; k < count; k++) {
			canvas.tick();
			painted();
		}
	}

	/** Runs frames until the status is reached; fails after limit frames. */
	void until(int status, int limit) {
		for (int k = 0; get("status") != status; k++) {
			if (k == limit) {
				throw new AssertionError("status " + get("status") + ", not " + status);
			}
			frames(1);
		}
	}

	/** Runs frames until the text is shown; fails after limit frames. */
	void untilShown(String text, int limit) {
		for (int k = 0; shown().indexOf(text) < 0; k++) {
			if (k == limit) {
				throw new AssertionError("not shown: " + text + " in\n" + shown());
			}
			frames(1);
		}
	}

	/** Plays the start, new pet or thawed pet, to the main toolbar. */
	void toMain() {
		until(MAIN, 1000);
	}

	void key(int gameAction) {
		int code = canvas.getKeyCode(gameAction);
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		painted();
	}

	/** Moves down the toolbar until the tip shows the text, then presses FIRE. */
	void pick(String tip) {
		for (int k = 0; k < 12 && shown().indexOf(tip) < 0; k++) {
			key(Canvas.DOWN);
		}
		if (shown().indexOf(tip) < 0) {
			throw new AssertionError("no tool " + tip);
		}
		key(Canvas.FIRE);
	}

	/** The text of one painted frame, a line for each string drawn. */
	String shown() {
		final StringBuffer text = new StringBuffer();
		J2SEMutableImage screen = new J2SEMutableImage(canvas.getWidth(), canvas.getHeight());
		Graphics2D g = (Graphics2D) screen.getImage().getGraphics();
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.paint(new J2SEDisplayGraphics(g, screen) {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}
		});
		return text.toString();
	}

	Object current() {
		return Display.getDisplay(pets).getCurrent();
	}

	boolean exited() {
		return MIDletBridge.getMIDletContext(pets) == null;
	}

	/** Record 1 of store "p", as the game saved it. */
	static byte[] saved() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("p", false);
		byte[] rec = rs.getRecord(1);
		rs.closeRecordStore();
		return rec;
	}

	/** The next values of the game's random numbers; 1 after them, which starts no event. */
	void rolls(final int... values) {
		set("random", new Random() {
			int next;

			public int nextInt() {
				return next < values.length ? values[next++] : 1;
			}
		});
	}

	int get(String name) {
		return ((Number) field(name)).intValue();
	}

	Object field(String name) {
		try {
			return declared(name).get(canvas);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			Field f = declared(name);
			Class type = f.getType();
			f.set(canvas, type == byte.class ? (Object) ((Number) value).byteValue() : value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Field declared(String name) throws Exception {
		Field f = PetCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The game's status codes for its screens. */
	static final int MAIN = 11, HUNGER = 12, CLEAN = 13, LONELY = 14, ACTIONS = 15, GAUGE = 10, INFO = 0;
	static final int SPLASH = -1, THAW = -2, NEWGAME = -5, EXPLODE = -4, MATURED = -6, FAME = -8;
}
