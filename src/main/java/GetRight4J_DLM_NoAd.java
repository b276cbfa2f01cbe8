/*
 * A Java AWT applet that keeps a list of download entries in an ini file and lets the user add,
 * edit, delete, resume and recover them, or download a typed address. In standalone mode, main
 * checks a base64 registration value before opening a frame that hosts the applet. init lays out
 * the components at fixed coordinates, and start styles the buttons and starts a one-second timer.
 * The timer's first tick sets up the columns, loads the images and fills the list. handleEvent
 * sends button actions to the on* handlers, which open dialogs; those dialogs call back
 * returnAddURL or returnConfirm, which write the ini file and reload the list. In the ini file,
 * each URL key maps to a numeric ID, "_ID" holds the next free ID, "_Alt<id>_0".."_3" hold the URL
 * and its alternates, and "_File<id>" holds a local path.
 */
import java.applet.Applet;
import java.awt.AWTError;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import netscape.javascript.JSObject;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.MultiList;
import symantec.itools.lang.OS;
import symantec.itools.util.Timer;

/**
 * Implements the two callback interfaces so the DlgAddURL and ConfirmPrompt dialogs, which are
 * given this applet when they are built, can hand their results back through returnAddURL and
 * returnConfirm.
 */
public class GetRight4J_DLM_NoAd extends Applet implements DlgAddURLReturn,
		ConfirmPromptReturn {

	private String noticeTop = "**********************************************************************";
	private String noticeLine1 = "GetRight for Java and all components, including this file, are";
	private String noticeLine2 = "  Copyright (c) 1997 Sample Vendor Co.";
	private String noticeLine3 = "  All Rights Reserved.";
	private String noticeLine4 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
	private String noticeLine5 = "this software to a human perceivable form. You may not modify, rent or ";
	private String noticeLine6 = "resell for profit this software, or create derivative works based upon ";
	private String noticeLine7 = "this software.";
	private String noticeBottom = "**********************************************************************";

	/**
	 * Local path picked in onRecover; the next returnAddURL stores it under "_File<id>" while
	 * pendingFile is set. It is empty if the file dialog threw AWTError.
	 */
	private String filePath;
	/**
	 * Set by refreshList to user.home plus the file separator plus the ini name, or to the bare
	 * ini name on Macintosh; loadProperties reads from it.
	 */
	private String iniPath;
	/**
	 * Cached ini contents; refreshList sets this to null first so that loadProperties rereads the
	 * file on every refresh.
	 */
	private Properties properties;

	/**
	 * Set by onRecover and cleared by returnAddURL once filePath is written, which ties the
	 * recovered file to the next URL saved.
	 */
	private boolean pendingFile = false;
	/**
	 * Becomes true on the first initImages call so the button images load once; onRefresh uses it
	 * to tell whether the timer has fired yet.
	 */
	private boolean imagesLoaded = false;
	/**
	 * Guards refreshList against running again while it is filling the list.
	 */
	private boolean refreshing = false;

	/**
	 * True only when built by main; it selects local downloads and ini persistence over the
	 * browser JavaScript path.
	 */
	private boolean standalone = false;

	/**
	 * Whether the list and its buttons are shown; standalone mode saves it as "_More" Y or N.
	 */
	private boolean expanded = true;

	/**
	 * Created in init and started in start; its action event runs onTimer, which stops it on the
	 * first tick.
	 */
	Timer timer;

	CoolImageButton recoverButton;

	CoolImageButton logoButton;

	CoolImageButton aboutButton;

	CoolImageButton refreshButton;

	CoolImageButton resumeButton;

	CoolImageButton editButton;

	CoolImageButton newButton;

	CoolImageButton deleteButton;

	BorderPanel listPanel;

	MultiList list;

	TextField addressField;

	Label addressLabel;

	CoolImageButton downloadButton;

	CoolImageButton lessButton;

	public GetRight4J_DLM_NoAd() {
		super();
	}

	/**
	 * main uses this constructor with true.
	 */
	public GetRight4J_DLM_NoAd(boolean isStandalone) {
		super();
		standalone = isStandalone;
	}

	/**
	 * Decodes "_Reg" into "user-key" and splits it at the first hyphen. A key that is not a
	 * number, or a value with no hyphen, counts as invalid and only shows an OK-only ERR_NOREG
	 * prompt; a valid key opens a 584x430 frame with a standalone applet.
	 */
	public static void main(String[] arg) {
		IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
		// registration is stored as base64 of "user-key"
		String sReg = MyUtil.fromBase64(inif.readItem("_Reg"));
		boolean bValid = false;

		if (sReg.indexOf('-') >= 0) {
			String sUser = sReg.substring(0, sReg.indexOf('-'));
			String sKey = new String(sReg.substring(sReg.indexOf('-') + 1));
			try {
				bValid = isValidKey(sUser, Long.parseLong(sKey));
			} catch (NumberFormatException e) {
				bValid = false;
			}
		}

		if (!bValid) {
			ConfirmPromptFrame frame = new ConfirmPromptFrame(true, null, false);
			frame.justOK();
			frame.setMessage(GRText.ERR_NOREG);
			frame.show();
		} else {
			new GetRightDLMFrame(new GetRight4J_DLM_NoAd(true), 584, 430);
		}
	}

	// Checks the key's two check digits and that its body matches the user name.
	private static boolean isValidKey(String sP1, long lKey) {

		// The key is read from the right: the units digit must match the OR of the body digits,
		// the tens digit must match their sum mod 10, and the remaining digits form the body.
		long lCheck = 0;
		long lOrTot = 0;
		long lDigit = 0;
		long lAddTot = 0;
		long lAddChk = 0;
		long lRest = 0;

		// Negative keys are refused, and so is any name that makeSafeString would change.
		if (lKey < 0) {
			return false;
		} else if (!MyUtil.makeSafeString(sP1).equals(sP1)) {
			return false;
		} else {
			lCheck = lKey % 10;
			lAddChk = (lKey / 10) % 10;
			lRest = lKey / 100;
			// The do-while reads at least one digit, so a body of 0 still gets checked. For body
			// 2034, OR is 2|0|3|4 = 7 and the sum is 9, so the key must end in 97. The OR can
			// exceed 9: digits 8 and 7 give 15, which needs check digit 5.
			do {
				lDigit = (lRest) % 10;
				lOrTot |= lDigit;
				lAddTot += lDigit;
				lRest = lRest / 10;
			} while (lRest > 0);
			lAddTot = lAddTot % 10;
			if ((lCheck == (lOrTot % 10)) && (lAddChk == lAddTot)) {
				// lCheck is reused here: the body must equal 1969 plus the sum of the name's char
				// codes, so an empty name needs a body of exactly 1969.
				lCheck = 1969;
				for (lDigit = 0; lDigit < sP1.length(); lDigit++) {
					lCheck += sP1.charAt((int) lDigit);
				}
				if ((lKey / 100) != lCheck) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Only standalone mode saves the new state to the ini file.
	 */
	void toggleMore(Event e) {
		expanded = !expanded;
		setExpanded(expanded);
		if (standalone) {
			IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
			inif.writeItem("_More", expanded ? "Y" : "N");
		}
	}

	/**
	 * An empty field starts nothing, but the field is cleared in both cases. The download gets an
	 * empty ID.
	 */
	void downloadFromAddress(Event e) {
		if (!addressField.getText().equals("")) {
			download(addressField.getText(), "");
		}
		addressField.setText("");
		return;
	}

	/**
	 * Expanded shows the list at applet height 380 with the address row near y 306. Collapsed
	 * hides the list and its buttons, moves the address row to y 5 and shrinks the applet to
	 * height 65. The toggle button's image and label name the other state.
	 */
	void setExpanded(boolean b) {
		if (b) {
			recoverButton.show();

			logoButton.show();

			aboutButton.show();

			refreshButton.show();

			resumeButton.show();

			editButton.show();

			newButton.show();

			deleteButton.show();

			listPanel.show();

			list.show();

			addressField.reshape(66, 306, 354, 23);

			addressLabel.reshape(7, 310, 51, 17);

			downloadButton.reshape(424, 304, 72, 25);

			lessButton.reshape(496, 304, 72, 25);

			resize(584, 380);

			lessButton.setURL("images/less1.gif");
			lessButton.setText(GR_DLMText.TXT_LESS);

		} else {
			recoverButton.hide();

			logoButton.hide();

			aboutButton.hide();

			refreshButton.hide();

			resumeButton.hide();

			editButton.hide();

			newButton.hide();

			deleteButton.hide();

			listPanel.hide();

			list.hide();

			addressField.reshape(66, 5, 354, 23);

			addressLabel.reshape(7, 5, 51, 17);

			downloadButton.reshape(424, 5, 72, 25);

			lessButton.reshape(496, 5, 72, 25);

			resize(584, 65);

			lessButton.setURL("images/more1.gif");
			lessButton.setText(GR_DLMText.TXT_MORE);
		}
	}

	/**
	 * Stops the timer first so later ticks do nothing more. Columns are set before refreshList
	 * adds cells, and initImages applies the saved "_More" state before the list is filled.
	 */
	void onTimer(Event event) {
		timer.stop();
		if (!standalone) {
			return;
		}
		if (standalone) {
			setupColumns();
		}
		initImages();
		refreshList();
		return;
	}

	/**
	 * Several handlers call this, so the images load even if the user acts before the timer fires.
	 * It reads "_More" before setExpanded applies it.
	 */
	void initImages() {
		if (!imagesLoaded) {
			if (standalone) {
				IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
				expanded = inif.readItem("_More", "Y").equalsIgnoreCase("Y");
			}
			imagesLoaded = true;
			logoButton.setURL("images/getright4j_dlm.gif");
			aboutButton.setURL("images/about1.gif");
			resumeButton.setURL("images/resume1.gif");
			refreshButton.setURL("images/refresh1.gif");
			newButton.setURL("images/type1.gif");
			editButton.setURL("images/edit1.gif");
			recoverButton.setURL("images/recover2.gif");
			deleteButton.setURL("images/delete1.gif");
			downloadButton.setURL("images/start1.gif");
			if (standalone) {
				setExpanded(expanded);
			}
		}
	}

	/**
	 * A cancelled file dialog returns with nothing changed. Otherwise the directory and file name
	 * are joined and pendingFile is set before the add dialog opens, so returnAddURL stores the
	 * path under the new entry's ID. pendingFile is also set when AWTError left filePath empty.
	 */
	void onRecover(Event event) {
		FileDialog fileDlg;
		Frame f = thisFrame();

		try {
			fileDlg = new FileDialog(f, GR_DLMText.TXT_FILE_RECOVER,
					FileDialog.LOAD);
			fileDlg.setDirectory(".");
			fileDlg.setFile("*.*");
			fileDlg.show();

			if (fileDlg.getFile() == null) {
				return;
			} else {
				filePath = new String(fileDlg.getDirectory() + fileDlg.getFile());
			}
		} catch (AWTError e) {
			filePath = "";
		}

		pendingFile = true;
		DlgAddURL newDlg = new DlgAddURL(f, !standalone, this, standalone);
		newDlg.show();
		initImages();

		return;
	}

	/**
	 * Does nothing with no row selected. It reads the column 4 URL, drops the leading "*" marker
	 * that refreshList adds, and looks up the URL's ID. If the ID is missing, it takes "_ID" as a
	 * new one and bumps the counter. The dialog is pre-filled with the URL and alternates 1 to 3.
	 * A privilege failure ends it silently.
	 */
	void onEdit(Event event) {
		int iSelRow = list.getSelectedRow();

		if (iSelRow == -1) {
			return;
		}

		Frame f = thisFrame();
		DlgAddURL newDlg = new DlgAddURL(f, !standalone, this, standalone);

		String sURL = list.getCellText(iSelRow, 4);

		if (sURL.startsWith("*")) {
			sURL = new String(sURL.substring(1));
		}

		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		} catch (ForbiddenTargetException e) {
			return;
		} catch (Exception e) {
			return;
		}

		IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
		// -1 is the default meaning that this URL has no entry.
		long lThis = inif.readLong(sURL, -1);

		if (lThis == -1) {
			lThis = inif.readLong("_ID", 0);
			inif.writeItem("_ID", Long.toString(lThis + 1));
		}
		newDlg.m_strURLOrig = new String(sURL);
		newDlg.m_strURL = new String(sURL);
		newDlg.m_strURL2 = new String(inif.readItem("_Alt" + lThis
				+ "_1"));
		newDlg.m_strURL3 = new String(inif.readItem("_Alt" + lThis
				+ "_2"));
		newDlg.m_strURL4 = new String(inif.readItem("_Alt" + lThis
				+ "_3"));
		newDlg.show();
		initImages();

		return;
	}

	void onAbout(Event event) {
		Frame f = thisFrame();
		AboutDialog newDlg = new AboutDialog(f, !standalone, this, standalone);
		newDlg.show();
	}

	void onNew(Event event) {
		Frame f = thisFrame();
		DlgAddURL newDlg = new DlgAddURL(f, !standalone, this, standalone);
		newDlg.show();
		initImages();

		return;
	}

	/**
	 * ConfirmPrompt calls this after onDelete; false means the user declined. It removes all ini
	 * data for each selected row's URL, then reloads. A null URL cell ends the method before the
	 * refresh.
	 */
	public void returnConfirm(boolean b) {
		if (list.getSelectedRow() == -1) {
			return;
		}

		int[] iSelRows = list.getSelectedRows();

		if (iSelRows == null) {
			return;
		}

		if (!b) {
			return;
		}
		String sURL;
		IniFile inif;

		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		} catch (ForbiddenTargetException e) {
			return;
		} catch (Exception e) {
			return;
		}

		inif = new IniFile(GRText.INI_NAME + ".ini");

		for (int iCount = 0; iCount < iSelRows.length; iCount++) {
			try {
				sURL = list.getCellText(iSelRows[iCount], 4);

				if (sURL == null) {
					return;
				}

				if (sURL.startsWith("*")) {
					sURL = new String(sURL.substring(1));
				}
				inif.deleteAllForURL(sURL, true);
			} catch (NullPointerException e) {
			}
		}
		initImages();
		refreshList();

		return;
	}

	/**
	 * Looks up the ID of sURLOrig, or takes a new one from "_ID". It deletes the old key and then,
	 * under a new IniFile, writes sURL mapped to that same ID. A renamed URL keeps its ID, so its
	 * alternates and file stay attached: editing "a" with ID 5 into "b" removes a, writes b=5 and
	 * _Alt5_0=b. An empty sURL only removes the old key. When iDldNow is 1, the download starts
	 * with the ID.
	 */
	public void returnAddURL(String sURLOrig, String sURL, String sURL2,
			String sURL3, String sURL4, int iDldNow) {
		try {
			PrivilegeManager.enablePrivilege("UniversalFileAccess");
			PrivilegeManager.enablePrivilege("UniversalPropertyRead");
		} catch (ForbiddenTargetException e) {
			return;
		} catch (Exception e) {
			return;
		}

		IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
		long lThis = inif.readLong(sURLOrig, -1);

		if (lThis == -1) {
			lThis = inif.readLong("_ID", 0);
			inif.writeItem("_ID", Long.toString(lThis + 1), false);
		}
		if (!sURLOrig.equals("")) {
			inif.deleteItem(sURLOrig);
		}
		inif.writeItem(null, null, true);
		if (!sURL.equals("")) {
			inif = new IniFile(GRText.INI_NAME + ".ini");
			inif.writeItem(sURL, Long.toString(lThis), false);
			// Attaches the path chosen in onRecover to this entry, then clears the flag so later
			// adds don't reuse it.
			if (pendingFile) {
				inif.writeItem("_File" + lThis, filePath, false);
				pendingFile = false;
			}
			inif.writeItem("_Alt" + lThis + "_0", sURL, false);
			inif.writeItem("_Alt" + lThis + "_1", sURL2, false);
			inif.writeItem("_Alt" + lThis + "_2", sURL3, false);
			inif.writeItem("_Alt" + lThis + "_3", sURL4, false);
			inif.writeItem(null, null, true);
			refreshList();
			if (iDldNow == 1) {
				download(sURL, new String("" + lThis));
			}
		}

		return;
	}

	/**
	 * Starts a download for each selected row. The column 0 file name is passed as the ID, which
	 * download puts into the browser window name. A null URL cell stops the loop.
	 */
	void onResumeSelected(Event event) {
		if (list.getSelectedRow() == -1) {
			return;
		}

		int[] iSelRows = list.getSelectedRows();

		if (iSelRows == null) {
			return;
		}

		String sURL;

		if (iSelRows.length == 0) {
			return;
		}
		for (int iCount = 0; iCount < iSelRows.length; iCount++) {
			try {
				sURL = list.getCellText(iSelRows[iCount], 4);

				if (sURL == null) {
					return;
				}

				if (sURL.startsWith("*")) {
					sURL = new String(sURL.substring(1));
				}
				download(sURL, list.getCellText(iSelRows[iCount], 0));
			} catch (NullPointerException e) {
			}
		}
		initImages();

		return;
	}

	// Escapes backslashes and single quotes for use inside a JavaScript string literal.
	private static String escapeJsString(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Standalone mode hands the URL to AppletProgram.downloadThis. In the browser it evaluates
	 * window.open with the CGI URL plus the escaped URL, window name "GetRight_" plus the safe ID,
	 * and a 500x300 size. For ID 7 that gives 'GetRight_7'.
	 */
	private void download(String sURL, String sID) {
		JSObject jOpener = JSObject.getWindow(this);
		String sOpen;

		JSObject jNewWindow = null;

		if (standalone) {
			AppletProgram.downloadThis(sURL);
		} else if (jOpener != null) {
			sOpen = new String("");

			sOpen = sOpen + "window.open('" + GR_DLMText.TXT_CGI_URL
					+ escapeJsString(sURL) + "',";
			sOpen = sOpen + "'GetRight_" + MyUtil.makeSafeString(sID)
					+ "',";
			sOpen = sOpen + "'status,width=500,height=300');";

			jNewWindow = (JSObject) jOpener.eval(sOpen);
		}

		// Falls back to showDocument with target "GR_DLM:" plus the ID when there is no JavaScript
		// window or eval returned null. A malformed URL is ignored.
		if (!standalone && ((jOpener == null) || (jNewWindow == null))) {
			try {
				URL url = new URL(GR_DLMText.TXT_CGI_URL + sURL);

				getAppletContext().showDocument(url, "GR_DLM:" + sID);

			} catch (MalformedURLException e) {
			}
		}
		initImages();

		return;
	}

	/**
	 * Before the timer has fired, this runs the whole first-load path instead of a plain reload.
	 */
	void onRefresh(Event event) {
		if (!imagesLoaded) {
			onTimer(null);
			return;
		}
		refreshList();

		return;
	}

	/**
	 * Only asks for confirmation; the deletion itself happens in returnConfirm.
	 */
	void onDelete(Event event) {
		if (list.getSelectedRow() == -1) {
			return;
		}

		int[] iSelRows = list.getSelectedRows();

		if (iSelRows == null) {
			return;
		}

		if (iSelRows.length == 0) {
			return;
		}

		Frame f = thisFrame();
		ConfirmPrompt newDlg = new ConfirmPrompt(f, !standalone, this,
				standalone);
		newDlg.setMessage(GR_DLMText.TXT_FILE_DELETE);
		newDlg.show();
		initImages();

		return;
	}

	/**
	 * Loads only when properties is null. A missing file leaves an empty Properties and returns
	 * true. Other IO errors return false and leave properties non-null. refreshList ignores the
	 * result and checks properties for null instead.
	 */
	private boolean loadProperties() {
		if (properties == null) {
			try {
				properties = new Properties();
				File file = new File(iniPath);

				if (file.exists() == true) { // check for exist of file
					FileInputStream input = new FileInputStream(file);

					properties.load(input);
					input.close();
				}
			} catch (FileNotFoundException e) {
				return true;
			} catch (IOException ioException) {
				return false;
			}
		}
		return true;
	}

	public void stop() {
		if (!standalone) {
			return;
		}
		logoButton.stop();
		aboutButton.stop();
		resumeButton.stop();
		refreshButton.stop();
		newButton.stop();
		editButton.stop();
		recoverButton.stop();
		deleteButton.stop();
		lessButton.stop();
		downloadButton.stop();
	}

	public void destroy() {
	}

	/**
	 * Button text and looks are set here rather than in init, and the timer started here does the
	 * first load about a second later.
	 */
	public void start() {
		if (!standalone) {
			return;
		}
		logoButton.setApplet(this);
		aboutButton.setApplet(this);
		resumeButton.setApplet(this);
		refreshButton.setApplet(this);
		newButton.setApplet(this);
		editButton.setApplet(this);
		deleteButton.setApplet(this);
		recoverButton.setApplet(this);
		downloadButton.setApplet(this);
		lessButton.setApplet(this);

		aboutButton.setButtonLook(true);
		logoButton.setMouseHand(true);
		resumeButton.setButtonLook(true);
		resumeButton.setOffset(6);
		resumeButton.setText(GRText.TXT_RESUME);
		refreshButton.setButtonLook(true);
		refreshButton.setOffset(4);
		refreshButton.setText(GR_DLMText.TXT_REFRESH);
		newButton.setButtonLook(true);
		newButton.setOffset(4);
		newButton.setText(GR_DLMText.TXT_NEW);
		editButton.setButtonLook(true);
		editButton.setOffset(4);
		editButton.setText(GR_DLMText.TXT_EDIT);
		recoverButton.setButtonLook(true);
		recoverButton.setOffset(4);
		recoverButton.setText(GR_DLMText.TXT_RECOVER);
		deleteButton.setButtonLook(true);
		deleteButton.setOffset(6);
		deleteButton.setText(GR_DLMText.TXT_DELETE);
		downloadButton.setButtonLook(true);
		downloadButton.setOffset(6);
		downloadButton.setText(GR_DLMText.TXT_DOWNLOAD);
		lessButton.setButtonLook(true);
		lessButton.setOffset(4);
		lessButton.setText(GR_DLMText.TXT_LESS);
		timer.start();
	}

	/**
	 * Clears the list and, if file privileges are refused, shows ERR_NO_READ in row 0, column 4.
	 * It enumerates the ini keys through Properties, skips those starting with "_", and makes one
	 * row for each key with an ID. Row order follows the Properties enumeration, not the file. A
	 * NullPointerException stops the remaining rows but still resets refreshing.
	 */
	private void refreshList() {
		try {
			String sURL, sFilePath;
			long lKey;
			int iRow = 0;
			File fReference;
			list.clear();
			try {
				PrivilegeManager.enablePrivilege("UniversalFileAccess");
				PrivilegeManager.enablePrivilege("UniversalPropertyRead");
			} catch (ForbiddenTargetException e) {
				list.addCell(0, 4, GR_DLMText.ERR_NO_READ, null);
				return;
			} catch (Exception e) {
				list.addCell(0, 4, GR_DLMText.ERR_NO_READ, null);
				return;
			}
			IniFile inif = new IniFile(GRText.INI_NAME + ".ini");
			if (!OS.isMacintosh()) {
				iniPath = new String(System.getProperty("user.home")
						+ System.getProperty("file.separator") + GRText.INI_NAME
						+ ".ini");
			} else {
				iniPath = new String(GRText.INI_NAME + ".ini");
			}
			properties = null;
			loadProperties();
			if (properties == null) {
				return;
			}
			if (refreshing) {
				return;
			}
			refreshing = true;
			if (!standalone) {
				return;
			}
			Enumeration keys = properties.propertyNames();
			if (keys != null) {
				while (keys.hasMoreElements()) {
					try {
						sURL = new String((String) keys.nextElement());
						if (sURL == null) {
							continue;
						}
						if (sURL.startsWith("_")) {
							continue;
						}
						lKey = inif.readLong(sURL, -1);
						if (lKey != -1) {
							sFilePath = new String(inif.readItem("_File"
									+ lKey));
							fReference = new File(sFilePath);
							if (fReference != null) {
								// Column 2 shows the current length of the local file.
								list
										.addCell(
												iRow,
												2,
												MyUtil
														.bytesToScaledSize(fReference
																.length()),
												null);
							}
							// Shows only the part after the last separator, so "/tmp/a.zip"
							// becomes "a.zip". The test is > 0, so a separator found only at index
							// 0 keeps the whole path.
							if (sFilePath
									.lastIndexOf(System
											.getProperty("file.separator")) > 0) {
								sFilePath = new String(sFilePath
										.substring(sFilePath
												.lastIndexOf(System
														.getProperty("file.separator")) + 1));
							}
							list.addCell(iRow, 0, sFilePath, null);
							// Column 1 shows "_Resume:_ResumeNum", with "???" for a missing value.
							list.addCell(iRow, 1, inif.getURLItem(sURL,
									"_Resume", "???") + ":"
									+ inif.getURLItem(sURL, "_ResumeNum", "???"), null);
							list.addCell(iRow, 3, MyUtil
									.bytesToScaledSize(inif.getURLItem(sURL,
											"_Size", "???")), null);
							// A "*" marks URLs with at least one non-empty alternate; the handlers
							// strip it before looking up the entry.
							if (!inif.readItem("_Alt" + lKey + "_1").equals("")
									|| !inif.readItem("_Alt" + lKey + "_2")
											.equals("")
									|| !inif.readItem("_Alt" + lKey + "_3")
											.equals("")) {
								sURL = new String("*" + sURL);
							}
							// Any '!' in the stored key is shown as ':'.
							list.addCell(iRow, 4, sURL.replace('!', ':'), null);
							iRow++;
						}
					} catch (NoSuchElementException e) {
						continue;
					}
				}
			}
			list.repaint();
			list.redraw();
			// Selecting row 0 in an empty list throws IllegalArgumentException, which is ignored.
			try {
				list.setSelectedRow(0);
			} catch (IllegalArgumentException e) {
			}
		} catch (NullPointerException e) {
		}
		refreshing = false;
	}

	/**
	 * Walks up the parents to the first Frame to use as the dialog owner. If there is none, a new
	 * Frame is returned.
	 */
	public Frame thisFrame() {
		Component c = this;
		if (c instanceof Frame) {
			return (Frame) c;
		}
		do {
			c = c.getParent();
		} while ((c != null) && !(c instanceof Frame));
		if (c == null) {
			c = new Frame();
		}
		return (Frame) c;
	}

	/**
	 * In browser mode this returns right after super.init. The absolute positions match the
	 * expanded layout in setExpanded. On Macintosh the fonts are 10 point instead of 12.
	 */
	public void init() {
		super.init();

		if (!standalone) {
			return;
		}

		setLayout(null);

		resize(584, 380);
		setBackground(Color.lightGray);

		timer = new Timer(this, 1000, true);

		recoverButton = new CoolImageButton();

		recoverButton.reshape(424, 276, 72, 25);
		recoverButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(recoverButton);
		recoverButton.setButtonLook(false);
		recoverButton.setOffset(0);
		recoverButton.setText("");

		logoButton = new CoolImageButton();

		logoButton.reshape(4, 5, 339, 38);
		add(logoButton);
		logoButton.setButtonLook(false);
		logoButton.setOffset(0);
		logoButton.setText("");

		aboutButton = new CoolImageButton();

		aboutButton.reshape(4, 276, 32, 24);
		add(aboutButton);
		aboutButton.setButtonLook(false);
		aboutButton.setOffset(-1);
		aboutButton.setText("");

		refreshButton = new CoolImageButton();

		refreshButton.reshape(120, 276, 72, 25);
		refreshButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(refreshButton);
		refreshButton.setButtonLook(false);
		refreshButton.setOffset(0);
		refreshButton.setText("");

		resumeButton = new CoolImageButton();

		resumeButton.reshape(48, 276, 72, 25);
		resumeButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(resumeButton);
		resumeButton.setButtonLook(false);
		resumeButton.setOffset(0);
		resumeButton.setText("");

		editButton = new CoolImageButton();

		editButton.reshape(312, 276, 72, 25);
		editButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(editButton);
		editButton.setButtonLook(false);
		editButton.setOffset(0);
		editButton.setText("");

		newButton = new CoolImageButton();

		newButton.reshape(240, 276, 72, 25);
		newButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(newButton);
		newButton.setButtonLook(false);
		newButton.setOffset(0);
		newButton.setText("");

		deleteButton = new CoolImageButton();

		deleteButton.reshape(496, 276, 72, 25);
		deleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(deleteButton);
		deleteButton.setButtonLook(false);
		deleteButton.setOffset(0);
		deleteButton.setText("");

		listPanel = new BorderPanel();

		listPanel.setLayout(null);
		listPanel.reshape(2, 45, 575, 225);
		listPanel.setBackground(Color.gray);
		add(listPanel);
		listPanel.setPaddingTop(0);
		listPanel.setPaddingBottom(0);
		listPanel.setPaddingLeft(0);
		listPanel.setPaddingRight(0);
		listPanel.setIPadTop(0);
		listPanel.setIPadBottom(0);
		listPanel.setIPadSides(0);
		listPanel.setBorderColor(Color.white);

		list = new MultiList();

		list.reshape(1, 1, 573, 223);
		list.setFont(new Font("Dialog", Font.PLAIN, 12));
		listPanel.add(list);

		addressField = new TextField();

		addressField.reshape(66, 306, 354, 23);
		add(addressField);

		addressLabel = new Label("Address:");

		addressLabel.reshape(7, 310, 51, 17);
		addressLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(addressLabel);

		downloadButton = new CoolImageButton();

		downloadButton.reshape(424, 304, 72, 25);
		downloadButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(downloadButton);
		downloadButton.setButtonLook(false);
		downloadButton.setOffset(0);
		downloadButton.setText("");

		lessButton = new CoolImageButton();

		lessButton.reshape(496, 304, 72, 25);
		lessButton.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(lessButton);
		lessButton.setButtonLook(false);
		lessButton.setOffset(0);
		lessButton.setText("");

		if (!standalone) {
			setupColumns();
		}
		int iFontSize = 12;
		if (OS.isMacintosh()) {
			iFontSize = 10;
		}
		recoverButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		logoButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		aboutButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		refreshButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		resumeButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		editButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		newButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		deleteButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		listPanel.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		list.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		addressField.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		addressLabel.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		downloadButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		lessButton.setFont(new Font("Dialog", Font.PLAIN, iFontSize));
		addressField.setBackground(Color.white);
		if (!standalone) {
			addressField.hide();
			addressLabel.hide();
			downloadButton.hide();
			lessButton.hide();
		}
		return;
	}

	/**
	 * Five columns in the same order as the cell indexes in refreshList, with widths
	 * 100/80/80/80/500. A NullPointerException is swallowed when the list does not exist.
	 */
	private void setupColumns() {
		try {
			list.setHeadings(new String[] { new String("File Name"),
					new String("Resume?"), new String("Done"),
					new String("TotalSize"), new String("URL") });
			list.setColumnSizes(new String[] { new String("100"),
					new String("80"), new String("80"), new String("80"),
					new String("500") });
			list.setColumnAlignments(new String[] { new String("LEFT"),
					new String("CENTER"), new String("RIGHT"),
					new String("RIGHT"), new String("LEFT") });
			return;
		} catch (NullPointerException e) {
			return;
		}
	}

	/**
	 * Uses the AWT 1.0 event model. An ACTION_EVENT from a known button or the timer goes to its
	 * handler and returns true; all other events go to the superclass.
	 */
	public boolean handleEvent(Event event) {
		if ((event.target == resumeButton) && (event.id == Event.ACTION_EVENT)) {
			onResumeSelected(event);
			return true;
		}
		if ((event.target == refreshButton) && (event.id == Event.ACTION_EVENT)) {
			onRefresh(event);
			return true;
		}
		if ((event.target == deleteButton) && (event.id == Event.ACTION_EVENT)) {
			onDelete(event);
			return true;
		}
		if ((event.target == newButton) && (event.id == Event.ACTION_EVENT)) {
			onNew(event);
			return true;
		}
		if ((event.target == aboutButton) && (event.id == Event.ACTION_EVENT)) {
			onAbout(event);
			return true;
		}
		if ((event.target == editButton) && (event.id == Event.ACTION_EVENT)) {
			onEdit(event);
			return true;
		}
		if ((event.target == recoverButton)
				&& (event.id == Event.ACTION_EVENT)) {
			onRecover(event);
			return true;
		}
		if ((event.target == timer) && (event.id == Event.ACTION_EVENT)) {
			onTimer(event);
			return true;
		}
		if ((event.target == lessButton) && (event.id == Event.ACTION_EVENT)) {
			toggleMore(event);
			return true;
		}
		if ((event.target == downloadButton)
				&& (event.id == Event.ACTION_EVENT)) {
			downloadFromAddress(event);
			return true;
		}
		return super.handleEvent(event);
	}

}
