/*
 * Turns device key presses and touch taps into the key codes the game understands, and draws each
 * frame through Main.game. Touch handling picks a hit rule by GameState.screenState and usually
 * answers by calling keyPressed with a synthetic code, so touch input and key input both reach
 * KeyState by the same path. The screen size, the last input time and GameState.inputIdle are
 * static and shared by every instance. The size starts at a placeholder of 500, which render
 * replaces with the view size. On a device matched by brand and model prefixes, key codes are also
 * remapped per screen state, and an idle flag is raised after ten seconds without input in state
 * 6.
 */
package com.jalrorel.game.postalbabesmobile;

/** Main game screen - handles input and rendering, delegates to Main for game logic */
public final class GameScreen2 extends GameScreen {

    /**
     * Read by MenuList and by the touch handlers for layout. A width of 500 tells render that the
     * real size has not been read yet.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Gates openLink; while it is false no link is opened.
     */
    static boolean linksEnabled = false;

    /**
     * Set on each construction from the build brand and model. It turns on key remapping, the
     * extra icons and idle tracking.
     */
    private static boolean specialDevice = false;
    /**
     * Screen state seen on the previous frame, so render can tell when state 6 was just entered.
     */
    private static int lastGameState = 0;
    /**
     * Time of the last touch or screen show, in milliseconds. render compares it against the clock
     * for the idle timeout.
     */
    private static long lastInputTime = 0;

    public boolean active = false;

    // lifecycle

    public GameScreen2() {
        // placeholder size, replaced by the real view size on the first render
        screenWidth = 500;
        screenHeight = 500;

        // Both prefixes must match; on any other device key codes are passed on unchanged.
        specialDevice = android.os.Build.BRAND.startsWith("SE") && android.os.Build.MODEL.startsWith("R800");
        if (specialDevice) {
            try {
                // Extra images load only on that device; any failure leaves softKeyIcons null, so
                // readers must check for null.
                GameState.softKeyIcons = new GameImage[4];
                for (int i = 0; i < GameState.softKeyIcons.length; i++) {
                    // Builds four paths, with the index 0 to 3 in the file name.
                    String path = "/osbxp" + i + ".png";
                    GameState.softKeyIcons[i] = GameImage.load(path);
                }
            } catch (Exception e) {
                GameState.softKeyIcons = null;
                e.printStackTrace();
            }
        }
    }

    /** onShow: reset idle timer and clear key state */
    @Override
    protected void onShow() {
        // Showing the screen counts as input, so the idle timeout restarts and keys held before
        // the switch are dropped.
        lastInputTime = System.currentTimeMillis();
        GameState.inputIdle = false;
        KeyState.clearKeys();
    }

    /** forward key press, remapped on the special device */
    @Override
    protected void keyPressed(int key) {
        // Only the special device passes codes through mapSoftKey; elsewhere the raw code goes
        // straight to KeyState.
        KeyState.onKeyChanged(specialDevice ? mapSoftKey(key): key, true, this);
    }

    /** map device-specific key codes to the codes the game expects */
    private static int mapSoftKey(int key) {
        // The same device code stands for a different game key in each screen state, and codes not
        // listed for the current state come back unchanged. Where GameState.okLeft is tested, it
        // swaps the two soft key results; for example, in state 13 code 8 gives -6 when okLeft is
        // set and -7 when it is not.
        switch (GameState.screenState) {
            case 5: {
                if (key == 100)
                    key = -6;
                else if (key == 1048570)
                    key = -7;
            } break;

            case 6: {
                if (key == 8)
                    key = 50;
                else if (key == 1048570)
                    key = 53;
                else if (key == 100)
                    key = 48;
                else if (key == 1048571 || key == 108)
                    key = -6;
            } break;

            case 9:
            case 10: {
                if (key == 8)
                    key = -7;
                else if (key == 100)
                    key = -6;
            } break;

            case 13: {
                if (key == 8)
                    key = GameState.okLeft ? -6 : -7;
                else if (key == 100)
                    key = GameState.okLeft ? -7 : -6;
            } break;

            // Here code 8 becomes 53, the same code a touch sends to confirm a selection.
            case 14: {
                if (key == 8)
                    key = 53;
                else if (key == 100)
                    key = GameState.okLeft ? -6 : -7;
                else if (key == 1048570)
                    key = GameState.okLeft ? -7 : -6;
            } break;

            case 29:
            case 30: {
                if (key == 8)
                    key = -7;
                else if (key == 1048570)
                    key = -6;
            } break;

            // Any state not listed maps codes 8 and 1048570 to the two soft keys, in the order set
            // by okLeft.
            default: {
                if (key == 8)
                    key = GameState.okLeft ? -6 : -7;
                else if (key == 1048570)
                    key = GameState.okLeft ? -7 : -6;
            } break;
        }

        return key;
    }

    @Override
    protected void keyReleased(int key) {
        // Releases go through the same mapping as presses, so while the screen state is unchanged
        // KeyState sees the same code for a press and its release.
        KeyState.onKeyChanged(specialDevice ? mapSoftKey(key): key, false, this);
    }

