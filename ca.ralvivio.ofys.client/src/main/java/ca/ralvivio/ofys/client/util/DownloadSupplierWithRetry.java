/*
 * Wraps the download in a loop that waits and retries until maxTry attempts have failed, then
 * throws one exception that names the URL.
 */
package ca.ralvivio.ofys.client.util;

import java.net.MalformedURLException;
import java.util.concurrent.TimeUnit;

public class DownloadSupplierWithRetry extends DownloadSupplier {

    private TimeUnit retryWaitTimeUnit = TimeUnit.MILLISECONDS;
    private long retryWaitTimeValue = 200;
    private short maxTry = 2;
    /**
     * Counts attempts over the object's lifetime and is never reset, so every download on this
     * instance shares the maxTry budget.
     */
    private short tryCount;

    public DownloadSupplierWithRetry(String url) throws MalformedURLException
    {
        this(url,(short)2);
    }

    public DownloadSupplierWithRetry(String url, short maxTry) throws MalformedURLException
    {
        super(url);
        // Values below 1 become 1, so there is at least one attempt.
        this.maxTry = (maxTry < 1 ? 1 : maxTry);
    }

    @Override
    protected void downloadInternal() throws Exception
    {
        while(true)
        {
            try{
                this.tryCount++;
                super.downloadInternal();
                break;
            }
            catch(Exception e){
                // With maxTry 2: attempt 1 fails, 1 < 2, so it waits 200 ms and retries; attempt 2
                // fails, 2 < 2 is false, and it throws.
                if(tryCount < maxTry)
                {
                    //wait
                    this.retryWaitTimeUnit.sleep(this.retryWaitTimeValue);
                    if(tryCount < maxTry)
                        continue;
                    else
                        throw new Exception("Download failed. max try count of "+this.maxTry+" reached. url=" + url);
                }

                throw new Exception("Download failed. max try count of "+this.maxTry+" reached. url=" + url);
            }
        }
    }

    public void setRetryWaitTime(final long value, TimeUnit unit)
    {
        if(unit==null)
            throw new NullPointerException("retryWaitTime unit");
        this.retryWaitTimeValue = value;
        this.retryWaitTimeUnit = unit;
    }
}
