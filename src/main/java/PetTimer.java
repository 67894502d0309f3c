/*
 * Runs one scheduled job against a PetCanvas: each run asks for garbage collection, then calls
 * newDayNow or tick according to the purpose byte fixed at construction.
 */
import java.util.TimerTask;

class PetTimer extends TimerTask {

	private PetCanvas canvas;
	private byte purpose;

	public final static byte newday = 0;
	public final static byte tick = 1;

	PetTimer(PetCanvas caller, byte p) {
		canvas = caller;
		purpose = p;
	}

	public void run() {
		System.gc();
		if (purpose == newday) {
			canvas.newDayNow();
		} else if (purpose == tick) {
			canvas.tick();
		}
	}

}
