/*
 * Four shared voyage states, each a text prefix plus an optional destination city.
 * VanadielClock.getShipStatus picks one, and the caller turns it into text with a Nation.
 */
package unnamed;

/**
 * A null city means the ship is at or flying to the caller's nation, filled in by getDescription.
 */
public final class VoyageStatus {
  public static final VoyageStatus DOCKED_NO_CITY =
    new VoyageStatus("Docked in ", null);

  public static final VoyageStatus FLIGHT_TO_JEUNO =
    new VoyageStatus("In flight to ", "Jeuno");

  public static final VoyageStatus DOCKED_JEUNO =
    new VoyageStatus("Docked in ", "Jeuno");

  public static final VoyageStatus FLIGHT_NO_CITY =
    new VoyageStatus("In flight to ", null);

  private String prefix;
  private String city;

  private VoyageStatus(String prefix, String city) {
    this.prefix = prefix;
    this.city = city;
  }

  public final String getDescription(Nation nation) {
    String city = this.city;

    if (city == null) {
      city = nation.name;
    }

    // For DOCKED_NO_CITY and Nation.BASTOK this yields "Docked in Bastok".
    return new StringBuffer().append(prefix).append(city).toString();
  }

  /**
   * Without a nation, a null city is shown as the placeholder "City".
   */
  public final String toString() {
    String city = this.city;

    if (city == null) {
      city = "City";
    }

    return new StringBuffer().append(prefix).append(city).toString();
  }
}
