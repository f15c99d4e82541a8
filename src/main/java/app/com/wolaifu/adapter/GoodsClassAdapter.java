/*
 * Shows GoodsClassModel entries as text rows of the class name, with the class id attached as the
 * name view's tag for click handlers. The nested business class list in each model is not
 * displayed here. The list passed in must be non-null because getCount reads its size directly.
 */
package app.com.wolaifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.com.wolaifu.R;
import app.com.wolaifu.model.GoodsClassModel;

import java.util.List;

public class GoodsClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodsClassModel> goodsClassModels;

    public GoodsClassAdapter(Context context, List<GoodsClassModel> goodsClassModels) {
        this.mContext = context;
        this.goodsClassModels = goodsClassModels;
    }

    @Override
    public int getCount() {
        return goodsClassModels.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsClassModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only for a fresh row. The name and the tag are both reset on every
        // call because a reused row still carries the previous class's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_class, parent, false);
        }
        GoodsClassModel model = goodsClassModels.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.goods_class_name);
        name.setText(model.getGoods_class_name());
        // 点击时从 tag 取类别ID
        name.setTag(model.getGoods_class_id());
        return convertView;
    }
}
