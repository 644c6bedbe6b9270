package com.lemon.play.majiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.tongqi.majiang.vivo.R;

import java.util.Arrays;
import java.util.Random;

/**
 * ============================================================
 * 主界面与牌局规则 MainUI
 * ============================================================
 *
 * The activity that holds the PanelView, and the rules of the round that PanelView drives
 * through Goon and PutDown: the wall, the four hands, discards, claims, kongs, wins, ting and
 * scores. Seat 0 is the local player, 1 right, 2 across, 3 left; turns go 0, 1, 2, 3.
 * Tiles 0..33: three suits of nine (0..8, 9..17, 18..26) and seven honours.
 */
public class MainUI extends Activity {

	public static MainUI instance;
	public static boolean settingsOpened;
	static final String[] SEATS = { "本家", "下家", "对家", "上家" };

	public PanelView panel;
	public Game game;
	public float density;
	public int[] scores = new int[4];
	public boolean inRound, showingResult;
	ProgressBar progress;

	/** 牌局状态 */
	Random random = new Random();
	int[] wall = new int[136];             // tile in each wall slot, in PanelView's drawing order
	int sezi, wallStart, head, tail;       // draws go on from wallStart; kong replacements from its other end
	int[][] hand = new int[4][34];         // concealed tiles by kind, without the drawn tile
	int[] newPai = { -1, -1, -1, -1 };     // the drawn 14th tile, -1 if none
	int[][] meldPai = new int[4][4];       // lowest tile of each meld
	int[][] meldKind = new int[4][4];      // 0 chi, 1 peng, 2 exposed or added kong, 3 concealed kong
	int[] meldNum = new int[4];
	int[][] outPai = new int[4][30];
	int[] outNum = new int[4];
	int[] gangScore = new int[4];          // the kong that ClearGangScore has still to pay
	int active, chuPaiUser = -1, justOutPai = -1, winner = -1, loser = -1;
	boolean run, over;
	int claimPos = -1;                     // next claim on the last discard to weigh, -1 if settled
	boolean offer, asked;                  // seat 0 is offered a claim / has been offered one
	boolean needReplacement, passed, tingSelect, tinged;
	int selectMode;                        // 0 none, 1 choosing a chi, 2 choosing a kong
	int selEat = -1, selGang = -1, mousePai = -1, nFirst = -1;
	int[] buf = new int[32];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		game = new Game(this);
		setContentView(R.layout.main);
		panel = findViewById(R.id.panel);
		progress = findViewById(R.id.progress);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		panel.layoutBoard(0, 0, dm.widthPixels, dm.heightPixels);
		panel.layoutDice(PanelView.diceSize, PanelView.diceSize);
		game.tableStyle = -1;
		panel.loadTableBitmaps();
		panel.loadAllBitmaps();
	}

	public void updateLoadingProgress() {
		progress.setMax(panel.loadStepTotal);
		progress.setProgress(panel.loadSteps);
	}

	public void stopLoadingAnimation() {
		progress.setVisibility(View.GONE);
	}

	/** The assets are plain placeholder images, stored as they are: nothing to decode. */
	public void GetPaiBytes(byte[] bytes, int length) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "新一局");
		menu.add(0, 2, 0, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2) {
			finish();
		} else if (game.tableStyle != -1) {
			showingResult = false;
			game.playVoice(0, 77);
			startNewRound();
			inRound = false;
		}
		return true;
	}

	/** 新一局: an empty table and a full wall, then PanelView rolls the dice and deals. */
	public void startNewRound() {
		head = tail = 0;
		for (int s = 0; s < 4; s++) {
			Arrays.fill(hand[s], 0);
			newPai[s] = -1;
			meldNum[s] = outNum[s] = gangScore[s] = 0;
		}
		chuPaiUser = justOutPai = winner = loser = claimPos = -1;
		run = over = offer = needReplacement = passed = tingSelect = tinged = false;
		selectMode = 0;
		panel.phase = 2;
		panel.scheduleTurn(500);
	}

	public void showResultDialog() {
		showingResult = true;
		String msg = winner < 0 ? "流局" : loser < 0 ? SEATS[winner] + "自摸胡牌"
				: SEATS[winner] + "胡了" + SEATS[loser] + "打出的牌";
		for (int s = 0; s < 4; s++)
			msg += "\n" + SEATS[s] + " 积分: " + scores[s];
		new AlertDialog.Builder(this).setTitle("本局结束").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** 新比赛: every seat's score back to 0. */
	public void TestOneOne() {
		Arrays.fill(scores, 0);
	}

	public void SetSezi(int sum) {
		sezi = sum;
	}

	/** 洗牌发牌: the wall is dealt from the stack that the dice sum gives, 13 to each seat, and the dealer draws a 14th. */
	public void SetPai() {
		for (int i = 0; i < 136; i++)
			wall[i] = i / 4;
		for (int i = 135; i > 0; i--) {
			int j = random.nextInt(i + 1), t = wall[i];
			wall[i] = wall[j];
			wall[j] = t;
		}
		wallStart = sezi * 2;
		for (int s = 0; s < 4; s++)
			for (int i = 0; i < 13; i++)
				hand[s][wall[(wallStart + head++) % 136]]++;
		active = 0;
		run = true;
		draw(0);
	}

	/** No tile is left in the wall: none to draw, and none for a kong's replacement. */
	boolean wallEmpty() {
		return head + tail >= 136;
	}

	/** Seat s draws from the wall's front, or a kong's replacement from its back; an empty wall is a drawn game. */
	int draw(int s) {
		if (wallEmpty()) {
			run = false;
			over = true;
			return 2;
		}
		boolean replacement = needReplacement;
		needReplacement = passed = false;
		newPai[s] = wall[replacement ? (wallStart + 135 - tail++) % 136 : (wallStart + head++) % 136];
		return replacement ? 11 : 10;
	}

	/** 走一步: advances the round by one step; PanelView's actionTask reads the code. */
	public int Goon() {
		if (!run) return -1;
		if (offer) return 1;
		if (claimPos >= 0) return settleClaims();
		int s = active;
		if (newPai[s] < 0) return draw(s);
		if (s == 0) return 20;
		if (canWin(s, newPai[s])) {
			win(s, -1);
			return 3;
		}
		if (gangList(s, buf) > 0) {
			makeGang(s, buf[0]);
			return 4;
		}
		discard(s, chooseDiscard(s));
		return 5;
	}

	/**
	 * Claims on the last discard, in order: wins, then pengs and kongs, then the chi of the seat
	 * after the discarder; equal claims by turn after the discarder. claimPos is priority * 4 +
	 * the seat's distance from the discarder, so a pass by seat 0 goes on where it was offered.
	 */
	int settleClaims() {
		int d = justOutPai, c = chuPaiUser;
		for (; claimPos < 12; claimPos++) {
			int p = claimPos / 4, s = (c + claimPos % 4) % 4;
			if (s == c || !(p == 0 ? canWin(s, d) : p == 1 ? hand[s][d] >= 2
					: s == (c + 1) % 4 && chiChoices(s, d, buf) > 0))
				continue;
			if (s == 0) {
				if (asked) continue;
				asked = offer = true;
				active = 0;
				return 1;
			}
			if (p == 0) {
				newPai[s] = d;
				takeDiscard(s);
				win(s, c);
				return 6;
			}
			if (random.nextDouble() >= game.level / 10.0) continue;
			if (p == 1 && hand[s][d] == 3 && !wallEmpty()) {
				makeGang(s, d);
				return 7;
			}
			if (p == 1) {
				makePeng(s);
				return 8;
			}
			makeChi(s, buf[0]);
			return 9;
		}
		claimPos = -1;
		active = (c + 1) % 4;
		return draw(active);
	}

	void discard(int s, int pai) {
		hand[s][pai]--;
		hand[s][newPai[s]]++;
		newPai[s] = -1;
		outPai[s][outNum[s]++] = pai;
		chuPaiUser = s;
		justOutPai = pai;
		claimPos = 0;
		asked = passed = false;
	}

	/** Seat s takes the last discard off the discarder's row. */
	void takeDiscard(int s) {
		outNum[chuPaiUser]--;
		active = s;
		claimPos = -1;
		offer = false;
		selectMode = 0;
	}

	void addMeld(int s, int pai, int kind) {
		meldPai[s][meldNum[s]] = pai;
		meldKind[s][meldNum[s]++] = kind;
	}

	/** After a chi or peng one concealed tile stands in the drawn-tile place: the hand must discard. */
	void claimNewPai(int s) {
		for (int t = 33; t >= 0; t--)
			if (hand[s][t] > 0) {
				hand[s][t]--;
				newPai[s] = t;
				return;
			}
	}

	void makePeng(int s) {
		hand[s][justOutPai] -= 2;
		addMeld(s, justOutPai, 1);
		takeDiscard(s);
		claimNewPai(s);
	}

	/** The chi's other hand tile: what the run of x and the discard d lacks. */
	static int chiPartner(int x, int d) {
		return 3 * Math.min(x, d) + 3 - x - d;
	}

	/** x is the chi's first hand tile. */
	void makeChi(int s, int x) {
		hand[s][x]--;
		hand[s][chiPartner(x, justOutPai)]--;
		addMeld(s, Math.min(x, justOutPai), 0);
		takeDiscard(s);
		claimNewPai(s);
	}

	/** A kong of the discard, of four in hand or of a peng's fourth; the replacement is drawn next. */
	void makeGang(int s, int t) {
		if (newPai[s] < 0) {
			hand[s][t] -= 3;
			addMeld(s, t, 2);
			takeDiscard(s);
			gangScore[s] = 1;
		} else {
			hand[s][newPai[s]]++;
			newPai[s] = -1;
			if (hand[s][t] == 4) {
				hand[s][t] = 0;
				addMeld(s, t, 3);
				gangScore[s] = 2;
			} else {
				hand[s][t]--;
				for (int m = 0; m < meldNum[s]; m++)
					if (meldPai[s][m] == t && meldKind[s][m] == 1)
						meldKind[s][m] = 2;
				gangScore[s] = 1;
			}
		}
		needReplacement = true;
	}

	/** The round ends with seat s's win: on from's discard, or self-drawn when from is -1. */
	void win(int s, int from) {
		run = false;
		over = true;
		winner = s;
		loser = from;
		active = s;
		for (int i = 0; i < 4; i++)
			if (i != s && (from < 0 || i == from)) {
				scores[i] -= 2;
				scores[s] += 2;
			}
	}

	/**
	 * Tiles seat s can kong now: the discard offered to seat 0, or four in hand, or a peng's
	 * fourth. None while the wall holds no tile for the replacement.
	 */
	int gangList(int s, int[] list) {
		int n = 0;
		if (wallEmpty()) return 0;
		if (offer) {
			if (hand[0][justOutPai] == 3) list[n++] = justOutPai;
			return n;
		}
		if (newPai[s] < 0) return 0;
		int[] c = hand[s].clone();
		c[newPai[s]]++;
		for (int t = 0; t < 34; t++)
			if (c[t] == 4) list[n++] = t;
		for (int m = 0; m < meldNum[s]; m++)
			if (meldKind[s][m] == 1 && c[meldPai[s][m]] > 0) list[n++] = meldPai[s][m];
		return n;
	}

	/**
	 * Chi choices on discard d: the lower hand tile of each, in list, the highest run first, so
	 * that no earlier choice holds a later one's lower tile (PanelView finds the pick by it).
	 */
	int chiChoices(int s, int d, int[] list) {
		int n = 0;
		for (int lo = d; lo >= d - 2; lo--) {
			if (d >= 27 || lo < d / 9 * 9 || lo + 2 >= d / 9 * 9 + 9) continue;
			int x = lo == d ? lo + 1 : lo, y = lo + 2 == d ? lo + 1 : lo + 2;
			if (hand[s][x] > 0 && hand[s][y] > 0) list[n++] = x;
		}
		return n;
	}

	/** A computer seat keeps pairs and runs, and lets isolated tiles go first. */
	int chooseDiscard(int s) {
		int[] c = hand[s].clone();
		c[newPai[s]]++;
		int best = -1, bestScore = Integer.MAX_VALUE;
		for (int t = 0; t < 34; t++) {
			if (c[t] == 0) continue;
			int score = c[t] * 4;
			for (int u = t - 2; t < 27 && u <= t + 2; u++)
				if (u != t && u >= t / 9 * 9 && u < t / 9 * 9 + 9 && c[u] > 0) score += 3 - Math.abs(u - t);
			if (score < bestScore) {
				best = t;
				bestScore = score;
			}
		}
		return best;
	}

	boolean canWin(int s, int pai) {
		int[] c = hand[s].clone();
		c[pai]++;
		return isWin(c);
	}

	/** 胡牌: four sets (runs or three alike) and a pair, less the sets already melded. */
	static boolean isWin(int[] c) {
		for (int p = 0; p < 34; p++)
			if (c[p] >= 2) {
				c[p] -= 2;
				boolean ok = isSets(c, 0);
				c[p] += 2;
				if (ok) return true;
			}
		return false;
	}

	static boolean isSets(int[] c, int i) {
		while (i < 34 && c[i] == 0) i++;
		if (i == 34) return true;
		if (c[i] >= 3) {
			c[i] -= 3;
			boolean ok = isSets(c, i);
			c[i] += 3;
			if (ok) return true;
		}
		if (i >= 27 || i % 9 > 6 || c[i + 1] == 0 || c[i + 2] == 0) return false;
		c[i]--; c[i + 1]--; c[i + 2]--;
		boolean ok = isSets(c, i);
		c[i]++; c[i + 1]++; c[i + 2]++;
		return ok;
	}

	/** 听牌: one more tile completes the hand. */
	static boolean isReady(int[] c) {
		for (int t = 0; t < 34; t++)
			if (c[t] < 4) {
				c[t]++;
				boolean ok = isWin(c);
				c[t]--;
				if (ok) return true;
			}
		return false;
	}

	/** Seat 0's own turn: it holds 14 tiles and has no claim pending. */
	boolean ownTurn() {
		return run && active == 0 && newPai[0] >= 0 && !offer;
	}

	/** Slots 0..12 and 14 of seat 0 whose discard leaves a ready hand. */
	int tingSlots(int[] list) {
		int n = 0;
		if (!ownTurn()) return 0;
		int[] p = slots(0);
		for (int k = GetPaiStart(0); k <= 14; k++) {
			if (k == 13) continue;
			int[] c = hand[0].clone();
			c[newPai[0]]++;
			c[k == 14 ? newPai[0] : p[k]]--;
			if (isReady(c)) list[n++] = k;
		}
		return n;
	}

	/** The 13 hand slots: the melds, three slots each, then the concealed tiles sorted. */
	int[] slots(int s) {
		int[] p = new int[13];
		int n = 0;
		for (int m = 0; m < meldNum[s]; m++)
			for (int i = 0; i < 3; i++)
				p[n++] = meldPai[s][m] + (meldKind[s][m] == 0 ? i : 0);
		for (int t = 0; t < 34; t++)
			for (int i = 0; i < hand[s][t] && n < 13; i++)
				p[n++] = t;
		return p;
	}

	/**
	 * 出牌与按钮: the key set by SetMousePai, for seat 0. 0..12 and 14 discard a hand slot or the
	 * drawn tile (1), 100 chi (3, or 7 to choose), 101 peng (5), 102 kong (2, or 8 to choose),
	 * 103 win (4), 104 pass (6); while choosing a ting discard, 10 for a listed slot and 9 for
	 * another. -1 is no legal act, and changes nothing.
	 */
	public int PutDown(int seat, int x) {
		int key = mousePai;
		if (!run) return -1;
		if (tingSelect && key >= 0 && key <= 14 && key != 13) {
			tingSelect = false;
			int n = tingSlots(buf);
			for (int i = 0; i < n; i++)
				if (buf[i] == key) {
					tinged = true;
					discard(0, slotPai(key));
					return 10;
				}
			return 9;
		}
		switch (key) {
		case 100:
			if (selectMode == 1) {
				if (selEat < 0) return -1;
				makeChi(0, selEat);
				return 3;
			}
			if (!GetbCanChi()) return -1;
			if (chiChoices(0, justOutPai, buf) > 1) {
				selectMode = 1;
				selEat = -1;
				return 7;
			}
			makeChi(0, buf[0]);
			return 3;
		case 101:
			if (!GetbCanPeng()) return -1;
			makePeng(0);
			return 5;
		case 102: {
			int t;
			if (selectMode == 2) {
				if (selGang < 0) return -1;
				t = selGang;
			} else {
				if (!GetbCanGang()) return -1;
				if (gangList(0, buf) > 1) {
					selectMode = 2;
					selGang = -1;
					return 8;
				}
				t = buf[0];
			}
			selectMode = 0;
			makeGang(0, t);
			ClearGangScore(0);
			draw(0);
			return 2;
		}
		case 103:
			if (!GetbCanHu()) return -1;
			if (offer) {
				int from = chuPaiUser;
				newPai[0] = justOutPai;
				takeDiscard(0);
				win(0, from);
			} else {
				win(0, -1);
			}
			return 4;
		case 104:
			if (!(GetbCanChi() || GetbCanPeng() || GetbCanGang() || GetbCanHu() || selectMode != 0)) return -1;
			if (offer) offer = false;
			else passed = true;
			selectMode = 0;
			return 6;
		default:
			if (!ownTurn() || selectMode != 0 || key < GetPaiStart(0) || key == 13 || key > 14) return -1;
			discard(0, slotPai(key));
			return 1;
		}
	}

	/** Each other seat pays seat the kong it made last: 1 exposed or added, 2 concealed. */
	public void ClearGangScore(int seat) {
		for (int i = 0; i < 4; i++)
			if (i != seat) {
				scores[i] -= gangScore[seat];
				scores[seat] += gangScore[seat];
			}
		gangScore[seat] = 0;
	}

	/** 墙牌: the 136 slots in PanelView's drawing order, -1 for a slot already drawn. */
	public void GetPaiQiangData(int[] data) {
		for (int i = 0; i < 136; i++) {
			int k = (i - wallStart + 136) % 136;
			data[i] = k < head || k >= 136 - tail ? -1 : wall[i];
		}
	}

	public void GetPaiInHand(int seat, int[] pai) {
		System.arraycopy(slots(seat), 0, pai, 0, 13);
	}

	public int GetPaiStart(int seat) {
		return meldNum[seat] * 3;
	}

	/** The first concealed slot that holds pai, -1 if none. */
	public int FindPaiPos(int seat, int pai) {
		int[] p = slots(seat);
		for (int i = GetPaiStart(seat); i < 13; i++)
			if (p[i] == pai) return i;
		return -1;
	}

	public int GetwjState(int seat) {
		return newPai[seat] >= 0 ? 1 : 0;
	}

	public int GetwjNewPai(int seat) {
		return newPai[seat];
	}

	public void GetOutPai(int seat, int[] pai) {
		System.arraycopy(outPai[seat], 0, pai, 0, 30);
	}

	public int GetOutNum(int seat) {
		return outNum[seat];
	}

	public void GetGangPai(int seat, int[] g) {
		for (int m = 0; m < 4; m++)
			g[m] = m >= meldNum[seat] || meldKind[seat][m] < 2 ? 0 : meldKind[seat][m] - 1;
	}

	public int GetnActive() {
		return active;
	}

	public int GetChuPaiUser() {
		return chuPaiUser;
	}

	public int GetJustOutPai() {
		return justOutPai;
	}

	public boolean GetbRun() {
		return run;
	}

	public boolean GetbOver() {
		return over;
	}

	public boolean GetbwjState() {
		return offer;
	}

	public boolean GetbCanChi() {
		return offer && chuPaiUser == 3 && chiChoices(0, justOutPai, buf) > 0;
	}

	public boolean GetbCanPeng() {
		return offer && hand[0][justOutPai] >= 2;
	}

	public boolean GetbCanGang() {
		return (offer || ownTurn() && !passed) && gangList(0, buf) > 0;
	}

	public boolean GetbCanHu() {
		return offer ? canWin(0, justOutPai) : ownTurn() && !passed && canWin(0, newPai[0]);
	}

	public boolean GetbSelect() {
		return selectMode != 0;
	}

	/** Each chi choice as the hand slots of its two tiles; returns the number of entries. */
	public int GetCanEat(int[] eat) {
		int[] first = new int[3];
		int n = chiChoices(0, justOutPai, first);
		for (int i = 0; i < n; i++) {
			eat[i * 2] = FindPaiPos(0, first[i]);
			eat[i * 2 + 1] = FindPaiPos(0, chiPartner(first[i], justOutPai));
		}
		return n * 2;
	}

	public int GetCanGang(int[] gang) {
		return gangList(0, gang);
	}

	/** Picks the chi choice that holds the tile in the touched slot. */
	public void CheckInAndSetEat(int slot) {
		int t = slotPai(slot);
		int n = chiChoices(0, justOutPai, buf);
		for (int i = 0; i < n; i++) {
			if (t == buf[i] || t == chiPartner(buf[i], justOutPai)) {
				selEat = buf[i];
				return;
			}
		}
	}

	public void CheckInAndSetGang(int slot) {
		int t = slotPai(slot);
		int n = gangList(0, buf);
		for (int i = 0; i < n; i++)
			if (buf[i] == t) selGang = t;
	}

	int slotPai(int slot) {
		return slot == 14 ? newPai[0] : slot >= 0 && slot < 13 ? slots(0)[slot] : -1;
	}

	public void SetSelectEat(int pai) {
		selEat = pai;
	}

	public int GetSelectEat() {
		return selEat;
	}

	public void SetSelectGang(int pai) {
		selGang = pai;
	}

	/** The slot of the picked kong tile: 14 for the drawn tile, -1 if none. */
	public int GetSelectGang() {
		return selGang < 0 ? -1 : selGang == newPai[0] ? 14 : FindPaiPos(0, selGang);
	}

	public boolean GetIsCanTing() {
		return !tinged && tingSlots(buf) > 0;
	}

	public int ReadCanTingChu(int[] list) {
		return tingSlots(list);
	}

	public void ToInTingSelect() {
		tingSelect = true;
	}

	public void CancelTingSelect() {
		tingSelect = false;
	}

	public boolean GetHasInTinged() {
		return tinged;
	}

	public void SetMousePai(int key) {
		mousePai = key;
	}

	public void SetnFirst(int key) {
		nFirst = key;
	}
}
