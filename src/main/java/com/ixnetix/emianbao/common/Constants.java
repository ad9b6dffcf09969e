package com.ixnetix.emianbao.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/** Folder of the image cache; settings empty it. */
	public static String ENVIROMENT_DIR_CACHE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/emianbao/cache/";
}
