/*
 * A started service that finds the device's city and broadcasts it together with the city's
 * server-side IDs. On creation it first processes AMap's last known location, then asks AMap for
 * one high-accuracy, GPS-first fix, whose result is moved onto the handler's thread. Each location
 * turns into a city name, either from AMap or from a Baidu reverse-geocode request, and that name
 * is looked up on the app's web service with Volley. A successful lookup updates the fields and
 * the static values on F, then broadcasts them; for a fresh fix the service then stops itself.
 */
package com.valriro.zhaoshawang.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valriro.zhaoshawang.F;
import com.valriro.zhaoshawang.http.SingleRequestQueue;
import com.valriro.zhaoshawang.http.json.JsonCityID;
import com.valriro.zhaoshawang.http.json.JsonLocationBaiduMap;
import com.valriro.zhaoshawang.utils.AmapUtils;
import com.valriro.zhaoshawang.utils.CustomLog;
import com.valriro.zhaoshawang.utils.ToastUtil;

import org.json.JSONObject;

public class LocationSvc extends Service implements LocationListener {
	private static final String TAG = "LocationSvc";
	/**
	 * 地图定位服务
	 */
	private AMapLocationClient locationClient;
	/**
	 * 地图定位服务客户端参数配置
	 */
	private AMapLocationClientOption locationOption;

	/**
	 * 系统的定位服务
	 */
	private LocationManager locationManager;

	/**
	 * Tag on every Volley request here, so onDestroy can cancel all of them at once.
	 */
	public String TAG_REQUEST = "LocationService";

	/**
	 * Preset values broadcast until a city lookup succeeds; getCityID replaces all of them
	 * together.
	 */
	private String cityName = "常州市";
	private String cityID = "114";
	private String cityParentID = "10";
	private String latitude = "31.722715";
	private String longitude = "119.967986";
	private String locationInfo = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Created on the thread that builds the service, the main thread, so AMap results handled here
	 * run there whatever thread AMap calls back on.
	 */
	Handler mHandler = new Handler() {
	    public void dispatchMessage(android.os.Message msg) {
		    switch (msg.what) {
		        case 1:
		        	AMapLocation loc = (AMapLocation)msg.obj;
					locationInfo = AmapUtils.getLocationStr(loc);
					disposeAmapLoc(loc,true);
		            break;
		    }
	    }
	};
	@Override
	public void onCreate() {
		locationClient = new AMapLocationClient(this.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		initLoc();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		// Cancelling by tag stops Volley from delivering responses, so no toast, broadcast or
		// field change happens after destroy.
		SingleRequestQueue.getRequestQueue(this).cancelAll(TAG_REQUEST);
	}
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG, "Get the current position " + "\n" + location);
		// Coordinates are overwritten here before any lookup, whereas the AMap path only stores
		// them once getCityID succeeds.
		locationInfo = location.toString();
		latitude = location.getLatitude()+"";
		longitude = location.getLongitude()+"";
		getCityFromBaiduNet(latitude, longitude);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void setResultCityData(boolean isNewInfo) {
		Intent intent = new Intent();
		intent.setAction("locationValriRoAction");
		// Restricting the package keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("location", locationInfo);
		intent.putExtra("Latitude", latitude);
		intent.putExtra("Longitude", longitude);
		intent.putExtra("CityID", cityID);
		intent.putExtra("CityParentID", cityParentID);
		intent.putExtra("CityName", cityName);
		sendBroadcast(intent);
		// Only results from a fresh lookup stop the service; a cached location broadcasts and
		// keeps the service running for the live fix.
		if(isNewInfo)
			stopSelf();
	}

	/** 初始化定位*/
	public void initLoc() {
		/**初设化获取上一次定位**/
		AMapLocation location = locationClient.getLastKnownLocation();
		// Cached location is passed as not new, so it neither shows a toast nor stops the service;
		// null is ignored.
		disposeAmapLoc(location,false);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); 
		// 设置是否返回地址信息
		locationOption.setNeedAddress(true);
		// 设置是否优先返回GPS定位结果
		locationOption.setGpsFirst(true);
		// 设置为单次定位
		locationOption.setOnceLocation(true);
		//设置定位监听
		locationClient.setLocationListener(new AMapLocationListener(){
			@Override
			public void onLocationChanged(AMapLocation loc) {
				if (null != loc) {
					Message msg = mHandler.obtainMessage();
					msg.obj = loc;
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		});
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		// Listener and options are set first because startLocation uses them; with once-location
		// set, at most one fix is delivered.
		locationClient.startLocation();
	}

	/** 
	 * @Description: 处理定位结果 
	 * @param location
	 */
	public void disposeAmapLoc(AMapLocation location,boolean isNew){
		if(location!=null){
			// With no city from AMap, the Baidu reverse geocode is used instead; that path always
			// treats its result as new, even for the cached location.
			if(F.isEmpty(location.getCity()))
				getCityFromBaiduNet(location.getLatitude() + "", location.getLongitude() + "");
			else{
				getCityID(location.getCity(), location.getLatitude() + "", location.getLongitude() + "",isNew);
			}
		}
	}
	public void getCityFromBaiduNet(final String latitude, final String longitude) {
		// 使用Json方式获取接口信息
		String cityUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location="
				+ latitude + "," + longitude + "&output=json&pois=1";
		CustomLog.debug("api.map.baidu.com", cityUrl);
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				cityUrl, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JsonLocationBaiduMap loc = new JsonLocationBaiduMap(
								response);
						CustomLog.debug("api.map.baidu.com", response.toString());
						// 从网上获取城市名称
						if (loc.status == 0) {
							if (!F.isEmpty(loc.city)) {
								getCityID(loc.city, latitude, longitude,true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil
								.showText(LocationSvc.this, error.getMessage());
					}
				});
		// 5000 ms timeout with one retry; Volley grows the timeout by the multiplier, so the retry
		// waits 5000 + 5000 × 1.0 = 10000 ms, about 15 s in the worst case.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}

	public void getCityID(final String cityname, final String lat,
			final String lon, final boolean isNewInfo) {
		String method = "getCityID.php";
		Uri.Builder builder = Uri.parse("https://www.shop-service.example/webservice/".concat(method)).buildUpon();
		builder.appendQueryParameter("cityName", cityname);
		CustomLog.debug(method, builder.toString());
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET,
				builder.toString(), null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						JsonCityID cdj = new JsonCityID(response);
						CustomLog.debug("method", response.toString());
						// The server's description is toasted for new results before the code is
						// checked, so failures are shown as well.
						if(isNewInfo)
							ToastUtil.showText(LocationSvc.this, cdj.meta.desc);
						// Nothing changes unless the code is 200 and an ID is returned; otherwise
						// the defaults or earlier values remain.
						if (cdj.meta.code == 200) {
							if (!F.isEmpty(cdj.ID)) {
								cityID = cdj.ID;
								cityParentID = cdj.parentID;
								latitude = lat;
								longitude = lon;
								cityName = cityname;
								
								// F's static fields are set before the broadcast, so receivers
								// that read F instead of the extras see the same values.
								F.mLatitude = latitude;
								F.mLongitude = longitude;
								F.mCity = cityName;
								F.mCityID = cityID;
								F.mCityParentID = cityParentID;
								setResultCityData(isNewInfo);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil
								.showText(LocationSvc.this, error.getMessage());
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		jsonObjRequest.setTag(TAG_REQUEST);
		SingleRequestQueue.getRequestQueue(this).add(jsonObjRequest);
	}
}
