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

public class GetRight4J_DLM extends Applet implements DlgAddURLReturn, ConfirmPromptReturn {
    private String topBorder          =   "**********************************************************************";
    private String noticeLine1        =   "GetRight for Java and all components, including this file, are";
    private String noticeLine2        =   "  Copyright (c) 1997 Example Vendor.";
    private String noticeLine3        =   "  All Rights Reserved.";
    private String licenseLine1       =   "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
    private String licenseLine2       =   "this software to a human perceivable form. You may not modify, rent or ";
    private String licenseLine3       =   "resell for profit this software, or create derivative works based upon ";
    private String licenseLine4       =   "this software.";
    private String bottomBorder       =   "**********************************************************************";

    private boolean standalone = false;
    private Properties properties;
    private String filePath;
    private String iniPath;
    private boolean recovering = false;
    private boolean contentLoaded = false;
    private boolean refreshing = false;
    private boolean expanded = true;

    Timer timer;
    CoolImageButton recoverButton;
    CoolImageButton logoButton;
    CoolImageButton aboutButton;
    CoolImageButton refreshButton;
    CoolImageButton resumeButton;
    CoolImageButton editButton;
    CoolImageButton newButton;
    CoolImageButton deleteButton;
    BorderPanel topPanel;
    AdBanner adBanner;
    BorderPanel listPanel;
    MultiList list;
    TextField addressField;
    Label addressLabel;
    CoolImageButton downloadButton;
    CoolImageButton moreButton;

    //Construct the applet
    public GetRight4J_DLM() {
    }

    //Construct the application
    public GetRight4J_DLM(boolean standalone) {
        this.standalone = standalone;
    }

    //Main method
    static public void main(String[] args) {
        new GetRightDLMFrame( new GetRight4J_DLM(true), 584, 430 );
    }

    //this is called when the user clicks the 'more' button
    void onToggleMore(Event e) {
        //toggle more/less
        expanded = !expanded;
        // In standalone mode the new state is written to disk as "_More" = Y/N and read back by
        // loadContent on the next start.
        setExpanded(expanded);

        //save setting to disk, if standalone
        if( standalone ) {
            IniFile db = new IniFile(GRText.INI_NAME + ".ini");
            db.writeItem("_More", (expanded ? "Y" : "N"));
        }
    }

    //this is called when the user clicks the 'download' button
    void onDownload(Event e) {
        //if the user typed in an address, download it
        if( !addressField.getText().equals("") )
            openURL( addressField.getText(), "" );

        //cause a new banner to be displayed
        adBanner.restart();

        //done
        addressField.setText("");
    }

    //show or hide the extra controls of the window
    void setExpanded(boolean ex) {

        // Expanded places the address row under the list (y 364-370) at a height of 440. Collapsed
        // moves it to y 5 and shrinks the window to 65 so only that row shows.
        if( ex ) {
            //show the components of the window
            recoverButton.show();
            logoButton.show();
            aboutButton.show();
            refreshButton.show();
            resumeButton.show();
            editButton.show();
            newButton.show();
            deleteButton.show();
            topPanel.show();
            adBanner.show();
            listPanel.show();
            list.show();
            addressField.reshape(66, 366, 354, 23);
            addressLabel.reshape(7, 370, 51, 17);
            downloadButton.reshape(424, 364, 72, 25);
            moreButton.reshape(496, 364, 72, 25);

            //resize the window
            resize(584, 440);

            //use the LESS button look
            moreButton.setURL("images/less1.gif");
            moreButton.setText(GR_DLMText.TXT_LESS);

        }
        else {

            //hide the components of the window
            recoverButton.hide();
            logoButton.hide();
            aboutButton.hide();
            refreshButton.hide();
            resumeButton.hide();
            editButton.hide();
            newButton.hide();
            deleteButton.hide();
            topPanel.hide();
            adBanner.hide();
            listPanel.hide();
            list.hide();
            addressField.reshape(66, 5, 354, 23);
            addressLabel.reshape(7, 5, 51, 17);
            downloadButton.reshape(424, 5, 72, 25);
            moreButton.reshape(496, 5, 72, 25);

            //resize the window
            resize(584, 65);

            //use the MORE button look
            moreButton.setURL("images/more1.gif");
            moreButton.setText(GR_DLMText.TXT_MORE);

        }
    }

