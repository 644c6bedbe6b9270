/*
 * Draws a four-seat tile table on an Android View and turns touches into game actions, while the
 * game rules sit behind MainUI.instance. layoutBoard sizes every tile, wall, hand and button from
 * the view size. loadAllBitmaps and loadTableBitmaps then load asset images and scale them to
 * those sizes, so layout has to run before loading. onDraw picks what to paint from phase, which
 * turnTask advances from 2 to 5 through the dice roll and into startRound. From then on actionTask
 * calls Goon on a timer and reacts to its code, while onTouchEvent maps taps through
 * updateSelection to a key that handleAction passes to PutDown.
 */
package com.lemon.play.majiang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tongqi.majiang.vivo.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ============================================================
 * 牌张渲染与交互面板 PanelView
 * ============================================================
 *
 * 主要渲染：
 *   1. 牌墙
 *   2. 四家手牌
 *   3. 明杠 / 暗杠
 *   4. 四家弃牌
 *   5. 骰子
 *   6. 动作按钮
 */
public class PanelView extends View {

    /** 牌张尺寸 */
    static int tileWidth = 129;
    /**
     * These sizes are only starting values. layoutBoard resets the base sizes and derives all of
     * these fields from the screen before any image is loaded. Because the fields are static,
     * every instance shares them.
     */
    static int tileHeight = 200;
    static int sideTileWidth = 120;
    static int sideTileHeight = 80;
    static int sideHandWidth = 120;
    static int sideHandHeight = 80;
    static int wallTileWidth = 129;
    static int wallTileHeight = 200;
    static int smallTileWidth = 129;
    static int smallTileHeight = 200;
    /**
     * Ratio of the target tile width to the 124-pixel base width, set in layoutBoard and applied
     * to every base size there.
     */
    static float scale;
    static int diceSize;              // 骰子显示尺寸
    /**
     * The dice sheet is scaled to 10 by 3 of these cells, and drawDice reads faces from its third
     * row.
     */
    static int diceCellSize;          // 骰子图中单格尺寸

    /** 布局坐标 */
    int boardLeft, boardTop, boardRight, boardBottom;
    int backRowX, backRowY;           // 下方牌墙 X/Y
    int topWallY;                     // 上方牌墙 Y
    int leftWallX, columnStartY;      // 左侧牌墙 X / 起始 Y
    /**
     * drawWall recomputes rightDiscardY and columnStartY on every paint, so the values layoutBoard
     * gives them only hold until the first wall is drawn.
     */
    int rightWallX, rightDiscardY;    // 右侧牌墙 X / 弃牌起始 Y
    int selfHandX, selfHandY;         // 本家手牌 X/Y
    int topHandX, topHandY;           // 对家手牌 X/Y
    int leftHandX, leftHandY;
    int rightHandX, rightHandY;
    /**
     * layoutBoard overwrites this with tileHeight / 6, so 30 only applies before layout.
     */
    int selectRaise = 30;             // 选中牌抬高
    int buttonX, buttonY;             // 动作按钮起始坐标
    /**
     * buttonSize is derived in layoutBoard from the gap between the side walls, and the button row
     * and arrows are sized from it.
     */
    int buttonSize, buttonGap, arrowSize; // 按钮尺寸/间距

