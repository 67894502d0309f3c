/*
 * Host-side stand-in, not MIDlet code: MicroEmulator's JAD reader refuses a name with a dot, so a
 * JAD line "hiscore.url: ..." can't reach the game. Loaded before the MIDlet by the emulator's
 * option "--impl hiscore.HiscoreHost" (on the JVM class path), it answers
 * getAppProperty("hiscore.url") from the system property of that name, set on the start command,
 * and hands every other call on to the emulator.
 */
package hiscore;

import java.io.InputStream;
import java.util.Map;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.microedition.ImplementationInitialization;

public class HiscoreHost
	implements ImplementationInitialization, MicroEmulator {

	private MicroEmulator host;

	public void registerImplementation(Map parameters) {
		host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator(this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	public String getAppProperty(String key) {
		return "hiscore.url".equals(key) ? System.getProperty(key) : host.getAppProperty(key);
	}

	public RecordStoreManager getRecordStoreManager() {
		return host.getRecordStoreManager();
	}

	public Launcher getLauncher() {
		return host.getLauncher();
	}

	public InputStream getResourceAsStream(String name) {
		return host.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context) {
		host.notifyDestroyed(context);
	}

	public void destroyMIDletContext(MIDletContext context) {
		host.destroyMIDletContext(context);
	}

	public int checkPermission(String permission) {
		return host.checkPermission(permission);
	}

	public boolean platformRequest(String url) {
		return host.platformRequest(url);
	}
}
