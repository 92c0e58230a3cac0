package com.beltavel.lzweather;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beltavel.lzweather.activity.ApplicationActivity;
import com.beltavel.lzweather.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the app in its host with the weather service stand-in, as a
 * user starts it; writes a PNG of the main window and prints its path. Not part of the tests.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceFix.class)
public class StartApp extends TestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("weather service stand-in at " + server.baseUrl());
        DeviceFix.lanzhou();
        ApplicationActivity app = start(ApplicationActivity.class, new Intent());
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(privacy.findViewById(R.id.tv_login));
        MainActivity main = next(app, MainActivity.class);
        waitFor("home weather", () -> main.findViewById(R.id.ll_home_7day_forcast).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.ll_home_normal).getVisibility() == View.VISIBLE);
        advance(500);
        View window = main.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(png));
        File out = new File(System.getProperty("lzweather.png", "target/main-window.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("main window: " + out);
    }
}
