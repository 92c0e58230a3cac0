/*
 * Holds the app-wide context, resources, Volley image loader, cookie store and icon-name map, and
 * offers static helpers for files, bitmaps, dialogs, map camera moves and saved city and station
 * picks. A single instance comes from $(), and init(context) must run first: it stores the context
 * and resources, reads screen density, builds the request queue and bitmap cache, then loads the
 * icon map from an XML resource, and many static helpers read those static fields. City picks are
 * saved as a JSON array and station picks as a comma-joined string in the app files directory.
 * Each setter rewrites the whole file and then posts a change notification through NotifyCenter.
 * The bitmap helpers draw the source through a colour-matrix paint onto a new ARGB_8888 bitmap of
 * the same size.
 */
package com.beltavel.lzweather.frame;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.UserInfoActivity;
import com.beltavel.lzweather.data.ActionEntry;
import com.beltavel.lzweather.data.CityEntry;
import com.beltavel.lzweather.data.LZWApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Global{

	/**
	 * Screen density factor, copied from the display metrics in setConst; getDensity returns 0
	 * until init has run.
	 */
	private static float density;
	private ImageLoader imgLoader;
	private static Resources res;
	private static PersistentCookieStore cookie_store;
	private static Global _instance = null;
	private static Context _context = null;
	/**
	 * Shows at most one fraction digit and no forced decimals, so 3.14 prints as 3.1 and 5.0 as 5;
	 * every caller of getDecimalFormat shares this one instance.
	 */
	private static DecimalFormat df = new DecimalFormat("#0.#");
	private static ArrayList<ArrayList<ActionEntry>> func_tree = new ArrayList<ArrayList<ActionEntry>>();
	/**
	 * Maps an icon key, the base name of a weather image URL, to a drawable name; loadIconMap
	 * fills it from R.xml.icon_map and urlToImageName reads it.
	 */
	private static HashMap<String, String> icon_map;
	public static boolean debugging;
	public static PersonInfo person_info;
	/**
	 * File names under the app files directory: cities hold a JSON array and stations hold
	 * comma-joined IDs.
	 */
	private static String city_pick_file_name = "cities.json";
	private static String station_pick_file_name = "stations.json";
	
	public static int MAX_ICON_WIDTH = 128;
	public static int MAX_ICON_HEIGHT = 128;
	public static int MAX_PHOTO_WIDTH = 1000;
	public static int MAX_PHOTO_HEIGHT = 1000;
	public static String packname = "com.beltavel.lzweather";
	private static Bitmap gray_star;
	
	private RequestQueue mQueue;
	
	private BitmapCache cache;
	
	/**
	 * Order matters: the context and resources are stored first because getContext and
	 * getResources are read by the queue setup, setConst and loadIconMap. icon_map is created
	 * before loadIconMap clears and fills it.
	 */
	public void init(Context context){
		_context = context;
		res = _context.getResources();
		mQueue = Volley.newRequestQueue(getContext());
		cache = new BitmapCache();  
		imgLoader = new ImageLoader(mQueue, cache);
		icon_map = new HashMap<String, String>();
		cookie_store = new PersistentCookieStore(_context);
		setConst();
		LZWApp.loadAppDefine();
		loadIconMap();
	}
	
	/**
	 * Walks the XML with a pull parser and, for each icon element, pairs its name attribute with
	 * its file attribute. Other elements and end tags are skipped, and a parse or read error stops
	 * the walk, leaving the entries already added.
	 */
	private void loadIconMap() {
		icon_map.clear();
		XmlResourceParser parser = getResources().getXml(R.xml.icon_map);
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if (!parser.getName().equals("icon"))
						break;
					// Both values restart empty for every icon element, so a missing attribute
					// cannot carry over from the previous element.
					String file_name = "", key = "";
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String att = parser.getAttributeName(i), val = parser
								.getAttributeValue(i);
						if("name".equals(att)){
							key = val;
						}else if ("file".equals(att)){
							file_name = val;
						} 
						icon_map.put(key, file_name);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
			}		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads density from the default display and creates a fresh PersonInfo; doUserOp depends on
	 * that object, so init has to run first.
	 */
	private void setConst() {
		DisplayMetrics dm = new DisplayMetrics();   
	    WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
	    density = dm.density;
	    person_info = new PersonInfo();
	}

	/**
	 * Creates the single instance on the first call; its queue, cache and loader stay null until
	 * init is called on it.
	 */
	public static Global $(){
		if(_instance == null)
			_instance = new Global();
		return _instance;
	}
	
	/**
	 * Any exception while checking is reported as false, not only a missing path.
	 */
	public static boolean fileIsExists(String strFile){  
	       try{  
	             File f=new File(strFile);  
	             if(!f.exists())  
	             {  
	            	 return false;  
	             }  
	       }  
	       catch (Exception e){  
	             return false;  
	       }  
	    return true;  
	}  	
	
	public static float getDensity(){
		return density;
	}
	
	/**
	 * Opens the user-info screen for a logged-in person and the login screen otherwise.
	 */
	public static void doUserOp(Context context){
		Intent intent;
		if(person_info.isLogon()){
			intent = new Intent(context, UserInfoActivity.class);
		}else{
			intent = new Intent(context, LoginActivity.class);
		}
		context.startActivity(intent);
	}
	
	public static Resources getResources() {
		return res;
	}
	
	public static Context getContext() {
		return _context;
	}
	
	public static PersistentCookieStore getCookieStore() {
		return cookie_store;
	}
	
	/**
	 *  释放ImageView中的图片的资源
	 * @param imageView
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
	// Recycles only a BitmapDrawable's bitmap, and only if it is not already recycled. The
	// drawable stays set on the view, so the view needs a new image before it draws again.
	if (imageView == null) return;
	Drawable drawable = imageView.getDrawable();
	if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			}
		}
	}	
	
	public ImageLoader getImageLoader(){
		return imgLoader;
	}
	
	public static void showMenu(Context ctx, CharSequence[] ac_names, DialogInterface.OnClickListener click_listener){
		new AlertDialog.Builder(ctx).setItems(ac_names, click_listener).show();
	}
	
	/**
	 * Callback for getImage. The URL is both the cache key and the request address. Subclasses
	 * override onBitmapFetched, which does nothing by default.
	 */
	public static class BitmapListener{
		private String url;
		public String getUrl() {
			return url;
		}
		public BitmapListener(String url) {
			this.url = url;
		}

		public void onBitmapFetched(Bitmap map){
			
		}
		
	};
	
	/**
	 * A cached bitmap is passed to the listener at once. On a miss, a Volley request is queued for
	 * an image scaled to at most 1000 by 1000 pixels in ARGB_8888, and the response calls the
	 * listener. A failed request is ignored, so in that case the listener is never called.
	 */
	public void getImage(final BitmapListener listener){
		Bitmap img = cache.getBitmap(listener.url);
		if(img == null){
			ImageRequest imgRequest = new ImageRequest(listener.url, new Response.Listener<Bitmap>() {   
				@Override
				public void onResponse(Bitmap response) {   
					listener.onBitmapFetched(response);
				}                  
			}, 1000, 1000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					
				}

			});
			mQueue.add(imgRequest);			
		}else{
			listener.onBitmapFetched(img);
		}
	}
	
	/**
	 * Reads the array as alternating names and values, so {"a","1","b","2"} yields a=1 and b=2;
	 * with an odd length the last element is dropped because length/2 rounds down.
	 */
	public static ArrayList<NameValuePair> array2Param(String[] parm_def){
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
		for(int i = 0;i < parm_def.length/2;i++){
			ret.add(new BasicNameValuePair(parm_def[i*2], parm_def[i*2+1]));
		}
		return ret;
	}
	
	public static DecimalFormat getDecimalFormat(){
		return df;
	}
	
	/**
	 * Reads the whole file into memory through a 1000-byte buffer; a missing file or a read error
	 * prints the stack trace and returns null.
	 */
	public static byte[] readByteFile(String filename){
		try{
		File f = new File(filename);
		FileInputStream in = new FileInputStream(f);
		 ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1000);
		 final int BUFFER_SIZE = 1000;
		 byte[] readbuf = new byte[BUFFER_SIZE];
		 int len;
		 while ((len = in.read(readbuf)) != -1) {
			 bytestream.write(readbuf, 0, len);
		 }
		 in.close();
		 bytestream.close();
		 return bytestream.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return null;
	}
	
	/**
	 * Returns null for a missing file but "[]" when opening or reading fails, so callers can tell
	 * the two cases apart. The bytes are decoded with the platform default charset.
	 */
	public static String readStrFile(String filepath) {
		if (!fileIsExists(filepath))
			return null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(filepath);
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			int len;
			while ((len = is.read(buf)) != -1) {
				bs.write(buf, 0, len);
			}
			bs.close();
			is.close();
			return bs.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "[]";
	}
	
	/**
	 * Creates the file if needed, then overwrites it with the string's default-charset bytes;
	 * failures are printed and otherwise ignored.
	 */
	public static void saveStrFile(String content, String file_path) {
		File f = new File(file_path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (Exception e) {
			}
		}
		FileOutputStream os;
		try {
			os = new FileOutputStream(file_path);
			os.write(content.getBytes());
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With no saved file, the five default entries are returned without being written. An empty
	 * file gives an empty array. If a JSON error happens after the array is sized, the slots not
	 * yet parsed stay null.
	 */
	public static CityEntry[] getCities(){
		CityEntry[] res = new CityEntry[0];
		String file_path = getContext().getFilesDir() + File.separator + city_pick_file_name;
		if(fileIsExists(file_path)){
			String str = readStrFile(file_path);
			if(str==null || str.length() == 0)
				return res;
			try {
				JSONArray json = new JSONArray(str);
				res = new CityEntry[json.length()];
				for(int i = 0;i < json.length();i++) {
					res[i] = CityEntry.parse(json.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			res = new CityEntry[]{CityEntry.make("620102", "兰州市区", 0, "52889"),
					CityEntry.make("620103", "兰州新区", 0, "Z1010"),
					CityEntry.make("620121", "永登县", 0, "52885"),
					CityEntry.make("620122", "皋兰县", 0, "52884"),
					CityEntry.make("620123", "榆中县", 0, "52983")};
		}
		return res;
	}
	
	/**
	 * Removes the first entry whose ID equals the given one and rewrites the file; when nothing
	 * matches, nothing is saved or notified. Stored IDs must be non-null here because equals is
	 * called on them.
	 */
	public static void removeCity(CityEntry citytry){
		CityEntry[] cities = getCities();
		int remove_pos = -1;
		for(int i = 0;i < cities.length;i++){
			if(cities[i].ID.equals(citytry.ID)){
				remove_pos = i;
				break;
			}
		}
		if(remove_pos >= 0){
			// For 4 cities with a match at index 1, entry 0 is copied to slot 0 and entries 2 and
			// 3 shift down to slots 1 and 2 of a 3-slot array.
			CityEntry[] res = new CityEntry[cities.length-1];
			for(int i = 0;i < remove_pos;i++){
				res[i] = cities[i];
			}
			for(int i = remove_pos + 1;i < cities.length;i++){
				res[i - 1] = cities[i];
			}
			setCities(res);
		}
	}
	
	/**
	 * Skips the add when an entry with the same ID exists, treating two null IDs as equal;
	 * otherwise it appends at the end so the existing order is kept.
	 */
	public static void addCity(CityEntry citytry){
		CityEntry[] cities = getCities();
		for(int i = 0;i < cities.length;i++){
			if(cities[i].ID == citytry.ID || (cities[i].ID != null && cities[i].ID.equals(citytry.ID))){
				return;
			}
		}
		CityEntry[] res = new CityEntry[cities.length + 1];
		for(int i = 0;i < cities.length;i++){
			res[i] = cities[i];
		}
		res[cities.length] = citytry;
		setCities(res);
	}
	
	/**
	 * Serialises every entry into one JSON array, overwrites the whole file, then posts
	 * CITY_SELECTION_CHANGED, so listeners read the saved state.
	 */
	public static void setCities(CityEntry[] cities){
		JSONArray res = new JSONArray();
		for(int i = 0;i < cities.length;i++){
			try {
				res.put(i, cities[i].toJSON());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String file_path = String.format("%s%s%s",Global.getContext().getFilesDir(), File.separator, city_pick_file_name);
		saveStrFile(res.toString(), file_path);
		NotifyCenter.sendNotify("CITY_SELECTION_CHANGED");
	}
	
	/**
	 * The file holds comma-separated station IDs as written by array2string. A missing or empty
	 * file gives an empty array.
	 */
	public static String[] getStations(){
		String[] res = new String[0];
		String file_path = getContext().getFilesDir() + File.separator + station_pick_file_name;
		// readStrFile returns null for a missing file, which leaves the empty array in place.
		String str = readStrFile(file_path);
		if(str != null && str.length() > 0)
			res = str.split(",");
		for(int i = 0;i < res.length;i++){
			// Trimming removes spaces around each ID, so "a, b" gives a and b.
			res[i] = new String(res[i].trim());
		}
		return res;
	}
	
	/**
	 * Appends the ID only if it is absent, but always rewrites the file, so a duplicate still
	 * sends a change notification.
	 */
	public static void addStation(String station_oid){
		String[] sts = getStations();
		List<String> sl = new ArrayList<String>();
		for(int i = 0;i < sts.length; i++){
			sl.add(sts[i]);
		}
		if(sl.indexOf(station_oid) < 0){
			sl.add(station_oid);
		}
		// When nothing was added, the list fits in sts, so toArray fills and returns sts itself;
		// otherwise it allocates a new array.
		setStations(sl.toArray(sts));
	}
	
	/**
	 * Removes the first matching ID if present; the file is rewritten and the notification sent
	 * even when nothing matched.
	 */
	public static void removeStation(String station_oid){
		String[] sts = getStations();
		List<String> sl = new ArrayList<String>();
		for(int i = 0;i < sts.length; i++){
			sl.add(sts[i]);
		}
		int idx = sl.indexOf(station_oid);
		if(idx >= 0){
			sl.remove(idx);
		}
		setStations(sl.toArray(new String[0]));
	}

	/**
	 * Stores the IDs as one comma-joined string, the format getStations splits, then posts
	 * STATION_SELECTION_CHANGED.
	 */
	public static void setStations(String[] stations){
		String res = array2string(stations);
		saveStrFile(res, String.format("%s%s%s",Global.getContext().getFilesDir(), File.separator, station_pick_file_name));
		NotifyCenter.sendNotify("STATION_SELECTION_CHANGED");
	}
	
	/**
	 * Zero saturation turns each pixel into its luminance grey and keeps alpha; the source bitmap
	 * is untouched and a new one is returned.
	 */
	public static Bitmap grayBitmap(Bitmap origin) {
		Bitmap bm_color = origin;
		int w = bm_color.getWidth(), h = bm_color.getHeight();
		Bitmap bm_gray = Bitmap.createBitmap(w ,h ,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm_gray);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bm_color, 0, 0, paint);
		return bm_gray;
	}
	
	/**
	 * Every output channel, alpha included, is 0.85 times the source alpha, and colour is ignored.
	 * An opaque pixel becomes grey of about 217 at alpha about 217 (255 × 0.85 = 216.75), and a
	 * transparent pixel stays transparent.
	 */
	public static Bitmap monochromeBitmap(Bitmap origin) {
		Bitmap bm_color = origin;
		int w = bm_color.getWidth(), h = bm_color.getHeight();
		Bitmap bm_gray = Bitmap.createBitmap(w ,h ,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm_gray);
		Paint paint = new Paint();
		float[] array = new float[]{
				 0,  0,  0,  0.85f,  0,
				 0,  0,  0,  0.85f,  0,
				 0,  0,  0,  0.85f,  0,
				 0,  0,  0,  0.85f,  0
		};
		ColorMatrix colorMatrix = new ColorMatrix(array);
		ColorMatrixColorFilter colorMatrixFilter= new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bm_color, 0, 0, paint);
		return bm_gray;
	}
	

	/**
	 * Returns the package's versionName, or an empty string when it is null or empty. On failure
	 * the message goes to debugLog and the empty string is returned.
	 */
	public static String getAppVersionName() { 
		String versionName = "";  
		try { 
	    	PackageManager pm = getContext().getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
	    	versionName = pi.versionName; 
	        if (versionName == null || versionName.length() <= 0) { 
	        	return ""; 
	        } 
	    } catch (Exception e) { 
	        Global.debugLog("getAppVersionName", e.getMessage());  
	    	e.printStackTrace(); 
	    } 
	    return versionName; 
	}
	
	/**
	 * Returns an empty string before init has set the context. Otherwise it returns one fixed PNG
	 * path in the cache directory, so each saveBitmap2Png overwrites the previous image.
	 */
	public static String getTempBitmapFileName(){
		Context ctx = getContext();
		if(ctx==null)return "";
		return ctx.getCacheDir() + "/temp_bitmap.png";
	}
	
	/**
	 * PNG is lossless, so the quality value 90 has no effect. The path is returned even when
	 * compressing or writing fails, so there may be no file at it.
	 */
	public static String saveBitmap2Png(Bitmap b) throws IOException {
		String path = getTempBitmapFileName();
		File tempFile = new File(path);
		if (tempFile.exists()) {tempFile.delete();}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tempFile);
			if (b.compress(Bitmap.CompressFormat.PNG, 90, out)) {
				out.flush();
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}
	
	public static String base64encode(byte[] data){
		return Base64.encodeToString(data, Base64.DEFAULT);  
	}

	public static String urlToImageName(String url){
		String img_name = "";
		try{
			URL pic_url = new URL(url);
			String pic_path = pic_url.getPath();
			String[] paths = pic_path.split("/");
			img_name = paths[paths.length-1];
			paths = img_name.split("\\.");
			img_name = paths[0];
		}
		catch(Exception e){
			img_name = "";
		}
		return icon_map.get(img_name);
	}
	
	/**
	 * Resolves the mapped name as a drawable in the app package; getIdentifier gives 0 when no
	 * such drawable exists.
	 */
	public static Drawable urlToImage(String url){
		String img_name = urlToImageName(url);
		int resID = res.getIdentifier(img_name, "drawable", packname);  
		return res.getDrawable(resID);
	}
	
	/**
	 * Reads fresh metrics on every call, unlike the density cached at init.
	 */
	public static DisplayMetrics getDisplayMetrics(){
	    DisplayMetrics dm = new DisplayMetrics();   
	    WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm;
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
	 * 0.5 = 28 px.
	 */
	public static int dp2px(float dp){
	    DisplayMetrics dm = getDisplayMetrics();   
		float scale = dm.density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Zooms two ninths of the way from the minimum to the maximum zoom; with levels 3 to 19 that
	 * is 3 + 16 × 2/9 ≈ 6.56.
	 */
	public static void centerMap2Local(AMap map, LatLng latLng){
		float max_z = map.getMaxZoomLevel();
		float min_z = map.getMinZoomLevel();
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, min_z + (max_z - min_z)*2f/9f));
	}
	
	/**
	 * A null zoom keeps the current camera zoom. Otherwise zoom is a fraction of the zoom range,
	 * where 0 means the minimum and 1 the maximum.
	 */
	public static void centerMap2(AMap map, LatLng latLng, Float zoom){
		CameraUpdate update;
		if(zoom==null){
			update = CameraUpdateFactory.newLatLngZoom(latLng, map.getCameraPosition().zoom);
		}else{
			float max_z = map.getMaxZoomLevel();
			float min_z = map.getMinZoomLevel();
			update = CameraUpdateFactory.newLatLngZoom(latLng, min_z + (max_z - min_z)*zoom);
		}
		map.moveCamera(update);
	}
	
	/**
	 * The default is 5/9 of the range; with levels 3 to 19 that is 3 + 16 × 5/9 ≈ 11.89.
	 */
	public static void centerMap2Lanzhou(AMap map){
		centerMap2Lanzhou(map, 5f/9f);
	}
	public static void centerMap2Lanzhou(AMap map, float zoomPercent){
		LatLng lanzhou = new LatLng(36.05, 103.8);
		centerMap2(map, lanzhou, zoomPercent);
	}
	
	/**
	 * Creates the image directory under the files directory when needed and returns it with a
	 * trailing separator, so callers can append a file name directly.
	 */
	public static String image_path(){
		String image_path = getContext().getFilesDir() + File.separator+"image";
		File f = new File(image_path);
		if(!f.exists()){
			f.mkdirs();
		}
		return image_path+File.separator;
	}
	
	/**
	 * Follows the same scheme as image_path, for the pdf directory.
	 */
	public static String pdf_path(){
		String pdf_path = getContext().getFilesDir() + File.separator+"pdf";
		File f = new File(pdf_path);
		if(!f.exists()){
			f.mkdirs();
		}
		return pdf_path+File.separator;
	}
	
	/**
	 * Only posts GO_HOME; listeners registered with NotifyCenter perform the navigation.
	 */
	public static void go_home(){
		NotifyCenter.sendNotify("GO_HOME");
	}
	
	public static String url2local(String pic_url){
		return pic_url.replace(":", "_").replace("/", "-");
	}
	
	/**
	 * Joins with commas and no spaces, the format getStations reads back: [a, b, c] gives a,b,c
	 * and an empty array gives an empty string.
	 */
	public static String array2string(String[] arr){
		String res = "";
		if(arr.length == 0)
			return res;
		if(1 == arr.length){
			return arr[0];
		}else{
			res = arr[0];
			for(int i = 1; i < arr.length; i++){
				res += "," + arr[i];
			}
		}
		return res;
	}
	
	
	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so transparent areas
	 * of the resource do not survive decoding.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
	
	/**
	 * The dialog cannot be cancelled, so it closes only through its single positive button.
	 */
	public static void messageBox(final Context ctx, final String title, final String msg, final String positiveText, 
			final DialogInterface.OnClickListener confrim_listener){
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setPositiveButton(positiveText, confrim_listener).setCancelable(false).show();
	}
	
	public static void messageBox(final Context ctx, final String title, final String msg){
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).show();
	}
	
	/**
	 * Logs at verbose level only while debugging is true; the field starts out false.
	 */
	public static void debugLog(final String title, final String message){
		if(debugging)
			Log.v(title, message);
	}
	
	/**
	 * With a = 0 the source colour is ignored and each pixel takes the red, green and blue of
	 * color, while t = 1 keeps the source alpha. Dyeing with 0xFF3366CC makes every visible pixel
	 * 51, 102, 204 and leaves the shape's transparency unchanged.
	 */
	public static Bitmap dyeBitmap(Bitmap origin, int color){
		float a = 0;
		float t = 1;
		float[] array = new float[]{
				 a,  0,  0,  0,  (float)Color.red(color),
				 0,  a,  0,  0,  (float)Color.green(color),
				 0,  0,  a,  0,  (float)Color.blue(color),
				 0,  0,  0,  t,  0
		};
		Bitmap bm_color = origin;
		int w = bm_color.getWidth(), h = bm_color.getHeight();
		Bitmap bm_gray = Bitmap.createBitmap(w ,h ,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm_gray);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix(array);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bm_color, 0, 0, paint);
		return bm_gray;
	}
	
	/**
	 * Passes the URL to any activity that handles ACTION_VIEW for it; with no handler,
	 * startActivity throws ActivityNotFoundException.
	 */
	public static void openUrl(Context context, String url){
        Uri uri=Uri.parse(url);
        Intent intent=new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
	}
	
	/**
	 * The separator goes only between elements, so [a, b] with "; " gives "a; b".
	 */
	public static String joinString(List<String> lst, String separator){
		if(lst.size()==0)
			return "";
		StringBuilder buf = new StringBuilder();
		buf.append(lst.get(0));
		for(int i = 1;i<lst.size();i++){
			buf.append(separator);
			buf.append(lst.get(i));
		}
		return buf.toString();
	}

	/**
	 * Array form of the list version, with the same output.
	 */
	public static String joinString(String[] arr, String separator){
		if(arr.length==0)
			return "";
		StringBuilder buf = new StringBuilder();
		buf.append(arr[0]);
		for(int i = 1;i<arr.length;i++){
			buf.append(separator);
			buf.append(arr[i]);
		}
		return buf.toString();
	}
	
	/**
	 * A URI with no scheme or a file scheme gives its path. A content URI is resolved through the
	 * media DATA column of its first row. Any other scheme, or a query with no row or no such
	 * column, gives null.
	 */
	public static String getRealFilePath( Uri uri ) {
	    if ( null == uri ) return null;
	    Context context = getContext();
	    final String scheme = uri.getScheme();
	    String data = null;
	    if ( scheme == null )
	      data = uri.getPath();
	    else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
	      data = uri.getPath();
	    } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
	      Cursor cursor = context.getContentResolver().query( uri, new String[] { ImageColumns.DATA }, null, null, null );
	      if ( null != cursor ) {
	        if ( cursor.moveToFirst() ) {
	          int index = cursor.getColumnIndex( ImageColumns.DATA );
	          if ( index > -1 ) {
	            data = cursor.getString( index );
	          }
	        }
	        cursor.close();
	      }
	    }
	    return data;
	  }
	
	/**
	 * Callback that delay runs once the wait is over.
	 */
	public interface OnDelayListener{
		public abstract void delaied_do();
	}
	
	/**
	 * The Handler binds to the calling thread's Looper, so delay must be called on a thread that
	 * has one; the callback runs on that same thread after msec milliseconds.
	 */
	public static void delay(int msec, final OnDelayListener listener){
		Handler delay = new Handler(){
			final OnDelayListener _listener = listener;
			@Override
			public void handleMessage(Message msg) {
				_listener.delaied_do();
			}
		};
		delay.sendEmptyMessageDelayed(0, msec);
	}
	
	/**
	 * Skips the first character, such as #, and parses the rest as hex. OR-ing in 0xFF000000
	 * forces full alpha, so #FF8000 gives 0xFFFF8000, and an eight-digit value also comes out
	 * opaque.
	 */
	public static int str2color(String hex){
		return (int)Long.parseLong(hex.substring(1), 16)|0xFF000000;
	}
	
	/**
	 * Looks up a public static field of R.drawable by name through reflection and returns its int
	 * value, so the argument must be the exact resource name.
	 */
	public static int getImageResourceId(String imgStr){
		int resInt= 0;
		try {
			Field field = R.drawable.class.getField(imgStr);
			resInt = field.getInt(R.drawable.class);
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure returns the unknown-weather icon instead of 0.
			resInt = R.drawable.w_unknown;
		}
		return resInt;
	}
	
	private class funcHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            data.getString("result");
        }
    };
    
}
