/*
 * A MIDlet that shows Vana'diel time information on five forms: clock, airships, ferries, guilds
 * and RSE. Two implicit lists pick the city and the guild. Every screen shares one set of
 * commands, and commandAction switches between screens, recording the active screen in
 * currentDisplayable so startApp can restore it after a pause. A Timer started in startApp calls
 * refreshDisplays every 3 seconds. That method reads one VanadielClock snapshot and rewrites only
 * the form being shown, using selectedCity and selectedGuild for the airship and guild forms.
 * pauseApp cancels the timer and startApp creates a new one.
 */
package com.norlavel;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutAlert;
import unnamed.Craft;
import unnamed.Nation;
import unnamed.ShopStatus;
import unnamed.UpdateChecker;
import unnamed.VanadielClock;

public class VanaClockMIDlet extends MIDlet implements CommandListener {
	public Display display = null;
	
	public Form clockForm;
	public StringItem timeItem;
	public StringItem moonItem;
	public StringItem conquestItem;
	public StringItem earthTimeItem;
	
	public Form airshipsForm;
	public StringItem cityItem;
	/**
	 * Slot 0 holds the current airship status and slots 1 to 3 hold the next three periods,
	 * matching the loops in the constructor and in refreshDisplays.
	 */
	public StringItem airshipItems[] = new StringItem[4];
	/**
	 * Chooses which city the airships form describes; it starts as BASTOK and is replaced when an
	 * entry in cityList is selected.
	 */
	public Nation selectedCity;
	public List cityList;

	public Form ferriesForm;
	/**
	 * Two slots with no fixed meaning; refreshDisplays relabels them on each pass so the sooner
	 * ferry event is always listed first.
	 */
	public StringItem ferryItems[] = new StringItem[2];
	
	public Form guildsForm;
	public StringItem guildItem;
	public StringItem guildCurrentItem;
	public StringItem guildNextItem;
	public Craft selectedGuild;
	public List guildList;
	
	public Form rseForm;
	public StringItem raceItem;
	public StringItem locationItem;
	public StringItem untilItem;

	public Alert alert;
	
	public Command exitCommand = new Command("Exit", Command.EXIT, 1);
	public Command clockCommand = new Command("Clock", Command.BACK, 1);
	public Command airshipsCommand = new Command("Airships", Command.SCREEN, 1);
	public Command ferriesCommand = new Command("Ferries", Command.SCREEN, 1);
	public Command guildsCommand = new Command("Guilds", Command.SCREEN, 1);
	public Command rseCommand = new Command("RSE", Command.SCREEN, 1);
	public Command pickCityCommand = new Command("Pick City", Command.SCREEN, 1);
	public Command pickGuildCommand = new Command("Pick Guild", Command.SCREEN, 1);
	public Command aboutCommand = new Command("About...", Command.HELP, 1);
	public Command checkVersionCommand = new Command("Check Version...", Command.HELP, 2);
	
	public Timer updateTimer;
	/**
	 * The last screen switched to through commandAction; the about alert and the version check
	 * result are never recorded, so resuming shows the screen that was beneath them.
	 */
	public Displayable currentDisplayable = null;
	
