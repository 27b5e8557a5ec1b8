/*
 * Queues file downloads with the system DownloadManager and tells the user how each one ends.
 * startDownload works on the shared instance from getInstance: it stores the activity and system
 * services in public fields, registers downloadReceiver once on the application context, and runs
 * a DownloadTask that builds and enqueues the request off the UI thread while a temporary
 * notification is shown. When DownloadManager broadcasts a completion, downloadReceiver looks up
 * that download's status and shows a toast or a dialog. A click on the download notification opens
 * the system downloads screen instead. The receiver and task read whatever fields the latest
 * startDownload call set, so messages for earlier downloads go to the latest activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

/**
 * Enqueues downloads through DownloadManager and reports their outcome. startDownload sets
 * activity, downloadManager and notificationManager before use.
 */
public final class Mp3Downloader {
	/**
	 * Handles both actions registered in startDownload: a completion leads to a status lookup by
	 * the broadcast's id, a notification click opens the downloads list.
	 */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@SuppressLint("InlinedApi")
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The id comes from the broadcast, so the report is about whichever download finished,
			// not necessarily the most recently started one; a missing extra defaults to 0.
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query;
			Cursor cursor;
			// Every action other than a notification click is treated as a completion, which holds
			// because the filter admits only these two.
			if (!action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				cursor = downloadManager.query(query);

				// With no matching row no message is shown, but the cursor is still closed below.
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// COLUMN_REASON carries the failure or pause reason code; it is appended to
					// the error text in several messages below.
					int error = cursor.getInt(cursor
							.getColumnIndex(DownloadManager.COLUMN_REASON));
					int filenameIndex;
					String filename;

					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						filenameIndex = cursor
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
						// getColumnIndex gives -1 when the column is absent, in which case the
						// toast omits the file name.
						if (filenameIndex != -1) {
							filename = cursor.getString(filenameIndex);
							// Scanning the finished file lets the media store index it; the
							// completion callback does nothing.
							MediaScannerConnection.scanFile(
									activity,
									new String[] { filename },
									null,
									new MediaScannerConnection.OnScanCompletedListener() {

										public final void onScanCompleted(
												final String s,
												final Uri uri) {
										}
									});

							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										filename
												+ " "
												+ activity
														.getString(ResourceUtil
																.getResourceId(activity,
																		"string",
																		"yt_download_completed")),
										Toast.LENGTH_LONG).show();
							}

						} else {
							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										activity.getString(ResourceUtil
												.getResourceId(activity, "string",
														"yt_download_completed")),
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// Failed downloads get a dialog: insufficient space and HTTP data errors
						// have their own messages, and any other code is appended to the generic
						// error text, e.g. a reason of 1001 makes the message end in 1001.
						if (status == DownloadManager.STATUS_FAILED) {
							if (error == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
								DialogHelper
										.showDialog(
												ResourceUtil.getResourceId(
														activity,
														"string",
														"yt_download_failed_title"),
												ResourceUtil.getResourceId(activity,
														"string",
														"yt_low_memory_msg"),
												activity);
							} else if (error == DownloadManager.ERROR_HTTP_DATA_ERROR) {
								DialogHelper
										.showDialog(
												ResourceUtil.getResourceId(
														activity,
														"string",
														"yt_download_failed_title"),
												ResourceUtil.getResourceId(activity,
														"string",
														"yt_conn_failed_msg"),
												activity);
							} else {
								DialogHelper
										.showDialog(
												ResourceUtil.getResourceId(
														activity,
														"string",
														"yt_download_failed_title"),
												activity.getString(ResourceUtil
														.getResourceId(activity,
																"string",
																"yt_download_error_msg"))
														+ error,
												activity);
							}

						} else if (status == DownloadManager.STATUS_PAUSED) {
							// Paused, pending and running states only get a toast whose text ends
							// with the generic error text and the reason code.
							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										activity.getString(ResourceUtil
												.getResourceId(activity, "string",
														"yt_download_paused"))
												+ activity.getString(ResourceUtil
														.getResourceId(activity,
																"string",
																"yt_download_error_msg"))
												+ error, Toast.LENGTH_LONG)
										.show();
							}
						} else if (status == DownloadManager.STATUS_PENDING) {
							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										activity.getString(ResourceUtil
												.getResourceId(activity, "string",
														"yt_download_pending"))
												+ activity
														.getString(ResourceUtil
																.getResourceId(activity,
																		"string",
																		"yt_download_error_msg"))
												+ error, Toast.LENGTH_LONG)
										.show();
							}
						} else if (status == DownloadManager.STATUS_RUNNING) {
							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										activity.getString(ResourceUtil
												.getResourceId(activity, "string",
														"yt_download_running"))
												+ activity
														.getString(ResourceUtil
																.getResourceId(activity,
																		"string",
																		"yt_download_error_msg"))
												+ error, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							// Any unlisted status falls back to the failure title shown as a toast
							// rather than a dialog.
							if (activity != null) {
								Toast.makeText(
										activity.getBaseContext(),
										activity.getString(ResourceUtil
												.getResourceId(activity, "string",
														"yt_download_failed_title"))
												+ activity
														.getString(ResourceUtil
																.getResourceId(activity,
																		"string",
																		"yt_download_error_msg"))
												+ error, Toast.LENGTH_LONG)
										.show();
							}
						}
					}
				}
				// Closes the query cursor whether or not a row was found.
				cursor.close();
			} else {
				// A click on the download notification opens the system list of downloads.
				Intent downloadsIntent = new Intent(
						DownloadManager.ACTION_VIEW_DOWNLOADS);
				downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(downloadsIntent);
			}
		}

	};
	/**
	 * downloadManager, activity and notificationManager are null until the first startDownload
	 * call and are shared by the receiver and every DownloadTask.
	 */
	public DownloadManager downloadManager;
	/**
	 * Created on the first getInstance call, without synchronization.
	 */
	public static Mp3Downloader instance;
	public Activity activity;
	public NotificationManager notificationManager;
	/**
	 * Keeps downloadReceiver from being registered twice when startDownload is called again on the
	 * same instance.
	 */
	private boolean receiverRegistered;

	public static Mp3Downloader getInstance() {
		if (instance == null) {
			instance = new Mp3Downloader();
		}
		return instance;
	}

	/**
	 * title becomes the file name, url the source, extension is appended to the name, and folder
	 * is the public directory, where an empty value selects the default.
	 */
	public final void startDownload(String title, String url, String extension, String folder, Activity activity) {
		this.activity = activity;
		downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
			activity.getApplicationContext().registerReceiver(downloadReceiver, filter);
			receiverRegistered = true;
		}
		// The byte argument is ignored; that public constructor just delegates to the private one.
		new DownloadTask((byte) 0).execute(title, url, extension, folder);
	}

	public final class DownloadTask extends AsyncTask<String, Void, String> {
		
		/**
		 * The enclosing downloader, whose activity and services the task uses from its background
		 * thread.
		 */
		private Mp3Downloader owner;

		private DownloadTask() {
			this.owner = Mp3Downloader.this;
		}

		// args: title, url, extension, destination folder
		@SuppressLint("NewApi")
		private String download(String... args) {
			// Stays null on any failure and becomes the url once the request is enqueued.
			String result = null;
			try {
				String title = args[0];
				String url = args[1];
				String extension = args[2];
				String path;
				// An empty folder argument selects /MP3Sdk/ under the public external storage
				// directory.
				if (ResourceUtil.isEmpty(args[3])){
					path = "/MP3Sdk/";
				}else{
					path = args[3];
				}
				String fileName = null;
				try {
					// Non-word characters become spaces, whitespace runs become one underscore,
					// then the result is lowercased; e.g. "My Song (Live)!" with ".mp3" gives
					// "my_song_live_.mp3".
					fileName = title.replaceAll("\\W", " ").replaceAll("\\s+", "_")
							.toLowerCase()
							+ extension;
				} catch (Exception ex) {
					// A null title throws above and lands here, giving "unknow" plus the
					// extension.
					fileName = "unknow" + extension;
				}

				// Tapping the notification reopens the calling activity's class.
				PendingIntent pi = PendingIntent.getActivity(owner.activity, 0,
						new Intent(owner.activity, owner.activity.getClass()),
						0);

				Notification notification = new Notification(
						android.R.drawable.arrow_down_float,
						title,
						System.currentTimeMillis());

				notification.setLatestEventInfo(owner.activity, "downloading" , title, pi);
				notification.defaults = Notification.DEFAULT_SOUND;
				// Notification id 123 is shared with onPostExecute, which cancels it once download
				// returns, whether enqueueing succeeded or failed.
				owner.notificationManager.notify(123, notification);

				Uri source = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(
						source);
				// Allows Wi-Fi or mobile but not roaming, lists the download in the downloads UI,
				// and shows the full target directory as the description.
				request.setAllowedNetworkTypes(
						DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE)
						.setAllowedOverRoaming(false).setShowRunningNotification(true)
						.setVisibleInDownloadsUi(true)
						.setTitle(fileName)
						.setDescription("@ " + Environment
								.getExternalStorageDirectory() + path)
						.setDestinationInExternalPublicDir(path, fileName);
				// Only a ".mp3" extension, compared without case, sets an explicit audio MIME
				// type.
				if (extension.compareToIgnoreCase(".mp3") == 0){
					request.setMimeType("audio/mpeg");
				}
				try {
					// API 14 and later keep the system notification visible during and after the
					// download, API 11 to 13 only while running, and older versions use the
					// running-notification flag.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						request.setNotificationVisibility(
								DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
					}
					else
					{
						request.setShowRunningNotification(true);
					}
				} catch (Exception ex1) {
					// If setting visibility throws, the request is rebuilt with the same settings
					// but no visibility call.
					request = new DownloadManager.Request(
							source);
					request.setAllowedNetworkTypes(
							DownloadManager.Request.NETWORK_WIFI
									| DownloadManager.Request.NETWORK_MOBILE)
							.setAllowedOverRoaming(false).setShowRunningNotification(true)
							.setVisibleInDownloadsUi(true)
							.setTitle(fileName)
							.setDescription("@ " + Environment
									.getExternalStorageDirectory() + path)
							.setDestinationInExternalPublicDir(path, fileName);
					if (extension.compareToIgnoreCase(".mp3") == 0){
						request.setMimeType("audio/mpeg");
					}
				}
				// Hands the transfer to DownloadManager; its end is reported later through
				// downloadReceiver, not by this task.
				owner.downloadManager.enqueue(request);
				result = url;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as an unparsable url or a destination problem, shows an error
				// dialog with the exception text; DialogHelper posts it to the UI thread.
				DialogHelper.showDialog(ResourceUtil
						.getResourceId(owner.activity, "string",
								"yt_download_error_title"),
						owner.activity.getString(ResourceUtil.getResourceId(owner.activity,
								"string", "yt_download_error_msg"))
								+ " e: " + e.toString(), owner.activity);
			}

			return result;
		}

		@Override
		protected final String doInBackground(String... params) {
			// Runs off the UI thread; the url or null it returns is passed to onPostExecute.
			return this.download(params);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// Removes the temporary notification posted in download, whatever the result.
			owner.notificationManager.cancel(123);
		}

		public DownloadTask(byte b) {
			this();
		}
	}
}
