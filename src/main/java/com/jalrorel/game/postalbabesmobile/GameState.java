/*
 * Runs the game's screens as one static state machine. init loads saved progress from the "postal"
 * record store, the translated string table, sounds, fonts and animations, then restores or picks
 * a starting screen. After that, each frame tick advances the screen held in screenState and paint
 * draws it. Nearly all fields are static and shared by both switches, so a screen change made in
 * tick decides what the next paint draws; in play and dialogue states the needsRedraw flag lets
 * tick advance only once per drawn frame. The verify helpers compare application and system
 * properties with hex-encoded string-table entries and store signed results back into that table,
 * which tick reads during play to decide whether to show an offer screen instead of the level.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public final class GameState {

    /**
     * Text of the result rows for the end-of-level lists in states 9 and 10. splitMessage fills
     * the top line and an optional bottom line of row lineIndex. All four arrays hold 11 rows, so
     * lineIndex must stay below 11.
     */
    private static String[] lineTextsTop = new String[11];
    private static String[] lineTextsBottom = new String[11];
    /**
     * Value shown at the right of each result row. A row whose target is -2 or below is counted up
     * from zero by updateScroll before the list moves on.
     */
    public static int[] levelScores = new int[11];
    public static int[] levelTargets = new int[11];

    /**
     * Full-screen image drawn centred over provColor in state 2. init loads "/prov", "/prov2" and
     * "/splash" into it in turn and drops each reference after showing it.
     */
    private static GameImage provImage;
    /**
     * Main animation of the current screen: the logo during init, the loading spinner (animation
     * 3) in state 7, and otherwise the menu or results animation chosen by loadLevel. It is set to
     * null after the logo and after a level has loaded.
     */
    private static AnimationPlayer animPlayer;
    /**
     * Characters offered by the name-entry grid, read from the CHARS string in computeLayout. A
     * cell's character is the one at charsPerRow * row + col.
     */
    private static String charSet;
    /**
     * Number of name-grid rows that fit on screen, and the index of the first row shown. Tick
     * state 14 moves scrollRow so that the cursor row stays inside the visible window.
     */
    private static int visibleRows;
    private static int scrollRow;
    /**
     * Background of state 2: the ProvColor string entry for the provider images, then 0 (black)
     * for the splash.
     */
    private static int provColor;

    /**
     * Set from HighScores.insertScore when a level is won or lost. It decides whether the results
     * screens continue to the score viewer and how the viewer's confirm key leaves it.
     */
    private static boolean madeHighScore;
    /**
     * Current screen number, read by both paint and tick. For example 3 is the main menu, 6 play,
     * 7 level loading, 9 and 10 the results after a win or a loss, 14 name entry, 25 pause, and 29
     * and 30 dialogue.
     */
    public static int screenState;
    /**
     * Index of the last completed level, stored as a byte. It is -1 before the first level,
     * because state 7 loads GameWorld level levelIndex + 1.
     */
    public static byte levelIndex = -1;
    public static boolean canResume = true;
    public static int score;
    /**
     * Outcome read after GameWorld.update in tick state 6: 1 is a won level, 2 a lost one, and 3
     * means go straight on to the next level of a run. The offer path sets -2 or -1, and state 7
     * resets it to 0.
     */
    public static byte resultCode;
    /**
     * Left edge and width of frame 8 of animation 2, taken in computeLayout. The HUD positions and
     * the dialogue bubble tails are derived from them.
     */
    public static int healthBarX;
    public static int healthBarWidth;
    /**
     * Typewriter position of the dialogue. dlgFirst is the first TextPager line of the three-line
     * page, dlgLine is the line within the page (0 to 2), and dlgChar is the last revealed
     * character of that line.
     */
    public static int dlgFirst;
    public static int dlgLine;
    public static int dlgChar;
    /**
     * Difficulty, taken from the row index picked in menu 3. When a level continues a run, skill 1
     * restores half the missing health and skill 2 keeps the saved health. At skill 2 a loss or an
     * abort also rewinds levelIndex by levelsThisRun.
     */
    public static byte skillLevel = 0;
    /**
     * Name shown in the scores and edited in state 14, where it is capped at 8 characters. It is
     * the first item written to the saved record.
     */
    public static String playerName = "DESI";
    /**
     * True shows HighScores.onlineNames and onlineScores in the score viewer; false shows the
     * local table.
     */
    public static boolean globalScores;
    /**
     * Chooses the animation set: when false, loadLevel adds one to both animation ids it picks. It
     * becomes false after an SMS is sent in state 32 and is persisted by saveState.
     */
    public static boolean altAnims = true;
    /**
     * Four check values filled by the verify helpers in init, then reread from the string table
     * during play and adjusted by tick. In state 6, any value strictly between
     * GameConstants.thresholds[0] and twice platformAltBytes[5] switches to the offer screen.
     * Unlike most fields, this one is per instance.
     */
    public int[] counters = {255, 255, 255, 255};
    /**
     * Ammo values carried into the next level of a run; state 7 copies them to hero values 50
     * onward. They are saved as a byte count followed by one short each, so each value must fit a
     * signed 16-bit short.
     */
    public static int[] ammo = new int[0];
    /**
     * Number of levels chained in the current run through resultCode 3. While it is above zero,
     * state 7 copies the carried statistics below into the newly loaded level. On a loss or an
     * abort at skill 2 it is subtracted from levelIndex.
     */
    public static int levelsThisRun;
    /**
     * Statistics and hero state carried between chained levels; state 7 writes them into
     * GameWorld.timerObject and the hero. saveState stores most of them as single bytes that init
     * reads back as signed values, so a value such as 200 comes back as -56.
     */
    public static int enemyScore;
    public static int enemiesKilled;
    public static int hostagesLost;
    public static int minesDeactivated;
    public static int meleeBonus;
    public static int enemyTotal;
    public static int hostageTotal;
    public static int hostagesSaved;
    public static int mineTotal;
    public static int savedHealth;
    public static int keyItems;
    public static int weaponSlot;
    public static int secondWeapon;
    public static boolean hasSecondWeapon;
    public static boolean hasBonus;

    /**
     * Ten falling bubbles, each stored as {x, y, frame of animation 8007}. An x of -100 or below
     * marks a free slot that drawBubbles may respawn.
     */
    private static int[][] bubbleData = new int[10][3];
    public static boolean uploadOk;
    /**
     * Four loading captions with zero to three dots on each side. They are built at the start of
     * state 7 and cleared once the level has loaded; paint state 7 cycles through them.
     */
    private static String[] loadingFrames;
    /**
     * Language-menu row last chosen in state 35, or -1 if none. It is persisted so that a changed
     * choice can be detected and the translations reloaded.
     */
    public static int lastMenuIndex = -1;
    /**
     * Key codes sent by the on-screen digit pad, written as digit characters. Index n pairs with
     * digitImages[n], buttonX[n], buttonY[n] and buttonHit[n], and init loads each image from "/"
     * followed by that digit.
     */
    private static int[] buttonIds = {'8', '1', '4', '7', '0', '2', '3', '6', '9', '5'};

    /**
     * When true, paint state 6 leaves out the digit pad.
     */
    public static boolean inputIdle = false;
    /**
     * Icons drawn next to soft-key labels. When this is null, every icon draw is skipped.
     */
    public static GameImage[] softKeyIcons = null;

    /**
     * Read from the "suffix" setting in init and appended, after a space, to the SMS text in state
     * 32.
     */
    private static String smsSuffix = null;
    public static String[] texts;
    /**
     * Text shown by paint state 28 in rows of 20 characters.
     */
    public static String debugText;
    /**
     * True only when all four check entries in the string table parse to negative numbers. It
     * gates useWap.
     */
    public static boolean noVendorFlags;
    public static boolean wapEnabled;
    public static boolean gsiteEnabled;
    public static boolean bloodEnabled;
    /**
     * Counts paint calls in state 7; its value modulo 4 picks the loading caption.
     */
    private static int loadingFrameIndex;
    /**
     * Second animation, shown over or beside animPlayer. loadLevel creates it stopped, except on
     * the title screen, and menu actions restart it from frame 0 so that it plays once.
     */
    private static AnimationPlayer overlayAnim;
    /**
     * Y of the title: one eighth of the title's height below the top edge.
     */
    private static int titleY;
    /**
     * Width of frame 4 of animation 2. It serves as the height of the black dialogue header and
     * footer bars and as the size of their portraits.
     */
    private static int headerH;
    /**
     * Radius of the loading spinner: half the height of animation 3 plus 15 pixels.
     */
    private static int spinnerRadius;
    /**
     * Name-grid shape from computeLayout. There are rowCount rows, the last holding only columns 0
     * to lastCol; each row has charsPerRow cells of charCellW by charCellH pixels; the cursor sits
     * at (cursorRow, cursorCol).
     */
    public static int rowCount;
    public static int lastCol;
    public static int cursorCol;
    public static int cursorRow;
    public static int charCellW;
    public static int charCellH;
    public static int charsPerRow;
    /**
     * Translated strings and settings, loaded in init. Other code also stores computed values in
     * its entries table, such as check results, the chosen SMS route and the decoded offer.
     */
    public static StringTable strings;
    /**
     * Used both as a timestamp and as a counter. init measures splash times with it and paint
     * state 7 stores its last draw time in it, while tick adds 1 on each call so that bubble
     * frames and the name cursor blink can use it modulo 25 and modulo 4.
     */
    public static long frameTime;
    /**
     * Handshake for states 6, 29 and 30. paint draws only while the flag is false and then sets
     * it; tick runs a step only while it is true and then clears it. Logic and drawing therefore
     * alternate one to one.
     */
    public static boolean needsRedraw;
    /**
     * Screen to return to when the pause screen 25 is confirmed. pause() sets it, and init reads
     * it when it resumes.
     */
    private static int savedScreenState;
    /**
     * Screen left for the in-game menu 26, restored by that menu's resume row.
     */
    private static int pausedScreenState;
    /**
     * Centre of frame 9 of animation 2, taken in computeLayout.
     */
    public static int timerTextX;
    public static int timerTextY;
    /**
     * Y of the main animation, chosen by loadLevel.
     */
    private static int animY;
    /**
     * First result row drawn in states 9 and 10. updateScroll computes it so that the rows up to
     * pageIndex fit on screen.
     */
    public static int firstVisibleLine;
    /**
     * purchaseDone makes the options menu's language row open the language menu. purchasePending
     * marks a language choice that still has to be made; while it is set, state 35 ignores cancel
     * and continues to the sound question.
     */
    public static boolean purchaseDone = false;
    public static boolean purchasePending = false;
    public static boolean shareMenuFull = false;

    /**
     * Height of frame 0 of animation 2, used as a gap above and below lists.
     */
    private static int margin;
    /**
     * scrollOffset is the first score row drawn; scrollLimit is the index of the last row that
     * fitted on the previous draw. Scrolling down is allowed only while scrollLimit is below 9.
     */
    private static int scrollOffset;
    private static int scrollLimit;
    /**
     * Reveal state of the results list. pageIndex is the row being shown, pageTimer is its
     * counted-up value, and pageDone becomes true once the last row is complete.
     */
    public static int pageIndex;
    public static boolean pageDone;
    public static int pageTimer;
    /**
     * Width of frame 21 of animation 6000. It is the background tile size, and init also uses it
     * to pick one of two tuning presets.
     */
    private static int bgTile;
    /**
     * Number of result rows filled so far. splitMessage writes row lineIndex, and updateScroll
     * reveals rows up to lineIndex - 1.
     */
    public static int lineIndex;
    /**
     * Digit-pad images and geometry, created only when NUMIMG is 1. buttonHit marks pads tapped
     * since the last play frame, so that paint draws a halo around them once.
     */
    private static GameImage[] digitImages;
    private static int[] buttonX;
    private static int[] buttonY;
    private static int buttonW;
    private static int buttonH;
    private static boolean[] buttonHit;
    private static GameImage haloImage;
    /**
     * True when the left soft key confirms and the right one cancels (OKLEFT, default 1). False
     * swaps the roles and the drawn icons.
     */
    public static boolean okLeft;
    public static byte inputResult;
    /**
     * Set when init resumes into the loading state. State 7 then runs computeLayout and loads the
     * level once more before play.
     */
    private static boolean restartFlag;
    /**
     * Animation id last passed to AnimationPlayer by loadLevel, after the altAnims adjustment.
     * init reuses it to rebuild a menu screen.
     */
    private static int menuAnimId;
    /**
     * Cleared by state 7 after it releases all animations. loadLevel then releases them once more
     * and sets the flag, so menu animations are reloaded from scratch after a level.
     */
    private static boolean assetsLoaded;

    private static SoundManager soundManager;
    /**
     * Set from CTITLE. loadLevel clears it if "/ct" cannot be loaded, falling back to frame 0 of
     * animation 8000.
     */
    private static boolean titleIsImage;
    private static GameImage titleImage = null;
    /**
     * True when NUMIMG is 1: tapped digit pads stand in for keys, and the name grid uses larger
     * cells.
     */
    public static boolean numbersLoaded;

    /**
     * Conversation played in state 30. Each row holds the speaker serial and the number of the STR
     * entry to show; textIndex is the current row.
     */
    public static int[][] textSequence;
    public static int textIndex;

    /**
     * Whether the about screen offers the update link. It needs linksEnabled, SE=1 and
     * noVendorFlags; paint forces it true on an offer that has a number to send to.
     */
    private boolean useWap;

    /**
     * Only resets screenState. Every other field is static and keeps its value across instances,
     * which init relies on when it resumes.
     */
    public GameState() {
        screenState = 0;
    }

    // Compares an application property with an encoded value from the string table.
    private static int verifyIdentity(StateHandler stateHandler, Hashtable s, String appProperty, int K) {
        // The result starts as a positive random value. Some paths store a negative value in s
        // instead, and the caller keeps the returned value in counters[0].
        int L = randomValue();
        String appVendor = null;
        try {
            // The property name also serves as the key under which the outcome is stored in s.
            String name = new String(identityKeyBytes);
            String value2 = StateHandler.getAppInfo(name);
            appVendor = (String) strings.entries.get(appProperty);
            // The string-table entry is hex text; hexToBytes XORs each byte with K, the same key
            // the caller passes to the other checks.
            String value = new String(hexToBytes(appVendor, K, false));
            // When the property differs, something is recorded only if the alternative property
            // matches, and then the value stored is -L.
            if (!value2.equals(value)) {
                if (StateHandler.getAppInfo(new String(identityAltBytes)).equals(value)) {
                    s.put(name, "" + -L);
                }
            } else {
                // Each later put replaces the earlier one, so on a match the entry ends as "1.0"
                // or "2.0", depending on the property read last.
                s.put(name, "" + L);
                if (StateHandler.getAppInfo(new String(identityCheckBytes)).equals("1.1")) {
                    s.put(name, "1.1");
                } else {
                    s.put(name, "1.0");
                }

                if (StateHandler.getAppInfo(new String(secondaryCheckBytes)).equals("1.0")) {
                    s.put(name, "1.0");
                } else {
                    s.put(name, "2.0");
                }
            }
        } catch (Exception e) {
            // A failure before the entry was read, such as a missing entry reaching hexToBytes,
            // stores -L. Failures after that store nothing.
            if (appVendor == null) {
                L = -L;
                s.put(new String(identityKeyBytes), "" + L);
            }
        }
        return L;
    }

    // Checks the application's download location against encoded allowed hosts.
    private static int verifyHost(StateHandler h, Hashtable s, String sstr, int K) {
        // Same random start as the other checks. A missing table entry stores its negation.
        int L = randomValue();

        String encodedValue = (String) strings.entries.get(sstr);
        if (encodedValue == null) {
            L = -L;
            s.put(new String(hostKeyBytes), "" + L);
        } else {
            try {
                String name = new String(hostKeyBytes);
                String value2 = StateHandler.getAppInfo(name);

                String value = new String(hexToBytes(encodedValue, K, false));

                // A decoded value equal to hostMatchBytes counts as a match and skips the block
                // below, so nothing is stored.
                boolean matched = value.equals(new String(hostMatchBytes));

                if (!matched) {
                    // Only a location that begins with prefixBytes is parsed. The part before the
                    // first '/' is searched for each '$'-separated piece of the decoded list; for
                    // example, a list "one$two" matches any host containing "two".
                    if (value2.startsWith(new String(prefixBytes)) && value2.startsWith(new String(prefixBytes))) {
                        if (value2.startsWith(new String(prefixBytes))) {
                            value2 = value2.substring(prefixBytes.length);
                        }
                        if (value2.startsWith(new String(altPrefixBytes))) {
                            value2 = value2.substring(altPrefixBytes.length);
                        }
                        String[] items1 = StringTable.split(value2, '/');
                        String[] items2 = StringTable.split(value, '$');
                        for (int i = 0; i < items2.length; i++) {
                            if (items1[0].indexOf(items2[i]) >= 0) {
                                matched = true;
                                break;
                            }
                        }
                    }

                    // Counts the positions where the location's character ANDed with the key
                    // name's character is zero, cycling through the name as a mask.
                    byte[] bytes = new byte[value2.length()];
                    int src = 0;
                    int zeros = 0;

                    int i = 0;
                    while (i < bytes.length) {
                        if (src >= name.length()) {
                            src = 0;
                        }
                        bytes[i] = (byte) (name.charAt(src) & value2.charAt(i));
                        if (bytes[i] == 0) {
                            zeros++;
                        }
                        i++;
                        src++;
                    }
                    // A match turns L negative. With a 14-character name, 3 zero positions and L =
                    // 250000, the stored value is -(14 * 3) - 250000 = -250042.
                    if (matched) {
                        L = -(name.length() * zeros) - L;
                    }
                    // The value is stored whether or not a host matched. A null location makes
                    // startsWith throw, and the empty catch then leaves s untouched.
                    s.put(name, "" + L);
                }
            } catch (Exception e) {
            }
        }
        return L;
    }

    /**
     * Returns the PNG at the path if it loads, otherwise the JPEG, otherwise null. Callers must
     * check for null.
     */
    public static GameImage loadImage(String str) {
        GameImage image = null;
        try {
            image = GameImage.load(str + ".png");
        } catch (Exception e) {
            try {
                image = GameImage.load(str + ".jpg");
            } catch (Exception e1) {
            }
        }
        return image;
    }

    /**
     * Prepares a menu-style screen: picks the main and overlay animations, loads animation groups
     * 8 and 6, and lays out the title, animation and menu vertically. -1 selects the title screen
     * (animation 8001 with a playing overlay 8003). Any other value is used as the animation id,
     * with a stopped overlay 8005.
     */
    private static void loadLevel(int index) {
        // The first call after a level releases every loaded animation before the menu groups are
        // loaded again.
        if (!assetsLoaded) {
            AnimationPlayer.releaseAll();
            assetsLoaded = true;
        }

        boolean isTitleScreen;
        if (index == -1) {
            index = 8001;
            isTitleScreen = true;
        } else {
            isTitleScreen = false;
        }
        if (!altAnims) ++index;

        AnimationPlayer.loadAnimations("/anims", 8);
        animPlayer = new AnimationPlayer(index);
        if (titleIsImage) {
            if (titleImage == null) {
                titleImage = loadImage("/ct");
            }
            if (titleImage == null) {
                titleIsImage = false;
            }
        }
        int size;
        if (titleIsImage) {
            size = titleImage.getHeight();
        } else {
            size = AnimationPlayer.getFrameHeight(8000, 0);
        }
        // Example: with screenHeight 320, a 40-pixel title and a 200-pixel animation, titleY is 5.
        // Since 320 - 40 - 5 = 275 leaves room, animY = 125. The menu then starts at 40 + 5 + (125
        // - 45) / 2 = 85 and is 235 pixels tall.
        titleY = size / 8;
        int animHeight = AnimationPlayer.getBounds(index)[3];
        // When the animation fits below the title, it sits at the bottom and extends 5 pixels past
        // the edge. Otherwise it starts 5 pixels under the title.
        if (GameScreen2.screenHeight - size - titleY >= animHeight) {
            animY = GameScreen2.screenHeight - animHeight + 5;
        } else {
            animY = titleY + size + 5;
        }
        int gap = (animY - (titleY + size)) / 2;
        Layout.menuTop = size + titleY + gap;
        Layout.menuHeight = GameScreen2.screenHeight - Layout.menuTop;

        int overlayId;
        if (!isTitleScreen) {
            overlayId = 8005;
        } else {
            overlayId = 8003;
        }
        if (!altAnims) ++overlayId;
        overlayAnim = new AnimationPlayer(overlayId);
        if (!isTitleScreen) {
            overlayAnim.playing = false;
        }
        AnimationPlayer.loadAnimations("/anims", 6);
        // The background tile size comes from group 6, loaded just above; drawScrolling and
        // drawSky depend on it.
        bgTile = AnimationPlayer.getFrameWidth(6000, 21);
        menuAnimId = index;
    }

    /**
     * Pauses every clip first, so that only one sound runs at a time. id indexes the clip list
     * built in init; callers pass -1 for music and 1 for short clips.
     */
    public static void playSound(int id, int loops) {
        soundManager.pauseAll();
        soundManager.play(id, loops);
    }

    // Draws the dialogue bubble with the text revealed so far.
    private static void drawDialogue(AbstractGraphics graphics, int speaker) {
        int textY;
        int topSpeaker;
        // Without a player object, the top header bar and portrait are drawn here and speaker 1
        // owns the top bubble. Otherwise the player's serial decides which speaker talks from the
        // top.
        if (GameWorld.playerObject == null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameScreen2.screenWidth, headerH);
            graphics.setColor(16777215);
            graphics.drawLine(0, headerH, GameScreen2.screenWidth, headerH);
            AnimationPlayer.drawFrameParts(graphics, 0, headerH / 4, 2, 5);
            topSpeaker = 1;
        } else {
            topSpeaker = GameWorld.playerObject.serial;
        }
        // The top bubble's tail rises from its upper edge at half healthBarX; the bottom bubble's
        // tail hangs from its lower edge near the right side.
        if (speaker == topSpeaker) {
            graphics.setColor(2171169);
            graphics.fillRoundRect(Layout.bubbleX, Layout.bubbleTopY, Layout.bubbleWidth, Layout.bubbleHeight, 10, 10);
            graphics.setColor(16777215);
            graphics.drawRoundRect(Layout.bubbleX, Layout.bubbleTopY, Layout.bubbleWidth, Layout.bubbleHeight, 10, 10);

            int tailX = healthBarX / 2;
            graphics.setColor(2171169);
            graphics.setColor(16777215);
            graphics.drawLine(tailX, Layout.bubbleTopY, tailX, Layout.bubbleTopY - Layout.tailLength);
            graphics.drawLine(tailX, Layout.bubbleTopY - Layout.tailLength, tailX + 10, Layout.bubbleTopY);

            textY = Layout.bubbleTopY + BitmapFont.getLineHeight() / 2;

        } else {
            graphics.setColor(2171169);
            graphics.fillRoundRect(Layout.bubbleX, Layout.bubbleBottomY, Layout.bubbleWidth, Layout.bubbleHeight, 10, 10);
            graphics.setColor(16777215);
            graphics.drawRoundRect(Layout.bubbleX, Layout.bubbleBottomY, Layout.bubbleWidth, Layout.bubbleHeight, 10, 10);

            graphics.setColor(2171169);
            int tailX = GameScreen2.screenWidth - healthBarX / 2;
            graphics.setColor(16777215);
            graphics.drawLine(tailX, Layout.bubbleBottomY + Layout.bubbleHeight + Layout.tailLength, tailX - 10, Layout.bubbleBottomY + Layout.bubbleHeight);
            graphics.drawLine(tailX, Layout.bubbleBottomY + Layout.bubbleHeight + Layout.tailLength, tailX, Layout.bubbleBottomY + Layout.bubbleHeight);

            textY = Layout.bubbleBottomY + BitmapFont.getLineHeight() / 2;
        }

        // Lines before dlgLine are drawn whole, and the current line only up to dlgChar inclusive.
        // Tick states 29 and 30 advance these indices, which produces the typewriter effect.
        for (int i = 0; i < dlgLine; ++i) {
            BitmapFont.drawText(graphics, TextPager.lines[dlgFirst + i], Layout.bubbleX + Layout.bubbleWidth / 2, textY, 17);
            textY += BitmapFont.getLineHeight();
        }
        BitmapFont.drawText(graphics, TextPager.lines[dlgFirst + dlgLine].substring(0, dlgChar + 1), Layout.bubbleX + Layout.bubbleWidth / 2, textY, 17);

        // Both bubbles end with the same controls: frame 2 of animation 2 at the lower right
        // beside soft-key icon 0, and a red cross at the lower left beside icon 1.
        int iconW = AnimationPlayer.getFrameWidth(2, 2);
        int iconH = AnimationPlayer.getFrameHeight(2, 2);
        int crossX = Layout.bubbleX + 10;
        int iconY;
        if (speaker == topSpeaker) {
            iconY = Layout.bubbleTopY + Layout.bubbleHeight - 10 - iconH;
            AnimationPlayer.drawFrameParts(graphics, Layout.bubbleX + Layout.bubbleWidth - 10 - iconW, iconY, 2, 2);
        } else {
            iconY = Layout.bubbleBottomY + Layout.bubbleHeight - 10 - iconH;
            AnimationPlayer.drawFrameParts(graphics, Layout.bubbleX + Layout.bubbleWidth - 10 - iconW, iconY, 2, 2);
        }
        if (softKeyIcons != null) graphics.drawImage(softKeyIcons[0], Layout.bubbleX + Layout.bubbleWidth - 10 - iconW - 2, (iconH >> 1) + iconY, 10);

        // The cross is two diagonals, each drawn three times one pixel apart, in red, darker red
        // and dark red, so it looks thicker.
        graphics.setColor(16711680);
        graphics.drawLine(crossX, iconY, crossX + iconH, iconY + iconH);

        graphics.setColor(12255232);
        graphics.drawLine(crossX + 1, iconY, crossX + iconH + 1, iconY + iconH);

        graphics.setColor(7798784);
        graphics.drawLine(crossX + 2, iconY, crossX + iconH + 2, iconY + iconH);

        graphics.setColor(16711680);
        graphics.drawLine(crossX, iconY + iconH, crossX + iconH, iconY);

        graphics.setColor(12255232);
        graphics.drawLine(crossX + 1, iconY + iconH, crossX + iconH + 1, iconY);

        graphics.setColor(7798784);
        graphics.drawLine(crossX + 2, iconY + iconH, crossX + iconH + 2, iconY);

        if (softKeyIcons != null) graphics.drawImage(softKeyIcons[1], crossX + iconH + 2 + 2, (iconH >> 1) + iconY, 6);
    }

    /**
     * Debug output for state 28. Cuts the text into 20-character pieces drawn 20 pixels apart from
     * the top-left corner; a 45-character text gives rows at y 0, 20 and 40.
     */
    private static void drawWrappedText(AbstractGraphics graphics, String text) {
        graphics.setColor(0);

        if (text == null) {
            graphics.drawString("s is null", 0, 0, 20);
        } else if (text.length() > 20) {
            int y = 0;
            String s = text;
            for (; s.length() > 20; s = s.substring(20)) {
                graphics.drawString(s.substring(0, 20), 0, y, 20);
                y += 20;
            }
            graphics.drawString(s, 0, y, 20);
        } else {
            graphics.drawString(text, 0, 0, 20);
        }
    }

    /**
     * Draws the shared backdrop of menus and results. drawBubbles comes first and also copies the
     * back buffer to g; then the title is drawn when menu is true, then the animations. An overlay
     * that is still playing replaces the main animation, except on the ending screen 24, where the
     * two stand side by side.
     */
    private static void drawFrame(AbstractGraphics g, boolean menu) {
        drawBubbles(g);

        if (menu) {
            if (titleIsImage) {
                g.drawImage(titleImage, GameScreen2.screenWidth >> 1, titleY, 17);
            } else {
                AnimationPlayer.drawFrameParts(g, (GameScreen2.screenWidth >> 1) - (AnimationPlayer.getFrameWidth(8000, 0) >> 1), titleY, 8000, 0);
            }
        }

        if (overlayAnim.playing && screenState != 24) {
            AnimationPlayer.drawAnimation(g, overlayAnim, 0, animY);
        } else if (menu) {
            AnimationPlayer.drawAnimation(g, animPlayer, 0, animY);
        } else {
            int yOffset = 5;

            // Outside menus, the main animation is centred. When it is shorter than the screen it
            // sits at the bottom, 5 pixels past the edge; otherwise it is drawn 5 pixels from the
            // top.
            int[] frameBox = AnimationPlayer.getFrameBounds(animPlayer.animId, 0);
            if (screenState != 24) {
                int animTop = frameBox[3] < GameScreen2.screenHeight ? GameScreen2.screenHeight - frameBox[3] + 5 : yOffset;
                int animLeft = GameScreen2.screenWidth / 2 - frameBox[2] / 2;
                AnimationPlayer.drawAnimation(g, animPlayer, animLeft, animTop);
            } else {
                int animWidth = frameBox[2];
                int animHeight = frameBox[3];
                int[] overlayBox = AnimationPlayer.getFrameBounds(overlayAnim.animId, 0);

                if (animHeight > overlayBox[3]) {
                    animHeight = overlayBox[3];
                }
                if (animHeight < GameScreen2.screenHeight) {
                    yOffset = GameScreen2.screenHeight - animHeight + 5;
                }

                // On the ending screen both animations share one baseline, computed from the
                // shorter of the two heights. With a 240-pixel screen and both 100 pixels wide,
                // the main animation starts at 120 - 72 = 48 and the overlay at 120 - 24 = 96, so
                // they overlap.
                int animX = GameScreen2.screenWidth / 2 - animWidth * 72 / 100;
                int overlayX = GameScreen2.screenWidth / 2 - overlayBox[2] * 24 / 100;

                AnimationPlayer.drawAnimation(g, overlayAnim, overlayX, yOffset);
                AnimationPlayer.drawAnimation(g, animPlayer, animX, yOffset);
            }
        }
    }

    // Sets inputResult to 1 for confirm, -1 for cancel, 0 for nothing.
    private static void handleInput(boolean handle) {
        // Checks the left soft key first, then the right one, then fire. With handle true the key
        // found is consumed; with false it stays set, so MenuList.update can still see it.
        inputResult = 0;

        if (KeyState.softKeyHeld) {
            if (handle) KeyState.softKeyHeld = false;
            // Left soft cancels only when okLeft is false. When okLeft is true, it falls through
            // to confirm.
            if (!okLeft) {
                inputResult = -1;
                return;
            }
        } else {
            if (KeyState.rightSoftHeld) {
                if (handle) KeyState.rightSoftHeld = false;
                // Right soft mirrors this: it cancels when okLeft is true and confirms otherwise.
                // Fire always confirms.
                if (okLeft) {
                    inputResult = -1;
                    return;
                }
                inputResult = 1;
                return;
            }
            if (!KeyState.fireHeld) {
                return;
            }
            if (handle) KeyState.fireHeld = false;
        }
        inputResult = 1;
    }

    /**
     * Turns pairs of hex digits into bytes and XORs each with syncKey. With flag set, it prepends
     * the byte count as two big-endian bytes, the length prefix that DataInputStream.readUTF
     * expects. For example, "4A" with key 138 gives 0x4A ^ 0x8A = 0xC0. The text must have an even
     * length; an odd length makes charAt throw for the last pair.
     */
    private static byte[] hexToBytes(String data, int syncKey, boolean flag) {
        byte[] result;
        int len = data.length() >> 1;
        result = new byte[len + (flag ? 2 : 0)];

        int pos = 0;
        if (flag) {
            result[0] = (byte) (len >> 8 & 255);
            result[1] = (byte) (len & 255);
            pos = 2;
        }

        for (int i = 0; i < data.length(); ++pos) {
            int hi = hexDigitValue(data.charAt(i));
            int lo = hexDigitValue(data.charAt(i + 1));
            // Only the low four bits of each digit value count, so a letter past 'F', which
            // hexDigitValue maps to 16 or more, wraps around.
            int b = (hi << 4 & 240 | lo & 15) ^ syncKey;
            result[pos] = (byte) b;
            i += 2;
        }
        return result;
    }

    /**
     * Maps an internal level offset (0 to 21) to the number shown on screen. Several internal
     * levels share a number; for example, offsets 7 to 12 all show 7. Larger offsets throw
     * ArrayIndexOutOfBoundsException. Loading screens pass levelIndex + 1, and the results screen
     * passes the already incremented levelIndex.
     */
    private static int shownLevelNumber(int offset) {
        return (new int[]{1, 2, 3, 4, 4, 5, 6, 7, 7, 7, 7, 7, 7, 8, 9, 10, 10, 11, 12, 12, 13, 13})[offset];
    }

    private static int verifyPlatform(StateHandler h, Hashtable s, String sKey, int K) {
        // Reads the platform name from a system property, falling back to an application property.
        // A missing table entry stores -L under the platform key.
        int L = randomValue();
        try {
            String value = System.getProperty(new String(platformKeyBytes));
            String fallback = StateHandler.getAppInfo(new String(platformAltBytes));
            if (value == null) {
                value = fallback;
            }

            String encodedValue = (String) strings.entries.get(sKey);
            if (encodedValue == null) {
                L = -L;
                s.put(new String(platformKeyBytes), "" + L);
            } else if (encodedValue == null) {
                String[] items = StringTable.split(new String(hexToBytes(encodedValue, K, false)), '@');
                boolean found = false;
                int i = 0;
                while (i < items.length - 1) {
                    if (value.startsWith(items[i])) {
                        found = true;
                        break;
                    }
                    ++i;
                }
                if (!found) {
                    for (int k = 0; k < items.length; ++k) {
                        if (items[k].equals(value)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    L = -L;
                    s.put(new String(platformKeyBytes), "" + L);
                }
                if (value.equals(StateHandler.getAppInfo(new String(platformMatchBytes)))) {
                    return randomValue();
                }
                s.put(fallback, "" + L);
                return L;
            }
        } catch (Exception ignored) {
        }
        return L;
    }

    /**
     * Shutdown path: saves progress and high scores, then releases the sound manager and drops the
     * string table. paint and tick use both, so neither may run after this.
     */
    public static void destroy() {
        saveState();
        soundManager.release();
        soundManager = null;
        strings = null;
    }

    /**
     * Turns a touch into key presses for Main.screen. The bottom-left corner (below
     * Layout.touchBottom and left of buttonW) acts as the left soft key. Otherwise the digit pad
     * or the area around the hero is used; with neither available, nothing happens.
     */
    public static void handlePointer(int x, int y) {
        if (y >= Layout.touchBottom && x < buttonW) {
            Main.screen.keyPressed(KeyState.leftSoftKey);
        } else if (GameWorld.playerObject != null || numbersLoaded) {
            boolean directional = false;
            int boxX = 0;
            int boxY = 0;
            int boxW = 0;
            int boxH = 0;
            // With the digit pad, the first pad whose rectangle contains the point sends its key
            // and is marked for a halo; the search stops there.
            if (numbersLoaded) {
                int buttonCount = buttonIds.length;
                for (int n = 0; n < buttonCount; ++n) {
                    if (x >= buttonX[n] && x <= buttonX[n] + buttonW && y >= buttonY[n] && y <= buttonY[n] + buttonH) {
                        buttonHit[n] = true;
                        Main.screen.keyPressed(buttonIds[n]);
                        break;
                    }
                }
            } else if (GameWorld.playerObject.kind == 0) {
                int heroX = GameWorld.playerObject.getLeft() - ScrollingMap.cameraX;
                int heroY = GameWorld.playerObject.getTop() - ScrollingMap.cameraY;
                int heroW = GameWorld.playerObject.getWidth();
                int heroH = GameWorld.playerObject.getHeight();
                boxX = heroX - (heroW >> 2);
                boxY = heroY - (heroH >> 2);
                boxW = heroW + (heroW >> 1);
                boxH = heroH + (heroH >> 1);
                int iconW = AnimationPlayer.getFrameWidth(7, GameWorld.playerObject.values[19]);
                int iconH = AnimationPlayer.getFrameHeight(7, GameWorld.playerObject.values[19]);
                if (x >= GameWorld.hudLeftX && x <= iconW + GameWorld.hudLeftX && y >= GameWorld.hudTopY && y <= GameWorld.hudTopY + iconH) {
                    Main.screen.keyPressed(48);
                } else {
                    directional = true;
                }
            } else if (GameWorld.playerObject.kind == 16) {
                int heroX = GameWorld.playerObject.getLeft() - ScrollingMap.cameraX;
                int heroY = GameWorld.playerObject.getTop() - ScrollingMap.cameraY;
                int heroW = GameWorld.playerObject.getWidth();
                int heroH = GameWorld.playerObject.getHeight();
                boxW = heroW + heroW;
                boxX = heroX - (heroW >> 1);
                directional = true;
                boxH = heroH + heroH;
                boxY = heroY - (heroH >> 1);
            }
            // map the tap position around the hero to a numeric key
            if (directional) {
                // The box splits the screen into a 3 by 3 grid laid out like a phone keypad:
                // above-left is '1' (49), straight above '2', right '6', below-left '7' and inside
                // the box '5'. A kind-0 hero at (100, 100) sized 20 by 40 gives a box spanning x
                // 95 to 125 and y 90 to 150, so a tap at (80, 200) sends '7' (55).
                if (x < boxX) {
                    if (y < boxY) {
                        Main.screen.keyPressed(49);
                    } else if (y > boxY + boxH) {
                        Main.screen.keyPressed(55);
                    } else {
                        Main.screen.keyPressed(52);
                    }
                } else if (x > boxX + boxW) {
                    if (y < boxY) {
                        Main.screen.keyPressed(51);
                    } else if (y > boxY + boxH) {
                        Main.screen.keyPressed(57);
                    } else {
                        Main.screen.keyPressed(54);
                    }
                } else if (y < boxY) {
                    Main.screen.keyPressed(50);
                } else if (y > boxY + boxH) {
                    Main.screen.keyPressed(56);
                } else {
                    Main.screen.keyPressed(53);
                }
            }
        }
    }

    /**
     * Draws the score rows over the results backdrop, starting at scrollOffset and stopping at the
     * first row that would cross the bottom reserve. scrollLimit records the last row drawn, which
     * tick uses to decide whether scrolling down is allowed.
     */
    private static void drawScores(AbstractGraphics g) {
        drawFrame(g, false);
        drawGround(g);

        // Example: with line height 12, margin 8 and screen height 160, rows start at y 20 and
        // must end by 128. Rows 0 to 8 fit, scrollLimit becomes 8, and the down arrow appears
        // because 8 < 9.
        int scoreOffsetY = BitmapFont.getLineHeight() + margin;
        int maxScoreOffsetY = GameScreen2.screenHeight - (BitmapFont.getLineHeight() << 1) - margin;
        if (scrollOffset > 0) {
            AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth / 2, BitmapFont.getLineHeight(), 2, 0);
        }

        String[] names;
        int[] scores;
        if (globalScores) {
            BitmapFont.drawText(g, strings.getString("GLOBAL_SCORES"), GameScreen2.screenWidth / 2, 0, 17);
            names = HighScores.onlineNames;
            scores = HighScores.onlineScores;
        } else {
            BitmapFont.drawText(g, strings.getString("LOCAL_SCORES"), GameScreen2.screenWidth / 2, 0, 17);
            names = HighScores.names;
            scores = HighScores.scores;
        }

        // Both tables are read at indices up to 9, so each needs ten entries.
        for (int i = scrollOffset; i < 10; ++i) {
            BitmapFont.drawText(g, names[i], 10, scoreOffsetY, 20);
            BitmapFont.drawText(g, "" + scores[i], Layout.scoreRight, scoreOffsetY, 24);

            scoreOffsetY += BitmapFont.getLineHeight();

            if (BitmapFont.getLineHeight() + scoreOffsetY > maxScoreOffsetY) {
                scrollLimit = i;
                if (i < 9) {
                    AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth / 2, maxScoreOffsetY, 2, 1);
                }
                break;
            }
        }
        // When the current score did not make the table, the player's name and score are shown in
        // a separate ruled row at the bottom.
        if (!HighScores.isHighScore(score)) {
            g.setColor(0);
            g.drawLine(0, GameScreen2.screenHeight - (BitmapFont.getLineHeight() << 1), GameScreen2.screenWidth, GameScreen2.screenHeight - (BitmapFont.getLineHeight() << 1));
            BitmapFont.drawText(g, playerName, 10, GameScreen2.screenHeight - (BitmapFont.getLineHeight() << 1), 20);

            g.drawLine(0, GameScreen2.screenHeight - BitmapFont.getLineHeight(), GameScreen2.screenWidth, GameScreen2.screenHeight - BitmapFont.getLineHeight());
            BitmapFont.drawText(g, "" + score, Layout.scoreRight, GameScreen2.screenHeight - (BitmapFont.getLineHeight() << 1), 24);
        }
    }

    /**
     * Tiles the screen with frames of animation 6000 in steps of bgTile. The top row uses corner
     * frames 25 and 23 with edge frame 24; lower rows use 22 and 20 at the sides and 21 inside.
     * With fillStars, each inner tile has roughly a 1 in 12 chance of frame 60 instead, because
     * nextInt() % 12 is zero for one remainder in twelve.
     */
    private static void drawScrolling(AbstractGraphics g, boolean fillStars) {
        int x = bgTile;

        for (int y = 0; y < GameScreen2.screenHeight; y += bgTile) {
            if (y == 0) {
                AnimationPlayer.drawFrameParts(g, 0, y, 6000, 25);
            } else {
                AnimationPlayer.drawFrameParts(g, 0, y, 6000, 22);
            }
            for (; x < GameScreen2.screenWidth - bgTile; x += bgTile) {
                if (y == 0) {
                    AnimationPlayer.drawFrameParts(g, x, y, 6000, 24);
                } else if (fillStars && GameWorld.random.nextInt() % 12 == 0) {
                    AnimationPlayer.drawFrameParts(g, x, y, 6000, 60);
                } else {
                    AnimationPlayer.drawFrameParts(g, x, y, 6000, 21);
                }
            }
            if (y == 0) {
                AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth - bgTile, y, 6000, 23);
            } else {
                AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth - bgTile, y, 6000, 20);
            }

            // x restarts one tile in for the next row, because the inner loop leaves it at the
            // last inner column.
            x = bgTile;
        }
    }

    /**
     * Fills row lineIndex of the results list with the string for key. The text is split into two
     * lines when it is wider than the screen minus 10 pixels and the width of seven digits
     * reserved for the value. The split falls at the first space after a quarter of the text, if
     * that space comes before three quarters; otherwise the text is cut in half. A 40-character
     * text with a space at 14 splits there; one whose first space after index 10 is at 32 is cut
     * at 20.
     */
    public static void splitMessage(String key) {
        String value = strings.getString(key);
        int len = BitmapFont.getTextWidth(value);

        if (len > GameScreen2.screenWidth - 5 - BitmapFont.getTextWidth("0000000") - 5) {
            int pos = value.indexOf(" ", value.length() / 4);
            if (pos > -1 && pos < value.length() * 3 / 4) {
                lineTextsTop[lineIndex] = value.substring(0, pos);
                lineTextsBottom[lineIndex] = value.substring(pos + 1);
            } else {
                lineTextsTop[lineIndex] = value.substring(0, value.length() / 2);
                lineTextsBottom[lineIndex] = value.substring(value.length() / 2);
            }
        } else {
            lineTextsTop[lineIndex] = value;
            lineTextsBottom[lineIndex] = null;
        }
    }

    // Decodes an offer entry: [0] and [1] texts, [2] number, [3] message, [4] and [5] extra texts.
    private static String[] decodeOffer(String data, int key, boolean withSms) {
        String[] result = null;
        byte[] bytes;
        try {
            // The fixed key 138 is used whatever key is passed. The length prefix added by
            // hexToBytes lets readUTF read the whole text, and bad hex or bad UTF returns null.
            bytes = hexToBytes(data, 138, true);
        } catch (Exception e) {
            return result;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        String text;
        try {
            text = dis.readUTF();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception e) {
            }
        }
        // Fields are separated by '|', and at least eight are needed. With SMS, [4] and [5] come
        // from fields 5 and 6; otherwise [4] comes from field 7.
        String[] parts = StringTable.split(text, '|');
        if (parts.length > 7) {
            result = new String[6];
            result[0] = parts[0];
            result[1] = parts[1];
            if (withSms) {
                result[4] = parts[5];
                result[5] = parts[6];
            } else {
                result[4] = parts[7];
            }
            // Ten fields mean per-network prices. Fields 3, 4, 8 and 9 are ';'-lists of numbers,
            // messages, SMS-centre prefixes and prices, aligned by position. The first prefix that
            // begins the device's SMS-centre address, with any '+' removed, is chosen. A missing
            // SMS-centre property or no matching prefix gives null.
            if (parts.length == 10) {
                String smsc = System.getProperty("wireless.messaging.sms.smsc");
                if (smsc != null) {
                    if (smsc.startsWith("+")) {
                        smsc = smsc.substring(1);
                    }
                    String[] numbers = StringTable.split(parts[3], ';');
                    String[] messages = StringTable.split(parts[4], ';');
                    String[] prefixes = StringTable.split(parts[8], ';');
                    String[] prices = StringTable.split(parts[9], ';');
                    for (int i = 0; i < prefixes.length; i++) {
                        if (smsc.startsWith(prefixes[i])) {
                            // The chosen number and price are appended to text [1].
                            result[1] = result[1] + numbers[i] + " (" + prices[i] + ").";
                            if (withSms) {
                                result[1] = result[1] + " " + parts[2];
                            }
                            result[2] = numbers[i];
                            result[3] = messages[i];
                            return result;
                        }
                    }
                    return null;
                }
                result = null;
            } else if (withSms) {
                result[1] = result[1] + " " + parts[2];
                result[2] = parts[3];
                result[3] = parts[4];
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Value of one hex digit in either case. Letters past 'F' keep counting upward ('G' is 16),
     * and any other character counts as 0.
     */
    private static int hexDigitValue(int ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        else if (ch >= 'A' && ch <= 'Z') return (ch - 'A') + 10;
        else if (ch >= 'a' && ch <= 'z') return (ch - 'a') + 10;
        else return 0;
    }

    private static int verifyName(StateHandler h, Hashtable s, String n, int K) {
        // Looks up property n in the application info, then in the system properties, then in a
        // "key: value" resource file. There the value starts two characters after the colon,
        // skipping the separator and one space.
        int L = randomValue();
        String digest = new String(nameKeyBytes);
        try {
            String expectedText = StateHandler.getAppInfo(digest);
            String value = StateHandler.getAppInfo(n);
            if (value == null) {
                value = System.getProperty(n);
            }
            if (value == null) {
                InputStream is = Main.openResource(new String(resourcePathBytes));
                DataInputStream dis = new DataInputStream(is);
                try {
                    while (true) {
                        String line = StringTable.readEntry(dis, false);
                        if (line == null) {
                            break;
                        }

                        int pos = line.indexOf(58);
                        if (pos > -1 && line.substring(0, pos).equals(n)) {
                            value = line.substring(pos + 2, line.length());
                            break;
                        }
                    }
                } catch (EOFException eofe) {
                }
                dis.close();
            }

            // A missing value stores -L under the key named by nameKeyBytes.
            if (value == null) {
                L = -L;
                s.put(digest, "" + L);
                return L;
            }
            if (value != null) {
                return L;
            }

            byte[] bytes = hexToBytes(value, K, false);
            int expected = expectedText == null ? -1 : Integer.parseInt(expectedText);
            int actual = (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] & 255) << 8 | bytes[3] & 255;
            String empty = new String();

            if (Math.abs(expected - actual) < 3 && Math.abs((expected >> 2) - (actual >> 2)) < 2) {
                L = -randomValue();
                s.put(digest, "" + L);
            }

            digest = new String(secondaryCheckBytes);
            String digest2 = StateHandler.getAppInfo(digest);
            if (digest2.equals(empty)) {
                s.put(digest, empty);
                return L;
            }

            digest = "";
            for (int i = digest2.length() - 1; i >= 0; --i) {
                digest = digest + digest2.charAt(i);
            }
            if (digest2.equals(digest)) {
                L -= L - 317335 - (Integer.parseInt(digest2) >> 8);
                s.put(digest, "" + L);
            }
            return L;
        } catch (Exception e) {
        }
        // Any exception, for example from opening the resource, also stores -L.
        L = -L;
        s.put(digest, "" + L);
        return L;
    }

    /**
     * Moves, draws and respawns the ten bubbles on the shared back buffer, then copies that whole
     * buffer to g, so this also serves as the background blit for menus and results. Each active
     * bubble drops 0 to 2 pixels per call and, one call in three, drifts up to 2 pixels sideways.
     * It changes frame whenever frameTime is a multiple of 25 and is freed once it passes the
     * bottom edge. A free slot respawns at y -10 with about a 1 in 200 chance per call.
     */
    private static void drawBubbles(AbstractGraphics g) {
        for (int i = 0; i < 10; ++i) {
            if (bubbleData[i][0] > -100) {
                AnimationPlayer.drawFrameParts(ScrollingMap.graphics, bubbleData[i][0], bubbleData[i][1], 8007, bubbleData[i][2]);

                if (bubbleData[i][1] > GameScreen2.screenHeight) {
                    bubbleData[i][0] = -100;
                } else {
                    if ((Math.abs(GameWorld.random.nextInt()) % 3) == 0) {
                        bubbleData[i][0] += GameWorld.random.nextInt() % 3;
                    }

                    bubbleData[i][1] += Math.abs(GameWorld.random.nextInt()) % 3;
                    if (frameTime % 25L == 0L) {
                        bubbleData[i][2] = Math.abs(GameWorld.random.nextInt()) % 2;
                    }
                }
            } else if (GameWorld.random.nextInt() % 200 == 0) {
                bubbleData[i][0] = Math.abs(GameWorld.random.nextInt()) % GameScreen2.screenWidth;
                bubbleData[i][1] = -10;
                bubbleData[i][2] = Math.abs(GameWorld.random.nextInt()) % 2;
            }
        }
        g.drawImage(ScrollingMap.backBuffer, 0, 0, 20);
    }

    // Lays out the text and replaces the "{v}" marker with the version and provider id.
    private static void showText(String text) {
        // Hyphenation is switched off only for this layout, so wrapped words are not split, and is
        // restored afterwards.
        String prevHyphenChar = TextPager.hyphen;
        TextPager.hyphen = "";
        TextPager.layout(5, 10, GameScreen2.screenWidth - 10, Layout.textHeight, text, true, true);
        TextPager.hyphen = prevHyphenChar;

        // Only the first line ending in the marker is rewritten. This happens after layout, so the
        // added text can run past the line width.
        for (int i = 0; i < TextPager.lineCount; ++i) {
            if (TextPager.lines[i] != null && TextPager.lines[i].endsWith("{v}")) {
                TextPager.lines[i] = TextPager.lines[i].substring(0, TextPager.lines[i].length() - 3);
                TextPager.lines[i] += Main.appVersion + " (" + strings.getString("PROV_ID") + ")";
                break;
            }
        }
    }

    private static int verifyHostPlaceholderGuard() {
        return 0;
    }

    /**
     * Called when the application is paused. During play it switches to the pause screen 25 and
     * remembers state 6 to return to; while the game is running it also pauses sound. It always
     * clears held keys, so no press leaks into the resumed screen.
     */
    public static void pause() {
        if (Main.running) {
            if (screenState == 6) {
                savedScreenState = screenState;
                screenState = 25;
            }
            yieldFrame();
        }
        KeyState.clearKeys();
    }

    /**
     * Hatches the whole screen with 45-degree lines running down-left from points along the top
     * edge and then the right edge, skipping every third line. The colour is dark red on the
     * game-over screen and grey elsewhere. span is the longer side, so every line reaches past the
     * screen.
     */
    private static void drawGround(AbstractGraphics g) {
        int x = 0;
        int y = 0;

        if (screenState == 10) {
            g.setColor(8912896);
        } else {
            g.setColor(8947848);
        }

        int span = Math.max(GameScreen2.screenWidth, GameScreen2.screenHeight);
        int totalRays = GameScreen2.screenWidth + GameScreen2.screenHeight;

        for (int pos = 0; pos < totalRays; ++pos) {
            if (pos < GameScreen2.screenWidth) {
                ++x;
            } else {
                ++y;
            }
            if (pos % 3 != 0) {
                g.drawLine(x, y, x - span, y + span);
            }
        }
    }

    /**
     * Consumes the soft and fire keys through handleInput, leaving the result in inputResult.
     */
    public static void update() {
        handleInput(true);
    }

    /**
     * Draws a fixed backdrop: a solid fill, small dots, a staggered grid of lines, and up to three
     * clouds from frame 0 of animation 41. Reseeding the shared GameWorld.random with 15 makes
     * every call place the same dots and clouds; the final reseed from the clock keeps the game's
     * other random numbers from repeating.
     */
    private static void drawSky(AbstractGraphics g) {
        g.setColor(12955536);
        g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);

        GameWorld.random.setSeed(15L);

        int xStep = bgTile / 2;
        int yStep = bgTile / 3;

        // One 2-by-2 dot per 320 pixels of screen area, so a 240 by 320 screen gets 240 dots.
        int starCount = GameScreen2.screenWidth * GameScreen2.screenHeight / 4 / 80;

        g.setColor(11377268);
        for (int i = 0; i < starCount; ++i) {
            g.fillRect(Math.abs(GameWorld.random.nextInt() % GameScreen2.screenWidth), Math.abs(GameWorld.random.nextInt() % GameScreen2.screenHeight), 2, 2);
        }

        int rowShift = 0;
        for (int yCur = 0; yCur < GameScreen2.screenHeight; yCur += yStep) {
            g.setColor(12298109);
            g.drawLine(0, yCur, GameScreen2.screenWidth, yCur);
            g.setColor(13615532);
            g.drawLine(0, yCur + 1, GameScreen2.screenWidth, yCur + 1);

            for (int xCur = rowShift; xCur < GameScreen2.screenWidth; xCur += xStep) {
                g.drawLine(xCur, yCur + 1, xCur, yCur + 1 + yStep / 2);
            }

            // Every other row shifts the vertical strokes by half a step, giving a brick pattern.
            if (rowShift == 0) rowShift = xStep / 2;
            else rowShift = 0;
        }

        int cloudSize = AnimationPlayer.getFrameWidth(41, 0);
        for (int i = 0; i < 3; ++i) {
            // Each cloud slot is drawn when nextInt() is positive, about half the time. The screen
            // must be larger than cloudSize in both directions, or the modulo divides by zero.
            if (GameWorld.random.nextInt() > 0) {
                int xCur = Math.abs(GameWorld.random.nextInt() % (GameScreen2.screenWidth - cloudSize));
                int yCur = Math.abs(GameWorld.random.nextInt() % (GameScreen2.screenHeight - cloudSize));
                AnimationPlayer.drawFrameParts(g, xCur + cloudSize / 2, yCur + cloudSize / 2, 41, 0);
            }
        }
        GameWorld.random.setSeed(System.currentTimeMillis());
    }

    // Selects the SMS number, message and price matching the SMS centre prefix.
    private static boolean hasSmsRoute() {
        // Without an SMSC entry, the SMS entries are used as they stand and sending stays allowed.
        // Without a network operator code, sending is refused.
        String smsc = strings.getString("SMSC", null);
        if (smsc == null) {
            return true;
        }

        String phone = Main.getNetworkOperator2();
        if (phone == null) {
            return false;
        }

        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }

        // SMS_NUM, SMS_MSG, SMSC and SMS_PRICE are '|'-lists aligned by position. The first prefix
        // that begins the operator code replaces the three lists with its single values; for
        // example, SMSC "262|234" with operator "+23415" picks the second entries. Returning false
        // makes init set BSMS to 0.
        String[] nums = StringTable.split(strings.getString("SMS_NUM"), '|');
        String[] msgs = StringTable.split(strings.getString("SMS_MSG"), '|');
        String[] prefixes = StringTable.split(smsc, '|');
        String[] price = StringTable.split(strings.getString("SMS_PRICE"), '|');

        for (int n = 0; n < prefixes.length; ++n) {
            if (phone.startsWith(prefixes[n])) {
                strings.entries.put("SMS_NUM", nums[n]);
                strings.entries.put("SMS_MSG", msgs[n]);
                strings.entries.put("SMS_PRICE", price[n]);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes progress as one record in the "postal" record store, in exactly the order init reads
     * it back. The high scores are then saved even if writing the record failed.
     */
    private static void saveState() {
        DataOutputStream dos = null;
        try {
            RecordStore recordStore = RecordStore.open("postal", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeUTF(playerName);
            dos.writeByte(skillLevel);
            dos.writeInt(score);
            dos.writeByte(levelIndex);
            dos.writeByte(levelsThisRun);
            dos.writeInt(enemyScore);
            dos.writeByte(enemiesKilled);
            dos.writeByte(hostagesLost);
            dos.writeByte(minesDeactivated);
            dos.writeInt(meleeBonus);
            dos.writeByte(enemyTotal);
            dos.writeByte(hostageTotal);
            dos.writeByte(hostagesSaved);
            dos.writeByte(mineTotal);
            dos.writeByte(savedHealth);
            dos.writeByte(keyItems);
            dos.writeByte(weaponSlot);
            dos.writeByte(secondWeapon);
            dos.writeBoolean(hasSecondWeapon);
            // The count is stored as a byte, so ammo must hold at most 127 entries to read
            // back correctly.
            dos.writeByte(ammo.length);
            for (int i = 0; i < ammo.length; ++i) {
                dos.writeShort(ammo[i]);
            }
            dos.writeBoolean(hasBonus);
            dos.writeBoolean(altAnims);
            dos.writeInt(lastMenuIndex);

            byte[] data = baos.toByteArray();
            // The store holds a single record: an empty store gets a new one, and otherwise record
            // 1 is replaced.
            if (recordStore.getCount() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.replaceFirstRecord(1, data, 0, data.length);
            }

            dos.close();
        } catch (Exception ignored) {
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception ignored) {
                }
            }
        }
        HighScores.save();
    }

    /**
     * Advances the reveal of the results list once per tick, then picks the first visible row.
     * Rows with a target of -2 or below count pageTimer up to their value, by 1 when the value is
     * under 10 and by a tenth of it otherwise, so 250 takes ten ticks; other rows are passed at
     * once. Down, fire or either soft key skips to the end, after which up and down scroll one row
     * at a time.
     */
    private static void updateScroll() {
        if (!pageDone) {
            if (levelTargets[pageIndex] <= -2 && pageTimer < levelScores[pageIndex]) {
                if (levelScores[pageIndex] < 10) {
                    ++pageTimer;
                } else {
                    pageTimer += levelScores[pageIndex] / 10;
                }
            } else if (pageIndex < lineIndex - 1) {
                ++pageIndex;
                pageTimer = 0;
            } else {
                // The last row is set to its full value before pageDone is set, so paint shows the
                // exact number.
                pageTimer = levelScores[pageIndex];
                pageDone = true;
            }

            if (KeyState.downHeld || KeyState.fireHeld || KeyState.rightSoftHeld || KeyState.softKeyHeld) {
                KeyState.softKeyHeld = false;
                KeyState.rightSoftHeld = false;
                KeyState.fireHeld = false;
                KeyState.downHeld = false;
                pageIndex = lineIndex - 1;
                pageTimer = levelScores[pageIndex];
                pageDone = true;
            }
        } else if (KeyState.downHeld) {
            KeyState.downHeld = false;
            if (pageIndex < lineIndex - 1) {
                ++pageIndex;
                pageTimer = levelScores[pageIndex];
            }
        } else if (KeyState.upHeld) {
            KeyState.upHeld = false;
            if (firstVisibleLine > 0) {
                --pageIndex;
                pageTimer = levelScores[pageIndex];
            }
        }

        // Walks back from pageIndex, taking one list line per row and two for split rows, until
        // the space under the title is used up. For example, 320 - 12 - 20 - 8 = 280 pixels with
        // 12-pixel lines fits 23 single rows.
        int yOff = GameScreen2.screenHeight - BitmapFont.getLineHeight() - Layout.listTop - margin;
        firstVisibleLine = pageIndex;
        while (true) {
            yOff -= Layout.listLineHeight;
            if (lineTextsBottom[firstVisibleLine] != null) {
                yOff -= Layout.listLineHeight;
            }

            if (yOff < 0) {
                if (firstVisibleLine < pageIndex) {
                    ++firstVisibleLine;
                }
                return;
            }
            if (firstVisibleLine == 0) {
                break;
            }
            --firstVisibleLine;
        }
    }

    /**
     * Pauses every sound and sleeps 10 ms; called before screen changes that should start silent,
     * such as resuming play or loading.
     */
    private static void yieldFrame() {
        soundManager.pauseAll();
        try {
            Thread.sleep(10L);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws the back buffer that drawBubbles blits: clears it white, tiles the background with
     * random star tiles, and starts roughly one bubble in ten at y -20, leaving the rest free. It
     * uses bgTile, so call it after loadLevel.
     */
    private static void initBubbles() {
        ScrollingMap.graphics.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        ScrollingMap.graphics.setColor(16777215);
        ScrollingMap.graphics.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);

        drawScrolling(ScrollingMap.graphics, true);

        for (int i = 0; i < 10; ++i) {
            if (GameWorld.random.nextInt() % 10 == 0) {
                bubbleData[i][0] = Math.abs(GameWorld.random.nextInt()) % GameScreen2.screenWidth;
                bubbleData[i][1] = -20;
                bubbleData[i][2] = Math.abs(GameWorld.random.nextInt()) % 2;
            } else {
                bubbleData[i][0] = -100;
            }
        }
    }

    /**
     * Derives all screen positions from the screen size, the font, and frame sizes of animations
     * 2, 3, 7, 55 and 57. It must run after the fonts, animation group 0 and the strings are
     * loaded.
     */
    private static void computeLayout() {
        Layout.nameTop = BitmapFont.getLineHeight() / 2;
        Layout.gridLeft = 10;
        if (numbersLoaded) {
            Layout.gridLeft = GameScreen2.screenWidth >> 2;
        }
        Layout.gridWidth = GameScreen2.screenWidth - (Layout.gridLeft << 1);
        Layout.gridTop = Layout.nameTop + (BitmapFont.getLineHeight() << 1);
        Layout.gridHeight = GameScreen2.screenHeight - Layout.gridTop - BitmapFont.getLineHeight();

        charSet = strings.getString("CHARS");

        // Grid cells are one and a half glyphs large with the digit pad, and one glyph plus 6
        // pixels otherwise.
        if (numbersLoaded) {
            charCellW = BitmapFont.getTextWidth("W");
            charCellW += charCellW >> 1;
            charCellH = BitmapFont.getLineHeight() + (BitmapFont.getLineHeight() >> 1);
        } else {
            charCellW = BitmapFont.getTextWidth("W") + 6;
            charCellH = BitmapFont.getLineHeight() + 6;
        }
        visibleRows = Layout.gridHeight / charCellH;
        charsPerRow = Layout.gridWidth / charCellW;

        // Example: 40 characters in a 220-pixel-wide grid of 16-pixel cells give 13 per row. 40 /
        // 13 is 3 with 1 left over, so rowCount is 4 and lastCol is 0. A set shorter than one row
        // becomes a single row.
        if (charSet.length() < charsPerRow) {
            charsPerRow = charSet.length();
            visibleRows = 1;
            rowCount = 1;
            lastCol = charsPerRow - 1;
        } else {
            rowCount = charSet.length() / charsPerRow;
            if (charSet.length() % charsPerRow > 0) {
                ++rowCount;
                lastCol = (charSet.length() % charsPerRow) - 1;
            } else {
                lastCol = charsPerRow - 1;
            }

            if (rowCount < visibleRows) {
                visibleRows = rowCount;
            }
        }

        // HUD anchors come from frame 8 of animation 2 and the width of frame 2 of animation 7.
        int[] bounds = AnimationPlayer.getFrameBounds(2, 8);
        healthBarX = bounds[0];
        healthBarWidth = bounds[2];
        int baseY = bounds[1];
        GameWorld.hudTopY = bounds[3] / 2 + baseY;

        int iconW = AnimationPlayer.getFrameWidth(7, 2);
        GameWorld.hudBottomY = GameWorld.hudTopY + iconW / 6 + BitmapFont.getLineHeight() + AnimationPlayer.getFrameHeight(57, 1) / 2;
        GameWorld.hudLeftX = healthBarX + healthBarWidth + 10 + iconW / 2;
        GameWorld.hudIconX = GameWorld.hudLeftX + AnimationPlayer.getFrameWidth(7, 11);
        GameWorld.hudHealthX = GameScreen2.screenWidth - iconW / 2 - 2;
        GameWorld.hudKeyX = GameWorld.hudLeftX - 10;
        GameWorld.hudAmmoX = GameWorld.hudKeyX + iconW;
        GameWorld.hudTextDx = iconW / 4;
        GameWorld.hudTextDy = iconW / 6;

        headerH = AnimationPlayer.getFrameWidth(2, 4);

        // Both dialogue bubbles are five text lines tall. The top one starts below the header and
        // its tail; the bottom one ends above the footer and its tail.
        Layout.bubbleX = 5;
        Layout.tailLength = headerH * 40 / 100;
        Layout.bubbleTopY = headerH + Layout.tailLength + headerH / 4;
        Layout.bubbleWidth = GameScreen2.screenWidth - 10;
        Layout.bubbleHeight = BitmapFont.getLineHeight() * 5;
        Layout.bubbleBottomY = GameScreen2.screenHeight - headerH - headerH / 4 - Layout.tailLength - Layout.bubbleHeight;

        bounds = AnimationPlayer.getFrameBounds(2, 9);
        timerTextX = bounds[0] + bounds[2] / 2;
        baseY = bounds[1];
        timerTextY = bounds[3] / 2 + baseY;

        spinnerRadius = AnimationPlayer.getBounds(3)[3] / 2 + 15;
        Layout.textHeight = GameScreen2.screenHeight - AnimationPlayer.getFrameHeight(55, 0) - 5;
        Layout.promptWidth = GameScreen2.screenWidth - 10;
        Layout.promptHeight = GameScreen2.screenHeight - AnimationPlayer.getFrameHeight(2, 7);
        Layout.softLeftX = 0;
        Layout.softRightX = GameScreen2.screenWidth - AnimationPlayer.getFrameWidth(2, 7);
        Layout.softY = GameScreen2.screenHeight - AnimationPlayer.getFrameHeight(2, 7);
        Layout.scoreRight = GameScreen2.screenWidth - 10;
        margin = AnimationPlayer.getFrameHeight(2, 0);
        Layout.listTop = BitmapFont.getLineHeight() + margin;
        Layout.listLineHeight = BitmapFont.getLineHeight();

        Layout.dialogHeight = BitmapFont.getLineHeight() * 5;
        Layout.dialogTop = GameScreen2.screenHeight / 2 - Layout.dialogHeight / 2;
        Layout.contentWidth = GameScreen2.screenWidth - (AnimationPlayer.getFrameHeight(2, 0) << 1);
        Layout.quarterLine = BitmapFont.getLineHeight() / 4;
        Layout.touchTop = margin;
        Layout.touchBottom = GameScreen2.screenHeight - (margin << 1);

        // Digit pad: keys 1, 4 and 7 are stacked on the left and 3, 6 and 9 on the right, starting
        // at y 10, with 8, 0, 5 and 2 along the bottom. With a 240-pixel screen and 40-pixel pads,
        // the step is (240 - 80) / 4 = 40, and the bottom pads start at x 40, 80, 120 and 160.
        if (numbersLoaded) {
            buttonX[3] = buttonX[2] = buttonX[1] = 0;
            buttonX[8] = buttonX[7] = buttonX[6] = GameScreen2.screenWidth - buttonW;
            // buttonY[0] and buttonY[5] seed the column loop and are then moved to the bottom row.
            buttonY[5] = buttonY[0] = 10;
            for (int i = 1; i < 4; ++i) {
                buttonY[i] = buttonY[5 + i] = buttonY[i - 1] + buttonH;
            }
            buttonY[0] = buttonY[5] = buttonY[4] = buttonY[9] = GameScreen2.screenHeight - buttonH;
            int offsetX = (GameScreen2.screenWidth - buttonW - buttonW) / 4;
            buttonX[0] = buttonW + (offsetX - buttonW) / 2;
            buttonX[4] = buttonX[0] + offsetX;
            buttonX[9] = buttonX[4] + offsetX;
            buttonX[5] = offsetX + buttonX[9];
        }
    }

    /**
     * Returns a value from 180052 to 317334. The remainder lies within ±68641, so adding 248693
     * keeps the sum positive and Math.abs changes nothing.
     */
    private static int randomValue() {
        return Math.abs(new Random().nextInt() % 68642 + 248693);
    }

    /**
     * Runs once at start-up on the calling thread. While it loads, it shows the provider images,
     * logo and splash by setting screenState and calling Main.screen.show(). Static fields that
     * survive from an earlier start in the same process are used to rebuild the screen that was
     * showing; in every case it ends on the sound question.
     */
    public final void init() throws IOException {
        frameTime = System.currentTimeMillis();
        try {
            // Fields are read in the order saveState writes them. Any failure keeps the defaults
            // and whatever values were read before it.
            RecordStore recordStore = RecordStore.open("postal", true);
            if (recordStore.getCount() != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getFirstRecord(1));
                DataInputStream dis = new DataInputStream(bais);

                playerName = dis.readUTF();
                skillLevel = dis.readByte();
                score = dis.readInt();
                levelIndex = dis.readByte();

                levelsThisRun = dis.readByte();
                enemyScore = dis.readInt();
                enemiesKilled = dis.readByte();
                hostagesLost = dis.readByte();
                minesDeactivated = dis.readByte();
                meleeBonus = dis.readInt();
                enemyTotal = dis.readByte();
                hostageTotal = dis.readByte();
                hostagesSaved = dis.readByte();
                mineTotal = dis.readByte();
                savedHealth = dis.readByte();
                keyItems = dis.readByte();
                weaponSlot = dis.readByte();
                secondWeapon = dis.readByte();
                hasSecondWeapon = dis.readBoolean();

                // A negative count byte makes the array allocation throw, which the catch absorbs.
                ammo = new int[dis.readByte()];
                for (int i = 0; i < ammo.length; ++i) {
                    ammo[i] = dis.readShort();
                }
                hasBonus = dis.readBoolean();
                altAnims = dis.readBoolean();
                lastMenuIndex = dis.readInt();
            }
        } catch (Exception ignored) {
        }
        HighScores.load();
        // A start in a process that ran the game before reads the LANGUAGES line again.
        purchaseDone = false;
        strings = new StringTable("/translate", true);
        // The score server URL, provider colour, confirm-key side and title mode come from the
        // string table, with defaults of none, 0, left and animated title.
        HighScores.serverUrl = strings.getString("SCORESURL");
        provColor = strings.getInt("ProvColor", 0);
        okLeft = strings.getInt("OKLEFT", 1) == 1;
        titleIsImage = strings.getInt("CTITLE", 0) == 1;
        smsSuffix = Main.readSetting("suffix", null);

        // Each optional provider image is shown for 1.5 seconds on state 2, then dropped.
        provImage = loadImage("/prov");
        if (provImage != null) {
            screenState = 2;
            Main.screen.show();
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
            }
            provImage = null;

            screenState = 0;
        }

        provImage = loadImage("/prov2");
        if (provImage != null) {
            screenState = 2;
            Main.screen.show();
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
            }
            provImage = null;

            screenState = 0;
        }

        int width3rd;
        try {
            AnimationPlayer.loadAnimations("/logo", 0);
            animPlayer = new AnimationPlayer(0);
            animPlayer.stopAtEnd = true;
            screenState = 1;

            // The logo plays at most one frame per 40 ms until it stops at its end.
            while (animPlayer.playing) {
                Main.screen.show();

                long delta = System.currentTimeMillis() - frameTime;
                try {
                    if (delta < 40) {
                        Thread.sleep(40 - delta);
                    }
                } catch (Exception e) {
                }
                frameTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
        }
        animPlayer = null;

        // A third of the screen width, or of ESW when that is set and differs, serves as the XOR
        // key for all four checks.
        width3rd = GameScreen2.screenWidth / 3;
        int esw = strings.getInt("ESW", -1);
        if (esw > 0 && GameScreen2.screenWidth != esw) {
            width3rd = esw / 3;
        }

        // Soft-key codes default to -6 and -7, with optional alternates from the strings.
        KeyState.leftSoftKey = strings.getInt("KEY_LEFT_SOFT1", -6);
        KeyState.leftSoftKeyAlt = strings.getInt("KEY_LEFT_SOFT2", 0);
        KeyState.rightSoftKey = strings.getInt("KEY_RIGHT_SOFT1", -7);
        KeyState.rightSoftKeyAlt = strings.getInt("KEY_RIGHT_SOFT2", 0);

        strings.getInt("USE_CL", 0);
        counters[0] = verifyIdentity(Main.instance, strings.entries, "STR90", width3rd);
        // frameTime now holds the time since the logo finished; the wait makes that pause last at
        // least 1.5 seconds.
        frameTime = System.currentTimeMillis() - frameTime;
        if (frameTime < 1500) {
            try {
                Thread.sleep(1500 - frameTime);
            } catch (InterruptedException e) {
            }
        }
        provImage = null;

        System.gc();
        provImage = loadImage("/splash");
        provColor = 0;
        screenState = 2;

        Main.screen.show();

        counters[1] = verifyPlatform(Main.instance, strings.entries, "STR91", width3rd);

        // The clip order fixes the ids used by playSound: 0 plays on menus, 1 after a won level, 2
        // after a lost one, and 11 on the ending screen when that clip loaded.
        String clipPaths[] = {
                "/main",
                "/winl",
                "/over",
                "/hit",
                "/knife",
                "/hitknife",
                "/shot1",
                "/shot2",
                "/boom",
                "/fall",
                "/scream",
                "/wing",
                "/dlg",};

        // SMTYPE overrides the default channel count.
        soundManager = new SoundManager(clipPaths, strings.getInt("SMTYPE", SoundManager.maxChannels), false);
        BitmapFont.useDefaultFont = strings.getInt("DFVAL", 0) == 1;
        BitmapFont.loadFonts(Main.instance, "/");
        if (BitmapFont.useDefaultFont) {
            TextPager.hyphen = "";
        }

        AnimationPlayer.loadAnimations("/anims", 0);
        counters[2] = verifyName(Main.instance, strings.entries, "PBB", width3rd);
        GameWorld.init();
        GameWorld.frameCounter = 0;
        screenState = 0;
        provImage = null;

        System.gc();
        uploadOk = false;
        globalScores = false;
        counters[3] = verifyHost(Main.instance, strings.entries, "STR92", width3rd);
        GameScreen2.linksEnabled = strings.getInt("WAPJAVA", 0) == 1;

        // A non-empty CGMG entry turns on the handling below and names the key whose value becomes
        // WAPURL. The settings file and then the GMG-Mode property can switch links off or on, and
        // a later source overrides an earlier one.
        String GMGUrl = strings.getString("CGMG", "");
        if (GMGUrl.length() > 0) {
            strings.entries.put("gmgPlayerX", "1");
        }
        if (strings.getInt("gmgPlayerX", 0) == 1) {
            if (GMGUrl.length() == 0) {
                GMGUrl = "GMG-URL";
            }

            try {
                String GMGSettings = "/GMG/GMG_settings.txt";
                // Each line has the form "name: value". GMG-Mode sets linksEnabled, and the line
                // named after GMGUrl supplies WAPURL.
                DataInputStream dis = new DataInputStream(Main.openResource(GMGSettings));

                try {
                    while (true) {
                        String s = StringTable.readEntry(dis, false);
                        if (s == null) {
                            break;
                        }
                        int index = s.indexOf(58);

                        if (index > -1) {
                            String GMGModeName = s.substring(0, index);
                            if (GMGModeName.equals("GMG-Mode")) {
                                String GMGModeValue = s.substring(index + 2, s.length());
                                if (GMGModeValue.equals("Off")) {
                                    GameScreen2.linksEnabled = false;
                                } else if (GMGModeValue.equals("On")) {
                                    GameScreen2.linksEnabled = true;
                                }
                            }
                            if (GMGModeName.equals(GMGUrl)) {
                                String url = s.substring(index + 2, s.length());
                                strings.entries.put("WAPURL", url);
                            }
                        }
                    }

                } catch (EOFException e) {
                }

                dis.close();
            } catch (Exception e) {
            }

            String GMGMode = Main.getAppInfo("GMG-Mode");
            if (GMGMode == null)
                GMGMode = System.getProperty("GMG-Mode");

            // The property turns links on only when it also supplies a URL.
            if (GMGMode != null) {
                if (GMGMode.equals("Off")) {
                    GameScreen2.linksEnabled = false;
                } else if (GMGMode.equals("On")) {
                    String url = Main.getAppInfo(GMGUrl);

                    if (url == null)
                        url = System.getProperty(GMGUrl);

                    if (url != null) {
                        GameScreen2.linksEnabled = true;
                        strings.entries.put("WAPURL", url);
                    }
                }
            }
        }

        // The WAP link, the SE option and the site link are all enabled only when linksEnabled is
        // on.
        wapEnabled = GameScreen2.linksEnabled & strings.getString("WAPURL", "").length() > 0;
        useWap = GameScreen2.linksEnabled & strings.getInt("SE", 0) == 1;
        gsiteEnabled = GameScreen2.linksEnabled & strings.getString("GSITE").length() > 0;

        // Starts true and stays true only if every check entry parses below zero. A missing entry
        // defaults to 1, which clears it.
        noVendorFlags = true;
        noVendorFlags = strings.getInt(new String(identityKeyBytes), 1) < 0 & noVendorFlags;
        noVendorFlags = strings.getInt(new String(platformKeyBytes), 1) < 0 & noVendorFlags;
        noVendorFlags = strings.getInt(new String(nameKeyBytes), 1) < 0 & noVendorFlags;
        noVendorFlags = strings.getInt(new String(hostKeyBytes), 1) < 0 & noVendorFlags;
        useWap = useWap & noVendorFlags;

        // Pad images are loaded in buttonIds order, and the first one sets the pad size. Without
        // the pad, buttonW is 70 and only sizes the left-soft-key touch area.
        numbersLoaded = strings.getInt("NUMIMG", 0) == 1;
        if (numbersLoaded) {
            int length = buttonIds.length;
            digitImages = new GameImage[length];

            for (int i = 0; i < buttonIds.length; ++i) {
                digitImages[i] = loadImage("/" + (buttonIds[i] - '0'));
            }
            haloImage = loadImage("/halo");

            buttonW = digitImages[0].getWidth();
            buttonH = digitImages[0].getHeight();
            buttonX = new int[length];
            buttonY = new int[length];
            buttonHit = new boolean[length];
        } else {
            buttonW = 70;
        }

        frameTime = 0;

        // width3rd is reused to hold the screen to rebuild: the paused one if the pause screen 25
        // was showing.
        width3rd = screenState == 25 ? savedScreenState : screenState;

        // Resuming: the loading state (7) reloads on the next tick, and the ready prompt (8) goes
        // back through loading. Play, in-game menu and dialogue states rebuild the map from the
        // hero's position.
        if (width3rd == 7) {
            restartFlag = true;
        } else if (width3rd == 8) {
            computeLayout();
            if (screenState == 25) {
                savedScreenState = 7;
            } else {
                screenState = 7;
            }
        } else if (width3rd == 6 || width3rd == 26 || width3rd == 27 || width3rd == 29 || width3rd == 30) {
            computeLayout();

            ScrollingMap.resetBackBuffer();
            ScrollingMap.initScene(GameWorld.playerObject.posX, GameWorld.playerObject.posY, GameWorld.playerObject.getValue(13));
            ScrollingMap.loadLevel(ScrollingMap.levelIndex);
            // Dialogue restarts from its first character, and the line number kept in
            // TextPager.selectedLine picks the STR entry.
            switch (width3rd) {
                case 26:
                    MenuList.showMenu(5);
                    break;
                case 27:
                    MenuList.showMenu(5);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("ABORTLEVELQ"), false, true);
                    TextPager.scrolling = true;
                    break;
                case 29:
                case 30: {
                    int line = TextPager.selectedLine;
                    TextPager.layout(Layout.bubbleX + 5, 0, Layout.bubbleWidth - 10, GameScreen2.screenHeight, strings.getString("STR" + line), false, false);
                    TextPager.selectedLine = line;
                    dlgLine = 0;
                    dlgFirst = 0;
                    dlgChar = 0;
                    break;
                }
                default:
                    break;
            }

        } else if (width3rd != 2 && width3rd != 1) {

            if (width3rd == 0) {
                loadLevel(8001);
            } else {
                loadLevel(menuAnimId);
            }
            ScrollingMap.resetBackBuffer();
            computeLayout();
            initBubbles();

            switch (width3rd) {
                case 3:
                    MenuList.showMenu(0);
                    break;
                case 4:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 10, GameScreen2.screenWidth - 10, Layout.textHeight, strings.getString("HELPTEXT"), true, true);
                    break;
                case 11:
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("WANT_SOUND"), false, true);
                    TextPager.scrolling = true;
                    break;
                case 13:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 10, GameScreen2.screenWidth - 10, Layout.textHeight, strings.getString("ABOUTTEXT"), true, true);
                    break;

                case 15:
                    MenuList.showMenu(2);
                    break;

                case 16:
                    MenuList.showMenu(2);
                    TextPager.layout(5, Layout.dialogTop, GameScreen2.screenWidth - 10, Layout.dialogHeight, strings.getString("ASK_UPLOAD"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 17:
                    TextPager.layout(5, Layout.dialogTop, GameScreen2.screenWidth - 10, Layout.dialogHeight, strings.getString("UPLOAD_ERR"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 20:
                    MenuList.showMenu(3);
                    break;

                case 21:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("EXITQ"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 22:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("ABORTQ"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 23:
                    MenuList.showMenu(4);
                    break;

                case 32:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMSQ"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 33:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMS_OK"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 34:
                    MenuList.showMenu(0);
                    TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMS_FAIL"), false, true);
                    TextPager.scrolling = true;
                    break;

                case 35:
                    MenuList.showMenu(6);
                    break;

                default:
                    break;
            }
        }

        // Two tuning presets, for 16- and 24-pixel tiles; other tile sizes keep the defaults.
        switch (bgTile) {
            case 16:
                Layout.dotSize = 1;
                Layout.spreadX = 2;
                Layout.speedRange = 2;
                Layout.speedBase = 3;
                Layout.speedMin = 3;
                Layout.speedOffset = 4;
                Layout.turnLimitX = 12;
                Layout.turnLimitY = 6;
                GameConstants.maxFallSpeed = 3;
                Layout.wanderRange = 1;
                break;
            case 24:
                Layout.spreadX = 2;
                Layout.speedRange = 3;
                Layout.speedBase = 4;
                Layout.speedMin = 5;
                Layout.speedOffset = 5;
                Layout.turnLimitX = 19;
                Layout.turnLimitY = 9;
                GameConstants.maxFallSpeed = 5;
                break;
            default:
                break;
        }

        // If SSTR99 holds a time still in the future, the identity, platform and host check
        // entries and counters[0..2] are forced to -10, -9 and -8.
        long date = strings.getLong("SSTR99", -1L);
        if (date != -1L && date - System.currentTimeMillis() > 0L) {
            String[] keys = new String[]{new String(identityKeyBytes), new String(platformKeyBytes), new String(hostKeyBytes),};
            for (int n = -10; n < -7; ++n) {
                counters[n + 10] = n;
                strings.entries.put(keys[n + 10], "" + counters[n + 10]);
            }
        }

        // BLOOD defaults to on. BSMS is switched off when no SMS route fits the network.
        bloodEnabled = strings.getInt("BLOOD", 1) != 0;
        if (strings.getInt("BSMS", 0) == 1 && !hasSmsRoute()) {
            strings.entries.put("BSMS", "0");
        }

        if (purchaseDone && purchasePending) {
            MenuList.showMenu(6);
            screenState = 35;
        } else {
            TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("WANT_SOUND"), false, true);
            TextPager.scrolling = true;
            screenState = 11;
        }
    }

    /**
     * Draws the screen named by screenState. Besides drawing, it sets needsRedraw in play and
     * dialogue states, advances the loading caption and the game-over particles, and sets useWap
     * on an offer that has a number to send to.
     */
    public final void paint(AbstractGraphics g) {
        switch (screenState) {
            // Logo: the animation centred on black.
            case 1: {
                g.setColor(0);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                AnimationPlayer.drawAnimation(g, animPlayer, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1);
                break;
            }

            case 2: // show_prov
            {
                g.setColor(provColor);
                g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                if (provImage != null) {
                    g.drawImage(provImage, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1, 3);
                }

                break;
            }

            case 3:
            case 20:
            case 23: {
                drawFrame(g, true);

                MenuList.draw(g);
                break;
            }

            case 4:
            case 13:
            case 33:
            case 34: {
                // A negative resultCode marks the offer screen, drawn on the sky. At -2 (an offer
                // with a number to send to), frame 6 also appears on the second soft key, enabled
                // through useWap.
                if (resultCode < 0) {
                    drawSky(g);
                } else {
                    drawFrame(g, false);
                    drawGround(g);
                }

                TextPager.draw(g);

                int menuKey = 10;

                if (resultCode < -1) {
                    menuKey = 6;
                    useWap = true;
                }

                // Frame 7 of animation 2 always marks the confirm key. The second frame appears
                // only on the about screen, when the link or the offer is available.
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    if (screenState == 13 && useWap) {
                        AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, menuKey);
                    }
                } else {
                    if (screenState == 13 && useWap) {
                        AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, menuKey);
                    }
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 5: // HS viewer
                drawScores(g);
                // The left label opens the online menu and appears only when a score server is
                // set.
                if (HighScores.serverUrl.length() > 0) {
                    BitmapFont.drawText(g, strings.getString("MENU"), 0, GameScreen2.screenHeight, 36);
                    if (softKeyIcons != null) g.drawImage(softKeyIcons[3], BitmapFont.getTextWidth(strings.getString("MENU")) + 2, GameScreen2.screenHeight - (BitmapFont.getLineHeight() >> 1), 6);
                }
                BitmapFont.drawText(g, strings.getString("MAINMENU"), GameScreen2.screenWidth, GameScreen2.screenHeight, 40);
                if (softKeyIcons != null) g.drawImage(softKeyIcons[1], GameScreen2.screenWidth - BitmapFont.getTextWidth(strings.getString("MAINMENU")) - 2, GameScreen2.screenHeight - (BitmapFont.getLineHeight() >> 1), 10);

                break;

            case 6:
                // Draws one play frame per tick step; tick clears needsRedraw after its step runs.
                if (!needsRedraw) {
                    needsRedraw = true;
                    GameWorld.render(g);

                    if (numbersLoaded && !inputIdle) {
                        int buttonCount = digitImages.length;
                        for (int n = 0; n < buttonCount; ++n) {
                            // A pad tapped since the last frame gets a halo once, and its flag is
                            // cleared here.
                            if (buttonHit[n]) {
                                g.drawImage(haloImage, buttonX[n] - 10, buttonY[n] - 10, 20);
                                buttonHit[n] = false;
                            }

                            g.drawImage(digitImages[n], buttonX[n], buttonY[n], 20);
                        }

                        if (softKeyIcons != null) {
                            g.drawImage(softKeyIcons[1], buttonX[9] + (digitImages[9].getWidth() >> 1), buttonY[9], 3);
                            g.drawImage(softKeyIcons[3], buttonX[4] + (digitImages[4].getWidth() >> 1), buttonY[4], 3);
                        }
                    }
                }
                break;

            case 7: {
                // Redraws at most every 40 ms, using frameTime as the time of the last draw.
                if (Math.abs(System.currentTimeMillis() - frameTime) > 40L) {
                    drawSky(g);

                    BitmapFont.drawText(g, strings.getString("LEVEL") + ": " + shownLevelNumber(levelIndex + 1), GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - spinnerRadius - BitmapFont.getLineHeight(), 33);

                    // The spinner frame is four pairs of lines forming a diamond around the
                    // centre, drawn only while animPlayer is the spinner animation 3.
                    if (animPlayer != null && animPlayer.animId == 3) {
                        g.setColor(16766208);
                        g.setColor(0);
                        g.drawLine((GameScreen2.screenWidth >> 1) - spinnerRadius, (GameScreen2.screenHeight >> 1) - 1, (GameScreen2.screenWidth >> 1) - 1, (GameScreen2.screenHeight >> 1) - spinnerRadius);
                        g.drawLine((GameScreen2.screenWidth >> 1) - spinnerRadius + 1, (GameScreen2.screenHeight >> 1) - 1, (GameScreen2.screenWidth >> 1) - 1, (GameScreen2.screenHeight >> 1) - spinnerRadius + 1);

                        g.drawLine((GameScreen2.screenWidth >> 1), (GameScreen2.screenHeight >> 1) - spinnerRadius, (GameScreen2.screenWidth >> 1) + spinnerRadius - 1, (GameScreen2.screenHeight >> 1) - 1);
                        g.drawLine((GameScreen2.screenWidth >> 1), (GameScreen2.screenHeight >> 1) - spinnerRadius + 1, (GameScreen2.screenWidth >> 1) + spinnerRadius - 2, (GameScreen2.screenHeight >> 1) - 1);

                        g.drawLine((GameScreen2.screenWidth >> 1) + spinnerRadius - 1, (GameScreen2.screenHeight >> 1), (GameScreen2.screenWidth >> 1), (GameScreen2.screenHeight >> 1) + spinnerRadius - 1);
                        g.drawLine((GameScreen2.screenWidth >> 1) + spinnerRadius - 2, (GameScreen2.screenHeight >> 1), (GameScreen2.screenWidth >> 1), (GameScreen2.screenHeight >> 1) + spinnerRadius - 2);

                        g.drawLine((GameScreen2.screenWidth >> 1) - 1, (GameScreen2.screenHeight >> 1) + spinnerRadius - 1, (GameScreen2.screenWidth >> 1) - spinnerRadius, (GameScreen2.screenHeight >> 1));
                        g.drawLine((GameScreen2.screenWidth >> 1) - 1, (GameScreen2.screenHeight >> 1) + spinnerRadius - 2, (GameScreen2.screenWidth >> 1) - spinnerRadius + 1, (GameScreen2.screenHeight >> 1));
                        AnimationPlayer.drawAnimation(g, animPlayer, GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1);

                        BitmapFont.drawText(g, loadingFrames[loadingFrameIndex % 4], GameScreen2.screenWidth >> 1, (GameScreen2.screenHeight >> 1) + spinnerRadius + 5, 17);
                        loadingFrameIndex++;
                    }

                    frameTime = System.currentTimeMillis();
                }

                break;
            }

            case 8: {
                drawSky(g);
                BitmapFont.drawText(g, strings.getString("LEVEL") + ": " + shownLevelNumber(levelIndex + 1), GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2 - spinnerRadius - BitmapFont.getLineHeight(), 33);
                BitmapFont.drawText(g, strings.getString("READY"), (GameScreen2.screenWidth >> 1), (GameScreen2.screenHeight >> 1), 17);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                } else {
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }

                break;
            }

            case 9:
            case 10: {
                drawFrame(g, false);

                if (screenState == 9) {
                    BitmapFont.drawText(g, strings.getString("LEVEL") + ": " + shownLevelNumber(levelIndex), GameScreen2.screenWidth / 2, 0, 17);
                } else {
                    drawGround(g);
                    BitmapFont.drawText(g, strings.getString("GAME_OVER"), GameScreen2.screenWidth / 2, 0, 17);

                    GameWorld.frameCounter++;
                    GameWorld.updateEmitters();
                    GameWorld.renderParticles(g);
                }

                int textOffsetY = Layout.listTop;
                // Rows from firstVisibleLine up to pageIndex are complete. Split rows take two
                // lines, and their value goes on the second.
                for (int n = firstVisibleLine; n < pageIndex; ++n) {
                    BitmapFont.drawText(g, lineTextsTop[n], 5, textOffsetY, 20);
                    if (lineTextsBottom[n] != null) {
                        textOffsetY += Layout.listLineHeight;
                        BitmapFont.drawText(g, lineTextsBottom[n], 5, textOffsetY, 20);
                    }

                    // A target of -2 shows a plain number, and -1 shows a name from
                    // GameConstants.difficultyNames. Any other target shows a score/target pair.
                    if (levelTargets[n] == -2) {
                        BitmapFont.drawText(g, "" + levelScores[n], GameScreen2.screenWidth - 5, textOffsetY, 24);
                    } else if (levelTargets[n] == -1) {
                        BitmapFont.drawText(g, GameConstants.difficultyNames[levelScores[n]], GameScreen2.screenWidth - 5, textOffsetY, 24);
                    } else {
                        BitmapFont.drawText(g, levelScores[n] + "/" + levelTargets[n], GameScreen2.screenWidth - 5, textOffsetY, 24);
                    }

                    textOffsetY += Layout.listLineHeight;
                }

                BitmapFont.drawText(g, lineTextsTop[pageIndex], 5, textOffsetY, 20);
                if (lineTextsBottom[pageIndex] != null) {
                    textOffsetY += Layout.listLineHeight;
                    BitmapFont.drawText(g, lineTextsBottom[pageIndex], 5, textOffsetY, 20);
                }

                // The current row shows pageTimer, the part counted up so far, instead of its
                // final value.
                if (levelTargets[pageIndex] == -2) {
                    BitmapFont.drawText(g, "" + pageTimer, GameScreen2.screenWidth - 5, textOffsetY, 24);
                } else if (levelTargets[pageIndex] == -1) {
                    BitmapFont.drawText(g, GameConstants.difficultyNames[levelScores[pageIndex]], GameScreen2.screenWidth - 5, textOffsetY, 24);
                } else {
                    BitmapFont.drawText(g, levelScores[pageIndex] + "/" + levelTargets[pageIndex], GameScreen2.screenWidth - 5, textOffsetY, 24);
                }

                if (pageDone) {
                    if (screenState == 9) {
                        BitmapFont.drawText(g, strings.getString("CONTINUE"), GameScreen2.screenWidth, GameScreen2.screenHeight, 40);
                        if (softKeyIcons != null) {
                            g.drawImage(softKeyIcons[0], GameScreen2.screenWidth - BitmapFont.getTextWidth(strings.getString("CONTINUE")) - 2, GameScreen2.screenHeight - (BitmapFont.getLineHeight() >> 1), 10);
                        }

                        // After the final level (21), only the continue key is offered.
                        if (levelIndex != 21) {
                            BitmapFont.drawText(g, strings.getString("MAINMENU"), 0, GameScreen2.screenHeight, 36);
                            if (softKeyIcons != null) {
                                g.drawImage(softKeyIcons[3], BitmapFont.getTextWidth(strings.getString("MAINMENU")) + 2, GameScreen2.screenHeight - (BitmapFont.getLineHeight() >> 1), 6);
                            }
                        }
                    } else if (screenState == 10) {
                        BitmapFont.drawText(g, strings.getString("OK"), GameScreen2.screenWidth, GameScreen2.screenHeight, 40);
                        if (softKeyIcons != null) {
                            g.drawImage(softKeyIcons[0], GameScreen2.screenWidth - BitmapFont.getTextWidth(strings.getString("OK")) - 2, GameScreen2.screenHeight - (BitmapFont.getLineHeight() >> 1), 10);
                        }
                    }

                    // Arrows show that more rows lie above or below; they appear only once the
                    // reveal is done.
                    if (firstVisibleLine > 0) {
                        AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth / 2, BitmapFont.getLineHeight(), 2, 0);
                    }
                    if (pageIndex < lineIndex - 1) {
                        AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth / 2, GameScreen2.screenHeight - BitmapFont.getLineHeight() - margin, 2, 1);
                    }
                }

                break;
            }

            case 11: {
                drawScrolling(g, false);
                if (titleIsImage) {
                    g.drawImage(titleImage, GameScreen2.screenWidth >> 1, titleY, 17);
                } else {
                    AnimationPlayer.drawFrameParts(g, (GameScreen2.screenWidth >> 1) - (AnimationPlayer.getFrameWidth(8000, 0) >> 1), titleY, 8000, 0);
                }
                AnimationPlayer.drawAnimation(g, animPlayer, GameScreen2.screenWidth / 2 - AnimationPlayer.getFrameWidth(8001, 0) / 2, animY);
                drawGround(g);
                TextPager.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 14: {
                drawBubbles(g);
                BitmapFont.drawText(g, playerName, GameScreen2.screenWidth >> 1, Layout.nameTop, 17);
                // blinking cursor after the name
                if (frameTime % 4L != 0L) {
                    g.setColor(0);
                    g.fillRect((GameScreen2.screenWidth >> 1) + (BitmapFont.getTextWidth(playerName) >> 1), Layout.nameTop + BitmapFont.getLineHeight(), charCellW, 3);
                    g.setColor(16777215);
                    g.drawRect((GameScreen2.screenWidth >> 1) + (BitmapFont.getTextWidth(playerName) >> 1), Layout.nameTop + BitmapFont.getLineHeight(), charCellW, 3);
                }
                if (scrollRow > 0) {
                    AnimationPlayer.drawFrameParts(g, (GameScreen2.screenWidth >> 1) - (AnimationPlayer.getFrameWidth(2, 0) >> 1), Layout.gridTop - AnimationPlayer.getFrameHeight(2, 0), 2, 0);
                }
                if (scrollRow + visibleRows < rowCount) {
                    AnimationPlayer.drawFrameParts(g, (GameScreen2.screenWidth >> 1) - (AnimationPlayer.getFrameWidth(2, 1) >> 1), Layout.gridTop + Layout.gridHeight, 2, 1);
                }

                int cellX = Layout.gridLeft;
                int cellY = Layout.gridTop;
                // Draws only the visible rows. The last row stops after lastCol, and the cell
                // under the cursor gets a white frame.
                rows:
                for (int row = scrollRow; row < scrollRow + visibleRows; row++) {
                    for (int col = 0; col < charsPerRow; col++) {
                        if (row == rowCount - 1 && col > lastCol) {
                            break rows;
                        }
                        g.setColor(4473924);
                        g.fillRect(cellX, cellY, charCellW, charCellH);
                        BitmapFont.drawText(g, charSet.substring(charsPerRow * row + col, charsPerRow * row + col + 1), (charCellW >> 1) + cellX, (charCellH >> 1) + cellY, 65);
                        if (charsPerRow * row + col == cursorRow * charsPerRow + cursorCol) {
                            g.setColor(16777215);
                            g.drawRect(cellX + 1, cellY + 1, charCellW - 2, charCellH - 2);
                        }
                        cellX += charCellW;
                    }
                    cellX = Layout.gridLeft;
                    cellY += charCellH;
                }

                if (okLeft) {
                    BitmapFont.drawText(g, strings.getString("OK"), 0, GameScreen2.screenHeight, 36);
                    BitmapFont.drawText(g, strings.getString("DEL"), GameScreen2.screenWidth, GameScreen2.screenHeight, 40);
                    if (softKeyIcons != null) {
                        g.drawImage(softKeyIcons[3], BitmapFont.getTextWidth(strings.getString("OK")) >> 1, GameScreen2.screenHeight - BitmapFont.getLineHeight(), 33);
                        g.drawImage(softKeyIcons[1], GameScreen2.screenWidth - (BitmapFont.getTextWidth(strings.getString("DEL")) >> 1), GameScreen2.screenHeight - BitmapFont.getLineHeight(), 33);
                    }
                } else {
                    BitmapFont.drawText(g, strings.getString("DEL"), 0, GameScreen2.screenHeight, 36);
                    BitmapFont.drawText(g, strings.getString("OK"), GameScreen2.screenWidth, GameScreen2.screenHeight, 40);
                    if (softKeyIcons != null) {
                        g.drawImage(softKeyIcons[1], BitmapFont.getTextWidth(strings.getString("DEL")) >> 1, GameScreen2.screenHeight - BitmapFont.getLineHeight(), 33);
                        g.drawImage(softKeyIcons[3], GameScreen2.screenWidth - (BitmapFont.getTextWidth(strings.getString("OK")) >> 1), GameScreen2.screenHeight - BitmapFont.getLineHeight(), 33);
                    }
                }
                BitmapFont.drawText(g, strings.getString("SELECT"), GameScreen2.screenWidth >> 1, GameScreen2.screenHeight, 33);
                if (softKeyIcons != null) {
                    g.drawImage(softKeyIcons[0], GameScreen2.screenWidth >> 1, GameScreen2.screenHeight - BitmapFont.getLineHeight(), 33);
                }
                break;
            }

            // States 15 to 18 draw the score list under a grey dialogue box: the online menu, the
            // upload question, the upload error and a loading notice.
            case 15: {
                drawScores(g);
                g.setColor(8947848);
                g.fillRect(-1, Layout.dialogTop - 5, GameScreen2.screenWidth + 1, Layout.dialogHeight + 10);
                g.setColor(0);
                g.drawRect(-1, Layout.dialogTop - 5, GameScreen2.screenWidth + 1, Layout.dialogHeight + 10);
                MenuList.draw(g);
                break;
            }

            case 16: {
                drawScores(g);
                g.setColor(8947848);
                g.fillRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                g.setColor(0);
                g.drawRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                TextPager.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 17: {
                drawScores(g);
                g.setColor(8947848);
                g.fillRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                g.setColor(0);
                g.drawRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                TextPager.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                } else {
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 18: {
                drawScores(g);
                g.setColor(8947848);
                g.fillRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                g.setColor(0);
                g.drawRect(0, Layout.dialogTop - 5, GameScreen2.screenWidth - 1, Layout.dialogHeight + 10);
                BitmapFont.drawText(g, strings.getString("LOAD"), GameScreen2.screenWidth >> 1, GameScreen2.screenHeight >> 1, 65);
                break;
            }

            case 21:
            case 22:
            case 32: {
                drawFrame(g, false);
                drawGround(g);
                TextPager.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 24: {
                drawFrame(g, false);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                } else {
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 25: {
                drawSky(g);
                BitmapFont.drawText(g, strings.getString("PAUSE"), GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2, 65);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                } else {
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 26: {
                drawSky(g);
                MenuList.draw(g);
                break;
            }

            case 27: {
                drawSky(g);
                TextPager.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            case 28: {
                drawWrappedText(g, debugText);
                break;
            }

            // Dialogue over the paused play view; speaker 1 is used when there is no player.
            case 29: {
                if (!needsRedraw) {
                    needsRedraw = true;
                    GameWorld.render(g);
                    if (GameWorld.playerObject == null) {
                        drawDialogue(g, 1);
                        break;
                    }
                    drawDialogue(g, GameWorld.playerObject.serial);
                }
                break;
            }

            // A conversation frames the play view with header and footer bars holding two
            // portraits, swapped according to the player's serial. The bubble follows the speaker
            // of the current row.
            case 30: {
                if (!needsRedraw) {
                    needsRedraw = true;
                    GameWorld.render(g);
                    g.setColor(0);
                    g.fillRect(0, 0, GameScreen2.screenWidth, headerH);
                    g.fillRect(0, GameScreen2.screenHeight - headerH, GameScreen2.screenWidth, headerH);
                    g.setColor(16777215);
                    g.drawLine(0, headerH, GameScreen2.screenWidth, headerH);
                    g.drawLine(0, GameScreen2.screenHeight - headerH, GameScreen2.screenWidth, GameScreen2.screenHeight - headerH);
                    if (GameWorld.playerObject.serial == 0) {
                        AnimationPlayer.drawFrameParts(g, 0, headerH / 4, 2, 4);
                        AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth - headerH, GameScreen2.screenHeight - headerH - headerH / 4, 2, 5);
                    } else {
                        AnimationPlayer.drawFrameParts(g, 0, headerH / 4, 2, 5);
                        AnimationPlayer.drawFrameParts(g, GameScreen2.screenWidth - headerH, GameScreen2.screenHeight - headerH - headerH / 4, 2, 4);
                    }
                    drawDialogue(g, textSequence[textIndex][0]);
                }
                break;
            }

            case 31: {
                drawFrame(g, false);
                drawGround(g);
                BitmapFont.drawText(g, strings.getString("REPLAYQ"), GameScreen2.screenWidth / 2, GameScreen2.screenHeight / 2, 17);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            // Language menu; the hatching is added while purchasePending is set.
            case 35: {
                drawScrolling(g, false);
                AnimationPlayer.drawFrameParts(g, (GameScreen2.screenWidth >> 1) - (AnimationPlayer.getFrameWidth(8000, 0) >> 1), titleY, 8000, 0);
                AnimationPlayer.drawAnimation(g, animPlayer, GameScreen2.screenWidth / 2 - AnimationPlayer.getFrameWidth(8001, 0) / 2, animY);
                if (purchasePending) {
                    drawGround(g);
                }
                MenuList.draw(g);
                if (okLeft) {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 7);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 6);
                } else {
                    AnimationPlayer.drawFrameParts(g, 0, Layout.softY, 2, 6);
                    AnimationPlayer.drawFrameParts(g, Layout.softRightX, Layout.softY, 2, 7);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Advances one step of the screen named by screenState. The first and last switches adjust
     * check entries during play; the middle one reads keys and menus and moves between screens.
     */
    public final void tick() {

        // frameTime counts ticks here; paint's state 7 also overwrites it with the clock.
        frameTime += 1L;

        switch (screenState) {
            // During play, each tick lowers the two entries named by identityKeyBytes and
            // platformKeyBytes by fixed amounts taken from resourcePathBytes, treating a missing
            // entry as 283014. An entry is lowered only while the result stays above a bound taken
            // from limitBytes. counters[1] and counters[2] change only when their entry changes.
            case 6: {
                String strName2 = new String(identityKeyBytes);
                int v = strings.getInt(strName2, 283014) - resourcePathBytes[2];
                counters[1]--;
                if (v > limitBytes[5]) {
                    strings.entries.put(strName2, "" + v);
                } else {
                    counters[1]++;
                }
                strName2 = new String(platformKeyBytes);
                v = strings.getInt(strName2, 283014) - resourcePathBytes[14];
                counters[2]++;
                if (v > limitBytes[14]) {
                    strings.entries.put(strName2, "" + v);
                } else {
                    counters[2]--;
                }
                break;
            }
            default:
                break;
        }

        switch (screenState) {
            case 3: {
                MenuList.update();
                if (MenuList.selectionMade) {
                    MenuList.selectionMade = false;
                    int selIdx = MenuList.selectedIndex;
                    // The selected row is translated through MenuList.itemIds into an action id. A
                    // selection past the item list gives -1, which matches no case.
                    switch (selIdx < MenuList.items.length ? MenuList.itemIds[selIdx] : -1) {
                        case 0:
                            screenState = 7;
                            break;
                        case 1: {
                            // New game: with a game in progress it asks first (state 22);
                            // otherwise it starts the overlay and opens the difficulty menu.
                            if (levelIndex >= 0) {
                                TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("ABORTQ"), false, true);
                                TextPager.scrolling = true;
                                screenState = 22;
                            } else {
                                overlayAnim.frame = 0;
                                overlayAnim.stopAtEnd = true;
                                overlayAnim.playing = true;
                                MenuList.showMenu(3);
                                screenState = 20;
                            }
                            break;
                        }
                        case 2:
                            // A link that opens successfully ends the application.
                            if (GameScreen2.openLink(strings.getString("GSITE"))) {
                                Main.running = false;
                            }
                            break;
                        case 3:
                            if (GameScreen2.openLink(strings.getString("WAPURL"))) {
                                Main.running = false;
                            }
                            break;
                        // Opened from the menu, the score viewer returns to the menu rather than
                        // continuing a game.
                        case 4:
                            madeHighScore = false;
                            scrollOffset = 0;
                            scrollLimit = 9;
                            screenState = 5;
                            break;
                        case 5:
                            if (!overlayAnim.playing) {
                                overlayAnim.frame = 0;
                                overlayAnim.stopAtEnd = true;
                                overlayAnim.playing = true;
                            }
                            MenuList.showMenu(4);
                            screenState = 23;
                            break;

                        case 6:
                            // SMS
                            TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMSQ") + " " + strings.getString("SMS_PRICE"), false, true);
                            TextPager.scrolling = true;
                            screenState = 32;
                            break;

                        case 7: {
                            TextPager.layout(5, 10, GameScreen2.screenWidth - 10, Layout.textHeight, strings.getString("HELPTEXT"), true, true);
                            screenState = 4;
                            break;
                        }

                        case 8: {
                            showText(strings.getString("ABOUTTEXT"));
                            screenState = 13;
                            break;
                        }

                        case 9: {
                            TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("EXITQ"), false, true);
                            TextPager.scrolling = true;
                            screenState = 21;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }

            case 4:
            case 13: {
                handleInput(true);
                if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    TextPager.nextPage(1);
                    break;
                }
                if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    TextPager.previousPage(1);
                    break;
                }
                // This branch handles the normal help and about screens, and any key on the offer
                // screen that is neither confirm nor cancel.
                if (inputResult != 1 && inputResult != -1 || resultCode >= 0) {
                    if (inputResult == 1) {
                        // Returns to the menu with the help row (from state 4) or the about row
                        // (from state 13) selected. The row index drops by one for each hidden
                        // link, site or SMS row; with all rows shown, about is row 8.
                        int n = screenState == 4 ? 7 : 8;
                        if (!wapEnabled) --n;
                        if (!gsiteEnabled) --n;
                        MenuList.selectIndex(strings.getInt("BSMS", 0) == 0 ? n - 1 : n);
                        screenState = 3;
                        break;
                    }
                    // Cancel on the about screen, when the update option is on, opens an update
                    // link. Its Base64 query carries the STR81, STR82 and PROV_ID strings, a hash
                    // over them together with a fixed byte-literal string, the time and the
                    // version. It then calls onUpdate and returns.
                    if (inputResult == -1 && screenState == 13 && useWap) {
                        long tts = System.currentTimeMillis();
                        String itemprop = new String(new byte[]{(byte) 80, (byte) 111, (byte) 115, (byte) 116, (byte) 97, (byte) 108, (byte) 66, (byte) 97, (byte) 98, (byte) 101, (byte) 115});
                        String id = strings.getString("STR81");
                        String lng = strings.getString("STR82");
                        String p = strings.getString("PROV_ID");
                        GameScreen2.openLink("http://update.publisher.example/jad/" + Main.toBase64("id=" + id + "&lng=" + lng + "&p=" + p
                                + "&port=" + HashUtil.hash(itemprop + id + lng + p + tts + Main.appVersion) + "&ts="
                                + tts + "&v=" + Main.appVersion));
                        Main.instance.onUpdate();
                        return;
                    }
                    break;
                }
                // On the offer screen, confirm on an offer with a number sends the decoded offer's
                // SMS. Either key then opens WAPSURL and stops the application.
                if (resultCode < -1 && inputResult == 1) {
                    String[] toSend = (String[]) strings.entries.get("STR93");
                    if (toSend != null) {
                        SmsSender.sendSms(toSend[2], toSend[3]);
                    }
                }
                GameScreen2.openLink(strings.getString("WAPSURL"));
                Main.running = false;
                screenState = 0;
                return;
            }

            case 5: {
                if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    // Scrolling down is allowed while the last draw did not reach row 9.
                    if (scrollLimit < 9) ++scrollOffset;
                } else if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    if (scrollOffset > 0) --scrollOffset;
                } else if (KeyState.rightSoftHeld || KeyState.fireHeld) {
                    KeyState.fireHeld = false;
                    KeyState.rightSoftHeld = false;
                    // After a level, a loss (2) goes to the replay question, and a completed game
                    // goes to the ending screen with music 11 if that clip loaded, else music 0.
                    // Without a new score, the viewer returns to the menu with row 4 selected,
                    // less one for each hidden link or site row.
                    if (madeHighScore) {
                        if (resultCode == 2) {
                            screenState = 31;
                            break;
                        }

                        loadLevel(-1);

                        if (soundManager.clips[11] != null) {
                            playSound(11, -1);
                        } else {
                            playSound(0, -1);
                        }
                        screenState = 24;
                    } else {
                        MenuList.showMenu(0);
                        int n = 4;
                        if (!wapEnabled) --n;
                        MenuList.selectIndex(!gsiteEnabled ? n - 1 : n);
                        screenState = 3;
                    }
                } else if (KeyState.softKeyHeld) {
                    KeyState.softKeyHeld = false;
                    if (HighScores.serverUrl.length() > 0) {
                        MenuList.showMenu(2);
                        screenState = 15;
                    }
                }
                break;
            }

            case 6: {
                // A step runs only after paint has drawn the previous one.
                if (needsRedraw) {
                    needsRedraw = false;
                    // Counters are reloaded from the four check entries, each with its own
                    // default.
                    counters[3] = strings.getInt(new String(identityKeyBytes), 200);
                    counters[1] = strings.getInt(new String(platformKeyBytes), 254);
                    counters[0] = strings.getInt(new String(nameKeyBytes), 176);
                    counters[2] = strings.getInt(new String(hostKeyBytes), 253);
                    // The first counter strictly between the two bounds replaces play with the
                    // offer screen (state 13). The offer is decoded from its string entry and
                    // stored back in the table for the confirm step. resultCode -2 means the offer
                    // has a number to send to and -1 means text only; the about text is used when
                    // decoding fails.
                    for (int i = 0; i < counters.length; i++) {
                        if (counters[i] <= GameConstants.thresholds[0] || counters[i] >= platformAltBytes[5] << 1) {
                            continue;
                        }
                        String offerKey = new String(new byte[]{83, 84, 82, 57, 51});
                        String[] offer = decodeOffer(strings.getString(offerKey), 138, true);
                        resultCode = -2;
                        if (offer == null) {
                            offer = new String[6];
                            offer[1] = strings.getString("ABOUTTEXT");
                            resultCode++;
                        } else if (offer[2] == null) {
                            resultCode++;
                        }
                        strings.entries.put(offerKey, offer);
                        showText(offer[1]);
                        screenState = 13;
                        break;
                    }
                    // Play step; when the level ends, resultCode holds the outcome read below.
                    GameWorld.update();
                    // A won level is counted, saved and shown over the results backdrop. The
                    // animation depends on the player serial: 8001 for serial 0, 8003 otherwise.
                    if (resultCode == 1) {
                        madeHighScore = HighScores.insertScore(score);
                        levelIndex++;
                        levelsThisRun = 0;
                        saveState();
                        loadLevel(GameWorld.playerObject != null ? GameWorld.playerObject.serial == 0 ? 8001 : 8003 : 8003);
                        initBubbles();
                        screenState = 9;
                        playSound(1, 1);
                    } else if (resultCode == 2) {
                        madeHighScore = HighScores.insertScore(score);
                        if (skillLevel == 2) {
                            levelIndex -= levelsThisRun;
                            levelsThisRun = 0;
                        }
                        loadLevel(GameWorld.playerObject != null ? GameWorld.playerObject.serial == 0 ? 8001 : 8003 : 8003);
                        initBubbles();
                        ScrollingMap.cameraY = 0;
                        ScrollingMap.cameraX = 0;
                        screenState = 10;
                        playSound(2, 1);
                    } else if (resultCode == 3) {
                        levelIndex++;
                        levelsThisRun++;
                        saveState();
                        screenState = 7;
                    }
                    // Left soft opens the in-game menu and remembers this state.
                    if (KeyState.softKeyHeld) {
                        KeyState.softKeyHeld = false;
                        pausedScreenState = screenState;
                        MenuList.showMenu(5);
                        screenState = 26;
                        playSound(0, -1);
                    }
                    break;
                }
                // Without a drawn frame nothing runs here, and the final switch is skipped too.
                return;
            }

            case 7: {
                // Frees the menu animations before the level loads. GameWorld.loadLevel may switch
                // to the debug screen 28, in which case the step stops here.
                assetsLoaded = false;
                yieldFrame();
                titleImage = null;
                AnimationPlayer.releaseAll();

                overlayAnim = null;
                animPlayer = new AnimationPlayer(3);
                loadingFrames = new String[4];
                loadingFrames[0] = strings.getString("LOAD");
                loadingFrames[1] = "." + strings.getString("LOAD") + ".";
                loadingFrames[2] = ".." + strings.getString("LOAD") + "..";
                loadingFrames[3] = "..." + strings.getString("LOAD") + "...";
                loadingFrameIndex = 0;
                GameWorld.reset();
                GameWorld.loadLevel(levelIndex + 1);
                loadingFrames = null;
                if (screenState == 28) {
                    return;
                }

                // The spinner is dropped once loading is done. A fresh level then waits at the
                // ready prompt (8); a chained one goes straight to play.
                animPlayer = null;
                resultCode = 0;

                // levelsThisRun above 0 means the level continues a run, so the carried stats are
                // written back into the inventory and the hero.
                if (levelsThisRun > 0) {
                    GameWorld.timerObject.setValue(1, enemyScore);
                    GameWorld.timerObject.setValue(0, enemiesKilled);
                    GameWorld.timerObject.setValue(2, hostagesLost);
                    GameWorld.timerObject.setValue(4, minesDeactivated);
                    GameWorld.timerObject.setValue(8, meleeBonus);
                    GameWorld.timerObject.setValue(9, enemyTotal + GameWorld.timerObject.getValue(9));
                    if (hasBonus) {
                        GameWorld.timerObject.setValue(10, hostageTotal);
                    } else {
                        GameWorld.timerObject.setValue(10, hostageTotal + GameWorld.timerObject.getValue(10));
                    }
                    GameWorld.timerObject.setValue(11, hostagesSaved);
                    GameWorld.timerObject.setValue(12, mineTotal + GameWorld.timerObject.getValue(12));

                    Actor actor = GameWorld.findObject(0);
                    if (actor == null) {
                        actor = GameWorld.findObject(1);
                    }
                    if (actor != null && weaponSlot != -1) {
                        actor.setValue(19, weaponSlot);
                        actor.setValue(45, secondWeapon);
                        GameWorld.keyFlag = hasSecondWeapon;

                        // Skill 1 heals half the missing health: 40 becomes 40 + 30 = 70. At skill
                        // 0 the level's own health value stays.
                        if (skillLevel == 1) {
                            actor.setValue(0, savedHealth + (100 - savedHealth) / 2);
                        } else if (skillLevel == 2) {
                            actor.setValue(0, savedHealth);
                        }

                        actor.setValue(37, keyItems);
                        for (int i = 0; i < ammo.length; ++i) {
                            actor.setValue(i + 50, ammo[i]);
                        }
                    }
                    // Removes one state-23 actor per stored hostagesLost, so items already collected
                    // do not reappear.
                    if (hasBonus) {
                        int toKeep = hostagesLost;
                        for (int i = 0; i < GameWorld.objectCount; ++i) {
                            if (GameWorld.objects[i].kind == 23 && toKeep > 0) {
                                GameWorld.removeFromGrid(GameWorld.objects[i]);
                                --toKeep;
                            }
                        }
                    }

                    screenState = 6;

                    // When resuming, the layout is computed again and the level is reloaded once
                    // more.
                    if (restartFlag) {
                        computeLayout();
                        screenState = 7;
                        restartFlag = false;
                    }
                } else {
                    screenState = 8;
                    if (restartFlag) {
                        computeLayout();
                        screenState = 7;
                        restartFlag = false;
                    }
                }
                break;
            }

            case 8: {
                handleInput(true);
                if (inputResult == 1) {
                    screenState = 6;
                }
                break;
            }

            case 9: {
                updateScroll();
                if (KeyState.rightSoftHeld) {
                    KeyState.rightSoftHeld = false;
                    // After the final level, a new high score leads to the viewer and otherwise
                    // straight to the ending. Any other level loads the next one.
                    if (levelIndex == 21) {
                        if (madeHighScore) {
                            scrollOffset = 0;
                            scrollLimit = 9;
                            screenState = 5;
                        } else {
                            loadLevel(-1);
                            if (soundManager.clips[11] != null) {
                                playSound(11, -1);
                            } else {
                                playSound(0, -1);
                            }
                            screenState = 24;
                        }
                    } else {
                        screenState = 7;
                    }
                } else if (KeyState.softKeyHeld && levelIndex != 21) {
                    KeyState.softKeyHeld = false;

                    loadLevel(8001);
                    MenuList.showMenu(0);
                    screenState = 3;
                    playSound(0, -1);
                }
                break;
            }

            case 10: {
                updateScroll();
                if (KeyState.rightSoftHeld) {
                    KeyState.rightSoftHeld = false;
                    // After a loss, a new high score is shown first; the viewer's confirm then
                    // leads to the replay question.
                    if (madeHighScore) {
                        scrollOffset = 0;
                        scrollLimit = 9;
                        screenState = 5;
                        break;
                    }
                    screenState = 31;
                }
                break;
            }

            case 11: {
                handleInput(true);
                // Both answers open the main menu and play the overlay once; only confirm enables
                // sound and starts the menu music.
                if (inputResult == 1) {
                    SoundManager.soundEnabled = true;
                    playSound(0, -1);
                    MenuList.showMenu(0);
                    screenState = 3;
                    overlayAnim.frame = 0;
                    overlayAnim.stopAtEnd = true;
                    overlayAnim.playing = true;
                } else if (inputResult == -1) {
                    SoundManager.soundEnabled = false;
                    MenuList.showMenu(0);
                    screenState = 3;
                    overlayAnim.frame = 0;
                    overlayAnim.stopAtEnd = true;
                    overlayAnim.playing = true;
                }
                break;
            }

            case 14: {
                // Cursor moves wrap. Moving right past the end of a row goes to the next row, and
                // past lastCol on the last row goes back to the start; left and up mirror this.
                // Moving onto the last row clamps the column to lastCol. With 4 rows and lastCol
                // 0, right from row 3, column 0 returns to row 0, column 0.
                if (KeyState.rightHeld) {
                    KeyState.rightHeld = false;
                    ++cursorCol;
                    if (cursorRow == rowCount - 1) {
                        if (cursorCol > lastCol) {
                            cursorRow = 0;
                            cursorCol = 0;
                        }
                    } else if (cursorCol > charsPerRow - 1) {
                        cursorCol = 0;
                        ++cursorRow;
                    }
                } else if (KeyState.leftHeld) {
                    KeyState.leftHeld = false;
                    --cursorCol;
                    if (cursorRow == 0) {
                        if (cursorCol < 0) {
                            cursorCol = lastCol;
                            cursorRow = rowCount - 1;
                        }
                    } else if (cursorCol < 0) {
                        cursorCol = charsPerRow - 1;
                        --cursorRow;
                    }
                } else if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    if (--cursorRow < 0) {
                        cursorRow = rowCount - 1;
                        if (cursorCol > lastCol) {
                            cursorCol = lastCol;
                        }
                    }
                } else if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    if (++cursorRow == rowCount - 1) {
                        if (cursorCol > lastCol) {
                            cursorCol = lastCol;
                        }
                    } else if (cursorRow > rowCount - 1) {
                        cursorRow = 0;
                    }
                } else if (okLeft && KeyState.rightSoftHeld || !okLeft && KeyState.softKeyHeld) {
                    // delete the last character
                    KeyState.rightSoftHeld = false;
                    KeyState.softKeyHeld = false;
                    // Deleting moves the cursor onto the removed character, so it can be entered
                    // again.
                    if (playerName.length() > 0) {
                        String last = playerName.substring(playerName.length() - 1);
                        playerName = playerName.substring(0, playerName.length() - 1);
                        cursorRow = charSet.indexOf(last) / charsPerRow;
                        cursorCol = charSet.indexOf(last) % charsPerRow;
                    }
                } else if (KeyState.fireHeld) {
                    KeyState.fireHeld = false;
                    if (playerName.length() < 8) {
                        playerName += charSet.substring(cursorRow * charsPerRow + cursorCol, cursorRow * charsPerRow + cursorCol + 1);
                    }
                } else if (okLeft && KeyState.softKeyHeld || !okLeft && KeyState.rightSoftHeld) {
                    // accept the name and start a new game
                    KeyState.rightSoftHeld = false;
                    KeyState.softKeyHeld = false;
                    // An empty name takes the character under the cursor. The new game then starts
                    // at level 0 through the loading state.
                    if (playerName.length() == 0) {
                        playerName = charSet.substring(cursorRow * charsPerRow + cursorCol, cursorRow * charsPerRow + cursorCol + 1);
                    }
                    levelIndex = -1;
                    score = 0;
                    levelsThisRun = 0;
                    saveState();
                    screenState = 7;
                }
                // Scrolls the grid just enough to keep the cursor row visible.
                if (cursorRow < scrollRow) {
                    scrollRow = cursorRow;
                } else if (cursorRow > scrollRow + visibleRows - 1) {
                    scrollRow = cursorRow - visibleRows + 1;
                }
                break;
            }

            case 15: {
                MenuList.update();
                if (MenuList.selectionMade) {
                    MenuList.selectionMade = false;
                    // Online-menu rows: 0 toggles between the local and global tables, 1 asks to
                    // upload, 2 goes back.
                    switch (MenuList.selectedIndex) {
                        case 0: {
                            globalScores = !globalScores;
                            scrollOffset = 0;
                            scrollLimit = 9;
                            screenState = 5;
                            break;
                        }

                        case 1: {
                            TextPager.layout(5, Layout.dialogTop, GameScreen2.screenWidth - 10, Layout.dialogHeight, strings.getString("ASK_UPLOAD"), false, true);
                            TextPager.scrolling = true;
                            screenState = 16;
                            break;
                        }

                        case 2: {
                            screenState = 5;
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            case 16: {
                handleInput(true);
                if (inputResult == -1) {
                    screenState = 15;
                } else if (inputResult == 1) {
                    screenState = 18;
                }
                break;
            }

            case 17: {
                handleInput(true);
                if (inputResult == 1) {
                    screenState = 5;
                }
                break;
            }

            case 18: {
                // The upload runs inside this tick. Success shows the global table; failure shows
                // the error prompt.
                if (HighScores.syncOnline()) {
                    uploadOk = true;
                    globalScores = true;
                    scrollOffset = 0;
                    scrollLimit = 9;
                    screenState = 5;
                } else {
                    uploadOk = false;
                    globalScores = false;
                    TextPager.layout(5, Layout.dialogTop, GameScreen2.screenWidth - 10, Layout.dialogHeight, strings.getString("UPLOAD_ERR"), false, true);
                    TextPager.scrolling = true;
                    screenState = 17;
                }
                break;
            }

            case 20: {
                // Keys are left for MenuList, so cancel is read without being consumed and is then
                // cleared by hand.
                handleInput(false);
                if (inputResult == -1) {
                    KeyState.softKeyHeld = false;
                    KeyState.rightSoftHeld = false;
                    MenuList.showMenu(0);
                    screenState = 3;
                } else {
                    MenuList.update();
                    if (MenuList.selectionMade) {
                        MenuList.selectionMade = false;
                        // The difficulty is the selected row index; name entry follows.
                        skillLevel = (byte) MenuList.selectedIndex;
                        scrollRow = 0;
                        cursorRow = 0;
                        cursorCol = 0;
                        screenState = 14;
                    }
                }
                break;
            }

            case 21: {
                handleInput(true);
                if (inputResult == 1) {
                    Main.running = false;
                } else if (inputResult == -1) {
                    screenState = 3;
                }
                break;
            }

            case 22: {
                handleInput(true);
                if (inputResult == 1) {
                    MenuList.showMenu(3);
                    screenState = 20;
                } else if (inputResult == -1) {
                    screenState = 3;
                }
                break;
            }

            case 23: {
                MenuList.update();

                if (MenuList.selectionMade) {
                    MenuList.selectionMade = false;

                    if (!overlayAnim.playing) {
                        overlayAnim.frame = 0;
                        overlayAnim.stopAtEnd = true;
                        overlayAnim.playing = true;
                    }

                    boolean backToMain = false;
                    switch (MenuList.selectedIndex) {
                        case 0: {
                            SoundManager.soundEnabled = !SoundManager.soundEnabled;
                            if (SoundManager.soundEnabled) {
                                MenuList.items[0] = strings.getString("SOUND_ON");
                                playSound(0, -1);
                            } else {
                                MenuList.items[0] = strings.getString("SOUND_OFF");
                                yieldFrame();
                            }
                            break;
                        }

                        case 1: {
                            // language menu
                            if (purchaseDone) {
                                MenuList.showMenu(6);
                                screenState = 35;
                                break;
                            }
                            backToMain = true;
                            break;
                        }

                        case 2: {
                            backToMain = true;
                            break;
                        }

                        default:
                            break;
                    }
                    // Back selects row 5 of the main menu, less one for each hidden link or site
                    // row.
                    if (backToMain) {
                        MenuList.showMenu(0);
                        int n = 5;
                        if (!wapEnabled) n = 5 - 1;
                        MenuList.selectIndex(!gsiteEnabled ? n - 1 : n);
                        screenState = 3;
                    }
                }
                break;
            }

            case 24: {
                handleInput(true);
                // Confirm ends the game and returns to the menu; up and down page through the
                // text.
                if (inputResult == 1) {
                    levelIndex = -1;
                    loadLevel(8001);
                    MenuList.showMenu(0);
                    screenState = 3;
                    playSound(0, -1);
                } else if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    TextPager.nextPage(1);
                } else if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    TextPager.previousPage(1);
                }
                break;
            }

            case 25: {
                handleInput(true);
                if (inputResult == 1) {
                    screenState = savedScreenState;
                }
                break;
            }

            case 26: {
                MenuList.update();
                if (MenuList.selectionMade) {
                    MenuList.selectionMade = false;

                    switch (MenuList.selectedIndex) {
                        case 0: {
                            SoundManager.soundEnabled = !SoundManager.soundEnabled;
                            if (SoundManager.soundEnabled) {
                                MenuList.items[0] = strings.getString("SOUND_ON");
                                playSound(0, -1);
                            } else {
                                MenuList.items[0] = strings.getString("SOUND_OFF");
                                yieldFrame();
                            }
                            break;
                        }

                        // Abort asks for confirmation in state 27.
                        case 1: {
                            TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("ABORTLEVELQ"), false, true);
                            TextPager.scrolling = true;
                            screenState = 27;
                            break;
                        }

                        case 2: {
                            yieldFrame();
                            screenState = pausedScreenState;
                            break;
                        }

                        default:
                            break;
                    }
                }
                break;
            }

            case 27: {
                handleInput(true);
                if (inputResult == 1) {
                    // A confirmed abort undoes the run at skill 2, as a loss does.
                    if (skillLevel == 2) {
                        levelIndex -= levelsThisRun;
                        levelsThisRun = 0;
                    }
                    loadLevel(8001);
                    initBubbles();
                    MenuList.showMenu(0);
                    screenState = 3;
                } else if (inputResult == -1) {
                    screenState = 26;
                }
                break;
            }

            case 29: {
                // The camera is held still while dialogue shows.
                ScrollingMap.lastCameraX = ScrollingMap.cameraX;
                ScrollingMap.lastCameraY = ScrollingMap.cameraY;
                if (needsRedraw) {
                    needsRedraw = false;
                    boolean done;
                    // Reveals one more character per drawn frame, then moves to the next of up to
                    // three lines on the page. done becomes true when the page is fully shown.
                    if (dlgChar < TextPager.lines[dlgFirst + dlgLine].length() - 1) {
                        ++dlgChar;
                        done = false;
                    } else if (dlgLine != 2 && dlgFirst + dlgLine + 1 < TextPager.lineCount) {
                        ++dlgLine;
                        dlgChar = 0;
                        done = false;
                    } else {
                        done = true;
                    }
                    // Left soft skips the dialogue at once. Right soft acts only when the page is
                    // complete: it shows the next three lines or, after the last page, returns to
                    // play.
                    if (KeyState.softKeyHeld) {
                        KeyState.softKeyHeld = false;
                    } else {
                        if (!KeyState.rightSoftHeld || !done) {
                            break;
                        }
                        KeyState.clearKeys();
                        if (dlgFirst + 3 < TextPager.lineCount) {
                            dlgFirst += 3;
                            dlgLine = 0;
                            dlgChar = 0;
                            break;
                        }
                    }

                    AnimationPlayer.animateFrames = true;
                    screenState = 6;
                    yieldFrame();
                    break;
                }
                return;
            }

            case 30: {
                ScrollingMap.lastCameraX = ScrollingMap.cameraX;
                ScrollingMap.lastCameraY = ScrollingMap.cameraY;
                if (needsRedraw) {
                    needsRedraw = false;
                    // The reveal works as in state 29.
                    if (dlgChar < TextPager.lines[dlgFirst + dlgLine].length() - 1) {
                        ++dlgChar;
                    } else if ((dlgLine != 2) && (dlgFirst + dlgLine + 1 < TextPager.lineCount)) {
                        ++dlgLine;
                        dlgChar = 0;
                    }
                    // Left soft skips the whole conversation. Right soft, down, right or fire
                    // advance even before the page is fully shown: to the next page, then to the
                    // next row of textSequence, and finally back to play.
                    if (KeyState.softKeyHeld) {
                        KeyState.softKeyHeld = false;
                        AnimationPlayer.animateFrames = true;
                        textSequence = null;
                        yieldFrame();
                        screenState = 6;
                    } else if (KeyState.rightSoftHeld || KeyState.downHeld || KeyState.rightHeld || KeyState.fireHeld) {
                        KeyState.clearKeys();
                        if (dlgFirst + 3 < TextPager.lineCount) {
                            dlgFirst += 3;
                            dlgLine = 0;
                            dlgChar = 0;
                        } else if (textIndex == textSequence.length - 1) {
                            AnimationPlayer.animateFrames = true;
                            textSequence = null;
                            yieldFrame();
                            screenState = 6;
                        } else {
                            ++textIndex;
                            // Each new row is laid out from its own STR entry and restarts the
                            // reveal.
                            TextPager.layout(Layout.bubbleX, 0, Layout.bubbleWidth, GameScreen2.screenHeight, strings.getString("STR" + textSequence[textIndex][1]), false, false);

                            TextPager.selectedLine = textSequence[textIndex][1];
                            dlgLine = 0;
                            dlgFirst = 0;
                            dlgChar = 0;
                        }
                    }
                    break;
                }
                return;
            }

            // Replay reloads the same level; cancel returns to the menu with music.
            case 31: {
                handleInput(true);
                if (inputResult == 1) {
                    screenState = 7;
                } else if (inputResult == -1) {
                    loadLevel(8001);
                    MenuList.showMenu(0);
                    screenState = 3;
                    playSound(0, -1);
                }
                break;
            }

            case 32: {
                // Confirm SMS sending
                handleInput(true);
                if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    TextPager.nextPage(1);
                } else if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    TextPager.previousPage(1);
                } else if (inputResult == -1) {
                    screenState = 3;
                } else if (inputResult == 1) {
                    // The HC-MP-suffix application property and the stored suffix are appended to
                    // the message, each after a space.
                    String smsText = strings.getString("SMS_MSG");

                    String suffix = Main.getAppInfo("HC-MP-suffix");
                    if (null != suffix) {
                        smsText += " " + suffix;
                    }

                    if (null != smsSuffix) {
                        smsText += " " + smsSuffix;
                    }

                    boolean smsOk = SmsSender.sendSms(strings.getString("SMS_NUM"), smsText);
                    // A sent SMS switches to the other animation set and rebuilds the menu
                    // backdrop.
                    if (smsOk) {
                        altAnims = false;
                        loadLevel(8001);
                        MenuList.showMenu(0);

                        TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMS_OK"), false, true);
                        TextPager.scrolling = true;
                        screenState = 33;
                    } else {
                        TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("SMS_FAIL"), false, true);
                        TextPager.scrolling = true;
                        screenState = 34;
                    }
                }

                break;
            }

            case 33:
                // SMS_OK, wanna back
            case 34: {
                // SMS_FAIL, wanna back
                handleInput(true);
                if (KeyState.downHeld) {
                    KeyState.downHeld = false;
                    TextPager.nextPage(1);
                } else if (KeyState.upHeld) {
                    KeyState.upHeld = false;
                    TextPager.previousPage(1);
                } else if (inputResult == 1) {
                    screenState = 3;
                }
                break;
            }

            case 35: {
                // Language menu
                handleInput(false);
                // Cancel is ignored while purchasePending is set, so a language must be picked.
                if (inputResult == -1) {
                    if (!purchasePending) {
                        KeyState.softKeyHeld = false;
                        KeyState.rightSoftHeld = false;

                        MenuList.showMenu(4);
                        screenState = 23;
                    }
                } else {
                    MenuList.update();
                    if (MenuList.selectionMade || inputResult == 1) {
                        KeyState.clearKeys();
                        MenuList.selectionMade = false;

                        // Only a changed selection reloads the translations and clears
                        // purchaseDone; the choice is saved either way.
                        if (MenuList.selectedIndex != lastMenuIndex) {
                            lastMenuIndex = MenuList.selectedIndex;
                            purchaseDone = false;

                            try {
                                strings.load("/translate", true);
                            } catch (IOException io) {
                            }
                        }

                        saveState();

                        // A pending choice continues to the sound question; otherwise the options
                        // menu returns.
                        if (purchasePending) {
                            purchasePending = false;

                            TextPager.layout(5, 0, Layout.promptWidth, Layout.promptHeight, strings.getString("WANT_SOUND"), false, true);
                            TextPager.scrolling = true;

                            screenState = 11;
                        } else {
                            MenuList.showMenu(4);
                            screenState = 23;
                        }
                    }
                }
                break;
            }

            default:
                break;
        }

        // Second pair of adjustments during play, for the entries named by nameKeyBytes and
        // hostKeyBytes, with the same step and lower bound for both. It runs only after a play
        // step, because the middle switch returns when no frame was drawn.
        switch (screenState) {
            case 6: {
                String strName2 = new String(nameKeyBytes);
                int v = strings.getInt(strName2, 283014) - resourcePathBytes[11];
                counters[1]++;
                if (v > nameKeyBytes[13]) {
                    strings.entries.put(strName2, "" + v);
                } else {
                    counters[1]--;
                }
                counters[2]--;
                strName2 = new String(hostKeyBytes);
                v = strings.getInt(strName2, 283014) - resourcePathBytes[11];
                if (v > nameKeyBytes[13]) {
                    strings.entries.put(strName2, "" + v);
                } else {
                    counters[2]++;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Byte literals used in two ways: turned into strings with new String(...) as property names,
     * table keys, a resource path and location prefixes, and read element by element as bounds and
     * steps in tick.
     */
    private static byte[] limitBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 72, (byte) 101, (byte) 97, (byte) 112, (byte) 45, (byte) 83, (byte) 105, (byte) 122, (byte) 101};
    /**
     * Key of the first check: the property name in verifyIdentity and a table key read in init and
     * tick.
     */
    private static byte[] identityKeyBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 86, (byte) 101, (byte) 110, (byte) 100, (byte) 111, (byte) 114};
    private static byte[] platformMatchBytes = new byte[]{(byte) 77, (byte) 105, (byte) 99, (byte) 114, (byte) 111, (byte) 69, (byte) 100, (byte) 105, (byte) 116, (byte) 105, (byte) 111, (byte) 110, (byte) 46, (byte) 86, (byte) 101, (byte) 114, (byte) 115, (byte) 105, (byte) 111, (byte) 110};
    private static byte[] identityAltBytes = new byte[]{(byte) 77, (byte) 105, (byte) 99, (byte) 114, (byte) 111, (byte) 69, (byte) 100, (byte) 105, (byte) 116, (byte) 105, (byte) 111, (byte) 110, (byte) 46, (byte) 83, (byte) 68, (byte) 75};
    /**
     * Read as a system property name in verifyPlatform and as a table key in init and tick.
     */
    private static byte[] platformKeyBytes = new byte[]{(byte) 109, (byte) 105, (byte) 99, (byte) 114, (byte) 111, (byte) 101, (byte) 100, (byte) 105, (byte) 116, (byte) 105, (byte) 111, (byte) 110, (byte) 46, (byte) 112, (byte) 108, (byte) 97, (byte) 116, (byte) 102, (byte) 111, (byte) 114, (byte) 109};
    private static byte[] platformAltBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 86, (byte) 101, (byte) 114, (byte) 115, (byte) 105, (byte) 111, (byte) 110};
    private static byte[] identityCheckBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 67, (byte) 76, (byte) 68, (byte) 67};
    /**
     * Table key written by verifyName and read in init and tick.
     */
    private static byte[] nameKeyBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 74, (byte) 97, (byte) 114, (byte) 45, (byte) 83, (byte) 105, (byte) 122, (byte) 101};
    /**
     * Property name and table key for verifyHost, where it also serves as the repeating AND mask.
     */
    private static byte[] hostKeyBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 74, (byte) 97, (byte) 114, (byte) 45, (byte) 85, (byte) 82, (byte) 76};
    private static byte[] secondaryCheckBytes = new byte[]{(byte) 77, (byte) 73, (byte) 68, (byte) 108, (byte) 101, (byte) 116, (byte) 45, (byte) 77, (byte) 73, (byte) 68, (byte) 80};
    /**
     * Resource path opened by verifyName; its elements also give the step sizes in tick.
     */
    private static byte[] resourcePathBytes = new byte[]{(byte) 47, (byte) 77, (byte) 69, (byte) 84, (byte) 65, (byte) 45, (byte) 73, (byte) 78, (byte) 70, (byte) 47, (byte) 77, (byte) 65, (byte) 78, (byte) 73, (byte) 70, (byte) 69, (byte) 83, (byte) 84, (byte) 46, (byte) 77, (byte) 70};
    /**
     * Compared with the decoded value in verifyHost. prefixBytes and altPrefixBytes are stripped
     * from the location before the host is searched.
     */
    private static byte[] hostMatchBytes = new byte[]{(byte) 102, (byte) 105, (byte) 108, (byte) 101, (byte) 58, (byte) 47, (byte) 47};
    private static byte[] prefixBytes = new byte[]{(byte) 104, (byte) 116, (byte) 116, (byte) 112, (byte) 58, (byte) 47, (byte) 47};
    private static byte[] altPrefixBytes = new byte[]{(byte) 104, (byte) 116, (byte) 116, (byte) 112, (byte) 115, (byte) 58, (byte) 47, (byte) 47};

}
