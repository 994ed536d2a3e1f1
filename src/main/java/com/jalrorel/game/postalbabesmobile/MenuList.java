/*
 * Keeps one on-screen menu at a time in static fields. showMenu builds the localized items for a
 * menu type; setupMenu resets the selection and works out which rows fit; update turns the fire,
 * up and down keys into selection changes; draw paints the visible rows. The visible window runs
 * from firstVisible to lastVisible inclusive and is sized so the rows fit in viewHeight minus the
 * space kept for scroll arrows. A label too wide for the list is split at its last space into a
 * second line, which counts as an extra row. GameScreen2 reads topY, the row sizes, the window and
 * selectedIndex for touch hits, and writes selectedIndex directly.
 */
package com.jalrorel.game.postalbabesmobile;

/** generic scrollable menu list kept in static state */
public final class MenuList {

    /**
     * Labels as shown. setupMenu may cut a label at its last space and keep the tail in subLabels.
     */
    public static String[] items;

    /**
     * Parallel to items. Disabled rows are skipped by up and down, cannot be chosen and are drawn
     * in white.
     */
    private static boolean[] enabled;
    /**
     * Action id for each row, -1 by default. The main menu fills in fixed ids, so callers do not
     * depend on row positions, which shift when optional rows appear.
     */
    public static int[] itemIds;

    /**
     * Left x of the list; when the list is centered, text is drawn at listX plus half of
     * maxTextWidth.
     */
    private static int listX;
    private static int listY;

    public static int selectedIndex = 0;
    /**
     * Set by update when fire is pressed on an enabled row, and cleared only by setupMenu.
     */
    public static boolean selectionMade = false;

    public static int firstVisible;
    /**
     * Height reserved for the two scroll arrows, subtracted from viewHeight when fitting rows.
     */
    private static int scrollOffset;
    private static int viewHeight;
    /**
     * Equals firstVisible - 1 when not even the first row fits.
     */
    public static int lastVisible;

    private static int maxTextWidth;
    private static boolean centered = false;
    private static int arrowSize;

    /**
     * setupMenu always sets this to true.
     */
    private static boolean scrollable;

    /**
     * Row height is the font's line height; rowGap is added between rows.
     */
    public static int rowHeight;
    public static int rowGap;

    // logic
    private static int lastSelected;
    /**
     * Y of the first visible row. It moves down below the up arrow when the list overflows.
     */
    public static int topY;

    // sublabels
    private static boolean hasSubLabels;
    /**
     * Second-line text for each row, empty when the row was not split. The array is null when no
     * row was split, so it is read only while hasSubLabels is true.
     */
    private static String[] subLabels;

    /** update: handles fire key (selects item) and up/down navigation */
    public static void update() {
        // GameState.update runs first, and an inputResult of 1 counts the same as a held fire key.
        GameState.update();

        if (GameState.inputResult == 1  ||  KeyState.fireHeld) {
            // Key flags are cleared as they are used, so one press moves or selects only once.
            KeyState.fireHeld = false;
            if (!enabled[selectedIndex])
                ;
            else
                selectionMade = true;
        }
        else {
            if (KeyState.upHeld) {
                KeyState.upHeld = false;
                // Moves up with wraparound, repeating until an enabled row is reached. Example:
                // with three rows, row 0 selected and row 2 disabled, the first step lands on row
                // 2 and the second on row 1.
                do {
                    int i = selectedIndex - 1;
                    if (i < 0)
                        i = items.length - 1;
                    selectIndex(i);
                } while (!enabled[selectedIndex]);
            }
            else if (KeyState.downHeld) {
                KeyState.downHeld = false;
                // Moves down the same way, wrapping from the last row back to row 0.
                do {
                    int i = selectedIndex + 1;
                    if (i > items.length - 1)
                        i = 0;
                    selectIndex(i);
                } while (!enabled[selectedIndex]);
            }
        }
    }

    // ========================================================================
    // Factory methods - create menu configurations
    // ========================================================================

