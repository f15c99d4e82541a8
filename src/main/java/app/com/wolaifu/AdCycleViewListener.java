/*
 * Connects the banner carousel to the app: a tapped banner opens CarouselWapActivity with its page
 * URL and title, and each banner image is loaded through the shared Universal Image Loader
 * instance.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.com.wolaifu.custom.ImageCycleView;
import app.com.wolaifu.model.ADInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

class AdCycleViewListener implements ImageCycleView.ImageCycleViewListener {
    final MainActivity activity;

    AdCycleViewListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onImageClick(ADInfo info, int position, View imageView) {
        Intent intent = new Intent(activity.getActivity(), CarouselWapActivity.class);
        // Concatenating with "" makes each extra a String; a null getter result becomes the text
        // "null".
        intent.putExtra("wap_url", "" + info.getPage_url());
        intent.putExtra("title", "" + info.getTitle());
        activity.getActivity().startActivity(intent);
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageURL, imageView);
    }
}
