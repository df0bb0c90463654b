/*
 * Runs one frame of a 25-stage touch puzzle game on a MIDP Canvas. Each frame first handles a
 * pending stage advance, then updates every actor, then picks the current stage's puzzle and tests
 * the touch point against fixed screen rectangles to change that stage's state. All puzzle state
 * lives in static fields shared with the rest of the class and with the actors, so values persist
 * until something resets them. A solved stage sets hidden and starts an animation on the actor of
 * that stage's type; the frame after doAdvance is set, the game moves on and saves. faucetOn and
 * diverterOn, toggled by two keys, block input on most stages.
 */
package unnamed;
import game.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Game canvas whose per-frame step is updateStage; it reads input through isKeyPressed and
 * isKeyHeld with bit masks such as 144, 4096 and 8192. Puzzle state is kept in statics so actor
 * code and this class see the same values.
 */
public class GameCanvas extends Canvas implements Runnable, GameListener {
	public static Font font;
	// pointer actor whose x/y are the current touch position
	public static Actor cursor;
	public static Main midlet;
	/**
	 * Current stage index, kept between 0 and 24 by updateStage; it selects the puzzle branch and
	 * maps to cleared[stage / 5][stage % 5], so stage 13 marks cleared[2][3].
	 */
	public int stage = 0;
	public static GameData gameData;
	/**
	 * Five by five grid of cleared-stage flags, row stage / 5 and column stage % 5; it is set on
	 * each advance just before saveData.
	 */
	public static boolean[][] cleared;
	/**
	 * Goes up by one together with stage on every advance below stage 24.
	 */
	public static int elapsed;
	public static ObjectList actors;
	/**
	 * Blocks the stage 2 faucet taps and the stage 5 switch tap while true; nothing in updateStage
	 * sets it.
	 */
	public static boolean nozzleOn;
	/**
	 * One-shot request read at the start of updateStage and cleared there, so each request
	 * advances at most one stage.
	 */
	public static boolean doAdvance;
	/**
	 * In stage 1, while true, a tap in the small box clears it instead of animating the type 6
	 * actors.
	 */
	public static boolean runningOn;
	/**
	 * While true, key 4096 cannot toggle faucetOn; stage 2 clears it with a tap in its box while
	 * the faucet is off.
	 */
	public static boolean hint;
	/**
	 * Stage 2 animation frame for type 7 actors, raised by one per valid tap and capped at 7.
	 */
	public static int faucetStep;
	/**
	 * faucetOn and diverterOn never stay on together through the key handlers: turning either on
	 * by key forces the other off.
	 */
	public static boolean faucetOn;
	public static boolean diverterOn;
	/**
	 * Four stage 3 dial readings, each 0 to 3; the stage is solved when they read 0, 2, 3, 1.
	 */
	public static int[] dialValues;
	/**
	 * Counters behind dialValues; each wraps from 3 back to 0 and is copied into its slot after
	 * every tap.
	 */
	public static int dial0;
	public static int dial1;
	public static int dial2;
	public static int dial3;
	/**
	 * Must be true for the stage 3 solution to fire; it is cleared when it fires, so the type 8
	 * animation starts once.
	 */
	public static boolean isOn;
	/**
	 * In stage 4 a true value starts animation 1 on the type 9 actors and is then cleared; it also
	 * stops coinCount from counting.
	 */
	public static boolean fullRow;
	public static boolean isVisible;
	public static boolean slidingOn;
	/**
	 * While true, key 8192 cannot toggle diverterOn; a stage 5 tap clears it.
	 */
	public static boolean draining;
	/**
	 * Stage 6 tap window flag: true from the tap that opens a window until 36 frames later.
	 */
	public static boolean isDiverterOn;
	/**
	 * Taps counted for the current stage 6 window; compared to the expected count when the window
	 * closes.
	 */
	public static int nozzleCounter;
	/**
	 * Frames since the current stage 6 window opened.
	 */
	public static int keyCounter;
	/**
	 * Tap counts recorded per stage 6 position; the stage is solved at 2, 3, 1, 2.
	 */
	public static int[] nozzle;
	/**
	 * Index of the stage 6 position being filled, 0 to 3.
	 */
	public static int nozzlePosn;
	/**
	 * One-shot solved flag: most stages start their solved animation only while it is false and
	 * then set it; an advance clears it.
	 */
	public static boolean hidden;
	/**
	 * Stage 4 count of consecutive frames the key is held inside the box; any other frame resets
	 * it to 0.
	 */
	public static int coinCount;
	/**
	 * Stage 7 sequence flags; keypadOn0 is the first step, then keypadOn2, keypadOn1 and
	 * keypadOn3.
	 */
	public static boolean keypadOn0;
	public static boolean keypadOn3;
	public static boolean keypadOn1;
	public static boolean keypadOn2;
	/**
	 * Stage 9 sequence flags, reached in the order b1, b2, b3, b4, b5.
	 */
	public static boolean keypadOnb2;
	public static boolean keypadOnb1;
	public static boolean keypadOnb3;
	public static boolean keypadOnb4;
	public static boolean keypadOnb5;
	/**
	 * In stage 10, once false while turnedOn is false, the type 15 actors get animation 3 a single
	 * time.
	 */
	public static boolean hasFaucet;
	public static boolean turnedOn;
	/**
	 * Stage 10 sequence flags, each set only after all lower-numbered ones.
	 */
	public static boolean disinfectant1;
	public static boolean disinfectant2;
	public static boolean disinfectant3;
	public static boolean disinfectant4;
	public static boolean bucketOn;
	/**
	 * Stage 11 sequence flags, reached in the order isContinue, whaleOn, isDog, isCat; any tap out
	 * of order clears all four.
	 */
	public static boolean isContinue;
	public static boolean isCat;
	public static boolean isDog;
	public static boolean whaleOn;
	/**
	 * Stage 23 latches: once either is true, neither box sends a key again; nothing in updateStage
	 * clears them.
	 */
	public static boolean lmb;
	public static boolean rmb;
	/**
	 * Index 6 is true on frames the key is held in the stage 24 top-right box.
	 */
	public static boolean[] isMoveB;
	/**
	 * All seven entries must be true for the stage 24 hold to start the type 29 animation; only
	 * index 0 is set here.
	 */
	public static boolean[] isPressed;
	/**
	 * Stage 24 tables of two-value rows; rows 0 to 3 are read, and one is subtracted from each
	 * value before it goes to setSelection.
	 */
	public static int[][] pathway1;
	public static int[][] pathway2;
	public static int[][] pathway3;
	/**
	 * Stage 13 step counter cycling 0 to 11; the shown frame is 2 + keyCounter2, so frames 2 to
	 * 13.
	 */
	public static int keyCounter2;
	/**
	 * Stage 13 count of frames held inside the dial box; reset on release unless hasBucket.
	 */
	public static int holdCounter;
	public static boolean isLMB;
	public static boolean isRMB;
	/**
	 * Stage 12 sequence flags: left button sets upPressed, rightPressed, downPressed, leftPressed;
	 * right button sets onOn, aOn, bOn, cOn.
	 */
	public static boolean upPressed;
	public static boolean rightPressed;
	public static boolean downPressed;
	public static boolean leftPressed;
	public static boolean onOn;
	public static boolean aOn;
	public static boolean bOn;
	public static boolean cOn;
	/**
	 * Amount taken off aTotemPosition each stage 14 frame.
	 */
	public static int aTotemCount;
	/**
	 * Amount added to aTotemPosition per stage 14 tap.
	 */
	public static int blackBoxCount;
	/**
	 * Stage 14 meter; it is capped at 123, and once at 123 it stops falling and the stage is
	 * solved.
	 */
	public static int aTotemPosition;
	/**
	 * Three stage 15 dial values; solved at 1, 0, 7.
	 */
	public static int[] algorithmCode;
	/**
	 * Stage 15 counters; each is written into its algorithmCode slot and then raised, so the slot
	 * lags the counter by one.
	 */
	public static int dialVar1;
	public static int dialVar2;
	public static int dialVar3;
	/**
	 * Four stage 16 values; solved when indices 0 to 3 read 2, 1, 0, 1.
	 */
	public static int[] doorCode;
	/**
	 * Three stage 17 values; solved at 5, 5, 4.
	 */
	public static int[] robotObjects;
	/**
	 * Stage 18 toggles; the stage is solved while all four are true.
	 */
	public static boolean isLarva;
	public static boolean isWorker;
	public static boolean isPupa;
	public static boolean isAdult;
	public static boolean isForward;
	public static boolean isBack;
	/**
	 * Set by a tap on the matching stage 19 button, whatever the sequence state.
	 */
	public static boolean isOrder1;
	public static boolean isOrder2;
	public static boolean isOrder3;
	/**
	 * Stage 19 sequence of at least 13 steps; a step is set only when all earlier ones are, and a
	 * wrong tap clears the whole array.
	 */
	public static boolean[] isOrder;
	/**
	 * Stage 20 gate: segment taps do nothing until the corner box sets it, and the solution also
	 * needs it.
	 */
	public static boolean isRestarting;
	/**
	 * Seven segments of each stage 20 digit, indexed by box position: 0 top, 1 upper left, 2 upper
	 * right, 3 middle, 4 lower left, 5 lower right, 6 bottom.
	 */
	public static boolean[] isBase;
	public static boolean[] isBase2;
	/**
	 * Six stage 21 values; solved at 3, 2, 4, 4, 1, 3.
	 */
	public static int[] cardCase;
	public static boolean scroll;
	/**
	 * Stage 22 value that decides which button is correct; it is logged on each tap and set
	 * outside updateStage.
	 */
	public static int tempNum;
	/**
	 * Stage 22 streak of correct taps, capped at 5; a wrong tap resets it and 5 solves the stage.
	 */
	public static int rotationCount;
	/**
	 * Stage 8 grid of 3 rows by 4 columns toggled by taps.
	 */
	public static boolean[][] keypadMatrix;
	public static boolean keypadResult;
	/**
	 * Stage 24 next-row indexes into pathway1, pathway2 and pathway3, each 0 to 4.
	 */
	public int horX;
	public int horY;
	public int vertY;
	/**
	 * Set when the same stage 24 button is tapped twice in a row.
	 */
	public static boolean hIsDead;
	/**
	 * Number of the last stage 24 button used, 1 to 3; not changed when a button resets the paths.
	 */
	public static int hRestart;
	public static int currentScreen;
	/**
	 * While true, updateStage returns after the actors update, so no stage puzzle, isMoveA or
	 * isMoveC step runs.
	 */
	public boolean inputSuspended;
	public static int frameCounter;
	public static boolean isMoveA;
	public static boolean isMoveC;
	/**
	 * While true in stage 13, releasing the key leaves holdCounter and keyCounter2 as they are and
	 * shows no result.
	 */
	public static boolean hasBucket;

