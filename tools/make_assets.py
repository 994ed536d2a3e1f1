#!/usr/bin/env python3
# make_assets.py: writes every placeholder data file of the game into src/main/assets/.
#
# Pure python3, standard library only. Run from anywhere: python3 tools/make_assets.py
# Formats follow the reading code: StringTable.load, AnimationPlayer.loadAnimations,
# GameState.loadImage/GameImage.load (PNG), SoundManager (".mid" is the one shipped).
#
# Structure (tables to extend):
#   TEXTS[lang][key]  one text per language, written as "KEY_<lang>: value" records
#                     (add dialogue texts as TEXTS["EN"]["STR12"] = ..., TEXTS["DE"]["STR12"] = ...;
#                     never STR90..STR93: those are licence values that must stay absent).
#   SETTINGS[key]     language-free records ("KEY: value").
#   AnimFile          one anims<N>.dat/.spr pair: af.add(anim_index, [frame, ...]) with
#                     frame(duration, part, part, ...) and part = box(af, w, h, colour, ...)
#                     (a solid-rectangle sprite, with optional label, placed at dx/dy).
#                     FILE0 holds animations 0..57 (empty where unused): add level-object looks
#                     to it with FILE0.add(n, [...]); other files go into ANIM_FILES[n].
#   IMAGES, SOUNDS    the loose PNG images and the MIDI clips.
# main() builds everything and writes it; the build_* functions fill the tables first.
import colorsys
import os
import struct
import zlib

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")

# ---------------------------------------------------------------- PNG and a tiny pixel font

FONT = {  # 3x5 glyphs, rows top to bottom
    "A": "010101111101101", "B": "110101110101110", "C": "011100100100011", "D": "110101101101110",
    "E": "111100110100111", "F": "111100110100100", "G": "011100101101011", "H": "101101111101101",
    "I": "111010010010111", "J": "001001001101010", "K": "101101110101101", "L": "100100100100111",
    "M": "101111111101101", "N": "110101101101101", "O": "010101101101010", "P": "110101110100100",
    "Q": "010101101110011", "R": "110101110101101", "S": "011100010001110", "T": "111010010010010",
    "U": "101101101101111", "V": "101101101101010", "W": "101101111111101", "X": "101101010101101",
    "Y": "101101010010010", "Z": "111001010100111", "0": "111101101101111", "1": "010110010010111",
    "2": "110001010100111", "3": "110001010001110", "4": "101101111001001", "5": "111100110001110",
    "6": "011100111101111", "7": "111001010010010", "8": "111101111101111", "9": "111101111001110",
    " ": "000000000000000", "!": "010010010000010", "-": "000000111000000", ".": "000000000000010",
    "?": "110001010000010", "+": "000010111010000",
}