    /**-----------------------------------------------------------
     * 骰子动画
     */
    int dice1, dice2;
    /**
     * Filled by layoutDice, which places the two dice side by side from the board's width and
     * height.
     */
    public int dice1X, dice1Y, dice2X, dice2Y;
    /**
     * Table phase read by onDraw: 2 draws only the wall, 3 adds the dice and 5 draws the full
     * game. turnTask moves it from 2 to 3 to 4 to 5, and phase 4 has no case in onDraw's switch.
     */
    public int phase;
	/**
	 * Static guard shared by all instances. It is set when actionTask is posted through
	 * scheduleAction or scheduleNextAction and cleared as the task starts, so at most one
	 * actionTask waits in the queue.
	 */
	static boolean actionPending;
	Handler actionHandler = new Handler();
	/**
	 * Game loop step. It clears the guard first so it can reschedule itself, then asks Goon for
	 * the next step and reacts to the returned code.
	 */
	Runnable actionTask = new Runnable() {
		public void run () {
			actionPending = false;
			int ret = MainUI.instance.Goon();

			// -1 keeps polling every 800 ms until GetbOver reports the round over.
			if(ret == -1){
				if(!MainUI.instance.GetbOver()){
					scheduleAction(800);
				}
			}else if(ret != 20){
				switch(ret){
				// Only while in ting: hu is claimed with key 103 if GetbCanHu allows it, otherwise
				// key 104, the key of the sixth button cell, is sent. Without ting nothing is
				// scheduled here.
				case 1:
					{
						if(MainUI.instance.GetHasInTinged())
						{
							if( MainUI.instance.GetbCanHu() )
							{
								handleAction(103);
							}else{
								handleAction(104);
							}
						}
					}
					break;
				// Code 2 only shows the results and does not continue the loop.
				case 2:
					{
						MainUI.instance.showResultDialog();
					}
					break;
				// Codes 3 and 6 play voice 38 for the active seat and end at the result dialog
				// without rescheduling.
				case 3:
				case 6:
					{
						int seat = MainUI.instance.GetnActive();
						MainUI.instance.game.playVoice(seat, 38);
						MainUI.instance.showResultDialog();
					}
					break;
				// Codes 4 and 7 play voice 37 for the active seat, call ClearGangScore for it and
				// keep the loop running.
				case 4:
				case 7:
					{
						int seat = MainUI.instance.GetnActive();
						MainUI.instance.game.playVoice(seat, 37);
						MainUI.instance.ClearGangScore(seat);
						scheduleAction(800);
					}
					break;
				// Code 5 voices the tile just discarded. Voice ids 1 to 34 pair with tile indices
				// 0 to 33, so tile 0 plays voice 1. An index outside that range plays nothing, but
				// the loop still continues.
				case 5:
					{
						int seat = MainUI.instance.GetChuPaiUser();
						int pai = MainUI.instance.GetJustOutPai();
						{
							if(pai > -1 && pai < 34){
								MainUI.instance.game.playVoice(seat, pai + 1);
							}
						}
						scheduleAction(800);
					}
					break;
				// Code 8 plays voice 36 for the active seat and continues.
				case 8:
					{
						int seat = MainUI.instance.GetnActive();
						MainUI.instance.game.playVoice(seat, 36);
						scheduleAction(800);
					}
					break;
				// Code 9 plays voice 35 for the active seat and continues.
				case 9:
					{
						int seat = MainUI.instance.GetnActive();
						MainUI.instance.game.playVoice(seat, 35);
						scheduleAction(800);
					}
					break;
				// Codes 10 and 11 only continue the loop.
				case 10:
				case 11:
						{
							scheduleAction(800);
						}
						break;
				}//end switch
			}else{
				// Code 20 without ting refreshes canTing from GetIsCanTing and continues. With
				// ting, a possible hu is claimed at once; otherwise key 14, the drawn-tile slot,
				// is discarded automatically after 800 ms through autoDiscardTask.
				if(!MainUI.instance.GetHasInTinged()){
					canTing = MainUI.instance.GetIsCanTing();
					scheduleAction(800);
				}else{
					if( !MainUI.instance.GetbCanHu() ){
						invalidate();
						scheduleAutoDiscard(800);
					}else{
						handleAction(103);
					}
				}
			}

			// Every path redraws, so buttons and hands follow the new game state.
			invalidate();
		}
	};
	Handler turnHandler = new Handler();
	/**
	 * Runs the opening sequence one step per post. Phase 2 rolls both dice and posts again after
	 * 1000 ms, phase 3 redraws and waits 500 ms, and phase 4 deals through startRound and sets
	 * phase 5. Any other phase stops the chain.
	 */
	Runnable turnTask = new Runnable() {
		public void run () {
			switch(phase){
				// The next step is posted before the roll, so it is queued even while this run
				// sleeps below.
				case 2: phase = 3; scheduleTurn(1000);
						// Each die is a face index 0 to 5, used as the column in the dice sheet.
						// Math.random stays below 1, so the cast never reaches 6.
						dice1 = (int)(Math.random() * 6);
						try {
							// The thread running turnHandler blocks for 300 ms between the two
							// rolls.
							Thread.sleep(300L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						dice2 = (int)(Math.random() * 6);
					MainUI.instance.stopLoadingAnimation();
					break;
				// Phase 3 returns after its own redraw, so the shared invalidate below is skipped.
				case 3: phase = 4; MainUI.instance.panel.invalidate(); scheduleTurn(500); return;
				case 4: startRound(); phase = 5; break;
				default: return;
			}
			// Phases 2 and 4 share this redraw, which shows the new dice or the first dealt table.
			MainUI.instance.panel.invalidate();
		}
    };


	/**
	 * Passes the sum of the two face indices to SetSezi, so faces 2 and 4 give 6 and the range is
	 * 0 to 10. It then calls SetPai, clears both ting flags and starts the action loop after 800
	 * ms.
	 */
	void startRound() {
    	MainUI.instance.SetSezi(dice1 + dice2);
    	MainUI.instance.SetPai();
		canTing = false;
		tingSelectMode = false;

		scheduleNextAction(800);
	};

	Handler autoDiscardHandler = new Handler();
	/**
	 * Sends key 14, the key updateSelection gives the drawn-tile slot, as if the player had tapped
	 * it.
	 */
	Runnable autoDiscardTask = new Runnable() {
		public void run () {
			handleAction(14);
		}
	};

	/**
	 * Maps a touch point to a key in selectedAction: 100 to 105 for the six button cells, 0 to 12
	 * for hand slots, 14 for the drawn tile and -1 otherwise, with later matches overriding
	 * earlier ones. It keeps pendingSelection as a one-slot raise marker, plays sound 80 when that
	 * changes, and passes the key to SetnFirst.
	 */
	void updateSelection(int x, int y){
		selectedAction = -1;
        // The strip is six cells of buttonSize plus buttonGap. With buttonX 100, size 60 and gap
        // 5, a touch at x 240 gives (240 - 100) / 65 = 2, the gang cell. A cell whose can flag is
        // off leaves -1, and the seventh direction cell is outside the range.
        if (x > buttonX && x < buttonX + (buttonSize + buttonGap) * 6
                && y > buttonY && y < buttonY + buttonSize) {
            switch ((x - buttonX) / (buttonSize + buttonGap)) {
                case 0: if (canChi) selectedAction = 100; break;
                case 1: if (canPeng) selectedAction = 101; break;
                case 2: if (canGang) selectedAction = 102; break;
                case 3: if (canHu) selectedAction = 103; break;
                case 4: if (canTing) selectedAction = 105; break;
                case 5: if (canAct) selectedAction = 104; break;
			}
		}

		// Hand slots can be hit only while seat 0 is active. Slots before GetPaiStart(0) are
		// rejected back to -1.
		if( MainUI.instance.GetnActive() == 0 ){
			if (x > selfHandX && x < selfHandX + tileWidth * 13 && y > selfHandY
					&& y < selfHandY + tileHeight) {
				// Slot index is the x offset divided by tileWidth, 0 to 12 inside the 13-slot
				// band.
				selectedAction = (x - selfHandX) / tileWidth;
				if (selectedAction < MainUI.instance.GetPaiStart(0)) {
					selectedAction = -1;
				}
			}
			// The drawn tile sits 8 pixels past the thirteenth slot, as drawSelfHand places it,
			// and is keyed 14; key 13 is never produced.
			if (x > selfHandX + tileWidth * 13 + 8 && x < selfHandX + tileWidth * 14 + 8 && y > selfHandY
					&& y < selfHandY + tileHeight) {
				selectedAction = 14;
			}
		}

		// With a marker already set, a different key clears it, plays sound 80 and marks the new
		// slot if it is a tile key below 100. Landing on nothing clears it, and the same key keeps
		// it.
		if( pendingSelection.size() > 0 ){
			if( pendingSelection.get(0) != selectedAction ){
				pendingSelection.clear();
				MainUI.instance.game.playSound( 80 );
				if( -1 != selectedAction && selectedAction < 100 ){
					pendingSelection.add( selectedAction );
				}
			}
			if( -1 == selectedAction )
				pendingSelection.clear();
		}else{
			// Without a marker, any tile key becomes the marker, with sound 80 only while seat 0
			// is active.
			pendingSelection.clear();
			if( -1 != selectedAction && selectedAction < 100 )
				pendingSelection.add( selectedAction );

			if( MainUI.instance.GetnActive() == 0 && pendingSelection.size() > 0 ){
				MainUI.instance.game.playSound( 80 );
			}
		}
		
		// The key is always handed to MainUI, including -1 and button keys.
		MainUI.instance.SetnFirst( selectedAction );
	};

	/**
	 * Centres two dw-wide dice side by side. With a board 1000 wide and dw 100, dice1X is (1000 -
	 * 200) / 2 = 400 and dice2X is 500. The results are offsets from the board size alone, without
	 * boardLeft or boardTop added.
	 */
	void layoutDice(int dw, int dh) {
		dice1X = (boardRight - boardLeft - dw * 2) / 2;
		dice1Y = (boardBottom - boardTop - dh) / 2;
		dice2X = dice1X + dw;
		dice2Y = dice1Y;
	}

	/**
	 * Reads the whole asset into a byte array and hands it with its read length to GetPaiBytes,
	 * then decodes that same array as an image. The decoder therefore sees the buffer as it stands
	 * after GetPaiBytes. An IOException returns null, and the stream is closed on every path.
	 */
	Bitmap loadAssetBitmap(String fileName){
        AssetManager am = MainUI.instance.getAssets();
        InputStream in = null;
        
        try {
            in = am.open(fileName);
            // The buffer is sized from available(), and read's byte count is the length
            // GetPaiBytes receives.
            int size = in.available();
            byte[] buffer = new byte[size];
            int fileLength = in.read(buffer, 0, size);
            
            MainUI.instance.GetPaiBytes(buffer, fileLength);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) {}
        }
    }

	/**-----------------------------------------------------------
     * 牌张与按钮图片
     */
    Bitmap handBitmaps[] = new Bitmap[35], selfTileBitmaps[] = new Bitmap[35],
    		leftTileBitmaps[] = new Bitmap[35], rightTileBitmaps[] = new Bitmap[35],
    		topTileBitmaps[] = new Bitmap[35], discardBitmaps[] = new Bitmap[35];
    /**
     * Each tile array above has 35 images: indices 0 to 33 are the tile values used in the hand,
     * discard and wall arrays, and index 34 is the image drawn wherever a tile must stay hidden.
     */
    Bitmap tableBitmap, diceBitmap, leftBitmap, rightBitmap,
    		upBitmap, downBitmap, arrowBitmap;
	/**
	 * Each action button has an on and an off image, and drawActionButtons picks one by its can
	 * flag on every paint.
	 */
	Bitmap pengBitmap, pengOffBitmap, gangBitmap, gangOffBitmap;
	Bitmap chiBitmap, chiOffBitmap, huBitmap, huOffBitmap;
	Bitmap passBitmap, passOffBitmap, tingOnBitmap, tingOffBitmap;
	public Bitmap titleBitmap;
	Bitmap tingHintBitmap;
	Bitmap menuIcon;

    /**
     * Chooses what the select state offers: true picks a gang tile, false picks a chi pair.
     * handleAction sets it on PutDown results 8 and 7.
     */
    boolean gangSelectMode = false;
	/**
	 * drawActionButtons recomputes these flags on every paint, and updateSelection reads them to
	 * decide which button taps count. canTing is not reset there and is kept across paints.
	 */
	boolean canGang = false, canHu = false;
	boolean canChi = false, canPeng = false, canAct = false;
	boolean canTing = false;
	/**-----------------------------------------------------------
     * 听牌选择状态
     */
    boolean tingSelectMode = false;
    /**
     * Slot keys from ReadCanTingChu. While tingSelectMode is on, drawSelfHand puts an arrow over
     * each of the first tingCandidateCount of them.
     */
    int[] tingCandidates = new int[16];
    int tingCandidateCount;
    /**
     * Load progress counter. onDraw skips all table drawing until it reaches 10, and
     * loadAllBitmaps resets it to 0 with 16 as the total.
     */
    int loadSteps = 0;
    int loadStepTotal = 10;
    /**-----------------------------------------------------------
     * 选中状态
     */
    public int selectedAction = -1;
	/**
	 * Tile values plus one of the face-up tiles painted this frame. onDraw clears it before each
	 * phase 5 paint, and the hand and discard drawers append to it.
	 */
	List drawnTileIds = new ArrayList();
	/**
	 * Holds at most one slot key, because every add comes right after a clear. drawSelfHand lifts
	 * that slot by selectRaise.
	 */
	List<Integer> pendingSelection = new ArrayList<Integer>();

	/**
	 * Recomputes the can flags from MainUI only while GetbRun is true, so they all stay off
	 * otherwise. It then draws six buttons and a seat marker in one row at buttonY.
	 */
	void drawActionButtons(Canvas canvas) {
		canGang = false; canHu = false; canChi = false;
		canPeng = false; canAct = false;

        if( MainUI.instance.GetbRun() ) {
        	if(MainUI.instance.GetbCanGang())
				canGang = true;
        	if(MainUI.instance.GetbCanHu())
        		canHu = true;
        	// Chi and peng are offered only while GetbwjState allows them.
        	if(MainUI.instance.GetbwjState()) {
        		if( MainUI.instance.GetbCanChi())
					canChi = true;
				if(MainUI.instance.GetbCanPeng())
					canPeng = true;
        	}
        	// In select state the gang or the chi button stays lit according to gangSelectMode.
        	if( MainUI.instance.GetbSelect()) {
        		if(gangSelectMode)
					canGang = true;
				else
					canChi = true;
        	}
			// Pass is enabled exactly when chi, peng, gang or hu is; canTing alone does not enable
			// it.
			canAct = canChi || canPeng || canGang || canHu;
        }

        canvas.drawBitmap(canChi ? chiBitmap : chiOffBitmap, buttonX + (buttonSize + buttonGap) * 0, buttonY, null);
        canvas.drawBitmap(canPeng ? pengBitmap : pengOffBitmap, buttonX + (buttonSize + buttonGap) * 1, buttonY, null);
        canvas.drawBitmap(canGang ? gangBitmap : gangOffBitmap, buttonX + (buttonSize + buttonGap) * 2, buttonY, null);
        canvas.drawBitmap(canHu ? huBitmap : huOffBitmap, buttonX + (buttonSize + buttonGap) * 3, buttonY, null);
        canvas.drawBitmap(canTing ? tingOnBitmap : tingOffBitmap, buttonX + (buttonSize + buttonGap) * 4, buttonY, null);
        canvas.drawBitmap(  canAct ? passBitmap : passOffBitmap, buttonX + (buttonSize + buttonGap) * 5, buttonY, null);
        
        // The seventh cell shows the active seat. Any value outside 1 to 3 shows seat 0's image
        // through the default case.
        Bitmap dirBitmap = downBitmap;
        switch (MainUI.instance.GetnActive()) {
        	default:
        	case 0: dirBitmap = downBitmap; break;
        	case 1: dirBitmap = rightBitmap; break;
        	case 2: dirBitmap = upBitmap; break;
        	case 3: dirBitmap = leftBitmap; break;
        }
        canvas.drawBitmap( dirBitmap, buttonX + (buttonSize + buttonGap) * 6, buttonY, null);
    }

    /**
     * Paints seats 1, 2 and 3 from 13-slot hand arrays, with GetPaiStart giving each seat's count
     * of leading open slots. After the round every slot is face up. During play the open slots are
     * face up with gang markers drawn over them, and the rest are hidden backs.
     */
    void drawOtherHands(Canvas canvas) {
        int   i;

    	int st1 = MainUI.instance.GetPaiStart(1);
    	int hand1[] = new int[13];
    	MainUI.instance.GetPaiInHand(1, hand1);
    	int st2 = MainUI.instance.GetPaiStart(2);
    	int hand2[] = new int[13];
    	MainUI.instance.GetPaiInHand(2, hand2);
    	int st3 = MainUI.instance.GetPaiStart(3);
    	int hand3[] = new int[13];
    	MainUI.instance.GetPaiInHand(3, hand3);
    	int t;

    	// t is the vertical step between side tiles, 70 % of a side hand tile so the column
    	// overlaps; sideHandHeight 60 gives t = 42.
    	t = sideHandHeight * 70 / 100;

    	// Once GetbOver is true, all three hands are drawn face up.
    	if(MainUI.instance.GetbOver()){
			/**-----------------------------------------------------------
			 * 画右家手牌
			 */
			if(MainUI.instance.GetwjState(1) == 1){
				int pai = MainUI.instance.GetwjNewPai(1);

				if(pai >= 0){
	    			canvas.drawBitmap(rightTileBitmaps[pai], 
	    				rightHandX, rightHandY - sideHandHeight - 8, null);
				}
	    	}

			for (i = 0; i < 13; i++) {
				canvas.drawBitmap(rightTileBitmaps[hand1[i]],
	    					rightHandX, rightHandY + i * t, null);
	    	}

			/**-----------------------------------------------------------
			 * 画对家手牌
			 */
			if(MainUI.instance.GetwjState(2) == 1){
				int pai = MainUI.instance.GetwjNewPai(2);
		    	if(pai >= 0){
		    		canvas.drawBitmap(topTileBitmaps[pai], 
		    				topHandX + smallTileWidth * 13 + 8, topHandY, null);
		    	}
		    }

			// The top seat runs right to left as seen on screen: slot 12 sits at topHandX and slot
			// 0 at the far right.
			for(i = 12; i >= 0; i--){
				canvas.drawBitmap(topTileBitmaps[hand2[i]],
								topHandX + (12 - i) * smallTileWidth, topHandY, null);
			}

			/**-----------------------------------------------------------
			 * 画左家手牌
			 */
			for (i = 0; i < 13; i++) {
				canvas.drawBitmap(leftTileBitmaps[hand3[i]], 
						leftHandX, leftHandY + i * t, null);
			}

			if(MainUI.instance.GetwjState(3) == 1){
				int pai = MainUI.instance.GetwjNewPai(3);
				if(pai >= 0){
	    			canvas.drawBitmap(leftTileBitmaps[pai],
                            leftHandX, leftHandY + t * 13 + 8, null);
	    		}
			}

    	}else{
            // Hidden side tiles are built on each paint from the right or left half of the
            // face-down hand image. They are scaled to 40 % of sideHandHeight wide and twice t
            // tall, so t = 42 gives 84.
            int hiddenWidth = sideHandHeight * 40 / 100;
            int hiddenHeight = t * 200 / 100;
			Bitmap rightHiddenTile, leftHiddenTile, upBmp;

			rightHiddenTile = Bitmap.createBitmap(handBitmaps[34], tileWidth / 2, 0, tileWidth / 2, tileHeight);
			rightHiddenTile = Bitmap.createScaledBitmap(rightHiddenTile, hiddenWidth, hiddenHeight, true);

			leftHiddenTile = Bitmap.createBitmap(handBitmaps[34], 0, 0, tileWidth / 2, tileHeight);
			leftHiddenTile = Bitmap.createScaledBitmap(leftHiddenTile, hiddenWidth, hiddenHeight, true);

			// lift moves every hidden side tile up by a third of its height.
			int lift = -hiddenHeight / 3;

			/**-----------------------------------------------------------
			 * 画右家手牌
			 */
			if(MainUI.instance.GetwjState(1) == 1){
	    		canvas.drawBitmap( rightHiddenTile, rightHandX + sideTileWidth - hiddenWidth, rightHandY - sideTileHeight - 8 + lift, null);
	    	}

	    	// Slots 0 to st1 - 1 are drawn face up and recorded, and slots st1 to 12 are drawn as
	    	// hidden backs after the gang markers.
	    	if( st1 > 0 ){
	    		int dw, hiddenX = rightHandX + sideTileWidth - hiddenWidth;

    			for (i = 0; i < st1; ++i) {
    				drawnTileIds.add(hand1[i] + 1);
    				canvas.drawBitmap(rightTileBitmaps[hand1[i]], rightHandX, rightHandY + i * t, null);
    			}

    	    	// GetGangPai gives one entry per three-slot meld. 0 skips the meld, and 1 draws
    	    	// its middle slot 3i + 1 again, raised by sh. Any other value draws backs over
    	    	// slots 3i, 3i + 1 and 3i + 2, so i = 2 targets slot 7 and covers 6 to 8.
    	    	int[] g = new int[4];
				MainUI.instance.GetGangPai(1, g);
				int sh = sideTileHeight * 3 /10;

				for(i = 0; i < 4; i ++){
					if(g[i] == 0) continue;
					dw = 3 * i + 1;
					if(g[i] == 1){
						canvas.drawBitmap(rightTileBitmaps[hand1[dw]], rightHandX, rightHandY + dw * t - sh, null);
					}else{  //暗杠
						canvas.drawBitmap(rightTileBitmaps[34], rightHandX, rightHandY + (dw - 1) * t, null);
						canvas.drawBitmap(rightTileBitmaps[34], rightHandX, rightHandY + (dw + 1) * t, null);
						canvas.drawBitmap(rightTileBitmaps[34], rightHandX, rightHandY + dw * t - sh, null);
					}
				}
                for (i = st1; i < 13; ++i) {
                    canvas.drawBitmap(rightHiddenTile, hiddenX, rightHandY + i * t + lift, null);
                }
	    	}else{
	    		int hiddenX = rightHandX + sideTileWidth - hiddenWidth;

	    		for (i = 0; i < 13; ++i) {
	    			canvas.drawBitmap(rightHiddenTile, hiddenX, rightHandY + i * t + lift, null);
	    		}
	    	}

			/**-----------------------------------------------------------
			 * 画对家手牌
			 */
			upBmp = Bitmap.createBitmap(topTileBitmaps[34], 0, 0, smallTileWidth, smallTileHeight);

			// The top seat's hidden tiles use the full face-down top image, and its extra tile
			// sits 8 pixels right of the thirteenth slot.
			if(MainUI.instance.GetwjState(2) == 1){
				canvas.drawBitmap(upBmp, topHandX + smallTileWidth * 13 + 8, topHandY, null);
			}
			// Hidden slots st2 to 12 are drawn first at the left, then the open slots further
			// right. Negative tile values are skipped.
			if(st2 > 0){
				for(i = 12; i >= st2; i --){
					canvas.drawBitmap(upBmp, topHandX + (12 - i )* smallTileWidth, topHandY, null);
				}
				for(i = st2 - 1; i >= 0; i --){
					if(hand2[i] < 0)
						continue;
					drawnTileIds.add(hand2[i] + 1);
					canvas.drawBitmap(topTileBitmaps[hand2[i]],
									  topHandX + (12 - i) * smallTileWidth, topHandY, null);
				}

				int g[] = new int[4];
				MainUI.instance.GetGangPai(2, g);
				// Top-seat gang markers rise by a sixth of a wall tile height, and the three-back
				// case uses the discard-size back image.
				int sh = wallTileHeight / 6;
				for(i = 0; i < 4; i ++){
					if(g[i] == 0) continue;
					int dw = 3 * i + 1;
					if(g[i] == 1)
						canvas.drawBitmap(topTileBitmaps[hand2[dw]],
										  topHandX + (12 - dw) * smallTileWidth, topHandY - sh, null);
					else{
						canvas.drawBitmap(discardBitmaps[34], topHandX + (12 - (dw- 1)) * smallTileWidth, topHandY, null);
						canvas.drawBitmap(discardBitmaps[34], topHandX + (12 - (dw + 1)) * smallTileWidth, topHandY, null);
						canvas.drawBitmap(discardBitmaps[34], topHandX + (12 - dw) * smallTileWidth, topHandY - sh, null);
					}

				}
			}else{
				for(i = 12; i >= 0; i --){
					canvas.drawBitmap(upBmp, topHandX + (12 - i )* smallTileWidth, topHandY, null);
				}
			}

			/**-----------------------------------------------------------
			 * 画左家手牌
			 */
			if( st3 > 0 ){
	    		// The left seat follows the right-seat logic, but its extra tile is drawn below
	    		// the column after the hand.
	    		int dw, hiddenX = leftHandX + sideTileWidth - hiddenWidth;

				for (i = 0; i < st3; ++i) {
					drawnTileIds.add(hand3[i] + 1);
					canvas.drawBitmap(leftTileBitmaps[hand3[i]], leftHandX, leftHandY + i * t, null);

	    		}
	    		int[] g= new int[4];
	    		MainUI.instance.GetGangPai(3, g);
	    		int sh = sideTileHeight * 3 /10;
	    		for(i = 0; i < 4; i ++){
					if(g[i] == 0)
						continue;
					dw = 3 * i + 1;
					if(g[i] == 1)
						canvas.drawBitmap(leftTileBitmaps[hand3[dw]], leftHandX, leftHandY + dw * t - sh,
								null);
					else{
						canvas.drawBitmap(leftTileBitmaps[34], leftHandX, leftHandY + (dw - 1) * t, null);
						canvas.drawBitmap(leftTileBitmaps[34], leftHandX, leftHandY + (dw + 1) * t, null);
						canvas.drawBitmap(leftTileBitmaps[34], leftHandX, leftHandY + dw * t - sh, null);
					}

				}
	    		for (i = st3; i < 13; ++i) {
	    			canvas.drawBitmap(leftHiddenTile, hiddenX, leftHandY + i * t + lift, null);
	    		}
	    	}else{
	    		int hiddenX = leftHandX + sideTileWidth - hiddenWidth;
	    		for (i = 0; i < 13; ++i) {
	    			canvas.drawBitmap(leftHiddenTile, hiddenX, leftHandY + i * t + lift, null);
	    		}
	    	}

			if(MainUI.instance.GetwjState(3) == 1){
				canvas.drawBitmap(leftHiddenTile, leftHandX + sideTileWidth - hiddenWidth, leftHandY + t * 13 + 8 + lift, null);
	    	}
    	}
    }

    /**-----------------------------------------------------------
     * 画四家弃牌
     */
    void drawDiscards(Canvas canvas) {
    	// GetOutPai fills up to 30 discards per seat and GetOutNum gives the count. The first 15
    	// form one row or column along that seat's side. Any beyond 15 go in a second row placed
    	// one tile further toward the table centre.
    	int[] out1 = new int[30], out2 = new int[30],
    		out3 = new int[30], out4 = new int[30];
    	MainUI.instance.GetOutPai(0, out1);
        MainUI.instance.GetOutPai(1, out2);
        MainUI.instance.GetOutPai(2, out3);
        MainUI.instance.GetOutPai(3, out4);

		int out1NoW = MainUI.instance.GetOutNum(0);
		int out2NoW = MainUI.instance.GetOutNum(1);
		int out3NoW = MainUI.instance.GetOutNum(2);
		int out4NoW = MainUI.instance.GetOutNum(3);

		int dy, t, i, pai, p, qDir;
		// dy is an eighth of a tile height between wall and discards. The bottom row is centred on
		// a 15-tile width: smallTileWidth 50 on a 1000-wide board gives x = boardLeft + (1000 -
		// 750) / 2 = boardLeft + 125.
		dy = tileHeight / 8;
		t = smallTileWidth * 15;

		int x = boardLeft + (boardRight - boardLeft - t) / 2,
				y = backRowY - smallTileHeight - dy;

		// t is reused as the side-tile step, the same 70 % overlap drawOtherHands uses.
		t = sideHandHeight * 70 / 100;

		// qDir picks the seat that gets the last-discard arrow. It becomes -1 once that arrow is
		// drawn or when the seat has no discards, so at most one arrow appears, and values outside
		// 0 to 3 draw none.
		qDir = MainUI.instance.GetChuPaiUser();	//最近出牌的玩家

		//该玩家没有弃牌时不画箭头
		switch( qDir ){
			case 0: if(out1NoW == 0)
							qDir = -1;
					break;
			case 1: if(out2NoW == 0)
							qDir = -1;
					break;
			case 2: if(out3NoW == 0)
							qDir = -1;
					break;
			case 3: if(out4NoW == 0)
							qDir = -1;
					break;
		}

		//超过15张时，第二行画第15张以后的牌
		if(out1NoW > 15){
			// Seat 0's overflow goes one row higher, with its arrow over the last overflow tile at
			// i - 1 - 15 after the loop. Capping out1NoW at 15 then lets the loop below draw the
			// first row.
			for (i = 15; i < out1NoW; i++) {
				pai = out1[i];
				p = i - 15;
				canvas.drawBitmap(discardBitmaps[pai], 
    					x + p * smallTileWidth, y - smallTileHeight, null);
			}
			if( qDir == 0){
				canvas.drawBitmap( arrowBitmap,
                        (i - 1 - 15) * smallTileWidth + x + (smallTileWidth-arrowSize)/2, y-smallTileHeight - arrowSize *2/3, null );
				qDir = -1;
			}
			out1NoW = 15;
		}

		//画前15张
		for(i = 0; i < out1NoW; ++ i){
			pai = out1[i];
            canvas.drawBitmap(discardBitmaps[pai],
    							i * smallTileWidth + x, y, null);
            drawnTileIds.add(pai + 1);
		}

    	// Without overflow, the arrow is centred over the last first-row tile and raised two
    	// thirds of arrowSize.
    	if( qDir == 0 ){
    		canvas.drawBitmap( arrowBitmap,
                    (i - 1) * smallTileWidth + x + (smallTileWidth-arrowSize)/2, y-arrowSize *2/3, null );
            qDir = -1;
    	}

		// Seat 1 discards stack downward just inside the right wall, and the overflow column sits
		// one side-tile width further in.
		int sideX = rightWallX - sideHandWidth - dy;
		int sideY = rightDiscardY;

		// Seat 1's overflow column sits one side tile width further left, with its own arrow
		// check.
		if(out2NoW > 15){
			for (i = 15; i < out2NoW; i++) {
				pai = out2[i];
				p = i - 15;
				canvas.drawBitmap( rightTileBitmaps[pai],
						sideX - sideHandWidth, sideY + p * t, null);
			}


			if( qDir == 1 ){
				canvas.drawBitmap( arrowBitmap,
						(sideX - sideHandWidth) + (sideHandWidth-arrowSize)/2, sideY + (i-1-15)*t - arrowSize *2/3, null );
				qDir = -1;
			}
			out2NoW = 15;
		}

		for(i = 0; i < out2NoW; ++ i){
			pai = out2[i];
            canvas.drawBitmap( rightTileBitmaps[pai],
                    sideX, sideY + i * t, null );
			drawnTileIds.add(pai + 1);
		}

		if( qDir == 1 ){
			canvas.drawBitmap( arrowBitmap, sideX + (sideHandWidth-arrowSize)/2,
                            sideY + (i-1)*t - arrowSize *2/3, null );
			qDir = -1;
		}

		// Seat 2 fills from column 14 leftward under the top wall. When it holds more than 15, the
		// arrow belongs to the second row, so the first-row arrow is skipped.
		int topY = topWallY + wallTileHeight + dy;
		if (out3NoW > 15) {
			p = 15;
		} else {
			p = out3NoW;
		}

		for(i = 0; i < p; ++ i){
			pai = out3[i];
            canvas.drawBitmap( topTileBitmaps[pai],
                    x + (14 - i)* smallTileWidth, topY, null );
			drawnTileIds.add( pai + 1 );
		}
		// With 4 discards p is 4, so the arrow goes over column 14 - 3 = 11, the last one drawn.
		if (out3NoW <= 15) {
			if(qDir == 2){
				canvas.drawBitmap( arrowBitmap,
                        (14 - (p - 1)) * smallTileWidth + x + (smallTileWidth-arrowSize)/2, topY-arrowSize*2/3, null );
				qDir = -1;
			}
		}
		if(out3NoW > 15){
			for (i = 15; i < out3NoW; i++) {
				pai = out3[i];
				p = i - 15;
				canvas.drawBitmap(topTileBitmaps[pai], x + (14 - p) * smallTileWidth,
						topY + smallTileHeight, null);
			}

			if( qDir == 2 ){
				canvas.drawBitmap( arrowBitmap,
                        x + (14 - (i - 1 - 15)) * smallTileWidth  + (smallTileWidth-arrowSize)/2,
                        topY + smallTileHeight -arrowSize *2/3, null );
				qDir = -1;
			}
		}
		
		// Seat 3 fills its column from the bottom: tt = 15 - count pushes tiles down so the newest
		// ends at slot 14. For example, 6 discards occupy slots 9 to 14, and 18 discards put the
		// overflow in slots 12 to 14 of the inner column.
		x = leftWallX + sideTileWidth + dy;
		y = columnStartY;

		if(out4NoW > 15){
			int tt = 15 - (out4NoW - 15);
			for (i = 15; i < out4NoW; i++) {
				pai = out4[i];
				p = i - 15;
				canvas.drawBitmap( leftTileBitmaps[pai], x + sideHandWidth, y + (p + tt) * t, null );
			}

			if ( qDir == 3) {
				canvas.drawBitmap(arrowBitmap,
                        x + sideHandWidth + (sideHandWidth-arrowSize)/2, y + (i-1-15+tt)*t-arrowSize*2/3, null);
				qDir = -1;
			}
			out4NoW = 15;
		}

		int tt = 15 - out4NoW;
		for (i = 0; i < out4NoW; ++i) {
			pai = out4[i];
            canvas.drawBitmap(leftTileBitmaps[pai], x, y + (i + tt) * t, null);
			drawnTileIds.add(pai + 1 );
		}
		// qDir can only still be 3 here, since each earlier seat resets it after drawing its
		// arrow.
		if(qDir == 3){
			canvas.drawBitmap( arrowBitmap, x + (sideHandWidth-arrowSize)/2, y + (i - 1 + tt) * t - arrowSize *2/3, null );
		}
	};

	/**-----------------------------------------------------------
     * 画牌墙
     */
	int[] tiles = new int[136];
    /**
     * tiles holds 136 slots, 4 walls of 17 stacks with 2 tiles each, and -1 marks a slot already
     * taken. Indices 0..33 are the wall at backRowY, drawn right to left. 34..67 are the column at
     * rightWallX, top to bottom. 68..101 are the wall at topWallY, left to right. 102..135 are
     * the column at leftWallX, bottom to top.
     */
    void drawWall(Canvas canvas) {
        // GetPaiQiangData refills tiles on every paint, so the wall tracks the game state without
        // other updates.
        MainUI.instance.GetPaiQiangData(tiles);

		int i, j;
		//上下两边
		Bitmap backTile = Bitmap.createBitmap(selfTileBitmaps[34], 0, 0, tileWidth, tileHeight);
        // The wall back is the self-tile back scaled to wall size, rebuilt on each paint.
        Bitmap wallTile = Bitmap.createScaledBitmap(backTile, wallTileWidth, wallTileHeight, true);

        /**-----------------------------------------------------------
		 * 画下方牌墙
		 */
		for (i = 0, j = 0; i < 34; i+= 2, j++) {
            // Stack j holds slots 2j and 2j + 1. The odd slot is drawn at backRowY and the even
            // one a fifth of a tile higher over it. Stack 0 sits at the right end, backRowX + 16 *
            // wallTileWidth.
            if( tiles[i + 1] != -1 )
                canvas.drawBitmap(wallTile, backRowX + wallTileWidth * (16 - j), backRowY, null);
            if( tiles[i] != -1 )
                canvas.drawBitmap(wallTile, backRowX + wallTileWidth * (16 - j), backRowY - wallTileHeight / 5, null);
        }

        /**-----------------------------------------------------------
		 * 画上方牌墙
		 */
		for (i = 0, j = 0; i < 34; i += 2, j++) {
            // The top wall uses slots 68 onward left to right, sharing backRowX as its x origin
            // with the bottom wall.
            if( tiles[ 68 + i + 1] != -1 )
                canvas.drawBitmap(wallTile, backRowX + wallTileWidth * j, topWallY, null);
            if( tiles[ 68 + i] != -1 )
                canvas.drawBitmap(wallTile, backRowX + wallTileWidth * j, topWallY - wallTileHeight / 5, null);
        }

		//两侧
		Bitmap sideBackTile = Bitmap.createBitmap(leftTileBitmaps[34], 0, 0, sideHandWidth, sideHandHeight);
        Bitmap sideWallTile = Bitmap.createScaledBitmap(sideBackTile, sideTileWidth, sideTileHeight, true);
		
		// rh is the step between side stacks, 78 % of a side tile. The 17-stack column plus one
		// tile height is centred vertically, and that start is written back for drawDiscards,
		// which runs after this in onDraw.
		int rh = sideTileHeight * 78 / 100;
		int t = boardTop + (boardBottom - boardTop - rh * 17 - tileHeight) / 2;
		rightDiscardY = columnStartY = t;
		t = sideTileHeight / 3;

		/**-----------------------------------------------------------
         * 画两侧牌墙
         */
		for(i = 33, j = 0; i >= 0; i -= 2, j++){
			// The left column walks slots 135 down to 102 in pairs. The top stack j = 0 holds 134
			// and 135 and the lowest holds 102 and 103, matching that wall's bottom-to-top index
			// order.
			if(tiles[i + 102] != -1){
				canvas.drawBitmap(sideWallTile, leftWallX, columnStartY + rh * j, null);
			}
			if(tiles[i + 101] != -1){
				canvas.drawBitmap(sideWallTile, leftWallX, columnStartY + rh * j - t, null);
			}
		}

		// The right column uses slots 34 onward, top to bottom, with the same stack offsets.
		for(i = 0, j = 0; i < 34; i += 2, j++){
			if( tiles[34 + i + 1] != -1 )
				canvas.drawBitmap(sideWallTile, rightWallX, columnStartY + rh * j, null);
			if( tiles[34 + i] != -1)
				canvas.drawBitmap(sideWallTile, rightWallX, columnStartY + rh * j - t, null);
		}
	}

	/**-----------------------------------------------------------
     * 画本家手牌
     */
	void drawSelfHand(Canvas canvas, int nFirst) {
        // Draws seat 0's 13 slots plus the drawn tile. In select state it first builds liCheck,
        // the slots raised as the current pick, and liDraw, the slots that get choice arrows. The
        // pick is stored through SetSelectGang or SetSelectEat.
        int   i, yy, pai;
        
        int  	pans[] = new int[13];
        MainUI.instance.GetPaiInHand(0, pans);

        List liCheck = new ArrayList();
		List liDraw = new ArrayList();
		if(MainUI.instance.GetbSelect()) {
			// Gang mode: a gang tile equal to the drawn tile uses slot 14, otherwise FindPaiPos
			// gives its slot. The first gang whose slot matches nFirst or GetSelectGang is raised
			// and stored. A non-matching gang clears the stored choice when nFirst is a tile key,
			// before the next gang is tried.
			if (gangSelectMode) {
				int gangs[] = new int[32];
				int nGang = MainUI.instance.GetCanGang(gangs);
				for (i = 0; i < nGang; i++) {
					int pos;
					if(MainUI.instance.GetwjNewPai(0) == gangs[i]){
						pos = 14;
					}else{
						pos = MainUI.instance.FindPaiPos(0, gangs[i]);
					}

					if(nFirst == pos || MainUI.instance.GetSelectGang() == pos){
						liCheck.add(pos);
						MainUI.instance.SetSelectGang(gangs[i]);
						break;
					}else if(nFirst < 100)
						MainUI.instance.SetSelectGang(-1);
				}
				// Every gang option gets an arrow over its slot.
				for(i = 0; i < nGang; i ++){
					if(MainUI.instance.GetwjNewPai(0) == gangs[i]){
						liDraw.add(14);
					}else{
						int pos = MainUI.instance.FindPaiPos(0, gangs[i]);
						liDraw.add(pos);
					}
				}
			} else {
				// Chi mode: GetCanEat fills slot pairs, two entries per option, so there are nEat
				// / 2 options. An option is picked when nFirst hits either of its slots, or when
				// the stored tile's slot does, and the tile in its first slot is then stored.
				int chis[] = new int[32];
				int nEat = MainUI.instance.GetCanEat(chis);
				for(i = 0; i < nEat / 2; i ++){
					if((nFirst == chis[i * 2 + 0]) || (nFirst == chis[i * 2 + 1])){
						liCheck.add(chis[i * 2 + 0]);
						liCheck.add(chis[i * 2 + 1]);
						MainUI.instance.SetSelectEat(pans[chis[i * 2 + 0]]);
						break;
					}else{
						int selected = MainUI.instance.GetSelectEat();
						if( -1 != selected ){
							int chi = MainUI.instance.FindPaiPos(0, selected);
							if( chi == chis[i * 2 + 0] || chi == chis[i * 2 + 1] ){
								liCheck.add(chis[i * 2 + 0]);
								liCheck.add(chis[i * 2 + 1]);
								MainUI.instance.SetSelectEat(pans[chis[i * 2 + 0]]);
								break;
							}
							if(nFirst < 100)
								MainUI.instance.SetSelectEat(-1);
						}
					}
				}

				// Choice arrows mark chi slots only when there is more than one option, that is
				// nEat above 2.
				if( nEat > 2){
					for( i = 0; i < nEat; i ++ ){
						liDraw.add(chis[i]);
					}
				}
			}
		}
		
		// After the round, slots are drawn face up with the self-tile images and no raise or
		// arrows.
		if (MainUI.instance.GetbOver()) {
			for (i = 0; i < 13; i++) {
				canvas.drawBitmap(selfTileBitmaps[pans[i]], selfHandX + i * tileWidth, selfHandY, null);
			}
			if(MainUI.instance.GetwjState(0) == 1){
				pai = MainUI.instance.GetwjNewPai(0);
				canvas.drawBitmap( selfTileBitmaps[pai], selfHandX + 13 * tileWidth+8, selfHandY, null);
			}
		} else {
			// During play, slots before GetPaiStart(0) use the open-tile images. Slots from m use
			// hand images, lifted by h when in liCheck and by selectRaise when marked in
			// pendingSelection; both lifts can add up.
			int m = MainUI.instance.GetPaiStart(0);
			for (i = 0; i < m; i ++) {
				drawnTileIds.add(pans[i] + 1);
				canvas.drawBitmap(selfTileBitmaps[pans[i]], selfHandX + i * tileWidth, selfHandY, null);
			}
			int h = tileHeight / 6;
			for (i = m; i < 13; i ++) {
				if(liCheck.indexOf(i) == -1)
					yy = 0;
				else
					yy = -h;

				if( 0 < pendingSelection.size() ){
					if( i == pendingSelection.get(0) ){
						canvas.drawBitmap(handBitmaps[pans[i]], selfHandX + i * tileWidth, selfHandY + yy - selectRaise, null);
					}else{
						canvas.drawBitmap(handBitmaps[pans[i]], selfHandX + i * tileWidth, selfHandY + yy, null);
					}
				}else{
					canvas.drawBitmap(handBitmaps[pans[i]], selfHandX + i * tileWidth, selfHandY + yy, null);
				}
				
				if(liDraw.indexOf(i) != -1)
					canvas.drawBitmap( arrowBitmap,
						selfHandX + tileWidth * i + (tileWidth-arrowSize)/2, selfHandY + yy - arrowSize * 2/3, null);
				// Ting candidates get the same centred arrow as select choices.
				if(isTingCandidate(i)) {
					canvas.drawBitmap( arrowBitmap,
							selfHandX + tileWidth * i + (tileWidth-arrowSize)/2, selfHandY + yy - arrowSize * 2/3, null);				}
			}
			if(MainUI.instance.GetwjState(0) == 1){
				pai = MainUI.instance.GetwjNewPai(0);

				if( 0 < pendingSelection.size() ){
					if( 14 == pendingSelection.get(0) ){
						canvas.drawBitmap( handBitmaps[pai], selfHandX + 13 * tileWidth+8, selfHandY - selectRaise, null);
					}else{
						canvas.drawBitmap( handBitmaps[pai], selfHandX + 13 * tileWidth+8, selfHandY, null);
					}
				}else{
					canvas.drawBitmap( handBitmaps[pai], selfHandX + 13 * tileWidth+8, selfHandY, null);
				}
				
				// The drawn tile's choice arrow sits two fifths of a tile in, while its ting arrow
				// is centred like the others.
				if( liDraw.indexOf(14) != -1 )
					canvas.drawBitmap( arrowBitmap,
						selfHandX + tileWidth * 13 + 8 + (tileWidth*2/5), selfHandY - arrowSize * 2/3, null);
				if(isTingCandidate(14)) {
					canvas.drawBitmap( arrowBitmap,
							selfHandX + tileWidth * 13 + 8 + (tileWidth-arrowSize)/2, selfHandY - arrowSize * 2/3, null);
				}
			}
		}

    	// Seat 0's gang markers take pans[3i] as the tile for meld i and draw it over slot 3i + 1,
    	// raised a fifth of a tile. Values other than 0 and 1 draw the back, so i = 1 draws over
    	// slot 4 using pans[3].
    	int g[] = new int[4];
    	MainUI.instance.GetGangPai(0, g);
        int sh = tileHeight / 5;
		for(i = 0; i < 4; i ++){
			if(g[i] == 0) continue;
			if(g[i] == 1){
				pai = pans[i * 3];
            	canvas.drawBitmap(selfTileBitmaps[pai], selfHandX + tileWidth * (3 * i + 1), selfHandY - sh, null);
			}else{
            	canvas.drawBitmap(selfTileBitmaps[34], selfHandX + tileWidth * (3 * i + 1), selfHandY - sh, null);
			}
		}
    }

    /**
     * Each die is cut from the third row of the dice sheet at the column of its face and scaled
     * into a diceSize square; face 4 reads cells 4 to 5.
     */
    void drawDice(Canvas canvas) {
		/** 绘制骰子 **/
		canvas.drawBitmap( diceBitmap, new Rect( dice1 * diceCellSize, diceCellSize * 2, (dice1+1) * diceCellSize, diceCellSize * 3 ), new Rect(dice1X, dice1Y, dice1X + diceSize, dice1Y + diceSize), null );
		canvas.drawBitmap( diceBitmap, new Rect( dice2 * diceCellSize, diceCellSize * 2, (dice2+1) * diceCellSize, diceCellSize * 3 ), new Rect(dice2X, dice2Y, dice2X + diceSize, dice2Y + diceSize), null );
	}

	/** 加载背景资源 **/
	public void loadTableBitmaps() {
		// Style -1 loads the two bundled drawables, styles 1 to 6 load b1 to b6, and any other
		// value loads b0. The table is then stretched to the full screen.
		switch (MainUI.instance.game.tableStyle) {
			case -1:
				tableBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.skbg);
				titleBitmap = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.shiling);
				break;
				
			case 1:
				tableBitmap = loadAssetBitmap("b1.dmt");
				break;
				
			case 2:
				tableBitmap = loadAssetBitmap("b2.dmt");
				break;
				
			case 3:
				tableBitmap = loadAssetBitmap("b3.dmt");
				break;
				
			case 4:
				tableBitmap = loadAssetBitmap("b4.dmt");
				break;
				
			case 5:
				tableBitmap = loadAssetBitmap("b5.dmt");
				break;
				
			case 6:
				tableBitmap = loadAssetBitmap("b6.dmt");
				break;
				
			default:
				tableBitmap = loadAssetBitmap("b0.dmt");
				break;
		}
		// btm_width is 10/125 of the width from boardLeft and btm_height 10/52 of the height from
		// boardTop, so a 1250-pixel span gives a btm_width of 100.
		int btm_width = (screenWidth    -boardLeft) *10/125;
		int btm_height= (screenHeight   -boardTop ) *10/52;
        tableBitmap = Bitmap.createScaledBitmap(tableBitmap, screenWidth, screenHeight, true);
        titleBitmap = Bitmap.createScaledBitmap(titleBitmap, btm_width*2/3, btm_height*2/3*1153/804, true);
	}

    /** 加载牌的各类部分资源 **/
    public void loadAllBitmaps() {
		// Must run after layoutBoard, since every image is scaled to the sizes it computes.
		// loadSteps grows after each group and updateLoadingProgress is called so progress can be
		// shown.
		loadSteps = 0;
		loadStepTotal = 16;
		//一系列的图片加载
        diceBitmap = loadAssetBitmap("sezi.dmt");
        // The dice sheet becomes 10 cells wide and 3 high, the grid drawDice cuts from.
        diceBitmap = Bitmap.createScaledBitmap(diceBitmap, diceCellSize*10, diceCellSize*3, true);
        loadSteps++;
		MainUI.instance.updateLoadingProgress();
        // Asset n + 1 fills index n, so the thirty-fifth file becomes index 34, the image drawn
        // for hidden tiles.
        handBitmaps[0] = loadAssetBitmap("paidownli1.dmt");
        handBitmaps[1] = loadAssetBitmap("paidownli2.dmt");
        handBitmaps[2] = loadAssetBitmap("paidownli3.dmt");
        handBitmaps[3] = loadAssetBitmap("paidownli4.dmt");
        handBitmaps[4] = loadAssetBitmap("paidownli5.dmt");
        handBitmaps[5] = loadAssetBitmap("paidownli6.dmt");
        handBitmaps[6] = loadAssetBitmap("paidownli7.dmt");
        handBitmaps[7] = loadAssetBitmap("paidownli8.dmt");
        handBitmaps[8] = loadAssetBitmap("paidownli9.dmt");
        handBitmaps[9] = loadAssetBitmap("paidownli10.dmt");
        handBitmaps[10] = loadAssetBitmap("paidownli11.dmt");
        handBitmaps[11] = loadAssetBitmap("paidownli12.dmt");
        handBitmaps[12] = loadAssetBitmap("paidownli13.dmt");
        handBitmaps[13] = loadAssetBitmap("paidownli14.dmt");
        handBitmaps[14] = loadAssetBitmap("paidownli15.dmt");
        handBitmaps[15] = loadAssetBitmap("paidownli16.dmt");
        handBitmaps[16] = loadAssetBitmap("paidownli17.dmt");
        handBitmaps[17] = loadAssetBitmap("paidownli18.dmt");
        handBitmaps[18] = loadAssetBitmap("paidownli19.dmt");
        handBitmaps[19] = loadAssetBitmap("paidownli20.dmt");
        handBitmaps[20] = loadAssetBitmap("paidownli21.dmt");
        handBitmaps[21] = loadAssetBitmap("paidownli22.dmt");
        handBitmaps[22] = loadAssetBitmap("paidownli23.dmt");
        handBitmaps[23] = loadAssetBitmap("paidownli24.dmt");
        handBitmaps[24] = loadAssetBitmap("paidownli25.dmt");
        handBitmaps[25] = loadAssetBitmap("paidownli26.dmt");
        handBitmaps[26] = loadAssetBitmap("paidownli27.dmt");
        handBitmaps[27] = loadAssetBitmap("paidownli28.dmt");
        handBitmaps[28] = loadAssetBitmap("paidownli29.dmt");
        handBitmaps[29] = loadAssetBitmap("paidownli30.dmt");
        handBitmaps[30] = loadAssetBitmap("paidownli31.dmt");
        handBitmaps[31] = loadAssetBitmap("paidownli32.dmt");
        handBitmaps[32] = loadAssetBitmap("paidownli33.dmt");
        handBitmaps[33] = loadAssetBitmap("paidownli34.dmt");
        handBitmaps[34] = loadAssetBitmap("paidownli35.dmt");

        // All hand images are scaled to the full tile size used by the own hand and by the hidden
        // side tiles cut from index 34.
        for (int i = 0; i < 35; ++i) {
        	handBitmaps[i] = Bitmap.createScaledBitmap(handBitmaps[i], tileWidth, tileHeight, true);
        }
		loadSteps++; loadSteps++;
		MainUI.instance.updateLoadingProgress();

        selfTileBitmaps[0] = loadAssetBitmap("paidowntang1.dmt");
        selfTileBitmaps[1] = loadAssetBitmap("paidowntang2.dmt");
        selfTileBitmaps[2] = loadAssetBitmap("paidowntang3.dmt");
        selfTileBitmaps[3] = loadAssetBitmap("paidowntang4.dmt");
        selfTileBitmaps[4] = loadAssetBitmap("paidowntang5.dmt");
        selfTileBitmaps[5] = loadAssetBitmap("paidowntang6.dmt");
        selfTileBitmaps[6] = loadAssetBitmap("paidowntang7.dmt");
        selfTileBitmaps[7] = loadAssetBitmap("paidowntang8.dmt");
        selfTileBitmaps[8] = loadAssetBitmap("paidowntang9.dmt");
        selfTileBitmaps[9] = loadAssetBitmap("paidowntang10.dmt");
        selfTileBitmaps[10] = loadAssetBitmap("paidowntang11.dmt");
        selfTileBitmaps[11] = loadAssetBitmap("paidowntang12.dmt");
        selfTileBitmaps[12] = loadAssetBitmap("paidowntang13.dmt");
        selfTileBitmaps[13] = loadAssetBitmap("paidowntang14.dmt");
        selfTileBitmaps[14] = loadAssetBitmap("paidowntang15.dmt");
        selfTileBitmaps[15] = loadAssetBitmap("paidowntang16.dmt");
        selfTileBitmaps[16] = loadAssetBitmap("paidowntang17.dmt");
        selfTileBitmaps[17] = loadAssetBitmap("paidowntang18.dmt");
        selfTileBitmaps[18] = loadAssetBitmap("paidowntang19.dmt");
        selfTileBitmaps[19] = loadAssetBitmap("paidowntang20.dmt");
        selfTileBitmaps[20] = loadAssetBitmap("paidowntang21.dmt");
        selfTileBitmaps[21] = loadAssetBitmap("paidowntang22.dmt");
        selfTileBitmaps[22] = loadAssetBitmap("paidowntang23.dmt");
        selfTileBitmaps[23] = loadAssetBitmap("paidowntang24.dmt");
        selfTileBitmaps[24] = loadAssetBitmap("paidowntang25.dmt");
        selfTileBitmaps[25] = loadAssetBitmap("paidowntang26.dmt");
        selfTileBitmaps[26] = loadAssetBitmap("paidowntang27.dmt");
        selfTileBitmaps[27] = loadAssetBitmap("paidowntang28.dmt");
        selfTileBitmaps[28] = loadAssetBitmap("paidowntang29.dmt");
        selfTileBitmaps[29] = loadAssetBitmap("paidowntang30.dmt");
        selfTileBitmaps[30] = loadAssetBitmap("paidowntang31.dmt");
        selfTileBitmaps[31] = loadAssetBitmap("paidowntang32.dmt");
        selfTileBitmaps[32] = loadAssetBitmap("paidowntang33.dmt");
        selfTileBitmaps[33] = loadAssetBitmap("paidowntang34.dmt");
        selfTileBitmaps[34] = loadAssetBitmap("paidowntang35.dmt");
        
        // discardBitmaps are scaled from the self-tile images before those are replaced by their
        // tile-size copies, so both come from the unscaled source. Swapping the two lines would
        // scale discards from already-resized images.
        for (int i = 0; i < 35; ++i) {
        	discardBitmaps[i] = Bitmap.createScaledBitmap( selfTileBitmaps[i], smallTileWidth, smallTileHeight, true);
        	selfTileBitmaps[i] = Bitmap.createScaledBitmap( selfTileBitmaps[i], tileWidth, tileHeight, true);
        }

		loadSteps++; loadSteps++;
		MainUI.instance.updateLoadingProgress();

        leftTileBitmaps[0] = loadAssetBitmap("paizuo1.dmt");
        leftTileBitmaps[1] = loadAssetBitmap("paizuo2.dmt");
        leftTileBitmaps[2] = loadAssetBitmap("paizuo3.dmt");
        leftTileBitmaps[3] = loadAssetBitmap("paizuo4.dmt");
        leftTileBitmaps[4] = loadAssetBitmap("paizuo5.dmt");
        leftTileBitmaps[5] = loadAssetBitmap("paizuo6.dmt");
        leftTileBitmaps[6] = loadAssetBitmap("paizuo7.dmt");
        leftTileBitmaps[7] = loadAssetBitmap("paizuo8.dmt");
        leftTileBitmaps[8] = loadAssetBitmap("paizuo9.dmt");
        leftTileBitmaps[9] = loadAssetBitmap("paizuo10.dmt");
        leftTileBitmaps[10] = loadAssetBitmap("paizuo11.dmt");
        leftTileBitmaps[11] = loadAssetBitmap("paizuo12.dmt");
        leftTileBitmaps[12] = loadAssetBitmap("paizuo13.dmt");
        leftTileBitmaps[13] = loadAssetBitmap("paizuo14.dmt");
        leftTileBitmaps[14] = loadAssetBitmap("paizuo15.dmt");
        leftTileBitmaps[15] = loadAssetBitmap("paizuo16.dmt");
        leftTileBitmaps[16] = loadAssetBitmap("paizuo17.dmt");
        leftTileBitmaps[17] = loadAssetBitmap("paizuo18.dmt");
        leftTileBitmaps[18] = loadAssetBitmap("paizuo19.dmt");
        leftTileBitmaps[19] = loadAssetBitmap("paizuo20.dmt");
        leftTileBitmaps[20] = loadAssetBitmap("paizuo21.dmt");
        leftTileBitmaps[21] = loadAssetBitmap("paizuo22.dmt");
        leftTileBitmaps[22] = loadAssetBitmap("paizuo23.dmt");
        leftTileBitmaps[23] = loadAssetBitmap("paizuo24.dmt");
        leftTileBitmaps[24] = loadAssetBitmap("paizuo25.dmt");
        leftTileBitmaps[25] = loadAssetBitmap("paizuo26.dmt");
        leftTileBitmaps[26] = loadAssetBitmap("paizuo27.dmt");
        leftTileBitmaps[27] = loadAssetBitmap("paizuo28.dmt");
        leftTileBitmaps[28] = loadAssetBitmap("paizuo29.dmt");
        leftTileBitmaps[29] = loadAssetBitmap("paizuo30.dmt");
        leftTileBitmaps[30] = loadAssetBitmap("paizuo31.dmt");
        leftTileBitmaps[31] = loadAssetBitmap("paizuo32.dmt");
        leftTileBitmaps[32] = loadAssetBitmap("paizuo33.dmt");
        leftTileBitmaps[33] = loadAssetBitmap("paizuo34.dmt");
        leftTileBitmaps[34] = loadAssetBitmap("paizuo35.dmt");
        
        // Left-seat images take the side hand size, used for the left hand, the left wall back and
        // left discards.
        for (int i = 0; i < 35; ++i) {
        	leftTileBitmaps[i] = Bitmap.createScaledBitmap(leftTileBitmaps[i], sideHandWidth, sideHandHeight,
        														   true);
        }

		loadSteps++; loadSteps++;
		MainUI.instance.updateLoadingProgress();

        rightTileBitmaps[0] = loadAssetBitmap("paiyou1.dmt");
        rightTileBitmaps[1] = loadAssetBitmap("paiyou2.dmt");
        rightTileBitmaps[2] = loadAssetBitmap("paiyou3.dmt");
        rightTileBitmaps[3] = loadAssetBitmap("paiyou4.dmt");
        rightTileBitmaps[4] = loadAssetBitmap("paiyou5.dmt");
        rightTileBitmaps[5] = loadAssetBitmap("paiyou6.dmt");
        rightTileBitmaps[6] = loadAssetBitmap("paiyou7.dmt");
        rightTileBitmaps[7] = loadAssetBitmap("paiyou8.dmt");
        rightTileBitmaps[8] = loadAssetBitmap("paiyou9.dmt");
        rightTileBitmaps[9] = loadAssetBitmap("paiyou10.dmt");
        rightTileBitmaps[10] = loadAssetBitmap("paiyou11.dmt");
        rightTileBitmaps[11] = loadAssetBitmap("paiyou12.dmt");
        rightTileBitmaps[12] = loadAssetBitmap("paiyou13.dmt");
        rightTileBitmaps[13] = loadAssetBitmap("paiyou14.dmt");
        rightTileBitmaps[14] = loadAssetBitmap("paiyou15.dmt");
        rightTileBitmaps[15] = loadAssetBitmap("paiyou16.dmt");
        rightTileBitmaps[16] = loadAssetBitmap("paiyou17.dmt");
        rightTileBitmaps[17] = loadAssetBitmap("paiyou18.dmt");
        rightTileBitmaps[18] = loadAssetBitmap("paiyou19.dmt");
        rightTileBitmaps[19] = loadAssetBitmap("paiyou20.dmt");
        rightTileBitmaps[20] = loadAssetBitmap("paiyou21.dmt");
        rightTileBitmaps[21] = loadAssetBitmap("paiyou22.dmt");
        rightTileBitmaps[22] = loadAssetBitmap("paiyou23.dmt");
        rightTileBitmaps[23] = loadAssetBitmap("paiyou24.dmt");
        rightTileBitmaps[24] = loadAssetBitmap("paiyou25.dmt");
        rightTileBitmaps[25] = loadAssetBitmap("paiyou26.dmt");
        rightTileBitmaps[26] = loadAssetBitmap("paiyou27.dmt");
        rightTileBitmaps[27] = loadAssetBitmap("paiyou28.dmt");
        rightTileBitmaps[28] = loadAssetBitmap("paiyou29.dmt");
        rightTileBitmaps[29] = loadAssetBitmap("paiyou30.dmt");
        rightTileBitmaps[30] = loadAssetBitmap("paiyou31.dmt");
        rightTileBitmaps[31] = loadAssetBitmap("paiyou32.dmt");
        rightTileBitmaps[32] = loadAssetBitmap("paiyou33.dmt");
        rightTileBitmaps[33] = loadAssetBitmap("paiyou34.dmt");
        rightTileBitmaps[34] = loadAssetBitmap("paiyou35.dmt");

        // Right-seat images take the same side hand size as the left seat.
        for (int i = 0; i < 35; ++i) {
        	rightTileBitmaps[i] = Bitmap.createScaledBitmap(rightTileBitmaps[i], sideHandWidth, sideHandHeight,
        														    true);
        }

		loadSteps++; loadSteps++;
		MainUI.instance.updateLoadingProgress();

        topTileBitmaps[0] = loadAssetBitmap("paidownping1.dmt");
        topTileBitmaps[1] = loadAssetBitmap("paidownping2.dmt");
        topTileBitmaps[2] = loadAssetBitmap("paidownping3.dmt");
        topTileBitmaps[3] = loadAssetBitmap("paidownping4.dmt");
        topTileBitmaps[4] = loadAssetBitmap("paidownping5.dmt");
        topTileBitmaps[5] = loadAssetBitmap("paidownping6.dmt");
        topTileBitmaps[6] = loadAssetBitmap("paidownping7.dmt");
        topTileBitmaps[7] = loadAssetBitmap("paidownping8.dmt");
        topTileBitmaps[8] = loadAssetBitmap("paidownping9.dmt");
        topTileBitmaps[9] = loadAssetBitmap("paidownping10.dmt");
        topTileBitmaps[10] = loadAssetBitmap("paidownping11.dmt");
        topTileBitmaps[11] = loadAssetBitmap("paidownping12.dmt");
        topTileBitmaps[12] = loadAssetBitmap("paidownping13.dmt");
        topTileBitmaps[13] = loadAssetBitmap("paidownping14.dmt");
        topTileBitmaps[14] = loadAssetBitmap("paidownping15.dmt");
        topTileBitmaps[15] = loadAssetBitmap("paidownping16.dmt");
        topTileBitmaps[16] = loadAssetBitmap("paidownping17.dmt");
        topTileBitmaps[17] = loadAssetBitmap("paidownping18.dmt");
        topTileBitmaps[18] = loadAssetBitmap("paidownping19.dmt");
        topTileBitmaps[19] = loadAssetBitmap("paidownping20.dmt");
        topTileBitmaps[20] = loadAssetBitmap("paidownping21.dmt");
        topTileBitmaps[21] = loadAssetBitmap("paidownping22.dmt");
        topTileBitmaps[22] = loadAssetBitmap("paidownping23.dmt");
        topTileBitmaps[23] = loadAssetBitmap("paidownping24.dmt");
        topTileBitmaps[24] = loadAssetBitmap("paidownping25.dmt");
        topTileBitmaps[25] = loadAssetBitmap("paidownping26.dmt");
        topTileBitmaps[26] = loadAssetBitmap("paidownping27.dmt");
        topTileBitmaps[27] = loadAssetBitmap("paidownping28.dmt");
        topTileBitmaps[28] = loadAssetBitmap("paidownping29.dmt");
        topTileBitmaps[29] = loadAssetBitmap("paidownping30.dmt");
        topTileBitmaps[30] = loadAssetBitmap("paidownping31.dmt");
        topTileBitmaps[31] = loadAssetBitmap("paidownping32.dmt");
        topTileBitmaps[32] = loadAssetBitmap("paidownping33.dmt");
        topTileBitmaps[33] = loadAssetBitmap("paidownping34.dmt");
        topTileBitmaps[34] = loadAssetBitmap("paidownping35.dmt");

        // Top-seat images share the small discard size with discardBitmaps.
        for (int i = 0; i < 35; ++i) {
        	topTileBitmaps[i] = Bitmap.createScaledBitmap(topTileBitmaps[i], smallTileWidth, smallTileHeight, true);
        }

		loadSteps++; loadSteps++;
		MainUI.instance.updateLoadingProgress();

        chiBitmap = loadAssetBitmap("c1.dmt");
        chiOffBitmap = loadAssetBitmap("c2.dmt");
        // Every button image is a buttonSize square, matching the cell width updateSelection
        // tests.
        chiBitmap = Bitmap.createScaledBitmap(chiBitmap, buttonSize, buttonSize, true);
        chiOffBitmap = Bitmap.createScaledBitmap(chiOffBitmap, buttonSize, buttonSize, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        pengBitmap = loadAssetBitmap("p1.dmt");
        pengOffBitmap = loadAssetBitmap("p2.dmt");
        pengBitmap = Bitmap.createScaledBitmap(pengBitmap, buttonSize, buttonSize, true);
        pengOffBitmap = Bitmap.createScaledBitmap(pengOffBitmap, buttonSize, buttonSize, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        gangBitmap = loadAssetBitmap("g1.dmt");
        gangOffBitmap = loadAssetBitmap("g2.dmt");
        gangBitmap = Bitmap.createScaledBitmap(gangBitmap, buttonSize, buttonSize, true);
        gangOffBitmap = Bitmap.createScaledBitmap(gangOffBitmap, buttonSize, buttonSize, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        huBitmap = loadAssetBitmap("hu.dmt");
        huOffBitmap = loadAssetBitmap("h2.dmt");
        huBitmap = Bitmap.createScaledBitmap(huBitmap, buttonSize, buttonSize, true);
        huOffBitmap = Bitmap.createScaledBitmap(huOffBitmap, buttonSize, buttonSize, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        passBitmap = loadAssetBitmap("guo1.dmt");
        passOffBitmap = loadAssetBitmap("guo2.dmt");
        passBitmap = Bitmap.createScaledBitmap(passBitmap, buttonSize, buttonSize, true);
        passOffBitmap = Bitmap.createScaledBitmap(passOffBitmap, buttonSize, buttonSize, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        tingOnBitmap = loadAssetBitmap("t1.dmt");
        tingOffBitmap = loadAssetBitmap("t2.dmt");
        tingOnBitmap = Bitmap.createScaledBitmap(tingOnBitmap, buttonSize, buttonSize, true);
        tingOffBitmap = Bitmap.createScaledBitmap(tingOffBitmap, buttonSize, buttonSize, true);

        downBitmap = loadAssetBitmap("rdown.dmt");
        rightBitmap = loadAssetBitmap("rright.dmt");
        upBitmap = loadAssetBitmap("rup.dmt");
        leftBitmap = loadAssetBitmap("rleft.dmt");

		loadSteps++;
		MainUI.instance.updateLoadingProgress();

        // The direction images fill the seventh cell of the button row.
        downBitmap = Bitmap.createScaledBitmap(downBitmap, buttonSize, buttonSize, true);
        rightBitmap = Bitmap.createScaledBitmap(rightBitmap, buttonSize, buttonSize, true);
        upBitmap = Bitmap.createScaledBitmap(upBitmap, buttonSize, buttonSize, true);
        leftBitmap = Bitmap.createScaledBitmap(leftBitmap, buttonSize, buttonSize, true);

        arrowBitmap = loadAssetBitmap("arror.dmt");
        // The arrow is half a tile wide and marks the last discard, choices and ting candidates.
        arrowBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowSize, arrowSize, true);

		tingHintBitmap = loadAssetBitmap("ting.dmt");
		// The ting hint is twice the button size, centred near the bottom in onDraw.
		tingHintBitmap = Bitmap.createScaledBitmap(tingHintBitmap, buttonSize*2, buttonSize*2, true);

		//menu icon
		menuIcon = BitmapFactory.decodeResource(MainUI.instance.getResources(), R.drawable.ic_menu);
		// The menu icon is half a button square.
		menuIcon = Bitmap.createScaledBitmap(menuIcon, buttonSize/2, buttonSize/2, true);

		loadSteps++;
		MainUI.instance.updateLoadingProgress();
	}

    /** 文字画笔 */
    public Paint paint;
    /**
     * Sets up the white bold paint used for the score text. onDraw resets its text size from
     * tileHeight on each paint.
     */
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(30);
    }

    /**
     * Returns true only in ting select mode when slot i is among the first tingCandidateCount
     * candidates; slot 14 is the drawn tile.
     */
    boolean isTingCandidate(int i) {
    	if (!tingSelectMode) {
    		return false;
    	}
    	
    	for (int j = 0; j < tingCandidateCount; ++j) {
    		if (tingCandidates[j] == i) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Sends key as the chosen slot or button through SetMousePai, then PutDown for seat 0, and
     * reacts to the result. Results 1 and 6 reach scheduleNextAction at the end. The others return
     * early, some after scheduling actionTask themselves, and unlisted results do nothing.
     */
    void handleAction( int key ) {
		int seat = 0;
		MainUI.instance.SetMousePai(key);
		int res = MainUI.instance.PutDown( seat, 0 );
		switch(res){
			// 1 voices the discarded tile, using the same 0 to 33 range check as actionTask, and
			// clears canTing.
			case 1:
				canTing = false;
				invalidate();
				int pai = MainUI.instance.GetJustOutPai();
				if(pai > -1 && pai < 34)
					MainUI.instance.game.playVoice(seat, pai + 1);
				break;
			// 2 plays voice 37 and refreshes canTing without continuing the loop; 3 does the same
			// with voice 35.
			case 2: MainUI.instance.game.playVoice(seat, 37); canTing = MainUI.instance.GetIsCanTing(); invalidate(); return;
			case 3: MainUI.instance.game.playVoice(seat, 35); canTing = MainUI.instance.GetIsCanTing(); invalidate(); return;
			// 4 plays voice 38, blocks 500 ms, plays voice 79 and shows the results without
			// continuing the loop.
			case 4:
			{
				MainUI.instance.game.playVoice(seat, 38);
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MainUI.instance.game.playVoice(seat, 79);
				MainUI.instance.showResultDialog();
				return;
			}

			// 5 refreshes canTing, plays voice 36 and does not continue the loop.
			case 5: canTing = MainUI.instance.GetIsCanTing(); MainUI.instance.game.playVoice(seat, 36);
					invalidate();
					return;
			case 6: invalidate(); break;
			// 7 and 8 restart the loop and set the select mode to chi or gang. The task is delayed
			// 800 ms, so the mode is set before it runs.
			case 7: scheduleAction(800);
				gangSelectMode = false;
				invalidate();
				return;
			case 8: scheduleAction(800);
				gangSelectMode = true;
					  invalidate();
	        		  return;
	        // 9 leaves ting select mode and shows a dialog whose button plays voice 77.
	        case 9: 
        	{
        		tingSelectMode = false;
			    new AlertDialog.Builder( MainUI.instance )
			    .setTitle( "友情提示" )
			    .setMessage( "听牌选择错误，如果还想继续听，请再点‘听’！" )
			    .setPositiveButton("确定",
			      new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			    	   MainUI.instance.game.playVoice(seat, 77);
			       }
			      }).show();
		        invalidate();
	        	return;
        	}
	        // 10 clears both ting flags, voices the discarded tile and continues the loop.
	        case 10:
	        {
	        	tingSelectMode = false;
	        	canTing = false;
				invalidate();
				int p = MainUI.instance.GetJustOutPai();
				if(p > -1 && p < 34)
					MainUI.instance.game.playVoice(seat, p + 1);
				scheduleAction(800);
				return;
	        }
	        default:
	        	return;
		}
		scheduleNextAction(800);
	};

	/**
	 * Called for key 105. It fills tingCandidates from ReadCanTingChu, calls ToInTingSelect and
	 * sets inRound, which onDraw checks with GetHasInTinged before drawing the ting hint.
	 */
	void enterTingSelect() {
		tingSelectMode = true;
		tingCandidateCount = MainUI.instance.ReadCanTingChu(tingCandidates);
		MainUI.instance.ToInTingSelect();
		MainUI.instance.inRound = true;
		invalidate();
	}

	/** 绘制面板 **/
    @Override
    protected void  onDraw(Canvas canvas) {
		/** 绘制背景 **/
		canvas.drawBitmap( tableBitmap, 0f, 0f, null);
		// Style -1 also draws the title at 70 % of boardRight and 5 % of boardBottom.
		if(MainUI.instance.game.tableStyle == -1){
			canvas.drawBitmap( titleBitmap, (float)(MainUI.instance.panel.boardRight * 0.7), (float)(MainUI.instance.panel.boardBottom * 0.05), null);
		}

		/** 判断是否加载过 **/
        if (loadSteps < 10) return;
        // The menu icon sits at rightWallX on the top edge, where onTouchEvent tests its hit box.
        canvas.drawBitmap(menuIcon, rightWallX, 0, null);

		/** 判断游戏面板是哪个状态 */
        switch (phase) {
            // Phase 5 clears drawnTileIds, then paints in layers, each over the last: wall, other
            // hands, own hand, buttons and discards.
            case 2: drawWall(canvas); break;
            case 3: drawWall(canvas); drawDice(canvas); break;

            case 5: 
                {
                    drawnTileIds.clear();
                    drawWall(canvas);
                    drawOtherHands(canvas);
                    drawSelfHand(canvas, selectedAction);
        			drawActionButtons(canvas);

        			drawDiscards(canvas);
                    break;
                }
        }

        if(MainUI.instance.GetHasInTinged() && MainUI.instance.inRound)
        {
        	System.out.println("MainUI.uiinstance.tingpai=" + MainUI.instance.inRound);
        	// The ting hint is centred across the board with its bottom edge at boardBottom.
        	canvas.drawBitmap(tingHintBitmap, boardLeft + (boardRight - boardLeft - buttonSize * 2) / 2, boardBottom - buttonSize * 2, null);
        }

		// Score text is a quarter tile high, drawn at the own hand's left edge just above it.
		int scoreTextSize = tileHeight/4;
		paint.setTextSize(scoreTextSize);
		canvas.drawText("积分:" + MainUI.instance.scores[0], selfHandX, selfHandY - 2, paint);

        super.onDraw(canvas);
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) { 
		// Outside style -1, a touch while results are shown and the round is over only offers a
		// new round through a dialog. Accepting clears showingResult, starts a round and clears
		// inRound.
		if (MainUI.instance.game.tableStyle != -1 && MainUI.instance.showingResult && MainUI.instance.GetbOver()) {

			if (!MainUI.instance.isFinishing()) {
				new AlertDialog.Builder(MainUI.instance).setTitle("友情提示")
						.setMessage("新游戏还没有开始！是否开始一局？")
						.setPositiveButton("开始",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MainUI.instance.showingResult = false;
										MainUI.instance.game.playVoice(0, 77);
										MainUI.instance.startNewRound();
										MainUI.instance.inRound = false;
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										MainUI.instance.game.playVoice(0, 77);
									}
								}).show();
			}

			return super.onTouchEvent(event);
    	}
    	
        int x = (int)event.getX(), y = (int)event.getY();
		// fx and fy are the touch position as fractions of the screen, used only for the
		// title-style hit area.
		float fx = event.getX()/screenWidth;
		float fy = event.getY()/screenHeight;

		//Rectangle for Menu Icon
		Rect rc_menu = new Rect(rightWallX, 0, leftBitmap.getHeight()*2 + rightWallX, leftBitmap.getHeight()*2);
		// The menu box is a square twice leftBitmap's height starting at rightWallX. A hit opens
		// the menu but does not stop the handling below.
		if( rc_menu.contains(x, y) ){
			MainUI.instance.openOptionsMenu();	
		}

		// Style -1 reacts only in the area from 30 % to 70 % across and 70 % to 92 % down. A touch
		// there chooses a table, reloads table images, sets level 7 and starts a round, and every
		// touch returns here without game handling.
		if( MainUI.instance.game.tableStyle == -1 ){
			if(fx>0.3 && fx <0.7 && fy > 0.7 && fy < 0.92){
				MainUI.settingsOpened = true;
				MainUI.instance.game.chooseTable();
				MainUI.instance.panel.loadTableBitmaps();
				MainUI.instance.game.setLevel(7);
				MainUI.instance.TestOneOne();
				
				MainUI.instance.game.playVoice(0, 77);
				MainUI.instance.startNewRound();
				MainUI.instance.inRound = false;
	        }
			return super.onTouchEvent(event);
		}

		// Down and move update the selection. Up drops the raise marker and sends the last key to
		// handleAction, even when it is -1.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
            updateSelection(x, y);
            if(-1 != selectedAction){
            	// In select state a tile key goes to CheckInAndSetGang or CheckInAndSetEat on
            	// touch down, according to gangSelectMode.
            	if (selectedAction < 100 && MainUI.instance.GetbSelect()){
		            if(gangSelectMode)
		            	MainUI.instance.CheckInAndSetGang(selectedAction);
		            else
		            	MainUI.instance.CheckInAndSetEat(selectedAction);
					invalidate();
					return super.onTouchEvent(event);
            	}else if(105 == selectedAction){
					enterTingSelect();
					return super.onTouchEvent(event);
            	}
            } else if (tingSelectMode) {
            	tingSelectMode = false;
            	tingCandidateCount = 0;
    			canTing = true;
    			MainUI.instance.CancelTingSelect();
            	invalidate();
            }
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            updateSelection(x, y);
        } else {
        	if (event.getAction() == MotionEvent.ACTION_UP) {
        		pendingSelection.clear();
        		handleAction(selectedAction);
        	}
			// Actions other than down and move return here without the redraw below.
			return true;
		}
		
        invalidate();
        return true;
	}

	public int screenWidth, screenHeight;
	/**
	 * Computes every size and position from the view size, with left and top as the origin
	 * offsets. It must run before loadAllBitmaps and loadTableBitmaps, which scale images to these
	 * sizes.
	 */
	void layoutBoard(int left, int top, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        
        int boardMargin;

		// Base sizes are reset first so repeated calls scale from the same starting values instead
		// of compounding the previous scale.
		tileWidth = 124; tileHeight = 200; sideTileWidth = 120; sideTileHeight = 81; sideHandWidth = 120; sideHandHeight = 81; 

		// The margin is 3/160 of the width span, and only a third of it is used top and bottom:
		// width 1600 with left 0 gives 30, so 10 pixels vertically.
		boardMargin = (width - left) /160;
		boardMargin *= 3;
        boardLeft = left + boardMargin;
        boardTop = top + boardMargin/3;
        boardRight = width - boardMargin;
        boardBottom = height - boardMargin/3;

		float targetTileWidth;
		// width / height is integer division, so only screens at least twice as wide as high fit
		// 19 tile widths across, while others fit 15; 2400 by 1080 gives 2. The tile width
		// division is integer as well.
		if( width / height >= 2){
			targetTileWidth = (boardRight - boardLeft) / 19;
		}else{
			targetTileWidth = (boardRight - boardLeft) / 15;
		}
		scale = targetTileWidth / tileWidth;
		tileWidth = (int)(tileWidth * scale);
		tileHeight = (int)(tileHeight * scale);
		// Side wall tiles are 60 % and 65 % of the scaled base, side hand tiles 1.3 times those,
		// discards 55 % and wall tiles 40 % of the main tile. At scale 1, a 124-wide tile gives a
		// small width of 68 and a wall width of 49.
		sideTileWidth = (int)(sideTileWidth * scale * 0.6);
		sideTileHeight = (int)(sideTileHeight * scale * 0.65);

		sideHandWidth = (int)(sideTileWidth * 1.3);
		sideHandHeight = (int)(sideTileHeight * 1.3);
		smallTileWidth = (int)(tileWidth * 0.55);
		smallTileHeight = (int)(tileHeight * 0.55);
		wallTileWidth = (int)(tileWidth * 0.4);
		wallTileHeight = (int)(tileHeight * 0.4);
		
		// rh is a seventh of a tile height, the gap between walls and the board edges.
		int rh = tileHeight/7;
		selectRaise = tileHeight/6;
		backRowX = (boardRight - boardLeft - wallTileWidth * 17) / 2 + boardLeft;
		rightWallX = boardRight - boardLeft + boardLeft - wallTileHeight * 2 - rh;
		leftWallX = boardLeft + wallTileHeight + rh;
		// buttonSize is a tenth of the space between the side walls, and the bottom wall is raised
		// by it to leave room for the button row.
		buttonSize = (rightWallX - (leftWallX + wallTileWidth)) / 10;
		backRowY = boardBottom - tileHeight - wallTileHeight - rh - buttonSize;
		topWallY = smallTileHeight + boardTop + rh;
		rightDiscardY = columnStartY = (boardBottom - boardTop - wallTileHeight * 17) / 2 + boardTop;
		// The own hand is centred on 14.5 tile widths, covering 13 slots, the drawn tile and its
		// gap.
		selfHandX = (boardRight - boardLeft - tileWidth * 14 - tileWidth / 2) / 2 + boardLeft;
		selfHandY = boardBottom - tileHeight;
		topHandX = (boardRight - boardLeft - smallTileWidth * 12 - tileWidth / 2) / 2 + boardLeft;
		topHandY = boardTop;
		leftHandX = boardLeft;
		leftHandY = rh + wallTileHeight;
		rightHandX = boardRight - boardLeft + boardLeft - wallTileHeight;
		rightHandY = tileWidth;

		buttonGap = 5;
		// The button row is centred on six cells and placed three gaps above the own hand.
		buttonX = (boardRight - boardLeft - (buttonSize + buttonGap) * 6) / 2 + boardLeft;
		buttonY = selfHandY - buttonGap * 3 - buttonSize;
		arrowSize = tileWidth/2;

		//骰子尺寸不能超过120
		diceSize = (boardRight - boardLeft) * 8 / 100;
		if( diceSize > 120 )
			diceSize = 120;
		
		// diceCellSize scales diceSize by screen density, so the sheet cells can differ from the
		// drawn size; drawDice maps one to the other.
		diceCellSize = (int)(MainUI.instance.density * diceSize);
	}

	public void scheduleTurn(int delay) {
		// There is no guard here, so each call posts another run of turnTask.
		turnHandler.postDelayed(turnTask, delay);
	}

	public void scheduleAutoDiscard(int delay) {

		// There is no guard here either; each call posts another automatic discard.
		autoDiscardHandler.postDelayed(autoDiscardTask, delay);
	}

	public void scheduleAction(int delay) {
		// Skips posting while a run is already waiting. actionTask clears the flag as it starts.
		if (actionPending) return;
		actionPending = true;
		actionHandler.postDelayed(actionTask, delay);
	}

	public void scheduleNextAction(int delay) {
		// Uses the same guard and task as scheduleAction.
		if (actionPending) return;
		actionPending = true;
		actionHandler.postDelayed(actionTask, delay);
	}
}
