/*
 * Runs every list manager test twice through JUnit's Parameterized runner, once for the ad program
 * and once for the no-ad program, passing the program name to the constructor. Each test seeds
 * settings entries and partial files in the test home, then calls open to start the program on the
 * event thread and wait until its list is filled. It then drives buttons, list rows and dialogs
 * through the GuiTest helpers and checks the settings file, the files on disk and the list cells.
 * Rows are found by matching column 4 against an address. Tests that suit one program only skip
 * the other with assumeTrue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.applet.Applet;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.TextField;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import symantec.itools.awt.MultiList;

/** The list managers' jobs (L1-L12), each list manager in its GetRightDLMFrame. */
@RunWith(Parameterized.class)
public class ListManagerTest extends GuiTest {
  /**
   * One shared body of 200000 random bytes. It is served by the test servers and cut down to make
   * partial files, so a resumed download can be compared with the whole body.
   */
  static final byte[] BODY = randomBytes(200000);

  /**
   * The name pattern labels each run with its program name.
   */
  @Parameters(name = "{0}")
  public static Collection<Object[]> programs() {
    // Each inner array is one set of constructor arguments, so every test runs once per program.
    return Arrays.asList(new Object[][] {{"GetRight4J_DLM"}, {"GetRight4J_DLM_NoAd"}});
  }

  final String program;
  /**
   * Set by open; l11 replaces manager and list with an instance hosted in a page.
   */
  GetRightDLMFrame frame;
  Applet manager;
  MultiList list;

  public ListManagerTest(String program) {
    this.program = program;
  }

  /**
   * True only for GetRight4J_DLM. It picks how open launches the program, which load flag it waits
   * on, and which tests are skipped.
   */
  boolean withAds() {
    return program.equals("GetRight4J_DLM");
  }

  /** Opens the list manager as its main does (GetRight4J_DLM_NoAd's behind its check). */
  void open() throws Exception {
    // The ad program starts through its own main; the no-ad frame is built directly at 584 by 430.
    onEdt(new Runnable() {
      public void run() {
        if (withAds())
          GetRight4J_DLM.main(new String[0]);
        else
          new GetRightDLMFrame(new GetRight4J_DLM_NoAd(true), 584, 430);
      }
    });
    // The frame is found by its title, and its first component is the list manager applet.
    frame = window(GetRightDLMFrame.class, GR_DLMText.TXT_GR_DLM);
    manager = (Applet) frame.getComponent(0);
    list = find(manager, MultiList.class, null);
    waitFor("the list to load", new Condition() {
      public boolean holds() throws Exception {
        // The two programs name their load flag differently; it is read by reflection as a
        // Boolean.
        return (Boolean) field(withAds() ? "contentLoaded" : "imagesLoaded");
      }
    });
    // The flag is set as the first tick begins loading; the list is filled before the tick returns.
    waitForReturn(program + ".onTimer");
  }

  Object field(String name) throws Exception {
    // getDeclaredField sees only fields declared on the runtime class itself, not inherited ones,
    // and throws NoSuchFieldException for any other name.
    Field field = manager.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(manager);
  }

  CoolImageButton button(String text) {
    return find(manager, CoolImageButton.class, text);
  }

  int row(String url) {
    // Scans column 4 from row 0 until a null cell and returns the first exact match, or -1.
    // Entries with resume data show their address with a leading "*" (see l1), so callers must
    // pass that prefix.
    for (int row = 0; list.getCellText(row, 4) != null; row++)
      if (list.getCellText(row, 4).equals(url))
        return row;
    return -1;
  }

  /** Clicks a row of the list, with Ctrl held to add it to the selection. */
  void click(int row, boolean control) throws Exception {
    // Each row is the font height plus 2 pixels tall, and row 0 sits one row below the top, plus
    // 3. With a font height of 14, row 0 is clicked at y=19 and row 1 at y=35, always at x=10.
    int y = (row + 1) * (list.getFontMetrics(list.getFont()).getHeight() + 2) + 3;
    post(list, new Event(list, 0, Event.MOUSE_DOWN, 10, y, 0, control ? Event.CTRL_MASK : 0));
  }

  File entry(String url, String id, int size) throws Exception {
    // Stores the address under its id, _File<id> as the path, _Alt<id>_0 as the address itself,
    // and _ID as 10 on every call. A size of 0 writes no file, so that entry has nothing on disk.
    File file = new File(home, "file" + id + ".bin");
    if (size > 0)
      write(file, Arrays.copyOf(BODY, size));
    settings(url, id, "_File" + id, file.getPath(), "_Alt" + id + "_0", url, "_ID", "10");
    return file;
  }

