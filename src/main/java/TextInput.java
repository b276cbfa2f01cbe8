/*
 * Asks for a file name and reports the outcome to the owning applet, which must implement
 * TextInputReturn. The constructor builds all components at fixed pixel positions. show() gives
 * the buttons their applet and images, then centres the dialog. Key releases in the field and
 * actions on the two buttons go through handleEvent, and each button handler hides the dialog
 * before calling returnText.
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

import symantec.itools.awt.WrappingLabel;
import symantec.itools.lang.OS;

public class TextInput extends Dialog {
    /**
     * This is cast to TextInputReturn in onSave and onCancel, so an applet of any other type
     * throws ClassCastException there.
     */
    Applet applet;
    
    WrappingLabel promptLabel;
    CoolImageButton cancelButton;
    CoolImageButton saveButton;
    TextField fileNameField;
    Label noteLabel;

    void onSave(Event evt) {
        hide();
        ((TextInputReturn)applet).returnText(true,fileNameField.getText());
    }
    /**
     * A cancel reports false with null text, so the receiver must check the flag before using the
     * string.
     */
    void onCancel(Event evt) {
        hide();
        ((TextInputReturn)applet).returnText(false,null);
    }
    void onTextChanged(Event event) {
        // Runs on KEY_RELEASE, once the key has reached the field, so the text is current.
        saveButton.enable(!fileNameField.getText().equals(""));
    }
    /**
     * This keeps the Save button in step the same way a key release does, so text set from code
     * also disables Save when it is empty.
     */
    public void setInputText(String st) {
        fileNameField.setText(st);
        saveButton.enable(!fileNameField.getText().equals(""));
    }
    public TextInput(Frame parent, boolean modal, Applet applet, boolean skipAddNotify) {
        super(parent, modal);
        this.applet = applet;
        Insets insets = insets();
        // The extra 20 pixels shift every child down and are added to the height below.
        insets.top += 20;
        setLayout(null);
        if (! skipAddNotify) {
            addNotify();
        }
        // For example, insets of 4 on each side give a width of 4+4+331 = 339 and a height of
        // 24+4+141 = 169.
        resize(insets.left + insets.right + 331, insets.top + insets.bottom + 141);
        setBackground(Color.lightGray);
        promptLabel = new WrappingLabel();
        promptLabel.reshape(insets.left + 12, insets.top + 4, 308, 17);
        add(promptLabel);
        promptLabel.setText("Enter file name:");
        {
            cancelButton = new CoolImageButton();
            cancelButton.reshape(insets.left + 254, insets.top + 82, 65, 28);
            add(cancelButton);
            cancelButton.setButtonLook(true);
            cancelButton.setOffset(0);
            cancelButton.setText("Cancel");
        }
        {
            saveButton = new CoolImageButton();
            saveButton.reshape(insets.left + 182, insets.top + 82, 65, 28);
            add(saveButton);
            saveButton.setButtonLook(true);
            saveButton.setOffset(0);
            saveButton.setText("Save");
        }
        fileNameField = new TextField();
        fileNameField.reshape(insets.left + 12, insets.top + 25, 312, 24);
        add(fileNameField);
        noteLabel = new Label("(Note:  File will be saved in web browser's program folder)");
        noteLabel.reshape(insets.left + 12, insets.top + 55, 305, 19);
        noteLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(noteLabel);
        setTitle("Save File As");

		// smaller note font on Macintosh
		int size = 12;
		if (OS.isMacintosh())
			size = 10;
			
       	// This replaces the 12-point font set above, so on Macintosh the note is 10 points.
       	noteLabel.setFont(new Font("Dialog", Font.PLAIN, size));

   }
    public TextInput(Frame parent, String title, boolean modal, Applet applet, boolean skipAddNotify) {
        this(parent, modal, applet, skipAddNotify);
        setTitle(title);
    }
    public synchronized void show() {
        Rectangle bounds = getParent().bounds();
        Rectangle r = bounds();
        // This runs on every show: the applet reaches both buttons before their image paths are
        // set, and their offsets move from 0 to 12.
        cancelButton.setApplet(applet);
        saveButton.setApplet(applet);
        cancelButton.setOffset(12);
        saveButton.setOffset(12);
        cancelButton.setURL("images/cancel1.gif");
        saveButton.setURL("images/check1.gif");
        // The dialog is centred over its parent: a parent at x 100 with width 600 and a dialog 400
        // wide give x = 100 + (600-400)/2 = 200.
        move(bounds.x + (bounds.width - r.width)/2, bounds.y + (bounds.height - r.height)/2);
        
        super.show();
    }
    public boolean handleEvent(Event event) {
        // Closing the window only hides it and makes no returnText call, so the applet gets no
        // result.
        if (event.id == Event.WINDOW_DESTROY)  {
            hide();
            return true;
        }
        if ((event.target == fileNameField) && (event.id == Event.KEY_RELEASE)) {
            onTextChanged(event);
            return true;
        }
        if ((event.target == cancelButton) && (event.id == Event.ACTION_EVENT)) {
            onCancel(event);
            return true;
        }
        if ((event.target == saveButton) && (event.id == Event.ACTION_EVENT)) {
            onSave(event);
            return true;
        }
        return super.handleEvent(event);
    }
}
