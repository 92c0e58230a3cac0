/*
 * Gathers live weather data for one station and reports each part to a Listener. The constructor
 * requests the stat time segments; when they arrive, the first segment is selected, and that
 * triggers the live-stat request. loadData, which needs station_num set first, sends four
 * independent requests: the current observation through LZWebService, and the temperature,
 * humidity and rain series through DataCache. Each reply is parsed into Data or into a
 * NameValueEntry array held in a field, and then the matching listener method fires. The
 * web-service replies arrive as Message bundles that carry a "result" JSON string.
 */
package com.beltavel.lzweather.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleStationLiveData {

    private String station_num;
    private Data data = new Data();
    private Listener listener;

    /**
     * Each array starts empty and is only ever replaced by another array, so the getters never
     * return null.
     */
    private NameValueEntry[] temperature = new NameValueEntry[0];
    private NameValueEntry[] humdity = new NameValueEntry[0];
    private NameValueEntry[] rain = new NameValueEntry[0];
    private NameValueEntry[] statimeseg = new NameValueEntry[0];
    private NameValueEntry[] stalive = new NameValueEntry[0];

    /**
     * Index into statimeseg. Any value outside its bounds makes getStatime and getStaTime return
     * null.
     */
    private int mStaTime = 0;

    public SingleStationLiveData(Listener l) {
        setListener(l);
        loadLiveTimeSeg();
    }

    public void setStationNum(String station_num) {
        this.station_num = station_num;
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    /**
     * Each of the four results is reported through its own listener method, so callers should not
     * rely on one combined update.
     */
    public void loadData() {
        loadNorml();
        loadTemperature();
        loadHumidity();
        loadRain();
    }

    private void loadLiveTimeSeg() {
        LZWebService.getLiveStatTimeSegment(new LSTSHandler(this));
    }

    private void loadNorml() {
        LZWebService.getLive(station_num, new SDHandler(this));
    }

    private void loadTemperature() {
        DataCache.request(DataCache.category.temperature, station_num, "1", true, new RequestQueue.CacheDataListener() {
            @Override
            public void OnDataFetched(LZDataSet dataSet) {
                setTemperatureData(dataSet);
            }
        });
    }

    private void loadHumidity() {
        DataCache.request(DataCache.category.humidity, station_num, "1", true, new RequestQueue.CacheDataListener() {
            @Override
            public void OnDataFetched(LZDataSet dataSet) {
                setHumidity(dataSet);
            }
        });
    }

    private void loadRain() {
        DataCache.request(DataCache.category.rain, station_num, "2", true, new RequestQueue.CacheDataListener() {
            @Override
            public void OnDataFetched(LZDataSet dataSet) {
                setRain(dataSet);
            }
        });
    }

    /**
     * Sends no request while no valid segment is selected, for example before the segment list has
     * arrived. It uses whatever station_num is set at that moment.
     */
    private void loadLiveStat() {
        String ctime = getStaTime();
        if (ctime == null) return;
        LZWebService.getLiveStat(station_num, ctime, new LSHandler(this));
    }

    private void setStaData(LZDataSet dataSet) {
        if (dataSet == null) return ;

        Map<String, Integer> head = dataSet.getHead();
        Map output = dataSet.getOutput();

        String[][] rows = dataSet.getRows();
        // Only the first row is used. An empty reply keeps the previous Data and fires no
        // callback.
        if (rows.length < 1) return ;

        String[] row = rows[0];
        String img_url = (String) output.get("ImgUrl");
        String img_ext = (String) output.get("ImgExt");
        // The icon URL is ImgUrl + "3x/" + the encoded icon file + ImgExt; for example "img/",
        // "01" and ".png" give "img/3x/01.png".
        img_url += "3x/";

        String station_name = row[head.get("站名")];
        data.live_time = row[head.get("时次")];
        data.temperature = row[head.get("温度")] + "°";
        // Direction and speed are joined with no separator.
        data.wind = row[head.get("风向")] + row[head.get("风速")];
        data.humidity = row[head.get("湿度")] + "%";
        data.rain = row[head.get("降水")];
        data.polution = row[head.get("污染")];
        data.visibility = row[head.get("能见度")];
        // If encoding fails, weather_icon keeps its previous value, but the listener is still
        // notified.
        try {
            data.weather_icon = img_url + URLEncoder.encode(row[head.get("图标文件")], "UTF-8") + img_ext;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (this.listener != null) listener.onStaDataChanged(this);
    }

    public NameValueEntry[] getStaTimeSeg() {
        return statimeseg;
    }

    public NameValueEntry getStatime() {
        if (mStaTime >= 0 && mStaTime < statimeseg.length) return statimeseg[mStaTime];
        return null;
    }

    /**
     * Stores the index without a range check; loadLiveStat then skips the request if the index is
     * out of range.
     */
    public void setStaTime(int stime) {
        mStaTime = stime;
        loadLiveStat();
    }

    /**
     * Returns the segment's value, which is sent as the time parameter. getStatime above returns
     * the whole entry for display.
     */
    private String getStaTime() {
        if (mStaTime >= 0 && mStaTime < statimeseg.length) return statimeseg[mStaTime].value;
        return null;
    }

    /**
     * There is no null check here because LSTSHandler calls this only with a non-null dataset.
     */
    private void setStaTmSegData(LZDataSet dataSet) {
        String[][] rows = dataSet.getRows();
        Map<String, Integer> head = dataSet.getHead();

        statimeseg = new NameValueEntry[rows.length];
        for (int i = 0; i < rows.length; ++i) {
            String[] row = rows[i];
            String name = row[head.get("显示名称")];
            String value = row[head.get("值")];
            statimeseg[i] = NameValueEntry.make(name, value);
        }

        // Selecting the first segment starts the live-stat load. An empty reply leaves no
        // selection, so getStatime returns null.
        if (statimeseg.length > 0) setStaTime(0);
        Global.debugLog("SingleStationLiveData", String.format("%d", statimeseg.length));
    }

    private void setTemperatureData(LZDataSet dataSet) {
        if (dataSet == null) return ;

        Map<String, Integer> head = dataSet.getHead();

        String[][] rows = dataSet.getRows();

        if (rows.length == 0) return ;

        DecimalFormat df = Global.getDecimalFormat();

        temperature = new NameValueEntry[rows.length];
        // A literal "null" value becomes "0". Any other value is parsed as a double and formatted
        // with the shared format, and non-numeric text throws NumberFormatException. Zero rows
        // keep the previous array and fire no callback.
        for (int i = 0; i < rows.length; ++i) {
            String temp = rows[i][head.get("值")];
            temperature[i] = new NameValueEntry();
            temperature[i].name = rows[i][head.get("时次")];
            if ("null".equals(temp)) temperature[i].value = "0";
            else temperature[i].value = df.format(Double.valueOf(temp));
        }

        if (listener != null) listener.onTemperatureDataChanged(this);
    }

    private void setHumidity(LZDataSet dataSet) {
        if (dataSet == null) return ;

        Map<String, Integer> head = dataSet.getHead();

        String[][] rows = dataSet.getRows();

        if (rows.length == 0) return ;

        DecimalFormat df = Global.getDecimalFormat();

        humdity = new NameValueEntry[rows.length];
        // Same conversion as for temperature, stored in humdity.
        for (int i = 0; i < rows.length; ++i) {
            String temp = rows[i][head.get("值")];
            humdity[i] = new NameValueEntry();
            humdity[i].name = rows[i][head.get("时次")];
            if ("null".equals(temp)) humdity[i].value = "0";
            else humdity[i].value = df.format(Double.valueOf(temp));
        }

        if (listener != null) listener.onHumidityDataChanged(this);
    }

    private void setRain(LZDataSet dataSet) {
        if (dataSet == null) return ;

        Map<String, Integer> head = dataSet.getHead();

        String[][] rows = dataSet.getRows();

        if (rows.length == 0) return ;

        DecimalFormat df = Global.getDecimalFormat();

        rain = new NameValueEntry[rows.length];
        // Same conversion as for temperature, using the rain series.
        for (int i = 0; i < rows.length; ++i) {
            String temp = rows[i][head.get("值")];
            rain[i] = new NameValueEntry();
            rain[i].name = rows[i][head.get("时次")];
            if ("null".equals(temp)) rain[i].value = "0";
            else rain[i].value = df.format(Double.valueOf(temp));
        }

        if (listener != null) listener.onRainDataChanged(this);
    }

    private void setLiveStaData(LZDataSet dataSet) {
        if (dataSet == null) return ;

        Map<String, Integer> head = dataSet.getHead();

        String[][] rows = dataSet.getRows();

        // Unlike the series setters, this replaces the array and fires the callback even for zero
        // rows, which clears earlier values.
        stalive = new NameValueEntry[rows.length];
        int id_yslb = head.get("要素名称");
        int id_yszj = head.get("要素值");
        for (int i = 0; i < rows.length; ++i) {
            String[] row = rows[i];
            String name = row[id_yslb];
            String value = row[id_yszj];
            stalive[i] = NameValueEntry.make(name, value);
        }

        if (listener != null) listener.onLiveStatDataChanged(this);
    }

    public Data getData() { return data; }

    public NameValueEntry[] getTemperature() {
        return temperature;
    }

    public NameValueEntry[] getHumdity() { return humdity; }

    public NameValueEntry[] getRain() {
        return rain;
    }

    public NameValueEntry[] getStaLive() {
        return stalive;
    }

    /**
     * Display-ready strings for the current observation. temperature ends in "°" and humidity ends
     * in "%".
     */
    public static class Data {
        public String temperature;
        public String humidity;
        public String wind;
        public String rain;
        public String live_time;
        public String polution;
        public String visibility;
        public String weather_icon;
    }

    public interface Listener {
        void onStaDataChanged(SingleStationLiveData stationLiveData);
        void onTemperatureDataChanged(SingleStationLiveData stationLiveData);
        void onHumidityDataChanged(SingleStationLiveData stationLiveData);
        void onRainDataChanged(SingleStationLiveData stationLiveData);
        void onLiveStatDataChanged(SingleStationLiveData stationLiveData);
    }


    /**
     * Delivers the current-observation reply to setStaData. The static nested class holds the
     * owner through an explicit field.
     */
    private static class SDHandler extends Handler {
        private SingleStationLiveData ssd;

        public SDHandler(SingleStationLiveData data) {
            this.ssd = data;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();

            String result = bundle.getString("result");

            JSONObject jsonObject = null;

            try {
                // If the reply is not valid JSON, jsonObject stays null and is still passed to
                // LZDataSet.parse; only a non-null result is applied.
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LZDataSet dataSet = LZDataSet.parse(jsonObject);
            if (dataSet != null) ssd.setStaData(dataSet);
        }
    }

    /**
     * Delivers the time-segment reply to setStaTmSegData, using the same parsing steps as
     * SDHandler.
     */
    private static class LSTSHandler extends Handler {
        private SingleStationLiveData ssd;

        public LSTSHandler(SingleStationLiveData data) {
            this.ssd = data;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();

            String result = bundle.getString("result");

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LZDataSet dataSet = LZDataSet.parse(jsonObject);
            if (dataSet != null) ssd.setStaTmSegData(dataSet);
        }
    }

    /**
     * Delivers the live-stat reply to setLiveStaData, using the same parsing steps as SDHandler.
     */
    private static class LSHandler extends Handler {
        private SingleStationLiveData ssd;

        public LSHandler(SingleStationLiveData data) {
            this.ssd = data;
        }

        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();

            String result = bundle.getString("result");

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LZDataSet dataSet = LZDataSet.parse(jsonObject);
            if (dataSet != null) ssd.setLiveStaData(dataSet);
        }
    }


}
