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

/**
 * Main visual component of GetRight for Java, used both as a browser applet
 * and as a stand-alone application.
 */
public class GetRight4J extends java.applet.Applet implements ShowDownloadStatus, ConfirmPromptReturn, TextInputReturn {
    // The disclaimer...
    private String licenseLine0 = "**********************************************************************";
    private String licenseLine1 = "GetRight for Java and all components, including this file, are";
    private String licenseLine2 = "  Copyright (c) 1997 Sample Corp.";
    private String licenseLine3 = "  All Rights Reserved.";
    private String licenseLine4 = "You may not decompile, reverse engineer, disassemble or otherwise reduce ";
    private String licenseLine5 = "this software to a human perceivable form. You may not modify, rent or ";
    private String licenseLine6 = "resell for profit this software, or create derivative works based upon ";
    private String licenseLine7 = "this software.";
    private String licenseLine8 = "**********************************************************************";
    private String licenseLine9 = "GetRight for Java was designed and developed by Jordan Example.";

    // The transfer instance.
    private GetRight transfer;
    // The URL to use for the transfer.
    private String m_strURL;
    // Text to show when in retry count-down mode...
    private String retryText = new String("");
    // The number of bytes gotten last update...
    private long lastGotten;
    // This means no active transfer...
    private boolean idle = true;
    // This means everything is done...
    private boolean m_fDone = false;

    // Cached images and animation state...
    private Image animImage;
    private int lastFrame = -1;
    private int lastOffset = -1;
    private int animFrame = 1;
    private int animFrameCount = -1;
    private int animFrameWidth, animFrameHeight;
    private int stallCount;

    // This is true once the resume status has been shown for the current transfer...
    private boolean resumeShown = false;

    // The time that the last status sample was taken at...
    private long lastSampleTime;

    // The retry counter...
    private int retryCounter = -1;

    // Current buttonState
    private int buttonState = -1;

    // The transfer check is already running...
    private boolean busy = false;

    // The GetRight appet has been started...
    private boolean started = false;

    // The current animation frame on the link....
    private int barFrame;

    // samples for averaging transfer speed...
    private double[] speedSamples = new double[5];
    private int sampleIndex;
    private int sampleCount;

    // This is true if the ad banner code has been loaded, inited, and started once...
    private boolean bannerStarted = false;

    // The current file name used in the most recent transfer attempt...
    private String fileName;

    // This is true if the app is running as an application instead of an applet...
    private boolean isApplication = false;

    // Ready flag...
    private boolean ready = true;

    // Simple constructors...
    public GetRight4J() {
    }

    // Application constructor
    public GetRight4J(boolean asApplication) {isApplication = asApplication;}

    // Used to launch a GetRight application instance
    public GetRight4J(String strURL) {
        isApplication = true;

        // This is an application with a starting URL...
        this.m_strURL = new String(strURL);
    }

    /**
     * Runs on every animTimer tick and from paint. It picks a frame of each strip image by
     * shifting the image left by frame number times frame width.
     */
    void updateAnimation(Event event) {
        // Update the link animation...
        if (linkAnim.getImage() != null) {
            int animOffset = 0;

            // All done animation...
            if (m_fDone == true) {
                animOffset = 0;
            } else if (transfer == null) {
                // Cycling left right...
                animOffset = 9;
            } else if (transfer.getGotten() > 0) {
                // Marching right...
                barFrame++;
                if (barFrame >= 6) {
                    barFrame = 0;
                }
                animOffset = barFrame;
            } else {
                // Cycling right left...
                barFrame++;
                if (barFrame >= 3) {
                    barFrame = 0;
                }
                animOffset = 6 + barFrame;
            }

            // The link strip is 32 pixels per frame. Frame 0 means done, 0 to 5 march while data
            // flows, 6 to 8 while waiting for the first byte, and 9 while idle.
            linkAnim.setOffset(-1 * animOffset * 32);
        }

        // Update the optional animation...
        if (animButton.getImage() != null) {
            // The strip is measured once. The frame width is image width divided by ANIM_FRAMES,
            // capped at 70 by 40, and the button is right-aligned at x = 400. A bad ANIM_FRAMES
            // leaves the count at -1.
            if (animImage == null) {
                animImage = animButton.getImage();
                if (getParameter("ANIM_FRAMES") != null) {
                    try {
                        animFrameCount = Integer.parseInt(getParameter("ANIM_FRAMES"));
                        if (animImage != null) {
                            animFrameWidth = Math.min(70, animImage.getWidth(this)/animFrameCount);
                            animFrameHeight = Math.min(40, animImage.getHeight(this));
                            animButton.reshape(400-animFrameWidth, 64, animFrameWidth, animFrameHeight);
                        }
                    } catch (NumberFormatException nfe) {
                        animFrameCount = -1;
                    }
                }
            }

            int animOffset = 0;

            // All done animation...
            if (m_fDone == true) {
                animOffset = 1;
            } else if (transfer == null) {
                // Idle frame...
                animOffset = 0;
            } else if (transfer.isPaused()) {
                // Paused anim...
                animOffset = 0;
            } else {
                // Advance to the next frame...
                animFrame++;
                // Frames 0 (idle/paused) and 1 (done) are reserved, so running frames loop from 2
                // up to animFrameCount - 1.
                if (animFrame >= animFrameCount) {
                    animFrame = 2;
                }

                animOffset = animFrame;
            }

            // An offset past the strip, including every case when the frame count is unknown, is
            // pushed to -10 so that no frame from outside the image is shown.
            if (animOffset >= animFrameCount) {
                animOffset = -10;
            }

            animButton.setOffset(-1 * animOffset * animFrameWidth);
        }
    }

