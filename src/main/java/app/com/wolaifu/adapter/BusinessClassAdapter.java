/*
 * Supplies BusinessClassModel entries to a list or grid widget. Each row shows the class name and
 * an image that Glide loads from the model's image value. A null list counts as empty in getCount,
 * so the widget shows no rows instead of calling size() on null.
 */
package app.com.wolaifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.wolaifu.R;
import app.com.wolaifu.model.BusinessClassModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class BusinessClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<BusinessClassModel> businessClassModels;

    public BusinessClassAdapter(Context context, List<BusinessClassModel> businessClassModels) {
        this.mContext = context;
        this.businessClassModels = businessClassModels;
    }

    @Override
    public int getCount() {
        return businessClassModels == null ? 0 : businessClassModels.size();
    }

    @Override
    public Object getItem(int position) {
        return businessClassModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is passed in. Both the name and the
        // image are set below on every call, so a reused row never keeps the previous class.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_class, parent, false);
        }
        BusinessClassModel model = businessClassModels.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.business_class_img);
        TextView name = (TextView) convertView.findViewById(R.id.business_class_name);
        name.setText(model.getBusiness_class_name());
        // Glide loads asynchronously. When the same ImageView is bound again, it replaces the
        // earlier request for that view, so a recycled row ends up with the image of its current
        // class.
        Glide.with(mContext).load(model.getBusiness_class_img()).into(img);
        return convertView;
    }
}
