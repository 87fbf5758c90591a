package app.game;

import app.engine.FrameClock;
import app.engine.HudOverlay;
import app.engine.Music;
import app.engine.MiscUtils;
import app.engine.Palette;
import app.engine.RecentValues;
import app.engine.SoundPlayer;
import app.game2.LivesBar;

public class SoccerGame {

    /**
     * Plays through one stage of the cup: runs every match of the current group-stage
     * round or knockout round and shows each result as it comes in.
     */
    public void runTurn(boolean lastRound) {
        loop.start();
        // In the final, finalRow also does the job of ownRow. It stays -1 when the final is
        // simulated, so a drawn simulated final is settled by the coin flip rather than by
        // hasSelection.
        int finalRow = -1;
        switch (round) {

        case 0:
        case 1:
        case 2: {
            if (!loaded) {
                rowIndex = 0;
                // Each group-stage round plays columns 2 * round and 2 * round + 1 in
                // every one of the eight groups. When loaded is set, the stored indices are kept
                // and play continues from them.
                colIndex = 2 * round;
            }
            while (rowIndex < 8) {
                while (colIndex <= 2 * round + 1) {
                    // If the clock stops, loaded and running are cleared and nothing more is
                    // recorded. The next call starts from row 0 unless loaded is set again first.
                    if (loop.isRunning() == false) {
                        loaded = false;
                        running = false;
                        return;
                    }
                    int[] goals = new int[2];
                    // The active team's match takes the stored scratchPair score unless fastSim
                    // holds. In the knockout rounds below, only isStageClear forces that match to
                    // be simulated.
                    boolean fastSim = hasEnoughFreeLanes(activeTeamId) || isStageClear;
                    if (activeTeamId == gridC[rowIndex][colIndex][0] && !fastSim) {
                        goals[0] = scratchPair[0];
                        goals[1] = scratchPair[1];
                    } else if (activeTeamId == gridC[rowIndex][colIndex][1] && !fastSim) {
                        goals[0] = scratchPair[1];
                        goals[1] = scratchPair[0];
                    } else {
                        goals = runBattle(gridC[rowIndex][colIndex][0], gridC[rowIndex][colIndex][1]);

                        // keep the active team's stored result in step with the simulated one
                        if (isStageClear) {
                            if (activeTeamId == gridC[rowIndex][colIndex][0]) {
                                scratchPair[0] = goals[0];
                                scratchPair[1] = goals[1];
                            } else if (activeTeamId == gridC[rowIndex][colIndex][1]) {
                                scratchPair[0] = goals[1];
                                scratchPair[1] = goals[0];
                            }
                        }
                    }
                    blocked[rowIndex][colIndex][0] = goals[0];
                    blocked[rowIndex][colIndex][1] = goals[1];
                    for (int i = 0; i <= 1; i++) {
                        int j;
                        if (i == 0)
                            j = 1;
                        else
                            j = 0;
                        colorTable[gridC[rowIndex][colIndex][i]][4] += blocked[rowIndex][colIndex][i];
                        colorTable[gridC[rowIndex][colIndex][i]][5] += blocked[rowIndex][colIndex][j];
                        colorTable[gridC[rowIndex][colIndex][i]][6] = colorTable[gridC[rowIndex][colIndex][i]][4]
                                - colorTable[gridC[rowIndex][colIndex][i]][5];
                        if (blocked[rowIndex][colIndex][i] > blocked[rowIndex][colIndex][j]) {
                            // A win is worth three points and a draw one. A loss adds no points.
                            colorTable[gridC[rowIndex][colIndex][i]][0] += 3;
                            colorTable[gridC[rowIndex][colIndex][i]][1]++;
                        } else if (blocked[rowIndex][colIndex][i] < blocked[rowIndex][colIndex][j]) {
                            colorTable[gridC[rowIndex][colIndex][i]][3]++;
                        } else {
                            colorTable[gridC[rowIndex][colIndex][i]][0]++;
                            colorTable[gridC[rowIndex][colIndex][i]][2]++;
                        }
                    }

                    // Numbers the result slots 0–15 across the round. For example, row 3, column 5
                    // with round 2 gives 3 * 2 + (5 - 4) = 7.
                    pieceIndex = rowIndex * 2 + (colIndex - 2 * round);
                    matchPiece[pieceIndex] = gridC[rowIndex][colIndex][0];
                    matchPiece1[pieceIndex] = gridC[rowIndex][colIndex][1];
                    homeScore[pieceIndex] = blocked[rowIndex][colIndex][0];
                    awayScore[pieceIndex] = blocked[rowIndex][colIndex][1];
                    minuteCount = 2;
                    extraTime = 33;
                    loop.start();
                    int total = 0;
                    // Each result stays on screen until frameDelta adds up to at least 100 or the
                    // clock stops. A stop ends the stage at the next match's check.
                    while (loop.isRunning() != false) {
                        inputHandler.update(frameDelta);
                        sfx.tickCooldowns(frameDelta);
                        board.beginFrame();
                        // The winners array is null here because a group match may end drawn.
                        board.drawMatchResults(matchPiece, matchPiece1, homeScore,
                                 awayScore, null, pieceIndex, minuteCount, extraTime, true);

                        Engine.graphics.drawToBackBuffer();
                        Engine.graphics.present();
                        input.draw(Engine.graphics.surfaceCanvas);
                        board.endFrame(true);
                        loop.waitFrame(frameDelta);
                        total += frameDelta;
                        if (total >= 100)
                            break;
                    }
                    colIndex++;
                }
                colIndex = 2 * round;
                rowIndex++;
            }

            for (int column = 0; column < 8; column++)
                sortGroup(column);

            if (round == 2) {   // seed each group's first two into the knockout slots
                // The pairing crosses neighbouring groups, winner against runner-up, and the two
                // teams from any one group land in opposite halves (rows 0–7 and 8–15). Each half
                // feeds only its own later rows, so those two can meet again only in the final.
                angleTable[0][0] = formationRoles[0][0];
                angleTable[1][0] = formationRoles[1][1];
                angleTable[2][0] = formationRoles[2][0];
                angleTable[3][0] = formationRoles[3][1];
                angleTable[4][0] = formationRoles[4][0];
                angleTable[5][0] = formationRoles[5][1];
                angleTable[6][0] = formationRoles[6][0];
                angleTable[7][0] = formationRoles[7][1];
                angleTable[8][0] = formationRoles[1][0];
                angleTable[9][0] = formationRoles[0][1];
                angleTable[10][0] = formationRoles[3][0];
                angleTable[11][0] = formationRoles[2][1];
                angleTable[12][0] = formationRoles[5][0];
                angleTable[13][0] = formationRoles[4][1];
                angleTable[14][0] = formationRoles[7][0];
                angleTable[15][0] = formationRoles[6][1];
            }
            break;
        }
        case 3: {
            if (!loaded)
                rowIndex = 0;
            while (rowIndex < 16) {
                if (loop.isRunning() == false) {
                    loaded = false;
                    running = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (activeTeamId == angleTable[rowIndex][0] && !isStageClear) {
                    goals[0] = scratchPair[0];
                    goals[1] = scratchPair[1];
                    ownRow = rowIndex;
                    otherRow = rowIndex + 1;
                } else if (activeTeamId == angleTable[rowIndex + 1][0] && !isStageClear) {
                    goals[0] = scratchPair[1];
                    goals[1] = scratchPair[0];
                    ownRow = rowIndex + 1;
                    otherRow = rowIndex;
                } else {
                    goals = runBattle(angleTable[rowIndex][0], angleTable[rowIndex + 1][0]);
                    if (isStageClear) {
                        if (activeTeamId == angleTable[rowIndex][0]) {
                            scratchPair[0] = goals[0];
                            scratchPair[1] = goals[1];
                        } else if (activeTeamId == angleTable[rowIndex + 1][0]) {
                            scratchPair[0] = goals[1];
                            scratchPair[1] = goals[0];
                        }
                    }
                    // -1 marks a simulated match, so a draw goes to the coin flip below instead of
                    // to hasSelection.
                    otherRow = -1;
                    ownRow = -1;
                }
                angleTable[rowIndex][1] = goals[0];
                angleTable[rowIndex + 1][1] = goals[1];
                int therow2;
                // Draws without a stored score are split by nextRandom(2), where 0 sends the
                // second team through.
                if (goals[0] < goals[1]) {
                    therow2 = rowIndex + 1;
                }  else if (goals[0] == goals[1]) {
                    // a draw of the active team goes its way only when hasSelection is set
                    if (ownRow >= 0) {
                        if (!hasSelection)
                            ownRow = otherRow;
                        therow2 = ownRow;
                    } else if (MiscUtils.nextRandom(2) == 0)  therow2 = rowIndex + 1;
                    else  therow2 =  rowIndex;
                } else {
                    therow2 = rowIndex;
                }

                angleTable[therow2][2] = 1;
                // The winner moves to row therow2 / 2 + 16, so either team of rows 4 and 5 lands
                // at row 18 and meets the winner of rows 6 and 7 at row 19.
                angleTable[therow2 / 2 + 16][0] = angleTable[therow2][0];
                // Rows 0, 2, … 14 fill result slots 0–7.
                pieceIndex = rowIndex / 2;
                matchPiece[pieceIndex] = angleTable[rowIndex][0];
                matchPiece1[pieceIndex] = angleTable[rowIndex + 1][0];
                homeScore[pieceIndex] = goals[0];
                awayScore[pieceIndex] = goals[1];
                winnerPiece[pieceIndex] = angleTable[therow2][0];
                extraTime = 33;
                minuteCount = 66;
                loop.start();
                int total = 0;
                while (loop.isRunning() != false) {
                    inputHandler.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    board.beginFrame();
                    board.drawMatchResults(matchPiece, matchPiece1, homeScore,
                             awayScore, winnerPiece, pieceIndex,
                             minuteCount, extraTime, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    board.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 4: {
            if (!loaded)
                rowIndex = 0;
            while (rowIndex < 8) {
                if (loop.isRunning() == false) {
                    loaded = false;
                    running = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (activeTeamId == angleTable[rowIndex + 16][0] && !isStageClear) {
                    goals[0] = scratchPair[0];
                    goals[1] = scratchPair[1];
                    ownRow = rowIndex + 16;
                    otherRow = rowIndex + 17;
                } else if (activeTeamId == angleTable[rowIndex + 1 + 16][0] && !isStageClear) {
                    goals[0] = scratchPair[1];
                    goals[1] = scratchPair[0];
                    ownRow = rowIndex + 17;
                    otherRow = rowIndex + 16;
                } else {
                    goals = runBattle(angleTable[rowIndex + 16][0], angleTable[rowIndex + 1 + 16][0]);
                    if (isStageClear) {
                        if (activeTeamId == angleTable[rowIndex + 16][0]) {
                            scratchPair[0] = goals[0];
                            scratchPair[1] = goals[1];
                        } else if (activeTeamId == angleTable[rowIndex + 1 + 16][0]) {
                            scratchPair[0] = goals[1];
                            scratchPair[1] = goals[0];
                        }
                    }
                    ownRow = -1;
                    otherRow = -1;
                }
                angleTable[rowIndex + 16][1] = goals[0];
                angleTable[rowIndex + 1 + 16][1] = goals[1];
                int therow3;
                if (goals[0] < goals[1]) {
                    therow3 = rowIndex + 1 + 16;
                } else if (goals[0] == goals[1]) {
                    if (ownRow >= 0) {
                        if (!hasSelection)
                            ownRow = otherRow;
                        therow3 = ownRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0)  therow3 = rowIndex + 1 + 16;
                        else  therow3 = rowIndex + 16;
                    }
                } else {
                    therow3 = rowIndex + 16;
                }

                angleTable[therow3][2] = 1;
                // Either team of rows 18 and 19 moves to (19 - 16) / 2 + 24 = 25.
                angleTable[(therow3 - 16) / 2 + 24][0] = angleTable[therow3][0];
                pieceIndex = rowIndex / 2;
                matchPiece[pieceIndex] = angleTable[16 + rowIndex][0];
                matchPiece1[pieceIndex] = angleTable[16 + rowIndex + 1][0];
                homeScore[pieceIndex] = goals[0];
                awayScore[pieceIndex] = goals[1];
                winnerPiece[pieceIndex] = angleTable[therow3][0];
                minuteCount = 66;
                extraTime = 82;
                loop.start();
                int total = 0;
                while (loop.isRunning() != false) {
                    inputHandler.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    board.beginFrame();
                    board.drawMatchResults(matchPiece, matchPiece1, homeScore,
                             awayScore, winnerPiece, pieceIndex,
                             minuteCount, extraTime, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    board.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 5: {
            if (!loaded)
                rowIndex = 0;
            while (rowIndex < 4) {
                if (loop.isRunning() == false) {
                    loaded = false;
                    running = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (activeTeamId == angleTable[24 + rowIndex][0] && !isStageClear) {
                    goals[0] = scratchPair[0];
                    goals[1] = scratchPair[1];
                    ownRow = rowIndex + 24;
                    otherRow = rowIndex + 25;
                } else if (activeTeamId == angleTable[25 + rowIndex][0] && !isStageClear) {
                    goals[0] = scratchPair[1];
                    goals[1] = scratchPair[0];
                    ownRow = rowIndex + 25;
                    otherRow = rowIndex + 24;
                } else {
                    goals = runBattle(
                        angleTable[rowIndex + 24][0], angleTable[rowIndex + 1 + 24][0]);
                    if (isStageClear) {
                        if (activeTeamId == angleTable[rowIndex + 24][0]) {
                            scratchPair[0] = goals[0];
                            scratchPair[1] = goals[1];
                        } else if (activeTeamId == angleTable[rowIndex + 1 + 24][0]) {
                            scratchPair[0] = goals[1];
                            scratchPair[1] = goals[0];
                        }
                    }
                    ownRow = -1;
                    otherRow = -1;
                }
                angleTable[rowIndex + 24][1] = goals[0];
                angleTable[rowIndex + 1 + 24][1] = goals[1];
                int therow4;
                if (goals[0] < goals[1]) {
                    therow4 = rowIndex + 1 + 24;
                } else if (goals[0] == goals[1]) {
                    if (ownRow >= 0) {
                        if (!hasSelection)
                            ownRow = otherRow;
                        therow4 = ownRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0)
                            therow4 = rowIndex + 1 + 24;
                        else
                            therow4 = rowIndex + 24;
                    }
                } else {
                    therow4 = rowIndex + 24;
                }

                angleTable[therow4][2] = 1;
                // Either team of rows 26 and 27 moves to 28 + (27 - 24) / 2 = 29.
                angleTable[28 + (therow4 - 24) / 2][0] = angleTable[therow4][0];
                pieceIndex = rowIndex / 2;
                matchPiece[pieceIndex] = angleTable[24 + rowIndex][0];
                matchPiece1[pieceIndex] = angleTable[24 + rowIndex + 1][0];
                homeScore[pieceIndex] = goals[0];
                awayScore[pieceIndex] = goals[1];
                winnerPiece[pieceIndex] = angleTable[therow4][0];
                minuteCount = 66;
                extraTime = 100;
                loop.start();
                int total = 0;
                while (loop.isRunning() != false) {
                    inputHandler.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    board.beginFrame();
                    board.drawMatchResults(matchPiece, matchPiece1, homeScore,
                             awayScore, winnerPiece, pieceIndex,
                             minuteCount, extraTime, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    board.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 6: {   // cup final
            // The final is played only when loaded is clear. With loaded set it is skipped and
            // only the flags below are reset. Unlike earlier rounds, the result is only stored in
            // slot 0 and not shown in a loop here.
            if (!loaded) {
                int[] goals = new int[2];
                int otherRow;
                if (activeTeamId == angleTable[28][0] && !isStageClear) {
                    goals[0] = scratchPair[0];
                    goals[1] = scratchPair[1];
                    otherRow = 29;
                    finalRow = 28;
                } else if (activeTeamId == angleTable[29][0] && !isStageClear) {
                    goals[0] = scratchPair[1];
                    goals[1] = scratchPair[0];
                    otherRow = 28;
                    finalRow = 29;
                } else {
                    goals = runBattle(
                        angleTable[28][0], angleTable[29][0]);
                    if (isStageClear) {
                        if (activeTeamId == angleTable[28][0]) {
                            scratchPair[0] = goals[0];
                            scratchPair[1] = goals[1];
                        } else if (activeTeamId == angleTable[29][0]) {
                            scratchPair[0] = goals[1];
                            scratchPair[1] = goals[0];
                        }
                    }
                    otherRow = -1;
                }

                angleTable[28][1] = goals[0];
                angleTable[29][1] = goals[1];

                if (goals[0] < goals[1]) {
                    finalRow = 29;
                }  else if (goals[0] == goals[1]) {
                    if (finalRow >= 0) {
                        if (!hasSelection)
                            finalRow = otherRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0) {
                            finalRow = 29;
                        } else {
                            finalRow = 28;
                        }
                    }
                } else {
                    finalRow = 28;
                }
                // The winner is marked but copied nowhere, since no row follows the final.
                angleTable[finalRow][2] = 1;

                pieceIndex = 0;
                matchPiece[pieceIndex] = angleTable[0 + 28][0];
                matchPiece1[pieceIndex] = angleTable[0 + 28 + 1][0];
                homeScore[pieceIndex] = goals[0];
                awayScore[pieceIndex] = goals[1];
                winnerPiece[pieceIndex] = angleTable[finalRow][0];
                minuteCount = 66;
                extraTime = 100;
            }
            break;
        }
        default:
            break;
        }
        // Every finished stage clears loaded and running, so stored positions are used at most
        // once.
        loaded = false;
        running = false;
    }

    /**
     * Runs the team screen loop while state 15 is current and reacts to the two
     * action keys according to the state that led here.
     */
    public void playGame() {
        int mode;
        // mode records which earlier state led here. The checks run in order, so a match for 5
        // takes precedence over one for 16.
        if (scene.matchesRecent(1, 5))  mode = 0;
        else if (scene.matchesRecent(1, 16)) mode = 1;
        else   mode = 2;

        if (!loaded)   board.prepareScreen();

        input.setMode(1);
        input.setFlags(544);
        if (mode == 0)   input.addFlags(64);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
        input.resetPending();
        // Both flags are cleared before the loop, so a later call prepares the team view again.
        loaded = false;
        running = false;
        loop.start();

        int keys;
        // The loop ends once a key pushes a state other than 15 or the clock stops.
        while (scene.isCurrent(15) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            overlay.advance(frameDelta);
            board.beginFrame();
            board.drawTeamView(activeTeamId);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
            showPromo();

            keys = input.computeFlags();

            if ((keys & 0x2000) != 0) {
                switch (mode) {
                case 0:
                    // rosters[0] is rebuilt and decoded from saveStore only after reloadAndSave has
                    // run on it for the same team.
                    RosterStore.reloadAndSave(saveStore, activeTeamId);
                    rosters[0] = new RosterStore(activeTeamId);
                    rosters[0].decodeAll(saveStore, true);
                    saveSettings();
                    saveToggle(true);
                    saveTeamData();
                    scene.push(16);
                    break;
                case 1:
                    scene.push(16);
                    break;
                case 2:
                    scene.push(18);
                    break;
                }
                sfx.playSound(1);
            }

           if (assets.input.isPending()) {
               // The request is cleared before showTitle, so it is handled once even if control
               // comes back to this loop.
               assets.input.setPending(false);
               showTitle();
           }

            if ((keys & 0x10000) != 0) {
                switch (mode) {
                case 0:
                    // Only when cycles has reached 5 is it reset and activeTeamId replaced by
                    // findTeamSlot's result. State 5 is pushed either way.
                    if (cycles == 5) {
                        cycles = 0;
                        activeTeamId = findTeamSlot(activeTeamId);
                    }
                    scene.push(5);
                    break;
                case 1:
                case 2:
                    scene.push(16);
                    break;
                }
                sfx.playSound(2);
            }
            // Pending keys are cleared every frame, so one press is acted on only once.
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
    }

        /**
         * Steps to the next (or previous) slot of the store that holds an entry,
         * moving the first visible row along with it.
         */
        public int[] nextCell(int colIdx, int rowIdx, RosterStore store, boolean swap, boolean afterEnvoy) {
            // store.count must be above zero and at least one slot must pass the tests below,
            // since the loop stops only on such a slot. The result is {slot, first visible row}.
            boolean advanced = true;
            while (advanced) {
                advanced = false;
                if (swap) {
                    // Moving forward scrolls once the slot is 12 past the first visible row, with
                    // the first row capped at 10. For example, slot 12 with row 0 becomes slot 13
                    // with row 1.
                    if (colIdx >= (rowIdx + 12) && rowIdx < 10) {
                        rowIdx++;
                    }

                    colIdx++;
                    colIdx %= store.count;
                    // Wrapping past the last slot resets the view to the top.
                    if (colIdx == 0) {
                        rowIdx = 0;
                    }
                } else {
                    // Moving back scrolls up when the slot is at the first visible row. Stepping
                    // back from slot 0 wraps to the last slot and the first row jumps to 10.
                    if (colIdx == rowIdx && rowIdx > 0) {
                        rowIdx--;
                    }

                    // Adding count before the modulo keeps the result non-negative. With count 20,
                    // slot 0 goes to 19.
                    colIdx = (colIdx + store.count - 1) % store.count;
                    if (colIdx == store.count - 1) {
                        rowIdx = 10;
                    }
                }

                // Slots with a negative id are skipped. When afterEnvoy is set, so are slots whose
                // formationTable[0] entry is -3 or -4.
                if (store.ids[colIdx] < 0) {
                    advanced = true;
                } else if (afterEnvoy && 
                           (formationTable[0][colIdx] == -3 || 
                            formationTable[0][colIdx] == -4)){
                    advanced = true;
                }
            }

            return new int[] { colIdx, rowIdx };
        }

}
