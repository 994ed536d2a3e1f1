/*
 * Turns raw key events into static held flags read elsewhere, and watches pressed keys for three
 * typed sequences. Direction and action flags follow both presses and releases, while the two
 * soft-key flags are set on press and cleared only by clearKeys.
 */
package com.jalrorel.game.postalbabesmobile;

public final class KeyState {

	public final static void onKeyChanged(int _keyCode, boolean _press, GameScreen _state) {
		if(_press) {
			lastEventPressed = true;
		} else {
			lastEventPressed = false;
		}

		lastKey = _keyCode;
		if(_keyCode == leftSoftKey || _keyCode == leftSoftKeyAlt) {
			if(_press) {
				softKeyHeld = _press;
			}
		} else if(_keyCode != rightSoftKey && _keyCode != rightSoftKeyAlt) {
			// Digit key codes and the codes 1, 2, 5, 6 and 8 feed the same direction and fire
			// flags.
			if(_keyCode == 50) {
				upHeld = _press;
			} else if(_keyCode == 52) {
				leftHeld = _press;
			} else if(_keyCode == 54) {
				rightHeld = _press;
			} else if(_keyCode == 48) {
				key0Held = _press;
			} else if(_keyCode == 56) {
				downHeld = _press;
			} else if(_keyCode == 53 || _keyCode == fireKey) {
				fireHeld = _press;
			} else if(_keyCode == 51) {
				key3Held = _press;
			} else if(_keyCode == 49) {
				key1Held = _press;
			} else if(_keyCode == 57) {
				key9Held = _press;
			} else if(_keyCode == 55) {
				key7Held = _press;
			} else if(_keyCode == 42) {
				starHeld = _press;
			} else if(_keyCode == 35) {
				poundHeld = _press;
			} else if(_keyCode == 1) {
				upHeld = _press;
			} else if(_keyCode == 2) {
				leftHeld = _press;
			} else if(_keyCode == 5) {
				rightHeld = _press;
			} else if(_keyCode == 6) {
				downHeld = _press;
			} else if(_keyCode == 8) {
				fireHeld = _press;
			}

			// Track the typed key sequences: a toggle code, a level-select code and a key-state code.
			if(_press) {
				// A wrong key resets the match to the start without testing it as a first key; a
				// full match flips cheatToggled.
				if(cheatSequenceA[cheatIndexA] == _keyCode) {
					++cheatIndexA;
					if(cheatIndexA == cheatSequenceA.length) {
						cheatIndexA = 0;
						cheatToggled = !cheatToggled;
					}
				} else {
					cheatIndexA = 0;
				}

				// Once the fixed prefix of levelCodeKeys is matched on screen state 6, the next
				// two keys are stored minus 48 in its last two slots and read as tens and units: 1
				// then 2 gives level 12, levelIndex 10 and screen state 7.
				if(GameState.screenState == 6 && levelCodeIndex >= levelCodeKeys.length - 2 && levelCodeIndex < levelCodeKeys.length) {
					levelCodeKeys[levelCodeIndex] = _keyCode - 48;
					++levelCodeIndex;
					if(levelCodeIndex == levelCodeKeys.length) {
						levelCodeIndex = 0;
						int level = levelCodeKeys[levelCodeKeys.length - 2] * 10 + levelCodeKeys[levelCodeKeys.length - 1];
						if(level > 0 && level <= 22) {
							GameState.levelIndex = (byte)(level - 2);
							GameState.levelsThisRun = 0;
							GameState.screenState = 7;
						}
					}
				} else {
					// Off that screen, or before the prefix is complete, the level code advances
					// only on a matching key.
					if(levelCodeKeys[levelCodeIndex] == _keyCode) {
						++levelCodeIndex;
					} else {
						levelCodeIndex = 0;
					}

					// A full match sets cheatEntered and builds cheatText with one character per
					// counter for four counters, 1 when that Main.game.counters entry is positive
					// and 0 otherwise.
					if(cheatSequenceB[cheatIndexB] == _keyCode) {
						++cheatIndexB;
						if(cheatIndexB == cheatSequenceB.length) {
							cheatIndexB = 0;
							cheatEntered = true;
							cheatText = "";

							for(int i = 0; i < 4; ++i) {
								cheatText = cheatText + (Main.game.counters[i] > 0?"1":"0");
							}
						}
					} else {
						cheatIndexB = 0;
					}
				}
			}
		} else if(_press) {
			rightSoftHeld = _press;
		}

	}

	/**
	 * Clears every held flag and lastEventPressed; lastKey and sequence progress are kept.
	 */
	public final static void clearKeys() {
		starHeld = poundHeld = fireHeld = rightSoftHeld = softKeyHeld = key7Held = key9Held = key1Held = key3Held = key0Held = downHeld = upHeld = rightHeld = leftHeld = lastEventPressed = false;
	}

	public static int leftSoftKey = -6;
	public static int leftSoftKeyAlt = 21;
	public static int rightSoftKey = -7;
	public static int rightSoftKeyAlt = 22;
	private static int fireKey = 23;
	public static boolean leftHeld = false;
	public static boolean rightHeld = false;
	public static boolean upHeld = false;
	public static boolean fireHeld = false;
	public static boolean downHeld = false;
	public static boolean key0Held = false;
	public static boolean key3Held = false;
	public static boolean key1Held = false;
	public static boolean key9Held = false;
	public static boolean key7Held = false;
	public static boolean starHeld = false;
	public static boolean poundHeld = false;
	public static boolean softKeyHeld = false;
	public static boolean rightSoftHeld = false;
	public static int lastKey = 0;
	private static int[] cheatSequenceA = new int[]{54, 54, 51, 51, 50, 56, 52};
	private static int cheatIndexA = 0;
	public static boolean cheatToggled = false;
	private static int[] levelCodeKeys = new int[]{55, 56, 54, 0, 0};
	private static int levelCodeIndex = 0;
	private static int[] cheatSequenceB = new int[]{51, 51, 51, 51, 54, 50, 51};
	private static int cheatIndexB = 0;
	public static boolean cheatEntered = false;
	public static String cheatText;
	public static boolean lastEventPressed;

}
