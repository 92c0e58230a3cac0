/*
 * Holds one city or station record and converts it to and from JSON under the keys "ID", "name"
 * and "number". checked marks a selection.
 */
package com.beltavel.lzweather.data;

import org.json.JSONException;
import org.json.JSONObject;

public class CityEntry {
    public String ID;
    public String FullName;
    public int SubCount;
    public String StationNum;
    public boolean checked = false;

    public static CityEntry make(String ID, String FullName, int SubCount, String StationNum) {
        return new CityEntry(ID, FullName, SubCount , StationNum);
    }

    /**
     * SubCount is not in the JSON, so parsed entries get 0 and isStation then depends only on a
     * non-empty number. A missing key throws JSONException.
     */
    public static CityEntry parse(JSONObject jo) throws JSONException {
        return make(jo.getString("ID"),
                jo.getString("name"),
                0,
                jo.getString("number"));
    }

    /**
     * A station has no sub-entries and a non-empty number. StationNum must not be null here.
     */
    public boolean isStation() {
        return SubCount == 0 && StationNum.length() > 0;
    }

    /**
     * SubCount and checked are not written, so a round trip through parse brings them back as 0
     * and false.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("ID", ID);
        jo.put("name", FullName);
        jo.put("number", StationNum);
        return jo;
    }

    public CityEntry(String ID, String FullName, int SubCount, String StationNum) {
        this.ID = ID;
        this.FullName = FullName;
        this.SubCount = SubCount;
        this.StationNum = StationNum;
    }
}
