package com.melviren.background_download;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Holds what the game gives for a patch download; NcrewAsyncTask reads it and sets isComplite
 * when every file is done.
 */
public class AsyncTaskActivity extends UnityPlayerActivity {
	public static ArrayList<String> FileNameList = new ArrayList<String>();
	public static String patch_server;
	public static String patch_dir;
	public static String local_dir;
	public static volatile boolean isComplite = false;

	/**
	 * Downloads fileNames from server/dir into localDir in the background. Uses
	 * UnityPlayer.currentActivity, so it must run after the Unity activity exists.
	 */
	public static void startDownload(String server, String dir, String localDir, String[] fileNames) {
		patch_server = server;
		patch_dir = dir;
		local_dir = localDir;
		FileNameList = new ArrayList<String>(Arrays.asList(fileNames));
		isComplite = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new NcrewAsyncTask().execute();
			}
		});
	}
}
