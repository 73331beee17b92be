/*
 * Drives the clock MIDlet through its commands in the emulator, checking each screen's items
 * against text patterns rather than exact values, since those items follow the current time. Each
 * test starts a fresh MIDlet whose first screen is Clock. Commands go straight to commandAction
 * with the screen they would come from, and Phone.shows waits for the resulting title. Countdowns
 * read from the end of an item show the order of events, and refreshing is checked by clearing an
 * item and waiting for the MIDlet to write it again.
 */
package com.norlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class VanaClockMIDletTest {
	/**
	 * Prefix of every airship line; the city follows, and in later periods a comma and an mm:ss
	 * countdown.
	 */
	private static final String STATUS = "(Docked in|In flight to) ";
	
	private VanaClockMIDlet midlet;
	
	@Before
	public void start() throws Exception {
		midlet = Phone.start(VanaClockMIDlet.class);
		Phone.shows(midlet, "Clock");
	}
	
	/** Parses the Earth date as java.util.Date.toString writes it. */
	static Date earthDate(String text) throws Exception {
		// Locale.US makes day and month names parse whatever the JVM's default locale is.
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text);
	}
	
	/** Seconds of an "mm:ss" countdown at the end of text. */
	private static int countdown(String text) {
		// Uses the last five characters after trimming, so "Docked in Jeuno, 12:34 " gives
		// "12:34", which is 12*60+34 = 754 seconds.
		String[] mmss = text.trim().substring(text.trim().length() - 5).split(":");
		return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
	}
	
	private static void waitForText(StringItem item) throws InterruptedException {
		// Polls up to 200 times at 25 ms, about five seconds, and returns quietly on timeout, so
		// the caller's assert is what fails on text that is still empty.
		for (int i = 0; i < 200 && item.getText().length() == 0; i++) {
			Thread.sleep(25);
		}
	}
	
	@Test
	public void clockShowsVanadielTimeMoonConquestAndEarthTimeAndRefreshes() throws Exception {
		assertTrue(midlet.moonItem.getText(), midlet.moonItem.getText().matches(
				"(New Moon|Full Moon|(First|Last) Quarter Moon|(Waxing|Waning) (Crescent|Gibbous)) \\(\\d{1,3}%\\)"));
		assertTrue(midlet.conquestItem.getText().matches("\\d+ days remain|1 day remains"));
		long earth = earthDate(midlet.earthTimeItem.getText()).getTime();
		// Allows up to a minute between the displayed Earth time and now.
		assertTrue(Math.abs(earth - System.currentTimeMillis()) < 60000);
		
		// Clearing the item and waiting for new text shows that the MIDlet rewrites it without any
		// command.
		midlet.timeItem.setText("");
		waitForText(midlet.timeItem);
		assertTrue(midlet.timeItem.getText(), midlet.timeItem.getText().matches(
				"\\d\\d:\\d\\d:\\d\\d \\((Fires|Earths|Waters|Winds|Ice|Lightning|Lights|Darks)day\\)"));
	}
	
	@Test
	public void airshipsShowBastokNowAndTheNextThreePeriods() throws Exception {
		midlet.commandAction(midlet.airshipsCommand, midlet.clockForm);
		Phone.shows(midlet, "Airships");
		assertEquals("Bastok", midlet.cityItem.getText());
		assertTrue(midlet.airshipItems[0].getText().matches(STATUS + "(Bastok|Jeuno)"));
		// Each later period's countdown must be greater than the one before, so periods 1 to 3
		// come in time order; item 0 is the current status and has no countdown.
		int previous = 0;
		for (int i = 1; i < 4; i++) {
			String text = midlet.airshipItems[i].getText();
			assertTrue(text, text.matches(STATUS + "(Bastok|Jeuno), \\d\\d:\\d\\d "));
			assertTrue(text, countdown(text) > previous);
			previous = countdown(text);
		}
	}
	
	@Test
	public void pickCityReturnsToAirshipsForThatCity() throws Exception {
		midlet.commandAction(midlet.airshipsCommand, midlet.clockForm);
		midlet.commandAction(midlet.pickCityCommand, midlet.airshipsForm);
		List cities = (List) Phone.shows(midlet, "Destinations");
		assertEquals(4, cities.size());
		// Index 2 of the four destinations is expected to be Windurst.
		cities.setSelectedIndex(2, true);
		midlet.commandAction(List.SELECT_COMMAND, cities);
		Phone.shows(midlet, "Airships");
		assertEquals("Windurst", midlet.cityItem.getText());
		assertTrue(midlet.airshipItems[0].getText().matches(STATUS + "(Windurst|Jeuno)"));
	}
	
	@Test
	public void ferriesShowArrivingAndDepartingEarlierOnTop() throws Exception {
		midlet.commandAction(midlet.ferriesCommand, midlet.clockForm);
		Phone.shows(midlet, "Ferries");
		StringItem top = midlet.ferryItems[0];
		StringItem bottom = midlet.ferryItems[1];
		assertTrue(top.getText().matches("in \\d\\d:\\d\\d") && bottom.getText().matches("in \\d\\d:\\d\\d"));
		String labels = top.getLabel() + bottom.getLabel();
		assertTrue(labels, labels.equals("Arriving: Departing: ") || labels.equals("Departing: Arriving: "));
		// The sooner event is on top, so its countdown is at most the bottom one's.
		assertTrue(countdown(top.getText()) <= countdown(bottom.getText()));
	}
	
	@Test
	public void rseShowsRaceMineAndWhenTheyChange() throws Exception {
		midlet.commandAction(midlet.rseCommand, midlet.clockForm);
		Phone.shows(midlet, "RSE");
		assertTrue(midlet.raceItem.getText().matches("(M\\.|F\\.) (Hume|Elvaan|Tarutaru)|Mithra|Galka"));
		assertTrue(midlet.locationItem.getText().matches("Gusgen Mines|Maze of Shakrami|Ordelle's Caves"));
		// The bound of 9 periods of 3456 seconds leaves one Vana'diel day of slack over a week.
		long until = earthDate(midlet.untilItem.getText()).getTime() - System.currentTimeMillis();
		// within a Vana'diel week: 8 days of 57.6 Earth minutes
		assertTrue(until > 0 && until < 9 * 3456000L);
	}
	
	@Test
	public void guildsShowAlchemyStatusAndCountdown() throws Exception {
		midlet.commandAction(midlet.guildsCommand, midlet.clockForm);
		Phone.shows(midlet, "Guilds");
		assertEquals("Alchemy", midlet.guildItem.getText());
		String status = midlet.guildCurrentItem.getText();
		assertTrue(status.matches("Open|Closed|Holiday"));
		String next = midlet.guildNextItem.getText();
		// The hours take two or more digits, and the verb depends on the status: Open expects
		// Closes, while Closed and Holiday expect Opens.
		assertTrue(next, next.matches((status.equals("Open") ? "Closes" : "Opens") + " in \\d\\d+:\\d\\d"));
	}
	
	@Test
	public void pickGuildReturnsToGuildsForThatCraft() throws Exception {
		midlet.commandAction(midlet.guildsCommand, midlet.clockForm);
		midlet.commandAction(midlet.pickGuildCommand, midlet.guildsForm);
		// The picker list shares the title Guilds with the form, so this waits for the list
		// itself.
		List guilds = (List) Phone.shows(midlet, "Guilds", midlet.guildList);
		assertEquals(9, guilds.size());
		// Index 8, the last of nine crafts, is expected to be Woodworking.
		guilds.setSelectedIndex(8, true);
		midlet.commandAction(List.SELECT_COMMAND, guilds);
		Phone.shows(midlet, "Guilds", midlet.guildsForm);
		assertEquals("Woodworking", midlet.guildItem.getText());
	}
	
	@Test
	public void commandsMoveBetweenScreensPauseResumeRestoresAndExitEnds() throws Exception {
		Command[] commands = {midlet.ferriesCommand, midlet.guildsCommand, midlet.clockCommand, midlet.rseCommand};
		String[] titles = {"Ferries", "Guilds", "Clock", "RSE"};
		for (int i = 0; i < commands.length; i++) {
			// Each command is sent from whichever screen is current, so the loop checks every move
			// from the screen before.
			midlet.commandAction(commands[i], midlet.display.getCurrent());
			Phone.shows(midlet, titles[i]);
		}
		// Pauses and resumes through the emulator's host; clearing raceItem afterwards shows that
		// the RSE screen still refreshes after resuming.
		MIDletAccess host = MIDletBridge.getMIDletAccess(midlet);
		host.pauseApp();
		host.startApp();
		midlet.raceItem.setText("");
		waitForText(midlet.raceItem);
		assertTrue(midlet.raceItem.getText().length() > 0);
		Phone.shows(midlet, "RSE");
		
		midlet.commandAction(midlet.exitCommand, midlet.rseForm);
		// After Exit, the bridge no longer reports this MIDlet as the current one.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
