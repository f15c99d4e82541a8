/*
 * Shows a paged, searchable goods list for one goods class, and a tap on a row opens the goods
 * detail screen. Four things start a fetch: the first load, the search button, pull-down refresh
 * and pull-up load more. Each one sets the shared page counter n and the
 * isRefreshing/isLoadingMore flags, then calls getGoodsList, which posts an AES-encrypted JSON
 * request. getGoodsListCallback decrypts the reply, fills goodModels or appends to it, and
 * finishes whichever pull gesture and progress dialog is active. A null goodsAdapter tells the
 * next successful page to replace the list instead of appending to it.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshLayout.OnRefreshListener {

    /**
     * Class id taken from the launching intent's extras and sent with every request, so results
     * stay within this class.
     */
    String goods_class_id;

    boolean isRefreshing = false; //是否正在刷新
    boolean isLoadingMore = false; //是否正在加载
    private PullToRefreshLayout pullToRefreshLayout;


    private EditText  title_search;
    private TextView searchBtn;
    private ImageView titleLeft;

    private ListView mListView;
    GoodsAdapter goodsAdapter;
    /**
     * Backing list handed to each new GoodsAdapter; it is cleared and refilled in place rather
     * than replaced.
     */
    private List<GoodModel> goodModels;

    int order_type = 0;


    /**
     * Gson target type for decoding the reply's data array into GoodModel objects.
     */
    private Type type;
    Gson gson;

    //    请求的页码
    int n = 1;

    //    排序方式
    int sort_type = 0 ;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search);
    }


    @Override
    public void findViewById() {
        goodModels = new ArrayList<>();
        type = new TypeToken<List<GoodModel>>() {
        }.getType();
        gson = new Gson();

        // The launching intent must carry extras; if getExtras returned null, the next line would
        // throw.
        Bundle bundle = getIntent().getExtras();
        goods_class_id = bundle.getString("goods_class_id");

        searchBtn = (TextView)findViewById(R.id.search_btn);
        titleLeft = (ImageView)findViewById(R.id.title_left);
        title_search = (EditText)findViewById(R.id.title_search);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) findViewById(R.id.content_view);
        mListView.setOnItemClickListener(this);

        // The first page is requested as soon as the views are bound, and the callback dismisses
        // this dialog on success, on error and on a parse failure.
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

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the adapter makes the next successful response clear goodModels and
                // rebind, so a new search replaces the list instead of appending. Both gesture
                // flags are cleared because this fetch is not tied to a pull gesture.
                if(goodsAdapter!=null){
                    goodsAdapter = null;
                }
                n = 1;
                isRefreshing = false;
                isLoadingMore = false;
                progress_Dialog.show();
                getGoodsList();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Keeps the layout that raised the gesture so the callback can finish it.
        this.pullToRefreshLayout = pullToRefreshLayout;
        n = 1 ;
        isRefreshing = true;
        // Same reset as a new search: page 1, and a null adapter so the result replaces the
        // current rows.
        if(goodsAdapter!=null){
            goodsAdapter = null;
        }
        getGoodsList();
    }

    //加载的时候调用
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Next page, e.g. 2 after the first page; if the fetch fails, failed() steps it back to 1,
        // so the next pull asks for page 2 again.
        n = n + 1 ;
        isLoadingMore = true;
        getGoodsList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The goods id comes from the tag on the row's goods_name view, not from position or id.
        TextView goods_id = (TextView)view.findViewById(R.id.goods_name);
        Intent intent = new Intent(this,GoodsDetailActivity.class);
        intent.putExtra("goods_id",goods_id.getTag().toString().trim());
        startActivity(intent);
    }

    final void getGoodsList() {
        String temp = null;
        try {
            temp = getJSONObject();
            // The request body is the form field para, which holds the AES ciphertext of the JSON
            // built by getJSONObject.
            temp = "para=" + AES.encrypt(Constants.key, Constants.iv, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(temp)
                .build()
                .execute(new getGoodsListCallback());
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("action", "getGoodsList");
        obj.put("n", n);
        obj.put("search_input", title_search.getText().toString().trim());
        obj.put("sort_type", sort_type);
        obj.put("goods_class_id", goods_class_id);

        return obj.toString();
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bd) {

    }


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
        public void inProgress(float progress) {
        }

        @Override
        public void onError(Request call, Exception e) {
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
                response = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject input = new JSONObject(response);

                String result_type = input.getString("result");
                // Result 0 carries a data array. With no adapter, the page replaces goodModels and
                // a new adapter is bound; otherwise the page is appended and the view notified.
                if ("0".equals(result_type)) {
                    List<GoodModel> list = gson.fromJson(input.getString("data"), type);
                    if (goodsAdapter == null) {
                        goodModels.clear();
                        goodModels.addAll(list);
                        goodsAdapter = new GoodsAdapter(SearchActivity.this, goodModels);
                        mListView.setAdapter(goodsAdapter);
                    } else {
                        if (goodModels.size() > 0) {
                            goodModels.addAll(list);
                            goodsAdapter.notifyDataSetChanged();
                        }
                    }

                }
                // Result 2 shows the server msg. Outside load more it also binds an adapter over
                // the emptied list, so rows from an earlier search disappear; during load more the
                // rows already shown are kept.
                if ("2".equals(result_type)) {
//                    非加载更多时清空列表
                    if (isLoadingMore == false) {
                        goodModels.clear();
                        goodsAdapter = new GoodsAdapter(SearchActivity.this, goodModels);
                        mListView.setAdapter(goodsAdapter);

                    }
                    Toast.makeText(mContext, input.getString("msg"), Toast.LENGTH_SHORT).show();
                }

                // Gestures finish as succeeded for any reply that parses, including result codes
                // other than 0 and 2, which leave the list untouched.
                if (isRefreshing == true) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    isRefreshing = false;
                }
                if (isLoadingMore == true) {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    isLoadingMore = false;
                }


                progress_Dialog.dismiss();
            } catch (Exception e) {
                // Decryption, JSON and Gson failures are handled like a network error: n is
                // stepped back during load more, and the spinners and dialog stop.
                e.printStackTrace();
                failed();
            }

        }
    }
}
