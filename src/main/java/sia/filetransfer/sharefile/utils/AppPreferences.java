/*
 * Lazily created process-wide wrapper around the private preferences file "Sender", exposing
 * boolean get and set. The first caller's Context opens the file, and later calls reuse that
 * instance.
 */
package sia.filetransfer.sharefile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppPreferences
{
	private SharedPreferences preferences;
	
	static AppPreferences instance;
	
	private AppPreferences(Context context, String name)
	{
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public static AppPreferences getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AppPreferences(context, "Sender");
		}
		
		return instance;
	}
	
	public final int setBoolean(String key, boolean flag)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, flag);
		// commit writes synchronously, so a value set here is stored on disk before getBoolean
		// runs again.
		editor.commit();
		// Always 0.
		return 0;
	}
	
	public final boolean getBoolean(String key)
	{
		// Keys that were never set read as true.
		return preferences.getBoolean(key, true);
	}
}
