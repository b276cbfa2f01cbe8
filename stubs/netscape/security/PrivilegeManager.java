// Stand-in for the Netscape browser's privilege manager, a host this machine lacks. A standalone
// program has every privilege, so every request is granted.
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String target) {
    }
}
