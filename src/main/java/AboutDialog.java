/*
 * Builds a fixed-size, non-resizable about box with absolutely positioned labels, a divider and
 * five image buttons, then centers it over its parent when shown. The constructor first creates
 * and places every component with neutral settings, then fills in the real version text, captions,
 * images and applet for each button. handleEvent routes button actions: three buttons open web
 * pages through OSPort.showURL with the stored applet, and OK or closing the window hides the
 * dialog.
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

import symantec.itools.awt.shape.HorizontalLine;

public class AboutDialog extends Dialog
{
  private String notice = "**** YOU MAY NOT MODIFY THIS PROGRAM IN ANY WAY ****";

  private Applet applet;
  private boolean skipNotify = false;

  /** Creates a new AboutDialog Dialog     */
  public AboutDialog(Frame parent, boolean modal, Applet _applet, boolean skipAddNotify)
  {
    super(parent, modal);
    applet = _applet;
    skipNotify = skipAddNotify;

    Insets insets = insets();
    // The extra 20 pixels on top push every component down, since each reshape below offsets from
    // insets.top.
    insets.top += 20;
    // With a null layout, the reshape calls alone fix each component's position and size.
    setLayout(null);
    // addNotify creates the native peer before sizing; when skipAddNotify is true the peer is left
    // for Window.show to create.
    if(!skipNotify) addNotify();
    resize(insets().left + insets.right + 287, insets.top + insets.bottom + 239);
    setBackground(Color.lightGray);
    // First pass: components are created, placed and given neutral settings such as no button look
    // and empty text; the block from the version text onward gives each its final look.
    versionLabel = new Label("Version 1.00");
    versionLabel.reshape(insets.left + 3,insets.top + 195,163,16);
    versionLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
    add(versionLabel);
    divider = new  HorizontalLine();
    divider.reshape(insets.left + 4,insets.top + 182,276,2);
    add(divider);
    divider.setBevelStyle(0);
    copyrightLabel = new Label("Copyright (c) 1997 Sample Vendor Inc.");
    copyrightLabel.reshape(insets.left + 16,insets.top + 48,241,13);
    add(copyrightLabel);
    rightsLabel = new Label("All Rights Reserved.");
    rightsLabel.reshape(insets.left + 16,insets.top + 64,241,13);
    add(rightsLabel);
    logoButton = new CoolImageButton();
    logoButton.reshape(insets.left + 4,insets.top + 4,278,40);
    add(logoButton);
    logoButton.setButtonLook(false);
    logoButton.setOffset(-1);
    logoButton.setText("");
    contactButton = new CoolImageButton();
    contactButton.reshape(insets.left + 48,insets.top + 88,168,23);
    add(contactButton);
    contactButton.setButtonLook(false);
    contactButton.setOffset(0);
    contactButton.setText("");
    licenseButton = new CoolImageButton();
    licenseButton.reshape(insets.left + 48,insets.top + 120,168,23);
    add(licenseButton);
    licenseButton.setButtonLook(false);
    licenseButton.setOffset(0);
    licenseButton.setText("");
    homeButton = new CoolImageButton();
    homeButton.reshape(insets.left + 48,insets.top + 151,168,23);
    add(homeButton);
    homeButton.setButtonLook(false);
    homeButton.setOffset(0);
    homeButton.setText("");
    okButton = new CoolImageButton();
    okButton.reshape(insets.left + 220,insets.top + 189,58,23);
    add(okButton);
    okButton.setButtonLook(false);
    okButton.setOffset(0);
    okButton.setText("");
    setTitle("AboutDialog");
    setResizable(false);

    // Second pass: each button receives the applet, then its caption and image; the logo stays
    // flat with no button look and shows only a picture.
    versionLabel.setText(GRText.APP_VERSION_NUM);
    logoButton.setApplet(_applet);
    logoButton.setURL("images/getright4j.gif");
    contactButton.setApplet(_applet);
    contactButton.setButtonLook(true);
    contactButton.setOffset(6);
    contactButton.setText(GRText.TXT_ABOUT_CONTACT);
    licenseButton.setApplet(_applet);
    licenseButton.setButtonLook(true);
    licenseButton.setOffset(6);
    licenseButton.setText(GRText.TXT_ABOUT_LICENSE);
    homeButton.setApplet(_applet);
    homeButton.setButtonLook(true);
    homeButton.setOffset(6);
    homeButton.setText(GRText.TXT_ABOUT_HOME);
    okButton.setApplet(_applet);
    okButton.setButtonLook(true);
    okButton.setOffset(12);
    okButton.setText("OK");
    okButton.setURL("images/check1.gif");
  }

  /** Creates a new AboutDialog with a title */
  public AboutDialog(Frame parent, String title, boolean modal, Applet _applet, boolean skipAddNotify)
  {
    // Builds the full dialog first, then replaces the default title.
    this(parent, modal, _applet, skipAddNotify);
    setTitle(title);
  }

  Label versionLabel;
  HorizontalLine divider;
  Label copyrightLabel;
  Label rightsLabel;
  CoolImageButton logoButton;
  CoolImageButton contactButton;
  CoolImageButton licenseButton;
  CoolImageButton homeButton;
  CoolImageButton okButton;

  void contactPressed(Event event)
  {
    // Each of the three page handlers opens a fixed address through OSPort.showURL, passing the
    // applet the dialog was built with.
    OSPort.showURL("http://www.downloadtool.example/contact.html", applet);
  }

  void licensePressed(Event event)
  {
    OSPort.showURL("http://www.downloadtool.example/license.html", applet);
  }

  void homePressed(Event event)
  {
    OSPort.showURL("http://www.downloadtool.example/", applet);
  }

  void closeDialog(Event event)
  {
    // Hiding keeps the dialog and its components, so it can be shown again without rebuilding.
    hide();
  }

  public synchronized void show()
  {
    // Center on parent
    Rectangle r = getParent().bounds();
    Rectangle r1 = bounds();
    // Example: a parent at (100,100) sized 600x400 and a 300x260 dialog give (250,170); a dialog
    // larger than its parent gets a negative offset and starts left of or above it.
    move(r.x + (r.width - r1.width) / 2, r.y + (r.height - r1.height) / 2);
    super.show();
  }

  /**
   * WINDOW_DESTROY only hides the window; button actions are matched by target and ACTION_EVENT,
   * and anything unmatched goes to Dialog's default handling.
   */
  public boolean handleEvent(Event event)
  {
    if (event.id == Event.WINDOW_DESTROY) { hide(); return(true); }

    if(event.target == okButton && event.id == Event.ACTION_EVENT) closeDialog(event);
    if(event.target == homeButton && event.id == Event.ACTION_EVENT) { homePressed(event); return(true); }
    if(event.target == licenseButton && event.id == Event.ACTION_EVENT) { licensePressed(event); return(true); }
    if(event.target == contactButton && event.id == Event.ACTION_EVENT) { contactPressed(event); return(true); }
    return super.handleEvent(event);
  }
}
