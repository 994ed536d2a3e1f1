#!/usr/bin/env python3
# make_levels.py: writes code.dat, extcode.dat and level0.dat .. level21.dat into src/main/assets/.
#
# Pure python3, standard library only: python3 tools/make_levels.py
# Formats follow the reading code: GameWorld.loadLevel/loadExtCode, ScrollingMap.readLevelData;
# the script bytecode is GameWorld.runScript's (opcodes and operands are big-endian, jumps are
# relative to the jumping opcode). The looks (animations 10-23 of file 0) and the dialogue texts
# STR<100 + 10 * level + k> are tables in make_assets.py.
import os
import struct

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")

# mnemonic: (opcode, operand) with operand None, "b" (signed byte), "h" (signed short or the
# absolute offset of a label), "r8"/"r16" (label, relative to the opcode).
OPS = {
    "setx": (0, None), "x": (4, None), "y": (5, None), "add": (8, None), "sub": (9, None),
    "jz": (10, "r16"), "eq": (14, None), "gt": (15, None), "lt": (16, None), "ne": (17, None),
    "push": (18, "h"), "yield": (19, None), "left": (22, None), "right": (23, None),
    "event": (24, "h"), "call": (25, "h"), "self": (26, "h"), "child": (27, "h"), "find": (28, None),
    "kind": (34, None), "drop": (38, None), "set": (39, "h"), "get": (40, "h"), "anim": (41, "h"),
    "remove": (43, None), "jmp": (45, "r16"), "wait": (53, "h"), "end": (57, None), "type": (61, "h"),
    "gettype": (62, None), "abs": (63, None), "camera": (65, None), "pushb": (67, "b"),
    "jzb": (68, "r8"), "jmpb": (69, "r8"), "dup": (80, None), "particles": (88, None),
    "follow": (89, None), "path": (90, None), "dir": (91, None), "speed": (92, None),
    "msg": (95, "h"), "animid": (112, None), "mul": (121, None), "playanim": (125, None),
    "mapx": (-11, None), "viewright": (-13, None), "hud": (-15, None),
}
SIZE = {None: 1, "b": 2, "r8": 2, "h": 3, "r16": 3}


def asm(prog, base, ext=None):
    """prog: label strings and (mnemonic[, arg]) tuples; returns (bytes, labels) placed at base."""
    labels, pc = {}, base
    for it in prog:
        if isinstance(it, str):
            assert it not in labels, it
            labels[it] = pc
        else:
            pc += SIZE[OPS[it[0]][1]]
    syms = dict(ext or {})
    syms.update(labels)
    out, pc = bytearray(), base
    for it in prog:
        if isinstance(it, str):
            continue
        op, kind = OPS[it[0]]
        arg = it[1] if len(it) > 1 else None
        val = syms[arg] if isinstance(arg, str) else arg
        out += struct.pack(">b", op)
        if kind == "b":
            out += struct.pack(">b", val)
        elif kind == "h":
            out += struct.pack(">h", val)
        elif kind == "r8":
            out += struct.pack(">b", val - pc)
        elif kind == "r16":
            out += struct.pack(">h", val - pc)
        pc += SIZE[kind]
    return bytes(out), labels


_n = [0]


def select_player():
    """Inline: the current target becomes the player (type 0, else type 1); the stack is unchanged."""
    _n[0] += 1
    a, b = "_sp_a%d" % _n[0], "_sp_b%d" % _n[0]
    return [("pushb", 0), ("find",), ("jzb", a), ("jmpb", b), a, ("pushb", 1), ("find",), ("drop",), b]


def select_timer():
    return [("push", 999), ("find",), ("drop",)]


# ---------------------------------------------------------------- looks (animation file 0)
ANIM_GIRL = (10, 14)       # + 0 stand right, + 1 stand left, + 2 walk right, + 3 walk left
ANIM_HOSTAGE, ANIM_EXIT, ANIM_BIRD_R, ANIM_BIRD_L = 20, 21, 22, 23
GIRL_BOX = (-10, -40, 10, 0)    # frame/hit box: left, top, right, bottom from the feet point
HOSTAGE_BOX = (-8, -26, 8, 0)
EXIT_BOX = (-16, -48, 16, 0)
BIRD_BOX = (-6, -4, 6, 4)
SPEED, MARGIN, TOUCH = 4, 12, 14   # walk px per tick, distance kept from the map's ends, pick-up range

