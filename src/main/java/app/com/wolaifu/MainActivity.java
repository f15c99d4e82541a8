/*
 * Shows the home page. It inflates and binds its layout once, applies the member's avatar, address
 * and scan-icon setting from shared preferences, then posts an AES-encrypted getAppIndex request.
 * initCallback decrypts the reply into a banner carousel and three grids of up to four slots each:
 * categories, goods and businesses. Each filled slot stores its id as a view tag, and onClick
 * reads those tags to open the matching screen, so slot taps depend on an earlier successful
 * reply. A receiver registered in onCreate and removed in onDestroy lets other screens refresh the
 * avatar or rerun the request through init.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.custom.GlideCircleTransform;
import app.com.wolaifu.custom.ImageCycleView;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.model.ADInfo;
import app.com.wolaifu.model.ArticleModel;
import app.com.wolaifu.utils.AES;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment, from which it takes mContext, gson, progress_Dialog and the static
 * mSharedPreferences used throughout; getJSONObject overrides a method declared higher in that
 * hierarchy.
 */
public class MainActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Root view inflated on the first onCreateView and kept afterwards; whether it is null decides
     * if views still need binding.
     */
    private LinearLayout linear_layout;
    /**
     * Generic list type built from a TypeToken in findViewById so Gson parses the banner array
     * into ArticleModel elements rather than untyped maps.
     */
    private Type type;
    /**
     * Replaced by each successful reply's parsed data array and only read while building infos.
     */
    private List<ArticleModel> BannerList_data;
    private ImageCycleView mAdView;
    /**
     * Search field whose right compound drawable doubles as a scan button; the rest of the field
     * opens search on click.
     */
    EditText titleCenter;
    private TextView titleRight;
    /**
     * Package-visible because HomeBroadcastReceiver reloads the avatar into it directly.
     */
    ImageView userHeaderImg;
    private ImageView homeIcon1;
    private ImageView homeIcon2;
    private ImageView homeIcon3;
    private ImageView homeIcon4;
    private ImageView goodIcon1;
    private ImageView goodIcon2;
    private ImageView goodIcon3;
    private ImageView goodIcon4;
    private ImageView business1;
    private ImageView business2;
    private ImageView business3;
    private ImageView business4;
    private LinearLayout goodsLays;
    private LinearLayout businessLays;
    private LinearLayout homeIconLays;
    private RelativeLayout goodsLay, businessLay;
    private RelativeLayout homeIconLay1;
    private RelativeLayout homeIconLay2;
    private RelativeLayout homeIconLay3;
    private RelativeLayout homeIconLay4;
    private RelativeLayout goodsLay1;
    private RelativeLayout goodsLay2;
    private RelativeLayout goodsLay3;
    private RelativeLayout goodsLay4;
    private RelativeLayout businessLay1;
    private RelativeLayout businessLay2;
    private RelativeLayout businessLay3;
    private RelativeLayout businessLay4;
    private View v1;
    private View v2;
    private View v3;
    private View v4;
    private View v5;
    private View v6;
    private View v7;
    private View v8;
    private View v9;
    private View hv1;
    private View hv2;
    private TextView homeTv1;
    private TextView homeTv2;
    private TextView homeTv3;
    private TextView homeTv4;
    private TextView goodTvName1;
    private TextView goodTvName2;
    private TextView goodTvName3;
    private TextView goodTvName4;
    private TextView goodTvPrice1;
    private TextView goodTvPrice2;
    private TextView goodTvPrice3;
    private TextView goodTvPrice4;
    private TextView businessTv1;
    private TextView businessTv2;
    private TextView businessTv3;
    private TextView businessTv4;
    private TextView more_business;
    private TextView more_goods;

    private DisplayMetrics localDisplayMetrics;
    private float screenWidth, imageHeight;

    private RelativeLayout.LayoutParams param;
    /**
     * Banner height as a fraction of screen width: at 0.5, a 1080-pixel-wide screen gives a
     * 540-pixel height.
     */
    private float ratio = 0.5F;
    private boolean isScrolling = false;
    /**
     * Reused for every reply: it is cleared and refilled before being handed to the carousel, so a
     * refresh replaces the banners instead of appending to them.
     */
    private ArrayList<ADInfo> infos = new ArrayList<>();

    /**
     * Created during construction with this fragment, so banner taps open CarouselWapActivity
     * through the host activity.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new AdCycleViewListener(this);

    /**
     * Inflates and binds only on the first call. Later calls return the same cached tree, so bound
     * fields, listeners and loaded content survive view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (linear_layout == null) {
            linear_layout = (LinearLayout) inflater.inflate(R.layout.activity_main, container, false);
            findViewById();
            setListener();
        }
        // A View can have only one parent, and Android throws if a view that still has one is
        // added to another container. The cached layout is therefore detached from its previous
        // parent before being returned.
        ViewGroup parent = (ViewGroup) linear_layout.getParent();
        if (parent != null) {
            parent.removeView(linear_layout);
        }
        return linear_layout;
    }

    /**
     * Binds every view field, fills the parts that come from shared preferences, and finally calls
     * init. It must run before setListener, which dereferences these fields, and it runs once per
     * cached layout.
     */
    public void findViewById() {
        BannerList_data = new ArrayList<>();
        type = new TypeToken<List<ArticleModel>>()
        {}.getType();
        gson = new Gson();
        titleCenter = (EditText) linear_layout.findViewById(R.id.title_center);
        titleRight = (TextView) linear_layout.findViewById(R.id.title_right);
        userHeaderImg = (ImageView) linear_layout.findViewById(R.id.user_head_img);
        homeIcon1 = (ImageView) linear_layout.findViewById(R.id.home_icon_1);
        homeIcon2 = (ImageView) linear_layout.findViewById(R.id.home_icon_2);
        homeIcon3 = (ImageView) linear_layout.findViewById(R.id.home_icon_3);
        homeIcon4 = (ImageView) linear_layout.findViewById(R.id.home_icon_4);
        goodIcon1 = (ImageView) linear_layout.findViewById(R.id.goods_icon_1);
        goodIcon2 = (ImageView) linear_layout.findViewById(R.id.goods_icon_2);
        goodIcon3 = (ImageView) linear_layout.findViewById(R.id.goods_icon_3);
        goodIcon4 = (ImageView) linear_layout.findViewById(R.id.goods_icon_4);
        business1 = (ImageView) linear_layout.findViewById(R.id.business_1);
        business2 = (ImageView) linear_layout.findViewById(R.id.business_2);
        business3 = (ImageView) linear_layout.findViewById(R.id.business_3);
        business4 = (ImageView) linear_layout.findViewById(R.id.business_4);

        goodsLay = (RelativeLayout) linear_layout.findViewById(R.id.goods_lay);
        businessLay = (RelativeLayout) linear_layout.findViewById(R.id.business_lay);
        goodsLays = (LinearLayout) linear_layout.findViewById(R.id.goods_lays);
        businessLays = (LinearLayout) linear_layout.findViewById(R.id.business_lays);
        homeIconLays = (LinearLayout) linear_layout.findViewById(R.id.home_icon_lays);
        homeIconLay1 = (RelativeLayout) linear_layout.findViewById(R.id.home_icon_lay1);
        homeIconLay2 = (RelativeLayout) linear_layout.findViewById(R.id.home_icon_lay2);
        homeIconLay3 = (RelativeLayout) linear_layout.findViewById(R.id.home_icon_lay3);
        homeIconLay4 = (RelativeLayout) linear_layout.findViewById(R.id.home_icon_lay4);
        goodsLay1 = (RelativeLayout) linear_layout.findViewById(R.id.goods_lay1);
        goodsLay2 = (RelativeLayout) linear_layout.findViewById(R.id.goods_lay2);
        goodsLay3 = (RelativeLayout) linear_layout.findViewById(R.id.goods_lay3);
        goodsLay4 = (RelativeLayout) linear_layout.findViewById(R.id.goods_lay4);
        businessLay1 = (RelativeLayout) linear_layout.findViewById(R.id.business_lay1);
        businessLay2 = (RelativeLayout) linear_layout.findViewById(R.id.business_lay2);
        businessLay3 = (RelativeLayout) linear_layout.findViewById(R.id.business_lay3);
        businessLay4 = (RelativeLayout) linear_layout.findViewById(R.id.business_lay4);

        v1 = linear_layout.findViewById(R.id.v1);
        v2 = linear_layout.findViewById(R.id.v2);
        v3 = linear_layout.findViewById(R.id.v3);
        v4 = linear_layout.findViewById(R.id.v4);
        v5 = linear_layout.findViewById(R.id.v5);
        v6 = linear_layout.findViewById(R.id.v6);
        v7 = linear_layout.findViewById(R.id.v7);
        v8 = linear_layout.findViewById(R.id.v8);
        v9 = linear_layout.findViewById(R.id.v9);
        hv1 = linear_layout.findViewById(R.id.hv1);
        hv2 = linear_layout.findViewById(R.id.hv2);

        homeTv1 = (TextView) linear_layout.findViewById(R.id.home_tv1);
        homeTv2 = (TextView) linear_layout.findViewById(R.id.home_tv2);
        homeTv3 = (TextView) linear_layout.findViewById(R.id.home_tv3);
        homeTv4 = (TextView) linear_layout.findViewById(R.id.home_tv4);
        goodTvName1 = (TextView) linear_layout.findViewById(R.id.good_tv_name1);
        goodTvName2 = (TextView) linear_layout.findViewById(R.id.good_tv_name2);
        goodTvName3 = (TextView) linear_layout.findViewById(R.id.good_tv_name3);
        goodTvName4 = (TextView) linear_layout.findViewById(R.id.good_tv_name4);
        goodTvPrice1 = (TextView) linear_layout.findViewById(R.id.goods_price_1);
        goodTvPrice2 = (TextView) linear_layout.findViewById(R.id.goods_price_2);
        goodTvPrice3 = (TextView) linear_layout.findViewById(R.id.goods_price_3);
        goodTvPrice4 = (TextView) linear_layout.findViewById(R.id.goods_price_4);
        businessTv1 = (TextView) linear_layout.findViewById(R.id.business_Tv1);
        businessTv2 = (TextView) linear_layout.findViewById(R.id.business_Tv2);
        businessTv3 = (TextView) linear_layout.findViewById(R.id.business_Tv3);
        businessTv4 = (TextView) linear_layout.findViewById(R.id.business_Tv4);

        more_business = (TextView) linear_layout.findViewById(R.id.more_business);
        more_goods = (TextView) linear_layout.findViewById(R.id.more_goods);
        mAdView = (ImageCycleView) linear_layout.findViewById(R.id.ad_view);
        // The avatar is loaded circle-cropped from the stored member_img; HomeBroadcastReceiver
        // repeats this same load when FLUSH_USER_HEAD_IMG_ACTION arrives.
        String memberImg = mSharedPreferences.getString("member_img", "");
        Glide.with(mContext).load(memberImg).transform(new GlideCircleTransform(mContext)).into(userHeaderImg);
        // Banner size comes from the display width: the height is width times ratio, and both are
        // truncated to whole pixels for the layout params.
        localDisplayMetrics = getResources().getDisplayMetrics();
        screenWidth = localDisplayMetrics.widthPixels;
        imageHeight = screenWidth * ratio;
        int mWidth = (int) screenWidth;
        int mHeight = (int) imageHeight;
        param = new RelativeLayout.LayoutParams(mWidth, mHeight);
        // The top-right address comes from the member_addr preference and is refreshed in
        // onActivityResult.
        titleRight.setText(mSharedPreferences.getString("member_addr", ""));
        // A member_type of "0" removes the right drawable, which makes the touch listener return
        // false and leaves the field as plain search. "1" re-applies all four drawables, and any
        // other value leaves the layout's drawables as they are.
        if ("0".equals(mSharedPreferences.getString("member_type", ""))) {
            //title图标左上右下
            titleCenter.setCompoundDrawables(titleCenter.getCompoundDrawables()[0], titleCenter.getCompoundDrawables()[1], null, titleCenter.getCompoundDrawables()[3]);
        } else if ("1".equals(mSharedPreferences.getString("member_type", ""))) {
            //title图标左上右下
            titleCenter.setCompoundDrawables(titleCenter.getCompoundDrawables()[0], titleCenter.getCompoundDrawables()[1], titleCenter.getCompoundDrawables()[2], titleCenter.getCompoundDrawables()[3]);
        }
        // First load of the home content; the same call runs again on FLUSH_MAIN_PAGE_ACTION.
        init();
    }

    /**
     * Shows the progress dialog and posts the encrypted request. initCallback dismisses the dialog
     * on network error, on result "0" or "2", and on any exception while handling the reply. This
     * method is package-visible, which lets HomeBroadcastReceiver call it to reload the page.
     */
    final void init() {
        progress_Dialog.show();
        // If building or encrypting the payload throws, the exception is only printed and para is
        // still null when the post is built.
        String para = null;
        try {
            //对请求参数进行AES加密后传到服务器
            String jsonObject = getJSONObject();
            // The body is the form-style text para= followed by the encrypted form of the
            // getJSONObject string; the reply is decrypted with the same Constants key and iv.
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request runs asynchronously; initCallback receives the reply and also changes the
        // host activity's title around it.
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(new initCallback());
    }

    /**
     * Routes every click registered in setListener by view id. Slot clicks read ids that
     * onResponse stored as tags on each slot's text view, so the tag is the only link between a
     * tapped slot and the server data shown in it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //首页热门类目
            case R.id.home_icon_lay1:
                //获取商品类别id
                Intent i = new Intent(getActivity(), GoodsListActivity.class);
                // Category slots pass the category id from the tag and an empty search string, so
                // GoodsListActivity lists that category without a keyword; more_goods below sends
                // class id "0" instead.
                i.putExtra("goods_class_id", homeTv1.getTag().toString().trim());
                i.putExtra("search_input", "");
                startActivity(i);
                break;
            case R.id.home_icon_lay2:
                Intent i2 = new Intent(getActivity(), GoodsListActivity.class);
                i2.putExtra("goods_class_id", homeTv2.getTag().toString().trim());
                i2.putExtra("search_input", "");
                startActivity(i2);
                break;
            case R.id.home_icon_lay3:
                Intent i3 = new Intent(getActivity(), GoodsListActivity.class);
                i3.putExtra("goods_class_id", homeTv3.getTag().toString().trim());
                i3.putExtra("search_input", "");
                startActivity(i3);
                break;
            case R.id.home_icon_lay4:
                Intent i4 = new Intent(getActivity(), GoodsListActivity.class);
                i4.putExtra("goods_class_id", homeTv4.getTag().toString().trim());
                i4.putExtra("search_input", "");
                startActivity(i4);
                break;
            case R.id.more_goods:
                Intent i5 = new Intent(getActivity(), GoodsListActivity.class);
                i5.putExtra("goods_class_id", "0");
                i5.putExtra("search_input", "");
                startActivity(i5);
                break;
            //首页推荐商品
            case R.id.goods_lay1:
                // Goods slots carry the goods id on the name view's tag and open
                // GoodsDetailActivity for it.
                Intent i6 = new Intent(getActivity(), GoodsDetailActivity.class);
                i6.putExtra("goods_id", goodTvName1.getTag().toString().trim());
                getActivity().startActivity(i6);
                break;
            case R.id.goods_lay2:
                Intent i7 = new Intent(getActivity(), GoodsDetailActivity.class);
                i7.putExtra("goods_id", goodTvName2.getTag().toString().trim());
                getActivity().startActivity(i7);
                break;
            case R.id.goods_lay3:
                Intent i8 = new Intent(getActivity(), GoodsDetailActivity.class);
                i8.putExtra("goods_id", goodTvName3.getTag().toString().trim());
                getActivity().startActivity(i8);
                break;
            case R.id.goods_lay4:
                Intent i9 = new Intent(getActivity(), GoodsDetailActivity.class);
                i9.putExtra("goods_id", goodTvName4.getTag().toString().trim());
                getActivity().startActivity(i9);
                break;
            case R.id.more_business:
                // Instead of starting a screen, this broadcasts TO_BUSINESS_PAGE_ACTION and leaves
                // the page switch to whichever receiver listens for it.
                Intent i10 = new Intent(Constants.TO_BUSINESS_PAGE_ACTION);
                getActivity().sendBroadcast(i10);
                break;
            case R.id.business_lay1:
                Intent i11 = new Intent(getActivity(), GoodsClassActivity.class);
                // Business slots pass both the member id from the tag and the displayed nickname,
                // each trimmed, as business id and name.
                i11.putExtra("business_id", businessTv1.getTag().toString().trim());
                i11.putExtra("business_name", businessTv1.getText().toString().trim());
                startActivity(i11);
                break;
            case R.id.business_lay2:
                Intent i12 = new Intent(getActivity(), GoodsClassActivity.class);
                i12.putExtra("business_id", businessTv2.getTag().toString().trim());
                i12.putExtra("business_name", businessTv2.getText().toString().trim());
                startActivity(i12);
                break;
            case R.id.business_lay3:
                Intent i13 = new Intent(getActivity(), GoodsClassActivity.class);
                i13.putExtra("business_id", businessTv3.getTag().toString().trim());
                i13.putExtra("business_name", businessTv3.getText().toString().trim());
                startActivity(i13);
                break;
            case R.id.business_lay4:
                Intent i14 = new Intent(getActivity(), GoodsClassActivity.class);
                i14.putExtra("business_id", businessTv4.getTag().toString().trim());
                i14.putExtra("business_name", businessTv4.getText().toString().trim());
                startActivity(i14);
                break;
            case R.id.user_head_img:
                Intent i15 = new Intent(getActivity(), PersonalDataActivity.class);
                getActivity().startActivity(i15);
                break;
            case R.id.title_right:
                Intent i16 = new Intent(getActivity(), ChangeAddressActivity.class);
                // Request code 3. onActivityResult refreshes the address text when the returned
                // result code is 3.
                startActivityForResult(i16, 3);
                break;
            case R.id.title_center:
                Intent i17 = new Intent(getActivity(), SearchActivity.class);
                // The search field's ordinary click opens SearchActivity across all categories,
                // using "0" as the class id.
                i17.putExtra("goods_class_id", "0");
                startActivity(i17);
                break;
        }

    }

    /**
     * Attaches this fragment as click listener for every slot, the avatar, the address, both
     * "more" links and the search field. It requires findViewById to have bound these views, and
     * onClick's cases must match the views registered here.
     */
    public void setListener() {
        //首页热门类目
        homeIconLay1.setOnClickListener(this);
        homeIconLay2.setOnClickListener(this);
        homeIconLay3.setOnClickListener(this);
        homeIconLay4.setOnClickListener(this);
        //首页推荐商品
        goodsLay1.setOnClickListener(this);
        goodsLay2.setOnClickListener(this);
        goodsLay3.setOnClickListener(this);
        goodsLay4.setOnClickListener(this);
        //首页推荐商家
        businessLay1.setOnClickListener(this);
        businessLay2.setOnClickListener(this);
        businessLay3.setOnClickListener(this);
        businessLay4.setOnClickListener(this);
        userHeaderImg.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        more_business.setOnClickListener(this);
        more_goods.setOnClickListener(this);
        // Android calls a touch listener before the view's own touch handling, so returning true
        // here keeps the event from turning into a click on the search field.
        titleCenter.setOnTouchListener(new View.OnTouchListener() {
            /**
             * index 0 left 1 top 2 right 3 bottom
             * 监听右边图标------>>扫描二维码
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Drawable drawable = titleCenter.getCompoundDrawables()[2];
                // 如果右边没有图片，不再处理

                if (drawable == null) {
                    // With no right drawable (member_type "0"), every touch falls through to
                    // normal handling, and the resulting click opens search.
                    return false;
                }

                // The scanner starts only on release, so a single tap launches it once even though
                // the earlier events of the gesture are consumed too.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 判断触摸点是否在水平范围内
                    boolean isInnerWidth = event.getX() > (titleCenter.getWidth() - titleCenter.getPaddingRight() - drawable.getIntrinsicWidth());
                    if (isInnerWidth) {
                        Intent tent = new Intent(getActivity(),
                                CaptureActivity.class);
                        // Request code 0 is the one onActivityResult treats as a scan result.
                        startActivityForResult(tent, 0);
                    }
                }
                // 扫码图标上的触摸归扫码，不再当作点击去打开搜索
                return event.getX() > (titleCenter.getWidth() - titleCenter.getPaddingRight() - drawable.getIntrinsicWidth());
            }
        });
        titleCenter.setOnClickListener(this);
    }

    /**
     * Supplies the plain request payload that init encrypts, a JSON object holding only action set
     * to getAppIndex.
     */
    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getAppIndex");
        return jsonObject.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), CaptureWapActivity.class);
                // The scanned text from the result extra gets &self_business_id= plus the stored
                // member_id appended. For example, X?a=1 with member id 42 becomes
                // X?a=1&self_business_id=42, which relies on the scanned text already carrying a
                // query string.
                intent.putExtra("wap_url", data.getStringExtra("result") + "&self_business_id=" + mSharedPreferences.getString("member_id",""));
                getActivity().startActivity(intent);
            } else {
                // A scan that did not return RESULT_OK clears the search field text.
                titleCenter.setText("");
            }
        } else {
            // Results for any other request code also clear the search field text.
            titleCenter.setText("");
        }
        if (resultCode == Activity.RESULT_CANCELED) {

        } else if (resultCode == 3) {
            // Result code 3 re-reads member_addr from preferences into the address text.
            titleRight.setText(mSharedPreferences.getString("member_addr", ""));
        }
    }

    /**
     * Inner, non-static class, so it reaches the fragment's views, dialog and context directly;
     * init creates a new instance for each request.
     */
    public class initCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            // onBefore and onAfter bracket the request by setting the host activity's title; both
            // call getActivity(), so they need the fragment to still be attached.
            getActivity().setTitle("loading...");
        }

        @Override
        public void onAfter() {
            super.onAfter();
            getActivity().setTitle("Sample-okHttp");
        }

        @Override
        public void inProgress(float progress) {

        }

        @Override
        public void onError(Request request, Exception e) {
            // On network failure the dialog is dismissed and a toast shown, and the current page
            // content is left as it was.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                // The reply body is ciphertext decrypted with the same key and iv used for the
                // request; the plain text must be a JSON object with a string result field.
                String decryptText = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject json = new JSONObject(decryptText);
                String result = json.getString("result");
                // "0" means success and carries data (banners), data1 (categories), data2 (goods)
                // and data3 (businesses); "2" means failure and carries a msg to show.
                if ("0".equals(result)) {
                    BannerList_data = gson.fromJson(json.getString("data"), type);
                    infos.clear();
                    // Each banner becomes an ADInfo: article_url is the page opened on tap,
                    // article_img the picture, title the caption, and content a position label
                    // such as top-->0 for the first item.
                    for (int i = 0; i < BannerList_data.size(); i++) {
                        ADInfo info = new ADInfo();
                        info.setPage_url(BannerList_data.get(i).getArticle_url());
                        info.setUrl(BannerList_data.get(i).getArticle_img());
                        info.setTitle(BannerList_data.get(i).getArticle_title());
                        info.setContent("top-->" + i);
                        infos.add(info);
                    }
                    //设置循环
                    mAdView.setImageResources(infos, mAdCycleViewListener);
                    //热门类目
                    int len = json.getJSONArray("data1").length();
                    // The section container is only ever made visible here; a count of zero leaves
                    // it in whatever state it already had.
                    if (len != 0) {
                        homeIconLays.setVisibility(View.VISIBLE);
                    }
                    // A count of 1 to 4 fills that many slots in order and sets the rest
                    // INVISIBLE, which keeps their space so filled slots stay in place. For
                    // example, 2 fills slots 1 and 2 and hides 3 and 4. A count above 4 matches no
                    // branch and leaves every slot as it was.
                    if (len == 1) {
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_img")).into(homeIcon1);
                        homeIconLay1.setVisibility(View.VISIBLE);
                        homeTv1.setText(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_name"));
                        // The category id goes into the text view's tag, where onClick reads it.
                        homeTv1.setTag(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_id"));
                        homeIconLay2.setVisibility(View.INVISIBLE);
                        homeIconLay3.setVisibility(View.INVISIBLE);
                        homeIconLay4.setVisibility(View.INVISIBLE);
                    } else if (len == 2) {
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_img")).into(homeIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_img")).into(homeIcon2);
                        homeIconLay1.setVisibility(View.VISIBLE);
                        homeIconLay2.setVisibility(View.VISIBLE);
                        homeTv1.setText(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_name"));
                        homeTv2.setText(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_name"));
                        homeTv1.setTag(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_id"));
                        homeTv2.setTag(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_id"));
                        homeIconLay3.setVisibility(View.INVISIBLE);
                        homeIconLay4.setVisibility(View.INVISIBLE);
                    } else if (len == 3) {
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_img")).into(homeIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_img")).into(homeIcon2);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_img")).into(homeIcon3);
                        homeIconLay1.setVisibility(View.VISIBLE);
                        homeIconLay2.setVisibility(View.VISIBLE);
                        homeIconLay3.setVisibility(View.VISIBLE);
                        homeTv1.setText(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_name"));
                        homeTv2.setText(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_name"));
                        homeTv3.setText(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_name"));
                        homeTv1.setTag(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_id"));
                        homeTv2.setTag(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_id"));
                        homeTv3.setTag(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_id"));
                        homeIconLay4.setVisibility(View.INVISIBLE);
                    } else if (len == 4) {
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_img")).into(homeIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_img")).into(homeIcon2);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_img")).into(homeIcon3);
                        Glide.with(mContext).load(json.getJSONArray("data1").getJSONObject(3).getString("goods_class_img")).into(homeIcon4);
                        homeIconLay1.setVisibility(View.VISIBLE);
                        homeIconLay2.setVisibility(View.VISIBLE);
                        homeIconLay3.setVisibility(View.VISIBLE);
                        homeIconLay4.setVisibility(View.VISIBLE);
                        homeTv1.setText(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_name"));
                        homeTv2.setText(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_name"));
                        homeTv3.setText(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_name"));
                        homeTv4.setText(json.getJSONArray("data1").getJSONObject(3).getString("goods_class_name"));
                        homeTv1.setTag(json.getJSONArray("data1").getJSONObject(0).getString("goods_class_id"));
                        homeTv2.setTag(json.getJSONArray("data1").getJSONObject(1).getString("goods_class_id"));
                        homeTv3.setTag(json.getJSONArray("data1").getJSONObject(2).getString("goods_class_id"));
                        homeTv4.setTag(json.getJSONArray("data1").getJSONObject(3).getString("goods_class_id"));
                    }
                    //推荐商品
                    int len2 = json.getJSONArray("data2").length();
                    if (len2 != 0) {
                        goodsLay.setVisibility(View.VISIBLE);
                        goodsLays.setVisibility(View.VISIBLE);
                        // The section header, the grid and hv1 are shown together as soon as any
                        // goods arrive.
                        hv1.setVisibility(View.VISIBLE);
                    }
                    if (len2 == 1) {
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(0).getString("goods_img")).into(goodIcon1);
                        goodsLay1.setVisibility(View.VISIBLE);
                        goodTvName1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_name"));
                        goodTvPrice1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_price"));
                        goodTvName1.setTag(json.getJSONArray("data2").getJSONObject(0).getString("goods_id"));
                        goodsLay2.setVisibility(View.INVISIBLE);
                        goodsLay3.setVisibility(View.INVISIBLE);
                        goodsLay4.setVisibility(View.INVISIBLE);
                    } else if (len2 == 2) {
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(0).getString("goods_img")).into(goodIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(1).getString("goods_img")).into(goodIcon2);
                        goodsLay1.setVisibility(View.VISIBLE);
                        goodsLay2.setVisibility(View.VISIBLE);
                        goodTvName1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_name"));
                        goodTvName2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_name"));
                        goodTvPrice1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_price"));
                        goodTvPrice2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_price"));
                        goodTvName1.setTag(json.getJSONArray("data2").getJSONObject(0).getString("goods_id"));
                        goodTvName2.setTag(json.getJSONArray("data2").getJSONObject(1).getString("goods_id"));
                        goodsLay3.setVisibility(View.INVISIBLE);
                        goodsLay4.setVisibility(View.INVISIBLE);
                    } else if (len2 == 3) {
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(0).getString("goods_img")).into(goodIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(1).getString("goods_img")).into(goodIcon2);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(2).getString("goods_img")).into(goodIcon3);
                        goodsLay1.setVisibility(View.VISIBLE);
                        goodsLay2.setVisibility(View.VISIBLE);
                        goodsLay3.setVisibility(View.VISIBLE);
                        goodTvName1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_name"));
                        goodTvName2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_name"));
                        goodTvName3.setText(json.getJSONArray("data2").getJSONObject(2).getString("goods_name"));
                        goodTvPrice1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_price"));
                        goodTvPrice2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_price"));
                        goodTvPrice3.setText(json.getJSONArray("data2").getJSONObject(2).getString("goods_price"));
                        goodTvName1.setTag(json.getJSONArray("data2").getJSONObject(0).getString("goods_id"));
                        goodTvName2.setTag(json.getJSONArray("data2").getJSONObject(1).getString("goods_id"));
                        goodTvName3.setTag(json.getJSONArray("data2").getJSONObject(2).getString("goods_id"));
                        goodsLay4.setVisibility(View.INVISIBLE);
                    } else if (len2 == 4) {
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(0).getString("goods_img")).into(goodIcon1);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(1).getString("goods_img")).into(goodIcon2);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(2).getString("goods_img")).into(goodIcon3);
                        Glide.with(mContext).load(json.getJSONArray("data2").getJSONObject(3).getString("goods_img")).into(goodIcon4);
                        goodsLay1.setVisibility(View.VISIBLE);
                        goodsLay2.setVisibility(View.VISIBLE);
                        goodsLay3.setVisibility(View.VISIBLE);
                        goodsLay4.setVisibility(View.VISIBLE);
                        goodTvName1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_name"));
                        goodTvName2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_name"));
                        goodTvName3.setText(json.getJSONArray("data2").getJSONObject(2).getString("goods_name"));
                        goodTvName4.setText(json.getJSONArray("data2").getJSONObject(3).getString("goods_name"));
                        goodTvPrice1.setText(json.getJSONArray("data2").getJSONObject(0).getString("goods_price"));
                        goodTvPrice2.setText(json.getJSONArray("data2").getJSONObject(1).getString("goods_price"));
                        goodTvPrice3.setText(json.getJSONArray("data2").getJSONObject(2).getString("goods_price"));
                        goodTvPrice4.setText(json.getJSONArray("data2").getJSONObject(3).getString("goods_price"));
                        goodTvName1.setTag(json.getJSONArray("data2").getJSONObject(0).getString("goods_id"));
                        goodTvName2.setTag(json.getJSONArray("data2").getJSONObject(1).getString("goods_id"));
                        goodTvName3.setTag(json.getJSONArray("data2").getJSONObject(2).getString("goods_id"));
                        goodTvName4.setTag(json.getJSONArray("data2").getJSONObject(3).getString("goods_id"));
                    }
                    //推荐商家
                    int len3 = json.getJSONArray("data3").length();
                    if (len3 != 0) {
                        businessLay.setVisibility(View.VISIBLE);
                        businessLays.setVisibility(View.VISIBLE);
                        hv2.setVisibility(View.VISIBLE);
                    }
                    if (len3 == 1) {
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(0).getString("member_img")).into(business1);
                        businessLay1.setVisibility(View.VISIBLE);
                        businessTv1.setText(json.getJSONArray("data3").getJSONObject(0).getString("member_nick"));
                        businessTv1.setTag(json.getJSONArray("data3").getJSONObject(0).getString("member_id"));
                        businessLay2.setVisibility(View.INVISIBLE);
                        businessLay3.setVisibility(View.INVISIBLE);
                        businessLay4.setVisibility(View.INVISIBLE);
                    } else if (len3 == 2) {
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(0).getString("member_img")).into(business1);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(1).getString("member_img")).into(business2);
                        businessTv1.setText(json.getJSONArray("data3").getJSONObject(0).getString("member_nick"));
                        businessTv2.setText(json.getJSONArray("data3").getJSONObject(1).getString("member_nick"));
                        businessTv1.setTag(json.getJSONArray("data3").getJSONObject(0).getString("member_id"));
                        businessTv2.setTag(json.getJSONArray("data3").getJSONObject(1).getString("member_id"));
                        businessLay1.setVisibility(View.VISIBLE);
                        businessLay2.setVisibility(View.VISIBLE);
                        businessLay3.setVisibility(View.INVISIBLE);
                        businessLay4.setVisibility(View.INVISIBLE);
                    } else if (len3 == 3) {
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(0).getString("member_img")).into(business1);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(1).getString("member_img")).into(business2);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(2).getString("member_img")).into(business3);
                        businessLay1.setVisibility(View.VISIBLE);
                        businessLay2.setVisibility(View.VISIBLE);
                        businessLay3.setVisibility(View.VISIBLE);
                        businessTv1.setText(json.getJSONArray("data3").getJSONObject(0).getString("member_nick"));
                        businessTv2.setText(json.getJSONArray("data3").getJSONObject(1).getString("member_nick"));
                        businessTv3.setText(json.getJSONArray("data3").getJSONObject(2).getString("member_nick"));
                        businessTv1.setTag(json.getJSONArray("data3").getJSONObject(0).getString("member_id"));
                        businessTv2.setTag(json.getJSONArray("data3").getJSONObject(1).getString("member_id"));
                        businessTv3.setTag(json.getJSONArray("data3").getJSONObject(2).getString("member_id"));
                        businessLay4.setVisibility(View.INVISIBLE);
                    } else if (len3 == 4) {
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(0).getString("member_img")).into(business1);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(1).getString("member_img")).into(business2);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(2).getString("member_img")).into(business3);
                        Glide.with(mContext).load(json.getJSONArray("data3").getJSONObject(3).getString("member_img")).into(business4);
                        businessLay1.setVisibility(View.VISIBLE);
                        businessLay2.setVisibility(View.VISIBLE);
                        businessLay3.setVisibility(View.VISIBLE);
                        businessLay4.setVisibility(View.VISIBLE);
                        businessTv1.setText(json.getJSONArray("data3").getJSONObject(0).getString("member_nick"));
                        businessTv2.setText(json.getJSONArray("data3").getJSONObject(1).getString("member_nick"));
                        businessTv3.setText(json.getJSONArray("data3").getJSONObject(2).getString("member_nick"));
                        businessTv4.setText(json.getJSONArray("data3").getJSONObject(3).getString("member_nick"));
                        businessTv1.setTag(json.getJSONArray("data3").getJSONObject(0).getString("member_id"));
                        businessTv2.setTag(json.getJSONArray("data3").getJSONObject(1).getString("member_id"));
                        businessTv3.setTag(json.getJSONArray("data3").getJSONObject(2).getString("member_id"));
                        businessTv4.setTag(json.getJSONArray("data3").getJSONObject(3).getString("member_id"));
                    }
                    // Dismissed only after all three sections are filled. A missing key throws a
                    // JSONException partway through, and the catch below then dismisses the dialog
                    // with the earlier sections already updated.
                    progress_Dialog.dismiss();
                } else if ("2".equals(result)) {
                    // Shows the server-supplied message as it is.
                    String msg = json.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    progress_Dialog.dismiss();
                }

            } catch (Exception e) {
                // Decryption, JSON and Gson failures all end here: the error is printed, the
                // dialog dismissed, and the page keeps whatever was already set.
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册一次，到 onDestroy 才注销：停在后台时也要收到头像、首页的刷新
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.FLUSH_USER_HEAD_IMG_ACTION);
        intentFilter.addAction(Constants.FLUSH_MAIN_PAGE_ACTION);
        // receiver is a field assigned during construction, so although it is declared below, it
        // is already set when onCreate runs.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * One receiver instance is kept so that onDestroy unregisters exactly what onCreate
     * registered.
     */
    private BroadcastReceiver receiver = new HomeBroadcastReceiver(this);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; getActivity() must still return the
        // host at this point.
        getActivity().unregisterReceiver(receiver);
    }
}
