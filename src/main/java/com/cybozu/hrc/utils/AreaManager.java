/*
 * Keeps province and city names in two static maps shared by all callers: province maps a province
 * id to its name, and city maps a number to that group's city id-to-name map. getData fills both
 * from ScheduleApi, then saveInstance serialises them to files in an HRC folder on external
 * storage. loadInstance instead reads them from province.ser and city.ser classpath resources.
 * Every public method first calls getInstance so the maps exist before use.
 */
package com.cybozu.hrc.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cybozu.hrc.api.ScheduleApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaManager 
{
	private static Map<Integer, String> province = null;
	private static Map<Integer, Map<Integer, String>> city = null;
	
	/**
	 * Creates each map only if it is still null and never replaces an existing one.
	 */
	protected static void getInstance()
	{
		if(province == null)
			province = new HashMap<Integer, String>();
		if( city == null)
			city = new HashMap<Integer, Map<Integer, String>>();
	}
	
	public static Map<Integer, String> getProvince()
	{
		getInstance();
		return province;
	}
	
	public static Map<Integer, Map<Integer, String>> getCity()
	{
		getInstance();
		return city;
	}
	
	/**
	 * Writes province then city with Java serialization. Any exception, including a missing HRC
	 * folder, leaves success false, and a failure on the second file can leave province.ser
	 * written alone. The context is not used.
	 */
	public static boolean saveInstance(Context context)
	{
		getInstance();
		boolean success = false;

		File path = new File(Environment.getExternalStorageDirectory(), "HRC");

		
		try
		{
			File file = new File(path, "province.ser");
			FileOutputStream outstream = new FileOutputStream(file);
			ObjectOutputStream outser = new ObjectOutputStream(outstream);
			outser.writeObject(province);
			outser.close();
			
			file = new File(path, "city.ser");
			outstream = new FileOutputStream(file);
			outser = new ObjectOutputStream(outstream);
			outser.writeObject(city);
			outser.close();
			success = true;
		}
		catch(Exception e)
		{
		}
		return success;
	}
	
	/**
	 * Returns false as soon as province.ser cannot be read, leaving city untouched. It returns
	 * true only when both resources deserialise.
	 */
	public static boolean loadInstance(Context context)
	{
		getInstance();
		boolean success = false;

		InputStream instream;
		try
		{
			instream = AreaManager.class.getClassLoader().getResourceAsStream("province.ser");
			
			ObjectInputStream inser = new ObjectInputStream(instream);
			province = (Map<Integer, String>) inser.readObject();
			inser.close();
		}
		catch(Exception e)
		{
			return success;
		}
		
		try
		{

			instream = AreaManager.class.getClassLoader().getResourceAsStream("city.ser");
			ObjectInputStream inser = new ObjectInputStream(instream);
			city = (Map<Integer, Map<Integer, String>>) inser.readObject();
			inser.close();
			success = true;
		}
		catch (Exception e)
		{
			success = false;
		}
		return success;
	}
	
	public static void getData(Context context)
	{
		getInstance();
		
		ScheduleApi api = new ScheduleApi();
		
		try
		{
			String respond = api.getProvinceList();
			JSONArray results = new JSONObject(respond).getJSONArray("result");
			
			for (int i = 0;i < results.length(); ++i)
			{
				int id = Integer.valueOf(results.getJSONObject(i).getString("id"));
				String name = results.getJSONObject(i).getString("province_name");
				province.put(id, name);
			}
			
			// City lists are requested for the numbers 1 through the province count and stored
			// under that number, independent of the ids read above; for example, 34 provinces give
			// requests 1 to 34.
			for (int i = 1;i <= province.size(); ++ i)
			{
				String cityRespond = api.getCityList(i);
				
				JSONArray cityResults = new JSONObject(cityRespond).getJSONArray("result");
				
				Map<Integer, String> cities = new HashMap<Integer, String>();
				
				for (int j = 0;j < cityResults.length(); ++j)
				{
					int id = Integer.valueOf(cityResults.getJSONObject(j).getString("id"));
					String name = cityResults.getJSONObject(j).getString("city_name");
					cities.put(id, name);
				}
				
				city.put(i, cities);
			}
		}
		catch (Exception e)
		{
			return;
		}
		
		saveInstance(context);
		Log.v("=================================", "OK!!!!!!!!!");
	}
};