# ---------------------------------------------------------------- common code (code.dat)
COMMON = [
    # timer object (type 999): level code pushes the countdown in ticks and calls TIMER_INIT
    "TIMER_INIT", ("type", 999), ("pushb", 3), ("kind",),
    ("pushb", 0), ("set", 16),            # values 0..16 (the HUD reads values[14] directly)
    ("set", 14),                          # countdown, shown as values[14] / 25
    ("pushb", 4), ("hud",), ("pushb", 1), ("hud",),   # countdown HUD, hostage HUD
    ("event", "TIMER_TICK"), ("end",),
    "TIMER_TICK", ("get", 14), ("pushb", 1), ("sub",), ("dup",), ("set", 14), ("jzb", "T_OVER"), ("end",),
    "T_OVER", ("event", -1), ("msg", 0), ("end",),                      # game over (state 10)
    # player (type 0 or 1, kind 0)
    "PLAYER0_INIT", ("type", 0), ("jmpb", "PLAYER_INIT"),
    "PLAYER1_INIT", ("type", 1),
    "PLAYER_INIT", ("pushb", 0), ("kind",), ("camera",),
    ("pushb", 0), ("set", 56),            # values 0..56 (health, weapon, keys, ammo 50..56)
    ("pushb", 100), ("set", 0),           # health
    ("gettype",), ("pushb", 8), ("mul",), ("set", 19),   # weapon slot 0 (type 0) or 8 (type 1)
    ("pushb", 0), ("set", 37), ("pushb", 0), ("set", 45),
    ("pushb", 3), ("set", 13),            # camera lead: 3 looks right, 0 left
    ("animid",), ("set", 21),             # look base: the object's animation (stand right)
    ("event", "PLAYER_TICK"), ("end",),
    "PLAYER_TICK", ("left",), ("jzb", "P_NOT_LEFT"),
    ("x",), ("pushb", SPEED), ("sub",), ("dup",), ("mapx",), ("pushb", MARGIN), ("add",), ("lt",),
    ("jzb", "P_LOK"), ("drop",), ("mapx",), ("pushb", MARGIN), ("add",),
    "P_LOK", ("setx",), ("pushb", 0), ("set", 13),
    ("get", 21), ("pushb", 3), ("add",), ("playanim",), ("end",),
    "P_NOT_LEFT", ("right",), ("jzb", "P_STAND"),
    ("x",), ("pushb", SPEED), ("add",), ("dup",), ("viewright",), ("pushb", MARGIN), ("sub",), ("gt",),
    ("jzb", "P_ROK"), ("drop",), ("viewright",), ("pushb", MARGIN), ("sub",),
    "P_ROK", ("setx",), ("pushb", 3), ("set", 13),
    ("get", 21), ("pushb", 2), ("add",), ("playanim",), ("end",),
    "P_STAND", ("get", 21), ("get", 13), ("pushb", 3), ("ne",), ("add",), ("playanim",), ("end",),
    # partner (type 20): level code pushes player type, three STR ids and calls NPC_INIT
    "NPC_INIT", ("set", 3), ("set", 2), ("set", 1), ("set", 0), ("type", 20), ("pushb", 2), ("kind",),
    ("event", "NPC_TICK"), ("end",),
    "NPC_TICK", ("wait", 12),
    "NPC_TALK", ("event", -1),
    ("get", 0), ("get", 1),                                   # player: first line
    ("pushb", 1), ("get", 0), ("sub",), ("get", 2),           # partner: second line
    ("get", 0), ("get", 3),                                   # player: third line
    ("pushb", 3), ("msg", 11), ("end",),                      # dialogue (state 30)
    # hostage (type 30): counts itself in timer value 10, is freed when the player is near
    "HOSTAGE_INIT", ("type", 30), ("pushb", 4), ("kind",), ("child", 0), ("event", "H_TICK"),
] + select_timer() + [("get", 10), ("pushb", 1), ("add",), ("set", 10), ("end",),
    "H_TICK", ("x",)] + select_player() + [("x",), ("sub",), ("abs",), ("pushb", TOUCH), ("lt",),
    ("jzb", "H_END"), ("self", 0), ("remove",),
    ("x",), ("y",), ("pushb", 20), ("sub",), ("pushb", 16), ("particles",),
] + select_timer() + [("get", 11), ("pushb", 1), ("add",), ("set", 11),
    "H_END", ("end",),
    # exit (type 40): level code pushes the STR id of its bubble and calls EXIT_INIT
    "EXIT_INIT", ("set", 0), ("type", 40), ("pushb", 5), ("kind",), ("child", 0),
    ("event", "E_TICK"), ("end",),
    "E_TICK", ("x",), ("pushb", 8), ("sub",)] + select_player() + [("x",), ("lt",), ("jzb", "E_END"),
    ("self", 0), ("event", -1), ("get", 0)] + select_timer() + [
    ("get", 10), ("get", 11), ("sub",), ("set", 2),           # hostages not freed count as lost
    ("msg", 9), ("yield",),                                   # bubble (state 29), go on after it
    ("call", "EXT_BASE"),                                     # finish: the level's ext block
    "E_END", ("end",),
    # bird (type 50): follows zone-trigger path 0 in the sky
    "BIRD_INIT", ("type", 50), ("pushb", 6), ("kind",), ("pushb", 0), ("path",), ("pushb", 1),
    ("follow",), ("event", "B_TICK"), ("end",),
    "B_TICK", ("dir",), ("dup",), ("pushb", 1), ("eq",), ("jzb", "B_NOT_R"),
    ("drop",), ("x",), ("speed",), ("add",), ("setx",), ("anim", ANIM_BIRD_R), ("end",),
    "B_NOT_R", ("pushb", 2), ("eq",), ("jzb", "B_END"),
    ("x",), ("speed",), ("sub",), ("setx",), ("anim", ANIM_BIRD_L), ("end",),
    "B_END", ("end",),
]

