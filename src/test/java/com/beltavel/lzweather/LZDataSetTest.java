/*
 * Tests LZDataSet.parse on server JSON. The "output" object becomes a string map, "data.schema"
 * gives the column names plus a name-to-index head, and "data.rows" gives string arrays. Missing
 * parts give empty or null results.
 */
package com.beltavel.lzweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltavel.lzweather.frame.LZDataSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class LZDataSetTest extends TestSupport {

    private static LZDataSet parse(String json) throws JSONException {
        return LZDataSet.parse(new JSONObject(json));
    }

    @Test
    public void readsOutputSchemaAndRows() throws JSONException {
        LZDataSet ds = parse("{\"output\":{\"PreUrl\":\"http://h/files/\",\"UsefulLife\":5},"
                + "\"data\":{\"schema\":[\"ID\",\"标题\",\"已读标志\"],\"rows\":[[\"P1\",\"雷达\",null],[\"P2\",\"云图\",\"1\",\"extra\"]]}}");
        assertEquals("http://h/files/", ds.getOutput().get("PreUrl"));
        // A numeric output value is read back as a string.
        assertEquals("5", ds.getOutput().get("UsefulLife"));
        assertArrayEquals(new String[] {"ID", "标题", "已读标志"}, ds.getColumns());
        // The head maps a column name to its index in each row.
        assertEquals(1, (int) ds.getHead().get("标题"));
        // A JSON null cell becomes the string "null", and cells beyond the three schema columns
        // are dropped.
        assertArrayEquals(new String[] {"P1", "雷达", "null"}, ds.getRows()[0]);
        assertArrayEquals(new String[] {"P2", "云图", "1"}, ds.getRows()[1]);
    }

    @Test
    public void missingPartsLeaveThemEmpty() throws JSONException {
        // A null object parses to null.
        assertNull(LZDataSet.parse(null));
        LZDataSet noOutput = parse("{\"data\":{\"schema\":[\"ID\"],\"rows\":[[\"7\"]]}}");
        assertTrue(noOutput.getOutput().isEmpty());
        assertEquals("7", noOutput.getRows()[0][0]);
        assertTrue(parse("{\"output\":null,\"data\":{\"schema\":[],\"rows\":[]}}").getOutput().isEmpty());
        LZDataSet noData = parse("{\"output\":{\"ResultTag\":\"0\"}}");
        assertEquals("0", noData.getOutput().get("ResultTag"));
        // Without data there are zero rows but the columns are null.
        assertEquals(0, noData.getRows().length);
        assertNull(noData.getColumns());
    }

    @Test
    public void repeatedColumnNameKeepsEveryCell() throws JSONException {
        LZDataSet ds = parse("{\"data\":{\"schema\":[\"ID\",\"站名\",\"ID\",\"备注\"],\"rows\":[[\"7\",\"皋兰\",\"7\",\"新站\"]]}}");
        // The row keeps all four cells and the head's index for the last name still finds "新站", so
        // the repeated name does not shift later columns.
        assertEquals("新站", ds.getRows()[0][ds.getHead().get("备注")]);
    }
}
