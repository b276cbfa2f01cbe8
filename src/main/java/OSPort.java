/*
 * Opens a URL by running a browser command line stored under "_Browser" in the shared settings
 * file. The command is split on whitespace. The first token containing "%1" gets the URL in its
 * place; if no token does, the URL is appended as the last argument. A failure to start the
 * process is ignored.
 */
import java.applet.Applet;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class OSPort {

	public static void showURL(String The_URL, Applet theApplet) {

	  // first, look up the browser in the INI database
	  IniFile myIni;
      myIni = new IniFile(GRText.INI_NAME + ".ini");
      String cmdLine = myIni.readItem("_Browser");

      StringTokenizer tokens = new StringTokenizer(cmdLine);
      Vector cmdArgs = new Vector();
      boolean placed = false;
      while (tokens.hasMoreTokens()) {
        String arg = tokens.nextToken();
        int placeStop = arg.indexOf("%1");
        // Example: "browser -new %1" with URL u runs ["browser", "-new", "u"]; an empty setting
        // runs just [u].
        if ((!placed) && (placeStop >= 0)) {
          arg = new String(arg.substring(0 , placeStop) + The_URL + arg.substring(placeStop + 2));
          placed = true;
        }
        cmdArgs.addElement(arg);
      } // end while
      if (!placed) {
        cmdArgs.addElement(The_URL);
      } // end if
      String[] cmdArray = new String[cmdArgs.size()];
      cmdArgs.copyInto(cmdArray);

  		try {
         		Runtime.getRuntime().exec(cmdArray);
  		} catch (IOException e) {
    			return;
  		} // end catch
  } // end showURL

  public static void fixFileType(String aFile) {
  } // end fixFileType




} // end class OSPort
