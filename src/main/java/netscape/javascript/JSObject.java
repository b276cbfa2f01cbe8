/*
 * Both getWindow and eval return null, giving callers no window or result.
 */
package netscape.javascript;

import java.applet.Applet;

public final class JSObject {

    public static JSObject getWindow(Applet applet) {
        return null;
    }

    public Object eval(String s) {
        return null;
    }
    
}
