/*
 * Shows a dialog where the user enters a main address and up to three alternates, then picks Add,
 * Start or Cancel. Before show the caller can fill m_strURL through m_strURL4 and m_strURLOrig to
 * edit an existing entry; show copies the strings into the fields and switches the labels to save
 * wording when m_strURL is not empty. Add and Start pass the original address, the four field
 * texts and a state of 0 or 1 to the applet's returnAddURL, then hide; Cancel and closing only
 * hide. The applet must implement DlgAddURLReturn.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.TextField;

import symantec.itools.lang.OS;

public class DlgAddURL extends Dialog {
  private String  notice0
    = "**********************************************************************";
  private String  notice1
    = "GetRight for Java and all components, including this file, are";
  private String  notice2
    = "  Copyright (c) 1997 Example Vendor.";
  private String  notice3
    = "  All Rights Reserved.";
  private String  notice4
    = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
  private String  notice5
    = "this software to a human perceivable form. You may not modify, rent or ";
  private String  notice6
    = "resell for profit this software, or create derivative works based upon ";
  private String  notice7
    = "this software.";
  private String  notice8
    = "**********************************************************************";
  private Applet applet;

  public int m_iState;
  /**
   * Returned unchanged as origUrl in every returnAddURL call; show does not display it.
   */
  public String m_strURLOrig = new String("");

  /**
   * Copied into the four text fields on each show; Add and Start read the fields, not these
   * strings, so typing does not update them.
   */
  public String m_strURL = new String("");
  public String m_strURL2 = new String("");
  public String m_strURL3 = new String("");
  public String m_strURL4 = new String("");

  TextField urlField;
  CoolImageButton addButton;
  CoolImageButton startButton;
  CoolImageButton cancelButton;
  Label urlLabel;
  Label altUrlLabel;
  TextField altUrlField1;
  TextField altUrlField2;
  TextField altUrlField3;
  Label optionalLabel;

  void onCancel(Event event) {
      hide();
  }

  void onStart(Event event) {
    ((DlgAddURLReturn) applet).returnAddURL( m_strURLOrig, 
          urlField.getText(), altUrlField1.getText(), altUrlField2.getText(), 
          altUrlField3.getText(),1);
    hide();
  }
  
  void onAdd(Event event) {
    ((DlgAddURLReturn) applet).returnAddURL( m_strURLOrig,  
          urlField.getText(), altUrlField1.getText(), altUrlField2.getText(), 
	  altUrlField3.getText(),0);
    hide();
  }

  public DlgAddURL(Frame parent, boolean modal, Applet applet, 
                   boolean skipAddNotify) {
    super(parent, modal);
    this.applet = applet;

    Insets insets = insets();
    insets.top += 20;
    setLayout(null);
    if ( ! skipAddNotify ) addNotify();
    // Worked size: with zero insets the dialog is 431 by 234, the height being 214 plus the 20
    // added to the top inset.
    resize(insets().left + insets.right + 431,insets.top + insets.bottom + 214);
    setBackground(Color.lightGray);
    urlField = new TextField();
    urlField.reshape(insets.left + 8,insets.top + 20,413,24);
    urlField.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(urlField);
    addButton = new CoolImageButton();
    // Add, Start and Cancel share the row at y 160: Add at x 8 (68 wide), Start at x 80 (120
    // wide), and Cancel at x 355 (66 wide), ending at 421 like the text fields.
    addButton.reshape(insets.left + 8,insets.top + 160,68,24);
    addButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(addButton);
    addButton.setButtonLook(false);
    addButton.setOffset(0);
    addButton.setText("");
    startButton = new CoolImageButton();
    startButton.reshape(insets.left + 80,insets.top + 160,120,24);
    startButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(startButton);
    startButton.setButtonLook(false);
    startButton.setOffset(0);
    startButton.setText("");
    cancelButton = new CoolImageButton();
    cancelButton.reshape(insets.left + 355,insets.top + 160,66,24);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(cancelButton);
    cancelButton.setButtonLook(false);
    cancelButton.setOffset(0);
    cancelButton.setText("");
    urlLabel = new Label("Enter Address (URL):");
    urlLabel.reshape(insets.left + 12,insets.top + 4,128,16);
    add(urlLabel);
    altUrlLabel = new Label("Alternate Addresses (URLs):");
    altUrlLabel.reshape(insets.left + 12,insets.top + 52,168,16);
    add(altUrlLabel);
    altUrlField1 = new TextField();
    altUrlField1.reshape(insets.left + 24,insets.top + 72,397,24);
    altUrlField1.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(altUrlField1);
    altUrlField2 = new TextField();
    altUrlField2.reshape(insets.left + 24,insets.top + 100,397,24);
    altUrlField2.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(altUrlField2);
    altUrlField3 = new TextField();
    altUrlField3.reshape(insets.left + 24,insets.top + 128,397,24);
    altUrlField3.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(altUrlField3);
    optionalLabel = new Label("[optional]");
    optionalLabel.reshape(insets.left + 365,insets.top + 51,56,16);
    optionalLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(optionalLabel);
    setTitle("Enter URL");
    int fontSize = 12;
    // All fonts are set again at 10 points when OS.isMacintosh() is true, or 12 otherwise,
    // replacing the fonts set above.
    if (OS.isMacintosh()) fontSize = 10;
    urlField.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    addButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    startButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    urlLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    altUrlLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    altUrlField1.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    altUrlField2.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    altUrlField3.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    optionalLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    addButton.setApplet(applet);
    addButton.setButtonLook(true);
    addButton.setOffset(4);
    startButton.setApplet(applet);
    startButton.setButtonLook(true);
    startButton.setOffset(4);
    cancelButton.setApplet(applet);
    cancelButton.setButtonLook(true);
    cancelButton.setOffset(5);
    // Only Cancel gets fixed text here; show labels Add and Start each time it opens.
    cancelButton.setText(GRText.TXT_CANCEL);
    // Each setURL starts a background image load, so the buttons show only their text at first.
    addButton.setURL("images/add1.gif");
    startButton.setURL("images/start1.gif");
    cancelButton.setURL("images/cancel1.gif");
  }

  public DlgAddURL(Frame parent, String title, boolean modal, Applet applet, boolean skipAddNotify) {
    this( parent, modal, applet, skipAddNotify );
    setTitle(title);
  }

  public synchronized void show() {
    Rectangle pb = getParent().bounds();
    Rectangle cb = bounds();
 
    // The labels follow m_strURL, which an edit fills in before show().
    if (m_strURL.equals("")) { 
      addButton.setText(GR_DLMText.TXT_ADD);
    } else {
      addButton.setText(GR_DLMText.TXT_SAVE);
    }
    if (m_strURL.equals("")) {
      startButton.setText(GR_DLMText.TXT_START);
    } else {
      startButton.setText(GR_DLMText.TXT_SAVE_START);
    }
    // The fields are reloaded from the strings on every show, so text left behind by a Cancel is
    // replaced.
    urlField.setText( m_strURL );
    altUrlField1.setText( m_strURL2 );
    altUrlField2.setText( m_strURL3 );
    altUrlField3.setText( m_strURL4 );
    
    // Centres the dialog on its parent: a parent at 0,0 of 800 by 600 and a 431 by 234 dialog give
    // position 184,183.
    move(pb.x + (pb.width-cb.width)/2, pb.y + (pb.height-cb.height)/2);
    super.show();
  }

  public boolean handleEvent(Event event) {
    // Closing the window hides it without a callback, just like Cancel.
    if (event.id == Event.WINDOW_DESTROY) {
      hide(); // hide the Dialog
      return true;
    }
 
    if (event.target == addButton && event.id == Event.ACTION_EVENT) {
      onAdd(event);
			return true;
    }
 
    if (event.target == startButton && event.id == Event.ACTION_EVENT) {
      onStart(event);
			return true;
    }
 
    if (event.target == cancelButton && event.id == Event.ACTION_EVENT) {
      onCancel(event);
			return true;
    }
    return super.handleEvent(event);
  }
}
