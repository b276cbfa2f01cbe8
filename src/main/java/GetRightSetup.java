/*
 * Settings editor applet with two tabs, General and Proxy, that reads its values from an ini file
 * through IniFile and writes them back there when Save is pressed. init builds every control at
 * fixed coordinates, and start then sets up the image buttons and starts the timer. The first
 * timer event calls loadSettings, which asks the browser for file and property privileges, fills
 * the controls and sets the shared loaded flag. Until that flag is set, the checkbox handlers and
 * onHelp do nothing. handleEvent routes each control's ACTION_EVENT to its handler, and the
 * standalone flag decides whether the browser-program row is shown.
 */
import java.applet.Applet;
import java.awt.AWTError;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

import symantec.itools.awt.KeyPressManagerPanel;
import symantec.itools.awt.TabPanel;
import symantec.itools.awt.shape.HorizontalLine;
import symantec.itools.lang.OS;
import symantec.itools.util.Timer;

public class GetRightSetup extends Applet implements ConfirmPromptReturn {
	private String ruleTop = "**********************************************************************";
	private String copyrightNotice = "GetRight for Java and all components, including this file, are";
	private String copyrightOwner = "  Copyright (c) 1997 Sample Vendor Co.";
	private String rightsReserved = "  All Rights Reserved.";
	private String licenseText1 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
	private String licenseText2 = "this software to a human perceivable form. You may not modify, rent or ";
	private String licenseText3 = "resell for profit this software, or create derivative works based upon ";
	private String licenseText4 = "this software.";
	private String ruleBottom = "**********************************************************************";


	/**
	 * Set to true only at the end of a successful loadSettings. The proxy checkbox handlers and
	 * onHelp return early while it is false, so if the privilege request is refused they stay
	 * inactive for the whole session.
	 */
	private boolean loaded = false;
	/**
	 * Makes sure loadSettings runs at most once, even if another timer event arrives or start runs
	 * again and restarts the timer.
	 */
	private boolean timerExpired = false;
	/**
	 * True only when the applet is built through main. When false, init hides the browser-program
	 * row, and both dialogs receive the flag and its negation as constructor arguments.
	 */
	private boolean standalone = false;

	Button saveButton;
	TabPanel tabPanel;
	KeyPressManagerPanel generalPanel;
	TextField emailField;
	Label emailLabel;
	Label logLabel;
	Label virusLabel;
	Label browserLabel;
	TextField logField;
	Button logBrowseButton;
	Button logClearButton;
	TextField virusField;
	Button virusClearButton;
	Button virusBrowseButton;
	Checkbox debugCheck;
	TextField browserField;
	Button browserClearButton;
	Button browserBrowseButton;
	HorizontalLine generalLine;
	KeyPressManagerPanel proxyPanel;
	Checkbox useProxyCheck;
	TextField httpProxyField;
	TextField httpPortField;
	TextField ftpProxyField;
	TextField ftpPortField;
	Label ftpColonLabel;
	Checkbox httpOnlyCheck;
	Label proxyServersLabel;
	Label httpColonLabel;
	Label portLabel;
	HorizontalLine proxyLine1;
	Label ftpLabel;
	Label httpLabel;
	HorizontalLine proxyLine2;
	Label httpAuthLabel;
	Label ftpAuthLabel;
	TextField httpUserField;
	TextField ftpUserField;
	TextField httpPassField;
	TextField ftpPassField;
	Label userLabel;
	Label passLabel;
	Checkbox proxyLoginCheck;
	Checkbox pasvCheck;
	Timer timer;
	CoolImageButton logoButton;
	Checkbox liveHelpCheck;
	CoolImageButton aboutButton;

	//Construct the applet
	public GetRightSetup() {
	}

	/**
	 * Used by main to mark the applet as running in its own window rather than inside a browser
	 * page.
	 */
	public GetRightSetup(boolean standalone) {
		this.standalone = standalone;
	}

	//Main method
	public static void main(String[] args) {
		GetRightSetup applet = new GetRightSetup(true);
		// The frame receives the applet instance and a window size of 310 by 424, which is taller
		// than the 310 by 401 that init sets for the applet itself.
		new GetRightSetupFrame(applet, 310, 424);
	}