# ext blocks: both start at the end of the common code (EXT_BASE), so E_TICK's call runs the one
# the level chose: 0 shows the results (95/1), 1 continues into the next part (95/10).
EXT_BLOCKS = [
    [("msg", 1), ("end",)],
    [("pushb", 0), ("msg", 10), ("end",)],
]

# ---------------------------------------------------------------- levels
# GameState.tableValue: the level number shown per file; files sharing a number are parts of
# one level, joined by 95/10 (no results between them, stats carried by GameState state 7).
TABLE = [1, 2, 3, 4, 4, 5, 6, 7, 7, 7, 7, 7, 7, 8, 9, 10, 10, 11, 12, 12, 13, 13]
LEVELS = len(TABLE)          # level0.dat .. level21.dat
TILE, ROWS, FLOOR_ROW = 16, 15, 11
FLOOR_Y = FLOOR_ROW * TILE   # objects stand here (their feet)
SKY, GROUND, EARTH, WINDOW, ROOF, TRUNK, LEAVES = 16, 9, 99, 60, 43, 4, 19   # 16/99: as outside/below the map
WALLS = (15, 44, 73, 29, 86, 58, 87, 72)


def str_id(level, k):
    """k 0..2: the dialogue lines, 3: the exit bubble."""
    return 100 + 10 * level + k


def player_type(level):
    return (TABLE[level] - 1) % 2


def continues(level):
    return level + 1 < LEVELS and TABLE[level + 1] == TABLE[level]


def width(level):
    return 60 + 3 * level


def countdown(level):
    return (30 + level) * 25


def hostages(level):
    return 3 + level // 3


def make_map(level):
    w = width(level)
    g = [[SKY] * w for _ in range(FLOOR_ROW)] + [[GROUND] * w] + [[EARTH] * w for _ in range(ROWS - FLOOR_ROW - 1)]
    seed = [level * 7919 + 17]

    def rnd(n):
        seed[0] = (seed[0] * 1103515245 + 12345) & 0x7FFFFFFF
        return (seed[0] >> 8) % n
    x = 3 + rnd(3)
    while x < w - 10:
        if rnd(4) == 0:  # a tree: leaves 3 wide on a trunk
            for r in (7, 8):
                for c in range(x, x + 3):
                    g[r][c] = LEAVES
            g[9][x + 1] = g[10][x + 1] = TRUNK
            x += 4 + rnd(3)
            continue
        bw, bh, wall = 4 + rnd(4), 3 + rnd(5), WALLS[(level + rnd(3)) % len(WALLS)]
        top = FLOOR_ROW - bh
        for r in range(top, FLOOR_ROW):
            for c in range(x, x + bw):
                g[r][c] = ROOF if r == top else (WINDOW if (r - top) % 2 == 0 and 0 < c - x < bw - 1 and r < FLOOR_ROW - 1 else wall)
        x += bw + 1 + rnd(4)
    return g


