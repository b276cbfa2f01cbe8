/*
 * Downloads one file over HTTP or FTP into a local file, continuing from the bytes already on disk
 * when the server allows it. initURL hands the URLs to prepareUrl, which loads settings and
 * per-download records from an ini file keyed by itemId. It then picks the URL to fetch (given,
 * stored redirect or random stored alternate), splits it into host, port, path and credentials,
 * settles the local file and sets startByte. startTransfer connects and hands off to transferHttp
 * or transferFtp, each leaving dataIn at the first body byte. transferData then starts a thread
 * whose run copies dataIn into the file. closeConnections is the shared teardown and leaves the
 * download paused.
 */
import java.applet.Applet;
import java.awt.AWTError;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

/**
    Downloads a file over HTTP or FTP, resuming a previously started download when possible.
  */

public class GetRight implements Runnable
{

   private String bannerLine0 = "**********************************************************************";
   private String bannerLine1 = "GetRight for Java and all components, including this file, are";
   private String bannerLine2 = "  Copyright (c) 1997 Example Vendor Corp.";
   private String bannerLine3 = "  All Rights Reserved.";
   private String bannerLine4 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
   private String bannerLine5 = "this software to a human perceivable form. You may not modify, rent or ";
   private String bannerLine6 = "resell for profit this software, or create derivative works based upon ";
   private String bannerLine7 = "this software.";
   private String bannerLine8 = "**********************************************************************";
   /**
    * Worker running run; null when no copy is in progress. run's loop stops once it is cleared,
    * and closeConnections clears it.
    */
   private Thread thread;
   /**
    * Set by closeConnections and by every failure path, which stops run's loop. startTransfer
    * clears it at the start of each attempt.
    */
   public boolean m_fPaused;
   /**
    * Becomes true only when run ends without an I/O error and with no known length left unmet.
    */
   public boolean m_fDone;
   /**
    * URL actually requested: the given one, a stored redirect target or a stored alternate.
    * Through a proxy it is sent whole in the request line.
    */
   private String m_strURL;
   /**
    * Trimmed first URL argument of initURL. deleteAltEntry never deletes while this URL is
    * current, and a finished download removes the ini entries filed under it.
    */
   private String originalUrl;
   private String localFile;
   private String suggestedName;
   /**
    * Set to the current local file when an HTTP redirect is followed, so the redirected prepareUrl
    * saves to the same file instead of prompting.
    */
   private String forcedFileName;
   /**
    * fname from initURL. It is passed again to prepareUrl on a redirect and becomes the save path
    * when no file dialog can be created.
    */
   private String defaultFileName;
   private String logFile;
   private String host;
   private String path;
   private String email;
   /**
    * Port from the URL, else 80 or 21 by protocol; 0 after a parse failure.
    */
   private int port;
   /**
    * For HTTP the body arrives on this same connection (transferHttp aliases dataIn to controlIn).
    * For FTP dataSocket is either accepted from serverSocket (PORT) or connected to the PASV
    * address.
    */
   private Socket controlSocket;
   private Socket dataSocket;
   private ServerSocket serverSocket;
   private DataInputStream controlIn;
   private DataInputStream dataIn;
   private DataOutputStream controlOut;
   /**
    * Bytes written in this session; the file offset being written is always startByte +
    * bytesReceived.
    */
   private long bytesReceived;
   /**
    * Offset to resume from: the existing file's length rounded down to a multiple of 4096, reset
    * to 0 whenever the server cannot resume.
    */
   private long startByte;
   /**
    * Bytes expected in this session, not the whole file's size; 0 means unknown, and then any
    * clean end of stream counts as finished.
    */
   private long contentLength;
   private String userName;
   private String password;
   private String proxyUser;
   private String proxyPass;
   /**
    * Number keying this download's ini entries (_File, _Alt, _Size, _Resume, _ResumeNum and
    * others), found by URL or taken from the _ID counter.
    */
   private long itemId;
 
   /**
    * Chosen from the URL scheme in prepareUrl; exactly one of useHttp and useFtp is true after a
    * successful parse.
    */
   private boolean useHttp;
   private boolean useFtp;
   /**
    * Set after an HTTP/1.1 error reply so the retry goes out as HTTP/1.0 without a Range header; a
    * second error then fails for good.
    */
   private boolean useHttp10;
   private boolean hasError;
   private boolean resuming;
   /**
    * Set by a multipart/byteranges Content-Type; run then stops writing once contentLength bytes
    * are in.
    */
   private boolean multipart;
   private boolean alwaysPasv;
 
   private ShowDownloadStatus downloadStatus;
   private Applet applet;

   /**
    * Set by stopTransferUser so run neither shows the download error nor starts a retry countdown;
    * startTransfer clears it.
    */
   private boolean stopRequested;
   /**
    * True when a stored alternate differs from the given URL. Retry counters then drop to 2, and a
    * failure on the current URL deletes its alternate slot.
    */
   private boolean hasAlternates;
   private boolean debug;
   /**
    * Keeps initURL from starting a second prepareUrl while one is still running, for instance
    * while its modal save dialog is open.
    */
   private boolean initializing;

   /**
    * Slot 0 to 3 of the alternate picked at random, or -1 when none was picked; deleteAltEntry
    * removes this slot.
    */
   private int altIndex;

   /**
    * Created on first use and reused, so later prompts start from the same dialog.
    */
   private FileDialog fileDialog;
 
   /**
    * Target file opened by openLocalFile. closeConnections nulls it, which also ends run's copy
    * loop.
    */
   private RandomAccessFile outFile;

   /**
    * Proxy settings from the ini file. With useProxy the control socket goes to
    * httpServer/httpPort or ftpServer/ftpPort instead of the URL's host.
    */
   private boolean useProxy;
   private boolean proxyLogin;
   private boolean useOnlyHttp;
   private String httpServer;
   private String ftpServer;
   private int httpPort;
   private int ftpPort;

   /**
     * The constructor
     */
   public GetRight(ShowDownloadStatus ds, Applet a)
   {
      // Only the status sink and applet are kept; nothing is parsed or connected until initURL and
      // startTransfer run.
      thread = null;
      m_fDone = false;
      m_fPaused = false;
      proxyUser = null;
      proxyPass = null;
      controlSocket = null;
      dataSocket = null;
      controlIn = null;
      dataIn = null;
      controlOut = null;
      userName = null;
      password = null;
      useHttp = false;
      useFtp = false;
      useHttp10 = false;
      hasError = false;
      resuming = false;
      multipart = false;
      alwaysPasv = false;
      stopRequested = false;
      hasAlternates = false;
      debug = false;
      initializing = false;

      altIndex = -1;

      useProxy = false;
      proxyLogin = false;
      useOnlyHttp = false;
      httpServer = null;
      ftpServer = null;
  
      outFile = null;

      isApplication = false;
      fileDialog = null;
      downloadStatus = ds;
      applet = a;
   }

   private boolean isApplication;
   /**
	*  set to an application, otherwise defaults to an applet (less security accepted)
	*  @param	isApp 	set to true to activate application code
	*/
   public void setIsApplication(boolean isApp)
   {
      // Applications skip the licensed-host check of the page and code base in prepareUrl and
      // always print debug output.
      this.isApplication = isApp;

      if(isApplication)
         debug = true;
   }

