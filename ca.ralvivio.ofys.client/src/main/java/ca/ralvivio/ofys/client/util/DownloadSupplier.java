/*
 * Downloads the whole body of one HTTP URL into memory and serves it as a byte supplier. get
 * returns the stored bytes once a download has succeeded; otherwise it runs download, which sets
 * the busy flag around downloadInternal, and then reads the result through dowloaded.
 * downloadInternal turns caching off, uses ten-second timeouts, accepts only a 2xx response with a
 * positive Content-Length, and reads exactly that many bytes in chunks.
 */
package ca.ralvivio.ofys.client.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadSupplier implements SupplierE<byte[]>
{
    private static final Logger logger = Logger.getLogger(DownloadSupplier.class.getName());
    /**
     * Largest chunk asked for per read; the last chunk is sized to the bytes still missing.
     */
    private static final int MAX_BUFFER_SIZE = 1024;

    protected final String url;
    protected final URL from;
    private boolean isDownloading;
    /**
     * Set only after a complete read and null until then, which is what dowloaded returns before
     * that.
     */
    private byte[] downloaded;

    public DownloadSupplier(final String url) throws MalformedURLException
    {
        this.url = url;
        this.from = new URL(url);
        this.isDownloading = false;
    }

    public synchronized void download() throws IllegalStateException, Exception
    {
        if(this.isDownloading)
            throw new IllegalStateException("actually downloading");

        try
        {
            this.isDownloading = true;
            this.downloadInternal();
        }
        finally
        {
            this.isDownloading = false;
        }
    }

    public byte[] dowloaded() throws IllegalStateException
    {
        if(this.isDownloading)
            throw new IllegalStateException("actually downloading");

        return this.downloaded;
    }

    @Override
    public synchronized byte[] get() throws Exception {
        if(this.downloaded!=null)
            return this.downloaded;

        try
        {
            this.download();
            return this.dowloaded();
        }
        catch(Exception e)
        {
            String message = "Failed to download from url " + this.url;
            logger.log(Level.SEVERE, message, e);
            // Failures are logged and rethrown unchecked with the URL; downloaded stays null, so a
            // later get tries again.
            throw new RuntimeException(message, e);
        }
    }

    @Override
    public String toString() {
        return "DownloadSupplier [url=" + url + "]";
    }

    protected void downloadInternal() throws Exception
    {
        ByteArrayOutputStream baos = null;
        InputStream is = null;

        HttpURLConnection urlConn = null;

        try
        {
            urlConn = (HttpURLConnection)this.from.openConnection();
            urlConn.setDefaultUseCaches(false);
            urlConn.setUseCaches(false);
            urlConn.setConnectTimeout(10000);
            urlConn.setReadTimeout(10000);
            urlConn.connect();

            final int responseCode = urlConn.getResponseCode();

            // Integer division keeps only the status class, so any 2xx such as 200 or 204 passes,
            // while 304 or 404 fail.
            if(responseCode/100!=2)
            {
                throw new IOException("Error. http response code != 200. responseCode = "+responseCode);
            }

            final int size = urlConn.getContentLength();

            // A missing Content-Length is reported as -1 and rejected here, as is an empty body.
            if(size < 1)
            {
                throw new IOException("Error. size < 1");
            }

            is = urlConn.getInputStream();
            boolean downloading = true;
            int downloaded = 0;
            byte[] buffer;
            baos = new ByteArrayOutputStream(size);
            while(downloading)
            {
                // For a size of 2500 the chunks asked for are 1024, 1024 and 452; a read may
                // return fewer bytes, and the next chunk is then sized from what remains.
                if(size - downloaded > DownloadSupplier.MAX_BUFFER_SIZE)
                {
                    buffer = new byte[DownloadSupplier.MAX_BUFFER_SIZE];
                }
                else
                {
                    buffer = new byte[size-downloaded];
                }
                int read = is.read(buffer);
                int readTry = -1;
                // If the stream ends before size bytes have arrived, the read is tried up to six
                // more times with 200 ms pauses (readTry runs from -1 to 5), then -100 marks the
                // failure.
                while(read == -1)
                {
                    if(downloaded < size && readTry < 5)
                    {
                        Thread.sleep(200);
                        readTry++;
                        read = is.read(buffer);
                    }
                    else
                    {
                        read=-100;
                        break;
                    }
                }
                if(read == -100)
                {
                    throw new IOException("Error. read == -1 ; buffer.length = "+buffer.length);
                }
                else
                {
                    baos.write(buffer,0,read);
                    downloaded+=read;
                    // Stopping at the declared size means bytes past Content-Length are never
                    // read.
                    if(downloaded >= size)
                    {
                        downloading = false;
                        break;
                    }
                }
            }
            baos.flush();
            this.downloaded = baos.toByteArray();
        }
        finally
        {
            // Streams and the connection are closed quietly, so an error on close cannot replace
            // the original exception.
            if(baos!=null)
            {
                try
                {
                    baos.close();
                }
                catch(Exception e){}
            }

            if(is!=null)
            {
                try
                {
                    is.close();
                }
                catch(Exception e){}
            }

            closeConnection(urlConn);
        }
    }

    private void closeConnection(final HttpURLConnection httpURLConnection)
    {
        if(httpURLConnection != null)
        {
            try
            {
                httpURLConnection.disconnect();
            }
            catch(Exception e){}
        }
    }
}
