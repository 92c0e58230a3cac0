/*
 * Builds SOAP and JSON requests for a weather back end, runs each on a new thread, and hands the
 * extracted reply to an Android Handler. Public methods fill a request template or a list of
 * stored-procedure parameters, wrap the text in a WebTask with a ReqType, and start a Thread.
 * WebTask.run calls loadServerDataAsy, which does the HTTP exchange, sets headers by ReqType, and
 * picks a parser that pulls the payload out of one named XML element. The reply arrives as the
 * "result" string of a Message bundle, and it is empty when the call failed or the element is
 * missing. File downloads go through DownloadTask instead, which writes to a local path and then
 * sends that path under "file".
 */
package com.beltavel.lzweather.frame;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps2d.model.LatLng;
import com.beltavel.lzweather.data.InputForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and each public request method returns at once, so callers get the
 * outcome later through the Handler they passed and never as a return value.
 */
public class LZWebService {

	/**
	 * Inside loadServerDataAsy this value selects both the extra header sent and the parser
	 * applied to the reply. WEATHER is the WebTask default and is what every exec call uses.
	 */
	private static enum ReqType {
		WEATHER,
		IMAGE,
		MAP_FORCAST,
		HOME_PAGE,
		SMSFS,
		OTHER,
	};

	/**
	 * The text of each constant goes to setRequestMethod. POST also turns on output and sends a
	 * body, while GET sends none.
	 */
	public static enum HttpMethod {
		GET("GET"),
		POST("POST");

		private String text;

		private HttpMethod(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	};

	public static interface WebServiceListener{
		public void onDataFetched(boolean succeed, final String data);
	};

	/**
	 * Moves one request from the calling thread to a worker thread. Its fields are set once in a
	 * constructor and only read in run.
	 */
	private static class WebTask implements Runnable{

		private String strReqUrl;
		private HttpMethod method;
		private String strReq;
		/**
		 * This default is kept by the four-argument constructor, so those tasks have their reply
		 * run through parseResult and its execResult element.
		 */
		private ReqType rtType = ReqType.WEATHER;
		private Handler handler;

		/**
		 * Used by exec, and it leaves rtType at WEATHER.
		 */
		public WebTask(String strReqUrl, HttpMethod m, String strReq, Handler handler){
			this.handler = handler;
			this.strReqUrl = strReqUrl;
			method = m;
			this.strReq = strReq;
		}

		/**
		 * Used by every request that needs a SOAPAction header or a parser other than parseResult.
		 */
		public WebTask(String strReqUrl, HttpMethod m, String strReq, ReqType reqType, Handler handler){
			this.handler = handler;
			this.strReqUrl = strReqUrl;
			method = m;
			this.strReq = strReq;
			rtType = reqType;
		}

		@Override
		public void run() {
			String data;

			// Blocks this worker thread for the whole exchange. URL and IO errors are caught
			// inside, so in those cases a message still goes out, carrying an empty string.
			data = LZWebService.loadServerDataAsy(strReqUrl, method, strReq, rtType);

			Message msg = new Message();
			Bundle bd = new Bundle();
			// The receiving Handler reads the payload under the key "result". An empty string
			// means the request failed, the status was not 200, or the expected XML element was
			// absent.
			bd.putString("result", data);
			msg.setData(bd);
			// The message is handled on the thread that owns the Handler's Looper, not on this
			// worker thread.
			this.handler.sendMessage(msg);
		}

	};

	/**
	 * Counterpart of WebTask for files: the reply body is written to disk instead of being
	 * returned.
	 */
	private static class DownloadTask implements Runnable{

		private String reqUrl;
		private Handler handler;
		private String localFile;

		public DownloadTask(String reqUrl, String localFile, Handler h){
			this.handler = h;
			this.reqUrl = reqUrl;
			this.localFile = localFile;
		}

		@Override
		public void run() {
			// Runs on this worker thread, and failures are only printed, so the message below is
			// sent in every case.
			LZWebService.downloadFile(reqUrl, localFile);
			Message msg = new Message();
			Bundle bd = new Bundle();
			// The path is sent even after a failed download, when no new file was written or a
			// partial one was deleted, so the receiver should check the file before using it.
			bd.putString("file", localFile);
			msg.setData(bd);
			this.handler.sendMessage(msg);
		}
    };

    /**
     * Starts one new thread per call with no queue, so several downloads can run at the same time.
     */
    public static void download(String reqUrl, String localFile, Handler handler){
    	DownloadTask t = new DownloadTask(reqUrl, localFile, handler);
    	(new Thread(t)).start();
    }

