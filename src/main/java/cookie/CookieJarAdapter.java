/*
 * Passes OkHttp's cookie calls straight to PersistentCookieStore: cookies from each response are
 * added under its URL, and each request gets whatever the store returns for its URL.
 */
package cookie;

import com.solnevik.union.httpclient.PersistentCookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp's cookie jar over the app's persistent cookie store.
 */
public class CookieJarAdapter implements CookieJar {
    private final PersistentCookieStore cookieStore;

    public CookieJarAdapter(PersistentCookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
