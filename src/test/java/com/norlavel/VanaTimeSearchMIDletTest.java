package com.norlavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class VanaTimeSearchMIDletTest {
	private VanaTimeSearchMIDlet midlet;
	
	@Before
	public void start() throws Exception {
		midlet = Phone.start(VanaTimeSearchMIDlet.class);
		Phone.shows(midlet, "Conditions");
	}
	
	/**
	 * Opens the list from Conditions, selects index, sends SELECT_COMMAND as the select key would,
	 * then expects Conditions again.
	 */
	private void pick(Command command, List list, int index) throws Exception {
		midlet.commandAction(command, midlet.conditionsList);
		Phone.shows(midlet, list.getTitle());
		list.setSelectedIndex(index, true);
		midlet.commandAction(List.SELECT_COMMAND, list);
		Phone.shows(midlet, "Conditions");
	}
	
	private List search() throws Exception {
		midlet.commandAction(midlet.searchCommand, midlet.conditionsList);
		return (List) Phone.shows(midlet, "Results");
	}
	
	private long resultStart(List results, int i) throws Exception {
		return VanaClockMIDletTest.earthDate(results.getString(i)).getTime();
	}
	
	/** Picks result i and returns the Event Info text. */
	private String eventInfo(List results, int i) throws Exception {
		results.setSelectedIndex(i, true);
		midlet.commandAction(List.SELECT_COMMAND, results);
		return ((Alert) Phone.shows(midlet, "Event Info")).getString();
	}
	
	@Test
	public void setCommandsWriteTheChosenValueIntoTheirRowAndCheckIt() throws Exception {
		midlet.commandAction(midlet.setHourCommand, midlet.conditionsList);
		Phone.shows(midlet, "Set Hour");
		// The hour gauge runs from 0 to 23.
		assertEquals(23, midlet.hourGauge.getMaxValue());
		midlet.hourGauge.setValue(7);
		// the form tells its listener when the user moves the gauge
		midlet.itemStateChanged(midlet.hourGauge);
		assertEquals("7", midlet.hourItem.getText());
		midlet.commandAction(midlet.backCommand, midlet.setHourForm);
		Phone.shows(midlet, "Conditions");
		
		// Index 3 is Windsday, 1 is New Moon and 7 is Galka, as the rows below read.
		pick(midlet.setDayCommand, midlet.dayList, 3);
		pick(midlet.setMoonCommand, midlet.moonList, 1);
		pick(midlet.setRaceCommand, midlet.raceList, 7);
		
		String[] rows = {"Hour of day (7)", "Day of week (Windsday)", "Moon phase (New Moon)", "RSE race (Galka)"};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], midlet.conditionsList.getString(i));
			// Setting a value also checks its row, which makes it a search condition.
			assertTrue(midlet.conditionsList.isSelected(i));
		}
	}
	
	@Test
	public void searchOnTheHourAloneListsEachDayOfTheNext24HoursAndShowsItsEnd() throws Exception {
		// The hour is set without itemStateChanged. Checking row 0 makes the hour the only
		// condition.
		midlet.hourGauge.setValue(7);
		midlet.conditionsList.setSelectedIndex(0, true);
		List results = search();
		// 24 Earth hours are 25 Vana'diel days of 57.6 minutes, one result a day
		assertEquals(25, results.size());
		long start = resultStart(results, 0);
		assertTrue(start > System.currentTimeMillis());
		// Date.toString drops milliseconds, so each parsed date can be up to a second early. Two
		// such dates allow 2000 ms.
		assertEquals(3456000L, resultStart(results, 1) - start, 2000);
		
		String info = eventInfo(results, 0);
		// substring(6) below skips "Ends: ". Only race results carry a Location line.
		assertTrue(info, info.startsWith("Ends: ") && info.indexOf("Location") < 0);
		// one Vana'diel hour is 144 Earth seconds, for the last result as for the first
		assertEquals(144000L, VanaClockMIDletTest.earthDate(info.substring(6)).getTime() - start, 2000);
		Phone.dismiss(midlet, (Alert) Phone.shows(midlet, "Event Info"));
		Phone.shows(midlet, "Results");
		// Index 24 is the last of the 25 results.
		info = eventInfo(results, 24);
		assertEquals(144000L, VanaClockMIDletTest.earthDate(info.substring(6)).getTime() - resultStart(results, 24), 2000);
	}
	
	@Test
	public void searchOnTheRaceListsWeeksAndShowsTheirEndAndMine() throws Exception {
		midlet.conditionsList.setSelectedIndex(3, true);
		List results = search();
		assertTrue(results.size() >= 5);
		
		String[] info = eventInfo(results, 1).split("\n");
		assertTrue(info[1], info[1].matches("Location: (Gusgen Mines|Maze of Shakrami|Ordelle's Caves)"));
		// a whole Vana'diel week is 8 days of 3456 Earth seconds
		long end = VanaClockMIDletTest.earthDate(info[0].substring(6)).getTime();
		assertEquals(8 * 3456000L, end - resultStart(results, 1), 2000);
	}
	
	@Test
	public void backClearsTheResultsAndCancelStopsTheSearch() throws Exception {
		// The moon phase alone, which yields results.
		midlet.conditionsList.setSelectedIndex(2, true);
		List results = search();
		assertTrue(results.size() > 0);
		midlet.commandAction(midlet.backCommand, results);
		Phone.shows(midlet, "Conditions");
		// Back drops both the results and their list.
		assertEquals(0, midlet.results.size());
		assertNull(midlet.resultsList);
		
		// Cancel is pressed before the search runs, so the search ends with no results.
		midlet.commandAction(midlet.cancelCommand, midlet.searchingForm);
		// the search as its Timer thread runs it, with Cancel pressed
		midlet.runSearch();
		assertEquals(0, ((List) Phone.shows(midlet, "Results")).size());
	}
	
	@Test
	public void searchWithNoConditionFailsAndReturnsToTheList() throws Exception {
		// the search as its Timer thread runs it: MicroEmulator shows an alert at once but queues
		// the progress form, which could otherwise come after the alert
		midlet.runSearch();
		Alert alert = (Alert) Phone.shows(midlet, "Search Failed");
		Phone.dismiss(midlet, alert);
		Phone.shows(midlet, "Conditions");
	}
}
