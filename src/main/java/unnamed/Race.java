/*
 * Eight race and gender pairs as shared constants, each with a short display label and a position
 * index that fromIndex resolves back to the constant.
 */
package unnamed;

public final class Race {
  public static final Race HUME_MALE =
    new Race("M. Hume", 0);

  public static final Race HUME_FEMALE =
    new Race("F. Hume", 1);

  public static final Race ELVAAN_MALE =
    new Race("M. Elvaan", 2);

  public static final Race ELVAAN_FEMALE =
    new Race("F. Elvaan", 3);

  public static final Race TARUTARU_MALE =
    new Race("M. Tarutaru", 4);

  public static final Race TARUTARU_FEMALE =
    new Race("F. Tarutaru", 5);

  public static final Race MITHRA =
    new Race("Mithra", 6);

  public static final Race GALKA =
    new Race("Galka", 7);

  public String name;
  public int index;

  private Race(String name, int index) {
    this.name = name;
    this.index = index;
  }

  public final String toString() {
    return name;
  }

  /**
   * Position here is what VanadielClock.getRaceOfDay selects, using an index it keeps in 0 to 7
   * with modulo 8, so reordering changes which race each week shows.
   */
  private static final Race[] RACES = new Race [] {
    HUME_MALE, HUME_FEMALE,
    ELVAAN_MALE, ELVAAN_FEMALE,
    TARUTARU_MALE, TARUTARU_FEMALE,
    MITHRA, GALKA
  };

  public static Race fromIndex(int index) {
    return RACES[index];
  }
}
