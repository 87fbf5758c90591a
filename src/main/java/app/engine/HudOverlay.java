/*
 * Runs an on-screen touch overlay for a game view: it builds round and rectangular touch controls
 * sized in inches from the host's dpi and a zoom factor, polls them against one shared
 * InputHandler, and draws them from six sprite sheets. layoutButtons creates every control object
 * afresh and is run by the constructor, initFromHost and setZoomLevel; positionSlot, setSlot and
 * placeSlider can then move single controls until the next relayout drops those moves. A caller
 * polls with computeFlags or computeMaskFlags to get a bit set of held or released controls, then
 * paints with draw or drawSimple. The flags field gates both the polling and the painting, while
 * the returned bits use a separate MASK_ numbering. resetAll and resetSome call update on the
 * controls, and recycleBitmaps releases the sheets.
 */
package app.engine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import ads.AdControls;
import app.resources.DrawableIds;

/**
 * Touch overlay, drawn on a Canvas. The flags field, tested with hasFlag, chooses which controls
 * are shown and polled: 1 stick, 2/4/8 left/mid/right, 16 slider, 32 screenPanel, 64 confirm, 256
 * quit, 512 back, 1024 help, 2048/4096 previous/next, 8192 edit, 16384 auto game, 32768 done,
 * 65536/131072 guide/pause, 262144 sound. computeFlags returns a different bit set, and
 * setElementState takes that second set.
 */
public class HudOverlay
{
    /**
     * Radius in inches at zoom 1 of the small buttons, confirmButton to doneButton and
     * soundButton; layoutButtons and positionSlot multiply it by zoom and by scaleX to get pixels.
     */
    private static final float SLOT_FACTOR = 0.12F;
    /**
     * Radius in inches at zoom 1 of leftSlot, midSlot and rightSlot, so these come out a quarter
     * larger than the buttons sized by SLOT_FACTOR.
     */
    private static final float SIZE_FACTOR = 0.15F;
    /**
     * Gap in inches between a control's edge and the left or right screen edge; at 160 dpi it is
     * 6.4 px.
     */
    private static final float MARGIN_HORIZONTAL = 0.04F;
    /**
     * Vertical gap in inches used only by positionSlot; layoutButtons writes its vertical margins
     * as literals instead.
     */
    private static final float MARGIN_VERTICAL = 0.08F;
    /**
     * Turns a radius into a diameter: positionSlot steps by 2*radius plus 0.06 in, and the stick
     * knob is drawn 2*KNOB_RADIUS wide.
     */
    private static final float OFFSET_TWO_STEP = 2.0F;
    /**
     * Height in inches at zoom 1 of the slider bar, which is drawn centred on slider.y +
     * slider.extent.
     */
    private static final float BAR_LENGTH = 0.2F;
    /**
     * Radius in inches at zoom 1 of the stick knob; at 160 dpi the knob is drawn 16 px square.
     */
    private static final float KNOB_RADIUS = 0.05F;
    /**
     * Opaque alpha, used for pressed sprites and for every small button whatever alpha holds.
     */
    private static final int ALPHA_FULL = 255;
    /**
     * Half alpha, used for the idle pause label, the unlit guide label and the sound sprite when
     * autoHide is clear.
     */
    private static final int ALPHA_HALF = 128;
    /**
     * The MASK_ values are the bits computeFlags and computeMaskFlags return and setElementState
     * accepts; they differ from the hasFlag bits that gate the same controls.
     */
    private static final int MASK_GUIDE_BUTTON = 0x800000;
    private static final int MASK_SOUND_BUTTON = 0x2000000;
    /**
     * Result bit for leftSlot; hasFlag and positionSlot use 2 for the same slot, so the two
     * numberings must not be mixed.
     */
    private static final int FLAG_LEFT = 0x1;
    private static final int MASK_CONFIRM_BUTTON = 0x2000;
    private static final int FLAG_MID = 0x2;
    private static final int FLAG_RIGHT = 0x4;
    /**
     * Side in pixels of the stick base cell in the HUD sheet; also used as the knob's source y and
     * as the 128 px row offset of the second row pair in the edit sheet.
     */
    private static final int TEXTURE_WIDTH = 128;
    /**
     * Side in pixels of the stick knob's source cell in the HUD sheet.
     */
    private static final int KNOB_CELL_SIZE = 13;
    private static final int MASK_PAUSE_BUTTON = 0x1000000;
    private static final int MASK_QUIT_BUTTON = 0x8000;
    private static final int MASK_EDIT_BUTTON = 0x100000;
    private static final int MASK_SLIDER = 0x1000;
    private static final int MASK_BACK_BUTTON = 0x10000;
    /**
     * Returned alone by computeFlags while screenPanel is active and no other control set a bit.
     */
    private static final int MASK_SCREEN_HELD = 0x40000000;
    private static final int MASK_PREVIOUS_BUTTON = 0x40000;
    private static final int MASK_AUTO_GAME_BUTTON = 0x200000;
    private static final int MASK_DONE_BUTTON = 0x400000;
    private static final int MASK_NEXT_BUTTON = 0x80000;
    private static final int MASK_HELP_BUTTON = 0x20000;
    /**
     * Width and height in pixels of each slider cell in the troop sheet: the base at x 0, the bar
     * at x 128.
     */
    private static final int SLIDER_CELL_SIZE = 128;
    /**
     * Passed unchanged to every control constructor in layoutButtons and layoutStatusPanels.
     */
    public int delay;
    /**
     * Shared by every control; the poll methods test input.x and input.y against each control's
     * contains.
     */
    public InputHandler input;
    /**
     * Supplies dpi, screen size, the Context for loading sprites and vibrate; it is also passed to
     * AdControls.getBannerHeight.
     */
    public GameView host;
    /**
     * Rebuilt by each layoutButtons like all controls below; its getDirection value 0..7 picks
     * both the returned bits and the drawn overlay.
     */
    public TowerIcon stick;

    public ButtonSlot soundButton;

