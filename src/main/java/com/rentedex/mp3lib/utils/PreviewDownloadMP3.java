/*
 * Plays a streamed preview of one cached search result inside a dialog and offers to download it,
 * using a single MediaPlayer kept by a singleton. showPreviewDownloadDailog checks the
 * StartAppHelper gate, resets any earlier playback, reads the track by position, builds the dialog
 * and starts a PreviewTask. That task resolves the stream URL off the UI thread, then calls
 * setDataSource and prepareAsync. The player callbacks then drive the UI: onPrepared swaps the
 * spinner for the player and starts the one-second progress loop, and onError shows the error
 * panel. The download, cancel and error buttons each dismiss the dialog and release the player.
 */
package com.rentedex.mp3lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.GoEarEngine;
import unnamed.Logger;
import unnamed.Mp3Downloader;
import unnamed.Mp3SkullEngine;
import unnamed.Mp3Track;
import unnamed.ResourceUtil;
import unnamed.StartAppHelper;
import unnamed.TrackCache;

public class PreviewDownloadMP3 implements
		MediaPlayer.OnBufferingUpdateListener, OnCompletionListener,
		OnErrorListener, OnPreparedListener, OnClickListener, OnTouchListener {

	/**
	 * Built once and reused for every dialog; releasePlayer resets it to idle before each new
	 * preview.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar seekBarProgress;
	/**
	 * Converts between milliseconds and the 0-99 seek bar scale; onPrepared sets it, and each
	 * play/pause click reads it again.
	 */
	private int mediaFileLengthInMilliseconds;
	private int seekbarId;
	private ImageView buttonPlayPause;
	private Button download, cancel, cancelError;
	/**
	 * Bound to the looper of the thread that first calls getInstance; progress updates are posted
	 * here.
	 */
	private final Handler handler = new Handler();
	private int playDrawableId, pauseDrawableId, playPauseId, previewErrorTextId;
	private String playerUrl = "";
	private LinearLayout player, progressBar, previewErrorTextView;
	private PreviewTask previewTask;

	/**
	 * Only the Activity from the first getInstance call is used, to set the player's wake mode.
	 */
	private static PreviewDownloadMP3 instance;

	private PreviewDownloadMP3(Activity mainContext) {
		createMediaPlayer(mainContext);
	}

	/**
	 * createMediaPlayer
	 */
	private void createMediaPlayer(Activity mainContext) {
		mediaPlayer = new MediaPlayer();
		// A partial wake lock keeps the CPU running while the preview plays.
		mediaPlayer.setWakeMode(mainContext, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * getInstance
	 */
	public static PreviewDownloadMP3 getInstance(Activity mainContext) {
		if (instance == null) {
			instance = new PreviewDownloadMP3(mainContext);
		}
		return instance;
	}

	/** Method which updates the SeekBar primary progress by current song playing position */
	private void primarySeekBarProgressUpdater() {
		// Example: at 45,000 ms of a 180,000 ms track, 45000/180000 = 0.25, times 100 gives
		// progress 25.
		seekBarProgress
				.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));
		if (mediaPlayer.isPlaying()) {
			// Reposts itself through progressUpdater every second, and only while playing, so
			// pausing or completing ends the loop.
			handler.postDelayed(progressUpdater, 1000);
		}

	}

	/**
	 * releasePlayer
	 */
	private void releasePlayer() {
		// Also drops a link resolution still under way. The reset returns the player, playing,
		// paused, completed or failed, to the idle state that setDataSource requires.
		if (previewTask != null) {
			// With cancel(false) the background work may finish, but AsyncTask then skips
			// onPostExecute, so a stale URL never reaches the reset player.
			previewTask.cancel(false);
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			// Drops any pending tick so the seek bar stops reading a player that has been reset.
			handler.removeCallbacks(progressUpdater);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBarProgress.setSecondaryProgress(percent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == playPauseId) {
			// Reads the duration again before toggling, so seeking uses the current track's
			// length.
			mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); 
			if (mediaPlayer.isPlaying() == true) {
				mediaPlayer.pause();
				buttonPlayPause.setImageResource(playDrawableId);
			} else {
				mediaPlayer.start();
				buttonPlayPause.setImageResource(pauseDrawableId);
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		buttonPlayPause.setImageResource(playDrawableId);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		player.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		previewErrorTextView.setVisibility(View.VISIBLE);
		// Returning false makes MediaPlayer also call onCompletion, which puts back the play icon.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		previewErrorTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		player.setVisibility(View.VISIBLE);
		mediaPlayer.start();
		mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
		primarySeekBarProgressUpdater();
		buttonPlayPause.setImageResource(pauseDrawableId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
			// Seeks only while playing. Example: a duration of 200,000 ms gives 2,000 ms per step,
			// so progress 30 seeks to 60,000 ms; the integer division drops any remainder below
			// 100 ms.
			if (v.getId() == seekbarId && mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
					int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
					mediaPlayer.seekTo(playPositionInMillisecconds);
		}
		// Returning false leaves the touch to the SeekBar itself, so its thumb still moves.
		return false;
	}

	public void showPreviewDownloadDailog(final Activity activity,
			final int position, final String path) {

		playDrawableId = ResourceUtil.getResourceId(activity, "drawable",
				"play");
		pauseDrawableId = ResourceUtil.getResourceId(activity, "drawable",
				"pause");
		seekbarId = ResourceUtil.getResourceId(activity, "id", "seekBar");

		StartAppHelper.getInstance(activity);
		// If the gate refuses, the method returns before any earlier preview is stopped or a
		// dialog is built.
		if (!StartAppHelper.canInitialize(activity)) {
			return;
		}

		// Must come before the new PreviewTask calls setDataSource, which needs the player idle.
		releasePlayer();
		// position indexes the cached search results.
		final Mp3Track track = new TrackCache(activity).getTrack(position);

		Logger.log(PreviewDownloadMP3.class, "4.Getting the track" + track);

		ResourceUtil
				.showMessage(activity, Toast.LENGTH_LONG, track.engineName);
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ResourceUtil.getResourceId(activity,
				"layout", "download_popup"));
		Logger.log(PreviewDownloadMP3.class, "5.Dailouge creation.");

		// Play_Pause
		playPauseId = ResourceUtil.getResourceId(activity, "id", "Play_Pause");
		buttonPlayPause = (ImageView) dialog.findViewById(playPauseId);
		buttonPlayPause.setOnClickListener(PreviewDownloadMP3.this);
		Logger.log(PreviewDownloadMP3.class, "6. buttonPlayPause creation.");

		// Download
		download = (Button) dialog.findViewById(ResourceUtil.getResourceId(
				activity, "id", "download"));
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				releasePlayer();
				// track.link holds the resolved URL once PreviewTask has run, else the found link.
				Mp3Downloader.getInstance().startDownload(track.name,
						track.link, ".mp3", path, activity);
				StartAppHelper.getInstance(activity).trackAction(activity,
						track.engineName);

			}
		});
		// Cancel
		cancel = (Button) dialog.findViewById(ResourceUtil.getResourceId(
				activity, "id", "cancel"));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				releasePlayer();
			}

		});

		// seekBarProgress
		seekBarProgress = (SeekBar) dialog.findViewById(seekbarId);
		// Max 99 matches the percent formula, so progress runs from 0 to 99.
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);
		Logger.log(PreviewDownloadMP3.class, "7. seekBarProgress.");

		// mp3title
		TextView mp3title = (TextView) dialog.findViewById(ResourceUtil
				.getResourceId(activity, "id", "mp3title"));
		mp3title.setText(track.name);

		previewErrorTextId = ResourceUtil.getResourceId(activity,
				"id", "previewErrorText");
		previewErrorTextView = (LinearLayout) dialog
				.findViewById(previewErrorTextId);
		// cancelError
		cancelError = (Button) dialog.findViewById(ResourceUtil.getResourceId(
				activity, "id", "cancelError"));
		cancelError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				releasePlayer();
			}

		});

		player = (LinearLayout) dialog.findViewById(ResourceUtil
				.getResourceId(activity, "id", "playerLayout"));
		progressBar = (LinearLayout) dialog.findViewById(ResourceUtil
				.getResourceId(activity, "id", "previewProgressBar"));

		// The dialog can close only through its three buttons, and each of them releases the
		// player.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Logger.log(PreviewDownloadMP3.class, "7. dialog.show()");
		// Kept in a field so releasePlayer can cancel it if the dialog is closed before the URL is
		// resolved.
		previewTask = new PreviewTask(track);
		previewTask.execute();

	}

	final Runnable progressUpdater = new Runnable() { // for Updating the
													// SeekBar progress

		@Override
		public void run() {
			primarySeekBarProgressUpdater();

		}
	};

	/**
	 * doInBackground resolves the playable URL on a worker thread; onPostExecute runs on the UI
	 * thread and hands it to the player.
	 */
	final class PreviewTask extends AsyncTask<String, Object, String> {

		private Mp3Track track;

		PreviewTask(Mp3Track track) {
			this.track = track;
		}

		@Override
		protected String doInBackground(String... args) {
			// This default link is also used for any engine name not matched below.
			String str = track.link;
			// The engine name selects how the stream URL is resolved. Any other value uses
			// track.link unchanged.
			if ("SoundBoul".equals(track.engineName)) {
				str = track.link;
			} else if ("GoEar".equals(track.engineName)) {
				str = GoEarEngine.resolveRedirect(track);
			} else if ("HulkShare".equals(track.engineName)) {
				str = track.link;
			} else if ("Mp3Skull".equals(track.engineName)) {
				str = Mp3SkullEngine.encodeFileName(track);
			}
			return str;

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logger.log(PreviewDownloadMP3.class, " onPostExecute "
						+ result);
				playerUrl = result;
				// Writes the resolved URL back into the shared track, so the download button
				// fetches the same address.
				track.link = playerUrl;
				mediaPlayer.setDataSource(playerUrl);
				// Ends in either onPrepared or onError on the player's callbacks.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Logger.log(PreviewDownloadMP3.class, " Exception " + e);
				e.printStackTrace();
				// Errors from setDataSource or prepareAsync, such as a bad URL or a wrong player
				// state, show the same error panel as playback errors.
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

}
