/*
 * Checks Word's length and letter lookup, including length -1 and char 0 for an empty or default
 * Word and for an index past the last letter.
 */
package com.meltetra.words.stuff;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WordTest {

	@Test
	public void lengthAndLetters() {
		Word word = new Word("casa", 3, 1);
		assertEquals(4, word.getWordLength());
		assertEquals('c', word.getWordLetterAt(0));
		assertEquals('a', word.getWordLetterAt(3));
		assertEquals(0, word.getWordLetterAt(4));

		assertEquals(-1, new Word("", 0, 0).getWordLength());
		assertEquals(-1, new Word().getWordLength());
		assertEquals(0, new Word().getWordLetterAt(0));
	}
}
