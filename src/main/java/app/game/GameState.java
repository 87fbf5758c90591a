/*
 * Holds the option-menu pages as shared static TextCycler objects built from title and value
 * tables, and copies their selections to and from a Palette. Every title row has two labels, with
 * English in column 0. setLanguage switches all pages to one column and records that choice on the
 * language page. load and save map each page row to a fixed slot in palette row 0, using the same
 * slot in both directions, so the two methods must be changed together. The constructor resets the
 * shared current page to the game page.
 */
package app.game;

import app.engine.Palette;

public class GameState {
    /**
     * Static, so every GameState shares it; the constructor resets it to 0.
     */
    public static int currentIndex;
    public static TextCycler currentPage;
    /**
     * Eleven entries, so indices run from 0 (OFF) to 10 (MAX); both sound rows use this table.
     */
    public static final String[] levelNames = {"OFF", "1", "2", "3", "4", "5", "6", "7", "8", "9", "MAX"};
    public static final String[] onOffNames = {"OFF", "ON"};
    public static final String[] timeNames = {"1 MIN", "2 MIN", "3 MIN", "4 MIN", "5 MIN", "6 MIN", "7 MIN", "8 MIN", "9 MIN", "10 MIN"};
    /**
     * Row order must match gameOptionValues and the order of gamePage slots in load and save.
     */
    public static final String[][] gameOptionTitles = {
            {"GAME LEVEL", "\u96e3\u6613\u5ea6"},
            {"GAME TIME", "\u8a66\u5408\u6642\u9593"},
            {"HALF TIME", "\u5f8c\u534a\u6226"},
            {"KICKOFF TEAM", "\u30ad\u30c3\u30af\u30aa\u30d5"},
            {"YOUR END", "\u81ea\u9663\u5730"},
            {"STAMINA", "\u30b9\u30bf\u30df\u30ca\u30e2\u30fc\u30c9"},
            {"JUDGE LEVEL", "\u5be9\u5224\u30ec\u30d9\u30eb"},
            {"FINAL DRAW", "\u7d44\u307f\u5408\u305b\u62bd\u9078"}
    };
    /**
     * Row i lists the values for title row i, and a stored index picks one; for example, index 2
     * in row 0 shows HARD.
     */
    public static final String[][] gameOptionValues = {
            {"EASY", "NORMAL", "HARD", "EXTRA"},
            timeNames,
            onOffNames,
            {"YOU", "COM", "RANDOM"},
            {"DOWN SIDE", "UP SIDE", "RANDOM"},
            {"OFF", "EASY", "NORMAL", "HARD"},
            {"OFF", "NO CARD", "EASY", "NORMAL", "HARD", "RANDOM"},
            {"RANDOM", "REAL"}
    };
    public static final String[][] controlOptionTitles = {
            {"AUTO MODE", "\u81ea\u52d5\u79fb\u52d5\u30e2\u30fc\u30c9"},
            {"GOAL CURSOR", "\u30b4\u30fc\u30eb\u30ab\u30fc\u30bd\u30eb"},
            {"VIBRATION", "\u30d0\u30a4\u30d6\u30ec\u30fc\u30b7\u30e7\u30f3"},
            {"BUTTON SIZE", "\u30dc\u30bf\u30f3\u30b5\u30a4\u30ba"}
    };
    /**
     * BUTTON SIZE values are offset by one: index 0 shows "1" and index 9 shows "10".
     */
    public static final String[][] controlOptionValues = {
            onOffNames,
            onOffNames,
            onOffNames,
            {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}
    };
    public static final String[][] systemOptionTitles = {
            {"FULLSCREEN", "\u30d5\u30eb\u30b9\u30af\u30ea\u30fc\u30f3"},
            {"ORIENTATION", "\u753b\u9762\u306e\u5411\u304d"},
            {"UNIFORM", "\u30e6\u30cb\u30d5\u30a9\u30fc\u30e0"},
            {"UNIFORM NUMBER", "\u80cc\u756a\u53f7"},
            {"TIME", "\u8a66\u5408\u6642\u9593"},
            {"BALL MAKER", "\u30dc\u30fc\u30eb\u7740\u5730\u70b9"},
            {"CONTROL GUIDE", "\u64cd\u4f5c\u8aac\u660e"}
    };
    /**
     * Rows line up with systemOptionTitles, so UNIFORM NUMBER, BALL MAKER and CONTROL GUIDE share
     * the OFF/ON table.
     */
    public static final String[][] systemOptionValues = {
            {"OFF", "ON"},
            {"AUTO", "PORTRAIT", "LANDSCAPE"},
            {"HOME", "AWAY", "RANDOM"},
            onOffNames,
            {"REAL", "VIRTUAL"},
            onOffNames,
            onOffNames
    };
    public static final String[][] soundOptionTitles = {
            {"BGM VOLUME", "BGM\u97f3\u91cf"},
            {"SE VOLUME", "SE\u97f3\u91cf"}
    };
    public static final String[][] soundOptionValues = {levelNames, levelNames};
    public static final String[][] ballOptionTitles = {{"BALL TYPE", "\u30dc\u30fc\u30eb\u7a2e\u5225"}};
    /**
     * The ball page takes its only value list from Ball.
     */
    public static final String[][] ballOptionValues = {Ball.TYPE_NAMES};
    public static final String[][] languageOptionTitles = {{"LANGUAGE", "\u8a00\u8a9e"}, {"FPS", "FPS"}};
    public static final String[][] languageOptionValues = {{"ENGLISH", "JAPANESE"}, {"LOW", "MIDDLE", "HIGH"}};
    /**
     * Built once at class initialization, with 0 as the third constructor argument for every page.
     */
    public static final TextCycler gamePage = new TextCycler(gameOptionTitles, gameOptionValues, 0);
    public static final TextCycler controlPage = new TextCycler(controlOptionTitles, controlOptionValues, 0);
    public static final TextCycler systemPage = new TextCycler(systemOptionTitles, systemOptionValues, 0);
    public static final TextCycler soundPage = new TextCycler(soundOptionTitles, soundOptionValues, 0);
    public static final TextCycler ballPage = new TextCycler(ballOptionTitles, ballOptionValues, 0);
    public static final TextCycler languagePage = new TextCycler(languageOptionTitles, languageOptionValues, 0);
    /**
     * This order defines the pageIndex used by getValue: 0 game, 1 control, 2 system, 3 sound, 4
     * ball, 5 language.
     */
    public static final TextCycler[] pages = {gamePage, controlPage, systemPage, soundPage, ballPage, languagePage};

