/*
 * Shows a modal dialog over the current frame and runs its own input and draw loop until the
 * player chooses or dismisses it. The ten-argument constructor builds an interactive two-button
 * dialog, where state 0 or 1 marks the highlighted button. The eight-argument constructor builds a
 * plain message that a tap or a back press closes. run saves the HUD mode and flags and dims the
 * back buffer. Each frame it then reads the HUD flags, updates state, draws through the engine's
 * drawFull or drawSimple, and advances scrollPos; afterwards it restores the HUD. prepare,
 * drawExtra and getTitle are per-frame hooks for subclasses.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import app.engine.BitmapImage;
import app.engine.FrameClock;
import app.engine.GameView;
import app.engine.Graphics;
import app.engine.HudOverlay;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.SoundPlayer;

public class ChoiceDialog {
    /**
     * Highlighted choice: 0 is the first button and 1 the second; run returns true only when it
     * ends at 0.
     */
    public int state;
    public String detail;
    public String subtitle;
    public String title;
    public String hintLeft;
    public String hintRight;
    public int column;
    public int row;
    public int width;
    public int height;
    public boolean centered;
    /**
     * Grows by scrollStep every frame and is handed to the draw calls; flag bits 1024 and 2048
     * reset it to 0.
     */
    public int scrollPos;
    /**
     * Also serves as the per-frame sleep in milliseconds.
     */
    public int scrollStep;
    public SoundPlayer sounds;
    /**
     * True only from the ten-argument constructor; it switches on button hit testing, the
     * highlight and the selected text color.
     */
    public boolean interactive;
    /**
     * Used only when cached is true: run copies this image's srcWidth by srcHeight region into a
     * new bitmapWidth by bitmapHeight snapshot. No constructor sets these fields, so the caller
     * must fill them in first.
     */
    public BitmapImage image;
    public int srcWidth;
    public int srcHeight;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean cached;
    /**
     * When false, taps never close the dialog, and only a back press or the clock stopping ends
     * run.
     */
    public boolean clickable;
    /**
     * Button hit rectangles filled by layout, which run calls only for interactive dialogs.
     */
    public float firstX;
    public float firstY;
    public float firstW;
    public float firstH;
    public float secondX;
    public float secondY;
    public float secondW;
    public float secondH;
    /**
     * HUD flags and mode captured when run starts and restored when it ends.
     */
    public int savedFlags;
    public int savedMode;

    /**
     * Interactive form: stores the texts and the starting highlight. Image caching stays off and
     * sounds stay unset until setSounds is called.
     */
    public ChoiceDialog(String title, String subtitle, String detail, int state, int column, int row, int width,
            int height, boolean centered, int scrollStep) {
        this.sounds = null;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        this.state = state;
        this.centered = centered;
        this.scrollPos = 0;
        this.scrollStep = scrollStep;
        this.interactive = true;
        this.cached = false;
        this.clickable = true;
        this.hintLeft = null;
        this.hintRight = null;
    }

    /**
     * Plain form: subtitle and detail stay null and state stays 0.
     */
    public ChoiceDialog(String title, int column, int row, int width, int height, boolean centered,
            boolean clickable, int scrollStep) {
        this.sounds = null;
        this.title = title;
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;
        this.centered = centered;
        this.scrollPos = 0;
        this.scrollStep = scrollStep;
        this.interactive = false;
        this.cached = false;
        this.clickable = clickable;
        this.hintLeft = null;
        this.hintRight = null;
    }

    /**
     * Hook called every frame just before drawing; empty here.
     */
    public void prepare() {
    }

    // Computes the hit rectangles of the two buttons (first left, second right) at the bottom of the dialog.
    public final void layout(Engine engine) {
        // The two buttons split the dialog width in half, with a 10-unit inset on each side.
        // Example: width 200 at scale 1 with lx 40 gives firstX 50 and secondX 150, both 80 wide,
        // with their top 27 units above the bottom edge.
        int lx = columnX(engine, this.column);
        int ry = rowY(engine, this.row);
        int width = (int) (this.width * engine.graphics.scaleX);
        int height = (int) (this.height * engine.graphics.scaleY);
        int screenW = (int) (engine.getWidth() * engine.xScale);
        // Centering overrides the column-based left edge, so the dialog sits in the middle of the
        // scaled screen width.
        if (this.centered) {
            lx = (screenW - width) / 2;
        }
        this.firstX = lx + engine.graphics.scaleX * 10.0f;
        this.firstY = ry + height - engine.graphics.scaleY * 27.0f;
        this.firstW = width / 2 - engine.graphics.scaleX * 20.0f;
        // Button height is one text line plus 20 scaled units of padding.
        this.firstH = engine.graphics.textStyle.getLineHeight() + (engine.graphics.scaleY * 20.0f);
        this.secondX = width / 2 + lx + engine.graphics.scaleX * 10.0f;
        this.secondY = this.firstY;
        this.secondW = this.firstW;
        this.secondH = this.firstH;
    }

    /**
     * Hook drawn on the surface canvas after the HUD, once per frame.
     */
    public void drawExtra(Canvas canvas) {
    }

    /**
     * Read again on every frame, so an override can change the title while the dialog is open.
     */
    public String getTitle() {
        return this.title;
    }

    // Converts a layout coordinate centered on 120 into a screen x position.
    public final int columnX(Engine engine, int value) {
        // Example: getWidth 480, engine.xScale 1, graphics.scaleX 2 and value 130 give 240 + 10 *
        // 2 = 260.
        return (int) (engine.getWidth() * engine.xScale / 2.0f + (value - 120) * engine.graphics.scaleX);
    }

    // Converts a layout coordinate centered on 120 into a screen y position.
    public final int rowY(Engine engine, int value) {
        // Example: getHeight 320, yScale 1, scaleY 1 and value 100 give 160 - 20 = 140.
        return (int) (engine.getHeight() * engine.yScale / 2.0f + (value - 120) * engine.graphics.scaleY);
    }

    public boolean isSecondHit(HudOverlay hud) {
        // The touch point is tested as a 1 by 1 rectangle against the second button's rectangle
        // from layout.
        return MathUtil.rectsOverlap(hud.getTouchX(), hud.getTouchY(), 1.0f, 1.0f, secondX, secondY, secondW, secondH);
    }

    public boolean isFirstHit(HudOverlay hud) {
        return MathUtil.rectsOverlap(hud.getTouchX(), hud.getTouchY(), 1.0f, 1.0f, firstX, firstY, firstW, firstH);
    }

    /**
     * Does nothing until setSounds supplies a player.
     */
    public void playSound(int event) {
        if (sounds != null) {
            sounds.playSound(event);
        }
    }

    public void drawHint(Engine engine) {
        // Both hints must be present; run copies them from the engine each time it starts.
        if (hintLeft != null && hintRight != null) {
            engine.drawHints(hintLeft, hintRight);
        }
    }

    public void setSounds(SoundPlayer sounds) {
        this.sounds = sounds;
    }

    // Runs the dialog loop; returns true when the first option was chosen.
    public boolean run(Engine engine, GameView view, HudOverlay hud, FrameClock clock) {
        BitmapImage snapshot = null;
        this.hintLeft = engine.hintLeftText;
        this.hintRight = engine.hintRightText;
        // Interactive dialogs draw in the selected color and plain ones in the normal color, both
        // with the shadow color.
        if (this.interactive) {
            engine.setTextColors(engine.selectedColor, engine.shadowColor);
        } else {
            engine.setTextColors(engine.normalColor, engine.shadowColor);
        }
        if (this.cached) {
            snapshot = BitmapImage.createEmpty(this.bitmapWidth, this.bitmapHeight);
            Graphics snapshotGraphics = snapshot.createGraphics();
            // Clears to transparent before the scaled copy, so uncovered pixels stay see-through.
            snapshotGraphics.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            snapshotGraphics.drawImageRegion(this.image, 0, 0, this.srcWidth, this.srcHeight, this.bitmapWidth, this.bitmapHeight);
        }
        // Line height plus 3 pixels of spacing, passed to both draw calls.
        int lineH = (int) engine.graphics.textStyle.getLineHeight() + 3;
        if (this.interactive) {
            layout(engine);
        }
        this.savedFlags = hud.getFlags();
        this.savedMode = hud.getMode();
        // The dialog forces mode 1 and flags 32 while it is open; the saved values are put back
        // after the loop.
        hud.setMode(1);
        hud.setFlags(32);
        hud.resetPending();
        // Darken the back buffer behind the dialog.
        Canvas prev = engine.graphics.canvas;
        engine.graphics.canvas = Graphics.backGraphics.canvas;
        if (engine.graphics.canvas != null) {
            // The back buffer is dimmed once, before the loop, with 50% black. The null check
            // skips this when there is no back canvas, and the original canvas is restored either
            // way.
            engine.graphics.setColor(Color.argb(128, 0, 0, 0));
            engine.graphics.fillRect(0, 0, Graphics.backBuffer.getWidth(), Graphics.backBuffer.getHeight());
        }
        engine.graphics.canvas = prev;

        boolean running = true;
        // The loop ends when a choice closes the dialog or the clock stops; a stopped clock makes
        // run return false whatever state holds.
        clock.start();
        while (running && clock.isRunning()) {
            // Compared below both as whole values and as bit sets: Integer.MIN_VALUE closes,
            // 1073741824 only moves the highlight, and bits 1024 and 2048 move it by key.
            int actionCode = hud.computeFlags();
            boolean shouldClickDefault = false;
            int eventCode = -1;

            if (actionCode == Integer.MIN_VALUE) {
                // In interactive mode a tap outside both buttons changes nothing and keeps the
                // dialog open; in plain mode any such tap closes it.
                if (this.interactive) {
                    if (isFirstHit(hud)) {
                        this.state = 0;
                        shouldClickDefault = true;
                    } else if (isSecondHit(hud)) {
                        this.state = 1;
                        shouldClickDefault = true;
                    }
                } else {
                    shouldClickDefault = true;
                }
            } else if (actionCode == 1073741824 && this.interactive) {
                if (isFirstHit(hud)) {
                    this.state = 0;
                    eventCode = 0;
                } else if (isSecondHit(hud)) {
                    this.state = 1;
                    eventCode = 1;
                }
            }

            // Plain dialogs close on back with sound 0. The interactive branch below sets state 1
            // and plays sound 2, so back counts as choosing the second button.
            if (!this.interactive && view.input.isBackPressed()) {
                view.input.setBackPressed(false);
                playSound(0);
                running = false;
            }

            if (this.interactive) {
                if (view.input.isBackPressed()) {
                    view.input.setBackPressed(false);
                    this.state = 1;
                    playSound(2);
                    running = false;
                }
                // If both bits are set, 1024 wins because it runs last and leaves state at 0.
                if ((actionCode & 2048) != 0) {
                    this.scrollPos = 0;
                    this.state = 1;
                    playSound(0);
                }
                if ((actionCode & 1024) != 0) {
                    this.scrollPos = 0;
                    this.state = 0;
                    playSound(0);
                }
            }

            // Sound 0 marks the first choice and 2 the second; shouldClickDefault is set only by a
            // Integer.MIN_VALUE tap.
            if (this.clickable && shouldClickDefault) {
                if (this.state == 0) {
                    playSound(0);
                } else {
                    playSound(2);
                }
                running = false;
            }

            hud.resetAll();
            prepare();
            engine.beginFrame();
            if (this.interactive) {
                engine.drawFull(engine.graphics, snapshot, getTitle(), this.subtitle, this.detail, this.state,
                        columnX(engine, this.column), rowY(engine, this.row),
                        (int) (this.width * engine.graphics.scaleX),
                        (int) (this.height * engine.graphics.scaleY),
                        lineH, this.scrollPos, this.centered,
                        (int) (engine.getWidth() * engine.xScale), eventCode);
            } else {
                engine.drawSimple(engine.graphics, snapshot, getTitle(),
                        columnX(engine, this.column), rowY(engine, this.row),
                        (int) (this.width * engine.graphics.scaleX),
                        (int) (this.height * engine.graphics.scaleY),
                        lineH, this.scrollPos, this.centered, !this.cached,
                        (int) (engine.getWidth() * engine.xScale));
            }
            // The HUD and drawExtra go on the surface canvas after present, so they appear on top
            // of the dialog.
            engine.graphics.present();
            hud.draw(engine.graphics.surfaceCanvas);
            drawExtra(engine.graphics.surfaceCanvas);
            engine.endFrame(true);
            MiscUtils.sleepMillis(this.scrollStep);
            // Example: scrollPos 90 with step 30 becomes 120. A negative sum, from a negative step
            // or int overflow, is clamped back to 0.
            int next = this.scrollPos + this.scrollStep;
            this.scrollPos = next;
            if (next < 0) {
                this.scrollPos = 0;
            }
        }

        if (snapshot != null) {
            snapshot.recycle();
        }
        // Plain dialogs always report state 0, so they return true unless the clock stopped.
        if (!this.interactive) {
            this.state = 0;
        }
        hud.setFlags(this.savedFlags);
        hud.setMode(this.savedMode);
        if (!clock.isRunning()) {
            return false;
        }
        return this.state == 0;
    }
}
