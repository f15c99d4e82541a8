/*
 * Feeds a list of AddrModel entries to a list widget, one row per entry showing only the name. The
 * constructor keeps the caller's list reference rather than a copy. That list must not be null,
 * because getCount calls size() on it directly.
 */
package app.com.wolaifu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.com.wolaifu.R;
import app.com.wolaifu.model.AddrModel;

import java.util.List;

public class AddrsAdapter extends BaseAdapter {

    private Context mContext;
    private List<AddrModel> addrModels;

    public AddrsAdapter(Context context, List<AddrModel> addrModels) {
        this.mContext = context;
        this.addrModels = addrModels;
    }

    @Override
    public int getCount() {
        return addrModels.size();
    }

    @Override
    public Object getItem(int position) {
        return addrModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so an id follows the position and not the
        // address itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the widget offers one, and item_addr is inflated only for
        // a fresh row. The name is set on every call because a reused row still shows its previous
        // entry.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_addr, parent, false);
        }
        TextView addrName = (TextView) convertView.findViewById(R.id.addr_name);
        addrName.setText(addrModels.get(position).getName());
        return convertView;
    }
}
