/*
 * Holds the application context in a static field and sets up IssueDownloader and a shared Picasso
 * instance when the process starts. Picasso fetches through an OkHttp client with a 15 MiB disk
 * cache, 15 * 1024 * 1024 = 15,728,640 bytes, kept in a picasso-cache folder under the app's cache
 * directory.
 */
package com.garmerio.ukipmedia;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class MagApplication extends MultiDexApplication {

    private static Context CONTEXT;
    public static Picasso picassoWithCache;

    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = getApplicationContext();
        IssueDownloader.init(CONTEXT);

        File httpCacheDirectory = new File(getCacheDir(), "picasso-cache");
        Cache cache = new Cache(httpCacheDirectory, 15 * 1024 * 1024);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache);

        picassoWithCache = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(builder.build()))
                .build();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return CONTEXT;
    }

    public static Picasso getPicasso() {
        return picassoWithCache;
    }
}