    public static void showMenu(int type) {
        // Each type builds its labels, calls setupMenu and then adjusts the result, because
        // setupMenu resets the enabled flags, the selection and the centering.
        switch (type) {
            case 0: {  // main menu
                // A stored int of 1 under this key adds the bonus row.
                boolean hasFullBonus = GameState.strings.getInt("BSMS", 0) == 1;
                // Seven rows are always present, and each enabled option adds one more.
                int itemCount = 7;

                if (GameState.wapEnabled)
                    ++itemCount;
                if (GameState.gsiteEnabled)
                    ++itemCount;
                if (hasFullBonus)
                    ++itemCount;

                String[] texts = new String[itemCount];
                int[] ids = new int[itemCount];

                int n = 0;
                texts[n] = GameState.strings.getString("RESUME");
                ids[n] = 0;
                ++n;

                texts[n] = GameState.strings.getString("NEW_GAME");
                ids[n] = 1;
                ++n;

                if (GameState.gsiteEnabled) {
                    texts[n] = GameState.strings.getString("GAME_SITE");
                    ids[n] = 2;
                    ++n;
                }
                if (GameState.wapEnabled) {
                    texts[n] = GameState.strings.getString("MORE_GAMES");
                    ids[n] = 3;
                    ++n;
                }
                texts[n] = GameState.strings.getString("SCORES");
                ids[n] = 4;
                ++n;

                texts[n] = GameState.strings.getString("OPTIONS");
                ids[n] = 5;
                ++n;

                if (hasFullBonus) {
                    texts[n] = GameState.strings.getString("SMSBONUS");
                    ids[n] = 6;
                    ++n;
                }

                texts[n] = GameState.strings.getString("HELP");
                ids[n] = 7;
                ++n;

                texts[n] = GameState.strings.getString("ABOUT");
                ids[n] = 8;
                ++n;
                texts[n] = GameState.strings.getString("EXIT");
                ids[n] = 9;
                ++n;

                // With the default font, the menu starts three lines higher and grows by three
                // lines.
                int y = Layout.menuTop;
                int h = Layout.menuHeight;
                if (BitmapFont.useDefaultFont) {
                    y -= BitmapFont.getLineHeight() * 3;
                    h += BitmapFont.getLineHeight() * 3;
                }

                setupMenu(texts, Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, y,
                        Layout.contentWidth, h,
                        true);

                // setupMenu sized itemIds from texts, so the lengths match here and the fixed ids
                // replace the -1 defaults.
                if (itemIds.length == ids.length)
                    itemIds = ids;

                // after created
                if (GameState.levelIndex < 0 ||
                        !GameState.canResume) {
                    // disableItem takes a position in the list. Position 0 is always RESUME, and
                    // SMSBONUS is followed only by HELP, ABOUT and EXIT.
                    disableItem(0, false);
                    // Moves the highlight off the disabled RESUME row onto NEW_GAME.
                    selectIndex(1);
                }
                // itemCount - 4 is the bonus row's position. Example: with every option on,
                // itemCount is 10 and the bonus row sits at 6, just before HELP, ABOUT and EXIT.
                if (hasFullBonus &&
                        !GameState.altAnims)
                    disableItem(itemCount - 4, false);
            }  break;

            case 2: {
                // The first row names the other score mode: LOCAL_SCORES while global scores are
                // shown.
                setupMenu(
                        new String[] {
                                GameState.globalScores ? GameState.strings.getString("LOCAL_SCORES"): GameState.strings.getString("GLOBAL_SCORES"),
                                GameState.strings.getString("UPLOAD"),
                                GameState.strings.getString("BACK"),
                        },
                        Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, Layout.dialogTop,
                        GameScreen2.screenWidth / 2, Layout.dialogHeight,
                        true);

                // Without upload permission, the first row is disabled and the selection moves to
                // UPLOAD.
                if (!GameState.uploadOk) {
                    disableItem(0, false);
                    selectIndex(1);
                }

                // Overrides the centering that setupMenu turns on.
                centered = false;
            }  break;

            case 3: {
                setupMenu(
                        new String[] {
                                GameState.strings.getString("NORMAL"),
                                GameState.strings.getString("HARD"),
                                GameState.strings.getString("IMPOSSIBLE")
                        },
                        Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, Layout.menuTop,
                        Layout.contentWidth, Layout.menuHeight,
                        true);
            }  break;

            case 4: {
                // The texts array must have room for the optional language row.
                int count = GameState.purchaseDone ? 3: 2;

                String[] texts = new String[count];

                int i = 0;

                // sound
                texts[i++] = GameState.strings.getString(SoundManager.soundEnabled ? "SOUND_ON": "SOUND_OFF");

                // language
                if (GameState.purchaseDone)
                    texts[i++] = GameState.strings.getString(StringTable.langPrefix + GameState.texts[GameState.lastMenuIndex]);

                // back
                texts[i++] = GameState.strings.getString("BACK");

                setupMenu(
                        texts,
                        Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, Layout.menuTop,
                        Layout.contentWidth, Layout.menuHeight,
                        true);
            }  break;

            case 5: {
                // Placed at one third of the screen height, with two thirds of the height as view
                // height and the full width as text width. Example: a height of 600 gives y 200
                // and a view height of 400.
                setupMenu(
                        new String[] {
                                GameState.strings.getString(SoundManager.soundEnabled ? "SOUND_ON": "SOUND_OFF"),
                                GameState.strings.getString("ABORTLEVEL"),
                                GameState.strings.getString("BACK"),
                        },
                        Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, GameScreen2.screenHeight / 3,
                        GameScreen2.screenWidth, (GameScreen2.screenHeight << 1) / 3,
                        true);

                centered = false;
            }  break;

            case 6: {
                // Each language row shows the localized name, looked up by langNamePrefix plus the
                // language code.
                String[] localized = new String[GameState.texts.length];
                for (int i = 0; i < GameState.texts.length; i++)
                    localized[i] = GameState.strings.getString(StringTable.langNamePrefix + GameState.texts[i]);

                int y = Layout.menuHeight;
                // With a short language menu the view loses space, leaving room for the frame drawn
                // below it.
                if (!GameState.shareMenuFull)
                    y -= AnimationPlayer.getFrameHeight(2, 6) - 5;

                setupMenu(
                        localized,
                        Layout.quarterLine,
                        GameScreen2.screenWidth >> 1, Layout.menuTop,
                        Layout.contentWidth, y,
                        true);

                if (GameState.shareMenuFull)
                    centered = false;
            }  break;
        }

        // Clears the keys so the press that opened the menu does not also act on the new one.
        KeyState.clearKeys();
    }


