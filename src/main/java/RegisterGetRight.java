/*
 * Shows a small window where the user pastes a registration code; pressing the button saves the
 * code to the shared settings file and ends the program. It uses the AWT 1.0 event model:
 * handleEvent routes the window-close event and the button's action event, and passes every other
 * event to the superclass.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;

public class RegisterGetRight extends Frame {
    TextField codeField;
    Label instructionLabel;
    Label hintLabel;
    Button registerButton;

  void register(Event action_e) {
    IniFile iniFile = new IniFile(GRText.INI_NAME + ".ini");
    // The code is lower-cased and Base64-encoded before it is stored under "_Reg". The
    // two-argument writeItem saves at once, so the value is on disk before System.exit runs.
    iniFile.writeItem("_Reg", MyUtil.toBase64(codeField.getText().toLowerCase()) );
    hide();
    dispose();
    System.exit(0);
  }

    public RegisterGetRight() {
      setLayout(null);
      // Calling addNotify first creates the native peer, so insets() returns the real border sizes
      // used to place every component in the null layout.
      addNotify();
      resize(insets().left + insets().right + 405,insets().top + insets().bottom + 146);
      setBackground(new Color(12632256));
      codeField = new TextField();
      codeField.reshape(insets().left + 22,insets().top + 58,365,23);
      add(codeField);
      instructionLabel = new Label("Enter the Registration code you were emailed.");
      instructionLabel.reshape(insets().left + 26,insets().top + 10,265,18);
      add(instructionLabel);
      hintLabel = new Label("(Cut and paste if possible, it must be EXACTLY the same.)");
      hintLabel.reshape(insets().left + 25,insets().top + 34,351,20);
      add(hintLabel);
      registerButton = new Button("Register");
      registerButton.reshape(insets().left + 271,insets().top + 94,115,31);
      add(registerButton);

      setTitle("A Basic Application");
    }

    public RegisterGetRight(String theTitle)
    {
        this();
        setTitle(theTitle);
    }

    //Show the window at a fixed position.
    public synchronized void show()
    {
        move(50, 50);
        super.show();
    }

    public boolean handleEvent(Event e) {
        if ( e.id == Event.WINDOW_DESTROY )  {
            hide();
            dispose();
            System.exit(0);
      		return true;
    } // Checks for the close box
        if ( (e.target == registerButton) && (e.id == Event.ACTION_EVENT) )  {
              register(e);
	           return true;
    	}
      return super.handleEvent(e);
    }

    //Main: Create the frame.
    public static void main(String args[])
    {
        new RegisterGetRight().show();
    }
} // end RegisterGetRight