    public ButtonSlot doneButton;
    public ButtonSlot autoGameButton;
    public ButtonSlot editButton;
    public ButtonSlot nextButton;
    public ButtonSlot previousButton;
    public ButtonSlot helpButton;
    public ButtonSlot backButton;
    public ButtonSlot quitButton;
    public ButtonSlot confirmButton;
    /**
     * Its extent drives getSliderValue and the vertical position of the drawn bar.
     */
    public UnitSlot slider;
    public ButtonSlot leftSlot;
    public ButtonSlot midSlot;
    public ButtonSlot rightSlot;
    /**
     * guideButton and pauseButton are rebuilt by layoutStatusPanels, which layoutButtons calls and
     * setSpacing calls on its own.
     */
    public StatusPanel guideButton;
    public StatusPanel pauseButton;
    /**
     * Full-screen rectangle used to notice touches and taps outside every other control.
     */
    public StatusPanel screenPanel;
    /**
     * Chooses the lit guide label in both draw methods, and in drawSimple also hides the stick
     * group and the small slots.
     */
    public boolean highlighted;
    public int screenWidth;
    public int screenHeight;
    /**
     * Pixels per inch from the host; every size in inches is multiplied by these. Radii use scaleX
     * on both axes so circles stay round.
     */
    public float scaleX;
    public float scaleY;
    /**
     * Top margin of pauseButton in inches, 0.2 unless setSpacing changes it.
     */
    public float spacing;
    /**
     * Multiplier on every control size, kept between 1.0 and 2.8 by setZoomLevel.
     */
    public float zoom;
    /**
     * Alpha of the idle stick, slider and left/mid/right sprites; pressed slots are drawn at
     * ALPHA_FULL instead.
     */
    public int alpha;
    public int flags;
    /**
     * Stored by setMode and returned by getMode; no other method here reads it.
     */
    public int mode;
    /**
     * Pixel shift applied only when controls are laid out; its sign depends on the control, see
     * layoutButtons and layoutStatusPanels.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Stick base, knob and the eight direction overlays.
     */
    public Bitmap hudIconsBitmap;
    /**
     * left/mid/right sprites in 64 px cells, idle row at y 0 and pressed row at y 64.
     */
    public Bitmap buttonsBitmap;
    /**
     * Small button sprites: the first row pair holds confirm, quit, back and help, the second pair
     * previous, next, edit, auto game and done.
     */
    public Bitmap editIconsBitmap;
    /**
     * Guide and pause labels in 62x28 cells, a second row 28 px down for the lit or pressed state.
     */
    public Bitmap labelsBitmap;
    /**
     * Slider base and bar cells.
     */
    public Bitmap troopIconsBitmap;
    /**
     * The sound button's two 64 px cells, chosen by autoHide.
     */
    public Bitmap cursorIconsBitmap;
    /**
     * Set by a screenPanel hit in computeFlags so that a later screenPanel release is reported
     * once as a tap.
     */
    public boolean tapPending;
    /**
     * Off by default, so no control calls host.vibrate until a caller sets it.
     */
    public boolean vibrateEnabled = false;
    /**
     * Chooses the sound button's cell and alpha in draw; the constructor sets it true.
     */
    public boolean autoHide;

    /**
     * Each sheet is recycled only if present and not yet recycled, then nulled, so a second call
     * does nothing.
     */
    public void recycleBitmaps()
    {
        if (hudIconsBitmap != null && !hudIconsBitmap.isRecycled())
        {
            hudIconsBitmap.recycle();
            hudIconsBitmap = null;
        }

        if (buttonsBitmap != null && !buttonsBitmap.isRecycled())
        {
            buttonsBitmap.recycle();
            buttonsBitmap = null;
        }

        if (editIconsBitmap != null && !editIconsBitmap.isRecycled())
        {
            editIconsBitmap.recycle();
            editIconsBitmap = null;
        }

        if (labelsBitmap != null && !labelsBitmap.isRecycled())
        {
            labelsBitmap.recycle();
            labelsBitmap = null;
        }

        if (troopIconsBitmap != null && !troopIconsBitmap.isRecycled())
        {
            troopIconsBitmap.recycle();
            troopIconsBitmap = null;
        }

        if (cursorIconsBitmap != null && !cursorIconsBitmap.isRecycled())
        {
            cursorIconsBitmap.recycle();
            cursorIconsBitmap = null;
        }
    }

    /**
     * layoutButtons reads input, delay, zoom and the offsets, so all of them are assigned
     * before initFromHost runs last.
     */
    public HudOverlay(InputHandler handler, GameView view, int delay)
    {
        input = handler;
        host = view;
        highlighted = false;
        autoHide = true;
        // zoom and spacing get their defaults before initFromHost lays out controls with them.
        zoom = 1.0F;
        spacing = 0.2F;
        this.delay = delay;
        // The six sheets are decoded only here; relayouts reuse them.
        Resources res = view.context.getResources();
        hudIconsBitmap = BitmapFactory.decodeResource(res, DrawableIds.hudIcons);
        buttonsBitmap = BitmapFactory.decodeResource(res, DrawableIds.buttons);
        editIconsBitmap = BitmapFactory.decodeResource(res, DrawableIds.editIcons);
        labelsBitmap = BitmapFactory.decodeResource(res, DrawableIds.labels);
        troopIconsBitmap = BitmapFactory.decodeResource(res, DrawableIds.troopIcons);
        cursorIconsBitmap = BitmapFactory.decodeResource(res, DrawableIds.cursorIcons);
        // Idle sprites start opaque until setAlpha lowers them.
        alpha = ALPHA_FULL;
        flags = 0;
        mode = 0;
        tapPending = false;
        offsetX = 0.0F;
        offsetY = 0.0F;
        highlighted = false;
        initFromHost();
    }

    /**
     * Copies dpi and screen size from host, truncating the size to whole pixels, then rebuilds
     * every control. Calling it again after the host changes size relays out from scratch and
     * drops any positionSlot or placeSlider moves.
     */
    public void initFromHost()
    {
        scaleX = host.xdpi;
        scaleY = host.ydpi;
        screenWidth = (int) host.screenWidth;
        screenHeight = (int) host.screenHeight;
        layoutButtons();
    }