    /**
     * Resets the static page pointer, so creating a new instance affects every user of these
     * statics.
     */
    public GameState() {
        currentIndex = 0;
        currentPage = pages[0];
    }

    /**
     * Selects the label column on all six pages and stores the same number as the language row's
     * selection. For example, 1 switches to column 1 and shows JAPANESE.
     */
    public static void setLanguage(int language) {
        gamePage.setColumn(language);
        controlPage.setColumn(language);
        systemPage.setColumn(language);
        soundPage.setColumn(language);
        ballPage.setColumn(language);
        languagePage.setColumn(language);
        languagePage.selectedIndices[0] = language;
    }

    public TextCycler getCurrentPage() {
        return currentPage;
    }

    /**
     * Example: getValue(3, 1) reads the SE VOLUME row of the sound page.
     */
    public int getValue(int pageIndex, int row) {
        return pages[pageIndex].getIndex(row);
    }

    // Reads every option selection from its stored slot.
    public void load(Palette palette) {
        // Slots are not in page order (for example, game rows use 4, 5, 6, 8, 9, 38, 40, 58, while
        // slot 7 belongs to the control page). Values are stored as read, with no bounds check
        // here.
        gamePage.selectedIndices[0] = palette.getValue(0, 4);
        gamePage.selectedIndices[1] = palette.getValue(0, 5);
        gamePage.selectedIndices[2] = palette.getValue(0, 6);
        gamePage.selectedIndices[3] = palette.getValue(0, 8);
        gamePage.selectedIndices[4] = palette.getValue(0, 9);
        gamePage.selectedIndices[5] = palette.getValue(0, 38);
        gamePage.selectedIndices[6] = palette.getValue(0, 40);
        gamePage.selectedIndices[7] = palette.getValue(0, 58);

        controlPage.selectedIndices[0] = palette.getValue(0, 7);
        controlPage.selectedIndices[1] = palette.getValue(0, 37);
        controlPage.selectedIndices[2] = palette.getValue(0, 46);
        controlPage.selectedIndices[3] = palette.getValue(0, 55);

        systemPage.selectedIndices[0] = palette.getValue(0, 44);
        systemPage.selectedIndices[1] = palette.getValue(0, 45);
        // The system page reads slot 43 for UNIFORM and 39 for UNIFORM NUMBER, out of numeric
        // order.
        systemPage.selectedIndices[2] = palette.getValue(0, 43);
        systemPage.selectedIndices[3] = palette.getValue(0, 39);
        systemPage.selectedIndices[4] = palette.getValue(0, 41);
        systemPage.selectedIndices[5] = palette.getValue(0, 42);
        systemPage.selectedIndices[6] = palette.getValue(0, 47);

        soundPage.selectedIndices[0] = palette.getValue(0, 10);
        soundPage.selectedIndices[1] = palette.getValue(0, 11);

        ballPage.selectedIndices[0] = palette.getValue(0, 13);

        // Slot 36 holds the language and slot 34 holds FPS.
        languagePage.selectedIndices[0] = palette.getValue(0, 36);
        languagePage.selectedIndices[1] = palette.getValue(0, 34);
    }