  DlgAddURL addDialog() throws Exception {
    // The add and edit dialog is found by its title.
    return window(DlgAddURL.class, "Enter URL");
  }

  @Test
  public void l1RowPerSavedDownload() throws Exception {
    // The 5000-byte partial file shows as 4.88k (5000/1024 = 4.8828, cut to two places), and
    // _Size0 of 300000 shows as 292.96k. The resume column joins _Resume0 and _ResumeNum0 as
    // "YES:2".
    File partial = entry("http://a.example/a.bin", "0", 5000);
    settings("_Resume0", "YES", "_ResumeNum0", "2", "_Size0", "300000", "_Alt0_1", "http://m.example/a.bin");
    entry("http://b.example/b.bin", "1", 0);
    open();
    int a = row("*http://a.example/a.bin");
    assertEquals(partial.getName(), list.getCellText(a, 0));
    assertEquals("YES:2", list.getCellText(a, 1));
    assertEquals("4.88k ", list.getCellText(a, 2));
    assertEquals("292.96k ", list.getCellText(a, 3));
    int b = row("http://b.example/b.bin");
    // Entry b has no file and no resume or size settings, so it shows 0 bytes and "???"
    // placeholders.
    assertEquals(Arrays.asList("file1.bin", "???:???", "0by ", "???"),
        Arrays.asList(list.getCellText(b, 0), list.getCellText(b, 1), list.getCellText(b, 2), list.getCellText(b, 3)));
    // A null address cell at row 2 proves there are exactly two rows.
    assertNull(list.getCellText(2, 4));
    post(frame, new Event(frame, Event.WINDOW_DESTROY, null));
    assertEquals("closing the list ends the program", Integer.valueOf(0), exitStatus);
  }

  @Test
  public void l2NewStoresTheAddressAndAlternatesAndMayStart() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    open();
    press(button(GR_DLMText.TXT_NEW));
    DlgAddURL dialog = addDialog();
    assertEquals(GR_DLMText.TXT_ADD, dialog.addButton.getText());
    assertEquals(GR_DLMText.TXT_START, dialog.startButton.getText());
    press(dialog.addButton);
    // The settings file is read raw; once the empty address has been added, every key must start
    // with "_", so no address key was written.
    java.util.Properties stored = new java.util.Properties();
    stored.load(new java.io.FileInputStream(new File(home, "GetRight4J.ini")));
    for (Object key : stored.keySet())
      assertTrue(key.toString(), key.toString().startsWith("_"));

    press(button(GR_DLMText.TXT_NEW));
    dialog = addDialog();
    dialog.urlField.setText("http://a.example/a.bin");
    dialog.altUrlField1.setText("http://m.example/a.bin");
    press(dialog.addButton);
    // An address key holds its entry's id, which then prefixes the alternate keys.
    String id = setting("http://a.example/a.bin");
    assertEquals("http://m.example/a.bin", setting("_Alt" + id + "_1"));
    assertTrue(row("*http://a.example/a.bin") >= 0);
    assertNull(list.getCellText(1, 4));

