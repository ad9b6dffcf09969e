package com.ixnetix.emianbao.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

/**
 * The application: screen size, the logged-in user's ticket kept in SharedPreferences, and the
 * image loader.
 */
public class MyApp extends Application {

	public static List<ActivityManager.RunningAppProcessInfo> atlist;

	private static int screenWidth;
	private static int screenHeight;

	private SharedPreferences user;
	private String message;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		user = getSharedPreferences("user", MODE_PRIVATE);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(Constants.ENVIROMENT_DIR_CACHE)))
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/** The logged-in user's token, or "" when nobody is logged in. */
	public String getUserTicket() {
		return user.getString("token", "");
	}

	/** Keeps the account, its password or open id, the token and the user id. */
	public void setUserLogin(String account, String password, String token, String uid) {
		user.edit().putString("account", account).putString("password", password)
				.putString("token", token).putString("uid", uid).commit();
	}

	public void logout() {
		user.edit().clear().commit();
	}

	/** The server's message of the last login. */
	public void setMessage(String message) {
		this.message = message;
	}
}
