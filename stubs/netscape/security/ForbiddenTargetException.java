// Stand-in for the Netscape browser's refusal of a privilege; unchecked, as its callers catch it
// around enablePrivilege alone.
package netscape.security;

public class ForbiddenTargetException extends RuntimeException {
}
