package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import app.engine.BitmapImage;
import app.engine.Graphics;
import app.engine.PickerModel;
import app.engine.RenderTarget;

/**
 * The game's screen. Its bitmap is the low-resolution game layer, with the 240 x 240 layout area
 * centred in it. A frame: beginFrame locks the surface, the game layer is drawn into the bitmap,
 * graphics.drawToBackBuffer scales it into the view-size back buffer, text and menus go into the back
 * buffer in view pixels, graphics.present copies it to the surface, the HUD is drawn on the surface
 * canvas, and endFrame posts it. Everything is drawn as plain shapes and text.
 */
public class Engine extends RenderTarget {
    /** Size of the layout area that toScreenX/toScreenY place. */
    public static final int baseWidth = 240;
    public static final int baseHeight = 240;
    public static Graphics graphics;
    /** Slot 34 is the free-coins banner; the rest hold no art. */
    public static BitmapImage[] images = new BitmapImage[35];
    /** The ending counter rises by this each frame and reaches its 999999999 cap in 81 frames. */
    public static int countStep = 12345679;
    /** Milliseconds since the selection last moved; the current row blinks after 500. */
    public static int idleTime;
    /** 0 none, 1 fade in, 2 fade out. */
    public static int effectType;
    /** Fade level 0 to 255. */
    public static int fadeLevel;
    /** Milliseconds since the fade began, held at 500. */
    public static int effectTime;
    public static final int selectedColor = Color.YELLOW;
    public static final int normalColor = Color.WHITE;
    public static final int shadowColor = Color.BLACK;
    public String hintLeftText;
    public String hintRightText;

    static final int TITLE_BG = Color.rgb(16, 40, 96);
    static final int GAME_BG = Color.rgb(20, 72, 40);
    static final int PANEL = Color.argb(200, 8, 16, 40);
    static final int BAR = Color.argb(160, 64, 96, 200);
    static final int VALUE = Color.rgb(128, 224, 255);
    static final int[] GRASS = { Color.rgb(40, 96, 40), Color.rgb(60, 150, 60), Color.rgb(52, 134, 52) };

    int textColor = normalColor;
    int textShadow = shadowColor;
    int fadeStep;
    int scene;
    int sceneTime;
    int card = -1;
    int cardTime;
    int screenTime;
    boolean champion;
    boolean wideDialog;
    boolean framedDialog;
    int logoWidth;
    int logoHeight;
    PickerModel menu;
    Squad[] teams;
    Bitmap pitch;
    Canvas pitchCanvas;
    int pitchX = -1;
    int pitchY = -1;
    final Paint paint = new Paint();

    public Engine(SurfaceHolder holder, int width, int height, float xScale, float yScale) {
        super(holder, width, height, xScale, yScale);
        resize(holder, width, height, xScale, yScale);
        paint.setAntiAlias(true);
        if (graphics == null) {
            graphics = createGraphics();
        }
        if (images[34] == null) {
            // a plain gold plate for the free-coins banner
            BitmapImage plate = BitmapImage.createEmpty(40, 24);
            plate.getBitmap().eraseColor(Color.rgb(200, 150, 20));
            images[34] = plate;
        }
    }

    /**
     * Binds g to this target. The frame graphics (the one with a bitmap) draws into this bitmap,
     * locks this holder and gets a new view-size back buffer; a back-buffer graphics keeps its
     * canvas and takes the view scale for its text.
     */
    public void attach(Graphics g) {
        g.scaleX = xScale;
        g.scaleY = yScale;
        g.textStyle.setTextSize(12 * xScale);
        if (g.bitmap == null) {
            return;
        }
        g.canvas = canvas;
        g.bitmap = bitmap;
        Graphics.surfaceHolder = holder;
        g.createBuffers();
    }

    /** Advances the screen clocks and the fade, and locks the surface for this frame. */
    public void beginFrame() {
        int delta = SoccerGame.frameDelta;
        idleTime += delta;
        screenTime += delta;
        sceneTime += delta;
        cardTime += delta;
        if (effectType != 0) {
            fadeLevel = Math.min(255, fadeLevel + fadeStep);
            effectTime = Math.min(500, effectTime + delta);
        }
        graphics.relockCanvas();
    }

    /** Posts the frame to the surface. */
    public void endFrame(boolean post) {
        graphics.unlockCanvas(post);
    }

    /** Layout x (0 to 240, centred in the screen) to view pixels. */
    public int toScreenX(int x) {
        return (int) ((x + (width - baseWidth) / 2.0f) * xScale);
    }

    public int toScreenY(int y) {
        return (int) ((y + (height - baseHeight) / 2.0f) * yScale);
    }

    /** Draws s centred in [x, x + width] with its baseline at y and a one-pixel shadow. */
    public static void drawText(Canvas canvas, String s, int x, int y, int color, int shadow, int width) {
        if (canvas == null || s == null) {
            return;
        }
        Paint p = graphics.textPaint;
        float left = x + (width - p.measureText(s)) / 2;
        p.setColor(shadow);
        canvas.drawText(s, left + 1, y + 1, p);
        p.setColor(color);
        canvas.drawText(s, left, y, p);
    }

