/*
 * Loads a list of customer service contacts once, at creation, and a tap on a row dials a phone
 * number or opens a chat link. onCreate calls init, which shows the progress dialog and posts an
 * AES-encrypted getServiceByList request. MyStringCallback decrypts the reply, binds or extends a
 * ServiceByListAdapter that draws rows with the two asset fonts, and dismisses the dialog on every
 * path. Each row's tv_2 view carries the contact text and a tag that selects the action.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.adapter.ServiceByListAdapter;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.model.ServiceByModel;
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

/**
 * 客服列表界面
 */
public class ServiceByListActivity extends BaseActivity {


    private ListView listView;


    private ImageButton leftBtn;
    private TextView rightBtn;
    private TextView title;
    /**
     * Holds the list decoded from the latest successful reply; each result 0 reassigns it.
     */
    private List<ServiceByModel> ArticleList_data;

    private Type type;

    private ServiceByListAdapter taskAdapter;

    View list_footer_view ;
    private TextView tv_footer;

    /**
     * Created once from assets and passed to the adapter; youyuan also styles the title.
     */
    Typeface youyuan;
    Typeface fangzheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is set before init, since the callback's toasts and the adapter are given it.
        mContext = this;
        init();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_service_by_list);
    }

    @Override
    public void findViewById() {
        youyuan= Typeface.createFromAsset(getAssets(), "fonts/youyuan.TTF");
        fangzheng= Typeface.createFromAsset(getAssets(), "fonts/fangzheng.TTF");

        //初始化控件
        leftBtn = (ImageButton) findViewById(R.id.title_left) ;
        rightBtn = (TextView) findViewById(R.id.title_right) ;
        title = (TextView) findViewById(R.id.title_center) ;
        title.setTypeface(youyuan);
        title.setText("客户服务");

        rightBtn.setVisibility(View.GONE);

        type = new TypeToken<List<ServiceByModel>>() {
        }.getType();
        gson = new Gson();

        ArticleList_data =  new ArrayList<>();
        listView = (ListView) findViewById(R.id.news_list);
    }

    @Override
    public void setListener() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag on tv_2 selects the action: tag 0 dials the view's text as a phone
                // number, and tag 1 opens an mqqwpa chat with that text as uin. Any other tag, or
                // a row without tv_2, does nothing.
                TextView textView = (TextView) view.findViewById(R.id.tv_2) ;
                if(textView != null) {
                    if("0".equals(textView.getTag())) {//打电话

                        // ACTION_DIAL only fills in the dialer, so the user still places the call;
                        // e.g. text 12345 becomes the URI tel:12345.
                        Intent myIntentDial = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"
                                        + textView.getText().toString().trim()));
                        startActivity(myIntentDial);
                    }
                    if("1".equals(textView.getTag())) {//qq
                        String url = "mqqwpa://im/chat?chat_type=wpa&version=1&uin=" + textView.getText().toString().trim();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                }

            }
        });
    }

    private void init() {
        progress_Dialog.show();
        String temp = null;
        try {
            temp = getJSONObject();
            // The body is the form field para, which carries the AES ciphertext of the one-field
            // JSON from getJSONObject.
            temp = "para="+AES.encrypt(Constants.key,Constants.iv,temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(temp)
                .build()
                .execute(new MyStringCallback());
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();

        // Only the action name is sent; this request has no paging, search or filter fields.
        obj.put("action","getServiceByList");

        return obj.toString();
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bd) {
        // Starts clazz and attaches bd as extras only when it is non-null.
        Intent intent = new Intent(mContext,clazz);
        if(bd!=null){
            intent.putExtras(bd);

        }
        startActivity(intent);

    }

    public class MyStringCallback extends StringCallback {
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
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                response = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject input = new JSONObject(response);
                String result_type = input.getString("result");
                // Result 0: if no adapter exists yet, one is built around the decoded list. If an
                // adapter exists, a non-empty result is added item by item and the view notified.
                // Any other result shows the server msg.
                if ("0".equals(result_type)) {
                    ArticleList_data = gson.fromJson(input.getString("data"), type);
                    if (taskAdapter != null) {
                        if (ArticleList_data != null && ArticleList_data.size() > 0) {
                            for (ServiceByModel oneData : ArticleList_data) {
                                taskAdapter.addNewItem(oneData);
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                    } else {
                        taskAdapter = new ServiceByListAdapter(mContext,ArticleList_data,youyuan,fangzheng);
                        listView.setAdapter(taskAdapter);
                    }
                }
                else {
                    Toast.makeText(mContext, input.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed after success, after a server msg and in the catch
                // below, so every reply closes it, as onError does for failed requests.
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }

        }
    }
}
