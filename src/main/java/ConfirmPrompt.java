/*
 * A yes/no dialog whose answer goes back to the applet through ConfirmPromptReturn.returnConfirm,
 * or ends the program when there is no applet. Call setMessage to fill the wrapping label, and
 * optionally justOK to reduce it to one OK button, before show places it over the parent. Either
 * button, or closing the window, hides the dialog first; only the buttons report an answer.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;

import symantec.itools.awt.WrappingLabel;

public class ConfirmPrompt extends Dialog
{
  private String notice = "**** YOU MAY NOT MODIFY THIS PROGRAM IN ANY WAY ****";

  Applet applet;

  /** Creates a new ConfirmPrompt Dialog     */
  public ConfirmPrompt(Frame parent, boolean modal, Applet _applet, boolean skipAddNotify)
  {
    super(parent, modal);
    applet = _applet;

    int CENTER_DIVIDER = 12;
    Insets insets = insets();
    // The extra 20 pixels push every component down, since each reshape below offsets from
    // insets.top.
    insets.top += 20;
    setLayout(null);
    // When skipAddNotify is true, peer creation is left to Window.show.
    if(!skipAddNotify) addNotify();
    resize(insets.left + insets.right + 329, insets.top + insets.bottom + 125);
    setBackground(Color.lightGray);

    messageLabel = new WrappingLabel();
    messageLabel.reshape(insets.left + 12,insets.top + 16,308,44);
    messageLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    add(messageLabel);
    messageLabel.setText("");

    noButton = new CoolImageButton();
    noButton.reshape(insets.left + 252,insets.top + 72,65,28);
    add(noButton);
    noButton.setButtonLook(true);
    noButton.setOffset(0);
    noButton.setText("No");

    yesButton = new CoolImageButton();
    yesButton.reshape(insets.left + 180,insets.top + 72,65,28);
    add(yesButton);
    yesButton.setButtonLook(true);
    yesButton.setOffset(0);
    yesButton.setText("Yes");

    setTitle("ConfirmPrompt");

    noButton.setApplet(_applet);
    yesButton.setApplet(_applet);

    // Both buttons get the same offset of 12, then their images after their text.
    noButton.setOffset(CENTER_DIVIDER);
    yesButton.setOffset(CENTER_DIVIDER);
    noButton.setURL("images/cancel1.gif");
    yesButton.setURL("images/check1.gif");
  }

  /** Creates a new ConfirmPrompt with a title */
  public ConfirmPrompt(Frame parent, String title, boolean modal, Applet _applet, boolean skipAddNotify)
  {
    this(parent, modal, _applet, skipAddNotify);
    setTitle(title);
  }

  WrappingLabel messageLabel;
  CoolImageButton noButton;
  CoolImageButton yesButton;

  void noPressed(Event event)
  {
    hide();

    // With no applet the program exits; otherwise the applet must implement ConfirmPromptReturn,
    // or the cast throws ClassCastException.
    if (applet == null)
    {System.exit(0); return;}

    // call callback method here
    ((ConfirmPromptReturn)this.applet).returnConfirm(false);
  }

  void yesPressed(Event event)
  {
    hide();

    if (applet == null)
    {System.exit(0); return;}

    // call callback method here
    ((ConfirmPromptReturn)this.applet).returnConfirm(true);
  }

  public void setMessage(String message)
  {
    messageLabel.setText(message);
  }

  public void justOK()
  {
    // Leaves only the No button, relabelled OK with the check image; pressing it still reports
    // false.
    yesButton.hide();

    noButton.setText("OK");
    noButton.setURL("images/check1.gif");
  }

  public synchronized void show()
  {
    // Center on parent

    Rectangle r = getParent().bounds();

    Rectangle r1 = bounds();
    // A parent at x 0 or y 0 puts the dialog at (100,100); otherwise it is centered, e.g. a
    // 400x300 parent at (50,40) and a 330x150 dialog give (85,115).
    if (r.x == 0 || r.y == 0)
    {
      move(100, 100);
    }
    else
    {
      move(r.x + (r.width - r1.width) / 2, r.y + (r.height - r1.height) / 2);
    }

    super.show();
  }

  public boolean handleEvent(Event event)
  {
    if (event.id == Event.WINDOW_DESTROY)
    {
      // Closing the window hides it without any callback, exiting only when there is no applet.
      hide();

      if (applet == null)
      {System.exit(0); return(true);}

      return(true);
    }

    if(event.target == yesButton && event.id == Event.ACTION_EVENT) { yesPressed(event); return(true); }
    if(event.target == noButton && event.id == Event.ACTION_EVENT) { noPressed(event); return(true); }
    return super.handleEvent(event);
  }
}
