/*
 * Lets other screens refresh the home page by broadcast. FLUSH_USER_HEAD_IMG_ACTION reloads the
 * circle-cropped avatar from the member_img preference, FLUSH_MAIN_PAGE_ACTION reruns the home
 * request through init, and any other action is ignored.
 */
package app.com.wolaifu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.com.wolaifu.custom.GlideCircleTransform;
import app.com.wolaifu.info.Constants;

import com.bumptech.glide.Glide;

class HomeBroadcastReceiver extends BroadcastReceiver {
    final MainActivity activity;

    HomeBroadcastReceiver(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Constants.FLUSH_USER_HEAD_IMG_ACTION.equals(action)) {
            // Reads the preferences statically from BaseFragment and writes straight into the
            // fragment's avatar view.
            Glide.with(activity.mContext).load(BaseFragment.mSharedPreferences.getString("member_img", "")).transform(new GlideCircleTransform(activity.mContext)).into(activity.userHeaderImg);
        } else if (Constants.FLUSH_MAIN_PAGE_ACTION.equals(action)) {
            activity.init();
        }
    }
}