	public VanaClockMIDlet() {
		// time form
		clockForm = new Form("Clock");
		
		timeItem = new StringItem("Time: ", null);
		clockForm.append(timeItem);
		
		moonItem = new StringItem("Moon: ", null);
		clockForm.append(moonItem);
		
		conquestItem = new StringItem("Conquest: ", null);
		clockForm.append(conquestItem);
		
		// A bare string item that puts Earth time on its own line below the Vana'diel values.
		clockForm.append("\n");
		
		earthTimeItem = new StringItem("Earth Time: ", null);
		clockForm.append(earthTimeItem);
		
		// add commands to the form
		clockForm.addCommand(exitCommand);
		clockForm.addCommand(airshipsCommand);
		clockForm.addCommand(ferriesCommand);
		clockForm.addCommand(guildsCommand);
		clockForm.addCommand(rseCommand);
		clockForm.addCommand(aboutCommand);
		clockForm.addCommand(checkVersionCommand);
		clockForm.setCommandListener(this);
		
		// airships form
		airshipsForm = new Form("Airships");
		
		cityItem = new StringItem("City: ", null);
		airshipsForm.append(cityItem);
		
		airshipItems[0] = new StringItem("Currently: ", null);
		airshipsForm.append(airshipItems[0]);
		
		// Indices 1 to 3 get the "Next: " label, while index 0 was created above as "Currently: ".
		for (int i = 1; i < 4; i++) {
			airshipItems[i] = new StringItem("Next: ", null);
			airshipsForm.append(airshipItems[i]);
		}
		
		// add commands to the form
		airshipsForm.addCommand(clockCommand);
		airshipsForm.addCommand(pickCityCommand);
		airshipsForm.addCommand(ferriesCommand);
		airshipsForm.addCommand(guildsCommand);
		airshipsForm.addCommand(rseCommand);
		airshipsForm.addCommand(exitCommand);
		airshipsForm.addCommand(aboutCommand);
		airshipsForm.addCommand(checkVersionCommand);
		airshipsForm.setCommandListener(this);
		
		// select city form
		selectedCity = Nation.BASTOK;
		
		cityList = new List("Destinations", Choice.IMPLICIT);
		
		// Entry i is Nation.fromIndex(i), and the select handler maps the chosen index back
		// through Nation.fromIndex, so list order and nation order stay in step.
		for (int i = 0; i < 4; i++) {
			cityList.append(Nation.fromIndex(i).name, null);
		}
		
		// add commands to the form
		cityList.addCommand(clockCommand);
		cityList.addCommand(ferriesCommand);
		cityList.addCommand(guildsCommand);
		cityList.addCommand(rseCommand);
		cityList.addCommand(exitCommand);
		cityList.addCommand(aboutCommand);
		cityList.addCommand(checkVersionCommand);
		cityList.setCommandListener(this);
		
		// ferries form
		ferriesForm = new Form("Ferries");
		
		for (int i = 0; i < 2; i++) {
			ferryItems[i] = new StringItem(null, null);
			ferriesForm.append(ferryItems[i]);
		}
		
		// add commands to the form
		ferriesForm.addCommand(clockCommand);
		ferriesForm.addCommand(airshipsCommand);
		ferriesForm.addCommand(guildsCommand);
		ferriesForm.addCommand(rseCommand);
		ferriesForm.addCommand(exitCommand);
		ferriesForm.addCommand(aboutCommand);
		ferriesForm.addCommand(checkVersionCommand);
		ferriesForm.setCommandListener(this);
		
		// RSE form
		rseForm = new Form("RSE");
		
		raceItem = new StringItem("Race: ", null);
		rseForm.append(raceItem);
		
		locationItem = new StringItem("Location: ", null);
		rseForm.append(locationItem);
		
		untilItem = new StringItem("Until: ", null);
		rseForm.append(untilItem);
		
		// add commands to the form
		rseForm.addCommand(clockCommand);
		rseForm.addCommand(airshipsCommand);
		rseForm.addCommand(ferriesCommand);
		rseForm.addCommand(guildsCommand);
		rseForm.addCommand(exitCommand);
		rseForm.addCommand(aboutCommand);
		rseForm.addCommand(checkVersionCommand);
		rseForm.setCommandListener(this);
		
		// guilds form
		guildsForm = new Form("Guilds");
		
		guildItem = new StringItem("Guild: ", null);
		guildsForm.append(guildItem);
		
		guildCurrentItem = new StringItem("Currently: ", null);
		guildsForm.append(guildCurrentItem);
		
		guildNextItem = new StringItem("Next: ", null);
		guildsForm.append(guildNextItem);
		
		// add commands to the form
		guildsForm.addCommand(clockCommand);
		guildsForm.addCommand(pickGuildCommand);
		guildsForm.addCommand(airshipsCommand);
		guildsForm.addCommand(ferriesCommand);
		guildsForm.addCommand(rseCommand);
		guildsForm.addCommand(exitCommand);
		guildsForm.addCommand(aboutCommand);
		guildsForm.addCommand(checkVersionCommand);
		guildsForm.setCommandListener(this);
		
		// select guild form
		selectedGuild = Craft.ALCHEMY;
		
		guildList = new List("Guilds", Choice.IMPLICIT);
		
		// As with cityList, the selected index is turned back into a Craft with Craft.fromIndex,
		// so these 9 entries must follow the same index order.
		for (int i = 0; i < 9; i++) {
			guildList.append(Craft.fromIndex(i).name, null);
		}
		
		// add commands to the form
		guildList.addCommand(clockCommand);
		guildList.addCommand(airshipsCommand);
		guildList.addCommand(ferriesCommand);
		guildList.addCommand(rseCommand);
		guildList.addCommand(exitCommand);
		guildList.addCommand(aboutCommand);
		guildList.addCommand(checkVersionCommand);
		guildList.setCommandListener(this);
		
		// about alert
		alert = new AboutAlert(this);
	}
	
