package com.ixnetix.emianbao.location;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 保存最后一次定位的坐标
 */
public class SPUtils {

	private static final String NAME = "location";

	/** Keeps the fix as "x" (latitude) and "y" (longitude). */
	public static void saveLoc(Context context, double x, double y) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("x", String.valueOf(x)).putString("y", String.valueOf(y)).commit();
	}

	/** The last fix under "x" and "y", as text; "" before the first fix. */
	public static HashMap<String, String> getLoc(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		HashMap<String, String> loc = new HashMap<String, String>();
		loc.put("x", sp.getString("x", ""));
		loc.put("y", sp.getString("y", ""));
		return loc;
	}
}
