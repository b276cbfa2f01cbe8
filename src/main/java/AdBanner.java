/*
 * Shows a rotating set of banner ads on a canvas: a loader thread reads an ad list once from the
 * AD_URL applet parameter or a default address, and each thread run loads one more image. Call
 * setApplet, then init to create the timers and sponsor button, then start; stop halts the thread
 * and all timers. The tick timer counts down the display time and, through doFindNextImage and
 * doTransition, picks a weighted random loaded ad and starts a slide-in that animate steps on the
 * animation timer. After the slide-in the page timer scrolls tall images page by page, and the
 * restart timer launches new loader threads until every image is loaded.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

import symantec.itools.util.Timer;

/** Rotating banner ad display
  */
public class AdBanner extends Canvas implements Runnable
{
  private Applet applet = null; // the main applet
  private Thread t = null; // the thread we use to load ads

  // The next arrays are all parallel, and hold data on the ads
  private Image images[]; // holds images
  /**
   * Per ad: how many times a multi-page image cycles through its pages, and the page-timer delay
   * between pages; a delay of zero or less disables paging for that ad.
   */
  private int repeats[], delays[];
  /**
   * Each slot holds an ad index, repeated once per unit of that ad's weight, so a uniform pick
   * over the first weightTotal slots favours heavier ads.
   */
  private int weightIndex[]; // used to implement image weighting
  private String imageUrls[], targetUrls[]; // holds URLs for images and targets

  private int adCount; // total number of images to display
  private int currentIndex = -1; // current image index; -1 if not found yet
  /**
   * countdown drops by 3 on each tick-timer firing, which init sets to every 3000 ms, so both
   * values are in seconds.
   */
  private int countdown = 30, showSeconds = 30; // how long to show each image
  private boolean allLoaded = false; // true if all images loaded
  private boolean alwaysChange = false; // true if we always change
  private boolean transitioning = false; // true during a transition
  private int repeatsLeft = -1; // iterations left

  /**
   * Offset 0 is the top page; drawContent shifts the image up by offset times the banner height.
   */
  private int offset; // offset within the image, in pages
  private int pageCount; // total number of pages for the current image
  private int weightTotal; // used to implement image weighting
  private boolean parsed = false;
  private boolean hovering = false;
  private Image sponsorImage;
  private int mouseX, sponsorWidth;
  private int mouseY, sponsorHeight;
  private int transitionType, transitionPos;
  private boolean fromUrl = false, ready = false;

  public AdBanner()
  {
    super();
  }

  void setApplet(Applet _applet)
  {
    applet = _applet;
  }

  // draws one step of the current transition
  void animate(Event event)
  {
    // Each animation tick moves transitionPos toward zero by a fifth (vertical) or an eighth
    // (horizontal) of its distance, at least 1 or 2 pixels, and redraws there. Example for a
    // 60-pixel wipe down: -60, -48, -39, -32, and so on, so the slide slows as it lands.
    Rectangle r = bounds();
    Graphics myGraphics = getGraphics();
    boolean stop = false;
    transitioning = true;

    try
    {

      // With no current ad, or no image for it, the transition ends at once and nothing slides in.
      if (currentIndex < 0)
      {finishTransition(myGraphics, r); return;}
      if (images[currentIndex] == null)
      {finishTransition(myGraphics, r); return;}

      if (transitionType == 0)
      {
        // wipe down
        transitionPos += Math.max(1, Math.abs(transitionPos / 5));
        myGraphics.drawImage(images[currentIndex], 0, transitionPos, null);
        stop = (transitionPos >= 0);
      }
      else if(transitionType == 1)
      {
        // wipe up
        transitionPos -= Math.max(1, Math.abs(transitionPos / 5));
        myGraphics.drawImage(images[currentIndex], 0, transitionPos, null);
        stop = (transitionPos <= 0);
      }
      else if(transitionType == 2)
      {
        // wipe right
        transitionPos += Math.max(2, Math.abs(transitionPos / 8));
        myGraphics.drawImage(images[currentIndex], transitionPos, 0, null);
        stop = (transitionPos >= 0);
      }
      else
      {
        // wipe left
        transitionPos -= Math.max(2, Math.abs(transitionPos / 8));
        myGraphics.drawImage(images[currentIndex], transitionPos, 0, null);
        stop = (transitionPos <= 0);
      }
    }
    catch(NullPointerException e)
    {System.out.println("NPE!"); stop = true;}

    try
    {
      // When the image reaches zero the transition ends with a full repaint, the repeat count is
      // reset, and the page timer runs with this ad's delay or stops if that delay is not
      // positive.
      if (!stop) {myGraphics.dispose(); return;}
      finishTransition(myGraphics, r);

      repeatsLeft = repeats[currentIndex];
      if (delays[currentIndex] <= 0)
      {pageTimer.stop(); return;}
      pageTimer.start();
      pageTimer.setDelay(delays[currentIndex]);
    }
    catch(NullPointerException e)
    {}
  }
  void finishTransition(Graphics myGraphics, Rectangle r)
  {
    // Stops the animation timer, clears and repaints, and disposes the graphics it was handed, so
    // callers must not use it afterwards.
    transitioning = false;
    animTimer.stop();
    myGraphics.clearRect(0, 0, r.width, r.height);
    paint(myGraphics);
    myGraphics.dispose();
  }

