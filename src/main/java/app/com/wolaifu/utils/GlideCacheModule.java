/*
 * Glide module that swaps the default disk cache for an LRU cache in a fixed directory under
 * external storage, capped at Glide's default disk cache size, and registers no extra components.
 */
package app.com.wolaifu.utils;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

// 图片磁盘缓存放在 SD 卡 /myGlideCache/，设置页统计并清除该目录
public class GlideCacheModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myGlideCache/";
        // Least recently used entries are evicted once the directory's content passes the size
        // cap.
        builder.setDiskCache(new DiskLruCacheFactory(path, DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
