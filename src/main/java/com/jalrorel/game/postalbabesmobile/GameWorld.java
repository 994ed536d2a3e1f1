/*
 * Runs one level of the game world as static state: it loads the level's actors, paths and script
 * bytecode from resources, interprets that bytecode to drive actors, tracks actors in a grid of
 * 64-pixel cells, and draws the scrolling background, actors, particles, script-queued drawings
 * and the HUD. init must run once to allocate particle and emitter storage; loadLevel then builds
 * scriptCode, objects, paths, the grid and the scene. Each frame, update calls update on every
 * updatable, non-removed actor, compacts removed actors, moves the camera and spawns particles;
 * render then draws everything and advances frameCounter. All script runs share one value stack
 * through stackTop and frameBase, so every nested call must leave it balanced. Scripts write
 * drawing commands into drawQueue during update, which update empties first and render replays
 * while screenState is 6.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Every member is static, so the class holds exactly one world at a time, and loadLevel and reset
 * overwrite that state in place.
 */
public final class GameWorld
{

    // Converts a pixel coordinate to a 64-pixel grid cell, clamped to [0, j].
    private static final int clampCell(int i, int j)
    {
        // Division truncates toward zero, so small negative pixels such as -10 already give cell 0
        // before the lower clamp. Examples with j = 5: 130 gives 2; 700 gives 10, clamped to 5;
        // -200 gives -3, clamped to 0.
        int k = i / 64;
        if(k < 0)
            k = 0;
        if(k > j)
            k = j;
        return k;
    }

    /**
     * Returns bit i of actor.flags, which script opcodes 98 and 99 also read and write.
     */
    private static int getObjectFlag(Actor actor, int i)
    {
        // Example: flags 6 (binary 110) gives 1 for i = 1 and 0 for i = 0.
        return actor.flags >> i & 1;
    }

    /**
     * Must run before any level loads. It allocates 100 particle slots of two longs and 16 emitter
     * slots of two ints, the same limits that updateEmitters and addEmitter check, then seeds
     * random and clears per-level state through reset.
     */
    public static final void init()
    {
        particles = new long[100][2];
        emitters = new int[16][2];
        random = new Random();
        // The seed mixes the clock with free memory, so runs differ; random then feeds script
        // opcode 55, camera shake and particle spread.
        random.setSeed(System.currentTimeMillis() + Runtime.getRuntime().freeMemory());
        reset();
    }

    /**
     * Loads level number level in stages: the shared script from code.dat, then the level header
     * with its animation sets, the map and the level script, then actors, paths and the spatial
     * grid. An Exception inside a stage prints a message, and loading goes on with whatever was
     * read. An Error sets screenState 28 and appends a stage marker to debugText.
     */
    public static final void loadLevel(int level)
    {
        // debugText collects progress markers ("a,", "L,", "o,", "v,") and the loaded animation
        // set ids, so an Error message shows how far loading got.
        GameState.debugText = "";
        // word0 is the object count from the file. It is declared outside the inner blocks so the
        // Error handlers can report how many actors were read out of how many.
        short word0 = 0;
        try
        {
            DataInputStream datainputstream = null;
            // k1 and j1 grow to the largest right and bottom world edge of any actor; they fix the
            // grid size once all actors are read.
            int k1 = 0;
            int j1 = 0;
            try
            {
                // These are dropped before the new level is read, so the old level's arrays are
                // not held while the new ones are allocated.
                scriptCode = null;
                paths = null;
                spatialGrid = null;
                byte abyte0[] = null;
                short word1 = 0;
                try
                {
                    // code.dat holds a length short and that many bytes of shared script. This
                    // block becomes the start of scriptCode, so its offsets stay valid as absolute
                    // script addresses.
                    datainputstream = new DataInputStream(Main.openResource("/code.dat"));
                    word1 = datainputstream.readShort();
                    abyte0 = new byte[word1];
                    datainputstream.readFully(abyte0, 0, word1);
                    datainputstream.close();
                    datainputstream = null;
                    Main.screen.show();
                }
                catch(Exception exception1)
                {
                    System.out.println("Common code file not found or corrupted.");
                    exception1.printStackTrace();
                }
                try
                {
                    datainputstream = new DataInputStream(Main.openResource("/level" + level + ".dat"));
                    // The level file starts with a count and that many animation set ids. Set 6
                    // switches the outside tile to frame 16.
                    int byte1 = datainputstream.readByte();
                    // The ids are kept in an array because the stream is closed before the
                    // animation sets load.
                    byte abyte1[] = new byte[byte1];
                    // The outside tile frame is 30 unless set 6 appears in the list.
                    GameConstants.outsideTileFrame = 30;
                    for(int j = 0; j < byte1; j++)
                    {
                        abyte1[j] = datainputstream.readByte();
                        if(abyte1[j] == 6)
                            GameConstants.outsideTileFrame = 16;
                    }

                    datainputstream.close();
                    try
                    {
                        for(int k = 0; k < byte1; k++)
                        {
                            // Each set loads from "/anims" in file order. Its id is appended to
                            // debugText, so a failure shows the last set reached.
                            AnimationPlayer.loadAnimations("/anims", abyte1[k]);
                            GameState.debugText = GameState.debugText + abyte1[k] + ",";
                            Main.screen.show();
                        }

                        // The level file is reopened from its start, so the header must be skipped
                        // again.
                        datainputstream = new DataInputStream(Main.openResource("/level" + level + ".dat"));
                        // The skip must cover the count byte as well as the ids: a count of 3
                        // skips 4 bytes.
                        byte1++;
                    }
                    catch(Exception exception3)
                    {
                        datainputstream = null;
                        // The rethrown exception reaches the level-file handler below, which
                        // prints it.
                        throw exception3;
                    }
                    skipBytes(datainputstream, byte1);
                    GameState.debugText = GameState.debugText + "a,";
                    // readLevelData reads the map section from the same stream, so it must consume
                    // exactly that section for the reads that follow to line up.
                    ScrollingMap.readLevelData(datainputstream);
                    Main.screen.show();
                    GameState.debugText = GameState.debugText + "L,";
                    // One byte picks which block of extcode.dat goes between the shared script and
                    // the level script.
                    byte abyte2[] = loadExtCode(datainputstream.readByte());
                    int l = abyte2.length;
                    short word2 = datainputstream.readShort();
                    // scriptCode holds the shared code at [0, word1), then the extension block,
                    // then the level's own code. With word1 1000, l 200 and word2 500 it is 1700
                    // bytes long and level code starts at 1200; level script offsets index this
                    // combined array.
                    scriptCode = new byte[word1 + l + word2];
                    System.arraycopy(abyte0, 0, scriptCode, 0, word1);
                    System.arraycopy(abyte2, 0, scriptCode, word1, l);
                    datainputstream.readFully(scriptCode, word1 + l, word2);
                    Main.screen.show();
                }
                catch(Exception exception2)
                {
                    System.out.println("Levels file not found or corrupted.");
                    exception2.printStackTrace();
                }
            }
            catch(Error error)
            {
                // An Error such as running out of memory switches to screen state 28 and appends
                // the stage marker and message to debugText for display.
                GameState.screenState = 28;
                // "e1" marks an Error during code, header or map loading.
                GameState.debugText = GameState.debugText + "e1 " + error.toString();
                return;
            }
            try
            {
                try
                {
                    // Above 300 a warning is printed, but every object is still read.
                    word0 = datainputstream.readShort();
                    if(word0 > 300)
                        System.out.println("ERROR: too many objects: " + word0);
                    objectCount = 0;
                    // 30 spare slots leave room for actors created by opcode 42 before allocObject
                    // has to grow the array.
                    objects = new Actor[word0 + 30];
                    for(int k = 0; k < word0; k++)
                    {
                        // Each record is read in this exact order: start animation, x, y, tile
                        // columns, tile rows, the four hit box edges, sweep mode byte, the four
                        // frame edges, init script offset and layer byte, 30 bytes in all.
                        Actor actor1 = objects[objectCount++] = new Actor();
                        actor1.reset();
                        short startAnim = datainputstream.readShort();
                        actor1.posX = datainputstream.readShort();
                        actor1.posY = datainputstream.readShort();
                        // A negative start animation leaves the actor without one.
                        if(startAnim > -1)
                            actor1.playAnimation(startAnim);
                        actor1.tileColumns = datainputstream.readShort();
                        actor1.tileRows = datainputstream.readShort();
                        actor1.hitLeft = datainputstream.readShort();
                        actor1.hitTop = datainputstream.readShort();
                        actor1.hitRight = datainputstream.readShort();
                        actor1.hitBottom = datainputstream.readShort();
                        actor1.sweepMode = datainputstream.readByte();
                        actor1.frameLeft = datainputstream.readShort();
                        actor1.frameTop = datainputstream.readShort();
                        actor1.frameRight = datainputstream.readShort();
                        actor1.frameBottom = datainputstream.readShort();
                        short initScript = datainputstream.readShort();
                        actor1.layer = datainputstream.readByte();
                        // The init script runs before updateBounds and the kind checks below, so
                        // it can set kind, serial, values and the camera target that the rest of
                        // loading reads.
                        runScript(initScript, actor1);
                        actor1.updateBounds();
                        // A kind 0 actor places the camera so the actor sits two thirds across and
                        // four fifths down; kind 16 centres it. With a screen 240 wide, (240 << 1)
                        // / 3 is 160, so cameraX = posX - 160. A later actor of either kind
                        // overrides an earlier one.
                        if(actor1.kind == 0)
                        {
                            ScrollingMap.cameraX = actor1.posX - (GameScreen2.screenWidth << 1) / 3;
                            ScrollingMap.cameraY = actor1.posY - (GameScreen2.screenHeight << 2) / 5;
                        } else
                        if(actor1.kind == 16)
                        {
                            ScrollingMap.cameraX = actor1.posX - GameScreen2.screenWidth / 2;
                            ScrollingMap.cameraY = actor1.posY - GameScreen2.screenHeight / 2;
                        }
                        // bounds[2] and bounds[3] are used as the right and bottom offsets from
                        // the actor's position.
                        if(k1 < actor1.posX + actor1.bounds[2])
                            k1 = actor1.bounds[2] + actor1.posX;
                        if(j1 < actor1.posY + actor1.bounds[3])
                            j1 = actor1.bounds[3] + actor1.posY;
                        Main.screen.show();
                    }

                    // These lookups match on serial as set by the init scripts: 999 for the timer
                    // object, 0 or else 1 for the player, and 10 for the actor read by the coin
                    // HUD.
                    timerObject = findObject(999);
                    playerObject = findObject(0);
                    if(playerObject == null)
                        playerObject = findObject(1);
                    tempSprite = findObject(10);
                    GameState.debugText = GameState.debugText + "o,";
                    byte byte3 = datainputstream.readByte();
                    // Path data is a count byte, then for each path a point count byte and, per
                    // point, an x short, a y short and one more byte.
                    paths = new short[byte3][][];
                    for(int l1 = 0; l1 < byte3; l1++)
                    {
                        byte byte4 = datainputstream.readByte();
                        paths[l1] = new short[byte4][3];
                        for(int i2 = 0; i2 < byte4; i2++)
                        {
                            paths[l1][i2][0] = datainputstream.readShort();
                            paths[l1][i2][1] = datainputstream.readShort();
                            paths[l1][i2][2] = datainputstream.readByte();
                        }

                    }

                    Main.screen.show();
                    datainputstream.close();
                    System.gc();
                }
                catch(Exception exception)
                {
                    System.out.println("Levels file not found or corrupted.");
                    exception.printStackTrace();
                }
                // Adding 64 and then dividing (n - 1) by 64 rounds up: a largest right edge of 130
                // gives (194 - 1) / 64 = 3 columns. Rows use the same rule.
                k1 += 64;
                int k2 = k1 - 1;
                gridColumns = k2 / 64;
                j1 += 64;
                gridRows = (j1 - 1) / 64;
                spatialGrid = null;
                // Each cell heads a singly linked list of the actors whose bounds touch it. The
                // index is column + row * gridColumns.
                spatialGrid = new ListNode[gridColumns * gridRows];
                // Every actor read so far is linked into the cells its bounds cover.
                for(int j2 = 0; j2 < objectCount; j2++)
                    updateGridCells(objects[j2]);

                Main.screen.show();
                GameState.debugText = GameState.debugText + "v,";
                // cameraTarget is expected to have been set by an init script through opcode 65. A
                // kind 0 target passes its value 13 to initScene.
                int l2 = cameraTarget.kind == 0 ? cameraTarget.getValue(13) : 0;
                ScrollingMap.initScene(cameraTarget.posX, cameraTarget.posY, l2);
                // A -1 first entry means an empty draw queue; sweepId restarts for the new grid.
                drawQueue[0] = -1;
                sweepId = 0;
            }
            catch(Error error1)
            {
                GameState.screenState = 28;
                // "e2" marks an Error while reading actors or paths or building the grid, with the
                // number of actors reached and the count in the file.
                GameState.debugText = GameState.debugText + objectCount + "/" + (int)word0 + "e2 " + error1.toString();
            }
        }
        catch(Error error2)
        {
            GameState.screenState = 28;
            // "e3" marks an Error that escaped the inner handlers.
            GameState.debugText = GameState.debugText + objectCount + "/" + (int)word0 + "e3 " + error2.toString();
        }
    }

