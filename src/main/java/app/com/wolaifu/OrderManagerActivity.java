/*
 * Shows the member's orders in a list, filtered by two tabs: all orders (order_type 0) or the
 * second tab (order_type 1). Each load builds a JSON request with getJSONObject, AES-encrypts it
 * into a "para=" body and posts it with OkHttpUtils. getOrderListCallback then decrypts the reply,
 * parses its "data" array with Gson into orderModels and binds it to the ListView through
 * OrderAdapter. The progress dialog is shown before every request and dismissed by the callback on
 * each outcome. Tapping a row opens OrderDetailActivity with the order id, and what back does
 * depends on the "page_from" extra.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.adapter.OrderAdapter;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.model.OrderModel;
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
 * 订单管理页
 *
 */
public class OrderManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageButton titleLeft;
	private TextView titleTv,titleRight;

	private RadioGroup orderManagerRg;

	private ListView mListView;
	/**
	 * Replaced by the list Gson parses on each successful response, not appended to.
	 */
	List<OrderModel> orderModels;

	OrderAdapter orderAdapter;
	/**
	 * Reflected generic type so Gson builds a List<OrderModel> rather than a list of raw maps.
	 */
	private Type type;

	Gson gson;
	boolean isRefreshing=false,isLoadingMore=false;
	/**
	 * Sent as "order_type" in the request: 0 for the all-orders tab, 1 for the other tab.
	 */
	int order_type=0;

	RadioButton allOrderRb,notConsumeRb;

	/**
	 * Origin code read from the launching Intent; only "0" and "1" change what back does.
	 */
	String page_from="1";

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_order_manager);
	}

	@Override
	public void findViewById() {
		page_from = this.getIntent().getExtras().getString("page_from");

		orderModels = new ArrayList<>();
		type=new TypeToken<List<OrderModel>>(){}.getType();
		gson=new Gson();
		titleTv=(TextView) this.findViewById(R.id.title_center);
		titleRight=(TextView) this.findViewById(R.id.title_right);
		titleLeft=(ImageButton) this.findViewById(R.id.title_left);
		titleTv.setText("订单管理");
		titleRight.setVisibility(View.GONE);
		orderManagerRg=(RadioGroup)this.findViewById(R.id.order_manager_rg);

		allOrderRb=(RadioButton)this.findViewById(R.id.all_order_rb);
		notConsumeRb=(RadioButton)this.findViewById(R.id.not_consume_rb);

		// Preselects the all-orders tab and sets order_type to match, so the first request below
		// lists all orders.
		allOrderRb.setChecked(true);
		order_type=0;

		//listview
		mListView=(ListView) this.findViewById(R.id.content_view);
		mListView.setOnItemClickListener(this);
		progress_Dialog.show();
		getOrderList();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// With "0" it opens MainViewPager with tag "order" and finishes; with "1" it only
		// finishes; any other value leaves just the default back handling.
		if("0".equals(page_from)){
			Intent intent = new Intent(OrderManagerActivity.this, MainViewPager.class);
			intent.putExtra("tag", "order");
			startActivity(intent);
			finish();
		}else if("1".equals(page_from)){
			finish();
		}
	}

	@Override
	public void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		orderManagerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both tabs are reset to the unselected colour first, then only the checked one is
				// recoloured as selected.
				allOrderRb.setTextColor(getResources().getColor(R.color.task_unselected));
				notConsumeRb.setTextColor(getResources().getColor(R.color.task_unselected));
				switch (checkedId) {
				case R.id.all_order_rb://全部订单
					allOrderRb.setTextColor(getResources().getColor(R.color.task_selected));
					order_type=0;
					// Dropping the adapter makes onResponse create a new OrderAdapter bound to the
					// newly parsed list instead of notifying the old one.
					if(orderAdapter!=null){
						orderAdapter=null;
					}
					orderModels.clear();
					progress_Dialog.show();
					getOrderList();
					break;
				case R.id.not_consume_rb://待消费
					notConsumeRb.setTextColor(getResources().getColor(R.color.task_selected));
					order_type=1;
					if(orderAdapter!=null){
						orderAdapter=null;
					}
					orderModels.clear();
					progress_Dialog.show();
					getOrderList();
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The order id is carried as the tag of the row's goods-name view; rows without that view
		// are ignored.
		TextView goodsNameTv=(TextView)view.findViewById(R.id.order_goods_name);
		if(goodsNameTv!=null){
			Intent intent=new Intent(this,OrderDetailActivity.class);
			intent.putExtra("order_id", goodsNameTv.getTag().toString().trim());
			startActivity(intent);
		}
	}

	@Override
	public void Jump_intent(Class<?> jClass, Bundle savedInstanceState) {

	}

	@Override
	public String getJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "getOrderList");
		jsonObject.put("order_type", order_type);
		// An empty member_id is sent when none is stored.
		jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
		return jsonObject.toString();
	}

	final void getOrderList(){
		String para=null;
		try {
			String jsonObject=getJSONObject();
			// The server expects the body "para=<cipher text>", with the JSON encrypted under the
			// shared key and IV from Constants.
			para="para=" + AES.encrypt(Constants.key, Constants.iv, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(
				new getOrderListCallback());
	}

	public class getOrderListCallback extends StringCallback {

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
		public void onError(Request arg0, Exception arg1) {
			progress_Dialog.dismiss();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response) {
			try {
				String response_ = AES.decrypt(Constants.key, Constants.iv, response);
				JSONObject jsonObject = new JSONObject(response_);
				String result = jsonObject.getString("result");
				// "0" carries the order array in "data"; "2" carries a message in "msg", shown as
				// a toast, and still attaches an adapter if none exists so the list is bound.
				if("0".equals(result)){
					orderModels = gson.fromJson(jsonObject.getString("data"), type);
					if(orderAdapter==null){
						orderAdapter = new OrderAdapter(OrderManagerActivity.this, orderModels);
						mListView.setAdapter(orderAdapter);
					}else{
						// When an adapter already exists, a refresh is requested only for a
						// non-empty result.
						if(orderModels.size()>0)
							orderAdapter.notifyDataSetChanged();
					}
				}else if("2".equals(result)){
					Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					if(orderAdapter==null){
						orderAdapter = new OrderAdapter(OrderManagerActivity.this, orderModels);
						mListView.setAdapter(orderAdapter);
					}
				}
				// Dismissed for every parsed result code, and in the catch below when decryption
				// or JSON parsing fails.
				progress_Dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress_Dialog.dismiss();
			}
		}
	}
}
