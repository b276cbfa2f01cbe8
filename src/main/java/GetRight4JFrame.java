import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Hosts an applet as a standalone program, the part an applet viewer plays. Parameters are the
 * Java system properties of the same name; the document and code base are the working directory.
 */
public class GetRight4JFrame extends Frame implements AppletStub, AppletContext {
  private Applet applet;
  private boolean endsProgram;

  public GetRight4JFrame(Applet applet, int width, int height) {
    this(applet, width, height, GRText.APP_NAME_LONG, false);
  }

  GetRight4JFrame(Applet applet, int width, int height, String title, boolean endsProgram) {
    super(title);
    this.applet = applet;
    this.endsProgram = endsProgram;
    applet.setStub(this);
    add("Center", applet);
    applet.init();
    resize(width, height);
    show();
    applet.start();
  }

  public boolean handleEvent(Event event) {
    if (event.id == Event.WINDOW_DESTROY) {
      hide();
      try {
        applet.stop();
      } catch (NullPointerException e) {
        // The ad banner's timers exist only once the banner was first started.
      }
      applet.destroy();
      dispose();
      if (endsProgram)
        System.exit(0);
      return true;
    }
    return super.handleEvent(event);
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    try {
      return new File(System.getProperty("user.dir")).toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public URL getCodeBase() {
    return getDocumentBase();
  }

  public String getParameter(String name) {
    return System.getProperty(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    Insets insets = insets();
    resize(insets.left + insets.right + width, insets.top + insets.bottom + height);
    validate();
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  // A standalone program has no browser page to show, as with the JDK's applet viewer; the list
  // manager's standalone path opens the download itself (AppletProgram.downloadThis) instead.
  public void showDocument(URL url) {
  }

  public void showDocument(URL url, String target) {
  }

  public void showStatus(String status) {
  }

  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return null;
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return null;
  }
}
