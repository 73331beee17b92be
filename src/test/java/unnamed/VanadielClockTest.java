/*
 * Checks the Vana'diel clock's calendar rules without a fixed start. Each test begins from now and
 * steps the clock forward with its own next methods until it reaches a known state, then compares
 * fields against values worked out by hand. at finds a given weekday from tomorrow on and adds an
 * hour and minute, days repeats nextMidnight, and assertAt compares weekday, hour and minute
 * together. Each step returns a new clock, so one starting point can be reused across several
 * assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the screens rest on. Known Vana'diel times are reached from now through the clock's
 * own steps; expected values are worked out by hand from the rules.
 */
public class VanadielClockTest {
  /** The first day from tomorrow on that is the weekday, at hour:minute. */
  private static VanadielClock at(int dayIndex, int hour, int minute) {
    // Starting at a midnight leaves hour and minute at zero, so adding seconds lands on
    // hour:minute; at most seven more midnights reach the weekday.
    VanadielClock clock = new VanadielClock().nextMidnight();
    while (clock.dayIndex != dayIndex) {
      clock = clock.nextMidnight();
    }
    return clock.addSeconds(hour * 60 * 60 + minute * 60);
  }

  private static void assertAt(int dayIndex, int hour, int minute, VanadielClock clock) {
    // One joined string makes a failure show weekday, hour and minute together.
    assertEquals(dayIndex + " " + hour + ":" + minute, clock.dayIndex + " " + clock.hour + ":" + clock.minute);
  }

  private static VanadielClock days(VanadielClock clock, int days) {
    for (int i = 0; i < days; i++) {
      clock = clock.nextMidnight();
    }
    return clock;
  }

  @Test
  public void weekdaysTurnAtMidnightAndMoonPhasesChangeAtTheirPercentBoundaries() {
    VanadielClock clock = new VanadielClock().nextMidnight();
    for (int i = 0; i < 8; i++) {
      VanadielClock next = clock.nextMidnight();
      // Weekdays wrap at 8, so index 7 is followed by 0.
      assertEquals((clock.dayIndex + 1) % 8, next.dayIndex);
      clock = next;
    }
    assertEquals("Lightsday", at(6, 0, 0).getDayName());

    // day 0 of the 84-day cycle: 100%, waning
    while (clock.moonPercent != 100 || clock.waxing) {
      clock = clock.nextMidnight();
    }
    // Rows give days after that start, the expected percent and the phase name; neighbouring rows
    // mark each name boundary, e.g. day 37 at 12% is still Waning Crescent while day 38 at 10% is
    // New Moon.
    Object[][] days = {
      {2, 95, "Full Moon"}, {3, 93, "Waning Gibbous"}, {17, 60, "Last Quarter Moon"},
      {37, 12, "Waning Crescent"}, {38, 10, "New Moon"}, {42, 0, "New Moon"},
      {44, 5, "New Moon"}, {45, 7, "Waxing Crescent"}, {63, 50, "First Quarter Moon"},
      {79, 88, "Waxing Gibbous"}, {80, 90, "Full Moon"}
    };
    for (Object[] day : days) {
      VanadielClock later = days(clock, (Integer) day[0]);
      assertEquals("day " + day[0], day[1], later.moonPercent);
      assertEquals("day " + day[0], day[2], later.moonPhase);
      // The percent falls to 0 on day 42, and the moon waxes from that day on.
      assertEquals((Integer) day[0] >= 42, later.waxing);
    }
  }

  @Test
  public void conquestCountsDownDailyAndStartsAgainAt175() {
    VanadielClock clock = new VanadielClock().nextMidnight();
    // Each midnight lowers the countdown by one until it reaches 1; the next midnight resets it to
    // 175 instead of 0.
    while (clock.cycleCountdown != 1) {
      VanadielClock next = clock.nextMidnight();
      assertEquals(clock.cycleCountdown - 1, next.cycleCountdown);
      clock = next;
    }
    assertEquals(175, clock.nextMidnight().cycleCountdown);
  }

  @Test
  public void airshipsKeepTheirCycleAndEachPeriodStepsToTheNextPhase() {
    // Each entry is hour:minute after a period step, then the status; minutes are unpadded, as in
    // 0:10. Entry 0 serves only as the phase before entry 1, so its time is never checked.
    String[] bastok = {"4:10 In flight to Bastok", "0:10 Docked in Bastok", "1:10 In flight to Jeuno",
      "3:10 Docked in Jeuno", "4:10 In flight to Bastok", "6:10 Docked in Bastok"};
    String[] windurst = {"5:45 In flight to Jeuno", "1:45 Docked in Jeuno", "2:45 In flight to Windurst",
      "4:45 Docked in Windurst", "5:45 In flight to Jeuno", "7:45 Docked in Jeuno"};
    VanadielClock b = at(0, 0, 0);
    // Both nations start from the same midnight of weekday 0.
    VanadielClock w = b;
    for (int i = 1; i < 6; i++) {
      b = b.nextNationPeriod(Nation.BASTOK);
      w = w.nextNationPeriod(Nation.WINDURST);
      assertEquals(bastok[i], b.hour + ":" + b.minute + " " + b.getShipStatus(Nation.BASTOK).getDescription(Nation.BASTOK));
      assertEquals(windurst[i], w.hour + ":" + w.minute + " " + w.getShipStatus(Nation.WINDURST).getDescription(Nation.WINDURST));
      // five minutes earlier the previous phase still holds
      assertTrue(bastok[i - 1].endsWith(b.addSeconds(-5 * 60).getShipStatus(Nation.BASTOK).getDescription(Nation.BASTOK)));
      assertTrue(windurst[i - 1].endsWith(w.addSeconds(-5 * 60).getShipStatus(Nation.WINDURST).getDescription(Nation.WINDURST)));
    }
  }

