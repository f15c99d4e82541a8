/*
 * Each cell draws a local image path through ImageManager. Its toggle is checked when
 * selectedDataList contains that path. The adapter never edits selectedDataList; a tap on the
 * image or the toggle flips the toggle and reports the position, path and new state to
 * OnItemListener, which must keep the selection up to date. setDataList replaces the source paths
 * and asks the grid to redraw.
 */
package app.com.wolaifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import app.com.wolaifu.R;
import app.com.wolaifu.utils.ImageManager;

import java.util.ArrayList;

/**
 * 选择图片的网格：每格一张本地图片和一个选中开关
 */
public class GridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> dataList;
    /**
     * This list is only read here, to decide each toggle's state. A null list leaves every toggle
     * unchecked.
     */
    private ArrayList<String> selectedDataList;
    private ImageManager imageManager;
    private OnItemListener onItemListener;

    public GridViewAdapter(Context context, ArrayList<String> dataList, ArrayList<String> selectedDataList,
                           ImageManager imageManager) {
        this.mContext = context;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
        this.imageManager = imageManager;
    }

    public void setDataList(ArrayList<String> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false);
        }
        final String path = dataList.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
        final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.grid_toggle);
        imageManager.displayImage(imageView, path, R.mipmap.ico_category_default, 100, 100);
        // The checked state is recomputed on every bind because a reused cell's toggle would
        // otherwise keep the state from the path it showed before.
        toggleButton.setChecked(selectedDataList != null && selectedDataList.contains(path));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick on a toggle flips its state and then runs its click listener, so an
                // image tap is reported exactly like a direct toggle tap.
                toggleButton.performClick();
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the state after the flip, so an unchecked cell reports
                // true on its first tap. With no listener set, the toggle still flips but no one
                // is told.
                if (onItemListener != null) {
                    onItemListener.onItem(toggleButton, position, path, toggleButton.isChecked());
                }
            }
        });
        return convertView;
    }

    public interface OnItemListener {
        void onItem(ToggleButton toggleButton, int position, String path, boolean isChecked);
    }
}
