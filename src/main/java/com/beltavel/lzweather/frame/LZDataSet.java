/*
 * Turns a JSON reply shaped as {"output": {...}, "data": {"schema": [...], "rows": [[...]]}} into
 * string tables. output holds the key/value pairs, columns holds the schema names in order, head
 * maps each name to its index, and rows holds the cell strings. A caller reads a cell as
 * rows[r][head.get(name)].
 */
package com.beltavel.lzweather.frame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LZDataSet {
    private Map<String, String> output = new HashMap<String, String>();
    private Map<String, Integer> head = new HashMap<String, Integer>();
    private String[] columns;
    private String[][] rows = new String[0][0];

    public Map<String, String> getOutput() {
        return output;
    }

    public Map<String, Integer> getHead() {
        return head;
    }

    public String[] getColumns() {
        return columns;
    }

    public String[][] getRows() {
        return rows;
    }

    /**
     * Returns null only for a null argument. A JSONException is printed and the partly filled set
     * is returned; for example, a reply without "data" keeps its output but has null columns and
     * zero rows.
     */
    public static LZDataSet parse(JSONObject jObject) {
        LZDataSet rlt = new LZDataSet();
        if (jObject == null)
            return null;
        try {
            int i;
            JSONArray jArrSchema;
            JSONArray jArrRows;
            JSONArray jArr;
            JSONObject jDataSet;
            String strKV;

            rlt.output.clear();

            JSONObject jOutput =
                jObject.isNull("output") ? null : jObject.getJSONObject("output");

            if (jOutput != null) {
                Iterator<String> keysTerator = jOutput.keys();
                while (keysTerator.hasNext()) {
                    String key = keysTerator.next();
                    String value = jOutput.getString(key);
                    rlt.output.put(key, value);
                }
            }

            jDataSet = jObject.getJSONObject("data");

            jArrSchema = jDataSet.getJSONArray("schema");
            rlt.head.clear();
            rlt.columns = new String[jArrSchema.length()];
            for (i = 0; i < jArrSchema.length(); i++) {
                // Schema entries must be strings, since any other type throws a ClassCastException
                // that the catch does not handle. With schema ["a","b"], head becomes {a=0, b=1},
                // and a repeated name maps to its last index.
                strKV = (String) jArrSchema.get(i);
                rlt.columns[i] = strKV;
                rlt.head.put(strKV, Integer.valueOf(i));
            }

            jArrRows = jDataSet.getJSONArray("rows");
            rlt.rows = new String[jArrRows.length()][rlt.columns.length];
            for (i = 0; i < jArrRows.length(); i++) {
                jArr = jArrRows.getJSONArray(i);
                // Each row must have at least columns.length cells; extra cells are ignored.
                for (int j = 0; j < rlt.columns.length; j++)
                    rlt.rows[i][j] = jArr.getString(j);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rlt;
    }

}
