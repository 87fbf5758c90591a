/*
 * Keeps a scrolling camera over a pitch whose coordinates are scaled by 1000 (888000 by 1416000),
 * and answers position questions about that pitch. loadMap must run before updateOffsets, tileAt
 * or the scroll methods, because they divide or multiply by the tile grid sizes it reads. A follow
 * step picks a clamped target and a speed through followTarget or updateTarget, then
 * scrollToTargetX and scrollToTargetY step toward that target through scrollHorizontal and
 * scrollVertical; setPosition, centerOn, moveTo and commitPosition place the camera at once
 * instead. The static mode picks the pair that drives movement and culling: mode 0 uses
 * scrollX/scrollY with the full view size, and mode 1 uses viewX/viewY with a 240000 square view.
 */
package app.game;

import android.content.Context;
import app.engine.AssetLoader;
import app.engine.MathUtil;

public abstract class MapCamera {
    /**
     * Mode 1 target for viewX/viewY. commitPosition and moveTo copy it straight into viewX/viewY.
     */
    public static int viewTargetX;
    public static int viewTargetY;
    /**
     * Extra scroll speed that followTarget adds to a followed racer's speed while the racer keeps
     * its heading.
     */
    public static int leadTimer;
    public static int tileSize = 10;
    /**
     * Row-major tile bytes filled by loadMap. The tile at column c and row r is at r * mapStride +
     * c.
     */
    public static byte[] tileMap;
    public static int mapStride;
    public static int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    /**
     * Step length per scroll call, in pitch units. The base value frameDelta * 4000 / 25 gives
     * 4000 when frameDelta is 25 and grows linearly with frameDelta.
     */
    public static int scrollSpeed;
    public static int scrollLimit;
    /**
     * Holds a table index multiplied by 1000, written by updateTarget and read by
     * scrollToTargetX/Y.
     */
    public static int scrollAngle;
    /**
     * Top-left corner of the mode 0 view. targetX/targetY are the corner it scrolls toward.
     */
    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;
    /**
     * Corner of the mode 1 view. setPosition and centerOn place it 120000 past scrollX/scrollY.
     */
    public static int viewX;
    public static int viewY;
    /**
     * Read once, when the class initializes. A later change to SoccerGame.layoutWidth or layoutHeight does
     * not resize the view or viewSizeX/viewSizeY.
     */
    public static int viewWidth = SoccerGame.layoutWidth * 1000;
    public static int viewHeight;
    /**
     * Indexed by mode. Entry 0 is the full view size and entry 1 the 240000 square, so culling
     * uses the box that matches the active pair.
     */
    public static int[] viewSizeX;
    public static int[] viewSizeY;
    public static int defaultSpacing;
    public static int thresholdB;
    public static int thresholdC;
    public static int[] spacings;
    public static final int[][] zones;
    public static int offsetX;
    public static int offsetY;
    /**
     * Selects the active pair. overlapsView indexes viewSizeX/viewSizeY with it, so it is read as
     * 0 or 1.
     */
    public static int mode;