    /**
     * Blocks until the whole body is read, so it belongs on a worker thread such as the one
     * download starts.
     */
    public static void downloadFile(String reqUrl, String localFile){
        try {
        	URL url = new URL(reqUrl);
        	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        	conn.connect();
        	Global.debugLog("abc", "download:"+conn.getResponseCode());
        	// Only a 200 response creates or overwrites localFile. Any other status leaves the
        	// path untouched and returns without a message or exception.
        	if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
        		boolean bContinue = true;
        		byte[] buf = new byte[1024];
        		// Opening this stream empties any existing file at the path before the first byte
        		// arrives.
        		FileOutputStream fos = new FileOutputStream(localFile);
        		InputStream is = conn.getInputStream();
        		// Copies the body chunk by chunk until read returns -1 at end of stream. For
        		// example, a 2500-byte body read in full buffers takes writes of 1024, 1024 and
        		// 452 bytes.
        		while(bContinue){
        			int nReadBytes = is.read(buf);
        			if(nReadBytes > 0)
        				fos.write(buf, 0, nReadBytes);
        			bContinue = (nReadBytes > 0);
        		}
        		fos.flush();
        		fos.close();
        	}
        	conn.disconnect();
        } catch (MalformedURLException e1) {
        	e1.printStackTrace();
        } catch (IOException e1) {
        	e1.printStackTrace();
        	// a partly written file would later be taken as the downloaded one
        	new File(localFile).delete();
        }
    }

	/**
	 * Does one blocking request and turns the reply into the string the caller's Handler receives.
	 * WebTask.run calls it on a worker thread.
	 */
	private static String loadServerDataAsy(String strUrl, HttpMethod method, String strRequest, ReqType rtType){
		// Stays empty on a bad URL, a connection failure or a non-200 status. In those cases the
		// selected parser gets "" and also returns "".
		String strReturn = "";
		try {
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Every request setting here and below must come before getOutputStream or
			// getResponseCode. Either call opens the connection, and later changes to the request
			// settings are rejected with an exception.
			conn.setRequestMethod(method.getText());
			conn.setUseCaches(false);
			// 设置当前实例使用 chunked 方式传输数据，可以避免缓存 (only a POST has a body to stream)
			if(method == HttpMethod.POST)
				conn.setChunkedStreamingMode(0);
			conn.setDoInput(true);
			// Only POST enables output. With GET nothing is written and strRequest is ignored, so
			// the GET callers pass "".
			conn.setDoOutput(method == HttpMethod.POST ? true : false);
			conn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
			// The header depends only on rtType. MAP_FORCAST, HOME_PAGE and SMSFS send a
			// SOAPAction, IMAGE sends a Content-Length equal to strRequest's character count, and
			// WEATHER and OTHER send neither.
			if (rtType == ReqType.MAP_FORCAST) {
				conn.setRequestProperty("SOAPAction", LZWebService.map_forcast_action);
			}else if (rtType == ReqType.HOME_PAGE) {
				conn.setRequestProperty("SOAPAction" , LZWebService.home_page_action);
			}else if (rtType == ReqType.IMAGE) {
				conn.setRequestProperty("Content-Length",String.valueOf(strRequest.length()));
			}else if(rtType == ReqType.SMSFS){
				conn.setRequestProperty("SOAPAction" , LZWebService.SMSFS_action);
			}
			if(method == HttpMethod.POST){
				PrintWriter pw = new PrintWriter(conn.getOutputStream());
				pw.print(strRequest);
				pw.flush();
				// Closing the writer closes the output stream, which ends the request body before
				// the response code is read.
				pw.close();
			}
			Global.debugLog("LZWebService", "response:" + conn.getResponseCode());
			// Any status other than 200 leaves strReturn empty. An error body, when the server
			// sends one, goes only to the debug log.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStreamReader isr = new InputStreamReader(conn.getInputStream());
				BufferedReader br = new BufferedReader(isr);
				String s = "";
				// readLine drops line terminators and each line gets "\n" back, so a body of
				// "a\r\nb" arrives as "a\nb\n" with a trailing newline.
				while((s = br.readLine()) != null){
					strReturn += (s + "\n");
				}
				// Closing the InputStreamReader also closes the connection stream that br reads
				// from.
				isr.close();
			} else if (conn.getErrorStream() != null) {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
				String s = "";
				while((s = br.readLine()) != null){
					sb.append(s).append("\n");
				}
				br.close();
				Global.debugLog("LZWebService", sb.toString());
			}
			// Not reached after an exception. In that case strReturn keeps whatever lines were
			// read before it, possibly none, and still goes to the parser.
			conn.disconnect();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String result = "";
		// The parser is chosen by rtType alone. Each XML parser returns only the text between its
		// element's tags, while OTHER passes the whole body through.
		switch(rtType){
	    case MAP_FORCAST:
	    	result = parseMapForcast(strReturn);
	    	break;
	    case HOME_PAGE:
	    	result = parseHomePage(strReturn);
	    	break;
	    case SMSFS:
	    	result = parseSmsResult(strReturn);
	    	break;
	    case WEATHER:
	    	result = parseResult(strReturn);
	    	break;
	    case IMAGE:
	    	result = parseImageResult(strReturn);
	    	break;
	    case OTHER:
	    	result = parseOther(strReturn);
	    default:
	    	break;
	    }
	    return result;
	}

	private static String parseResult(String strResult){
		// [\s\S] matches any character, newlines included, which a plain dot would not. The greedy
		// star runs to the last closing tag, so
		// "<execResult>a</execResult><execResult>b</execResult>" yields
		// "a</execResult><execResult>b".
		Pattern pattern = Pattern.compile("<execResult>([\\s\\S]*)</execResult>");
		Matcher matcher = pattern.matcher(strResult);
		String jsonString = "";
		// No match, which includes an empty body, yields "".
		if (matcher.find()) {
			jsonString = matcher.group(1);
		}else {
			jsonString = "";
		}
		return jsonString;
	}

