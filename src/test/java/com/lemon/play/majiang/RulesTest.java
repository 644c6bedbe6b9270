package com.lemon.play.majiang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The winning-hand and ready-hand rules that claims, wins and ting rest on. */
public class RulesTest {

	static int[] counts(int... tiles) {
		int[] c = new int[34];
		for (int t : tiles)
			c[t]++;
		return c;
	}

	@Test
	public void winIsFourSetsAndAPair() {
		assertTrue(MainUI.isWin(counts(0, 1, 2, 2, 3, 4, 27, 27, 27, 20, 20, 20, 33, 33)));
		assertTrue(MainUI.isWin(counts(5, 5)));                                   // four sets melded
		assertTrue(MainUI.isWin(counts(0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3)));        // triples or runs
		assertFalse(MainUI.isWin(counts(27, 28, 29, 30, 30)));                    // honours make no run
		assertFalse(MainUI.isWin(counts(7, 8, 9, 30, 30)));                       // a run stays in its suit
		assertFalse(MainUI.isWin(counts(0, 0, 3, 3, 6, 6, 9, 9, 12, 12, 15, 15, 18, 18)));
	}

	@Test
	public void readyIsOneTileFromAWin() {
		assertTrue(MainUI.isReady(counts(0, 2, 30, 30)));
		assertFalse(MainUI.isReady(counts(0, 3, 30, 30)));
		assertFalse(MainUI.isReady(counts(30, 30, 30, 30)));                      // no fifth 北 to wait for
	}
}
