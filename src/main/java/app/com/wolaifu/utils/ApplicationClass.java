/*
 * Starts the image loader with default settings when the process starts and exposes the running
 * Application through a static getter; screens add and remove themselves from a shared list, so
 * exit can finish every one still open.
 */
package app.com.wolaifu.utils;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ApplicationClass extends Application {

    private static ApplicationClass instance;
    private List<Activity> activityList = new ArrayList<>();

    public static ApplicationClass getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    // 关闭所有打开的界面
    public void exit() {
        // Looping over a copy keeps the iteration valid if finishing a screen leads back into
        // removeActivity.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