	/**
	 * Same extraction as parseResult, applied to the putImage reply element.
	 */
	private static String parseImageResult(String strResult){
		Pattern pattern = Pattern.compile("<putImageResult>([\\s\\S]*)</putImageResult>");
		Matcher matcher = pattern.matcher(strResult);
		String jsonString = "";
		if (matcher.find()) {
			jsonString = matcher.group(1);
		}else {
			jsonString = "";
		}
		return jsonString;
	}

	/**
	 * Same extraction for the GetDataForApp reply. The inner text is returned as it stands, with
	 * entities such as &amp; left undecoded.
	 */
	private static String parseMapForcast(String strResult){
		Pattern pattern = Pattern.compile("<GetDataForAppResult>([\\s\\S]*)</GetDataForAppResult>");
		Matcher matcher = pattern.matcher(strResult);
		String jsonString = "";
		if (matcher.find()) {
			jsonString = matcher.group(1);
		}else {
			jsonString = "";
		}
		return jsonString;
	}

	/**
	 * Same extraction for the home page reply element.
	 */
	private static String parseHomePage(String strResult){
		Pattern pattern = Pattern.compile("<GetHomepageDataResult>([\\s\\S]*)</GetHomepageDataResult>");
		Matcher matcher = pattern.matcher(strResult);
		String jsonString = "";
		if (matcher.find()) {
			jsonString = matcher.group(1);
		}else {
			jsonString = "";
		}
		return jsonString;
	}

	/**
	 * Tries three elements in order and returns the first one found: execResult, then SMSFSResult,
	 * then a SOAP faultstring. A fault message therefore reaches the Handler as ordinary result
	 * text, and callers can tell the two apart only by content.
	 */
	private static String parseSmsResult(String strResult){
		Pattern pattern = Pattern.compile("<execResult>([\\s\\S]*)</execResult>");
		Matcher matcher = pattern.matcher(strResult);
		String jsonString = "";
		if (matcher.find()) {
			jsonString = matcher.group(1);
		}else {
			Pattern pattern3 = Pattern.compile("<SMSFSResult>([\\s\\S]*)</SMSFSResult>");
			matcher = pattern3.matcher(strResult);
			if (matcher.find()) {
				jsonString = matcher.group(1);
			}else {
				Pattern pattern2 = Pattern.compile("<faultstring>([\\s\\S]*)</faultstring>");
				matcher = pattern2.matcher(strResult);
				if (matcher.find()) {
					jsonString = matcher.group(1);
				}else {
					jsonString = "";
				}
			}
		}
		return jsonString;
	}

	/**
	 * Used by the GET calls from getGsqxCityData and getCityPolutionData. The whole body, with
	 * "\n" after each line, goes to the Handler unchanged.
	 */
	private static String parseOther(String strResult){
		return strResult;
	}
    // server url, its base taken from the system property lzweather.server when set
	private static String server_url = System.getProperty("lzweather.server", "http://203.0.113.10");
	/**
	 * These URLs are built once, when the class loads, from server_url's value at that moment.
	 * Changing the property afterwards does not affect them, and they must stay declared after
	 * server_url.
	 */
	private static String exec_url = server_url + "/RHMeteAppWS/svc.asmx?exec";
	private static String image_url = server_url + "/RHMeteAppWS/svc.asmx?putImage";
	private static String home_page_url = server_url + "/APPWebServices_V2/RH_METE_APP_Service.svc";
	private static String map_forcast_url = server_url + "/RHMeteGridWS/Service1.svc";
	/**
	 * This SOAPAction value carries literal double quotes around it, while home_page_action and
	 * map_forcast_action are sent bare.
	 */
	private static String SMSFS_action = "\"" + "http://tempuri.org/IService1/SMSFS" + "\"";
	private static String home_page_action = "http://tempuri.org/RH_METE_APP_IService/GetHomepageData";
	private static String map_forcast_action = "http://tempuri.org/IService1/GetDataForApp";

	// gsqx api
	private static String gsqx_api_url = System.getProperty("lzweather.gsqx", "http://weather-api.example:5033") + "/GSQX_API/";
	/**
	 * Twelve %s slots, filled in this order by getCityQueryString. Each value sits inside JSON
	 * quotes, so it passes through jsonText first, and a missing value becomes the text null
	 * inside quotes.
	 */
	private static String GSQX_URL_FORMAT = "{" +
			"\"province\":\"%s\"," +
			"\"city\":\"%s\"," +
			"\"county\":\"%s\"," +
			"\"address\":\"%s\"," +
			"\"lon\":\"%s\"," +
			"\"lat\":\"%s\"," +
			"\"station_num\":\"%s\"," +
			"\"mobile\":\"%s\"," +
			"\"client_type\":\"%s\"," +
			"\"user_nick\":\"%s\"," +
			"\"manufacturer\":\"%s\"," +
			"\"from\":\"%s\"" +
			"}";

	/**
	 * Fetched with a plain GET and no query string, and the body is handed back through
	 * parseOther.
	 */
	private static String city_polution_url = server_url + "/LZQX_API/API_Pollute_LZ";

	// exe template
	private static String req_wdsl = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<soap:Body>" +
				"<exec xmlns=\"http://weather-service.example/\"><req_str>%s</req_str></exec>" +
			"</soap:Body>" +
			"</soap:Envelope>";