	// Per-frame logic: advance after a cleared stage, update actors, then handle the current stage's touch puzzle.
	private void updateStage() {
		frameCounter++;
		// Steps run in this order because cleared is indexed after stage++, so finishing stage 4
		// marks cleared[1][0] for the new stage 5. At stage 24 the stage stays 24, screen 34 is
		// set after screen 10, and cleared[4][4] is marked.
		if( doAdvance ) {
			setScreen( ( byte ) 10, 7, null );
			doAdvance = false;
			if( stage < 24 ) {
				stage++;
				elapsed++;
			} else {
				setScreen( ( byte ) 34, 7, null );
			}
			cleared[ stage / 5 ][ stage % 5 ] = true;
			// Reset so the new stage's one-shot solved animation can fire.
			hidden = false;
			saveData();
		}
		// Key 4096 toggles the faucet unless hint is set; either key switching a mode on turns the
		// other off.
		if( isKeyPressed( 4096 ) && !hint ) {
			faucetOn = !faucetOn;
			diverterOn = false;
		}
		// Key 8192 cannot change the diverter while draining, so stage 5 must clear draining
		// first.
		if( isKeyPressed( 8192 ) ) {
			if( !draining ) {
				diverterOn = !diverterOn;
				faucetOn = false;
			}
		}

		// update all actors
		for( int i = 0; i < actors.size; ++i ) {
			final Actor a;
			if( ( a = ( Actor ) actors.elementAt( i ) ) != null ) {
				try {
					// Actors whose state is -1 are skipped; an exception from one actor's update
					// is caught so the rest still update.
					if( a.state != -1 ) {
						a.update();
					}
				} catch( final Exception e ) {
				}
			}
		}
		// Returning here leaves the actors already updated but skips all stage input and the
		// isMoveA and isMoveC steps.
		if( inputSuspended ) {
			return;
		}
		// Hit tests use strict comparisons, so both edges miss: x > 205 and x < 240 accepts 206 to
		// 239.
		if( stage == 0 ) {
			for( int i = 0; i < actors.size; ++i ) {
				final Actor a;
				if( ( a = ( Actor ) actors.elementAt( i ) ).type == 5 ) {
					// The key is checked inside the actor loop, so every type 5 actor gets the
					// animation on the same tap.
					if( isKeyPressed( 144 ) && ( ( cursor.x > 205 ) && ( cursor.y > 100 ) && ( cursor.x < 240 ) && ( cursor.y < 135 ) ) ) {
						a.setAnimation( 1, false );
					}
				}
			}
		} else if( stage == 1 ) {
			if( isKeyPressed( 144 ) ) {
				// With runningOn false the small box animates type 6 actors; with it true a
				// slightly larger box clears it.
				if( !runningOn ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 6 ) {
							if( isKeyPressed( 144 ) ) {
								if( ( ( cursor.x > 200 ) && ( cursor.y > 195 ) && ( cursor.x < 221 ) && ( cursor.y < 225 ) ) ) {
									a.setAnimation( 1, false );
								}
							}
						}
					}
				} else {
					if( ( ( cursor.x > 200 ) && ( cursor.y > 190 ) && ( cursor.x < 225 ) && ( cursor.y < 226 ) ) ) {
						runningOn = false;
					}
				}
			}
		} else if( stage == 2 ) {
			// Only taps inside the large area count, and only while the faucet is on and nozzleOn
			// is false.
			if( faucetOn && isKeyPressed( 144 ) && faucetOn ) {
				if( !nozzleOn ) {
					if( ( cursor.x > 38 ) && ( cursor.y > 77 ) && ( cursor.x < 202 ) && ( cursor.y < 216 ) ) {
						// From 0, seven taps show frames 1 to 7; later taps re-show frame 7.
						if( faucetStep < 7 ) {
							++faucetStep;
						}
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 7 ) {
								a.setAnimation( faucetStep, false );
							}
						}
					}
				}
			}

			// Clearing hint here lets key 4096 toggle the faucet again.
			if( isKeyPressed( 144 ) && ( !faucetOn ) ) {
				if( ( cursor.x > 8 ) && ( cursor.y > 49 ) && ( cursor.x < 90 ) && ( cursor.y < 72 ) ) {
					hint = false;
				}
			}
		} else if( stage == 3 ) {
			// The four quadrants each step one dial; tapping the upper right dial at 3 gives 4,
			// which wraps to 0.
			if( isKeyPressed( 144 ) && ( !faucetOn ) ) {
				if( ( ( cursor.x > 46 ) && ( cursor.y > 79 ) && ( cursor.x < 120 ) && ( cursor.y < 147 ) ) && ( !faucetOn ) ) {
					dial0++;
					if( dial0 < 4 ) {
						dialValues[ 0 ] = dial0;
					} else {
						dial0 = 0;
						dialValues[ 0 ] = dial0;
					}
				}
				if( ( ( cursor.x > 120 ) && ( cursor.y > 79 ) && ( cursor.x < 192 ) && ( cursor.y < 147 ) ) && ( !faucetOn ) ) {
					dial1++;
					if( dial1 < 4 ) {
						dialValues[ 1 ] = dial1;
					} else {
						dial1 = 0;
						dialValues[ 1 ] = dial1;
					}

				}
				if( ( ( cursor.x > 46 ) && ( cursor.y > 147 ) && ( cursor.x < 120 ) && ( cursor.y < 220 ) ) && ( !faucetOn ) ) {
					dial2++;
					if( dial2 < 4 ) {
						dialValues[ 2 ] = dial2;
					} else {
						dial2 = 0;
						dialValues[ 2 ] = dial2;
					}
				}
				if( ( ( cursor.x > 120 ) && ( cursor.y > 147 ) && ( cursor.x < 192 ) && ( cursor.y < 220 ) ) && ( !faucetOn ) ) {
					dial3++;
					if( dial3 < 4 ) {
						dialValues[ 3 ] = dial3;
					} else {
						dial3 = 0;
						dialValues[ 3 ] = dial3;
					}

				}

			}
			// Checked every frame, not only on taps; isOn keeps the type 8 animation to a single
			// start.
			if( ( dialValues[ 0 ] == 0 ) && ( dialValues[ 1 ] == 2 ) && ( dialValues[ 2 ] == 3 ) && ( dialValues[ 3 ] == 1 ) && isOn ) {
				isOn = false;
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 8 ) {
						a.setAnimation( 1, false );
						fullRow = false;
					}
				}
			}
		} else if( stage == 4 ) {
			// Held, not pressed: coinCount grows by one per frame held in the box, and letting go
			// or turning the faucet on sets it back to 0.
			if( isKeyHeld( 144 ) && ( !faucetOn ) ) {
				if( ( cursor.x > 205 ) && ( cursor.y > 120 ) && ( cursor.x < 235 ) && ( cursor.y < 166 ) ) {
					if( !fullRow ) {
						coinCount++;
					}
				}
			} else {
				coinCount = 0;
			}
			// The type 9 animation starts once per time fullRow is set, since it is cleared right
			// after.
			if( fullRow ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 9 ) {
						a.setAnimation( 1, false );
						fullRow = false;

					}
				}
			}
		} else if( stage == 5 ) {
			// Taps must come in a set order: the right box clears isVisible only while the
			// diverter is off, and only then does the left box clear slidingOn.
			if( isKeyPressed( 144 ) ) {
				if( ( cursor.x > 47 ) && ( cursor.y > 227 ) && ( cursor.x < 73 ) && ( cursor.y < 245 ) && ( !isVisible ) ) {
					slidingOn = false;
				}
				if( ( cursor.x > 97 ) && ( cursor.y > 237 ) && ( cursor.x < 139 ) && ( cursor.y < 257 ) ) {
					draining = false;
				}
				if( ( cursor.x > 170 ) && ( cursor.y > 187 ) && ( cursor.x < 212 ) && ( cursor.y < 260 ) && ( !diverterOn ) ) {
					isVisible = false;

				}
				// While slidingOn is false and the stage is unsolved, every tap restarts animation
				// 1 on type 10 actors.
				if( ( !slidingOn ) && ( !hidden ) ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 10 ) {
							a.setAnimation( 1, false );
						}
					}
				}
			}

			if( isKeyPressed( 144 ) ) {
				// Second phase: with the diverter on and draining, slidingOn and nozzleOn all
				// false, tapping the switch box plays animation 2 and turns the diverter off.
				if( ( diverterOn ) && ( !draining ) && ( !slidingOn ) && ( !nozzleOn ) ) {
					if( ( cursor.x > 173 ) && ( cursor.y > 187 ) && ( cursor.x < 195 ) && ( cursor.y < 215 ) ) {
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 10 ) {
								a.setAnimation( 2, false );
								diverterOn = false;
							}
						}
					}
				}
			}

		} else if( stage == 6 ) {
			// A window closes on the 36th frame after it opened (keyCounter > 35); the count is
			// then checked against 2, 3, 1, 2 for positions 0 to 3.
			if( isDiverterOn ) {
				keyCounter++;
				if( keyCounter > 35 ) {
					isDiverterOn = false;
					keyCounter = 0;
					// A match moves to the next position and a match at position 3 wraps to 0; any
					// miss restarts at position 0 but keeps the counts already in nozzle.
					if( ( nozzlePosn == 0 ) && ( nozzleCounter == 2 ) ) {
						nozzlePosn++;
						nozzleCounter = 0;
					} else if( ( nozzlePosn == 1 ) && ( nozzleCounter == 3 ) ) {
						nozzlePosn++;
						nozzleCounter = 0;
					} else if( ( nozzlePosn == 2 ) && ( nozzleCounter == 1 ) ) {
						nozzlePosn++;
						nozzleCounter = 0;
					} else if( ( nozzlePosn == 3 ) && ( nozzleCounter == 2 ) ) {
						nozzleCounter = 0;
						nozzlePosn = 0;
					} else {
						nozzlePosn = 0;
						nozzleCounter = 0;
					}

					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 11 ) {
							a.setAnimation( 3, false );
						}
					}
				} else {
					// Type 11 actors show animation 0 on every frame the window is open, then
					// animation 3 when it closes.
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 11 ) {
							a.setAnimation( 0, false );
						}
					}
				}
			}
			// Checked only when no window is open, so a full 2, 3, 1, 2 entry solves right after
			// the last window closes.
			if( ( nozzle[ 0 ] == 2 ) && ( nozzle[ 1 ] == 3 ) && ( nozzle[ 2 ] == 1 ) && ( nozzle[ 3 ] == 2 ) && ( !isDiverterOn ) && ( !hidden ) ) {
				hidden = true;
				logMessage( "clear" );
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 11 ) {
						a.setAnimation( 1, false );
					}
				}
			}
			if( isKeyPressed( 144 ) ) {
				// Every tap is counted, including taps outside the area before a window opens, so
				// a stray tap adds to the next window's count. Example: at position 0, two taps
				// inside one window give nozzle[0] = 2 and move to position 1.
				nozzleCounter++;
				if( !isDiverterOn ) {
					if( ( cursor.x > 45 ) && ( cursor.y > 80 ) && ( cursor.x < 195 ) && ( cursor.y < 215 ) ) {
						isDiverterOn = true;
						nozzle[ nozzlePosn ] = nozzleCounter;
					}
				} else {
					nozzle[ nozzlePosn ] = nozzleCounter;
				}
			}
		} else if( stage == 7 ) {
			// The top left box always sets the first step; then the bottom right, bottom left and
			// top right boxes must follow, and a box tapped out of turn clears all four.
			if( isKeyPressed( 144 ) ) {
				if( ( cursor.x > 45 ) && ( cursor.y > 85 ) && ( cursor.x < 95 ) && ( cursor.y < 130 ) ) {
					keypadOn0 = true;
				}
				if( ( cursor.x > 145 ) && ( cursor.y > 130 ) && ( cursor.x < 190 ) && ( cursor.y < 170 ) ) {
					if( ( keypadOn0 ) && ( !keypadOn2 ) ) {
						keypadOn2 = true;
					} else {
						keypadOn2 = false;
						keypadOn0 = false;
						keypadOn1 = false;
						keypadOn3 = false;
					}
				}
				if( ( cursor.x > 51 ) && ( cursor.y > 130 ) && ( cursor.x < 97 ) && ( cursor.y < 172 ) ) {
					if( ( keypadOn0 ) && ( keypadOn2 ) && ( !keypadOn1 ) ) {
						keypadOn1 = true;
					} else {
						keypadOn2 = false;
						keypadOn0 = false;
						keypadOn1 = false;
						keypadOn3 = false;
					}
				}
				if( ( cursor.x > 142 ) && ( cursor.y > 88 ) && ( cursor.x < 195 ) && ( cursor.y < 130 ) ) {
					if( ( keypadOn0 ) && ( keypadOn2 ) && ( keypadOn1 ) ) {
						keypadOn3 = true;
					} else {
						keypadOn2 = false;
						keypadOn0 = false;
						keypadOn1 = false;
						keypadOn3 = false;
					}
				}
			}
			// The hidden guard makes the type 12 animation start once.
			if( ( keypadOn0 ) && ( keypadOn3 ) && ( keypadOn1 ) && ( keypadOn2 ) && ( !hidden ) ) {
				hidden = true;
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 12 ) {
						a.setAnimation( 1, false );
					}
				}
			}
		} else if( stage == 8 ) {
			// Cells are about 31 pixels square, starting at x 59 and y 100; each tap flips one
			// cell.
			if( isKeyPressed( 144 ) ) {
				if( ( cursor.x > 59 ) && ( cursor.y > 100 ) && ( cursor.x < 90 ) && ( cursor.y < 133 ) ) {
					keypadMatrix[ 0 ][ 0 ] = !keypadMatrix[ 0 ][ 0 ];
				}
				if( ( cursor.x > 90 ) && ( cursor.y > 100 ) && ( cursor.x < 121 ) && ( cursor.y < 133 ) ) {
					keypadMatrix[ 0 ][ 1 ] = !keypadMatrix[ 0 ][ 1 ];
				}
				if( ( cursor.x > 121 ) && ( cursor.y > 100 ) && ( cursor.x < 152 ) && ( cursor.y < 133 ) ) {
					keypadMatrix[ 0 ][ 2 ] = !keypadMatrix[ 0 ][ 2 ];
				}
				if( ( cursor.x > 152 ) && ( cursor.y > 100 ) && ( cursor.x < 185 ) && ( cursor.y < 133 ) ) {
					keypadMatrix[ 0 ][ 3 ] = !keypadMatrix[ 0 ][ 3 ];
				}
				if( ( cursor.x > 59 ) && ( cursor.y > 133 ) && ( cursor.x < 90 ) && ( cursor.y < 164 ) ) {
					keypadMatrix[ 1 ][ 0 ] = !keypadMatrix[ 1 ][ 0 ];
				}
				if( ( cursor.x > 90 ) && ( cursor.y > 133 ) && ( cursor.x < 121 ) && ( cursor.y < 164 ) ) {
					keypadMatrix[ 1 ][ 1 ] = !keypadMatrix[ 1 ][ 1 ];
				}
				if( ( cursor.x > 121 ) && ( cursor.y > 133 ) && ( cursor.x < 152 ) && ( cursor.y < 164 ) ) {
					keypadMatrix[ 1 ][ 2 ] = !keypadMatrix[ 1 ][ 2 ];
				}
				if( ( cursor.x > 152 ) && ( cursor.y > 133 ) && ( cursor.x < 185 ) && ( cursor.y < 164 ) ) {
					keypadMatrix[ 1 ][ 3 ] = !keypadMatrix[ 1 ][ 3 ];
				}
				if( ( cursor.x > 59 ) && ( cursor.y > 164 ) && ( cursor.x < 90 ) && ( cursor.y < 195 ) ) {
					keypadMatrix[ 2 ][ 0 ] = !keypadMatrix[ 2 ][ 0 ];
				}
				if( ( cursor.x > 90 ) && ( cursor.y > 164 ) && ( cursor.x < 121 ) && ( cursor.y < 195 ) ) {
					keypadMatrix[ 2 ][ 1 ] = !keypadMatrix[ 2 ][ 1 ];
				}
				if( ( cursor.x > 121 ) && ( cursor.y > 164 ) && ( cursor.x < 152 ) && ( cursor.y < 195 ) ) {
					keypadMatrix[ 2 ][ 2 ] = !keypadMatrix[ 2 ][ 2 ];
				}
				if( ( cursor.x > 152 ) && ( cursor.y > 164 ) && ( cursor.x < 185 ) && ( cursor.y < 195 ) ) {
					keypadMatrix[ 2 ][ 3 ] = !keypadMatrix[ 2 ][ 3 ];
				}
			}
			// Solved pattern: column 1 of rows 0 and 2 plus all of row 1 on, every other cell off.
			// There is no hidden guard, so animation 1 is set on type 13 actors every frame while
			// the pattern holds.
			if( ( keypadMatrix[ 0 ][ 1 ] ) && ( keypadMatrix[ 1 ][ 0 ] ) && ( keypadMatrix[ 1 ][ 1 ] ) && ( keypadMatrix[ 1 ][ 2 ] ) && ( keypadMatrix[ 1 ][ 3 ] ) && ( keypadMatrix[ 2 ][ 1 ] ) && ( !keypadMatrix[ 0 ][ 0 ] ) && ( !keypadMatrix[ 0 ][ 2 ] ) && ( !keypadMatrix[ 0 ][ 3 ] ) && ( !keypadMatrix[ 2 ][ 0 ] ) && ( !keypadMatrix[ 2 ][ 2 ] ) && ( !keypadMatrix[ 2 ][ 3 ] ) ) {
				keypadResult = true;
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 13 ) {
						a.setAnimation( 1, false );
					}
				}
			}
		} else if( stage == 9 ) {
			// The top box always sets the first step; then the right, lower left, lower right and
			// upper left boxes must follow, and a box tapped out of turn clears all five.
			if( isKeyPressed( 144 ) ) {
				if( ( cursor.x > 85 ) && ( cursor.y > 45 ) && ( cursor.x < 164 ) && ( cursor.y < 82 ) ) {
					keypadOnb1 = true;
				}
				if( ( cursor.x > 198 ) && ( cursor.y > 47 ) && ( cursor.x < 240 ) && ( cursor.y < 143 ) ) {
					if( ( keypadOnb1 ) && ( !keypadOnb2 ) ) {
						keypadOnb2 = true;
					} else {
						keypadOnb1 = false;
						keypadOnb3 = false;
						keypadOnb4 = false;
						keypadOnb5 = false;
						keypadOnb2 = false;
					}
				}
				if( ( cursor.x > 5 ) && ( cursor.y > 143 ) && ( cursor.x < 47 ) && ( cursor.y < 203 ) ) {
					if( ( keypadOnb1 ) && ( keypadOnb2 ) && ( !keypadOnb3 ) ) {
						keypadOnb3 = true;
					} else {
						keypadOnb1 = false;
						keypadOnb3 = false;
						keypadOnb4 = false;
						keypadOnb5 = false;
						keypadOnb2 = false;
					}
				}
				if( ( cursor.x > 197 ) && ( cursor.y > 143 ) && ( cursor.x < 240 ) && ( cursor.y < 203 ) ) {
					if( ( keypadOnb1 ) && ( keypadOnb2 ) && ( keypadOnb3 ) && ( !keypadOnb4 ) ) {
						keypadOnb4 = true;
					} else {
						keypadOnb1 = false;
						keypadOnb3 = false;
						keypadOnb4 = false;
						keypadOnb5 = false;
						keypadOnb2 = false;
					}
				}
				if( ( cursor.x > 5 ) && ( cursor.y > 46 ) && ( cursor.x < 89 ) && ( cursor.y < 142 ) ) {
					if( ( keypadOnb1 ) && ( keypadOnb2 ) && ( keypadOnb3 ) && ( keypadOnb4 ) ) {
						keypadOnb5 = true;
					} else {
						keypadOnb1 = false;
						keypadOnb3 = false;
						keypadOnb4 = false;
						keypadOnb5 = false;
						keypadOnb2 = false;
					}
				}
			}
			if( ( keypadOnb1 ) && ( keypadOnb2 ) && ( keypadOnb3 ) && ( keypadOnb4 ) && ( keypadOnb5 ) && ( !hidden ) ) {
				hidden = true;
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 14 ) {
						a.setAnimation( 1, false );
					}
				}
			}
		} else if( stage == 10 ) {
			// turnedOn latches, so the type 15 animation 3 starts only once after hasFaucet goes
			// false.
			if( ( !hasFaucet ) && ( !turnedOn ) ) {
				turnedOn = true;
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 15 ) {
						a.setAnimation( 3, false );
					}
				}
			}
			if( isKeyPressed( 144 ) ) {
				// All stage 10 taps are ignored while either the faucet or the diverter is on.
				if( ( cursor.x > 20 ) && ( cursor.y > 220 ) && ( cursor.x < 54 ) && ( cursor.y < 255 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					hasFaucet = false;
				}
				// The first box sets step 1 at any time; each later box needs all earlier steps,
				// else all four are cleared.
				if( ( cursor.x > 150 ) && ( cursor.y > 165 ) && ( cursor.x < 171 ) && ( cursor.y < 186 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					disinfectant1 = true;
				}
				if( ( cursor.x > 122 ) && ( cursor.y > 135 ) && ( cursor.x < 143 ) && ( cursor.y < 158 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( ( disinfectant1 ) && ( !disinfectant2 ) ) {
						disinfectant2 = true;
					} else {
						disinfectant1 = false;
						disinfectant2 = false;
						disinfectant3 = false;
						disinfectant4 = false;
					}
				}
				if( ( cursor.x > 97 ) && ( cursor.y > 108 ) && ( cursor.x < 120 ) && ( cursor.y < 131 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( ( disinfectant1 ) && ( disinfectant2 ) && ( !disinfectant3 ) ) {
						disinfectant3 = true;
					} else {
						disinfectant1 = false;
						disinfectant2 = false;
						disinfectant3 = false;
						disinfectant4 = false;
					}
				}
				if( ( cursor.x > 69 ) && ( cursor.y > 164 ) && ( cursor.x < 92 ) && ( cursor.y < 186 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( ( disinfectant1 ) && ( disinfectant2 ) && ( disinfectant3 ) ) {
						disinfectant4 = true;
					} else {
						disinfectant1 = false;
						disinfectant2 = false;
						disinfectant3 = false;
						disinfectant4 = false;
					}
				}
			}
			// The hidden guard keeps the type 15 solved animation to one start.
			if( ( disinfectant1 ) && ( disinfectant2 ) && ( disinfectant3 ) && ( disinfectant4 ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 15 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 11 ) {
			if( isKeyPressed( 144 ) ) {
				// The left box works only while the faucet is on, and it turns the faucet off as
				// well as bucketOn.
				if( ( cursor.x > 23 ) && ( cursor.y > 161 ) && ( cursor.x < 44 ) && ( cursor.y < 218 ) && ( faucetOn ) ) {
					bucketOn = false;
					faucetOn = false;
				}
				// The first button always sets isContinue, so it starts or restarts the sequence
				// without clearing anything.
				if( ( cursor.x > 112 ) && ( cursor.y > 215 ) && ( cursor.x < 128 ) && ( cursor.y < 236 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
							a.setAnimation( 1, false );
						}
					}
					isContinue = true;
				}
			}
			if( isKeyPressed( 144 ) ) {
				if( ( !faucetOn ) && ( cursor.x > 127 ) && ( cursor.y > 229 ) && ( cursor.x < 144 ) && ( cursor.y < 248 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
							a.setAnimation( 4, false );
						}
					}
					// The second button plays animation 4 and advances only from isContinue alone;
					// otherwise it clears all four flags.
					if( ( isContinue ) && ( !whaleOn ) ) {
						whaleOn = true;
					} else {
						isContinue = false;
						whaleOn = false;
						isDog = false;
						isCat = false;
					}
				}
			}
			if( isKeyPressed( 144 ) ) {
				if( ( !faucetOn ) && ( cursor.x > 95 ) && ( cursor.y > 230 ) && ( cursor.x < 113 ) && ( cursor.y < 246 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
							a.setAnimation( 3, false );
						}
					}
					// The third button plays animation 3 and advances only after the first two
					// steps.
					if( ( isContinue ) && ( whaleOn ) && ( !isDog ) ) {
						isDog = true;
					} else {
						isContinue = false;
						whaleOn = false;
						isDog = false;
						isCat = false;
					}
				}

			}
			if( isKeyPressed( 144 ) ) {
				if( ( !faucetOn ) && ( cursor.x > 110 ) && ( cursor.y > 244 ) && ( cursor.x < 130 ) && ( cursor.y < 263 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					// The fourth button plays animation 5 when it completes the sequence;
					// otherwise it plays animation 2 and clears all four flags.
					if( ( isContinue ) && ( whaleOn ) && ( isDog ) ) {
						isCat = true;
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
								a.setAnimation( 5, false );
							}
						}
					} else {
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
								a.setAnimation( 2, false );
							}
						}
						isContinue = false;
						whaleOn = false;
						isDog = false;
						isCat = false;
					}
				}
			}

			// The hidden guard keeps animation 5 from being set again once the stage is solved.
			if( ( isContinue ) && ( isCat ) && ( isDog ) && ( whaleOn ) ) {
				if( !hidden ) {
					hidden = true;
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 16 ) {
							a.setAnimation( 5, false );
						}
					}
				}
			}
		} else if( stage == 12 ) {
			// Solved by eight taps in order: left, right, right, left, left, left, right, right.
			// Any tap that does not fit the next step clears all eight flags; for example, two
			// left taps at the start reset on the second.
			if( isKeyPressed( 144 ) ) {

				if( ( cursor.x > 0 ) && ( cursor.y > 213 ) && ( cursor.x < 31 ) && ( cursor.y < 238 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					// isLMB and isRMB are set on every tap of their button, whatever the sequence
					// state.
					isLMB = true;
					if( ( !upPressed ) && ( !onOn ) && ( !aOn ) ) {
						upPressed = true;
					} else if( ( upPressed ) && ( onOn ) && ( aOn ) && ( !rightPressed ) ) {
						rightPressed = true;
					} else if( ( upPressed ) && ( onOn ) && ( aOn ) && ( rightPressed ) && ( !downPressed ) ) {
						downPressed = true;
					} else if( ( upPressed ) && ( onOn ) && ( aOn ) && ( rightPressed ) && ( downPressed ) && ( !leftPressed ) ) {

						leftPressed = true;
					} else {
						upPressed = false;
						rightPressed = false;
						downPressed = false;
						leftPressed = false;
						onOn = false;
						aOn = false;
						bOn = false;
						cOn = false;
					}
				}
				if( ( cursor.x > 208 ) && ( cursor.y > 213 ) && ( cursor.x < 240 ) && ( cursor.y < 238 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isRMB = true;
					if( ( upPressed ) && ( !onOn ) ) {
						onOn = true;
					} else if( ( upPressed ) && ( onOn ) && ( !aOn ) ) {
						aOn = true;
					} else if( ( upPressed ) && ( onOn ) && ( aOn ) && ( !bOn ) && ( rightPressed ) && ( downPressed ) && ( leftPressed ) ) {
						bOn = true;
					} else if( ( upPressed ) && ( onOn ) && ( aOn ) && ( bOn ) && ( !cOn ) && ( rightPressed ) && ( downPressed ) && ( leftPressed ) ) {
						cOn = true;
					} else {
						upPressed = false;
						rightPressed = false;
						downPressed = false;
						leftPressed = false;
						onOn = false;
						aOn = false;
						bOn = false;
						cOn = false;
					}
				}
			}

			// The hidden guard keeps the type 17 animation to a single start.
			if( ( upPressed ) && ( rightPressed ) && ( downPressed ) && ( leftPressed ) && ( onOn ) && ( aOn ) && ( bOn ) && ( cOn ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 17 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 13 ) {

			// Holding in the bottom box sets animation 1 on type 18 actors every frame; holding in
			// the dial box steps the frames.
			if( isKeyHeld( 144 ) ) {
				if( ( cursor.x > 105 ) && ( cursor.y > 244 ) && ( cursor.x < 136 ) && ( cursor.y < 260 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					for( int i = 0; i < actors.size; ++i ) {
						final Actor a;
						if( ( a = ( Actor ) actors.elementAt( i ) ).type == 18 ) {
							a.setAnimation( 1, false );
						}
					}
				}
				if( ( cursor.x > 209 ) && ( cursor.y > 131 ) && ( cursor.x < 233 ) && ( cursor.y < 156 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					holdCounter++;
					// advance the animation every third frame while held
					if( ( holdCounter % 3 == 0 ) ) {
						// Starting from 0, holding 21 to 23 frames leaves keyCounter2 at 7 and
						// holding 24 to 26 frames leaves it at 8; at holdCounter 24 the frame
						// shown is 9.
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 18 ) {
								a.setAnimation( 2 + keyCounter2, false );
							}
						}
						if( keyCounter2 < 11 ) {
							keyCounter2++;
						} else {
							keyCounter2 = 0;
						}
					}
				}

			} else {
				// Runs on every frame the key is not held: a count of 7 or 8 at release solves the
				// stage once with animation 14; any other count resets to frame 0.
				if( !hasBucket ) {
					holdCounter = 0;
					if( ( keyCounter2 == 8 ) || ( keyCounter2 == 7 ) ) {
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 18 ) {
								if( !hidden ) {
									hidden = true;
									a.setAnimation( 14, false );
								}
							}
						}
					} else {
						keyCounter2 = 0;
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 18 ) {
								a.setAnimation( 0, false );
							}
						}
					}
				}
			}
		} else if( stage == 14 ) {
			// The meter falls by aTotemCount each frame while above zero; at 123 it is frozen, and
			// once at or below zero it stops falling.
			if( aTotemPosition > 0 ) {
				if( aTotemPosition != 123 ) {
					aTotemPosition -= aTotemCount;
				}
			}
			if( isKeyPressed( 144 ) && !faucetOn ) {
				if( ( cursor.x > 47 ) && ( cursor.y > 82 ) && ( cursor.x < 194 ) && ( cursor.y < 214 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					// Example: with blackBoxCount 20, a tap at 110 gives 130, which is not below
					// 124, so the meter is set to 123 and the stage is solved.
					if( ( aTotemPosition + blackBoxCount ) < 124 ) {
						aTotemPosition += blackBoxCount;
					} else {
						aTotemPosition = 123;
					}
				}
			}
			// The hidden guard keeps the type 19 animation to a single start.
			if( aTotemPosition == 123 ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 19 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 15 ) {
			if( isKeyPressed( 144 ) && ( !faucetOn ) ) {
				if( ( cursor.x > 10 ) && ( cursor.y > 61 ) && ( cursor.x < 45 ) && ( cursor.y < 90 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					// With a slot and its counter both at 0, taps store 0, 1, 2 and so on up to 7;
					// the tap after 7 resets both to 0, and the next tap stores 0 again. So 1
					// takes two taps and 7 takes eight.
					if( algorithmCode[ 0 ] < 7 ) {
						algorithmCode[ 0 ] = dialVar1;
						dialVar1++;
					} else {
						algorithmCode[ 0 ] = 0;
						dialVar1 = 0;
					}
				}
				if( ( cursor.x > 102 ) && ( cursor.y > 38 ) && ( cursor.x < 139 ) && ( cursor.y < 68 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( algorithmCode[ 1 ] < 7 ) {
						algorithmCode[ 1 ] = dialVar2;
						dialVar2++;
					} else {
						algorithmCode[ 1 ] = 0;
						dialVar2 = 0;
					}
				}
				if( ( cursor.x > 194 ) && ( cursor.y > 59 ) && ( cursor.x < 231 ) && ( cursor.y < 90 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( algorithmCode[ 2 ] < 7 ) {
						algorithmCode[ 2 ] = dialVar3;
						dialVar3++;
					} else {
						algorithmCode[ 2 ] = 0;
						dialVar3 = 0;
					}
				}
			}
			// The hidden guard keeps the type 20 animation to a single start.
			if( ( algorithmCode[ 0 ] == 1 ) && ( algorithmCode[ 1 ] == 0 ) && ( algorithmCode[ 2 ] == 7 ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 20 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 16 ) {
			// Each of the four slanted regions checked by hitTestSlope steps one door value.
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				if( ( hitTestSlope( cursor.x, cursor.y, 47, 82, 18, 53, 132, 2, 1 ) ) ) {
					if( doorCode[ 0 ]++ < 2 ) {
						doorCode[ 0 ] = doorCode[ 0 ]++;
					} else {
						doorCode[ 0 ] = 0;
					}
				}
				if( ( hitTestSlope( cursor.x, cursor.y, 68, 82, 53, 18, 132, 2, 2 ) ) ) {
					if( doorCode[ 1 ]++ < 2 ) {
						doorCode[ 1 ] = doorCode[ 1 ]++;
					} else {
						doorCode[ 1 ] = 0;
					}
				}
				if( ( hitTestSlope( cursor.x, cursor.y, 121, 82, 53, 18, 132, 2, 1 ) ) ) {
					if( doorCode[ 2 ]++ < 2 ) {
						doorCode[ 2 ] = doorCode[ 2 ]++;
					} else {
						doorCode[ 2 ] = 0;
					}
				}
				if( ( hitTestSlope( cursor.x, cursor.y, 172, 82, 18, 53, 132, 2, 2 ) ) ) {
					if( doorCode[ 3 ]++ < 2 ) {
						doorCode[ 3 ] = doorCode[ 3 ]++;
					} else {
						doorCode[ 3 ] = 0;
					}
				}

			}
			// The hidden guard keeps the type 21 animation to a single start.
			if( ( doorCode[ 3 ] == 1 ) && ( doorCode[ 2 ] == 0 ) && ( doorCode[ 1 ] == 1 ) && ( doorCode[ 0 ] == 2 ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 21 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 17 ) {
			// Each of the three small boxes steps one value in robotObjects.
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				if( ( cursor.x > 78 ) && ( cursor.y > 184 ) && ( cursor.x < 94 ) && ( cursor.y < 200 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( robotObjects[ 0 ]++ < 8 ) {
						robotObjects[ 0 ] = robotObjects[ 0 ]++;
					} else {
						robotObjects[ 0 ] = 0;
					}
				}
				if( ( cursor.x > 114 ) && ( cursor.y > 184 ) && ( cursor.x < 130 ) && ( cursor.y < 200 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( robotObjects[ 1 ]++ < 8 ) {
						robotObjects[ 1 ] = robotObjects[ 1 ]++;
					} else {
						robotObjects[ 1 ] = 0;
					}
				}
				if( ( cursor.x > 148 ) && ( cursor.y > 184 ) && ( cursor.x < 165 ) && ( cursor.y < 200 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( robotObjects[ 2 ]++ < 8 ) {
						robotObjects[ 2 ] = robotObjects[ 2 ]++;
					} else {
						robotObjects[ 2 ] = 0;
					}
				}
			}
			// The hidden guard keeps the type 22 animation to a single start.
			if( ( robotObjects[ 0 ] == 5 ) && ( robotObjects[ 1 ] == 5 ) && ( robotObjects[ 2 ] == 4 ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 22 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}

		} else if( stage == 18 ) {
			// Each box flips its flag, so a second tap undoes it; all four on solves the stage.
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				if( ( cursor.x > 49 ) && ( cursor.y > 93 ) && ( cursor.x < 68 ) && ( cursor.y < 111 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isLarva = !isLarva;
				}
				if( ( cursor.x > 92 ) && ( cursor.y > 93 ) && ( cursor.x < 112 ) && ( cursor.y < 111 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isWorker = !isWorker;
				}
				if( ( cursor.x > 148 ) && ( cursor.y > 93 ) && ( cursor.x < 168 ) && ( cursor.y < 111 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isPupa = !isPupa;
				}
				if( ( cursor.x > 202 ) && ( cursor.y > 119 ) && ( cursor.x < 222 ) && ( cursor.y < 139 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isAdult = !isAdult;
				}
			}
			if( ( isLarva ) && ( isWorker ) && ( isPupa ) && ( isAdult ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 23 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );

						}
					}
				}
			}

		} else if( stage == 19 ) {
			// Solved by 13 taps on the left (L), middle (M) and right (R) buttons in the order R M
			// L M R R R L M M R M L. Each branch checks the full prefix, and any tap that does not
			// fit clears the array. x = 147 falls in neither the middle nor the right box.
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				if( ( cursor.x > 50 ) && ( cursor.y > 238 ) && ( cursor.x < 93 ) && ( cursor.y < 268 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isOrder1 = true;
					if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( !isOrder[ 2 ] ) ) {
						isOrder[ 2 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( !isOrder[ 7 ] ) ) {
						isOrder[ 7 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( isOrder[ 8 ] ) && ( isOrder[ 9 ] ) && ( isOrder[ 10 ] ) && ( isOrder[ 11 ] ) && ( !isOrder[ 12 ] ) ) {
						isOrder[ 12 ] = true;

					} else {
						for( int i = 0; i < isOrder.length; i++ ) {
							isOrder[ i ] = false;
						}
					}
				}
				// The middle button supplies steps 1, 3, 8, 9 and 11.
				if( ( cursor.x > 98 ) && ( cursor.y > 238 ) && ( cursor.x < 147 ) && ( cursor.y < 268 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isOrder2 = true;
					if( ( isOrder[ 0 ] ) && ( !isOrder[ 1 ] ) ) {
						isOrder[ 1 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( !isOrder[ 3 ] ) ) {
						isOrder[ 3 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( !isOrder[ 8 ] ) ) {
						isOrder[ 8 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( isOrder[ 8 ] ) && ( !isOrder[ 9 ] ) ) {
						isOrder[ 9 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( isOrder[ 8 ] ) && ( isOrder[ 9 ] ) && ( isOrder[ 10 ] ) && ( !isOrder[ 11 ] ) ) {
						isOrder[ 11 ] = true;

					} else {
						for( int i = 0; i < isOrder.length; i++ ) {
							isOrder[ i ] = false;
						}
					}

				}
				// The right button supplies steps 0, 4, 5, 6 and 10; step 0 needs only an empty
				// sequence.
				if( ( cursor.x > 147 ) && ( cursor.y > 238 ) && ( cursor.x < 193 ) && ( cursor.y < 268 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isOrder3 = true;
					if( ( !isOrder[ 0 ] ) ) {
						isOrder[ 0 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( !isOrder[ 4 ] ) ) {
						isOrder[ 4 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( !isOrder[ 5 ] ) ) {
						isOrder[ 5 ] = true;
					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( !isOrder[ 6 ] ) ) {

						isOrder[ 6 ] = true;

					} else if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( isOrder[ 8 ] ) && ( isOrder[ 9 ] ) && ( !isOrder[ 10 ] ) ) {
						isOrder[ 10 ] = true;
					} else {
						for( int i = 0; i < isOrder.length; i++ ) {
							isOrder[ i ] = false;
						}
					}

				}
				// These two boxes only set flags; they do not change the sequence.
				if( ( cursor.x > 83 ) && ( cursor.y > 203 ) && ( cursor.x < 109 ) && ( cursor.y < 234 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isForward = true;
				}
				if( ( cursor.x > 129 ) && ( cursor.y > 203 ) && ( cursor.x < 156 ) && ( cursor.y < 234 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isBack = true;
				}

			}
			// The hidden guard keeps the type 24 animation to a single start.
			if( ( isOrder[ 0 ] ) && ( isOrder[ 1 ] ) && ( isOrder[ 2 ] ) && ( isOrder[ 3 ] ) && ( isOrder[ 4 ] ) && ( isOrder[ 5 ] ) && ( isOrder[ 6 ] ) && ( isOrder[ 7 ] ) && ( isOrder[ 8 ] ) && ( isOrder[ 9 ] ) && ( isOrder[ 10 ] ) && ( isOrder[ 11 ] ) && ( isOrder[ 12 ] ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 24 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );

						}
					}
				}
			}
		} else if( stage == 20 ) {
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				// Segment boxes are checked before the corner box, so the tap that sets
				// isRestarting toggles no segment that frame.
				if( isRestarting ) {
					if( ( cursor.x > 74 ) && ( cursor.y > 107 ) && ( cursor.x < 110 ) && ( cursor.y < 117 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 0 ] = !isBase[ 0 ];
					}
					if( ( cursor.x > 70 ) && ( cursor.y > 113 ) && ( cursor.x < 80 ) && ( cursor.y < 148 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 1 ] = !isBase[ 1 ];
					}
					if( ( cursor.x > 104 ) && ( cursor.y > 113 ) && ( cursor.x < 114 ) && ( cursor.y < 147 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 2 ] = !isBase[ 2 ];
					}
					if( ( cursor.x > 74 ) && ( cursor.y > 145 ) && ( cursor.x < 110 ) && ( cursor.y < 155 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 3 ] = !isBase[ 3 ];
					}
					if( ( cursor.x > 70 ) && ( cursor.y > 151 ) && ( cursor.x < 80 ) && ( cursor.y < 185 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 4 ] = !isBase[ 4 ];
					}
					if( ( cursor.x > 104 ) && ( cursor.y > 151 ) && ( cursor.x < 114 ) && ( cursor.y < 185 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 5 ] = !isBase[ 5 ];
					}
					if( ( cursor.x > 74 ) && ( cursor.y > 183 ) && ( cursor.x < 111 ) && ( cursor.y < 193 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase[ 6 ] = !isBase[ 6 ];
					}
					if( ( cursor.x > 129 ) && ( cursor.y > 107 ) && ( cursor.x < 165 ) && ( cursor.y < 117 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase2[ 0 ] = !isBase2[ 0 ];
					}
					if( ( cursor.x > 125 ) && ( cursor.y > 113 ) && ( cursor.x < 135 ) && ( cursor.y < 148 ) && ( !faucetOn ) && ( !diverterOn ) ) {

						isBase2[ 1 ] = !isBase2[ 1 ];
					}
					if( ( cursor.x > 159 ) && ( cursor.y > 113 ) && ( cursor.x < 169 ) && ( cursor.y < 147 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase2[ 2 ] = !isBase2[ 2 ];
					}
					if( ( cursor.x > 129 ) && ( cursor.y > 145 ) && ( cursor.x < 165 ) && ( cursor.y < 155 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase2[ 3 ] = !isBase2[ 3 ];
					}
					if( ( cursor.x > 125 ) && ( cursor.y > 151 ) && ( cursor.x < 135 ) && ( cursor.y < 185 ) && ( !faucetOn ) && ( !diverterOn ) ) {

						isBase2[ 4 ] = !isBase2[ 4 ];
					}
					if( ( cursor.x > 159 ) && ( cursor.y > 151 ) && ( cursor.x < 170 ) && ( cursor.y < 185 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase2[ 5 ] = !isBase2[ 5 ];
					}
					if( ( cursor.x > 129 ) && ( cursor.y > 183 ) && ( cursor.x < 166 ) && ( cursor.y < 193 ) && ( !faucetOn ) && ( !diverterOn ) ) {
						isBase2[ 6 ] = !isBase2[ 6 ];
					}
				}

				if( ( cursor.x > 210 ) && ( cursor.y > 215 ) && ( cursor.x < 240 ) && ( cursor.y < 240 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					isRestarting = true;
				}
			}

			// Solved when the left digit shows top, upper right, middle, lower left and bottom,
			// which forms 2 on a seven-segment layout, and the right digit shows only the two
			// right segments, which forms 1. Every other segment must be off.
			if( ( isBase[ 0 ] ) && ( isBase[ 2 ] ) && ( isBase[ 3 ] ) && ( isBase[ 4 ] ) && ( isBase[ 6 ] ) ) {
				if( ( isBase2[ 2 ] ) && ( isBase2[ 5 ] ) ) {
					if( isRestarting ) {
						if( ( !isBase[ 1 ] ) && ( !isBase[ 5 ] ) ) {
							if( ( !isBase2[ 0 ] ) && ( !isBase2[ 1 ] ) && ( !isBase2[ 3 ] ) && ( !isBase2[ 4 ] ) && ( !isBase2[ 6 ] ) ) {
								for( int i = 0; i < actors.size; ++i ) {
									final Actor a;
									if( ( a = ( Actor ) actors.elementAt( i ) ).type == 25 ) {
										if( !hidden ) {
											hidden = true;
											a.setAnimation( 1, false );

										}
									}
								}
							}
						}
					}
				}
			}
		} else if( stage == 21 ) {
			// Each of the six boxes steps one value in cardCase.
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				if( ( cursor.x > 93 ) && ( cursor.y > 89 ) && ( cursor.x < 122 ) && ( cursor.y < 117 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 0 ]++ < 5 ) {
						cardCase[ 0 ] = cardCase[ 0 ]++;
					} else {
						cardCase[ 0 ] = 0;
					}
				}
				if( ( cursor.x > 61 ) && ( cursor.y > 120 ) && ( cursor.x < 91 ) && ( cursor.y < 148 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 1 ]++ < 5 ) {
						cardCase[ 1 ] = cardCase[ 1 ]++;
					} else {
						cardCase[ 1 ] = 0;
					}
				}
				if( ( cursor.x > 157 ) && ( cursor.y > 120 ) && ( cursor.x < 187 ) && ( cursor.y < 150 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 2 ]++ < 5 ) {
						cardCase[ 2 ] = cardCase[ 2 ]++;
					} else {
						cardCase[ 2 ] = 0;
					}
				}
				if( ( cursor.x > 93 ) && ( cursor.y > 151 ) && ( cursor.x < 122 ) && ( cursor.y < 179 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 3 ]++ < 5 ) {
						cardCase[ 3 ] = cardCase[ 3 ]++;
					} else {
						cardCase[ 3 ] = 0;
					}
				}
				if( ( cursor.x > 61 ) && ( cursor.y > 183 ) && ( cursor.x < 90 ) && ( cursor.y < 211 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 4 ]++ < 5 ) {
						cardCase[ 4 ] = cardCase[ 4 ]++;
					} else {
						cardCase[ 4 ] = 0;
					}
				}
				if( ( cursor.x > 125 ) && ( cursor.y > 183 ) && ( cursor.x < 153 ) && ( cursor.y < 211 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( cardCase[ 5 ]++ < 5 ) {
						cardCase[ 5 ] = cardCase[ 5 ]++;
					} else {
						cardCase[ 5 ] = 0;
					}
				}
			}
			// The hidden guard keeps the type 26 animation to a single start.
			if( ( cardCase[ 0 ] == 3 ) && ( cardCase[ 1 ] == 2 ) && ( cardCase[ 2 ] == 4 ) && ( cardCase[ 3 ] == 4 ) && ( cardCase[ 4 ] == 1 ) && ( cardCase[ 5 ] == 3 ) ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 26 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );

						}
					}
				}
			}
		} else if( stage == 22 ) {
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				logMessage( "TempNum=" + tempNum );
				if( ( cursor.x > 32 ) && ( cursor.y > 227 ) && ( cursor.x < 73 ) && ( cursor.y < 253 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					// The left button counts as correct when tempNum is 2 or 5, the middle one for
					// 0 or 4 and the right one for 1 or 3; a correct tap sets scroll and adds to
					// the streak, and a wrong one resets it to 0.
					if( ( tempNum == 2 ) || ( tempNum == 5 ) ) {
						scroll = true;
						if( rotationCount < 5 ) {
							rotationCount++;
						}
					} else {
						rotationCount = 0;
					}
				}
				if( ( cursor.x > 103 ) && ( cursor.y > 227 ) && ( cursor.x < 141 ) && ( cursor.y < 253 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( ( tempNum == 0 ) || ( tempNum == 4 ) ) {
						scroll = true;
						if( rotationCount < 5 ) {
							rotationCount++;
						}
					} else {
						rotationCount = 0;
					}
				}
				if( ( cursor.x > 170 ) && ( cursor.y > 227 ) && ( cursor.x < 208 ) && ( cursor.y < 253 ) && ( !faucetOn ) && ( !diverterOn ) ) {
					if( ( tempNum == 1 ) || ( tempNum == 3 ) ) {
						scroll = true;
						if( rotationCount < 5 ) {
							rotationCount++;
						}
					} else {
						rotationCount = 0;
					}
				}
			}
			// Five correct taps in a row solve the stage, since the streak stops at 5.
			if( rotationCount == 5 ) {
				for( int i = 0; i < actors.size; ++i ) {
					final Actor a;
					if( ( a = ( Actor ) actors.elementAt( i ) ).type == 27 ) {
						if( !hidden ) {
							hidden = true;
							a.setAnimation( 1, false );
						}
					}
				}
			}
		} else if( stage == 23 ) {
			if( isKeyPressed( 144 ) && ( !faucetOn ) && ( !diverterOn ) ) {
				// Each box sends its key mask through pressKey once; whichever latch is set first
				// blocks both boxes.
				if( ( cursor.x > 19 ) && ( cursor.y > 225 ) && ( cursor.x < 72 ) && ( cursor.y < 258 ) && ( !faucetOn ) && ( !diverterOn ) && ( !rmb ) && ( !lmb ) ) {
					pressKey( 524288 );
					lmb = true;
				}
				if( ( cursor.x > 169 ) && ( cursor.y > 225 ) && ( cursor.x < 222 ) && ( cursor.y < 258 ) && ( !faucetOn ) && ( !diverterOn ) && ( !rmb ) && ( !lmb ) ) {
					pressKey( 1048576 );
					rmb = true;
				}
			}
		} else if( stage == 24 ) {
			// Each bottom button reads the next row of its own table: button 1 uses horX and
			// pathway1, button 2 uses horY and pathway2, button 3 uses vertY and pathway3. Tapping
			// a button whose index has reached 4 resets all three indexes and calls resetPath.
			if( isKeyPressed( 144 ) ) {

				if( ( cursor.x > 30 ) && ( cursor.y > 230 ) && ( cursor.x < 64 ) && ( cursor.y < 250 ) ) {
					currentScreen = 1;
					if( horX < 4 ) {
						// Tapping the button used last sets hIsDead, but the selection is still
						// made. For example, button 1 twice sets hRestart to 1 and then matches
						// it.
						if( currentScreen == hRestart ) {
							hIsDead = true;
						}
						setSelection( 1, ( pathway1[ horX ][ 0 ] - 1 ),
								( pathway1[ horX ][ 1 ] - 1 ) );
						horX += 1;
						hRestart = 1;
					} else {
						vertY = 0;
						horY = 0;
						horX = 0;
						resetPath();
					}
				}

				if( ( cursor.x > 102 ) && ( cursor.y > 230 ) && ( cursor.x < 140 ) && ( cursor.y < 250 ) ) {
					currentScreen = 2;
					if( horY < 4 ) {
						if( currentScreen == hRestart ) {
							hIsDead = true;
						}
						setSelection( 2, ( pathway2[ horY ][ 0 ] - 1 ),
								( pathway2[ horY ][ 1 ] - 1 ) );

						horY += 1;
						hRestart = 2;
					} else {
						vertY = 0;
						horY = 0;
						horX = 0;
						resetPath();
					}
				}

				if( ( cursor.x > 175 ) && ( cursor.y > 230 ) && ( cursor.x < 212 ) && ( cursor.y < 250 ) ) {
					currentScreen = 3;
					if( vertY < 4 ) {
						if( currentScreen == hRestart ) {
							hIsDead = true;
						}
						setSelection( 3, ( pathway3[ vertY ][ 0 ] - 1 ),
								( pathway3[ vertY ][ 1 ] - 1 ) );

						vertY += 1;
						hRestart = 3;
					} else {
						vertY = 0;
						horY = 0;
						horX = 0;
						resetPath();
					}
				}
			} else if( isKeyHeld( 144 ) ) {
				// This branch is reached only on held frames that are not a fresh press, because a
				// press goes to the branch above.
				if( ( cursor.x > 210 ) && ( cursor.y > 50 ) && ( cursor.x < 230 ) && ( cursor.y < 70 ) ) {
					isMoveB[ 6 ] = true;
					if( !isPressed[ 0 ] ) {
						isPressed[ 0 ] = true;
					}
					// isPressed[1] to isPressed[6] must be set elsewhere; while all seven are
					// true, animation 1 is set on type 29 actors on every held frame.
					if( ( isPressed[ 0 ] ) && ( isPressed[ 1 ] ) && ( isPressed[ 2 ] ) && ( isPressed[ 3 ] ) && ( isPressed[ 4 ] ) && ( isPressed[ 5 ] ) && ( isPressed[ 6 ] ) ) {
						for( int i = 0; i < actors.size; ++i ) {
							final Actor a;
							if( ( a = ( Actor ) actors.elementAt( i ) ).type == 29 ) {
								a.setAnimation( 1, false );
							}
						}
					}
				}
			} else {
				// Not holding clears the held-box flag, so it is true only on held frames.
				isMoveB[ 6 ] = false;
			}

		}
		// Run after the stage logic on every frame the flag is true; when both flags are set,
		// screen 10 is the later setScreen call.
		if( isMoveA ) {
			saveData();
			setScreen( ( byte ) 37, 4, null );
		}
		if( isMoveC ) {
			setScreen( ( byte ) 10, 7, null );
		}
	}

}
