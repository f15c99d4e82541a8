/*
 * Renders GoodModel entries as rows with name, price and picture. Each goods id is stored on the
 * name view's tag, so a click handler can recover it from the view alone. The price text is the
 * yen sign followed by the raw price string, so "12.50" shows as "￥12.50" and a null price shows
 * as "￥null" through Java string concatenation.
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
import app.com.wolaifu.model.GoodModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private Context mContext;
    private List<GoodModel> goodModels;

    public GoodsAdapter(Context context, List<GoodModel> goodModels) {
        this.mContext = context;
        this.goodModels = goodModels;
    }

    @Override
    public int getCount() {
        return goodModels.size();
    }

    @Override
    public Object getItem(int position) {
        return goodModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row arrives with the previous item's text, tag and image. Every one of them
        // is overwritten below; leaving one out would show stale data from another goods item.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods, parent, false);
        }
        GoodModel model = goodModels.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.goods_name);
        TextView price = (TextView) convertView.findViewById(R.id.goods_item_price);
        ImageView img = (ImageView) convertView.findViewById(R.id.goods_img);
        name.setText(model.getGoods_name());
        // 点击时从 tag 取商品ID
        name.setTag(model.getGoods_id());
        price.setText("￥" + model.getGoods_price());
        Glide.with(mContext).load(model.getGoods_img()).into(img);
        return convertView;
    }
}