	/**
	 * Eleven slots, with mobile, client_type and user_nick in that order. getHomeReqStr's argument
	 * list follows this order.
	 */
	private static String req_home_wdsl = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<s:Body>" +
				"<GetHomepageData xmlns=\"http://tempuri.org/\">" +
					"<province>%s</province>" +
					"<city>%s</city>" +
					"<county>%s</county>" +
					"<address>%s</address>" +
					"<lon>%s</lon>" +
					"<lat>%s</lat>" +
					"<mobile>%s</mobile>" +
					"<client_type>%s</client_type>" +
					"<user_nick>%s</user_nick>" +
					"<manufacturer>%s</manufacturer>" +
					"<from>%s</from>" +
				"</GetHomepageData>" +
			"</s:Body>" +
			"</s:Envelope>";

	/**
	 * Five slots, filled by putImage: the base64 image, PreID, Title, Path and FileName.
	 */
	private static String req_putImage = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<s:Body>" +
				"<putImage xmlns=\"http://weather-service.example/\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					"<fileBytes>%s</fileBytes>" +
					"<PreID>%s</PreID>" +
					"<Title>%s</Title>" +
					"<Path>%s</Path>" +
					"<FileName>%s</FileName>" +
				"</putImage>" +
			"</s:Body>" +
			"</s:Envelope>";

	/**
	 * Eight slots in the order of SMSFS's parameters, each filled with an XML-escaped value.
	 */
	private static String req_sms = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
			" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
			" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<soap:Body>" +
				"<SMSFS xmlns=\"http://tempuri.org/\"><UserCode>%s</UserCode>" +
				"<UserKey>%s</UserKey><czyName>%s</czyName><mobile>%s</mobile>" +
				"<content>%s</content><startTime>%s</startTime>" +
				"<ywdm1>%s</ywdm1><ywdm2>%s</ywdm2>" +
				"</SMSFS>" +
			"</soap:Body>" +
			"</soap:Envelope>";

	/**
	 * %f prints six decimals, so 103.8 becomes 103.800000, and it uses the device's default locale
	 * for the decimal mark.
	 */
	private static String map_forcast_wdsl = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			"<soap:Body>" +
				"<GetDataForApp xmlns=\"http://tempuri.org/\">" +
					"<lon>%f</lon>" +
					"<lat>%f</lat>" +
				"</GetDataForApp>" +
			"</soap:Body>" +
			"</soap:Envelope>";

	// 数据库执行参数
	private static class Param{
		/**
		 * Name of the stored-procedure parameter. The other fields are all sent as strings, for
		 * example type "varchar" with len "10".
		 */
		public String name;
		public String value;
		public String type;
		public String len;
		/**
		 * "true" marks an output parameter, which is made with a null value. Null here leaves the
		 * output key out of the JSON.
		 */
		public String output;

		public static Param make(String name, String value, String type, String len, String output){
			Param param = new Param();
			param.name = name;
			param.value = value;
			param.type = type;
			param.len = len;
			param.output = output;
			return param;
		}

		/**
		 * For example, make("StationNum", "12345", "varchar", "10", null) gives the keys name,
		 * value, type and len. make("ImgUrl", null, "varchar", "500", "true") gives name, type,
		 * len and output, with no value key.
		 */
		public JSONObject toJSON(){
			JSONObject json = new JSONObject();
			try {
				json.put("name", this.name);
				if(this.value != null)
					json.put("value", this.value);
				json.put("type", this.type);
				json.put("len", this.len);
				if(this.output != null)
					json.put("output", this.output );
			} catch (JSONException e) {
				// On a JSON error the keys put so far are still returned.
				e.printStackTrace();
			}
			return json;
		}
	};