  /**
    *	set up this downloader
    *  @param	urlStr	the url of the download
    *  @param	url2	second url string
    *  @param	url3	third url string
    *  @param	url4	fourth url string
    *  @param  sFname  a suggested filename
    *  @param  fname	the filename to save to
    */
   public void initURL(String urlStr, String url2, String url3, String url4, String sFname, String fname)
   {
      // Null arguments become empty strings so the trim calls below cannot throw; fname is kept
      // even when null.
      if(urlStr == null)
         urlStr = new String("");

      if(url2 == null)
         url2 = new String("");

      if(url3 == null)
         url3 = new String("");

      if(url4 == null)
         url4 = new String("");

      if(sFname == null)
         sFname = new String("");
   
   	// Taken before placeholder removal, so an unreplaced "%URL%" stays in originalUrl.
   	originalUrl = new String(urlStr.trim());
      defaultFileName = fname;
      String lSugName = new String(sFname.trim());
      String lUrlStr = new String(urlStr.trim());
      String lUrl2 = new String(url2.trim());
      String lUrl3 = new String(url3.trim());
      String lUrl4 = new String(url4.trim());

      // A suggested name is dropped when it holds the platform path separator, starts with a dot
      // or is the bare placeholder. prepareUrl then derives the name from the URL path instead.
      if(lSugName == null 
         || lSugName.indexOf(System.getProperty("file.separator")) > -1 
         || lSugName.startsWith(".") 
         || lSugName.equalsIgnoreCase("%FILENAME%"))
      {
         suggestedName = new String("");
      }
      else
		{
      	suggestedName = new String(lSugName);
		}      
      

   	// Unreplaced page template placeholders count as no URL.
   	if(lUrlStr.equalsIgnoreCase("%URL%"))
   		lUrlStr = new String("");
   	
   	if(lUrl2.equalsIgnoreCase("%URL2%"))
   		lUrl2 = new String("");

   	if(lUrl3.equalsIgnoreCase("%URL3%"))
   		lUrl3 = new String("");

   	if(lUrl4.equalsIgnoreCase("%URL4%"))
   		lUrl4 = new String("");
   		
      // A call arriving during prepareUrl only updates originalUrl, defaultFileName and
      // suggestedName above, then returns.
      if(initializing)
         return;
      initializing = true;
   		
      prepareUrl(lUrlStr, lUrl2, lUrl3, lUrl4, fname);
      
      initializing = false;
   }

   /**
     *  sets debug to true if the passed parameter is true
     */
   public void setDebug(boolean set)
   {
      // Debug can be turned on here but never turned off; the ini _Debug entry can add it too.
      debug = set || debug;
   }