   /**
    * Climbs the parent chain to the nearest Frame so the About dialog has an owner. If the applet
    * has no Frame ancestor, a new unshown Frame is used instead.
    */
   void showAbout(Event e) {
       Frame f=null;
       Component c = this;
       do {
          c = c.getParent();
       }
       while ((c!=null) && !(c instanceof Frame));
       if (c==null) {
          c=new Frame();
       }
       f=(Frame)c;
       
       AboutDialog ad = new AboutDialog(f, !standalone, this, standalone);

       ad.show();
   }


   // Settings are loaded once, on the first timer tick
   void onTimer(Event e) {
	// The first tick triggers the load, and timer.stop below runs on every tick, so the timer goes
	// quiet after its first event.
	System.out.println("timer()");
	if (!timerExpired) {
		timerExpired = true;
	   	loadSettings();
	}
	timer.stop();
}

   public void returnConfirm(boolean okConfirmed) {
    }

   /**
    * Returns the nearest Frame ancestor of the applet, or a new unattached Frame when the chain
    * ends in null. Because of that fallback, every dialog and cursor change in this class always
    * gets a non-null Frame.
    */
   public Frame thisFrame() {

      Component c = this;
      if (c instanceof Frame) {
         return (Frame) c;
      }
      
      do {
         c = c.getParent();
         if ((c!=null) && (c instanceof Frame)) {
            return (Frame) c;
         }
      }
      while (c!=null);

      if (c==null) {
         c=new Frame();
      }
      return (Frame) c;
   }

   /**
    * Shows msg in a ConfirmPrompt that has only an OK button. The prompt is owned by thisFrame and
    * gets this applet as its ConfirmPromptReturn.
    */
   void showMessage(String msg) {
		Frame f = thisFrame();
       ConfirmPrompt cp = new ConfirmPrompt(f, !standalone, this, standalone);
       cp.setMessage(msg);
       cp.justOK();
       cp.show();
	}
	
	
   	/**
   	 * True when the whole string parses as a long. For example, "8080" passes, while "80a", "8 0"
   	 * and "" fail because parseLong throws NumberFormatException on them.
   	 */
   	private boolean isNumber(String test) {
		try {
			Long.parseLong(test);
		}
		catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	void browseVirus(Event e) {
	   boolean denied = false;
		try {
			// Netscape's PrivilegeManager must grant file access and property reads before the
			// FileDialog and System.getProperty calls below. If either grant fails, with
			// ForbiddenTargetException or any other exception, the method returns silently and the
			// field is left as it was.
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		}
		catch (ForbiddenTargetException fte) {
			denied=true;
		}
		catch (Exception fte) {
			denied=true;
		}
		if (denied) return;

		try {
		 Frame f = thisFrame();
		 FileDialog fd = new FileDialog(f, GRSetupText.TXT_VIRUSFILE, FileDialog.LOAD);
		 String s = new String(virusField.getText());

		 // Splits the current value at the last separator so the dialog opens where the file
		 // already is. For example, "/opt/scan/run" with "/" gives directory "/opt/scan" and file
		 // "run". A value with no separator, including an empty field, starts the dialog in
		 // user.home instead.
		 if (s.lastIndexOf(System.getProperty("file.separator"))>=0) {
			 fd.setDirectory(s.substring(0, s.lastIndexOf(System.getProperty("file.separator"))));
			 fd.setFile(s.substring(s.lastIndexOf(System.getProperty("file.separator"))+1));
		 }
		 else {
			 fd.setDirectory(System.getProperty("user.home"));
		 }
		 fd.show();
		 // A null file name means the dialog was cancelled, so the field keeps its old text.
		 if (fd.getFile()==null) {
			 return;
		 }
		 else s = new String(fd.getDirectory()+fd.getFile());
		 // Cuts off everything from the last ".*.*" onward, so "/opt/scan/run.*.*" becomes
		 // "/opt/scan/run".
		 if (s.lastIndexOf(".*.*")>=0)
			 s = new String(s.substring(0,s.lastIndexOf(".*.*")));

		 virusField.setText(s);
		}
		catch (AWTError awe) {
			// Return quietly
			return;
		}
		
	}

	/**
	 * Clearing a field only empties the text box. The ini file changes only on the next save,
	 * which then writes an empty value.
	 */
	void clearBrowser(Event event) {
		browserField.setText("");
	}

	void clearVirus(Event event) {
		virusField.setText("");
	}

	void clearLog(Event event) {
		logField.setText("");
	}

	/**
	 * Uses the same privilege, path-splitting and ".*.*" steps as browseVirus. The dialog opens in
	 * SAVE mode, so a log file that does not exist yet can be chosen.
	 */
	void browseLog(Event e) {

		boolean denied = false;
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		}
		catch (ForbiddenTargetException fte) {
			denied=true;
		}
		catch (Exception fte) {
			denied=true;
		}
		if (denied) return;

		try {
			Frame f = thisFrame();
			FileDialog fd = new FileDialog(f, GRSetupText.TXT_LOGFILE, FileDialog.SAVE);
			String s = new String(logField.getText());
		   
			if (s.lastIndexOf(System.getProperty("file.separator"))>=0) {
				fd.setDirectory(s.substring(0, s.lastIndexOf(System.getProperty("file.separator"))));
				fd.setFile(s.substring(s.lastIndexOf(System.getProperty("file.separator"))+1));
			}
			else {
				fd.setDirectory(System.getProperty("user.home"));
			}
			fd.show();
			if (fd.getFile()==null) {
				return;
			}
			else s = new String(fd.getDirectory()+fd.getFile());
			if (s.lastIndexOf(".*.*")>=0)
				s = new String(s.substring(0,s.lastIndexOf(".*.*")));

			logField.setText(s);
		}
		catch (AWTError awe) {
			// Return quietly
			return;
		}
		
	}

