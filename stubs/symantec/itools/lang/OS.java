// Stand-in for Symantec Visual Cafe's symantec.itools.lang.OS, which no registry serves.
package symantec.itools.lang;

public class OS {
    public static boolean isMacintosh() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
