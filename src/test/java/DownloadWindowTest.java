import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import symantec.itools.util.Timer;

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

  /** Opens the window for the URL and waits until it has closed with the whole file. */
  void downloadWhole(String url, File out) throws Exception {
    open(url);
    waitForClose();
    assertTrue(same(out, BODY));
  }

  void waitForClose() throws Exception {
    waitFor("the window to close", new Condition() {
      public boolean holds() {
        return !frame.isShowing();
      }
    });
  }

  void waitForStatus(final String text) throws Exception {
    waitFor("status " + text, new Condition() {
      public boolean holds() {
        return window.statusLabel.getText().contains(text);
      }
    });
  }

  /**
   * Waits until the transfer has its reply and shows its local file and size. The check tick that
   * starts it runs on its own thread and shows the size last; a press before that races the tick.
   */
  void waitForRunning() throws Exception {
    waitFor("the transfer to run", new Condition() {
      public boolean holds() {
        return window.fileLabel.getText().length() > 0 && window.sizeLabel.getText().length() > 0;
      }
    });
  }

  void waitForRequests(final TestHttpServer server, final int count) throws Exception {
    waitFor(count + " requests", new Condition() {
      public boolean holds() {
        return server.requests.size() >= count;
      }
    });
  }

  /** Delivers timer ticks at once instead of waiting for them. */
  void tick(Timer timer, int count) {
    for (int i = 0; i < count; i++)
      window.postEvent(new Event(timer, Event.ACTION_EVENT, null));
  }

  static int freePort() throws Exception {
    ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  @Test
  public void d1HttpDownloadLogsScansAndCloses() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    String url = server.url("/file.bin").replace("http://", "http://user:secret@");
    File log = new File(home, "log.txt");
    final File out = known(url, "0");
    settings("_LogFile", log.getPath(), "_Virus", recorder + " scan=%1");
    downloadWhole(url, out);
    assertTrue(window.sizeLabel.getText(), window.sizeLabel.getText().contains(" of 292.96k  ("));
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
    Thread.sleep(1500);
    assertFalse("nothing starts again once the window closed", showing(FileDialog.class));
  }

  @Test
  public void noAdStartDownloadsTheUrlGivenAndCloses() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    final String url = server.url("/file.bin");
    File out = known(url, "0");
    onEdt(new Runnable() {
      public void run() {
        GetRight4J_NoAd.main(new String[] {url});
      }
    });
    frame = window(GetRight4JFrame.class, GRText.APP_NAME_LONG);
    GetRight4J_NoAd noAd = (GetRight4J_NoAd) frame.getComponent(0);
    waitForClose();
    assertTrue(same(out, BODY));
    assertTrue(noAd.sizeLabel.getText(), noAd.sizeLabel.getText().contains(" of 292.96k  ("));
    Thread.sleep(1500);
    assertFalse("nothing starts again once the window closed", showing(FileDialog.class));
  }

  @Test
  public void d2PauseThenResumeFromTheLastFull4K() throws Exception {
    final TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    write(out, Arrays.copyOf(BODY, 10000));
    open(url);
    waitForRequests(server, 1);
    assertTrue(server.requests.get(0).contains("Range: bytes=8192-"));
    waitForRunning();
    press(window.pauseButton);
    assertEquals(GRText.TXT_RESUME, window.pauseButton.getText());
    waitFor("the connection to close", 5000, new Condition() {
      public boolean holds() {
        return server.closed == 1;
      }
    });
    // the rest comes as a multipart/byteranges reply
    server.mode = "multipart";
    press(window.pauseButton);
    waitForClose();
    assertEquals(2, server.requests.size());
    assertTrue(server.requests.get(1).contains("Range: bytes=8192-"));
    assertTrue(same(out, BODY));
    assertEquals("", window.licenseLabel.getText());
  }

  @Test
  public void d2ServerWithoutResumeTurnsPauseIntoStop() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "200";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    write(out, Arrays.copyOf(BODY, 10000));
    downloadWhole(url, out);
    assertEquals(GRText.MSG_NO_RESUME, window.licenseLabel.getText());
    assertEquals(GRText.TXT_STOP, window.pauseButton.getText());
  }

  @Test
  public void d2RangeWithoutLengthStillGivesTheTotal() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall nolength";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    write(out, Arrays.copyOf(BODY, 8192));
    open(url);
    waitForRunning();
    assertEquals("300000", setting("_Size0"));
    tick(window.checkTimer, 1);
    assertEquals("8.00k  of 292.96k  (2%)", window.sizeLabel.getText());
  }

  @Test
  public void d3RedirectIsFollowedIntoTheSameFileAndRemembered() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "redirect stall";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    open(url);
    waitForRequests(server, 2);
    assertTrue(server.requests.get(1).startsWith("GET /moved "));
    assertEquals(server.url("/moved"), setting("_RedirectsTo0"));
    press(window.pauseButton);
    server.mode = "redirect";
    press(window.pauseButton);
    waitForClose();
    assertTrue(server.requests.get(2).startsWith("GET /moved "));
    assertTrue(same(out, BODY));
  }

  @Test
  public void d4FtpAnonymousWithPortAndRest() throws Exception {
    TestFtpServer server = new TestFtpServer(BODY);
    String url = server.url("/pub/file.bin");
    File out = known(url, "0");
    write(out, Arrays.copyOf(BODY, 5000));
    settings("_Email", "me@example.org");
    downloadWhole(url, out);
    assertTrue(server.commands.contains("USER anonymous"));
    assertTrue(server.commands.contains("PASS me@example.org"));
    assertTrue(server.commands.contains("TYPE I"));
    assertTrue(server.commands.contains("REST 4096"));
    assertTrue(server.commands.contains("RETR /pub/file.bin"));
    assertFalse(server.commands.contains("PASV"));
    assertTrue(window.sizeLabel.getText(), window.sizeLabel.getText().contains(" of 292.96k  ("));
  }

  @Test
  public void d4FtpLoginFromTheUrlAndPassive() throws Exception {
    TestFtpServer server = new TestFtpServer(BODY);
    String url = server.url("/file.bin").replace("ftp://", "ftp://bob:pw@");
    File out = known(url, "0");
    settings("_AlwaysPASV", "Y");
    downloadWhole(url, out);
    assertTrue(server.commands.contains("USER bob"));
    assertTrue(server.commands.contains("PASS pw"));
    assertTrue(server.commands.contains("PASV"));
  }

  @Test
  public void d4FtpRefusedPortFallsBackToPassiveAndUserAloneLogsIn() throws Exception {
    TestFtpServer server = new TestFtpServer(BODY);
    server.mode = "noport nopass remaining";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    write(out, Arrays.copyOf(BODY, 200000));
    downloadWhole(url, out);
    assertFalse(server.commands.toString().contains("PASS"));
    assertTrue(server.commands.contains("PASV"));
    // the 150 reply names only the bytes after REST, less than the start: no total is shown
    assertFalse(window.sizeLabel.getText(), window.sizeLabel.getText().contains(" of "));
  }

  @Test
  public void d5HttpProxyGetsTheAbsoluteUrlAndLogin() throws Exception {
    TestHttpServer proxy = new TestHttpServer(BODY);
    String url = "http://downloads.example/file.bin";
    File out = known(url, "0");
    settings("_UseProxy", "Y", "_HttpSvr", "127.0.0.1", "_HttpPort", "" + proxy.socket.getLocalPort(),
        "_ProxyLogin", "Y", "_HttpProxyUser", "pu", "_HttpProxyPass", "pp");
    downloadWhole(url, out);
    assertTrue(proxy.requests.get(0).startsWith("GET http://downloads.example/file.bin HTTP/1.1"));
    assertTrue(proxy.requests.get(0).contains("Proxy-Authorization: Basic " + MyUtil.toBase64("pu:pp")));

    String ftpUrl = "ftp://ftp.example/pub/file.bin";
    out = known(ftpUrl, "1");
    settings("_UseOnlyHttp", "Y");
    downloadWhole(ftpUrl, out);
    assertTrue(proxy.requests.get(1).startsWith("GET ftp://ftp.example/pub/file.bin HTTP/1.1"));
  }

  @Test
  public void d5FtpProxyLogsInFirst() throws Exception {
    TestFtpServer proxy = new TestFtpServer(BODY);
    String url = "ftp://ftp.example/pub/file.bin";
    File out = known(url, "0");
    settings("_UseProxy", "Y", "_FtpSvr", "127.0.0.1", "_FtpPort", "" + proxy.socket.getLocalPort(),
        "_ProxyLogin", "Y", "_FtpProxyUser", "fu", "_FtpProxyPass", "fp");
    downloadWhole(url, out);
    assertEquals("USER fu", proxy.commands.get(0));
    assertEquals("PASS fp", proxy.commands.get(1));
    assertEquals("USER anonymous@ftp.example:21", proxy.commands.get(2));
  }

  @Test
  public void d6ErrorsCountDownAndTryAgain() throws Exception {
    int port = freePort();
    String url = "http://127.0.0.1:" + port + "/file.bin";
    File out = known(url, "0");
    open(url);
    waitForStatus(GRText.STAT_RETRY_ERROR + GRText.STAT_WAIT_RETRY + "(2");
    TestHttpServer server = new TestHttpServer(BODY, port);
    server.mode = "drop";
    tick(window.checkTimer, 30);
    waitForStatus(GRText.STAT_RETRY_DISCONNECT + GRText.STAT_WAIT_RETRY + "(1");
    server.mode = "";
    tick(window.checkTimer, 15);
    waitForClose();
    assertTrue(same(out, BODY));
    assertTrue(server.requests.get(1).contains("Range: bytes=147456-"));

    TestFtpServer ftp = new TestFtpServer(BODY);
    ftp.mode = "busy";
    String ftpUrl = ftp.url("/file.bin");
    out = known(ftpUrl, "1");
    open(ftpUrl);
    waitForStatus(GRText.STAT_RETRY_BUSY + GRText.STAT_WAIT_RETRY + "(2");
    ftp.mode = "";
    tick(window.checkTimer, 30);
    waitForClose();
    assertTrue(same(out, BODY));
  }

  @Test
  public void d6AlternateAddressIsTriedAfterAShortWait() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    String url = "http://127.0.0.1:" + freePort() + "/file.bin";
    File out = known(url, "0");
    settings("_Alt0_0", url, "_Alt0_1", server.url("/mirror.bin"));
    open(url);
    waitFor("the mirror's file", 30000, new Condition() {
      public boolean holds() {
        return !frame.isShowing();
      }
    });
    assertTrue(same(out, BODY));
    assertTrue(server.requests.get(0).startsWith("GET /mirror.bin "));
  }

  @Test
  public void d6ClientErrorRetriesOnceWithHttp10AndUnknownProtocolIsNamed() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "404";
    String url = server.url("/file.bin");
    known(url, "0");
    open(url);
    waitForStatus("HTTP/1.1 404 Not Found");
    assertEquals(2, server.requests.size());
    assertTrue(server.requests.get(0).startsWith("GET /file.bin HTTP/1.1"));
    assertTrue(server.requests.get(1).startsWith("GET /file.bin HTTP/1.0"));
    assertEquals(GRText.TXT_RESUME, window.pauseButton.getText());

    open("gopher://127.0.0.1/file.bin");
    waitForStatus(GRText.ERR_PROTOCOL + "gopher");
    Thread.sleep(1500);
    assertEquals(GRText.ERR_PROTOCOL + "gopher", window.statusLabel.getText());
  }

  @Test
  public void d7CancelAsksAndOnYesForgetsTheDownload() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    open(url);
    waitForRunning();
    press(window.cancelButton);
    ConfirmPrompt prompt = window(ConfirmPrompt.class, null);
    press(prompt.noButton);
    assertFalse(prompt.isShowing());
    assertEquals("0", setting(url));
    assertTrue(window.pauseButton.isVisible());

    press(window.cancelButton);
    prompt = window(ConfirmPrompt.class, null);
    java.lang.reflect.Field transfer = GetRight4J.class.getDeclaredField("transfer");
    java.lang.reflect.Field thread = GetRight.class.getDeclaredField("thread");
    transfer.setAccessible(true);
    thread.setAccessible(true);
    Thread reading = (Thread) thread.get(transfer.get(window));
    press(prompt.yesButton);
    // the stop closes the connection under the transfer's read, which then ends
    reading.join(5000);
    assertFalse(reading.isAlive());
    assertEquals(GRText.TXT_CANCELED, window.statusLabel.getText());
    assertEquals("", setting(url));
    assertFalse(window.pauseButton.isVisible());
    assertFalse(window.cancelButton.isVisible());
  }

  @Test
  public void d8SaveAsAsksInTheDefaultFolderAndRemembersIt() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    String url = server.url("/file.bin");
    File folder = new File(home, "downloads");
    folder.mkdir();
    settings("_DefaultDir", folder.getPath() + File.separator);
    open(url);
    FileDialog dialog = window(FileDialog.class, GRText.MSG_SAVE_AS);
    assertEquals(folder.getPath() + File.separator, dialog.getDirectory());
    assertEquals("file.bin", dialog.getFile());
    File chosen = new File(home, "chosen.bin");
    answerFileDialog(chosen);
    waitForClose();
    assertTrue(same(chosen, BODY));
    assertEquals(home.getPath() + File.separator, setting("_DefaultDir"));

    open(server.url("/other.bin"));
    answerFileDialog(null);
    waitForStatus(GRText.ERR_NOFILENAME);
  }

  @Test
  public void d8TextInputTakesTheTypedName() throws Exception {
    open("gopher://127.0.0.1/");
    final TextInput input = new TextInput(frame, false, window, true);
    onEdt(new Runnable() {
      public void run() {
        input.show();
      }
    });
    java.awt.Point field = input.fileNameField.getLocationOnScreen();
    java.awt.Robot robot = new java.awt.Robot();
    robot.mouseMove(field.x + 5, field.y + 5);
    robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    robot.keyPress(java.awt.event.KeyEvent.VK_A);
    robot.keyRelease(java.awt.event.KeyEvent.VK_A);
    waitFor("the typed name and Save", new Condition() {
      public boolean holds() {
        return input.fileNameField.getText().equals("a") && input.saveButton.isEnabled();
      }
    });
  }

  @Test
  public void d9AboutLinksAndLogoOpenPages() throws Exception {
    settings("_Browser", recorder + " page=%1");
    open("gopher://127.0.0.1/");
    press(window.aboutButton);
    AboutDialog about = window(AboutDialog.class, null);
    assertEquals(GRText.APP_VERSION_NUM, about.versionLabel.getText());
    press(about.contactButton);
    press(about.licenseButton);
    press(about.homeButton);
    press(about.okButton);
    assertFalse(about.isShowing());
    post(window.logoButton, new Event(window.logoButton, Event.MOUSE_ENTER, null));
    assertEquals(Frame.HAND_CURSOR, frame.getCursorType());
    post(window.logoButton, new Event(window.logoButton, Event.MOUSE_DOWN, null));
    String pages = recorded(4);
    assertTrue(pages, pages.contains("page=http://www.downloadtool.example/contact.html"));
    assertTrue(pages, pages.contains("page=http://www.downloadtool.example/license.html"));
    assertTrue(pages, pages.contains("page=http://www.downloadtool.example/\n"));
    assertTrue(pages, pages.contains("page=http://www.samplecorp.example/"));
  }

  @Test
  public void d10StalledTransferIsStartedAgain() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall";
    String url = server.url("/file.bin");
    File out = known(url, "0");
    open(url);
    waitForRunning();
    server.mode = "";
    tick(window.statTimer, 61);
    waitForClose();
    assertEquals(2, server.requests.size());
    assertTrue(same(out, BODY));
  }

  GetRight4J inPage(String url, String... more) throws Exception {
    PageFrame.parameters.clear();
    PageFrame.parameters.put("URL", url);
    window = (GetRight4J) inPage(new GetRight4J(), more);
    frame = (GetRight4JFrame) window.getParent();
    return window;
  }

  @Test
  public void d11InAPageDownloadsWhenLicensedAndRefusesOtherwise() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall";
    String url = server.url("/file.bin");
    File strip = new File(home, "anim.png");
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(100, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", strip);
    inPage(url, "URL2", server.url("/mirror.bin"), "FILENAME", "named.bin",
        "ANIM_URL", strip.toURI().toString(), "ANIM_FRAMES", "5", "DEBUG", "Y");
    FileDialog dialog = window(FileDialog.class, GRText.MSG_SAVE_AS);
    assertEquals("named.bin", dialog.getFile());
    answerFileDialog(new File(home, "named.bin"));
    waitForRunning();
    assertEquals(server.url("/mirror.bin"), setting("_Alt" + setting(url) + "_1"));
    waitFor("the animation strip", new Condition() {
      public boolean holds() {
        return window.animButton.getImage() != null;
      }
    });
    tick(window.animTimer, 1);
    int offset = window.animButton.getOffset();
    assertTrue("a running frame: " + offset, offset <= -40 && offset >= -80 && offset % 20 == 0);

    known(url, "0");
    String servers = GRText.TXT_LIC_APPLET_SERVERS;
    GRText.TXT_LIC_APPLET_SERVERS = MyUtil.toBase64(";www.licensed.example;");
    try {
      inPage(url);
      UnLicensedDialog notice = window(UnLicensedDialog.class, null);
      assertEquals(GRText.TXT_UNLICENSED, window.statusLabel.getText());
      assertFalse(window.pauseButton.isVisible());
      assertFalse(window.cancelButton.isVisible());
      press(notice.okButton);
    } finally {
      GRText.TXT_LIC_APPLET_SERVERS = servers;
    }

    servers = GRText.TXT_LIC_DOWNLOAD_SERVERS;
    GRText.TXT_LIC_DOWNLOAD_SERVERS = MyUtil.toBase64(";www.licensed.example;");
    try {
      inPage(url);
      waitForStatus(GRText.TXT_UNLICENSED_DL + "127.0.0.1");
    } finally {
      GRText.TXT_LIC_DOWNLOAD_SERVERS = servers;
    }
  }

  @Test
  public void d11NoAdInAPageDownloads() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    String url = server.url("/file.bin");
    File out = known(url, "0");
    PageFrame.parameters.clear();
    inPage(new GetRight4J_NoAd(), "URL", url);
    waitForFile(out, BODY);
  }

  @Test
  public void d12BannerRotatesAndOpensTheAdsTarget() throws Exception {
    settings("_Browser", recorder + " %1");
    System.setProperty("SHOW_SECONDS", "3");
    open("http://127.0.0.1:" + freePort() + "/file.bin");
    AdBanner banner = window.adBanner;
    java.util.Set<String> targets = new java.util.HashSet<String>();
    for (int i = 0; i < 200 && targets.size() < 2; i++) {
      post(banner, new Event(banner, Event.MOUSE_DOWN, null));
      Thread.sleep(100);
      targets.addAll(Arrays.asList(recordedText().split("\n")));
      targets.remove("");
      if (banner.tickTimer != null) {
        banner.postEvent(new Event(banner.tickTimer, Event.ACTION_EVENT, null));
        banner.postEvent(new Event(banner.tickTimer, Event.ACTION_EVENT, null));
      }
    }
    assertEquals(new java.util.HashSet<String>(Arrays.asList("http://localhost/ad1.html", "http://localhost/ad2.html")), targets);
  }

  @Test
  public void d12TallBannerIsPagedThrough() throws Exception {
    File tall = new File(home, "tall.png");
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(468, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", tall);
    File ads = new File(home, "ads.txt");
    write(ads, "1\n1,200,2," + tall.toURI() + "=http://localhost/tall.html\n");
    System.setProperty("AD_URL", ads.toURI().toString());
    open("http://127.0.0.1:" + freePort() + "/file.bin");
    final java.lang.reflect.Field offset = AdBanner.class.getDeclaredField("offset");
    offset.setAccessible(true);
    waitFor("the last page of the banner", new Condition() {
      public boolean holds() throws Exception {
        return offset.getInt(window.adBanner) == 2;
      }
    });
  }
}