    static {
        MapCamera.viewHeight = SoccerGame.layoutHeight * 1000;
        MapCamera.viewSizeX = new int[]{MapCamera.viewWidth, 240000};
        MapCamera.viewSizeY = new int[]{MapCamera.viewHeight, 240000};
        MapCamera.defaultSpacing = 600000;
        MapCamera.thresholdB = 500000;
        MapCamera.thresholdC = 750000;
        MapCamera.spacings = new int[2];
        zones = new int[][] { { 430000, 721000, 461000, 721000, 204000, 718000, 684000, 718000, 364000, 808000, 524000, 808000 }, { 364000, 808000, 524000, 808000, 204000, 798000, 684000, 798000 }, { 458000, 695000, 427000, 695000, 684000, 698000, 204000, 698000, 524000, 608000, 364000, 608000 }, { 524000, 608000, 364000, 608000, 684000, 618000, 204000, 618000 }, { 
                374000, 142000, 514000, 142000, 184000, 162000, 704000, 162000, 444000, 202000, 324000, 232000, 564000, 232000, 444000, 402000, 324000, 582000, 564000, 582000 }, { 374000, 1254000, 514000, 1254000, 284000, 1214000, 604000, 1214000, 444000, 1194000, 324000, 1164000, 564000, 1164000, 344000, 1094000, 544000, 1094000, 444000, 884000 }, { 374000, 1274000, 514000, 1274000, 184000, 1254000, 704000, 1254000, 444000, 1214000, 324000, 1184000, 564000, 1184000, 444000, 1014000, 324000, 
                834000, 564000, 834000 }, { 374000, 162000, 514000, 162000, 284000, 202000, 604000, 202000, 444000, 222000, 324000, 252000, 564000, 252000, 344000, 322000, 544000, 322000, 444000, 532000 }, { 414000, 308000, 474000, 308000, 354000, 308000, 534000, 308000, 294000, 308000, 594000, 308000, 384000, 378000, 504000, 378000 }, { 444000, 1113000, 384000, 1113000, 504000, 1113000, 324000, 1113000, 564000, 1113000, 354000, 1068000, 534000, 1068000 }, { 474000, 
                1108000, 414000, 1108000, 534000, 1108000, 354000, 1108000, 594000, 1108000, 294000, 1108000, 504000, 1038000, 384000, 1038000 }, { 444000, 303000, 504000, 303000, 384000, 303000, 564000, 303000, 324000, 303000, 534000, 348000, 354000, 348000 } };
        MapCamera.offsetX = 0;
        MapCamera.offsetY = 0;
        MapCamera.mode = 0;
    }

    /**
     * scrollHorizontal and scrollVertical add to offsetX/offsetY without wrapping, so this resyncs
     * both after a direct placement such as commitPosition or moveTo.
     */
    public static void updateOffsets() {
        // Requires loadMap first. Until then tileWidth and tileHeight are 0, and the modulo throws
        // ArithmeticException. Example: tileWidth 16 and scrollX 40000 give offsetX 8000.
        MapCamera.offsetX = MapCamera.scrollX % (MapCamera.tileWidth * 1000);
        MapCamera.offsetY = MapCamera.scrollY % (MapCamera.tileHeight * 1000);
    }

    /**
     * Both targets sit on x 444000, the middle of the 888000 width. Direction 0 aims at the low-y
     * end (y 95000) and direction 1 at the high-y end (y 1320000).
     */
    public static int angleToGoal(int px, int py, int direction) {
        if (direction == 0) {
            return MathUtil.quadrantAngle(px, py, 444000, 95000, 1280000);
        }
        return MathUtil.quadrantAngle(px, py, 444000, 1320000, 1280000);
    }

    public static int distanceToGoal(int px, int py, int direction) {
        // Inputs are reduced to hundreds and the result is multiplied back by 100, so the answer
        // is always a multiple of 100 and ignores the last two digits of px and py.
        return (int)(direction == 0 ? MathUtil.distance(px / 100, py / 100, 4440L, 950L) : MathUtil.distance(px / 100, py / 100, 4440L, 13200L)) * 100;
    }

    /**
     * Example: tileWidth 16, tileHeight 16, x 40000 and y 20000 give col 2 and row 1, so the index
     * is mapStride + 2. An index past the end of tileMap yields 0.
     */
    public static int tileAt(int x, int y) {
        int row = y / (MapCamera.tileHeight * 1000);
        int col = x / (MapCamera.tileWidth * 1000);
        int idx = row * MapCamera.mapStride + col;
        if (idx >= MapCamera.tileMap.length) {
            return 0;
        }
        return MapCamera.tileMap[y / (MapCamera.tileHeight * 1000) * MapCamera.mapStride + x / (MapCamera.tileWidth * 1000)];
    }

    /**
     * 708000 is half of 1416000. Direction 0 owns the high-y half, and a racer exactly on 708000
     * is in neither half.
     */
    public static boolean inOwnHalf(Racer racer) {
        if (racer == null) {
            return false;
        }
        return racer.team.direction == 0 && racer.y > 708000 || racer.team.direction == 1 && racer.y < 708000;
    }

