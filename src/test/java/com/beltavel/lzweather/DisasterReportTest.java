/*
 * Robolectric tests of the disaster report form: it opens from the Emergency tab after logging in,
 * gets its position from DeviceFix, takes photos from the album or camera with a description typed
 * in PhotoActivity, and sends the report and then each photo to the test server. Helpers do the
 * round trips: addPhoto picks the menu item, answer hands back the started activity's result, and
 * describe fills in PhotoActivity. Tests cover the order of the form's checks, edit-mode removal,
 * failed uploads, recreate, a stop and restart, and text sent exactly as typed.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.DisasterReportActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.PhotoActivity;
import com.beltavel.lzweather.view.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Config(shadows = DeviceFix.class)
public class DisasterReportTest extends TestSupport {
    /**
     * The first four bytes of the PNG signature: uploads are checked to start with them, and a
     * file holding only these cannot decode as an image.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    @Before
    public void mountStorage() {
        // Runs before each test, so the form sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void reportWithAlbumAndCameraPhotos() throws IOException {
        DeviceFix.lanzhou();
        MainActivity main = start(MainActivity.class, new Intent());
        DisasterReportActivity rep = openForm(main);
        TextView position = rep.findViewById(R.id.tv_position_value);
        waitFor("fix", () -> position.getVisibility() == View.VISIBLE);
        // The position is longitude then latitude, each with six decimals.
        assertEquals("{103.834000,36.061000}", position.getText().toString());
        assertEquals("甘肃省兰州市城关区东岗西路", ((TextView) rep.findViewById(R.id.tv_location_value)).getText().toString());
        // This button copies the located address into the place field.
        click(rep.findViewById(R.id.ib_happen_place));
        assertEquals("甘肃省兰州市城关区东岗西路", ((EditText) rep.findViewById(R.id.et_happen_place_value)).getText().toString());
        ((EditText) rep.findViewById(R.id.et_description_value)).setText("暴雨致东岗西路积水");

        addPhoto(rep, 0);
        File album = new File(rep.getFilesDir(), "album.png");
        try (FileOutputStream os = new FileOutputStream(album)) {
            bitmap(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The album answer carries the picked file's Uri as its data.
        answer(rep, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        describe(rep, "路口积水");
        addPhoto(rep, 1);
        // The camera answer carries a bitmap in the data extra, as ACTION_IMAGE_CAPTURE does
        // without an output Uri.
        answer(rep, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.RED)));
        describe(rep, "车辆涉水");
        LinearLayout photos = rep.findViewById(R.id.ll_photos);
        // Two photos plus the add cell, which stays last.
        assertEquals(3, photos.getChildCount());

        // Counting first lets this test's report be found by index among earlier ones.
        int before = server.reports().size();
        click(rep.findViewById(R.id.btn_report));
        waitFor("report stored", () -> server.reports().size() > before);
        Map<String, String> report = server.reports().get(before);
        assertEquals("1003", report.get("MemberID"));
        assertEquals("暴雨致东岗西路积水", report.get("DescText"));
        assertEquals("甘肃省兰州市城关区东岗西路", report.get("Place"));
        assertEquals("{103.834000,36.061000}", report.get("GotoPosition"));
        long sent = SystemClock.uptimeMillis();
        // the reply comes at an unknown moment: the app's clock runs on until the uploads end
        awaitBox("提示: 上传成功");
        // The success box counts only if at least 2000 ms of app clock passed after the report was
        // stored.
        assertTrue(SystemClock.uptimeMillis() - sent >= 2000);
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> p : server.photos())
            if (report.get("ID").equals(p.get("PreID"))) {
                titles.add((String) p.get("Title"));
                // The camera photo also arrives as PNG, so each photo is sent in PNG form.
                assertArrayEquals(PNG, Arrays.copyOf((byte[]) p.get("bytes"), 4));
            }
        // Photos may arrive in any order, so titles are sorted before comparing.
        titles.sort(null);
        assertEquals(Arrays.asList("路口积水", "车辆涉水"), titles);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the success box closes the form.
        assertTrue(rep.isFinishing());

        // Segment 1 of the selector lists reports; the new one must come first.
        EmergencyTest.segment(main.findViewById(R.id.sv_selector), 1);
        ListView lv = main.findViewById(R.id.lv_list);
        waitFor("reports", () -> lv.getChildCount() > 1);
        assertEquals("暴雨致东岗西路积水", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void checksInOrderAndEditModeRemovesPhotos() throws IOException {
        MainActivity main = start(MainActivity.class, new Intent());
        DisasterReportActivity rep = openForm(main);
        // Opening without a fix reports the missing permission at once.
        assertEquals("提示: 缺少定位权限", box());
        int before = server.reports().size();
        click(rep.findViewById(R.id.btn_report));
        // Each click fills one more field, proving the checks run as description, place, position,
        // then photo.
        assertEquals("提示: 必须填写灾情描述", box());
        ((EditText) rep.findViewById(R.id.et_description_value)).setText("山体滑坡");
        click(rep.findViewById(R.id.btn_report));
        assertEquals("提示: 必须填写发生地", box());
        ((EditText) rep.findViewById(R.id.et_happen_place_value)).setText("七里河区");
        click(rep.findViewById(R.id.btn_report));
        assertEquals("提示: 必须打开GPS并找到灾情发生的位置", box());
        DeviceFix.lanzhou();
        // ib_position asks for the fix again now that DeviceFix has one.
        click(rep.findViewById(R.id.ib_position));
        waitFor("fix", () -> rep.findViewById(R.id.tv_position_value).getVisibility() == View.VISIBLE);

        addPhoto(rep, 1);
        answer(rep, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.GREEN)));
        describe(rep, "滑坡体");
        LinearLayout photos = rep.findViewById(R.id.ll_photos);
        // Outside edit mode a tap on a photo removes nothing.
        click(photos.getChildAt(0));
        assertEquals(2, photos.getChildCount());
        click(rep.findViewById(R.id.btn_editable));
        assertEquals(View.VISIBLE, photos.getChildAt(0).findViewById(R.id.iv_delete).getVisibility());
        click(photos.getChildAt(0));
        assertEquals(1, photos.getChildCount());
        // The remaining child is the add cell.
        assertFalse(photos.getChildAt(0) instanceof PhotoItem);
        click(rep.findViewById(R.id.btn_report));
        assertEquals("提示: 至少应该提供一张现场照片", box());
        // None of the refused clicks reached the server.
        assertEquals(before, server.reports().size());
    }

    @Test
    public void photoThatDoesNotDecodeStillJoinsTheFormAndFailsItsUpload() throws IOException {
        // The form accepts the photo even though its four bytes cannot decode, and the failure
        // shows only when uploading.
        DisasterReportActivity rep = fixedForm("冰雹", "榆中县");
        addPhoto(rep, 0);
        File album = new File(rep.getFilesDir(), "broken.png");
        try (FileOutputStream os = new FileOutputStream(album)) {
            os.write(PNG);
        }
        answer(rep, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        describe(rep, "照片");
        assertEquals(2, ((LinearLayout) rep.findViewById(R.id.ll_photos)).getChildCount());
        click(rep.findViewById(R.id.btn_report));
        awaitBox("提示: 上传失败");
    }

    @Test
    public void editedDescriptionSurvivesASwitchAndAFailedPhotoUploadIsShown() {
        DisasterReportActivity rep = fixedForm("冰雹", "榆中县");
        addPhoto(rep, 1);
        answer(rep, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.GRAY)));
        // the user types, switches to another app and comes back
        ActivityController<PhotoActivity> photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(rep).peekNextStartedActivityForResult().intent).setup();
        EditText text = photo.get().findViewById(R.id.edt_description);
        text.setText("冰雹堆积");
        // A full stop and restart must keep the typed text in the field.
        photo.pause().stop().restart().start().resume();
        assertEquals("冰雹堆积", text.getText().toString());
        click(photo.get().findViewById(R.id.lnb_top).findViewById(R.id.ib_right));
        answer(rep, shadowOf(photo.get()).getResultCode(), shadowOf(photo.get()).getResultIntent());

        // Failing putImage makes the upload end with the failure box.
        server.fail("putImage");
        click(rep.findViewById(R.id.btn_report));
        awaitBox("提示: 上传失败");
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertFalse(rep.isFinishing());
    }

    /** Opens the form in Lanzhou, waits for the fix and types the description and place. */
    private static DisasterReportActivity fixedForm(String description, String place) {
        DeviceFix.lanzhou();
        DisasterReportActivity rep = openForm(start(MainActivity.class, new Intent()));
        waitFor("fix", () -> rep.findViewById(R.id.tv_position_value).getVisibility() == View.VISIBLE);
        ((EditText) rep.findViewById(R.id.et_description_value)).setText(description);
        ((EditText) rep.findViewById(R.id.et_happen_place_value)).setText(place);
        return rep;
    }

    /** Lets the app's clock run until the message box shows; its reply comes at an unknown moment. */
    private static void awaitBox(String expected) {
        waitFor(expected, () -> {
            // Each poll moves the clock 100 ms, so a reply scheduled later than the check still
            // arrives.
            advance(100);
            return expected.equals(box());
        });
    }

    private static DisasterReportActivity openForm(MainActivity main) {
        // EmergencyTest logs in on that tab, where the report button is.
        EmergencyTest.logInOnEmergencyTab(main);
        click(main.findViewById(R.id.btn_report));
        return next(main, DisasterReportActivity.class);
    }

    /** Clicks the add cell and picks a menu item: 0 album, 1 camera. */
    private static void addPhoto(DisasterReportActivity rep, int item) {
        LinearLayout photos = rep.findViewById(R.id.ll_photos);
        // The add cell is the last child.
        click(photos.getChildAt(photos.getChildCount() - 1));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 must be the camera item (拍照) for the item numbers to mean album and camera.
        assertEquals("拍照", shadowOf(menu).getItems()[1].toString());
        shadowOf(menu).clickOnItem(item);
        assertEquals(item == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(rep).peekNextStartedActivityForResult().intent.getAction());
    }

    /** Hands back the result of the activity the form started last for one. */
    private static void answer(Activity rep, int code, Intent data) {
        // getNext consumes the started request, unlike peek; idling the main looper runs what the
        // form posts on receiving the result.
        shadowOf(rep).receiveResult(shadowOf(rep).getNextStartedActivityForResult().intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a photo's description in PhotoActivity, checks it, and hands the result back. */
    private static void describe(DisasterReportActivity rep, String text) {
        // Peeking leaves the request for answer, which consumes it after PhotoActivity returns.
        Intent request = shadowOf(rep).peekNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), request.getComponent().getClassName());
        PhotoActivity photo = start(PhotoActivity.class, request);
        ((EditText) photo.findViewById(R.id.edt_description)).setText(text);
        click(photo.findViewById(R.id.lnb_top).findViewById(R.id.ib_right));
        assertTrue(photo.isFinishing());
        answer(rep, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    private static Bitmap bitmap(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void formWorksAfterRotation() {
        DeviceFix.lanzhou();
        MainActivity main = start(MainActivity.class, new Intent());
        EmergencyTest.logInOnEmergencyTab(main);
        click(main.findViewById(R.id.btn_report));
        // recreate repeats the destroy and create of a rotation; the rebuilt form must still
        // locate and check its fields.
        DisasterReportActivity rep = Robolectric.buildActivity(DisasterReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        TextView position = rep.findViewById(R.id.tv_position_value);
        waitFor("fix", () -> position.getVisibility() == View.VISIBLE);
        click(rep.findViewById(R.id.btn_report));
        // The first check still fires, so the recreated form has its listeners wired.
        assertEquals("提示: 必须填写灾情描述", box());
    }

    @Test
    public void textWithAmpersandOrAngleBracketIsSentAsTyped() {
        DisasterReportActivity rep = fixedForm("积水深度<30cm", "雁滩路&南河路口");
        addPhoto(rep, 1);
        answer(rep, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(Color.RED)));
        describe(rep, "水深<1m & 流速快");
        int before = server.reports().size();
        click(rep.findViewById(R.id.btn_report));
        waitFor("report stored", () -> server.reports().size() > before);
        Map<String, String> report = server.reports().get(before);
        // Place and description are compared together, each with & or < left unescaped.
        assertEquals("雁滩路&南河路口 积水深度<30cm", report.get("Place") + " " + report.get("DescText"));
        awaitBox("提示: 上传成功");
        // The photo title is checked the same way in the uploaded photo records.
        assertTrue(server.photos().stream().anyMatch(p -> report.get("ID").equals(p.get("PreID")) && "水深<1m & 流速快".equals(p.get("Title"))));
    }
}
