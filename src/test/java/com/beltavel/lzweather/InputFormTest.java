/*
 * Tests InputForm validation without any screen. Fields are registered with a key, a label, an
 * optional editor, and for addField a type, a checked flag and an optional peer; check() then
 * reports the first failure as a category and a message. The check() helper here calls
 * collection() first so the editors' current text is read; form.set gives a value to a field
 * without an editor.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.beltavel.lzweather.data.InputForm;
import com.beltavel.lzweather.data.InputForm.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFormTest {
    private final InputForm form = new InputForm();

    @Test
    public void emptyFieldsAreRefused() {
        // Text of spaces only counts as empty.
        EditText name = editor("  ");
        form.addTextField("FullName", "姓名", name);
        // The Sex field has no editor, so its value can only come from form.set.
        form.addTextField("Sex", "性别", null);
        assertEquals("输入不完整: 姓名不能为空", check());
        name.setText("李娜");
        assertEquals("输入不完整: 性别不能为空", check());
        form.set("Sex", "0");
        assertEquals("ok", check());
    }

    @Test
    public void phoneFormat() {
        EditText phone = editor("");
        form.addField("Mobile", "手机号码", Type.phonenumber, phone);
        // Each is refused: first digit 2, starting 11, ten digits, twelve digits, a letter.
        for (String bad : new String[] {"23893100002", "11893100002", "1389310000", "138931000022", "1389310000a"}) {
            phone.setText(bad);
            assertEquals(bad, "输入不正确: 手机号码输入有误", check());
        }
        // Surrounding spaces are accepted around a valid number.
        phone.setText(" 13893100002 ");
        assertEquals("ok", check());
    }

    @Test
    public void peersMustMatch() {
        EditText pwd1 = editor("gansu123"), pwd2 = editor("");
        // Both fields name each other as peers, and only Pwd is checked; an empty second password
        // is reported as a mismatch, not as empty.
        form.addField("Pwd", "第一次输入的密码", Type.password, pwd1, true, "Pwd2");
        form.addField("Pwd2", "第二次输入的密码", Type.password, pwd2, false, "Pwd");
        assertEquals("输入不正确: 第一次输入的密码和第二次输入的密码必须一致", check());
        pwd2.setText("gansu124");
        assertEquals("输入不正确: 第一次输入的密码和第二次输入的密码必须一致", check());
        pwd2.setText("gansu123");
        assertEquals("ok", check());
    }

    @Test
    public void rulesApplyInOrder() {
        EditText phone = editor("");
        // The expected errors show the order: emptiness first, then format, then peer match, then
        // the next field.
        form.addField("Mobile", "手机号码", Type.phonenumber, phone, true, "Mobile2");
        form.addField("Mobile2", "确认号码", Type.phonenumber, editor("13893100003"), false, null);
        form.addField("Vericode", "验证码", Type.text, editor("123456"), true, "Vericode2");
        // Vericode2 has no editor and no value, so it never matches 123456.
        form.addField("Vericode2", "短信验证码", Type.text, null, false, null);
        assertEquals("输入不完整: 手机号码不能为空", check());
        phone.setText("1389310000");
        assertEquals("输入不正确: 手机号码输入有误", check());
        phone.setText("13893100002");
        assertEquals("输入不正确: 手机号码和确认号码必须一致", check());
        phone.setText("13893100003");
        assertEquals("输入不正确: 验证码和短信验证码必须一致", check());
    }

    @Test
    public void uncheckedFieldsAreSkipped() {
        form.addField("Attention", "关注", Type.text, editor(""), false, null);
        // Unchecked fields pass even when empty or holding an invalid phone number.
        form.addField("Phone2", "备用号码", Type.phonenumber, editor("12345"), false, null);
        form.addTextField("Posi", "职务", editor("科员"));
        assertEquals("ok", check());
    }

    private static EditText editor(String text) {
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        editor.setText(text);
        return editor;
    }

    private String check() {
        // collection() must run before check() so text typed since the last check is read.
        form.collection();
        return form.check() ? "ok" : form.getErrorCategory() + ": " + form.getErrorMessage();
    }
}