  @Test
  public void guildsCloseOnTheirHolidayAndOpenAndCloseOnTheirHours() {
    // Alchemy opens 8 to 23 and rests on Lightsday (6)
    assertSame(ShopStatus.HOLIDAY, at(6, 12, 0).getShopStatus(Craft.ALCHEMY));
    // From the holiday at noon, the next change skips the rest of Lightsday and is the 8:00
    // opening on weekday 7.
    assertAt(7, 8, 0, at(6, 12, 0).nextShopChange(Craft.ALCHEMY));
    assertSame(ShopStatus.CLOSED, at(7, 7, 55).getShopStatus(Craft.ALCHEMY));
    assertAt(7, 8, 0, at(7, 7, 0).nextShopChange(Craft.ALCHEMY));
    assertSame(ShopStatus.OPEN, at(7, 8, 0).getShopStatus(Craft.ALCHEMY));
    assertSame(ShopStatus.OPEN, at(7, 22, 55).getShopStatus(Craft.ALCHEMY));
    assertAt(7, 23, 0, at(7, 12, 0).nextShopChange(Craft.ALCHEMY));
    assertSame(ShopStatus.CLOSED, at(7, 23, 0).getShopStatus(Craft.ALCHEMY));
    // After the 23:00 closing on weekday 7, the next change wraps to weekday 0 at opening time.
    assertAt(0, 8, 0, at(7, 23, 30).nextShopChange(Craft.ALCHEMY));
    // the day before the holiday: today's opening, but after closing the day after the holiday
    assertAt(5, 8, 0, at(5, 3, 0).nextShopChange(Craft.ALCHEMY));
    assertAt(7, 8, 0, at(5, 23, 30).nextShopChange(Craft.ALCHEMY));

    // Fishing opens 3 to 18 and rests on Lightningday (5)
    assertSame(ShopStatus.HOLIDAY, at(5, 12, 0).getShopStatus(Craft.FISHING));
    assertSame(ShopStatus.OPEN, at(4, 3, 0).getShopStatus(Craft.FISHING));
    // The closing hour itself already counts as closed, just as 23:00 does for Alchemy.
    assertSame(ShopStatus.CLOSED, at(4, 18, 0).getShopStatus(Craft.FISHING));
  }

  @Test
  public void rseRaceAndMineMoveOnEachWeekAndHoldWithinIt() {
    MineLocation[] mines = {MineLocation.GUSGEN_MINES, MineLocation.SHAKRAMI_MAZE, MineLocation.ORDELLES_CAVES};
    // nextWeek lands on weekday 0 at 0:00, so 8 days less 60 seconds later is weekday 7 at 23:59,
    // the week's last minute.
    VanadielClock week = new VanadielClock().nextWeek();
    for (int i = 0; i < 8; i++) {
      VanadielClock lastDay = week.addSeconds(8 * 24 * 60 * 60 - 60);
      assertAt(7, 23, 59, lastDay);
      assertSame(week.getRaceOfDay(), lastDay.getRaceOfDay());
      assertSame(week.getMineLocation(), lastDay.getMineLocation());

      VanadielClock next = week.nextWeek();
      assertAt(0, 0, 0, next);
      // Each week the race index steps by one modulo 8, and the mine moves to the next of the
      // three in the listed order.
      assertEquals((week.getRaceOfDay().index + 1) % 8, next.getRaceOfDay().index);
      int mine = week.getMineLocation() == mines[0] ? 0 : week.getMineLocation() == mines[1] ? 1 : 2;
      assertSame(mines[(mine + 1) % 3], next.getMineLocation());
      week = next;
    }
  }

  @Test
  public void eachNextStepLandsAfterNowOnTheBoundaryItNames() {
    // Weekday 3 at 7:00 gives known targets: the hour and eight-hour mark both at 8:00, and
    // daylight changes at 14:40 and then 22:40.
    VanadielClock now = at(3, 7, 0);
    assertAt(3, 8, 0, now.nextHour());
    assertAt(4, 0, 0, now.nextMidnight());
    assertAt(0, 0, 0, now.nextWeek());
    assertAt(3, 14, 40, now.nextDaylightChange());
    assertAt(3, 22, 40, at(3, 14, 40).nextDaylightChange());
    assertAt(3, 8, 0, now.nextEightHourMark());
    // From exactly 16:00 the step moves on to the next mark, midnight of the following day, rather
    // than staying at now.
    assertAt(4, 0, 0, at(3, 16, 0).nextEightHourMark());

    VanadielClock[] steps = {now.nextHour(), now.nextMidnight(), now.nextWeek(), now.nextDaylightChange(),
      now.nextEightHourMark(), now.nextNationPeriod(Nation.KAZHAM), now.nextShopChange(Craft.COOKING)};
    for (VanadielClock step : steps) {
      // Every step must land strictly after now, with its second below 25.
      assertTrue(step.getDate().getTime() > now.getDate().getTime());
      assertTrue(step.second < 25);
    }
  }
}
