/*
 * Checks the helpers the programs build on: how IniFile escapes keys and values, looks up entries
 * per address, holds unflushed writes and deletes an address's entries; how MyUtil formats numbers
 * and encodes text; and how OSPort.showURL fills in the browser command. Each test works on the
 * settings file in GuiTest's home.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The rules the jobs rest on: settings keys and values, number and text formats, the browser command. */
public class RulesTest extends GuiTest {

  @Test
  public void iniFileMapsColonsAndKeepsPerUrlEntries() throws Exception {
    IniFile ini = new IniFile("GetRight4J.ini");
    ini.writeItem("http://host:8080/a", "3");
    ini.writeItem("_File3", "c:\\x");
    // The settings file named in the constructor is found in the test home.
    String text = new String(java.nio.file.Files.readAllBytes(new File(home, "GetRight4J.ini").toPath()));
    // Colons are written as \! in keys and values, and backslashes are doubled, so "c:\x" becomes
    // c\!\\x.
    assertTrue(text, text.contains("http\\!//host\\!8080/a=3"));
    assertTrue(text, text.contains("_File3=c\\!\\\\x"));
    IniFile again = new IniFile("GetRight4J.ini");
    // getURLItem reads the address's id and then the key made of the prefix and that id: "_File"
    // plus "3". An unknown address returns the default.
    assertEquals("c:\\x", again.getURLItem("http://host:8080/a", "_File", "none"));
    assertEquals("none", again.getURLItem("http://other/", "_File", "none"));
    assertEquals(3, again.readLong("http://host:8080/a", -1));
    // readLong returns the default both for a value that is not a number and for a missing key.
    assertEquals(-1, again.readLong("_File3", -1));
    assertEquals(-1, again.readLong("_Missing", -1));

    // Written with false, the item is not on disk, so a fresh IniFile reads ""; the later call
    // with true writes it out.
    ini.writeItem("_Held", "1", false);
    assertEquals("", new IniFile("GetRight4J.ini").readItem("_Held"));
    ini.writeItem(null, null, true);
    assertEquals("1", new IniFile("GetRight4J.ini").readItem("_Held"));
  }

  @Test
  public void deleteAllForUrlRemovesItsEntriesAndFile() throws Exception {
    File partial = new File(home, "part.bin");
    write(partial, "abc");
    settings("http://h/f", "4", "_File4", partial.getPath(), "_Size4", "9", "_Resume4", "YES",
        "_ResumeNum4", "1", "_RedirectsTo4", "http://h/g", "_Alt4_0", "http://h/f", "_Alt4_3", "http://m/f", "_ID", "5");
    // Removes the address key and every key carrying its id, even alternates with gaps such as
    // _Alt4_0 and _Alt4_3, and leaves _ID alone. With false the partial file stays; with true it
    // is deleted.
    new IniFile("GetRight4J.ini").deleteAllForURL("http://h/f", false);
    assertTrue(partial.exists());
    IniFile ini = new IniFile("GetRight4J.ini");
    for (String key : new String[] {"http://h/f", "_File4", "_Size4", "_Resume4", "_ResumeNum4", "_RedirectsTo4", "_Alt4_0", "_Alt4_3"})
      assertEquals(key, "", ini.readItem(key));
    assertEquals("5", ini.readItem("_ID"));

    settings("http://h/f", "4", "_File4", partial.getPath());
    new IniFile("GetRight4J.ini").deleteAllForURL("http://h/f", true);
    assertFalse(partial.exists());
  }

  @Test
  public void numbersAreFormattedAsTheWindowsShowThem() {
    // fmt2Digits pads to two digits but never cuts a longer number.
    assertEquals("07", MyUtil.fmt2Digits(7));
    assertEquals("123", MyUtil.fmt2Digits(123));
    // fmt1Dot2 pads to two decimals, adds a leading 0, cuts rather than rounds (1.2399 gives 1.23)
    // and leaves a value without a point as it is.
    assertEquals("1.50", MyUtil.fmt1Dot2("1.5"));
    assertEquals("0.50", MyUtil.fmt1Dot2(".5"));
    assertEquals("1.23", MyUtil.fmt1Dot2("1.2399"));
    assertEquals("12", MyUtil.fmt1Dot2("12"));
    // Sizes end in a space and scale by 1024: 1500 gives 1.46k and 2097152 gives 2.00MB. The
    // string "???" passes through without a space.
    assertEquals("999by ", MyUtil.bytesToScaledSize(999));
    assertEquals("1.46k ", MyUtil.bytesToScaledSize(1500));
    assertEquals("976.56k ", MyUtil.bytesToScaledSize(1000000));
    assertEquals("2.00MB ", MyUtil.bytesToScaledSize(2097152));
    assertEquals("???", MyUtil.bytesToScaledSize("???"));
  }

  @Test
  public void textIsEncodedEscapedAndCleaned() {
    assertEquals("QQ==", MyUtil.toBase64("A"));
    assertEquals("Ym9iOnB3", MyUtil.toBase64("bob:pw"));
    assertEquals("bob-1969", MyUtil.fromBase64(MyUtil.toBase64("bob-1969")));
    // fromBase64 also accepts input with its = padding removed.
    assertEquals("ab", MyUtil.fromBase64(MyUtil.toBase64("ab").replace("=", "")));
    assertEquals("a b/c", MyUtil.unEscape("a%20b%2Fc"));
    // In this example the capital B and the hyphen are dropped.
    assertEquals("ob_1x", MyUtil.makeSafeString("Bob_1-x"));
  }

  @Test
  public void browserCommandTakesTheUrlAtTheFirstPercentOneOrLast() throws Exception {
    // The first %1 is replaced by the address, and a later %1 stays as it is; a command without %1
    // gets the address appended after a space.
    settings("_Browser", recorder + " open=%1 again=%1");
    OSPort.showURL("http://a.example/", null);
    settings("_Browser", recorder + " -new");
    OSPort.showURL("http://b.example/", null);
    String pages = recorded(2);
    assertTrue(pages, pages.contains("open=http://a.example/ again=%1\n"));
    assertTrue(pages, pages.contains("-new http://b.example/\n"));
  }
}
