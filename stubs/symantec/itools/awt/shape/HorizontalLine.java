// Stand-in for Symantec Visual Cafe's HorizontalLine, which no registry serves.
package symantec.itools.awt.shape;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/** An etched horizontal line: lowered (style 0) or raised. */
public class HorizontalLine extends Canvas {
    private int bevelStyle;

    public void setBevelStyle(int style) {
        bevelStyle = style;
        repaint();
    }

    public void paint(Graphics g) {
        int w = size().width;
        g.setColor(bevelStyle == 0 ? Color.gray : Color.white);
        g.drawLine(0, 0, w - 1, 0);
        g.setColor(bevelStyle == 0 ? Color.white : Color.gray);
        g.drawLine(0, 1, w - 1, 1);
    }
}
