/*
 * Keeps application preferences in a static HashMap loaded from Constants.db and exposes them
 * through string getters and setters. initialize creates the shared DatabaseHelper if needed,
 * loads the map and picks a storage path when none is stored. Setters go through updatePreference,
 * which changes the map and writes the same key to the database. Getters read the static map
 * directly, so a load must happen first; before it, only getStorageLocation and the directory
 * getters built on it avoid a NullPointerException. The single instance is created lazily without
 * synchronisation.
 */
package com.bellarel.bellarel.db;

import android.content.Context;

import com.bellarel.bellarel.utils.Constants;
import com.bellarel.bellarel.utils.MaktabaUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

// Application Settings to be stored on permanent storage
public class Settings {
	private static Settings instance;
	/**
	 * Null until initialize runs, and shared by every caller because it is static and public.
	 */
	public static HashMap preferences;

	private Settings() {
	}

	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	/** As getInstance(), loading the preferences from the database on first use. */
	public static Settings getInstance(Context context) {
		// Tests the map rather than the instance, so loading happens on the first call with a
		// context even if getInstance() already created the instance.
		if (preferences == null)
			getInstance().initialize(context);
		return getInstance();
	}

	/**
	 * The map changes first, then Constants.db persists the value; Constants.db must be non-null,
	 * which initialize ensures.
	 */
	private void updatePreference(String key, String Value) {
		Settings.preferences.remove(key);
		Settings.preferences.put(key, Value);

		Constants.db.setPreference(key, Value);
	}

	public String getArabicColor() {
		return (String) preferences.get("ArabicTextColor");
	}

	public String getArabicFontSize() {
		return (String) preferences.get("ArabicTextFontSize");
	}

	public String getBooksDir() {
		// With an empty storage location the result starts at the separator, for example
		// File.separator followed by DIR_BOOKS.
		return getStorageLocation() + File.separator + MaktabaUtils.DIR_BOOKS;
	}

	public String getHadithColor() {
		return (String) preferences.get("HadithTextColor");
	}

	public String getHadithFontSize() {
		return (String) preferences.get("HadithTextFontSize");
	}

	public String getHeadingColor() {
		return (String) preferences.get("HeadingTextColor");
	}

	public int getMaxResults() {
		// Throws NumberFormatException when MaxSearchResults is missing or not an integer.
		return Integer.parseInt(((String) preferences.get("MaxSearchResults")));
	}

	public String getOnlyWifi() {
		return (String) preferences.get("ONLY_WIFI");
	}

	public String getPDFDir() {
		return getStorageLocation() + File.separator + MaktabaUtils.DIR_PDF;
	}

	public String getQuranColor() {
		return (String) preferences.get("QuranTextColor");
	}

	public String getQuranFontSize() {
		return (String) preferences.get("QuranTextFontSize");
	}

	public String getReferenceColor() {
		return (String) preferences.get("ReferenceTextColor");
	}

	public String getStorageLocation() {
		// Returns "" before preferences are loaded, so path getters do not throw early.
		if (Settings.preferences == null)
			return "";
		return (String) Settings.preferences.get("StoragePath");
	}

	public String getThumbsDir() {
		return getStorageLocation() + File.separator + MaktabaUtils.DIR_THUMBS;
	}

	public String getUrduColor() {
		return (String) preferences.get("UrduTextColor");
	}

	public String getUrduFontSize() {
		return (String) preferences.get("UrduTextFontSize");
	}

	public String getAuthVersion() {
		return (String) preferences.get("AuthVersion");
	}

	public String getBookVersion() {
		return (String) preferences.get("BookVersion");
	}

	public String getCatVersion() {
		return (String) preferences.get("CatVersion");
	}

	public String getPubVersion() {
		return (String) preferences.get("PubVersion");
	}

	public void setAuthVersion(String version) {
		updatePreference("AuthVersion", version);
	}

	public void setPubVersion(String version) {
		updatePreference("PubVersion", version);
	}

	public void setBookVersion(String version) {
		updatePreference("BookVersion", version);
	}

	public void setCatVersion(String version) {
		updatePreference("CatVersion", version);
	}

	public void initialize(Context context) {
		// load all preferences
		if (Constants.db == null) {
			Constants.db = new DatabaseHelper(context);
		}
		preferences = Constants.db.readPreferences();
		preferences = Constants.db.readPreferences();
		// Reading the storage location preference
		String storageLocation = getStorageLocation();

		// Falls back to the first path from MaktabaUtils.getWritablePaths; with an empty list the
		// location stays as read, null or "".
		if (storageLocation == null || storageLocation.isEmpty()) {
			// No storage location stored, fall back to the first writable path
			List<String> writablePaths = MaktabaUtils.getWritablePaths(context);
			storageLocation = writablePaths.size() > 0 ? writablePaths.get(0) : storageLocation;

			MaktabaUtils.setStorageLocation(storageLocation);
		}

	}

	public void setArabicColor(String color) {
		updatePreference("ArabicTextColor", color);
	}

	public void setArabicFontSize(String size) {
		updatePreference("ArabicTextFontSize", size);
	}

	public void setDefaultViewer(String viewer) {
		updatePreference("DefaultBookViewer", viewer);
	}

	public void setHadithColor(String color) {
		updatePreference("HadithTextColor", color);
	}

	public void setHadithFontSize(String size) {
		updatePreference("HadithTextFontSize", size);
	}

	public void setHeadingColor(String color) {
		updatePreference("HeadingTextColor", color);
	}

	public void setMaxResults(int maxResults) {
		// Stored as a decimal string, which getMaxResults parses back.
		updatePreference("MaxSearchResults", maxResults + "");
	}

	public void setQuranColor(String color) {
		updatePreference("QuranTextColor", color);
	}

	public void setQuranFontSize(String size) {
		updatePreference("QuranTextFontSize", size);
	}

	public void setReferenceColor(String color) {
		updatePreference("ReferenceTextColor", color);
	}

	public void setStorageLocation(String loc) {
		updatePreference("StoragePath", loc);
	}

	public void setUrduColor(String color) {
		updatePreference("UrduTextColor", color);
	}

	public void setUrduFontSize(String size) {
		updatePreference("UrduTextFontSize", size);
	}
}
