/*
 * Tests the setup program and the registration program. open starts GetRightSetup.main on the
 * event thread, takes the applet from its frame and waits until the settings are loaded. Tests
 * then set fields and checkboxes, post events, press buttons and read back the settings file. Some
 * tests instead host a GetRightSetup in a PageFrame to check how it behaves inside a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Event;
import java.awt.FileDialog;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/** The setup program's jobs (S1-S7) in its GetRightSetupFrame, and the registration program's (R1). */
public class SetupTest extends GuiTest {
  GetRightSetup setup;

  void open() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        GetRightSetup.main(new String[0]);
      }
    });
    setup = (GetRightSetup) window(GetRightSetupFrame.class, null).getComponent(0);
    waitForLoad();
  }

  void waitForLoad() throws Exception {
    // The private loaded flag is read by reflection on each poll.
    final Field loaded = GetRightSetup.class.getDeclaredField("loaded");
    loaded.setAccessible(true);
    waitFor("the settings to load", new Condition() {
      public boolean holds() throws Exception {
        return loaded.getBoolean(setup);
      }
    });
    // The flag is set before the fields that depend on the checkboxes are updated.
    waitForReturn("GetRightSetup.onTimer");
  }

  static String message(ConfirmPrompt prompt) throws Exception {
    // The prompt's text is read from the label's private "text" field.
    Field text = prompt.messageLabel.getClass().getDeclaredField("text");
    text.setAccessible(true);
    return (String) text.get(prompt.messageLabel);
  }

  void check(Checkbox box, boolean state) throws Exception {
    // AWT's setState fires no event, so an action event carrying the new state is posted to make
    // the setup react to it.
    box.setState(state);
    post(box, new Event(box, Event.ACTION_EVENT, Boolean.valueOf(state)));
  }

  void clickTab(int tab) throws Exception {
    // The second tab starts 22 pixels after the width of "General". With a width of 40 it starts
    // at x=62 and is clicked at x=72, while tab 0 is clicked at x=10.
    int x = 2 + setup.tabPanel.getFontMetrics(setup.tabPanel.getFont()).stringWidth("General") + 20;
    post(setup.tabPanel, new Event(setup.tabPanel, 0, Event.MOUSE_DOWN, tab == 0 ? 10 : x + 10, 10, 0, 0));
  }

  @Test
  public void s1LoadsTheSettingsAndSavesThemAll() throws Exception {
    settings("_Email", "me@example.org", "_LogFile", "/tmp/log.txt", "_UseProxy", "Y", "_HttpSvr", "proxy.example",
        "_HttpPort", "8080", "_FtpSvr", "ftp.example", "_FtpPort", "2121", "_AlwaysPASV", "Y", "_HttpProxyUser", "pu");
    open();
    assertEquals("me@example.org", setup.emailField.getText());
    assertEquals("/tmp/log.txt", setup.logField.getText());
    assertTrue(setup.useProxyCheck.getState());
    assertTrue(setup.pasvCheck.getState());
    assertEquals("proxy.example", setup.httpProxyField.getText());
    assertEquals("2121", setup.ftpPortField.getText());
    assertEquals("pu", setup.httpUserField.getText());
    setup.emailField.setText("you@example.org");
    setup.debugCheck.setState(true);
    press(setup.saveButton);
    assertEquals("you@example.org", setting("_Email"));
    // Saving writes every setting, including the unchecked proxy login as N and the debug box
    // ticked before saving as Y.
    assertEquals("Y", setting("_Debug"));
    assertEquals("Y", setting("_UseProxy"));
    assertEquals("N", setting("_ProxyLogin"));
    assertEquals("8080", setting("_HttpPort"));
    assertEquals("pu", setting("_HttpProxyUser"));
    assertEquals("", setting("_Virus"));
  }

  @Test
  public void s2SaveChecksTheProxyFieldsFirst() throws Exception {
    open();
    check(setup.useProxyCheck, true);
    // Each case gives the HTTP proxy server and port, the FTP proxy server and port, and the
    // expected message, in the order the fields are checked.
    String[][] cases = {
      {"", "80", "", "", GRSetupText.ERR_ENTER_VALUE + "HTTP Proxy Server"},
      {"proxy", "", "", "", GRSetupText.ERR_ENTER_VALUE + "HTTP Proxy Port"},
      {"proxy", "8o", "", "", GRSetupText.ERR_INVALID_VALUE_NUM + "HTTP Proxy Port"},
      {"proxy", "80", "", "21", GRSetupText.ERR_ENTER_VALUE + "FTP Proxy Server"},
      {"proxy", "80", "ftp", "", GRSetupText.ERR_ENTER_VALUE + "FTP Proxy Port"},
      {"proxy", "80", "ftp", "x", GRSetupText.ERR_INVALID_VALUE_NUM + "FTP Proxy Port"},
    };
    for (String[] fields : cases) {
      // Tab 0 is shown again before each save so the check that a failed save switches to the
      // proxy tab means something.
      setup.tabPanel.setCurrentPanelNdx(0);
      setup.httpProxyField.setText(fields[0]);
      setup.httpPortField.setText(fields[1]);
      setup.ftpProxyField.setText(fields[2]);
      setup.ftpPortField.setText(fields[3]);
      press(setup.saveButton);
      ConfirmPrompt prompt = window(ConfirmPrompt.class, null);
      assertEquals(fields[4], message(prompt));
      assertEquals(1, setup.tabPanel.getCurrentPanelNdx());
      press(prompt.noButton);
      // A failed check saves nothing.
      assertEquals("", setting("_UseProxy"));
    }
    // The last case left the FTP port as "x", yet with HTTP only checked the save succeeds, so the
    // FTP fields are not checked then.
    check(setup.httpOnlyCheck, true);
    press(setup.saveButton);
    assertEquals("Y", setting("_UseOnlyHttp"));
  }

  @Test
  public void s3CheckboxesEnableTheFieldsThatDependOnThem() throws Exception {
    open();
    assertFalse(setup.httpProxyField.isEditable());
    assertFalse(setup.httpOnlyCheck.isEnabled());
    check(setup.useProxyCheck, true);
    // The proxy checkbox unlocks the proxy fields and both dependent checkboxes; the login fields
    // wait for the login checkbox.
    assertTrue(setup.httpProxyField.isEditable() && setup.ftpPortField.isEditable());
    assertTrue(setup.httpOnlyCheck.isEnabled() && setup.proxyLoginCheck.isEnabled());
    assertFalse(setup.httpUserField.isEditable());
    check(setup.proxyLoginCheck, true);
    assertTrue(setup.httpUserField.isEditable() && setup.ftpPassField.isEditable());
    check(setup.httpOnlyCheck, true);
    // HTTP only locks the FTP server and login fields but keeps the HTTP password editable.
    assertFalse(setup.ftpProxyField.isEditable() || setup.ftpUserField.isEditable());
    assertTrue(setup.httpPassField.isEditable());
    check(setup.useProxyCheck, false);
    assertFalse(setup.httpProxyField.isEditable() || setup.httpUserField.isEditable());
  }

  @Test
  public void s4BrowseFillsAndXClearsTheFileFields() throws Exception {
    open();
    // Each row holds the browse button, the clear button, the field and the file dialog's title.
    Object[][] rows = {
      {setup.logBrowseButton, setup.logClearButton, setup.logField, GRSetupText.TXT_LOGFILE},
      {setup.virusBrowseButton, setup.virusClearButton, setup.virusField, GRSetupText.TXT_VIRUSFILE},
      {setup.browserBrowseButton, setup.browserClearButton, setup.browserField, GRSetupText.TXT_BROWSER},
    };
    File picked = new File(home, "picked.exe");
    for (Object[] row : rows) {
      press((Component) row[0]);
      window(FileDialog.class, (String) row[3]);
      answerFileDialog(picked);
      final java.awt.TextField field = (java.awt.TextField) row[2];
      final String path = picked.getPath();
      // The field is filled some time after the dialog is answered, so it is polled.
      waitFor("the picked file", new Condition() {
        public boolean holds() {
          return field.getText().equals(path);
        }
      });
      press((Component) row[1]);
      assertEquals("", field.getText());
    }
  }

  @Test
  public void s5TabsSwitchAndLiveHelpShowsTheTabsPage() throws Exception {
    open();
    clickTab(1);
    assertEquals(1, setup.tabPanel.getCurrentPanelNdx());
    assertTrue(setup.proxyPanel.isVisible() && !setup.generalPanel.isVisible());
    clickTab(0);
    assertTrue(setup.generalPanel.isVisible() && !setup.proxyPanel.isVisible());

    // With live help on in a page, each tab click shows that tab's help page in the GR4J_HELP
    // target, proxy first and then general.
    settings("_LiveHelp", "Y");
    PageFrame.parameters.clear();
    setup = (GetRightSetup) inPage(new GetRightSetup());
    waitForLoad();
    clickTab(1);
    clickTab(0);
    assertEquals("http://203.0.113.10/setup_help.html#proxy GR4J_HELP", PageFrame.shown.get(0));
    assertEquals("http://203.0.113.10/setup_help.html#general GR4J_HELP", PageFrame.shown.get(1));
  }

  @Test
  public void s6About() throws Exception {
    open();
    press(setup.aboutButton);
    assertTrue(window(AboutDialog.class, null).isShowing());
  }

  @Test
  public void s7InAPageTheBrowserFieldIsHidden() throws Exception {
    PageFrame.parameters.clear();
    setup = (GetRightSetup) inPage(new GetRightSetup());
    // In a page the browser field and its browse button are hidden, while the virus field stays.
    assertFalse(setup.browserField.isVisible() || setup.browserBrowseButton.isVisible());
    assertTrue(setup.virusField.isVisible());
  }

  @Test
  public void r1RegisterStoresTheCodeAndEnds() throws Exception {
    // Closing the registration window ends with 0 and stores no code.
    onEdt(new Runnable() {
      public void run() {
        RegisterGetRight.main(new String[0]);
      }
    });
    RegisterGetRight register = window(RegisterGetRight.class, null);
    post(register, new Event(register, Event.WINDOW_DESTROY, null));
    assertEquals(Integer.valueOf(0), exitStatus);
    assertEquals("", setting("_Reg"));

    // Reset so the second run's exit is seen.
    exitStatus = null;
    onEdt(new Runnable() {
      public void run() {
        RegisterGetRight.main(new String[0]);
      }
    });
    register = window(RegisterGetRight.class, null);
    register.codeField.setText("Bob-1969ABC");
    press(register.registerButton);
    assertEquals(Integer.valueOf(0), exitStatus);
    // The code is stored lowercased and in Base64: "Bob-1969ABC" is saved as
    // toBase64("bob-1969abc").
    assertEquals(MyUtil.toBase64("bob-1969abc"), setting("_Reg"));
  }
}
