package com.cybozu.hrc.utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The almanac: for each date "yyyy-MM-dd" a map with "nn", "yi" and "ji", as the schedule
 * download fills it. Kept in the app's private file huangli.ser, which clearing the cache spares.
 */
public class HuangManager
{
	private static final String FILE_NAME = "huangli.ser";

	private static Map<String, Map<String, String>> huang = null;

	public static Map<String, Map<String, String>> getInstance()
	{
		if (huang == null)
			huang = new HashMap<String, Map<String, String>>();
		return huang;
	}

	/**
	 * Replaces the map with the saved one. With no saved file the map is left as it was.
	 */
	@SuppressWarnings("unchecked")
	public static void loadInstance(Context context)
	{
		try
		{
			ObjectInputStream inser = new ObjectInputStream(context.openFileInput(FILE_NAME));
			huang = (Map<String, Map<String, String>>) inser.readObject();
			inser.close();
		}
		catch (Exception e)
		{
		}
	}

	public static void saveInstance(Context context)
	{
		try
		{
			ObjectOutputStream outser = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			outser.writeObject(getInstance());
			outser.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