    private static void disableItem(int id, boolean trim) {
        // Positions at or past the item count are ignored.
        if (id >= items.length)
            return;

        enabled[id] = false;
    }

    /** render menu items, optional sublabels and scroll arrows */
    public static void draw(AbstractGraphics g) {
        try {
            // y advances with each drawn row, so it ends up just below the last visible row, where
            // the down arrow goes.
            int y = topY;

            // The up arrow, part 0 of animation 2, is shown only when rows are hidden above.
            if (scrollable && firstVisible > 0) {
                int arrowX = centered ? listX + (maxTextWidth >> 1): listX;
                AnimationPlayer.drawFrameParts(g, arrowX, listY, 2, 0);
            }

            for (int j = firstVisible; j <= lastVisible; j++) {
                String txt = items[j];
                // Text is vertically centered in its row.
                int textY = (rowHeight >> 1) + y;
                int x2, anchor;

                if (centered) {
                    x2 = listX + (maxTextWidth >> 1);
                    anchor = 72;
                } else {
                    x2 = listX;
                    anchor = 65;
                }

                // A disabled selected row never blinks on; only the default font highlights it.
                if (j == selectedIndex) {
                    // blink the selected item; image fonts always highlight
                    if (((GameState.frameTime % 2) == 0 && enabled[j]) || BitmapFont.useDefaultFont)
                        BitmapFont.highlighted = true;
                }

                // Disabled rows are drawn in white; the color change is paired with the lockColor
                // call after drawing.
                if (!enabled[j])
                    BitmapFont.setTextColor(0xFFFFFF);

                BitmapFont.drawText(g, txt, x2, textY, anchor);

                if (!enabled[j])
                    BitmapFont.lockColor();

                // The sublabel is drawn one row step below its label, with the same anchor and
                // colors.
                if (hasSubLabels && subLabels[j].length() > 0) {
                    if (j == selectedIndex) {  // sublabel highlight does not blink
                        if (enabled[j] || BitmapFont.useDefaultFont)
                            BitmapFont.highlighted = true;
                    }

                    if (!enabled[j])
                        BitmapFont.setTextColor(0xFFFFFF);

                    BitmapFont.drawText(g, subLabels[j], x2, textY + rowHeight + rowGap, anchor);

                    if (!enabled[j])
                        BitmapFont.lockColor();
                }

                // Cleared after each row so the highlight does not carry over to the next row.
                BitmapFont.highlighted = false;

                int h = rowHeight + rowGap;
                y += h;  // full height
                // A row with a sublabel takes two row steps.
                if (hasSubLabels && subLabels[j].length() > 0)
                    y += h;  // full height
            }

            // The down arrow is drawn just under the last drawn row when rows are hidden below.
            if (scrollable && lastVisible < items.length - 1) {
                int arrowX = centered ? listX + (maxTextWidth >> 1): listX;
                AnimationPlayer.drawFrameParts(g, arrowX, y - rowGap + 2,
                        2, 1);
            }
        } catch (Exception e) {
        }
    }


    // ========================================================================
    // Generic setup and selection helpers
    // ========================================================================

    private static void setupMenu(String[] itemArr, int gap,
                                  int listLeft, int y,
                                  int maxTextW, int viewH,
                                  boolean useAutoSplit) {
        // Stores the layout, then resets the selection, enabled flags and ids, splits wide labels
        // and fits the visible window; callers adjust these afterwards.
        MenuList.items = itemArr;
        rowGap = gap;
        MenuList.listY = y;
        viewHeight = viewH;
        MenuList.scrollable = true;
        maxTextWidth = maxTextW;
        listX = listLeft;
        // Centering and scrolling are turned on for every menu, and showMenu turns centering off
        // for some types. Because scrollable is now true, arrowSize always takes the height of the
        // arrow frame.
        MenuList.centered = true;

        // scroll arrows
        if (scrollable)
            arrowSize = AnimationPlayer.getFrameHeight(2, 0);
        else
            arrowSize = 0;

        // The selection starts at row 0 even if the caller later disables that row.
        selectionMade = false;
        lastSelected = 0;
        selectedIndex = 0;

        // Fresh arrays are made for each menu, with every row starting enabled and with id -1.
        enabled = new boolean[items.length];
        itemIds = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            enabled[i] = true;
            itemIds[i] = -1;
        }

