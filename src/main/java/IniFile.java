/*
 * Stores settings as a java.util.Properties table in a file, loading it lazily on first access and
 * rewriting the whole file on each save. In every key ':' is stored as '!' so URLs can be used as
 * keys; values get the same swap on write and have '!' turned back into ':' on read. Per-download
 * data is indexed: a URL key holds a number N, and related keys such as "_File" + N or "_Alt" + N
 * + "_0" hold its details, which getURLItem and deleteAllForURL reach through readLong. Writes and
 * deletes save at once unless saveNow is false.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import symantec.itools.lang.OS;

public class IniFile {
  private String fileName;
  private Properties properties;


  /**
   * On a Macintosh the bare name is used, so the file resolves against the working directory;
   * elsewhere it is placed in the user's home directory.
   */
  public IniFile(String name) {
    if (! OS.isMacintosh())
      fileName = new String(System.getProperty("user.home") + System.getProperty("file.separator") + name);
     else
       fileName = name;
  	}

  private boolean loadProperties() {
    // properties is assigned before the load, so after any attempt, even a failed one, later calls
    // skip loading and return true. A file that does not exist leaves an empty table.
    if (properties == null) {
      File INIFile;
      FileInputStream in;
       try {
         properties = new Properties();
         INIFile = new File(fileName);
         if (INIFile.exists()) {
           in = new FileInputStream(INIFile);
           properties.load(in);
           in.close();
         }
       } catch (FileNotFoundException e) {
        System.out.println("loadProps()::FNFE!");
        return true;
      } catch (IOException e) {
        System.out.println("loadProps()::IOE!");
        return false;
      } // end catch
    } // end if
    return true;
  } // end loadProperties

  private void deleteFile() {
    try {
      File MyFile;
      MyFile = new File(fileName);
      if (!MyFile.exists()) return;
      MyFile.delete();
      return;
    } catch (SecurityException e) {
      System.out.println("Err:INI Del");
    } // end catch
    // Reached only when the direct delete threw SecurityException: the file is renamed to name +
    // ".OLD", replacing any older copy there, and then that copy is removed.
    try { // fall back to renaming the file out of the way
      File MyFile, OldFile;
      MyFile = new File(fileName);
      OldFile = new File(fileName + ".OLD");
      if (OldFile.exists()) OldFile.delete();
      if (MyFile.exists()) MyFile.renameTo(OldFile);
      // Now try to get rid of the renamed copy
      if (!(OldFile.exists())) return;
        OldFile.delete();
    } catch (SecurityException e) {
      System.out.println("Err:INI Ren");
    } // end catch
  } // end deleteFile

  private boolean saveProperties() {
    if (properties != null) {
      try {
        // Each save writes the whole table to a fresh file, so every call rewrites all settings.
        deleteFile(); // remove the old file before writing
        FileOutputStream out = new FileOutputStream(new File(fileName));
        properties.save(out, "GetRight for Java settings");
        out.close();
      } catch (IOException e) {
        System.out.println("saveProps()::IOE!");
        return false;
      } catch (SecurityException e) {
        System.out.println("Err:INI Ren");
      } // end catch
      return true;
    } // end if
    System.out.println("saveProps()::noProps!");
    return false;
  } // end of saveProperties

  public long readLong(String key, long defaultVal) {
    try {
      // The default is passed in string form, so a missing key parses back to defaultVal.
      // Non-numeric text, and the "" returned when loading fails, also end up as defaultVal.
      long MyLong = Long.parseLong((new String(readItem(key, Long.toString(defaultVal)))));
      return MyLong;
    } catch (NumberFormatException NFE) {
      return defaultVal;
    } // end catch
  } // end readLong

  public String readItem(String key) {
    return readItem(key, new String(""));
  }

  public String readItem(String key, String defaultVal) {
    if (!loadProperties()) return new String("");
    key = key.replace(':', '!');
    key = new String(key);
    String keyValue = properties.getProperty(key, defaultVal);
    if (keyValue == null) keyValue = new String("");
    keyValue = keyValue.replace('!', ':');
    return (new String(keyValue));
  }

  public String getURLItem(String The_URL, String Key, String defaultVal) {
    if (!loadProperties()) return defaultVal;
    // Example: if the URL key holds 3, Key "_File" reads "_File3". A value of -1 marks a URL with
    // no entry.
    long KeyNum = readLong(The_URL, -1);
    if (KeyNum == -1) return defaultVal;
    return readItem(Key + KeyNum, defaultVal);
  }

  public void writeItem(String key, String writeVal) {
    writeItem(key, writeVal, true);
  }

  public void writeItem(String key, String writeVal, boolean saveNow) {
    if (!loadProperties()) return;
    // Passing null for both key and value only saves changes already held in memory.
    if ((key == null) && (writeVal == null)) {
      // just flush it
      if (saveNow) saveProperties();
      return;
    }
    key = key.replace(':', '!');
    key = new String(key);
    writeVal = writeVal.replace(':', '!');
    writeVal = new String(writeVal);

    properties.put(key, writeVal);
    // With saveNow false, the change stays in memory until a later save.
    if (saveNow) saveProperties();
  }

  public void deleteItem(String key) {
    deleteItem(key, true);
  } // end of deleteItem(String)

  public void deleteItem(String key, boolean saveNow)  {
    if (!loadProperties()) return;
    key = key.replace(':', '!');
    key = new String(key);
    properties.remove(key);
    if (saveNow) saveProperties();
  } // end of deleteItem


  public void deleteAllForURL(String The_URL, boolean File_Too) {
    File MyFile = null;
    if (!loadProperties()) return;
    long KeyNum = readLong(The_URL, -1);
    if (KeyNum == -1) return;

  	if (File_Too) {
      // must check BEFORE deleting
      String FileName = readItem(new String("_File" + KeyNum));
      if ((FileName != null) && (!(FileName.equals("")))) {
        MyFile = new File(FileName);
      }
   	} // end File_Too

    // These removals skip saving so the file is rewritten once, below. Only the Alt slots 0 to 3
    // are cleared.
    deleteItem(The_URL, false);
    deleteItem(new String("_File" + KeyNum), false);
    deleteItem(new String("_Size" + KeyNum), false);
    deleteItem(new String("_RedirectsTo" + KeyNum), false);
    deleteItem(new String("_Resume" + KeyNum), false);
    deleteItem(new String("_ResumeNum" + KeyNum), false);
    deleteItem(new String("_Alt" + KeyNum + "_" + 0), false);
    deleteItem(new String("_Alt" + KeyNum + "_" + 1), false);
    deleteItem(new String("_Alt" + KeyNum + "_" + 2), false);
    deleteItem(new String("_Alt" + KeyNum + "_" + 3), false);
    saveProperties();

    // The downloaded file is removed only after the settings have been saved.
    if (MyFile != null) MyFile.delete();
 	} // end of deleteAllForURL
} // end IniFile
