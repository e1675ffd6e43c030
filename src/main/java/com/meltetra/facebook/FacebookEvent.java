package com.meltetra.facebook;

/**
 * Results of FacebookManager's calls, handed to the activity that created it.
 */
public interface FacebookEvent {
	public enum FBStatus {
		FBLogin,
		FBLoginError,
		FBPostTimeLine,
		FBPostError,
		FBPostTimeScore,
		FBSendBrag
	}

	public void onFBPublish(FBStatus status);

	public void onFBPublishError(FBStatus status);

	public void onFBScores();

	public void onFBScoresError();

	public void onFBGetHighScores(int score);
}