   /**
    * Resolves what to download and where, filing choices in the ini file under itemId. On success
    * host, port, path, credentials, localFile and startByte are set. Failures put text on the
    * status display, and the license and privilege failures also set hasError. initURL calls it,
    * and transferHttp calls it again with a redirect target and empty alternates.
    */
   private void prepareUrl(String urlStr, String url2, String url3, String url4, String defaultSave)
   {
      Random r = new Random();

      boolean addedUrlEntries = false;

		// An applet must be served from a licensed host for both its page and its code;
		// applications skip this check.
		if(urlStr == null)
		{
         downloadStatus.setDownloadText(GRText.ERR_NOPARAM);
         hasError = true;
         return;
		}
		else if(!isApplication &&
          (!MyUtil.isLicensedAppletServer(applet.getDocumentBase().getHost()) ||
            !MyUtil.isLicensedAppletServer(applet.getCodeBase().getHost())))
		{
			downloadStatus.setDownloadText(GRText.TXT_UNLICENSED);
         hasError = true;
         return;
		}

      try
      {
      	// Netscape privilege requests for sockets, files and properties. Any refusal or other
      	// exception ends with a security error; every networking method below repeats these
      	// requests.
      	PrivilegeManager.enablePrivilege("TerminalEmulator");
      	PrivilegeManager.enablePrivilege("UniversalFileAccess");
      	PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return;
      }

      IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");

      logFile = iniFile.readItem("_LogFile");
      debug = debug || iniFile.readItem("_Debug").equalsIgnoreCase("Y");
      email = iniFile.readItem("_Email");

		useProxy = iniFile.readItem("_UseProxy").equalsIgnoreCase("Y");

		proxyLogin = iniFile.readItem("_ProxyLogin").equalsIgnoreCase("Y");

		useOnlyHttp = iniFile.readItem("_UseOnlyHttp").equalsIgnoreCase("Y");

		alwaysPasv = iniFile.readItem("_AlwaysPASV").equalsIgnoreCase("Y");
		
		httpServer = iniFile.readItem("_HttpSvr");
		ftpServer = iniFile.readItem("_FtpSvr");
		
		// Proxy ports default to 80 and 21 when the ini file has none.
		httpPort = (int)iniFile.readLong("_HttpPort", 80);
		ftpPort = (int)iniFile.readLong("_FtpPort", 21);
		
      m_strURL = new String(urlStr);

      // A URL seen before maps to its itemId. A stored redirect target for it wins over the stored
      // alternates.
      itemId = iniFile.readLong(m_strURL, -1L);

      if(itemId != -1L)
      {
         if(!iniFile.readItem("_RedirectsTo" + itemId).equals(""))
         {
            m_strURL = new String(iniFile.readItem("_RedirectsTo" + itemId));
         }
         else
         {
            // hasAlternates turns true at the first of the four slots that holds a non-empty URL
            // other than urlStr.
            for(int i = 0; i < 4 && !hasAlternates; i++)
            {
               String str = new String(iniFile.readItem("_Alt" + itemId + "_" + i));
   
               if(!str.equals("") && !str.equals(urlStr))
                  hasAlternates = true;
            }

				int altCount = 0;
		
				// pick one of the stored alternate urls at random
				do
				{
            	// Math.abs of nextInt() % 4 gives 0 to 3, e.g. -7 % 4 = -3, so slot 3. Empty slots
            	// are re-picked; altCount runs 1 to 11, so at most eleven picks are made before
            	// urlStr is used.
            	altIndex = Math.abs(r.nextInt() % 4);

   	         m_strURL = iniFile.readItem("_Alt" + itemId + "_" + altIndex);
      	      altCount++;            	
				}
				while((m_strURL == null || m_strURL.compareTo("") == 0) && altCount <= 10);
				
            if(m_strURL == null)
               m_strURL = new String(urlStr);
					
					if(m_strURL == null || m_strURL.compareTo("") == 0)
               m_strURL = new String(urlStr);
         }
         // Marks a known URL so its alternate slots are not rewritten further down.
         addedUrlEntries = true;
      }
      
      if(debug)
  		   System.out.println("Using URL: " + m_strURL);
      

      String actualUrlStr = new String(m_strURL);

      int dfltPort;

      if(actualUrlStr.startsWith("www."))
         actualUrlStr = new String("http://" + actualUrlStr);
      if(actualUrlStr.startsWith("ftp."))
         actualUrlStr = new String("ftp://" + actualUrlStr);
      if(actualUrlStr.startsWith("http://"))
      {
         useHttp = true;
         useFtp = false;
         dfltPort = 80;

			if(useProxy && proxyLogin)
			{
				proxyUser = iniFile.readItem("_HttpProxyUser");
				proxyPass = iniFile.readItem("_HttpProxyPass");
			}
      }
      else if(actualUrlStr.startsWith("ftp://"))
      {
         actualUrlStr = new String("http://" + actualUrlStr.substring(6));
         // An HTTP-only proxy is asked for FTP URLs with an ordinary HTTP request.
         if(useProxy && useOnlyHttp)
         {
            useHttp = true;
            useFtp = false;
            dfltPort = 80;

		      if(useProxy && proxyLogin)
				{
					proxyUser = iniFile.readItem("_HttpProxyUser");
					proxyPass = iniFile.readItem("_HttpProxyPass");
				}
         }
         else
         {
            useHttp = false;
            useFtp = true;
            dfltPort = 21;

		      if(useProxy && proxyLogin)
				{
					proxyUser = iniFile.readItem("_FtpProxyUser");
					proxyPass = iniFile.readItem("_FtpProxyPass");
				}
         }
      }
      else
      {
         host = new String("");
         port = 0;
         path = new String("");
         if(actualUrlStr.indexOf(":") > 0)
             downloadStatus.setDownloadText(GRText.ERR_PROTOCOL
             	+ actualUrlStr.substring(0, actualUrlStr.indexOf(":")));
         else
             downloadStatus.setDownloadText(GRText.ERR_PROTOCOL + "???");
         return;
      }
      
		  	if(debug)
		   	System.out.println("1");

      // Each newly prepared URL first gets an HTTP/1.1 request with a Range header.
      useHttp10 = false;
      try
      {
         if(actualUrlStr.indexOf("@") >= 0
            && actualUrlStr.indexOf("@") < actualUrlStr.indexOf("/", 9))
         {
            String protocol = new String(actualUrlStr.substring(0,
               actualUrlStr.indexOf("://") + 3));
            String userInfo = new String(actualUrlStr.substring(
               actualUrlStr.indexOf("://") + 3, actualUrlStr.indexOf("@")));
            actualUrlStr = new String(protocol
               + actualUrlStr.substring(actualUrlStr.indexOf("@") + 1));
            if(userInfo.indexOf(":") > 0)
            {
               userName = new String(userInfo.substring(0,
                  userInfo.indexOf(":")));
               password = new String(userInfo.substring(
                  userInfo.indexOf(":") + 1));
            }
         }
		  
         // A string java.net.URL cannot parse jumps to the MalformedURLException handler below.
         URL url = new URL(actualUrlStr);
         host = new String(url.getHost());
         port = url.getPort();
         if(port == -1)
            port = dfltPort;
         path = new String(url.getFile());

         // An empty path makes the request name "index.html".
         if(path.compareTo("") == 0)
         {
            path = new String("index.html");
         }
         
         // The download host must also pass the license check, or the item is abandoned with
         // hasError set.
         if(!MyUtil.isLicensedDownloadServer(host))
         {
         	downloadStatus.setDownloadText(GRText.TXT_UNLICENSED_DL + host);
         	host = new String("");
         	port = 0;
         	path = new String("");
            hasError = true;
            return;
         }

   		// The item is found by the URL as given, not by the redirect or alternate chosen above. A
   		// new URL takes the _ID counter's value, e.g. 7, and the counter becomes 8.
   		itemId = iniFile.readLong(urlStr, -1L);
   		if(itemId == -1L)
   		{
   		itemId = iniFile.readLong("_ID", 0L);
   		iniFile.writeItem("_ID", Long.toString(itemId + 1L), false);
   		}

         // A stored target is reused so the download continues in the same file; "RENAME.ME" or
         // empty means a name must still be chosen.
         localFile = new String(iniFile.readItem("_File" + itemId));
  		if(debug)
  		 System.out.println("Got Filename: " + localFile);

         // Everything below up to the alternate entries runs only for a download that has no
         // usable target file yet.
         if(localFile.compareTo("") == 0 || localFile.compareTo("RENAME.ME") == 0)
         {
            localFile = new String("");
            String lSugName = null;

            if(suggestedName.equals("") 
               || suggestedName.equals("RENAME.ME"))
            {
				   // Name taken from the path: "/dir/a.zip?x=1#top" becomes "a.zip?x=1#top", then
				   // "a.zip" after cutting at '?'. A path ending in '/' gives the wildcard "*.*".
				   lSugName = new String(path);

               if(lSugName.lastIndexOf('/') >= 0)
                  lSugName = new String(lSugName.substring(lSugName.lastIndexOf('/') + 1));
               if(lSugName.lastIndexOf('?') >= 0)
                  lSugName = new String(lSugName.substring(0, lSugName.lastIndexOf('?')));
               if(lSugName.lastIndexOf('#') >= 0)
                  lSugName = new String(lSugName.substring(0, lSugName.lastIndexOf('#')));
               if(lSugName.equals(""))
                  lSugName = new String("*.*");
  		         if(debug)
  		          System.out.println("Using Filename: " + lSugName);
            }
            else
            {
               lSugName = new String(suggestedName);
      		   if(debug)
   	    	    System.out.println("Using Filename: " + lSugName);
            }

            // isValidItemName rejects only "GETIT.BIN", in any case. A forced name from a redirect
            // gets through even when the derived name is rejected.
            if(isValidItemName(lSugName) || (forcedFileName != null && !forcedFileName.equals("")))
            {

               // A forced "RENAME.ME" is not a real name, so it falls through to the save dialog
               // below with the name derived from the redirected path.
               if(forcedFileName != null && !forcedFileName.equals("") && 
                  !forcedFileName.equals("RENAME.ME"))
               {
   		        	if(debug)
   		         	System.out.println("Using: " + forcedFileName);
       	         localFile = new String(forcedFileName);
               }
               else
               {
         
               	// FileDialog needs a Frame owner, so the component chain is walked upward; a new
               	// hidden Frame is used when none is found.
               	Component owner = applet;

               	// the file dialog needs the enclosing frame
               	if(!(owner instanceof Frame))
               	{
               	   do
               	      owner = owner.getParent();
               	   while(owner != null && !(owner instanceof Frame));

               	   if(owner == null)
               	   {
               	      owner = new Frame();
               	   }
               	}
      
                  try
                  {	      
                     // The dialog opens in the last used directory (_DefaultDir) or else the
                     // working directory.
                     if(fileDialog == null)
                        fileDialog = new FileDialog((Frame)owner, GRText.MSG_SAVE_AS, FileDialog.SAVE);
                     fileDialog.setDirectory(iniFile.readItem("_DefaultDir",
                     System.getProperty("user.dir")));
                     fileDialog.setFile(lSugName);
	      		      if(debug)
		   		         System.out.println("Prompting: " + lSugName);
                     downloadStatus.loadBanner();
			            fileDialog.show();
                     // Cancel returns a null file: the item stays paused with hasError set and no
                     // local file. The writeItem(null, null, true) call ends this path as it ends
                     // every other exit from prepareUrl that follows ini changes.
                     if(fileDialog.getFile() == null)
                     {
             	           downloadStatus.setDownloadText(GRText.ERR_NOFILENAME);
                        hasError = true;
                        localFile = null;
                        m_fPaused = true;
                        iniFile.writeItem(null, null, true);
                        return;
                     }
                     else
                        localFile = new String(fileDialog.getDirectory() + fileDialog.getFile());

                     iniFile.writeItem("_DefaultDir", fileDialog.getDirectory(), false);
                  }
                  catch(java.awt.AWTError err)
                  {
               	  	// Reached on AWTError when no dialog can be created. Without a default save
               	  	// path a TextInput window is shown and this attempt ends paused with an error;
               	  	// otherwise the default path is used.
               	  	if(defaultSave == null)
               	  	{
		                  TextInput input = new TextInput((Frame)owner, !isApplication, applet, isApplication);
		                  input.setInputText(lSugName);
                        downloadStatus.loadBanner();
		                  input.show();
      		            hasError = true;
      		            localFile = null;
      		            m_fPaused = true;
      		            iniFile.writeItem(null, null, true);
      		            return;
      		         }
      		         else
                  		localFile = new String(defaultSave);
                  }
               }
               
                  // The URL-to-item mapping and the file are recorded only after a file name is
                  // settled.
                  iniFile.writeItem(urlStr, Long.toString(itemId), false);
                  iniFile.writeItem("_File" + itemId, localFile, false);
      		         if(debug)
   	    	            System.out.println("Saving to: " + localFile);
            }
            else if(!isValidItemName(lSugName))
            {
               // An invalid name with nothing forced leaves the file unnamed. "RENAME.ME" then
               // makes a later redirect pass through the dialog instead of reusing a bad name.
               iniFile.writeItem("_File" + itemId, localFile, false);
               localFile = "RENAME.ME";
      		      if(debug)
   	    	       System.out.println("Setting to rename on redirect.");
               startByte = 0L;
               iniFile.writeItem(null, null, true);
               return;
            }

            // Alternate URLs are written only for a new entry, in slots 0 to 3.
            if(!addedUrlEntries)
            {
               iniFile.writeItem("_Alt" + itemId + "_0", urlStr, false);
               iniFile.writeItem("_Alt" + itemId + "_1", url2, false);
               iniFile.writeItem("_Alt" + itemId + "_2", url3, false);
               iniFile.writeItem("_Alt" + itemId + "_3", url4, false);
            }
         }

         // File.length is 0 for a missing file. For a 10000-byte partial file, 10000 / 4096 = 2,
         // so startByte becomes 8192 and the last 1808 bytes are fetched again.
         startByte = (new File(localFile)).length();

         if(startByte > 0L && (startByte / 4096L) * 4096L != startByte)
         {
            // resume from the last full 4K block
            startByte = (startByte / 4096L) * 4096L;
         }
      }
      catch(MalformedURLException mue)
      {
         // An unparsable URL leaves host, port and path empty.
         host = new String("");
         port = 0;
         path = new String("");
         iniFile.writeItem(null, null, true);
        	return;
      }     
      
      iniFile.writeItem(null, null, true);
   }