        firstVisible = 0;

        rowHeight = BitmapFont.getLineHeight();
        topY = listY;

        hasSubLabels = false;

        // items wider than the list are split at the last space into a sublabel
        subLabels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Only a label wider than maxTextWidth that contains a space is split, at its last
            // space. Example: a too-wide "NEW GAME" becomes "NEW" with the sublabel "GAME", while
            // a wide label without a space stays whole.
            int idx = items[i].lastIndexOf(' ');
            if (BitmapFont.getTextWidth(items[i]) <= maxTextWidth ||
                    idx < 0)
                subLabels[i] = "";
            else {
                subLabels[i] = items[i].substring(idx + 1);
                items[i] = items[i].substring(0, idx);
                hasSubLabels = true;
            }
        }

        // hasSubLabels and a non-null subLabels always go together.
        if (!hasSubLabels)
            subLabels = null;

        scrollOffset = 0;
        // The first fit leaves no room for arrows. If rows are still hidden, the list moves below
        // the up arrow and room for both arrows is reserved before fitting again.
        updateVisibleRange();

        if (lastVisible < items.length - 1) {
            topY += arrowSize + 2;

            // Example: an arrowSize of 10 moves topY down by 12 and reserves 24 pixels.
            if (scrollable)
                scrollOffset = (arrowSize + 2) << 1;

            updateVisibleRange();
        }
    }


    /**
     * Moves the selection and scrolls the window just far enough to show it.
     */
    public static void selectIndex(int idx) {
        if (idx >= firstVisible && idx <= lastVisible)
            selectedIndex = idx;
        else if (idx < selectedIndex) {  // scroll up
            // A target above the window becomes the first visible row, and the rows below it are
            // fitted downward. A wrap from row 0 to the last row has idx greater than
            // selectedIndex, so it takes the downward branch instead.
            selectedIndex = idx;
            firstVisible = selectedIndex;
            updateVisibleRange();
        }
        else {

            // A target below the window becomes the last visible row, and rows above it are added
            // while they fit.
            selectedIndex = idx;
            lastVisible = selectedIndex;

            int h = rowHeight + rowGap;
            if (hasSubLabels) {
                if (subLabels[lastVisible].length() > 0)
                    h += rowHeight + rowGap;
            }
            // Height is measured without the trailing gap. Example: with rowHeight 20, rowGap 4,
            // viewHeight 100 and no arrows or sublabels, four rows need 92 and fit, a fifth needs
            // 116, so firstVisible ends three rows above the target.
            if (h - rowGap < viewHeight - scrollOffset) {
                firstVisible = lastVisible;
                for (int i = lastVisible - 1; i >= 0; i--) {
                    h += rowHeight + rowGap;
                    if (hasSubLabels) {
                        if (subLabels[i].length() > 0)
                            h += rowHeight + rowGap;
                    }
                    if (h - rowGap > viewHeight - scrollOffset)
                        break;
                    firstVisible--;
                }
            }
            else {
                // When the target row alone does not fit, the window is left empty, with
                // lastVisible one below firstVisible.
                firstVisible = lastVisible;
                lastVisible--;
            }
        }

        if (selectedIndex != lastSelected)
            lastSelected = selectedIndex;
    }


    /**
     * Touch handling uses this to decide whether a tap above the list scrolls.
     */
    public static final boolean canScrollUp() {
        return scrollable && firstVisible > 0;
    }

    public static final boolean canScrollDown() {
        return scrollable && lastVisible < items.length - 1;
    }


    /**
     * Fits rows forward from firstVisible using the same height rule as selectIndex, counting a
     * sublabel as a second row.
     */
    private static void updateVisibleRange() {
        int h = rowHeight + rowGap;
        if (hasSubLabels) {
            if (subLabels[firstVisible].length() > 0)
                h += rowHeight + rowGap;
        }
        if (h - rowGap < viewHeight - scrollOffset) {
            lastVisible = firstVisible;
            for (int i = firstVisible + 1; i < items.length; i++) {
                h += rowHeight + rowGap;
                if (hasSubLabels) {
                    if (subLabels[i].length() > 0)
                        h += rowHeight + rowGap;
                }
                if (h - rowGap > viewHeight - scrollOffset)
                    break;
                lastVisible++;
            }
        }
        else
            lastVisible = firstVisible - 1;
    }
}