    /**
     * Clamps the corner into [0, 887000 - viewWidth]. Example: viewWidth 240000 and x 700000 reach
     * 648000 or more, so scrollX becomes 647000. Setting the targets equal to the position leaves
     * no movement pending.
     */
    public static void setPosition(int x, int y) {
        MapCamera.scrollX = x;
        MapCamera.scrollY = y;
        if (MapCamera.scrollX < 0) {
            MapCamera.scrollX = 0;
        } else if (MapCamera.scrollX >= 888000 - MapCamera.viewWidth) {
            MapCamera.scrollX = 887000 - MapCamera.viewWidth;
        }
        if (MapCamera.scrollY < 0) {
            MapCamera.scrollY = 0;
        } else if (MapCamera.scrollY >= 1416000 - MapCamera.viewHeight) {
            MapCamera.scrollY = 1415000 - MapCamera.viewHeight;
        }
        MapCamera.targetX = MapCamera.scrollX;
        MapCamera.targetY = MapCamera.scrollY;
        MapCamera.scrollSpeed = SoccerGame.frameDelta * 4000 / 25;
        MapCamera.viewX = MapCamera.scrollX + 120000;
        MapCamera.viewY = MapCamera.scrollY + 120000;
        MapCamera.viewTargetX = MapCamera.viewX;
        MapCamera.viewTargetY = MapCamera.viewY;
    }

    /**
     * Example: viewWidth 240000 and body.x 444000 give scrollX 324000, which puts the body in the
     * middle of the view before the same clamping and resets as setPosition.
     */
    public static void centerOn(Body body) {
        MapCamera.scrollX = body.x - MapCamera.viewWidth / 2;
        if (MapCamera.scrollX < 0) {
            MapCamera.scrollX = 0;
        } else if (MapCamera.scrollX >= 888000 - MapCamera.viewWidth) {
            MapCamera.scrollX = 887000 - MapCamera.viewWidth;
        }
        MapCamera.scrollY = body.y - MapCamera.viewHeight / 2;
        if (MapCamera.scrollY < 0) {
            MapCamera.scrollY = 0;
        } else if (MapCamera.scrollY >= 1416000 - MapCamera.viewHeight) {
            MapCamera.scrollY = 1415000 - MapCamera.viewHeight;
        }
        MapCamera.targetX = MapCamera.scrollX;
        MapCamera.targetY = MapCamera.scrollY;
        MapCamera.scrollSpeed = SoccerGame.frameDelta * 4000 / 25;
        MapCamera.viewX = MapCamera.scrollX + 120000;
        MapCamera.viewY = MapCamera.scrollY + 120000;
        MapCamera.viewTargetX = MapCamera.viewX;
        MapCamera.viewTargetY = MapCamera.viewY;
    }

    /**
     * Mode 1 sets viewTargetX/viewTargetY, and mode 0 sets targetX/targetY. The other pair is left
     * unchanged. scrollAngle receives the direction from the current position to the new target.
     */
    public static void updateTarget(int x, int y) {
        if (MapCamera.mode == 1) {
            // Centres the 240000 view. When viewWidth is 240000, viewTargetX is x itself.
            MapCamera.viewTargetX = x - (MapCamera.viewWidth - 240000) / 2;
            MapCamera.viewTargetY = y - (MapCamera.viewHeight - 240000) / 2;
            if (MapCamera.viewTargetX < 0) {
                MapCamera.viewTargetX = 0;
            }
            if (MapCamera.viewTargetY < 0) {
                MapCamera.viewTargetY = 0;
            }
            if (MapCamera.viewTargetX > 888000 - (MapCamera.viewWidth - 240000)) {
                MapCamera.viewTargetX = 888000 - (MapCamera.viewWidth - 240000);
            }
            if (MapCamera.viewTargetY > 1416000 - (MapCamera.viewHeight - 240000)) {
                MapCamera.viewTargetY = 1416000 - (MapCamera.viewHeight - 240000);
            }
            // The angle runs from the current mode 1 corner to the new target, so a later scroll
            // step heads straight at the target.
            MapCamera.scrollAngle = MathUtil.quadrantAngle(MapCamera.viewX, MapCamera.viewY, MapCamera.viewTargetX, MapCamera.viewTargetY, 1280) * 1000;
        } else {
            // Puts (x, y) at the view centre, then clamps to [0, 888000 - viewWidth], whose upper
            // bound is 1000 above setPosition's. Example: viewWidth 240000 and x 30000 give
            // -90000, which is clamped to 0.
            MapCamera.targetX = x - MapCamera.viewWidth / 2;
            MapCamera.targetY = y - MapCamera.viewHeight / 2;
            if (MapCamera.targetX < 0) {
                MapCamera.targetX = 0;
            }
            if (MapCamera.targetY < 0) {
                MapCamera.targetY = 0;
            }
            if (MapCamera.targetX > 888000 - MapCamera.viewWidth) {
                MapCamera.targetX = 888000 - MapCamera.viewWidth;
            }
            if (MapCamera.targetY > 1416000 - MapCamera.viewHeight) {
                MapCamera.targetY = 1416000 - MapCamera.viewHeight;
            }
            MapCamera.scrollAngle = MathUtil.quadrantAngle(MapCamera.scrollX, MapCamera.scrollY, MapCamera.targetX, MapCamera.targetY, 1280) * 1000;
        }
    }

