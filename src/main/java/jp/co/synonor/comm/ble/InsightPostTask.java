/*
 * Sends a JSON record to a fixed HTTPS endpoint on whatever thread runs it, then reports the
 * result to an optional listener. run posts the body as UTF-8 JSON over HTTP/1.1 and takes the
 * response status code as the result. It then delivers that result through the handler via
 * InfoSentNotifier, or directly.
 */
package jp.co.synonor.comm.ble;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class InsightPostTask implements Runnable {
    private final Handler handler;
    private final String json;
    private final TNTInsightClient.OnInfoSentListener listener;
    
    InsightPostTask(String json, TNTInsightClient.OnInfoSentListener listener, Handler handler) {
        super();
        this.json = json;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // The result stays 0 when json is null, because no request is made.
        int result = 0;

        try {
            if (json != null) {
                final HttpPost post = new HttpPost("https://api.vendor.example/receive/");
                ByteArrayEntity entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                post.setEntity(entity);
                post.addHeader(new BasicHeader("Accept", "application/json"));

                final BasicHttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                // The connection and socket-read timeouts are each 10 seconds (10,000 ms).
                HttpConnectionParams
                        .setConnectionTimeout(params, 1000 * 10);
                HttpConnectionParams.setSoTimeout(params, 1000 * 10);

                final HttpClient client = new DefaultHttpClient(params);
                // execute blocks until a response arrives or a timeout fires, so this task belongs
                // off the main thread.
                final HttpResponse resp = client.execute(post);
                
                Log.v("TNTBLE", "insight log json data: " + json);
                // The status code is the result, for example 200; non-2xx codes are reported as
                // they are, not as -1.
                result = resp.getStatusLine().getStatusCode();
                Log.d("TNTBLE", "insight log sent: " + result);
                Log.d("TNTBLE", "  content: " + EntityUtils.toString(resp.getEntity(), "UTF-8"));

                client.getConnectionManager().shutdown();
            }
        }
        catch (Exception ex) {
            // Any failure, including a timeout or an encoding error, reports -1.
            result = -1;
        }
        
        // With no listener the result is dropped; with a handler the callback runs on the
        // handler's thread.
        if (listener != null) {
            if (handler != null) {
                handler.post(new InfoSentNotifier(this, listener, result));
            }
            else {
                listener.onInfoSent(result);
            }
        }
    }
}
