import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** The download window's jobs (D1-D12), through GetRight4J opened as AppletProgram opens it. */
public class DownloadWindowTest extends GuiTest {
  static final byte[] BODY = randomBytes(300000);

  GetRight4JFrame frame;
  GetRight4J window;

  /** Opens the download window for the URL, as the list manager's Start! does. */
  GetRight4J open(final String url) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        AppletProgram.downloadThis(url);
      }
    });
    frame = window(GetRight4JFrame.class, GRText.APP_NAME_LONG);
    window = (GetRight4J) frame.getComponent(0);
    return window;
  }

  /** Stores the URL's local file as the list manager's Recover does, so no Save As is asked. */
  File known(String url, String id) throws Exception {
    File out = new File(home, "out" + id + ".bin");
    settings(url, id, "_File" + id, out.getPath(), "_ID", "9");
    return out;
  }

  static boolean same(File file, byte[] data) throws Exception {
    return file.exists() && Arrays.equals(Files.readAllBytes(file.toPath()), data);
  }

  @Test
  public void d1HttpDownloadLogsScansAndCloses() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    String url = server.url("/file.bin").replace("http://", "http://user:secret@");
    File log = new File(home, "log.txt");
    final File out = known(url, "0");
    settings("_LogFile", log.getPath(), "_Virus", recorder + " scan=%1");
    open(url);
    waitFor("the window to close when done", new Condition() {
      public boolean holds() {
        return !frame.isShowing();
      }
    });
    assertTrue(same(out, BODY));
    Thread.sleep(3000);
    assertFalse("nothing opens after the close", showing(java.awt.FileDialog.class));
    assertTrue(window.sizeLabel.getText(), window.sizeLabel.getText().endsWith("(100%)"));
    assertEquals(out.getPath(), window.fileLabel.getText());
    assertTrue(window.statusLabel.getText(), window.statusLabel.getText().startsWith("http://user:pass@127.0.0.1"));
    assertTrue(server.requests.get(0).contains("Authorization: Basic " + MyUtil.toBase64("user:secret")));
    assertEquals("", setting(url));
    String logged = new String(Files.readAllBytes(log.toPath()));
    assertTrue(logged, logged.contains("-Started@0-") && logged.contains("-Finished-"));
    waitFor("the virus scanner", new Condition() {
      public boolean holds() throws Exception {
        return recordedText().contains("scan=" + out.getPath());
      }
    });
  }
}