    public static void followTarget(Body body) {
        // A ball, or the racer in Racer.lastReceiver, is tracked on its exact position at twice
        // the base speed.
        if (body instanceof Ball) {
            MapCamera.updateTarget(body.x, body.y);
            MapCamera.scrollSpeed = SoccerGame.frameDelta * 8000 / 25;
            return;
        }
        if (body instanceof Racer) {
            Racer racer = (Racer)body;
            if (racer.equals(Racer.lastReceiver)) {
                MapCamera.updateTarget(body.x, body.y);
                MapCamera.scrollSpeed = SoccerGame.frameDelta * 8000 / 25;
                return;
            }
            // Both table entries are read at the racer's target heading, so the lead follows where
            // the racer is turning to, not where it faces now.
            int cx = MathUtil.cosineTable[racer.targetHeading / 1000];
            int cy = MathUtil.sineTable[racer.targetHeading / 1000];
            // With both entries 0 the camera tracks x only. In mode 0 the y passed is scrollY +
            // viewHeight / 2, which updateTarget turns back into targetY = scrollY. In mode 1 the
            // y passed gives viewTargetY = viewY. Either way the vertical target stays put.
            if (cx == 0 && cy == 0) {
                if (MapCamera.mode == 0) {
                    MapCamera.updateTarget(body.x, MapCamera.scrollY + MapCamera.viewHeight / 2);
                } else if (MapCamera.mode == 1) {
                    MapCamera.updateTarget(body.x, MapCamera.viewY + (MapCamera.viewHeight - 240000) / 2);
                }
                MapCamera.scrollSpeed = SoccerGame.frameDelta * 4000 / 25;
                return;
            }
            // A heading change restarts the acceleration. leadTimer then grows by 200 per call and
            // hits its 2500 cap on the 13th call.
            if (racer.heading != racer.targetHeading) {
                MapCamera.leadTimer = 0;
            }
            if ((MapCamera.leadTimer += 200) > 2500) {
                MapCamera.leadTimer = 2500;
            }
            // Lead the camera ahead of the racer in the direction it is heading
            if (racer.team.control == 1) {
                // The lead is uneven: 70000 when cy is positive, but 106000 when cy is negative.
                // Only control 1 also leads sideways.
                MapCamera.updateTarget(body.x + (cx > 0 ? 70000 : (cx < 0 ? -70000 : 0)), body.y + (cy > 0 ? 70000 : (cy < 0 ? -106000 : 0)));
            } else {
                MapCamera.updateTarget(body.x, body.y + (cy > 0 ? 70000 : (cy < 0 ? -106000 : 0)));
            }
            // Example: racer.speed 3000, leadTimer at its 2500 cap and frameDelta 25 give
            // scrollSpeed 5500.
            MapCamera.scrollSpeed = (racer.speed + MapCamera.leadTimer) * SoccerGame.frameDelta / 25;
        }
    }

    /**
     * After this, updateTarget, overlapsView, overlapsEntity and scrollToTargetX/Y all work on
     * scrollX/scrollY and the full view size, whatever i is.
     */
    public static void resetMode(int i) {
        MapCamera.mode = 0;
    }

