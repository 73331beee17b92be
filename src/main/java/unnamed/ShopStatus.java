/*
 * Three shared shop states returned by VanadielClock.getShopStatus, so callers can compare them by
 * identity.
 */
package unnamed;

public final class ShopStatus {
  public static final ShopStatus OPEN = new ShopStatus("Open");

  public static final ShopStatus CLOSED = new ShopStatus("Closed");

  public static final ShopStatus HOLIDAY = new ShopStatus("Holiday");

  public String label;

  private ShopStatus(String label) {
    this.label = label;
  }

  public final String toString() {
    return label;
  }
}
