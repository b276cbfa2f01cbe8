/*
 * Shows a download window as an applet, or in its own frame through main, and drives one transfer
 * object with three timers that all post events to handleEvent. The 1000 ms uiTimer runs onTick,
 * which creates and starts a transfer when idle is false and transfer is null, refreshes progress,
 * and handles pause and completion. The 5000 ms transferTimer runs updateSpeed, which keeps a
 * rolling speed average, shows the ETA and drops a transfer that has stalled. The animTimer runs
 * updateAnimations, which slides two image strips. init must build the components before start
 * runs, and setting idle to false while transfer is null is the request that the next onTick acts
 * on.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

import netscape.javascript.JSObject;
import netscape.security.ForbiddenTargetException;
import netscape.security.PrivilegeManager;

import symantec.itools.awt.BorderPanel;
import symantec.itools.awt.util.ProgressBar;
import symantec.itools.lang.OS;
import symantec.itools.util.Timer;

//
// The following parameters are read:
//
//    URL - URL to copy to local machine
//    URL2 - mirror URL (may also specify URL3 - URL4)
//    FILENAME - overrides the local filename
//    DEBUG (if set to "Y" debugging is turned on in the transfer)
//    ANIM_URL (image used for the scrolling animation)
//    ANIM_FRAMES (number of frames in the scrolling animation image)
//    ANIM_FRAMERATE (delay between animation frames in ms, 100 to 30000)

public class GetRight4J_NoAd extends Applet implements ShowDownloadStatus,
ConfirmPromptReturn, TextInputReturn {

  private String bannerLine0 =
  "**********************************************************************";

  private String bannerLine1 =
  "GetRight for Java and all components, including this file, are";

  private String bannerLine2 =
  "  Copyright (c) 1997 Acme Labs.";

  private String bannerLine3 =
  "  All Rights Reserved.";

  private String bannerLine4 =
  "You may not decompile, reverse engineer, disassemble or otherwise reduce ";

  private String bannerLine5 =
  "this software to a human perceivable form. You may not modify, rent or ";

  private String bannerLine6 =
  "resell for profit this software, or create derivative works based upon ";

  private String bannerLine7 =
  "this software.";

  private String bannerLine8 =
  "**********************************************************************";

  private String bannerLine9 =
  "GetRight for Java was designed and developed by Jane Doe.";

  // Current transfer object in use.
  private GetRight transfer;

  /**
   * URL being downloaded. It is set by the String constructor, filled from the URL parameter in
   * onTick only while still null, and replaced by every setURL call.
   */
  private String m_strURL;

  // More text to display in status area (error text)
  private String retryText = new String("");


  // Last measured count, for download speed calc.
  private long lastGotten;

  /**
   * While true, onTick starts nothing. startTransfer, or a retry countdown running below zero,
   * clears it, and onTick sets it back to true before building the transfer, so each request
   * yields at most one transfer.
   */
  private boolean idle = true;

  // Are we all finished?
  private boolean m_fDone = false;


  // animated background image.
  private Image animImage;

  private int lastFrame = -1;
  private int lastOffset = -1;

  /**
   * Current frame of the activity strip. Frames 0 and 1 are shown when paused or done, and a
   * running transfer cycles through 2 up to animFrameCount - 1. toggleTransfer resets it to 1, so
   * the next increment shows frame 2.
   */
  private int animFrame = 1;
  /**
   * Stays -1 until ANIM_FRAMES parses. With -1, every frame index is at least the count, so
   * updateAnimations always takes the -10 branch.
   */
  private int animFrameCount = -1;

  /**
   * One frame's width is the strip width divided by the frame count, capped at 70, and the height
   * is capped at 40. For example, a 240-pixel strip of 8 frames gives 30.
   */
  private int animFrameWidth;
  private int animFrameHeight;


  // No change ticks -- to timeout if stalled.
  private int stallTicks;

  // Have we checked for (no-)resume ability already?
  private boolean resumeChecked = false;

  // Time last sample was taken, to help figure download speed.
  private long lastSampleTime;

  // Do we have an auto-retry timer (previous connection failed) pending?
  private int retryCountdown = -1;

  // Button image showing:
  //    0 --> Pause
  //    1 --> Resume
  //    2 --> Stop
  private int buttonState = -1;

  // Set while stuff is going on
  private boolean busy = false;


  // Set while started, cleared by stop.
  private boolean started = false;

  // Frame of the link logo animation
  private int logoFrame;

  // List of recent download speeds, used to calculate average.
  private double[] speedSamples = new double[5];

  // Index of next sample to take
  private int sampleIndex;

  // Number of samples taken (could be less than array size)
  private int sampleCount;

  // True when banner is loaded
  private boolean bannerLoaded = false;

  /**
   * Local name typed into the text prompt. returnText sets or clears it, and onTick hands it to
   * initURL, so it may be null there.
   */
  private String fileName;

  // Is this running as an application?
  private boolean isApplication = false;

  // running as a debug app?
  private boolean debug = true;


  BorderPanel panel;
  CoolImageButton linkButton;
  CoolImageButton saveButton;
  CoolImageButton gotButton;
  CoolImageButton timeButton;
  CoolImageButton pauseButton;
  CoolImageButton cancelButton;
  BorderPanel progressPanel;
  ProgressBar progressBar;
  Label statusLabel;
  Label fileLabel;
  Label sizeLabel;
  Label speedLabel;
  CoolImageButton aboutButton;
  Label licenseLabel;
  /**
   * Created in init with a 1000 ms delay and routed to onTick by handleEvent. None of the three
   * timers run until start, toggleTransfer or returnText starts them.
   */
  Timer uiTimer;
  /**
   * 5000 ms delay and routed to updateSpeed. That period is why the first speed sample divides by
   * 5 and why stallTicks grows by 5.
   */
  Timer transferTimer;
  CoolImageButton titleButton;
  /**
   * 200 ms delay by default. start replaces it with ANIM_FRAMERATE, clamped to 100..30000 ms.
   */
  Timer animTimer;
  CoolImageButton animButton;

  //----------------------------------------------------------------
  public GetRight4J_NoAd() {
  }

  //----------------------------------------------------------------
  public GetRight4J_NoAd(boolean asApplication) {
    // Only records the mode. startTransfer skips the licensed-host check when it is true, and
    // onTick closes the window by event rather than through the browser.
    isApplication = asApplication;
  }

  //----------------------------------------------------------------
  public GetRight4J_NoAd(String url) {
    // A URL given here runs in application mode, and onTick keeps this value instead of reading
    // the URL parameter.
    isApplication = true;
    m_strURL = new String(url);
  }

  //----------------------------------------------------------------
  // Downloads the URL given in a window of its own.
  public static void main(String[] args) {
    // Requires one argument, the URL. With none, args[0] throws ArrayIndexOutOfBoundsException
    // before any window appears.
    new GetRight4JFrame(new GetRight4J_NoAd(args[0]), 371, 243);
  }


  //----------------------------------------------------------------
  // This is called for button & link background animation.
  void updateAnimations(Event e) {
    // Stays -1 only if neither image is loaded, in which case nothing is shifted.
    int newFrame = -1;

    // Update linked image animation.
    if (linkButton.getImage() != null) {
      // The link logo strip has 32-pixel frames. Frame 0 is done and frame 9 means no transfer.
      // Frames 0-5 cycle once bytes arrive, and frames 6-8 cycle while nothing has arrived yet.
      // For example, frame 7 gives an offset of -224.
      if (m_fDone) {
        newFrame = 0;
      } else if (transfer == null) {
        newFrame = 9;
      } else if (transfer.getGotten() > 0) {
        logoFrame++;
        if (logoFrame >= 6) {
          logoFrame = 0;
        }
        newFrame = logoFrame;
      } else {
        logoFrame++;
        if (logoFrame >= 3) {
          logoFrame = 0;
        }

        newFrame = 6 + logoFrame;
      }

      linkButton.setOffset(-1 * newFrame * 32);
    }

    // Update main window img scroll for "activity"
    if (animButton.getImage() != null) {

      // Check image frame & get frame count, once
      if (animImage == null) {
        // Runs once, on the first tick that finds an image. ANIM_FRAMES is therefore read only
        // then, and the frame size and position are fixed from that moment on.
        animImage = animButton.getImage();

        if (getParameter("ANIM_FRAMES") != null) {
          try {
            animFrameCount = Integer.parseInt(getParameter("ANIM_FRAMES"));

            if (animImage != null) {
              // animFrameCount of 0 would throw ArithmeticException here, which is neither
              // NumberFormatException nor caught by this method.
              animFrameWidth = Math.min(70, animImage.getWidth(this)
				/ animFrameCount);
              animFrameHeight = Math.min(40, animImage.getHeight(this));

              // Right-aligns the button so its right edge sits at x = 340. For example, a width of
              // 30 places it at x = 310.
              animButton.reshape(340-animFrameWidth, 4, animFrameWidth,
				 animFrameHeight);
            }
          } catch (NumberFormatException e2) {
            // A non-numeric ANIM_FRAMES keeps the count at -1, so every frame index falls into the
            // -10 branch below.
            animFrameCount = -1;
          }
        }
      }

      // Frame 1 shows completion. Frame 0 shows no transfer or a paused one. Otherwise the strip
      // advances one frame per animTimer event.
      if (m_fDone) {
        newFrame = 1;
      } else if (transfer == null) {
	newFrame = 0;
      } else {
        if (transfer.isPaused()) {
          newFrame = 0;
        } else {
          animFrame++;

          // Wraps back to 2, not 0, so the paused and done frames are never part of the running
          // cycle.
          if (animFrame >= animFrameCount) {
            animFrame = 2;
          }

          newFrame = animFrame;
        }
      }

      // Skip to -10 on overflow.
      if (newFrame >= animFrameCount) {
        newFrame = -10;
      }

      // A negative offset slides the strip left by whole frames. With -10, the offset becomes
      // positive, ten frame widths to the right.
      animButton.setOffset(-1 * newFrame * animFrameWidth);
    }
  }



  //----------------------------------------------------------------
  void updateSpeed(Event e) {
    // A NullPointerException anywhere in the block is swallowed, and lastSampleTime is still
    // refreshed below.
    try {

      {
        if (transfer != null) {

	  // get size of currently transferring part
	  // (expected result for range)
          long gotten = transfer.getGotten();
          // Length of the part being transferred, so remainingBytes and the ETA cover only this
          // part.
          long contentLength = transfer.getContentLength();

          // Bytes since the previous sample. lastGotten is reset to 0 whenever a transfer is
          // dropped, so the first sample of a new transfer counts from zero.
          double newBytes = gotten - lastGotten;
          double remainingBytes = contentLength - gotten;
          boolean isEmptySpeed = true;

          // Mark the banner loaded once data has arrived.
          if (!bannerLoaded && transfer.getGotten() > 0) {
            bannerLoaded = true;
          }

          // Convert to bytes per second.
          if (lastSampleTime != 0) {
            // Bytes per second over the actual elapsed time. For example, 51200 bytes in 5000 ms
            // gives 10240.
            double newTimeMS = System.currentTimeMillis() - lastSampleTime;
            newBytes = newBytes / newTimeMS * 1000.0;
          } else {
            // first sample
            newBytes = newBytes / 5.0;
          }

          // See if array is empty
          for (int i = 0; i < 5; i++) {
            // A zero-filled array means onTick has just cleared the samples for a new transfer, so
            // the index and count restart. All-zero speeds reset them the same way.
            if (speedSamples[i] != 0) {
              isEmptySpeed = false;
            }
          }

          // Zero count if empty
          if (isEmptySpeed) {
            sampleIndex = 0;
            sampleCount = 0;
          }

          // Record this speed, wrap around if needed
          speedSamples[sampleIndex] = newBytes;
          // Five-slot ring buffer. The oldest sample is overwritten once all five slots are full.
          sampleIndex++;
          if (sampleIndex >= 5) {
            sampleIndex = 0;
          }

          // Increment count, if not yet maxed
          if (sampleCount < 5) {
            sampleCount++;
          }

          // Get sum of speedSamples.
          int i;
          double sum = 0;

          // Before wrapping, the first sampleCount slots are exactly the filled ones. After
          // wrapping, sampleCount is 5 and all slots count.
          for (i = 0; i < sampleCount; i++) {
            sum += speedSamples[i];
          }

          // now calculate average.
          double avgBytes = sum / sampleCount;

          // Detect download stall (suspend)
          if (gotten == lastGotten) {
            // Give up after about five minutes without progress.
            stallTicks += 5;
            // One unchanged sample adds 5, so the transfer is dropped on the 61st consecutive
            // unchanged sample, at 305, about 305 seconds. Any progress resets the count to zero.
            if (stallTicks > 300) {
              // Stalled: stop and drop the transfer, show Resume and clear idle, so that onTick
              // starts a new transfer on its next tick.
              transfer.stopTransferUser();
              transfer = null;
              lastGotten = 0;
              idle = false;

              setButtonState(1);
              lastSampleTime = System.currentTimeMillis();
              return;
            }
          } else {
            // Any change in gotten counts as progress, even a decrease.
            stallTicks = 0;
          }

          String etaText;

          // Negative speed
          if (avgBytes < 0) {
            // A negative average occurs only when gotten fell below lastGotten within the sampled
            // window.
            if (m_fDone) {
              etaText = new String(GRText.TXT_DONE);
            } else {
              etaText = "";
            }
          } else {
            // Check against zero
            if (avgBytes != 0) {
              // For example, 3,700,000 bytes remaining at 1000 B/s gives eta 3700 s, shown as
              // 01:01:40.
              if (contentLength > 0) {
                // Calculate ETA
                long eta = (long) (remainingBytes / avgBytes);

                etaText = new StringBuffer().append(MyUtil.fmt2Digits(eta / 3600)).append(":").append(MyUtil.fmt2Digits((eta / 60) % 60)).append(":").append(MyUtil.fmt2Digits(eta % 60)).append(GRText.TXT_AT).toString();
              } else {
                etaText = "";
              }
            } else {
              // Zero average speed with data pending gives an unknown ETA rather than a division
              // by zero.
              etaText = new StringBuffer().append("??:??:??").append(GRText.TXT_AT).toString();
            }
          }

          // Scale results
          if (avgBytes < 1000) {
            // Below 1000 B/s the rate is truncated to whole bytes.
            avgBytes = (long) avgBytes;

            speedLabel.setText(new StringBuffer().append(etaText).append(Long.toString((long) avgBytes)).append(GRText.UNIT_BYTESSEC).toString());
          } else if (avgBytes < 100000) {
            // Truncates to two decimals in KB/s. For example, 51300 B/s / 1024 = 50.097, times 100
            // = 5009, shown as 50.09.
            avgBytes = (long) ((avgBytes / 1024.0) * 100) / 100.0;

            speedLabel.setText(new StringBuffer().append(etaText).append(MyUtil.fmt1Dot2(Double.toString(avgBytes))).append(GRText.UNIT_KSEC).toString());
          } else {
            // From 100000 B/s on, MB/s is used. For example, 2,097,152 B/s gives 2.0.
            avgBytes = (long) ((avgBytes / 1048576.0) * 100) / 100.0;

            speedLabel.setText(new StringBuffer().append(etaText).append(MyUtil.fmt1Dot2(Double.toString(avgBytes))).append(GRText.UNIT_MBSEC).toString());
          }

          // Save last Gotten, for next calculation.
          lastGotten = gotten;
        } else if (m_fDone) {
          speedLabel.setText(GRText.TXT_DONE);
        } else {
          speedLabel.setText("");
        }
      }
    } catch (NullPointerException ex) {}

    // Runs after every pass except the stall return, which sets the time itself.
    lastSampleTime = System.currentTimeMillis();
  }





  //----------------------------------------------------------------
  void onTick(Event e) {
    // A NullPointerException is swallowed, and busy is cleared after the catch.
    try {
      // Update retry countdown, if any.
      if (retryCountdown >= 0) {
        // Counts down once per second while a retry is pending. With a count of 3, the status
        // shows 2, 1 and 0, and the fourth tick reaches -1, clears idle and starts the transfer in
        // this same call.
        retryCountdown--;

        if (transfer != null) {
          // Transfer successfully started, end retry..
          retryCountdown = -1;
        } else if (retryCountdown < 0) {
          // Finish up wait
          idle = false;
        } else {
          statusLabel.setText(retryText + GRText.STAT_WAIT_RETRY + "(" + retryCountdown + ")...");

          setButtonState(0);
        }
      }

      // Guard against reentrancy.
      if (busy) {
        // Keeps a tick that arrives during transfer setup from starting a second transfer.
        return;
      }

      busy = true;

      // Start a new download
      if (!idle && transfer == null) {
        // Prevent another transfer from starting immediately.
        idle = true;

        // Clear all fields
        for (int i = 0; i < 5; i++) {
          // A zero-filled sample array tells updateSpeed to restart its index and count for the
          // new transfer.
          speedSamples[i] = 0.0;
        }

        sampleIndex = 0;
        sampleCount = 0;

        // Read parms from HTML file.
        if (m_strURL == null) {
          // The URL parameter is read only when neither the constructor nor setURL has supplied a
          // URL.
          m_strURL = getParameter("URL");
        }

        String mirror1 = getParameter("URL2");
        String mirror2 = getParameter("URL3");
        String mirror3 = getParameter("URL4");
        String localName = getParameter("FILENAME");

        // Check that all parameters are there.
        if (m_strURL == null) {
          // Missing parameters become empty strings, so initURL always receives non-null values.
          m_strURL = new String("");
        }

        if (mirror1 == null) {
          mirror1 = new String("");
        }

        if (mirror2 == null) {
          mirror2 = new String("");
        }

        if (mirror3 == null) {
          mirror3 = new String("");
        }

        if (localName == null) {
          localName = new String("");
        }

        setURL(m_strURL);

        // Initialize transfer object.
        if (transfer == null) {
          // Both constructor arguments are this applet.
          transfer = new GetRight(this, this);
          transfer.setIsApplication(isApplication);

	  transfer.initURL(m_strURL, mirror1, mirror2, mirror3, localName, fileName);
          // Methods here such as setRetryCounter and toggleTransfer set transfer to null, so it is
          // checked again after each call into it before it is used.
          if (transfer == null) {
            busy = false;
            return;
          }

	  // already paused, so don't start transferring
          if (transfer.isPaused()) {
            if (transfer == null) {
              busy = false;
              return;
            }

	    setButtonState(1);
            pauseButton.show();

            idle = true;
            transfer = null;
            lastGotten = 0;

            speedLabel.setText("");
            licenseLabel.setText(GRText.TXT_LICENSED_TO + GRText.TXT_LIC_NAME);

          } else {
            // see if debug mode is on
            {
              // Only Y, in any case, turns debugging on. Any other value leaves it as the transfer
              // sets it.
              String s2 = getParameter("DEBUG");
              if (s2 != null && s2.equalsIgnoreCase("Y")) {
                transfer.setDebug(true);
              }
            }
            if (transfer == null) {
              busy = false;
              return;
            }


	    // A failed start shows Resume and drops the transfer; it also sets idle, so
	    // nothing restarts until the user resumes or a retry counter runs out.
	    boolean result = transfer.startTransfer();

            if (transfer == null) {
              busy = false;
              return;
            }

	    if( result ) {
	      // startTransfer OK
	        fileLabel.setText(MyUtil.unEscape(transfer.getLocalFile()));
		// Runs only after a successful start. The button turns to Pause only if the transfer still
		// exists afterwards.
		transfer.transferData();

                if (transfer == null) {
                  busy = false;
                  return;
                }

                setButtonState(0);
                pauseButton.show();
	    } else {
	      if (transfer == null) {
                busy = false;
                return;
              }

              setButtonState(1);
              pauseButton.show();

              idle = true;
              transfer = null;
              lastGotten = 0;

              speedLabel.setText("");
              licenseLabel.setText(GRText.TXT_LICENSED_TO + GRText.TXT_LIC_NAME);
	    }
          }

        }
      }

      busy = false;

      if (transfer != null) {
        long gotten = transfer.getGotten();

        updateProgress();

        // Runs once per transfer, on the first tick with data. startTransfer clears resumeChecked.
        // Without resume support the button becomes Stop and the license line shows the no-resume
        // message.
        if ((gotten > 0) && !resumeChecked) {

	  resumeChecked = true;

	  if (transfer.isResuming()) {
            setButtonState(0);
            licenseLabel.setText("");
          } else {
            setButtonState(2);
            licenseLabel.setText(GRText.MSG_NO_RESUME);
          }
	}

        // check if transfer is done
        if (transfer.isPaused()) {
          // A paused and finished transfer marks the download done. The buttons are hidden and
          // updateSpeed then shows the done text.
          if (transfer.isDone()) {
            m_fDone = true;

            cancelButton.hide();
            pauseButton.hide();

            speedLabel.setText(GRText.TXT_DONE);

            // tell app.
            if( isApplication ) {
              // The frame receives WINDOW_DESTROY from this applet, and the return skips the
              // toggle below.
              this.postEvent(new Event(this, Event.WINDOW_DESTROY, this));
              // the window is gone, so nothing may start again
              return;
            }

            // close the browser window
	    JSObject win = JSObject.getWindow(this);
            // The window is closed through the browser's JavaScript bridge. In application mode
            // this point is never reached.
            if (win != null) {
              win.eval("window.close();");
            }
          }

          updateProgress();

          // With transfer set, this takes the pause branch of toggleTransfer. The transfer is
          // stopped, dropped and idle set, so nothing restarts until the user presses the button
          // again.
          toggleTransfer(new Event(uiTimer, 0, uiTimer));
        }
      }

    } catch (NullPointerException ex) {
    }

    // Just to make sure...
    busy = false;
  }

  /**
   * Percent counts from byte 0 of the file, adding start, the resumed offset. For example, start
   * 1,000,000, gotten 500,000 and length 1,000,000 give 1.5M / 2M = 75. With unknown length only
   * the byte count is shown and the bar is left alone.
   */
  private void updateProgress() {
    if (transfer != null) {
      long gotten = transfer.getGotten();
      long contentLength = transfer.getContentLength();
      long start = transfer.getStart();

      if (contentLength <= 0) {
        sizeLabel.setText(MyUtil.bytesToScaledSize(start + gotten));
        return;
      }

      long percent = (long) (((double) (start + gotten) / (start + contentLength)) * 100);

      sizeLabel.setText(new StringBuffer().append(MyUtil.bytesToScaledSize(start + gotten)).append(GRText.TXT_OF).append(MyUtil.bytesToScaledSize(start + contentLength)).append(" (").append(MyUtil.fmt1Dot2(Long.toString(percent))).append(GRText.TXT_PERCENT).append(")").toString());

      progressBar.setValue((int) percent);
    }
  }


  /**
   * Walks up the parent chain to the nearest Frame for the dialogs. A new, unshown Frame is
   * returned when none is found.
   */
  public Frame thisFrame() {
    Component frame = this;

    if (frame instanceof Frame) {
      return (Frame) frame;
    }

    do {
      frame = frame.getParent();
    } while ((frame != null) && !(frame instanceof Frame));

    if (frame == null) {
      frame = new Frame();
    }

    return (Frame) frame;
  }

  void showAbout(Event e) {
    AboutDialog ad = new AboutDialog(thisFrame(), !isApplication, this,
					isApplication);
    ad.show();
  }

  /**
   * The label and image change only on an actual state change, so per-tick calls cost nothing.
   * Values other than 0, 1 and 2 are ignored.
   */
  void setButtonState(int newState) {
    if (newState == 0 && buttonState != 0) {
      pauseButton.setText(GRText.TXT_PAUSE);
      pauseButton.setURL("images/pause1.gif");

      buttonState = 0;
    } else if (newState == 1 && buttonState != 1) {
      pauseButton.setText(GRText.TXT_RESUME);
      pauseButton.setURL("images/resume1.gif");

      buttonState = 1;
    } else if (newState == 2 && buttonState != 2) {
      pauseButton.setText(GRText.TXT_STOP);
      pauseButton.setURL("images/stop1.gif");

      buttonState = 2;
    }
  }


  void openHomepage(Event e) {
    OSPort.showURL("http://www.acmelabs.example/", this);
  }

  // Starts a new transfer, or pauses the current one.
  void toggleTransfer(Event e) {
    // A new transfer starts only when there is no transfer and no retry is pending. Otherwise the
    // button pauses the transfer or cancels the pending retry.
    if (transfer == null && retryCountdown < 0) {
      // Start a new transfer
      setButtonState(0);

      animFrame = 1;
      // Only requests the transfer. The timers started below let onTick create it on its next
      // tick.
      startTransfer();

      transferTimer.start();
      uiTimer.start();
      animTimer.start();
    } else {
      retryCountdown = -1;
      setButtonState(1);

      // Pause transfer
      if (transfer != null) {
        transfer.stopTransferUser();
      }

      idle = true;
      transfer = null;
      lastGotten = 0;

      speedLabel.setText("");
      licenseLabel.setText(GRText.TXT_LICENSED_TO + GRText.TXT_LIC_NAME);

      // Puts the URL back into the status line in place of any retry or error text.
      setURL(m_strURL);

      if (!bannerLoaded)
        bannerLoaded = true;
    }
  }

  /**
   * The dialog reports back through returnConfirm. The file name is shown only while a transfer
   * exists.
   */
  void confirmCancel(Event e) {
    ConfirmPrompt pc = new ConfirmPrompt(thisFrame(), !isApplication, this,
						isApplication);

    if (transfer != null) {
      pc.setMessage(GRText.TXT_PROMPT_CANCEL + " --  " + transfer.getLocalFile());
    } else {
      pc.setMessage(GRText.TXT_PROMPT_CANCEL);
    }

    pc.show();
  }

  // TextInputReturn - FileName interface
  public void returnText(boolean isOK, String newString) {
    // The file name is stored and the transfer restarted with the timers. Cancelling leaves
    // fileName null and shows the no-filename error.
    if (isOK) {
      fileName = new String(newString);

      startTransfer();

      transferTimer.start();
      uiTimer.start();
      animTimer.start();
    } else {
      setDownloadText(GRText.ERR_NOFILENAME);

      fileName = null;
    }
  }

  // ConfirmPromptReturn - Cancel interface
  public void returnConfirm(boolean isYes) {
    // Privileges are requested before the transfer is stopped. If they are refused, the download
    // keeps running and only the error text is shown.
    if (isYes) {
      // Verify that we have permission
      try {
        PrivilegeManager.enablePrivilege("UniversalFileAccess");
        PrivilegeManager.enablePrivilege("UniversalPropertyRead");
      }
      // tried, but no access.
      catch (ForbiddenTargetException e2) {
        setDownloadText(GRText.ERR_SECURE_ERROR);
        return;
      } catch (Exception ex2) {
        setDownloadText(GRText.ERR_SECURE_ERROR);
        return;
      }

      if (transfer != null) {
        transfer.stopTransferUser();
      }

      idle = true;
      transfer = null;

      // clear database entry for this URL
      IniFile f = new IniFile(GRText.INI_NAME + ".ini");

      // No resume possible on new transfer
      f.deleteAllForURL(m_strURL, false);

      // Hide buttons that now have no purpose to live.

      pauseButton.hide();
      cancelButton.hide();

      fileLabel.hide();
      sizeLabel.hide();
      speedLabel.hide();

      setDownloadText(GRText.TXT_CANCELED);
    }
  }

  public void loadBanner() {
    if (!bannerLoaded) {
      bannerLoaded = true;
    }
  }

  public void setDownloadText(String text) {
    statusLabel.setText(text);
  }

  // Remembers the URL being downloaded and shows it in the status line.
  public void setURL(String newURL) {
    // Keeps the raw URL and displays an unescaped, masked and shortened copy.
    m_strURL = new String(newURL);

    String displayedURL = new String(MyUtil.unEscape(newURL));

    // Mask out username:password for public viewing.
    if ((displayedURL.indexOf("@") >= 0) && (displayedURL.indexOf("@") < displayedURL.indexOf("/", 9))) {
      String masked = displayedURL.substring(0, displayedURL.indexOf("://") + 3);

      masked = masked + "user:pass@" + displayedURL.substring(displayedURL.indexOf("@") + 1);

      displayedURL = new String(masked);
    }

    int urlLen = displayedURL.length();

    // URLs of 53 characters or more are shortened. A tail after the last '/' of under 50
    // characters is kept whole with enough head to reach 53, e.g. length 80 with the slash at 60
    // keeps 30 + "..." + 20. Otherwise the first 34 and the last 16 characters are kept.
    if (urlLen >= 53) {
      int lastSlash = displayedURL.lastIndexOf('/');


      if ((lastSlash > 0) && (urlLen - lastSlash < 50)) {
        displayedURL = new StringBuffer().append(displayedURL.substring(0, 50 - (urlLen - lastSlash))).append("...").append(displayedURL.substring(lastSlash)).toString();
      }

      else {
        // Scale a large URL down to size.
        displayedURL = new StringBuffer().append(displayedURL.substring(0, 34)).append("...").append(displayedURL.substring(urlLen - 16)).toString();
      }
    }

    statusLabel.setText(displayedURL);
  }

  // Starts a retry countdown and drops the current transfer.
  public void setRetryCounter(int count) {
    // The transfer is dropped and the countdown armed for onTick. The button shows Pause so that
    // pressing it reaches the branch in toggleTransfer that cancels the retry.
    retryCountdown = count;

    if (transfer != null) {
      transfer.stopTransferUser();
    }

    transfer = null;
    idle = true;

    setButtonState(0);

    lastGotten = 0;

    speedLabel.setText("");
    licenseLabel.setText(GRText.TXT_LICENSED_TO + GRText.TXT_LIC_NAME);

    if (!bannerLoaded) {
      bannerLoaded = true;
    }
  }

  // set the text we display when we retry/pause.
  public void setRetryText(String newText) {
    // Prefixed to the countdown text that onTick shows each second.
    retryText = new String(newText);
  }


  //----------------------------------------------------------------
  public void paint(Graphics g) {
    // Paints nothing itself. It reapplies the strip offsets, which also advances the animation
    // frames by one step.
    lastFrame = -1;
    lastOffset = -1;

    updateAnimations(new Event(null, 0, null));
  }


  //----------------------------------------------------------------
  public void destroy() {
    // Stops and drops any running transfer. The timers are left as they are.
    if (transfer != null) {
      setButtonState(1);

      transfer.stopTransferUser();

      idle = true;
      transfer = null;
      lastGotten = 0;

      speedLabel.setText("");
    }
  }


  //----------------------------------------------------------------
  public void stop() {
    // Clearing started lets the next start() run again, and stopping the timers ends onTick,
    // updateSpeed and the animation.
    started = false;

    if (transfer != null) {
      setButtonState(1);

      transfer.stopTransferUser();

      idle = true;
      transfer = null;
      lastGotten = 0;

      speedLabel.setText("");
    }

    transferTimer.stop();
    uiTimer.stop();
    animTimer.stop();
    titleButton.stop();
    linkButton.stop();
    saveButton.stop();
    gotButton.stop();
    timeButton.stop();
    aboutButton.stop();
    cancelButton.stop();

    if (debug) {
      System.out.println("__stop()");
    }
  }


  //----------------------------------------------------------------
  public void start() {
    if (debug)
      System.out.println("__start()");

    // Guards against repeated start calls while already started.
    if (started)
      return;

    started = true;

    if (debug) System.out.println("__start2()");

    // Change title button into cursor-hand
    titleButton.setApplet(this);
    titleButton.setMouseHand(true);

    linkButton.setApplet(this);
    linkButton.setApplet(this);
    saveButton.setApplet(this);
    gotButton.setApplet(this);
    timeButton.setApplet(this);
    aboutButton.setApplet(this);
    aboutButton.setButtonLook(true);
    animButton.setApplet(this);

    cancelButton.setApplet(this);
    pauseButton.setApplet(this);

    // Sets initial image offsets before the images are loaded. updateAnimations replaces the link
    // and activity offsets on its first tick.
    cancelButton.setOffset(6);

    pauseButton.setButtonLook(true);
    pauseButton.setOffset(6);

    linkButton.setOffset(100);
    animButton.setOffset(100);


    titleButton.setURL("images/getright4j.gif");

    linkButton.setURL("images/linkani3.gif");

    saveButton.setURL("images/save1.gif");

    gotButton.setURL("images/gotk1.gif");

    timeButton.setURL("images/time1.gif");

    aboutButton.setURL("images/about1.gif");

    cancelButton.setURL("images/cancel1.gif");


    // See if all permissions are OK.
    try {
      // If any privilege is refused, start returns with the timers stopped but started still true,
      // so later start calls return at once.
      PrivilegeManager.enablePrivilege("TerminalEmulator");
      PrivilegeManager.enablePrivilege("UniversalFileAccess");
      PrivilegeManager.enablePrivilege("UniversalPropertyRead");
    } catch (ForbiddenTargetException e) {
      setDownloadText(GRText.ERR_SECURE_ERROR);
      return;
    } catch (Exception ex) {
      setDownloadText(GRText.ERR_SECURE_ERROR);
      return;
    }

    // Reset for another transfer.
    bannerLoaded = false;

    // Resets bannerLoaded first, then requests the transfer that onTick will create once uiTimer
    // runs.
    startTransfer();

    // Enable running transfer.
    transferTimer.start();
    uiTimer.start();
    animTimer.start();

    // show license owner
    licenseLabel.setText(GRText.TXT_LICENSED_TO + GRText.TXT_LIC_NAME);


    if (getParameter("ANIM_URL") != null) {
      animButton.setURL(getParameter("ANIM_URL"));
    }

    if (getParameter("ANIM_FRAMERATE") != null) {
      try {
        // For example, 50 becomes 100 and 60000 becomes 30000. A non-numeric value keeps the 200
        // ms default.
        long delay = Long.parseLong(getParameter("ANIM_FRAMERATE"));
        if (delay < 100)
          delay = 100;

        if (delay > 30000)
          delay = 30000;

        animTimer.setDelay((int) delay);
      } catch (NumberFormatException nfe) {}
    }

    if (debug)
      System.out.println("__start3()");
  }


  //----------------------------------------------------------------
  // Called by 'start' to begin the actual transfer.
  public void startTransfer() {
    // Only marks a transfer as wanted and re-arms the resume check. It does nothing while a
    // transfer exists, and onTick does the real work.
    if( isApplication ) {
      if (transfer == null) {
        idle = false;
        resumeChecked = false;
      }
    } else {
      // Only run when both document and code come from a licensed server.
      if( MyUtil.isLicensedAppletServer( this.getDocumentBase().getHost() ) &&
	MyUtil.isLicensedAppletServer( this.getCodeBase().getHost() ) ) {
        if (transfer == null) {
          idle = false;
          resumeChecked = false;
        }
      } else {
        statusLabel.setText(GRText.TXT_UNLICENSED);
        pauseButton.hide();
	cancelButton.hide();

        UnLicensedDialog uld = new UnLicensedDialog(thisFrame(), !isApplication, isApplication);

	uld.show();

        return;
      }
    }
  }



  //----------------------------------------------------------------
  public void init() {
    super.init();

    if (debug) {
      System.out.println("__init()");
    }

    // Uses absolute positioning, so every component is placed by reshape in pixels relative to its
    // parent.
    setLayout(null);
    resize(365, 220);
    setBackground(Color.lightGray);
    panel = new BorderPanel();
    panel.setLayout(null);
    panel.reshape(4, 44, 348, 120);
    panel.setBackground(Color.lightGray);
    add(panel);
    panel.setPaddingTop(1);
    panel.setPaddingBottom(1);
    panel.setPaddingLeft(1);
    panel.setPaddingRight(1);
    panel.setIPadTop(1);
    panel.setIPadBottom(1);
    panel.setIPadSides(1);
    panel.setBevelStyle(BorderPanel.BEVEL_RAISED);
    linkButton = new CoolImageButton();
    linkButton.reshape(8,8,32,24);
    linkButton.setBackground(Color.lightGray);
    panel.add(linkButton);
    linkButton.setButtonLook(false);
    linkButton.setOffset(-1);
    linkButton.setText("");
    saveButton = new CoolImageButton();
    saveButton.reshape(12,40,32,24);
    saveButton.setBackground(Color.lightGray);
    panel.add(saveButton);
    saveButton.setButtonLook(false);
    saveButton.setOffset(-1);
    saveButton.setText("");
    gotButton = new CoolImageButton();
    gotButton.reshape(12,64,32,24);
    gotButton.setBackground(Color.lightGray);
    panel.add(gotButton);
    gotButton.setButtonLook(false);
    gotButton.setOffset(-1);
    gotButton.setText("");
    timeButton = new CoolImageButton();
    timeButton.reshape(12,88,32,24);
    timeButton.setBackground(Color.lightGray);
    panel.add(timeButton);
    timeButton.setButtonLook(false);
    timeButton.setOffset(-1);
    timeButton.setText("");
    pauseButton = new CoolImageButton();
    pauseButton.reshape(272,64,68,24);
    pauseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    panel.add(pauseButton);
    pauseButton.setButtonLook(false);
    pauseButton.setOffset(0);
    pauseButton.setText("Pause");
    cancelButton = new CoolImageButton();
    cancelButton.reshape(272,88,68,24);
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
    panel.add(cancelButton);
    cancelButton.setButtonLook(true);
    cancelButton.setOffset(0);
    cancelButton.setText("Cancel");
    progressPanel = new BorderPanel();
    progressPanel.setLayout(null);
    progressPanel.reshape(48,4,290,32);
    panel.add(progressPanel);
    progressPanel.setPaddingTop(0);
    progressPanel.setPaddingBottom(0);
    progressPanel.setPaddingLeft(0);
    progressPanel.setPaddingRight(0);
    progressPanel.setIPadTop(1);
    progressPanel.setIPadBottom(1);
    progressPanel.setIPadSides(1);
    progressPanel.setBevelStyle(BorderPanel.BEVEL_LOWERED);
    progressBar = new ProgressBar();
    progressBar.reshape(4,20,281,8);
    progressBar.setForeground(Color.gray);
    progressPanel.add(progressBar);
    progressBar.setProgressBarTextColor(Color.gray);
    progressBar.setBorderedColor(Color.gray);
    progressBar.setDrawBoxes(true);
    progressBar.setBoxWidth(6);
    progressBar.setShowProgress(false);
    progressBar.setBevelStyle(1);
    statusLabel = new Label("");
    statusLabel.reshape(4,4,277,15);
    statusLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    progressPanel.add(statusLabel);
    fileLabel = new Label("");
    fileLabel.reshape(56,44,278,16);
    fileLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    panel.add(fileLabel);
    sizeLabel = new Label("");
    sizeLabel.reshape(56,68,212,16);
    sizeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    panel.add(sizeLabel);
    speedLabel = new Label("");
    speedLabel.reshape(56,92,212,16);
    speedLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    panel.add(speedLabel);
    aboutButton = new CoolImageButton();
    aboutButton.reshape(12,164,32,24);
    add(aboutButton);
    aboutButton.setButtonLook(false);
    aboutButton.setOffset(-1);
    aboutButton.setText("");
    licenseLabel = new Label("Acme Labs",Label.CENTER);
    licenseLabel.reshape(56,168,293,16);
    licenseLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
    licenseLabel.setForeground(Color.gray);
    add(licenseLabel);
    // All three timers are created here but started only by start, toggleTransfer or returnText.
    uiTimer = new Timer(this,1000,true);
    transferTimer =
    new Timer(this,5000,true);
    titleButton = new CoolImageButton();
    titleButton.reshape(5,4,222,38);
    titleButton.setFont(new Font("Dialog", Font.BOLD, 12));
    add(titleButton);
    titleButton.setButtonLook(false);
    titleButton.setOffset(-1);
    titleButton.setText("");
    animTimer = new Timer(this,200,true);
    animButton = new CoolImageButton();
    animButton.reshape(324,12,24,21);
    add(animButton);
    animButton.setButtonLook(false);
    animButton.setOffset(-1);
    animButton.setText("");

    // Macintosh uses size 10, and this size replaces the individual fonts set above.
    int fontSize = 12;

    if (OS.isMacintosh()) {
      fontSize = 10;
    }


    // set font for everything.
    panel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    linkButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    saveButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    gotButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    timeButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    pauseButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    cancelButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    progressPanel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    statusLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    fileLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    sizeLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    speedLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    aboutButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    licenseLabel.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    titleButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    animButton.setFont(new Font("Dialog", Font.PLAIN, fontSize));


  }


  //----------------------------------------------------------------
  public boolean handleEvent(Event e) {
    // Dispatches by event target. The three timers and most buttons respond to ACTION_EVENT, the
    // title button to MOUSE_DOWN, and everything else goes to the superclass.
    if ((e.target == transferTimer) && (e.id == Event.ACTION_EVENT)) {
      updateSpeed(e);

      return true;
    }

    if ((e.target == uiTimer) && (e.id == Event.ACTION_EVENT)) {
      onTick(e);

      return true;
    }

    if ((e.target == animTimer) && (e.id == Event.ACTION_EVENT)) {
      updateAnimations(e);

      return true;
    }

    if (e.target == aboutButton && e.id == Event.ACTION_EVENT) {
      showAbout(e);

      return true;
    }

    if (e.target == titleButton && e.id == Event.MOUSE_DOWN) {
      openHomepage(e);

      return true;
    }

    if (e.target == pauseButton && e.id == Event.ACTION_EVENT) {
      toggleTransfer(e);

      return true;
    }

    if (e.target == cancelButton && e.id == Event.ACTION_EVENT) {
      confirmCancel(e);

      return true;
    }

    return super.handleEvent(e);
  }


}
