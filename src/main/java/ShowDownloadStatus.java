/**
 * Callbacks a download uses to show status text, URL, retry count and banner.
 */
interface ShowDownloadStatus {
    public void setDownloadText(String aStr);
    public void setURL(String aStr);
    public void setRetryCounter(int aNum);
    public void setRetryText(String aStr);
    public void loadBanner();
  } // end interface ShowDownloadStatus
