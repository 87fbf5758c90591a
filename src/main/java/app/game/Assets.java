/*
 * Runs the soccer game on the engine's game view. Construction creates the game and hands it to
 * the owning activity. update builds a fresh HUD overlay, and render runs one game session and
 * exits the view once the session stops.
 */
package app.game;

import android.content.Context;

import app.engine.AppException;
import app.engine.DialogActivity;
import app.engine.GameView;
import app.engine.HudOverlay;

public class Assets extends GameView {
    public HudOverlay hud;
    public SoccerGame game;

    public Assets(Context context) {
        super(context);
        game = new SoccerGame();
        ((DialogActivity) this.context).game = game;
    }

    @Override
    public void update() {
        hud = new HudOverlay(this.input, this, GameView.frameDelay);
        this.hud.setAlpha(255);
    }

    @Override
    public void render() {
        boolean keepRunning;
        try {
            keepRunning = game.runSession(this);
        } catch (AppException e) {
            e.printStackTrace();
            keepRunning = false;
        } finally {
            // Bitmaps are freed even when the session throws; hud must already have been created
            // by update before render runs.
            hud.recycleBitmaps();
        }
        if (!keepRunning) {
            exit();
        }
    }
}
