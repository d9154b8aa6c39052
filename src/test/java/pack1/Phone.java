package pack1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Starts the MIDlet as MicroEmulator's Headless runs it on the 240x320 device, with its record
 * store in memory.
 */
final class Phone {
	static MyMIDlet midlet;
	static GameCanvas canvas;

	static GameCanvas start() throws Exception {
		MIDlet before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
				"--device", "org/microemu/device/large/device.xml", "pack1.MyMIDlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet && MIDletBridge.getCurrentMIDlet() != before, 5000);
		midlet = (MyMIDlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null && canvas().midlet == midlet, 5000);
		canvas = canvas();
		return canvas;
	}

	/** Starts the MIDlet with the splashes cut short and waits for the menu. */
	static GameCanvas menu() throws Exception {
		start().flashDelay = 0;
		waitFor(() -> canvas.screen == 0 && canvas.menuBackground != null, 5000);
		return canvas;
	}

	/** Ends the MIDlet and drops its store, which the emulator keeps from one start to the next. */
	static void stop() throws Exception {
		canvas.running = false;
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			midlet.notifyDestroyed();
		RecordStore.deleteRecordStore("try");
	}

	static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}
