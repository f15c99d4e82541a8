/*
 * Lets the user pick a location, either the district found by the AMap location service or an
 * entry from a bundled list of places. findViewById() parses the GB2312-encoded JSON asset
 * "addr.txt" into AddrModel objects for the list. It also starts a location client that requests a
 * fix every 2000 ms until the first success. A fix writes its district name to member_local_addr
 * and its coordinates to the longitude and latitude fields. Tapping that label or a list row
 * stores member_addr, longitude and latitude through shared_editor and finishes with result code
 * 3, and onDestroy() releases the location client.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.com.wolaifu.adapter.AddrsAdapter;
import app.com.wolaifu.model.AddrModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChangeAddressActivity extends BaseActivity {

    public AMapLocationListener mLocationListener;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    /**
     * Rows shown by AddrsAdapter. List click positions index straight into this list, so it must
     * stay the same instance that was passed to the adapter.
     */
    List<AddrModel> addrModels;
    /**
     * Gson target type List<AddrModel>, built through an anonymous TypeToken subclass so the
     * generic element type is kept at runtime.
     */
    private Type type;
    Gson gson;
    private TextView titleTv;
    private ListView addrsListView;
    private TextView titleRight;
    private ImageButton titleLeft;
    TextView member_local_addr;
    /**
     * Parsed contents of addr.txt; it is set only when the asset reads and parses.
     */
    private JSONArray addrArray;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_change_address);
    }

    @Override
    public void findViewById() {
        type = new TypeToken<List<AddrModel>>() {
        }.getType();
        gson = new Gson();
        addrModels = new ArrayList<>();

        AssetManager am = getAssets();
        try {
            InputStream is = am.open("addr.txt");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            // The bytes are decoded as GB2312 before parsing, so the asset must be stored in that
            // encoding for the place names to come through.
            String result = new String(buffer, "GB2312");
            addrArray = new JSONArray(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //声明定位回调监听器
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //可在其中解析amapLocation获取相应内容。
                        amapLocation.getLocationType();//获取当前定位结果来源
                        amapLocation.getLatitude();//获取纬度
                        amapLocation.getLongitude();//获取经度
                        amapLocation.getAccuracy();//获取精度信息
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);//定位时间
                        amapLocation.getAddress();//地址
                        amapLocation.getCountry();//国家信息
                        amapLocation.getProvince();//省信息
                        amapLocation.getCity();//城市信息
                        amapLocation.getDistrict();//城区信息
                        amapLocation.getStreet();//街道信息
                        amapLocation.getStreetNum();//街道门牌号信息
                        amapLocation.getCityCode();//城市编码
                        amapLocation.getAdCode();//地区编码
                        String member_addr = amapLocation.getDistrict();
                        // Strips the suffix only when the first 区 is also the last character. For
                        // "海淀区" the index is 2 and the length is 3, so it becomes "海淀"; a name
                        // with 区 earlier in it is left whole. An empty string gives -1 on both
                        // sides and stays empty.
                        if (member_addr.indexOf("区") == member_addr.length() - 1) {
                            member_addr = member_addr.replaceAll("区", "");
                        }
                        // Kept as strings, the form in which the label's click handler writes them
                        // to shared_editor.
                        longitude = amapLocation.getLongitude() + "";
                        latitude = amapLocation.getLatitude() + "";
                        // member_local_addr is assigned later in findViewById(), so this relies on
                        // the first fix arriving after that method has returned.
                        member_local_addr.setText(member_addr);

                        // Stopping after the first success turns the 2000 ms repeating request
                        // into retries that end once a fix arrives; failed attempts only log and
                        // keep polling.
                        mLocationClient.stopLocation();//停止定位

                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            }
        };
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否单次定位
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // Round-trips the JSONArray through its string form so Gson can map each element to an
        // AddrModel. addrArray must have been set by the asset read above.
        addrModels = gson.fromJson(addrArray.toString(), type);

        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv.setText("当前位置");
        titleRight.setVisibility(View.GONE);
        addrsListView = (ListView) findViewById(R.id.addr_list);
        member_local_addr = (TextView) findViewById(R.id.member_local_addr);

        addrsListView.setAdapter(new AddrsAdapter(this, addrModels));
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {

    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        member_local_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no fix has arrived yet, this stores whatever longitude, latitude and the
                // label's text held before.
                shared_editor.putString("longitude", longitude + "").commit();
                shared_editor.putString("latitude", latitude + "").commit();
                shared_editor.putString("member_addr", member_local_addr.getText().toString().trim() + "").commit();
                Intent intent = new Intent(ChangeAddressActivity.this, MainViewPager.class);
                // Result code 3 with an intent naming MainViewPager; the list-row handler returns
                // the same code.
                setResult(3, intent);
                ChangeAddressActivity.this.finish();
            }
        });

        addrsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes addrModels, the same list the adapter shows, so the stored name
                // and coordinates match the tapped row.
                shared_editor.putString("member_addr", addrModels.get(position).getName()).commit();
                shared_editor.putString("longitude", addrModels.get(position).getLongitude()).commit();
                shared_editor.putString("latitude", addrModels.get(position).getLatitude()).commit();

                Intent intent = new Intent(ChangeAddressActivity.this, MainViewPager.class);
                setResult(3, intent);
                ChangeAddressActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 离开界面时停止定位并释放定位客户端
        mLocationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public String getJSONObject() throws JSONException {
        // No request body is built on this screen.
        return null;
    }
}