    /**
     * Runs on every statTimer tick (5000 ms). It refreshes the speed and time-left line from the
     * change in bytes since the previous tick, and may abandon a transfer that has stalled.
     */
    void updateTransferStatus(Event event) {
        try {
            if (transfer != null) {
                // Check the progress since the last sample...
                long bytesGotten = transfer.getGotten();
                long contentLen = transfer.getContentLength();
                // This is the byte delta since the last tick. lastGotten is reset to 0 whenever a
                // transfer is dropped, so the first tick of a new transfer counts every byte
                // received so far.
                double bytesSample = bytesGotten - lastGotten;
                double bytesLeft = contentLen - bytesGotten;
                boolean firstSample = true;

                // Check to see if the banner should be started...
                if ((bannerStarted == false) && (transfer.getGotten() > 0)) {
                    adBanner.setApplet(this);
                    adBanner.init();
                    adBanner.start();
                    bannerStarted = true;
                }

                // Keep KBytes per second ticker up to date too...
                double bytesSecond;
                // lastSampleTime is 0 only before the first tick. Until then the delta is divided
                // by the nominal 5 seconds of the statTimer period; afterwards the real elapsed
                // time is used. Example: 50000 bytes over 5000 ms gives 50000 / 5000 * 1000 =
                // 10000 bytes/s.
                if (lastSampleTime != 0) {
                    bytesSecond = bytesSample / (System.currentTimeMillis() - lastSampleTime) * 1000;
                } else {
                    bytesSecond = bytesSample / 5;
                }

                // If all samples are empty, start collecting from the beginning...
                int sampleLimit;
                // If every slot of the ring is still 0, it has just been cleared (see
                // checkTransfer) or nothing has been measured yet. Collection then restarts at
                // slot 0 so stale indexes are not reused.
                for (sampleLimit = 0;sampleLimit < 5;++sampleLimit) {
                    if (speedSamples[sampleLimit] != 0) {
                        firstSample = false;
                    }
                }
                if (firstSample == true) {
                    sampleIndex = 0;
                    sampleCount = 0;
                }

                // Put in the sample...
                speedSamples[sampleIndex] = bytesSecond;
                sampleIndex++;
                if (sampleIndex >= 5) {
                    sampleIndex = 0;
                }
                if (sampleCount < 5) {
                    sampleCount++;
                }

                // Use all available samples to calculate the average speed...
                double avgSpeed = 0;
                // Slots fill in order from 0 until sampleCount reaches 5, so the first sampleCount
                // slots are always the filled ones. Example: samples 8000, 10000 and 12000 average
                // to 10000 bytes/s.
                for (sampleLimit = 0;sampleLimit < sampleCount;++sampleLimit) {
                    avgSpeed += speedSamples[sampleLimit];
                }
                bytesSecond = avgSpeed / sampleCount;

                // Each tick without new bytes adds 5, which is roughly the seconds elapsed. Once
                // the total passes 300 (the 61st idle tick), the transfer is stopped. idle is set
                // false with transfer null, so the next checkTransfer tick restarts it.
                if (bytesGotten == lastGotten) {
                    stallCount += 5;
                    if (stallCount > 300) {
                        transfer.stopTransferUser();
                        transfer = null;
                        lastGotten = 0;
                        idle = false;
                        // Change buttons to RESUME
                        setButtonState(1);
                        lastSampleTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    stallCount = 0;
                }

                // Calculate time left if possible...
                String strTimeLeft;
                // A negative average only appears when the byte count went backwards, which can
                // happen when a transfer is replaced. In that case no estimate is shown.
                if (bytesSecond < 0) {
                    if (m_fDone == true) {
                        strTimeLeft = new String(GRText.TXT_DONE);
                    } else {
                        strTimeLeft = "";
                    }
                } else if (bytesSecond != 0) {
                    if (contentLen > 0) {
                        // Remaining seconds are formatted as hh:mm:ss. Example: 3725 s becomes
                        // 01:02:05. This is skipped when the content length is unknown (0 or
                        // less).
                        long secondsLeft = (long)(bytesLeft / bytesSecond);
                        strTimeLeft = new StringBuffer().append(MyUtil.fmt2Digits(secondsLeft/3600)).append(":")
                            .append(MyUtil.fmt2Digits(secondsLeft/60%60)).append(":")
                            .append(MyUtil.fmt2Digits(secondsLeft%60)).append(GRText.TXT_AT).toString();
                    } else {
                        strTimeLeft = "";
                    }
                } else {
                    // A zero speed with bytes still outstanding has no finite estimate.
                    strTimeLeft = new StringBuffer().append("??:??:??").append(GRText.TXT_AT).toString();
                }

                // Set the rate label to show current status...
                if (bytesSecond < 1000) {
                    rateLabel.setText(new StringBuffer().append(strTimeLeft).append(Long.toString((long)bytesSecond)).append(GRText.UNIT_BYTESSEC).toString());
                } else if (bytesSecond < 100000) {
                    rateLabel.setText(new StringBuffer().append(strTimeLeft).append(MyUtil.fmt1Dot2(Double.toString((long)(bytesSecond/1024 * 100)/100.0 ))).append(GRText.UNIT_KSEC).toString());
                } else {
                    rateLabel.setText(new StringBuffer().append(strTimeLeft).append(MyUtil.fmt1Dot2(Double.toString((long)(bytesSecond/(1024*1024) * 100)/100.0))).append(GRText.UNIT_MBSEC).toString());
                }

                // Save status now for comparison next time...
                lastGotten = bytesGotten;
            } else {
                if (m_fDone == true) {
                    rateLabel.setText(GRText.TXT_DONE);
                } else {
                    rateLabel.setText("");
                }
            }
        } catch (NullPointerException npe) {
        }

        // This is stamped even when the body above threw, so the next tick always measures from
        // now.
        lastSampleTime = System.currentTimeMillis();
    }

    /**
     * Runs on every checkTimer tick (1000 ms). It advances the retry countdown, starts a transfer
     * when idle has been cleared, and polls the running transfer for progress, completion or
     * pause.
     */
    void checkTransfer(Event event) {
        try {

            // Check if scheduled to restart soon...
            if (retryCounter >= 0) {
                retryCounter--;

                // A transfer is already running, stop counting down...
                if (transfer != null) {
                    retryCounter = -1;
                } else if (retryCounter < 0) {
                    // Count-down finished, restart now...
                    idle = false;
                } else {
                    // Show some status while waiting to retry...
                    statusLabel.setText(new StringBuffer().append(retryText).append(GRText.STAT_WAIT_RETRY).append("(").append(retryCounter).append(")...").toString());
                    // Change buttons to PAUSE so STOP works...
                    setButtonState(0);
                }
            }

            // If really busy, skip this check...
            if (busy == true) {
                return;
            }

            busy = true;

            // Check the idle flag, it is cleared when the download must be (re)started...
            if ((idle == false) && (transfer == null)) {
                // idle is set back to true before starting, so each clearing of idle produces
                // exactly one start attempt.
                idle = true;

                // Make sure the delta sampler is being reset, so that it won't record a false peak...
                for (int iInit = 0;iInit < 5;++iInit) { speedSamples[iInit] = 0; }
                sampleIndex = 0;
                sampleCount = 0;

                if (m_strURL == null) {
                    // Set the URL to start reading the requested document...
                   m_strURL = getParameter("URL");
                }

                // Check to see if there are any mirrors specified to check
                String strAltOne = getParameter("URL2");
                String strAltTwo = getParameter("URL3");
                String strAltThree = getParameter("URL4");
                // If the filename could be different on another server, here it is
                String strFileName = getParameter("FILENAME");

                // Fix nuls...
                if (m_strURL == null) {
                    m_strURL = new String("");
                }
                if (strAltOne == null) {
                    strAltOne = new String("");
                }
                if (strAltTwo == null) {
                    strAltTwo = new String("");
                }
                if (strAltThree == null) {
                    strAltThree = new String("");
                }
                if (strFileName == null) {
                    strFileName = new String("");
                }

                // setURL keeps its own copy in m_strURL and shows a shortened form with any
                // credentials masked.
                setURL(m_strURL);
                if (transfer == null) {
                    // Create the transfer subsystem...
                    transfer = new GetRight(this, this);

                    // Tell the transfer engine what context it runs in...
                    transfer.setIsApplication(isApplication);

                    // Setup the actual URL's
                    transfer.initURL(m_strURL, strAltOne, strAltTwo, strAltThree, strFileName, fileName);

                    // If this test fails the instance was destroyed...
                    if (transfer == null) {
                        busy = false;
                        return;
                    }

                    // If the transfer is paused right away, reset all state variables
                    // and buttons just like when the user clicks cancel...
                    if (transfer.isPaused()) {
                        // If this test fails the instance was destroyed...
                        if (transfer == null) {
                            busy = false;
                            return;
                        }

                        // Change buttons to RESUME
                        setButtonState(1);
                        pauseButton.show();

                        idle = true;
                        transfer = null;
                        lastGotten = 0;

                        // Clear the KBytes/Sec ticker too...
                        rateLabel.setText("");
                        licenseLabel.setText(new StringBuffer().append(GRText.TXT_LICENSED_TO).append(GRText.TXT_LIC_NAME).toString());
                    } else {
                        // Turn on debug output if requested...
                        String strDebugger = getParameter("DEBUG");
                        if ((strDebugger != null) && (strDebugger.equalsIgnoreCase("Y") == true)) {
                            transfer.setDebug(true);
                        }

                        // Start the transfer...
                        if (transfer.startTransfer()) {
                            // If this test fails the instance was destroyed...
                            if (transfer == null) {
                                busy = false;
                                return;
                            }

                            // Show the local file name...
                            fileLabel.setText(MyUtil.unEscape(transfer.getLocalFile()));

                            transfer.transferData();

                            // If this test fails the instance was destroyed...
                            if (transfer == null) {
                                busy = false;
                                return;
                            }

                            // Change buttons to PAUSE
                            setButtonState(0);
                            pauseButton.show();
                        } else {
                            // If this test fails the instance was destroyed...
                            if (transfer == null) {
                                busy = false;
                                return;
                            }

                            // Change buttons to RESUME
                            setButtonState(1);
                            pauseButton.show();

                            idle = true;
                            transfer = null;
                            lastGotten = 0;

                            // Clear the KBytes/Sec ticker too...
                            rateLabel.setText("");
                            licenseLabel.setText(new StringBuffer().append(GRText.TXT_LICENSED_TO).append(GRText.TXT_LIC_NAME).toString());
                        }
                    }
                }
            }

            // The restart section is finished. The polling below does not need the guard.
            busy = false;
            // Check the status of the running transfer...
            if (transfer != null) {
                long bytesGotten = transfer.getGotten();
                updateProgress();

                // The resume capability is known only after the first bytes arrive, so the button
                // is chosen once per transfer. resumeShown is cleared again in startTransfer.
                if ((bytesGotten > 0) && (resumeShown == false)) {
                    resumeShown = true;
                    if (transfer.isResuming() != true) {
                        // No resume support, so show STOP instead of PAUSE...
                        setButtonState(2);

                        // Warn user that the file cannot be resumed...
                        licenseLabel.setText(GRText.MSG_NO_RESUME);
                    } else {
                        // The file can be resumed...
                        setButtonState(0);

                        // Clear the status line under the logo animation...
                        licenseLabel.setText("");
                    }
                }

                // A paused transfer is either finished or was paused by the engine. When it is not
                // done, the pause button press is simulated, which drops the transfer and leaves
                // it ready to resume.
                if (transfer.isPaused() == true) {
                    // Check if done...
                    if (transfer.isDone() == true) {
                        m_fDone = true;
                        cancelButton.hide();
                        pauseButton.hide();

                        rateLabel.setText(GRText.TXT_DONE);
                        // Notify if we are in application mode
                        if (isApplication == true) {
                            postEvent(new Event(this, Event.WINDOW_DESTROY, this));
                            // The window is gone, so nothing may start again...
                            return;
                        }
                        // Close the browser window as well...
                        JSObject jsWindow = JSObject.getWindow(this);
                        if (jsWindow != null) {
                            jsWindow.eval("window.close();");

                            // Goodbye...
                            return;
                        }
                    }

                    // Show current stats...
                    updateProgress();

                    // Simulate hitting toggle pause button so that pause can turn off...
                    toggleTransfer(new Event(checkTimer, 0, checkTimer));
                }
            }
        } catch (NullPointerException npe) {
        }

        busy = false;
    }

    /**
     * Shows progress for the whole file, counting bytes that were already present from an earlier
     * resumed attempt.
     */
    private void updateProgress() {
        if (transfer != null) {
            long bytesGotten = transfer.getGotten();
            long contentLen = transfer.getContentLength();
            long startOffset = transfer.getStart();
            if (contentLen > 0) {
                // The start offset is added to both sides. Example: start 1000, gotten 1000,
                // length 2000 gives 2000 / 3000 = 66%. When the length is 0 or less (unknown), only
                // the size is shown and the bar is not moved.
                long percent = (long)((double)(startOffset + bytesGotten) / (startOffset + contentLen) * 100.0);
                sizeLabel.setText(new StringBuffer().append(MyUtil.bytesToScaledSize(startOffset + bytesGotten)).append(GRText.TXT_OF)
                .append(MyUtil.bytesToScaledSize(startOffset + contentLen)).append(" (")
                .append(MyUtil.fmt1Dot2(Long.toString(percent))).append(GRText.TXT_PERCENT).append(")").toString());
                progressBar.setValue((int)percent);
            } else {
                sizeLabel.setText(MyUtil.bytesToScaledSize(startOffset + bytesGotten));
            }
        }
    }

    /**
     * Dialogs need a Frame owner. This walks up the containers to the nearest Frame. If there is
     * none, an unshown new Frame is used, so the result is never null.
     */
    public Frame thisFrame() {
        Component comp = this;

        if (comp instanceof Frame) {
            return (Frame)comp;
        }

        do {
            comp = comp.getParent();
        } while ((comp != null) && (comp instanceof Frame == false));

        if (comp == null) {
            comp = new Frame();
        }

        return (Frame)comp;
    }

    void showAbout(Event event) {
        new AboutDialog(thisFrame(), !isApplication, this, isApplication).show();
    }

    /**
     * The button is redrawn only on a real change: 0 = PAUSE, 1 = RESUME, 2 = STOP. Any other
     * value is ignored.
     */
    void setButtonState(int state) {
        if ((state == 0) && (buttonState != 0)){
            // PAUSE
            pauseButton.setText(GRText.TXT_PAUSE);
            pauseButton.setURL("images/pause1.gif");
            buttonState = 0;
        } else if ((state == 1) && (buttonState != 1)) {
            // RESUME
            pauseButton.setText(GRText.TXT_RESUME);
            pauseButton.setURL("images/resume1.gif");
            buttonState = 1;
        } else if ((state == 2) && (buttonState != 2)) {
            // STOP
            pauseButton.setText(GRText.TXT_STOP);
            pauseButton.setURL("images/stop1.gif");
            buttonState = 2;
        }
    }

    void openHomePage(Event event) {
        OSPort.showURL("http://www.samplecorp.example/", this);
    }

    /**
     * Handles the pause/resume button. With no transfer and no countdown pending, it starts one.
     * Otherwise it stops whatever is running and cancels a pending retry.
     */
    void toggleTransfer(Event event) {
        if ((transfer == null) && (retryCounter < 0)) {
            // Change buttons to PAUSE
            setButtonState(0);

            animFrame = 1;
            // startTransfer only clears idle. The actual start happens on the next checkTransfer
            // tick, which is why the timers are restarted here.
            startTransfer();

            statTimer.start();
            checkTimer.start();
            animTimer.start();
        } else {
            retryCounter = -1;
            // Change buttons to RESUME
            setButtonState(1);
            if (transfer != null) {
                transfer.stopTransferUser();
            }
            idle = true;
            transfer = null;
            lastGotten = 0;

            // Clear the KBytes/Sec ticker too...
            rateLabel.setText("");
            licenseLabel.setText(new StringBuffer().append(GRText.TXT_LICENSED_TO).append(GRText.TXT_LIC_NAME).toString());
            setURL(m_strURL);
            if (bannerStarted == false) {
                adBanner.setApplet(this);
                adBanner.init();
                adBanner.start();
                bannerStarted = true;
            }
        }
    }

    void confirmCancel(Event event) {
        ConfirmPrompt conf = new ConfirmPrompt(thisFrame(), !isApplication, this, isApplication);
        if (transfer != null) {
            conf.setMessage(new StringBuffer().append(GRText.TXT_PROMPT_CANCEL).append(" --  ").append(transfer.getLocalFile()).toString());
        } else {
            conf.setMessage(GRText.TXT_PROMPT_CANCEL);
        }
        conf.show();
    }

    /**
     * Called back with the file name typed by the user. A confirmed name is stored in fileName and
     * passed to initURL on the next start attempt.
     */
    public void returnText(boolean bResult, String strData){
        // Use the file name the user entered...
        if (bResult == true) {
            fileName = new String(strData);
            // Force it to start this round of completion...
            startTransfer();

            statTimer.start();
            checkTimer.start();
            animTimer.start();
        } else {
            // No file name was given...
            setDownloadText(GRText.ERR_NOFILENAME);
            fileName = null;
        }
    }

    /**
     * Called back from the cancel prompt. Deleting the ini data needs file access, so the
     * privileges are requested before anything is stopped. If they are refused, the transfer is
     * left untouched.
     */
    public void returnConfirm(boolean bResult){
        // The user canceled the transfer...
        if (bResult == true) {
            // This is an applet-only method...
            try {
                PrivilegeManager.enablePrivilege("UniversalFileAccess");
                PrivilegeManager.enablePrivilege("UniversalPropertyRead");
            } catch (netscape.security.ForbiddenTargetException fte) {
                setDownloadText(GRText.ERR_SECURE_ERROR);
                return;
            } catch (Exception ex) {
                setDownloadText(GRText.ERR_SECURE_ERROR);
                return;
            }

            if (transfer != null) {
                transfer.stopTransferUser();
            }
            idle = true;
            transfer = null;

            // Delete the INI section for this file...
            IniFile iniFile = new IniFile(new StringBuffer().append(GRText.INI_NAME).append(".ini").toString());
            // This removes the saved state for this URL, so a later start cannot resume the
            // cancelled file.
            iniFile.deleteAllForURL(m_strURL, false);

            // Hide the transfer controls...
            pauseButton.hide();
            cancelButton.hide();
            fileLabel.hide();
            sizeLabel.hide();
            rateLabel.hide();

            setDownloadText(GRText.TXT_CANCELED);
        }
    }

    // Load and start the banner once...
    public void loadBanner() {
        if (bannerStarted == false) {
            bannerStarted = true;
            adBanner.setApplet(this);
            adBanner.init();
            adBanner.start();
        }
    }

    public void setDownloadText(String strText) {
        statusLabel.setText(strText);
    }

    /**
     * Stores the URL and shows a display form of it in the status label. The display form has
     * credentials masked and is kept to about 53 characters.
     */
    public void setURL(String urlObject) {
        // Make a copy of the object for future reference...
        m_strURL = new String(urlObject);

        // Update the text...
        String strURL = new String(MyUtil.unEscape(urlObject));

        // Stop login and passwords being shown in the status window...
        if ((strURL.indexOf("@") >= 0) && (strURL.indexOf("@") < strURL.indexOf("/", 9))) {
            String masked = new String(strURL.substring(0, strURL.indexOf("://") + 3));
            masked += "user:pass@";
            masked += strURL.substring(strURL.indexOf("@") + 1);
            strURL = new String(masked);
        }

        int len = strURL.length();
        // A long text keeps its last path segment and trims the head to fit. Example: length 60
        // with the last '/' at 40 gives the first 30 characters + "..." + the 20-character tail,
        // 53 characters in all. Otherwise the first 34 and the last 16 characters are kept.
        if (len >= 53) {
            int next = strURL.lastIndexOf('/');
            if ((next > 0) && (len - next < 50)) {
                strURL = new String(new StringBuffer().append(strURL.substring(0, 50 - (len - next))).append("...").append(strURL.substring(next)).toString());
            } else {
                strURL = new String(new StringBuffer().append(strURL.substring(0, 34)).append("...").append(strURL.substring(len - 16)).toString());
            }
        }

        statusLabel.setText(strURL);
    }

    /**
     * Used by the engine to schedule a retry in resetVal seconds. The current transfer is dropped
     * so the countdown in checkTransfer can start a fresh one. PAUSE is shown so that pressing it
     * cancels the wait.
     */
    public void setRetryCounter(int resetVal) {
        retryCounter = resetVal;
        if (transfer != null) {
            transfer.stopTransferUser();
        }
        transfer = null;
        idle = true;

        // Reset the RESUME button back to its unpressed state...
        // Change buttons to PAUSE
        setButtonState(0);

        lastGotten = 0;

        // Clear the KBytes/Sec ticker too...
        rateLabel.setText("");
        licenseLabel.setText(new StringBuffer().append(GRText.TXT_LICENSED_TO).append(GRText.TXT_LIC_NAME).toString());

        // Start the banner traffic up...
        if (bannerStarted == false) {
            adBanner.setApplet(this);
            adBanner.init();
            adBanner.start();
            bannerStarted = true;
        }
    }

    public void setRetryText(String strData) {
        // Save the text for restoring here later...
        retryText = new String(strData);
    }

    /**
     * The saved frame and offset are cleared so the next animation update draws instead of
     * treating the state as unchanged.
     */
    public void paint(Graphics g) {
        // Get the window up quick
        lastFrame = -1;
        lastOffset = -1;
        updateAnimation(new Event(null, 0, null));
    }

    /**
     * The applet is about to just go away forever.
     * Clean up after itself...
     */
    public void destroy() {
        // Stop any active transfer...
        if (transfer != null) {
            transfer.stopTransferUser();
            idle = true;
            transfer = null;
            lastGotten = 0;

            // Clear the KBytes/Sec ticker too...
            rateLabel.setText("");
        }

        adBanner.destroy();
    }

    /**
     * Stops the transfer and every timer so no tick arrives while the applet is stopped. start()
     * re-initialises the buttons afterwards.
     */
    public void stop() {
        started = false;

        // Stop any active transfer...
        if (transfer != null) {
            transfer.stopTransferUser();
            idle = true;
            transfer = null;
            lastGotten = 0;

            // Clear the KBytes/Sec ticker too...
            rateLabel.setText("");
        }

        // Make sure all update timers are stopped...
        statTimer.stop();
        checkTimer.stop();
        animTimer.stop();
        adBanner.stop();

        logoButton.stop();
        linkAnim.stop();
        saveButton.stop();
        gotButton.stop();
        timeButton.stop();
        aboutButton.stop();
        cancelButton.stop();
    }

    public void start() {
        // Avoid starting twice...
        if (started == true) {
            return;
        }
        started = true;

        // These buttons need a lot of initialization after not being started...
        logoButton.setApplet(this);
        logoButton.setMouseHand(true);
        linkAnim.setApplet(this);
        linkAnim.setApplet(this);
        saveButton.setApplet(this);
        gotButton.setApplet(this);
        timeButton.setApplet(this);
        aboutButton.setApplet(this);
        aboutButton.setButtonLook(true);
        animButton.setApplet(this);
        cancelButton.setApplet(this);
        pauseButton.setApplet(this);
        cancelButton.setOffset(6);
        pauseButton.setButtonLook(true);
        pauseButton.setOffset(6);

        // Set all the resource bitmaps from new values...
        linkAnim.setOffset(100);
        animButton.setOffset(100);

        // Change buttons to RESUME
        setButtonState(1);

        // Load the button images...
        logoButton.setURL("images/getright4j.gif");
        linkAnim.setURL("images/linkani3.gif");
        saveButton.setURL("images/save1.gif");
        gotButton.setURL("images/gotk1.gif");
        timeButton.setURL("images/time1.gif");
        aboutButton.setURL("images/about1.gif");
        cancelButton.setURL("images/cancel1.gif");

        // This is an applet-only method...
        try {
            PrivilegeManager.enablePrivilege("TerminalEmulator");
            PrivilegeManager.enablePrivilege("UniversalFileAccess");
            PrivilegeManager.enablePrivilege("UniversalPropertyRead");
        } catch (netscape.security.ForbiddenTargetException fte) {
            setDownloadText(GRText.ERR_SECURE_ERROR);
            return;
        } catch (Exception ex) {
            setDownloadText(GRText.ERR_SECURE_ERROR);
            return;
        }

        // Start the banner traffic up...
        adBanner.setApplet(this);
        // The banner is started lazily: on first data, on a stop, on a retry, or when unlicensed.
        bannerStarted = false;

        startTransfer();

        statTimer.start();
        checkTimer.start();
        animTimer.start();

        // Set the license line...
        licenseLabel.setText(new StringBuffer().append(GRText.TXT_LICENSED_TO).append(GRText.TXT_LIC_NAME).toString());

        // Select the animation image...
        if (getParameter("ANIM_URL") != null) {
            animButton.setURL(getParameter("ANIM_URL"));
        }

        // Select the animation frame rate...
        if (getParameter("ANIM_FRAMERATE") != null) {
            try {
                long lFrameRate = Long.parseLong(getParameter("ANIM_FRAMERATE"));
                // The frame delay is clamped to 100 to 30000 ms. A value that is not a number
                // keeps the 200 ms default.
                if (lFrameRate < 100L) {
                    lFrameRate = 100;
                }
                if (lFrameRate > 30000L) {
                    lFrameRate = 30000;
                }

                animTimer.setDelay((int)lFrameRate);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * This never starts I/O itself. It clears idle so checkTransfer starts on its next tick. An
     * applet served from a host that fails the licence check shows a dialog instead and never
     * clears idle.
     */
    public void startTransfer() {
        if (isApplication == true) {
            // Application...
            if (transfer == null) {
                // Clear the idle flag so the check timer begins the transfer again...
                idle = false;
                resumeShown = false;
            }
        } else {
            // Unlicensed applet...
            if ((MyUtil.isLicensedAppletServer(getDocumentBase().getHost()) == false) ||
                    (MyUtil.isLicensedAppletServer(getCodeBase().getHost()) == false)) {
                setDownloadText(GRText.TXT_UNLICENSED);

                // These buttons are useless if unlicensed...
                pauseButton.hide();
                cancelButton.hide();

                // Begin ad-banner...
                loadBanner();

                UnLicensedDialog unLicensed = new UnLicensedDialog(thisFrame(), !isApplication, isApplication);
                unLicensed.show();

                return;
            } else {
                if (transfer == null) {
                    // Clear the idle flag so the check timer begins the transfer again...
                    idle = false;
                    resumeShown = false;
                }
            }
        }
    }

    public void init() {
	super.init();
        setLayout(null);
        resize(470, 255);
        setBackground(Color.lightGray);
        mainPanel = new BorderPanel();
        mainPanel.setLayout(null);
        mainPanel.reshape(64,104,348,120);
        mainPanel.setBackground(Color.lightGray);
        add(mainPanel);
        mainPanel.setPaddingTop(1);
        mainPanel.setPaddingBottom(1);
        mainPanel.setPaddingLeft(1);
        mainPanel.setPaddingRight(1);
        mainPanel.setIPadTop(1);
        mainPanel.setIPadBottom(1);
        mainPanel.setIPadSides(1);
        mainPanel.setBevelStyle(BorderPanel.BEVEL_RAISED);
        linkAnim = new CoolImageButton();
        linkAnim.reshape(8,8,32,24);
        linkAnim.setBackground(Color.lightGray);
        mainPanel.add(linkAnim);
        linkAnim.setButtonLook(false);
        linkAnim.setOffset(-1);
        linkAnim.setText("");
        saveButton = new CoolImageButton();
        saveButton.reshape(12,40,32,24);
        saveButton.setBackground(Color.lightGray);
        mainPanel.add(saveButton);
        saveButton.setButtonLook(false);
        saveButton.setOffset(-1);
        saveButton.setText("");
        gotButton = new CoolImageButton();
        gotButton.reshape(12,64,32,24);
        gotButton.setBackground(Color.lightGray);
        mainPanel.add(gotButton);
        gotButton.setButtonLook(false);
        gotButton.setOffset(-1);
        gotButton.setText("");
        timeButton = new CoolImageButton();
        timeButton.reshape(12,88,32,24);
        timeButton.setBackground(Color.lightGray);
        mainPanel.add(timeButton);
        timeButton.setButtonLook(false);
        timeButton.setOffset(-1);
        timeButton.setText("");
        pauseButton = new CoolImageButton();
        pauseButton.reshape(272,64,68,24);
        pauseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        mainPanel.add(pauseButton);
        pauseButton.setButtonLook(false);
        pauseButton.setOffset(0);
        pauseButton.setText("Pause");
        cancelButton = new CoolImageButton();
        cancelButton.reshape(272,88,68,24);
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, 12));
        mainPanel.add(cancelButton);
        cancelButton.setButtonLook(true);
        cancelButton.setOffset(0);
        cancelButton.setText("Cancel");
        progressPanel = new BorderPanel();
        progressPanel.setLayout(null);
        progressPanel.reshape(48,4,290,32);
        mainPanel.add(progressPanel);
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
        mainPanel.add(fileLabel);
        sizeLabel = new Label("");
        sizeLabel.reshape(56,68,212,16);
        sizeLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(sizeLabel);
        rateLabel = new Label("");
        rateLabel.reshape(56,92,212,16);
        rateLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        mainPanel.add(rateLabel);
        aboutButton = new CoolImageButton();
        aboutButton.reshape(72,224,32,24);
        add(aboutButton);
        aboutButton.setButtonLook(false);
        aboutButton.setOffset(-1);
        aboutButton.setText("");
        licenseLabel = new Label("Sample Corp",Label.CENTER);
        licenseLabel.reshape(116,228,293,16);
        licenseLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
        licenseLabel.setForeground(Color.gray);
        add(licenseLabel);
        // The timer periods are tied to the code above: check 1000 ms (retry countdown in
        // seconds), status 5000 ms (the speed fallback divisor and the stall step of 5), animation
        // 200 ms.
        checkTimer = new Timer(this,1000,true);
        statTimer = new Timer(this,5000,true);
        logoButton = new CoolImageButton();
        logoButton.reshape(65,64,222,38);
        logoButton.setFont(new Font("Dialog", Font.BOLD, 12));
        add(logoButton);
        logoButton.setButtonLook(false);
        logoButton.setOffset(-1);
        logoButton.setText("");
        animTimer = new Timer(this,200,true);
        bannerPanel = new BorderPanel();
        bannerPanel.setLayout(null);
        bannerPanel.reshape(0,0,470,62);
        bannerPanel.setBackground(Color.gray);
        add(bannerPanel);
        bannerPanel.setPaddingTop(0);
        bannerPanel.setPaddingBottom(0);
        bannerPanel.setPaddingLeft(0);
        bannerPanel.setPaddingRight(0);
        bannerPanel.setIPadTop(0);
        bannerPanel.setIPadBottom(0);
        bannerPanel.setIPadSides(0);
        bannerPanel.setBorderColor(Color.white);
        adBanner = new AdBanner();
        adBanner.reshape(1,1,468,60);
        adBanner.setBackground(Color.lightGray);
        bannerPanel.add(adBanner);
        animButton = new CoolImageButton();
        animButton.reshape(384,72,24,21);
        add(animButton);
        animButton.setButtonLook(false);
        animButton.setOffset(-1);
        animButton.setText("");

        // Use a smaller font on the Macintosh...
        int iConstrFont = 12;
        if (OS.isMacintosh() == true) {
          iConstrFont = 10;
        }
        mainPanel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        linkAnim.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        saveButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        gotButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        timeButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        pauseButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        cancelButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        progressPanel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        statusLabel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        fileLabel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        sizeLabel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        rateLabel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        aboutButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        licenseLabel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        logoButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        bannerPanel.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
        animButton.setFont(new Font("Dialog", Font.PLAIN, iConstrFont));
    }

    /**
     * Routes the timer ticks and button presses. The logo reacts to MOUSE_DOWN, every other
     * control to ACTION_EVENT.
     */
    public boolean handleEvent(Event evt) {
        if (evt.target == statTimer && evt.id == Event.ACTION_EVENT) {
            updateTransferStatus(evt);
            return true;
        }
        if (evt.target == checkTimer && evt.id == Event.ACTION_EVENT) {
            checkTransfer(evt);
            return true;
        }
        if (evt.target == animTimer && evt.id == Event.ACTION_EVENT) {
            updateAnimation(evt);
            return true;
        }
        if (evt.target == aboutButton && evt.id == Event.ACTION_EVENT) {
            showAbout(evt);
            return true;
        }
        if (evt.target == logoButton && evt.id == Event.MOUSE_DOWN) {
            openHomePage(evt);
            return true;
        }
        if (evt.target == pauseButton && evt.id == Event.ACTION_EVENT) {
            toggleTransfer(evt);
            return true;
        }
        if (evt.target == cancelButton && evt.id == Event.ACTION_EVENT) {
            confirmCancel(evt);
            return true;
        }
        return super.handleEvent(evt);
    }

    //{{DECLARE_CONTROLS
    BorderPanel mainPanel;
    CoolImageButton linkAnim;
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
    Label rateLabel;
    CoolImageButton aboutButton;
    Label licenseLabel;
    Timer checkTimer;
    Timer statTimer;
    CoolImageButton logoButton;
    Timer animTimer;
    BorderPanel bannerPanel;
    AdBanner adBanner;
    CoolImageButton animButton;
    //}}
}
