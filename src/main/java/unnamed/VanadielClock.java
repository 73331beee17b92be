/*
 * Turns an Earth instant into game-world time, where one Earth second is 25 Vana'diel seconds,
 * counted from a fixed epoch in milliseconds. The constructor clamps the instant to the epoch and
 * computeFields derives the clock, weekday, moon, 175-day countdown and weekly race and mine
 * indices. Query methods read those fields together with the two static tables. Each next...
 * method works out a delta in Vana'diel seconds and passes it to addSeconds, which converts back
 * to Earth milliseconds and returns a new clock. The existing instance is never changed by them.
 */
package unnamed;

import java.util.Date;

public final class VanadielClock {
  /**
   * One row per Nation.index. Offset is in Vana'diel minutes and shifts that nation's 360-minute
   * ship cycle; daytime swaps which legs of the cycle involve Jeuno.
   */
  private static final NationOffset[] NATION_OFFSETS = new NationOffset[] {
    new NationOffset() {
      {
        daytime = false;
        offset = 10;
      }
    },
    new NationOffset() {
      {
        daytime = true;
        offset = 10;
      }
    },
    new NationOffset() {
      {
        daytime = true;
        offset = 105;
      }
    },
    new NationOffset() {
      {
        daytime = false;
        offset = 100;
      }
    }
  };

  /**
   * One row per Craft.index. startHour is inclusive, endHour exclusive, and holidayDay is compared
   * with dayIndex (0 to 7).
   */
  private static final HourWindow[] HOUR_WINDOWS = new HourWindow[] {
    new HourWindow() {
      {
        startHour = 8;
        endHour = 23;
        holidayDay = 6;
      }
    },
    new HourWindow() {
      {
        startHour = 8;
        endHour = 23;
        holidayDay = 3;
      }
    },
    new HourWindow() {
      {
        startHour = 6;
        endHour = 21;
        holidayDay = 0;
      }
    },
    new HourWindow() {
      {
        startHour = 5;
        endHour = 20;
        holidayDay = 7;
      }
    },
    new HourWindow() {
      {
        startHour = 3;
        endHour = 18;
        holidayDay = 5;
      }
    },
    new HourWindow() {
      {
        startHour = 8;
        endHour = 23;
        holidayDay = 4;
      }
    },
    new HourWindow() {
      {
        startHour = 3;
        endHour = 18;
        holidayDay = 4;
      }
    },
    new HourWindow() {
      {
        startHour = 8;
        endHour = 23;
        holidayDay = 2;
      }
    },
    new HourWindow() {
      {
        startHour = 6;
        endHour = 21;
        holidayDay = 0;
      }
    }
  };

  /**
   * Earth instant, never earlier than the epoch; every derived field comes from it.
   */
  private Date date;

  /** Current hour. */
  public int hour;

  /** Current minute. */
  public int minute;

  /** Current second. */
  public int second;

  /** Current weekday. */
  public int dayIndex;

  /**
   * moonAge runs 0 to 83 through the 84-day cycle; dayCount is whole Vana'diel days since the
   * epoch.
   */
  private int moonAge, dayCount;

  /** Moon phase percentage. */
  public int moonPercent;

  public boolean waxing;

  /** Moon Phase. */
  public String moonPhase;

  /** Days remaining in the current 175-day cycle. */
  public int cycleCountdown;

  private int raceIndex;

  private int mineIndex;

  public static final String[] WEEKDAY_NAMES = new String [] {
    "Firesday", "Earthsday", "Watersday", "Windsday", "Iceday",
    "Lightningday", "Lightsday", "Darksday"
  };

  public VanadielClock() {
    this(new Date());
  }

  /**
   * Clamping keeps all later subtractions non-negative, so the % results below stay in range.
   */
  private VanadielClock(Date date) {
    long time = date.getTime();

    if (time < 1021474800000L) {
      time = 1021474800000L; // ensure >= epoch
    }

    this.date = new Date(time);

    computeFields();
  }

  private void computeFields() {
    // Dividing by 144 before the multiply truncates, and overall 3,456,000 ms becomes
    // 3,456,000/144 = 24,000, times 3600 over 1000 = 86,400 seconds, one full day.
    long time = date.getTime();
    // Convert elapsed Earth milliseconds since the epoch to Vana'diel seconds
    long seconds = (time - 1021474800000L) / 144L * 60L * 60L / 1000L;

    // The +7 makes day 0 Darksday (7) and day 1 Firesday (0).
    dayIndex = (int) ((seconds / (60L * 60L * 24L) + 7) % 8);
    dayCount = (int) (seconds / (60L * 60L * 24L));
    long daySeconds = seconds % (60L * 60L * 24L);
    hour = (int) (daySeconds / (60L * 60L));
    minute = (int) (daySeconds % (60L * 60L) / 60L);
    second = (int) (daySeconds % 60L);

    // Shifted by 53 days, so on day 0 moonAge is 53, in the waxing half.
    moonAge = (int) ((seconds + 53L * 60L * 60L * 24L) / (60L * 60L * 24L)) % 84;

    computeMoonPhase();

    // Ranges 1 to 175. Day 0 gives 175 - 75 = 100 and day 100 gives 175.
    cycleCountdown = 175 - (dayCount + 75) % 175;

    // (7 + dayCount) / 8 rises exactly when dayIndex wraps to 0, so race and mine both advance
    // once per eight-day week starting on Firesday; on day 0 raceIndex is 5 and mineIndex 0.
    raceIndex = (5 + (7 + dayCount) / 8) % 8;
    mineIndex = (0 + (7 + dayCount) / 8) % 3;
  }

