/*
 * Four nations as shared constants with a display name and an index used for array lookups
 * elsewhere.
 */
package unnamed;

public final class Nation {
  public static final Nation BASTOK = new Nation("Bastok", 0);

  public static final Nation SAN_DORIA = new Nation("San d'Oria", 1);

  public static final Nation WINDURST = new Nation("Windurst", 2);

  public static final Nation KAZHAM = new Nation("Kazham", 3);

  public String name;
  /**
   * Selects this nation's row in VanadielClock.NATION_OFFSETS, so it must stay within 0 to 3.
   */
  public int index;

  private Nation(String name, int index) {
    this.name = name;
    this.index = index;
  }

  public final String toString() {
    return name;
  }

  private static final Nation[] NATIONS = new Nation [] {
    BASTOK, SAN_DORIA, WINDURST, KAZHAM
  };

  public static Nation fromIndex(int index) {
    return NATIONS[index];
  }
}
