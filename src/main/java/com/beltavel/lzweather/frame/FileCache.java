/*
 * Downloads files by URL into a "file" folder under the app's files directory and hands each
 * caller the local path. get_file reports a file already on disk at once. Otherwise it queues the
 * listener under the URL, and only the first request for that URL starts a background download
 * thread. When the thread ends it posts the URL to a Handler made in get_file, which drains that
 * URL's listeners on the caller's thread. Success means the file exists afterwards. clean and
 * getCacheSize act on everything under the files directory.
 */
package com.beltavel.lzweather.frame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileCache {
	public interface FileCacheListener{
		/**
		 * suc:更新结果
		 * local_path:文件在本地的地址
		 * */
		public void onFileGet(boolean suc, String local_path);
	}
	
	/**
	 * Downloads one URL on its own thread, then posts that URL back through the handler.
	 */
	private static class DownloadTask implements Runnable{
		public static void start(String url, Handler handler){
			DownloadTask task = new DownloadTask(url, handler);
			new Thread(task).start();
		}
		
		private String url;
		private Handler handler;
		public DownloadTask(String url, Handler handler){
			this.url = url;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			getFileFromServer(url);
			// The message is sent whether or not the download worked; the receiver judges success
			// by whether the file exists.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
		private void getFileFromServer(String url) {
    		// The download is written straight to its final path in the cache folder.
    		String file_path = localPathOfUrl(url);
    		HttpURLConnection conn = null;
    		InputStream input = null;
    		FileOutputStream output = null;
    		try {
    			URL tUrl = new URL(url);
    			conn =(HttpURLConnection)tUrl.openConnection();  
    			input = conn.getInputStream();
    			output = new FileOutputStream(file_path);
		
		        byte[] buff = new byte[4096];  
		        int read = 0;
		        do{
		            // read returns -1 at end of stream, which ends the loop; only positive counts
		            // are written.
		            read = input.read(buff);
		            if(read > 0){
		                output.write(buff, 0, read);
		            }
		        } while(read > 0);
				output.flush();
				output.close();
			} catch (MalformedURLException e) {
				Global.debugLog("FileCache", e.getMessage());
			} catch (IOException e) {
				Global.debugLog("FileCache", e.getMessage());
				// A partly written file would pass for a finished download, now and on later calls.
				new File(file_path).delete();
			} finally {
				try {
					if(output != null) output.close();
					if(input != null) input.close();
				} catch (IOException e) {
					Global.debugLog("FileCache", e.getMessage());
				}
				if(conn != null) conn.disconnect();
			}
    	}
	}
	
	/**
	 * Maps each URL to the listeners awaiting it; a key is present only while that URL's download
	 * is in flight.
	 */
	private static TreeMap<String, Queue<FileCacheListener>> queue 
		= new TreeMap<String, Queue<FileCacheListener>>();

	
	public static void get_file(String url, FileCacheListener listener){
		String local_path = localPathOfUrl(url);
		// A file already on disk, and not still downloading, is reported at once, with no download.
		if(!queue.containsKey(url) && Global.fileIsExists(local_path)){
			listener.onFileGet(true, local_path);
			return;
		}
		
		// A later request for a URL already downloading joins its queue instead of starting a
		// second download.
		if(queue.containsKey(url)){
			queue.get(url).add(listener);
		}
		else{
			Queue<FileCacheListener> list = new ConcurrentLinkedQueue<FileCacheListener>();
			list.add(listener);
			queue.put(url, list);
			// A no-argument Handler binds to the calling thread's Looper, so get_file must run on
			// a thread with a Looper, and listeners are called back on that thread.
			DownloadTask.start(url, new Handler(){
				@Override
				public void handleMessage(Message msg){
					String url = msg.getData().getString("url");
					notifyListener(url);
				}
			});

		}
	}
	
	private static void notifyListener(String url){
		String local_path = localPathOfUrl(url);
		Queue<FileCacheListener> queue_data = queue.get(url);
		if(queue_data == null)
			return;
		boolean suc = Global.fileIsExists(local_path);
		// Every waiting listener gets the same result, and the key is then removed so later calls
		// find the file on disk.
		while(!queue_data.isEmpty()){
			FileCacheListener listener = queue_data.poll();
			listener.onFileGet(suc, local_path);
		}
		queue.remove(url);
	}
	
	private static String localFileCacheFolder(){
		// The path ends with a separator so a file name can be appended directly.
		String folder =  Global.getContext().getFilesDir() + File.separator + "file" + File.separator; 
		File dir = new File(folder);
		if(!dir.exists()){
			dir.mkdir();
		}
		return folder;
	}
	
	private static String url2local(String url){
		return url.replace(":", "_").replace("/", "-");
	}
	
	private static String localPathOfUrl(String url){
		String file_name = url2local(url); 
		return localFileCacheFolder() + file_name;
	}
	
	/**
	 * Deletes every file under the files directory, recursively and not only in this cache's
	 * folder, and leaves the directories in place.
	 */
	public static void clean(){
		File dir = Global.getContext().getFilesDir();
		File[] files = dir.listFiles();
		for(File file : files){
			clean_dir(file);
		}
	}
	
	private static void clean_dir(File file){
		if(file.isFile()){
			file.delete();
		}else{
			File[] files = file.listFiles();
			for(File fl : files){
				clean_dir(fl);
			}
		}
	}
	
	/**
	 * Sums every file under the files directory, not only this cache's folder.
	 */
	public static String getCacheSize(){
		File dir = Global.getContext().getFilesDir();
		File[] files = dir.listFiles();
		long size = 0l;
		for(File file : files){
			size += getDirSize(file);
		}
		return sizeToStr(size);
	}
	
	private static String sizeToStr(long size){
		// Thresholds are decimal: 2,500,000 bytes gives "2.50M", 1,500 gives "1.50K", and 1,000 or
		// less gives "0".
		if(size > 1000000){
			return String.format("%.2fM", size / 1000000.f);
		}
		else if(size > 1000){
			return String.format("%.2fK", size / 1000.f);
		}else{
			return "0";
		}
	}
	
	private static long getDirSize(File file){
		if(file.isFile()){
			return file.length();
		}
		if(file.isDirectory()){
			long size = 0l;
			File[] files = file.listFiles();
			for(File fl : files){
				size += getDirSize(fl);
			}
			return size;
		}
		// A path that is neither a file nor a directory, such as one that no longer exists, counts
		// as 0.
		return 0l;
	}
}
