package com.norlavel;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's Headless mode in this JVM, with the suite's
 * attributes, as the phone starts it from its launcher.
 */
final class Phone {
	private Phone() {
	}
	
	/**
	 * The manifest is passed as the JAD, so getAppProperty in the MIDlet reads the suite's
	 * attributes.
	 */
	static <T extends MIDlet> T start(Class<T> type) {
		Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad",
				"src/main/manifest/MANIFEST.MF", type.getName()});
		// Throws ClassCastException if the current MIDlet is not of the requested type.
		return type.cast(MIDletBridge.getCurrentMIDlet());
	}
	
	/** Presses the alert's own OK, as the user dismisses it. */
	static void dismiss(MIDlet midlet, Alert alert) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, alert);
	}
	
	/** Waits until the phone shows the screen titled title, and returns it. */
	static Displayable shows(MIDlet midlet, String title) throws InterruptedException {
		return shows(midlet, title, null);
	}
	
	/** As above, for a screen that shares its title with another: waits for that very screen. */
	static Displayable shows(MIDlet midlet, String title, Displayable screen) throws InterruptedException {
		Displayable current = null;
		// Screens change on other threads, so this polls: 200 tries of 25 ms, about 5 seconds in
		// all.
		for (int i = 0; i < 200; i++) {
			current = Display.getDisplay(midlet).getCurrent();
			// A given screen is matched by identity, not by its title alone.
			if (current != null && title.equals(current.getTitle()) && (screen == null || screen == current)) {
				return current;
			}
			Thread.sleep(25);
		}
		fail("expected " + title + ", showing " + (current == null ? null : current.getTitle()));
		// fail always throws; Java still needs a return here.
		return null;
	}
}
