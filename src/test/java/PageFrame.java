/*
 * Hosts an applet the way a web page would. getParameter answers from the static parameters map,
 * getDocumentBase names a fixed page address, and showDocument records each request in the static
 * shown list instead of opening anything. Both statics are shared by all instances and persist
 * between tests.
 */
import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A page's host: parameters, a page on another server, and the documents it is asked to show. */
class PageFrame extends GetRight4JFrame {
  static Map<String, String> parameters = new HashMap<String, String>();
  static List<String> shown = new ArrayList<String>();

  PageFrame(Applet applet) {
    super(applet, 600, 450, "page", false);
  }

  public String getParameter(String name) {
    return parameters.get(name);
  }

  public URL getDocumentBase() {
    try {
      return new URL("http://www.pages.example/download.html");
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public URL getCodeBase() {
    // Returns GetRight4JFrame's own document base rather than the fixed page address above.
    return super.getDocumentBase();
  }

  public void showDocument(URL url, String target) {
    // Stored as URL, a space, then the target, the form that l11 and s5 compare against.
    shown.add(url + " " + target);
  }
}