    // ---- effects, captions and the match sides

    /** Starts a fade from black; the level falls by step each frame. */
    public void fadeIn(int step) {
        effectType = 1;
        fadeStep = step;
        fadeLevel = 0;
        effectTime = 0;
    }

    /** Starts a fade to black; the level rises by step each frame. */
    public void fadeOut(int step) {
        effectType = 2;
        fadeStep = step;
        fadeLevel = 0;
        effectTime = 0;
    }

    /** Darkens the game layer by the current fade. */
    public void drawEffects() {
        int alpha = effectType == 1 ? 255 - fadeLevel : effectType == 2 ? fadeLevel : 0;
        if (alpha > 0) {
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    /**
     * Shows the caption of a match event (restart, goal, time up) for two seconds. A fade to black
     * ends with the scene it closed (the ending's title follows its march).
     */
    public void setScene(int scene) {
        this.scene = scene;
        sceneTime = 0;
        if (effectType == 2) {
            effectType = 0;
        }
    }

    public void resetScene() {
        scene = 0;
        card = -1;
        effectType = 0;
    }

    /** Shows a card for two seconds: 0 yellow, 1 second yellow, 2 red. */
    public void showCard(int kind) {
        card = kind;
        cardTime = 0;
    }

    /** The two sides the match is drawn with. */
    public void setTeams(Squad[] teams) {
        this.teams = teams;
    }

    /** Takes the sides back after a lineup or formation change; back in the match, redraws the pitch. */
    public void applyLineup(boolean inMatch, Squad[] teams) {
        setTeams(teams);
        if (inMatch) {
            refresh();
        }
    }

    // ---- the pitch

    /** Redraws the tile layer of the pitch where the camera now stands. */
    public void refresh() {
        if (pitch == null || pitch.getWidth() != width || pitch.getHeight() != height) {
            pitch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pitchCanvas = new Canvas(pitch);
        }
        pitchX = MapCamera.scrollX / 1000;
        pitchY = MapCamera.scrollY / 1000;
        Canvas c = pitchCanvas;
        c.drawColor(GRASS[0]);
        int tw = MapCamera.tileWidth;
        int th = MapCamera.tileHeight;
        if (MapCamera.tileMap != null && tw > 0 && th > 0) {
            for (int ty = pitchY / th; ty * th < pitchY + height && ty < MapCamera.mapRows; ty++) {
                for (int tx = pitchX / tw; tx * tw < pitchX + width && tx < MapCamera.mapStride; tx++) {
                    int tile = MapCamera.tileMap[ty * MapCamera.mapStride + tx];
                    paint.setColor(GRASS[tile >= 0 && tile < GRASS.length ? tile : 0]);
                    paint.setStyle(Paint.Style.FILL);
                    c.drawRect(tx * tw - pitchX, ty * th - pitchY, (tx + 1) * tw - pitchX, (ty + 1) * th - pitchY, paint);
                }
            }
        }
        // the lines, in field pixels (thousandths / 1000)
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        c.save();
        c.translate(-pitchX, -pitchY);
        c.drawRect(34, 82, 854, 1334, paint);
        c.drawLine(34, 708, 854, 708, paint);
        c.drawCircle(444, 708, 80, paint);
        c.drawRect(203, 82, 685, 301, paint);
        c.drawRect(203, 1115, 685, 1334, paint);
        c.drawRect(323, 82, 565, 157, paint);
        c.drawRect(323, 1259, 565, 1334, paint);
        c.drawRect(381, 62, 507, 82, paint);
        c.drawRect(381, 1334, 507, 1354, paint);
        c.drawCircle(444, 228, 2, paint);
        c.drawCircle(444, 1187, 2, paint);
        c.restore();
        paint.setStyle(Paint.Style.FILL);
    }

    /** Brings the pitch layer up to the camera after it scrolled. */
    public void drawPitch() {
        if (pitchX != MapCamera.scrollX / 1000 || pitchY != MapCamera.scrollY / 1000) {
            refresh();
        }
    }

    /** Game layer of the match: pitch, players (keepers in yellow), the ball with its shadow, the aim. */
    public void drawPlayers() {
        drawPitch();
        canvas.drawBitmap(pitch, 0, 0, null);
        int ox = MapCamera.scrollX / 1000;
        int oy = MapCamera.scrollY / 1000;
        if (teams != null) {
            for (Squad team : teams) {
                if (team == null || team.slots == null) {
                    continue;
                }
                for (int i = 0; i < team.slots.length; i++) {
                    Racer r = team.slots[i];
                    if (r == null || r.isOut) {
                        continue;
                    }
                    float x = r.x / 1000 - ox;
                    float y = (r.y - r.z) / 1000 - oy;
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(x, y, 6, paint);
                    paint.setColor(i == 0 ? Color.YELLOW : kitColor(team.teamIndex, team.kit));
                    canvas.drawCircle(x, y, 5, paint);
                }
            }
        }
        Ball ball = SoccerGame.ball;
        if (ball != null) {
            paint.setColor(Color.argb(96, 0, 0, 0));
            canvas.drawCircle(ball.x / 1000 - ox, ball.y / 1000 - oy, 3, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(ball.x / 1000 - ox, (ball.y - ball.z) / 1000 - oy, 3, paint);
        }
        Shooter aim = SoccerGame.kickAim;
        if (aim != null) {
            // a set piece's aim: its direction (1280000 a turn), as long as half its power
            double a = aim.angle * Math.PI * 2 / 1280000;
            float x = aim.x / 1000 - ox;
            float y = aim.y / 1000 - oy;
            paint.setColor(Color.YELLOW);
            paint.setStrokeWidth(2);
            canvas.drawLine(x, y, x + (float) Math.cos(a) * aim.gauge / 2, y + (float) Math.sin(a) * aim.gauge / 2, paint);
        }
    }

    /** The match frame: game layer, fade, back buffer, score and clock, caption, card, present. */
    public void drawScene() {
        drawPlayers();
        drawEffects();
        graphics.drawToBackBuffer();
        Canvas c = Graphics.backCanvas;
        int lang = SoccerGame.language;
        if (teams != null && SoccerGame.matchScore != null) {
            String score = teamCode(teams[0].teamIndex) + " " + SoccerGame.matchScore[0] + " - " + SoccerGame.matchScore[1]
                    + " " + teamCode(teams[1].teamIndex);
            label(c, score, 8 * xScale, 16 * yScale, normalColor, Paint.Align.LEFT);
            // in a shootout, each side's kicks so far under it: O a goal, X a miss
            for (int side = 0; SoccerGame.restartCode == 16 && side < 2; side++) {
                StringBuilder kicks = new StringBuilder(teamCode(teams[side].teamIndex) + " ");
                for (int kick : SoccerGame.kickResults[side]) {
                    kicks.append(kick == 1 ? "O" : kick == 2 ? "X" : "");
                }
                label(c, kicks.toString(), 8 * xScale, (30 + side * 14) * yScale, normalColor, Paint.Align.LEFT);
            }
        }
        int seconds = Math.max(0, SoccerGame.matchClock) / 1000;
        label(c, seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, (width - 8) * xScale, 16 * yScale,
                normalColor, Paint.Align.RIGHT);
        if (scene > 0 && scene < GameTables.captions.length && sceneTime < 2000 && GameTables.captions[scene] != null) {
            label(c, GameTables.captions[scene][lang], width * xScale / 2, height * yScale / 3, selectedColor, Paint.Align.CENTER);
        }
        if (card >= 0 && cardTime < 2000) {
            float w = 10 * xScale;
            rect(c, width * xScale / 2 - w / 2, height * yScale / 2 - w, w, w * 1.4f, card == 0 ? Color.YELLOW : Color.RED);
            label(c, GameTables.cardLabels[card == 0 ? 0 : 1][lang], width * xScale / 2, height * yScale / 2 + w * 1.5f,
                    normalColor, Paint.Align.CENTER);
        }
        graphics.present();
    }

    // ---- title, intro, logo, ending

    /** The title card: the heading and the featured team. */
    public void drawTitle() {
        canvas.drawColor(TITLE_BG);
        text(GameTables.matchTypes[0][SoccerGame.language], baseWidth / 2, 40, Color.WHITE, 16);
        text(teamNameOf(SoccerGame.opponentTeam), baseWidth / 2, 62, VALUE, 11);
    }

    /** The title card with the title menu; the lowest bannerHeight rows stay clear for the ad. */
    public void drawTitle(PickerModel menu, boolean enabled, int bannerHeight) {
        drawTitle();
        if (enabled) {
            panel(menu);
        }
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, height - bannerHeight, width, height, paint);
    }

    /** Blinking "touch the screen" under the title. */
    public void drawTitlePrompt() {
        graphics.drawToBackBuffer();
        if (screenTime / 500 % 2 == 0) {
            label(Graphics.backCanvas, GameTables.touchPrompt[SoccerGame.language], width * xScale / 2, toScreenY(180),
                    normalColor, Paint.Align.CENTER);
        }
        graphics.present();
    }

    /** The intro: the logo box drops to (x, y) of the layout over a background of the given grey. */
    public void drawIntro(int x, int y, int frame, int color, int phase) {
        canvas.drawColor(Color.BLACK | color);
        int h = frame == 2 ? 18 : 24;
        box(x - 44, y - h / 2, 112, h, GAME_BG);
        text(GameTables.matchTypes[0][SoccerGame.language], x + 12, y + 4, phase == 0 ? Color.WHITE : Color.YELLOW, 9);
    }

    public void prepareLogo(int width, int height) {
        prepareScreen();
        logoWidth = width;
        logoHeight = height;
    }

    /** The logo pieces up to index, the newest at alpha; blank draws only the black screen. */
    public void drawLogo(int[] xs, int[] ys, int[] widths, int[] heights, int[] frames, int index, int timer, int alpha,
            boolean blank) {
        canvas.drawColor(Color.BLACK);
        if (blank || xs == null) {
            return;
        }
        int left = lx((baseWidth - logoWidth) / 2);
        int top = ly((baseHeight - logoHeight) / 2);
        for (int i = 0; i <= index && i < xs.length; i++) {
            paint.setColor(GRASS[frames[i] % GRASS.length]);
            paint.setAlpha(i == index ? alpha : 255);
            canvas.drawRect(left + xs[i], top + ys[i], left + xs[i] + widths[i], top + ys[i] + heights[i], paint);
        }
        paint.setAlpha(255);
    }

    /** The ending's counter, in large digits. */
    public void drawCounter(int value) {
        box(20, 100, 200, 40, PANEL);
        text(String.valueOf(value), baseWidth / 2, 127, Color.YELLOW, 20);
    }

    // ---- screens opened and closed

    /** Starts a screen: its clock and the cursor blink begin at zero. */
    public void prepareScreen() {
        screenTime = 0;
        idleTime = 0;
    }

    /** Leaves a screen: any fade stops and the game layer is cleared. */
    public void closeScreen() {
        effectType = 0;
        canvas.drawColor(Color.BLACK);
    }

    /** The result screen starts unfaded: the fade that ended the match stops. */
    public void prepareResult(boolean lost, boolean champion) {
        prepareScreen();
        effectType = 0;
        this.champion = champion && !lost;
    }

    public void initDialog(boolean wide, boolean framed) {
        prepareScreen();
        wideDialog = wide;
        framedDialog = framed;
    }

    /** The same, for screens whose callers hand over the team or match they open on. */
    public void prepareScreen(int team) {
        prepareScreen();
    }

    public void prepareScreen(int team, boolean inMatch, int offset) {
        prepareScreen();
    }

    public void prepareScreen(int home, int away, int homeKit, int awayKit) {
        prepareScreen();
    }

    /** The settings page the menu screens head with. */
    public void setMenu(PickerModel menu) {
        this.menu = menu;
    }

    /** The lineup hint: how to edit, shown while no player is picked. */
    public void setEditMode(int mode, boolean inMatch) {
        hintLeftText = mode == 0 && !inMatch ? GameTables.editHint[SoccerGame.language] : null;
        idleTime = 0;
    }

    // ---- menu screens

    /** Pause: the match, darkened. */
    public void drawMenu() {
        drawPlayers();
        canvas.drawColor(Color.argb(160, 0, 0, 0));
    }

    /** A menu screen's backdrop: a heading and a panel behind the menu. */
    public void drawMenu(PickerModel menu, boolean inGame) {
        canvas.drawColor(inGame ? GAME_BG : TITLE_BG);
        String heading = menu == this.menu && GameState.currentIndex < GameTables.settingMenu.length
                ? GameTables.settingMenu[GameState.currentIndex][SoccerGame.language] : GameTables.mainMenuItems[2][SoccerGame.language];
        text(heading, baseWidth / 2, 20, Color.WHITE, 12);
        panel(menu);
    }

    public void drawMenu(PickerModel menu, PickerModel second, boolean inGame, boolean framed) {
        drawMenu(menu, inGame);
        if (framed) {
            panel(second);
        }
    }

    /** Team data: the team's name and its two kit colours. */
    public void drawMenu(int team, PickerModel menu) {
        canvas.drawColor(GAME_BG);
        text(teamName(team), baseWidth / 2, 20, Color.WHITE, 12);
        box(96, 30, 20, 24, kitColor(team, 0));
        box(124, 30, 20, 24, kitColor(team, 1));
        panel(menu);
    }

    /** A screen's heading; a framed dialog gets a panel across its width. */
    public void drawMenu(String heading) {
        canvas.drawColor(TITLE_BG);
        if (framedDialog) {
            box(wideDialog ? 4 : 40, 36, wideDialog ? 232 : 160, 180, PANEL);
        }
        text(heading, baseWidth / 2, 24, Color.WHITE, 12);
    }

    /** Draws the menu into the back buffer, its current row highlighted. */
    public void drawList(PickerModel menu) {
        picker(menu, true);
    }

    /** The title menu, or the prompt while the menu is not yet enabled. */
    public void drawList(PickerModel menu, boolean enabled) {
        if (enabled) {
            picker(menu, true);
        } else if (screenTime / 500 % 2 == 0) {
            label(Graphics.backCanvas, GameTables.touchPrompt[SoccerGame.language], width * xScale / 2, toScreenY(180),
                    normalColor, Paint.Align.CENTER);
        }
    }

    public void drawList(int team, PickerModel menu) {
        picker(menu, true);
    }

    /** The menu and a second one beside it; focus tells which of the two has the cursor. */
    public void drawList(PickerModel menu, boolean inGame, boolean focus, PickerModel second) {
        picker(menu, focus);
        picker(second, !focus);
    }

    /** A dialog menu with a message at (mx, my) of the layout, centred there when style is not 0. */
    public void drawList(PickerModel menu, int y, String message, int mx, int my, int style) {
        picker(menu, true);
        if (message != null) {
            label(Graphics.backCanvas, message, toScreenX(mx), toScreenY(my), normalColor,
                    style != 0 ? Paint.Align.CENTER : Paint.Align.LEFT);
        }
    }

    // ---- the tournament screens

    /**
     * Tournament hub: the team, the group shown, and its buttons drawn pressed while held, in layout
     * units: previous (4, 32, 24, 16), next (212, 32, 24, 16), info (4, 56, 56, 20), start (92, 56, 56, 20),
     * continue (180, 56, 56, 20).
     */
    public void drawMainMenu(PickerModel menu, int playerTeam, int group, boolean saved, boolean nextHeld, boolean prevHeld,
            boolean infoHeld, boolean startHeld, boolean continueHeld) {
        canvas.drawColor(GAME_BG);
        text(teamName(playerTeam), baseWidth / 2, 20, Color.WHITE, 12);
        text(GameTables.groupLabel[SoccerGame.language] + (char) ('A' + group), baseWidth / 2, 44, Color.YELLOW, 11);
        // the group's standings: points, won, drawn, lost, goals for and against
        for (int k = 0; k < 4; k++) {
            int t = SoccerGame.groupOrder[group][k];
            int[] r = SoccerGame.teamStats[t];
            text(teamCode(t) + "  " + r[0] + "  " + r[1] + "-" + r[2] + "-" + r[3] + "  " + r[4] + ":" + r[5], baseWidth / 2,
                    90 + k * 11, t == playerTeam ? Color.YELLOW : Color.WHITE, 9);
        }
        button(4, 32, 24, 16, "<", prevHeld);
        button(212, 32, 24, 16, ">", nextHeld);
        button(4, 56, 56, 20, "INFO", infoHeld);
        button(92, 56, 56, 20, "START", startHeld);
        if (saved) {
            button(180, 56, 56, 20, "CONTINUE", continueHeld);
        }
    }

    public void drawMainMenuOverlay(PickerModel menu, int playerTeam, int group, boolean saved) {
        picker(menu, true);
    }

    /** Results of a round from index 0 to last, each as "home score - score away" ("home v away" unplayed), listed from (x, y). */
    public void drawMatchResults(int[] homeTeams, int[] awayTeams, int[] homeGoals, int[] awayGoals, int[] winners, int last,
            int x, int y, boolean highlight) {
        canvas.drawColor(GAME_BG);
        for (int i = 0; i <= last && i < homeTeams.length; i++) {
            int rowY = y + i * 12;
            if (highlight && i == last) {
                box(x, rowY, baseWidth - 2 * x, 12, BAR);
            }
            String row = teamCode(homeTeams[i]) + (homeGoals[i] < 0 ? " v " : " " + homeGoals[i] + "-" + awayGoals[i] + " ")
                    + teamCode(awayTeams[i]);
            if (winners != null && winners[i] >= 0 && homeGoals[i] == awayGoals[i]) {
                row += " (" + teamCode(winners[i]) + ")";
            }
            text(row, baseWidth / 2, rowY + 10, Color.WHITE, 9);
        }
    }

    /** The team's name, level and kits, and its players' names in two columns. */
    public void drawTeamView(int team) {
        canvas.drawColor(GAME_BG);
        text(teamName(team) + "  LV " + (Squad.ranks == null ? 0 : Squad.ranks[globalTeam(team)] + 1), baseWidth / 2, 16,
                Color.WHITE, 11);
        box(100, 22, 16, 16, kitColor(team, 0));
        box(124, 22, 16, 16, kitColor(team, 1));
        if (SoccerGame.saveStore == null) {
            return;
        }
        for (int i = 0; i < 26; i++) {
            String name = RosterStore.readField(SoccerGame.saveStore, globalTeam(team), i, SoccerGame.language);
            text(name, lx(i < 13 ? 6 : 124), ly(52 + i % 13 * 14), Color.WHITE, 9, Paint.Align.LEFT);
        }
    }

    /**
     * The team grid of the current set in the list area (0, 27, 240, 193): four cells of 60 to a row,
     * rows rowHeight apart, scrolled by offset; own team green, opponent red.
     */
    public void drawStageBackground(int team, int target, int cursor, int offset, int rowHeight) {
        canvas.drawColor(TITLE_BG);
        int[] set = GameTables.yearTeams[SoccerGame.year];
        canvas.save();
        canvas.clipRect(lx(0), ly(27), lx(240), ly(220));
        for (int i = 0; set != null && i < set.length; i++) {
            int x = 1 + i % 4 * 60;
            int y = 28 + i / 4 * rowHeight - offset;
            box(x, y, 58, rowHeight - 2, i == team ? Color.rgb(0, 128, 0) : i == target ? Color.rgb(160, 0, 0) : PANEL);
            if (i == cursor && (idleTime < 500 || idleTime / 250 % 2 == 0)) {
                box(x, y, 58, 3, Color.YELLOW);
            }
            text(teamCode(i), x + 29, y + rowHeight / 2 + 3, Color.WHITE, 10);
        }
        canvas.restore();
    }

    /** The chosen team and opponent, named above the grid. */
    public void drawStageCursor(int team, int target) {
        String s = teamName(team) + (target >= 0 ? "  VS  " + teamName(target) : "");
        label(Graphics.backCanvas, s, width * xScale / 2, toScreenY(20), Color.YELLOW, Paint.Align.CENTER);
    }

    /** Pre-match: both teams' names with their kits in the two touch boxes. */
    public void drawTeamSelect(int home, int away, int homeKit, int awayKit) {
        canvas.drawColor(GAME_BG);
        box(41, 53, 38, 80, kitColor(home, homeKit));
        box(161, 53, 38, 80, kitColor(away, awayKit));
        text("VS", baseWidth / 2, 98, Color.WHITE, 14);
        text(teamName(home), 60, 150, Color.WHITE, 9);
        text(teamName(away), 180, 150, Color.WHITE, 9);
    }

    /** Top scorers: the heading and a panel behind the list. */
    public void drawRanking(int team, int[][] entries, String[] names, int selection, int lastPage, float scroll) {
        canvas.drawColor(TITLE_BG);
        text(GameTables.kickOffMenu[2][SoccerGame.language], baseWidth / 2, 24, Color.WHITE, 12);
        box(8, 36, 224, 196, PANEL);
    }

    /** The ranking rows ("rank. name"), 19 apart from y 40, scrolled; the selected row in yellow. */
    public void drawRankingOverlay(int[][] entries, String[] names, int selection, float scroll) {
        if (entries == null) {
            return;
        }
        Canvas c = Graphics.backCanvas;
        c.save();
        c.clipRect(toScreenX(8), toScreenY(36), toScreenX(232), toScreenY(232));
        for (int i = 0; i < entries.length; i++) {
            float y = (ly(54) + i * 19 - scroll) * yScale;
            label(c, entries[i][2] + ". " + names[i], toScreenX(16), y, i == selection ? selectedColor : normalColor, Paint.Align.LEFT);
        }
        c.restore();
    }

    /** After a match: won or lost, the score, the tournament round, and the champions line. */
    public void drawResult(boolean won, int round, int event) {
        canvas.drawColor(won ? TITLE_BG : Color.rgb(64, 16, 16));
        int lang = SoccerGame.language;
        if (SoccerGame.gameMode == 1) {
            text(GameTables.roundNames[Math.max(1, Math.min(7, round)) - 1][lang], baseWidth / 2, 40, Color.WHITE, 11);
        }
        text(GameTables.resultLabels[won ? 0 : 1][lang], baseWidth / 2, 90, Color.YELLOW, 20);
        if (SoccerGame.matchScore != null) {
            text(SoccerGame.matchScore[0] + " - " + SoccerGame.matchScore[1], baseWidth / 2, 130, Color.WHITE, 16);
        }
        if (champion) {
            text(GameTables.resultLabels[2][lang], baseWidth / 2, 170, Color.YELLOW, 14);
        }
        if (event != 0 || screenTime / 500 % 2 == 0) {
            text(">>", baseWidth / 2, 220, Color.WHITE, 11);
        }
    }

    /** Lineup list background: the team and a bar under the cursor row and the picked row. */
    public void drawLineupBack(RosterStore roster, int row, int top, int editMode, int selectedRow, boolean inMatch,
            int scrollY, boolean dragging) {
        canvas.drawColor(inMatch ? Color.rgb(24, 40, 24) : GAME_BG);
        text(teamName(roster.teamIndex), baseWidth / 2, 16, Color.WHITE, 11);
        box(4, 22, 232, 198, PANEL);
        canvas.save();
        canvas.clipRect(lx(4), ly(22), lx(236), ly(220));
        if (selectedRow >= 0) {
            box(6, 24 + selectedRow * 18 - scrollY, 228, 18, Color.argb(160, 160, 0, 0));
        }
        if (!dragging && (idleTime < 500 || idleTime / 250 % 2 == 0)) {
            box(6, 24 + row * 18 - scrollY, 228, 18, BAR);
        }
        canvas.restore();
    }

    /** Lineup rows: shirt number, name and whether the player starts, then the hint. */
    public void drawLineupFront(RosterStore roster, int row, int top, int editMode, int selectedRow, boolean inMatch, int scrollY) {
        Canvas c = Graphics.backCanvas;
        c.save();
        c.clipRect(toScreenX(4), toScreenY(22), toScreenX(236), toScreenY(220));
        for (int i = 0; i < roster.count; i++) {
            float y = toScreenY(24 + i * 18 + 13 - scrollY);
            int color = roster.ids[i] >= 0 ? normalColor : Color.LTGRAY;
            label(c, String.valueOf(roster.shirtNumbers[i]), toScreenX(24), y, color, Paint.Align.RIGHT);
            label(c, roster.names[i][SoccerGame.language], toScreenX(32), y, i == row ? selectedColor : color, Paint.Align.LEFT);
            label(c, roster.ids[i] >= 0 ? "*" : "", toScreenX(228), y, color, Paint.Align.RIGHT);
        }
        c.restore();
        if (hintLeftText != null) {
            drawHints(hintLeftText, null);
        }
    }

    /** Formation editor: the 9 x 9 grid at (49, 29), 16 x 21 a cell, with each outfield id in its cell. */
    public void drawFormationEditor(RosterStore roster, boolean inMatch, int dragSlot, int touchColumn, int touchRow, int dragCell) {
        canvas.drawColor(GRASS[1]);
        box(49, 29, 144, 189, GRASS[2]);
        int[] grid = Squad.grids[GameTables.yearTeams[SoccerGame.year][roster.teamIndex]];
        int dragged = dragSlot >= 0 ? roster.ids[dragSlot] : 0;
        for (int u = 0; u < 81; u++) {
            int x = 49 + u % 9 * 16;
            int y = 29 + u / 9 * 21;
            if (u == dragCell) {
                box(x, y, 16, 21, BAR);
            }
            if (grid[u] != 0 && grid[u] != dragged) {
                spot(x + 8, y + 10, kitColor(roster.teamIndex, 0), String.valueOf(grid[u]));
            }
        }
        spot(121, 226, Color.YELLOW, "0");
        if (dragSlot >= 0) {
            spot(touchColumn, touchRow, Color.WHITE, String.valueOf(dragged));
        }
    }

    /** Help: a panel; in front, the product lines and the HELP line (a tap opens the manual). */
    public void drawHelpBack() {
        canvas.drawColor(TITLE_BG);
        box(10, 20, 220, 200, PANEL);
    }

    public void drawHelpFront() {
        Canvas c = Graphics.backCanvas;
        for (int i = 0; i < GameTables.productInfo.length; i++) {
            label(c, GameTables.productInfo[i][SoccerGame.language], toScreenX(20), toScreenY(40 + i * 18), normalColor,
                    Paint.Align.LEFT);
        }
        label(c, GameTables.mainMenuItems[3][SoccerGame.language], width * xScale / 2, toScreenY(212), selectedColor,
                Paint.Align.CENTER);
    }

    /** Player editor: a panel under its rows, which go in front. */
    public void drawEditorBackground(NameEditor editor) {
        canvas.drawColor(GAME_BG);
        panel(editor);
    }

    public void drawEditorForeground(NameEditor editor) {
        picker(editor, true);
    }

    // ---- dialogs (view pixels, into the back buffer)

    public void setTextColors(int text, int shadow) {
        textColor = text;
        textShadow = shadow;
    }

    /** Key hints at the bottom corners. */
    public void drawHints(String left, String right) {
        Canvas c = Graphics.backCanvas;
        float y = (height - 4) * yScale;
        if (left != null) {
            label(c, left, 4 * xScale, y, normalColor, Paint.Align.LEFT);
        }
        if (right != null) {
            label(c, right, (width - 4) * xScale, y, normalColor, Paint.Align.RIGHT);
        }
    }

    /** A two-button dialog: text in the box, option 0 (subtitle) left, option 1 (detail) right. */
    public void drawFull(Graphics g, BitmapImage image, String title, String subtitle, String detail, int state, int x, int y,
            int w, int h, int lineH, int scrollPos, boolean centered, int screenW, int eventCode) {
        int left = centered ? (screenW - w) / 2 : x;
        dialogBox(g, image, title, left, y, w, h - (int) (30 * g.scaleY), lineH, scrollPos, true);
        float bw = w / 2 - 20 * g.scaleX;
        float bh = g.textStyle.getLineHeight() + 20 * g.scaleY;
        float by = y + h - 27 * g.scaleY;
        for (int i = 0; i < 2; i++) {
            float bx = left + (i == 0 ? 10 * g.scaleX : w / 2 + 10 * g.scaleX);
            rect(Graphics.backCanvas, bx, by, bw, bh, i == eventCode ? Color.rgb(96, 96, 160) : i == state ? BAR : PANEL);
            label(Graphics.backCanvas, i == 0 ? subtitle : detail, bx + bw / 2, by + bh / 2 + g.textStyle.getLineHeight() / 3,
                    i == state ? textColor : normalColor, Paint.Align.CENTER);
        }
    }

    /** A message box; unframed shows the image without a panel. */
    public void drawSimple(Graphics g, BitmapImage image, String title, int x, int y, int w, int h, int lineH, int scrollPos,
            boolean centered, boolean framed, int screenW) {
        dialogBox(g, image, title, centered ? (screenW - w) / 2 : x, y, w, h, lineH, scrollPos, framed);
    }

    // ---- helpers

    /** The box and its text lines, wrapped to the width; text taller than the box scrolls. */
    void dialogBox(Graphics g, BitmapImage image, String text, int x, int y, int w, int h, int lineH, int scrollPos, boolean framed) {
        Canvas c = Graphics.backCanvas;
        if (framed) {
            rect(c, x, y, w, h, PANEL);
        }
        if (image != null) {
            Graphics.drawImageRectsTo(c, image, x, y, w, h, 0, 0, image.getWidth(), image.getHeight());
        }
        if (text == null) {
            return;
        }
        java.util.ArrayList<String> lines = new java.util.ArrayList<String>();
        int pad = (int) (8 * g.scaleX);
        for (String part : text.split("\n")) {
            int start = 0;
            do {
                int end = (int) g.textStyle.breakText(part, start, part.length() - start, w - 2 * pad);
                if (end <= start) {
                    end = part.length();
                } else if (end < part.length() && part.lastIndexOf(' ', end) > start) {
                    end = part.lastIndexOf(' ', end) + 1;
                }
                lines.add(part.substring(start, end));
                start = end;
            } while (start < part.length());
        }
        int over = lines.size() * lineH - (h - 2 * pad);
        int shift = over > 0 ? scrollPos / 20 % (over + lineH) : 0;
        c.save();
        c.clipRect(x, y, x + w, y + h);
        for (int i = 0; i < lines.size(); i++) {
            label(c, lines.get(i), x + pad, y + pad + (i + 1) * lineH - shift, textColor, Paint.Align.LEFT);
        }
        c.restore();
    }

    /** A PickerModel laid out by configure: its box, rows and the selected value of each row. */
    void picker(PickerModel m, boolean focus) {
        if (m == null || m.graphics == null) {
            return;
        }
        Canvas c = Graphics.backCanvas;
        float sx = m.graphics.scaleX;
        float sy = m.graphics.scaleY;
        rect(c, m.left, m.top, m.boxWidth, m.boxHeight, PANEL);
        int rows = m.getRowCount();
        float h = (m.boxHeight - 20 * sy) / rows;
        for (int i = 0; i < rows; i++) {
            float top = m.top + 10 * sy + h * i;
            boolean current = focus && i == m.currentRow;
            if (current && (idleTime < 500 || idleTime / 250 % 2 == 0)) {
                rect(c, m.left + 4 * sx, top, m.boxWidth - 8 * sx, h, BAR);
            }
            float base = top + h / 2 + m.graphics.textStyle.getLineHeight() / 3;
            label(c, m.textAt(i), m.textX, base, current ? selectedColor : normalColor, Paint.Align.LEFT);
            String value = m.textOfRow(i);
            // a row of unnamed steps (the ball tuning) shows its step
            if (value == null && m.labels != null && m.labels[i] != null) {
                value = String.valueOf(m.getIndex(i));
            }
            if (value != null) {
                label(c, value, m.left + m.boxWidth - 10 * sx, base, VALUE, Paint.Align.RIGHT);
            }
        }
    }

    /** A panel in the game layer under where a configured menu's box lies. */
    void panel(PickerModel m) {
        if (m != null && m.graphics != null) {
            paint.setColor(Color.argb(96, 0, 0, 0));
            canvas.drawRect(m.left / xScale - 3, m.top / yScale - 3, (m.left + m.boxWidth) / xScale + 3, (m.top + m.boxHeight) / yScale + 3,
                    paint);
        }
    }

    void button(int x, int y, int w, int h, String s, boolean pressed) {
        box(x, y, w, h, pressed ? Color.YELLOW : PANEL);
        text(s, x + w / 2, y + h / 2 + 4, pressed ? Color.BLACK : Color.WHITE, 9);
    }

    void spot(int x, int y, int color, String s) {
        paint.setColor(Color.BLACK);
        canvas.drawCircle(lx(x), ly(y), 7, paint);
        paint.setColor(color);
        canvas.drawCircle(lx(x), ly(y), 6, paint);
        text(s, x, y + 3, Color.WHITE, 8);
    }

    int lx(int x) {
        return x + (width - baseWidth) / 2;
    }

    int ly(int y) {
        return y + (height - baseHeight) / 2;
    }

    /** A filled box in layout coordinates of the game layer. */
    void box(int x, int y, int w, int h, int color) {
        paint.setColor(color);
        canvas.drawRect(lx(x), ly(y), lx(x) + w, ly(y) + h, paint);
    }

    /** Text in the game layer, centred on layout x, baseline at layout y. */
    void text(String s, int x, int y, int color, int size) {
        text(s, lx(x), ly(y), color, size, Paint.Align.CENTER);
    }

    void text(String s, int x, int y, int color, int size, Paint.Align align) {
        if (s == null) {
            return;
        }
        paint.setTextSize(size);
        paint.setTextAlign(align);
        paint.setColor(Color.BLACK);
        canvas.drawText(s, x + 1, y + 1, paint);
        paint.setColor(color);
        canvas.drawText(s, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    static void rect(Canvas c, float x, float y, float w, float h, int color) {
        Paint p = Graphics.paint;
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        c.drawRect(x, y, x + w, y + h, p);
    }

    /** Text in view pixels with the graphics' text size and a shadow. */
    void label(Canvas c, String s, float x, float y, int color, Paint.Align align) {
        if (c == null || s == null) {
            return;
        }
        Paint p = graphics.textPaint;
        p.setTextAlign(align);
        p.setColor(textShadow);
        c.drawText(s, x + 1, y + 1, p);
        p.setColor(color);
        c.drawText(s, x, y, p);
        p.setTextAlign(Paint.Align.LEFT);
    }

    static int globalTeam(int team) {
        int[] set = GameTables.yearTeams[SoccerGame.year];
        return set != null && team >= 0 && team < set.length ? set[team] : Math.max(0, team);
    }

    static String teamName(int team) {
        return team < 0 || Squad.teamNames == null ? "" : Squad.teamNames[globalTeam(team)];
    }

    static String teamNameOf(int id) {
        return id < 0 || Squad.teamNames == null ? "" : Squad.teamNames[id];
    }

    static String teamCode(int team) {
        return team < 0 || Squad.teamCodes == null ? "" : Squad.teamCodes[globalTeam(team)];
    }

    /** The team's kit colour (kit 0 or 1) from its record. */
    static int kitColor(int team, int kit) {
        return Squad.kits == null ? Color.BLUE : Squad.kits[globalTeam(team)][2 + (kit & 1)];
    }
}
