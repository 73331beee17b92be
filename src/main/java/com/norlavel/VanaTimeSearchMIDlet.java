package com.norlavel;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutAlert;
import unnamed.MineLocation;
import unnamed.Race;
import unnamed.UpdateChecker;
import unnamed.VanadielClock;

/**
 * Searches forward in Vana'diel time for periods matching the checked conditions (hour, weekday,
 * moon phase, RSE race). The search runs on a Timer thread while a progress form is shown.
 */
public class VanaTimeSearchMIDlet extends MIDlet implements CommandListener, ItemStateListener
{
	// =========================================================================
	
	public Display display = null;
	
	// =========================================================================
	// search conditions
	
	public List conditionsList;
	public Form setHourForm;
	public Gauge hourGauge;
	public StringItem hourItem;
	public List dayList;
	public List moonList;
	public List raceList;
	
	// =========================================================================
	// variables for search progress
	
	public Form searchingForm;
	public Gauge progressGauge;
	public List resultsList;
	public Alert aboutAlert;
	
	// =========================================================================
	
	public Command backCommand = new Command("Back", Command.BACK, 1);
	public Command searchCommand = new Command("Search", Command.SCREEN, 1);
	public Command setHourCommand = new Command("Set Hour", Command.SCREEN, 2);
	public Command setDayCommand = new Command("Set Day", Command.SCREEN, 2);
	public Command setMoonCommand = new Command("Set Moon", Command.SCREEN, 2);
	public Command setRaceCommand = new Command("Set Race", Command.SCREEN, 2);
	public Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public Command aboutCommand = new Command("About...", Command.HELP, 1);
	public Command cancelCommand = new Command("Cancel", Command.SCREEN, 1);
	public Command checkVersionCommand = new Command("Check Version...", Command.HELP, 2);
	
	// =========================================================================
	
	public boolean searchCancelled, paused = false;
	/**
	 * Each element is a Vector of [start Date, end Date], plus a MineLocation at index 2 only when
	 * the race condition was checked.
	 */
	public Vector results = new Vector();
	
	// =========================================================================
	
	public Displayable currentDisplayable = null;
	
	// =========================================================================
	
	public VanaTimeSearchMIDlet()
	{
		// conditions list
		
		this.conditionsList = new List("Conditions", Choice.MULTIPLE);
		// Row order is fixed: 0 hour, 1 day, 2 moon, 3 race. runSearch and commandAction index the
		// selection flags by these positions.
		this.conditionsList.append("Hour of day (0)", null);
		this.conditionsList.append("Day of week (Firesday)", null);
		this.conditionsList.append("Moon phase (Full Moon)", null);
		this.conditionsList.append("RSE race (M. Hume)", null);
		
		// add commands to the list
		this.conditionsList.addCommand(this.searchCommand);
		this.conditionsList.addCommand(this.setHourCommand);
		this.conditionsList.addCommand(this.setDayCommand);
		this.conditionsList.addCommand(this.setMoonCommand);
		this.conditionsList.addCommand(this.setRaceCommand);
		this.conditionsList.addCommand(this.exitCommand);
		this.conditionsList.addCommand(this.aboutCommand);
		this.conditionsList.addCommand(this.checkVersionCommand);
		this.conditionsList.setCommandListener(this);
		
		// hour form
		
		this.setHourForm = new Form("Set Hour");
		
		// add a hour info item for the form
		this.hourItem = new StringItem("Hour: ", "0");
		this.setHourForm.append(this.hourItem);
		
		// add a hour gauge for the form
		this.hourGauge = new Gauge(null, true, 23, 0);
		this.setHourForm.append(this.hourGauge);
		
		// add commands to the form
		this.setHourForm.addCommand(this.backCommand);
		this.setHourForm.addCommand(this.exitCommand);
		this.setHourForm.setCommandListener(this);
		this.setHourForm.setItemStateListener(this);
		
		// weekday list
		
		this.dayList = new List("Set Day", Choice.IMPLICIT);
		
		// 8 entries: the list index is compared against clock.dayIndex in runSearch.
		for (int i = 0; i < 8; i++) {
			this.dayList.append(VanadielClock.WEEKDAY_NAMES[i], null);
		}
		
		// add commands to the list
		this.dayList.addCommand(this.backCommand);
		this.dayList.addCommand(this.exitCommand);
		this.dayList.setCommandListener(this);
		
		// set default selection and focus
		this.dayList.setSelectedIndex(0, true);
		
		// moon phase list
		
		this.moonList = new List("Set Moon Phase", Choice.IMPLICIT);
		
		this.moonList.append("Full Moon", null);
		this.moonList.append("New Moon", null);
		this.moonList.append("Full/New Moon", null);
		
		// add commands to the list
		this.moonList.addCommand(this.backCommand);
		this.moonList.addCommand(this.exitCommand);
		this.moonList.setCommandListener(this);
		
		// set default selection and focus
		this.moonList.setSelectedIndex(0, true);
		
		// RSE race list
		
		this.raceList = new List("Set RSE Race", Choice.IMPLICIT);
		
		for (int i = 0; i < 8; i++) {
			this.raceList.append(Race.fromIndex(i).name, null);
		}
		
		// add commands to the list
		this.raceList.addCommand(this.backCommand);
		this.raceList.addCommand(this.exitCommand);
		this.raceList.setCommandListener(this);
		
		// set default selection and focus
		this.raceList.setSelectedIndex(0, true);
		
		// searching form
		
		this.searchingForm = new Form("Searching...");
		
		// add a progress gauge for the form
		this.progressGauge = new Gauge("Search Progress: ", false, 100, 0);
		this.searchingForm.append(this.progressGauge);
		
		// add commands to the form
		this.searchingForm.addCommand(this.cancelCommand);
		this.searchingForm.setCommandListener(this);
		
		this.aboutAlert = new AboutAlert(this);
	}
	
