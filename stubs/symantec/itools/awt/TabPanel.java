// Stand-in for Symantec Visual Cafe's TabPanel, which no registry serves.
package symantec.itools.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Tabs along the top; the panels added are its pages, one shown at a time. A click on a tab shows
 * that page and posts an ACTION_EVENT with this TabPanel as target.
 */
public class TabPanel extends Panel {
    private static final int TAB_HEIGHT = 24;
    private String[] labels = new String[0];
    private int current;

    public void setPanelLabels(String[] labels) {
        this.labels = labels;
        repaint();
    }

    public void setCurrentPanelNdx(int index) {
        current = index;
        for (int i = 0; i < countComponents(); i++)
            getComponent(i).show(i == current);
        repaint();
    }

    public int getCurrentPanelNdx() {
        return current;
    }

    protected void addImpl(Component comp, Object constraints, int index) {
        super.addImpl(comp, constraints, index);
        setCurrentPanelNdx(current);
    }

    private int tabWidth(FontMetrics fm, int tab) {
        return fm.stringWidth(labels[tab]) + 20;
    }

    public boolean handleEvent(Event event) {
        if (event.id == Event.MOUSE_DOWN && event.target == this && event.y < TAB_HEIGHT) {
            FontMetrics fm = getFontMetrics(getFont());
            int x = 2;
            for (int tab = 0; tab < labels.length; tab++) {
                x += tabWidth(fm, tab);
                if (event.x < x) {
                    setCurrentPanelNdx(tab);
                    postEvent(new Event(this, Event.ACTION_EVENT, labels[tab]));
                    break;
                }
            }
            return true;
        }
        return super.handleEvent(event);
    }

    public void paint(Graphics g) {
        Dimension d = size();
        FontMetrics fm = g.getFontMetrics();
        g.setColor(getBackground());
        g.draw3DRect(0, TAB_HEIGHT - 2, d.width - 1, d.height - TAB_HEIGHT + 1, true);
        int x = 2;
        for (int tab = 0; tab < labels.length; tab++) {
            int w = tabWidth(fm, tab);
            int top = tab == current ? 0 : 3;
            g.setColor(getBackground());
            g.fill3DRect(x, top, w, TAB_HEIGHT - top, true);
            g.setColor(getForeground());
            g.drawString(labels[tab], x + 10, top + (TAB_HEIGHT - top + fm.getAscent()) / 2 - 1);
            x += w;
        }
    }
}
