/**
 * Callback receiving the DlgAddURL result: the original URL, four entered URLs, and state 0 for
 * Add or 1 for Start.
 */
interface DlgAddURLReturn {

  public void returnAddURL( String origUrl, String url, 
                            String urlAlt1, String urlAlt2, 
                            String urlAlt3, int state );
}