	// =========================================================================
	
	public void destroyApp(boolean unconditional)
	{
		// pause thread if necessary
		this.paused = true;
	}
	
	public void pauseApp()
	{
		// pause thread if necessary
		this.paused = true;
	}
	
	public void startApp()
	{
		// initialize the display if necessary
		if (this.display == null) {
			this.display = Display.getDisplay(this);
		}
		
		// unpause thread if necessary
		this.paused = false;
		
		// display the conditions list, or restore the previous display
		if (this.currentDisplayable == null) {
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		} else {
			this.display.setCurrent(this.currentDisplayable);
		}
	}
	
	/**
	 * Tests only the moon condition, using the moonList selection.
	 */
	public final boolean matchesCondition(VanadielClock clock)
	{
		// Full counts from 95%, or from 90% while waxing. New counts up to 5%, or up to 10% while
		// waning. E.g. 92% waxing is full, while 92% waning is not.
		boolean full = clock.moonPercent >= 95 || (clock.waxing && clock.moonPercent >= 90);
		boolean newMoon = clock.moonPercent <= 5 || (!clock.waxing && clock.moonPercent <= 10);
		
		boolean ret = false;
		
		// With no selection (-1), no case matches and the condition fails.
		switch (this.moonList.getSelectedIndex()) {
		case 0: // full moon
			ret = full;
			break;
		case 1: // new moon
			ret = newMoon;
			break;
		case 2: // full/new moon
			ret = (full || newMoon);
			break;
		}
		
		return ret;
	}
	
