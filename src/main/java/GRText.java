/**
 * Holds the user-visible text of the download client as public static strings: status prefixes,
 * error messages, unit suffixes, button labels and Base64-encoded lists of licensed servers. Other
 * classes read these fields directly. For example, MyUtil reads the unit suffixes to format sizes
 * and decodes the server lists for its licensing checks, so these values shape both what is
 * displayed and which hosts are allowed.
 */
public final class GRText {
  /**
   * Private per-instance strings that form a text banner; unlike every other field here, they are
   * neither static nor public.
   */
  private String bannerLine0 = "**********************************************************************";
  private String bannerLine1 = "GetRight for Java and all components, including this file, are";
  private String bannerLine2 = "  Copyright (c) 1997 Acme Labs.";
  private String bannerLine3 = "  All Rights Reserved.";
  private String bannerLine4 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
  private String bannerLine5 = "this software to a human perceivable form. You may not modify, rent or ";
  private String bannerLine6 = "resell for profit this software, or create derivative works based upon ";
  private String bannerLine7 = "this software.";
  private String bannerLine8 = "**********************************************************************";

  /**
   * MyUtil.isLicensedAppletServer decodes this with fromBase64. A decoded value of exactly "*"
   * allows any host. Otherwise the host must appear as "name;" or as "*.domain;", and a match only
   * counts at an index above 0, so an entry at the very start of the list is not found.
   */
  public static String TXT_LIC_APPLET_SERVERS = "Kg";
  /**
   * MyUtil.isLicensedDownloadServer decodes and matches this list with the same rules as the
   * applet list above.
   */
  public static String TXT_LIC_DOWNLOAD_SERVERS = "Kg";
  public static String TXT_LIC_NAME = "Downloads.Example";
  public static String TXT_LIC_URL = "http://www.downloads.example/";

  public static String MSG_SAVE_AS = "Save As";
  public static String MSG_NO_RESUME = "This server does not support resuming.";

  /**
   * RegisterGetRight stores the entered code, lower-cased and Base64-encoded, under the "_Reg" key
   * of the settings file.
   */
  public static String ERR_NOREG = "Registration code has not been entered, or is not correct.  Please run the 'Register' program.";
  public static String ERR_CONNECT = "Error connecting to server: ";
  public static String ERR_PROTOCOL = "Error: unknown or unsupported protocol: ";
  public static String ERR_NOPARAM = "Error: no URL parameter to applet.";
  public static String ERR_NOFILENAME = "Error: no URL filename entered.";
  public static String ERR_GET_FILE = "Error: could not download file.";
  public static String ERR_OPEN_FILE = "Error: could not open output file.";
  public static String ERR_DOWNLOAD = "Error saving data, disk may be full.";
  public static String ERR_SECURE_ERROR = "Security: required privileges not granted.";

  /**
   * OSPort and RegisterGetRight both open INI_NAME + ".ini" through IniFile, so they share one
   * settings file.
   */
  public static String INI_NAME = "GetRight4J";
  public static String APP_NAME = "GetRightForJava";
  public static String APP_NAME_LONG = "Download - GetRight for Java";
  public static String APP_VERSION = "1.00";
  public static String APP_VERSION_NUM =  "Version 1.00";

  /**
   * Prefixes that end in a space keep appended text, such as a host name, separated from the
   * label.
   */
  public static String STAT_CONNECTING = "Connecting to ";
  public static String STAT_CONNECTED = "Connected to ";
  public static String STAT_WAITING = "Connected, waiting for reply...";
  public static String STAT_PROCESSING = "Connected, processing...";
  public static String STAT_LOGIN = "Connected, Logging in...";
  public static String STAT_SETUP = "Connected, Setting up transfer...";
  public static String STAT_REQUEST = "Connected, Requesting file...";
  public static String STAT_PASV = "Connected, Making data connection...";

  /**
   * The retry reasons below end in "; " so further text can follow them.
   */
  public static String STAT_WAIT_RETRY ="Waiting to retry ";
  public static String STAT_RETRY_BUSY = "Server busy; ";
  public static String STAT_RETRY_ERROR = "Error; ";
  public static String STAT_RETRY_RESUME = "Does not Resume; ";
  public static String STAT_RETRY_DISCONNECT = "Disconnected; ";

  public static String TXT_UNLICENSED = "Not licensed for use from this server or domain.";
  public static String TXT_UNLICENSED_DL = "Error: Not licensed to download from ";
  public static String TXT_UNLICENSED_LONG = " is not licensed for use from this server or domain.";
  public static String TXT_LICENSED_TO = "Licensed to ";
  public static String TXT_LICENSE_ERR = "Error:  Not Licensed for this use.";
  public static String TXT_LICENSED_USE_ON = "For use on server(s) or domain(s):  ";

  public static String TXT_PROMPT_CANCEL = "Really cancel and delete this partially downloaded file from your computer?";
  public static String TXT_CANCELED = "Download was canceled.";

  public static String TXT_ABOUT_LICENSE = "License Information -->";
  public static String TXT_ABOUT_CONTACT = "Contact Information -->";
  public static String TXT_ABOUT_HOME = "Downloads.Example -->";

  public static String UNIT_BYTESSEC = "bytes/sec";
  public static String UNIT_KSEC = "k/sec";
  public static String UNIT_MBSEC = "MB/sec";
  /**
   * MyUtil.bytesToScaledSize uses UNIT_BYTES below 1000, UNIT_MB above 1000000 and UNIT_K
   * otherwise. For example, 1536 gives 1536/1024 = 1.5, which is cut to two places and padded by
   * fmt1Dot2 to "1.50k ". 500 gives "500by ".
   */
  public static String UNIT_BYTES = "by ";
  public static String UNIT_K = "k ";
  public static String UNIT_MB = "MB ";

  public static String TXT_DONE = "Done!";
  /**
   * The leading and trailing spaces let this sit between two numbers without extra padding.
   */
  public static String TXT_AT = " left at ";
  public static String TXT_OF = " of ";
  public static String TXT_PERCENT = "%";

  /**
   * None of these fields is final, so any code can reassign a label at run time.
   */
  public static String TXT_PAUSE = "Pause";
  public static String TXT_RESUME = "Resume";
  public static String TXT_STOP = "Stop";
  public static String TXT_CANCEL = "Cancel";
}
