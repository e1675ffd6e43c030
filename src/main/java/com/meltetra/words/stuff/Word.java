/*
 * Serializable value pairing a word with an index and a count; the no-argument form holds no word
 * and index -1.
 */
package com.meltetra.words.stuff;

import java.io.Serializable;

public class Word implements Serializable {
	private static final long serialVersionUID = -6913483509908973460L;
	
	private String _word;
	private int _index;
	private int _count;
	
	public Word() {
		this._word = null;
		this._index = -1;
		this._count = 0;
	}
	
	public Word(String word, int index, int count) {
		this._word = word;
		this._index = index;
		this._count = count;
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String getWord() {
		return _word;
	}
	
	public int getCount() {
		return _count;
	}
	
	public int getWordLength() {
		// Null and empty words both give -1, so 0 is never returned.
		return _word == null || _word.length() == 0 ? -1 : _word.length();
	}
	
	public char getWordLetterAt(int i) {
		int len = getWordLength();
		// Returns char 0 when there is no word or i is at or past the end.
		return ( len <= 0 || i >= len ) ? 0 : _word.charAt(i);
	}
}
