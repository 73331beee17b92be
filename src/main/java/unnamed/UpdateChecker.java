/*
 * Checks over HTTP whether the installed MIDlet is current and picks one of three alerts to show.
 * The constructor reads the MIDlet-Name, MIDlet-Version and MIDlet-Info-URL properties and builds
 * every alert in advance. The checking address is the info URL with version.txt appended. check()
 * then performs network I/O on the calling thread and returns an alert that the caller displays.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;

public final class UpdateChecker {
  private String installedVersion;

  private String checkUrl;

  private Alert updateAlert, failedAlert, upToDateAlert;

  public UpdateChecker(MIDlet parent) {
    this(parent, null);
  }

  /**
   * Only reached with a null url from the public constructor, so checkUrl is always derived from
   * the info URL.
   */
  private UpdateChecker(MIDlet parent, String url) {
    String name = parent.getAppProperty("MIDlet-Name");
    installedVersion = parent.getAppProperty("MIDlet-Version");

    String infoUrl = parent.getAppProperty("MIDlet-Info-URL");

    if (url != null) {
      checkUrl = url;
    } else {
      checkUrl = new StringBuffer().append(infoUrl).
        append("version.txt").toString();
    }

    // Build alerts
    updateAlert = new Alert("New Version Available",
        new StringBuffer().append("A new version of ").
        append(name).append(" is available. Please ").
        append("download it at\n\n").append(infoUrl).toString(),
        null, AlertType.INFO);
    updateAlert.setTimeout(Alert.FOREVER);

    failedAlert = new Alert("Version Check Failed", "Failed to check " +
        "version. Is this device connected to the Internet?",
        null, AlertType.ERROR);
    failedAlert.setTimeout(Alert.FOREVER);

    upToDateAlert = new Alert("Software Up-To-Date",
        new StringBuffer().append("You have the latest version of ").
        append(name).append(".").toString(),
        null, AlertType.INFO);
    upToDateAlert.setTimeout(Alert.FOREVER);
  }

  /**
   * Every I/O failure, including a failure while closing, ends in the empty catch and yields
   * failedAlert.
   */
  public final Alert check() {
    boolean goodData = false;
    String newVersion = null;

    try {
      // Go online and check
      HttpConnection conn = null;
      InputStream is = null;
      byte[] buffer = new byte[16];
      int count;

      try {
        conn = (HttpConnection) Connector.open(checkUrl);
        is = conn.openInputStream();

        // A positive Content-Length allows one bulk read into the 16-byte buffer; an unknown
        // length (-1) falls back to reading single bytes until 16 bytes or end of stream.
        int len = (int) conn.getLength();

        if (len > 0) {
          count = is.read(buffer);
        } else {
          count = 0;
          int ch;

          while (count < buffer.length && (ch = is.read()) != -1) {
            buffer[count++] = (byte) ch;
          }
        }

        // Replies shorter than five bytes count as a failed check; the bytes are decoded with the
        // platform default encoding.
        if (count >= 5) {
          newVersion = new String(buffer, 0, count);
          goodData = true;
        }
      } finally {
        // Stream and connection are closed even when opening or reading throws.
        if (is != null) {
          is.close();
        }
        if (conn != null) {
          conn.close();
        }
      }
    } catch (IOException e) {
    }

    // The comparison is exact string equality with MIDlet-Version, so any mismatch selects
    // updateAlert.
    if (!goodData) {
      return failedAlert;
    } else if (installedVersion.equals(newVersion)) {
      return upToDateAlert;
    } else {
      return updateAlert;
    }
  }
}
