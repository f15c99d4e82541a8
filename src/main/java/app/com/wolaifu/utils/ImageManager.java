/*
 * Shared loader for local image files. A memory cache keyed by path and requested size serves
 * repeats at once; otherwise the view shows the default image while a two-thread pool decodes a
 * downsampled bitmap, caches it and posts it to the main thread. A weak map holds the latest key
 * asked of each view, so a late result lands only if the view still wants it.
 */
package app.com.wolaifu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：先显示默认图，再在后台按尺寸缩小解码
 */
public class ImageManager {

    private static ImageManager imageManager;
    private LruCache<String, Bitmap> cache;
    private ExecutorService pool = Executors.newFixedThreadPool(2);
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<ImageView, String> loading = new WeakHashMap<>();

    private ImageManager() {
        // The budget is an eighth of the heap limit in bytes, since sizeOf counts row bytes times
        // height; a 256 MB limit allows 32 MB of bitmaps.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The context is unused; the first call creates the one instance.
     */
    public static synchronized ImageManager from(Context context) {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public void displayImage(final ImageView imageView, final String path, int defaultRes, final int width, final int height) {
        final String key = path + "_" + width + "_" + height;
        // Recorded before the cache check, so even a cache hit overrides any older request still
        // decoding for this view.
        loading.put(imageView, key);
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(defaultRes);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bmp = decode(path, width, height);
                // A missing or undecodable file gives null, leaving the default image shown.
                if (bmp == null) {
                    return;
                }
                cache.put(key, bmp);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用时只显示最后请求的图片
                        if (key.equals(loading.get(imageView))) {
                            imageView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while one more halving still meets both targets: 4000x3000 asked at 500x500
        // stops at 4 (1000x750), since 8 would leave only 375 rows.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
