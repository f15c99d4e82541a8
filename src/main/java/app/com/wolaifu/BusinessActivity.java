/*
 * Business list page of the main pager. On the first onCreateView it inflates the layout and
 * fetches the list once with an encrypted getBusinessList request; the callback stores the
 * returned array, which BusinessAdapter renders. Tapping a row reads the business id from the name
 * view's tag, set in getView, and opens GoodsClassActivity with that id and the shown name.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家页
 */
public class BusinessActivity extends BaseFragment implements AdapterView.OnItemClickListener {
    private LinearLayout linear_layout;
    private ListView businessList;
    private JSONArray businesses = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreation, so the list is requested only once
        // per fragment instance.
        if (linear_layout == null) {
            linear_layout = (LinearLayout) inflater.inflate(R.layout.fragment_business, container, false);
            businessList = (ListView) linear_layout.findViewById(R.id.business_list);
            businessList.setOnItemClickListener(this);
            getBusinessList();
        }
        ViewGroup parent = (ViewGroup) linear_layout.getParent();
        // A view may have only one parent; detaching it from the previous container lets the pager
        // add it again.
        if (parent != null) {
            parent.removeView(linear_layout);
        }
        return linear_layout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView nameTv = (TextView) view.findViewById(R.id.business_name);
        Intent intent = new Intent(getActivity(), GoodsClassActivity.class);
        // The tag carries the row's member_id; the displayed nickname is sent as the name.
        intent.putExtra("business_id", nameTv.getTag().toString().trim());
        intent.putExtra("business_name", nameTv.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getBusinessList");
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        return jsonObject.toString();
    }

    final void getBusinessList() {
        String para = null;
        try {
            // The request JSON goes through AES.encrypt and is posted as the body
            // "para=<ciphertext>".
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, getJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent asynchronously; the outcome arrives in getBusinessListCallback.
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(new getBusinessListCallback());
    }

    public class getBusinessListCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(AES.decrypt(Constants.key, Constants.iv, response));
                String result = json.getString("result");
                // Result "0" replaces the array and attaches a fresh adapter; "2" shows the
                // server's msg; any other code, and any decrypt or parse failure, leaves the list
                // as it was.
                if ("0".equals(result)) {
                    businesses = json.getJSONArray("data");
                    businessList.setAdapter(new BusinessAdapter());
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class BusinessAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the field each time, so it follows whatever array the callback last stored.
            return businesses.length();
        }

        @Override
        public Object getItem(int position) {
            return businesses.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; text, tag and image are all rewritten, so nothing from the
            // previous row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business, parent, false);
            }
            JSONObject business = businesses.optJSONObject(position);
            TextView nameTv = (TextView) convertView.findViewById(R.id.business_name);
            nameTv.setText(business.optString("member_nick"));
            // Stores the id that onItemClick reads back; optString yields an empty string for a
            // missing key.
            nameTv.setTag(business.optString("member_id"));
            Glide.with(mContext).load(business.optString("member_img")).into((ImageView) convertView.findViewById(R.id.business_img));
            return convertView;
        }
    }
}