	/**
	 * Produces the whole SOAP envelope for exec. The JSON text with keys sp and param becomes the
	 * content of the req_str element after XML escaping, so its quotes stay literal and only &, <
	 * and > change.
	 */
	private static String getReqStr(String sp, Param[] param){
		// {"sp":"spGetCityTree","param":[{"name":"PreID","type":"varchar","len":"50"}]}
		JSONObject json = new JSONObject();
		try {
			json.put("sp", sp);
			JSONArray array = new JSONArray();
			// Array order follows the Param array. An empty array still sends "param":[].
			for(int i = 0; i < param.length; i++)
				array.put(i, param[i].toJSON());
			json.put("param", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String strJson = json.toString();
		// Escaping matters here because a parameter value such as a description can contain < or
		// &.
		String strWdsl = String.format(req_wdsl, xmlText(strJson));
		return strWdsl;
	}

	// text placed in an XML element, escaped as XML; the server's XML parser reads back the same text
	private static String xmlText(String s){
		// & must be replaced first: "a<b&c" becomes "a&lt;b&amp;c", whereas replacing < first
		// would turn its own &lt; into &amp;lt;. Null stays null, and String.format then prints it
		// as the text null.
		return s == null ? null : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// text placed between the quotes of a JSON string, escaped as JSON
	private static String jsonText(String s){
		if(s == null) return null;
		// quote wraps the text in double quotes and escapes quotes, backslashes and control
		// characters. Dropping the first and last character keeps only the inside, so He said "hi"
		// becomes He said \"hi\".
		String q = JSONObject.quote(s);
		return q.substring(1, q.length() - 1);
	}

	/**
	 * Reads eleven keys from the map. A missing key becomes the text null in its element.
	 */
	private static String getHomeReqStr(HashMap<String, String> inputMap){

		String pro = inputMap.get("province");
		String city = inputMap.get("city");
		String county = inputMap.get("county");
		String address = inputMap.get("address");
		String lon = inputMap.get("lon");
		String lat = inputMap.get("lat");
		String mobile = inputMap.get("mobile");
		String user_nick = inputMap.get("user_nick");
		String client_type = inputMap.get("client_type");
		String manufacturer = inputMap.get("manufacturer");
		String from = inputMap.get("from");

		// Arguments follow the template's element order, so client_type comes before user_nick
		// here even though they were read the other way round.
		String strWdsl = String.format(req_home_wdsl, xmlText(pro), xmlText(city), xmlText(county), xmlText(address),
				xmlText(lon), xmlText(lat), xmlText(mobile), xmlText(client_type), xmlText(user_nick), xmlText(manufacturer), xmlText(from));
		return strWdsl;
	}

	/**
	 * Longitude goes first because the template lists lon before lat.
	 */
	private static String getMapForcastReStr(LatLng latLng){
		double lon = latLng.longitude;
		double lat = latLng.latitude;
		String strWdsl = String.format(map_forcast_wdsl, lon, lat);
		return strWdsl;
	}

	/**
	 * POSTs to home_page_url with the GetHomepageData SOAPAction. The Handler gets the text inside
	 * GetHomepageDataResult.
	 */
	public static void getHomepageData(HashMap<String, String> inputMap, Handler handler){
		String reqUrl = home_page_url;
		String reqStr = getHomeReqStr(inputMap);
		WebTask t = new WebTask(reqUrl, LZWebService.HttpMethod.POST, reqStr, ReqType.HOME_PAGE, handler);
		(new Thread(t)).start();
	}

	/**
	 * Fills the JSON template from twelve map keys, then URL-encodes the whole text so it fits in
	 * one path segment. It returns null only if encoding fails.
	 */
	private static String getCityQueryString(HashMap<String, String> inputMap){
		String province = inputMap.get("province");
		String city = inputMap.get("city");
		String county = inputMap.get("county");
		String address = inputMap.get("address");
		String lon = inputMap.get("lon");
		String lat = inputMap.get("lat");
		String stationNum = inputMap.get("station_num");
		String mobile = inputMap.get("mobile");
		String user_nick = inputMap.get("user_nick");
		String client_type = inputMap.get("client_type");
		String manufacturer = inputMap.get("manufacturer");
		String from = inputMap.get("from");

		String qstr = String.format(GSQX_URL_FORMAT,
				jsonText(province), jsonText(city), jsonText(county), jsonText(address), jsonText(lon), jsonText(lat),
				jsonText(stationNum), jsonText(mobile), jsonText(client_type), jsonText(user_nick), jsonText(manufacturer), jsonText(from));

		try{
			// Braces, quotes and colons are percent-encoded and spaces become +, so {"city":"a b"}
			// becomes %7B%22city%22%3A%22a+b%22%7D.
			qstr = URLEncoder.encode(qstr, "UTF-8");
			return qstr;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * strQstr names the endpoint under gsqx_api_url, so "City" gives gsqx_api_url + "City/" + the
	 * encoded JSON. When the query cannot be built, no thread starts and the Handler gets no
	 * message.
	 */
	public static void getGsqxCityData(HashMap<String, String> inputMap, String strQstr, Handler handler){
		String qstr = getCityQueryString(inputMap);
		if(qstr == null) return;
		String reqUrl = String.format("%s%s/%s", gsqx_api_url, strQstr, qstr);
		if(reqUrl == null) return;
		WebTask t = new WebTask(reqUrl, LZWebService.HttpMethod.GET, "", ReqType.OTHER, handler);
		(new Thread(t)).start();
	}

	public static void getCityPolutionData(Handler handler){
		WebTask t = new WebTask(city_polution_url, LZWebService.HttpMethod.GET, "", ReqType.OTHER, handler);
		(new Thread(t)).start();
	}


	/**
	 * The endpoint comes from the caller rather than from server_url. All eight fields are
	 * XML-escaped, and the reply goes through parseSmsResult.
	 */
	public static void SMSFS(String UserCode, String UserKey, String czyName, String mobile,
				String context, String startTime, String ywdm1, String ywdm2, String smsUrl, Handler handler){
		String reqUrl = smsUrl;
		String reqStr = String.format(req_sms, xmlText(UserCode), xmlText(UserKey), xmlText(czyName), xmlText(mobile),
				xmlText(context), xmlText(startTime), xmlText(ywdm1), xmlText(ywdm2));
		WebTask t = new WebTask(reqUrl, LZWebService.HttpMethod.POST, reqStr, ReqType.SMSFS, handler);
		(new Thread(t)).start();
	}

	/**
	 * Shared path for every stored-procedure call. It uses the WebTask constructor without a
	 * ReqType, so replies go through parseResult and the Handler gets the execResult text.
	 */
	private static void exec(String sp, Param[] param, Handler handler){
	    String reqUrl = exec_url;
	    String reqStr = LZWebService.getReqStr(sp, param);
	    WebTask t = new WebTask(reqUrl, LZWebService.HttpMethod.POST, reqStr, handler);
	    (new Thread(t)).start();
	}

	public static void getMapForcast(LatLng latLng,Handler handler){
		String reqUrl = map_forcast_url;
		String reqStr = getMapForcastReStr(latLng);
		WebTask t = new WebTask(reqUrl, LZWebService.HttpMethod.POST, reqStr, ReqType.MAP_FORCAST, handler);
	    (new Thread(t)).start();
	}

	public static void getCities(String strCode, Handler handler){
		exec("spGetCityTree",
			new Param[]{Param.make("PreID", strCode, "varchar", "10", null)},
			handler);
	}

	/**
	 * StationNum is the only input. The four image fields are declared as outputs, with sizes and
	 * no values.
	 */
	public static void getLive(String strStationNum, Handler handler){
		exec("spGetLive",
				new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
						Param.make("ImgUrlBkg", null, "varchar", "500", "true"),
						Param.make("ImgExtBkg", null, "varchar", "10", "true"),
						Param.make("ImgUrl", null, "varchar", "500", "true"),
						Param.make("ImgExt", null, "varchar", "10", "true")},
				handler);
	}

	public static void getForcast(String strStationNum, Handler handler){
		exec("spGetForcast",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
					Param.make("NameStr", null, "varchar", "50", "true"),
					Param.make("ForcastTime", null, "varchar", "50", "true"),
					Param.make("ImgUrl", null, "varchar", "500", "true"),
					Param.make("ImgExt", null, "varchar", "10", "true")},
			handler);
	}

	public static void getForcastHour(String strStationNum, Handler handler){
		// HourX is always sent as "3" and typed int.
		exec("spGetForcastHourX",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
					Param.make("HourX", "3", "int", "1", null),
					Param.make("NameStr", null, "varchar", "50", "true"),
					Param.make("ForcastTime", null, "varchar", "50", "true"),
					Param.make("ImgUrl", null, "varchar", "500", "true"),
					Param.make("ImgExt", null, "varchar", "10", "true")},
			handler);
	}

	public static void getVideo(String strStationNum, String strFCode, Handler handler) {
		exec("spGetVideo",
			new Param[]{Param.make("FCode", strFCode, "varchar", "4", null),
				Param.make("StationNum", strStationNum, "varchar", "10", null)},
			handler);
	}

	public static void getWarning(String strStationNum, Handler handler){
		exec("spGetWarning",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
					Param.make("NameStr", null, "varchar", "50", "true"),
					Param.make("PreURL", null, "varchar", "500", "true"),
					Param.make("ImgUrl", null, "varchar", "500", "true"),
					Param.make("ImgExt", null, "varchar", "10", "true")},
			handler);
	}

	/**
	 * nElementType travels as decimal text, so 2 is sent as "2".
	 */
	public static void getRain(String strStationNum, int nElementType, Handler handler){
		exec("spGetRain",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
				Param.make("EleType", String.valueOf(nElementType), "int", "1", null),
				Param.make("NameStr", null, "varchar", "50", "true"),},
			handler);
	}

