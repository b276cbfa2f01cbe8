// Stand-in for Symantec Visual Cafe's KeyPressManagerPanel, which no registry serves: a plain panel.
package symantec.itools.awt;

import java.awt.Panel;

public class KeyPressManagerPanel extends Panel {
}