    //this is called when the timer fires, set up the list headers and
    //load the rest of the applet
    void onTimer(Event e) {
        // Stopping first makes the timer fire only once. A second tick would rebuild the headings
        // and reload everything again.
        timer.stop();

        //when running standalone, the list headings are set now
        if( standalone )
            setupListHeadings();

        //show the rest of the content
        loadContent();

        //refresh and display download list
        refreshList();
    }

    //load the rest of the applet graphics
    void loadContent() {
        // Guards against running twice. Resume, new, edit, delete and openURL all call this, but
        // only the first call sets up the banner and images.
        if( !contentLoaded ) {

            //read the saved more/less setting
            if( standalone )
                expanded = ((new IniFile(GRText.INI_NAME + ".ini")).readItem("_More", "Y")).equalsIgnoreCase("Y");

            //set flag
            contentLoaded = true;

            //start the banner
            adBanner.setApplet(this);
            adBanner.init();
            adBanner.start();

            //set up all of the CoolImageButtons
            logoButton.setURL("images/getright4j_dlm.gif");
            aboutButton.setURL("images/about1.gif");
            resumeButton.setURL("images/resume1.gif");
            refreshButton.setURL("images/refresh1.gif");
            newButton.setURL("images/type1.gif");
            editButton.setURL("images/edit1.gif");
            recoverButton.setURL("images/recover2.gif");
            deleteButton.setURL("images/delete1.gif");
            downloadButton.setURL("images/start1.gif");

            //hide the extra stuff
            if( standalone ) {
                setExpanded(expanded);
            }
        }
    }