   /**
    * Opens the connection and runs the protocol exchange; true means dataIn is ready for
    * transferData. An already open control connection returns true without reconnecting. On
    * failure the status shows a connection error and a retry counter of 2 with alternates, else
    * 30.
    */
   public boolean startTransfer()
   {
      try
      {
         stopRequested = false;

         // Both the socket and its reader must exist for the connection to count as already open.
         if(controlSocket != null && controlIn != null)
            return true;

         try
         {
      		PrivilegeManager.enablePrivilege("TerminalEmulator");
      		PrivilegeManager.enablePrivilege("UniversalFileAccess");
      		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
         }
         catch(ForbiddenTargetException ftarget)
         {
            downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
            hasError = true;
            return false;
         }
         catch(Exception secExc)
         {
            downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
            hasError = true;
            return false;
         }

         // Nothing to do after an error, or when the user cancelled the file choice (localFile
         // null).
         if(hasError || localFile == null)
            return false;

			m_fPaused = false;
         // Restarts the session count so writing begins at startByte.
         bytesReceived = 0L;
         contentLength = 0L;
 			m_fPaused = false;

         try
         {
            downloadStatus.setDownloadText(GRText.STAT_CONNECTING + host);

      		if(debug)
      		{
     	   		System.out.println("-----");
      			System.out.println("Connecting to: " + host + ":" + port);
      		}

         	// Through a proxy the control connection goes to the proxy server; the real host
         	// travels in the request or the FTP user name.
         	if(useProxy && useHttp)
         		controlSocket = new Socket(httpServer, httpPort, true);
         	else if(useProxy && useFtp)
         		controlSocket = new Socket(ftpServer, ftpPort, true);
         	else
         		controlSocket = new Socket(host, port, true);

            if(controlSocket == null)
             {
                downloadStatus.setDownloadText(GRText.ERR_CONNECT + host);
                downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
                downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
                return false;
             }
            controlIn = new DataInputStream(controlSocket.getInputStream());
            controlOut = new DataOutputStream(controlSocket.getOutputStream());
            downloadStatus.setDownloadText(GRText.STAT_CONNECTED + host);
            // Each handler returns true only with the stream positioned at the file's first body
            // byte.
            if(useHttp)
               return transferHttp();
            else
               return transferFtp();
         }
         catch(IOException ioe)
         {
            downloadStatus.setDownloadText(GRText.ERR_CONNECT + host);
            downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
            downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
            closeConnections(true);
            return false;
         }
      }
      catch(NullPointerException npe)
      {
		   // A NullPointerException anywhere in the attempt is reported as a connection failure
		   // and leaves the counter for a retry.
		   downloadStatus.setDownloadText(GRText.ERR_CONNECT + host);
         downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
         downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
   		return false;				   
      }     
   }


   /**
    * FTP exchange in this order: greeting, optional proxy login, USER/PASS, TYPE I, PORT or PASV,
    * a REST probe, REST with the resume offset, RETR. Returns true once dataIn is connected. In
    * PORT mode that happens only after the server connects back.
    */
   private boolean transferFtp()
   {
      String str;
      int code = 0;
      boolean usePasv = false;

      try
      {
   		PrivilegeManager.enablePrivilege("TerminalEmulator");
   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return false;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return false;
      }

      IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");

      try
      {
         downloadStatus.setDownloadText(GRText.STAT_LOGIN);
         // With proxy login the proxy credentials go first; PASS is sent only when USER got a 3xx
         // "need password" reply.
         code = readReply(true);

			if(useProxy && proxyLogin)
			{
				str = new String("USER " + this.proxyUser + "\r\n");
            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println(str);

            code = readReply(true);
            if(code >= 300 && code <= 399)
            {
				   str = new String("PASS " + this.proxyPass + "\r\n");
               controlOut.writeBytes(str);
 
               if(debug)
                  System.out.println("PASS ****\r\n");
            
				   code = readReply(true);
            }
			}
         // The last reply read, the greeting or the proxy login, must be 2xx; anything else is
         // treated as a busy server.
         if(code < 200 || code > 299)
         {
            downloadStatus.setRetryText(GRText.STAT_RETRY_BUSY);
            downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
            
            return false;
         }
         if(userName == null)
         {
            if(useProxy)
               str = new String("USER anonymous@" + host + ":" + port + "\r\n");
            else
               str = new String("USER anonymous\r\n");
         }
         else
         {
            if(useProxy)
               str = new String("USER " + userName + "@" + host + ":" + port + "\r\n");
            else
               str = new String("USER " + userName + "\r\n");
         }
 
         controlOut.writeBytes(str);
 
         if(debug)
            System.out.println(str);
         
         code = readReply(true);
         // 2xx means logged in without a password. 3xx asks for one: the URL's password, else the
         // ini _Email, else APP_NAME followed by "@".
         if(code >= 200 && code <= 299)
         {
         }
         else if(code >= 300 && code <= 399)
         {
            if(password == null)
            {
               if(!email.equals(""))
                  str = new String("PASS " + email + "\r\n");
               else
                  str = new String("PASS " + GRText.APP_NAME + "@\r\n");
            }
            else
               str = new String("PASS " + password + "\r\n");

            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println("PASS ****\r\n");
 
            code = readReply(true);
         }
         else
         {
            downloadStatus.setRetryText(GRText.STAT_RETRY_BUSY);
            downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
            return false;
         }
         // The reply to PASS, or to USER when no PASS was needed, must be 2xx or 3xx.
         if(code < 200 || code > 399)
         {
            downloadStatus.setRetryText(GRText.STAT_RETRY_BUSY);
            downloadStatus.setRetryCounter(hasAlternates ? 2 : 30);
            
            return false;
         }
 
         downloadStatus.setDownloadText(GRText.STAT_SETUP);
         // Binary mode keeps byte counts equal to file offsets, which resuming depends on.
         str = new String("TYPE I\r\n");
         controlOut.writeBytes(str);
 
         if(debug)
            System.out.println(str);
         
         code = readReply(true);
         if(code < 200 || code > 399)
         {
            return false;
         }
 
         // Port 0 lets the system pick a free local port to listen on for the PORT data
         // connection.
         serverSocket = new ServerSocket(0);
         InetAddress localAddress = InetAddress.getLocalHost();
         str = localAddress.getHostAddress();
         String addr = new String(str.replace('.', ','));
         int listenPort = serverSocket.getLocalPort();

         // PASV is used when no listen port was obtained or the ini asks for it; using it records
         // _AlwaysPASV plus the itemId as "Y".
         if (listenPort == 0 || alwaysPasv)
			{
            downloadStatus.setDownloadText(GRText.STAT_PASV);
         	str = new String("PASV\r\n");
            usePasv = true;
            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println(str);

            code = readPasvReply(true);

				iniFile.writeItem("_AlwaysPASV" + itemId, "Y");			
			}
        	else
			{
         	str = new String("PORT " + addr + ","
               	+ listenPort / 256 + "," + listenPort % 256 + "\r\n");
            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println(str);
            
            code = readReply(true);
            // A refused PORT falls back to PASV.
            if(code >= 400)
            {
               downloadStatus.setDownloadText(GRText.STAT_PASV);
               str = new String("PASV\r\n");
               usePasv = true;
               controlOut.writeBytes(str);
 
               if(debug)
                  System.out.println(str);

               code = readPasvReply(true);
   
				iniFile.writeItem("_AlwaysPASV" + itemId, "Y");
            }
         }

         if(code < 200 || code > 399)
         {
            return false;
         }

         // check whether the server supports resuming
         str = new String("REST 1\r\n");
         // readReply(false) keeps a refusal off the status display. A refusal with alternates and
         // a partial file deletes this alternate and retries soon. Otherwise the download starts
         // over at byte 0.
         controlOut.writeBytes(str);
 
         if(debug)
            System.out.println(str);
         
         code = readReply(false);
         if(code >= 400)
         {
            if(hasAlternates && startByte > 0L)
            {
            	deleteAltEntry(m_strURL);

               downloadStatus.setRetryText(GRText.STAT_RETRY_RESUME);
               downloadStatus.setRetryCounter(2);
               return false;
            }
            else
            {
               resuming = false;
               startByte = 0L;
               code = 200;

          		 iniFile.writeItem("_Resume" + itemId, "No");
            }
         }
         else
         {
            resuming = true;
				
          	iniFile.writeItem("_Resume" + itemId, "YES");
         }
         if(code < 200 || code > 399)
            return false;

         // REST is sent even for offset 0. A refusal with a nonzero offset drops back to a full
         // download rather than failing.
         str = new String("REST " + startByte + "\r\n");
         controlOut.writeBytes(str);
 
         if(debug)
            System.out.println(str);
         
         int restCode = readReply(false);
         if(restCode >= 400 && restCode <= 599 && startByte > 0L)
         {
            resuming = false;
            startByte = 0L;

         	iniFile.writeItem("_Resume" + itemId, "No");
         }

         // The REST reply is not allowed to stop the transfer once its effect on startByte is
         // applied.
         code = 200;
         if(code < 200 || code > 399)
            return false;

         downloadStatus.setDownloadText(GRText.STAT_REQUEST);
         str = new String("RETR " + path + "\r\n");
         controlOut.writeBytes(str);
 
         if(debug)
            System.out.println(str);
         
         // 423 or 425 means the server could not use the PORT connection, so the request is
         // repeated over PASV.
         code = readRetrReply(iniFile);
         if(code == 423 || code == 425)
         {
            downloadStatus.setDownloadText(GRText.STAT_PASV);
            str = new String("PASV\r\n");
            usePasv = true;
            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println(str);
            
            code = readPasvReply(true);
            // When resuming, REST is sent again after PASV so that it directly precedes the new
            // RETR.
            if(resuming && code >= 200 && code <= 399)
            {
               str = new String("REST " + startByte + "\r\n");
               controlOut.writeBytes(str);
 
               if(debug)
                  System.out.println(str);
               
               code = readReply(true);
            }
   
            if(code < 200 || code > 399)
               return false;
   
            downloadStatus.setDownloadText(GRText.STAT_REQUEST);
            str = new String("RETR " + path + "\r\n");
            controlOut.writeBytes(str);
 
            if(debug)
               System.out.println(str);
            
            code = readRetrReply(iniFile);
            if(code >= 400)
            {
               downloadStatus.setDownloadText(GRText.ERR_GET_FILE);
               if(hasAlternates)
               {
            		deleteAltEntry(m_strURL);

                  downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
                  downloadStatus.setRetryCounter(2);
               }
            }
         }
         else if(code >= 400)
         {
            downloadStatus.setDownloadText(GRText.ERR_GET_FILE);
            if(hasAlternates)
            {
         		deleteAltEntry(m_strURL);

               downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
               downloadStatus.setRetryCounter(2);
            }
            return false;
         }

         // In PORT mode the server connects back only after RETR; accept blocks until it does.
         if(!usePasv)
         {
		   	if(debug)
		    	System.out.println("----Accepting...");
            dataSocket = serverSocket.accept();
            dataIn = new DataInputStream(dataSocket.getInputStream());
		   	if(debug)
		    	System.out.println("----Accepted!");
         }
         return true;
      }
      catch(IOException ioe)
      {
         closeConnections(true);
         return false;
      }
   }

