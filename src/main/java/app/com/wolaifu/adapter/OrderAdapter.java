/*
 * Renders OrderModel entries as rows with goods name, price, picture and a consumption state. The
 * order id is kept in the name view's tag for click handlers. Rows are inflated once and refilled
 * on every bind, so each field is set on each call.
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
import app.com.wolaifu.model.OrderModel;

import com.bumptech.glide.Glide;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderModel> orderModels;

    public OrderAdapter(Context context, List<OrderModel> orderModels) {
        this.mContext = context;
        this.orderModels = orderModels;
    }

    @Override
    public int getCount() {
        return orderModels.size();
    }

    @Override
    public Object getItem(int position) {
        return orderModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false);
        }
        OrderModel model = orderModels.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.order_goods_name);
        TextView price = (TextView) convertView.findViewById(R.id.order_goods_price);
        TextView state = (TextView) convertView.findViewById(R.id.order_state);
        ImageView img = (ImageView) convertView.findViewById(R.id.order_goods_img);
        name.setText(model.getGoods_name());
        // 点击时从 tag 取订单ID
        name.setTag(model.getOrder_id());
        // The price is the yen sign plus the stored string, so "30" becomes "￥30" with no number
        // formatting applied.
        price.setText("￥" + model.getGoods_price());
        // Only the exact string "1" counts as consumed (已消费). "0", any other value and null all
        // show as awaiting consumption (待消费). Calling equals on the literal keeps a null state
        // from throwing.
        state.setText("1".equals(model.getOrder_state()) ? "已消费" : "待消费");
        Glide.with(mContext).load(model.getGoods_img()).into(img);
        return convertView;
    }
}
