final public class AppletProgram
{
  // Called from the HTML page to start the program and download the given file
  public static void downloadThis(String fileToDownload)
  {
    GetRight4J gr = new GetRight4J(fileToDownload);
    // The frame is not stored; nothing here keeps a reference to it.
    new GetRight4JFrame( gr, 476, 278);
  }
}
