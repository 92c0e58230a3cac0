/*
 * Drives registration through LoginActivity, Register1Activity and Register2Activity, checking the
 * message boxes and what the server records. Verification codes are read from the server's SMS
 * outbox. Most tests use a random mobile, while the refusal tests use "13893100002", which the
 * server reports as already registered. openStep1 sets login and step1, the type helper writes
 * into step1, and stopCountdown uses step1 after each test to cancel the countdown Timer through
 * reflection.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.beltavel.lzweather.activity.LoginActivity;
import com.beltavel.lzweather.activity.MainActivity;
import com.beltavel.lzweather.activity.Register1Activity;
import com.beltavel.lzweather.activity.Register2Activity;
import com.beltavel.lzweather.view.FavoriteView;
import com.beltavel.lzweather.view.L2NavBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterTest extends TestSupport {
    /**
     * Set by openStep1. registerNewMember logs the new member in through it at the end.
     */
    private LoginActivity login;
    /**
     * Stays null until openStep1 runs, and stopCountdown then does nothing.
     */
    private Register1Activity step1;

    @Test
    public void registerNewMember() {
        // A random number keeps this member from clashing with members the server already holds.
        String mobile = freshMobile();
        openStep1();
        // The female choice is what makes the stored record's sex "0", as checked below.
        click(step1.findViewById(R.id.ll_gender_female));
        String code = requestCode(mobile);
        Button getCode = step1.findViewById(R.id.btn_get_vericode);
        // Seeing 60 and then 59 shows the countdown is ticking, and the button stays disabled
        // while it runs.
        waitFor("60 s left", () -> getCode.getText().toString().equals(step1.getString(R.string.rg_getting_vericode, 60)));
        assertFalse(getCode.isEnabled());
        waitFor("59 s left", () -> getCode.getText().toString().equals(step1.getString(R.string.rg_getting_vericode, 59)));
        fill("张敏", code, "pass1234", "pass1234");
        click(step1.findViewById(R.id.btn_next));
        Register2Activity step2 = next(step1, Register2Activity.class);
        // The two chosen favourites are stored as the attention codes "1010,2020".
        choose(step2, "区域实况");
        choose(step2, "重要天气");
        click(step2.findViewById(R.id.btn_submit));
        waitFor("success box", () -> box().startsWith("注册成功"));
        // Confirming the success box must finish both registration steps.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(step2.isFinishing());
        assertTrue(step1.isFinishing());
        Map<String, String> member = member(mobile);
        assertEquals("张敏", member.get("name"));
        assertEquals("0", member.get("sex"));
        assertEquals("1010,2020", member.get("attention"));
        // LoginActivity finishes only once the server accepts the new mobile and password.
        typeLogIn(login, mobile, "pass1234");
        waitFor("new member logged in", login::isFinishing);
    }

    @Test
    public void emptyFieldIsRefused() {
        openStep1();
        click(step1.findViewById(R.id.btn_next));
        assertEquals("输入不完整: 姓名不能为空", box());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void badPhoneIsRefused() {
        openStep1();
        type(R.id.et_name, "张敏");
        // Ten digits, one short of a mobile number, so the number is refused both when asking for
        // a code and on Next.
        type(R.id.et_phone, "1389310000");
        click(step1.findViewById(R.id.btn_get_vericode));
        assertEquals("提示: 请输入有效的手机号码,验证码将发送到此手机中", box());
        assertTrue(step1.findViewById(R.id.btn_get_vericode).isEnabled());
        click(step1.findViewById(R.id.btn_next));
        assertEquals("输入不正确: 用户名(手机号码)输入有误", box());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefused() {
        openStep1();
        String code = requestCode(freshMobile());
        // Whatever the real code is, this picks a six-digit code that differs from it.
        fill("张敏", code.equals("000000") ? "000001" : "000000", "pass1234", "pass1234");
        click(step1.findViewById(R.id.btn_next));
        assertEquals("输入不正确: 您输入的验证码和短信返回的验证码必须一致", box());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void differentPasswordsAreRefused() {
        openStep1();
        fill("张敏", requestCode(freshMobile()), "pass1234", "pass1235");
        click(step1.findViewById(R.id.btn_next));
        assertEquals("输入不正确: 第一次输入的密码和第二次输入的密码必须一致", box());
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void registeredMobileIsRefused() {
        openStep1();
        // This mobile still gets a code and passes step 1. The refusal comes only on submit, and
        // step 2 stays open.
        fill("李娜", requestCode("13893100002"), "pass1234", "pass1234");
        click(step1.findViewById(R.id.btn_next));
        Register2Activity step2 = next(step1, Register2Activity.class);
        click(step2.findViewById(R.id.btn_submit));
        waitFor("refusal", () -> box().startsWith("注册失败"));
        assertEquals("注册失败: 该手机号码已注册", box());
        assertFalse(step2.isFinishing());
    }

    @Test
    public void countdownEndsOnceWhenTicksQueueUp() throws Exception {
        openStep1();
        requestCode(freshMobile());
        // the 60 s pass (the countdown reads the wall clock) while the main thread is busy
        Field sent = Register1Activity.class.getDeclaredField("vcodetime");
        sent.setAccessible(true);
        sent.set(step1, new Date(System.currentTimeMillis() - 61000));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        Button getCode = step1.findViewById(R.id.btn_get_vericode);
        assertTrue(getCode.isEnabled());
        assertEquals(step1.getString(R.string.rg_get_vericode), getCode.getText().toString());
    }

    /** Stops a running code countdown (it counts on the wall clock), so it does not outlive the test. */
    @After
    public void stopCountdown() throws ReflectiveOperationException {
        if (step1 == null)
            return;
        // Cancelling the Timer stops its thread, so ticks cannot reach later tests.
        Field timer = Register1Activity.class.getDeclaredField("vcodetimer");
        timer.setAccessible(true);
        if (timer.get(step1) != null)
            ((Timer) timer.get(step1)).cancel();
    }

    /**
     * The left button of the top nav bar opens the login screen, and its register button opens
     * step 1.
     */
    private void openStep1() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(((L2NavBar) main.findViewById(R.id.nb_top)).getLeftButton());
        login = next(main, LoginActivity.class);
        click(login.findViewById(R.id.btn_register));
        step1 = next(login, Register1Activity.class);
    }

    /**
     * Waits until the server's outbox holds a code for this mobile. That makes the caller's next
     * steps independent of when the code request returns.
     */
    private String requestCode(String mobile) {
        type(R.id.et_phone, mobile);
        click(step1.findViewById(R.id.btn_get_vericode));
        waitFor("SMS to " + mobile, () -> smsCode(mobile) != null);
        return smsCode(mobile);
    }

    private void fill(String name, String code, String password1, String password2) {
        type(R.id.et_name, name);
        type(R.id.et_vericode, code);
        type(R.id.et_password1, password1);
        type(R.id.et_password2, password2);
        type(R.id.et_department, "七里河区应急管理局");
        type(R.id.et_duty, "科员");
    }

    /**
     * Always writes into step1's views, so it is only valid after openStep1.
     */
    private void type(int id, String text) {
        ((EditText) step1.findViewById(id)).setText(text);
    }

    /**
     * Only grid children that are already laid out are searched. A title among them that no
     * FavoriteView carries fails the test with an AssertionError.
     */
    private static void choose(Register2Activity step2, String title) {
        GridView grid = step2.findViewById(R.id.gv_list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (item instanceof FavoriteView && ((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
                click(item);
                return;
            }
        }
        throw new AssertionError("no favourite " + title);
    }

    /** The code in the newest SMS sent to the mobile. */
    private static String smsCode(String mobile) {
        // The loop keeps overwriting code, so the last matching message in outbox order wins. The
        // code is the first run of six digits in its content. With no match, the result is null.
        String code = null;
        for (Map<String, String> sms : server.smsOutbox()) {
            Matcher m = Pattern.compile("\\d{6}").matcher(sms.get("content"));
            if (mobile.equals(sms.get("mobile")) && m.find())
                code = m.group();
        }
        return code;
    }

    private static Map<String, String> member(String mobile) {
        for (Map<String, String> m : server.members())
            if (mobile.equals(m.get("mobile")))
                return m;
        throw new AssertionError("no member " + mobile);
    }

    private static String freshMobile() {
        Random r = new Random();
        // The result is "1", then a digit from 3 to 9, then nine zero-padded digits, eleven in
        // all. For example, draws of 2 and 1234 give "15000001234".
        return "1" + (3 + r.nextInt(7)) + String.format("%09d", r.nextInt(1_000_000_000));
    }

    @Test
    public void step2SubmitsAfterRotation() {
        openStep1();
        fill("李娜", requestCode("13893100002"), "pass1234", "pass1234");
        click(step1.findViewById(R.id.btn_next));
        // Step 2 is recreated before submitting, so the form data must survive recreation for the
        // server's refusal to come back.
        Register2Activity step2 = Robolectric.buildActivity(Register2Activity.class, shadowOf(step1).getNextStartedActivity()).setup().recreate().get();
        click(step2.findViewById(R.id.btn_submit));
        waitFor("refusal", () -> box().equals("注册失败: 该手机号码已注册"));
    }
}