    /**
     * Every comparison is strict, so an edge that only touches the view does not count. Example:
     * mode 0, scrollX 100000, viewWidth 240000 and px 340000 fail the first test.
     */
    public static boolean overlapsView(int px, int py, int pw, int ph) {
        int vx = MapCamera.mode == 0 ? MapCamera.scrollX : MapCamera.viewX;
        int vy = MapCamera.mode == 0 ? MapCamera.scrollY : MapCamera.viewY;
        return px < vx + MapCamera.viewSizeX[MapCamera.mode] && px + pw > vx && py < vy + MapCamera.viewSizeY[MapCamera.mode] && py + ph > vy;
    }

    /**
     * Takes the box from the body rather than from arguments. A null body returns false.
     */
    public static boolean overlapsEntity(Body body) {
        if (body == null) {
            return false;
        }
        int vx = MapCamera.mode == 0 ? MapCamera.scrollX : MapCamera.viewX;
        int vy = MapCamera.mode == 0 ? MapCamera.scrollY : MapCamera.viewY;
        // Horizontally the box is centred on x and spans getHeight()*1000. Vertically it runs
        // upward from y - z by getWidth()*1000, so a raised body is tested where it is
        // drawn.
        return body.x - body.getHeight() * 1000 / 2 < vx + MapCamera.viewSizeX[MapCamera.mode] && body.x + body.getHeight() * 1000 / 2 > vx && body.y - body.z - body.getWidth() * 1000 < vy + MapCamera.viewSizeY[MapCamera.mode] && body.y - body.z > vy;
    }

    /**
     * Direction 0 attacks the low-y end, as angleToGoal aims there. Both thresholds are exclusive.
     */
    public static boolean inAttackingThird(Racer racer) {
        if (racer == null) {
            return false;
        }
        return (racer.team.direction == 0 && racer.y < 499334) || (racer.team.direction == 1 && racer.y > 916666);
    }