    /**
     * Read only when drawing, and only for idle sprites of the stick, slider and three slots.
     */
    public void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
    }

    /**
     * level is clamped to 0..9, so zoom runs from 1.0 to 2.8 in steps of 0.2: level 3 gives 1.6,
     * and level 12 is treated as 9 and gives 2.8. The relayout that follows rebuilds every
     * control.
     */
    public void setZoomLevel(int level)
    {
        if (level < 0)
        {
            level = 0;
        }
        else if (level > 9)
        {
            level = 9;
        }

        zoom = level * 0.2F + 1.0F;
        layoutButtons();
    }

    /**
     * Read only by draw, for the sound sprite.
     */
    public void setAutoHide(boolean autoHide)
    {
        this.autoHide = autoHide;
    }

    /**
     * Only modes 0, 1 and 2 do more than store the value. Element 512 reaches stick, so the
     * mode number becomes its state. The three buttons are always set to 1.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        switch (mode)
        {
            case 1:
                setElementState(512, 1);
                setElementState(FLAG_LEFT, 1);
                setElementState(FLAG_MID, 1);
                setElementState(FLAG_RIGHT, 1);

                break;
            case 2:
                setElementState(512, 2);
                setElementState(FLAG_LEFT, 1);
                setElementState(FLAG_MID, 1);
                setElementState(FLAG_RIGHT, 1);
                break;
            case 0:
                setElementState(512, 0);
                setElementState(FLAG_LEFT, 1);
                setElementState(FLAG_MID, 1);
                setElementState(FLAG_RIGHT, 1);
                break;
        }

    }

    public int getFlags()
    {
        return flags;
    }

    /**
     * Replaces the whole enable set; addFlags and clearFlags change single bits. No relayout is
     * needed because flags only gate polling and drawing.
     */
    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    /**
     * spacing is pauseButton's top margin in inches. Both panels are recreated and lose their
     * pointer state.
     */
    public void setSpacing(float spacing)
    {
        this.spacing = spacing;
        layoutStatusPanels();
    }

    public int getMode()
    {
        return mode;
    }


    /**
     * Reads screenPanel's own offsetX field, not this overlay's offsetX.
     */
    public float getTouchX()
    {
        return screenPanel.offsetX;
    }

    /**
     * Likewise reads screenPanel's offsetY field.
     */
    public float getTouchY()
    {
        return screenPanel.offsetY;
    }

    /**
     * element uses the bit values computeFlags returns, not the hasFlag values. Here 1/2/4 are
     * left/mid/right, while hasFlag and positionSlot use 2/4/8 for them. Any of 256..2048 selects
     * stick, and unknown values are ignored.
     */
    public void setElementState(int element, int state)
    {
        switch (element)
        {
            case FLAG_LEFT:
                leftSlot.setMode(state);
                break;
            case FLAG_MID:
                midSlot.setMode(state);
                break;
            case FLAG_RIGHT:
                rightSlot.setMode(state);
                break;
            case 256:
            case 512:
            case 1024:
            case 2048:
                stick.setMode(state);
                break;
            case MASK_SLIDER:
                slider.setMode(state);
                break;
            case MASK_CONFIRM_BUTTON:
                confirmButton.setMode(state);
                break;
            case MASK_QUIT_BUTTON:
                quitButton.setMode(state);
                break;
            case MASK_BACK_BUTTON:
                backButton.setMode(state);
                break;
            case MASK_HELP_BUTTON:
                helpButton.setMode(state);
                break;
            case MASK_PREVIOUS_BUTTON:
                previousButton.setMode(state);
                break;
            case MASK_NEXT_BUTTON:
                nextButton.setMode(state);
                break;
            case MASK_EDIT_BUTTON:
                editButton.setMode(state);
                break;
            case MASK_AUTO_GAME_BUTTON:
                autoGameButton.setMode(state);
                break;
            case MASK_DONE_BUTTON:
                doneButton.setMode(state);
                break;
            case MASK_GUIDE_BUTTON:
                guideButton.setMode(state);
                break;
            case MASK_PAUSE_BUTTON:
                pauseButton.setMode(state);
                break;
            case MASK_SOUND_BUTTON:
                soundButton.setMode(state);
                break;
        }

    }

    /**
     * Stored only. It takes effect at the next layoutButtons, layoutStatusPanels or placeSlider, or
     * a positionSlot call with adjusted set.
     */
    public void setOffset(float offsetX, float offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * True if any bit of flag is set, so a multi-bit argument such as 31 tests for any of those
     * controls.
     */
    public boolean hasFlag(int flag)
    {
        return (flag & flags) != 0;
    }

    public void addFlags(int flags)
    {
        this.flags |= flags;
    }

    public void clearFlags(int flags)
    {
        this.flags &= ~flags;
    }

    /**
     * Drops a tap recorded by a screenPanel hit, so the next screenPanel release is not reported
     * as one.
     */
    public void resetPending()
    {
        tapPending = false;
    }

    /**
     * Linear map of slider.extent from [-radius, radius] onto [low, high]. Low 0, high 100
     * and extent 0 give 50.
     */
    public int getSliderValue(int low, int high)
    {
        // Worked: radius 40, extent 20, low 0 and high 10 give 10*60/80 = 7.5, which the cast
        // truncates to 7; extent -40 gives low and extent 40 gives high.
        return (int) (low + (high - low) * (slider.extent + slider.radius) / (slider.radius * 2.0F));
    }

    /**
     * Returns stick.getAngle(); the direction in eighths is what getStickDirection returns.
     */
    public int getStickAngle()
    {
        return stick.getAngle();
    }

    /**
     * Gives 0..7; draw lights the right half for 0, the lower half for 2, the left half for 4 and
     * the upper half for 6, with odd values the quadrant between.
     */
    public int getStickDirection()
    {
        return stick.getDirection();
    }


    /**
     * Polls every enabled control against input and returns the bits of the controls that are
     * down. Status panels and the stick group come first. The small slots are read only if
     * those set no bit. screenPanel spans the whole screen and is consulted only when nothing else
     * reported. Each hit on an enabled control calls vibrate(30) if vibrateEnabled is set.
     */
    public int computeFlags()
    {
        // Sampled before any state below is read. A screenPanel hit counts only while flag 32 is
        // set.
        boolean screenHit = hasFlag(32) && screenPanel.contains(input.x, input.y);
        // Bits accumulate here; any bit set by the status panels or the stick group stops the
        // small slots below from being read.
        int mask = 0;

        // Vibration follows contains on every call while the pointer is inside, but the returned
        // bit follows isActive, so the two need not agree.
        if (hasFlag(65536))
        {
            if (guideButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }

            }
            if (guideButton.isActive())
            {
                mask |= MASK_GUIDE_BUTTON;
            }

        }
        // Same pattern as the guide panel, with its own flag and bit.
        if (hasFlag(131072))
        {
            if (pauseButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }

            }
            if (pauseButton.isActive())
            {
                mask |= MASK_PAUSE_BUTTON;
            }

        }
        // 31 covers bits 1 to 16, so if any one of the stick, the three slots or the slider is
        // enabled, all five are polled and can report, whatever their own bits say.
        if (hasFlag(31))
        {
            // Vibration for the group is requested at most once per call even if several of its
            // controls are hit.
            boolean hit = stick.contains(input.x, input.y) || leftSlot.contains(input.x, input.y) || midSlot.contains(input.x, input.y) || rightSlot.contains(input.x, input.y);


            // slider counts only while stick is not active, and the else branch below
            // reports it only then too.
            if (!stick.isActive() && slider.contains(input.x, input.y))
            {
                hit = true;
            }

            if (vibrateEnabled && hit)
            {
                host.vibrate(30L);
            }

            if (stick.isActive())
            {
                // Each of the eight positions maps to one or two of the bits 0x100-0x800
                switch (stick.getDirection())
                {
                    case 7:
                        mask |= 0x900;
                        break;
                    case 6:
                        mask |= 0x100;
                        break;
                    case 5:
                        mask |= 0x500;
                        break;
                    case 4:
                        mask |= 0x400;
                        break;
                    case 3:
                        mask |= 0x600;
                        break;
                    case 2:
                        mask |= 0x200;
                        break;
                    case 1:
                        mask |= 0xa00;
                        break;
                    case 0:
                        mask |= 0x800;
                        break;
                }

            }
            else if (slider.isActive())
            {
                // Because of the else, stick bits and MASK_SLIDER never come back together from
                // one call.
                mask = mask | MASK_SLIDER;
            }

            // Slot bits add to the stick bits: direction 1 with midSlot held gives 0xa00 | 0x2 =
            // 0xa02.
            if (leftSlot.isActive())
            {
                mask |= FLAG_LEFT;
            }

            if (midSlot.isActive())
            {
                mask |= FLAG_MID;
            }

            if (rightSlot.isActive())
            {
                mask |= FLAG_RIGHT;
            }

        }

        if (mask == 0)
        {
            // This decides only whether to vibrate; the result bits come from isReleased below.
            if (hasFlag(64) && confirmButton.contains(input.x, input.y) || hasFlag(256) && quitButton.contains(input.x, input.y) || hasFlag(512) && backButton.contains(input.x, input.y) || hasFlag(1024) && helpButton.contains(input.x, input.y) || hasFlag(2048) && previousButton.contains(input.x, input.y) || hasFlag(4096) && nextButton.contains(input.x, input.y) || hasFlag(8192) && editButton.contains(input.x, input.y) || hasFlag(16384) && autoGameButton.contains(input.x, input.y) || hasFlag(32768) && doneButton.contains(input.x, input.y) || hasFlag(262144) && soundButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }
            }

            // While screenPanel is active, the small slots report nothing even when pressed. A hidden
            // slot still takes its release, so none is left over for when it is shown.
            if (!screenPanel.isActive())
            {
                // Each isReleased call runs before its hasFlag test, so every button is read on
                // each pass; several releases in one pass return several MASK_ bits together.
                if (confirmButton.isReleased() && hasFlag(64))
                {
                    mask |= MASK_CONFIRM_BUTTON;
                }

                if (quitButton.isReleased() && hasFlag(256))
                {
                    mask |= MASK_QUIT_BUTTON;
                }

                if (backButton.isReleased() && hasFlag(512))
                {
                    mask |= MASK_BACK_BUTTON;
                }

                if (helpButton.isReleased() && hasFlag(1024))
                {
                    mask |= MASK_HELP_BUTTON;
                }

                if (previousButton.isReleased() && hasFlag(2048))
                {
                    mask |= MASK_PREVIOUS_BUTTON;
                }

                if (nextButton.isReleased() && hasFlag(4096))
                {
                    mask |= MASK_NEXT_BUTTON;
                }

                if (editButton.isReleased() && hasFlag(8192))
                {
                    mask |= MASK_EDIT_BUTTON;
                }

                if (autoGameButton.isReleased() && hasFlag(16384))
                {
                    mask |= MASK_AUTO_GAME_BUTTON;
                }

                if (doneButton.isReleased() && hasFlag(32768))
                {
                    mask |= MASK_DONE_BUTTON;
                }

                if (soundButton.isReleased() && hasFlag(262144))
                {
                    mask |= MASK_SOUND_BUTTON;
                }

            }

        }

        // Still 0 here only when no status panel, stick-group control or small slot reported.
        if (mask == 0)
        {
            if (screenHit)
            {
                // Set on a screenPanel hit and kept across calls until the branch below or
                // resetPending clears it.
                tapPending = true;
            }

            if (screenPanel.isActive())
            {
                // Returning here skips the isReleased read below, so a screenPanel release is
                // looked at only once the panel is no longer active.
                return MASK_SCREEN_HELD;
            }

            // Fires once per hit. Clearing tapPending makes later calls return 0 here until a
            // new screenPanel hit sets it again. The value is bit 31 alone, so the returned int is
            // negative.
            if (screenPanel.isReleased() && tapPending)
            {
                tapPending = false;
                return Integer.MIN_VALUE;
            }

        }
        else
        {
            // A release a control reported is not also a tap on screenPanel.
            screenPanel.isReleased();
        }

        // Either the bits set by the controls above, or 0 when nothing reported and no screenPanel
        // tap fired.
        return mask;
    }

    /**
     * Cut-down computeFlags with the same status-panel and stick handling. Of the small slots
     * only backButton is read. screenPanel neither sets tapPending nor returns a bit.
     */
    public int computeMaskFlags()
    {
        // The status panels and the stick group are polled exactly as in computeFlags, so their
        // bit values match.
        int mask = 0;
        if (hasFlag(65536))
        {
            if (guideButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }

            }

            if (guideButton.isActive())
            {
                mask |= MASK_GUIDE_BUTTON;
            }

        }

        if (hasFlag(131072))
        {
            if (pauseButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }

            }

            if (pauseButton.isActive())
            {
                mask |= MASK_PAUSE_BUTTON;
            }

        }

        // As in computeFlags, enabling any bit of 31 polls the whole group.
        if (hasFlag(31))
        {
            boolean hit = stick.contains(input.x, input.y) || leftSlot.contains(input.x, input.y) || midSlot.contains(input.x, input.y) || rightSlot.contains(input.x, input.y);
            if (!stick.isActive() && slider.contains(input.x, input.y))
            {
                hit = true;
            }

            if (vibrateEnabled && hit)
            {
                host.vibrate(30L);
            }

            if (stick.isActive())
            {
                switch (stick.getDirection())
                {
                    case 7:
                        mask |= 0x900;
                        break;
                    case 6:
                        mask |= 0x100;
                        break;
                    case 5:
                        mask |= 0x500;
                        break;
                    case 4:
                        mask |= 0x400;
                        break;
                    case 3:
                        mask |= 0x600;
                        break;
                    case 2:
                        mask |= 0x200;
                        break;
                    case 1:
                        mask |= 0xa00;
                        break;
                    case 0:
                        mask |= 0x800;
                        break;
                }

            }
            else if (slider.isActive())
            {
                mask = mask | MASK_SLIDER;
            }

            if (leftSlot.isActive())
            {
                mask |= FLAG_LEFT;
            }

            if (midSlot.isActive())
            {
                mask |= FLAG_MID;
            }

            if (rightSlot.isActive())
            {
                mask |= FLAG_RIGHT;
            }

        }

        if (mask == 0)
        {
            // Only backButton is checked for vibration here, and only while flag 512 is set.
            if (hasFlag(512) && backButton.contains(input.x, input.y))
            {
                if (vibrateEnabled)
                {
                    host.vibrate(30L);
                }
            }

            // backButton's release is read whenever screenPanel is not active and returns without
            // a flag 512 test; screenPanel.isReleased is never called in this method.
            if (!screenPanel.isActive() && backButton.isReleased())
            {
                // mask is 0 here, so this returns MASK_BACK_BUTTON alone.
                return MASK_BACK_BUTTON | mask;
            }
        }

        return mask;
    }

    /**
     * Calls update on each of the eighteen controls; resetSome covers a subset.
     */
    public void resetAll()
    {
        leftSlot.update();
        midSlot.update();
        rightSlot.update();
        slider.update();
        stick.update();
        confirmButton.update();
        quitButton.update();
        backButton.update();
        helpButton.update();
        previousButton.update();
        nextButton.update();
        editButton.update();
        autoGameButton.update();
        doneButton.update();
        guideButton.update();
        pauseButton.update();
        soundButton.update();
        screenPanel.update();
    }

    /**
     * Updates the controls computeMaskFlags reads, except screenPanel.
     */
    public void resetSome()
    {
        leftSlot.update();
        midSlot.update();
        rightSlot.update();
        slider.update();
        stick.update();
        guideButton.update();
        pauseButton.update();
        backButton.update();
    }

    /**
     * Builds new control objects on every call. Any reference to an old control stops tracking the
     * overlay, and positions from positionSlot or placeSlider are lost. Sizes are inches times dpi:
     * at zoom 1 and 160 dpi a small slot has radius 0.12*160 = 19.2 px. stick adds offsetX,
     * and slider and left/mid/right subtract it. The small buttons ignore both offsets.
     */
    public void layoutButtons()
    {
        // stick's centre sits 0.34 in from the left at zoom 1, with a bottom margin of 0.1 in plus
        // its 0.3 in radius; at 160 dpi that is x 54.4 + offsetX and radius 48 px. All three size
        // arguments are scaleX pixels.
        stick = new TowerIcon(input, 1, (MARGIN_HORIZONTAL + 0.3F * zoom) * scaleX + offsetX, screenHeight - (0.099999994F + 0.3F * zoom) * scaleY - offsetY, 0.3F * zoom * scaleX, 0.35F * zoom * scaleX, 0.1F * zoom * scaleX, delay);
        // leftSlot sits one diameter plus 0.06 in left of midSlot: at zoom 1 its centre is 0.1 +
        // 0.45 = 0.55 in from the right edge against midSlot's 0.19 in, a gap of 0.36 = 2*0.15 +
        // 0.06.
        leftSlot = new ButtonSlot(input, 1, screenWidth - (0.099999994F + 3.0F * (zoom * SIZE_FACTOR)) * scaleX - offsetX, screenHeight - (0.12F + SIZE_FACTOR * zoom) * scaleY - offsetY, SIZE_FACTOR * zoom * scaleX, delay);
        midSlot = new ButtonSlot(input, 1, screenWidth - (MARGIN_HORIZONTAL + SIZE_FACTOR * zoom) * scaleX - offsetX, screenHeight - (0.12F + SIZE_FACTOR * zoom) * scaleY - offsetY, SIZE_FACTOR * zoom * scaleX, delay);
        // rightSlot shares midSlot's x and sits 0.36 in higher: 0.18 + 0.45 = 0.63 in from the
        // bottom against 0.27 in.
        rightSlot = new ButtonSlot(input, 1, screenWidth - (MARGIN_HORIZONTAL + SIZE_FACTOR * zoom) * scaleX - offsetX, screenHeight - (0.17999999F + 3.0F * (zoom * SIZE_FACTOR)) * scaleY - offsetY, SIZE_FACTOR * zoom * scaleX, delay);
        // At zoom 1 slider's centre is 0.34 + 0.66 = 1.0 in from the right edge, so 640 px on an
        // 800 px screen at 160 dpi, minus offsetX.
        slider = new UnitSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + 0.3F * zoom) * scaleX - (2.0F * (zoom * 0.3F) + 0.06F) * 1.0F * scaleX - offsetX, screenHeight - (0.099999994F + 0.3F * zoom) * scaleY - offsetY, 0.3F * zoom * scaleX, delay);
        // The small buttons ignore offsets; at zoom 1 and 160 dpi confirmButton's centre is 25.6
        // px from the right and 32 px from the bottom, with radius 19.2 px.
        confirmButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.12F + SLOT_FACTOR * zoom) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        quitButton = new ButtonSlot(input, 0, (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.12F + SLOT_FACTOR * zoom) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        backButton = new ButtonSlot(input, 0, (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.12F + SLOT_FACTOR * zoom) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        helpButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.12F + SLOT_FACTOR * zoom) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        previousButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.17999999F + 3.0F * (zoom * SLOT_FACTOR)) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        nextButton = new ButtonSlot(input, 0, (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.17999999F + 3.0F * (zoom * SLOT_FACTOR)) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        editButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.17999999F + 3.0F * (zoom * SLOT_FACTOR)) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        autoGameButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.17999999F + 3.0F * (zoom * SLOT_FACTOR)) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        doneButton = new ButtonSlot(input, 0, screenWidth - (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.17999999F + 3.0F * (zoom * SLOT_FACTOR)) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        // The status panels are rebuilt here, so they pick up the same zoom and offsets as the
        // other controls.
        layoutStatusPanels();
        // soundButton is created after the status panels and shares the bottom-left spot of
        // quitButton and backButton.
        soundButton = new ButtonSlot(input, 0, (MARGIN_HORIZONTAL + SLOT_FACTOR * zoom) * scaleX, screenHeight - (0.12F + SLOT_FACTOR * zoom) * scaleY, SLOT_FACTOR * zoom * scaleX, delay);
        // screenPanel spans the whole screen, which is why computeFlags consults it last.
        screenPanel = new StatusPanel(input, 0, 0.0F, 0.0F, screenWidth, screenHeight, delay);
    }

    /**
     * Both panels are rectangles whose left edge is 0.06 in plus their 0.3*zoom in width from the
     * right edge. Unlike the round controls they add offsetY, moving down, while still subtracting
     * offsetX. guideButton starts one panel height plus 0.1 in below pauseButton's top: at zoom 1,
     * spacing 0.2 and 160 dpi, pause spans y 32 to 56 and guide starts at 72. Heights use scaleX,
     * the y positions scaleY.
     */
    public void layoutStatusPanels()
    {
        pauseButton = new StatusPanel(input, 1, screenWidth - (0.06F + 0.3F * zoom) * scaleX - offsetX, scaleY * spacing + offsetY, 0.3F * zoom * scaleX, 0.15F * zoom * scaleX, delay);
        guideButton = new StatusPanel(input, 1, screenWidth - (0.06F + 0.3F * zoom) * scaleX - offsetX, (spacing + 0.1F + 0.15F * zoom) * scaleY + offsetY, 0.3F * zoom * scaleX, 0.15F * zoom * scaleX, delay);
    }

    /**
     * With flip false, slider moves left by (0.14 + 0.6*zoom) in from the corner. With flip true
     * it moves up by (0.2 + 0.6*zoom) in instead. The next layoutButtons replaces slider and
     * drops this.
     */
    public void placeSlider(boolean flip)
    {
        // Margins here are 0.02 and 0.08 in, not layoutButtons' values. Worked at zoom 1, 160 dpi
        // and width 800: flip false gives x = 800 - 51.2 - 118.4 = 630.4 minus offsetX; flip true
        // gives x 748.8 and y = height - 60.8 - 128.
        slider.x = screenWidth - (0.02F + 0.3F * zoom) * scaleX - (flip ? 0 : 1) * (0.14F + 2.0F * (zoom * 0.3F)) * scaleX - offsetX;
        slider.y = screenHeight - (0.08F + 0.3F * zoom) * scaleY - (flip ? 1 : 0) * (0.19999999F + 2.0F * (zoom * 0.3F)) * scaleY - offsetY;
    }

    /**
     * Places a slot while ignoring offsetX and offsetY; see positionSlot.
     */
    public void setSlot(int slot, int col, int row, int step)
    {
        positionSlot(slot, col, row, step, false);
    }

    /**
     * slot takes hasFlag values: 2/4/8 for left/mid/right, 64 for confirmButton, 256..32768 for
     * quitButton to doneButton and 262144 for soundButton. Other values are ignored. col picks the
     * corner: 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right. Any other col puts the centre at 0,0.
     * row steps inward horizontally and step vertically, each by one diameter plus 0.06 in.
     */
    public void positionSlot(int slot, int col, int row, int step, boolean adjusted)
    {
        // With adjusted set, baseX and baseY push the slot further inward from its corner;
        // otherwise the offsets play no part.
        float baseX = 0.0F;
        float baseY = 0.0F;
        if (adjusted)
        {
            baseX = offsetX;
            baseY = offsetY;
        }

        float scale;
        ButtonSlot button;
        switch (slot)
        {
            case 2:
                button = leftSlot;
                break;
            case 4:
                button = midSlot;
                break;
            case 8:
                button = rightSlot;
                break;
            case 64:
                button = confirmButton;
                break;
            case 256:
                button = quitButton;
                break;
            case 512:
                button = backButton;
                break;
            case 1024:
                button = helpButton;
                break;
            case 2048:
                button = previousButton;
                break;
            case 4096:
                button = nextButton;
                break;
            case 8192:
                button = editButton;
                break;
            case 16384:
                button = autoGameButton;
                break;
            case 32768:
                button = doneButton;
                break;
            case 262144:
                button = soundButton;
                break;
            default:
                button = null;
        }

        if (button != null)
        {
            float px;
            float py;
            // left/mid/right use the larger SIZE_FACTOR radius, every other slot SLOT_FACTOR.
            if (slot != 2 && slot != 4 && slot != 8)
            {
                scale = SLOT_FACTOR * zoom;
            }
            else
            {
                scale = SIZE_FACTOR * zoom;
            }

            // col selects the screen corner the slot is anchored to
            switch (col)
            {
                case 0:
                    px = (scale + MARGIN_HORIZONTAL) * scaleX + row * (OFFSET_TWO_STEP * scale + 0.06F) * scaleX + baseX;
                    py = (scale + MARGIN_VERTICAL) * scaleY + step * (OFFSET_TWO_STEP * scale + 0.06F) * scaleY + baseY;
                    break;
                case 1:
                    px = (scale + MARGIN_HORIZONTAL) * scaleX + row * (OFFSET_TWO_STEP * scale + 0.06F) * scaleX + baseX;
                    py = screenHeight - (scale + MARGIN_VERTICAL) * scaleY - step * (OFFSET_TWO_STEP * scale + 0.06F) * scaleY - baseY;
                    break;
                case 2:
                    px = screenWidth - (scale + MARGIN_HORIZONTAL) * scaleX - row * (OFFSET_TWO_STEP * scale + 0.06F) * scaleX - baseX;
                    py = (scale + MARGIN_VERTICAL) * scaleY + step * (OFFSET_TWO_STEP * scale + 0.06F) * scaleY + baseY;
                    break;
                case 3:
                    // Worked: confirmButton (64), row 1, step 0, zoom 1, 160 dpi and width 800
                    // give px = 800 - 25.6 - 0.3*160 = 726.4 and py = height - 32.
                    px = screenWidth - (scale + MARGIN_HORIZONTAL) * scaleX - row * (OFFSET_TWO_STEP * scale + 0.06F) * scaleX - baseX;
                    py = screenHeight - (scale + MARGIN_VERTICAL) * scaleY - step * (OFFSET_TWO_STEP * scale + 0.06F) * scaleY - baseY;
                    break;
                default:
                    px = 0.0F;
                    py = 0.0F;
            }

            // While a banner shows, every slot except left/mid/right moves up by the banner
            // height, in all four corners and after the corner offsets.
            if (AdControls.isBannerShown())
            {
                if (slot != 2 && slot != 4 && slot != 8)
                {
                    py -= AdControls.getBannerHeight(host);
                }
            }

            // Only the centre changes; the radius layoutButtons gave the slot stays.
            button.setPosition(px, py);
        }

    }

    /**
     * While highlighted, only the status panels and backButton are drawn. Idle sprites use alpha.
     * Pressed ones (activeIndex != -1) use the row 64 px lower in the sheet at full alpha.
     */
    public void drawSimple(Canvas canvas)
    {

        if (canvas == null)
        {
            return;
        }
        if (!highlighted)
        {
            if (hasFlag(2))
            {
                // Destination is the slot's bounding square. The radius is cast to int before
                // doubling, so a 19.2 px radius draws 38 px wide. Source cells are 64 px: left at
                // x 0, mid 64, right 128.
                Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (leftSlot.x - leftSlot.radius), (int) (leftSlot.y - leftSlot.radius), (int) leftSlot.radius * 2, (int) leftSlot.radius * 2, 0, leftSlot.activeIndex == -1 ? 0 : 64, 64, 64, leftSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
            }

            if (hasFlag(4))
            {
                Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (midSlot.x - midSlot.radius), (int) (midSlot.y - midSlot.radius), (int) midSlot.radius * 2, (int) midSlot.radius * 2, 64, midSlot.activeIndex == -1 ? 0 : 64, 64, 64, midSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
            }

            if (hasFlag(8))
            {
                Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (rightSlot.x - rightSlot.radius), (int) (rightSlot.y - rightSlot.radius), (int) rightSlot.radius * 2, (int) rightSlot.radius * 2, 128, rightSlot.activeIndex == -1 ? 0 : 64, 64, 64, rightSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
            }

            if (hasFlag(16))
            {
                // Slider base: the whole 128 px cell at x 0, scaled into the slot's square.
                Graphics.drawBitmapRectsAlpha(canvas, troopIconsBitmap, (int) (slider.x - slider.radius), (int) (slider.y - slider.radius), (int) slider.radius * 2, (int) slider.radius * 2, 0, 0, SLIDER_CELL_SIZE, SLIDER_CELL_SIZE, alpha);

                // Top of the bar in screen pixels: the centre plus slider.extent, minus half the
                // 0.2*zoom in bar length, clamped at the screen top.
                int height = (int) (slider.y + slider.extent - zoom * BAR_LENGTH / 2.0F * scaleY);
                if (height < 0)
                {
                    height = 0;
                }

                // h is the bar height in source pixels, the on-screen bar length scaled by 128
                // over the diameter; y is where the bar's top falls inside the slot, in source
                // pixels. Worked: radius 48, slider.y 500, extent 0, zoom 1 and 160 dpi give
                // height 484, h 42 and y 42, and the bar is drawn 31 px tall at y 484.
                int h = (int) (SLIDER_CELL_SIZE * (zoom * BAR_LENGTH * scaleY) / (slider.radius * 2.0F));
                int y = (int) (SLIDER_CELL_SIZE * (height - slider.y + slider.radius) / (slider.radius * 2.0F));
                // Clip the part that would start above the slot's top edge
                if (y < 0)
                {
                    // Worked: the same slider with extent -40 gives height 444 and y =
                    // 128*(-8)/96, cast to -10; height becomes 444 + 7.5, cast to 451, h becomes
                    // 32 and y 0.
                    height = (int) (height + (-y) * (slider.radius * 2.0F) / SLIDER_CELL_SIZE);
                    h += y;
                    y = 0;
                }

                Graphics.drawBitmapRectsAlpha(canvas, troopIconsBitmap, (int) (slider.x - slider.radius), height, (int) slider.radius * 2, (int) (h * (slider.radius * 2.0F) / SLIDER_CELL_SIZE), SLIDER_CELL_SIZE, y, SLIDER_CELL_SIZE, h, alpha);
            }

            if (hasFlag(1))
            {

                // Stick base: the 128 px cell at 0,0 of the HUD sheet, drawn at the idle alpha.
                Graphics.drawBitmapRectsAlpha(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius * 2, (int) stick.radius * 2, 0, 0, TEXTURE_WIDTH, TEXTURE_WIDTH, alpha);
                if (stick.activeIndex != -1)
                {

                    // Knob: the 13 px cell at source 256,128, centred on the stick's anchor point
                    // and drawn 2*0.05*zoom in square.
                    Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.anchorX - zoom * KNOB_RADIUS * scaleX), (int) (stick.anchorY - zoom * KNOB_RADIUS * scaleY), (int) (zoom * KNOB_RADIUS * OFFSET_TWO_STEP * scaleX), (int) (zoom * KNOB_RADIUS * OFFSET_TWO_STEP * scaleY), 256, TEXTURE_WIDTH, KNOB_CELL_SIZE, KNOB_CELL_SIZE);

                    // The overlay lights the part of the base that matches the direction: the
                    // right half for 0, lower half for 2, left half for 4, upper half for 6, and
                    // for odd values the quadrant between, such as lower-right for 1. These match
                    // the poll bits, e.g. 1 gives 0xa00 = 0x800 | 0x200.
                    switch (stick.getDirection())
                    {
                        case 0:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius * 2, 320, 0, 64, 128);
                            break;
                        case 1:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) stick.y, (int) stick.radius, (int) stick.radius, 192, 64, 64, 64);
                            break;
                        case 2:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) stick.y, (int) stick.radius * 2, (int) stick.radius, 128, 128, 128, 64);
                            break;
                        case 3:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) stick.y, (int) stick.radius, (int) stick.radius, 128, 64, 64, 64);
                            break;
                        case 4:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius * 2, 256, 0, 64, 128);
                            break;
                        case 5:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius, 128, 0, 64, 64);
                            break;
                        case 6:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius * 2, (int) stick.radius, 0, 128, 128, 64);
                            break;
                        case 7:

                            Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius, 192, 0, 64, 64);
                            break;
                    }

                }

            }

        }

        if (hasFlag(65536))
        {
            // The guide button takes its lit row (source y 28) and alpha 192 from highlighted, not
            // from its own pointer. Cells are 62x28.
            Graphics.drawBitmapRectsAlpha(canvas, labelsBitmap, (int) guideButton.x, (int) guideButton.y, (int) guideButton.width, (int) guideButton.height, 0, highlighted ? 28 : 0, 62, 28, highlighted ? 192 : ALPHA_HALF);
        }

        if (hasFlag(131072))
        {
            // The pause button's row and alpha follow its own pointer: half alpha when idle, full
            // when pressed.
            Graphics.drawBitmapRectsAlpha(canvas, labelsBitmap, (int) pauseButton.x, (int) pauseButton.y, (int) pauseButton.width, (int) pauseButton.height, 62, pauseButton.activeIndex == -1 ? 0 : 28, 62, 28, pauseButton.activeIndex == -1 ? ALPHA_HALF : ALPHA_FULL);
        }

        // backButton is the only small button drawn here, from the edit sheet at x 192 and full
        // alpha.
        if (hasFlag(512))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (backButton.x - backButton.radius), (int) (backButton.y - backButton.radius), (int) backButton.radius * 2, (int) backButton.radius * 2, 192, backButton.activeIndex == -1 ? 0 : 64, 64, 64, ALPHA_FULL);
        }

    }

    /**
     * Draws every enabled control whatever highlighted is. In layoutButtons, quitButton, backButton
     * and soundButton share one position, previousButton, editButton, autoGameButton and doneButton
     * share another, and confirmButton and helpButton a third. So unless positionSlot separates them,
     * this order decides which sprite ends up on top.
     */
    public void draw(Canvas canvas)
    {

        if (canvas == null)
        {
            return;
        }
        // left/mid/right, slider and stick are drawn as in drawSimple, only without the
        // highlighted check.
        if (hasFlag(2))
        {
            Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (leftSlot.x - leftSlot.radius), (int) (leftSlot.y - leftSlot.radius), (int) leftSlot.radius * 2, (int) leftSlot.radius * 2, 0, leftSlot.activeIndex == -1 ? 0 : 64, 64, 64, leftSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
        }

        if (hasFlag(4))
        {
            Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (midSlot.x - midSlot.radius), (int) (midSlot.y - midSlot.radius), (int) midSlot.radius * 2, (int) midSlot.radius * 2, 64, midSlot.activeIndex == -1 ? 0 : 64, 64, 64, midSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
        }

        if (hasFlag(8))
        {
            Graphics.drawBitmapRectsAlpha(canvas, buttonsBitmap, (int) (rightSlot.x - rightSlot.radius), (int) (rightSlot.y - rightSlot.radius), (int) rightSlot.radius * 2, (int) rightSlot.radius * 2, 128, rightSlot.activeIndex == -1 ? 0 : 64, 64, 64, rightSlot.activeIndex == -1 ? alpha : ALPHA_FULL);
        }

        if (hasFlag(16))
        {
            Graphics.drawBitmapRectsAlpha(canvas, troopIconsBitmap, (int) (slider.x - slider.radius), (int) (slider.y - slider.radius), (int) slider.radius * 2, (int) slider.radius * 2, 0, 0, SLIDER_CELL_SIZE, SLIDER_CELL_SIZE, alpha);

            int height = (int) (slider.y + slider.extent - zoom * BAR_LENGTH / 2.0F * scaleY);
            if (height < 0)
            {
                height = 0;
            }

            int h = (int) (SLIDER_CELL_SIZE * (zoom * BAR_LENGTH * scaleY) / (slider.radius * 2.0F));
            int hy = (int) (SLIDER_CELL_SIZE * (height - slider.y + slider.radius) / (slider.radius * 2.0F));
            // Clip the part that would start above the slot's top edge
            if (hy < 0)
            {
                height = (int) (height + (-hy) * (slider.radius * 2.0F) / SLIDER_CELL_SIZE);
                h += hy;
                hy = 0;
            }

            // Unlike drawSimple, the bar is drawn with drawBitmapRects, which takes no alpha
            // argument.
            Graphics.drawBitmapRects(canvas, troopIconsBitmap, (int) (slider.x - slider.radius), height, (int) slider.radius * 2, (int) (h * (slider.radius * 2.0F) / SLIDER_CELL_SIZE), SLIDER_CELL_SIZE, hy, SLIDER_CELL_SIZE, h);
        }

        if (hasFlag(1))
        {

            Graphics.drawBitmapRectsAlpha(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius * 2, (int) stick.radius * 2, 0, 0, TEXTURE_WIDTH, TEXTURE_WIDTH, alpha);
            if (stick.activeIndex != -1)
            {

                Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.anchorX - zoom * KNOB_RADIUS * scaleX), (int) (stick.anchorY - zoom * KNOB_RADIUS * scaleY), (int) (zoom * KNOB_RADIUS * OFFSET_TWO_STEP * scaleX), (int) (zoom * KNOB_RADIUS * OFFSET_TWO_STEP * scaleY), 256, TEXTURE_WIDTH, KNOB_CELL_SIZE, KNOB_CELL_SIZE);

                switch (stick.getDirection())
                {
                    case 0:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius * 2, 320, 0, 64, 128);
                        break;
                    case 1:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) stick.y, (int) stick.radius, (int) stick.radius, 192, 64, 64, 64);
                        break;
                    case 2:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) stick.y, (int) stick.radius * 2, (int) stick.radius, 128, 128, 128, 64);
                        break;
                    case 3:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) stick.y, (int) stick.radius, (int) stick.radius, 128, 64, 64, 64);
                        break;
                    case 4:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius * 2, 256, 0, 64, 128);
                        break;
                    case 5:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius, 128, 0, 64, 64);
                        break;
                    case 6:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) (stick.x - stick.radius), (int) (stick.y - stick.radius), (int) stick.radius * 2, (int) stick.radius, 0, 128, 128, 64);
                        break;
                    case 7:
                        Graphics.drawBitmapRects(canvas, hudIconsBitmap, (int) stick.x, (int) (stick.y - stick.radius), (int) stick.radius, (int) stick.radius, 192, 0, 64, 64);
                        break;
                }

            }

        }

        // Small buttons are always drawn at ALPHA_FULL, ignoring alpha. The first row pair of the
        // edit sheet holds confirm at x 0, quit at 128, back at 192 and help at 256.
        if (hasFlag(64))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (confirmButton.x - confirmButton.radius), (int) (confirmButton.y - confirmButton.radius), (int) confirmButton.radius * 2, (int) confirmButton.radius * 2, 0, confirmButton.activeIndex == -1 ? 0 : 64, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(256))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (quitButton.x - quitButton.radius), (int) (quitButton.y - quitButton.radius), (int) quitButton.radius * 2, (int) quitButton.radius * 2, 128, quitButton.activeIndex == -1 ? 0 : 64, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(512))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (backButton.x - backButton.radius), (int) (backButton.y - backButton.radius), (int) backButton.radius * 2, (int) backButton.radius * 2, 192, backButton.activeIndex == -1 ? 0 : 64, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(1024))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (helpButton.x - helpButton.radius), (int) (helpButton.y - helpButton.radius), (int) helpButton.radius * 2, (int) helpButton.radius * 2, 256, helpButton.activeIndex == -1 ? 0 : 64, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(2048))
        {
            // previousButton to doneButton use the second pair of rows, 128 px down in the edit sheet.
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (previousButton.x - previousButton.radius), (int) (previousButton.y - previousButton.radius), (int) previousButton.radius * 2, (int) previousButton.radius * 2, 0, (previousButton.activeIndex == -1 ? 0 : 64) + TEXTURE_WIDTH, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(4096))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (nextButton.x - nextButton.radius), (int) (nextButton.y - nextButton.radius), (int) nextButton.radius * 2, (int) nextButton.radius * 2, 64, (nextButton.activeIndex == -1 ? 0 : 64) + TEXTURE_WIDTH, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(8192))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (editButton.x - editButton.radius), (int) (editButton.y - editButton.radius), (int) editButton.radius * 2, (int) editButton.radius * 2, TEXTURE_WIDTH, (editButton.activeIndex == -1 ? 0 : 64) + TEXTURE_WIDTH, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(16384))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (autoGameButton.x - autoGameButton.radius), (int) (autoGameButton.y - autoGameButton.radius), (int) autoGameButton.radius * 2, (int) autoGameButton.radius * 2, 192, (autoGameButton.activeIndex == -1 ? 0 : 64) + TEXTURE_WIDTH, 64, 64, ALPHA_FULL);
        }

        if (hasFlag(32768))
        {
            Graphics.drawBitmapRectsAlpha(canvas, editIconsBitmap, (int) (doneButton.x - doneButton.radius), (int) (doneButton.y - doneButton.radius), (int) doneButton.radius * 2, (int) doneButton.radius * 2, 256, (doneButton.activeIndex == -1 ? 0 : 64) + TEXTURE_WIDTH, 64, 64, ALPHA_FULL);
        }

        // The status labels come after the buttons, so they are drawn on top where the two
        // overlap.
        if (hasFlag(65536))
        {
            Graphics.drawBitmapRectsAlpha(canvas, labelsBitmap, (int) guideButton.x, (int) guideButton.y, (int) guideButton.width, (int) guideButton.height, 0, highlighted ? 28 : 0, 62, 28, highlighted ? 192 : ALPHA_HALF);
        }

        if (hasFlag(131072))
        {
            Graphics.drawBitmapRectsAlpha(canvas, labelsBitmap, (int) pauseButton.x, (int) pauseButton.y, (int) pauseButton.width, (int) pauseButton.height, 62, pauseButton.activeIndex == -1 ? 0 : 28, 62, 28, pauseButton.activeIndex == -1 ? ALPHA_HALF : ALPHA_FULL);
        }

        if (hasFlag(262144))
        {
            // With autoHide set, the first cell is drawn at full alpha; otherwise the second cell
            // at half alpha. soundButton has no pressed sprite.
            Graphics.drawBitmapRectsAlpha(canvas, cursorIconsBitmap, (int) (soundButton.x - soundButton.radius), (int) (soundButton.y - soundButton.radius), (int) soundButton.radius * 2, (int) soundButton.radius * 2, autoHide ? 0 : 64, 0, 64, 64, autoHide ? ALPHA_FULL : ALPHA_HALF);
        }

    }
}