    /** handle touch start: reset input timeout and delegate to release */
    @Override
    protected void pointerPressed(int x, int y) {
        // A touch-down refreshes the idle timer and acts at once by running the release handler.
        lastInputTime = System.currentTimeMillis();
        GameState.inputIdle = false;
        pointerReleased(x, y);
    }

    /** hit zones: menu rows, soft keys, scroll halves, grid cells (14), dialog buttons (29,30) */
    @Override
    protected void pointerReleased(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        GameState.inputIdle = false;

        // Each branch either changes a selection directly or sends a synthetic key code; touches
        // in states not listed are ignored.
        switch (GameState.screenState) {
            // menus - tap selects a row, tapping the selected row confirms
            case 3:
            case 15:
            case 20:
            case 23:
            case 26: {
                int my = y;

                // Converts y into a row number counted from firstVisible. Example: with topY 100,
                // rowHeight 20 and rowGap 4, a tap at y 150 gives (150 - 100) / 24 = 2, the third
                // visible row.
                my -= MenuList.topY;
                my /= (MenuList.rowHeight + MenuList.rowGap);
                // Rows outside the visible window are ignored.
                if (!(my < 0 || my > MenuList.lastVisible - MenuList.firstVisible)) {
                    // Tapping the row that is already selected sends 53 to confirm it; tapping any
                    // other row only moves the selection.
                    if (my == MenuList.selectedIndex - MenuList.firstVisible) {
                        keyPressed(53);
                        break;
                    }
                    MenuList.selectedIndex = my + MenuList.firstVisible;
                }
            } break;

            // scrolling screens - upper half scrolls up, lower half scrolls down
            case 4:
            case 5:
            case 9:
            case 10:
            case 13:
            case 16:
            case 17:
            case 21:
            case 22:
            case 27:
            case 32:
            case 33:
            case 34:
                // The soft key bar is checked first, so a tap on it is not taken as a scroll.
                if (handleMenuTap(x, y))
                    break;

                {
                    final int h = Layout.softY;
                    // The expression reduces to softY / 2, which splits the area above the soft
                    // key bar in two. Example: softY 400 gives 200, so a tap at y 150 sends 50 to
                    // scroll up and a tap at y 250 sends 56 to scroll down.
                    final int h2 = (GameScreen2.screenHeight - (GameScreen2.screenHeight - h)) / 2;
                    if (y < h2)
                        keyPressed(50);
                    else
                        keyPressed(56);
                }
                break;

            case 6:
                // State 6 has its own hit rules in GameState.
                GameState.handlePointer(x, y);
                break;

            // soft keys only
            case 8:
            case 11:
            case 24:
            case 25:
            case 31: {
                // Taps anywhere else on these screens do nothing.
                handleMenuTap(x, y);
            } break;

            // grid selection
            case 14: {
                if (handleMenuTap(x, y))
                    break;

                // A tap below the soft key line that missed both soft key quarters confirms with
                // 53.
                if (y > Layout.softY) {
                    keyPressed(53);
                    break;
                }

                int cx = x;
                int cy = y;

                int gx = Layout.gridLeft;
                int gy = Layout.gridTop;
                // The cell column and row come from the tap's offset from the grid origin divided
                // by the cell size. Example: gridLeft 10, charCellW 20 and x 55 give column (55 -
                // 10) / 20 = 2.
                gx = (cx - gx) / GameState.charCellW;
                gy = (cy - gy) / GameState.charCellH;
                if (gx < 0 || gy < 0 || gx >= GameState.charsPerRow || gy >= GameState.rowCount)
                    break;
                // The last row may be partly filled, so cells past lastCol are ignored.
                if (gy == GameState.rowCount - 1 && gx > GameState.lastCol)
                    break;

                // A tap on the cell under the cursor confirms it; a tap on any other valid cell
                // only moves the cursor there.
                if (gx == GameState.cursorCol && gy == GameState.cursorRow)
                    keyPressed(53);
                else {
                    GameState.cursorCol = gx;
                    GameState.cursorRow = gy;
                }
            } break;

            // dialog with left and right buttons
            case 29:
            case 30: {
                // Button hit boxes are measured in units of the button frame, which is frame 2 of
                // animation 2.
                int frameW = AnimationPlayer.getFrameWidth(2, 2);
                int frameH = AnimationPlayer.getFrameHeight(2, 2);
                // The left button is anchored 10 pixels inside the bubble's left edge, and the
                // right button 10 pixels inside its right edge.
                int leftX = Layout.bubbleX + 10;
                int rightX = Layout.bubbleX + Layout.bubbleWidth - 10;
                int buttonY;
                // The vertical position of the buttons depends on the state and on whether the
                // player's type matches the speaker of the current line.
                if (GameState.screenState == 29 || GameWorld.playerObject.serial == GameState.textSequence[GameState.textIndex][0])
                    buttonY = Layout.bubbleTopY + Layout.bubbleHeight - 10 - frameH;
                else
                    buttonY = Layout.bubbleBottomY + Layout.bubbleHeight - 10 - frameH;

                // The left box runs from one frame width left of leftX to three frame widths right
                // of it, and from one frame height above buttonY to three below. Example: with
                // frameW 10 and leftX 60 it accepts x from 50 to 90.
                if (x >= leftX - frameW && x <= leftX + frameW * 3 && y >= buttonY - frameH && y <= frameH * 3 + buttonY) {
                    keyPressed(KeyState.leftSoftKey);
                    break;
                }
                // The right box mirrors the left one around rightX. A tap inside neither box is
                // ignored.
                if (x >= rightX - frameW * 3 && x <= frameW + rightX && y >= buttonY - frameH && y <= frameH * 3 + buttonY)
                    keyPressed(KeyState.rightSoftKey);
            } break;

            // scrollable menu
            case 35: {
                if (handleMenuTap(x, y))
                    break;

                // Same row hit test as the menu states above, but here the arrow areas are checked
                // afterwards.
                int my = y;

                my -= MenuList.topY;
                my /= (MenuList.rowHeight + MenuList.rowGap);
                if (!(my < 0 || my > MenuList.lastVisible - MenuList.firstVisible)) {
                    if (my == MenuList.selectedIndex - MenuList.firstVisible)
                        keyPressed(53);
                    else
                        MenuList.selectedIndex = my + MenuList.firstVisible;
                }

                // A tap above the first row scrolls up and a tap below the last visible row
                // scrolls down, each only when that direction has hidden items.
                if (MenuList.canScrollUp() && y < MenuList.topY)
                    keyPressed(50);
                if (MenuList.canScrollDown() && y > MenuList.topY
                        + (MenuList.lastVisible - MenuList.firstVisible + 1) * (MenuList.rowHeight + MenuList.rowGap))
                    keyPressed(56);
            } break;

            default:
                break;
        }
    }

