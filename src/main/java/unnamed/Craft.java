/*
 * Fixed set of nine crafts exposed as shared constants, each carrying a display name and a
 * position index that fromIndex maps back to the constant.
 */
package unnamed;

public final class Craft {
  public static final Craft ALCHEMY = new Craft("Alchemy", 0);

  public static final Craft BONECRAFT= new Craft("Bonecraft", 1);

  public static final Craft CLOTHCRAFT= new Craft("Clothcraft", 2);

  public static final Craft COOKING= new Craft("Cooking", 3);

  public static final Craft FISHING = new Craft("Fishing", 4);

  public static final Craft GOLDSMITHING = new Craft("Goldsmithing", 5);

  public static final Craft LEATHERCRAFT = new Craft("Leathercraft", 6);

  public static final Craft SMITHING = new Craft("Smithing", 7);

  public static final Craft WOODWORKING = new Craft("Woodworking", 8);

  public String name;
  /**
   * Equals this constant's position in CRAFTS; VanadielClock uses it to pick the matching
   * HOUR_WINDOWS row, so both arrays must stay in the same order.
   */
  public int index;

  private Craft(String name, int index) {
    this.name = name;
    this.index = index;
  }

  public final String toString() {
    return name;
  }

  private static final Craft[] CRAFTS = new Craft[] {
    ALCHEMY, BONECRAFT, CLOTHCRAFT, COOKING, FISHING,
    GOLDSMITHING, LEATHERCRAFT, SMITHING, WOODWORKING
  };

  /**
   * Accepts 0 to 8; anything else throws ArrayIndexOutOfBoundsException.
   */
  public static Craft fromIndex(int index) {
    return CRAFTS[index];
  }
}