def rgba(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


def shade(c, f):
    return (min(255, int(((c >> 16) & 255) * f)) << 16) | (min(255, int(((c >> 8) & 255) * f)) << 8) \
        | min(255, int((c & 255) * f))


def hue(i, n, s=0.65, v=0.85):
    r, g, b = colorsys.hsv_to_rgb((i % n) / float(n), s, v)
    return (int(r * 255) << 16) | (int(g * 255) << 8) | int(b * 255)


class Canvas:
    def __init__(self, w, h, colour=None, alpha=255):
        self.w, self.h = w, h
        self.px = bytearray(w * h * 4)
        if colour is not None:
            self.fill(0, 0, w, h, colour, alpha)

    def fill(self, x, y, w, h, colour, alpha=255):
        p = bytes(rgba(colour, alpha))
        for yy in range(max(0, y), min(self.h, y + h)):
            for xx in range(max(0, x), min(self.w, x + w)):
                i = (yy * self.w + xx) * 4
                self.px[i:i + 4] = p

    def border(self, colour, t=1):
        self.fill(0, 0, self.w, t, colour)
        self.fill(0, self.h - t, self.w, t, colour)
        self.fill(0, 0, t, self.h, colour)
        self.fill(self.w - t, 0, t, self.h, colour)

    def text(self, s, x, y, scale, colour):
        for ch in s.upper():
            g = FONT.get(ch, FONT["?"])
            for r in range(5):
                for c in range(3):
                    if g[r * 3 + c] == "1":
                        self.fill(x + c * scale, y + r * scale, scale, scale, colour)
            x += 4 * scale

    def label(self, s, scale, colour=0xFFFFFF):
        """Centres s on the canvas; the scale shrinks until the text fits."""
        while scale > 1 and (len(s) * 4 - 1) * scale > self.w - 2:
            scale -= 1
        tw, th = (len(s) * 4 - 1) * scale, 5 * scale
        self.text(s, (self.w - tw) // 2, (self.h - th) // 2, scale, colour)

    def triangle(self, colour, up):
        for r in range(self.h):
            half = (r if up else self.h - 1 - r) * self.w // (2 * self.h)
            self.fill(self.w // 2 - half - 1, r, 2 * half + 2, 1, colour)

    def png(self):
        raw = b"".join(b"\0" + bytes(self.px[y * self.w * 4:(y + 1) * self.w * 4]) for y in range(self.h))

        def chunk(t, d):
            return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
        return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def rect_png(w, h, colour, label=None, scale=2, edge=True, text=0xFFFFFF):
    c = Canvas(w, h, colour)
    if edge:
        c.border(shade(colour, 0.55))
    if label:
        c.label(label, scale, text)
    return c.png()

# ---------------------------------------------------------------- animation files

NONE_RECT = 1023


class AnimFile:
    """One anims<N>.dat/.spr pair. anims: {index: [frame, ...]}, a frame is (duration, [part longs])."""

    def __init__(self, count=0):
        self.count = count
        self.sprites, self.sprite_ids, self.anims, self.rects = [], {}, {}, []

    def sprite(self, png, alpha=False):
        if png not in self.sprite_ids:
            self.sprite_ids[png] = len(self.sprites)
            self.sprites.append((png, 1 if alpha else 0))
        return self.sprite_ids[png]

    def add(self, index, frames):
        self.anims[index] = frames

    def dat(self, nfiles=None):
        n = max([self.count] + [i + 1 for i in self.anims])
        assert n <= 127, "animation count is read as a signed byte"
        out = bytearray()
        if nfiles is not None:
            out += struct.pack(">b", nfiles)
        out += struct.pack(">b", n)
        for i in range(n):
            frames = self.anims.get(i, [])
            assert len(frames) <= 255
            out += struct.pack(">B", len(frames))
            for duration, parts in frames:
                assert 0 < duration < 128 and len(parts) <= 127
                out += struct.pack(">bb", duration, len(parts))
                for p in parts:
                    out += struct.pack(">q", p)
        out += struct.pack(">b", len(self.rects))
        for x, y, w, h in self.rects:  # rect long: x | y << 16 | w << 32 | h << 48
            out += struct.pack(">Q", (x & 0xFFFF) | (y & 0xFFFF) << 16 | (w & 0xFFFF) << 32 | (h & 0xFFFF) << 48)
        return bytes(out)

    def spr(self):
        out = bytearray(struct.pack(">h", len(self.sprites)))
        for png, flag in self.sprites:
            out += struct.pack(">ib", len(png), flag) + png
        return bytes(out)


def part(af, png, dx=0, dy=0, flip=0, hidden=0, rect=NONE_RECT, alpha=False):
    """flip 0 keeps the stored size in getFrameBounds (4..7 swap width and height)."""
    sid = af.sprite(png, alpha)
    assert -32000 <= dx < 33535 and -32000 <= dy < 33535
    return (rect << 52) | (hidden << 51) | (flip << 48) | (sid << 32) | ((dy + 32000) << 16) | (dx + 32000)


def box(af, w, h, colour, dx=0, dy=0, label=None, scale=2, center=False, edge=True):
    """A part showing one solid w x h rectangle; center puts its middle on the drawing point."""
    if center:
        dx, dy = dx - w // 2, dy - h // 2
    return part(af, rect_png(w, h, colour, label, scale, edge), dx, dy)


def frame(duration, *parts):
    return (duration, list(parts))


NFILES = 9                 # first byte of file 0 (and of logo0, which also loads as file 0)
FILE0 = AnimFile(58)       # animations 0..57
ANIM_FILES = {0: FILE0}    # file number -> AnimFile, written as anims<N>.dat/.spr
LOGO = AnimFile(1)

# HUD geometry (file 0, animation 2): everything is drawn at (0, 0) and placed by part offsets.
HUD_W, HUD_H = 212, 34          # frame 3, the bar
PORTRAIT_W, PORTRAIT_H = 40, 30  # frames 4/5; headerH = their width
HEALTH_X, HEALTH_Y, HEALTH_W, HEALTH_H = 46, 10, 100, 12  # frame 8, clipped by health
TIMER_X, TIMER_Y, TIMER_W, TIMER_H = 216, 3, 56, 28       # frame 9, countdown centred in it
SOFT_W, SOFT_H = 60, 30          # frames 6/7/10, drawn at the screen's bottom corners
ICON = 24                        # animation 7 (centred on the HUD point)
SMALL_ICON = 20                  # animation 57 (centred)


def build_file0():
    af = FILE0
    bar = Canvas(HUD_W, HUD_H, 0x2A2A3A)
    bar.border(0x9090A0)
    bar.fill(HEALTH_X - 1, HEALTH_Y - 1, HEALTH_W + 2, HEALTH_H + 2, 0x000000)
    up, down = Canvas(16, 16, 0, 0), Canvas(16, 16, 0, 0)
    up.triangle(0xFFE040, True)
    down.triangle(0xFFE040, False)
    af.add(2, [
        frame(1, part(af, up.png(), alpha=True)),                           # 0 arrow up
        frame(1, part(af, down.png(), alpha=True)),                         # 1 arrow down
        frame(1, box(af, 20, 20, 0x20A040, label="OK", scale=2)),           # 2 confirm (bubble)
        frame(1, part(af, bar.png())),                                      # 3 HUD bar
        frame(1, box(af, PORTRAIT_W, PORTRAIT_H, 0xE060A0, label="A", scale=4)),  # 4 player A
        frame(1, box(af, PORTRAIT_W, PORTRAIT_H, 0x40A0E0, label="B", scale=4)),  # 5 player B
        frame(1, box(af, SOFT_W, SOFT_H, 0xB03030, label="BACK")),          # 6 soft key: cancel
        frame(1, box(af, SOFT_W, SOFT_H, 0x208040, label="OK")),            # 7 soft key: confirm
        frame(1, box(af, HEALTH_W, HEALTH_H, 0xE02020, HEALTH_X, HEALTH_Y, edge=False)),  # 8 health
        frame(1, box(af, TIMER_W, TIMER_H, 0x705010, TIMER_X, TIMER_Y)),    # 9 timer frame
        frame(1, box(af, SOFT_W, SOFT_H, 0x3050B0, label="MORE")),          # 10 soft key: more
    ])
    # 3: loading spinner, a square going round the centre (bounds 24 x 24)
    sq = rect_png(10, 10, 0xFFC020)
    af.add(3, [frame(3, part(af, sq, x, y)) for x, y in ((-12, -12), (2, -12), (2, 2), (-12, 2))])
    # 7: weapon / HUD icons 0..11 (10 is the coins icon)
    af.add(7, [frame(1, box(af, ICON, ICON, hue(i, 12), label=str(i), scale=2, center=True))
               for i in range(12)])
    # 41: cloud of the sky backgrounds, centred
    af.add(41, [frame(1, box(af, 48, 24, 0xE8E8F4, center=True))])
    # 55: footer; its height is kept free below help/about texts
    af.add(55, [frame(1, box(af, SOFT_W, SOFT_H, 0x505050))])
    # 57: HUD icons 0 hostages, 1 timer, 2 key A, 3 key B, 4 mines (centred)
    looks = ((0xF080C0, "H"), (0xF0A030, "T"), (0xE0C000, "K"), (0xB0B0C0, "K"), (0x708030, "M"))
    af.add(57, [frame(1, box(af, SMALL_ICON, SMALL_ICON, c, label=t, scale=2, center=True)) for c, t in looks])


def build_file6():
    """Animation 0 (6000): 100 frames of 16 px tiles. 20..25 and 60 frame the menus."""
    af = AnimFile(1)
    menu = {21: 0x204050, 20: 0x305868, 22: 0x305868, 23: 0x407888, 24: 0x407888, 25: 0x407888}
    tiles = []
    for i in range(100):
        if i in menu:
            png = rect_png(16, 16, menu[i], edge=False)
        elif i == 60:  # star tile
            c = Canvas(16, 16, menu[21])
            c.fill(7, 7, 2, 2, 0xFFFFFF)
            png = c.png()
        elif i == 0:
            png = rect_png(16, 16, 0x80B8E8, edge=False)       # sky
        elif i in (16, 30):
            png = rect_png(16, 16, 0x303838, edge=False)       # outside the map
        elif i == 99:
            png = rect_png(16, 16, 0x3A2410, edge=False)       # below the map
        elif i < 10:
            png = rect_png(16, 16, hue(i, 40, 0.7, 0.55))      # ground
        else:
            png = rect_png(16, 16, hue(i * 7, 100, 0.6, 0.75))
        tiles.append(frame(1, part(af, png)))
    af.add(0, tiles)
    ANIM_FILES[6] = af


SCENE_W, SCENE_H = 240, 96


def scene(af, colour, figure, steps=4, duration=6):
    frames = []
    for s in range(steps):
        x = 20 + s * (SCENE_W - 80) // max(1, steps - 1)
        frames.append(frame(duration, box(af, SCENE_W, SCENE_H, colour),
                            box(af, 40, 56, figure, x, SCENE_H - 64, label="P", scale=3)))
    return frames


def overlay(af, colours, duration=4):
    return [frame(duration, box(af, SCENE_W, SCENE_H, c, label=str(i + 1), scale=4)) for i, c in enumerate(colours)]


def build_file8():
    """8000 title; 8001/8003 scenes and 8003/8005 overlays, each +1 for the alternate set; 8007 bubbles."""
    af = AnimFile(8)
    title = Canvas(240, 56, 0x601030)
    title.border(0xF0C0D0, 2)
    title.label("GAME", 3, 0xFFFFFF)
    af.add(0, [frame(1, part(af, title.png()))])
    af.add(1, scene(af, 0x403060, 0xE060A0))                       # title / menu scene
    af.add(2, scene(af, 0x205040, 0x60E0A0))                       # same, alternate set
    af.add(3, overlay(af, (0x602020, 0x803030, 0xA04040, 0xC05050)))  # title overlay
    af.add(4, overlay(af, (0x204060, 0x305080, 0x4060A0, 0x5070C0)))  # alternate
    af.add(5, overlay(af, (0x505010, 0x707020, 0x909030, 0xB0B040)))  # menu overlay
    af.add(6, overlay(af, (0x105050, 0x207070, 0x309090, 0x40B0B0)))  # alternate
    af.add(7, [frame(1, box(af, 8, 8, 0xA0D8FF)), frame(1, box(af, 6, 6, 0xD0F0FF))])
    ANIM_FILES[8] = af


def build_logo():
    """logo0: one animation that plays once (the logo loop waits for it to stop), drawn centred."""
    cols = (0x202060, 0x303090, 0x4040C0, 0x5050F0, 0x4040C0, 0x303090)
    LOGO.add(0, [frame(4, box(LOGO, 160, 80, c, label="LOGO", scale=6, center=True)) for c in cols])

# ---------------------------------------------------------------- level objects (make_levels.py)


def figure(body, facing, step, letter):
    """A heroine, 20 x 40, feet at the bottom centre: cap, head, eye on the facing side, legs."""
    c = Canvas(20, 40, None, 0)
    c.fill(5, 0, 10, 3, 0x203070)                            # postal cap
    c.fill(6, 3, 8, 8, 0xF0C8A0)                             # head
    c.fill(12 if facing > 0 else 7, 6, 1, 2, 0x101010)        # eye
    c.fill(4, 11, 12, 15, body)
    c.fill(2 if facing > 0 else 15, 13, 3, 8, 0x8B5A2B)       # mail bag on the back
    c.text(letter, 8, 13, 1, 0xFFFFFF)
    for x in ((6, 11) if step == 0 else (4, 13)):
        c.fill(x, 26, 3, 14, 0x303040)
    return c.png()


def hostage(arms_up):
    c = Canvas(16, 26, None, 0)
    c.fill(5, 1, 6, 6, 0xF0C8A0)
    c.fill(2, 7, 12, 13, 0xF080C0)                            # the HUD's hostage colour
    c.fill(2, 12, 12, 2, 0x8B5A2B)                            # rope
    c.fill(3, 20, 10, 6, 0x404040)
    if arms_up:
        c.fill(0, 1, 2, 6, 0xF080C0)
        c.fill(14, 1, 2, 6, 0xF080C0)
    return c.png()


def bird(facing, up):
    c = Canvas(12, 8, None, 0)
    c.fill(2, 3, 8, 4, 0x606878)
    c.fill(9 if facing > 0 else 0, 3, 3, 2, 0xE0C000)         # beak
    c.fill(4, 0 if up else 6, 4, 3 if up else 2, 0x505868)    # wing
    return c.png()


def build_level_objects():
    """Animations 10..23 of file 0 (see make_levels.py): heroine A 10-13, B 14-17 (stand right,
    stand left, walk right, walk left), 20 hostage, 21 exit, 22/23 bird flying right/left."""
    af = FILE0
    for base, body, letter in ((10, 0xE060A0, "A"), (14, 0x40A0E0, "B")):
        for k, facing in ((0, 1), (1, -1)):
            af.add(base + k, [frame(1, part(af, figure(body, facing, 0, letter), -10, -40, alpha=True))])
            af.add(base + 2 + k, [frame(4, part(af, figure(body, facing, s, letter), -10, -40, alpha=True))
                                  for s in (1, 0)])
    af.add(20, [frame(10, part(af, hostage(u), -8, -26, alpha=True)) for u in (False, True)])
    af.add(21, [frame(1, box(af, 32, 48, 0x208040, -16, -48, label="EXIT"))])
    for n, facing in ((22, 1), (23, -1)):
        af.add(n, [frame(5, part(af, bird(facing, u), -6, -4, alpha=True)) for u in (True, False)])
    # STR<100 + 10 * level + k>: k 0-2 the dialogue (heroine, partner, heroine), 3 the exit bubble
    for level, lines in enumerate(LEVEL_TEXTS):
        for k, (en, de) in enumerate(lines):
            TEXTS["EN"]["STR%d" % (100 + 10 * level + k)] = en
            TEXTS["DE"]["STR%d" % (100 + 10 * level + k)] = de


LEVEL_TEXTS = [  # per level file: (EN, DE) for each of the four lines
    [("Bea! The gang has locked people up all over town.", "Bea! Die Bande hat in der ganzen Stadt Leute eingesperrt."),
     ("Then let us get them out. Free every hostage you pass.", "Dann holen wir sie raus. Befreie jede Geisel auf dem Weg."),
     ("And the clock is ticking. See you at the gate!", "Und die Zeit l\u00e4uft. Wir sehen uns am Tor!"),
     ("The yard is clear. On to Main Street!", "Der Hof ist frei. Weiter zur Hauptstra\u00dfe!")],
    [("Main Street. Shops closed, windows dark.", "Die Hauptstra\u00dfe. L\u00e4den zu, Fenster dunkel."),
     ("Hostages are hidden between the houses. Walk and look.", "Zwischen den H\u00e4usern sind Geiseln versteckt. Geh und schau."),
     ("Keep the radio on, Anna.", "Lass das Funkger\u00e4t an, Anna."),
     ("Main Street done. The park is next.", "Hauptstra\u00dfe erledigt. Als N\u00e4chstes der Park.")],
    [("The park at night gives me the creeps.", "Der Park bei Nacht ist mir unheimlich."),
     ("Only pigeons here. And a few hostages by the trees.", "Hier sind nur Tauben. Und ein paar Geiseln bei den B\u00e4umen."),
     ("Pigeons I can handle.", "Mit Tauben werde ich fertig."),
     ("Out of the park. Where to now?", "Raus aus dem Park. Wohin jetzt?")],
    [("The harbour. The gang loads its vans here.", "Der Hafen. Hier bel\u00e4dt die Bande ihre Transporter."),
     ("The docks are long. Do not stop halfway.", "Die Docks sind lang. Bleib nicht auf halber Strecke stehen."),
     ("I never stop halfway.", "Ich bleibe nie auf halber Strecke stehen."),
     ("End of the docks. The pier is straight ahead.", "Ende der Docks. Der Pier liegt direkt vor mir.")],
    [("On the pier now. Smells of fish and diesel.", "Jetzt auf dem Pier. Riecht nach Fisch und Diesel."),
     ("Two more boats were seen there. Check them all.", "Dort wurden noch zwei Boote gesehen. Pr\u00fcf sie alle."),
     ("Checking. Quietly.", "Ich pr\u00fcfe. Leise."),
     ("Pier done. The harbour is ours.", "Pier erledigt. Der Hafen geh\u00f6rt uns.")],
    [("The market square. Stalls everywhere.", "Der Marktplatz. \u00dcberall St\u00e4nde."),
     ("Hostages under the tarps. Look twice.", "Geiseln unter den Planen. Schau zweimal hin."),
     ("Fresh fruit and rescued citizens. A good morning.", "Frisches Obst und gerettete B\u00fcrger. Ein guter Morgen."),
     ("Market cleared. To the station!", "Markt ger\u00e4umt. Auf zum Bahnhof!")],
    [("The station. The last train left hours ago.", "Der Bahnhof. Der letzte Zug fuhr vor Stunden."),
     ("The gang uses the platforms as a hideout.", "Die Bande nutzt die Bahnsteige als Versteck."),
     ("Then the next stop is theirs.", "Dann ist die n\u00e4chste Haltestelle ihre."),
     ("Station secured. The old town waits.", "Bahnhof gesichert. Die Altstadt wartet.")],
    [("The old town. Narrow lanes, a long way.", "Die Altstadt. Enge Gassen, ein langer Weg."),
     ("Six districts. Keep moving and do not lose time.", "Sechs Viertel. Bleib in Bewegung und verlier keine Zeit."),
     ("Through the gate, then.", "Also durch das Tor."),
     ("Through the gate. On into the lanes.", "Durch das Tor. Weiter in die Gassen.")],
    [("These lanes all look the same.", "Diese Gassen sehen alle gleich aus."),
     ("Keep walking east. You cannot get lost.", "Geh immer nach Osten. Du kannst dich nicht verlaufen."),
     ("Says the one with the map.", "Sagt die mit dem Stadtplan."),
     ("Lanes behind me. I see the cathedral.", "Die Gassen liegen hinter mir. Ich sehe die Kathedrale.")],
    [("The cathedral square. Very quiet.", "Der Domplatz. Sehr ruhig."),
     ("Too quiet. The bells have stopped.", "Zu ruhig. Die Glocken schweigen."),
     ("Then I will be the one making noise.", "Dann mache ich eben den L\u00e4rm."),
     ("Square cleared. Next: the town hall.", "Platz ger\u00e4umt. Als N\u00e4chstes das Rathaus.")],
    [("The town hall. The mayor is in there somewhere.", "Das Rathaus. Irgendwo da drin ist der B\u00fcrgermeister."),
     ("And half the council with him.", "Und der halbe Stadtrat mit ihm."),
     ("Everyone goes home tonight.", "Heute Nacht gehen alle nach Hause."),
     ("Town hall free. The mayor says thanks.", "Rathaus befreit. Der B\u00fcrgermeister bedankt sich.")],
    [("Bridge Street. The river is close.", "Die Br\u00fcckenstra\u00dfe. Der Fluss ist nah."),
     ("The gang guards the crossing. Stay sharp.", "Die Bande bewacht den \u00dcbergang. Pass auf."),
     ("Always.", "Immer."),
     ("The crossing is clear. One district left.", "Der \u00dcbergang ist frei. Noch ein Viertel.")],
    [("The last part of the old town.", "Der letzte Teil der Altstadt."),
     ("Finish it and take a breath.", "Bring es zu Ende und atme durch."),
     ("I will breathe at the end of the street.", "Ich atme am Ende der Stra\u00dfe."),
     ("The old town is free!", "Die Altstadt ist frei!")],
    [("The suburbs. Gardens, fences, barking dogs.", "Die Vorstadt. G\u00e4rten, Z\u00e4une, bellende Hunde."),
     ("The gang hides hostages in the garden sheds.", "Die Bande versteckt Geiseln in den Gartenh\u00e4usern."),
     ("I will open every shed.", "Ich \u00f6ffne jedes Gartenhaus."),
     ("Suburbs done. Up the hill now.", "Vorstadt erledigt. Jetzt den H\u00fcgel hinauf.")],
    [("This hill road never ends.", "Diese Bergstra\u00dfe nimmt kein Ende."),
     ("At the top you can see the factory.", "Von oben sieht man die Fabrik."),
     ("Great. More walking.", "Toll. Noch mehr laufen."),
     ("I can see the factory chimneys.", "Ich sehe die Schornsteine der Fabrik.")],
    [("The factory gate. Locked and chained.", "Das Fabriktor. Verschlossen und verkettet."),
     ("There is a gap in the fence further on.", "Weiter hinten ist ein Loch im Zaun."),
     ("Found it. Going in.", "Gefunden. Ich gehe rein."),
     ("Inside the fence. The hall is next.", "Drinnen. Als N\u00e4chstes die Halle.")],
    [("The hall is full of crates.", "Die Halle ist voller Kisten."),
     ("Workers are tied up between them.", "Zwischen ihnen sind Arbeiter gefesselt."),
     ("Not for long.", "Nicht mehr lange."),
     ("Factory cleared. The workers are safe.", "Fabrik ger\u00e4umt. Die Arbeiter sind in Sicherheit.")],
    [("The airport. The gang wants to fly away.", "Der Flughafen. Die Bande will wegfliegen."),
     ("Nobody takes off before the hostages are out.", "Niemand hebt ab, bevor die Geiseln drau\u00dfen sind."),
     ("Then I hold the runway.", "Dann halte ich die Startbahn."),
     ("No plane leaves today. On to the castle!", "Heute startet kein Flugzeug. Auf zur Burg!")],
    [("The castle on the rock. Their last stronghold.", "Die Burg auf dem Felsen. Ihre letzte Festung."),
     ("The yard first, then the tower.", "Erst der Hof, dann der Turm."),
     ("One step at a time.", "Ein Schritt nach dem anderen."),
     ("Yard taken. Up the tower!", "Hof eingenommen. Hinauf in den Turm!")],
    [("The tower. So many stairs.", "Der Turm. So viele Treppen."),
     ("The boss fled through a tunnel. Free the rest.", "Der Boss ist durch einen Tunnel geflohen. Befreie den Rest."),
     ("The tunnel can wait a minute.", "Der Tunnel kann eine Minute warten."),
     ("The tower is free. Now the tunnel.", "Der Turm ist frei. Jetzt der Tunnel.")],
    [("The tunnel leads to the gang's hideout.", "Der Tunnel f\u00fchrt zum Versteck der Bande."),
     ("This is it. The last hostages are down there.", "Das ist es. Die letzten Geiseln sind da unten."),
     ("Then let us finish this.", "Dann bringen wir es zu Ende."),
     ("I am at the hideout door.", "Ich stehe vor der T\u00fcr des Verstecks.")],
    [("The hideout. The boss is gone, the hostages are here.", "Das Versteck. Der Boss ist weg, die Geiseln sind hier."),
     ("Get them all out. The police are on their way.", "Hol sie alle raus. Die Polizei ist unterwegs."),
     ("Last delivery of the night!", "Letzte Lieferung der Nacht!"),
     ("Everyone is free. Time for a holiday!", "Alle sind frei. Zeit f\u00fcr Urlaub!")],
]

# ---------------------------------------------------------------- images and sounds

IMAGES = {}  # name (no extension) -> PNG bytes


def build_images():
    c = Canvas(240, 160, 0x601030)
    c.border(0xF0C0D0, 3)
    c.label("GAME", 3)
    IMAGES["splash"] = c.png()
    for d in range(10):  # digit keypad, each shows its digit
        c = Canvas(48, 48, 0x404850, 200)
        c.border(0xC0C8D0, 2)
        c.label(str(d), 6, 0xFFFFFF)
        IMAGES[str(d)] = c.png()
    c = Canvas(68, 68, 0xFFE060, 110)  # halo behind a pressed digit (digit size + 20)
    c.border(0xFFF0A0, 3)
    IMAGES["halo"] = c.png()
    for i, (col, t) in enumerate(((0x20A040, "5"), (0xB03030, "X"), (0x606060, "-"), (0x3050B0, "M"))):
        IMAGES["osbxp%d" % i] = rect_png(20, 20, col, t, 2)  # soft-key icons of the special device


SOUNDS = {  # name -> (General MIDI program, note)
    "main": (0, 60), "winl": (56, 72), "over": (19, 48), "hit": (116, 45), "knife": (120, 84),
    "hitknife": (115, 62), "shot1": (127, 40), "shot2": (127, 52), "boom": (118, 36), "fall": (123, 55),
    "scream": (52, 79), "wing": (121, 67), "dlg": (11, 76),
}


def midi(program, note, ticks=96):
    """A format-0 MIDI file with one note of one beat."""
    ev = (b"\x00\xff\x51\x03\x07\xa1\x20" + bytes((0, 0xC0, program, 0, 0x90, note, 100))
          + bytes((ticks, 0x80, note, 0)) + b"\x00\xff\x2f\x00")
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(ev)) + ev)

# ---------------------------------------------------------------- translate

LANGS = ["EN", "DE"]
FORBIDDEN = {"STR90", "STR91", "STR92", "STR93", "PBB", "SSTR99"}  # licence values: keep absent

SETTINGS = {
    "DFVAL": "1", "WAPJAVA": "1", "GSITE": "http://127.0.0.1:8080/site", "WAPURL": "http://127.0.0.1:8080/more",
    "BSMS": "1", "SMS_NUM": "5550100", "SMS_MSG": "PB BONUS", "SMS_PRICE": "0.99 EUR",
    "NUMIMG": "1", "BLOOD": "1", "OKLEFT": "1", "CTITLE": "0",
    "SCORESURL": "http://127.0.0.1:18080/scores?game=pb",
    "CHARS": "ABCDEFGHIJKLMNOPQRSTUVWXYZ", "PROV_ID": "LOCAL",
    "KEY_LEFT_SOFT1": "-6", "KEY_LEFT_SOFT2": "0", "KEY_RIGHT_SOFT1": "-7", "KEY_RIGHT_SOFT2": "0",
}

LANG_NAMES = {  # LNG_N_xx: the language menu's rows; LNG_xx: the options row for the chosen one
    "LNG_N_EN": "English", "LNG_N_DE": "Deutsch",
    "LNG_EN": "Language: English", "LNG_DE": "Sprache: Deutsch",
}

TEXTS = {
    "EN": {
        "RESUME": "Resume", "NEW_GAME": "New game", "GAME_SITE": "Game site", "MORE_GAMES": "More games",
        "SCORES": "High scores", "OPTIONS": "Options", "SMSBONUS": "SMS bonus", "HELP": "Help",
        "ABOUT": "About", "EXIT": "Exit",
        "LOCAL_SCORES": "Local scores", "GLOBAL_SCORES": "Global scores", "UPLOAD": "Upload score",
        "BACK": "Back", "NORMAL": "Normal", "HARD": "Hard", "IMPOSSIBLE": "Impossible",
        "SOUND_ON": "Sound: on", "SOUND_OFF": "Sound: off", "ABORTLEVEL": "Abort level",
        "ABORTLEVELQ": "Abort this level and return to the main menu?",
        "ABORTQ": "Starting a new game discards the saved one. Continue?",
        "EXITQ": "Do you really want to exit?", "WANT_SOUND": "Enable sound?",
        "REPLAYQ": "Play again?", "ASK_UPLOAD": "Upload your score to the server?",
        "UPLOAD_ERR": "The upload failed. Please try again later.",
        "SMSQ": "Unlock the bonus by sending one SMS. Price:",
        "SMS_OK": "Thank you! The bonus is unlocked.", "SMS_FAIL": "The SMS could not be sent.",
        "LEVEL": "Level", "READY": "Ready!", "LOAD": "Loading", "GAME_OVER": "Game over",
        "CONTINUE": "Next", "MAINMENU": "Main menu", "MENU": "Menu", "OK": "OK", "DEL": "Delete",
        "SELECT": "Select", "PAUSE": "Paused",
        "ENEMY_KILLED": "Enemies killed", "ENEMY_SCORE": "Enemy score", "ENEMY_BONUS": "All enemies bonus",
        "MELEE_BONUS": "Melee bonus", "HOST_SAVED": "Hostages saved", "HOST_BONUS": "Hostage bonus",
        "MINES_DEACT": "Mines defused", "HEALTH_BONUS": "Health bonus", "DIFF_COEFF": "Difficulty factor",
        "LEVEL_SCORE": "Level score", "TOTAL_SCORE": "Total score",
        "HELPTEXT": "HOW TO PLAY^^Reach the exit of each level before the countdown runs out. "
                    "Fight the enemies, save the hostages and defuse the mines for extra points.^^"
                    "CONTROLS^Left and right (4 and 6) walk, up (2) jumps, down (8) ducks, "
                    "fire (5) attacks and 0 changes the weapon. Tap around the heroine to move "
                    "the same way, or use the on-screen digits.^^The left soft key pauses the game. "
                    "In dialogues the right soft key goes on and the left one skips.^^"
                    "MENU^Resume continues the saved level. New game asks for the difficulty and "
                    "your name. High scores shows the best results; its menu sends your score to "
                    "the server and switches between the local and the global table. Options turn "
                    "the sound on or off and change the language. The SMS bonus unlocks the "
                    "alternate look of the game for one SMS. Game site and More games open the "
                    "browser.^^SCORING^The results count the enemies killed, the hostages saved and "
                    "the mines defused, add the melee and health bonuses and multiply the level "
                    "score by the difficulty factor.",
        "ABOUTTEXT": "Version {v}^^A port of the mobile game. All art and sound "
                     "in this build are placeholders.^^Scroll with up and down.",
    },
    "DE": {
        "RESUME": "Fortsetzen", "NEW_GAME": "Neues Spiel", "GAME_SITE": "Spielseite", "MORE_GAMES": "Mehr Spiele",
        "SCORES": "Bestenliste", "OPTIONS": "Optionen", "SMSBONUS": "SMS-Bonus", "HELP": "Hilfe",
        "ABOUT": "Info", "EXIT": "Beenden",
        "LOCAL_SCORES": "Lokale Liste", "GLOBAL_SCORES": "Weltweite Liste", "UPLOAD": "Punkte senden",
        "BACK": "Zur\u00fcck", "NORMAL": "Normal", "HARD": "Schwer", "IMPOSSIBLE": "Unm\u00f6glich",
        "SOUND_ON": "Ton: an", "SOUND_OFF": "Ton: aus", "ABORTLEVEL": "Level abbrechen",
        "ABORTLEVELQ": "Dieses Level abbrechen und zum Hauptmen\u00fc gehen?",
        "ABORTQ": "Ein neues Spiel l\u00f6scht den Spielstand. Weiter?",
        "EXITQ": "Wirklich beenden?", "WANT_SOUND": "Ton einschalten?",
        "REPLAYQ": "Noch einmal spielen?", "ASK_UPLOAD": "Punkte an den Server senden?",
        "UPLOAD_ERR": "Senden fehlgeschlagen. Bitte sp\u00e4ter erneut versuchen.",
        "SMSQ": "Den Bonus mit einer SMS freischalten. Preis:",
        "SMS_OK": "Danke! Der Bonus ist freigeschaltet.", "SMS_FAIL": "Die SMS konnte nicht gesendet werden.",
        "LEVEL": "Stufe", "READY": "Bereit!", "LOAD": "Lade", "GAME_OVER": "Spiel vorbei",
        "CONTINUE": "Weiter", "MAINMENU": "Hauptmen\u00fc", "MENU": "Men\u00fc", "OK": "OK", "DEL": "L\u00f6schen",
        "SELECT": "W\u00e4hlen", "PAUSE": "Pause",
        "ENEMY_KILLED": "Besiegte Gegner", "ENEMY_SCORE": "Gegnerpunkte", "ENEMY_BONUS": "Bonus alle Gegner",
        "MELEE_BONUS": "Nahkampfbonus", "HOST_SAVED": "Gerettete Geiseln", "HOST_BONUS": "Geiselbonus",
        "MINES_DEACT": "Entsch\u00e4rfte Minen", "HEALTH_BONUS": "Gesundheitsbonus",
        "DIFF_COEFF": "Schwierigkeitsfaktor", "LEVEL_SCORE": "Levelpunkte", "TOTAL_SCORE": "Gesamtpunkte",
        "HELPTEXT": "SPIELANLEITUNG^^Erreiche den Ausgang jedes Levels, bevor der Countdown abl\u00e4uft. "
                    "Besiege Gegner, rette Geiseln und entsch\u00e4rfe Minen f\u00fcr Extrapunkte.^^"
                    "STEUERUNG^Links und rechts (4 und 6) gehen, oben (2) springt, unten (8) duckt, "
                    "Feuer (5) greift an und 0 wechselt die Waffe. Tippe neben die Heldin, um in "
                    "diese Richtung zu gehen, oder nutze die Ziffern am Rand.^^Der linke Softkey "
                    "h\u00e4lt das Spiel an. In Dialogen geht der rechte Softkey weiter, der linke "
                    "\u00fcberspringt.^^"
                    "MEN\u00dc^Fortsetzen spielt das gespeicherte Level weiter. Neues Spiel fragt nach "
                    "der Schwierigkeit und deinem Namen. Die Bestenliste zeigt die besten "
                    "Ergebnisse; ihr Men\u00fc sendet deine Punkte an den Server und wechselt zwischen "
                    "lokaler und weltweiter Liste. Optionen schalten den Ton ein oder aus und "
                    "wechseln die Sprache. Der SMS-Bonus schaltet f\u00fcr eine SMS das andere Aussehen "
                    "des Spiels frei. Spielseite und Mehr Spiele \u00f6ffnen den Browser.^^PUNKTE^Die "
                    "Ergebnisse z\u00e4hlen besiegte Gegner, gerettete Geiseln und entsch\u00e4rfte Minen, "
                    "addieren Nahkampf- und Gesundheitsbonus und multiplizieren die Levelpunkte mit "
                    "dem Schwierigkeitsfaktor.",
        "ABOUTTEXT": "Version {v}^^Eine Portierung des Handyspiels. Grafik und Ton "
                     "sind in dieser Fassung Platzhalter.^^Mit oben und unten bl\u00e4ttern.",
    },
}


def write_utf(s):
    """DataOutputStream.writeUTF: a big-endian length, then modified UTF-8."""
    b = bytearray()
    for ch in s:
        o = ord(ch)
        if 0 < o < 0x80:
            b.append(o)
        elif o < 0x800:
            b += bytes((0xC0 | o >> 6, 0x80 | o & 0x3F))
        else:
            assert o < 0x10000
            b += bytes((0xE0 | o >> 12, 0x80 | o >> 6 & 0x3F, 0x80 | o & 0x3F))
    assert len(b) < 65536
    return struct.pack(">H", len(b)) + bytes(b)


def translate():
    keys = set(TEXTS[LANGS[0]])
    for lang in LANGS:
        assert set(TEXTS[lang]) == keys, "every text needs every language: %s" % (set(TEXTS[lang]) ^ keys)
    records = [("LANGUAGES", ",".join(LANGS))]  # must come first
    records += sorted(LANG_NAMES.items())
    for k, v in SETTINGS.items():
        # a key whose last two letters name a language would be taken as a translated text
        assert k[-2:] not in LANGS and len(k) >= 2, k
        records.append((k, v))
    for k in sorted(keys):
        for lang in LANGS:
            records.append(("%s_%s" % (k, lang), TEXTS[lang][k]))
    out = bytearray()
    for k, v in records:
        base = k[:-3] if k[-3:-2] == "_" and k[-2:] in LANGS else k
        assert ":" not in k and base not in FORBIDDEN, k
        out += write_utf("%s: %s" % (k, v))
    return bytes(out)

# ---------------------------------------------------------------- main


def build():
    build_file0()
    build_file6()
    build_file8()
    build_logo()
    build_level_objects()
    build_images()


def write(name, data):
    with open(os.path.join(ASSETS, name), "wb") as f:
        f.write(data)


def main():
    build()
    os.makedirs(ASSETS, exist_ok=True)
    write("translate", translate())
    for n, af in sorted(ANIM_FILES.items()):
        write("anims%d.dat" % n, af.dat(NFILES if n == 0 else None))
        write("anims%d.spr" % n, af.spr())
    write("logo0.dat", LOGO.dat(NFILES))
    write("logo0.spr", LOGO.spr())
    for name, png in IMAGES.items():
        write(name + ".png", png)
    for name, (program, note) in SOUNDS.items():
        write(name + ".mid", midi(program, note))


if __name__ == "__main__":
    main()