    // Interprets level script bytecode from offset i until opcode 57 or a yield opcode (19, 53).
    public static final void runScript(int i, Actor actor)
    {
        // An offset of -1 means no script, as used for absent init and default scripts.
        if(i == -1)
            return;
        // ai is the shared stack. stackTop and frameBase are static, so nested runScript calls
        // from opcodes 25, 46, 96 and 107 share one stack, and each must leave it as it found it.
        int ai[] = stack;
        // actor1 is the current target that most opcodes act on, switched by opcodes 26, 28 and
        // 42. actor stays the owner whose children and resume state are used.
        Actor actor1 = actor;
        do
        {
            // Each instruction is one opcode byte plus its operands. Two-byte operands are read
            // big-endian by readOperand and skipped with i += 2; the i++ after the switch then
            // steps over the opcode, so such an instruction takes three bytes. Jumps set flag
            // because i already points at the next instruction.
            byte byte0 = scriptCode[i];
            // Opcode 57 returns without saving a resume point.
            if(byte0 == 57)
                return;
            boolean flag = false;
            switch(byte0)
            {
            case -21:
                // Pops a sound id and plays it with a second argument of 1.
                GameState.playSound(ai[--stackTop], 1);
                break;

            case -20:
                // visible is computed in render, so it reflects the last drawn frame.
                ai[stackTop++] = actor1.visible ? 1 : 0;
                break;

            case -19:
                ai[stackTop++] = KeyState.rightSoftHeld ? 1 : 0;
                break;

            case -18:
                ai[stackTop++] = KeyState.softKeyHeld ? 1 : 0;
                break;

            case -17:
                // Expects the value below and the value index on top, the same order that opcode
                // 39 uses, and pops both.
                actor1.setValue(ai[stackTop - 1], ai[stackTop - 2]);
                stackTop -= 2;
                break;

            case -16:
                // Replaces the index on top with that value of the target.
                ai[stackTop - 1] = actor1.getValue(ai[stackTop - 1]);
                break;

            case -15:
                // Ids 1 to 6 each turn on one HUD element. Any other id is ignored, and the id is
                // popped either way.
                switch(ai[stackTop - 1])
                {
                case 1:
                    showHostagesHud = true;
                    break;

                case 2:
                    showMinesHud = true;
                    break;

                case 3:
                    showEnemiesHud = true;
                    break;

                case 4:
                    showCountdownHud = true;
                    break;

                case 5:
                    showCoinsHud = true;
                    break;

                case 6:
                    keyFlag = true;
                    break;
                }
                stackTop--;
                break;

            case -14:
                ai[stackTop++] = ScrollingMap.viewBottom;
                break;

            case -13:
                ai[stackTop++] = ScrollingMap.viewRight;
                break;

            case -12:
                ai[stackTop++] = ScrollingMap.mapY;
                break;

            case -11:
                ai[stackTop++] = ScrollingMap.mapX;
                break;

            case -10:
                // The remainder takes the sign of the dividend, so -7 % 3 is -1; a zero divisor
                // throws ArithmeticException.
                ai[stackTop - 2] %= ai[stackTop - 1];
                stackTop--;
                break;

            case -9:
                // Swaps the target with the actor in the last live slot, so the target is drawn
                // after the others in its layer.
                for(int j = 0; j < objectCount; j++)
                {
                    if(actor1 != objects[j])
                        continue;
                    objects[j] = objects[objectCount - 1];
                    objects[objectCount - 1] = actor1;
                    break;
                }

                break;

            case -8:
                // Pops a new frameTop and recomputes the target's bounds.
                actor1.frameTop = ai[--stackTop];
                actor1.updateBounds();
                break;

            case -7:
                ai[stackTop++] = actor1.getOffsetTop();
                break;

            case -6:
                actor1.updatable = ai[--stackTop] != 0;
                break;

            case -5:
                actor1.drawable = ai[--stackTop] != 0;
                break;

            case -4:
            {
                // Prepares line-stepping state from two points.
                int fromX = ai[stackTop - 4];
                int fromY = ai[stackTop - 3];
                int toX = ai[stackTop - 2];
                int toY = ai[stackTop - 1];
                // Two slots are added so the four coordinates can be overwritten by six results:
                // major and minor spans, x and y steps, a starting error of 2 * minor - major, and
                // a steep flag set when the y span is the larger.
                stackTop += 2;
                int minor = Math.abs(toX - fromX);
                int dy = Math.abs(toY - fromY);
                int stepX = toX - fromX > 0 ? 1 : toX - fromX < 0 ? -1 : 0;
                int stepY = toY - fromY > 0 ? 1 : toY - fromY < 0 ? -1 : 0;
                int major;
                int steep;
                // Example from (0, 0) to (5, 2): the x span 5 is not smaller than the y span 2, so
                // major is 5, minor 2, both steps 1, error 4 - 5 = -1 and steep 0.
                if(dy > minor)
                {
                    major = dy;
                    steep = 1;
                } else
                {
                    major = minor;
                    steep = 0;
                    minor = dy;
                }
                ai[stackTop - 6] = major;
                ai[stackTop - 5] = minor;
                ai[stackTop - 4] = stepX;
                ai[stackTop - 3] = stepY;
                ai[stackTop - 2] = (minor << 1) - major;
                ai[stackTop - 1] = steep;
                break;
            }

            case -3:
            {
                // Expects x, y, the six values from opcode -4 and a step count on top. It pops six
                // and leaves x, y and the updated error.
                int x0 = ai[stackTop - 9];
                int y0 = ai[stackTop - 8];
                int major = ai[stackTop - 7];
                int minor = ai[stackTop - 6];
                int stepX = ai[stackTop - 5];
                int stepY = ai[stackTop - 4];
                int error = ai[stackTop - 3];
                int steep = ai[stackTop - 2];
                int steps = ai[stackTop - 1];
                stackTop -= 6;
                // Each step first moves along the minor axis while the error is not negative, then
                // one unit along the major axis. Continuing the opcode -4 example from (0, 0) with
                // one step: error -1 skips the inner loop, x becomes 1, and the error becomes -1 +
                // 4 = 3.
                for(; steps > 0; steps--)
                {
                    for(; error >= 0; error -= major << 1)
                        if(steep != 0)
                            x0 += stepX;
                        else
                            y0 += stepY;

                    if(steep != 0)
                        y0 += stepY;
                    else
                        x0 += stepX;
                    error += minor << 1;
                }

                // The results land in the slots that held x, y and the major span.
                ai[stackTop - 3] = x0;
                ai[stackTop - 2] = y0;
                ai[stackTop - 1] = error;
                break;
            }

            case -2:
                // Pushes 0 to 9 when the last key event was a press of a key with code 48 to 57,
                // the character codes of the digits, and -1 otherwise.
                if(KeyState.lastEventPressed)
                {
                    switch(KeyState.lastKey)
                    {
                    case 48:
                        ai[stackTop] = 0;
                        break;

                    case 49:
                        ai[stackTop] = 1;
                        break;

                    case 50:
                        ai[stackTop] = 2;
                        break;

                    case 51:
                        ai[stackTop] = 3;
                        break;

                    case 52:
                        ai[stackTop] = 4;
                        break;

                    case 53:
                        ai[stackTop] = 5;
                        break;

                    case 54:
                        ai[stackTop] = 6;
                        break;

                    case 55:
                        ai[stackTop] = 7;
                        break;

                    case 56:
                        ai[stackTop] = 8;
                        break;

                    case 57:
                        ai[stackTop] = 9;
                        break;

                    default:
                        ai[stackTop] = -1;
                        break;
                    }
                } else
                {
                    ai[stackTop] = -1;
                }
                stackTop++;
                break;

            case 0:
                // Pops the new x; opcode 1 does the same for y.
                actor1.setX(ai[--stackTop]);
                break;

            case 1:
                actor1.setY(ai[--stackTop]);
                break;

            case 4:
                ai[stackTop++] = actor1.posX;
                break;

            case 5:
                ai[stackTop++] = actor1.posY;
                break;

            case 8:
                stackTop--;
                // Pops the top and adds it into the value below; opcode 9 subtracts the top from
                // the value below.
                ai[stackTop - 1] += ai[stackTop];
                break;

            case 9:
                stackTop--;
                ai[stackTop - 1] -= ai[stackTop];
                break;

            case 10:
                // Pops a condition. When it is zero, the jump is relative to this opcode's own
                // offset, so at offset 100 an operand of 20 continues at 120. Otherwise the
                // operand is skipped.
                if(ai[--stackTop] == 0)
                {
                    i += readOperand(i);
                    flag = true;
                } else
                {
                    i += 2;
                }
                break;

            case 11:
                // Logical and: a zero top makes the result 0; otherwise the lower value stays as
                // it was and is not turned into 1.
                stackTop--;
                if(ai[stackTop] == 0)
                    ai[stackTop - 1] = 0;
                break;

            case 12:
                stackTop--;
                // Logical or: a nonzero top makes the result 1; otherwise the lower value stays.
                if(ai[stackTop] != 0)
                    ai[stackTop - 1] = 1;
                break;

            case 13:
                ai[stackTop - 1] = ai[stackTop - 1] != 0 ? 0 : 1;
                break;

            case 14:
                stackTop--;
                // Compares the lower value with the top and leaves 1 when they are equal. Opcodes
                // 15, 16 and 17 test lower > top, lower < top and inequality.
                ai[stackTop - 1] = ai[stackTop - 1] != ai[stackTop] ? 0 : 1;
                break;

            case 15:
                stackTop--;
                ai[stackTop - 1] = ai[stackTop - 1] > ai[stackTop] ? 1 : 0;
                break;

            case 16:
                stackTop--;
                ai[stackTop - 1] = ai[stackTop - 1] < ai[stackTop] ? 1 : 0;
                break;

            case 17:
                stackTop--;
                ai[stackTop - 1] = ai[stackTop - 1] != ai[stackTop] ? 1 : 0;
                break;

            case 18:
            case 77:
                // Both opcodes push the operand as a signed 16-bit value.
                ai[stackTop++] = readOperand(i);
                i += 2;
                break;

            case 19:
                // Yields for one tick. The owner, not the current target, records the offset after
                // this opcode and a delay of 1.
                actor.resumePc = (short)(i + 1);
                actor.delayCounter = 1;
                return;

            case 20:
                ai[stackTop++] = KeyState.upHeld ? 1 : 0;
                break;

            case 21:
                ai[stackTop++] = KeyState.downHeld ? 1 : 0;
                break;

            case 22:
                ai[stackTop++] = KeyState.leftHeld ? 1 : 0;
                break;

            case 23:
                ai[stackTop++] = KeyState.rightHeld ? 1 : 0;
                break;

            case 24:
                // Sets the target's pending event from the operand. Opcode 117 takes it from the
                // stack and opcode 76 pushes it.
                actor1.pendingEvent = readOperand(i);
                i += 2;
                break;

            case 25:
                // Calls the script at absolute offset operand with the current target as its
                // owner. A yield inside the callee only ends the callee, and this script carries
                // on.
                runScript(readOperand(i), actor1);
                i += 2;
                break;

            case 26:
                // Makes the owner's child slot operand the current target; opcode 27 stores the
                // target into such a slot.
                actor1 = actor.children[readOperand(i)];
                i += 2;
                break;

            case 27:
                actor.setChild(readOperand(i), actor1);
                i += 2;
                break;

            case 28:
            {
                // Looks up the serial on top. When an actor is found, the serial is replaced by 1
                // and the actor becomes the target; otherwise it is replaced by 0 and the target
                // stays.
                Actor actor2 = findObject(ai[stackTop - 1]);
                if(actor2 != null)
                {
                    ai[stackTop - 1] = 1;
                    actor1 = actor2;
                } else
                {
                    ai[stackTop - 1] = 0;
                }
                break;
            }

            case 29:
                // Pushes local number operand of the current frame; opcode 36 pops into it.
                ai[stackTop++] = ai[frameBase + readOperand(i)];
                i += 2;
                break;

            case 32:
                // Moves the target flush against the owner's child 0, on the side held in local 0,
                // without forcing, so a blocker stops it.
                attach(actor.children[0], actor1, getArg(0), false);
                break;

            case 33:
                // First tries to move child 0 against the target from the opposite side; if that
                // fails, it forces the target against child 0 instead.
                if(!attach(actor1, actor.children[0], SweepCollider.oppositeSide(getArg(0)), false))
                    attach(actor.children[0], actor1, getArg(0), true);
                break;

            case 34:
                // Kind is stored as a byte, so values outside -128 to 127 wrap.
                actor1.kind = (byte)ai[--stackTop];
                break;

            case 35:
                ai[stackTop++] = actor1.kind;
                break;

            case 36:
                ai[frameBase + readOperand(i)] = ai[--stackTop];
                i += 2;
                break;

            case 37:
                // Enters a frame whose operand is the number of arguments already pushed. The old
                // frameBase is pushed and frameBase points at the first argument: with arguments
                // in slots 8 and 9 and stackTop 10, the old base goes in slot 10 and frameBase
                // becomes 11 - 2 - 1 = 8, so the arguments are locals 0 and 1.
                ai[stackTop++] = frameBase;
                frameBase = stackTop - readOperand(i) - 1;
                i += 2;
                break;

            case 38:
                stackTop--;
                break;

            case 39:
                // Pops a value into the target's value number operand; opcode 40 pushes it.
                actor1.setValue(readOperand(i), ai[--stackTop]);
                i += 2;
                break;

            case 40:
                ai[stackTop++] = actor1.getValue(readOperand(i));
                i += 2;
                break;

            case 41:
                actor1.playAnimation(readOperand(i));
                i += 2;
                break;

            case 42:
                // The new or reused actor becomes the target; the owner is unchanged.
                actor1 = allocObject();
                break;

            case 43:
                // Unlinks the target from every grid cell and marks it removed; update later drops
                // it from the live range.
                removeFromGrid(actor1);
                break;

            case 45:
                // Unconditional jump relative to this opcode's offset.
                i += readOperand(i);
                flag = true;
                break;

            case 46:
            {
                // Area query: runs a test script per hit object, then the best-hit or the miss script.
                int height = ai[--stackTop];
                int width = ai[--stackTop];
                int top = ai[--stackTop];
                int left = ai[--stackTop];
                // The stack holds left, top, width and height, with height on top. The three
                // operands are the test, hit and miss script offsets, so the instruction is seven
                // bytes long.
                int testScript = readOperand(i);
                int hitScript = readOperand(i + 2);
                int missScript = readOperand(i + 4);
                i += 6;
                int cellX = clampCell(left, gridColumns - 1);
                int cellRight = clampCell(left + width, gridColumns - 1);
                int cellTop = clampCell(top, gridRows - 1);
                int cellBottom = clampCell(top + height, gridRows - 1);
                // A new sweepId lets an actor that spans several cells be tested only once,
                // through its sweepMark.
                sweepId++;
                Actor actor2 = null;
                int bestDistance = -1;
                int bestSide = -1;
                for(; cellX <= cellRight; cellX++)
                {
                    for(int cellY = cellTop; cellY <= cellBottom; cellY++)
                    {
                        ListNode gridnode = spatialGrid[gridColumns * cellY + cellX];
                        while(gridnode != null)
                        {
                            Actor actor3 = gridnode.item;
                            gridnode = gridnode.next;
                            // Skips the querying actor itself, objects with layer above 2,
                            // objects that are not collidable, and objects already tested.
                            if(actor3 == actor1 || actor3.layer > 2 || !actor3.collidable || actor3.sweepMark == sweepId)
                                continue;
                            // A result of -1 means no contact. Any other value is the side, which
                            // the scripts receive as local 0.
                            int side = SweepCollider.sweep(left, top, left + width, top + height, actor3);
                            actor3.sweepMark = sweepId;
                            if(side != -1)
                            {
                                push(side);
                                // pushFrame makes the side local 0 and saves frameBase above it,
                                // and the hit actor becomes child 0 of the target. The test script
                                // must leave exactly one value, which is popped as its verdict.
                                pushFrame(1);
                                actor1.setChild(0, actor3);
                                runScript(testScript, actor1);
                                // Among accepted hits the largest sweepDistance wins, and ties
                                // keep the first one found. bestDistance starts at -1, so any
                                // distance of 0 or more can win.
                                if(popBool() && SweepCollider.sweepDistance > bestDistance)
                                {
                                    bestDistance = SweepCollider.sweepDistance;
                                    bestSide = side;
                                    actor2 = actor3;
                                }
                                // popFrame reads the saved base from the top slot and drops the
                                // side with it.
                                popFrame(0);
                            }
                        }
                    }

                }

                // The hit script runs once for the winner with the same frame layout and must
                // leave the stack balanced for popFrame. The miss script runs with no frame.
                if(bestSide != -1)
                {
                    push(bestSide);
                    pushFrame(1);
                    actor1.setChild(0, actor2);
                    runScript(hitScript, actor1);
                    popFrame(0);
                } else
                {
                    runScript(missScript, actor1);
                }
                break;
            }

            case 47:
            {
                // Returns j values from a frame made by opcode 37. The slot just below the results
                // must hold the saved base, so nothing else may remain between them. With
                // frameBase 8, the base saved in slot 10 and one result in slot 11, the result
                // moves to slot 8, stackTop becomes 9 and the old base is restored.
                int j = readOperand(i);
                int k = ai[stackTop - j - 1];
                for(int l = 0; l < j; l++)
                    ai[frameBase + l] = ai[stackTop - j + l];

                stackTop = j + frameBase;
                frameBase = k;
                i += 2;
                break;
            }

            case 48:
                // Pushes 1 when the target's hit box overlaps the map view from mapX, mapY to
                // viewRight, viewBottom, edges included.
                if(actor1.posX + actor1.hitRight >= ScrollingMap.mapX && actor1.posY + actor1.hitBottom >= ScrollingMap.mapY && actor1.posX + actor1.hitLeft <= ScrollingMap.viewRight && actor1.posY + actor1.hitTop <= ScrollingMap.viewBottom)
                    ai[stackTop] = 1;
                else
                    ai[stackTop] = 0;
                stackTop++;
                break;

            case 50:
                actor1.setAnimation(ai[--stackTop]);
                break;

            case 51:
                // Pushes the animation index that opcode 50 sets.
                ai[stackTop++] = actor1.animIndex;
                break;

            case 53:
                // A waiting yield resumes 3 bytes ahead, past its operand, and stores the low byte
                // of the operand in delayCounter.
                actor.resumePc = (short)(i + 3);
                // As with opcode 19, the owner gets the resume state even when another actor is
                // the current target.
                actor.delayCounter = (byte)readOperand(i);
                return;

            case 54:
                ai[stackTop - 1] = -ai[stackTop - 1];
                break;

            case 55:
            {
                int high = ai[--stackTop];
                int low = ai[--stackTop];
                // Pops high, then low, and pushes a value from low to high inclusive: low 3 and
                // high 7 take a remainder modulo 5 and add 3, giving 3 to 7.
                ai[stackTop++] = Math.abs(random.nextInt()) % ((high - low) + 1) + low;
                break;
            }

            case 56:
                ai[stackTop++] = KeyState.fireHeld ? 1 : 0;
                break;

            case 58:
            {
                int j = readOperand(i);
                int k = readOperand(i + 2);
                // Puts a new animation player for id k into the target's animation slot j. Two
                // operands make this a five-byte instruction.
                actor1.setAnimationAt(j, new AnimationPlayer(k));
                i += 4;
                break;
            }

            case 59:
                // An arithmetic shift halves and rounds down, so -3 becomes -2.
                ai[stackTop - 1] = ai[stackTop - 1] >> 1;
                break;

            case 61:
                // Sets the serial that findObject and opcode 28 match; opcode 62 pushes it.
                actor1.serial = readOperand(i);
                i += 2;
                break;

            case 62:
                ai[stackTop] = actor1.serial;
                stackTop++;
                break;

            case 63:
                if(ai[stackTop - 1] < 0)
                    ai[stackTop - 1] = -ai[stackTop - 1];
                break;

            case 64:
                // Steps over its two-byte operand and does nothing else.
                i += 2;
                break;

            case 65:
                // update then moves the camera toward this actor every frame.
                cameraTarget = actor1;
                break;

            case 66:
                // Copying the camera into the last position leaves render no scroll delta, so no
                // background strips are redrawn until the camera moves again.
                cameraTarget = null;
                ScrollingMap.lastCameraX = ScrollingMap.cameraX;
                ScrollingMap.lastCameraY = ScrollingMap.cameraY;
                break;

            case 67:
                // Pushes the next byte as a signed value; this is a two-byte instruction.
                ai[stackTop++] = scriptCode[i + 1];
                i++;
                break;

            case 68:
                // Short form of opcode 10 with a signed byte offset, reaching -128 to 127 from
                // this opcode; opcode 69 is the unconditional form.
                if(ai[--stackTop] == 0)
                {
                    i += scriptCode[i + 1];
                    flag = true;
                } else
                {
                    i++;
                }
                break;

            case 69:
                i += scriptCode[i + 1];
                flag = true;
                break;

            case 70:
                // Pushes 1 only when the target has an animation and that animation has stopped
                // playing.
                ai[stackTop] = actor1.anim != null && !actor1.anim.playing ? 1 : 0;
                stackTop++;
                break;

            case 71:
                stackTop--;
                // The animation opcodes do nothing when the target has no animation, but they
                // still pop their value.
                if(actor1.anim != null)
                    actor1.anim.stopAtEnd = ai[stackTop] != 0;
                break;

            case 72:
                if(actor1.anim != null)
                    AnimationPlayer.advanceFrame(actor1.anim);
                break;

            case 73:
                stackTop--;
                if(actor1.anim != null)
                    actor1.anim.autoAdvance = ai[stackTop] != 0;
                break;

            case 74:
            {
                // The operand is the byte length of the text that follows it. The bytes are
                // decoded with the platform default charset, and i moves past them.
                int j = readOperand(i);
                byte abyte0[] = new byte[j];
                System.arraycopy(scriptCode, i + 3, abyte0, 0, j);
                String s = new String(abyte0);
                System.out.println(s);
                i += 3 + j;
                flag = true;
                break;
            }

            case 75:
                System.out.println("" + ai[--stackTop]);
                break;

            case 76:
                ai[stackTop++] = actor1.pendingEvent;
                break;

            case 78:
                // Pushes 0 on frames where frameCounter is a multiple of the top value and 1
                // otherwise: with 4 it is 0 on every fourth rendered frame. A zero divisor throws.
                if(frameCounter % ai[stackTop - 1] == 0)
                    ai[stackTop - 1] = 0;
                else
                    ai[stackTop - 1] = 1;
                break;

            case 79:
            {
                // Swaps the top two values; opcode 80 duplicates the top one.
                int j = ai[stackTop - 1];
                ai[stackTop - 1] = ai[stackTop - 2];
                ai[stackTop - 2] = j;
                break;
            }

            case 80:
                ai[stackTop] = ai[stackTop - 1];
                stackTop++;
                break;

            case 81:
                ai[stackTop++] = actor1.getLeft();
                break;

            case 82:
                ai[stackTop++] = actor1.getTop();
                break;

            case 83:
                ai[stackTop++] = actor1.getWidth();
                break;

            case 84:
                ai[stackTop++] = actor1.getHeight();
                break;

            case 85:
                ai[stackTop++] = KeyState.key1Held ? 1 : 0;
                break;

            case 86:
                ai[stackTop++] = KeyState.key3Held ? 1 : 0;
                break;

            case 87:
                actor1.useFrame = ai[--stackTop] != 0;
                actor1.updateBounds();
                break;

            case 88:
            {
                // Reads x, y and an effect id, with the id on top, adds the matching emitter
                // preset and pops all three. Several presets run only when bloodEnabled is set,
                // and ids outside 0 to 16 add nothing.
                short word3 = (short)ai[stackTop - 3];
                short word4 = (short)ai[stackTop - 2];
                switch(ai[stackTop - 1])
                {
                case 0:
                    addEmitter(word3, word4, (byte)0, (byte)1, (byte)0, (byte)6, (byte)1, (byte)5, (byte)0);
                    break;

                case 1:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)0, (byte)1, (byte)0, (byte)2, (byte)1, (byte)2, (byte)0);
                    break;

                case 2:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)0, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)0);
                    break;

