// Stand-in for Symantec Visual Cafe's MultiList, which no registry serves.
package symantec.itools.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.BitSet;
import java.util.Vector;

/**
 * A list of rows in columns under a heading row. A click selects a row, Ctrl+click adds or removes
 * one, Shift+click selects the rows from the last click on. The callers pass no cell images.
 */
public class MultiList extends Canvas {
    private String[] headings = new String[0];
    private int[] columnSizes = new int[0];
    private String[] alignments = new String[0];
    private Vector rows = new Vector();
    private BitSet selected = new BitSet();
    private int anchor = -1;

    public void setHeadings(String[] headings) {
        this.headings = headings;
        repaint();
    }

    public void setColumnSizes(String[] sizes) {
        columnSizes = new int[sizes.length];
        for (int i = 0; i < sizes.length; i++)
            columnSizes[i] = Integer.parseInt(sizes[i]);
        repaint();
    }

    public void setColumnAlignments(String[] alignments) {
        this.alignments = alignments;
        repaint();
    }

    public void clear() {
        rows.removeAllElements();
        selected.clear();
        anchor = -1;
        repaint();
    }

    /**
     * This stub ignores the image argument and keeps only the text, whereas Visual Cafe's
     * MultiList draws the given image in the cell.
     */
    public void addCell(int row, int col, String text, Image image) {
        while (rows.size() <= row)
            rows.addElement(new String[0]);
        String[] cells = (String[]) rows.elementAt(row);
        if (cells.length <= col) {
            String[] more = new String[col + 1];
            System.arraycopy(cells, 0, more, 0, cells.length);
            cells = more;
            rows.setElementAt(cells, row);
        }
        cells[col] = text;
    }

    public String getCellText(int row, int col) {
        if (row < 0 || row >= rows.size())
            return null;
        String[] cells = (String[]) rows.elementAt(row);
        return col < cells.length ? cells[col] : null;
    }

    public void redraw() {
        repaint();
    }

    public int getSelectedRow() {
        return selected.nextSetBit(0);
    }

    public int[] getSelectedRows() {
        int[] result = new int[selected.cardinality()];
        int n = 0;
        for (int i = selected.nextSetBit(0); i >= 0; i = selected.nextSetBit(i + 1))
            result[n++] = i;
        return result;
    }

    public void setSelectedRow(int row) {
        if (row < 0 || row >= rows.size())
            throw new IllegalArgumentException("no row " + row);
        selected.clear();
        selected.set(row);
        anchor = row;
        repaint();
    }

    private int rowHeight() {
        return getFontMetrics(getFont()).getHeight() + 2;
    }

    public boolean handleEvent(Event event) {
        if (event.id == Event.MOUSE_DOWN) {
            int row = event.y / rowHeight() - 1;
            if (row >= 0 && row < rows.size()) {
                if (event.controlDown()) {
                    selected.flip(row);
                    anchor = row;
                } else if (event.shiftDown() && anchor >= 0) {
                    selected.clear();
                    selected.set(Math.min(anchor, row), Math.max(anchor, row) + 1);
                } else {
                    setSelectedRow(row);
                }
                repaint();
            }
            return true;
        }
        return super.handleEvent(event);
    }

    public void paint(Graphics g) {
        Dimension d = size();
        FontMetrics fm = g.getFontMetrics();
        int h = rowHeight();
        g.setColor(Color.white);
        g.fillRect(0, h, d.width, d.height - h);
        for (int row = -1; row < rows.size(); row++) {
            int y = (row + 1) * h;
            String[] cells = row < 0 ? headings : (String[]) rows.elementAt(row);
            if (row >= 0 && selected.get(row)) {
                g.setColor(Color.blue);
                g.fillRect(0, y, d.width, h);
            }
            int x = 0;
            for (int col = 0; col < columnSizes.length; col++) {
                int w = columnSizes[col];
                if (row < 0) {
                    g.setColor(Color.lightGray);
                    g.fill3DRect(x, 0, w, h, true);
                }
                String text = col < cells.length ? cells[col] : null;
                if (text != null) {
                    int tx = x + 2;
                    String align = col < alignments.length ? alignments[col] : "LEFT";
                    if (align.equals("RIGHT"))
                        tx = x + w - fm.stringWidth(text) - 2;
                    else if (align.equals("CENTER"))
                        tx = x + (w - fm.stringWidth(text)) / 2;
                    g.setColor(row >= 0 && selected.get(row) ? Color.white : Color.black);
                    g.clipRect(x, y, w, h);
                    g.drawString(text, tx, y + fm.getAscent() + 1);
                    g.setClip(0, 0, d.width, d.height);
                }
                x += w;
            }
        }
    }
}
