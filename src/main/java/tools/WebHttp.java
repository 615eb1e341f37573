package tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP请求，共用一个AsyncHttpClient
 */
public class WebHttp {
    private static final AsyncHttpClient client = new AsyncHttpClient();
    // Once a request is done, loopj holds its handler only weakly until the answer is handled on the
    // main thread, so a GC in between would drop the answer. The app makes only a few requests.
    private static final List<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        handlers.add(handler);
        client.get(url, params, handler);
    }
}