    /** The two wings of the final third that the given direction attacks. */
    public static boolean inAttackingWing(int x, int y, int direction) {
        // The two wing strips span x 35000–203000 and x 684000–852000. Direction 0 tests y
        // 83000–453000 and direction 1 tests y 962000–1332000.
        if (direction == 0) {
            if (x > 35000 && x < 203000 && y > 83000 && y < 453000) {
                return true;
            }
            if (x > 684000 && x < 852000 && y > 83000 && y < 453000) {
                return true;
            }
        } else {
            if (x > 35000 && x < 203000 && y > 962000 && y < 1332000) {
                return true;
            }
            if (x > 684000 && x < 852000 && y > 962000 && y < 1332000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strict interior of the lines at x 34000 and 854000 and at y 82000 and 1334000. This is
     * narrower than inMap, which uses the full 0–888000 by 0–1416000 range.
     */
    public static boolean inBounds(int x, int y) {
        return x > 34000 && x < 854000 && y > 82000 && y < 1334000;
    }

    /** The goal area at the end that the given direction defends. */
    public static boolean inGoalArea(int x, int y, int direction) {
        // Matches inOwnHalf: direction 0 defends the high-y end. For either direction this box
        // lies inside the inPenaltyArea box, so a true result here implies a true inPenaltyArea.
        if (direction == 0) {
            if (x > 323000 && x < 565000 && y > 1259000 && y < 1333000) {
                return true;
            }
        } else if (x > 323000 && x < 565000 && y > 83000 && y < 157000) {
            return true;
        }
        return false;
    }

    /**
     * Boundaries are exclusive, so x 0 or y 0 counts as outside.
     */
    public static boolean inMap(int x, int y) {
        return x > 0 && x < 888000 && y > 0 && y < 1416000;
    }

    /** The penalty area at the end that the given direction defends. */
    public static boolean inPenaltyArea(int x, int y, int direction) {
        // Spans x 203000–685000 and 218000 units in depth, at y 1115000–1333000 for direction 0 or
        // y 83000–301000 for direction 1.
        if (direction == 0) {
            if (x > 203000 && x < 685000 && y > 1115000 && y < 1333000) {
                return true;
            }
        } else if (x > 203000 && x < 685000 && y > 83000 && y < 301000) {
            return true;
        }
        return false;
    }

    public static boolean inOwnPenaltyArea(Racer racer) {
        if (racer == null) {
            return false;
        }
        // Only the inPenaltyArea region is tested.
        return MapCamera.inPenaltyArea(racer.x, racer.y, racer.team.direction);
    }

    public static void loadMap(Context context) {
        // Bytes 4 to 7 of the asset header hold the grid width in tiles, the row count and the
        // tile pixel sizes. Everything after byte 8 is tile data. An asset shorter than 8 bytes
        // makes the header reads throw.
        byte[] data = AssetLoader.readNumberedAsset(context, "MAP", 0);
        MapCamera.mapStride = data[4];
        MapCamera.mapRows = data[5];
        MapCamera.tileWidth = data[6];
        MapCamera.tileHeight = data[7];
        MapCamera.tileMap = new byte[data.length - 8];
        System.arraycopy(data, 8, MapCamera.tileMap, 0, MapCamera.tileMap.length);
        System.gc();
    }

    /**
     * Clamps against the loaded map size, not 888000. For example, mapStride 37, tileWidth 24 and
     * viewWidth 240000 give a maximum scrollX of 648000. Returns only the delta applied to
     * scrollX.
     */
    public static int scrollHorizontal(int delta) {
        int actualDelta = 0;
        if (MapCamera.scrollX + delta < 0) {
            actualDelta = -MapCamera.scrollX;
        } else if (MapCamera.scrollX + delta > (MapCamera.mapStride * MapCamera.tileWidth - MapCamera.viewWidth / 1000) * 1000) {
            actualDelta = (MapCamera.mapStride * MapCamera.tileWidth - MapCamera.viewWidth / 1000) * 1000 - MapCamera.scrollX;
        } else {
            actualDelta = delta;
        }
        MapCamera.scrollX += actualDelta;
        MapCamera.offsetX += actualDelta;
        // viewX moves by the requested delta, not by actualDelta, and is clamped against its own
        // bound. So both pairs move in either mode, and they drift apart when only one of them
        // hits its limit.
        if (MapCamera.viewX + delta < 0) {
            delta = -MapCamera.viewX;
        } else if (MapCamera.viewX + delta > (MapCamera.mapStride * MapCamera.tileWidth - (MapCamera.viewWidth - 240000) / 1000) * 1000) {
            delta = (MapCamera.mapStride * MapCamera.tileWidth - (MapCamera.viewWidth - 240000) / 1000) * 1000 - MapCamera.viewX;
        }
        MapCamera.viewX += delta;
        return actualDelta;
    }

    /**
     * Mirrors scrollHorizontal for rows. Example: mapRows 59, tileHeight 24 and viewHeight 320000
     * give a maximum scrollY of (1416 - 320) * 1000 = 1096000.
     */
    public static int scrollVertical(int delta) {
        int actualDelta = 0;
        if (MapCamera.scrollY + delta < 0) {
            actualDelta = -MapCamera.scrollY;
        } else if (MapCamera.scrollY + delta > (MapCamera.mapRows * MapCamera.tileHeight - MapCamera.viewHeight / 1000) * 1000) {
            actualDelta = (MapCamera.mapRows * MapCamera.tileHeight - MapCamera.viewHeight / 1000) * 1000 - MapCamera.scrollY;
        } else {
            actualDelta = delta;
        }
        MapCamera.scrollY += actualDelta;
        MapCamera.offsetY += actualDelta;
        if (MapCamera.viewY + delta < 0) {
            delta = -MapCamera.viewY;
        } else if (MapCamera.viewY + delta > (MapCamera.mapRows * MapCamera.tileHeight - (MapCamera.viewHeight - 240000) / 1000) * 1000) {
            delta = (MapCamera.mapRows * MapCamera.tileHeight - (MapCamera.viewHeight - 240000) / 1000) * 1000 - MapCamera.viewY;
        }
        MapCamera.viewY += delta;
        return actualDelta;
    }

    /**
     * Run together with scrollToTargetY. Whichever runs second measures its distance from the
     * position the first has already changed.
     */
    public static void scrollToTargetX() {
        if (MapCamera.mode == 0) {
            long dist = MathUtil.distance(MapCamera.scrollX / 100, MapCamera.scrollY / 100, MapCamera.targetX / 100, MapCamera.targetY / 100) * 100L;
            // A full step is taken while the target is at least scrollSpeed away; otherwise the
            // rest of the gap is closed. Example: scrollSpeed 4000 and a table entry of 500 move
            // 2000.
            if (dist >= MapCamera.scrollSpeed) {
                // Table entries are divided by 1000, so they act as fractions scaled by 1000.
                // scrollAngle is stored ×1000 and divided back here to index the table.
                MapCamera.scrollHorizontal(MapCamera.scrollSpeed * MathUtil.cosineTable[MapCamera.scrollAngle / 1000] / 1000);
            } else {
                MapCamera.scrollHorizontal(MapCamera.targetX - MapCamera.scrollX);
            }
        } else {
            long dist = MathUtil.distance(MapCamera.viewX / 100, MapCamera.viewY / 100, MapCamera.viewTargetX / 100, MapCamera.viewTargetY / 100) * 100L;
            if (dist >= MapCamera.scrollSpeed) {
                MapCamera.scrollHorizontal(MapCamera.scrollSpeed * MathUtil.cosineTable[MapCamera.scrollAngle / 1000] / 1000);
            } else {
                MapCamera.scrollHorizontal(MapCamera.viewTargetX - MapCamera.viewX);
            }
        }
    }

    public static void scrollToTargetY() {
        if (MapCamera.mode == 0) {
            // Same test as scrollToTargetX, but the step uses the sine table and scrollVertical,
            // and the snap closes the y gap.
            long dist = MathUtil.distance(MapCamera.scrollX / 100, MapCamera.scrollY / 100, MapCamera.targetX / 100, MapCamera.targetY / 100) * 100L;
            if (dist >= MapCamera.scrollSpeed) {
                MapCamera.scrollVertical(MapCamera.scrollSpeed * MathUtil.sineTable[MapCamera.scrollAngle / 1000] / 1000);
            } else {
                MapCamera.scrollVertical(MapCamera.targetY - MapCamera.scrollY);
            }
        } else {
            long dist = MathUtil.distance(MapCamera.viewX / 100, MapCamera.viewY / 100, MapCamera.viewTargetX / 100, MapCamera.viewTargetY / 100) * 100L;
            if (dist >= MapCamera.scrollSpeed) {
                MapCamera.scrollVertical(MapCamera.scrollSpeed * MathUtil.sineTable[MapCamera.scrollAngle / 1000] / 1000);
            } else {
                MapCamera.scrollVertical(MapCamera.viewTargetY - MapCamera.viewY);
            }
        }
    }

    /**
     * Places the camera at once, after one follow step, instead of scrolling there. Both pairs
     * jump to their targets, including the pair the current mode did not update.
     */
    public static void commitPosition() {
        // If cameraTarget is neither a Ball nor a Racer, followTarget changes nothing, and the
        // camera jumps to the existing target.
        MapCamera.followTarget(SoccerGame.cameraTarget);
        MapCamera.scrollX = MapCamera.targetX;
        MapCamera.scrollY = MapCamera.targetY;
        MapCamera.viewX = MapCamera.viewTargetX;
        MapCamera.viewY = MapCamera.viewTargetY;
        MapCamera.updateOffsets();
        SoccerGame.renderer.refresh();
    }

    /**
     * Like commitPosition, but the target is an explicit point rather than
     * SoccerGame.cameraTarget. Its offsets are recomputed and the renderer is refreshed in the
     * same order.
     */
    public static void moveTo(int x, int y) {
        MapCamera.updateTarget(x, y);
        MapCamera.scrollX = MapCamera.targetX;
        MapCamera.scrollY = MapCamera.targetY;
        MapCamera.viewX = MapCamera.viewTargetX;
        MapCamera.viewY = MapCamera.viewTargetY;
        MapCamera.updateOffsets();
        SoccerGame.renderer.refresh();
    }
}