	public static void getTemperature(String strStationNum, int nElementType, Handler handler){
		exec("spGetTemperature",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
				Param.make("EleType",String.valueOf(nElementType), "int", "1", null),
				Param.make("NameStr", null, "varchar", "50", "true")},
			handler);
	}

	public static void getHumidity(String strStationNum, Handler handler){
		exec("spGetHumidity",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
				Param.make("NameStr", null, "varchar", "50", "true")},
			handler);
	}

	/**
	 * An empty Param array still yields "param":[] in the request.
	 */
	public static void getRainTimeSegment(Handler handler){
		exec("spGetRainTimeSegment",
			new Param[]{},
			handler);
	}

	public static void getIndexOfLiving(String strStationNum, Handler handler){
		exec("spGetIndexOfLiving",
			new Param[]{Param.make("StationNum", strStationNum, "varchar", "10", null),
					Param.make("NameStr", null, "varchar", "50", "true"),
					Param.make("ForcastTime", null, "varchar", "50", "true"),
					Param.make("ImgUrl", null, "varchar", "500", "true"),
					Param.make("ImgExt", null, "varchar", "10", "true")},
			handler);
	}

	public static void getMemberAppFunc(String memberID, Handler handler){
		exec("spMemberAppFunc",
			new Param[]{Param.make("MemberID", memberID, "varchar", "10", null)},
			handler);
	}

	public static void getProduct(String fCode, int eleType, String memberId, Handler handler){

		String strEleType = String.valueOf(eleType);
		exec("spGetProduct",
			new Param[]{
				Param.make("FCode", fCode, "varchar", "4", null),
				Param.make("EleType", strEleType, "int", "1", null),
				Param.make("MemberID", memberId, "varchar", "10", null),
				Param.make("PreUrl", null, "varchar", "500", "true")},
			handler);
	}

	public static void getRegion(Handler handler){
		exec("spGetRegion",
			new Param[]{},
			handler);
	}

	/**
	 * The four inputs are sent as given, with nEleType as decimal text. ObservTime is declared as
	 * an output.
	 */
	public static void getLiveII(String strStationNumStr, String strRegionID, int nEleType, String strRainID, Handler handler){
		String strEleType = String.valueOf(nEleType);
		exec("spGetLiveII", // spGetLiveII
			new Param[]{Param.make("StationNumStr", strStationNumStr, "varchar", "1000", null),
					Param.make("RegionID", strRegionID, "varchar", "50", null),
					Param.make("EleType", strEleType, "int", "1", null),
					Param.make("RainID", strRainID, "varchar", "10", null),
					Param.make("ObservTime", null, "varchar", "50", "true")},
			handler);
	}

	/**
	 * Mobile and Pwd are sent as passed. ResultTag and ResultStr are outputs.
	 */
	public static void login(String strMobile, String strPwd, Handler handler){
		exec("spMemberLogin",
			new Param[]{Param.make("Mobile", strMobile, "varchar", "15", null),
				Param.make("Pwd", strPwd, "varchar", "50", null),
				Param.make("ResultTag", null, "int", "1", "true"),
				Param.make("ResultStr", null, "varchar", "100", "true")},
			handler);
	}

	public static void logout(String strSessionId, Handler handler){
		exec("spMemberLogout",
				new Param[]{Param.make("sessionid", strSessionId, "varchar", "50", null)},
				handler);
	}

	/**
	 * Throws before any request when any of the seven form fields is null. Otherwise it starts the
	 * request and returns at once.
	 */
	public static void memberRegister(InputForm input, Handler handler) throws Exception{
		String strFullName = input.get("FullName");
		String strSex = input.get("Sex");
		String strPosition = input.get("Posi");
		String strUnit = input.get("UnitName");
		String strPwd = input.get("Pwd");
		String strMobile = input.get("Mobile");
		String strAttentions = input.get("Attention");

		if(strFullName == null || strSex == null || strPosition == null || strUnit == null ||
				strPwd == null || strMobile == null || strAttentions == null){
			throw new Exception("表单数据不完整");
		} else {
			// The password is sent as MD5Util.MD5's return value, while login sends the one it is
			// given unchanged.
			String strPwdHashed = MD5Util.MD5(strPwd);
			// TaskID and ID always go out as "1" and "0".
			String strTaskID = "1";
			String strID = "0";
			exec("spMemberRegCommt",
				new Param[]{Param.make("TaskID", strTaskID, "int", "1", null),
					Param.make("ID", strID, "int", "1", null),
					Param.make("FullName", strFullName, "varchar", "40", null),
					Param.make("Sex", strSex, "int", "1", null),
					Param.make("Posi", strPosition, "varchar", "50", null),
					Param.make("UnitName", strUnit, "varchar", "100", null),
					Param.make("Pwd", strPwdHashed, "varchar", "50", null),
					Param.make("Mobile", strMobile, "varchar", "15", null),
					Param.make("Attention", strAttentions, "varchar", "500", null),
					Param.make("ResultTag", null, "int", "1", "true"),
					Param.make("ResultStr", null, "varchar", "100", "true")},
				handler);
		}
	}

	/**
	 * Mobile is the only input, and the other six entries are outputs.
	 */
	public static void getSmsForVali(String strMobile, Handler handler){
		exec("spGetSmsForVali",
			new Param[]{Param.make("Mobile", strMobile, "varchar", "20", null),
				Param.make("SmsURL", null, "varchar", "200", "true"),
				Param.make("SmsUserCode", null, "varchar", "50", "true"),
				Param.make("SmsUserKey", null, "varchar", "50", "true"),
				Param.make("SmsValiCode", null, "varchar", "6", "true"),
				Param.make("UsefulLife", null, "int", "1", "true"),
				Param.make("Context", null, "varchar", "200", "true")},
			handler);
	}

	public static void getZh(String strFCode, String strMemberID, Handler handler){
		exec("spGetZh", // FCode varchar 4  MemberID varchar 10
			new Param[]{Param.make("FCode", strFCode, "varchar", "4", null),
					Param.make("MemberID", strMemberID, "varchar", "10", null)},
			handler);
	}

	public static void getZhText(String strID, Handler handler){
		exec("spGetZhQW", // ID int 1,
			new Param[]{Param.make("ID", strID, "int", "1", null)},
			handler);
	}

	public static void getForcastTown(String fTime, String fSegment, Handler handler){
		exec("spGetForcastTown", // ForcastTime varchar 50, ForcastSegment varchar 10
			new Param[]{Param.make("ForcastTime", fTime, "varchar", "50", null),
			Param.make("ForcastSegment", fSegment, "varchar", "10", null),
			Param.make("ForcastTimeOut", null, "varchar", "50", "true"),
			Param.make("ForcastSegmentCrt", null, "varchar", "10", "true"),
			Param.make("ForcastSegmentOut", null, "varchar", "500", "true"),
			Param.make("ImgUrl", null, "varchar", "500", "true"),
			Param.make("ImgExt", null, "varchar", "10", "true")},
			handler);
	}

	/**
	 * Three inputs and no outputs.
	 */
	public static void markRead(String strMemberID, String strFCode, String strPrdtID, Handler handler){
		exec("spMemberReadMark",
			new Param[]{Param.make("MemberID", strMemberID, "varchar", "10", null),
			Param.make("FCode", strFCode, "varchar", "4", null),
			Param.make("PrdtID", strPrdtID, "varchar", "40", null)},
			handler);
	}

	public static void getNotRead(String strMemberID, String strFCode, Handler handler){
		exec("spMemberGetNotRead",
			new Param[]{Param.make("MemberID", strMemberID, "varchar", "10", null),
			Param.make("FCode", strFCode, "varchar", "4", null),
			Param.make("NotRead", null, "varchar", "10", "true")},
			handler);
	}

	public static void getDynJob(Handler handler){
		exec("spGetDynJob",
			new Param[]{Param.make("URL", null, "varchar", "500", "true")},
			handler);
	}

	public static void getLiveStatTimeSegment(Handler handler){
		exec("spGetLiveStatTimeSegment", // 实况统计的时间段
			new Param[]{},
			handler);
	}

	public static void getLiveStat(String strStationNum, String strTimeSegment, Handler handler){
		exec("spGetLiveStat", // StationNum varchar 10 , TimeSegment varchar 1
			new Param[]{
				Param.make("StationNum", strStationNum, "varchar", "10", null),
				Param.make("TimeSegment", strTimeSegment, "varchar", "1", null),
				Param.make("NameStr", null, "varchar", "50", "true"),
				Param.make("ObservTime", null, "varchar", "50", "true")},
			handler);
	}

	public static void getStation(String strRegionID, Handler handler){
		exec("spGetStation", // RegionID varchar 50
			new Param[]{
				Param.make("RegionID", strRegionID, "varchar", "50", null)},
			handler);
	}

	public static void getDisaster(Handler handler){
		exec("spGetDisasterXML",
			new Param[]{},
			handler);
	}

	public static void getDisasterText(String strID, Handler handler){
		exec("spGetDisasterXMLText", // ID (varchar)  50 ，具体的预警信息
			new Param[]{Param.make("ID", strID, "varchar", "50", null)},
			handler);
	}

	public static void getRainCfg(Handler handler){
		exec("spGetRainCfg", // 降雨时间段
			new Param[]{},
			handler);
	}

	public static void getProductOfMap(String FCode, String MemberID, Handler handler){
		exec("spGetProductOfMap", //FCode varchar 4 ,MemberID varchar 10
			new Param[]{
				Param.make("FCode", FCode, "varchar", "4", null),
				Param.make("MemberID", MemberID, "varchar", "10", null),
				Param.make("PreURL", null, "varchar", "500", "true")},
			handler);
	}

	/**
	 * Lon and Lat must not be null, because toString is called on them. Double.toString writes
	 * 103.8 as "103.8" but 0.0001 as "1.0E-4".
	 */
	public static void calamityCommt(String strMemberID, Double Lon , Double Lat, String strGotoPosition, String strPlace, String strDescText, String strHappenTime, Handler handler){
		exec("spCalamityCommt", //EXEC spCalamityCommt
			new Param[]{
				Param.make("MemberID", strMemberID, "varchar", "10", null), // varchar   10
				Param.make("Lon", Lon.toString(), "varchar", "30", null), // varchar   30
				Param.make("Lat", Lat.toString(),  "varchar", "30", null),// varchar   30
				Param.make("GotoPosition", strGotoPosition, "varchar", "200", null),// varchar   200
				Param.make("Place", strPlace, "varchar", "200", null),// varchar   200
				Param.make("DescText", strDescText, "varchar", "1000", null), // varchar   1000
				Param.make("HappenTime", strHappenTime, "varchar", "20", null), // varchar   20
				Param.make("ID", null, "int", "1", "true")},
			handler);
	}

	public static void calamityQry(String MemberID, Handler handler){
		exec("spCalamityQry", // MemberID varchar 10
			new Param[]{
				Param.make("MemberID", MemberID, "varchar", "10", null)},
			handler);
	}

	public static void calamityQryImg(String PreID, Handler handler){
		exec("spCalamityQryImg", //PreID int 1
			new Param[]{
				Param.make("PreID", PreID, "int", "1", null),
				Param.make("PreURL", null, "varchar", "500", "true")},
			handler);
	}

	/**
	 * Saves the bitmap through Global.saveBitmap2Png, reads that file back as bytes and
	 * base64-encodes them. An IOException turns into null.
	 */
	private static String bitmap2Base64(Bitmap bitmap){
		try {
			// 保存图片
			byte[] bytes = Global.readByteFile(Global.saveBitmap2Png(bitmap));
			return Global.base64encode(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * When the bitmap cannot be encoded it returns without starting a request, so the Handler gets
	 * no message.
	 */
	public static void putImage(Bitmap imgFile, String PreID, String Title, String Path, String FileName, Handler handler){
		String base64 = bitmap2Base64(imgFile);
		if(base64 == null) {
			Global.debugLog("abc", "bitmap cannot be encode to base64.");
			return;
		}
		// Only Title is XML-escaped. The base64 text, PreID, Path and FileName are inserted as
		// given.
		String reqStr = String.format(req_putImage, base64, PreID, xmlText(Title), Path, FileName);
		WebTask t = new WebTask(image_url, LZWebService.HttpMethod.POST, reqStr, ReqType.IMAGE, handler);
	    (new Thread(t)).start();
	}

}
