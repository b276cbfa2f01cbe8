/**
 * Holds the text of the download status manager window: button labels, file prompts, an error
 * message, and the names used for its settings file and identity. All values are public static and
 * not final.
 */
public final class GR_DLMText {
  public static String TXT_LIC_NAME = "Acme Labs";
  public static String TXT_LIC_URL = "http://www.acmelabs.example/";
  /**
   * Ends in "URL=" so a target address can be appended as the query value.
   */
  public static String TXT_CGI_URL = "http://www.downloads.example/cgi-bin/dl?URL=";
  public static String TXT_FILE_RECOVER = "Select File to be Recovered";
  public static String TXT_FILE_DELETE = "Really delete the selected downloads and the partially downloaded files?";

  public static String TXT_LESS = "Less";
  public static String TXT_MORE = "More";

  public static String TXT_DOWNLOAD = "Start!";
  public static String TXT_REFRESH = "Refresh";
  public static String TXT_RECOVER = "Recover";
  public static String TXT_DELETE = "Delete";
  public static String TXT_NEW = "New...";
  public static String TXT_EDIT = "Edit...";
  public static String TXT_ADD = "Add";
  public static String TXT_START = "Add and Start";
  public static String TXT_SAVE = "Save";
  public static String TXT_SAVE_START ="Save and Start";

  public static String TXT_GR_DLM = "Download Status - GetRight for Java";

  public static String ERR_NO_READ = "Error:  File access not granted.";

  /**
   * Matches GRText.INI_NAME, so both classes name the same settings file.
   */
  public static String INI_NAME = "GetRight4J";
  public static String APP_NAME = "GetRight4J_DLM";
  public static String APP_VERSION = "1.00";
  public static String APP_VERSION_NUM = "v1.0";
}
