import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;

/**
 * Shared ground for the tests: a settings file of the test's own, a script that records what the
 * programs run as browser or virus scanner, and the 1.0 event model's ways of pressing buttons and
 * answering the windows that open.
 */
public abstract class GuiTest {
  /** Thrown in place of ending the process; status holds the exit code. */
  static class ExitTrapped extends SecurityException {
    final int status;
    ExitTrapped(int status) {
      super("exit " + status);
      this.status = status;
    }
  }

  static volatile Integer exitStatus;

  File home;
  File recorded;
  String recorder;

  @Before
  public void setUpHome() throws Exception {
    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission perm) {
        }
        public void checkExit(int status) {
          for (StackTraceElement caller : new Throwable().getStackTrace())
            if (caller.getClassName().startsWith("org.apache.maven.surefire"))
              return;
          exitStatus = status;
          throw new ExitTrapped(status);
        }
      });
    }
    exitStatus = null;
    // The ad server stand-in, so no banner reaches for the outside one.
    System.setProperty("AD_URL", "stubs/ads/ads.txt");
    home = Files.createTempDirectory("gr4j").toFile();
    System.setProperty("user.home", home.getPath());
    recorded = new File(home, "recorded.txt");
    File script = new File(home, "record.sh");
    write(script, "#!/bin/sh\necho \"$@\" >> " + recorded.getPath() + "\n");
    script.setExecutable(true);
    recorder = script.getPath();
  }

  @After
  public void closeWindows() throws Exception {
    System.clearProperty("SHOW_SECONDS");
    onEdt(new Runnable() {
      public void run() {
        for (Window window : Window.getWindows()) {
          if (window instanceof GetRight4JFrame && window.isDisplayable()) {
            try {
              window.postEvent(new Event(window, Event.WINDOW_DESTROY, null));
            } catch (ExitTrapped e) {
            }
          }
          window.dispose();
        }
      }
    });
  }

  /**
   * Opens the applet in a page's host without waiting for it, as an unlicensed page holds a modal
   * notice, and returns it once it shows. Parameters already in PageFrame.parameters stay.
   */
  static java.applet.Applet inPage(final java.applet.Applet applet, String... parameters) throws Exception {
    PageFrame.parameters.put("AD_URL", new File("stubs/ads/ads.txt").toURI().toString());
    for (int i = 0; i + 1 < parameters.length; i += 2)
      PageFrame.parameters.put(parameters[i], parameters[i + 1]);
    PageFrame.shown.clear();
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        new PageFrame(applet);
      }
    });
    waitFor("the page", new Condition() {
      public boolean holds() {
        return applet.isShowing();
      }
    });
    return applet;
  }

  static byte[] randomBytes(int size) {
    byte[] data = new byte[size];
    new Random(size).nextBytes(data);
    return data;
  }

  static void write(File file, String text) throws Exception {
    write(file, text.getBytes("ISO-8859-1"));
  }

  static void write(File file, byte[] data) throws Exception {
    FileOutputStream out = new FileOutputStream(file);
    out.write(data);
    out.close();
  }

  /** Writes the settings file; keys and values as IniFile stores them. */
  void settings(String... lines) throws Exception {
    IniFile ini = new IniFile("GetRight4J.ini");
    for (int i = 0; i + 1 < lines.length; i += 2)
      ini.writeItem(lines[i], lines[i + 1]);
  }

  /** A setting, read once the file stands still: IniFile deletes the file and writes it anew. */
  String setting(String key) throws Exception {
    File file = new File(home, "GetRight4J.ini");
    byte[] seen = null;
    for (int i = 0; i < 40; i++) {
      byte[] now = file.exists() ? Files.readAllBytes(file.toPath()) : null;
      if (now != null && now.length > 0 && Arrays.equals(now, seen))
        break;
      seen = now;
      Thread.sleep(25);
    }
    return new IniFile("GetRight4J.ini").readItem(key);
  }

  String recordedText() throws Exception {
    return recorded.exists() ? new String(Files.readAllBytes(recorded.toPath()), "ISO-8859-1") : "";
  }

  /** What the recording script has been run with, once it has been run that many times. */
  String recorded(final int times) throws Exception {
    waitFor(times + " runs of the recorder", new Condition() {
      public boolean holds() throws Exception {
        return recordedText().split("\n").length == times;
      }
    });
    return recordedText();
  }

  static boolean same(File file, byte[] data) throws Exception {
    return file.exists() && Arrays.equals(Files.readAllBytes(file.toPath()), data);
  }

  void waitForFile(final File file, final byte[] data) throws Exception {
    waitFor("the whole file in " + file, new Condition() {
      public boolean holds() throws Exception {
        return same(file, data);
      }
    });
  }

  static void onEdt(Runnable task) throws Exception {
    EventQueue.invokeAndWait(task);
  }

  /** Delivers the event a click gives, on the event thread, without waiting for what it opens. */
  static void post(final Component target, final Event event) throws Exception {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        try {
          target.postEvent(event);
        } catch (ExitTrapped e) {
        }
      }
    });
    onEdt(new Runnable() {
      public void run() {
      }
    });
  }

  static void press(Component button) throws Exception {
    post(button, new Event(button, Event.ACTION_EVENT, button));
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Condition condition) throws Exception {
    waitFor(what, 20000, condition);
  }

  static void waitFor(String what, long millis, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** The showing window of that class (and title, if given), once it appears. */
  static <T extends Window> T window(final Class<T> type, final String title) throws Exception {
    final Window[] found = new Window[1];
    waitFor(type.getName(), new Condition() {
      public boolean holds() {
        for (Window window : Window.getWindows()) {
          String name = window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : null;
          if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(name)))
            found[0] = window;
        }
        return found[0] != null;
      }
    });
    return type.cast(found[0]);
  }

  static boolean showing(Class<? extends Window> type) {
    for (Window window : Window.getWindows())
      if (type.isInstance(window) && window.isShowing())
        return true;
    return false;
  }

  /** The download windows that are showing. */
  static java.util.List<GetRight4JFrame> downloadWindows() {
    java.util.List<GetRight4JFrame> found = new java.util.ArrayList<GetRight4JFrame>();
    for (Window window : Window.getWindows())
      if (window.isShowing() && window instanceof GetRight4JFrame && ((Frame) window).getTitle().equals(GRText.APP_NAME_LONG))
        found.add((GetRight4JFrame) window);
    return found;
  }

  /** Waits until no thread is inside that method, named "Class.method": a tick that loads, say. */
  static void waitForReturn(final String method) throws Exception {
    waitFor(method + " to return", new Condition() {
      public boolean holds() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
          for (StackTraceElement frame : stack)
            if ((frame.getClassName() + "." + frame.getMethodName()).equals(method))
              return false;
        return true;
      }
    });
  }

  /**
   * Answers the file dialog that is showing: a file, or null to cancel. It waits until the show
   * has entered its modal loop: a hide that comes before it, when the show runs off the event
   * thread, is missed and the show never returns.
   */
  static void answerFileDialog(final File file) throws Exception {
    final FileDialog dialog = window(FileDialog.class, null);
    waitFor("the file dialog's modal loop", new Condition() {
      public boolean holds() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
          for (int i = 0; i + 1 < stack.length; i++)
            if (stack[i].toString().contains("java.awt.WaitDispatchSupport.enter") && stack[i + 1].toString().contains("java.awt.Dialog.show"))
              return true;
        return false;
      }
    });
    onEdt(new Runnable() {
      public void run() {
        if (file != null) {
          dialog.setDirectory(file.getParent() + File.separator);
          dialog.setFile(file.getName());
        } else {
          dialog.setFile(null);
        }
        dialog.hide();
      }
    });
  }

  /** The first child of that class inside a container, depth first, whose text is given. */
  static <T extends Component> T find(Container in, Class<T> type, String text) {
    for (Component child : in.getComponents()) {
      if (type.isInstance(child) && (text == null || text.equals(textOf(child))))
        return type.cast(child);
      if (child instanceof Container) {
        T inner = find((Container) child, type, text);
        if (inner != null)
          return inner;
      }
    }
    return null;
  }

  static String textOf(Component c) {
    if (c instanceof CoolImageButton)
      return ((CoolImageButton) c).getText();
    if (c instanceof java.awt.Button)
      return ((java.awt.Button) c).getLabel();
    return null;
  }
}
