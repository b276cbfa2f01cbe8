import java.applet.Applet;

/** The setup program's window; closing it ends the program. */
public class GetRightSetupFrame extends GetRight4JFrame {
  public GetRightSetupFrame(Applet applet, int width, int height) {
    super(applet, width, height, "Setup - GetRight for Java", true);
  }
}
