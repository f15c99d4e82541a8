/*
 * Shows the goods classes of one business and the business classes nested in each. findViewById
 * reads business_id and business_name from the launching intent's extras and immediately posts an
 * AES-encrypted getGoodsClass request. The reply fills goodsClassModels, binds the class list, and
 * shows the first class's business classes in the grid. goodsClassId holds the selected class id:
 * it is set to the first class after loading and changed by taps on the list, and a tap anywhere
 * in the grid opens GoodsListActivity with that id and an empty search string.
 */
package app.com.wolaifu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.adapter.BusinessClassAdapter;
import app.com.wolaifu.adapter.GoodsClassAdapter;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.model.BusinessClassModel;
import app.com.wolaifu.model.GoodsClassModel;
import app.com.wolaifu.utils.AES;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import android.content.Intent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsClassActivity extends BaseActivity {

    private TextView titleTv;
    private TextView titleRight;
    private ImageButton titleLeft;
    ListView goodsClassList;
    GridView businessClassList;
    String business_id;   //商家ID
    String business_name;
    /**
     * Stays "0" until the list loads; it is the only value the grid click passes on.
     */
    String goodsClassId = "0";   //商品类别ID
    GoodsClassAdapter goodsClassAdapter;
    BusinessClassAdapter businessClassAdapter;
    Gson gson;
    private Type type;
    List<GoodsClassModel> goodsClassModels;
    List<BusinessClassModel> businessClassModels;
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_class);
    }

    @Override
    public void findViewById() {
        // The TypeToken keeps the generic element type, so Gson builds a List of
        // BusinessClassModel rather than a list of raw maps.
        type = new TypeToken<List<BusinessClassModel>>() {
        }.getType();
        gson = new Gson();
        // getExtras must not be null here; this screen expects both business_id and business_name
        // in its intent.
        business_id  = this.getIntent().getExtras().getString("business_id");
        business_name  = this.getIntent().getExtras().getString("business_name");
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        // Concatenating with "" means a missing name is shown as the text "null".
        titleTv.setText(""+business_name);
        titleRight.setVisibility(View.GONE);
        goodsClassList = (ListView) findViewById(R.id.goods_class_list);
        businessClassList = (GridView) findViewById(R.id.business_class_list);
        // The dialog is shown before the request and dismissed on every path of
        // getGoodsClasstCallback's onResponse and onError.
        progress_Dialog.show();
        getGoodsClass();

    }


    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        goodsClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvName = (TextView) view.findViewById(R.id.goods_class_name);
                // The selected id is taken from the tag on the row's name view, not from
                // goodsClassModels.
                goodsClassId = tvName.getTag().toString().trim();
                // getChildCount counts only the rows currently laid out on screen, so only those
                // are reset to white before the tapped row is highlighted.
                for (int i = 0; i < goodsClassList.getChildCount(); i++)  //初始化listview状态
                {
                    goodsClassList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                }
                view.setBackgroundColor(getResources().getColor(R.color.gray_bg_col));  //设置选中的背景色
                // Each tap replaces the grid's adapter with a new one built over the tapped
                // class's business classes.
                businessClassModels = goodsClassModels.get(position).getBusinessClassModel();
                businessClassAdapter = new BusinessClassAdapter(GoodsClassActivity.this,businessClassModels);
                businessClassList.setAdapter(businessClassAdapter);

            }
        });
        businessClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GoodsClassActivity.this, GoodsListActivity.class);
                // GoodsListActivity receives the selected goods class id and an empty search
                // string; the tapped grid position itself is not passed.
                intent.putExtra("goods_class_id", goodsClassId);
                intent.putExtra("search_input", "");
                startActivity(intent);
            }
        });
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("action", "getGoodsClass");
        jsonObj.put("business_id", business_id);
        return jsonObj.toString();
    }



    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }


    /**
     * Encrypts the getGoodsClass payload from getJSONObject with Constants.key and Constants.iv,
     * prefixes "para=" and posts it to Constants.new_url.
     */
    private void getGoodsClass() {
        String tem = null;
        try {
            String jsonObj = getJSONObject();
            tem = "para=" + AES.encrypt(Constants.key,Constants.iv, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(tem).build().execute(new getGoodsClasstCallback());
    }

    public class getGoodsClasstCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);

        }

        @Override
        public void onAfter() {
            super.onAfter();

        }

        @Override
        public void onError(Request request, Exception e) {
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                String temp = AES.decrypt(Constants.key, Constants.iv,response);   //解密
                JSONObject dataJson = new JSONObject(temp);
                String result = dataJson.getString("result");
                // On result 0, each data entry becomes a GoodsClassModel holding its id, its name
                // and its business_class_list array parsed through Gson.
                if("0".equals(result)) {
                    goodsClassModels = new ArrayList<>();
                    for (int i = 0; i < dataJson.getJSONArray("data").length(); i++)
                    {
                        GoodsClassModel goodsClassModel = new GoodsClassModel();
                        goodsClassModel.setGoods_class_id(dataJson.getJSONArray("data").getJSONObject(i).getString("goods_class_id"));
                        goodsClassModel.setGoods_class_name(dataJson.getJSONArray("data").getJSONObject(i).getString("goods_class_name"));
                        //解析商家分类列表
                        goodsClassModel.setBusinessClassModel(gson.fromJson(dataJson.getJSONArray("data").getJSONObject(i).getJSONArray("business_class_list").toString(),type));
                        goodsClassModels.add(goodsClassModel);
                    }
                    // Adapters are created only on the first successful load, but goodsClassId is
                    // set to the first class's id on every successful load.
                    if(goodsClassAdapter == null)
                    {
                        goodsClassAdapter = new GoodsClassAdapter(GoodsClassActivity.this, goodsClassModels);
                        goodsClassList.setAdapter(goodsClassAdapter);
                        // get(0) needs a non-empty data array; an empty one throws, and the catch
                        // below only dismisses the dialog.
                        businessClassModels = goodsClassModels.get(0).getBusinessClassModel();
                        businessClassAdapter = new BusinessClassAdapter(GoodsClassActivity.this, businessClassModels);
                        businessClassList.setAdapter(businessClassAdapter);
                    }
                    goodsClassId = goodsClassModels.get(0).getGoods_class_id(); //默认首个类别点击
                }
                else if("2".equals(result)){
                    Toast.makeText(mContext, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                // Runs for any result code, including values other than 0 and 2, which show
                // nothing to the user.
                progress_Dialog.dismiss();
            }catch (Exception e)
            {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }

        @Override
        public void inProgress(float progress) {
        }
    }
}
