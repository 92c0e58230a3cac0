/*
 * Maps string keys to image file paths in the private preferences file "image_cache", so images
 * persist as files. set writes a new PNG under a random UUID name in the external cache directory
 * and records its full path. get decodes the recorded file and prunes the entry when the file is
 * gone. add records a path produced elsewhere.
 */
package com.beltavel.lzweather.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class GpzFileBitmapCache {
    private static String sharePrefName = "image_cache";
    /**
     * Returns null both for an unknown key and for a key whose file no longer passes
     * Global.fileIsExists; in the second case the stale entry is removed so later lookups skip the
     * check.
     */
    public static Bitmap get(String strKey) {
        SharedPreferences settings = Global.getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        String fileName = settings.getString(strKey, null);
        if(fileName!=null){
            if(Global.fileIsExists(fileName)){
                return BitmapFactory.decodeFile(fileName);
            }else{
                SharedPreferences.Editor edt = settings.edit();
                edt.remove(strKey);
                edt.commit();
            }
        }
        return null;
    }
    /**
     * Overwrites any earlier path under the same key without deleting the old file.
     */
    public static void add(String strKey, String fileName) {
        SharedPreferences settings = Global.getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.putString(strKey,fileName);
        edt.commit();
    }
    public static void set(String strKey, Bitmap value) {
        try{
            //给相应的文件夹创建文件缓存
            SharedPreferences settings = Global.getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
            String fileName = settings.getString(strKey,null);
            // A key that already has a path is left as is, so a second set for the same key keeps
            // the old image; any exception from the save or the preferences is swallowed.
            if(fileName==null){
                //无记录，需要创建文件
                String path = Global.getContext().getExternalCacheDir()+"";
                fileName = UUID.randomUUID().toString();
                saveBitmap(value,path,fileName);

                settings = Global.getContext().getSharedPreferences(sharePrefName, Context.MODE_PRIVATE);
                SharedPreferences.Editor edt = settings.edit();
                // Stored as path plus "/" plus name, the same file that saveBitmap opened with new
                // File(path, name).
                edt.putString(strKey,path+"/"+fileName);
                edt.commit();
                Global.debugLog("GpzFileBitmapCache","save to path:"+path+" file: "+fileName);
            }
        }catch(Exception e){
        }
    }
    public static void saveBitmap(Bitmap bm,String path,String picName) {
        File f = new File(path,picName);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
         } catch (FileNotFoundException e) {
             e.printStackTrace();
         } catch (IOException e) {
             e.printStackTrace();
             // A partly written file is closed and removed, so get() drops its entry instead of
             // decoding it.
             try { out.close(); } catch (IOException e2) { }
             f.delete();
         }
    }
}
