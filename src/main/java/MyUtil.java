public final class MyUtil {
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
   * Pads with a leading zero only below 10, so 7 becomes "07" and 123 stays "123".
   */
  public static String fmt2Digits(long theNum) {
    String output = new String("");
    if (theNum < 10) output = output + "0";
    return output + Long.toString(theNum);
  }

  /**
   * Cuts to two decimals without rounding and pads with zeros, so "1.5" becomes "1.50". A leading
   * '.' gets a "0", and strings without '.' are returned unchanged.
   */
  public static String fmt1Dot2(String fltString)  {
    String output = new String(fltString);
    String padZeros = new String("");
    if (fltString.indexOf('.') >= 0) {
      padZeros = new String(output + "00");
      output = new String(padZeros.substring(0, padZeros.indexOf('.') + 3) );
    }
  	if (fltString.indexOf('.') == 0) {
      output = new String("0" + output);
    }
    return(output);
	}


   // Purpose:  remove unwanted characters from a string
   public static String makeSafeString(String inString) {
 			// Only lowercase letters, digits and '_' are kept, so uppercase letters are dropped
 			// rather than converted.
 			String okChars = new String("abcdefghijklmnopqrstuvwxyz_0123456789");
 			String outString = new String("");
      char testChar;
      int i;

  		for (i = 0; i <inString.length(); i++) {
        testChar = inString.charAt(i);
  			if (okChars.indexOf(testChar) >= 0) {
  		    	outString += testChar;
  		  	} // end if
  		} // end for
    	return(outString);
 		} // end makeSafeString


  public static boolean isLicensedAppletServer(String theHost) {
  	// a '*' on the list by itself means "any server."
    if (fromBase64(GRText.TXT_LIC_APPLET_SERVERS).compareTo("*") == 0)
      return(true);
    // check that the hostname is specifically listed
    if (  (fromBase64(GRText.TXT_LIC_APPLET_SERVERS)).indexOf(theHost + ";") > 0)
      return (true);
    // check for domain
    if (theHost.indexOf('.') >= 0) {
      String letHost = new String("*" + theHost.substring(theHost.indexOf('.')) + ";");
      if ((fromBase64(GRText.TXT_LIC_APPLET_SERVERS)).indexOf(letHost) > 0)
        return (true);
    }
    // fell through, so not allowed.
    return (false);
  }


  /**
   * This follows the same rules as isLicensedAppletServer, but against the download-server list.
   */
  public static boolean isLicensedDownloadServer(String theHost) {
  	// a '*' on the list by itself means "any server."
    if (fromBase64(GRText.TXT_LIC_DOWNLOAD_SERVERS).compareTo("*") == 0)
      return(true);
    // check that the hostname is specifically listed
    if (  (fromBase64(GRText.TXT_LIC_DOWNLOAD_SERVERS)).indexOf(theHost + ";") > 0)
      return (true);
    // check for domain
    if (theHost.indexOf('.') >= 0) {
      String letHost = new String("*" + theHost.substring(theHost.indexOf('.')) + ";");
      if ((fromBase64(GRText.TXT_LIC_DOWNLOAD_SERVERS)).indexOf(letHost) > 0)
        return (true);
    }
    // fell through, so not allowed.
    return (false);
  }


  public static String bytesToScaledSize(String bytes) {
    try {
      long count = Long.parseLong(bytes);
      return(bytesToScaledSize(count));
    } catch (NumberFormatException e) {
      // Text that is not a number is returned as given.
      return(bytes);
    }
  } // end bytesToScaledSize


  // formats a byte count into "by " "k" or "MB"
  public static String bytesToScaledSize(long bytes) {
  	String Msg;
    // Up to 999 shows bytes, above 1000000 shows MB (1048576), and otherwise k (1024). For
    // example, 1500 gives 1.4648, which is cut to "1.46k ". Exactly 1000000 gives "976.56k ".
    if (bytes < 1000) {
      Msg = new String(bytes + GRText.UNIT_BYTES);
    } else if (bytes > 1000000) {
  		Msg = fmt1Dot2(Double.toString((double)( (long) ((bytes / 1048576d)*100)) / 100d));
      Msg = new String(Msg + GRText.UNIT_MB);
   } else {
  		Msg = fmt1Dot2(Double.toString((double)( (long) ((bytes / 1024d)*100)) / 100d));
      Msg = new String(Msg + GRText.UNIT_K);
 		} // end else
     return(Msg);
  } // end bytesToScaledSize


  // Purpose:  convert string to base64 characters
  private static String BASE64_CHARS = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
  public static String toBase64(String inTxt) {
	    int len = inTxt.length();
	    String theTxt = new String(inTxt);
	    int i;
	    long chunk;
	    String outTxt = new String("");

		  for (i = 0; i < len; i += 3) {
	    	// Each char is assumed to fit in 8 bits. Larger chars spill into the neighbouring
	    	// 6-bit groups.
	    	chunk = ((long) (theTxt.charAt(i))) << 16;
		    if ((i+1) < len) chunk = chunk + (((long) theTxt.charAt(i+1)) << 8);
		    if ((i+2) < len) chunk = chunk + (theTxt.charAt(i+2));
		    //now got chunk of 3 bytes of input
		    outTxt = outTxt + BASE64_CHARS.charAt ((int) ((chunk & 0x00fc0000) >> 18));
		    outTxt = outTxt + BASE64_CHARS.charAt ((int) ((chunk & 0x0003f000) >> 12));
		    if ((i+1) < len) outTxt = outTxt + BASE64_CHARS.charAt ((int) ((chunk & 0x00000fc0) >> 6));
		    if ((i+2) < len) outTxt = outTxt + BASE64_CHARS.charAt ((int) (chunk & 0x0000003f));
		    // A short final group gets '=' padding, so "A" encodes to four characters ending in
		    // "==".
		    if ((i+1) >= len) outTxt = outTxt + '=';
		    if ((i+2) >= len) outTxt = outTxt + '=';
		  } // end for
	    return (outTxt);
	  } // end toBase64

  // Purpose: map one Base64 character to its 6-bit value ('=' counts as 0)
  private static int decodeBase64Chunk(char inChar, String BASE_64_CHARS) {
    // '=' decodes as 0, so padding turns into trailing NUL chars, which the trim below removes. An
    // unknown char gives -1.
    if (inChar == '=') return 0;
    int i = 0;
    while (i < BASE_64_CHARS.length()) {
      if (inChar == BASE_64_CHARS.charAt(i)) return i;
      i ++;
    } // end while
    return -1; // something went wrong and char was not found...
  } // end decodeBase64Chunk


  // decodes %XX escapes into characters
  public static String unEscape(String theTxt) {
   String outTxt = new String("");
   int i = 0;
   while (i < theTxt.length()) {
     char theChar = theTxt.charAt(i);
     // A '%' without two characters after it is kept as it is. Non-hex digits are used without
     // any check.
     if (theChar == '%' && i + 2 < theTxt.length()) {
       i ++;
       theChar = theTxt.charAt(i);
       int theVal = 0;
       if ((theChar >= 'A') && (theChar <= 'F')) {
         theVal = theVal + ((10 + (theChar - 'A')) * 16);
       } else if ((theChar >= 'a') && (theChar <= 'f')) {
         theVal = theVal + ((10 + (theChar - 'a')) * 16);
       } else
         theVal = theVal + ((theChar - '0') * 16);
       i ++;
       theChar = theTxt.charAt(i);
       if ((theChar >= 'A') && (theChar <= 'F')) {
         theVal = theVal + 10 + (theChar - 'A');
       } else if ((theChar >= 'a') && (theChar <= 'f')) {
         theVal = theVal + 10 + (theChar - 'a');
       } else
         theVal = theVal + (theChar - '0');
      theChar = (char) theVal;
     } // end if use of percentage escape method to represent ascii
     outTxt = outTxt + theChar;
     i ++;
   } // end while
   return outTxt;
   } // end unEscape


  // Purpose:  decode a Base64 string
    public static String fromBase64(String inTxt) {
	    int len = inTxt.length();
	    String theTxt = inTxt;
	    int i;
	    long inVal;
	    String outTxt = new String("");

	    // Missing padding is added back so the length is a multiple of 4. A length that leaves
	    // remainder 1 is not padded.
	    if ( (len % 4) == 3) theTxt = theTxt + "=";
	    if ( (len % 4) == 2) theTxt = theTxt + "==";

	    	len = theTxt.length();

	    	for (i = 0; i < len; i = i + 4) {
      		inVal = (((long) decodeBase64Chunk(theTxt.charAt(i), BASE64_CHARS)) << 18) +
        		(((long) decodeBase64Chunk(theTxt.charAt(i + 1), BASE64_CHARS)) << 12) +
        		(((long) decodeBase64Chunk(theTxt.charAt(i + 2), BASE64_CHARS)) << 6) +
      				decodeBase64Chunk(theTxt.charAt(i + 3), BASE64_CHARS);
			  outTxt = outTxt + (char) ((inVal & 0x00ff0000) / 0x00010000);
		  	outTxt = outTxt + (char) ((inVal & 0x0000ff00) / 0x00000100) ;
		  	outTxt = outTxt + (char) (inVal & 0x000000ff);
 		} // end for

	    // trim also removes real leading or trailing whitespace and control characters from the
	    // decoded text.
	    outTxt = new String(outTxt.trim());
	    return (outTxt);
	  } // end fromBase64

} // end class