                case 3:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)5, (byte)0, (byte)7, (byte)1, (byte)5, (byte)7);
                    break;

                case 4:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)5, (byte)0, (byte)7, (byte)1, (byte)5, (byte)1);
                    break;

                case 5:
                    addEmitter(word3, word4, (byte)2, (byte)1, (byte)0, (byte)1, (byte)1, (byte)7, (byte)0);
                    break;

                case 6:
                    addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)0, (byte)1, (byte)5, (byte)5);
                    break;

                case 7:
                    addEmitter(word3, word4, (byte)0, (byte)5, (byte)0, (byte)0, (byte)1, (byte)10, (byte)0);
                    break;

                case 8:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)0);
                    break;

                case 9:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)1);
                    break;

                case 10:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)2);
                    break;

                case 11:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)3);
                    break;

                case 12:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)4);
                    break;

                case 13:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)5);
                    break;

                case 14:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)6);
                    break;

                case 15:
                    if(GameState.bloodEnabled)
                        addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)7, (byte)1, (byte)5, (byte)7);
                    break;

                case 16:
                    addEmitter(word3, word4, (byte)1, (byte)1, (byte)0, (byte)8, (byte)1, (byte)10, (byte)0);
                    break;

                default:
                    break;
                }
                stackTop -= 3;
                break;
            }

            case 89:
                // Sets followingPath from the popped value.
                actor1.followingPath = ai[stackTop - 1] != 0;
                stackTop--;
                break;

            case 90:
                // Selects a path by id and restarts it at step 0.
                actor1.pathId = (byte)ai[stackTop - 1];
                stackTop--;
                actor1.pathStep = 0;
                break;

            case 91:
                // moveDirection is pushed only while a path is selected; otherwise -1 is pushed.
                if(actor1.pathId >= 0)
                    ai[stackTop] = actor1.moveDirection;
                else
                    ai[stackTop] = -1;
                stackTop++;
                break;

            case 92:
                ai[stackTop] = actor1.speed;
                stackTop++;
                break;

            case 93:
            {
                // Squared distance from the actor to a point.
                int x = ai[stackTop - 2];
                int y = ai[stackTop - 1];
                // Example: an actor at (10, 10) and the point (13, 14) give 9 + 16 = 25.
                ai[stackTop - 2] = (actor1.posX - x) * (actor1.posX - x) + (actor1.posY - y) * (actor1.posY - y);
                stackTop--;
                break;
            }

            case 94:
                // render draws disabled actors even when they are off screen.
                actor1.disabled = ai[stackTop - 1] != 0;
                stackTop--;
                break;

            case 95:
            {
                // The operand selects a message, which takes any arguments from the stack. The
                // instruction is three bytes long.
                int j = readOperand(i);
                switch(j)
                {
                case 0:
                {
                    // This summary records a level score of 0 and adds nothing to score. It
                    // also clears all effects before adding its own emitter.
                    GameState.resultCode = 2;
                    // timerObject values are read by index, as the summary labels them: 0 killed,
                    // 1 enemy score, 2 hostages lost, 4 mines done, 8 melee bonus, 9 enemy total,
                    // 10 hostage total, 11 hostages saved and 12 mine total.
                    int enemyScore = timerObject.getValue(1);
                    int killed = timerObject.getValue(0);
                    timerObject.getValue(2);
                    int minesDone = timerObject.getValue(4);
                    int meleeBonus = timerObject.getValue(8);
                    int enemyTotal = timerObject.getValue(9);
                    int hostageTotal = timerObject.getValue(10);
                    int hostagesSaved = timerObject.getValue(11);
                    int mineTotal = timerObject.getValue(12);
                    // Health goes back to 100 for the next level once at least one level has been
                    // played this run.
                    if(GameState.levelsThisRun > 0)
                        GameState.savedHealth = 100;
                    GameState.lineIndex = 0;
                    // Every target starts at -2, and only lines that show a count against a total
                    // get a real target.
                    for(int k = 0; k < GameState.levelTargets.length; k++)
                        GameState.levelTargets[k] = -2;

                    // Each line adds a message through splitMessage and stores its number at
                    // lineIndex. Enemy lines appear only when the level has enemies.
                    if(enemyTotal > 0)
                    {
                        GameState.splitMessage("ENEMY_KILLED");
                        GameState.levelScores[GameState.lineIndex] = killed;
                        GameState.levelTargets[GameState.lineIndex] = enemyTotal;
                        GameState.lineIndex++;
                        GameState.splitMessage("ENEMY_SCORE");
                        GameState.levelScores[GameState.lineIndex] = enemyScore;
                        GameState.lineIndex++;
                        if(meleeBonus > 0)
                        {
                            GameState.splitMessage("MELEE_BONUS");
                            GameState.levelScores[GameState.lineIndex] = meleeBonus;
                            GameState.lineIndex++;
                        }
                    }
                    if(hostageTotal > 0)
                    {
                        GameState.splitMessage("HOST_SAVED");
                        GameState.levelScores[GameState.lineIndex] = hostagesSaved;
                        GameState.levelTargets[GameState.lineIndex] = hostageTotal;
                        GameState.lineIndex++;
                    }
                    if(mineTotal > 0)
                    {
                        GameState.splitMessage("MINES_DEACT");
                        GameState.levelScores[GameState.lineIndex] = minesDone;
                        GameState.levelTargets[GameState.lineIndex] = mineTotal;
                        GameState.lineIndex++;
                    }
                    GameState.splitMessage("LEVEL_SCORE");
                    GameState.levelScores[GameState.lineIndex] = 0;
                    GameState.lineIndex++;
                    GameState.splitMessage("TOTAL_SCORE");
                    GameState.levelScores[GameState.lineIndex] = GameState.score;
                    GameState.lineIndex++;
                    GameState.firstVisibleLine = 0;
                    GameState.pageTimer = 0;
                    GameState.pageIndex = 0;
                    GameState.pageDone = false;
                    // Zeroing both counts drops every particle and emitter before one is added at
                    // the top centre of the screen. Its lifetime of 1 makes it fire on one update
                    // only, and its mode 3 particles get lifetime -1, so they stay until the
                    // counts are cleared again.
                    emitterCount = 0;
                    particleCount = 0;
                    addEmitter((short)(GameScreen2.screenWidth / 2), (short)(BitmapFont.getLineHeight() / 2), (byte)3, (byte)1, (byte)0, (byte)1, (byte)1, (byte)7, (byte)0);
                    break;
                }

                case 1:
                {
                    // The level score is built from bonuses, scaled by difficulty and added to the
                    // total.
                    GameState.resultCode = 1;
                    int enemyScore = timerObject.getValue(1);
                    int killed = timerObject.getValue(0);
                    int hostagesLost = timerObject.getValue(2);
                    int minesDone = timerObject.getValue(4);
                    int meleeBonus = timerObject.getValue(8);
                    int enemyTotal = timerObject.getValue(9);
                    int hostageTotal = timerObject.getValue(10);
                    int hostagesSaved = timerObject.getValue(11);
                    int mineTotal = timerObject.getValue(12);
                    int hostBonus = 0;
                    // A saved count of 0 is replaced by total minus lost: 5 hostages with 2 lost
                    // count as 3 saved.
                    if(hostagesSaved == 0)
                        hostagesSaved = hostageTotal - hostagesLost;
                    // The player is the actor with serial 0, or else 1. Its value 0 times 100 is
                    // the health bonus, which is 0 when there is no player.
                    Actor actor2 = findObject(0);
                    int healthBonus;
                    if(actor2 != null)
                    {
                        healthBonus = actor2.getValue(0) * 100;
                    } else
                    {
                        Actor actor3 = findObject(1);
                        if(actor3 != null)
                            healthBonus = actor3.getValue(0) * 100;
                        else
                            healthBonus = 0;
                    }
                    int enemyBonus;
                    // Integer division comes before the final multiply: 7 of 10 killed gives 70 *
                    // 100 = 7000, and 2 of 3 gives 66 * 100 = 6600.
                    if(enemyTotal > 0)
                        enemyBonus = (killed * 100) / enemyTotal * 100;
                    else
                        enemyBonus = 0;
                    // Hostages weigh 200 per percent: 3 of 4 saved gives 75 * 200 = 15000.
                    if(hostageTotal > 0)
                        hostBonus = (hostagesSaved * 100) / hostageTotal * 200;
                    // The sum is scaled by the skill level's pair of multiplier and divisor: a sum
                    // of 20000 with a pair of 3 and 2 gives 30000.
                    int levelScore = ((enemyScore + enemyBonus + hostBonus + healthBonus + meleeBonus) * GameConstants.difficultyCoeffs[GameState.skillLevel][0]) / GameConstants.difficultyCoeffs[GameState.skillLevel][1];
                    GameState.score += levelScore;
                    GameState.lineIndex = 0;
                    for(int k = 0; k < GameState.levelTargets.length; k++)
                        GameState.levelTargets[k] = -2;

                    if(enemyTotal > 0)
                    {
                        GameState.splitMessage("ENEMY_KILLED");
                        GameState.levelScores[GameState.lineIndex] = killed;
                        GameState.levelTargets[GameState.lineIndex] = enemyTotal;
                        GameState.lineIndex++;
                        GameState.splitMessage("ENEMY_SCORE");
                        GameState.levelScores[GameState.lineIndex] = enemyScore;
                        GameState.lineIndex++;
                        // Bonus lines appear only when the bonus is positive.
                        if(enemyBonus > 0)
                        {
                            GameState.splitMessage("ENEMY_BONUS");
                            GameState.levelScores[GameState.lineIndex] = enemyBonus;
                            GameState.lineIndex++;
                        }
                        if(meleeBonus > 0)
                        {
                            GameState.splitMessage("MELEE_BONUS");
                            GameState.levelScores[GameState.lineIndex] = meleeBonus;
                            GameState.lineIndex++;
                        }
                    }
                    if(hostageTotal > 0)
                    {
                        GameState.splitMessage("HOST_SAVED");
                        GameState.levelScores[GameState.lineIndex] = hostagesSaved;
                        GameState.levelTargets[GameState.lineIndex] = hostageTotal;
                        GameState.lineIndex++;
                        if(hostBonus > 0)
                        {
                            GameState.splitMessage("HOST_BONUS");
                            GameState.levelScores[GameState.lineIndex] = hostBonus;
                            GameState.lineIndex++;
                        }
                    }
                    if(mineTotal > 0)
                    {
                        GameState.splitMessage("MINES_DEACT");
                        GameState.levelScores[GameState.lineIndex] = minesDone;
                        GameState.levelTargets[GameState.lineIndex] = mineTotal;
                        GameState.lineIndex++;
                    }
                    GameState.splitMessage("HEALTH_BONUS");
                    GameState.levelScores[GameState.lineIndex] = healthBonus;
                    GameState.lineIndex++;
                    GameState.splitMessage("DIFF_COEFF");
                    GameState.levelScores[GameState.lineIndex] = GameState.skillLevel;
                    // The difficulty line shows skillLevel with target -1 rather than -2.
                    GameState.levelTargets[GameState.lineIndex] = -1;
                    GameState.lineIndex++;
                    GameState.splitMessage("LEVEL_SCORE");
                    GameState.levelScores[GameState.lineIndex] = levelScore;
                    GameState.lineIndex++;
                    GameState.splitMessage("TOTAL_SCORE");
                    GameState.levelScores[GameState.lineIndex] = GameState.score;
                    GameState.lineIndex++;
                    GameState.firstVisibleLine = 0;
                    GameState.pageTimer = 0;
                    GameState.pageIndex = 0;
                    GameState.pageDone = false;
                    break;
                }

                case 2:
                    // Queues a six-int command: the type, then five stacked values that render
                    // reads as x, y, width, height and a 12-bit color. A -1 terminator follows the
                    // command.
                    drawQueue[drawPos] = j;
                    drawQueue[drawPos + 1] = ai[stackTop - 5];
                    drawQueue[drawPos + 2] = ai[stackTop - 4];
                    drawQueue[drawPos + 3] = ai[stackTop - 3];
                    drawQueue[drawPos + 4] = ai[stackTop - 2];
                    drawQueue[drawPos + 5] = ai[stackTop - 1];
                    drawPos += 6;
                    // Only five values are popped, because the type comes from the operand.
                    stackTop -= 5;
                    drawQueue[drawPos] = -1;
                    break;

                case 3:
                case 6:
                case 8:
                    // Types 3, 6 and 8 take x, y and one more value: a number to print, a string
                    // id, or an animation id for tempSpriteAnim.
                    drawQueue[drawPos] = j;
                    drawQueue[drawPos + 1] = ai[stackTop - 3];
                    drawQueue[drawPos + 2] = ai[stackTop - 2];
                    drawQueue[drawPos + 3] = ai[stackTop - 1];
                    drawPos += 4;
                    stackTop -= 3;
                    drawQueue[drawPos] = -1;
                    if(j == 8)
                    {
                        // A new animation id restarts the shared sprite animation from its first
                        // tick.
                        if(tempSpriteAnim.animId != drawQueue[drawPos - 1])
                        {
                            tempSpriteAnim.animId = drawQueue[drawPos - 1];
                            tempSpriteAnim.frameTick = 0;
                            tempSpriteAnim.lastFrame = -1;
                        }
                        // Pushes 0 once the last drawn frame equals the frame count minus 2, and 1
                        // before that, including right after a restart.
                        if(tempSpriteAnim.lastFrame >= 0 && tempSpriteAnim.lastFrame == AnimationPlayer.countFrames(tempSpriteAnim) - 2)
                            ai[stackTop] = 0;
                        else
                            ai[stackTop] = 1;
                        stackTop++;
                    }
                    break;

                case 4:
                    // Same layout as type 2, but render fills the rectangle instead of outlining
                    // it.
                    drawQueue[drawPos] = j;
                    drawQueue[drawPos + 1] = ai[stackTop - 5];
                    drawQueue[drawPos + 2] = ai[stackTop - 4];
                    drawQueue[drawPos + 3] = ai[stackTop - 3];
                    drawQueue[drawPos + 4] = ai[stackTop - 2];
                    drawQueue[drawPos + 5] = ai[stackTop - 1];
                    drawPos += 6;
                    stackTop -= 5;
                    drawQueue[drawPos] = -1;
                    break;

                case 5:
                    // Pops a map id, loads it and rebuilds the scene at the camera target, so
                    // cameraTarget must be set.
                    ScrollingMap.loadLevel(ai[--stackTop]);
                    ScrollingMap.initScene(cameraTarget.posX, cameraTarget.posY, cameraTarget.getValue(13));
                    break;

                case 7:
                    // The command is queued only in screenState 6, the state in which render
                    // replays the queue; its two values are popped in any state.
                    if(GameState.screenState == 6)
                    {
                        drawQueue[drawPos] = j;
                        drawQueue[drawPos + 1] = ai[stackTop - 2];
                        drawQueue[drawPos + 2] = ai[stackTop - 1];
                        drawPos += 3;
                        drawQueue[drawPos] = -1;
                        // The text is laid out again only when the string id changes, so a script
                        // that queues the same id every frame reuses the layout.
                        if(TextPager.selectedLine != drawQueue[drawPos - 1])
                        {
                            TextPager.layout(Layout.bubbleX, Layout.menuTop, Layout.contentWidth, GameScreen2.screenHeight - Layout.menuTop, GameState.strings.getString("STR" + drawQueue[drawPos - 1]), false, true);
                            TextPager.selectedLine = drawQueue[drawPos - 1];
                        }
                    }
                    stackTop -= 2;
                    break;

                case 9:
                    // Pops a string id and lays out "STR" plus that id. It then switches to
                    // screenState 29, clears AnimationPlayer.animateFrames and several held-key
                    // flags, and resets the dialog position to 0.
                    TextPager.layout(Layout.bubbleX + 5, 0, Layout.contentWidth - 10, GameScreen2.screenHeight, GameState.strings.getString("STR" + ai[--stackTop]), false, false);
                    TextPager.selectedLine = ai[stackTop];
                    GameState.screenState = 29;
                    GameState.playSound(12, -1);
                    AnimationPlayer.animateFrames = false;
                    KeyState.fireHeld = false;
                    KeyState.rightHeld = false;
                    KeyState.downHeld = false;
                    KeyState.rightSoftHeld = false;
                    GameState.dlgLine = 0;
                    GameState.dlgFirst = 0;
                    GameState.dlgChar = 0;
                    break;

                case 10:
                    // Pops a flag for hasBonus, then copies the timer object's counters and the
                    // player's weapons, health, keys and ammo into GameState and sets resultCode
                    // 3.
                    if(ai[stackTop - 1] == 0)
                        GameState.hasBonus = false;
                    else
                        GameState.hasBonus = true;
                    stackTop--;
                    GameState.enemyScore = (timerObject = findObject(999)).getValue(1);
                    GameState.enemiesKilled = timerObject.getValue(0);
                    GameState.hostagesLost = timerObject.getValue(2);
                    GameState.minesDeactivated = timerObject.getValue(4);
                    GameState.meleeBonus = timerObject.getValue(8);
                    GameState.enemyTotal = timerObject.getValue(9);
                    GameState.hostageTotal = timerObject.getValue(10);
                    GameState.hostagesSaved = timerObject.getValue(11);
                    GameState.mineTotal = timerObject.getValue(12);
                    // The player is looked up again here, serial 0 first and then serial 1.
                    if((playerObject = findObject(0)) == null)
                        playerObject = findObject(1);
                    if(playerObject != null)
                    {
                        GameState.weaponSlot = playerObject.getValue(19);
                        GameState.secondWeapon = playerObject.getValue(45);
                        GameState.hasSecondWeapon = keyFlag;
                        GameState.savedHealth = playerObject.getValue(0);
                        GameState.keyItems = playerObject.getValue(37);
                        // A serial 0 player keeps 7 ammo counts and any other player 4, read from
                        // values 50 upwards.
                        if(playerObject.serial == 0)
                            GameState.ammo = new int[7];
                        else
                            GameState.ammo = new int[4];
                        for(int k = 0; k < GameState.ammo.length; k++)
                            GameState.ammo[k] = playerObject.getValue(k + 50);

                    } else
                    {
                        GameState.weaponSlot = -1;
                    }
                    GameState.resultCode = 3;
                    break;

                case 11:
                {
                    // Pops a count n, then n pairs, filling the array from the end so the first
                    // pair pushed becomes element 0: pushing a0, b0, a1, b1, 2 yields {{a0, b0},
                    // {a1, b1}}.
                    int k = ai[stackTop - 1];
                    stackTop--;
                    GameState.textSequence = new int[k][2];
                    for(int l = k - 1; l >= 0; l--)
                    {
                        GameState.textSequence[l][1] = ai[stackTop - 1];
                        GameState.textSequence[l][0] = ai[stackTop - 2];
                        stackTop -= 2;
                    }

                    // The second value of the first pair is the string id shown first, and
                    // textIndex starts at 0.
                    TextPager.layout(Layout.bubbleX + 5, 0, Layout.contentWidth - 10, GameScreen2.screenHeight, GameState.strings.getString("STR" + GameState.textSequence[0][1]), false, false);
                    TextPager.selectedLine = GameState.textSequence[0][1];
                    GameState.textIndex = 0;
                    GameState.screenState = 30;
                    GameState.playSound(12, -1);
                    AnimationPlayer.animateFrames = false;
                    KeyState.fireHeld = false;
                    KeyState.rightHeld = false;
                    KeyState.downHeld = false;
                    KeyState.rightSoftHeld = false;
                    GameState.dlgLine = 0;
                    GameState.dlgFirst = 0;
                    GameState.dlgChar = 0;
                    break;
                }

                case 12:
                    // The range is on top and the tick count below it. While ticks remain, update
                    // adds random offsets in the open range (-range, range).
                    shakeRange = ai[stackTop - 1];
                    shakeTicks = ai[stackTop - 2];
                    stackTop -= 2;
                    break;

                case 13:
                    // render lowers this by one per frame down to -1 and draws the clipped bar
                    // overlay only on odd values, including the resting -1, so after damage the
                    // overlay blinks for 12 frames.
                    damageFlash = 12;
                    break;

                default:
                    System.out.println("UNKNOWN MESSAGE: " + j);
                    break;
                }
                // Steps over the message operand; the final i++ covers the opcode.
                i += 2;
                break;
            }

            case 96:
                // Works like opcode 25, but the script offset is popped from the stack.
                runScript(ai[--stackTop], actor1);
                break;

            case 97:
                // Pushes 1 when the last key event was a press and the pound key is held; opcode
                // 106 does the same for key 0.
                if(KeyState.lastEventPressed && KeyState.poundHeld)
                    ai[stackTop++] = 1;
                else
                    ai[stackTop++] = 0;
                break;

            case 98:
                // Pushes bit n of the target's flags as 0 or 1.
                ai[stackTop] = getObjectFlag(actor1, readOperand(i));
                stackTop++;
                i += 2;
                break;

            case 99:
            {
                int value = ai[--stackTop];
                // Sets or clears bit n of actor.flags. Opcode 98 reads the same bits back.
                int mask = 1 << readOperand(i);
                if(value == 0)
                    actor1.flags &= ~mask;
                else
                    actor1.flags |= mask;
                i += 2;
                break;
            }

            case 100:
                // The forced form of opcode 32, which skips the blocker check in attach.
                attach(actor.children[0], actor1, getArg(0), true);
                break;

            case 101:
                ai[stackTop++] = KeyState.starHeld ? 1 : 0;
                break;

            case 102:
                ai[stackTop++] = KeyState.cheatEntered ? 1 : 0;
                break;

            case 103:
                // Sets all four frame edges from the stack, with the left edge deepest, pops them
                // and recomputes bounds.
                actor1.frameLeft = ai[stackTop - 4];
                actor1.frameTop = ai[stackTop - 3];
                actor1.frameRight = ai[stackTop - 2];
                actor1.frameBottom = ai[stackTop - 1];
                stackTop -= 4;
                actor1.updateBounds();
                break;

            case 104:
                KeyState.clearKeys();
                break;

            case 105:
                // Pushes frameCounter, which render advances once per frame.
                ai[stackTop++] = frameCounter;
                break;

            case 106:
                if(KeyState.lastEventPressed && KeyState.key0Held)
                    ai[stackTop++] = 1;
                else
                    ai[stackTop++] = 0;
                break;

            case 107:
            {
                // Jump table: pairs of (value, script), followed by a default script.
                int j = ai[--stackTop];
                // The table holds k, then k pairs of a value and a script offset, then a default
                // offset. Only the first matching value runs, a default of -1 runs nothing, and
                // execution resumes after the table. With k = 2 the instruction is 1 + 2 + 8 + 2 =
                // 13 bytes, matching i += 8 + 5.
                int k = readOperand(i);
                int l = i + 2;
                boolean flag1 = false;
                for(int i1 = 0; i1 < k; i1++)
                {
                    if(j == readOperand(l))
                    {
                        runScript(readOperand(l + 2), actor1);
                        flag1 = true;
                        break;
                    }
                    l += 4;
                }

                if(!flag1)
                {
                    int j1 = readOperand(l);
                    if(j1 != -1)
                        runScript(j1, actor1);
                }
                i += (k << 2) + 3 + 2;
                flag = true;
                break;
            }

            case 108:
                // Opcode 108 does nothing.
                break;

            case 109:
                stackTop--;
                if(actor1.anim != null)
                    actor1.anim.frameTick = ai[stackTop];
                break;

            case 110:
                stackTop--;
                // A nonzero value pauses the animation and zero lets it play.
                if(actor1.anim != null)
                    actor1.anim.playing = ai[stackTop] == 0;
                break;

            case 111:
                // Selects the frame part drawn over each drawable kind 0 actor; reset restores -1,
                // which turns the overlay off.
                overlayIndex = readOperand(i);
                i += 2;
                break;

            case 112:
                // Pushes -1 when the target has no animation.
                if(actor1.anim == null)
                    ai[stackTop] = -1;
                else
                    ai[stackTop] = actor1.anim.animId;
                stackTop++;
                break;

            case 113:
            {
                // Pushes the crop rectangle of the target's current frame: x and y shifted into
                // world coordinates by the actor's position, width and height unchanged.
                int ai2[] = AnimationPlayer.getCropRect(actor1.anim);
                ai[stackTop] = ai2[0] + actor1.posX;
                ai[stackTop + 1] = ai2[1] + actor1.posY;
                ai[stackTop + 2] = ai2[2];
                ai[stackTop + 3] = ai2[3];
                stackTop += 4;
                break;
            }

            case 114:
                ai[stackTop++] = AnimationPlayer.getFlagState(actor1.anim);
                break;

            case 115:
            {
                // Rotates the top three values: a, b, c with c on top becomes b, c, a.
                int j = ai[stackTop - 3];
                ai[stackTop - 3] = ai[stackTop - 2];
                ai[stackTop - 2] = ai[stackTop - 1];
                ai[stackTop - 1] = j;
                break;
            }

            case 116:
                // Pops a mode value for ScrollingMap.
                ScrollingMap.mode = ai[stackTop - 1];
                stackTop--;
                break;

            case 117:
                actor1.pendingEvent = ai[--stackTop];
                break;

            case 118:
                // Unlike opcode 103, this does not call updateBounds. The hit box alone feeds
                // render's visibility test and opcode 48.
                actor1.hitLeft = ai[stackTop - 4];
                actor1.hitTop = ai[stackTop - 3];
                actor1.hitRight = ai[stackTop - 2];
                actor1.hitBottom = ai[stackTop - 1];
                stackTop -= 4;
                break;

            case 119:
                actor1.collidable = ai[--stackTop] != 0;
                break;

            case 120:
                ai[stackTop++] = GameState.skillLevel;
                break;

            case 121:
                // Multiplies the top two values; opcode 122 divides the lower value by the top,
                // truncating toward zero.
                ai[stackTop - 2] *= ai[stackTop - 1];
                stackTop--;
                break;

            case 122:
                ai[stackTop - 2] /= ai[stackTop - 1];
                stackTop--;
                break;

            case 123:
                // Prints the current stack depth.
                System.out.println("stack_peak: " + stackTop);
                break;

            case 124:
                // Pushes a copy of the second value: a, b becomes a, b, a.
                ai[stackTop] = ai[stackTop - 2];
                stackTop++;
                break;

            case 125:
                actor1.playAnimation(ai[--stackTop]);
                break;

            case 126:
                // Turns two corners into a world rectangle: x1, y1, x2, y2 become x1 + posX, y1 +
                // posY, x2 - x1, y2 - y1. Corners (2, 3) and (10, 7) on an actor at (100, 50) give
                // 102, 53, 8, 4.
                ai[stackTop - 2] -= ai[stackTop - 4];
                ai[stackTop - 1] -= ai[stackTop - 3];
                ai[stackTop - 4] += actor1.posX;
                ai[stackTop - 3] += actor1.posY;
                break;

            case 127:
                // Pops the drawing layer. render draws layers 3 down to 0, and area queries and
                // attach skip layers above 2.
                actor1.layer = (byte)ai[--stackTop];
                break;

            // Any opcode without a case is stepped over as a single byte.
            default:
                break;
            }
            // Jumping opcodes have already placed i on the next instruction.
            if(!flag)
                i++;
        } while(true);
    }

    /**
     * Scans every cell rather than the actor's recorded range and unlinks the first node for this
     * actor in each. The actor stays in objects until update compacts the array, and findObject
     * skips it in the meantime.
     */
    public static void removeFromGrid(Actor actor)
    {
        for(int i = 0; i < spatialGrid.length; i++)
        {
            ListNode gridnode = spatialGrid[i];
            ListNode gridnode1 = null;
            for(; gridnode != null && gridnode.item != actor; gridnode = gridnode.next)
                gridnode1 = gridnode;

            if(gridnode != null)
                if(gridnode1 == null)
                    spatialGrid[i] = gridnode.next;
                else
                    gridnode1.next = gridnode.next;
        }

        actor.removed = true;
        // objectsDirty tells update to compact the array after all actors have updated.
        objectsDirty = true;
    }

    /**
     * Draws one frame in this order: the background from the wrapped back buffer, actors layer by
     * layer, particles, the queued script drawings in screenState 6, the HUD outside screenState
     * 30, and the soft key frame in state 6. It also advances frameCounter, which script and
     * particle timing read.
     */
    public static final void render(AbstractGraphics g)
    {
        int i = ScrollingMap.cameraX;
        int j = ScrollingMap.lastCameraX;
        // k and l are the horizontal and vertical scroll since the last camera position recorded
        // in ScrollingMap.
        int k = i - j;
        int l = ScrollingMap.cameraY - ScrollingMap.lastCameraY;
        if(k != 0 || l != 0)
        {
            // The background buffer wraps around; redraw only the strips uncovered by scrolling.
            ScrollingMap.frameCounter = (ScrollingMap.frameCounter + k) % GameScreen2.screenWidth;
            // The buffer origin wraps modulo the screen size, and negative remainders are lifted:
            // with a screen 240 wide, origin 230 plus 20 gives 10, and origin 5 minus 20 gives
            // -15, then 225.
            if(ScrollingMap.frameCounter < 0)
                ScrollingMap.frameCounter += GameScreen2.screenWidth;
            ScrollingMap.scrollCount = (ScrollingMap.scrollCount + l) % GameScreen2.screenHeight;
            if(ScrollingMap.scrollCount < 0)
                ScrollingMap.scrollCount += GameScreen2.screenHeight;
            int sx = ScrollingMap.frameCounter;
            int sy = ScrollingMap.scrollCount;
            int bufX1;
            int bufY1;
            int worldX1;
            int worldY1;
            int width1;
            int height1;
            int bufX2;
            int bufY2;
            int worldX2;
            int worldY2;
            int width2;
            int height2;
            int bufX3;
            int bufY3;
            int worldX3;
            int worldY3;
            int width3;
            int height3;
            // Each sign case splits the newly exposed area into a strip |k| wide, a strip |l| high
            // and their shared corner, each with its buffer position and world position. Scrolling
            // right by 8 with no vertical move redraws one strip 8 wide and full height at world x
            // cameraX + screenWidth - 8; the other two strips have height 0.
            if(k >= 0 && l >= 0)
            {
                width1 = k;
                height1 = GameScreen2.screenHeight - l;
                bufX1 = sx - k;
                bufY1 = sy;
                worldX1 = i + (GameScreen2.screenWidth - k);
                worldY1 = ScrollingMap.cameraY;
                width2 = GameScreen2.screenWidth - k;
                height2 = l;
                bufX2 = sx;
                bufY2 = sy - l;
                worldX2 = i;
                worldY2 = ScrollingMap.cameraY + (GameScreen2.screenHeight - l);
                width3 = k;
                height3 = l;
                bufX3 = sx - k;
                bufY3 = sy - l;
                worldX3 = i + (GameScreen2.screenWidth - k);
                worldY3 = ScrollingMap.cameraY + (GameScreen2.screenHeight - l);
            } else
            if(k >= 0 && l < 0)
            {
                width1 = k;
                height1 = GameScreen2.screenHeight + l;
                bufX1 = sx - k;
                bufY1 = sy - (GameScreen2.screenHeight + l);
                worldX1 = i + (GameScreen2.screenWidth - k);
                worldY1 = ScrollingMap.lastCameraY;
                width2 = GameScreen2.screenWidth - k;
                height2 = -l;
                bufX2 = sx;
                bufY2 = sy;
                worldX2 = i;
                worldY2 = ScrollingMap.cameraY;
                width3 = k;
                height3 = -l;
                bufX3 = sx - k;
                bufY3 = sy;
                worldX3 = i + (GameScreen2.screenWidth - k);
                worldY3 = ScrollingMap.cameraY;
            } else
            if(k < 0 && l >= 0)
            {
                width1 = -k;
                height1 = GameScreen2.screenHeight - l;
                bufX1 = sx;
                bufY1 = sy;
                worldX1 = i;
                worldY1 = ScrollingMap.cameraY;
                width2 = GameScreen2.screenWidth + k;
                height2 = l;
                bufX2 = sx - (GameScreen2.screenWidth + k);
                bufY2 = sy - l;
                worldX2 = j;
                worldY2 = ScrollingMap.cameraY + (GameScreen2.screenHeight - l);
                width3 = -k;
                height3 = l;
                bufX3 = sx;
                bufY3 = sy - l;
                worldX3 = i;
                worldY3 = ScrollingMap.cameraY + (GameScreen2.screenHeight - l);
            } else
            {
                width1 = -k;
                height1 = GameScreen2.screenHeight + l;
                bufX1 = sx;
                bufY1 = sy - (GameScreen2.screenHeight + l);
                worldX1 = i;
                worldY1 = ScrollingMap.lastCameraY;
                width2 = GameScreen2.screenWidth + k;
                height2 = -l;
                bufX2 = sx - (GameScreen2.screenWidth + k);
                bufY2 = sy;
                worldX2 = j;
                worldY2 = ScrollingMap.cameraY;
                width3 = -k;
                height3 = -l;
                bufX3 = sx;
                bufY3 = sy;
                worldX3 = i;
                worldY3 = ScrollingMap.cameraY;
            }
            // Strips with no width or no height are skipped.
            if(width1 != 0 && height1 != 0)
                ScrollingMap.drawTiles(bufX1, bufY1, worldX1, worldY1, width1, height1);
            if(width2 != 0 && height2 != 0)
                ScrollingMap.drawTiles(bufX2, bufY2, worldX2, worldY2, width2, height2);
            if(width3 != 0 && height3 != 0)
                ScrollingMap.drawTiles(bufX3, bufY3, worldX3, worldY3, width3, height3);
        }
        // Drawing the buffer four times, offset by the origin, puts its wrapped quarters back in
        // screen order.
        g.drawImage(ScrollingMap.backBuffer, -ScrollingMap.frameCounter, -ScrollingMap.scrollCount, 20);
        g.drawImage(ScrollingMap.backBuffer, GameScreen2.screenWidth - ScrollingMap.frameCounter, -ScrollingMap.scrollCount, 20);
        g.drawImage(ScrollingMap.backBuffer, -ScrollingMap.frameCounter, GameScreen2.screenHeight - ScrollingMap.scrollCount, 20);
        g.drawImage(ScrollingMap.backBuffer, GameScreen2.screenWidth - ScrollingMap.frameCounter, GameScreen2.screenHeight - ScrollingMap.scrollCount, 20);
        System.currentTimeMillis();
        // visibleCount counts the actors drawn this frame because they are visible or disabled.
        visibleCount = 0;
        // Layers are drawn from layer 3 down to 0, so layer 0 ends up on top.
        for(int J1 = 3; J1 >= 0; J1--)
        {
            // Actors of one layer draw in array order, so later actors appear above earlier ones.
            for(int K1 = 0; K1 < objectCount; K1++)
            {
                if(!objects[K1].drawable || objects[K1].layer != J1)
                    continue;
                Actor actor = objects[K1];
                int j_e = actor.posX;
                int k_e = actor.posY;
                int l_e = ScrollingMap.cameraX;
                int i_f = ScrollingMap.cameraY;
                // Visible means the hit box overlaps both the screen at the camera and the map's
                // view rectangle.
                if(actor.hitRight + j_e >= l_e && actor.hitBottom + k_e >= i_f && actor.hitLeft + j_e <= GameScreen2.screenWidth + l_e && actor.hitTop + k_e <= GameScreen2.screenHeight + i_f && actor.hitRight + j_e >= ScrollingMap.mapX && actor.hitBottom + k_e >= ScrollingMap.mapY && actor.hitLeft + j_e <= ScrollingMap.viewRight && actor.hitTop + k_e <= ScrollingMap.viewBottom)
                    actor.visible = true;
                else
                    actor.visible = false;
                if(actor.disabled || actor.visible)
                {
                    visibleCount++;
                    if(actor.anim != null)
                    {
                        // Nonzero tileColumns and tileRows tile the animation in a grid of
                        // that many columns and rows. Tiles entirely off screen are skipped.
                        if(actor.tileColumns != 0 && actor.tileRows != 0)
                        {
                            // Tiles step by the size of frame 0 of the animation, starting at the
                            // actor's screen position.
                            int l62 = j_e - l_e;
                            int i_e = k_e - i_f;
                            for(int j_f = 0; j_f < actor.tileRows; j_f++)
                            {
                                for(int k_f = 0; k_f < actor.tileColumns; k_f++)
                                {
                                    // A tile is drawn when any part of its frame 0 area can be on
                                    // screen.
                                    if(l62 <= GameScreen2.screenWidth && AnimationPlayer.getFrameWidth(actor.anim.animId, 0) + l62 > 0 && i_e <= GameScreen2.screenHeight && AnimationPlayer.getFrameHeight(actor.anim.animId, 0) + i_e > 0)
                                        AnimationPlayer.drawAnimation(g, actor.anim, l62, i_e);
                                    l62 += AnimationPlayer.getFrameWidth(actor.anim.animId, 0);
                                }

                                l62 = j_e - l_e;
                                i_e += AnimationPlayer.getFrameHeight(actor.anim.animId, 0);
                            }

                        } else
                        {
                            AnimationPlayer.drawAnimation(g, actor.anim, j_e - l_e, k_e - i_f);
                        }
                    }
                }
                // Runs for every drawable kind 0 actor in this layer, visible or not, and reads
                // its animation's last frame.
                if(objects[K1].kind == 0 && overlayIndex != -1)
                    AnimationPlayer.drawFrameParts(g, objects[K1].posX - ScrollingMap.cameraX, objects[K1].posY - ScrollingMap.cameraY, overlayIndex, objects[K1].anim.lastFrame);
            }

        }

        renderParticles(g);
        // The queue holds commands written by opcode 95 this frame and ends at -1. Type 5 and
        // unknown types end the walk by writing -1 at their position.
        if(GameState.screenState == 6)
        {
            drawPos = 0;
            do
            {
                if(drawQueue[drawPos] == -1)
                    break;
                switch(drawQueue[drawPos])
                {
                case 3:
                    // Queued positions are in world coordinates and are shifted by the camera
                    // here.
                    BitmapFont.drawText(g, "" + drawQueue[drawPos + 3], drawQueue[drawPos + 1] - ScrollingMap.cameraX, drawQueue[drawPos + 2] - ScrollingMap.cameraY, 65);
                    drawPos += 4;
                    break;

                case 5:
                default:
                    drawQueue[drawPos] = -1;
                    break;

                case 7:
                    TextPager.draw(g);
                    drawPos += 3;
                    break;

                case 6:
                    BitmapFont.drawText(g, GameState.strings.getString("STR" + drawQueue[drawPos + 3]), drawQueue[drawPos + 1] - ScrollingMap.cameraX, drawQueue[drawPos + 2] - ScrollingMap.cameraY, 68);
                    drawPos += 4;
                    break;

                case 8:
                    AnimationPlayer.drawAnimation(g, tempSpriteAnim, drawQueue[drawPos + 1] - ScrollingMap.cameraX, drawQueue[drawPos + 2] - ScrollingMap.cameraY);
                    drawPos += 4;
                    break;

                case 2:
                    g.setColor(expandColor(drawQueue[drawPos + 5]));
                    // A second outline one pixel larger on each side makes the border two pixels
                    // thick; the corner arcs are a third of the width.
                    g.drawRoundRect(drawQueue[drawPos + 1] - ScrollingMap.cameraX, drawQueue[drawPos + 2] - ScrollingMap.cameraY, drawQueue[drawPos + 3], drawQueue[drawPos + 4], drawQueue[drawPos + 3] / 3, drawQueue[drawPos + 3] / 3);
                    g.drawRoundRect((drawQueue[drawPos + 1] - 1) - ScrollingMap.cameraX, (drawQueue[drawPos + 2] - 1) - ScrollingMap.cameraY, drawQueue[drawPos + 3] + 2, drawQueue[drawPos + 4] + 2, (drawQueue[drawPos + 3] + 2) / 3, (drawQueue[drawPos + 3] + 2) / 3);
                    drawPos += 6;
                    break;

                case 4:
                    g.setColor(expandColor(drawQueue[drawPos + 5]));
                    g.fillRect(drawQueue[drawPos + 1] - ScrollingMap.cameraX, drawQueue[drawPos + 2] - ScrollingMap.cameraY, drawQueue[drawPos + 3], drawQueue[drawPos + 4]);
                    drawPos += 6;
                    break;
                }
            } while(true);
        }
        // The HUD is hidden in screenState 30, the state that message 11 switches to.
        if(GameState.screenState != 30)
        {
            if(playerObject != null)
            {
                AnimationPlayer.drawFrameParts(g, 0, 0, 2, 3);
                if(damageFlash % 2 != 0)
                {
                    // The clip limits the overlay to the part proportional to the player's value 0
                    // out of 100.
                    g.setClip(0, 0, GameState.healthBarX + (GameState.healthBarWidth * playerObject.values[0]) / 100, GameScreen2.screenHeight);
                    AnimationPlayer.drawFrameParts(g, 0, 0, 2, 8);
                    g.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                }
                if(damageFlash > -1)
                    damageFlash--;
                // A serial 0 player gets a different HUD frame from other players.
                if(playerObject.serial == 0)
                    AnimationPlayer.drawFrameParts(g, 0, 0, 2, 4);
                else
                    AnimationPlayer.drawFrameParts(g, 0, 0, 2, 5);
                AnimationPlayer.drawFrameParts(g, hudLeftX, hudTopY, 7, playerObject.values[19]);
                // Value 19 is the weapon slot. It maps to the value index holding that weapon's
                // count, directly for serial 0 and offset by 8 for other players, and a mapping of
                // -1 hides the count.
                int k3 = playerObject.serial == 0 ? GameConstants.keyActions[playerObject.values[19]] : GameConstants.altKeyActions[playerObject.values[19] - 8];
                if(k3 != -1)
                    BitmapFont.drawText(g, "" + playerObject.values[k3], hudLeftX + hudTextDx, hudTopY + hudTextDy, 17);
                if(showHostagesHud)
                {
                    // The hostage counter moves to the bottom row when the enemy counter takes the
                    // top row, and it shows saved over total minus lost.
                    int l3 = hudTopY;
                    if(showEnemiesHud)
                        l3 = hudBottomY;
                    AnimationPlayer.drawFrameParts(g, hudIconX, l3, 57, 0);
                    BitmapFont.drawText(g, "" + (int)timerObject.values[11] + "/" + (timerObject.values[10] - timerObject.values[2]), hudIconX, l3 + hudTextDy, 17);
                }
                if(showMinesHud)
                {
                    // The mine counter uses the top row only when neither of the other counters is
                    // shown.
                    int i4 = hudBottomY;
                    if(!showEnemiesHud && !showHostagesHud)
                        i4 = hudTopY;
                    AnimationPlayer.drawFrameParts(g, hudIconX, i4, 57, 4);
                    BitmapFont.drawText(g, "" + (timerObject.values[12] - timerObject.values[4]), hudIconX + hudTextDx, i4 + hudTextDy, 17);
                }
                if(keyFlag)
                {
                    // With keyFlag set, the second weapon from value 45 is shown with its count,
                    // mapped the same way as value 19.
                    AnimationPlayer.drawFrameParts(g, hudHealthX, hudTopY, 7, playerObject.values[45]);
                    int j4 = playerObject.serial == 0 ? GameConstants.keyActions[playerObject.values[45]] : GameConstants.altKeyActions[playerObject.values[45] - 8];
                    BitmapFont.drawText(g, "" + (int)playerObject.values[j4], hudHealthX + hudTextDx, hudTopY + hudTextDy, 17);
                }
                short j6 = playerObject.values[37];
                // Value 37 of 10 shows the first icon, 11 the second, and 21 both.
                if(j6 == 10 || j6 == 21)
                    AnimationPlayer.drawFrameParts(g, hudKeyX, hudBottomY, 57, 2);
                if(j6 == 11 || j6 == 21)
                    AnimationPlayer.drawFrameParts(g, hudAmmoX, hudBottomY, 57, 3);
            }
            if(showEnemiesHud)
            {
                AnimationPlayer.drawFrameParts(g, hudIconX, hudTopY, 57, 1);
                // Shows the enemies left: total minus killed.
                BitmapFont.drawText(g, "" + (timerObject.values[9] - timerObject.values[0]), hudIconX + hudTextDx, hudTopY + hudTextDy, 17);
            }
            if(showCountdownHud)
            {
                AnimationPlayer.drawFrameParts(g, 0, 0, 2, 9);
                // Timer value 14 is shown divided by 25.
                BitmapFont.drawText(g, "" + timerObject.values[14] / 25, GameState.timerTextX, GameState.timerTextY, 65);
            }
            if(showCoinsHud)
            {
                AnimationPlayer.drawFrameParts(g, hudLeftX, hudTopY, 7, 10);
                BitmapFont.drawText(g, "" + (int)tempSprite.values[10], hudLeftX + hudTextDx, hudTopY + hudTextDy, 17);
            }
        }
        if(GameState.screenState == 6)
            AnimationPlayer.drawFrameParts(g, Layout.softLeftX, Layout.touchBottom, 2, 1);
        // Advancing the counter here ties script and particle timing to rendered frames.
        frameCounter++;
    }

    /**
     * Reads and discards i bytes in 256-byte chunks: 600 reads two full chunks and then 88 bytes.
     * An exception is printed and not rethrown, leaving the stream wherever reading stopped.
     */
    private static void skipBytes(DataInputStream datainputstream, int i)
    {
        byte abyte0[] = new byte[256];
        int j = i / 256;
        int k = i % 256;
        try
        {
            int l = 0;
            for(; l < j; l++)
                datainputstream.readFully(abyte0);

            datainputstream.readFully(abyte0, 0, k);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // Packs an emitter: slot 0 holds y (low 16 bits) and x (high 16 bits), slot 1 holds type, size, color, lifetime, count and direction.
    private static void addEmitter(short x, short y, byte mode, byte lifetime, byte unused1, byte color, byte unused2, byte count, byte direction)
    {
        // Requests beyond 16 active emitters are dropped.
        if(emitterCount != 16)
        {
            emitters[emitterCount][0] = y & 0xffff | (0xffff & x) << 16;
            // The constant 4 puts 1 in the two size bits, so every emitter added here gives its
            // particles size 1. The rate bits 16 to 19 stay 0, so it spawns on every update, and
            // unused1 and unused2 are not packed. Lifetime counts updates: 1 fires once, 5 fires
            // five times, and 0 becomes -1 on the first update and never expires.
            emitters[emitterCount][1] = mode & 0xff | 4 | (color & 0xff) << 4 | (lifetime & 0xff) << 8 | (count & 0xff) << 20 | (direction & 0xff) << 24;
            emitterCount++;
        }
    }

    /**
     * Moves actor1 flush against one side of actor, reading bounds as left, top, right and bottom
     * offsets. With both actors in mode 0, direction 0 lines actor1's top up with actor's bottom,
     * 1 its bottom with actor's top, 2 its left with actor's right and 3 its right with actor's
     * left. Unforced moves fail when another collidable actor blocks the new box from the opposite
     * side; forced moves may push actor back instead.
     */
    private static boolean attach(Actor actor, Actor actor1, int direction, boolean force)
    {
        int k1 = actor1.posX;
        int j2 = actor1.posY;
        // Only actor sweep modes 0, 1 and 2 with actor1 in mode 0 are handled; any other pairing
        // returns false without moving.
        if(actor.sweepMode == 0 && actor1.sweepMode == 0)
        {
            switch(direction)
            {
            default:
                break;

            case 0:
                j2 = actor.getBottom() - actor1.bounds[1];
                break;

            case 3:
                k1 = (actor.posX + actor.bounds[0]) - actor1.bounds[2];
                break;

            case 2:
                k1 = (actor.posX + actor.bounds[2]) - actor1.bounds[0];
                break;

            case 1:
                j2 = (actor.posY + actor.bounds[1]) - actor1.bounds[3];
                break;
            }
        } else
        if(actor.sweepMode == 1 && actor1.sweepMode == 0)
        {
            switch(direction)
            {
            default:
                break;

            case 0:
                j2 = (actor.bounds[1] + actor.posY) - actor1.bounds[3];
                break;

            case 1:
                // Mode 1 sets actor1's bottom one pixel above a line across actor's box, sampled
                // at actor1's right edge, or at actor's right edge when actor1 reaches past it.
                // With actor left 0, width 64, posY 100, bounds[1] 0, bounds[3] 32 and actor1's
                // right at 16: 100 - (16 * -32) / 64 = 108, so actor1's bottom lands at 107.
                if(actor1.getRight() < actor.posX + actor.bounds[2])
                    j2 = ((actor.posY + actor.bounds[1]) - ((actor1.getRight() - actor.getLeft()) * (actor.bounds[1] - actor.bounds[3])) / actor.getWidth()) - actor1.bounds[3] - 1;
                else
                if(actor1.getRight() > actor.posX + actor.bounds[2])
                    j2 = ((actor.posY + actor.bounds[1]) - ((actor.posX + actor.bounds[2] - actor.getLeft()) * (actor.bounds[1] - actor.bounds[3])) / actor.getWidth()) - actor1.bounds[3] - 1;
                else
                    j2 = actor.posY + actor.bounds[3];
                break;

            case 2:
                k1 = (actor.posX + actor.bounds[2]) - actor1.bounds[0];
                j2 = (actor.posY + actor.bounds[3]) - actor1.bounds[3];
                break;
            }
        } else
        if(actor.sweepMode == 2 && actor1.sweepMode == 0)
        {
            switch(direction)
            {
            default:
                break;

            case 0:
                j2 = actor.getBottom() - actor1.bounds[1];
                break;

            case 1:
                // Mode 2 samples the line at actor1's left edge instead, measured from actor's
                // right.
                if(actor1.getLeft() > actor.getLeft())
                    j2 = (actor.getBottom() - ((actor.getRight() - actor1.getLeft()) * actor.getHeight()) / actor.getWidth()) - actor1.bounds[3] - 1;
                else
                if(actor1.getLeft() < actor.getLeft())
                    j2 = (actor.getBottom() - (actor.getHeight() * actor.getWidth()) / actor.getWidth()) - actor1.bounds[3] - 1;
                else
                    j2 = actor.posY + actor.bounds[1];
                break;

            case 3:
                k1 = actor.getLeft() - actor1.bounds[2];
                j2 = (actor.posY + actor.bounds[1]) - actor1.bounds[3];
                break;
            }
        } else
        {
            return false;
        }
        // The unforced move tests the shifted box against every collidable actor of layer 2 or
        // below in the cells it covers, skipping actors with flag bit 2. A sweep result equal to
        // the side opposite direction blocks the move.
        if(!force)
        {
            int l1 = k1 - actor1.posX;
            int i2 = j2 - actor1.posY;
            int k2 = actor1.getLeft() + l1;
            int l2 = actor1.getTop() + i2;
            int i3 = actor1.getRight() + l1;
            int j3 = actor1.getBottom() + i2;
            int k3 = clampCell(k2, gridColumns - 1);
            int l3 = clampCell(i3, gridColumns - 1);
            int i4 = clampCell(l2, gridRows - 1);
            int j4 = clampCell(j3, gridRows - 1);
            do
            {
                if(k3 > l3)
                    break;
                for(int k4 = i4; k4 <= j4; k4++)
                {
                    int k5 = gridColumns * k4 + k3;
                    ListNode gridnode;
                    for(gridnode = spatialGrid[k5]; gridnode != null;)
                    {
                        Actor actor2 = gridnode.item;
                        gridnode = gridnode.next;
                        if(actor2 == actor1 || getObjectFlag(actor2, 2) != 0 || actor2.layer > 2 || !actor2.collidable)
                            continue;
                        int i5 = SweepCollider.sweep(k2, l2, i3, j3, actor2);
                        if(i5 == SweepCollider.oppositeSide(direction))
                            return false;
                    }

                }

                k3++;
            } while(true);
            actor1.setPosition(k1, j2);
            return true;
        }
        // Forced moves record the frame and the partner's serial in actor1's speedX and speedY. If
        // a kind 0 actor1 was already moved against a different actor on the previous frame and
        // actor has flag bit 1 set, actor is pushed back by the offset instead and actor1 stays
        // put.
        if(actor1.kind == 0 && actor1.speedX == frameCounter - 1 && actor1.speedY != actor.serial && getObjectFlag(actor, 1) == 1)
        {
            actor.setPosition(actor.posX - (k1 - actor1.posX), actor.posY - (j2 - actor1.posY));
            return false;
        } else
        {
            actor1.speedY = actor.serial;
            actor1.speedX = frameCounter;
            actor1.setPosition(k1, j2);
            return true;
        }
    }

    /**
     * extcode.dat starts with a count byte and that many offset shorts. The chosen offset is
     * skipped from the end of that table, and then a length short and the block follow. With
     * offsets {0, 120}, block 1 skips 120 bytes.
     */
    private static byte[] loadExtCode(byte blockIndex)
        throws IOException
    {
        DataInputStream datainputstream = new DataInputStream(Main.openResource("/extcode.dat"));
        byte byte1 = datainputstream.readByte();
        short aword0[] = new short[byte1];
        for(int i = 0; i < byte1; i++)
            aword0[i] = datainputstream.readShort();

        skipBytes(datainputstream, aword0[blockIndex]);
        byte abyte0[] = new byte[datainputstream.readShort()];
        datainputstream.readFully(abyte0);
        datainputstream.close();
        return abyte0;
    }

    /**
     * Returns the first live actor in array order whose serial matches, or null. Opcode -9 and
     * compaction can change which actor comes first.
     */
    public static Actor findObject(int type)
    {
        for(int j = 0; j < objectCount; j++)
            if(objects[j].serial == type && !objects[j].removed)
                return objects[j];

        return null;
    }

    public static final void update()
    {
        // The queue is emptied before actors update, so drawings queued by scripts last one frame.
        drawPos = 0;
        drawQueue[0] = -1;
        // While cheatToggled is set, the player's value 0 is forced to 101 every frame.
        if(KeyState.cheatToggled && playerObject != null)
            playerObject.values[0] = 101;
        // objectCount is read on every pass, so actors created by scripts during this loop also
        // update this frame.
        for(int i = 0; i < objectCount; i++)
            if(objects[i].updatable && !objects[i].removed)
            {
                objects[i].update();
                // A nonzero depth after an actor's update means its scripts left values behind; it
                // is printed but not corrected.
                if(stackTop != 0)
                    System.out.println("Stack shift after object_type:" + objects[i].kind + ", peek = " + stackTop);
            }

        if(objectsDirty)
        {
            // Compaction keeps the order of live actors and moves removed ones behind them, where
            // allocObject can reuse them: [A, B removed, C] becomes [A, C, B] with objectCount 2.
            int j = 0;
            for(int k = 0; k < objectCount; k++)
            {
                if(objects[k].removed)
                    continue;
                if(k != j)
                {
                    Actor actor = objects[j];
                    objects[j] = objects[k];
                    objects[k] = actor;
                }
                j++;
            }

            objectCount = j;
            objectsDirty = false;
        }
        if(cameraTarget != null)
        {
            int l = 0;
            if(cameraTarget.kind == 0)
                l = cameraTarget.getValue(13);
            int shakeX = 0;
            int shakeY = 0;
            // nextInt() % shakeRange lies in the open range (-shakeRange, shakeRange), so the
            // shake goes both ways.
            if(shakeTicks > 0)
            {
                shakeX = random.nextInt() % shakeRange;
                shakeY = random.nextInt() % shakeRange;
                shakeTicks--;
            }
            ScrollingMap.updateCamera(shakeX + cameraTarget.posX, shakeY + cameraTarget.posY, l, true);
        }
        // Emitters update after the actors, so effects that scripts add this frame spawn particles
        // before render.
        updateEmitters();
    }

    /**
     * Keeps the actor's place in the grid in step with its bounds, touching only cells that enter
     * or leave its range. With old columns 2 to 3 and new columns 3 to 4 on row 1, it links the
     * actor into (4, 1), unlinks it from (2, 1) and leaves (3, 1) alone.
     */
    public static final void updateGridCells(Actor actor)
    {
        // Before loadLevel has built the grid, this does nothing.
        if(spatialGrid == null)
            return;
        int i = actor.posY + actor.bounds[1];
        int j = actor.posY + actor.bounds[3];
        // Top and bottom are swapped when the bounds are inverted, so the row range is never
        // empty.
        if(i > j)
        {
            int k = j;
            j = i;
            i = k;
        }
        int l = clampCell(actor.posX + actor.bounds[0], gridColumns - 1);
        int i1 = clampCell(actor.posX + actor.bounds[2], gridColumns - 1);
        int j1 = clampCell(i, gridRows - 1);
        int k1 = clampCell(j, gridRows - 1);
        // cellLeft, cellRight, cellTop and cellBottom hold the previous column and row range. An
        // unchanged range costs nothing.
        if(l == actor.cellLeft && i1 == actor.cellRight && j1 == actor.cellTop && k1 == actor.cellBottom)
            return;
        for(int l1 = l; l1 <= i1; l1++)
        {
            for(int i2 = j1; i2 <= k1; i2++)
                if(l1 < actor.cellLeft || l1 > actor.cellRight || i2 < actor.cellTop || i2 > actor.cellBottom)
                {
                    int j2 = gridColumns * i2 + l1;
                    // New nodes are pushed at the head of the cell's list.
                    spatialGrid[j2] = new ListNode(actor, spatialGrid[j2]);
                }

        }

        // A cellLeft of -1 means the actor is not in the grid yet, so there are no old cells to
        // unlink.
        if(actor.cellLeft != -1)
        {
            // Only cells of the old range that lie outside the new range are unlinked.
            for(int k2 = actor.cellLeft; k2 <= actor.cellRight; k2++)
            {
                for(int i3 = actor.cellTop; i3 <= actor.cellBottom; i3++)
                    if(k2 < l || k2 > i1 || i3 < j1 || i3 > k1)
                    {
                        int j3 = gridColumns * i3 + k2;
                        ListNode gridnode = spatialGrid[j3];
                        ListNode gridnode1 = null;
                        for(; gridnode != null && gridnode.item != actor; gridnode = gridnode.next)
                            gridnode1 = gridnode;

                        if(gridnode != null)
                            if(gridnode1 == null)
                                spatialGrid[j3] = gridnode.next;
                            else
                                gridnode1.next = gridnode.next;
                    }

            }

        }
        // The stored range is what the next call compares against.
        actor.cellLeft = l;
        actor.cellRight = i1;
        actor.cellTop = j1;
        actor.cellBottom = k1;
    }

    // Each particle is packed into two longs: position, velocity, speed divisor, motion, lifetime, color and size; the second holds the origin.
    public static void renderParticles(AbstractGraphics g)
    {
        // Bits 0 to 15 hold y, 16 to 31 x, 32 to 35 the y step, 36 to 39 the x step, 40 to 41 the
        // speed divisor, 42 to 43 the motion mode, 44 to 51 the lifetime, 52 to 54 the color index
        // and 55 the size flag. The second long holds the origin y and x in the same low
        // positions.
        for(int i = 0; i < particleCount; i++)
        {
            short word0 = (short)(int)(particles[i][0] & 0xffffL);
            short word1 = (short)(int)((particles[i][0] & 0xffff0000L) >> 16);
            byte byte0 = (byte)(int)((particles[i][0] & 0xf00000000L) >> 32);
            // A 4-bit step above 7 stands for a negative step as 7 minus it: a stored 10 decodes
            // to -3, and -3 encodes back as 7 - (-3) = 10.
            if(byte0 > 7)
                byte0 = (byte)(7 - byte0);
            byte byte1 = (byte)(int)((particles[i][0] & 0xf000000000L) >> 36);
            if(byte1 > 7)
                byte1 = (byte)(7 - byte1);
            byte byte2 = (byte)(int)((particles[i][0] & 0x30000000000L) >> 40);
            byte byte3 = (byte)(int)((particles[i][0] & 0xc0000000000L) >> 42);
            byte byte4 = (byte)(int)((particles[i][0] & 0xff00000000000L) >> 44);
            byte byte5 = (byte)(int)((particles[i][0] & 0x70000000000000L) >> 52);
            byte byte6 = (byte)(int)((particles[i][0] & 0x80000000000000L) >> 55);
            short word2 = (short)(int)(particles[i][1] & 0xffffL);
            short word3 = (short)(int)((particles[i][1] & 0xffff0000L) >> 16);
            int j = word1 - ScrollingMap.cameraX;
            int k = word0 - ScrollingMap.cameraY;
            // Points on the screen edge at 0 are not drawn.
            if(j > 0 && k > 0 && j < GameScreen2.screenWidth && k < GameScreen2.screenHeight)
            {
                g.setColor(GameConstants.colors[byte5]);
                // Size 0 draws one pixel; size 1 draws a block 2 wide and Layout.dotSize high.
                if(byte6 == 0)
                    g.fillRect(j, k, 1, 1);
                else
                    g.fillRect(j, k, 2, Layout.dotSize);
            }
            // Steps apply once every divisor + 1 frames, after drawing.
            if(frameCounter % (byte2 + 1) == 0)
            {
                word0 += byte0;
                word1 += byte1;
            }
            switch(byte3)
            {
            // Mode 1: every third frame the y step grows by one, up to GameConstants.maxFallSpeed.
            // On other frames divisible by 4, the x step decays one unit toward zero.
            case 1:
                if(frameCounter % 3 == 0)
                {
                    if(byte0 < GameConstants.maxFallSpeed)
                        byte0++;
                } else
                if(frameCounter % 4 == 0)
                    if(byte1 < 0)
                        byte1++;
                    else
                    if(byte1 > 0)
                        byte1--;
                break;

            case 2:
                // Every 20 frames, mode 2 picks new random steps from the open range
                // (-wanderRange, wanderRange), replacing 0 with 1. A particle farther than
                // turnLimitX or turnLimitY from its origin steps back once and reverses on that
                // axis.
                if(frameCounter % 20 == 0)
                {
                    byte1 = (byte)(random.nextInt() % Layout.wanderRange);
                    if(byte1 == 0)
                        byte1 = 1;
                    byte0 = (byte)(random.nextInt() % Layout.wanderRange);
                    if(byte0 == 0)
                        byte0 = 1;
                }
                if(Math.abs(word1 - word3) > Layout.turnLimitX)
                {
                    word1 -= byte1;
                    byte1 = (byte)-byte1;
                }
                if(Math.abs(word0 - word2) > Layout.turnLimitY)
                {
                    word0 -= byte0;
                    byte0 = (byte)-byte0;
                }
                break;

            // Mode 3 and unlisted modes move in a straight line.
            case 3:
            default:
                break;
            }
            // A lifetime of -1 is never decremented, so such particles last until the counts are
            // reset.
            if(byte4 > -1)
                byte4--;
            if(byte0 < 0)
                byte0 = (byte)(7 - byte0);
            if(byte1 < 0)
                byte1 = (byte)(7 - byte1);
            particles[i][0] = (word0 & 0xffffL) | (word1 & 0xffffL) << 16 | (byte0 & 0xffL) << 32 | (byte1 & 0xffL) << 36 | (byte4 & 0xffL) << 44 | (byte2 & 0xffL) << 40 | (byte3 & 0xffL) << 42 | (byte5 & 0xffL) << 52 | (byte6 & 0xffL) << 55;
            particles[i][1] = (word2 & 0xffffL) | (word3 & 0xffffL) << 16;
            // An expired particle swaps with the last one and i is decremented, so the particle
            // swapped in is still drawn and moved in this pass.
            if(byte4 == 0)
            {
                if(i < particleCount - 1)
                {
                    long al[] = particles[i];
                    particles[i] = particles[particleCount - 1];
                    particles[particleCount - 1] = al;
                    i--;
                }
                particleCount--;
            }
        }

    }

    private static final int readOperand(int i)
    {
        // The high byte is sign-extended and the low byte taken unsigned: bytes 0xFF 0xFE give -2,
        // and 0x01 0x00 give 256.
        return scriptCode[i + 1] << 8 | scriptCode[i + 2] & 0xff;
    }

    /**
     * Clears counters, HUD switches, the overlay and frameCounter, and replaces the stack with a
     * fresh 100-slot array, which caps the total depth of nested scripts.
     */
    public static void reset()
    {
        particleCount = 0;
        emitterCount = 0;
        objects = null;
        stack = null;
        stack = new int[100];
        frameBase = 0;
        stackTop = 0;
        objectCount = 0;
        overlayIndex = -1;
        objectsDirty = false;
        keyFlag = false;
        showCoinsHud = false;
        showCountdownHud = false;
        showEnemiesHud = false;
        showMinesHud = false;
        showHostagesHud = false;
        GameState.needsRedraw = false;
        shakeTicks = 0;
        System.currentTimeMillis();
        frameCounter = 0;
    }

    /**
     * Bits of the second int: 0 to 1 mode, 2 to 3 size, 4 to 7 color, 8 to 15 lifetime, 16 to 19
     * rate divisor, 20 to 23 count and 24 to 26 direction. Every rate + 1 frames an emitter spawns
     * count particles at its point while fewer than 100 exist, and then its lifetime counts down.
     */
    public static void updateEmitters()
    {
        for(int i = 0; i < emitterCount; i++)
        {
            short word0 = (short)emitters[i][0];
            short word1 = (short)(emitters[i][0] >> 16);
            byte byte0 = (byte)(emitters[i][1] & 3);
            byte byte1 = (byte)((emitters[i][1] & 0xc) >> 2);
            byte byte2 = (byte)((emitters[i][1] & 0xf0) >> 4);
            byte byte3 = (byte)((emitters[i][1] >> 8) & 0xff);
            byte byte4 = (byte)((emitters[i][1] & 0xf0000) >> 16);
            byte byte5 = (byte)((emitters[i][1] & 0xf00000) >> 20);
            int j = (emitters[i][1] & 0x7000000) >> 24;
            if(frameCounter % (byte4 + 1) == 0)
            {
                byte byte6 = 0;
                byte byte7 = 0;
                byte byte8 = 0;
                byte byte9 = 0;
                byte byte10 = 0;
                byte byte11 = 0;
                for(int k = 0; k < byte5; k++)
                {
                    if(particleCount >= 100)
                        continue;
                    // Colors below 6 are used as they are, while 6, 7 and 8 pick at random from
                    // the pairs 0 and 1, 2 and 3, or 4 and 5. Higher values keep the previous
                    // particle's color, which is 0 for the first one.
                    if(byte2 < 6)
                        byte9 = byte2;
                    else
                    if(byte2 == 6)
                        byte9 = (byte)(Math.abs(random.nextInt()) % 2);
                    else
                    if(byte2 == 7)
                        byte9 = (byte)((Math.abs(random.nextInt()) % 2) + 2);
                    else
                    if(byte2 == 8)
                        byte9 = (byte)((Math.abs(random.nextInt()) % 2) + 4);
                    byte byte12 = byte1;
                    // Size 2 picks size 0 or 1 for each particle.
                    if(byte1 == 2)
                        byte12 = (byte)(Math.abs(random.nextInt()) % 2);
                    switch(byte0)
                    {
                    // Mode 0 makes a random burst that follows motion 1, lives 5 to 14 updates and
                    // moves every frame or every other frame. A zero velocity is replaced by an x
                    // step, so the particle still moves.
                    case 0:
                        byte6 = (byte)(random.nextInt() % Layout.spreadX);
                        byte7 = (byte)(random.nextInt() % Layout.spreadX);
                        if(byte6 == 0 && byte7 == 0)
                            byte6 = Layout.speedRange;
                        byte10 = (byte)((Math.abs(random.nextInt()) % 10) + 5);
                        byte11 = (byte)(Math.abs(random.nextInt()) % 2);
                        byte8 = 1;
                        break;

                    case 1:
                        // Mode 1 particles live 5 to 24 updates, move every frame and follow
                        // motion 1. The 3-bit direction picks one of eight velocity ranges built
                        // from Layout constants.
                        byte10 = (byte)((Math.abs(random.nextInt()) % 20) + 5);
                        byte11 = 0;
                        switch(j)
                        {
                        case 0:
                            byte6 = (byte)(random.nextInt() % Layout.speedRange);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.spreadX) - Layout.speedOffset);
                            byte8 = 1;
                            break;

                        case 1:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) + Layout.spreadX);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.speedBase) - Layout.speedMin);
                            byte8 = 1;
                            break;

                        case 3:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) + Layout.speedBase);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.speedBase) + Layout.speedBase);
                            byte8 = 1;
                            break;

                        case 5:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) - Layout.spreadX);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.speedBase) + Layout.speedBase);
                            byte8 = 1;
                            break;

                        case 7:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) - Layout.speedMin);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.speedBase) - Layout.speedMin);
                            byte8 = 1;
                            break;

                        case 4:
                            byte6 = (byte)(random.nextInt() % Layout.speedRange);
                            byte7 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) + Layout.speedBase);
                            byte8 = 1;
                            break;

                        case 6:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) - Layout.speedMin);
                            byte7 = (byte)(random.nextInt() % Layout.speedRange);
                            byte8 = 1;
                            break;

                        case 2:
                            byte6 = (byte)((Math.abs(random.nextInt()) % Layout.speedRange) + Layout.spreadX);
                            byte7 = (byte)(random.nextInt() % Layout.speedRange);
                            byte8 = 1;
                            break;

                        default:
                            byte8 = 1;
                            break;
                        }
                        break;

                    // Modes 2 and 3 make wandering particles that follow motion 2. Mode 2
                    // particles live 127 updates, and mode 3 particles get -1, which never
                    // expires.
                    case 2:
                    case 3:
                        byte6 = (byte)(random.nextInt() % Layout.spreadX);
                        byte7 = (byte)(random.nextInt() % Layout.spreadX);
                        if(byte6 == 0 && byte7 == 0)
                            byte6 = Layout.speedRange;
                        byte10 = 127;
                        if(byte0 == 3)
                            byte10 = -1;
                        byte11 = (byte)(Math.abs(random.nextInt()) % 2);
                        byte8 = 2;
                        break;
                    }
                    // Negative steps are encoded as 7 minus the step before packing.
                    if(byte7 < 0)
                        byte7 = (byte)(7 - byte7);
                    if(byte6 < 0)
                        byte6 = (byte)(7 - byte6);
                    particles[particleCount][0] = (word0 & 0xffffL) | (word1 & 0xffffL) << 16 | (byte7 & 0xffL) << 32 | (byte6 & 0xffL) << 36 | (byte10 & 0xffL) << 44 | (byte11 & 0xffL) << 40 | (byte8 & 0xffL) << 42 | (byte9 & 0xffL) << 52 | (byte12 & 0xffL) << 55;
                    // The origin is the emitter's point, which wandering particles use to turn
                    // back.
                    particles[particleCount][1] = (word0 & 0xffffL) | (word1 & 0xffffL) << 16;
                    particleCount++;
                }

            }
            // A lifetime of -1 is never decremented, so such an emitter stays until the counts are
            // reset.
            if(byte3 > -1)
                byte3--;
            emitters[i][0] = (word0 & 0xffff) | (word1 & 0xffff) << 16;
            emitters[i][1] = (byte0 & 0xff) | (byte1 & 0xff) << 2 | (byte2 & 0xff) << 4 | (byte3 & 0xff) << 8 | (byte4 & 0xff) << 16 | (byte5 & 0xff) << 20 | (j & 0xff) << 24;
            // Expired emitters are swap-removed like particles, with i stepped back to handle the
            // one swapped in.
            if(byte3 == 0)
            {
                if(i < emitterCount - 1)
                {
                    int al[] = emitters[i];
                    emitters[i] = emitters[emitterCount - 1];
                    emitters[emitterCount - 1] = al;
                    i--;
                }
                emitterCount--;
            }
        }

    }

    /**
     * Used with one argument already pushed: the old frameBase goes on top, and frameBase points
     * two slots down at that argument. With the argument in slot 4, the base goes in slot 5 and
     * frameBase becomes 4.
     */
    private static void pushFrame(int i)
    {
        push(frameBase);
        frameBase = stackTop - 1 - 1;
    }

    private static Actor allocObject()
    {
        // A slot past objectCount may still hold an actor moved there by compaction; it is reset
        // and reused instead of allocating a new one.
        if(objectCount < objects.length && objects[objectCount] != null)
        {
            Actor actor = objects[objectCount];
            actor.reset();
            objectCount++;
            return actor;
        }
        Actor actor1 = new Actor();
        if(objectCount >= objects.length)
        {
            // A full array grows by half: 40 slots become 60.
            Actor aactor[] = new Actor[objects.length + objects.length / 2];
            System.arraycopy(objects, 0, aactor, 0, objects.length);
            objects = aactor;
        }
        objects[objectCount++] = actor1;
        actor1.reset();
        return actor1;
    }

    private static void popFrame(int i)
    {
        // Expects the saved base on top. stackTop drops back to frameBase, removing the frame's
        // locals with it.
        int j = stack[stackTop - 1];
        stackTop = frameBase;
        frameBase = j;
    }

    private static final int getArg(int i)
    {
        // Returns local 0 of the current frame whatever i is, such as the side that opcode 46
        // passes.
        return stack[frameBase];
    }

    private static boolean popBool()
    {
        // Pops the top value and treats any nonzero value as true.
        return stack[--stackTop] != 0;
    }

    private static void push(int i)
    {
        stack[stackTop++] = i;
    }

    // Expands a 12-bit 0xRGB color to 24-bit 0xRRGGBB.
    private static int expandColor(int color)
    {
        // Multiplying a 4-bit channel by 17 repeats the nibble: 0xF80 becomes 0xFF8800.
        return (0xff & (color & 0xf00) >> 8) * 17 << 16 | (0xff & (color & 0xf0) >> 4) * 17 << 8 | (color & 0xf) * 17;
    }

    public static int nextSerial = 1000;
    /**
     * Grid size in 64-pixel cells, set by loadLevel from the largest actor extents.
     */
    private static int gridColumns;
    private static int gridRows;
    /**
     * Up to 100 particles of two packed longs each; the first particleCount are live.
     */
    private static long particles[][];
    private static int particleCount;
    /**
     * Up to 16 emitters of two packed ints each; the first emitterCount are live.
     */
    private static int emitters[][];
    private static int emitterCount;
    /**
     * Stack index of local 0 in the current script frame.
     */
    private static int frameBase;
    /**
     * Write position in drawQueue while scripts run, then read position while render replays it.
     */
    private static short drawPos;
    /**
     * Index of the next free stack slot, shared by every script run.
     */
    private static int stackTop;
    /**
     * Incremented for each area query and compared with each actor's sweepMark.
     */
    private static int sweepId;
    /**
     * Live actors occupy [0, objectCount); slots beyond that may hold removed actors waiting for
     * reuse.
     */
    public static Actor objects[];
    public static Actor cameraTarget;
    public static int objectCount;
    /**
     * Counted afresh in each render.
     */
    public static int visibleCount;
    /**
     * The serial 10 actor; the coin HUD shows its value 10.
     */
    private static Actor tempSprite;
    private static boolean showHostagesHud;
    private static boolean showMinesHud;
    private static boolean showEnemiesHud;
    private static boolean showCountdownHud;
    private static boolean showCoinsHud;
    /**
     * Frames of camera shake left; shakeRange bounds each offset.
     */
    private static int shakeTicks;
    private static int shakeRange;
    /**
     * Set to 12 by message 13 and counted down to -1 in render.
     */
    private static int damageFlash;
    /**
     * Frame part drawn over kind 0 actors, or -1 for none.
     */
    private static int overlayIndex;
    /**
     * Rendered frames since reset; script timing opcodes, particle motion and attach read it.
     */
    public static int frameCounter;
    public static Random random;
    /**
     * paths[path][point] holds x, y and a third value read as a byte from the level file.
     */
    public static short paths[][][];
    /**
     * The shared, extension and level bytecode joined together, indexed by absolute script
     * offsets.
     */
    private static byte scriptCode[];
    private static int stack[] = new int[100];
    /**
     * Twenty ints of queued commands ended by -1, refilled on each update.
     */
    private static int drawQueue[] = new int[20];
    /**
     * The serial 999 actor whose values hold the level counters used by the HUD and the summaries.
     */
    public static Actor timerObject;
    public static Actor playerObject;
    /**
     * Set by HUD id 6; it shows the second weapon and is saved as hasSecondWeapon.
     */
    public static boolean keyFlag;
    public static int hudTopY;
    public static int hudBottomY;
    public static int hudLeftX;
    public static int hudHealthX;
    public static int hudIconX;
    public static int hudKeyX;
    public static int hudAmmoX;
    public static int hudTextDx;
    public static int hudTextDy;
    /**
     * Set when an actor is removed, so update compacts objects once per frame.
     */
    private static boolean objectsDirty;
    /**
     * gridColumns * gridRows list heads, rebuilt by each loadLevel.
     */
    private static ListNode spatialGrid[];
    /**
     * Animation used by queued type 8 drawings; opcode 95 restarts it when its id changes.
     */
    private static AnimationPlayer tempSpriteAnim = new AnimationPlayer(0);

}
