/*
 * Lists ServiceByModel contacts as rows of a name and a number, each drawn in one of two typefaces
 * supplied by the caller. The service type is attached to the number view's tag so a click handler
 * can decide how to use the number. addNewItem appends to the list the adapter reads but does not
 * call notifyDataSetChanged. The caller must do that before the new row appears.
 */
package app.com.wolaifu.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.com.wolaifu.R;
import app.com.wolaifu.model.ServiceByModel;

import java.util.List;

public class ServiceByListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ServiceByModel> serviceByModels;
    /**
     * Both typefaces are shared by every row and come from the caller, so this adapter loads no
     * font itself.
     */
    private Typeface youyuan;
    private Typeface fangzheng;

    public ServiceByListAdapter(Context context, List<ServiceByModel> serviceByModels, Typeface youyuan, Typeface fangzheng) {
        this.mContext = context;
        this.serviceByModels = serviceByModels;
        this.youyuan = youyuan;
        this.fangzheng = fangzheng;
    }

    /**
     * Because the constructor kept the caller's list reference, this append also changes the
     * caller's list. The count grows at once, but the widget redraws only on notifyDataSetChanged.
     */
    public void addNewItem(ServiceByModel model) {
        serviceByModels.add(model);
    }

    @Override
    public int getCount() {
        return serviceByModels.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceByModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_by, parent, false);
        }
        ServiceByModel model = serviceByModels.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_1);
        TextView number = (TextView) convertView.findViewById(R.id.tv_2);
        // Typefaces are applied on every bind. A fresh row needs them, and doing it for a reused
        // row is just a repeat.
        name.setTypeface(youyuan);
        number.setTypeface(fangzheng);
        name.setText(model.getService_name());
        number.setText(model.getService_number());
        // "0" 电话，"1" QQ
        number.setTag(model.getService_type());
        return convertView;
    }
}
