// Stand-in for Symantec Visual Cafe's WrappingLabel, which no registry serves.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/** A label whose text is wrapped at spaces to the label's width. */
public class WrappingLabel extends Canvas {
    private String text = "";

    public void setText(String text) {
        this.text = text;
        repaint();
    }

    public void paint(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        int width = size().width;
        int y = fm.getAscent();
        String line = "";
        StringTokenizer words = new StringTokenizer(text, " ");
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            String longer = line.equals("") ? word : line + " " + word;
            if (!line.equals("") && fm.stringWidth(longer) > width) {
                g.drawString(line, 0, y);
                y += fm.getHeight();
                longer = word;
            }
            line = longer;
        }
        g.drawString(line, 0, y);
    }
}
