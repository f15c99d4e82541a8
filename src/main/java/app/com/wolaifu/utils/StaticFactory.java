/*
 * Holds the external storage root, read once when the class is first loaded, and the app's
 * relative image folder.
 */
package app.com.wolaifu.utils;

import android.os.Environment;

public class StaticFactory {

    public static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();

    // 拍照、压缩图片的目录，接在 SD_PATH 后面
    public static final String IMAGE_PATH = "/wolaifu/image/";
}