    //the user clicked the recover button
    void onRecover(Event e) {
        Frame frame = thisFrame();
        try {
            FileDialog dialog = new FileDialog(frame, GR_DLMText.TXT_FILE_RECOVER, FileDialog.LOAD);
            dialog.setDirectory( "." );
            dialog.setFile( "*.*" );
            dialog.show();

            // A cancelled file dialog returns a null file, and the recover is abandoned before the
            // flag is set.
            if( dialog.getFile() == null ) {
                return;
            }
            filePath = new String( dialog.getDirectory() + dialog.getFile() );
        }
        catch (AWTError eo) {
            filePath = "";
        }

        //open the URL dialog
        recovering = true;
        DlgAddURL dlg = new DlgAddURL(frame, !standalone, this, this.standalone);
        dlg.show();

        //show the rest of the content
        loadContent();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //the user clicked the edit button
    void onEdit(Event e) {
        //get the selected index
        int i = list.getSelectedRow();
        // -1 means no row is selected, so there is nothing to edit.
        if( i == -1 )
            return;

        //get the current URL
        Frame frame = thisFrame();
        DlgAddURL dlg = new DlgAddURL(frame, !standalone, this, this.standalone);
        String url = list.getCellText(i, 4);

        //if the URL has alternates, remove the star at the beginning
        if( url.startsWith("*") ) {
            //get rid of the beginning *
            url = new String( url.substring(1) );
        }

        //read info from file
        try {
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        }
        catch (ForbiddenTargetException ee) {
            //no access, or the user denied access
            return;
        }
        catch (Exception ee) {
            return;
        }

        //open the key file(s)
        IniFile db = new IniFile(GRText.INI_NAME + ".ini");

        //get the ID of this URL
        long myID = db.readLong(url, -1);
        if( myID == -1 ) {
            //fill in the ID and write it to the file
            myID = db.readLong("_ID", 0);
            db.writeItem("_ID", Long.toString(myID + 1));
        }

        dlg.m_strURLOrig = new String(url);
        dlg.m_strURL = new String(url);
        dlg.m_strURL2 = new String( db.readItem("_Alt" + myID + "_1"));
        dlg.m_strURL3 = new String( db.readItem("_Alt" + myID + "_2"));
        dlg.m_strURL4 = new String( db.readItem("_Alt" + myID + "_3"));

        dlg.show();

        //show the rest of the content
        loadContent();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //the user clicked on About button
    void onAbout(Event e) {
        Frame frame = thisFrame();

        AboutDialog dlg = new AboutDialog(frame, !standalone, this, this.standalone);
        // The dialog is created modal only when running as an applet (!standalone), so in a
        // browser the call blocks until the dialog closes.
        dlg.show();
    }

    //the user clicked on New button--let him add a URL
    void onNew(Event e) {
        //get the parent frame
        Frame frame = thisFrame();

        //open the URL dialog
        DlgAddURL dlg = new DlgAddURL(frame, !standalone, this, this.standalone);
        dlg.show();

        //show the rest of the content
        loadContent();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //the user has confirmed a response
    public void returnConfirm(boolean answer) {
        //get the selected index
        if( list.getSelectedRow() == -1 )
            return;

        //get all the selected rows
        int[] selection = list.getSelectedRows();
        if( selection == null )
            return;

        //if the user did not confirm the deletion
        if( !answer )
            return;

        //read info from file
        try {
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        }
        catch (ForbiddenTargetException e) {
            //no access, or the user denied access
            return;
        }
        catch (Exception e) {
            return;
        }

        //open the .INI file containing settings
        IniFile db = new IniFile(GRText.INI_NAME + ".ini");
        String url;

        //for each of the selected rows
        for( int i=0; i<selection.length; ++i ) {

            //read the actual URL from the column
            try {
                url = list.getCellText(selection[i], 4);

                // A null cell ends the whole loop, so any rows selected after it are not deleted.
                if( url == null )
                    return;

                //strip off the beginning star, if we have one
                if( url.startsWith("*") )
                    url = new String( url.substring(1) );

                //delete the URL from the associated file
                db.deleteAllForURL(url, true);
            }
            catch (NullPointerException e) {}
        }

        //show the rest of the content
        loadContent();

        //refresh the list display
        refreshList();
    }

    //the user clicked the OK button in DlgAddURL dialog
    public void returnAddURL(String oldValue, String newValue, String urlAlt1, String urlAlt2, String urlAlt3, int autostart) {
        //read info from file
        try {
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        }
        catch (ForbiddenTargetException e) {
            //no access, or the user denied access
            return;
        }
        catch (Exception e) {
            return;
        }

        //open the key file(s)
        IniFile db = new IniFile(GRText.INI_NAME + ".ini");

            //get the ID of this URL
        long myID = db.readLong(oldValue, -1);
        if( myID == -1 ) {
            //fill in the ID and write it to the file
            myID = db.readLong("_ID", 0);
            // Writes with false are held back until the writeItem(null, null, true) call below
            // stores them.
            db.writeItem("_ID", Long.toString(myID + 1), false);
        }

        //if this is not a new one, delete the original entry first
        if( !oldValue.equals("") )
            db.deleteItem(oldValue);

        //flush the changes to disk
        db.writeItem(null, null, true);

        //if an address was given, store it
        if( !newValue.equals("") ) {
            //open the .INI file containing settings
            IniFile file = new IniFile(GRText.INI_NAME + ".ini");

            //write the URL to the .INI file using value
            file.writeItem(newValue, Long.toString(myID), false);

            //if we are recovering a file, then we must write the filename, too
            if( recovering ) {
                file.writeItem("_File" + myID, filePath, false);
                recovering = false;
            }

            //also write each of the 4 alternate URLs
            file.writeItem("_Alt" + myID + "_0", newValue, false);
            file.writeItem("_Alt" + myID + "_1", urlAlt1, false);
            file.writeItem("_Alt" + myID + "_2", urlAlt2, false);
            file.writeItem("_Alt" + myID + "_3", urlAlt3, false);

            //update the .INI file
            file.writeItem(null, null, true);

            //refresh the list display
            refreshList();

            //start the file now, if we need to
            if( autostart == 1) {
                openURL( newValue, new String("" + myID) );
            }
        }
    }

    //the user clicked the Resume button
    void onResume(Event e) {
        //get the selected index
        if( list.getSelectedRow() == -1 )
            return;

        //if they selected more than 1, open all of them
        int[] selectedRows = list.getSelectedRows();

        //nothing selected
        if( selectedRows == null )
            return;

        if( selectedRows.length == 0 )
            return;

        //for each of the selected rows, do a resume
        String url;
        for( int i=0; i<selectedRows.length; ++i ) {

            //read the actual URL from the column
            try {
                url = list.getCellText(selectedRows[i], 4);

                if( url == null )
                    return;

                //strip off the beginning star, if we have one
                if( url.startsWith("*") )
                    url = new String( url.substring(1) );

                openURL( url, list.getCellText(selectedRows[i], 0) );
            }
            catch (NullPointerException e2) {}
        }

        //show the rest of the content
        loadContent();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //open the URL
    private void openURL(String url, String urlID) {

        //get the view
        JSObject browser = JSObject.getWindow(this);
        JSObject child = null;
        String script;

        // The standalone program hands the URL straight to the downloader and never uses the
        // browser script path.
        if( standalone ) {
            AppletProgram.downloadThis( url );
        }
        else if( browser != null ) {
            //we successfully got the browser view, build the script
            script = new String("");

            //launch browser using javascript with an alias
            script += "window.open('" + GR_DLMText.TXT_CGI_URL + escapeJS(url) + "',";
            script += "'GetRight_" + MyUtil.makeSafeString(urlID) + "',";
            script += "'status,width=500,height=300');";

            //launch the alias
            child = (JSObject)browser.eval(script);
        }

        //if we do not have a browser view or the window did not open
        if( !standalone && ((browser == null) || (child == null)) ) {
            //use applet linking method
            try {
                URL theURL = new URL(GR_DLMText.TXT_CGI_URL + url);
                // The target frame name "GR_DLM:<id>" lets repeated opens of the same ID reuse one
                // window.
                getAppletContext().showDocument(theURL, "GR_DLM:" + urlID);
            }
            catch (MalformedURLException e) {}
        }

        //show the rest of the content
        loadContent();
    }

    //escape a value for use inside a single-quoted JavaScript string
    private static String escapeJS(String value) {
        if( value == null )
            return null;

        StringBuffer out = new StringBuffer();
        for( int i=0; i<value.length(); ++i ) {
            char c = value.charAt(i);
            if( c == '\\' || c == '\'' )
                out.append('\\');
            out.append(c);
        }
        return out.toString();
    }

    //user clicked the Refresh button
    void onRefresh(Event e) {
        //if the content has not been loaded, then do so
        if( !contentLoaded )
            onTimer(null);
        else
            refreshList();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //user clicked the Delete button
    void onDelete(Event e) {
        //get the selected index
        if( list.getSelectedRow() == -1 )
            return;

        //get all the selected rows
        int[] selection = list.getSelectedRows();
        if( selection == null )
            return;
        if( selection.length == 0 )
            return;

        Frame parent = thisFrame();
        ConfirmPrompt prompt = new ConfirmPrompt(parent, !standalone, this, this.standalone);
        prompt.setMessage(GR_DLMText.TXT_FILE_DELETE);
        prompt.show();

        //show the rest of the content
        loadContent();

        //cause a new banner to be displayed
        adBanner.restart();
    }

    //load the properties out of the .INI file, if they aren't loaded yet
    private boolean loadProperties() {
            //if it is not already loaded
            if( properties == null ) {
                try {
                    this.properties = new Properties();
                    File f = new File(iniPath);
                    if( f.exists() ) {
                        FileInputStream fileIn = new FileInputStream(f);
                        properties.load(fileIn);
                        fileIn.close();
                    }
                }
                catch (FileNotFoundException ex) {
                    return true;
                }
                catch (IOException ex) {
                    return false;
                }
            }

            return true;
    }

    //this is called when the applet is put away by the browser
    public void stop()
    {
        //stop the banner
        adBanner.stop();

        //stop the images
        logoButton.stop();
        aboutButton.stop();
        resumeButton.stop();
        refreshButton.stop();
        newButton.stop();
        editButton.stop();
        recoverButton.stop();
        deleteButton.stop();
        moreButton.stop();
        downloadButton.stop();
    }

    //called when the browser is finished with us
    public void destroy() {
        //tell the banner to destroy itself
        adBanner.destroy();
    }

    //called when the browser starts the applet
    public void start() {
        //setup all CoolImageButtons
        logoButton.setApplet(this);
        aboutButton.setApplet(this);
        resumeButton.setApplet(this);
        refreshButton.setApplet(this);
        newButton.setApplet(this);
        editButton.setApplet(this);
        deleteButton.setApplet(this);
        recoverButton.setApplet(this);
        downloadButton.setApplet(this);
        moreButton.setApplet(this);

        //configure each of the backgrounds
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
        moreButton.setButtonLook(true);
        moreButton.setOffset(4);
        // The more button starts with the LESS text, matching expanded = true until the saved
        // setting is applied.
        moreButton.setText(GR_DLMText.TXT_LESS);

        //start the timer
        timer.start();

        //if we've loaded the content, start the banner
        if( contentLoaded )
            adBanner.start();
    }

    //this redraws the list of current downloads in memory
    private void refreshList() {
        String url, column;
        int row = 0;
        long itemId;

        //ignore missing components
        try {

        //reset the MultiList since the user may have deleted a file
        list.clear();

        //read info from file
        try {
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        }
        catch (ForbiddenTargetException e) {
            //display the error in the list box
            list.addCell(0, 4, GR_DLMText.ERR_NO_READ, null);
            return;
        }
        catch (Exception e) {
            //display the error in the list box
            list.addCell(0, 4, GR_DLMText.ERR_NO_READ, null);
            return;
        }

        //open the key file(s)
        IniFile db = new IniFile(GRText.INI_NAME + ".ini");

        // On Macintosh the file is looked up relative to the working directory. Elsewhere it is
        // built from the home directory, e.g. "<user.home>/<INI_NAME>.ini".
        if( !OS.isMacintosh() ) {
            iniPath = new String( System.getProperty("user.home") + System.getProperty("file.separator") + GRText.INI_NAME + ".ini");
        }
        else {
            iniPath = new String( GRText.INI_NAME + ".ini");
        }

        //get the properties in the file
        properties = null;
        loadProperties();

        if( properties == null )
            return;

        //don't refresh while a refresh is already running
        if( refreshing )
            return;

        //if not being used already,
        //read THAT file into the MultiList window
        refreshing = true;
        Enumeration e = this.properties.propertyNames();
        if( e != null ) {
            //until no more keys, read string from INI file
            while( e.hasMoreElements() ) {
                try {
                    //do the rest of them
                    url = new String((String)(e.nextElement()));
                    // Keys starting with "_" are bookkeeping entries (_ID, _File, _Alt, _More),
                    // not URLs. Only the other keys become rows.
                    if( (url != null) && !url.startsWith("_") ) {
                        //if the file has already been deleted, don't display it
                        itemId = db.readLong(url, -1);
                        // A URL key with no numeric ID has been deleted, so it gets no row and the
                        // row counter does not advance.
                        if( itemId != -1 ) {
                            //get the downloaded size of the file
                            column = new String( db.readItem("_File" + itemId) );
                            File file = new File(column);
                            if( file != null )
                                 list.addCell(row, 2, MyUtil.bytesToScaledSize(file.length()), null);

                            //get the filename from the value of this key
                            if( column.lastIndexOf(System.getProperty("file.separator")) > 0 )
                                column = new String( column.substring(column.lastIndexOf(System.getProperty("file.separator")) + 1) );

                            list.addCell(row, 0, column, null);

                            //get the # of resumes, and the current retry
                            column = new String( db.getURLItem(url, "_Resume", "???") + ":" +
                                                                db.getURLItem(url, "_ResumeNum", "???") );
                            list.addCell(row, 1, column, null);

                            //get the file's total size
                            column = MyUtil.bytesToScaledSize( db.getURLItem(url, "_Size", "???") );
                            list.addCell(row, 3, column, null);

                            //if the _Alt1, _Alt2, or _Alt3 exist, mark it
                            if( !db.readItem("_Alt" + itemId + "_1").equals("") ||
                                !db.readItem("_Alt" + itemId + "_2").equals("") ||
                                !db.readItem("_Alt" + itemId + "_3").equals("") ) {
                                //make sure url starts with a star
                                url = new String("*" + url);
                            }

                            //put the URL in the next column, and
                            //turn the !'s back into :'s
                            url = url.replace('!', ':');
                                            list.addCell(row, 4, url, null);

                            //increment to next row
                            ++row;
                        }
                    }
                }
                catch (NoSuchElementException eo) {}
            }
        }

        //update the MultiList
        list.repaint();
        list.redraw();
        // Selecting row 0 fails when the list is empty. That case is expected and ignored.
        try {
            list.setSelectedRow(0);
        }
        catch (IllegalArgumentException eo) {
        }

        }
        catch (NullPointerException ee) {}

        //reset refreshing to false
        refreshing = false;
    }

    //find the frame that contains this applet
    public Frame thisFrame() {

    // Get to topmost parent
        Component c = this;
        if (c instanceof Frame)
                return (Frame) c;

    // Look for highest parent
        while (true) {
        c = c.getParent();
            if (c == null || c instanceof Frame)
                break;
    }

    // If no parent frame, create one
        if (c == null) {
        c = new Frame();
    }
        return (Frame)c;
    }

    //Initialize the applet
    public void init() {
        super.init();
        setLayout(null);
        resize(584, 440);
        setBackground(Color.lightGray);
            // A 1000 ms timer that posts an ACTION_EVENT handled by onTimer.
            timer = new Timer(this, 1000, true);
        recoverButton = new CoolImageButton();
        recoverButton.reshape(424, 336, 72, 25);
        recoverButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(recoverButton);
        recoverButton.setButtonLook(false);
        recoverButton.setOffset(0);
        recoverButton.setText("");
        logoButton = new CoolImageButton();
        logoButton.reshape(4, 65, 339, 38);
        add(logoButton);
        logoButton.setButtonLook(false);
        logoButton.setOffset(0);
        logoButton.setText("");
        aboutButton = new CoolImageButton();
        aboutButton.reshape(4, 336, 32, 24);
        add(aboutButton);
        aboutButton.setButtonLook(false);
        aboutButton.setOffset(-1);
        aboutButton.setText("");
        refreshButton = new CoolImageButton();
        refreshButton.reshape(120, 336, 72, 25);
        refreshButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(refreshButton);
        refreshButton.setButtonLook(false);
        refreshButton.setOffset(0);
        refreshButton.setText("");
        resumeButton = new CoolImageButton();
        resumeButton.reshape(48, 336, 72, 25);
        resumeButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(resumeButton);
        resumeButton.setButtonLook(false);
        resumeButton.setOffset(0);
        resumeButton.setText("");
        editButton = new CoolImageButton();
        editButton.reshape(312, 336, 72, 25);
        editButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(editButton);
        editButton.setButtonLook(false);
        editButton.setOffset(0);
        editButton.setText("");
        newButton = new CoolImageButton();
        newButton.reshape(240, 336, 72, 25);
        newButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(newButton);
        newButton.setButtonLook(false);
        newButton.setOffset(0);
        newButton.setText("");
        deleteButton = new CoolImageButton();
        deleteButton.reshape(496, 336, 72, 25);
        deleteButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(deleteButton);
        deleteButton.setButtonLook(false);
        deleteButton.setOffset(0);
        deleteButton.setText("");
        topPanel = new BorderPanel();
        topPanel.setLayout(null);
        topPanel.reshape(56, 0, 470, 62);
        topPanel.setBackground(Color.gray);
        add(topPanel);
        topPanel.setPaddingTop(0);
        topPanel.setPaddingBottom(0);
        topPanel.setPaddingLeft(0);
        topPanel.setPaddingRight(0);
        topPanel.setIPadTop(0);
        topPanel.setIPadBottom(0);
        topPanel.setIPadSides(0);
        topPanel.setBorderColor(Color.white);
        adBanner = new AdBanner();
        adBanner.reshape(1, 1, 468, 60);
        adBanner.setBackground(Color.lightGray);
        topPanel.add(adBanner);
        listPanel = new BorderPanel();
        listPanel.setLayout(null);
        listPanel.reshape(2, 105, 575, 225);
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
        this.listPanel.add(list);
        addressField = new TextField();
        addressField.reshape(66, 366, 354, 23);
        add(addressField);
        addressLabel = new Label("Address:");
        addressLabel.reshape(7, 370, 51, 17);
        addressLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(addressLabel);
        downloadButton = new CoolImageButton();
        downloadButton.reshape(424, 364, 72, 25);
        downloadButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(downloadButton);
        downloadButton.setButtonLook(false);
        downloadButton.setOffset(0);
        downloadButton.setText("");
        moreButton = new CoolImageButton();
        moreButton.reshape(496, 364, 72, 25);
        moreButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(moreButton);
        moreButton.setButtonLook(false);
        moreButton.setOffset(0);
        moreButton.setText("");

        //if running as an applet, set up the listheadings here
        if( !standalone )
            setupListHeadings();

        //set the fonts to look better in MacOS
        int fontSize = 12;
        if( OS.isMacintosh() )
        {
            fontSize = 10;
        }
        recoverButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        logoButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        aboutButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        refreshButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        resumeButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        editButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        newButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        deleteButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        topPanel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        adBanner.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        listPanel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        list.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        addressField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        addressLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        downloadButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        moreButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));

        //customize each item
        addressField.setBackground( Color.white );

        //reverse visibility for the applet
        if( !standalone ) {
            addressField.hide();
            addressLabel.hide();
            downloadButton.hide();
            moreButton.hide();
        }
    }

    //set up the list headings properly
    private void setupListHeadings() {
        try {
            String[] heads = new String[5];
            heads[0] = new String("File Name");
            heads[1] = new String("Resume?");
            heads[2] = new String("Done");
            heads[3] = new String("TotalSize");
            heads[4] = new String("URL");
            list.setHeadings(heads);

            // Widths 100+80+80+80+500 = 840 pixels, wider than the 573-pixel list, so the URL
            // column runs past the visible area.
            String[] columns = new String[5];
            columns[0] = new String("100");
            columns[1] = new String("80");
            columns[2] = new String("80");
            columns[3] = new String("80");
            columns[4] = new String("500");
            list.setColumnSizes(columns);

            // Numeric columns (done and total size) are right-aligned and the resume count is
            // centred.
            String[] align = new String[5];
            align[0] = new String("LEFT");
            align[1] = new String("CENTER");
            align[2] = new String("RIGHT");
            align[3] = new String("RIGHT");
            align[4] = new String("LEFT");
            list.setColumnAlignments(align);
        }
        catch (NullPointerException e) {}
    }

    //Handle events
    public boolean handleEvent(Event event) {
        //if the user clicked the 'Resume' button
        if ((event.target == resumeButton) && (event.id == Event.ACTION_EVENT)) {
            onResume(event);
            return true;
        }

        //if user clicked 'Refresh' button
        if ((event.target == refreshButton) && (event.id == Event.ACTION_EVENT)) {
            onRefresh(event);
            return true;
        }

        //if the user clicked the 'Delete' button
        if ((event.target == deleteButton) && (event.id == Event.ACTION_EVENT)) {
            onDelete(event);
            return true;
        }

        //the user clicked on the New button
        if ((event.target == newButton) && (event.id == Event.ACTION_EVENT)) {
            onNew(event);
            return true;
        }

        //the user clicked the About button
        if ((event.target == aboutButton) && (event.id == Event.ACTION_EVENT)) {
            onAbout(event);
            return true;
        }

        //the user clicked the edit Button
        if ((event.target == editButton) && (event.id == Event.ACTION_EVENT)) {
            onEdit(event);
            return true;
        }

        //the user clicked the recover Button
        if ((event.target == recoverButton) && (event.id == Event.ACTION_EVENT)) {
            onRecover(event);
            return true;
        }

        //if the timer fired
        if ((event.target == timer) && (event.id == Event.ACTION_EVENT)) {
            onTimer(event);
            return true;
        }

        //the user clicked the more Button
        if ((event.target == moreButton) && (event.id == Event.ACTION_EVENT)) {
            onToggleMore(event);
            return true;
        }

        //the user clicked the download Button
        if ((event.target == downloadButton) && (event.id == Event.ACTION_EVENT)) {
            onDownload(event);
            return true;
        }

        return super.handleEvent(event);
    }
}
