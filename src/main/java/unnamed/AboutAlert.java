package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;

public final class AboutAlert extends Alert {
  public AboutAlert(MIDlet parent) {
    super("");

    String name = parent.getAppProperty("MIDlet-Name");
    String version = parent.getAppProperty("MIDlet-Version");
    String infoUrl = parent.getAppProperty("MIDlet-Info-URL");

    setTitle("About " + name);
    setType(AlertType.INFO);
    // FOREVER keeps the alert on screen until the user dismisses it.
    setTimeout(Alert.FOREVER);

    setString(name + " " + version + "\n" +
        "Copyright (c) 2004 Jane Doe.\n" +
        "All Rights Reserved.\n\n" +
        infoUrl);
  }
}