    press(button(GR_DLMText.TXT_NEW));
    dialog = addDialog();
    // Start, unlike Add, begins the download: the save dialog is answered and the file must end up
    // equal to BODY.
    dialog.urlField.setText(server.url("/new.bin"));
    press(dialog.startButton);
    File chosen = new File(home, "new.bin");
    answerFileDialog(chosen);
    waitForFile(chosen, BODY);
    assertTrue(frame.isShowing());
    assertNull("closing the download window ends nothing", exitStatus);
  }

  @Test
  public void l3EditReplacesTheSelectedEntry() throws Exception {
    // With a single entry, Edit opens on row 0 without any click.
    entry("http://a.example/a.bin", "0", 0);
    settings("_Alt0_1", "http://m.example/a.bin");
    open();
    press(button(GR_DLMText.TXT_EDIT));
    DlgAddURL dialog = addDialog();
    assertEquals("http://a.example/a.bin", dialog.urlField.getText());
    assertEquals("http://m.example/a.bin", dialog.altUrlField1.getText());
    assertEquals(GR_DLMText.TXT_SAVE, dialog.addButton.getText());
    assertEquals(GR_DLMText.TXT_SAVE_START, dialog.startButton.getText());
    dialog.urlField.setText("http://c.example/c.bin");
    press(dialog.addButton);
    // The edit keeps id 0. The old address key is gone, and the new address maps to 0 with _Alt0_0
    // updated to it.
    assertEquals("", setting("http://a.example/a.bin"));
    assertEquals("0", setting("http://c.example/c.bin"));
    assertEquals("http://c.example/c.bin", setting("_Alt0_0"));
    assertEquals(0, row("*http://c.example/c.bin"));
    assertNull(list.getCellText(1, 4));
  }

  @Test
  public void l4DeleteAsksThenRemovesTheSelectedAndTheirFiles() throws Exception {
    File a = entry("http://a.example/a.bin", "0", 100);
    File b = entry("http://b.example/b.bin", "1", 100);
    File c = entry("http://c.example/c.bin", "2", 100);
    open();
    // Rows 0, 1 and 2 sum to 3, so 3 - keep - first is the remaining row. For example, keep=1
    // gives first=0 and a second click on row 2; the two rows other than c are selected with Ctrl.
    int keep = row("http://c.example/c.bin");
    int first = keep == 0 ? 1 : 0;
    click(first, false);
    click(3 - keep - first, true);
    press(button(GR_DLMText.TXT_DELETE));
    ConfirmPrompt prompt = window(ConfirmPrompt.class, null);
    // Answering No must leave both files in place; the second Delete, answered Yes, removes the
    // files and their settings but keeps c.
    press(prompt.noButton);
    assertTrue(a.exists() && b.exists());
    press(button(GR_DLMText.TXT_DELETE));
    prompt = window(ConfirmPrompt.class, null);
    press(prompt.yesButton);
    assertFalse(a.exists() || b.exists());
    assertEquals("", setting("http://a.example/a.bin") + setting("http://b.example/b.bin"));
    assertTrue(c.exists());
    assertEquals(0, row("http://c.example/c.bin"));
    assertNull(list.getCellText(1, 4));
  }

  @Test
  public void l5RecoverResumesIntoAnExistingFile() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    File partial = new File(home, "partial.bin");
    // A partial file of 5000 bytes is chosen through the recover dialog before the address is
    // typed.
    write(partial, Arrays.copyOf(BODY, 5000));
    open();
    press(button(GR_DLMText.TXT_RECOVER));
    window(FileDialog.class, GR_DLMText.TXT_FILE_RECOVER);
    answerFileDialog(partial);
    DlgAddURL dialog = addDialog();
    press(button(GR_DLMText.TXT_REFRESH));
    dialog.urlField.setText(server.url("/file.bin"));
    press(dialog.startButton);
    waitForFile(partial, BODY);
    // The first request asks for a range starting at 4096, not at the 5000-byte end of the partial
    // file.
    assertTrue(server.requests.get(0).contains("Range: bytes=4096-"));
  }

  @Test
  public void l6ResumeOpensEachSelectedDownload() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    server.mode = "stall";
    entry(server.url("/a.bin"), "0", 5000);
    entry(server.url("/b.bin"), "1", 0);
    open();
    click(0, false);
    click(1, true);
    press(button(GRText.TXT_RESUME));
    // Two windows write the one settings file at once, so only what each window shows is checked.
    waitFor("a window for each row", new Condition() {
      public boolean holds() {
        // The status labels of all download windows are joined, so each address must appear in
        // some window.
        String urls = "";
        for (GetRight4JFrame window : downloadWindows())
          urls += ((GetRight4J) window.getComponent(0)).statusLabel.getText() + " ";
        return urls.contains("/a.bin") && urls.contains("/b.bin");
      }
    });
  }

  @Test
  public void l7RefreshReadsTheSettingsAgain() throws Exception {
    open();
    // The list starts empty. An entry written after open shows up only once Refresh is pressed.
    assertNull(list.getCellText(0, 4));
    entry("http://a.example/a.bin", "0", 0);
    press(button(GR_DLMText.TXT_REFRESH));
    assertEquals(0, row("http://a.example/a.bin"));
  }

  /** The window system answers a resize later; the frame and the list manager follow it. */
  void waitForHeight(final int height) throws Exception {
    waitFor("the height " + height, new Condition() {
      public boolean holds() {
        // The frame's outer height must equal the applet's height plus the frame's top and bottom
        // insets.
        return manager.size().height == height && frame.size().height == frame.insets().top + frame.insets().bottom + height;
      }
    });
  }

  @Test
  public void l8LessAndMoreResizeTheWindowAndAreRemembered() throws Exception {
    open();
    // The full height is recorded before Less so that More can be checked against it.
    final int full = manager.size().height;
    press(button(GR_DLMText.TXT_LESS));
    waitForHeight(65);
    assertFalse(list.isShowing());
    // Less collapses the applet to 65 pixels, hides the list and stores _More as N; More restores
    // the height and stores Y.
    assertEquals("N", setting("_More"));
    press(button(GR_DLMText.TXT_MORE));
    waitForHeight(full);
    assertTrue(list.isShowing());
    assertEquals("Y", setting("_More"));

    // With _More stored as N, a freshly opened list manager must start collapsed.
    settings("_More", "N");
    frame.dispose();
    open();
    waitForHeight(65);
    assertFalse(list.isShowing());
  }

  @Test
  public void l9AddressAndStartOpenTheDownload() throws Exception {
    TestHttpServer server = new TestHttpServer(BODY);
    open();
    press(button(GR_DLMText.TXT_DOWNLOAD));
    // Pressing Download with an empty address field opens no download window.
    assertTrue("an empty address opens nothing", downloadWindows().isEmpty());
    TextField address = find(manager, TextField.class, null);
    address.setText(server.url("/typed.bin"));
    press(button(GR_DLMText.TXT_DOWNLOAD));
    // A typed address is cleared from the field once its download window opens.
    assertEquals("", address.getText());
    GetRight4JFrame download = window(GetRight4JFrame.class, GRText.APP_NAME_LONG);
    assertTrue(download.getComponent(0) instanceof GetRight4J);
    File chosen = new File(home, "typed.bin");
    answerFileDialog(chosen);
    waitForFile(chosen, BODY);
  }

  @Test
  public void l10About() throws Exception {
    open();
    // The about button is read from a private field by reflection.
    press((CoolImageButton) field("aboutButton"));
    assertTrue(window(AboutDialog.class, null).isShowing());
  }

  @Test
  public void l11InAPageDownloadsOpenThroughTheBrowserPage() throws Exception {
    assumeTrue(withAds());
    entry("http://a.example/a.bin", "0", 0);
    // Clears the page parameters so the hosted manager sees none.
    PageFrame.parameters.clear();
    manager = inPage(new GetRight4J_DLM());
    list = find(manager, MultiList.class, null);
    waitFor("the list", new Condition() {
      public boolean holds() {
        return list.getCellText(0, 4) != null;
      }
    });
    // In a page the address field is hidden.
    assertFalse(find(manager, TextField.class, null).isVisible());
    press(button(GRText.TXT_RESUME));
    // PageFrame records each shown document as its URL and target joined by a space. Resume goes
    // through the page rather than opening a download window.
    assertEquals(Arrays.asList(GR_DLMText.TXT_CGI_URL + "http://a.example/a.bin GR_DLM:file0.bin"), PageFrame.shown);
    assertTrue(downloadWindows().isEmpty());
  }

  @Test
  public void l12NoRegistrationNoList() throws Exception {
    assumeTrue(!withAds());
    // The first round stores no code; the second stores a code in Base64 that main still rejects
    // with the same notice.
    for (String code : new String[] {null, "bob-196912"}) {
      if (code != null)
        settings("_Reg", MyUtil.toBase64(code));
      onEdt(new Runnable() {
        public void run() {
          GetRight4J_DLM_NoAd.main(new String[0]);
        }
      });
      ConfirmPromptFrame notice = window(ConfirmPromptFrame.class, "Registration Code");
      // The notice text is read from the label's private "text" field by reflection.
      Field text = notice.messageLabel.getClass().getDeclaredField("text");
      text.setAccessible(true);
      assertEquals(GRText.ERR_NOREG, text.get(notice.messageLabel));
      assertFalse(showing(GetRightDLMFrame.class));
      press(notice.cancelButton);
      // Cancel on the notice ends the program with 0. exitStatus is reset so the next round's exit
      // can be seen.
      assertEquals(Integer.valueOf(0), exitStatus);
      exitStatus = null;
    }
    // In a page, where main's check does not run, it opens no list.
    final GetRight4J_DLM_NoAd inPage = new GetRight4J_DLM_NoAd();
    onEdt(new Runnable() {
      public void run() {
        new PageFrame(inPage);
      }
    });
    // find returns null here, because no list was built.
    assertNull(find(inPage, MultiList.class, null));
  }
}
