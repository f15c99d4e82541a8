// Stand-in for the avatar crop SDK's result: the picked image's file path.
package org.lasque.tusdk.core;

public class TuSdkResult {
    public ImageSqlInfo imageSqlInfo;

    public static class ImageSqlInfo {
        public String path;
    }
}