	/**
	 * Same flow as browseVirus, but fills the browser-program field, which is visible only in
	 * standalone mode.
	 */
	void browseBrowser(Event e) {
	   boolean denied = false;
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		}
		catch (ForbiddenTargetException fte) {
			denied=true;
		}
		catch (Exception fte) {
			denied=true;
		}
		if (denied) return;

		try {
		 Frame f = thisFrame();
		 FileDialog fd = new FileDialog(f, GRSetupText.TXT_BROWSER, FileDialog.LOAD);
		 String s = new String(browserField.getText());

		 if (s.lastIndexOf(System.getProperty("file.separator"))>=0) {
			 fd.setDirectory(s.substring(0, s.lastIndexOf(System.getProperty("file.separator"))));
			 fd.setFile(s.substring(s.lastIndexOf(System.getProperty("file.separator"))+1));
		 }
		 else {
			 fd.setDirectory(System.getProperty("user.home"));
		 }
		 fd.show();
		 if (fd.getFile()==null) {
			 return;
		 }
		 else s = new String(fd.getDirectory()+fd.getFile());
		 if (s.lastIndexOf(".*.*")>=0)
			 s = new String(s.substring(0,s.lastIndexOf(".*.*")));

		 browserField.setText(s);
		}
		catch (AWTError awe) {
			// Return quietly
			return;
		}
		
	}

	/**
	 * Validation runs before any privilege request or file write. The first failing check switches
	 * to tab index 1, the Proxy tab, focuses the bad field, shows a message and returns, so
	 * nothing is saved. The checks run only when useProxyCheck is ticked, and the FTP checks are
	 * skipped when httpOnlyCheck is ticked. Empty text is tested before isNumber, so an empty port
	 * gets the "enter value" message rather than the "invalid number" one.
	 */
	void save(Event event) {
		if (useProxyCheck.getState()) {
			if (httpProxyField.getText().equals("")) {
				tabPanel.setCurrentPanelNdx(1);
				httpProxyField.requestFocus();
				showMessage(GRSetupText.ERR_ENTER_VALUE + "HTTP Proxy Server");
				return;
			}
			if (httpPortField.getText().equals("")) {
				tabPanel.setCurrentPanelNdx(1);
				httpPortField.requestFocus();
				showMessage(GRSetupText.ERR_ENTER_VALUE + "HTTP Proxy Port");
				return;
			}
			if (!(isNumber(httpPortField.getText()))) {
				tabPanel.setCurrentPanelNdx(1);
				httpPortField.requestFocus();
				showMessage(GRSetupText.ERR_INVALID_VALUE_NUM + "HTTP Proxy Port");
				return;
			}
			if ((!httpOnlyCheck.getState()) && (ftpProxyField.getText().equals(""))) {
				tabPanel.setCurrentPanelNdx(1);
				ftpProxyField.requestFocus();
				showMessage(GRSetupText.ERR_ENTER_VALUE +  "FTP Proxy Server");
				return;
			}
			if ((!httpOnlyCheck.getState()) && (ftpPortField.getText().equals(""))) {
				tabPanel.setCurrentPanelNdx(1);
				ftpPortField.requestFocus();
				showMessage(GRSetupText.ERR_ENTER_VALUE +  "FTP Proxy Port");
				return;
			}
			if ((!httpOnlyCheck.getState()) && (!(isNumber(ftpPortField.getText())))) {
				tabPanel.setCurrentPanelNdx(1);
				ftpPortField.requestFocus();
				showMessage(GRSetupText.ERR_INVALID_VALUE_NUM + "FTP Proxy Port");
				return;
			}
		
		}
	   // Same privilege step as the browse methods. A refusal returns silently after validation
	   // has already passed, so nothing is written.
	   boolean denied = false;
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		}
		catch (ForbiddenTargetException fte) {
			denied=true;
		}
		catch (Exception fte) {
			denied=true;
		}
		if (denied) return;

	   IniFile iniFile;
		// Save is disabled and the wait cursor is shown while the ini file is written, and both
		// are restored at the end.
		saveButton.enable(false);
	   Frame cursorFrame = thisFrame();
	   if (cursorFrame!=null) {
		   cursorFrame.setCursor(Frame.WAIT_CURSOR);
	   }
	   iniFile = new IniFile(GRText.INI_NAME+".ini");

	   // Checkboxes are stored as "Y" or "N", and text fields are stored as raw text even when the
	   // proxy settings are switched off. Each key here must match the key read in loadSettings,
	   // or the value will not come back on the next load.
	   iniFile.writeItem("_LiveHelp", (liveHelpCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_UseProxy", (useProxyCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_AlwaysPASV", (pasvCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_Debug", (debugCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_UseOnlyHttp", (httpOnlyCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_ProxyLogin", (proxyLoginCheck.getState()?"Y":"N"), false);
	   iniFile.writeItem("_HttpSvr", httpProxyField.getText(), false);
	   iniFile.writeItem("_FtpSvr", ftpProxyField.getText(), false);
	   iniFile.writeItem("_HttpPort", httpPortField.getText(), false);
	   iniFile.writeItem("_FtpPort", ftpPortField.getText(), false);
	   iniFile.writeItem("_LogFile", logField.getText(), false);
	   iniFile.writeItem("_Email", emailField.getText(), false);
	   iniFile.writeItem("_Virus", virusField.getText(), false);
	   iniFile.writeItem("_Browser", browserField.getText(), false);
	   iniFile.writeItem("_HttpProxyUser", httpUserField.getText(), false);
	   iniFile.writeItem("_HttpProxyPass", httpPassField.getText(), false);
	   iniFile.writeItem("_FtpProxyUser", ftpUserField.getText(), false);
	   iniFile.writeItem("_FtpProxyPass", ftpPassField.getText(), false);
	   // This is the only writeItem call whose third argument is true, and it comes after all
	   // eighteen item writes, each of which passes false.
	   iniFile.writeItem(null, null, true);

	   saveButton.enable(true);
	   if (cursorFrame!=null) {
		   cursorFrame.setCursor(Frame.DEFAULT_CURSOR);
	   }
	}

	/**
	 * Called for the checkbox's ACTION_EVENT. Before loading finishes it is ignored, so the
	 * editable states set by updateProxyFields are applied only after real values are in place.
	 */
	void onUseProxyChanged(Event event) {
	if (!loaded) return;
	   updateProxyFields();
	}

	void onHttpOnlyChanged(Event event) {
	if (!loaded) return;
	   updateProxyFields();
	}

	void onProxyLoginChanged(Event event) {
	if (!loaded) return;
	   updateProxyFields();
	}

	/**
	 * Works out which proxy controls can be edited from the three checkboxes. For example, with
	 * use-proxy on, HTTP-only on and login on, the HTTP server, port, user and password are
	 * editable, while all FTP fields are locked. With use-proxy off, every field is locked and the
	 * HTTP-only and login checkboxes are disabled.
	 */
	void updateProxyFields() {
		httpOnlyCheck.enable(useProxyCheck.getState());
	   httpProxyField.setEditable(useProxyCheck.getState());
	   httpPortField.setEditable(useProxyCheck.getState());
		proxyLoginCheck.enable(useProxyCheck.getState());
	   ftpProxyField.setEditable(!(httpOnlyCheck.getState()) && useProxyCheck.getState());
	   ftpPortField.setEditable(!(httpOnlyCheck.getState()) && useProxyCheck.getState());
	   httpUserField.setEditable(proxyLoginCheck.getState() && useProxyCheck.getState());
	   httpPassField.setEditable(proxyLoginCheck.getState() && useProxyCheck.getState());
	   ftpUserField.setEditable(!httpOnlyCheck.getState() && proxyLoginCheck.getState() && useProxyCheck.getState());
	   ftpPassField.setEditable(!httpOnlyCheck.getState() && proxyLoginCheck.getState() && useProxyCheck.getState());
	   
	}
	
	/**
	 * Called when the tab panel fires an action. It works only after loading and when
	 * liveHelpCheck is ticked. That checkbox is hidden in init, so its state comes only from the
	 * _LiveHelp value in the ini file.
	 */
	void onHelp(Event e) {
		if (!loaded) return;
		if (!liveHelpCheck.getState()) return;

		String helpUrl = new String("http://203.0.113.10/setup_help.html");
		URL url = null;
		
		try {
			// Tab index 0 adds the "#general" anchor and index 1 adds "#proxy". Any other index
			// leaves url null, and the method returns without opening anything.
			if (tabPanel.getCurrentPanelNdx() == 0)
				url = new URL(helpUrl+"#general");
			if (tabPanel.getCurrentPanelNdx() == 1)
				url = new URL(helpUrl+"#proxy");
			if (url == null) return;
			// Using the named target "GR4J_HELP" means later help requests reuse the same browser
			// window instead of opening a new one each time.
			getAppletContext().showDocument(url, "GR4J_HELP");
		}
		catch (MalformedURLException murle) {
			return;
		}
	}

   /**
    * Runs on the first timer tick, after init has created every control. If the privilege request
    * fails, it returns before changing the cursor or setting loaded, so the controls keep their
    * empty defaults.
    */
   private void loadSettings() {
   	   	Frame f = thisFrame();
   	   	boolean failed = false;
   	   	try {
   	   		PrivilegeManager.enablePrivilege("UniversalFileAccess");
   	   		PrivilegeManager.enablePrivilege("UniversalPropertyRead");
   	   	}
   	   	catch (ForbiddenTargetException fte) {
   	   		failed = true;
   	   	}
   	   	catch (Exception fte) {
   	   		failed = true;
   	   	}
		if (failed) {
   	   	return;
		}

		if (f!=null) {
			f.setCursor(Frame.WAIT_CURSOR);
		}

	   	IniFile iniFile;
	
	   	iniFile = new IniFile(GRText.INI_NAME+".ini");
		// The proxy and HTTP-only flags use the one-argument readItem. The other four flags use a
		// default of "N". Any value equal to "y" or "Y", ignoring case, ticks the box.
		useProxyCheck.setState( iniFile.readItem("_UseProxy").equalsIgnoreCase("Y"));
	   	httpOnlyCheck.setState( iniFile.readItem("_UseOnlyHttp").equalsIgnoreCase("Y"));
	   	liveHelpCheck.setState( iniFile.readItem("_LiveHelp", "N").equalsIgnoreCase("Y"));
	   	debugCheck.setState( iniFile.readItem("_Debug", "N").equalsIgnoreCase("Y"));
	   	pasvCheck.setState( iniFile.readItem("_AlwaysPASV", "N").equalsIgnoreCase("Y"));
	   	proxyLoginCheck.setState( iniFile.readItem("_ProxyLogin", "N").equalsIgnoreCase("Y"));
		httpProxyField.setText( iniFile.readItem("_HttpSvr"));
		ftpProxyField.setText( iniFile.readItem("_FtpSvr"));
		httpPortField.setText( iniFile.readItem("_HttpPort"));
		ftpPortField.setText( iniFile.readItem("_FtpPort"));
		logField.setText( iniFile.readItem("_LogFile"));
		emailField.setText( iniFile.readItem("_Email"));
		virusField.setText( iniFile.readItem("_Virus"));
		browserField.setText( iniFile.readItem("_Browser"));
		httpUserField.setText( iniFile.readItem("_HttpProxyUser"));
		httpPassField.setText( iniFile.readItem("_HttpProxyPass"));
		ftpUserField.setText( iniFile.readItem("_FtpProxyUser"));
		ftpPassField.setText( iniFile.readItem("_FtpProxyPass"));
	
	   	// loaded is set before updateProxyFields so that later checkbox events are handled.
	   	// updateProxyFields then locks or unlocks the proxy fields to match the values just read.
	   	loaded = true;
	   	updateProxyFields();
		if (f!=null) {
			f.setCursor(Frame.DEFAULT_CURSOR);
		}

   	}


   //Start the applet
   public void start() {
	// The image buttons need the applet reference set before their image paths are given. The
	// timer starts here so that loading begins only after init has built every control.
	logoButton.setApplet(this);
	logoButton.setURL("images/getright4jsetup.gif");
	aboutButton.setApplet(this);
	aboutButton.setButtonLook(true);
	aboutButton.setURL("images/about1.gif");
	System.out.println("start()");
	timer.start();
   }


   //Initialize the applet
   public void init() {
      super.init();
System.out.println("init()");

		// A null layout means every reshape call below sets exact pixel bounds that nothing else
		// changes.
		setLayout(null);
		resize(310, 401);
		setBackground(Color.lightGray);
	saveButton = new Button("Save");
		saveButton.reshape(228,368,69,27);
		add(saveButton);
	tabPanel = new TabPanel();
	tabPanel.setLayout(null);
	tabPanel.reshape(4,60,304,304);
	tabPanel.setForeground(Color.black);
	tabPanel.setBackground(Color.lightGray);
	add(tabPanel);
	{
		// The order of these labels fixes the tab indices that save and onHelp depend on: 0 is
		// General and 1 is Proxy. The panels are added in the same order below.
		String [] labels = new String[2];
		labels[0] = new String("General");
		labels[1] = new String("Proxy");
		tabPanel.setPanelLabels(labels);
	}
	generalPanel = new KeyPressManagerPanel();
	generalPanel.setLayout(null);
	generalPanel.reshape(12,33,280,260);
	generalPanel.setBackground(Color.lightGray);
	tabPanel.add(generalPanel);
	emailField = new TextField();
		emailField.reshape(8,25,260,24);
		generalPanel.add(emailField);
	emailLabel = new Label("EMail address:  (for anonymous FTP login - optional).");
		emailLabel.reshape(8,8,264,16);
		emailLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(emailLabel);
	logLabel = new Label("Log downloads:");
		logLabel.reshape(8,60,126,16);
		logLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(logLabel);
	virusLabel = new Label("Send to virus scanner when download done:");
		virusLabel.reshape(8,112,216,16);
		virusLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(virusLabel);
	browserLabel = new Label("Web Browser program:");
		browserLabel.reshape(8,164,256,16);
		browserLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(browserLabel);
	logField = new TextField();
		logField.reshape(8,77,218,24);
		generalPanel.add(logField);
	logBrowseButton = new Button("...");
		logBrowseButton.reshape(254,78,18,24);
		logBrowseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(logBrowseButton);
	logClearButton = new Button("X");
		logClearButton.reshape(234,78,18,24);
		generalPanel.add(logClearButton);
	virusField = new TextField();
		virusField.reshape(8,129,218,24);
		generalPanel.add(virusField);
	virusClearButton = new Button("X");
		virusClearButton.reshape(232,130,18,24);
		generalPanel.add(virusClearButton);
	virusBrowseButton = new Button("...");
		virusBrowseButton.reshape(252,130,18,24);
		virusBrowseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(virusBrowseButton);
	debugCheck = new Checkbox("Debug information to Java Console.");
		debugCheck.reshape(8,234,263,20);
		debugCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(debugCheck);
	browserField = new TextField();
		browserField.reshape(8,181,218,24);
		generalPanel.add(browserField);
	browserClearButton = new Button("X");
		browserClearButton.reshape(232,183,18,24);
		generalPanel.add(browserClearButton);
	browserBrowseButton = new Button("...");
		browserBrowseButton.reshape(252,183,18,24);
		browserBrowseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		generalPanel.add(browserBrowseButton);
	generalLine = new HorizontalLine();
		generalLine.reshape(3,226,268,2);
		generalPanel.add(generalLine);
	generalLine.setBevelStyle(0);
	proxyPanel = new KeyPressManagerPanel();
	proxyPanel.setLayout(null);
	proxyPanel.reshape(12,33,280,260);
	proxyPanel.setBackground(Color.lightGray);
	tabPanel.add(proxyPanel);
	useProxyCheck = new Checkbox("Use Proxy Servers");
		useProxyCheck.reshape(8,26,168,15);
		useProxyCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(useProxyCheck);
	httpProxyField = new TextField();
		httpProxyField.reshape(61,73,148,24);
		proxyPanel.add(httpProxyField);
	httpPortField = new TextField();
		httpPortField.reshape(221,73,40,24);
		proxyPanel.add(httpPortField);
	ftpProxyField = new TextField();
		ftpProxyField.reshape(61,101,148,24);
		proxyPanel.add(ftpProxyField);
	ftpPortField = new TextField();
		ftpPortField.reshape(221,101,40,24);
		proxyPanel.add(ftpPortField);
	ftpColonLabel = new Label(":");
		ftpColonLabel.reshape(213,101,8,20);
		proxyPanel.add(ftpColonLabel);
	httpOnlyCheck = new Checkbox("Use HTTP Proxy for all addresses.");
		httpOnlyCheck.reshape(11,134,196,16);
		httpOnlyCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(httpOnlyCheck);
	proxyServersLabel = new Label("Proxy Servers:");
		proxyServersLabel.reshape(65,57,100,17);
		proxyServersLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(proxyServersLabel);
	httpColonLabel = new Label(":");
		httpColonLabel.reshape(213,73,8,20);
		proxyPanel.add(httpColonLabel);
	portLabel = new Label("Port:");
		portLabel.reshape(221,57,40,17);
		portLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(portLabel);
	proxyLine1 = new HorizontalLine();
		proxyLine1.reshape(5,49,268,2);
		proxyPanel.add(proxyLine1);
	proxyLine1.setBevelStyle(0);
	ftpLabel = new Label("FTP:");
		ftpLabel.reshape(11,101,43,16);
		ftpLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(ftpLabel);
	httpLabel = new Label("HTTP:");
		httpLabel.reshape(11,73,41,16);
		httpLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(httpLabel);
	proxyLine2 = new HorizontalLine();
		proxyLine2.reshape(4,157,268,2);
		proxyPanel.add(proxyLine2);
	proxyLine2.setBevelStyle(0);
	httpAuthLabel = new Label("HTTP:");
		httpAuthLabel.reshape(12,208,38,15);
		httpAuthLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(httpAuthLabel);
	ftpAuthLabel = new Label("FTP:");
		ftpAuthLabel.reshape(11,233,38,15);
		ftpAuthLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(ftpAuthLabel);
	httpUserField = new TextField();
		httpUserField.reshape(65,208,82,24);
		proxyPanel.add(httpUserField);
	ftpUserField = new TextField();
		ftpUserField.reshape(65,233,82,24);
		proxyPanel.add(ftpUserField);
	httpPassField = new TextField();
		// The two password fields show '*' in place of each typed character. Their plain text is
		// still what save writes to the ini file.
		httpPassField.setEchoCharacter('*');
		httpPassField.reshape(162,208,82,24);
		proxyPanel.add(httpPassField);
	ftpPassField = new TextField();
		ftpPassField.setEchoCharacter('*');
		ftpPassField.reshape(162,233,82,24);
		proxyPanel.add(ftpPassField);
	userLabel = new Label("Username:");
		userLabel.reshape(65,191,62,12);
		userLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(userLabel);
	passLabel = new Label("Password:");
		passLabel.reshape(162,191,82,13);
		passLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(passLabel);
	proxyLoginCheck = new Checkbox("Must login to proxy servers.");
		proxyLoginCheck.reshape(11,170,236,16);
		proxyLoginCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(proxyLoginCheck);
	pasvCheck = new Checkbox("Use alternate (PASV) FTP.");
		pasvCheck.reshape(8,6,196,16);
		pasvCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		proxyPanel.add(pasvCheck);
	// The timer gets this applet as its target. handleEvent sends its ACTION_EVENT to onTimer,
	// which loads the settings and stops the timer.
	timer = new Timer(this, 1000, true);
	logoButton = new CoolImageButton();
		logoButton.reshape(8,4,295,52);
		add(logoButton);
	logoButton.setButtonLook(false);
	logoButton.setOffset(0);
	logoButton.setText("");
	liveHelpCheck = new Checkbox("Show help for tab when click tab.");
		// This checkbox is never shown, but its state is still loaded from and saved to the ini
		// file, and onHelp checks it.
		liveHelpCheck.hide();
		liveHelpCheck.reshape(65,372,151,18);
		liveHelpCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(liveHelpCheck);
	aboutButton = new CoolImageButton();
		aboutButton.reshape(13,369,32,24);
		add(aboutButton);
	aboutButton.setButtonLook(false);
	aboutButton.setOffset(-1);
	aboutButton.setText("");
	
	// On Macintosh the font size drops from 12 to 10 for the controls listed here. Controls not
	// listed, such as the browser row, the proxy login checkbox and the username and password
	// labels and fields, keep whatever font they were given above.
	int fontSize = 12;
	if (OS.isMacintosh()) fontSize=10;
	saveButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	tabPanel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	emailLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	
	emailField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	logField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	logLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	logBrowseButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	logClearButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	virusField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	virusLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	virusClearButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	virusBrowseButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	debugCheck.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	
	useProxyCheck.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	pasvCheck.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	httpProxyField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	httpPortField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	ftpProxyField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	ftpPortField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	ftpColonLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	httpOnlyCheck.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	proxyServersLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	httpColonLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	portLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	ftpLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	httpLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	logoButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	liveHelpCheck.setFont(new Font("Dialog", Font.PLAIN, fontSize));
	aboutButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));

		// In applet mode the browser-program row is hidden, but its value is still loaded and
		// saved.
		if (!standalone) {
	browserField.hide();
	browserLabel.hide();
	browserClearButton.hide();
	browserBrowseButton.hide();
		}
   }


   // Dispatch action events from the controls and the timer
   public boolean handleEvent(Event event) {
      // Only ACTION_EVENTs are handled here. pasvCheck, debugCheck and liveHelpCheck have no
      // entry, so their states are only read when saving. Any event that is not matched falls
      // through to the superclass.
      if ((event.target == tabPanel) && (event.id == Event.ACTION_EVENT)) {
		onHelp(event);
		return true;
	} else if ((event.target == httpOnlyCheck) && (event.id == Event.ACTION_EVENT)) {
		onHttpOnlyChanged(event);
		return true;
	} else if ((event.target == useProxyCheck) && (event.id == Event.ACTION_EVENT)) {
		onUseProxyChanged(event);
		return true;
	} else if ((event.target == saveButton) && (event.id == Event.ACTION_EVENT)) {
		save(event);
		return true;
	} else if ((event.target == browserBrowseButton) && (event.id == Event.ACTION_EVENT)) {
		browseBrowser(event);
		return true;
	} else if ((event.target == browserClearButton) && (event.id == Event.ACTION_EVENT)) {
		clearBrowser(event);
		return true;
	} else if ((event.target == logBrowseButton) && (event.id == Event.ACTION_EVENT)) {
		browseLog(event);
		return true;
	} else if ((event.target == logClearButton) && (event.id == Event.ACTION_EVENT)) {
		clearLog(event);
		return true;
	} else if ((event.target == virusClearButton) && (event.id == Event.ACTION_EVENT)) {
		clearVirus(event);
		return true;
	} else if ((event.target == virusBrowseButton) && (event.id == Event.ACTION_EVENT)) {
		browseVirus(event);
		return true;
	} else if ((event.target == timer) && (event.id == Event.ACTION_EVENT)) {
		onTimer(event);
		return true;
	} else if ((event.target == aboutButton) && (event.id == Event.ACTION_EVENT)) {
		showAbout(event);
		return true;
	} else if ((event.target == proxyLoginCheck) && (event.id == Event.ACTION_EVENT)) {
		onProxyLoginChanged(event);
		return true;
	} else {
		return super.handleEvent(event);
	}
}

}