   /**
    * Reads one FTP reply and returns its three-digit code. Multi-line replies ("220-...") are read
    * until a line with the same code and no dash. An unparsable code gives 500, and an IOException
    * gives 500 and closes every connection.
    */
   private int readReply(boolean ignReplies)
   {
      int code;

      try
      {
         // Four spaces are appended so substring(0, 3) and substring(3, 4) cannot throw on short
         // lines: "220" becomes "220    ", code 220, single line.
         String str = new String(controlIn.readLine().trim() + "    ");
      
 	      if(debug)
        	  System.out.println(str);
            
         try
         {
            code = Integer.parseInt(str.substring(0, 3));
            // With ignReplies true an error reply's text goes to the status display; with false
            // the reply is only returned.
            if(code >= 400 && ignReplies)
            {
               downloadStatus.setDownloadText(str);
            }
 
            boolean multi;
      
            // A dash in column four opens a multi-line reply.
            if(str.substring(3, 4).compareTo("-") == 0)
               multi = true;
            else
               multi = false;
      
            while(multi)
            {
               str = new String(controlIn.readLine().trim() + "    ");
			   		if(debug)
		    	      System.out.println(str);
               
               try
               {
                  // Lines with a different code are skipped, and lines without a numeric code keep
                  // the loop going.
                  if(code == Integer.parseInt(str.substring(0, 3)))
                  {
                     if(str.substring(3, 4).compareTo("-") == 0)
                        multi = true;
                     else
                        multi = false;
                  }
               }
               catch(NumberFormatException nfe)
               {
                  multi = true;
               }
            }
         }
         catch(NumberFormatException nfe3)
         {
            code = 500;
         }
 
      }
      catch(IOException ioe2)
      {
         code = 500;
         closeConnections(true);
      }
      return code;
   }


   /**
    * Reads the PASV reply, opens the data connection to the address it gives and returns the reply
    * code. It returns 500 without connecting when no port can be parsed. A parse or I/O failure
    * also returns 500 and closes every connection.
    */
   private int readPasvReply(boolean ignReplies)
   {
      int code;
      int hi = 0;
      int lo;

      try
      {
   		PrivilegeManager.enablePrivilege("TerminalEmulator");
   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return 500;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return 500;
      }


      try
      {
         // A typical reply is "227 Entering Passive Mode (10,0,0,7,19,137)."; only the text
         // between the parentheses is kept.
         String str = new String(controlIn.readLine().trim() + "    ");
 
         if(debug)
            System.out.println(str);
         
         try
         {
            code = Integer.parseInt(str.substring(0, 3));
            if(code >= 400 && ignReplies)
            {
               downloadStatus.setDownloadText(str);
            }
 
            boolean multi;
      
            if(str.substring(3, 4).compareTo("-") == 0)
               multi = true;
            else
               multi = false;
      
            // reply holds (h1,h2,h3,h4,p1,p2)
            if(str.indexOf('(') >= 0)
               str = new String(str.substring(str.indexOf('(') + 1));
            if(str.indexOf(')') >= 0)
               str = new String(str.substring(0, str.indexOf(')')));

 
            // The last two numbers form the port: 19 and 137 give 19 * 256 + 137 = 5001. What
            // remains is the address.
            if(str.lastIndexOf(',') >= 0)
            {
               String temp = new String(str.substring(str.lastIndexOf(',') + 1));
               str = new String(str.substring(0, str.lastIndexOf(',')));
               lo = Integer.parseInt(temp);
               if(str.lastIndexOf(',') >= 0)
               {
                  temp = new String(str.substring(str.lastIndexOf(',') + 1));
                  str = new String(str.substring(0, str.lastIndexOf(',')));
                  hi = Integer.parseInt(temp);
                  hi = hi * 256 + lo;
               }
            }
            else
               hi = 0;

            // With fewer than two numbers, or a computed port of 0, there is no usable port.
            if(hi == 0)
            {
               return 500;
            }   
 
            String addr = new String(str.replace(',', '.'));
      
            // Continuation lines are read only after the port is parsed; a non-numeric one throws
            // and ends with 500.
            while(multi)
            {
               str = new String(controlIn.readLine().trim() + "    ");
            
               if(debug)
                  System.out.println(str);
               
               if(code == Integer.parseInt(str.substring(0, 3)))
               {
                  if(str.substring(3, 4).compareTo("-") == 0)
                     multi = true;
                  else
                     multi = false;
               }
            }
 
		   	if(debug)
		    	System.out.println("----Connect To: " + addr + ":" + hi);
            // The data connection is opened here, before RETR is sent, as passive mode requires.
            dataSocket = new Socket(addr, hi, true);
            if(dataSocket == null)
             {
                downloadStatus.setDownloadText(GRText.ERR_CONNECT + host);
                return 500;
             }
            dataIn = new DataInputStream(dataSocket.getInputStream());
   
         }
         catch(NumberFormatException nfe3)
         {
            code = 500;
            closeConnections(true);
         }
 
      }
      catch(IOException ioe2)
      {
         code = 500;
         closeConnections(true);
      }
      return code;
   }

