/*
 * Plain mutable record of one score entry: the id and name are fixed at construction, while the
 * score, the logged-user and loaded flags and the two picture path parts can be changed later.
 */
package com.meltetra.facebook;

/**
 * A friend's score entry. Once its picture is saved, getFullPath() names the file: the folder, the
 * user's id and the extension.
 */
public class FacebookUser {
	private String _id;
	private String _name;
	private int _score;
	private boolean _isLoggedUser = false;
	private boolean _loaded = false;
	private String _path = "";
	private String _extension = "";

	public FacebookUser(String id, String name, int score) {
		_id = id;
		_name = name;
		_score = score;
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public int getScore() {
		return _score;
	}

	public void setScore(int score) {
		_score = score;
	}

	public boolean getIsLoggedUser() {
		return _isLoggedUser;
	}

	public void setIsLoggedUser(boolean isLoggedUser) {
		_isLoggedUser = isLoggedUser;
	}

	public boolean getIsLoaded() {
		return _loaded;
	}

	public void setLoaded(boolean loaded) {
		_loaded = loaded;
	}

	public void setPath(String path) {
		_path = path;
	}

	public void setExtension(String extension) {
		_extension = extension;
	}

	/**
	 * Plain concatenation with no separator: path "pics/", id "42" and extension ".png" give
	 * "pics/42.png"; until both setters run it returns just the id, as both parts default to
	 * empty.
	 */
	public String getFullPath() {
		return _path + _id + _extension;
	}
}