  /**
   * Percent is rounded to the nearest whole number: waning moonAge 0 gives 100, moonAge 21 gives
   * (500*100+500)/1000 = 50, and waxing moonAge 42 gives 0. Phase thresholds differ between the
   * two halves.
   */
  private void computeMoonPhase() {
    // 84-day cycle, 42 days waning, 42 days waxing
    if (moonAge < 42) {
      // Waning
      moonPercent = ((42 - moonAge) * 1000 / 42 * 100 + 500) / 1000;
      waxing = false;

      if (moonPercent <= 10) {
        moonPhase = "New Moon";
      } else if (moonPercent < 45) {
        moonPhase = "Waning Crescent";
      } else if (moonPercent <= 60) {
        moonPhase = "Last Quarter Moon";
      } else if (moonPercent < 95) {
        moonPhase = "Waning Gibbous";
      } else {
        moonPhase = "Full Moon";
      }
    } else {
      // Waxing
      moonPercent = ((moonAge - 42) * 1000 / 42 * 100 + 500) / 1000;
      waxing = true;

      if (moonPercent <= 5) {
        moonPhase = "New Moon";
      } else if (moonPercent < 40) {
        moonPhase = "Waxing Crescent";
      } else if (moonPercent <= 55) {
        moonPhase = "First Quarter Moon";
      } else if (moonPercent < 90) {
        moonPhase = "Waxing Gibbous";
      } else {
        moonPhase = "Full Moon";
      }
    }
  }

  /**
   * Returns a copy so callers cannot alter this clock's instant.
   */
  public final Date getDate() {
    return new Date(date.getTime());
  }

  public final String getDayName() {
    return WEEKDAY_NAMES[dayIndex];
  }

  /**
   * Rebuilds total Vana'diel seconds since the epoch, adds the argument, then divides by 25 with
   * integer truncation, so the result lands on a whole Earth second. Results before the epoch are
   * clamped by the constructor.
   */
  public final VanadielClock addSeconds(long seconds) {
    // Convert hh:mm:ss to seconds
    seconds += dayCount * 60L * 60L * 24L +
      hour * 60L * 60L +
      minute * 60L +
      second;
    seconds += 25L;
    // Multiply by 144 and divide by 3600 to convert from Vana'diel seconds to Earth seconds
    seconds = seconds * 144L;
    seconds /= 60L;
    seconds /= 60L;

    // Add the epoch
    seconds += (1021474800L);
    // Convert to milliseconds
    seconds *= 1000L;

    // Give the data back in a Date
    return new VanadielClock(new Date(seconds));
  }

  /**
   * At 10:15:20 this requests 3600 - 900 - 20 = 2680 Vana'diel seconds.
   */
  public final VanadielClock nextHour() {
    return addSeconds(60 * 60 - minute * 60 - second);
  }

  public final VanadielClock nextMidnight() {
    return addSeconds(60 * 60 * 24 - hour * 60 * 60 - minute * 60 - second);
  }

  /**
   * Targets the start of the next Firesday; called on a Firesday it jumps a full eight days.
   */
  public final VanadielClock nextWeek() {
    return addSeconds(60 * 60 * 24 * (8 - dayIndex) -
        hour * 60 * 60 - minute * 60 - second);
  }

  /**
   * Each 360-minute cycle runs docked 0 to 60, flying 60 to 180, docked 180 to 240 and flying 240
   * to 360. For offset 10 at 00:30, 30 + 1440 - 10 = 1460 and 1460 % 360 = 20, which is docked.
   */
  public final VoyageStatus getShipStatus(Nation nation) {
    // Adding 24*60 keeps the value positive before % 360 for offsets up to one day.
    long minutes = (hour * 60 + minute + 24 * 60 -
        NATION_OFFSETS[nation.index].offset) % 360;

    boolean daytime = NATION_OFFSETS[nation.index].daytime;

    if (minutes < 60) {
      if (daytime) {
        return VoyageStatus.DOCKED_JEUNO;
      } else {
        return VoyageStatus.DOCKED_NO_CITY;
      }
    } else if (minutes < 180) {
      if (daytime) {
        return VoyageStatus.FLIGHT_NO_CITY;
      } else {
        return VoyageStatus.FLIGHT_TO_JEUNO;
      }
    } else if (minutes < 240) {
      if (daytime) {
        return VoyageStatus.DOCKED_NO_CITY;
      } else {
        return VoyageStatus.DOCKED_JEUNO;
      }
    } else {
      if (daytime) {
        return VoyageStatus.FLIGHT_TO_JEUNO;
      } else {
        return VoyageStatus.FLIGHT_NO_CITY;
      }
    }
  }

