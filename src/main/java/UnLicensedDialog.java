/*
 * Shows a fixed-size notice with a title line, a licensed-to line and two labels that start
 * hidden, all at fixed pixel positions. The constructor creates the components with empty text.
 * Each call to show() fills them from GRText constants and centres the dialog over its parent.
 * Both OK and closing the window just hide the dialog, and nothing is reported back.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;

import symantec.itools.awt.WrappingLabel;

public class UnLicensedDialog extends Dialog {
    private String s0 = "**********************************************************************";
	private String s1 = "GetRight for Java and all components, including this file, are";
	private String s2 = "  Copyright (c) 1997 Sample Works.";
	private String s3 = "  All Rights Reserved.";
	private String s4 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
	private String s5 = "this software to a human perceivable form. You may not modify, rent or ";
	private String s6 = "resell for profit this software, or create derivative works based upon ";
	private String s7 = "this software.";
    private String s8 = "**********************************************************************";

    Button okButton;
    Label licensedToLabel;
    Label licensedUseLabel;
    WrappingLabel titleLabel;
    WrappingLabel serversLabel;

    void onOk(Event evt) {
        hide();
    }
    
    public UnLicensedDialog(Frame parent, boolean modal, boolean skipAddNotify) {
        super(parent, modal);
        Insets insets = insets();
        // The extra 20 pixels shift every child down and are added to the height below.
        insets.top += 20;
        setLayout(null);
        if (! skipAddNotify) {
            addNotify();
        }
        // The left inset comes from a new insets() call, while the right, top and bottom come from
        // the local value adjusted above.
        resize(insets().left + insets.right + 287, insets.top + insets.bottom + 130);
        setBackground(Color.lightGray);
        okButton = new Button("OK");
        okButton.reshape(insets.left + 216, insets.top + 76, 66, 24);
        okButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(okButton);
        licensedToLabel = new Label("");
        licensedToLabel.reshape(insets.left + 12, insets.top + 40, 266, 20);
        licensedToLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(licensedToLabel);
        licensedUseLabel = new Label("");
        // This label is created hidden, and nothing in this class shows it, so the text set in
        // show() stays invisible; serversLabel behaves the same way.
        licensedUseLabel.hide();
        licensedUseLabel.reshape(insets.left + 12, insets.top + 64, 266, 20);
        licensedUseLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(licensedUseLabel);
        titleLabel = new WrappingLabel();
        titleLabel.reshape(insets.left + 12, insets.top + 8, 268, 28);
        add(titleLabel);
        titleLabel.setText("");
        serversLabel = new WrappingLabel();
        serversLabel.hide();
        serversLabel.reshape(insets.left + 32, insets.top + 88, 248, 36);
        serversLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        add(serversLabel);
        serversLabel.setText("");
        setTitle("Unlicensed!");
        // Since the window cannot be resized, the absolute layout is never stretched.
        setResizable(false);
    }
    public UnLicensedDialog(Frame parent, String title, boolean modal, boolean skipAddNotify) {
        this(parent, modal, skipAddNotify);
        setTitle(title);
    }
    public synchronized void show() {
        // The text is set here and not in the constructor, so it is rewritten from GRText on every
        // show.
        titleLabel.setText(GRText.APP_NAME+GRText.TXT_UNLICENSED_LONG);
        licensedToLabel.setText(GRText.TXT_LICENSED_TO+GRText.TXT_LIC_NAME);
        licensedUseLabel.setText(GRText.TXT_LICENSED_USE_ON);
        serversLabel.setText(GRText.TXT_LIC_APPLET_SERVERS);
        Rectangle bounds = getParent().bounds();
        Rectangle r = bounds();
        // A parent at y 50 with height 400 and a dialog 160 high give y = 50 + (400-160)/2 = 170;
        // x follows the same rule.
        move(bounds.x + (bounds.width - r.width)/2, bounds.y + (bounds.height - r.height)/2);
        super.show();
    }
    public boolean handleEvent(Event event) {
        if (event.id == Event.WINDOW_DESTROY)  {
            hide();
            return true;
        }
            
        // After onOk, the event still reaches super.handleEvent, because no true is returned here.
        if ((event.target == okButton) && (event.id == Event.ACTION_EVENT)) {
            onOk(event);
        }
        return super.handleEvent(event);
    }
}
