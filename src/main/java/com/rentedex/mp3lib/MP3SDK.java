/*
 * Wraps one shared SearchHub behind a small public API for searching, suggesting, previewing and
 * downloading MP3 tracks. Each getInstance call makes a new MP3SDK whose constructor
 * re-initializes the static searchHub with the chosen engine, download folder and dialog theme,
 * and stores the new object in a static field. Every instance method then delegates to that static
 * hub, so all MP3SDK objects act on whichever hub was initialized last. getInstance must run
 * before any other method, or searchHub is still null.
 */
package com.rentedex.mp3lib;

import android.app.Activity;

import com.rentedex.mp3lib.exceptions.Mp3LibParsingException;
import com.rentedex.mp3lib.exceptions.UnKnownSearchEngine;
import com.rentedex.mp3lib.model.Tracks;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import unnamed.SearchHub;

public class MP3SDK {

	/**
	 * Engine codes passed straight through to SearchHub.initialize; the constructors declare
	 * UnKnownSearchEngine for this argument.
	 */
	public static final int MP3_ENGINE_MP3_SKULL = 0;
	public static final int MP3_ENGINE_HULK_SHARE = 1;
	public static final int MP3_ENGINE_SOUND_BOWL = 2;
	public static final int MP3_ENGINE_GO_EAR = 3;

	/**
	 * Static and replaced on every getInstance call, so it is shared by all instances.
	 */
	private static SearchHub searchHub;
	private static MP3SDK mp3SDK;

	private MP3SDK(Activity mainContext, int engine)	throws UnKnownSearchEngine {
		this(mainContext, engine, "/MP3Sdk/");
	}

	/**
	 * Only this constructor does work; the shorter ones chain here with "/MP3Sdk/" and theme 0.
	 */
	private MP3SDK(Activity mainContext, int engine, String dDir, int dialogTheme) throws UnKnownSearchEngine {
		searchHub = SearchHub.initialize(mainContext, engine, dDir, dialogTheme);
	}
	
	private MP3SDK(Activity mainContext, int engine, String dDir) throws UnKnownSearchEngine {
		this(mainContext, engine, dDir, 0);
	}
	
	/**
	 * Defaults to the "/MP3Sdk/" download folder and no dialog theme.
	 */
	public static MP3SDK getInstance(Activity mainContext, int engine) throws UnKnownSearchEngine {
		return getInstance(mainContext, engine, "/MP3Sdk/");
		
	}
	
	public static MP3SDK getInstance(Activity mainContext, int engine, String dDir) throws UnKnownSearchEngine {
		return getInstance(mainContext, engine, dDir, 0);
		
	}
	
	public static MP3SDK getInstance(Activity mainContext, int engine, String dDir, int dialogTheme)
			throws UnKnownSearchEngine {
		mp3SDK = new MP3SDK(mainContext, engine, dDir, dialogTheme);
		return mp3SDK;
	}

	public String getDownloadFolderPath() {
		return searchHub.getDownloadFolder();
	}

	public List<String> getSearchSuggestion(Activity mainContext,
			String queryStr) {
		return searchHub.querySuggestions(queryStr);
	}

	/**
	 * Opens the preview without a folder argument; the overload below passes dDir to the hub's
	 * dialog instead.
	 */
	public void previewOrDownloadMP3(Activity mainContext, int position)
			throws java.io.IOException {
		searchHub.showPreview(mainContext, position);

	}
	
	public void previewOrDownloadMP3(Activity mainContext, int position, String dDir)
			throws java.io.IOException {
		searchHub.showPreviewDialog(mainContext, position, dDir);

	}

	public List<Tracks> searchMP3Tracks(Activity context, String queryStr)
			throws java.io.IOException, SocketTimeoutException,
			Mp3LibParsingException {
		return searchHub.fetchTracks(context, queryStr);

	}

}
