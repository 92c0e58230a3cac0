/*
 * Serves server data sets by category, ID and extra parameter through a file cache, and fans each
 * result out to every listener waiting on the same key. request queues the caller and reads the
 * category folder's JSON file. A copy younger than one minute goes to the whole queue, which is
 * then dropped. An older copy goes to this caller at once, and a fetch follows unless one for the
 * key is already pending. The fetch method is found by reflection as "fetch_" plus the category's
 * cache name, and it passes LZWebService a DataHandler. That handler's DataListener saves the JSON
 * with a write stamp, notifies the queue and removes it. The queue map and request counter are
 * static and shared by all callers.
 */
package com.beltavel.lzweather.data;

import android.os.Handler;
import android.os.Message;

import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCache {

    /**
     * 1000 * 60 * 1 = 60000 ms, one minute, the age beyond which data_expire treats a cached file
     * as stale.
     */
    private static int write_time_expire_interval = 1000 * 60 * 1;
    private static String write_time_format = "yyyy-MM-dd HH:mm:ss";
    /**
     * Key written into each saved JSON object holding its save time, which data_expire reads back.
     */
    private static String write_time_key = "_write_time_";
    /**
     * Indexed by category ordinal, so the order must follow the enum. It also names the cache
     * folder and the fetch_ method. It has 20 names for 22 constants, so home_page and other
     * (ordinals 20 and 21) have no entry, and request only serves the first 20.
     */
    private static String[] cat_name = {
            "live",
            "forcast",
            "forcast_hour",
            "video",
            "index",
            "warning",
            "rain",
            "temperature",
            "humidity",
            "product",
            "region",
            "zh",
            "zhtext",
            "forcast_town",
            "job",
            "station",
            "disaster",
            "disaster_text",
            "live_stat_time_segment",
            "rain_time_segment"

    };
    public enum category {
        live,
        forcast,
        forcast_hour,
        video,
        index,
        warning,
        rain,
        temperature,
        humidity,
        product,
        region,
        zh,
        zhtext,
        /**
         * The enum constant has no underscore, but its name in cat_name is "forcast_town", which
         * selects fetch_forcast_town.
         */
        forcasttown,
        job,
        station,
        disaster,
        disaster_text,
        live_stat_time_segment,
        rain_time_segment,
        home_page,
        other
    }

    /**
     * Keyed by make_request_key. An entry exists from queue() until notify_reqs removes it, or
     * until a fetch for its key gets no data.
     */
    private static Map<String, RequestQueue> request_queue = new HashMap<String, RequestQueue>();
    /**
     * Fetches started minus responses received. It is only used in log output.
     */
    private static int req_count=0;

    /**
     * For example, zhtext with ID "123" and a null param gives "zhtext_123_null". A null param and
     * the string "null" share a key.
     */
    private static String make_request_key(category cat, String sID, String sParam) {
        return cat_name[cat.ordinal()] + "_" + sID + "_" + sParam;
    }

    /**
     * A key counts as pending for as long as its queue exists in the map.
     */
    private static boolean pending(category cat, String sID, String sParam) {
        String seg = make_request_key(cat, sID, sParam);
        RequestQueue queue = request_queue.get(seg);
        return queue != null;
    }

    private static void queue(category cat, String sID, String sParam, RequestQueue.CacheDataListener cdl) {
        String seg = make_request_key(cat, sID, sParam);
        RequestQueue queue = request_queue.get(seg);
        if (queue == null) {
            queue = new RequestQueue();
            request_queue.put(seg, queue);
        }
        queue.add(cdl);
    }

    /**
     * Every shown call passes true, so each notify also drops the key's queue.
     */
    private static void notify_reqs(category cat, String sID, String sParam, LZDataSet dt, boolean remove_queue) {
        String seg = make_request_key(cat, sID, sParam);
        RequestQueue queue = request_queue.get(seg);
        if (queue != null) {
            queue.dataNotify(dt);
        }
        if (remove_queue) {
            request_queue.remove(seg);
        }
    }

    private static LZDataSet JSON2DataSet(JSONObject jo) {
        return LZDataSet.parse(jo);
    }

    public static void request(category cat, String sID, String sParam, boolean forceFetch, RequestQueue.CacheDataListener cdl) {
        String sCat = cat_name[cat.ordinal()];
        String tag = sCat + " " + sID;
        // pend must be read before queue() below, because queue() creates the entry that pending()
        // checks. Read afterwards, it would always be true. With forceFetch, pend is false.
        boolean pend = (!forceFetch) && pending(cat, sID, sParam);
        Global.debugLog("abc", "fetching " + tag + " ...");

        queue(cat, sID, sParam, cdl);
        JSONObject jo = null;

        if ((jo = read_local_data(sCat, sID, sParam))!= null) {
            // Fresh and not forced: the cached copy reaches every queued listener, including this
            // caller, the queue is removed, and no network call is made.
            if (!forceFetch && !data_expire(jo)) {
                LZDataSet dt = JSON2DataSet(jo);
                notify_reqs(cat, sID, sParam, dt, true);
                Global.debugLog("abc", tag + " not expired, fetch from file.");
                return;
            } else {
                // Stale or forced: this caller gets the old data at once. If a fetch is already in
                // flight, the caller is queued for its result, so no second fetch starts.
                LZDataSet dt = JSON2DataSet(jo);
                cdl.OnDataFetched(dt);
                Global.debugLog("abc", tag + " expired, return old data");
                if (pend) {
                    Global.debugLog("abc", tag + " pending...");
                    return;
                }
            }

        }
        // Also reached with no cached file at all. In that case a fetch starts even while one is
        // pending for the key.
        Global.debugLog("abc", tag + "  expired, fetch from server... , request count:" + req_count);
        req_count++;
        //call static method:
        String mth_name = "fetch_" + sCat;
        Method mth = null;
        try {
            mth = DataCache.class.getDeclaredMethod(mth_name, String.class, String.class, DataListener.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        DataListener datalistener = new DataListener(cat, sCat, sID, sParam);
        try {
            // The target is static, so the receiver argument is ignored.
            mth.invoke(DataCache.class, sID, sParam, datalistener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
        }

    }

    /**
     * A missing or unparsable stamp counts as expired. For example, saved at 10:00:00 and checked
     * at 10:00:59 gives 59000 ≤ 60000, which is fresh. Checked at 10:01:01 gives 61000, which is
     * expired. The stamp carries no zone, so it is parsed in the same default zone it was
     * formatted in.
     */
    private static boolean data_expire(JSONObject jo) {
        String sTime = null;
        try {
            sTime = jo.getString(write_time_key);
        } catch (JSONException e) {
            e.printStackTrace();
            return true;// no record, consider expired
        }
        SimpleDateFormat fmt = new SimpleDateFormat(write_time_format, Locale.CHINA);
        Date dtWrite;
        try {
            dtWrite = fmt.parse(sTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
        long interval = (new Date()).getTime() - dtWrite.getTime();
        Global.debugLog("abc", "time interval since now:" + interval);
        return (interval > write_time_expire_interval);
    }

    /**
     * Returns null when readStrFile yields null, and also when the file is not valid JSON, since
     * jo then stays null.
     */
    private static JSONObject read_local_data(String sCat, String sID, String sParam) {
        String sFile = data_file_name(sCat, sID, sParam);
        String sIn = Global.readStrFile(sFile);
        if (sIn == null) {
            return null;
        }
        JSONObject jo = null;
        try {
            jo = new JSONObject(sIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Global.debugLog("abc", "read from file:" + sFile);
        return jo;
    }

    /**
     * The stamp is put into the caller's object itself, so that object carries the key afterwards
     * as well.
     */
    private static void save_local_data(String sCat, String sID, String sParam, JSONObject jo) {
        String sFile = data_file_name(sCat, sID, sParam);
        Global.debugLog("abc", "write to file:" + sFile);
        SimpleDateFormat fmt = new SimpleDateFormat(write_time_format, Locale.CHINA);
        Date now = new Date();
        String nowFull = fmt.format(now);
        try {
            jo.put(write_time_key, nowFull);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sOut = jo.toString();
        Global.saveStrFile(sOut, sFile);
    }

    /**
     * For example, zhtext with ID "123" and param "x" gives <filesDir>/zhtext/123x.json. A null
     * param gives 123.json.
     */
    private static String data_file_name(String sCat, String sID, String sParam) {
        String sPath = data_path(sCat);
        String sPathID = sPath + sID;
        if (sParam != null) {
            sPathID += sParam;
        }
        return sPathID + ".json";
    }

    /**
     * Creates the category folder if missing and returns its path ending in a separator, ready for
     * the file name to be appended.
     */
    private static String data_path(String sCat) {
        String sPath = Global.getContext().getFilesDir() + java.io.File.separator + sCat;
        File dir = new File(sPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sPath += java.io.File.separator;
        return sPath;
    }

    /**
     * Each fetch_ method is reached only through reflection in request, so its name must stay
     * "fetch_" plus a cat_name entry. It hands the listener to LZWebService wrapped in a
     * DataHandler.
     */
    private static void fetch_live(String sID, String sParam, DataListener listener) {
        LZWebService.getLive(sID, DataHandler.make(listener));
    }

    private static void fetch_forcast(String sID, String sParam, DataListener listener) {
        LZWebService.getForcast(sID, DataHandler.make(listener));
    }

    private static void fetch_forcast_hour(String sID, String sParam, DataListener listener) {
        LZWebService.getForcastHour(sID, DataHandler.make(listener));
    }

    private static void fetch_video(String sID, String sParam, DataListener listener) {
        LZWebService.getVideo(sID, sParam, DataHandler.make(listener));
    }

    private static void fetch_index(String sID, String sParam, DataListener listener) {
        LZWebService.getIndexOfLiving(sID, DataHandler.make(listener));
    }

    private static void fetch_warning(String sID, String sParam, DataListener listener) {
        LZWebService.getWarning(sID, DataHandler.make(listener));
    }

    /**
     * sParam must be an integer string here and in fetch_temperature.
     */
    private static void fetch_rain(String sID, String sParam, DataListener listener) {
        LZWebService.getRain(sID, Integer.parseInt(sParam), DataHandler.make(listener));
    }

    private static void fetch_temperature(String sID, String sParam, DataListener listener) {
        LZWebService.getTemperature(sID, Integer.parseInt(sParam), DataHandler.make(listener));
    }

    private static void fetch_humidity(String sID, String sParam, DataListener listener) {
        LZWebService.getHumidity(sID, DataHandler.make(listener));
    }

    private static void fetch_product(String sID, String sParam, DataListener listener) {
        // sID is the 4-character function code followed by the element type.
        LZWebService.getProduct(sID.substring(0, 4), Integer.parseInt(sID.substring(4)), sParam, DataHandler.make(listener));
    }

    private static void fetch_forcast_town(String sID, String sParam, DataListener listener) {
        LZWebService.getForcastTown(sID, sParam, DataHandler.make(listener));
    }

    private static void fetch_region(String sID, String sParam, DataListener listener) {
        LZWebService.getRegion(DataHandler.make(listener));
    }

    private static void fetch_zh(String sID, String sParam, DataListener listener) {
        LZWebService.getZh(sID, sParam, DataHandler.make(listener));
    }

    private static void fetch_zhtext(String sID, String sParam, DataListener listener) {
        LZWebService.getZhText(sID, DataHandler.make(listener));
    }

    private static void fetch_job(String sID, String sParam, DataListener listener) {
        LZWebService.getDynJob(DataHandler.make(listener));
    }

    private static void fetch_station(String sID, String sParam, DataListener listener) {
        LZWebService.getStation(sID, DataHandler.make(listener));
    }

    private static void fetch_disaster(String sID, String sParam, DataListener listener) {
        LZWebService.getDisaster(DataHandler.make(listener));
    }

    private static void fetch_disaster_text(String sID, String sParam, DataListener listener) {
        LZWebService.getDisasterText(sID, DataHandler.make(listener));
    }
    private static void fetch_live_stat_time_segment(String sID, String sParam, DataListener listener) {
        LZWebService.getLiveStatTimeSegment(DataHandler.make(listener));
    }
    private static void fetch_rain_time_segment(String sID, String sParam, DataListener listener) {
        LZWebService.getRainTimeSegment(DataHandler.make(listener));
    }

    /**
     * Built with either a DataListener (the cache path) or a DataConsumer (a parsed dataset handed
     * straight to the caller). The other one stays null. The response string is read from the
     * message bundle under "result".
     */
    public static class DataHandler extends Handler {
        private DataListener listener;


        private DataConsumer consumer;

        public DataHandler(DataListener dl) {
            this.listener = dl;
        }

        public DataHandler(DataConsumer consumer) {
            this.consumer = consumer;
        }

        public static DataHandler make(DataConsumer consumer) {
            return new DataHandler(consumer);
        }

        public static DataHandler make(DataListener dl) {
            return new DataHandler(dl);
        }

        @Override
        public void handleMessage(Message msg) {
            String sData = msg.getData().getString("result");
            Global.debugLog("DataCache", sData);
            JSONObject jo = null;
            // A missing or malformed result leaves jo null, and the second catch also covers a
            // missing one. The listener then takes the no-data path, and the consumer receives
            // whatever LZDataSet.parse returns for null.
            try {
                jo = new JSONObject(sData);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onDataFetched(jo);
            }
            if (consumer != null) {
                LZDataSet dataset = JSON2DataSet(jo);
                consumer.consume(dataset);
            }
        }
    }

    public interface DataConsumer {
        public void consume(LZDataSet dataset);
    }

    /**
     * Carries the parts of the request key so a response can be saved to the right file and
     * delivered to the right queue.
     */
    public static class DataListener {
        private category cat;
        private String name;
        private String id;//request para
        private String extra_param;//request extra para

        public DataListener(category cat, String name, String id, String extra_param) {
            this.cat = cat;
            this.name = name;
            this.id = id;
            this.extra_param = extra_param;
        }

        public void onDataFetched(JSONObject jo) {
            // Decremented for every response, with or without data.
            req_count--;
            Global.debugLog("abc", "response count:" + req_count);
            if (jo != null) {
                Global.debugLog("abc", name + " " + id + " got from server.");
                // Saving first stamps jo before it is parsed. The queued listeners then get the
                // dataset, and the queue is removed.
                save_local_data(name, id, extra_param, jo);
                LZDataSet dt = JSON2DataSet(jo);
                notify_reqs(cat, id, extra_param, dt, true);
            } else {
                // Nothing is saved or delivered; the key's queue is dropped so a later request
                // fetches again.
                Global.debugLog("abc", name + " " + id + " nil data got from server.");
                request_queue.remove(make_request_key(cat, id, extra_param));
            }
        }
    }
}
