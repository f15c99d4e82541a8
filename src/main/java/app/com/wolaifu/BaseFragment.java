/*
 * Base for the main pager's pages: preferences, context, loading dialog and Gson live in static
 * fields shared by every fragment instance, and getJSONObject builds each page's request body.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import org.json.JSONException;

public abstract class BaseFragment extends Fragment {

    public static SharedPreferences mSharedPreferences;
    public static Context mContext;
    public static ProgressDialog progress_Dialog;
    public static Gson gson;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 同一界面的各页共用一个进度框
        if (mContext != activity) {
            // Rebuilt only when attached to a different activity, so an attach elsewhere replaces
            // the shared context and dialog for all fragments.
            mContext = activity;
            mSharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
            progress_Dialog = new ProgressDialog(activity);
            progress_Dialog.setMessage("加载中...");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
    }

    public abstract String getJSONObject() throws JSONException;
}
