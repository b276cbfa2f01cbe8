/*
 * Shows a small yes/no prompt window with a wrapping message and two image buttons, and reports
 * the answer through the ConfirmPromptReturn callback. The caller builds the frame, sets the text
 * with setMessage, can collapse it to one OK button with justOK, then calls show. A click arrives
 * as an ACTION_EVENT posted by a CoolImageButton, which handleEvent routes to onOk or onCancel;
 * both hide the frame and pass true or false to the applet. With no applet, any answer or closing
 * the window ends the process instead.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;

import symantec.itools.awt.WrappingLabel;

public class ConfirmPromptFrame extends Frame {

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

  /**
   * Receives the answer and is cast to ConfirmPromptReturn in onOk and onCancel, so a non-null
   * applet must implement that interface or the first answer throws ClassCastException; null means
   * the answers exit the JVM.
   */
  Applet applet;
  WrappingLabel messageLabel;
  CoolImageButton cancelButton;
  CoolImageButton okButton;
  /**
   * Hides the window before reporting, so it is gone by the time the callback runs.
   */
  void onCancel(Event event) {
    hide();
    // exit(0) ends the process without an applet, so the cast below runs only when an applet was
    // given.
    if ( applet == null )  System.exit(0);
    ((ConfirmPromptReturn) applet).returnConfirm( false );
  }
  
  void onOk(Event event) {
    hide();
    if ( applet == null )  System.exit(0);
    ((ConfirmPromptReturn) applet).returnConfirm( true );
  }

  public void setMessage(String text) {
    messageLabel.setText( text );
  }

  /**
   * Turns the prompt into a one-button notice: Yes is hidden and No, relabelled OK with the check
   * image, remains; clicking it still goes through onCancel and so reports false.
   */
  public void justOK() {
    okButton.hide();
    cancelButton.setText("OK");
    cancelButton.setURL("images/check1.gif");
  }

  /**
   * modal is unused here. When skipAddNotify is true, addNotify is skipped, so the peer is not
   * created and insets() may not yet be accurate for the layout below.
   */
  public ConfirmPromptFrame(boolean modal, Applet applet, boolean skipAddNotify) {
    this.applet = applet;
    // Every size and position below is an offset from these insets, with 20 extra pixels added at
    // the top.
    Insets insets = insets();
    insets.top += 20;
    setLayout(null);
    if ( ! skipAddNotify ) addNotify();
    // Worked size: with all insets zero apart from the added 20, the frame is 329 by 145.
    resize(insets.left + insets.right + 329,insets.top + insets.bottom + 125);
    setBackground(Color.lightGray);
    messageLabel = new WrappingLabel();
    messageLabel.reshape(insets.left + 12,insets.top + 16,308,44);
    messageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    add(messageLabel);
    messageLabel.setText("");
    cancelButton = new CoolImageButton();
    // The two buttons share one row: Yes at x 180 and No at x 252, each 65 wide, leaving a 7-pixel
    // gap (180 + 65 = 245).
    cancelButton.reshape(insets.left + 252,insets.top + 72,65,28);
    add(cancelButton);
    cancelButton.setButtonLook(true);
    cancelButton.setOffset(0);
    cancelButton.setText("No");
    okButton = new CoolImageButton();
    okButton.reshape(insets.left + 180,insets.top + 72,65,28);
    add(okButton);
    okButton.setButtonLook(true);
    okButton.setOffset(0);
    okButton.setText("Yes");
    setTitle("Registration Code");
    // Each button gets the applet so its loader can resolve image paths against the applet's code
    // base.
    cancelButton.setApplet( applet );
    okButton.setApplet( applet );
    // Offset 12 puts each image 12 pixels from the button's left edge instead of centring it, with
    // the label 2 pixels after the image.
    cancelButton.setOffset(12);
    okButton.setOffset(12);
    // Each setURL starts a background load; until it finishes the button paints only its text,
    // centred.
    cancelButton.setURL("images/cancel1.gif");
    okButton.setURL("images/check1.gif");
  }

  public ConfirmPromptFrame(String title, boolean modal, Applet applet, 
                            boolean skipAddNotify) {
    this( modal, applet, skipAddNotify );
    setTitle(title);
  }

  public synchronized void show() {
    // The window always opens at screen position 100,100, whatever its parent or the screen size.
    move(100, 100);
    super.show();
  }

  public boolean handleEvent(Event event) {
    // Closing the window hides it; with an applet present no answer is reported, so only the
    // buttons trigger the callback.
    if (event.id == Event.WINDOW_DESTROY) {
      hide(); // hide the Frame
      if ( applet == null )  System.exit(0);
      return true;
    }

    // Buttons post ACTION_EVENT with themselves as target, and that target decides the answer.
    if (event.target == okButton && event.id == Event.ACTION_EVENT) {
      onOk(event);
			return true;
    }

    if (event.target == cancelButton && event.id == Event.ACTION_EVENT) {
      onCancel(event);
			return true;
    }

    return super.handleEvent(event);
  }

}