	public final void runSearch()
	{
		// get selected conditions
		boolean[] conditions = new boolean[4];
		// Flags follow the conditions list rows, so conditions[0] is hour and conditions[3] is
		// race.
		int numConditions = this.conditionsList.getSelectedFlags(conditions);
		
		if (numConditions == 0) {
			Alert alert = new Alert("Search Failed", "At least one condition must be selected.", null, AlertType.ERROR);
			this.display.setCurrent(alert, this.conditionsList);
			return;
		}
		
		// create base clock
		VanadielClock baseClock = new VanadielClock();
		
		// 14 * 86,400,000 = 1,209,600,000, still within int range before widening to long.
		long millis = 14 * 86400000; // 2 weeks
		
		// if only the hour condition was selected, only look ahead 24 hours
		if (conditions[0] && !conditions[1] && !conditions[2] && !conditions[3]) {
			millis = 86400000;
		}
		
		// first clock to check
		VanadielClock clock;
		
		// find first matching hour, if necessary
		if (conditions[0]) {
			clock = baseClock.nextHour();
			
			// Steps one hour at a time until the hour equals the gauge value.
			while (clock.hour != this.hourGauge.getValue()) {
				clock = clock.nextHour();
			}
		} else {
			// jump to next midnight, if hour not specified
			clock = baseClock.nextMidnight();
		}
		
		long firstTime = clock.getDate().getTime();
		long lastTime = firstTime + millis;
		
		this.resultsList = null;
		this.results.removeAllElements();
		
		// results
		Vector times = null;
		
		// Each pass checks one candidate time, then advances by addSeconds(86400). The loop stops
		// at the window end, on Cancel, or on pause.
		while (clock.getDate().getTime() < lastTime && !this.searchCancelled && !paused) {
			boolean matches = true;
			
			// check conditions
			if (conditions[1] && this.dayList.getSelectedIndex() != clock.dayIndex) {
				matches = false;
			}
			if (conditions[2] && !matchesCondition(clock)) {
				matches = false;
			}
			if (conditions[3] && this.raceList.getSelectedIndex() != clock.getRaceOfDay().index) {
				matches = false;
			}
			
			// we don't match a condition, so if we have an unfinished result, end it
			if (!matches) {
				// if we aren't checking for hour or day, set the end time
				if (times != null && !conditions[0] && !conditions[1]) {
					times.setElementAt(clock.getDate(), 1);
				}
				
				// unfinished result is finished
				times = null;
			}
			// we match all conditions and do not have an unfinished result
			// (if we need to look at one hour or one day, we've "matched" all conditions)
			else if (!(conditions[2] || conditions[3]) || times == null) {
				VanadielClock nextClock = clock;
				
				// by default, the end time of an hour or day is the next hour/day
				if (conditions[0]) {
					// Default length: one hour (3600) for an hour match, otherwise one day (86400)
					// for a day match.
					nextClock = clock.addSeconds(3600);
				} else if (conditions[1]) {
					nextClock = clock.addSeconds(86400);
				}
				
				times = new Vector();
				times.addElement(clock.getDate()); // start time
				times.addElement(nextClock.getDate()); // end time
				
				if (conditions[3]) {
					times.addElement(clock.getMineLocation()); // insert mine location, if race specified
				}
				
				this.results.addElement(times);
			}
			
			clock = clock.addSeconds(86400);
			
			// set progress
			long gap = clock.getDate().getTime() - firstTime;
			
			// Percent of the window covered, e.g. 7 days into 14 gives 50. It is clamped because
			// the last step can pass lastTime.
			int percent = (int)(gap * 100 / millis);
			if (percent > 100) {
				percent = 100;
			}
			
			this.progressGauge.setValue(percent);
		}
		
		// stop here if the app was paused or destroyed
		if (this.paused) {
			return;
		}
		
		// finish unfinished result, if necessary
		if (times != null && !conditions[0] && !conditions[1]) {
			// An open run at the window end is closed at the time the loop stopped; an hour or day
			// result keeps its one-hour or one-day end.
			times.setElementAt(clock.getDate(), 1);
		}
		
		// display results
		
		this.resultsList = new List("Results", Choice.IMPLICIT);
		
		// List row i corresponds to results element i, which the selection handler relies on.
		for (Enumeration e = this.results.elements(); e.hasMoreElements(); ) {
			Vector result = (Vector)e.nextElement();
			
			this.resultsList.append(result.elementAt(0).toString(), null);
		}
		
		this.resultsList.addCommand(this.backCommand);
		this.resultsList.addCommand(this.exitCommand);
		this.resultsList.setCommandListener(this);
		
		this.display.setCurrent(this.resultsList);
		this.currentDisplayable = this.resultsList;
	}
	
