// Stand-in for Symantec Visual Cafe's ProgressBar, which no registry serves.
package symantec.itools.awt.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/** A bar filled to the percentage given, drawn solid or as boxes, with the percentage as text if asked. */
public class ProgressBar extends Canvas {
    private int value;
    private boolean drawBoxes;
    private int boxWidth = 10;
    private boolean showProgress = true;
    private Color textColor = Color.black;
    private Color borderedColor = Color.black;
    private int bevelStyle;

    public void setValue(int percent) {
        value = Math.max(0, Math.min(100, percent));
        repaint();
    }

    public void setDrawBoxes(boolean boxes) { drawBoxes = boxes; repaint(); }
    public void setBoxWidth(int width) { boxWidth = Math.max(1, width); repaint(); }
    public void setShowProgress(boolean show) { showProgress = show; repaint(); }
    public void setProgressBarTextColor(Color color) { textColor = color; repaint(); }
    public void setBorderedColor(Color color) { borderedColor = color; repaint(); }
    public void setBevelStyle(int style) { bevelStyle = style; repaint(); }

    public void paint(Graphics g) {
        Dimension d = size();
        int filled = (d.width - 4) * value / 100;
        g.setColor(getBackground());
        g.draw3DRect(0, 0, d.width - 1, d.height - 1, bevelStyle != 0);
        g.setColor(getForeground());
        if (drawBoxes) {
            for (int x = 2; x + boxWidth <= 2 + filled; x += boxWidth + 1) {
                g.fillRect(x, 2, boxWidth, d.height - 4);
                g.setColor(borderedColor);
                g.drawRect(x, 2, boxWidth - 1, d.height - 5);
                g.setColor(getForeground());
            }
        } else {
            g.fillRect(2, 2, filled, d.height - 4);
        }
        if (showProgress) {
            FontMetrics fm = g.getFontMetrics();
            String text = value + "%";
            g.setColor(textColor);
            g.drawString(text, (d.width - fm.stringWidth(text)) / 2, (d.height + fm.getAscent()) / 2 - 1);
        }
    }
}
