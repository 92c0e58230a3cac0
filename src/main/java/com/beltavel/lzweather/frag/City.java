/*
 * Shows weather for the device's current position. Each onStart starts the AMap location client.
 * The first fix that carries a non-empty address stops the client and sends five web-service
 * requests, and their callbacks fill and reveal the page's sections. locatePosition hides those
 * sections first, so a section shows again only after its callback has parsed its response. The
 * inflated root view and the location client are kept in fields and reused when the fragment's
 * view is created again. page_changed is set by a broadcast and read by onStart to choose between
 * loadData and refresh, and both of them call locatePosition.
 */
package com.beltavel.lzweather.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DataCache;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.view.AirQualityView;
import com.beltavel.lzweather.view.GridBox;
import com.beltavel.lzweather.view.ImageHeadView;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.LifeIndexView;
import com.beltavel.lzweather.view.StringHeadView;
import com.beltavel.lzweather.view.WarningView2;
import com.beltavel.lzweather.view.WeatherChartView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class City extends Fragment implements AMapLocationListener {

    /**
     * Inflated once and kept across onCreateView calls, so the child-view fields filled by
     * getControls stay bound to the same views when the fragment's view is created again.
     */
    private View rootView;
    private L2NavBar nb_top;
    private ImageView iv_bg;
    /**
     * Decoded in onStart and recycled in onStop, so it can only be used between those two calls.
     */
    private Bitmap bg_bitmap;
    private ImageButton ib_city;
    private ImageButton ib_refresh;
    private TextView tv_address;
    private ImageView iv_weather;
    private TextView tv_temperature;
    private TextView tv_air_quality;
    private TextView tv_rain;
    private TextView tv_wind;
    private TextView tv_humidity;
    private TextView tv_visibility;
    private StringHeadView shv_week_day_7d;
    private StringHeadView shv_weather_name_01_7d;
    private StringHeadView shv_weather_name_02_7d;
    private ImageHeadView ihv_top_7d;
    private StringHeadView shv_day_7d;
    private ImageHeadView ihv_bottom_7d;
    private WeatherChartView wcv_temp_7d;
    private GridBox gb_life_index;
    private LinearLayout ll_warning;

    private LinearLayout ll_home_normal;
    private LinearLayout ll_home_24h_forcast;
    private LinearLayout ll_home_7day_forcast;
    private LinearLayout ll_home_air_quality;
    private LinearLayout ll_home_life_index;
    private TextView tv_report_time;
    private TextView tv_weekday;
    private ImageHeadView ihv_bottom_24h;
    private WeatherChartView wcv_temp_24h;
    private StringHeadView shv_day_24h;

    private TextView tv_aq_day1;
    private AirQualityView aqv_day1;
    private TextView tv_aq_day2;
    private AirQualityView aqv_day2;
    private TextView tv_aq_day3;
    private AirQualityView aqv_day3;
    private LinearLayout ll_air_quality;
    private TextView tv_aq_title;

    //定位
    private AMapLocationClient locationClient = null;
    //声明locationOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Last fix passed to onLocationChanged. It may be null or carry a nonzero error code, and only
     * the error-free branch reads from it.
     */
    private AMapLocation location;

    /**
     * Starts true so the first onStart takes the loadData path. The CITY_SELECTION_CHANGED
     * receiver sets it again, and onStart clears it.
     */
    private boolean page_changed = true;

    public City()
    {
    }

    /**
     * Only raises the page_changed flag; the reload itself waits until the next onStart reads the
     * flag.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Global.debugLog("abc", "CITY_SELECTION_CHANGED received");
            page_changed = true;
        }
    };

    /**
     * Only logs the broadcast. The page gets its data from the callbacks passed to the web service
     * in fetchHomedata.
     */
    private BroadcastReceiver data_listener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Global.debugLog("abc", "CITY_DATA_FETCHED received");
        }
    };


    /**
     * Runs each time the fragment's view is built, which can happen several times for one fragment
     * instance. The cached rootView lets the later calls skip inflation and setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A non-null rootView means an earlier call already inflated and wired the layout.
        boolean create = (rootView == null);
        if (create)
            rootView = inflater.inflate(R.layout.frag_city, container, false);
        else
        {
            // A reused view may still be attached to its old container, and a ViewGroup refuses a
            // child that already has a parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // Control lookup and listener setup run only after a fresh inflation, because a reused
        // view already has its fields and listeners.
        if (create) {
            getControls(rootView);
            init();
        }

        // The receivers are registered on the host activity, and onDestroy unregisters them from
        // that same activity.
        Activity a = getActivity();
        a.registerReceiver(receiver, new IntentFilter("CITY_SELECTION_CHANGED"));
        a.registerReceiver(data_listener, new IntentFilter("CITY_DATA_FETCHED"));

        return rootView;
    }

    // 得到所有的控件
    private void getControls(View parent_view) {
        // Stores the child views that the click handlers and data callbacks write to. It must run
        // before init and before any callback, because those use the fields without null checks.
        View p = parent_view;
        nb_top = (L2NavBar)p.findViewById(R.id.nb_top);

        iv_bg = (ImageView) p.findViewById(R.id.iv_bg);

        ib_refresh = (ImageButton)p.findViewById(R.id.ib_refresh);
        // Refresh only restarts location; the data is fetched again once a fix with an address
        // arrives.
        ib_refresh.setOnClickListener(new OnRefreshClick());

        ll_warning = (LinearLayout)p.findViewById(R.id.ll_warning);

        tv_address = (TextView) p.findViewById(R.id.tv_address);

        iv_weather = (ImageView) p.findViewById(R.id.iv_weather);
        tv_report_time = (TextView) p.findViewById(R.id.tv_report_time);
        tv_weekday = (TextView) p.findViewById(R.id.tv_weekday);
        tv_temperature = (TextView) p.findViewById(R.id.tv_temperature);
        tv_air_quality = (TextView) p.findViewById(R.id.tv_air_quality);
        tv_rain = (TextView) p.findViewById(R.id.tv_rain);
        tv_wind = (TextView) p.findViewById(R.id.tv_wind);
        tv_humidity = (TextView) p.findViewById(R.id.tv_humidity);
        tv_visibility = (TextView) p.findViewById(R.id.tv_visibility);

        shv_week_day_7d = (StringHeadView)p.findViewById(R.id.shv_week_day_7d);
        shv_weather_name_01_7d = (StringHeadView)p.findViewById(R.id.shv_weather_name_01_7d);
        shv_weather_name_02_7d = (StringHeadView)p.findViewById(R.id.shv_weather_name_02_7d);
        ihv_top_7d = (ImageHeadView)p.findViewById(R.id.ihv_top_7d);
        shv_day_7d = (StringHeadView)p.findViewById(R.id.shv_day_7d);
        ihv_bottom_7d = (ImageHeadView)p.findViewById(R.id.ihv_bottom_7d);
        wcv_temp_7d = (WeatherChartView)p.findViewById(R.id.wcv_temp_7d);
        ihv_bottom_24h = (ImageHeadView)p.findViewById(R.id.ihv_bottom_24h);
        wcv_temp_24h = (WeatherChartView)p.findViewById(R.id.wcv_temp_24h);
        shv_day_24h = (StringHeadView)p.findViewById(R.id.shv_day_24h);

        tv_aq_title = (TextView) p.findViewById(R.id.tv_aq_title);

        tv_aq_day1 = (TextView) p.findViewById(R.id.tv_aq_day1);
        aqv_day1 = (AirQualityView) p.findViewById(R.id.aqv_day1);

        tv_aq_day2 = (TextView) p.findViewById(R.id.tv_aq_day2);
        aqv_day2 = (AirQualityView) p.findViewById(R.id.aqv_day2);

        tv_aq_day3 = (TextView) p.findViewById(R.id.tv_aq_day3);
        aqv_day3 = (AirQualityView) p.findViewById(R.id.aqv_day3);

        ll_air_quality = (LinearLayout) p.findViewById(R.id.ll_air_quality);

        ll_air_quality = (LinearLayout) p.findViewById(R.id.ll_air_quality);


        ll_home_normal = (LinearLayout) p.findViewById(R.id.ll_home_normal);
        ll_home_24h_forcast = (LinearLayout) p.findViewById(R.id.ll_home_24h_forcast);
        ll_home_7day_forcast = (LinearLayout) p.findViewById(R.id.ll_home_7day_forcast);
        ll_home_air_quality = (LinearLayout) p.findViewById(R.id.ll_home_air_quality);
        ll_home_life_index = (LinearLayout) p.findViewById(R.id.ll_home_life_index);

        gb_life_index = (GridBox)p.findViewById(R.id.gb_life_index);
    }

    /**
     * Wires the nav bar: the left button hands the activity to Global.doUserOp, and the right
     * button starts a new location request.
     */
    private void init() {
        nb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                do_user_op();
            }
        });
        nb_top.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                do_locate();
            }
        });
    }

    private final class OnLocationClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
        }
    }

    private final class OnRefreshClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            refresh();
        }
    }

    private final class OnCityClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
        }
    }

    private final class OnSettingClick implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
        }
    }

    private void do_user_op()
    {
        Global.doUserOp(getActivity());
    }

    private void do_locate()
    {
        locatePosition();
    }

    /**
     * Decodes the background on every start, because onStop recycles it. It then starts locating
     * through loadData or refresh, depending on page_changed.
     */
    @Override
    public void onStart() {
        super.onStart();

        bg_bitmap = Global.readBitMap(getActivity(), R.drawable.city_bg_2x);
        // Sets the bitmap's density to xhdpi, so drawing code scales it as an xhdpi image instead
        // of using the density it was decoded with.
        bg_bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
        iv_bg.setImageBitmap(bg_bitmap);

        if (page_changed)
        {
            // Cleared before loading, so a later onStart with no new selection broadcast takes the
            // refresh path.
            page_changed = false;
            loadData();
        }
        else
            refresh();
    }

    /**
     * Stops location updates and frees the background image. onStart rebuilds both, so a
     * stop/start pair leaves the page as before.
     */
    @Override
    public void onStop()
    {
        // onStart locates again.
        if (locationClient != null)
            locationClient.stopLocation();
        // The ImageView lets go of the bitmap before it is recycled, so the view is not left
        // drawing a recycled bitmap.
        iv_bg.setImageBitmap(null);
        bg_bitmap.recycle();
        System.gc();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the two registerReceiver calls made in onCreateView on the same activity.
        getActivity().unregisterReceiver(receiver);
        getActivity().unregisterReceiver(data_listener);
        super.onDestroy();
    }

    /**
     * Same effect as loadData: restarting location is what reloads the whole page.
     */
    private void refresh() {
        locatePosition();
    }

    private void loadData() {
        locatePosition();
    }

    /**
     * Hides the data sections while a new position is pending. Each data callback makes its own
     * section visible again, so a request that fails leaves its section hidden. Only visibility
     * changes here, and the old text and images stay in the views.
     */
    private void clear()
    {
        ll_air_quality.setVisibility(View.INVISIBLE);

        ll_home_normal.setVisibility(View.INVISIBLE);
        ll_home_24h_forcast.setVisibility(View.INVISIBLE);
        ll_home_7day_forcast.setVisibility(View.INVISIBLE);
        ll_home_air_quality.setVisibility(View.INVISIBLE);
        ll_home_life_index.setVisibility(View.INVISIBLE);
    }

    /**
     * Creates the location client on the first call, with this fragment as its listener. Every
     * call clears the page and starts the client, and repeat calls reuse the same client and
     * options.
     */
    private void locatePosition()
    {
        clear();

        tv_address.setText("正在定位...");

        // The client and its options are built once and kept in fields, so later calls only
        // restart the existing client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getContext());
            locationOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Address lookup is needed because onLocationChanged shows the address and sends it,
            // together with its province, city and district parts, as request parameters.
            locationOption.setNeedAddress(true);
            locationOption.setHttpTimeOut(30000);
            // Requests a fix every 1000 ms until onLocationChanged or onStop stops the client.
            locationOption.setInterval(1000);
            //设置是否开启缓存
            locationOption.setLocationCacheEnable(false);
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);

            //设置定位监听
            locationClient.setLocationListener(this);
        }
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Called by the client for each fix while it runs. A null fix or one with an error shows a
     * message and leaves the client running, so another attempt follows at the configured
     * interval.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        this.location = location;

        if (location == null) {
            tv_address.setText("无法定位");
        }
        else if (location.getErrorCode() != 0) {
            // Every nonzero error code gets this same permission message, whatever the code's
            // actual meaning.
            tv_address.setText("无法定位，请授予定位权限");
        }
        else {
            String addr = this.location.getAddress();
            // An empty address keeps the client running so the next fix retries. Only a fix with
            // an address stops the client and fetches data, so one located position triggers a
            // single round of requests.
            if (addr.length() > 0) {
                tv_address.setText(addr);
                locationClient.stopLocation();

                // Locale.US keeps the decimal separator a dot whatever the device locale, and %f
                // writes six decimals, e.g. a longitude of 103.8 is sent as "103.800000".
                fetchHomedata(this.location.getProvince(), this.location.getCity(), this.location.getDistrict(),
                        addr, String.format(Locale.US, "%f", location.getLongitude()), String.format(Locale.US, "%f", location.getLatitude())
                );
            }

            Global.debugLog("City.java", this.location.getAddress());
            return;
        }
    }

    /**
     * Sends five requests. The home page, live, hourly and air-quality-forecast requests share one
     * parameter map, and the pollution request takes none. Each callback writes only its own
     * views, so no callback relies on another's data.
     */
    private void fetchHomedata(String province, String city, String county, String address, String lon, String lat)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("province", province);
        params.put("city", city);
        params.put("county", county);
        params.put("address", address);
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("station_num", "");
        params.put("mobile", "");
        params.put("client_type", "android");
        // Global.person_info must already be set, because getName is called on it directly when
        // building the map.
        params.put("user_nick", Global.person_info.getName());
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("from", "app-lztq");

        // The home page response is tagged with its own DataCache category, and the other four
        // requests all use category other.
        LZWebService.getHomepageData(params, DataCache.DataHandler.make(
                new DataCache.DataListener(DataCache.category.home_page, "", "", "") {
            @Override
            public void onDataFetched(JSONObject data) {

                useHomeData(data);
            }
        }));

        // The second argument names the API. The same map is passed to the live, hourly and
        // air-quality requests, so a change to it affects all three.
        LZWebService.getGsqxCityData(params, "API_HP_Live", DataCache.DataHandler.make(
                new DataCache.DataListener(DataCache.category.other, "", "", "") {
                    @Override
                    public void onDataFetched(JSONObject data) {

                        useCityLiveData(data);
                    }
                }));

        LZWebService.getGsqxCityData(params, "API_HP_ForcastHour", DataCache.DataHandler.make(
                new DataCache.DataListener(DataCache.category.other, "", "", "") {
                    @Override
                    public void onDataFetched(JSONObject data) {

                        useCityForcastHourData(data);
                    }
                }));

        LZWebService.getGsqxCityData(params, "API_HP_AirQualityForecast", DataCache.DataHandler.make(
                new DataCache.DataListener(DataCache.category.other, "", "", "") {
                    @Override
                    public void onDataFetched(JSONObject data) {

                        useCityAQFData(data);
                    }
                }));

        LZWebService.getCityPolutionData(DataCache.DataHandler.make(
                new DataCache.DataListener(DataCache.category.other, "", "", "") {
                    @Override
                    public void onDataFetched(JSONObject data) {

                        useCityPolutionData(data);
                    }
                }));
    }

    /**
     * Accepts only responses whose code is 1. Every field is read before any view is written, so a
     * missing key throws before the block is touched, and the block stays hidden.
     */
    private void useCityLiveData(JSONObject data)
    {
        if (data == null)
            return;

        try {
            if (1 != data.getInt("code"))
                return;

            data = data.getJSONObject("data");

            String report_time = data.getString("时次");
            String weekday = data.getString("星期");
            String weather = data.getString("天气现象");
            String icon = data.getString("天气现象图标");
            String temperature = data.getString("温度");
            String rain = data.getString("降水");
            String wind = data.getString("风");
            String humidity = data.getString("湿度");
            String visibility = data.getString("能见度");
            String aqi = data.getString("空气质量AQI");
            String aqi_level = data.getString("空气质量等级");

            tv_report_time.setText(report_time);
            tv_weekday.setText(weekday);
            tv_temperature.setText(temperature);
            // AQI value and level share one label, separated by a space, e.g. value 75 shows as
            // "75" followed by the level text.
            tv_air_quality.setText(aqi + " " + aqi_level);
            tv_rain.setText(rain);
            tv_wind.setText(wind);
            tv_humidity.setText(humidity);
            tv_visibility.setText(visibility);

            iv_weather.setImageDrawable(Global.urlToImage(icon));

            ll_home_normal.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {

        }

        Global.debugLog("City.java", data.toString());
    }

    /**
     * Builds parallel arrays with one entry per hourly element and joins them with commas into the
     * series strings that the header, icon and chart views take.
     */
    private void useCityForcastHourData(JSONObject data)
    {
        if (data == null)
            return;

        try {
            if (1 != data.getInt("code"))
                return;

            JSONArray ja = data.getJSONArray("data");
            String[] temperature = new String[ja.length()];
            String[] time = new String[ja.length()];
            String[] temperature2 = new String[ja.length()];
            String[] weather_icon = new String[ja.length()];
            String[] text1 = new String[ja.length()];
            String[] text2 = new String[ja.length()];

            for (int i = 0; i < ja.length(); ++i) {
                // A null element becomes empty strings in every array, so the time, icon and
                // temperature series stay aligned position by position.
                if (!ja.isNull(i)) {
                    JSONObject jo = ja.getJSONObject(i);

                    String c = jo.getString("时次");
                    String t = jo.getString("温度");

                    // Each chart entry joins the temperature, the time and the temperature with a
                    // degree sign using '|', e.g. temperature 12 at time 08 gives "12|08|12°".
                    temperature[i] = String.format("%s|%s|%s°", t, c, t);
                    time[i] = c;
                    temperature2[i] = "";
                    weather_icon[i] = Global.urlToImageName(jo.getString("天气现象图标"));
                    text1[i] = "";
                    text2[i] = "";
                } else {
                    temperature[i] = "";
                    time[i] = "";
                    temperature2[i] = "";
                    weather_icon[i] = "";
                    text1[i] = "";
                    text2[i] = "";
                }
            }

            String times = Global.joinString(time, ",");
            String temperatures = Global.joinString(temperature, ",");
            String weather_icons = Global.joinString(weather_icon, ",");

            shv_day_24h.setStrings(times);
            ihv_bottom_24h.setImages(weather_icons);
            wcv_temp_24h.set_serie(temperatures);

            // 每屏显示7个时次
            if (temperature.length > 0) {
                // Sizes the header so that seven hours fill one screen width, e.g. on a 1080-pixel
                // display w is about 154.29, and 24 entries give a width of 3702 pixels after
                // truncation.
                float w = Global.getDisplayMetrics().widthPixels / 7.0f;
                shv_day_24h.getLayoutParams().width = (int) (w * temperature.length);
            } else
                shv_day_24h.getLayoutParams().width = 0;

            // The parent is asked to lay out again, so the new header width takes effect.
            shv_day_24h.getParent().requestLayout();

            ll_home_24h_forcast.setVisibility(View.VISIBLE);
         }
        catch (Exception ex)
        {

        }
    }

    /**
     * Fills three day cards from the first three data elements. A shorter array makes
     * getJSONObject throw, and any cards already written keep their values while the section stays
     * hidden.
     */
    private void useCityAQFData(JSONObject data)
    {
        if (data == null)
            return;

        try {
            if (1 != data.getInt("code"))
                return;

            JSONArray ja = data.getJSONArray("data");

            // The loop bound of three matches these three card views and the three date labels.
            AirQualityView[] aqv = { aqv_day1, aqv_day2, aqv_day3};
            TextView[] tx = { tv_aq_day1, tv_aq_day2, tv_aq_day3};

            for (int i = 0; i < 3; ++i) {
                JSONObject jo = ja.getJSONObject(i);

                String time_date = jo.getString("time_date");
                String aqi_val = jo.getString("aqi_val");
                String aqi_txt = jo.getString("aqi_txt");
                String primary_pollutant = jo.getString("primary_pollutant");
                String grade_color_1 = jo.getString("grade_color_1");
                String grade_color_2 = jo.getString("grade_color_2");

                AirQualityView v = aqv[i];
                v.setTextTop(aqi_val);
                v.setTextMiddle(aqi_txt);
                v.setTextBottom(primary_pollutant);
                // Global.str2color turns the two grade-colour strings into the card's two colours.
                v.setColor1(Global.str2color(grade_color_1));
                v.setColor2(Global.str2color(grade_color_2));

                tx[i].setText(time_date);
            }

            ll_air_quality.setVisibility(View.VISIBLE);
            ll_home_air_quality.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Sets the air-quality title from the diffusion forecast text. It reveals the same two
     * sections as useCityAQFData, so either response on its own makes the air-quality block
     * visible.
     */
    private void useCityPolutionData(JSONObject data)
    {
        if (data == null)
            return;

        try {
            if (1 != data.getInt("code"))
                return;

            data = data.getJSONObject("data");
            String s = data.getString("空气污染扩散条件预报");

            if (s != null)
                tv_aq_title.setText(s);

            ll_air_quality.setVisibility(View.VISIBLE);
            ll_home_air_quality.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Fills the multi-day forecast, then the life-index grid, then the warning list. An exception
     * at any step is printed and skips every later step, e.g. a malformed life-index entry leaves
     * the warning list as it was.
     */
    private void useHomeData(JSONObject data)
    {
        try {
            Global.debugLog("City.java", data.toString(1));

            JSONArray ja = data.getJSONArray("逐24小时预报");
            String[] temperature = new String[ja.length()];
            String[] time = new String[ja.length()];
            String[] weekday = new String[ja.length()];
            String[] text1 = new String[ja.length()];
            String[] text2 = new String[ja.length()];
            String[] icon1 = new String[ja.length()];
            String[] icon2 = new String[ja.length()];

            for (int i = 0; i < ja.length(); ++i) {
                JSONObject jo = ja.getJSONObject(i);

                String max_temp = jo.getString("最高温度");
                String min_temp = jo.getString("最低温度");
                String date = jo.getString("日期");
                String week_day = jo.getString("星期");
                String weather1 = jo.getString("天气现象1");
                String weather2 = jo.getString("天气现象2");
                String weather_icon1 = jo.getString("天气现象1图标");
                String weather_icon2 = jo.getString("天气现象2图标");

                // Each chart entry is the range, the date and the range with degree signs, joined
                // by '|', e.g. min 3 and max 12 on date 05 give "3~12|05|3°~12°".
                temperature[i] = String.format("%s~%s|%s|%s°~%s°",
                        min_temp, max_temp, date, min_temp, max_temp);
                time[i] = date;
                weekday[i] = week_day;
                text1[i] = weather1;
                text2[i] = weather2;
                icon1[i] = Global.urlToImageName(weather_icon1);
                icon2[i] = Global.urlToImageName(weather_icon2);
            }

            String temperatures = Global.joinString(temperature, ",");
            String times = Global.joinString(time, ",");
            String weekdays = Global.joinString(weekday, ",");
            String weather_names1 = Global.joinString(text1, ",");
            String weather_names2 = Global.joinString(text2, ",");
            String icons1 = Global.joinString(icon1, ",");
            String icons2 = Global.joinString(icon2, ",");

            wcv_temp_7d.set_serie(temperatures);
            shv_day_7d.setStrings(times);
            shv_week_day_7d.setStrings(weekdays);
            shv_weather_name_01_7d.setStrings(weather_names1);
            shv_weather_name_02_7d.setStrings(weather_names2);
            ihv_top_7d.setImages(icons1);
            ihv_bottom_7d.setImages(icons2);

            ll_home_7day_forcast.setVisibility(View.VISIBLE);

            // The old index views are removed first, so a new fetch replaces the grid instead of
            // adding to it.
            gb_life_index.removeAllViews();

            // 指数等级按最大等级折算为5级
            JSONArray l_ja = data.getJSONArray("生活指数");
            for (int i = 0; i < l_ja.length(); ++i) {
                JSONObject jo = l_ja.getJSONObject(i);

                String l_name = jo.getString("指数名称");
                String l_max = jo.getString("最大等级");
                String l_rank = jo.getString("指数等级");
                String l_suggestion = jo.getString("生活建议");
                String l_icon = jo.getString("指数图标");

                // The scaled value is truncated toward zero, e.g. rank 2 with maximum 3 gives 3.33
                // and so rank 3. A maximum of 0 gives infinity or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0. Non-numeric text throws NumberFormatException.
                float f = Float.parseFloat(l_rank) * 5.0f / Float.parseFloat(l_max);
                int rank = (int)f;

                LifeIndexView v = new LifeIndexView(getContext());
                v.setText(l_name);
                v.setIcon(Global.urlToImage(l_icon));
                v.setRank(rank);

                gb_life_index.addView(v);
            }

            ll_home_life_index.setVisibility(View.VISIBLE);

            // Warnings are rebuilt from scratch each time. Each one is sized to its content, with
            // 10dp left and right margins and 5dp top and bottom margins.
            ll_warning.removeAllViews();
            JSONArray w_ja = data.getJSONArray("预警信号");
            for (int i = 0; i < w_ja.length(); ++i) {
                JSONObject jo = w_ja.getJSONObject(i);

                String w_lvl = jo.getString("等级");
                String w_type = jo.getString("种类");
                String w_icon = jo.getString("图标");

                WarningView2 v = new WarningView2(getContext());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int l = Global.dp2px(10);
                int tb = Global.dp2px(5);
                p.setMargins(l, tb, l, tb);
                v.setLayoutParams(p);

                v.setText(String.format("%s(%s)", w_type, w_lvl));

                ll_warning.addView(v);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