   /**
    * Reads the RETR reply, takes the file size from it when present, and files the total under
    * _Size for this item. Returns the reply code, or 500 after closing everything when the reply
    * cannot be read or parsed.
    */
   private int readRetrReply(IniFile iniFile)
   {
      int code;

      try
      {
   		PrivilegeManager.enablePrivilege("TerminalEmulator");
   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return 500;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return 500;
      }

      try
      {
         String str = new String(controlIn.readLine().trim() + "    ");
         
   		if(debug)
		      System.out.println(str);
         
         try
         {
            code = Integer.parseInt(str.substring(0, 3));
 
            boolean multi;
      
            if(str.substring(3, 4).compareTo("-") == 0)
               multi = true;
            else
               multi = false;
      
            // Upper-cased so "bytes" matches in any case.
            str = new String(str.toUpperCase());

            // take the file size from a "(... bytes)." reply
            if(str.indexOf("BYTES).") >= 0
               || str.indexOf("BYTES.)") >= 0)
            {
               // "150 Opening BINARY mode data connection for f.zip (12288 bytes)." becomes "12288
               // BYTES).", then "12288" after cutting and trimming. An unparsable size counts as
               // unknown (0).
               if(str.lastIndexOf('(') >= 0)
                  str = new String(str.substring(str.lastIndexOf('(') + 1));
               if(str.indexOf("BYTES).") >= 0)
                  str = new String(str.substring(0, str.indexOf("BYTES).")));
               if(str.indexOf("BYTES.)") >= 0)
                  str = new String(str.substring(0, str.indexOf("BYTES.)")));
               str = new String(str.trim());
               try
               {
                  contentLength = Long.parseLong(str);
               }
               catch(NumberFormatException nfe2)
               {
                  contentLength = 0L;
               }
 
					// When the stored total equals the reported size plus startByte, the server
					// reported only the bytes after REST. Example: stored 20480, startByte 8192,
					// reported 12288, so 20480 is used as the total.
					long oldLength = iniFile.readLong("_Size" + itemId, 0L);
				
					if(oldLength > 0 && oldLength == contentLength + startByte)
						this.contentLength = oldLength;
 
 
               // contentLength becomes the bytes left, e.g. 20480 - 8192 = 12288, and _Size keeps
               // the total.
               contentLength = contentLength - startByte;
               iniFile.writeItem("_Size" + itemId, Long.toString(contentLength + startByte));
            }
 
            // The rest of a multi-line reply is read; a non-numeric line throws and the reply
            // counts as 500.
            while(multi)
            {
               str = new String(controlIn.readLine().trim() + "    ");
            
               if(debug)
		            System.out.println(str);
               
               if(code == Integer.parseInt(str.substring(0, 3)))
               {
                  if(str.substring(3, 4).compareTo("-") == 0)
                     multi = true;
                  else
                     multi = false;
               }
            }
         }
         catch(NumberFormatException nfe3)
         {
            code = 500;
            closeConnections(true);
         }
 
      }
      catch(IOException ioe2)
      {
         code = 500;
         closeConnections(true);
      }
   
      return code;
   }

   /**
    * Sends the HTTP request and reads the status line and headers, leaving the shared stream at
    * the body's first byte. The status decides whether resuming works, and a Location header
    * restarts the whole preparation. Returns false with every connection closed on a parse or I/O
    * error.
    */
   private boolean transferHttp()
   {
 		File finalFile = new File(localFile);
      String str;
      int code = 0;
      boolean header = true;
      boolean byteRanges = false;

      try
      {
   		PrivilegeManager.enablePrivilege("TerminalEmulator");
   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return false;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return false;
      }

      IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");

      // HTTP carries the body on the control connection, so run reads it through the same stream.
      dataIn = controlIn;
      try
      {
         // buildRequest also sets startByte: unchanged for HTTP/1.1, 0 for HTTP/1.0.
         String request = buildRequest(startByte, useHttp10);
         controlOut.writeBytes(request);

         if(debug)
            System.out.println(hideCredentials(request));
         
         downloadStatus.setDownloadText(GRText.STAT_WAITING);
         // End of stream before the blank line makes readLine return null; the resulting
         // NullPointerException reaches startTransfer's handler.
         do
         {
            str = controlIn.readLine().trim();
            
            if(debug)
               System.out.println(str);
            
            if(header)
            {
               downloadStatus.setDownloadText(GRText.STAT_PROCESSING);
               header = false;
               String name;
               String value;
               // "HTTP/1.1 206 Partial Content" gives 206. A status line without a reason phrase,
               // such as "HTTP/1.1 200", is trimmed to a single space and leaves the code at 0.
               int space = str.indexOf(' ');
               if(space > 0)
               {
                  name = new String(str.substring(0, space + 1));
                  value = new String(str.substring(space + 1));
                  if(name.indexOf("HTTP") == 0)
                  {
                     space = value.indexOf(' ');
                     if (space > 0)
                     {
                        code = Integer.parseInt(new String(value.substring(0, space)));
                     }
                  }
               }
               // 200 means the Range was ignored and the whole file follows. With alternates and a
               // partial file this alternate is dropped for a quick retry; otherwise the download
               // restarts at byte 0.
               if(code == 200)
               {
               		if(hasAlternates && startByte > 0L)
               		{
               			deleteAltEntry(m_strURL);

                        downloadStatus.setRetryText(GRText.STAT_RETRY_RESUME);
                        downloadStatus.setRetryCounter(2);
                        return false;
               		}
               		else
               		{
               			// run will then write from offset 0, overwriting the old partial file from
               			// its start.
               			startByte = 0L;
	                  resuming = false;
   
                     iniFile.writeItem("_Resume" + itemId, "No"); 
               		}
               }
               else if(code == 206)
               {
                  // 206 means the server honoured the Range, so the body continues at startByte.
                  resuming = true;

                  iniFile.writeItem("_Resume" + itemId, "YES");
               }
               else if(code >= 400 && code <= 500 && useHttp10)
               {
                  // An error reply to the HTTP/1.0 retry is final: its status line is shown and,
                  // with alternates, this one is dropped.
                  downloadStatus.setDownloadText(str);
                  if(hasAlternates)
                  {
               			deleteAltEntry(m_strURL);

                     downloadStatus.setRetryText(GRText.STAT_RETRY_ERROR);
                     downloadStatus.setRetryCounter(2);
                  }
                  return false;
               }
               else if(code >= 400 && code <= 500)
               {
                  // retry once with a plain HTTP/1.0 request
                  useHttp10 = true;
                  // The HTTP/1.1 error case reconnects and repeats the request as HTTP/1.0, which
                  // restarts the download from byte 0.
                  closeConnections(true);
                  return startTransfer();
               }
            }
            else
            {
               String name;
               String value;
               // Header names are compared case-sensitively with their colon, e.g.
               // "Content-Length:".
               int colon = str.indexOf(':');
               if(colon > 0)
               {
                  name = new String(str.substring(0, colon + 1).trim());
                  value = new String(str.substring(colon + 1).trim());
               }
               else
               {
                  name = new String("");
                  value = new String("");
               }
               if(name.compareTo("Content-Length:") == 0)
               {
                  try
                  {
                     contentLength = Long.parseLong(value);

                     // _Size stores the whole file's size, the body length plus startByte: 12288 +
                     // 8192 = 20480.
                     iniFile.writeItem("_Size" + itemId, Long.toString(contentLength + startByte));
                  }
                  catch(NumberFormatException nfe)
                  {
                     contentLength = 0L;
                  }
               }
               else if(name.compareTo("Location:") == 0)
               {
                  // A Location header redirects: the connection is dropped, the target is
                  // remembered for this item, and preparation runs again on the new URL with the
                  // same file and no alternates.
                  closeConnections(true);
                  forcedFileName = new String(localFile);

                  iniFile.writeItem("_RedirectsTo" + itemId, value);

                  // A relative Location value has no known scheme, so prepareUrl rejects it as an
                  // unknown protocol.
                  prepareUrl(value, "", "", "", defaultFileName);
                  downloadStatus.setURL(m_strURL);
                  return startTransfer();
               }
               else if(name.compareTo("Content-Type:") == 0)
               {
                  // A multipart byteranges reply wraps the body in parts; run limits writing to
                  // contentLength.
                  if(value.indexOf("multipart") != -1
                     && value.indexOf("byterange") != -1)
                  {
                     byteRanges = true;
                     multipart = true;
                  }
               }
               else if(name.compareTo("Content-Range:") == 0
                  && contentLength == 0)
               {
                  // Used only when no Content-Length was seen. substring(6) skips "bytes ": "bytes
                  // 8192-20479/20480" gives start 8192 and end 20479.
                  value = new String(value.substring(6).trim());
                  String temp2 = new String("");
                  if(value.indexOf('/') != -1)
                     value = new String(value.substring(0,
                        value.indexOf('/')).trim());
                  if(value.indexOf('-') != -1)
                  {
                     temp2 = new String(value.substring(value.indexOf('-')
                        + 1).trim());
                     value = new String(value.substring(0,
                        value.indexOf('-')).trim());
                  }
                  if(value.compareTo("") != 0 && temp2.compareTo("") != 0)
                  {
                     try
                     {
                        // 20479 - 8192 + 1 = 12288 bytes in this range.
                        contentLength = Long.parseLong(temp2)
                           - Long.parseLong(value) + 1;

                        iniFile.writeItem("_Size" + itemId, Long.toString(contentLength + startByte));
                     }
                     catch(NumberFormatException nfe)
                     {
                        contentLength = 0L;
                     }
                  }
               }
            }
            // a multipart reply goes on past its first blank line
            if(byteRanges && str.compareTo("") == 0)
            {
               byteRanges = false;
               str = new String("!");
            }
         } while(str.compareTo("") != 0);
         // The blank line ending the headers was read, so the next byte from dataIn is body data.
         return true;
      }
      catch(NumberFormatException nfe2)
      {
         closeConnections(true);
         return false;
      }
      catch(IOException ioe2)
      {
         closeConnections(true);
         return false;
      }
   }