  // used to advance a given image through all its pages
  void advancePage(Event event)
  {
    // Paging pauses during a transition and stops once pageCount is zero or less: single-page
    // images, or after the last repeat.
    if (transitioning || pageCount <= 0) return;

    offset++;
    // Example with pageCount 2 and repeats 2: offsets go 1, 2, 0, 1, 2; the next step uses up the
    // count, so offset stays at 2 and pageCount becomes 0.
    if (offset > pageCount)
    {
      repeatsLeft--;
      if (repeatsLeft <= 0)
      {
        offset--;
        pageCount = 0;
        return;
      }

      offset = 0;
    }
    Graphics myGraphics = getGraphics();
    paint(myGraphics);
    myGraphics.dispose();
  }

  void restartFromTimer(Event event)
  {
    // Only one loader thread runs at a time: a new one starts only after the previous cleared t
    // and while unloaded images remain.
    if ((t == null) && !allLoaded)
    {
      t = new Thread(this);
      t.start();
    }
  }

  void tick(Event event)
  {
    // With showSeconds 30 the countdown goes 30, 27, ... 0, -3, so a change is tried on the
    // eleventh tick, about 33 seconds later; the countdown resets even if the current ad stays.
    countdown -= 3;
    if (countdown < 0)
    {
      if (doFindNextImage()) doTransition();
      countdown = showSeconds;
    }
  }

  void openAd(Event event)
  {
    // -1 means no ad has been shown yet.
    if (currentIndex == -1) return;
    OSPort.showURL(targetUrls[currentIndex], applet);
  }

  public void paint(Graphics myGraphics)
  {
    Rectangle r = bounds();
    myGraphics.clearRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);