def obj(anim, x, y, box, init, layer, hit=None):
    """An object record as GameWorld.loadLevel reads it."""
    hit = hit or box
    return (struct.pack(">hhhhh", anim, x, y, 0, 0) + struct.pack(">hhhh", *hit) + struct.pack(">b", 0)
            + struct.pack(">hhhh", *box) + struct.pack(">hb", init, layer))


def build_level(level, common_labels, code_base):
    p = player_type(level)
    w_px = width(level) * TILE
    code, lab = asm([
        "L_TIMER", ("push", countdown(level)), ("call", "TIMER_INIT"), ("end",),
        "L_NPC", ("pushb", p), ("push", str_id(level, 0)), ("push", str_id(level, 1)),
        ("push", str_id(level, 2)), ("call", "NPC_INIT"), ("end",),
        "L_EXIT", ("push", str_id(level, 3)), ("call", "EXIT_INIT"), ("end",),
    ], code_base, common_labels)
    exit_x = w_px - 40
    bird_x0, bird_x1 = 160, min(w_px - 200, 480)
    objs = [
        obj(-1, 0, 0, (0, 0, 0, 0), lab["L_TIMER"], 3),                        # first: the others count in it
        obj(ANIM_GIRL[p], 48, FLOOR_Y, GIRL_BOX, common_labels["PLAYER%d_INIT" % p], 0),
        obj(ANIM_GIRL[1 - p] + 1, 96, FLOOR_Y, GIRL_BOX, lab["L_NPC"], 1),
    ]
    n = hostages(level)
    for i in range(n):
        objs.append(obj(ANIM_HOSTAGE, 200 + (i * (exit_x - 260)) // max(1, n - 1), FLOOR_Y, HOSTAGE_BOX,
                        common_labels["HOSTAGE_INIT"], 1))
    objs.append(obj(ANIM_EXIT, exit_x, FLOOR_Y, EXIT_BOX, lab["L_EXIT"], 2))
    objs.append(obj(ANIM_BIRD_R, bird_x0, 56, BIRD_BOX, common_labels["BIRD_INIT"], 2))
    out = bytearray(struct.pack(">b", 1) + struct.pack(">b", 6))       # animation sets: 6 (tiles)
    g = make_map(level)
    out += struct.pack(">bhhbb", 1, 0, 0, len(g[0]), len(g))            # one map at (0, 0)
    for row in g:
        out += bytes(row)
    out += struct.pack(">h?", 6000, False)                             # defaultTile: file 6, anim 0
    out += struct.pack(">b", 1 if continues(level) else 0)              # ext block
    out += struct.pack(">h", len(code)) + code
    out += struct.pack(">h", len(objs)) + b"".join(objs)
    out += struct.pack(">b", 1)                                        # zone triggers: one path
    out += struct.pack(">b", 2) + struct.pack(">hhb", bird_x0, 56, 1) + struct.pack(">hhb", bird_x1, 56, 2)
    return bytes(out)


def build():
    common, labels = asm(COMMON, 0, {"EXT_BASE": 0})
    labels["EXT_BASE"] = len(common)
    common, labels2 = asm(COMMON, 0, {"EXT_BASE": len(common)})
    labels.update(labels2)
    files = {"code.dat": struct.pack(">h", len(common)) + common}
    blocks = [asm(b, len(common))[0] for b in EXT_BLOCKS]
    table, body = bytearray(struct.pack(">b", len(blocks))), bytearray()
    for b in blocks:
        table += struct.pack(">h", len(body))
        body += struct.pack(">h", len(b)) + b
    files["extcode.dat"] = bytes(table + body)
    for level in range(LEVELS):
        base = len(common) + len(blocks[1 if continues(level) else 0])
        files["level%d.dat" % level] = build_level(level, labels, base)
    return files, labels


def main():
    files, _ = build()
    os.makedirs(ASSETS, exist_ok=True)
    for name, data in files.items():
        with open(os.path.join(ASSETS, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
