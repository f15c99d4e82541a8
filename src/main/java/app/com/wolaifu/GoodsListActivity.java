/*
 * Shows a paged list of goods from the server, filtered by the search text or category passed in
 * the starting intent. Each fetch turns the current page number n and sort_type into JSON,
 * AES-encrypts it and posts it. The callback decrypts the reply and either rebuilds the list, when
 * goodsAdapter is null, or appends the page to it. The tab group, pull-to-refresh and load-more
 * handlers reset or advance n before calling getGoodsList. The isRefreshing and isLoadingMore
 * flags tell the callback which pull gesture it has to finish.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.adapter.GoodsAdapter;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.model.GoodModel;
import app.com.wolaifu.utils.AES;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    private ImageButton titleLeft;
    private EditText titleSearch;
    private ListView mListView;
    private PullToRefreshLayout pullToRefreshLayout;
    private RadioGroup goodsListRg;
    RadioButton goodsComprehensive, goodsSalesVolume, goodsPrice;
    /**
     * While null, the next successful reply replaces the whole list and installs a new adapter;
     * once set, replies are appended to goodModels.
     */
    GoodsAdapter goodsAdapter;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, so an existing
     * adapter keeps seeing the same list object.
     */
    List<GoodModel> goodModels;
    Gson gson;
    /**
     * Gson target type for the data array, built once with TypeToken because a generic List type
     * cannot be named directly as a class.
     */
    private Type type;
    /**
     * Set just before a pull gesture's fetch, and cleared by the callback after it reports SUCCEED
     * or FAIL to the layout.
     */
    boolean isRefreshing = false;
    boolean isLoadingMore = false;
    int order_type = 0;
    /**
     * Page number sent to the server, starting at 1. Refresh and tab changes reset it to 1, load
     * more adds 1, and a failed load more takes the 1 back.
     */
    int n = 1;
    /**
     * Sent as sort_type: 0 for the comprehensive tab, 1 for sales volume, 2 for price.
     */
    int sort_type = 0;
    String goods_class_id, search_input = "";
    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_list);
    }

    @Override
    public void findViewById() {
        // getExtras() is dereferenced directly, so the starting intent must carry extras; a
        // missing key only yields null.
        search_input = getIntent().getExtras().getString("search_input");//搜索
        goods_class_id = getIntent().getExtras().getString("goods_class_id");//分类

        goodModels = new ArrayList<GoodModel>();
        type = new TypeToken<List<GoodModel>>() {}.getType();
        gson = new Gson();
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleSearch = (EditText) findViewById(R.id.title_search);

        goodsListRg = (RadioGroup) findViewById(R.id.goods_list_rg);
        goodsComprehensive = (RadioButton) findViewById(R.id.goods_comprehensive);
        goodsSalesVolume = (RadioButton) findViewById(R.id.goods_sales_volume);
        goodsPrice = (RadioButton) findViewById(R.id.goods_price);
        goodsComprehensive.setChecked(true);
        order_type = 0;

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        mListView = (ListView) findViewById(R.id.content_view);
        mListView.setOnItemClickListener(this);
        // First load, of page 1; the callback dismisses the dialog on success and on failure.
        progress_Dialog.show();
        getGoodsList();
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        goodsListRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                goodsComprehensive.setTextColor(getResources().getColor(R.color.task_unselected));
                goodsSalesVolume.setTextColor(getResources().getColor(R.color.task_unselected));
                goodsPrice.setTextColor(getResources().getColor(R.color.task_unselected));
                n = 1;
                switch (checkedId) {
                    case R.id.goods_comprehensive:
                        goodsComprehensive.setTextColor(getResources().getColor(R.color.task_selected));
                        order_type = 0;
                        if (goodsAdapter != null){
                            goodsAdapter = null;
                        }
                        sort_type = 0;
                        goodModels.clear();
                        progress_Dialog.show();
                        getGoodsList();
                        break;
                    case R.id.goods_sales_volume:
                        goodsSalesVolume.setTextColor(getResources().getColor(R.color.task_selected));
                        order_type = 1;
                        if (goodsAdapter != null){
                            goodsAdapter = null;
                        }
                        sort_type = 1;
                        goodModels.clear();
                        progress_Dialog.show();
                        getGoodsList();
                        break;
                    case R.id.goods_price:
                        goodsPrice.setTextColor(getResources().getColor(R.color.task_selected));
                        order_type = 0;
                        if (goodsAdapter != null){
                            goodsAdapter = null;
                        }
                        sort_type = 2;
                        goodModels.clear();
                        progress_Dialog.show();
                        getGoodsList();
                        break;

                }
            }
        });
        titleSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsListActivity.this, SearchActivity.class);
                intent.putExtra("goods_class_id",goods_class_id);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        n = 1;
        isRefreshing = true;
        // goodModels is not cleared here. The callback clears and refills it when it finds the
        // null adapter, so the old rows stay visible until the reply arrives.
        if (goodsAdapter != null){
            goodsAdapter = null;
        }
        getGoodsList();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Example: with pages 1 and 2 shown, n becomes 3; if that request fails, failed() sets n
        // back to 2 so the next pull asks for page 3 again.
        n = n + 1;
        isLoadingMore = true;
        getGoodsList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The goods id is read from the tag on the row's name TextView, so the adapter has to set
        // that tag. position and id are not used.
        TextView goods_id_tv = (TextView) view.findViewById(R.id.goods_name);
        Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
        intent.putExtra("goods_id", goods_id_tv.getTag().toString().trim());
        startActivity(intent);

    }


    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public String getJSONObject() throws JSONException {
        // Every value is read from the fields at call time, so callers must set n and sort_type
        // before calling getGoodsList.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getGoodsList");
        jsonObject.put("n", n);
        jsonObject.put("search_input", search_input);
        jsonObject.put("sort_type", sort_type);
        jsonObject.put("goods_class_id", goods_class_id);
        return jsonObject.toString();
    }



    final void getGoodsList() {
        String para = null;
        try {
            String json = getJSONObject();
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asynchronous post; the reply or the error arrives in getGoodsListCallback.
        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(para)
                .build()
                .execute(new getGoodsListCallback());
    }


    /**
     * Handles each list reply by reading and writing the activity's fields, so it acts on whatever
     * n, flags and adapter state are current when the reply lands.
     */
    public class getGoodsListCallback extends StringCallback {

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
            failed();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        // 没取到这一页：结束下拉刷新、上拉加载（页码退回，下次再取这一页），关闭进度框
        private void failed() {
            if (isRefreshing) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                isRefreshing = false;
            }
            if (isLoadingMore) {
                n = n - 1;
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                isLoadingMore = false;
            }
            progress_Dialog.dismiss();
        }

        @Override
        public void onResponse(String response) {
            try {
                // The decrypted reply carries a result code. A 0 brings a data array of goods, and
                // a 2 brings a msg to show.
                String result_paras = AES.decrypt(Constants.key,
                        Constants.iv, response);
                JSONObject res = new JSONObject(result_paras);
                String result = res.getString("result");
                if ("0".equals(result)) {
                    List<GoodModel> pageModels = gson.fromJson(res.getString("data"), type);
                    // Null adapter (first load, refresh or tab change): replace the contents and
                    // attach a new adapter. Otherwise a load-more page is appended, and an empty
                    // page leaves the list as it is.
                    if (goodsAdapter == null){
                        goodModels.clear();
                        goodModels.addAll(pageModels);
                        goodsAdapter = new GoodsAdapter(GoodsListActivity.this, goodModels);
                        mListView.setAdapter(goodsAdapter);
                    }else{
                        if (pageModels.size() > 0){
                            goodModels.addAll(pageModels);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }

                } else if ("2".equals(result)) {
                    // A result of 2 with a search text clears the text in both the box and the
                    // field, so later requests are for the category alone.
                    if (!"".equals(search_input)){
                        titleSearch.setText("");
                        search_input = "";
                    }
                    Toast.makeText(mContext, res.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
                // Reached for result 0, 2 and any other code alike; only a thrown exception goes
                // to failed() instead.
                if (isRefreshing) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    isRefreshing = false;
                }
                if (isLoadingMore) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    isLoadingMore = false;
                }
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                // A decrypt or parse error is handled like a network error, including stepping n
                // back after load more, but without the toast.
                failed();
            }
        }

        @Override
        public void inProgress(float progress) {

        }
    }
}
