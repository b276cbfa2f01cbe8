/**
 * Holds shared text: file-chooser titles for the log file, virus scanner and browser, and
 * validation error prefixes ending in a colon and two spaces.
 */
public final class GRSetupText {
 private String notice = "**** YOU MAY NOT MODIFY THIS PROGRAM IN ANY WAY ****";
  public static String TXT_LOGFILE = "Select File Name for Log File.";
  public static String TXT_VIRUSFILE = "Select Virus Scanner Program.";
  public static String TXT_BROWSER = "Select Web Browser Program.";

  public static String ERR_ENTER_VALUE 
    = "You must enter a value in the field:  ";
  public static String ERR_INVALID_VALUE_NUM 
    = "Invalid value (must be a number) in the field:  ";
}