	public final void startSearch()
	{
		// reset the gauge
		this.progressGauge.setValue(0);
		
		// display progress form
		this.display.setCurrent(this.searchingForm);
		
		this.searchCancelled = false;
		
		// Runs the search off the UI thread so the progress form can repaint and Cancel can be
		// delivered while it runs.
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask()
		{
			public final void run()
			{
				VanaTimeSearchMIDlet.this.runSearch();
				// ends the Timer's thread once the search is done
				timer.cancel();
			}
		}, 0);
	}
	
	// =========================================================================
	
	public void commandAction(Command command, Displayable d)
	{
		if (command == this.exitCommand) {
			// pause the search thread if necessary
			destroyApp(true);
			
			notifyDestroyed();
		}
		else if (command == this.backCommand && d == this.setHourForm) {
			// write selected hour back to conditions list
			this.conditionsList.set(0, "Hour of day (" + this.hourGauge.getValue() + ")", null);
			this.conditionsList.setSelectedIndex(0, true);
			
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == this.backCommand && d == this.resultsList) {
			// remove results
			this.resultsList = null;
			this.results.removeAllElements();
			
			// back to start
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == this.backCommand) {
			// back to start
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == this.searchCommand) {
			startSearch();
		}
		else if (command == this.cancelCommand) {
			// tell thread to stop
			this.searchCancelled = true;
		}
		else if (command == this.setHourCommand) {
			this.display.setCurrent(this.setHourForm);
			this.currentDisplayable = this.setHourForm;
		}
		else if (command == this.setDayCommand) {
			this.display.setCurrent(this.dayList);
			this.currentDisplayable = this.dayList;
		}
		else if (command == List.SELECT_COMMAND && d == this.dayList) {
			int i = this.dayList.getSelectedIndex();
			
			// write selected day back to conditions list
			if (i >= 0) {
				this.conditionsList.set(1, "Day of week (" + this.dayList.getString(i) + ")", null);
				this.conditionsList.setSelectedIndex(1, true);
			}
			
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == this.setMoonCommand) {
			this.display.setCurrent(this.moonList);
			this.currentDisplayable = this.moonList;
		}
		else if (command == List.SELECT_COMMAND && d == this.moonList) {
			int i = this.moonList.getSelectedIndex();
			
			// write selected moon phase back to conditions list
			if (i >= 0) {
				this.conditionsList.set(2, "Moon phase (" + this.moonList.getString(i) + ")", null);
				this.conditionsList.setSelectedIndex(2, true);
			}
			
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == this.setRaceCommand) {
			this.display.setCurrent(this.raceList);
			this.currentDisplayable = this.raceList;
		}
		else if (command == List.SELECT_COMMAND && d == this.raceList) {
			int i = this.raceList.getSelectedIndex();
			
			// write selected RSE race back to conditions list
			if (i >= 0) {
				this.conditionsList.set(3, "RSE race (" + this.raceList.getString(i) + ")", null);
				this.conditionsList.setSelectedIndex(3, true);
			}
			
			this.display.setCurrent(this.conditionsList);
			this.currentDisplayable = this.conditionsList;
		}
		else if (command == List.SELECT_COMMAND && this.resultsList != null && d == this.resultsList) {
			int i = this.resultsList.getSelectedIndex();
			
			// get results
			if (i >= 0) {
				Vector times = (Vector)this.results.elementAt(i);
				
				StringBuffer msg = new StringBuffer();
				msg.append("Ends: ");
				msg.append(times.elementAt(1).toString());
				
				// Size above 2 means a mine location was stored, which happens only when the race
				// condition was checked.
				if (times.size() > 2) {
					msg.append("\nLocation: ");
					
					MineLocation loc = (MineLocation)times.elementAt(2);
					msg.append(loc.name);
				}
				
				Alert alert = new Alert("Event Info", msg.toString(), null, AlertType.INFO);
				// Stays up until dismissed, then returns to the results list.
				alert.setTimeout(Alert.FOREVER);
				this.display.setCurrent(alert, this.resultsList);
			}
		}
		else if (command == this.aboutCommand) {
			this.display.setCurrent(this.aboutAlert);
		}
		else if (command == this.checkVersionCommand) {
			this.display.setCurrent(new UpdateChecker(this).check());
		}
	}
	
	public void itemStateChanged(Item item)
	{
		if (item == this.hourGauge) {
			// update hour text
			this.hourItem.setText(Integer.toString(this.hourGauge.getValue()));
		}
	}
}
