/*
 * Three mine locations as shared constants, looked up by position through fromIndex and shown by
 * their full name.
 */
package unnamed;

public final class MineLocation {
  public static final MineLocation GUSGEN_MINES =
    new MineLocation("Gusgen Mines", "Gusgen", 0);

  public static final MineLocation SHAKRAMI_MAZE =
    new MineLocation("Maze of Shakrami", "Shakrami", 1);

  public static final MineLocation ORDELLES_CAVES =
    new MineLocation("Ordelle's Caves", "Ordelle's", 2);

  public String name;

  private MineLocation(String name, String shortName, int index) {
    this.name = name;
  }

  public final String toString() {
    return name;
  }

  /**
   * Order here decides which location VanadielClock.getMineLocation returns, since it passes an
   * index reduced modulo 3.
   */
  private static final MineLocation[] LOCATIONS = new MineLocation [] {
    GUSGEN_MINES, SHAKRAMI_MAZE, ORDELLES_CAVES
  };

  public static MineLocation fromIndex(int index) {
    return LOCATIONS[index];
  }
}
