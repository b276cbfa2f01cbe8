import java.applet.Applet;

/** The list manager's window; closing it ends the program. */
public class GetRightDLMFrame extends GetRight4JFrame {
  public GetRightDLMFrame(Applet applet, int width, int height) {
    super(applet, width, height, GR_DLMText.TXT_GR_DLM, true);
  }
}
