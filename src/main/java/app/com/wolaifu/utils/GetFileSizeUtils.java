/*
 * Lazily created shared instance that totals the bytes of a single file or a whole directory tree,
 * and renders a byte count in B, KB, MB or GB with two decimals.
 */
package app.com.wolaifu.utils;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtils {

    private static GetFileSizeUtils instance;

    public static synchronized GetFileSizeUtils getInstance() {
        if (instance == null) {
            instance = new GetFileSizeUtils();
        }
        return instance;
    }

    // 文件或整个目录的字节数，不存在为0
    public long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for an unreadable directory; that subtree then adds nothing to
        // the total.
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    public String FormetFileSize(long size) {
        // Each branch divides by its own unit, so 1536 bytes gives 1.50KB and 5242880 gives
        // 5.00MB; every size from 1073741824 up stays in GB.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        }
        return df.format((double) size / 1073741824) + "GB";
    }
}
