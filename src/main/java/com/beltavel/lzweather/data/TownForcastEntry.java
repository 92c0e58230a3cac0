/*
 * Holds one town forecast row: station number, name, position and weather text fields, filled by
 * the static make factory.
 */
package com.beltavel.lzweather.data;

public class TownForcastEntry {
	public String StationNum, name,weather1,weather2,temp_high,temp_low,weather,wind,icon;
	public double lon,lat;
	/**
	 * Takes lon before lat, so callers must pass coordinates in that order.
	 */
	public  static TownForcastEntry make(String StationNum,
			 String name,
			   double lon,
			   double lat,
			   String weather,
			   String temp_high,
			   String temp_low,
			   String wind,
			   String icon)
	{
		TownForcastEntry tfe = new TownForcastEntry();
		tfe.StationNum = StationNum;
		tfe.name = name;
		tfe.lon = lon;
		tfe.lat= lat;
		tfe.weather = weather;
		tfe.temp_high = temp_high;
		tfe.temp_low = temp_low;
		tfe.wind = wind;
		tfe.icon = icon;
		return tfe;
	}
}