    drawContent(myGraphics);
  }

  private void drawContent(Graphics myGraphics)
  {
    Rectangle r = bounds();
    if (currentIndex != -1)
      if (images[currentIndex] != null)
      {
        // Shifting the image up by offset banner heights shows that page; offset 2 in a 60-pixel
        // banner draws at y -120.
        myGraphics.drawImage(images[currentIndex], 0, -(offset * r.height), applet);

        if (hovering && sponsorImage != null && !transitioning)
          myGraphics.drawImage(sponsorImage, mouseX - sponsorWidth / 2, mouseY - sponsorHeight, applet);
      }
  }

  public void restart()
  {
    // Starts again only when no loader thread runs and images remain unloaded or the list was
    // empty.
    if ((t == null) && (!allLoaded || adCount == 0))
    {

      start();
    }
  }

  public void start()
  {
    String showSecondsStr = applet.getParameter("SHOW_SECONDS");
    if (showSecondsStr != null)
    {
      try
      {
        // Missing, non-numeric or negative SHOW_SECONDS all fall back to 30.
        showSeconds = Integer.parseInt(showSecondsStr);
      } catch (NumberFormatException e)
      {showSeconds = 30;}
      if (showSeconds < 0) showSeconds = 30;
    }
    else
    {
      showSeconds = 30;
    }

    countdown = showSeconds;

    String alwaysChangeStr = applet.getParameter("ALWAYS_CHANGE");
    if (alwaysChangeStr != null)
    {
      // Only the text TRUE, in any case, turns alwaysChange on.
      alwaysChange = alwaysChangeStr.equalsIgnoreCase("TRUE");
    }

    if ((t == null) && (!allLoaded || adCount == 0))
    {
      t = new Thread(this);
      t.start();
      // The restart interval is 700 ms per display second, capped at 30000; showSeconds 30 gives
      // 21000 ms.
      restartTimer.setDelay((int)Math.min(30000L, showSeconds * 700L));
      restartTimer.start();
    }
    tickTimer.start();

    sponsorButton.setApplet(applet);
    sponsorButton.setURL("images/sponsor2.gif");
  }

  public void stop()
  {
    // Clearing t first lets the loader's t == null checks see the stop and lets a later start
    // create a fresh thread.
    if (t != null)
    {
      Thread t2 = t;
      t = null;
      t2.stop();
    }
    tickTimer.stop();
    pageTimer.stop();
    animTimer.stop();
    restartTimer.stop();
  }

  public void destroy()
  {}

  public void init()
  {
    // start uses the timers and sponsor button created here, so init must run first.
    resize(468, 60);

    // Periods in milliseconds: tick 3000, page 1000 until replaced by an ad's delay, animation 30,
    // restart 10000 until replaced in start.
    tickTimer = new Timer(this, 3000, true);

    pageTimer = new Timer(this, 1000, true);

    animTimer = new Timer(this, 30, true);

    restartTimer = new Timer(this, 10000, true);

    sponsorButton = new CoolImageButton();
  }

  // doFindNextImage() picks a random entry of the weight table and uses
  // the ad index stored there as the next banner to show.
  // If we successfully find a new loaded image, it returns true; otherwise
  // it returns false and the current image stays.
  public boolean doFindNextImage()
  {
    int picked, tries = 0;

    // weightTotal is zero when no list line carried a weight, so no ad can be rotated in.
    if (adCount == 0 || weightTotal <= 0) return false;
    do
    {
      // Example: weights 2 and 3 fill the table as 0,0,1,1,1 with weightTotal 5, so ad 1 is drawn
      // about three times in five.
      picked = weightIndex[Math.abs(new Random().nextInt()) % weightTotal];
      tries++;
    } while (alwaysChange && (picked == currentIndex || images[picked] == null) && tries < weightTotal * 2);

    // Only a different, loaded ad is accepted.
    if (currentIndex != picked && images[picked] != null)
    {
      currentIndex = picked;
      return true;
    }
    else
    {
      return false;
    }
  }

  public void doTransition()
  {
    Rectangle r = bounds();

    if (images[currentIndex] == null) return;
    // pageCount counts extra banner-height pages: a 180-pixel image in a 60-pixel banner gives 2,
    // one of equal height gives 0.
    pageCount = (images[currentIndex].getHeight(this) / r.height) - 1;

    // Java's % keeps the sign, so values run from -3 to 3 and every negative value takes the last
    // branch, the left wipe.
    transitionType = new Random().nextInt() % 4;
    // Multi-page images never use the downward wipe; they slide in from the side instead.
    if (pageCount > 0 && transitionType == 0) transitionType = 2;
    offset = 0;

    // The image starts one full banner height or width off-screen on the side it enters from, and
    // animate moves it back to zero.
    if (transitionType == 0)
      transitionPos = -r.height;
    else if(transitionType == 1)
      transitionPos = r.height;
    else if(transitionType == 2)
      transitionPos = -r.width;
    else
      transitionPos = r.width;

    animTimer.start();
  }

  // reads the ad list once, then loads one image not loaded yet
  public void run()
  {
    int tries = 0;
    Random rnd = new Random();
    int usableIndex = -1;
    boolean otherHost = false;

    repaint();

    // parse the incoming stream
    //
    if (!parsed)
    {
      String url = applet.getParameter("AD_URL");
      if (url == null || url.equals(""))
        url = new String("http://www.downloadtool.example/ads.html");
      try
      {
        URL theURL = new URL(applet.getDocumentBase(), url);
        // When the list address does not contain the document host's name, extra browser
        // privileges are requested; a refusal or any error there is ignored.
        if (applet.getDocumentBase() != null)
          if (url.indexOf(applet.getDocumentBase().getHost()) == -1)
            otherHost = true;

        try
        {
          if (otherHost) PrivilegeManager.enablePrivilege("TerminalEmulator");
        }
        catch (ForbiddenTargetException e)
        {}
        catch (Exception e)
        {}

        if (theURL == null)
        {t = null; return;}
        try
        {
          InputStream inStream = theURL.openStream();
          if (inStream == null)
          {t = null; return;}

          // read the number of images first
          String buf;
          boolean weighted;
          int weight;
          DataInputStream myStream = new DataInputStream(inStream);
          if (myStream == null)
          {t = null; return;}

          // The first line is the ad count; unparseable, negative, or above a tenth of
          // Integer.MAX_VALUE becomes 0, which keeps adCount * 10 within int range.
          buf = myStream.readLine();
          if (buf == null)
          {myStream.close(); t = null; return;}
          buf = buf.trim();
          try
          {adCount = Integer.parseInt(buf);}
          catch (NumberFormatException e)
          {adCount = 0;}
          if (adCount < 0 || adCount > Integer.MAX_VALUE / 10) adCount = 0;

          // intialize the tables
          imageUrls = new String[adCount];
          targetUrls = new String[adCount];
          repeats = new int[adCount];
          delays = new int[adCount];
          images = new Image[adCount];

          // Ten slots per ad, shared across all weights; later ads get only the room left over.
          weightIndex = new int[adCount * 10]; // used in determining which image to use next

          // now read in the ads -- one line per image: weight,delay,repeats,image=target
          for (int i = 0; i < adCount; i++)
          {
            buf = myStream.readLine();
            // If the list ends early, adCount shrinks to the lines read while the arrays keep
            // their larger size.
            if (buf == null)
            {adCount = i; break;}
            buf = buf.trim();
            // Line format weight,delay,repeats,image=target; a line with no comma gets no weight
            // and never enters weightIndex, though run can still show it as the first ad.
            weighted = buf.indexOf(',') >= 0;
            if (weighted)
            {
              try
              {weight = Integer.parseInt(buf.substring(0, buf.indexOf(',')));}
              catch (NumberFormatException e)
              {weight = 1;}
              // Unparseable weights become 1, and all are clamped between 0 and the free slots.
              weight = Math.max(0, Math.min(weight, weightIndex.length - weightTotal));
              for (int j = 0; j < weight; j++)
              {
                weightIndex[weightTotal + j] = i;
              }
              weightTotal += weight;
              buf = new String(buf.substring(buf.indexOf(',') + 1));
            }

            if (buf.indexOf(',') >= 0)
            {
              try
              {delays[i] = Integer.parseInt(buf.substring(0, buf.indexOf(',')));}
              catch (NumberFormatException e)
              {delays[i] = 0;}
              buf = new String(buf.substring(buf.indexOf(',') + 1));
            }
            if (buf.indexOf(',') >= 0)
            {
              try
              {repeats[i] = Integer.parseInt(buf.substring(0, buf.indexOf(',')));}
              catch (NumberFormatException e)
              {repeats[i] = 0;}
              buf = new String(buf.substring(buf.indexOf(',') + 1));
            }

            // Without '=' both addresses for that ad stay null.
            if (buf.indexOf('=') >= 0)
            {
              imageUrls[i] = new String(buf.substring(0, buf.indexOf('=')));
              targetUrls[i] = new String(buf.substring(buf.indexOf('=') + 1));
            }
          }
          myStream.close();
        }
        catch (IOException e)
        {adCount = 0; weightTotal = 0; t = null; return;}
      }
      catch (MalformedURLException e)
      {}
      parsed = true;
    }

    // choose a random image
  findImage:
    {
      if (adCount == 0)
      {t = null; return;}
      // Up to adCount random draws look for an unloaded slot; if all land on loaded ones, a scan
      // takes the first unloaded slot, and none left sets allLoaded, which stops further restarts.
      tries = 0;
      do
      {
        tries++;
        usableIndex = Math.abs(rnd.nextInt()) % adCount;
      } while (images[usableIndex] != null && tries < adCount);

      // stop sets t to null, so these checks end the run early.
      if (t == null) return;
      Thread.yield();
      if (images[usableIndex] != null)
      {
        // find a not yet loaded image
        usableIndex = -1;
        for (int i = 0; i < adCount && usableIndex == -1; i++)
        {
          if (images[i] == null) usableIndex = i;
        }
      }

      if (t == null) return;
      Thread.yield();
      if (usableIndex == -1)
      {
        // no available unloaded images
        allLoaded = true; // no more to load so we shouldn't restart
        break findImage;
      }

      // Start loading our new image
      MediaTracker tracker = new MediaTracker(this);
      // The entry is first resolved against the code base; only when that yields null is it used
      // as an absolute address.
      Image image = applet.getImage(applet.getCodeBase(), imageUrls[usableIndex]);
      if (image == null)
      {
        try
        {
          URL theURL = new URL(imageUrls[usableIndex]);
          image = Toolkit.getDefaultToolkit().getImage(theURL);
          fromUrl = true;
        }
        catch(MalformedURLException e)
        {System.out.println("***MUE!");}
      }
      if (image != null)
      {
        tracker.addImage(image, 0);

        // now actually wait for the image to load
        try
        {
          // Blocks until the image finishes or fails; a failed image leaves its slot null, so a
          // later run can pick it again.
          tracker.waitForAll();
          if (!tracker.isErrorAny())
          {
            images[usableIndex] = image;
            // The first image to load becomes the current ad at once, with a slide-in.
            if (currentIndex == -1)
            {
              currentIndex = usableIndex;
              doTransition();
            }
          }
        }
        catch (InterruptedException e)
        {
          if (t == null) return;
        }
      } // if we were able to add image to mediatracker
    } // find usableImage

    // Each run loads at most one image and then ends its own thread; the restart timer starts the
    // next.
    Thread t2 = t;
    t = null;
    t2.stop();
  }

  // event handling
  public boolean handleEvent(Event event)
  {
    // Clicking the banner opens the current ad's target; timer actions below map to tick, restart,
    // paging and animation.
    if (event.target == this && event.id == Event.MOUSE_DOWN)
    {openAd(event); return(true);}

    if (event.target == tickTimer && event.id == Event.ACTION_EVENT)
    {
      tick(event);
      return(true);
    }
    if (event.target == restartTimer && event.id == Event.ACTION_EVENT)
    {restartFromTimer(event); return(true);}
    if (event.target == restartTimer && event.id == Event.MOUSE_DOWN)
    {
      restartTimer.stop();
      return(true);
    }

    if (event.target == pageTimer && event.id == Event.ACTION_EVENT)
    {advancePage(event); return(true);}
    if (event.target == animTimer && event.id == Event.ACTION_EVENT)
    {animate(event); return(true);}
    if (event.id == Event.MOUSE_EXIT)
    {
      // Leaving resets the stored mouse position and the enclosing frame's cursor, and a repaint
      // removes the sponsor image.
      mouseX = -10; mouseY = -10;
      try
      {
        Frame parent = thisFrame();
        if (parent != null) parent.setCursor(Frame.DEFAULT_CURSOR);
        hovering = false;
        if (!transitioning) repaint();
      }
      catch(NullPointerException e)
      {}

      return(true);
    }
    if (event.id == Event.MOUSE_MOVE && !transitioning)
    {
      try
      {
        // The sponsor image is taken from the button on the first move where it is available, and
        // its size is cached.
        if (sponsorImage == null)
        {
          sponsorImage = sponsorButton.getImage();
          if (sponsorImage != null)
          {
            sponsorWidth = sponsorImage.getWidth(null);
            sponsorHeight = sponsorImage.getHeight(null);
          }
        }
        if (sponsorImage != null)
        {
          // Only moves of more than 3 pixels on either axis redraw, and the content is drawn over
          // without clearing.
          if (Math.abs(mouseX - event.x) > 3 || Math.abs(mouseY - event.y) > 3)
          {
            mouseX = event.x; mouseY = event.y;
            Graphics myGraphics = getGraphics();
            drawContent(myGraphics);
            myGraphics.dispose();
          }
        }
      }
      catch(NullPointerException e)
      {}

      return(true);
    }
    if (event.id == Event.MOUSE_ENTER)
    {
      try
      {
        Frame parent = thisFrame();
        if (parent != null) parent.setCursor(Frame.HAND_CURSOR);
        hovering = true;
        if (!transitioning) repaint();
      }
      catch(NullPointerException e)
      {}

      return(true);
    }

    return super.handleEvent(event);
  }

  Frame thisFrame()
  {
    // Walks up from the applet through its parents to the first Frame, returning null when there
    // is none or no applet.
    if (applet == null) return null;
    Component current = applet;

    while (current != null && !(current instanceof Frame))
    {
      current = current.getParent();
    }
    return (Frame)current;
  }

  Timer tickTimer, restartTimer, pageTimer, animTimer;

  CoolImageButton sponsorButton;
}
