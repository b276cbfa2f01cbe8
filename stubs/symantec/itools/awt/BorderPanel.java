// Stand-in for Symantec Visual Cafe's BorderPanel, which no registry serves.
package symantec.itools.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * A container whose children are placed by the callers (null layout). It draws a line in the border
 * colour, or else a bevel, inside its padding.
 */
public class BorderPanel extends Panel {
    public static final int BEVEL_LOWERED = 0;
    public static final int BEVEL_RAISED = 1;

    private int paddingTop, paddingBottom, paddingLeft, paddingRight;
    private int bevelStyle = BEVEL_LOWERED;
    private Color borderColor;

    public BorderPanel() {
        setLayout(null);
    }

    public void setPaddingTop(int pad) { paddingTop = pad; repaint(); }
    public void setPaddingBottom(int pad) { paddingBottom = pad; repaint(); }
    public void setPaddingLeft(int pad) { paddingLeft = pad; repaint(); }
    public void setPaddingRight(int pad) { paddingRight = pad; repaint(); }

    // The inner padding only moves laid-out children; the callers place theirs themselves.
    public void setIPadTop(int pad) { }
    public void setIPadBottom(int pad) { }
    public void setIPadSides(int pad) { }

    public void setBevelStyle(int style) { bevelStyle = style; repaint(); }
    public void setBorderColor(Color color) { borderColor = color; repaint(); }

    public void paint(Graphics g) {
        Dimension d = size();
        int w = d.width - paddingLeft - paddingRight - 1;
        int h = d.height - paddingTop - paddingBottom - 1;
        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(paddingLeft, paddingTop, w, h);
        } else {
            g.setColor(getBackground());
            g.draw3DRect(paddingLeft, paddingTop, w, h, bevelStyle == BEVEL_RAISED);
        }
    }
}
