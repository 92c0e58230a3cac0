/*
 * Collects, validates and clears a set of named form fields registered with addField. collection
 * takes each value from the FieldGetter if the getter claims the key, and otherwise from the
 * field's EditText. check then validates the fields in registration order, stops at the first
 * failure and leaves its category and message for getErrorCategory and getErrorMessage. All three
 * passes go through forEachField, which invokes a private method by name via reflection.
 */
package com.beltavel.lzweather.data;

import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputForm {
    public static enum Type { text, password, phonenumber, vericode };

    private static class Field {
        /**
         * Registration order, used to sort the fields before each pass.
         */
        int index;
        String name;
        Type type;
        EditText editor;
        String value;
        /**
         * When false, checkField accepts the field without examining it.
         */
        boolean check;
        /**
         * Key of another registered field whose value must equal this one; null means no
         * comparison is made.
         */
        String peer;
    }

    private FieldGetter getter;

    public interface FieldGetter {
        public boolean hasField(String name);
        public String getField(String name);
    }

    HashMap<String, Field> field_map = new HashMap<String, Field>();
    /**
     * Next registration index; reset returns it to 0.
     */
    private int findex = 0;

    private String error_category;
    private String error_message;

    /**
     * Calls the private method named pname on each field in insertion order and stops at the first
     * false. That method must take (String, Field) and return Boolean. Reflection errors are only
     * printed and count as failure.
     */
    private boolean forEachField(String pname) {
        Class<?> forme = InputForm.class;
        try {
            Method method = forme.getDeclaredMethod(pname, String.class, Field.class);
            // The keys are copied and sorted by registration index because HashMap iteration order
            // is unspecified.
            ArrayList<String> keys = new ArrayList<String>();
            for (String key : field_map.keySet())
                keys.add(key);

            // 排序
            Collections.sort(keys, new Comparator<String>() {
                public int compare(String one, String two) {
                    Field fone = field_map.get(one);
                    Field ftwo = field_map.get(two);
                    if (fone != null && ftwo != null) {
                        return fone.index - ftwo.index;
                    }
                    return 0;
                }
            });
            for (String key : keys) {
                Field field = field_map.get(key);
                // The method is found by a string name, so renaming setFieldValue, checkField or
                // clearField, or changing their signatures, only fails at runtime.
                Boolean ret = (Boolean)method.invoke(this, key, field);
                if (!ret.booleanValue())
                    return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Boolean setFieldValue(String key, Field field) {
        boolean hasField = false;
        if (getter != null) {
            hasField = getter.hasField(key);
        }
        // The getter takes precedence over the editor; a field with neither keeps its previous
        // value.
        if (hasField) {
            field.value = getter.getField(key);
        } else if (field.editor != null) {
            field.value = field.editor.getText().toString().trim();
        }
        return true;
    }

    private Boolean clearField(String key, Field field) {
        field.value = "";
        return true;
    }

    private Boolean checkField(String key, Field field) {
        if (!field.check)
            return true;
        // Null and empty are treated alike; editor values are trimmed during collection, so
        // whitespace-only input also counts as empty.
        if (field.value == null || field.value.length() == 0) {
            error_category = "输入不完整";
            error_message = String.format("%s不能为空", field.name);
            return false;
        }
        if (Type.phonenumber == field.type && !isValidPhone(field.value)) {
            error_category = "输入不正确";
            error_message = String.format("%s输入有误", field.name);
            return false;
        }
        // 如果存在field.peer，则表示和另一个域要求一致
        if (field.peer != null) {
            // The peer key must be registered as well. A missing peer raises an exception, which
            // forEachField catches and reports as failure.
            Field peer = field_map.get(field.peer);
            if (!field.value.equals(peer.value)) {
                error_category = "输入不正确";
                error_message = String.format("%s和%s必须一致", field.name, peer.name);
                return false;
            }
        }
        return true;
    }

    public static boolean isValidPhone(String phone) {
        // Accepts eleven digits starting with 1 and a second digit from 2 to 9; for example,
        // 13912345678 passes, while 10912345678 and 1391234567 fail.
        Pattern r = Pattern.compile("^1[23456789]\\d{9}$");
        Matcher m = r.matcher(phone);
        return m.find() && m.group().equals(phone);
    }

    public void addTextField(String key, String name, EditText editor) {
        addField(key, name, Type.text, editor);
    }

    public void addField(String key, String name, Type type, EditText editor) {
        addField(key, name, type, editor, true, null);
    }

    public void addField(String key,
                         String name, Type type, EditText editor,
                         boolean check, String peer) {
        Field field = new Field();
        field.index = findex++;
        field.name = name;
        field.type = type;
        field.editor = editor;
        field.check = check;
        field.peer = peer;
        // A repeated key replaces the earlier field, and the replacement gets the newer index.
        field_map.put(key, field);
    }

    public void collection() {
        // The result is ignored; setFieldValue itself always returns true.
        forEachField("setFieldValue");
    }

    public String getErrorCategory() {
        return error_category;
    }

    public String getErrorMessage() {
        return error_message;
    }

    public boolean check() {
        return forEachField("checkField");
    }

    public void reset() {
        // Removes all fields; error_category and error_message keep their last values.
        field_map.clear();
        findex = 0;
    }

    public void clear() {
        forEachField("clearField");
    }

    public void setFieldGetter(FieldGetter getter) {
        this.getter = getter;
    }

    public String get(String key) {
        Field f = field_map.get(key);
        // An unknown key gives an empty string, but a registered field that has not been collected
        // returns null.
        if (f == null)
            return "";
        return f.value;
    }

    public void set(String key, String value) {
        Field f = field_map.get(key);
        if (f == null)
            return;
        f.value = value;
    }

}