    /** helper: check if x,y hits the left/right quarter of the soft key bar */
    private boolean handleMenuTap(int x, int y) {
        // Only taps on the bar at or below softY count.
        if (y < Layout.softY)
            return false;

        // A quarter of the screen width; only the two outer quarters of the bar act as soft keys.
        // Example: a width of 480 gives 120, so x up to 120 or from 360 counts.
        int q = GameScreen2.screenWidth >> 2;
        int softKey = -1;

        // With okLeft set, the left quarter sends leftSoftKey and the right quarter sends
        // rightSoftKey; without it the two sides are swapped.
        if (x <= q) {  // left?
            if (!GameState.okLeft)
                softKey = 1;
            else
                softKey = 0;
        }
        else if (x >= GameScreen2.screenWidth - q) {  // right?
            if (GameState.okLeft)
                softKey = 1;
            else
                softKey = 0;
        }

        switch (softKey) {
            case 0:
                keyPressed(KeyState.leftSoftKey);
                break;

            case 1:
                keyPressed(KeyState.rightSoftKey);
                break;

            // Taps in the middle half of the bar are not consumed, so callers fall back to their
            // own handling.
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onHide() {
        GameState.pause();
    }

    /** render: takes the real view size on the first frame, tracks idle time on the special device, draws cheat text */
    @Override
    public void render(AbstractGraphics g) {
        // The placeholder width from the constructor marks the first frame. On that frame the
        // screen is cleared to white once and the real view size is read, or 0 when there is no
        // view yet.
        if (GameScreen2.screenWidth == 500) {
            // white background
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);

            GameScreen2.screenWidth = AppCtrl.midletview == null ? 0 : AppCtrl.midletview.viewWidth;
            GameScreen2.screenHeight = AppCtrl.midletview == null ? 0 : AppCtrl.midletview.viewHeight;
        }

        // The game draws nothing until Main.game exists, but the cheat text below can still be
        // drawn.
        if (Main.game == null)
            ;
        else {
            if (specialDevice) {
                // Idle tracking runs only in state 6; other states leave inputIdle unchanged.
                if (GameState.screenState == 6) {
                    if (lastGameState != 6) {
                        // state change, reset timer
                        lastInputTime = System.currentTimeMillis();
                        GameState.inputIdle = false;
                    }
                    else
                    if (!GameState.inputIdle && Math.abs(System.currentTimeMillis() - lastInputTime) > 10000) {
                        // After more than 10000 ms without a touch the flag is set, once. Math.abs
                        // keeps the gap positive even if the clock moves backwards.
                        GameState.inputIdle = true;
                    }
                }
                // Updated on every frame on that device, so leaving state 6 and entering it again
                // restarts the timer.
                lastGameState = GameState.screenState;
            }
            {
                Main.game.paint(g);
            }
        }

        if (KeyState.cheatEntered) {
            // The clip is reset to the full screen first, so any clip the game's paint left behind
            // does not hide the text.
            g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString(KeyState.cheatText, 5, 5, 20);
        }
    }

    /** Opens a link through Main.openUrl() when linksEnabled is set. */
    public static boolean openLink(String url) {
        // Returns false in every case, whether or not the link opens.
        if (!GameScreen2.linksEnabled) ;
        else {
            try {
                // Any exception thrown while opening the link is swallowed.
                Main.openUrl(url);
            }
            catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    public void reset() {
        show();
    }
}
