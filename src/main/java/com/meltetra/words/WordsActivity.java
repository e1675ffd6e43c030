/*
 * Game activity that plugs its package name, Facebook app id and debug flag into FacebookManager
 * and receives its results through FacebookEvent callbacks, each of which only logs.
 */
package com.meltetra.words;

import android.os.Bundle;
import android.util.Log;

import com.meltetra.facebook.FacebookEvent;
import com.meltetra.facebook.FacebookManager;
import com.meltetra.qmad.adutil.adUtil;
import com.meltetra.words.stuff.BDManager;

/**
 * The game's activity: the engine, the ad bridge and Facebook come from FacebookManager.
 */
public class WordsActivity extends FacebookManager implements FacebookEvent {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs the base setup with this activity as its FacebookEvent listener before BDManager is
		// touched.
		onCreate(savedInstanceState, this);

		// The static context is assigned before the copy starts, so the copy runs with it already
		// set.
		BDManager.ctx = this;
		BDManager.copyDbToDocumentsFolder();
	}

	@Override
	protected String getAppPackage() {
		return getPackageName();
	}

	@Override
	protected String getFbAppId() {
		return getString(R.string.fb_app_id);
	}

	@Override
	protected boolean isDebug() {
		return adUtil.DEBUG(this);
	}

	public void onFBPublish(FBStatus status) {
		Log.d("WordsActivity", "onFBPublish:" + status);
	}

	public void onFBPublishError(FBStatus status) {
		Log.d("WordsActivity", "onFBPublishError:" + status);
	}

	public void onFBScores() {
		// countUserScore comes from FacebookManager; its value is only logged here.
		Log.d("WordsActivity", "onFBScores:" + countUserScore());
	}

	public void onFBScoresError() {
		Log.d("WordsActivity", "onFBScoresError");
	}

	public void onFBGetHighScores(int score) {
		Log.d("WordsActivity", "onFBGetHighScores:" + score);
	}
}
