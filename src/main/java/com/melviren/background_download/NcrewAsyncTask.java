/*
 * Downloads every name in AsyncTaskActivity.FileNameList from the patch server into the local
 * directory on a background thread, and reports progress to a Unity object. doInBackground copies
 * the static settings from AsyncTaskActivity, then calls download for one file at a time. download
 * resumes a partly written file with an HTTP Range request, or rewrites it when the server sends
 * the whole body. Progress is published as [code, current, total], where code 0 drives the
 * per-file count and code 1 drives the byte slider of the current file.
 * AsyncTaskActivity.isComplite is set once every file has returned 1 or -1.
 */
package com.melviren.background_download;

import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class NcrewAsyncTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Used both as the task's return value and as progress code 0, which onProgressUpdate routes
	 * to UpdatePatchStatus.
	 */
	final static int DOWNLOAD_DONE = 0;
	/**
	 * 30,000 ms, applied to both the connect and the read timeout of each request.
	 */
	final static int DEFAULT_TIMEOUT = 1000 * 30;

	@Override
	protected void onPreExecute() {
		Log.d(">>>> ASYNC <<<<", "onPreExecute - start");
		super.onPreExecute();
		Log.d(">>>> ASYNC <<<<", "onPreExecute - end");
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.d(">>>> ASYNC <<<<", "doInBackground - start");
		// Read once, so names added to the list after the task starts are not downloaded.
		int file_max = AsyncTaskActivity.FileNameList.size();
		int i = 0;

		// 파라미터를 string에 복사
		String patch_server = AsyncTaskActivity.patch_server;
		String patch_dir = AsyncTaskActivity.patch_dir;
		String local_dir = AsyncTaskActivity.local_dir;

		// i only advances on 1 or -1, so a result of 0 sends the same file through download again
		// on the next pass.
		while (i < file_max) {
			// progress update callback
			publishProgress(DOWNLOAD_DONE, i, file_max);

			// start download
			Log.d(">>>> ASYNC <<<<", "download - start");
			int result = download(patch_server, patch_dir, local_dir,
					AsyncTaskActivity.FileNameList.get(i));

			// check result
			if (result == 1) {
				Log.d(">>>> ASYNC <<<<", "download - ok");
				i++;
			} else if (result == -1) {
				Log.d(">>>> ASYNC <<<<", "download - skipped");
				i++;
			}

			Log.d(">>>> ASYNC <<<<", "download - end");
		}
		// Set only after the loop has moved past every index.
		AsyncTaskActivity.isComplite = true;

		Log.d(">>>> ASYNC <<<<", "doInBackground - end");
		return DOWNLOAD_DONE;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// For example, publishProgress(0, 2, 10) sends "[2,10]" to UpdatePatchStatus, and
		// publishProgress(1, 512, 2048) sends "[512,2048]" to SetPatch2_SlideValue.
		if(progress[0] == DOWNLOAD_DONE){
			UnityPlayer.UnitySendMessage("Manager", "UpdatePatchStatus",
					"[" + progress[1] + "," + progress[2] + "]");
		}else{
			UnityPlayer.UnitySendMessage("Manager", "SetPatch2_SlideValue",
				"[" + progress[1] + "," + progress[2] + "]");
		}
		
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.d(">>>> ASYNC <<<<", "result = " + result);

	}

	@Override
	protected void onCancelled() {
		Log.d(">>>> ASYNC <<<<", "onCancelled/");
		super.onCancelled();
	}

	/**
	 * Splits at the last '/', so "dir/sub/a.dat" gives "dir/sub" and "a.dat". The caller's path
	 * always contains '/', because it is built as local_dir + "/" + filename.
	 */
	private void makefilepath(String base_path, String[] result) {
		int index = base_path.lastIndexOf('/');

		result[0] = base_path.substring(0, index);
		result[1] = base_path.substring(index + 1);
	}

	/**
	 * Returns 1 when the file is complete, -1 when its name leads outside local_dir or the server
	 * refuses it (4xx, e.g. missing), 0 on any other failure.
	 */
	private int download(String patch_server, String patch_dir,
			String local_dir, String filename) {
		// Resets the slider to 0 of 1 before each file's request.
		publishProgress(1, 0, 1);
		
		try {
			// make download url
			String strURL = new StringBuilder().append(patch_server)
					.append("/").append(patch_dir).append("/").append(filename)
					.toString();

			// make filepath
			String strFilePath = new StringBuilder().append(local_dir)
					.append("/").append(filename).toString();
			// The trailing separator keeps a sibling such as "/data/patchx" from passing as inside
			// "/data/patch". A name such as "../x" resolves outside and returns -1.
			String basePath = new File(local_dir + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!new File(strFilePath).getCanonicalPath().startsWith(basePath)) {
				Log.d(">>>> ASYNC <<<<", "download - path outside local_dir : "
						+ filename);
				return -1;
			}
			String[] pathParts = new String[2];
			makefilepath(strFilePath, pathParts);
			File f = new File(pathParts[0]); // path까지 생성
			f.mkdirs();

			Log.d(">>>> ASYNC <<<<", "download - strFilePath : "
					+ pathParts[0] + " : " + pathParts[1]);

			File file = new File(strFilePath);

			if (!file.exists())
				file.createNewFile();

			// The file's current length is the resume offset. With 4096 bytes on disk the request
			// asks for "bytes=4096-", and new bytes are appended from offset 4096.
			RandomAccessFile output = new RandomAccessFile(file
					.getAbsolutePath(), "rw");

			long fileSize = output.length();
			output.seek(fileSize);

			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestProperty("Range",
					"bytes=" + fileSize + "-");
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.setConnectTimeout(DEFAULT_TIMEOUT);
			connection.setReadTimeout(DEFAULT_TIMEOUT);
			connection.connect();

			// For a 206 reply this is the remaining byte count, so lengthOfFile is the expected
			// full size. It is -1 when the server sends no length.
			long remains = connection.getContentLength();
			long lengthOfFile = remains + fileSize;

			// 416 means the requested offset is at or past the end of the server's file, so the
			// local copy counts as complete.
			if (connection.getResponseCode() == 416) {
				Log.d(">>>> ASYNC <<<<", "download - HttpResponseCode : "
						+ connection.getResponseCode()
						+ "File Exist!");
				output.close();
				return 1; // file exist
			}

			// check result
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
					&& connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				Log.d(">>>> ASYNC <<<<", "download - HttpResponseCode : "
						+ connection.getResponseCode());
				output.close();
				// A refused file fails the same way every time, so it is skipped instead of retried.
				return connection.getResponseCode() / 100 == 4 ? -1 : 0;
			}
			else if(connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
				Log.d(">>>> ASYNC <<<<", "download - HttpResponseCode : "
						+ connection.getResponseCode() + "!!!");
			} else {
				// 200 means the range was ignored and the whole file follows, so it replaces what
				// is on disk.
				output.setLength(0);
				// On 200 the body is the whole file, so the expected total is just its length and
				// counting restarts at 0.
				lengthOfFile = remains;
				fileSize = 0;
			}

			InputStream input = connection.getInputStream();
			int read = 0;
			byte[] buffer = new byte[1024];
			// Starts the slider count from the bytes already on disk.
			int total_size = (int)fileSize;
			// A length of -1 means the server did not say; the body is then read to its end.
			if (remains < 0 || fileSize < lengthOfFile) {
				while (true) {
					read = input.read(buffer);
					if (read == -1)
						break;
					try {
						output.write(buffer, 0, read);

						total_size += read;
						
					
						// progress update callback
						publishProgress(1, total_size, (int) lengthOfFile);
						 
					} catch (IOException e) {
						Log.d(">>>> ASYNC <<<<", "IOException !!!");
						e.printStackTrace();
						output.close();
						return 0;
					}
				}
			}
			output.close();
			input.close();

			return 1;
		} catch (Exception e) {
			Log.d(">>>> ASYNC <<<<", "localException !!!");
			e.printStackTrace();
		}

		return 0;
	}

}