  /**
   * Uses the same phase boundaries as getShipStatus in seconds. At 100 minutes into the cycle,
   * delta is 180 minutes, so 80 minutes are added.
   */
  public final VanadielClock nextNationPeriod(Nation nation) {
    long seconds = (hour * 60 * 60 + minute * 60 + second + 24 * 60 * 60 -
        NATION_OFFSETS[nation.index].offset * 60) % (6 * 60 * 60);

    long delta;

    if (seconds < 60 * 60) {
      delta = 60 * 60;
    } else if (seconds < 180 * 60) {
      delta = 180 * 60;
    } else if (seconds < 240 * 60) {
      delta = 240 * 60;
    } else {
      delta = 360 * 60;
    }

    return addSeconds(delta - seconds);
  }

  /**
   * The target is always 400 minutes into an eight-hour block (06:40, 14:40, 22:40). At 07:00 the
   * offset is 420 minutes, so 880 - 420 = 460 minutes reach 14:40.
   */
  public final VanadielClock nextDaylightChange() {
    long seconds = (hour * 60 * 60 + minute * 60 + second) % (8 * 60 * 60);

    return addSeconds((seconds < 400 * 60 ? 400 * 60 : 880 * 60) - seconds);
  }

  /**
   * Marks fall at 00:00, 08:00 and 16:00; exactly on a mark, a full eight hours is added.
   */
  public final VanadielClock nextEightHourMark() {
    long seconds = hour * 60 * 60 + minute * 60 + second;

    return addSeconds(480 * 60 - seconds % (480 * 60));
  }

  public final Race getRaceOfDay() {
    return Race.fromIndex(raceIndex);
  }

  public final MineLocation getMineLocation() {
    return MineLocation.fromIndex(mineIndex);
  }

  /**
   * A holiday wins over the hours, so the shop reads HOLIDAY all day even inside its window.
   */
  public final ShopStatus getShopStatus(Craft craft) {
    if (HOUR_WINDOWS[craft.index].holidayDay == dayIndex) {
      return ShopStatus.HOLIDAY;
    } else if (hour >= HOUR_WINDOWS[craft.index].startHour &&
        hour < HOUR_WINDOWS[craft.index].endHour) {
      return ShopStatus.OPEN;
    } else {
      return ShopStatus.CLOSED;
    }
  }

  /**
   * For a window of 8 to 23: at 10:00 it closes 13 hours later, at 05:00 it opens 3 hours later,
   * and at 23:30 it reopens 8.5 hours later, unless tomorrow is the holiday.
   */
  public final VanadielClock nextShopChange(Craft craft) {
    long seconds = hour * 60 * 60 + minute * 60 + second;
    long delta;

    int startHour = HOUR_WINDOWS[craft.index].startHour;
    int endHour = HOUR_WINDOWS[craft.index].endHour;
    int holidayDay = HOUR_WINDOWS[craft.index].holidayDay;

    if (holidayDay == dayIndex) {
      // Reopens at tomorrow's opening hour
      return addSeconds((24 * 60 * 60 - seconds) + startHour * 60 * 60);
    }

    if (hour >= startHour && hour < endHour) {
      delta = endHour * 60 * 60 - seconds;
    } else {
      if (hour < startHour) {
        delta = startHour * 60 * 60 - seconds;
      } else {
        delta = (24 * 60 * 60 - seconds) + startHour * 60 * 60;
      }

      // If the next opening is tomorrow and tomorrow is the holiday, it is pushed one more day. This
      // only reads one day ahead.
      if (hour >= startHour && (dayIndex + 1) % 8 == holidayDay) {
        delta += 24 * 60 * 60;
      }
    }

    return addSeconds(delta);
  }

  /**
   * Pads each field to two digits, for example 07:05:09 (Firesday) Full Moon (100%).
   */
  public final String toString() {
    StringBuffer buff = new StringBuffer();

    if (hour < 10) {
      buff.append("0");
    }
    buff.append(hour);
    buff.append(":");
    if (minute < 10) {
      buff.append("0");
    }
    buff.append(minute);
    buff.append(":");
    if (second < 10) {
      buff.append("0");
    }
    buff.append(second);

    buff.append(" (");
    buff.append(getDayName());
    buff.append(") ");
    buff.append(moonPhase);
    buff.append(" (");
    buff.append(moonPercent);
    buff.append("%)");

    return buff.toString();
  }

  /**
   * Two clocks are equal when they hold the same Earth millisecond, and hashCode agrees with that.
   */
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof VanadielClock)) {
      return false;
    }

    VanadielClock vc = (VanadielClock) obj;

    return vc.date.equals(date);
  }

  public final int hashCode() {
    return date.hashCode();
  }

  /**
   * Rows of NATION_OFFSETS, filled by instance initialisers.
   */
  static class NationOffset {
    public boolean daytime;
    public int offset;
  }

  static class HourWindow {
    public int startHour, endHour, holidayDay;
  }
}