	/**
	 * Stops the refresh timer if one is running so no TimerTask touches the forms after exit.
	 */
	public void destroyApp(boolean unconditional) {
		if (updateTimer != null) {
			updateTimer.cancel();
		}
	}
	
	/**
	 * The timer is cancelled and dropped because a cancelled java.util.Timer cannot schedule
	 * again; startApp builds a fresh one on resume.
	 */
	public void pauseApp() {
		updateTimer.cancel();
		updateTimer = null;
	}
	
	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
		}
		
		// Passing true fills every form before any is shown; with false nothing would be written,
		// because no form reports isShown yet.
		refreshDisplays(true);
		
		if (currentDisplayable == null) {
			display.setCurrent(clockForm);
			currentDisplayable = clockForm;
		} else {
			display.setCurrent(currentDisplayable);
		}
		
		// set up timer
		updateTimer = new Timer();
		
		// The task first runs with no delay and then every 3000 ms on the timer's own thread;
		// passing false limits each pass to the visible form.
		updateTimer.schedule(new TimerTask() {
			public final void run() {
				// refresh the display every 3 seconds
				refreshDisplays(false);
			}
		}, 0, 3000);
	}
	
	/**
	 * One VanadielClock is built per call so that every value and countdown on a form comes from
	 * the same instant; updateAll bypasses the isShown checks.
	 */
	public final void refreshDisplays(boolean updateAll) {
		VanadielClock clock = new VanadielClock();
		
		StringBuffer buffer = new StringBuffer();
		
		// refresh clock displays
		if (clockForm.isShown() || updateAll) {
			buffer.setLength(0);
			// Each field is zero-padded to two digits, so hour 7, minute 5 and second 30 give
			// "07:05:30" followed by the day name in parentheses.
			if (clock.hour < 10) {
				buffer.append("0");
			}
			buffer.append(clock.hour);
			buffer.append(":");
			if (clock.minute < 10) {
				buffer.append("0");
			}
			buffer.append(clock.minute);
			buffer.append(":");
			if (clock.second < 10) {
				buffer.append("0");
			}
			buffer.append(clock.second);
			buffer.append(" (");
			buffer.append(clock.getDayName());
			buffer.append(")");
			timeItem.setText(buffer.toString());
			
			// moon display
			buffer.setLength(0);
			buffer.append(clock.moonPhase);
			buffer.append(" (");
			buffer.append(clock.moonPercent);
			buffer.append("%)");
			moonItem.setText(buffer.toString());
			
			// conquest display
			buffer.setLength(0);
			buffer.append(clock.cycleCountdown);
			// Only counts above 1 take the plural, so both 1 and 0 read "day remains".
			if (clock.cycleCountdown > 1) {
				buffer.append(" days remain");
			} else {
				buffer.append(" day remains");
			}
			conquestItem.setText(buffer.toString());
			
			// Earth time display
			earthTimeItem.setText(clock.getDate().toString());
		}
		
		// refresh airship times
		if (airshipsForm.isShown() || updateAll) {
			cityItem.setText(selectedCity.name); // update city display
			airshipItems[0].setText(clock.getShipStatus(selectedCity).getDescription(selectedCity));
			// Each pass advances from the previous result, so slots 1 to 3 show three successive
			// periods, while timeDiff is always measured from the original snapshot.
			VanadielClock nextTime = clock;
			for (int i = 1; i < 4; i++) {
				nextTime = nextTime.nextNationPeriod(selectedCity);
				
				// The gap is in whole seconds, and minutes are never folded into hours: 754 s
				// shows as "12:34" and 3700 s as "61:40".
				long timeDiff = (nextTime.getDate().getTime() - clock.getDate().getTime()) / 1000;
				
				buffer.setLength(0);
				buffer.append(nextTime.getShipStatus(selectedCity).getDescription(selectedCity));
				buffer.append(", ");
				
				int m = (int)(timeDiff / 60);
				int s = (int)(timeDiff % 60);
				
				if (m < 10) {
					buffer.append("0");
				}
				buffer.append(m);
				buffer.append(":");
				if (s < 10) {
					buffer.append("0");
				}
				buffer.append(s);
				buffer.append(" ");
				
				airshipItems[i].setText(buffer.toString());
			}
		}
		
		// refresh ferry times
		if (ferriesForm.isShown() || updateAll) {
			int arrivalIndex = 0;
			int departureIndex = 1;
			
			VanadielClock nextTime;
			
			// Arrival is timed to the next daylight change and departure to the next eight-hour
			// mark, each as whole seconds from the snapshot.
			nextTime = clock.nextDaylightChange();
		
			long secondsToArrival = (nextTime.getDate().getTime() - clock.getDate().getTime()) / 1000;
			
			nextTime = clock.nextEightHourMark();
			
			long secondsToDeparture = (nextTime.getDate().getTime() - clock.getDate().getTime()) / 1000;
			
			// If the departure comes sooner, the two slots swap roles so slot 0 shows it; on a tie
			// the arrival stays in slot 0.
			if (secondsToDeparture < secondsToArrival) {
				arrivalIndex = 1;
				departureIndex = 0;
			}
			
			int m = (int)(secondsToArrival / 60);
			int s = (int)(secondsToArrival % 60);
			
			buffer.setLength(0);
			buffer.append("in ");
			if (m < 10) {
				buffer.append("0");
			}
			buffer.append(m);
			buffer.append(":");
			if (s < 10) {
				buffer.append("0");
			}
			buffer.append(s);
			
			ferryItems[arrivalIndex].setLabel("Arriving: ");
			ferryItems[arrivalIndex].setText(buffer.toString());
			
			m = (int)(secondsToDeparture / 60);
			s = (int)(secondsToDeparture % 60);
			
			buffer.setLength(0);
			buffer.append("in ");
			if (m < 10) {
				buffer.append("0");
			}
			buffer.append(m);
			buffer.append(":");
			if (s < 10) {
				buffer.append("0");
			}
			buffer.append(s);
			
			ferryItems[departureIndex].setLabel("Departing: ");
			ferryItems[departureIndex].setText(buffer.toString());
		}
		
		// refresh RSE displays
		if (rseForm.isShown() || updateAll) {
			raceItem.setText(clock.getRaceOfDay().name);
			
			locationItem.setText(clock.getMineLocation().name);
			
			// The date of the next week is shown as the time the current race and mine location
			// end.
			VanadielClock mineTime = clock.nextWeek();
			
			untilItem.setText(mineTime.getDate().toString());
		}
		
		// refresh guild displays
		if (guildsForm.isShown() || updateAll) {
			guildItem.setText(selectedGuild.name);
			
			ShopStatus status = clock.getShopStatus(selectedGuild);
			
			guildCurrentItem.setText(status.label);
			
			VanadielClock nextTime = clock.nextShopChange(selectedGuild);
			
			buffer.setLength(0);
			// The prefix depends on the current state: an OPEN shop counts down to closing, and
			// any other status counts down to opening.
			if (status == ShopStatus.OPEN) {
				buffer.append("Closes in ");
			} else {
				buffer.append("Opens in ");
			}
			
			// The countdown to nextShopChange is split into mm:ss the same way as the airship
			// times, again without an hours field.
			long seconds = (nextTime.getDate().getTime() - clock.getDate().getTime()) / 1000;
			
			int minutes = (int) (seconds / 60);
			seconds = seconds % 60;
			
			if (minutes < 10) {
				buffer.append("0");
			}
			buffer.append(minutes);
			buffer.append(":");
			if (seconds < 10) {
				buffer.append("0");
			}
			buffer.append(seconds);
			
			guildNextItem.setText(buffer.toString());
		}
	}
	
	/**
	 * Commands are matched by identity against the shared Command fields, and each branch returns
	 * right away, so at most one action runs per event.
	 */
	public void commandAction(Command command, Displayable d) {
		if (command == exitCommand) {
			// Runs destroyApp first so the refresh timer is cancelled before the MIDlet reports
			// itself destroyed.
			destroyApp(true);
			notifyDestroyed();
			return;
		}
		if (command == clockCommand) {
			display.setCurrent(clockForm);
			currentDisplayable = clockForm;
			return;
		}
		if (command == airshipsCommand) {
			display.setCurrent(airshipsForm);
			currentDisplayable = airshipsForm;
			return;
		}
		if (command == pickCityCommand) {
			display.setCurrent(cityList);
			currentDisplayable = cityList;
			return;
		}
		if (command == ferriesCommand) {
			display.setCurrent(ferriesForm);
			currentDisplayable = ferriesForm;
			return;
		}
		if (command == guildsCommand) {
			display.setCurrent(guildsForm);
			currentDisplayable = guildsForm;
			return;
		}
		if (command == pickGuildCommand) {
			display.setCurrent(guildList);
			currentDisplayable = guildList;
			return;
		}
		if (command == rseCommand) {
			display.setCurrent(rseForm);
			currentDisplayable = rseForm;
			return;
		}
		if (command == aboutCommand) {
			display.setCurrent(alert);
			return;
		}
		// SELECT_COMMAND comes from the implicit list itself; a negative index means nothing was
		// chosen, and the city is left unchanged.
		if (command == List.SELECT_COMMAND && d == cityList) {
			int i = cityList.getSelectedIndex();
			if (i >= 0) {
				selectedCity = Nation.fromIndex(i);
				// The full refresh writes the new city's schedule before the form appears, rather
				// than showing old data for up to 3 seconds.
				refreshDisplays(true);
			}
			display.setCurrent(airshipsForm);
			currentDisplayable = airshipsForm;
			return;
		}
		if (command == List.SELECT_COMMAND && d == guildList) {
			int i = guildList.getSelectedIndex();
			if (i >= 0) {
				selectedGuild = Craft.fromIndex(i);
				refreshDisplays(true);
			}
			display.setCurrent(guildsForm);
			currentDisplayable = guildsForm;
			return;
		}
		if (command == checkVersionCommand) {
			// Shows whatever Displayable the checker returns, without recording it in
			// currentDisplayable.
			display.setCurrent(new UpdateChecker(this).check());
			return;
		}
	}
}
