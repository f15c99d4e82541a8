// Stand-in for the avatar crop SDK's avatar component: showComponent() takes the newest image of the
// device's album (MediaStore) as the cropped result; with none there, the delegate is not called.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuAvatarComponent extends TuSdkComponent {
    private final Activity activity;
    private final TuSdkComponentDelegate delegate;
    private final Option option = new Option();
    private boolean autoDismiss;

    public TuAvatarComponent(Activity activity, TuSdkComponentDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public Option componentOption() {
        return option;
    }

    /**
     * The flag is stored but never read, since showComponent opens no screen to dismiss.
     */
    public TuAvatarComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public void showComponent() {
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        cursor.close();
        if (path != null) {
            TuSdkResult result = new TuSdkResult();
            result.imageSqlInfo = new TuSdkResult.ImageSqlInfo();
            result.imageSqlInfo.path = path;
            delegate.onComponentFinished(result, null, null);
        }
    }

    public static class Option {
        private final EditTurnAndCutOption editTurnAndCutOption = new EditTurnAndCutOption();

        public EditTurnAndCutOption editTurnAndCutOption() {
            return editTurnAndCutOption;
        }
    }

    public static class EditTurnAndCutOption {
        private String saveToAlbumName;
        private boolean saveToAlbum;
        private boolean saveToTemp;

        /**
         * These save settings are never read and nothing is written, so the path is the album file
         * itself, not a cropped copy saved where the SDK would save it.
         */
        public void setSaveToAlbumName(String saveToAlbumName) {
            this.saveToAlbumName = saveToAlbumName;
        }

        public void setSaveToAlbum(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
        }

        public void setSaveToTemp(boolean saveToTemp) {
            this.saveToTemp = saveToTemp;
        }
    }
}
