/*
 * Collects a disaster report on one screen and uploads it with its photos. After getControls wires
 * the views, init fills in the reporter from Global.person_info, builds the photo adapter whose
 * observer redraws the strip, and starts a one-shot AMap fix whose result reaches setLocalInfo
 * through mHandler. Photos come from the gallery or camera and are downsampled by clipPhoto. They
 * then pass through PhotoActivity for a caption before the adapter stores them. Reporting runs
 * checkOK and sends the text with calamityCommt; only after its reply supplies report_id does
 * putImages upload each photo, with upload_count deciding when success is shown.
 */
package com.beltavel.lzweather.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.beltavel.lzweather.R;
import com.beltavel.lzweather.data.DisasterPhotoAdapter;
import com.beltavel.lzweather.data.PhotoEntry;
import com.beltavel.lzweather.frame.Global;
import com.beltavel.lzweather.frame.LZDataSet;
import com.beltavel.lzweather.frame.LZWebService;
import com.beltavel.lzweather.frame.PersonInfo;
import com.beltavel.lzweather.view.L2NavBar;
import com.beltavel.lzweather.view.PhotoItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so that the location client built in locatePosition calls back
 * into onLocationChanged.
 */
public class DisasterReportActivity extends Activity implements AMapLocationListener{
	private L2NavBar lnb_top;
    private TextView tv_name;
    private TextView tv_name_value;
    private TextView tv_phone;
    private TextView tv_phone_value;
    private TextView tv_position;
    private TextView tv_position_value;
    private ProgressBar pb_position;
    private ImageButton ib_position;
    private TextView tv_location;
    private TextView tv_location_value;
    private TextView tv_happen_place;
    private EditText et_happen_place_value;
    private TextView tv_description;
    private EditText et_description_value;
    private TextView tv_photos;
    private LinearLayout ll_photos;
    private ImageButton ib_happen_place;
    private Button btn_report;
    private Button btn_test;
    private Button btn_editable;
    private DisasterPhotoAdapter adapter;
	/**
	 * These are request codes for startActivityForResult; onActivityResult tells gallery and
	 * camera replies apart by them and by PhotoActivity.REQUEST_EDIT_PHOTO_DES.
	 */
	public static int REQUEST_CODE_PICK_IMAGE = 100;
	public static int REQUEST_CODE_CAPTURE_CAMEIA = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disaster_report);
		getControls();
    	init(savedInstanceState);
	}
	
	/**
	 * Runs after getControls, because it writes to views that method looks up. The adapter is
	 * built only while the field is still null, and update_photos is called once by hand so the
	 * strip shows the adapter's initial items before any change notification arrives.
	 */
	private void init(Bundle savedInstanceState) {
		PersonInfo person_info = Global.person_info;
		tv_name_value.setText(person_info.getName());
		tv_phone_value.setText(person_info.getPhone());
		lnb_top.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisasterReportActivity.this.finish();
			}
		});
		lnb_top.getRightButton().setVisibility(View.INVISIBLE);
		
		if(adapter == null){
			adapter = new DisasterPhotoAdapter(this);
			adapter.registerDataSetObserver(observer);
			update_photos();
		}
		
		locatePosition();
	}
	
	/**
	 * Every notifyDataSetChanged on the adapter, as in onActivityResult, rebuilds the whole photo
	 * strip through update_photos.
	 */
	private DataSetObserver observer = new DataSetObserver(){

		@Override
		public void onChanged() {
			update_photos();
		}

		@Override
		public void onInvalidated() {
			Global.debugLog("MonitorActivity", "StationLiveData onInvalidated");
		}
	};
	/**
	 * Discards every child and asks the adapter for a fresh view per position. Each view is 100 dp
	 * wide with 5 dp on both sides, so a strip of three items takes 330 dp.
	 */
	private void update_photos(){
		ll_photos.removeAllViews();
		int w = Global.dp2px(5);
		int width = Global.dp2px(100);
		for(int i = 0; i < adapter.getCount(); i++){
			View item = adapter.getView(i, null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(w, 0, w, 0);
			item.setLayoutParams(params);
			ll_photos.addView(item);
			// photo items remove themselves on click, the trailing item adds a photo
			if(item instanceof PhotoItem){
				// The position is stored on the view so the shared click handler knows which entry
				// to remove; it holds only until the next rebuild, which recreates all tags.
				item.setTag(new Integer(i));
				item.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int i = (Integer)v.getTag();
						do_remove_photo(i);
					}
				});
			}else{
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						do_add_photo();
					}
				});
			}
		}
	}
	
	protected void getControls() {
		lnb_top = (L2NavBar)findViewById(R.id.lnb_top);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_name_value = (TextView)findViewById(R.id.tv_name_value);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_phone_value = (TextView)findViewById(R.id.tv_phone_value);
		tv_position = (TextView)findViewById(R.id.tv_position);
		tv_position_value = (TextView)findViewById(R.id.tv_position_value);
		pb_position = (ProgressBar)findViewById(R.id.pb_position);
		ib_position = (ImageButton)findViewById(R.id.ib_position);
		ib_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locatePosition();
			}
		});
		tv_location = (TextView)findViewById(R.id.tv_location);
		tv_location_value = (TextView)findViewById(R.id.tv_location_value);
		tv_happen_place = (TextView)findViewById(R.id.tv_happen_place);
		et_happen_place_value = (EditText)findViewById(R.id.et_happen_place_value);
		ib_happen_place = (ImageButton)findViewById(R.id.ib_happen_place);
		ib_happen_place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy_location();
			}
		});
		tv_description = (TextView)findViewById(R.id.tv_description);
		et_description_value = (EditText)findViewById(R.id.et_description_value);
		tv_photos = (TextView)findViewById(R.id.tv_photos);
		ll_photos = (LinearLayout)findViewById(R.id.ll_photos);
		
		btn_report = (Button)findViewById(R.id.btn_report);
		btn_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				do_report();
			}
		});
		btn_editable = (Button)findViewById(R.id.btn_editable);
		btn_editable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch_editable();
			}
		});
	}
	
	private void copy_location() {
		et_happen_place_value.setText(tv_location_value.getText());
	}

	/**
	 * Toggles the adapter's editable flag; do_remove_photo ignores clicks while it is off.
	 */
	private void switch_editable() {
		adapter.setEditable(!adapter.isEditable());
	}
	
	private AMapLocationClient locationClient = null; 
	private AMapLocationClientOption locationOption = null;
	/**
	 * Both stay 0.0 until a successful fix, and checkOK treats that pair as no position found.
	 */
	private Double longitude = 0.0, latitude = 0.0;
	/**
	 * Shows the spinner in place of the coordinates. The client is built only on the first call,
	 * set up for a single high-accuracy fix that includes an address, and is reused when the
	 * position button asks again.
	 */
	private void locatePosition(){
		pb_position.setVisibility(View.VISIBLE);
		tv_position_value.setVisibility(View.INVISIBLE);
		if(locationClient == null){
			locationClient = new AMapLocationClient(Global.getContext());
			locationOption = new AMapLocationClientOption();
	        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	        locationOption.setOnceLocation(true);
	        locationOption.setNeedAddress(true);
	        locationOption.setInterval(5000);
	        locationClient.setLocationOption(locationOption);
	        locationClient.setLocationListener(this);
		}
		locationClient.startLocation();
	}
	/**
	 * Overrides dispatchMessage, so every message posted here goes straight to setLocalInfo
	 * regardless of its what field; the handler is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			AMapLocation amapLocation = (AMapLocation)msg.obj;
			DisasterReportActivity.this.setLocalInfo(amapLocation);
		}
	};
	/**
	 * On error code 0 it records the coordinates and shows them as {longitude,latitude} with six
	 * decimals, for example {12.500000,34.250000}. It then swaps the spinner for the text and
	 * fills the address label. On any other code only a message box appears, so the spinner keeps
	 * running and the stored coordinates stay as they were.
	 */
	private void setLocalInfo(AMapLocation amapLocation)
	{
		if(amapLocation.getErrorCode() == 0){
        	
			String loc = String.format(
					"{%f,%f}",
					amapLocation.getLongitude(),
					amapLocation.getLatitude());
			longitude = amapLocation.getLongitude();
			latitude = amapLocation.getLatitude();
			tv_position_value.setText(loc);
			tv_position_value.setVisibility(View.VISIBLE);
			pb_position.setVisibility(View.GONE);
			
			tv_location_value.setText(amapLocation.getAddress());
			
        }
        else { 
        	Global.messageBox(this, "提示", "缺少定位权限");
        }
	}

	/**
	 * Menu item 0 opens the gallery; any other choice starts the camera.
	 */
	private void do_add_photo(){
		Global.showMenu(this, new String[]{"从图库选择","拍照"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0)
					fromAlbum();
				else
					fromCamera();
			}
		});
	}
	
	/**
	 * Removal works only in editable mode, and never when the adapter reports one item or fewer.
	 */
	private void do_remove_photo(int idx){
		if(!adapter.isEditable())
			return;
		if(adapter.getCount() <= 1)
			return;
		adapter.remove(idx);
	}
	
	/**
	 * The camera is started only while external storage is mounted; otherwise a message box
	 * appears.
	 */
	private void fromCamera(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(photo_intent, REQUEST_CODE_CAPTURE_CAMEIA);
        }else{
        	Global.messageBox(this, "提示", "请确认已经插入SD卡");
        }
	}

	private void fromAlbum(){
		Intent pick = new Intent(Intent.ACTION_PICK);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_CODE_PICK_IMAGE);
	}
	
	/**
	 * Replaces any file already at the path. PNG is lossless, so the quality argument 90 has no
	 * effect. Stream errors are printed and swallowed, and the caller is not told.
	 */
	public void saveBitmap(Bitmap bitmap, String full_path){
		File file = new File(full_path);
	    if(file.exists()){
	        file.delete();
	    }
	    try (FileOutputStream out = new FileOutputStream(file)) {
	        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.flush();
	     } catch (FileNotFoundException e) {
	        e.printStackTrace();
	     } catch (IOException e) {
	        e.printStackTrace();
	     }
	}

	/**
	 * Opens PhotoActivity to show and caption the image. The index comes back in its result, and
	 * -1 marks a photo not yet in the adapter.
	 */
	private void showPhoto(PhotoEntry entry, int idx){
    	Intent intent = new Intent(this, PhotoActivity.class);
    	intent.putExtra("index", idx);
    	intent.putExtra("image_path", entry.local_file);
    	intent.putExtra("description", entry.description);
		startActivityForResult(intent, PhotoActivity.REQUEST_EDIT_PHOTO_DES);
	}
	
	// downsamples oversized photos into a new png file under the image path
	private void clipPhoto(PhotoEntry entry){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions, so bmp is null here and no pixels are loaded.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(entry.local_file, options);
		// Integer division gives the whole-number factor by which each side exceeds its bound, and
		// the larger one wins. For bounds of 1000 by 1000 and a 4000 by 3000 photo, rate is 4 and
		// rate2 is 3, so the sample size becomes 4. A photo under twice both bounds gives at most
		// 1 and is left as is.
		int rate = options.outWidth/Global.MAX_PHOTO_WIDTH;
		int rate2 = options.outHeight/Global.MAX_PHOTO_HEIGHT;
		if(rate > rate2) rate2 = rate;
		if(rate2 > 1){
			options.inSampleSize = rate2;
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(entry.local_file, options);
			Global.debugLog("abc", "width:" + bmp.getWidth() + " height:" + bmp.getHeight());
			// The downsampled copy goes to a new random file name and the entry points there, so
			// the source file is untouched.
			entry.local_file = Global.image_path() + UUID.randomUUID().toString() + ".png";
			saveBitmap(bmp, entry.local_file);
		}
	}
	
	/**
	 * The new entry is not added to the adapter here; that happens in onActivityResult once
	 * PhotoActivity returns it with index -1.
	 */
	private void addImage(String path){
		PhotoEntry entry = new PhotoEntry();
		entry.local_file = path;
		entry.description = "";
		clipPhoto(entry);
		showPhoto(entry, -1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result without an intent is ignored, whatever the request code.
		if(data == null) return;
		if(requestCode == REQUEST_CODE_PICK_IMAGE){
			Uri uri = data.getData();
			Global.debugLog("abc", "from album:" + uri.getPath());
			String path = Global.getRealFilePath(uri);
			addImage(path);
		}else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA){
			Uri uri = data.getData();
			// Without a URI, the camera's bitmap in the data extra is saved to a new PNG under the
			// image path and used instead.
			if(uri == null){
				Bundle extras = data.getExtras();
				if (extras == null) return;
				Bitmap bmp = (Bitmap)extras.get("data");
                String full_path = Global.image_path() + UUID.randomUUID().toString() + ".png";
                saveBitmap(bmp, full_path);
                addImage(full_path);
			}else{
				Global.debugLog("abc", "from camera:" + uri.getPath());
				String path = Global.getRealFilePath(uri);
				addImage(path);
			}
		}else if(requestCode == PhotoActivity.REQUEST_EDIT_PHOTO_DES){
			// A missing index reads as 0. The value -1, set by addImage through showPhoto, means a
			// new photo that is appended with its returned path and caption.
			int idx = data.getIntExtra("index", 0);
			String description = data.getStringExtra("description");
			String image_path = data.getStringExtra("image_path");
			if(idx >= 0){
				((PhotoEntry)adapter.getItem(idx)).description = description;
				adapter.notifyDataSetChanged();
			}else{
				PhotoEntry entry = new PhotoEntry();
				entry.local_file = image_path;
				entry.description = description;
				adapter.addImage(entry);
			}
		}
	}
    @Override
    public void onStart(){
    	super.onStart();

    }	
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Null fixes are dropped; the rest are handed to mHandler, so setLocalInfo updates the
		// views on that handler's thread.
		if(amapLocation == null) return;
		Message msg = mHandler.obtainMessage();
		msg.obj = amapLocation;
		msg.what = 0;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Checks run in order: description, place of occurrence, position fix, then at least one
	 * photo. The first failure shows its message box and stops the rest.
	 */
	private boolean checkOK(){
		if(et_description_value.getText().length() == 0){
			Global.messageBox(this, "提示", "必须填写灾情描述");
			return false;
		}
		if(et_happen_place_value.getText().length() == 0){
			Global.messageBox(this, "提示", "必须填写发生地");
			return false;
		}
		if(0.0 == longitude && 0.0 == latitude){
			Global.messageBox(this, "提示", "必须打开GPS并找到灾情发生的位置");
			return false;
		}
		if(adapter.getPhotoCount() <= 0){
			Global.messageBox(this, "提示", "至少应该提供一张现场照片");
			return false;
		}
		return true;
	}
	
	private ProgressDialog prog_dialog;
	
	/**
	 * Uses minute precision and a 24-hour clock, in year-month-day order.
	 */
	private String getTimeStr(Calendar c){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(c.getTime());
	}
	
	/**
	 * Each reply's result string, stored under result in the message bundle, is parsed to JSON and
	 * then to an LZDataSet. If parsing throws, json stays null and is still passed on.
	 */
	private static class imageHandler extends Handler {
		private DisasterReportActivity activity;
		public imageHandler(DisasterReportActivity activity){
			super();
			this.activity = activity;
		}
        @Override
        public void handleMessage(Message msg){
        	String result = msg.getData().getString("result");
    		JSONObject json = null;
    		try {
    			json = new JSONObject(result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		LZDataSet dataset = LZDataSet.parse(json);
            activity.handlePutImage(dataset);           				
        }
	}
	
	/**
	 * Set to the photo count just before the uploads start. Each non-null reply counts down by
	 * one, and the success dialog appears only when it reaches zero. A null reply shows the failure.
	 */
	private int upload_count = 0;
	
	private void handlePutImage(LZDataSet dataset){
		if(dataset == null){
			Global.messageBox(this, "提示", "上传失败");
			prog_dialog.dismiss();
			return;
		}
		upload_count--;
		// Only the reply that brings the count to exactly zero calls dealSuccess.
		if(upload_count == 0)
			dealSuccess();
	}
	
	/**
	 * Closes the progress dialog and, once the user acknowledges the message, closes this screen.
	 */
	private void dealSuccess() {
		prog_dialog.dismiss();
		Global.messageBox(this, "提示", "上传成功", "知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
	}

	/**
	 * Parses the reply the same way as imageHandler, but passes the dataset for the text report to
	 * handleCalamit.
	 */
	private static class calamityHandler extends Handler {
		private DisasterReportActivity activity;
		public calamityHandler(DisasterReportActivity activity){
			super();
			this.activity = activity;
		}
        @Override
        public void handleMessage(Message msg){
        	String result = msg.getData().getString("result");
    		JSONObject json = null;
    		try {
    			json = new JSONObject(result);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		LZDataSet dataset = LZDataSet.parse(json);
            activity.handleCalamit(dataset);           				
        }
	}
	
	private String report_id = "";
	
	/**
	 * The ID from the report reply's output ties every photo upload to this report, so putImages
	 * runs only after it is stored.
	 */
	private void handleCalamit(LZDataSet dataset){
		if(dataset == null){
			Global.messageBox(this, "提示", "上传失败");
			prog_dialog.hide();
			return;
		}
		report_id = dataset.getOutput().get("ID");
		putImages();
	}

	private void putImages(){
		// The uploads start 2000 ms after the report reply.
		Global.delay(2000, new Global.OnDelayListener(){
			@Override
			public void delaied_do() {
				// Backslashes are literal in the pattern, so the folder is the four-digit year and
				// two-digit month of happenTime, each followed by a backslash.
				SimpleDateFormat time_format = new SimpleDateFormat("yyyy\\MM\\");
				String time_path = time_format.format(happenTime.getTime());
				upload_count = adapter.getPhotoCount();
				for(int i = 0; i < adapter.getPhotoCount(); i++){
					PhotoEntry p = (PhotoEntry)adapter.getItem(i);
					Bitmap bmp = BitmapFactory.decodeFile(p.local_file);
					// A photo file that does not decode cannot be sent, and its upload fails.
					if(bmp == null){ handlePutImage(null); continue; }
					// Each upload gets its own random PNG name.
					String filename = UUID.randomUUID().toString() + ".png";
					LZWebService.putImage(bmp, report_id, p.description, time_path, filename, new imageHandler(DisasterReportActivity.this));
				}
			}
		});
	}
	
	/**
	 * Captured when the activity object is built, so the report time and the upload folder reflect
	 * when the screen opened, not when the report button was pressed.
	 */
	private Calendar happenTime = Calendar.getInstance();
	private void do_report() {
		if(!checkOK()) return;
		// The dialog stays up until dealSuccess runs or a failed report or photo reply closes it.
		prog_dialog = ProgressDialog.show(this, "提示", "正在上传报告..");
		String date = getTimeStr(happenTime);
		String lonlat = String.format("lon: %f, lat: %f", longitude, latitude);
		String position = tv_position_value.getText().toString();
		String place = et_happen_place_value.getText().toString();
		String description = et_description_value.getText().toString();
		// Sends the reporter ID, raw coordinates, the displayed coordinate text, place,
		// description and time. The reply goes to calamityHandler, which starts the photo uploads.
		LZWebService.calamityCommt(Global.person_info.getID(), longitude, latitude, position, place, description, date, new calamityHandler(this));
	}	
	
}
