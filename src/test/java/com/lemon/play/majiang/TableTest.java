/*
 * Plays whole rounds under Robolectric on an 800x480 landscape screen. touch sends taps through
 * the window to PanelView, and idle advances the main looper's clock so the panel's scheduled
 * steps advance the round, then draws a frame. Most tests call rig to replace the dealt hands and
 * seat 0's drawn tile, then check MainUI's fields, scores, sounds played and the result dialog.
 * The computer level decides whether computer seats take pengs, kongs and chis, but never stops
 * their wins.
 */
package com.lemon.play.majiang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tongqi.majiang.vivo.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A round of play, from MainUI's start through PanelView's touches and step loop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class TableTest {
	/** Thirteen tiles three apart: no set, no claim on any discard, no win within a few draws. */
	static final int[] KNIT = { 0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 28, 29, 30 };
	MainUI ui;
	PanelView panel;

	@Before
	public void setUp() {
		// actionPending is static, so it outlives each test's activity.
		PanelView.actionPending = false;          // a step queued on the last test's looper never ran
		ui = Robolectric.buildActivity(MainUI.class).setup().get();
		panel = ui.panel;
	}

	/** A press and a release, each followed by the frame that its invalidate draws. */
	void touch(float x, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Sent to the decor view, so x and y are window coordinates and the tap reaches
			// whichever view lies there.
			ui.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
			idle(0);
		}
	}

	void idle(int ms) {
		// idleFor moves the clock on by ms and runs every task due by then; 0 runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The frame is drawn by hand onto a scratch bitmap, which is then dropped.
		panel.draw(new Canvas(Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	void slot(int k) {
		// Aims at a tile's centre: slot k lies k tile widths from selfHandX, and the drawn tile,
		// slot 14, lies after all 13 slots plus an 8-pixel gap; for k = 3 that is three widths
		// plus half a width.
		touch(panel.selfHandX + (k == 14 ? 13 * PanelView.tileWidth + 8 : k * PanelView.tileWidth) + PanelView.tileWidth / 2,
				panel.selfHandY + PanelView.tileHeight / 2);
	}

	/** 0 吃, 1 碰, 2 杠, 3 胡, 4 听, 5 过 */
	void button(int i) {
		// Buttons sit in one row, buttonSize + buttonGap apart; i = 4 (听) aims at buttonX + 4 *
		// (size + gap) + size / 2.
		touch(panel.buttonX + (panel.buttonSize + panel.buttonGap) * i + panel.buttonSize / 2,
				panel.buttonY + panel.buttonSize / 2);
	}

	void startGame() {
		// The title's start band at 80% of the height; 3 s of loop time let the dice roll and the
		// deal finish, which the title test checks as phase 5.
		touch(panel.screenWidth / 2f, panel.screenHeight * 0.8f);
		idle(3000);
	}

	/** After the deal: seat 0 is to discard drawn, each seat holds its tiles, no computer claims. */
	void rig(int drawn, int[]... hands) {
		startGame();
		// Level 0 makes random.nextDouble() >= 0 hold every time in settleClaims, so no computer
		// peng, kong or chi; a computer win on a discard is still taken, as wins are weighed
		// before that draw.
		ui.game.setLevel(0);
		for (int s = 0; s < 4; s++) {
			Arrays.fill(ui.hand[s], 0);
			// Seats beyond the given hands get KNIT; only the counts change, and the wall keeps
			// its dealt order.
			for (int t : hands.length > s ? hands[s] : KNIT)
				ui.hand[s][t]++;
		}
		// The other seats' drawn place is still -1 from the deal, so seat 0 alone holds 14 tiles.
		ui.newPai[0] = drawn;
	}

	/** Seat 0 discards its drawn 三万 to computer seats that claim whatever they can. */
	void claimedLocalDiscard(int[]... hands) {
		rig(2, hands);
		// Level 10 puts every draw below 1.0, so each computer claim found is taken.
		ui.game.setLevel(10);
		slot(14);
		idle(900);
	}

	/** Seat 3 discards pai; the loop settles the claims on it. */
	void leftDiscards(int pai) {
		// Seat 0 gives up its drawn tile, so it waits on a claim or a draw instead of a discard.
		ui.newPai[0] = -1;
		ui.newPai[3] = pai;
		// discard() takes pai from the hand and adds the drawn tile back; with the drawn tile
		// equal to pai, seat 3's counts end unchanged, whereas a -1 there would index hand[3][-1].
		ui.discard(3, pai);
		// claimPos is now 0, so the next steps weigh the claims; if seat 0 can claim, it is
		// offered and the loop waits.
		idle(1000);
	}

	boolean played(int id) {
		// Looks up raw resource s<id> the way Game loads it and asks the shadow SoundPool whether
		// it was played.
		return shadowOf(ui.game.soundPool).wasResourcePlayed(ui.getResources().getIdentifier("s" + id, "raw", ui.getPackageName()));
	}

	String resultMessage() {
		// The newest AlertDialog's message: the round's result or, in the ting test, a
		// wrong-choice notice.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static int[] hand(int... tiles) {
		return tiles;
	}

	@Test
	public void startShowsTheTitleWithEveryBitmapLoaded() {
		assertEquals(-1, ui.game.tableStyle);
		assertTrue(panel.titleBitmap != null && panel.menuIcon != null && panel.tingHintBitmap != null);
		assertEquals(View.VISIBLE, ui.progress.getVisibility());
		// setup() has run every load step, so the bar is full yet still shown until a game starts.
		assertEquals(panel.loadStepTotal, ui.progress.getProgress());
	}

	@Test
	public void titleStartBandPicksATableRollsTheDiceAndDeals() {
		// 10% of the width lies outside the start band, so the title stays.
		touch(panel.screenWidth * 0.1f, panel.screenHeight * 0.8f);
		assertEquals(-1, ui.game.tableStyle);
		startGame();
		assertTrue(ui.game.tableStyle >= 0 && ui.game.tableStyle < 7);
		assertEquals(7, ui.game.level);
		assertEquals(5, panel.phase);
		assertEquals(View.GONE, ui.progress.getVisibility());
		// A slot reads -1 exactly when it lies fewer than 53 places past wallStart = sezi * 2: 4 *
		// 13 dealt plus the dealer's draw, with tail still 0.
		int[] wall = new int[136];
		ui.GetPaiQiangData(wall);
		// 13 to each seat and the dealer's 14th, taken in order from the place the dice give
		for (int i = 0; i < 136; i++)
			assertEquals((i - ui.sezi * 2 + 136) % 136 < 53, wall[i] == -1);
		for (int s = 0; s < 4; s++)
			assertEquals(13, Arrays.stream(ui.hand[s]).sum());
		// Only the dealer holds a drawn tile.
		assertEquals(1, ui.GetwjState(0));
		assertEquals(0, ui.GetwjState(1));
	}

	@Test
	public void roundPlaysWithTheLocalDiscardsUntilTheWallRunsOut() {
		rig(33);
		// head 127 leaves 9 wall tiles; each is drawn and discarded, which with seat 0's opening
		// discard makes the 10 counted below.
		ui.head = 136 - 9;
		int[] before = new int[13];
		ui.GetPaiInHand(0, before);
		// Slot 0 holds tile 0, the lowest KNIT tile; voice 1 names tile 0 and sound 80 ticks the
		// pick.
		slot(0);
		assertEquals(0, ui.outPai[0][0]);
		assertTrue(played(80) && played(1));
		for (int i = 0; i < 40 && !ui.GetbOver(); i++) {
			idle(900);
			// Seat 0 lets each drawn tile go at once.
			if (ui.ownTurn()) slot(14);
		}
		assertFalse(ui.GetbRun());
		assertEquals(10, ui.outNum[0] + ui.outNum[1] + ui.outNum[2] + ui.outNum[3]);
		assertTrue(resultMessage().startsWith("流局"));
	}

	@Test
	public void refusedDiscardsChangeNothing() {
		rig(1);
		// Each key below fails one check of PutDown's default branch: below GetPaiStart, above 14,
		// the gap at 13, a melded slot, then not seat 0's turn.
		ui.SetMousePai(-1);
		assertEquals(-1, ui.PutDown(0, 0));
		ui.SetMousePai(105);
		assertEquals(-1, ui.PutDown(0, 0));
		ui.SetMousePai(13);
		assertEquals(-1, ui.PutDown(0, 0));
		// A peng meld of 33 moves GetPaiStart to 3, so slot 2 belongs to the meld; no tile leaves
		// the hand, and meldNum is reset after.
		ui.addMeld(0, 33, 1);
		ui.SetMousePai(2);
		assertEquals(-1, ui.PutDown(0, 0));
		ui.meldNum[0] = 0;
		// active 1 makes ownTurn false.
		ui.active = 1;
		ui.SetMousePai(0);
		assertEquals(-1, ui.PutDown(0, 0));
		// No discard was made, and the drawn tile 1 is still held.
		assertEquals(0, ui.outNum[0]);
		assertEquals(1, ui.newPai[0]);
	}

	@Test
	public void aHandThatIsNotReadyLightsNoTing() {
		rig(33);
		idle(900);
		// KNIT plus 33 leaves no discard that gives a ready hand, so tingSlots is empty.
		assertFalse(panel.canTing);
		ui.SetMousePai(0);
		// Ting select forced on anyway: slot 0 is not listed, so PutDown returns 9, not 10.
		ui.ToInTingSelect();
		assertEquals(9, ui.PutDown(0, 0));
	}

	@Test
	public void localSeatChoosesBetweenChis() {
		rig(33, hand(3, 4, 6, 7, 9, 12, 15, 18, 21, 24, 27, 28, 29));
		// Seat 3 is the left seat, so seat 0 may chi: chiChoices lists 6, 4 and 3, the runs 5 6 7,
		// 4 5 6 and 3 4 5.
		leftDiscards(5);
		assertTrue(ui.GetbwjState() && panel.canChi);
		// More than one choice, so the first 吃 only enters select mode.
		button(0);
		assertTrue(ui.GetbSelect());
		button(0);                                // nothing picked yet
		assertTrue(ui.GetbSelect());
		slot(1);                                  // 4: the chi 4 5 6
		// Slot 1's tile 4 lies in both 4 5 6 and 3 4 5; matching the choices highest run first
		// settles on 4 5 6, melded at min(4, 5) = 4.
		button(0);
		assertEquals(1, ui.meldNum[0]);
		assertEquals(4, ui.meldPai[0][0]);
		// The claimed 5 left seat 3's discard row.
		assertEquals(0, ui.outNum[3]);
		// claimNewPai moved a concealed tile into the drawn place, so seat 0 must discard next.
		assertEquals(1, ui.GetwjState(0));
		assertTrue(played(35));
	}

	/** Ready on 2 (三万): 1 2, three runs and a pair of 北. */
	static final int[] READY_ON_2 = { 0, 1, 9, 10, 11, 12, 13, 14, 15, 16, 17, 30, 30 };

	@Test
	public void computerClaimsGoWinFirstThenTheFirstSeatInTurn() {
		// Seat 0's discard 2 is wanted by three seats: seat 1 for a peng, seats 2 and 3 to win.
		// claimPos 1 finds seat 1 unable to win, claimPos 2 gives seat 2 the win before seat 3 is
		// reached, and the peng is never weighed.
		rig(2, KNIT, hand(2, 2, 3, 6, 9, 12, 15, 18, 21, 24, 27, 28, 29), READY_ON_2, READY_ON_2);
		slot(14);
		idle(900);
		assertTrue(ui.GetbOver());
		assertEquals(2, ui.winner);
		assertEquals(0, ui.meldNum[1]);
		// Only the discarder pays: 2 from seat 0 to seat 2.
		assertArrayEquals(new int[] { -2, 0, 2, 0 }, ui.scores);
		assertTrue(played(38));
		assertEquals("对家胡了本家打出的牌", resultMessage().split("\n")[0]);
	}

	@Test
	public void computerKongComesBeforeChiAndDrawsFromTheFarEnd() {
		// Seat 1, next in turn, could chi 0 1 2, but seat 2's three 2s are weighed first at
		// priority 1, and with level 10 and a non-empty wall it kongs.
		claimedLocalDiscard(KNIT, hand(0, 1, 5, 8, 11, 14, 17, 20, 23, 26, 27, 28, 29), hand(2, 2, 2, 5, 8, 11, 14, 17, 20, 23, 26, 27, 28));
		assertEquals(0, ui.meldNum[1]);
		int[] g = new int[4];
		ui.GetGangPai(2, g);
		// GetGangPai reports an exposed kong as 1.
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, g);
		// Each of the three other seats has paid 1 for the exposed kong.
		assertArrayEquals(new int[] { -1, -1, 3, -1 }, ui.scores);
		assertEquals(0, ui.outNum[0]);
		idle(900);
		// The next step draws seat 2's replacement from the wall's far end, so tail becomes 1.
		assertEquals(1, ui.tail);
		assertTrue(played(37));
	}

	@Test
	public void computerPengComesBeforeChi() {
		// With only two 2s, seat 2 pengs instead, still ahead of seat 1's chi.
		claimedLocalDiscard(KNIT, hand(0, 1, 5, 8, 11, 14, 17, 20, 23, 26, 27, 28, 29), hand(2, 2, 5, 8, 11, 14, 17, 20, 23, 26, 27, 28, 29));
		assertEquals(1, ui.meldKind[2][0]);
		assertEquals(0, ui.meldNum[1]);
		assertTrue(played(36));
	}

	@Test
	public void computerChiIsTheNextSeatsAlone() {
		// Seat 2 holds 0 and 1 but is not next after seat 0; seat 1's 3 and 4 give the only
		// choice, 2 3 4, melded at its lowest tile 2.
		claimedLocalDiscard(KNIT, hand(3, 4, 8, 11, 14, 17, 20, 23, 26, 27, 28, 29, 30), hand(0, 1, 5, 8, 11, 14, 17, 20, 23, 26, 27, 28, 29));
		assertEquals(0, ui.meldNum[2]);
		assertEquals(0, ui.meldKind[1][0]);
		assertEquals(2, ui.meldPai[1][0]);
		assertTrue(played(35));
	}

	@Test
	public void computerKongsItsDrawAndWinsOnTheReplacement() {
		// Seat 0 lets 33 go; seat 1's next draw is the fourth 27, set at the wall's front, and the
		// far end's 2, its kong replacement, then completes 0 1 2 beside two runs and the pair of
		// 28.
		rig(33, KNIT, hand(27, 27, 27, 0, 1, 9, 10, 11, 12, 13, 14, 28, 28));
		ui.wall[(ui.wallStart + ui.head) % 136] = 27;
		ui.wall[(ui.wallStart + 135) % 136] = 2;
		slot(14);
		idle(3300);
		int[] g = new int[4];
		ui.GetGangPai(1, g);
		assertEquals(2, g[0]);
		// Concealed kong: 2 from each other seat; self-drawn win: 2 more each; so seat 1 gains 12
		// and each other seat loses 4.
		assertArrayEquals(new int[] { -4, 12, -4, -4 }, ui.scores);
		assertEquals("下家自摸胡牌", resultMessage().split("\n")[0]);
	}

	@Test
	public void localSeatPengsThenDiscardsAndAnUnlitButtonDoesNothing() {
		// Seat 0 can peng the 5 but not chi it: the 3 has no 4 beside it, and there is no 6.
		rig(33, hand(5, 5, 3, 9, 12, 15, 18, 21, 24, 27, 28, 29, 30));
		leftDiscards(5);
		button(0);
		// An unlit 吃 is refused with -1, and the offer still stands.
		ui.SetMousePai(100);
		assertEquals(-1, ui.PutDown(0, 0));
		button(1);
		assertEquals(1, ui.meldKind[0][0]);
		// The peng fills slots 0 to 2, so the concealed tiles start at 3 and slot 3 holds tile 3.
		assertEquals(3, ui.GetPaiStart(0));
		assertEquals(1, ui.GetwjState(0));
		slot(3);
		assertEquals(1, ui.outNum[0]);
		idle(900);
		// Seat 1 comes after seat 0 and has drawn.
		assertEquals(1, ui.active);
	}

	@Test
	public void localSeatPassesAndDrawsNext() {
		rig(33, hand(5, 5, 3, 9, 12, 15, 18, 21, 24, 27, 28, 29, 30));
		leftDiscards(5);
		// After 过 the same claim round goes on past seat 0's place; no computer claims, and seat
		// 0, next after seat 3, draws.
		button(5);
		assertFalse(ui.GetbwjState());
		idle(900);
		assertEquals(0, ui.meldNum[0]);
		// The unclaimed 5 stays in seat 3's row.
		assertEquals(1, ui.outNum[3]);
		assertTrue(ui.ownTurn());
	}

	@Test
	public void localSeatKongsADiscardAndIsPaid() {
		rig(33, hand(5, 5, 5, 9, 12, 15, 18, 21, 24, 27, 28, 29, 30));
		leftDiscards(5);
		// Three 5s and the offered 5 make an exposed kong: each other seat pays 1, and seat 0
		// draws its replacement from the far end.
		button(2);
		assertEquals(2, ui.meldKind[0][0]);
		assertArrayEquals(new int[] { 3, -1, -1, -1 }, ui.scores);
		assertEquals(1, ui.tail);
		assertTrue(ui.ownTurn());
	}

	@Test
	public void noKongWithoutAReplacementSoTheEmptyWallEndsInADrawnGame() {
		rig(5, hand(5, 5, 5, 9, 12, 15, 18, 21, 24, 27, 28, 29, 30), KNIT, hand(9, 9, 9, 0, 3, 6, 15, 18, 21, 24, 27, 28, 29));
		ui.game.setLevel(10);
		ui.head = 136;                            // the drawn 六万 was the wall's last tile
		idle(900);
		// gangList gives nothing while the wall is empty, so the four 5s make no kong and 杠 does
		// nothing.
		assertFalse(panel.canGang);
		button(2);
		assertEquals(0, ui.meldNum[0]);
		slot(3);                                  // 一筒: 对家 holds three, and pengs it
		// Seat 2 at level 10 would kong its three 9s, but the empty wall allows only a peng; after
		// its discard there is no tile to draw, so the round ends drawn with no score change.
		idle(2700);
		assertEquals(1, ui.meldKind[2][0]);
		assertArrayEquals(new int[4], ui.scores);
		assertTrue(resultMessage().startsWith("流局"));
		// The touch and the dialog's OK lead to a fresh deal within 3 s of loop time.
		touch(10, panel.screenHeight / 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(3000);
		assertTrue(ui.GetbRun());
	}

	@Test
	public void localSeatChoosesBetweenKongs() {
		// The drawn 9 makes four 9s beside four 12s, two kongs, so 杠 first enters select mode.
		rig(9, hand(9, 9, 9, 12, 12, 12, 12, 0, 3, 6, 15, 18, 21));
		idle(900);
		button(2);
		assertTrue(ui.GetbSelect());
		button(2);                                // nothing picked yet
		assertTrue(ui.GetbSelect());
		slot(6);                                  // 12, the slot with the arrow
		// Sorted, the concealed slots read 0 3 6 9 9 9 12 …, so slot 6 holds 12.
		button(2);
		int[] g = new int[4];
		ui.GetGangPai(0, g);
		assertEquals(2, g[0]);
		assertEquals(12, ui.meldPai[0][0]);
		// A concealed kong: 2 from each other seat, 6 to seat 0.
		assertArrayEquals(new int[] { 6, -2, -2, -2 }, ui.scores);
		assertTrue(ui.ownTurn());
	}

	@Test
	public void localSeatWinsOnADiscardThenATouchOffersANewRound() {
		rig(33, READY_ON_2);
		// Seat 3's 2 completes 0 1 2 for seat 0; seats 1 and 2 hold KNIT and cannot win on it, so
		// seat 0 is offered.
		leftDiscards(2);
		button(3);
		assertTrue(ui.GetbOver());
		// The claimed 2 stands in seat 0's drawn place.
		assertEquals(2, ui.GetwjNewPai(0));
		// Only seat 3, the discarder, pays 2.
		assertArrayEquals(new int[] { 2, 0, 0, -2 }, ui.scores);
		assertEquals("本家胡了上家打出的牌", resultMessage().split("\n")[0]);
		touch(10, panel.screenHeight / 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(3000);
		assertTrue(ui.GetbRun());
		assertEquals(1, ui.GetwjState(0));
		// A new round keeps the scores; only TestOneOne clears them.
		assertEquals(2, ui.scores[0]);
	}

	@Test
	public void localSeatWinsOnItsOwnDraw() {
		rig(2, READY_ON_2);
		idle(900);
		button(3);
		// Self-drawn, so each of the three other seats pays 2.
		assertArrayEquals(new int[] { 6, -2, -2, -2 }, ui.scores);
		assertEquals("本家自摸胡牌", resultMessage().split("\n")[0]);
	}

	@Test
	public void tingListsTheRightDiscardsCancelsRefusesAWrongOneAndPlaysOn() {
		// With the drawn 28, discarding 31 (slot 12) leaves 0 1 2, two runs and the pairs 27 27
		// and 28 28, ready on either; letting a 28 go instead, slot 11 or the drawn one, leaves 27
		// 27 28 31, not ready.
		rig(28, hand(0, 1, 2, 9, 10, 11, 12, 13, 14, 27, 27, 28, 31));
		// After seats 1, 2 and 3 each draw once, seat 0's next draw is set to 28, which completes
		// the hand.
		ui.wall[(ui.wallStart + ui.head + 3) % 136] = 28;
		idle(900);
		button(4);
		assertTrue(panel.isTingCandidate(12) && !panel.isTingCandidate(11) && !panel.isTingCandidate(14));
		// A touch away from the hand and the buttons leaves ting select; the button stays lit.
		touch(panel.screenWidth / 2, panel.screenHeight / 3);
		assertFalse(panel.tingSelectMode);
		assertTrue(panel.canTing);
		button(4);
		// Tile 0 is not a listed discard, so ting is refused.
		slot(0);
		assertTrue(resultMessage().startsWith("听牌选择错误"));
		assertFalse(ui.GetHasInTinged());
		button(4);
		slot(12);
		assertTrue(ui.GetHasInTinged());
		// With no further touch, the loop plays on until seat 0 wins.
		for (int i = 0; i < 20 && !ui.GetbOver(); i++)
			idle(900);
		assertEquals(0, ui.winner);
	}

	@Test
	public void optionsMenuStartsANewRoundOrExits() {
		startGame();
		// A touch at the top edge just right of rightWallX opens the options menu with its two
		// items.
		touch(panel.rightWallX + 2, 2);
		assertEquals(2, shadowOf(ui).getOptionsMenu().size());
		// A discard first, so an empty discard row after the restart shows a real reset.
		ui.discard(0, ui.newPai[0]);
		// Item 1 (新一局) starts a new round; item 2 (退出) finishes the activity.
		shadowOf(ui).clickMenuItem(1);
		idle(3000);
		assertEquals(0, ui.outNum[0]);
		assertEquals(1, ui.GetwjState(0));
		shadowOf(ui).clickMenuItem(2);
		assertTrue(ui.isFinishing());
	}
}