    // Writes every option selection back to its stored slot.
    public void save(Palette palette) {
        // Mirrors load slot for slot; a row added to a page needs a matching line in both methods.
        palette.setValue(0, 4, gamePage.selectedIndices[0]);
        palette.setValue(0, 5, gamePage.selectedIndices[1]);
        palette.setValue(0, 6, gamePage.selectedIndices[2]);
        palette.setValue(0, 8, gamePage.selectedIndices[3]);
        palette.setValue(0, 9, gamePage.selectedIndices[4]);
        palette.setValue(0, 38, gamePage.selectedIndices[5]);
        palette.setValue(0, 40, gamePage.selectedIndices[6]);
        palette.setValue(0, 58, gamePage.selectedIndices[7]);

        palette.setValue(0, 7, controlPage.selectedIndices[0]);
        palette.setValue(0, 37, controlPage.selectedIndices[1]);
        palette.setValue(0, 46, controlPage.selectedIndices[2]);
        palette.setValue(0, 55, controlPage.selectedIndices[3]);

        palette.setValue(0, 44, systemPage.selectedIndices[0]);
        palette.setValue(0, 45, systemPage.selectedIndices[1]);
        palette.setValue(0, 43, systemPage.selectedIndices[2]);
        palette.setValue(0, 39, systemPage.selectedIndices[3]);
        palette.setValue(0, 41, systemPage.selectedIndices[4]);
        palette.setValue(0, 42, systemPage.selectedIndices[5]);
        // CONTROL GUIDE goes to slot 47, matching the last line of the system block in load.
        palette.setValue(0, 47, systemPage.selectedIndices[6]);

        palette.setValue(0, 10, soundPage.selectedIndices[0]);
        palette.setValue(0, 11, soundPage.selectedIndices[1]);

        palette.setValue(0, 13, ballPage.selectedIndices[0]);

        palette.setValue(0, 36, languagePage.selectedIndices[0]);
        // The FPS selection goes back to slot 34, as load reads it.
        palette.setValue(0, 34, languagePage.selectedIndices[1]);
    }
}
