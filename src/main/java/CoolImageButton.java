/*
 * Draws a clickable canvas that shows a background-loaded image, a text label, or both, with a
 * border chosen by a numeric style and by hover and press state. setURL starts a loader thread
 * whose run method fetches the image through the applet or the default toolkit, waits on a
 * MediaTracker and, if it is still the current loader, stores the image and repaints. With
 * buttonLook on, mouse events update the pressed and hovered flags, and a press followed by a
 * release posts an ACTION_EVENT that enclosing windows match by target. paint asks the border
 * painter for a pixel shift and moves image and text by it, so a pressed button appears to sink.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class CoolImageButton extends Canvas implements Runnable {
 private String notice = "**** YOU MAY NOT MODIFY THIS PROGRAM IN ANY WAY ****";
  /**
   * The thread currently loading; run compares itself with this field so a replaced loader drops
   * its result.
   */
  private Thread loader;
  private Image image;
  /**
   * url is the path being loaded; loadedUrl is set only when the current loader finishes, with or
   * without an error, and setURL does nothing for a name equal to it.
   */
  private String url = new String("");
  private String loadedUrl = new String("");
  private Applet applet;
  private int imageHeight, imageWidth;
  /**
   * -1 centres the image horizontally; any other value is the image's left x in pixels, and text
   * beside an image follows it.
   */
  private int offset = -1;
  /**
   * Only when true does the button track press and hover and draw raised or sunken borders; when
   * false, clicks post no ACTION_EVENT.
   */
  private boolean buttonLook = false;
  private boolean pressed = false;
  private boolean hovered = false;
  /**
   * Makes the border show without hover; paint resets it on every repaint from the style, true for
   * 31 and 95, false for 96 and 97.
   */
  private boolean bordered = false;
  /**
   * Picks the border painter in paint: 31, 95, 96 or 97; 96, the default, uses the 95 painter but
   * only while hovered, and any other value draws no border and no shift.
   */
  private int style =96;
  private String text;
  private Color overColor = new Color(0, 0, 127);
  private boolean mouseHand = false;

  public CoolImageButton() {
  }

  public CoolImageButton(Applet applet) {
    this.applet = applet;
   }

  public CoolImageButton(Applet applet, boolean buttonLook, String text ) {
    this.applet = applet;
    this.buttonLook = buttonLook;
    this.text = new String(text);
   }

  public void setApplet(Applet a) {
    this.applet = a;
   }

  public void setOverButtonColor(Color c) {
    overColor = c;
    repaint();
   }

  public void setButtonStyle(int style) {
    this.style = style;
    repaint();
   }

  public void setButtonLook(boolean buttonLook) {
    this.buttonLook = buttonLook;
    repaint();
   }

  public boolean getButtonLook() { return buttonLook; }

  public void setMouseHand(boolean mouseHand) {
    this.mouseHand = mouseHand;
   }

  public void setOffset(int newOffset) {
    if ( newOffset == offset )
      return;

    offset = newOffset;
    repaint();
   }

  public int getOffset() { return offset; }

  public void stop() {
    Thread t;
    if ( loader != null ) {
      t = loader;
      loader = null;
      t.stop();
     }
   }

  /**
   * Starts a new loader for the current url only while no image is held.
   */
  public void start() {
    if ( image == null && url != null ) {
      loader = new Thread(this);
      loader.start();
     }
   }

  public void setText(String text) {
    // Stores a copy, so a null argument throws NullPointerException rather than clearing the
    // label.
    this.text = new String(text);
    repaint();
   }

  public String getText() {
    return text;
   }

  public Image getImage() { return image; }

  // Urk. We need to load a new image.
  public void setURL( String name ) {
    // When the name differs from the last loaded one, the running loader is stopped and replaced
    // and the old image dropped, so the repaint shows text only until the new image arrives.
    if ( ! name.equals( loadedUrl ) ) {
      if ( loader != null ) {
        loader.stop();
        loader = null;
       }
      url = new String(name);
      image = null;
      loader = new Thread(this);
      loader.start();
      repaint();
     }
   }

  /**
   * Draws a black frame on all four sides when hovered or bordered; with buttonLook it adds a
   * two-pixel white top-left and grey bottom-right bevel when raised, or grey top-left lines when
   * pressed. Returns 1 only when pressed, so paint shifts the content by one pixel.
   */
  private int drawBorderStyle31(Graphics g) {
    Rectangle r = bounds();
    if ( hovered || bordered ) {
      g.setColor(Color.black);
      g.drawLine(0, r.height-1, r.width-1, r.height-1); // bottom
      g.drawLine(r.width-1, r.height-1, r.width-1, 0);  // right
      g.drawLine(0, r.height-1, 0, 0);                  // left
      g.drawLine(0, 0, r.width-1, 0);                   // top

      if ( buttonLook && ! pressed ) {
        g.setColor(Color.white);
        g.drawLine(1, r.height-2, 1, 1);
        g.drawLine(1, 1, r.width-2, 1);
        g.drawLine(2, r.height-3, 2, 2);
        g.drawLine(2, 2, r.width-3, 2);
        g.setColor(Color.gray);
        g.drawLine(1, r.height-2, r.width-2, r.height-2);
        g.drawLine(r.width-2, r.height-2, r.width-2, 1);
        g.drawLine(2, r.height-3, r.width-3, r.height-3);
        g.drawLine(r.width-3, r.height-3, r.width-3, 2);
        return 0;
       }
      else if ( buttonLook && pressed ) {
        g.setColor(Color.gray);
        g.drawLine(1, r.height-2, 1, 1);
        g.drawLine(1, 1, r.width-2, 1);
        g.drawLine(2, r.height-2, 2, 2);
        g.drawLine(2, 2, r.width-2, 2);
        return 1;
       }
     }
    return 0;
   }

  /**
   * Draws light grey (208) on top and left and darker grey (176) on bottom and right when raised,
   * with the colours swapped when pressed; without buttonLook nothing is drawn. Returns 1 only
   * when pressed.
   */
  private int drawBorderStyle97(Graphics g) {
    Rectangle r = bounds();
    if ( hovered || bordered ) {
      if ( buttonLook && ! pressed ) {
        g.setColor( new Color(208,208,208) );
        g.drawLine( 0, r.height, 0, 0 );      // left
        g.drawLine( 0, 0, r.width, 0 );       // top
        g.setColor( new Color(176,176,176) );
        g.drawLine( 0, r.height-1, r.width-1, r.height-1 ); // bottom
        g.drawLine( r.width-1, r.height-1, r.width-1, 0 );  // right
        return 0;
       }
      else if ( buttonLook && pressed ) {
        g.setColor( new Color(208,208,208) );
        g.drawLine( 0, r.height-1, r.width-1, r.height-1 ); // bottom
        g.drawLine( r.width-1, r.height-1, r.width-1, 0 );  // right
        g.setColor( new Color(176,176,176) );
        g.drawLine( 0, r.height, 0, 0 );      // left
        g.drawLine( 0, 0, r.width, 0 );       // top
        return 1;
       }
     }
    return 0;
   }

  /**
   * Raised: white top and left, a black outer and a grey inner line on bottom and right. Pressed:
   * black outer and grey inner top and left, white bottom and right. Returns 1 only when pressed.
   */
  private int drawBorderStyle95(Graphics g) {
    Rectangle r = bounds();
    if ( hovered || bordered ) {
      if ( buttonLook && ! pressed ) {
        g.setColor(Color.gray);
        g.drawLine(0, r.height-2, r.width-2, r.height-2); // bottom
        g.drawLine(r.width-2, r.height-2, r.width-2, 0);  // right
        g.setColor(Color.white);
        g.drawLine(0, r.height, 0, 0);                    // left
        g.drawLine(0, 0, r.width, 0);                     // top
        g.setColor(Color.black);
        g.drawLine(0, r.height-1, r.width-1, r.height-1); // bottom
        g.drawLine(r.width-1, r.height-1, r.width-1, 0);  // right
        return 0;
       }
      else if ( buttonLook && pressed ) {
        g.setColor(Color.gray);
        g.drawLine(1, r.height, 1, 1);        // left
        g.drawLine(1, 1, r.width, 1);         // top
        g.setColor(Color.white);
        g.drawLine(0,r.height-1,r.width-1,r.height-1);  // bottom
        g.drawLine(r.width-1, r.height-1, r.width-1, 0);// right
        g.setColor(Color.black);
        g.drawLine(0, r.height, 0, 0);        // left
        g.drawLine(0, 0, r.width, 0);         // top
        return 1;
       }
     }
    return 0;
   }

  public void paint( Graphics g ) {
    Rectangle r = bounds();
    int pixelOffset = 0;

    g.clearRect(r.x, r.y, r.width, r.height);

    // the border painters return the shift used for the pressed look
    if (style == 31) {
        bordered = true;
        pixelOffset = drawBorderStyle31(g);
    }
    if (style == 95) {
        bordered = true;
        pixelOffset = drawBorderStyle95(g);
    }
    // Style 96 reuses the 95 painter but clears bordered, so its border appears only while the
    // mouse is over the button.
    if (style == 96) {
        bordered = false;
        pixelOffset = drawBorderStyle95(g);
    }
    if (style == 97) {
        bordered = false;
        pixelOffset = drawBorderStyle97(g);
    }

    if ( image != null ) {
      // Example: a 20-pixel-wide image in a 65-wide button starts at x 22 ((65 - 20) / 2) with
      // offset -1, or at x 12 with offset 12, one more in each case when pressed.
      if ( offset == -1 )
        g.drawImage( image, pixelOffset + (r.width-imageWidth)/2, pixelOffset+(r.height-imageHeight)/2, null );
      else
        g.drawImage( image, pixelOffset + offset, pixelOffset+(r.height-imageHeight)/2, null );
     }

    if (  text != null ) {
      if ( hovered && buttonLook )
        g.setColor(overColor);
      else
        g.setColor(Color.black);
      // fh is the ascent less one, and the baseline (height - fh) / 2 + fh centres that height
      // vertically; height 28 with ascent 13 gives fh 12 and baseline 20.
      int fh = g.getFontMetrics().getAscent() - 1;
      if ( image != null ) {
        // Beside an image, text starts 2 pixels right of it, also of a centred one (offset -1).
        g.drawString(text, pixelOffset+(offset == -1 ? (r.width-imageWidth)/2 : offset)+imageWidth+2, pixelOffset+(r.height-fh)/2 + fh );
       }
      else {
        // Without an image the text is centred horizontally by its measured width.
        int tw = g.getFontMetrics().stringWidth( text );
        g.drawString(text, pixelOffset+(r.width-tw)/2, pixelOffset+(r.height-fh)/2 + fh );
       }
     }
   }

  // Loads the image named by url and repaints once it is complete.
  public void run() {
    Image img = null;

    // The tracker reports both completion and load errors for the one image it is given.
    MediaTracker tracker = new MediaTracker(this);

    // note: getImage reports no errors; they show up only in the tracker
    if ( applet != null )
      img = applet.getImage( applet.getCodeBase(), url );
    // Without an applet, or when the applet returns null, the toolkit treats url as a file name.
    if ( img == null && Toolkit.getDefaultToolkit() != null )
      img = Toolkit.getDefaultToolkit().getImage( url );
    // With no image object there is nothing to wait for; loadedUrl is left unchanged, so a later
    // setURL with the same name tries again.
    if ( img == null ) { loader = null; return; }
    tracker.addImage( img, 0);
    try {
      // Blocks this loader thread, not the event thread, until the image has loaded or failed.
      tracker.waitForAll();
      // On a load error the old state stays as it is, with image null, so only text is painted.
      // A loader that setURL or stop has replaced leaves the state to the new one.
      if ( ! tracker.isErrorAny() && loader == Thread.currentThread() ) {
        image = img;
        imageHeight = image.getHeight(null);
        imageWidth = image.getWidth(null);
        repaint();
       }
    } catch (InterruptedException ignore) { };
    // Only the current loader records url as loaded and clears the field, so a replaced loader
    // cannot mark the newer url done.
    if ( loader == Thread.currentThread() ) {
      loadedUrl = url;
      loader = null;
     }
   }

  public boolean handleEvent(Event event) {
    // A press is remembered only with buttonLook; the action fires on release, and only if leaving
    // the button has not cancelled the press.
    if (event.id == Event.MOUSE_DOWN && buttonLook) {
      pressed = true;
      repaint();
      return true;
    }
 
    if (event.id == Event.MOUSE_UP && buttonLook && pressed ) {
      pressed = false;
      repaint();
      // postEvent first gives this event to the button itself, whose handleEvent passes it on
      // unhandled, so it reaches the enclosing window where handlers compare event.target.
      postEvent(new Event(this, Event.ACTION_EVENT, this));
      return true;
    }

    // Leaving clears pressed, so pressing, dragging off and releasing elsewhere posts no action;
    // enter and exit are consumed even without buttonLook.
    if (event.id == Event.MOUSE_EXIT) {
      if ( mouseHand ) {
        Frame frame = thisFrame();
        if ( frame != null )
          frame.setCursor(Frame.DEFAULT_CURSOR);
       }
      if ( buttonLook ) {
        pressed = false;
        hovered = false;
        repaint();
      }
      return true;
    }

    if (event.id == Event.MOUSE_ENTER) {
      if ( mouseHand ) {
        Frame frame = thisFrame();
        if ( frame != null )
          frame.setCursor(Frame.HAND_CURSOR);
       }
      if ( buttonLook ) {
        hovered = true;
        repaint();
      }
      return true;
    }

    return super.handleEvent(event);
  }

  // Finds the frame that holds the applet.
  Frame thisFrame() {
    if ( applet == null )
      return null;
    Component comp = applet;
    // Walks up the parents until it finds a Frame, returning null when the chain ends without one.
    while ( comp != null && ! (comp instanceof Frame) )
      comp = comp.getParent();
    return (Frame) comp;
  }
}