   /**
    * Masks the credentials of the authorization headers for debug output.
    */
   private String hideCredentials(String request)
   {
      // Also matches inside "Proxy-Authorization: Basic ", so both credential lines are masked.
      // Each value up to its CRLF becomes "****", and the search resumes after the marker so
      // replaced text is not matched again.
      String marker = "Authorization: Basic ";
      int pos = request.indexOf(marker);
      while(pos >= 0)
      {
         int start = pos + marker.length();
         int end = request.indexOf("\r\n", start);
         if(end < 0)
            end = request.length();
         request = request.substring(0, start) + "****" + request.substring(end);
         pos = request.indexOf(marker, start);
      }
      return request;
   }

	/**
	 * The url argument only guards the original URL; the entry removed is always this item's
	 * alternate slot altIndex.
	 */
	private void deleteAltEntry(String url)
	{
	 	if(url.equals(originalUrl))
			return;
			
   	IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");
      iniFile.deleteItem("_Alt" + itemId + "_" + altIndex);
	}

   /**
    * Starts the copy thread; call after startTransfer returns true. Does nothing after an error or
    * while a thread is already running.
    */
   public void transferData()
   {
      if(hasError)
         return;

		if(debug)
		{
     		System.out.println("----------------------------------------------");
     		System.out.println("----GetRight for Java");
     		System.out.println("----Copyright (c) 1997 Example Vendor Corp.");
     		System.out.println("----------------------------------------------");
		}

      if(thread == null)
      {
         thread = new Thread(this);
         thread.start();
      }
   }

   /**
    * Closes every connection and force-stops a running copy thread with Thread.stop.
    */
   public void stopTransfer()
   {
     closeConnections(true);
   }

   /**
    * Marks the stop as the user's so run shows no error or retry countdown.
    */
   public void stopTransferUser()
   {
      stopRequested = true;
      stopTransfer();
   }

   /**
    * Builds the full HTTP request text ending with a blank line, and sets startByte as a side
    * effect.
    */
   private String buildRequest(long fromByte, boolean forceHttp10)
   {
      String request;

      if (!forceHttp10) {
          /**
           * Ask the server for parts of the file.
           */
          this.startByte = fromByte;
          
          // Through a proxy the request line carries the whole URL; otherwise only the path.
          String reqString = new String("");
   
          if(useProxy)
            reqString = "GET " + m_strURL + " HTTP/1.1\r\n";
          else
            reqString = "GET " + path + " HTTP/1.1\r\n";
        
          // HTTP/1.1 asks for the rest of the file from the offset, e.g. "Range: bytes=8192-",
          // even when the offset is 0.
          request = reqString
          + "Host: " + host + "\r\n"
          + "Range: bytes=" + fromByte + "-\r\n";
      } else {
          /**
           * If we received an old protocol error from the server, set the
           * byte start to 0 and use HTTP/1.0.
           */
          this.startByte = 0;
   
          // HTTP/1.0 sends no Host or Range, and startByte is 0, so the whole file is fetched
          // again.
          if(useProxy)
            request = "GET " + m_strURL + " HTTP/1.0\r\n";
          else
            request = "GET " + path + " HTTP/1.0\r\n";
      
      }

      request += "User-Agent: "+ GRText.APP_NAME +"/" + GRText.APP_VERSION + "\r\n"
         + "Accept: *.*, */*\r\n";

      // Basic authorization is sent only when both user name and password came from the URL.
      if(userName != null && password != null)
      {
         request += "Authorization: Basic "
            + MyUtil.toBase64(userName + ":" + password)
            + "\r\n";
      }

		// Proxy credentials are read from the ini file in prepareUrl only when proxy login is
		// enabled.
		if(useProxy && proxyLogin && proxyUser != null && proxyPass != null)
      {
         request += "Proxy-Authorization: Basic "
            + MyUtil.toBase64(proxyUser + ":" + proxyPass)
            + "\r\n";
      }

      // The blank line ends the request headers.
      request += "\r\n";    
                  
      return request;
   }
 
