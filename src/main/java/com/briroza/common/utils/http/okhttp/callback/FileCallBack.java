/*
 * Streams a response body into destFileDir/destFileName, creating the directory when needed, and
 * returns that file from parseNetworkResponse. While copying it posts progress through
 * OkHttpUtils' delivery, at most once per whole percent. If the copy fails part way, the
 * half-written file is deleted and the exception carries on to the caller.
 */
package com.briroza.common.utils.http.okhttp.callback;

import com.briroza.common.utils.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Saves the response body to destFileDir/destFileName, reporting progress on the main thread.
 */
public abstract class FileCallBack extends Callback<File>
{
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception
    {
        return saveFile(response);
    }

    public File saveFile(Response response) throws IOException
    {
        File dir = new File(destFileDir);
        // exists() is checked first so that an existing directory is not treated as a failed
        // mkdirs.
        if (!dir.exists() && !dir.mkdirs())
        {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the length is unknown; the total > 0 check below then skips
        // progress but still copies every byte.
        final long total = response.body().contentLength();
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastPercent = -1;
        boolean done = false;
        try (InputStream is = response.body().byteStream(); FileOutputStream fos = new FileOutputStream(file))
        {
            int len;
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0)
                {
                    final float progress = sum * 1.0f / total;
                    // Example: total 200000 and sum 8192 give progress 0.04096 and percent 4; the
                    // last chunk makes sum equal total, so 100 is reported.
                    int percent = (int) (progress * 100);
                    // one report per percent is enough for a progress bar
                    if (percent != lastPercent)
                    {
                        lastPercent = percent;
                        OkHttpUtils.getInstance().getDelivery().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                inProgress(progress, total);
                            }
                        });
                    }
                }
            }
            fos.flush();
            // Set only after every byte is written and flushed; any exception leaves it false.
            done = true;
        } finally
        {
            if (!done)
            {
                file.delete();
            }
        }
        return file;
    }
}
