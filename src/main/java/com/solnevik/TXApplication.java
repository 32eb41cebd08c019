/*
 * Sets up app-wide networking once per process. It keeps a static handle to the running
 * application and creates a persistent cookie store. It then gives OkGo an OkHttpClient whose
 * cookies go through that store, with 20-second read, write and connect timeouts and no automatic
 * retries.
 */
package com.solnevik;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lzy.okgo.OkGo;
import com.solnevik.union.httpclient.PersistentCookieStore;

import java.util.concurrent.TimeUnit;

import cookie.CookieJarAdapter;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public class TXApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if called before the application has been
     * created.
     */
    private static TXApplication instance;
    private PersistentCookieStore cookieStore;

    public static TXApplication getInstance() {
        return instance;
    }

    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //全局的读取超时时间
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);

        //全局的连接超时时间
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);


        //cookie持久化
        CookieJar cookieJar = new CookieJarAdapter(getCookieStore());

        builder.cookieJar(cookieJar);

        //必须调用初始化
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())//传入OkHttpClient
                .setRetryCount(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public PersistentCookieStore getCookieStore() {
        return cookieStore;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;
        // Must come before initOkGo, because the cookie jar adapter is built from getCookieStore()
        // and would otherwise receive null.
        cookieStore = new PersistentCookieStore(this);
        initOkGo();
    }

}
