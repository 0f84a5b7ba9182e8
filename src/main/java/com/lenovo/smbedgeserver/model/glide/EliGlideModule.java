/*
 * Configures the app-wide Glide instance: a disk cache in the external cache directory sized by
 * GlideCatchConfig, and network loading through OkHttp with ProgressInterceptor attached.
 * EliCacheGlideUrl extends GlideUrl, so it goes through the same OkHttp loader.
 */
package com.lenovo.smbedgeserver.model.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public class EliGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Turns off Glide's legacy manifest scanning for GlideModule entries, so only this
        // annotated module configures Glide.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //GlideModule设置缓存To磁盘
        File files = context.getExternalCacheDir();
        // getExternalCacheDir can return null when external storage is unavailable; Glide then
        // keeps its default disk cache.
        if (files != null) {
            int diskCacheSizeBytes = GlideCatchConfig.GLIDE_CATCH_SIZE;
            builder.setDiskCache(new DiskLruCacheFactory(files.getPath(), diskCacheSizeBytes));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                //添加下载进度拦截器
                .addInterceptor(new ProgressInterceptor())
                .build();
        // Replacing the loader rather than appending one makes every GlideUrl request use this
        // client, so progress is reported for all of them.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }
}