   /**
    * Open a local file.
    */
   private boolean openLocalFile() {
      try
      {
         // "rw" creates a missing file and keeps an existing one's contents, so resumed bytes land
         // after the kept part.
         outFile = new RandomAccessFile(localFile,"rw");
         // On a reopen during the copy this continues exactly where the last write ended.
         if (startByte + bytesReceived > 0L) {
            outFile.seek(startByte + bytesReceived);
         }
         return true;
      }
      catch (java.io.IOException ioe)
      {
         // For a fresh download the stored target is forgotten, so the next prepareUrl asks for a
         // file name again.
         if(startByte == 0L)
         {
            IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");                  
            iniFile.deleteItem("_File" + itemId);
         }
         downloadStatus.setDownloadText(GRText.ERR_OPEN_FILE);
         hasError = true;
         m_fDone = false;
         m_fPaused = true;

         closeConnections(true);
         return false;
      }
   }
   
 
   /**
    * Thread body: opens the file, copies dataIn into it in blocks of up to 4096 bytes, and decides
    * the outcome. A short stream with a known length schedules a retry. A completed download
    * clears its ini entries, fixes the file type, logs and runs the configured virus checker.
    */
   public void run()
   {
      boolean ioError = false;

		// Read block size, matching the 4096-byte rounding of startByte.
		int incSize = 4096;
		long len = 0L;
		long lastTime = System.currentTimeMillis();
      byte[] smallBuff = new byte[incSize];

      try
      {
   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   		PrivilegeManager.enablePrivilege("TerminalEmulator");
   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      catch(ForbiddenTargetException ftarget)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return;
      }
      catch(Exception secExc)
      {
      	downloadStatus.setDownloadText(GRText.ERR_SECURE_ERROR);
         hasError = true;
         return;
      }

      IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");


	   if(debug)
	    System.out.println("----Data...");
             
      // A file that cannot be opened ends the thread; openLocalFile has already set the error and
      // paused.
      if(!openLocalFile()) {
         thread = null;
         closeConnections(false);
         return;
      }

      try
      {
         boolean started = false;

         downloadStatus.setURL(m_strURL);
         
         // The loop ends at end of stream (read returns -1), on pause, or when closeConnections
         // nulls outFile or thread from another thread.
         while(len >= 0L && !m_fPaused && outFile != null && thread != null)
         {
            if(thread != null)
		         Thread.yield();

				len = dataIn.read(smallBuff, 0, incSize);

            // do not write past the end of a multipart range
            if(len > 0L && multipart && bytesReceived + len > contentLength)
            {
               // Caps a read at the range end: with contentLength 12288 and bytesReceived 10240, a
               // 4096-byte read is cut to 2048.
               len = contentLength - bytesReceived;
               if(len < 0L)
                  len = 1L;
            }
            if(len > 0L)
            {
			if(thread != null)
               Thread.yield();
        
			if(outFile != null)
                  outFile.write(smallBuff, 0, (int)len);

                // Counted after the write so openLocalFile's offset never includes unwritten
                // bytes.
                bytesReceived += len;

					// reopen the output file every 20 seconds
					if((System.currentTimeMillis() - lastTime) > (20L * 1000L))
					{
						// Every 20 seconds the file is closed and reopened at startByte +
						// bytesReceived, the same offset it had.
						outFile.close();

		             if(thread != null)
      				   Thread.yield();

						if(!openLocalFile()) {
         				thread = null;
         				closeConnections(false);
                     return;
                  }
                  lastTime = System.currentTimeMillis();
               }


					// Runs once per session on the first data: the log gets "Started@" and the
					// offset, and _ResumeNum is incremented (the first start stores 0, from a
					// default of -1).
					if(!started)
					{
				   	if(debug)
					   	System.out.println("----Data!");
						
						started = true;
								
						writeLog("Started@" + startByte);

   					iniFile.writeItem("_ResumeNum" + itemId,
      					Long.toString(iniFile.readLong("_ResumeNum" + itemId, -1) + 1L));
					}
            }
         }

        outFile.close();

        outFile = null;
      }
      catch(IOException ioe)
      {
         // A read error with enough bytes in hand is ignored, and the download counts as complete
         // below.
         if(contentLength <= 0L || bytesReceived < contentLength)
         {
		 		if(debug)
               System.out.println("----Run::ioe!");

            // a stop closes the connection under the read; the stop's caller tells the user why
            if(!stopRequested)
               downloadStatus.setDownloadText(GRText.ERR_DOWNLOAD);
            m_fDone = false;
            m_fPaused = true;
            ioError = true;
         }
      }
      catch(NullPointerException npe)
      {
         // Occurs when closeConnections on another thread nulls the streams while the loop is
         // using them; treated like an interrupted read.
         if(contentLength <= 0L || bytesReceived < contentLength)
         {
		 		if(debug)
               System.out.println("----Run::npe!");

            m_fDone = false;
            m_fPaused = true;
            ioError = true;
         }
      }
      // cleared first, so that a callback below stopping the transfer does not stop this thread
      thread = null;

      // A clean end of stream short of the expected length is a dropped connection. A pause or
      // stop that ends the loop early also lands here when the length is known. Retry counter is 2
      // with alternates, else 15.
      if(contentLength > 0L && bytesReceived < contentLength && !ioError)
      {
         if (!stopRequested) {
            downloadStatus.setRetryText(GRText.STAT_RETRY_DISCONNECT);
            downloadStatus.setRetryCounter(hasAlternates ? 2 : 15);
         }
         m_fDone = false;
         m_fPaused = true;
      }
      else if(!ioError)
      {
         // Finished: the expected length was reached, or the length was unknown and the stream
         // ended cleanly.
         m_fDone = true;

         // Removes every ini entry for this download, so the same URL later starts as a new
         // download.
         iniFile.deleteAllForURL(originalUrl, false);

         OSPort.fixFileType(localFile);

         writeLog("Finished");
         
         // run the configured virus checker on the downloaded file
         try
         {
         	// _Virus holds a command line; the first token containing "%1" gets the local path in
         	// its place. "scan /q %1" runs scan with "/q" and the path. Without "%1" the path is
         	// appended as the last argument, which is why the array has one spare slot.
         	String vir = new String(iniFile.readItem("_Virus"));
         	if(!vir.equals(""))
         	{
         		PrivilegeManager.enablePrivilege("UniversalExecAccess");   		

         		StringTokenizer st = new StringTokenizer(vir);
         		if(st.countTokens() > 0)
         		{
         			String[] parts = new String[st.countTokens() + 1];
         			int n = 0;
         			boolean placed = false;
         			while(st.hasMoreTokens())
         			{
         				String token = st.nextToken();
         				int mark = token.indexOf("%1");
         				if(!placed && mark >= 0)
         				{
         					token = token.substring(0, mark) + localFile
         						+ token.substring(mark + 2);
         					placed = true;
         				}
         				parts[n++] = token;
         			}
         			if(!placed)
         				parts[n++] = localFile;

         			String[] cmd = new String[n];
         			System.arraycopy(parts, 0, cmd, 0, n);
         			
        				// The checker is started and not waited for; every failure here is
        				// ignored.
        				Runtime.getRuntime().exec(cmd);
         		}
         	}
         }
         catch(ForbiddenTargetException accessExc)
         {
         }
         catch(IOException ioExc)
         {
         }
         catch(Exception exc)
         {
         }
      }

      // thread is already null, so this only closes the file and sockets, without stopping the
      // current thread.
      closeConnections(false);
   }

   /**
    * Appends one line per event to the configured log file. Nothing happens without a log file
    * name or file privilege, and write errors are ignored.
    */
   private void writeLog(String type)
   {
      if(logFile == null)
         return;
      
      if(logFile.equals(""))
        return;
      
      try
      {
         PrivilegeManager.enablePrivilege("UniversalFileAccess");
      }
      catch(ForbiddenTargetException ftarget)
      {
         return;
      }
      catch(Exception secExc)
      {
         return;
      }
      
      try
      {
         File file = new File(logFile);
         RandomAccessFile outFile = new RandomAccessFile(file, "rw");
         outFile.seek(file.length());
         // Line format: local date, the event between dashes, the requested URL and the local
         // file, ended by CRLF.
         outFile.writeBytes(new Date().toLocaleString()
            + "  -" + type + "-  "
            + m_strURL
            + "  to  " 
            + localFile + "\r\n");
         outFile.close();
      }
      catch(IOException ioe)
      {
      }
   }
   
   public String getLocalFile()
   {
      return new String(localFile);
   }

   public long getStart()
   {
      return startByte;
   }

   public boolean isPaused()
   {
      // An error counts as paused so callers stop waiting on the download.
      return m_fPaused || hasError;
   }

   public boolean isResuming()
   {
      return resuming;
   }

   public boolean isDone()
   {
      return m_fDone;
   }

   public boolean isError()
   {
      return hasError;
   }

   public boolean isValidItemName(String name)
   {
      if(name.toUpperCase().equals("GETIT.BIN"))
         return false;
      
      return true;
   }

   /**
    * Counts only this session; the bytes on disk are getStart() + getGotten().
    */
   public long getGotten()
   {
      return bytesReceived;
   }

   /**
    * Bytes expected in this session, 0 when unknown.
    */
   public long getContentLength()
   {
      return contentLength;
   }

   /**
    * Shared teardown used by stops, failures and the end of run. It stops or detaches the copy
    * thread, closes the file and all three sockets, and drops every stream, so the next
    * startTransfer reconnects.
    */
   private void closeConnections(boolean forceStop)
   {
      if(thread != null)
      {
      	// forceStop kills a running copy thread with Thread.stop; run calls this with false after
      	// clearing thread, so it never stops itself.
      	if(forceStop)
      		thread.stop();
         thread = null;
      }

      if(outFile != null)
      {
      	// The field is nulled before closing so the copy loop sees no file and ends.
      	RandomAccessFile outFile = this.outFile;
      	this.outFile = null;
      	
      	try {
      	outFile.close();
      	}
      	catch(IOException ioe) {
      	}
      }

      // Close errors are ignored; the fields are nulled below either way.
      try {
         if(controlSocket != null)
            controlSocket.close();
         if(dataSocket != null)
            dataSocket.close();
         if(serverSocket != null)
            serverSocket.close();
      }
      catch(IOException ioe) {
      }

      dataIn = null;
      controlSocket = null;
      dataSocket = null;
      serverSocket = null;
      controlIn = null;
      controlOut = null;
      // Every teardown leaves the download paused; startTransfer clears this on the next attempt.
      m_fPaused = true;
   }
}
