/*
 * Searches for places near a coordinate and returns up to 20 of them keyed by id. findPlaces
 * builds the request with makeUrl, fetches the body through getJSON, which subclasses may
 * override, then parses the "results" array into Place objects. The API key is kept per instance
 * and read on every makeUrl call, so setApiKey affects later searches.
 */
package com.lornevo.location;

import com.lornevo.util.LogEx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.util.SortedMap;

public class PlacesService {

	private static final String TAG = "PlacesService"; 
	
	private String API_KEY;

	public PlacesService(String apikey) {
		this.API_KEY = apikey;		
	}

	public void setApiKey(String apikey) {
		API_KEY = apikey;
	}

	/**
	 * Returns null if the body is not JSON or has no "results" key; a failed fetch yields an empty
	 * string, which JSONObject also rejects, so it ends the same way.
	 */
	public SortedMap<String, Place> findPlaces(double latitude, double longitude, String categoria, int raio) {
		String urlString = makeUrl(latitude, longitude, categoria, raio);

		try {			
			String json = getJSON(urlString);
			LogEx.d(TAG, "findPlaces resutl json=  " + json);

			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("results");

			SortedMap<String, Place> pontosReferencia = new SortedMap<String, Place>();

			// Caps the parsed entries at 20: 35 results give 20, 7 give 7.
			int max = 20;
			if(array.length() <= max) {
				max = array.length();
			}

			for (int i = 0; i < max; i++) {
				try {

					// A null Place, from a missing key, fails on getId; that entry and any other
					// that throws are skipped.
					Place ponto = Place.jsonToPontoReferencia((JSONObject) array.get(i));

					pontosReferencia.put(ponto.getId(), ponto);

				} catch (Exception e) {
					continue;
				}
			}

			return pontosReferencia;

		} catch (JSONException e) {
			LogEx.d("findPlaces ", e.getMessage());
			return null;			
		}
	}

	/**
	 * Both branches build the same query, and a non-empty categoria adds types. Example: 1.5, 2.5,
	 * empty categoria, raio 500 gives "...json?&location=1.5,2.5&radius=500&sensor=false&key="
	 * plus the key. A null categoria throws at equals.
	 */
	private String makeUrl(double latitude, double longitude, String categoria, int raio) {
		StringBuilder urlString = new StringBuilder(com.lornevo.http.NetClient.host("location", "https://maps.googleapis.com") + "/maps/api/place/search/json?");

		if (categoria.equals(""))  {
			urlString.append("&location=");
			urlString.append(latitude);
			urlString.append(",");
			urlString.append(longitude);
			urlString.append("&radius=" + raio); 
			urlString.append("&sensor=false&key=" + API_KEY);
		} 
		else  {
			urlString.append("&location=");
			urlString.append(Double.toString(latitude));
			urlString.append(",");
			urlString.append(Double.toString(longitude));
			urlString.append("&radius=" + raio); 
			urlString.append("&types=" + categoria);
			urlString.append("&sensor=false&key=" + API_KEY);
		}

		return urlString.toString();
	}




	protected String getJSON(String url) {
		return getUrlContents(url);
	}




	/**
	 * Failures are printed, not thrown, so the caller gets whatever text was read before the
	 * error, often an empty string; each line keeps a trailing newline.
	 */
	private String getUrlContents(String theUrl)

	{

		StringBuilder content = new StringBuilder();

		// many of these calls can throw exceptions, so i've just

		// wrapped them all in one try/catch statement.

		try

		{

			// create a url object

			URL url = new URL(theUrl);

			// create a urlconnection object

			URLConnection urlConnection = url.openConnection();

			// wrap the urlconnection in a bufferedreader
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8);
			String line;
			try {

			// read from the urlconnection via the bufferedreader

			while ((line = bufferedReader.readLine()) != null)

			{

				content.append(line + "\n");

			}

			} finally {
			bufferedReader.close();
			}

		}

		catch (Exception e)

		{

			e.printStackTrace();

		}

		return content.toString();

	}

}
