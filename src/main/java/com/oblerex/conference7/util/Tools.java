/*
 * Static helpers: hiding the soft keyboard, a hex MD5 string, blocking GET requests, a sorted
 * parameter string, a bitmap download and a course folder label. sendGetRequest and
 * sendGetRequest2 pick the HTTP or HTTPS helper by URL prefix. Those helpers follow 301, 302 and
 * 303 responses by calling one another recursively with the Location header. The network helpers
 * catch their exceptions and return null on failure, and none starts a thread, so callers block
 * and must check for null.
 */
package com.oblerex.conference7.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

public class Tools {

	
	
	/**
	 * Hides the keyboard for the window that v is attached to, so v must be attached for its
	 * window token to identify a window.
	 */
	public static void hideSoftKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Returns the MD5 of invite's bytes in the platform default charset as 32 lowercase hex
	 * digits, or an empty string if MD5 is unavailable.
	 */
	public static String md5(String invite) {
		String result = "";
		
 	try {
			System.out.println(System.currentTimeMillis());
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = invite.getBytes();
			digest.update(bytes, 0, bytes.length);
			// Signum 1 makes the digest positive, but toString(16) drops leading zeros: a digest
			// starting with byte 0x0a yields 31 digits, and the loop pads it back to 32.
			result = new BigInteger(1, digest.digest()).toString(16);
			Log.i("MD5", result);
			while (result.length()<32) {
				result = "0"+result;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}		
		return result; 	
	}

	public static String sendGetRequest(String urlString, String params) {
		StringBuffer buffer = new StringBuffer();
		String str = urlString;

		if (params != null && params.length() > 0) {
			str = str + "?" + params;
		}

		String result = null;

		if (urlString.startsWith("http://")) {
			result = sendHttpGetRequest(str);
		} else if (urlString.startsWith("https://")) {
			result = sendHttpsGetRequest(str);
		}

		return result;
	}

	/**
	 * Same dispatch as sendGetRequest, but it returns the open response stream, which the caller
	 * must read and close.
	 */
	public static InputStream sendGetRequest2(String urlString, String params) {
		String str = urlString;

		if (params != null && params.length() > 0) {
			str = str + "?" + params;
		}

		InputStream result = null;

		if (urlString.startsWith("http://")) {
			result = sendHttpGetRequest2(str);
		} else if (urlString.startsWith("https://")) {
			result = sendHttpsGetRequest2(str);
		}

		return result;
	}	
	/**
	 * Returns the body with its line breaks removed, since readLine strips them and lines are
	 * appended directly; connecting waits up to 10 s and reading up to 30 s.
	 */
	public static String sendHttpGetRequest(String urlString) {
		String result = null;

		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// getResponseCode sends the request; a status of 400 or above makes getInputStream
			// throw, and the catch turns that into null.
			int code = connection.getResponseCode();
			boolean isRedirect = false;

			// true only for redirects
			if (code == HttpURLConnection.HTTP_MOVED_TEMP
					|| code == HttpURLConnection.HTTP_MOVED_PERM
					|| code == HttpURLConnection.HTTP_SEE_OTHER) {
				isRedirect = true;
			}

			if (!isRedirect) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				try {

				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				} finally {
				reader.close();
				}

				return buffer.toString();
			} else {
				// By default HttpURLConnection follows same-protocol redirects itself, so this
				// branch mostly sees moves between http and https. A missing Location header
				// throws inside the try and yields null, and any other scheme leaves result null.
				String location = connection.getHeaderField("Location");

				if (location.startsWith("https://")) {
					result = sendHttpsGetRequest(location);
				} else if (location.startsWith("http://")) {
					result = sendHttpGetRequest(location);
				}			
			}								
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static String sendHttpsGetRequest(String urlString) {
		String result = null;

		try {
			URL url = new URL(urlString);
			HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);

			int code = connection.getResponseCode();
			boolean isRedirect = false;
			// true only for redirects
			if ((code == HttpURLConnection.HTTP_MOVED_TEMP) || (code == HttpURLConnection.HTTP_MOVED_PERM) || (code == HttpURLConnection.HTTP_SEE_OTHER))
				isRedirect = true;

			if (!isRedirect) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuffer buffer = new StringBuffer();
				try {
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						break;
					}
					buffer.append(line);
				}
				} finally {
				reader.close();
				}
				return buffer.toString();
			} else {
				String location = connection.getHeaderField("Location");
				if (location.startsWith("https://"))
					return sendHttpsGetRequest(location);
				else if (location.startsWith("http://")) {
					return sendHttpGetRequest(location);
				}

				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the raw body stream instead of a string and follows redirects the same way; the
	 * connection stays open until the caller closes the stream, and any failure, including an
	 * error status, gives null.
	 */
	public static InputStream sendHttpGetRequest2(String urlString) {
		InputStream stream = null;

		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			int code = connection.getResponseCode();
			boolean isRedirect = false;

			// true only for redirects
			if (code == HttpURLConnection.HTTP_MOVED_TEMP
					|| code == HttpURLConnection.HTTP_MOVED_PERM
					|| code == HttpURLConnection.HTTP_SEE_OTHER) {
				isRedirect = true;
			}

			if (isRedirect) {
				
				String location = connection.getHeaderField("Location");

				if (location.startsWith("https://")) {
					stream = sendHttpsGetRequest2(location);
				} else if (location.startsWith("http://")) {
					stream = sendHttpGetRequest2(location);
				}			

			} else {
				stream = connection.getInputStream();
			}								
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stream;
	}
	
	/**
	 * HTTPS twin of sendHttpGetRequest2; a redirect to a scheme other than http or https falls
	 * through to the null return.
	 */
	public static InputStream sendHttpsGetRequest2(String urlString) {
		InputStream stream = null;

		try {
			URL url = new URL(urlString);
			HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);

			int code = connection.getResponseCode();
			boolean isRedirect = false;
			// true only for redirects
			if ((code == HttpURLConnection.HTTP_MOVED_TEMP) || (code == HttpURLConnection.HTTP_MOVED_PERM) || (code == HttpURLConnection.HTTP_SEE_OTHER))
				isRedirect = true;

			if (isRedirect) {
				String location = connection.getHeaderField("Location");
				if (location.startsWith("https://"))
					return sendHttpsGetRequest2(location);
				else if (location.startsWith("http://")) {
					return sendHttpGetRequest2(location);
				}
			} else {
				return connection.getInputStream();
			}
			return stream;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return stream;
	}	
	
	/**
	 * Builds key=value& pairs in sorted key order, keeps the trailing '&' and does not URL-encode.
	 * For example {b=2, a=1} gives "a=1&b=2&", and an empty table gives an empty string.
	 */
	public static String paramsToString(Hashtable<String, ?> params) {
		Vector keys = new Vector(params.keySet());
		String str = "";
		Collections.sort(keys);
		Enumeration keyEnum = keys.elements();

		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();

			// Each value must be a String, or this cast throws ClassCastException.
			String param = (String) params.get(key);
			str = str + key;
			str = str + "=";
			str = str + param;
			str = str + "&";
		}

		return str;
	}


    /**
     * Returns null for a malformed URL, for an I/O failure, or for data that BitmapFactory cannot
     * decode.
     */
    public static Bitmap returnBitMap(String url) { 
        URL myFileUrl =null;           
        try {  
            myFileUrl= new URL(url);  
        } catch (MalformedURLException e) { 
            e.printStackTrace(); 
            return null;
        }  

        Bitmap bitmap = null; 

        try {  

            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();  
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            bitmap = BitmapFactory.decodeStream(is); 
            is.close();

        } catch (IOException e) {  
            e.printStackTrace();  
            
        }
		return bitmap;           

    }	
	
	/**
	 * For "topics" returns "Topic " plus index. For "weeks" returns a localized date range for
	 * week number index, counted from dateStr in yyyy-MM-dd form. Both matches ignore case, and
	 * any other model or an unparsable date gives an empty string.
	 */
	public static String GetMoodelFolderName(Context ctx, String model, String dateStr, String index)
	{
		String folderName = "";
		
		if (model.equalsIgnoreCase("topics"))
		{
			//Topic i
			folderName = "Topic "+index;

		}
		else if (model.equalsIgnoreCase("weeks")) {
	    	
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	    	try{
	    		
	    		Date date;
				date = dateFormat.parse(dateStr);

		    	
		    	Calendar cal = Calendar.getInstance();
		    	int count = 0;
		    	try {
		    		count = Integer.parseInt(index);
		    	} catch (NumberFormatException e) {
		    		e.printStackTrace();
		    		return "";
		    	}
		    	cal.setTime(date);
		    	
		    	// Week n starts (n-1)*7 days after dateStr and ends 6 days after its start. For
		    	// index "3" the range runs from day 14 to day 20 after dateStr, while "1" starts
		    	// on dateStr itself.
		    	cal.add(Calendar.DATE, (count-1)*7);		    	
				String strStart = DateUtils.formatDateTime(ctx, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
				cal.add(Calendar.DATE, 6);	 
				String strEnd = DateUtils.formatDateTime(ctx, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
				folderName = String.format("%s - %s", strStart,strEnd );
		    	
	    	} catch (ParseException e){
	    		e.printStackTrace();
	    	}

		}
		
		return folderName;
	}		
}
