/*
 * Holds fixed tuning tables and bilingual UI text as public static arrays. Most numeric tables
 * have four rows of ten ints, and many follow a steady step along rows and down columns. String
 * pairs are indexed by language with English first. Several menus are built from rows of other
 * menus, so those rows are shared array objects, and writing into one changes every menu that
 * holds it. yearTeams is filled in the static block, and every value it holds is below 53, the
 * length of enabledFlags.
 */
package app.game;

/**
 * Static data tables of game parameters, and the UI strings as English/Japanese pairs.
 */
public abstract class GameTables {

    /**
     * Each row never decreases left to right, and each column never decreases top to bottom. Row 0
     * starts with three equal 16000 entries, and the last column rises from 160000 in row 0 to
     * 320000 in row 3.
     */
    public static final int[][] chaseAngles = {
        {16000, 16000, 16000, 32000, 48000, 64000,  80000,  96000, 128000, 160000},
        {16000, 32000, 48000, 64000, 80000, 96000, 128000, 160000, 192000, 224000},
        {16000, 32000, 48000, 64000, 96000, 128000, 160000, 192000, 224000, 256000},
        {32000, 48000, 64000, 128000, 160000, 192000, 224000, 256000, 288000, 320000}
    };

    /**
     * Entries fall along each row, so the right end holds the smallest value. Rows start two apart
     * (19, 17, 15, 13), and row 1 drops from 9 straight to 7 at its end.
     */
    public static final int[][] steerIntervals = {
        {19, 18, 17, 16, 15, 14, 13, 12, 11, 10},
        {17, 16, 15, 14, 13, 12, 11, 10,  9,  7},
        {15, 14, 13, 12, 11, 10,  9,  8,  7,  6},
        {13, 12, 11, 10,  9,  8,  7,  6,  5,  4}
    };

    /**
     * Follows chaseOdds[r][c] = 35 - 5r - 2c; for example, [3][9] = 35 - 15 - 18 = 2, the smallest
     * entry, so every entry stays positive.
     */
    public static final int[][] chaseOdds = {
        {35, 33, 31, 29, 27, 25, 23, 21, 19, 17},
        {30, 28, 26, 24, 22, 20, 18, 16, 14, 12},
        {25, 23, 21, 19, 17, 15, 13, 11,  9,  7},
        {20, 18, 16, 14, 12, 10,  8,  6,  4,  2}
    };

    /**
     * Follows stealOdds[r][c] = 29 - 5r - c; for example, [2][4] = 29 - 10 - 4 = 15, and the
     * smallest entry is 5 at [3][9].
     */
    public static final int[][] stealOdds = {
        {29, 28, 27, 26, 25, 24, 23, 22, 21, 20},
        {24, 23, 22, 21, 20, 19, 18, 17, 16, 15},
        {19, 18, 17, 16, 15, 14, 13, 12, 11, 10},
        {14, 13, 12, 11, 10,  9,  8,  7,  6,  5}
    };

    /**
     * The four rows are identical, so only the column changes the value read, rising from 48 to
     * 160 with repeated pairs at the low end.
     */
    public static final int[][] passTable = {
        {48, 48, 64, 64, 80,  96, 112, 128, 144, 160},
        {48, 48, 64, 64, 80,  96, 112, 128, 144, 160},
        {48, 48, 64, 64, 80,  96, 112, 128, 144, 160},
        {48, 48, 64, 64, 80,  96, 112, 128, 144, 160}
    };

    /**
     * Follows shootTable[r][c] = 22000 + 10000r + 2000c; for example, [2][3] = 22000 + 20000 +
     * 6000 = 48000. Rows overlap: the 40000 at the end of row 0 equals [1][4].
     */
    public static final int[][] shootTable = {
        { 22000,  24000,  26000,  28000,  30000,  32000,  34000,  36000,  38000,  40000},
        { 32000,  34000,  36000,  38000,  40000,  42000,  44000,  46000,  48000,  50000},
        { 42000,  44000,  46000,  48000,  50000,  52000,  54000,  56000,  58000,  60000},
        { 52000,  54000,  56000,  58000,  60000,  62000,  64000,  66000,  68000,  70000}
    };

    /**
     * Falls by 50 per index, from 800 to 650, with one entry for each row of the four-row tables.
     */
    public static final int[] blockDepths = {800, 750, 700, 650};

    /**
     * Each row is the row above plus one, so stepTable[r][c] = stepTable[0][c] + r. Row 0 climbs
     * by one every two columns after the first, from 2 to 7.
     */
    public static final int[][] stepTable = {
        {2, 3, 3, 4, 4, 5, 5, 6, 6, 7},
        {3, 4, 4, 5, 5, 6, 6, 7, 7, 8},
        {4, 5, 5, 6, 6, 7, 7, 8, 8, 9},
        {5, 6, 6, 7, 7, 8, 8, 9, 9, 10}
    };

    /**
     * Equal to 200 × (index + 1).
     */
    public static final int[] timeLimits = {200, 400, 600, 800};

    /**
     * Equal to 90000 + 10000 × index.
     */
    public static final int[] thresholds = {90000, 100000, 110000, 120000};

    /**
     * Follows moveIntervals[r][c] = 80 - 10r - 5c; for example, [3][9] = 80 - 30 - 45 = 5, the
     * only entry below 10.
     */
    public static final int[][] moveIntervals = {
        { 80,  75,  70,  65,  60,  55,  50,  45,  40,  35},
        { 70,  65,  60,  55,  50,  45,  40,  35,  30,  25},
        { 60,  55,  50,  45,  40,  35,  30,  25,  20,  15},
        { 50,  45,  40,  35,  30,  25,  20,  15,  10,   5}
    };

    /**
     * Equal to 135 + index, with ten entries matching the column count of the ten-column tables.
     */
    public static final int[] passPowers = {135, 136, 137, 138, 139, 140, 141, 142, 143, 144};

    // ── Menu configurations ──────────────────────────────────────────
    public static final String[][] mainMenuItems = {
        {"PLAY", "はじめる"},
        {"EDITOR", "チーム編集"},
        {"SETTING", "オプション"},
        {"HELP", "説明書"}
    };

    /**
     * Inserts CONTINUE at index 1, so PLAY stays at 0 while EDITOR, SETTING and HELP move to 2, 3
     * and 4.
     */
    public static final String[][] continueMenu = {
        mainMenuItems[0], {"CONTINUE", "つづきから"},
        mainMenuItems[1], mainMenuItems[2], mainMenuItems[3]
    };

    /**
     * Keeps the order of mainMenuItems and appends FULL VERSION at index 4.
     */
    public static final String[][] fullMenu = {
        mainMenuItems[0], mainMenuItems[1], mainMenuItems[2],
        mainMenuItems[3], {"FULL VERSION", "完全版で遊ぶ"}
    };

    /**
     * Applies the same CONTINUE insertion to fullMenu, giving six rows with FULL VERSION at index
     * 5.
     */
    public static final String[][] continueFullMenu = {
        fullMenu[0], {"CONTINUE", "つづきから"},
        fullMenu[1], fullMenu[2], fullMenu[3], fullMenu[4]
    };

    public static final String[][] matchTypes = {
        {"WORLD CHAMPIONSHIP", "ワールドチャンピオン"},
        {"FRIENDLY MATCH", "親善試合"},
        {"PK MATCH", "ＰＫ戦"}
    };

    /**
     * Five entries, with ALL TEAMS last at index 4.
     */
    public static final String[][] tournamentYears = {
        {"2022 (QATAR)", "2022 (カタール)"},
        {"2018 (RUSSIA)", "2018 (ロシア)"},
        {"2014 (BRAZIL)", "2014 (ブラジル)"},
        {"2010 (SOUTH AFRICA)", "2010 (南アフリカ)"},
        {"ALL TEAMS", "全チーム"}
    };

    public static final String[][] settingMenu = {
        {"GAME RULES", "ゲーム設定"},
        {"CONTROLLER", "キー設定"},
        {"SCREEN", "画面表示設定"},
        {"SOUND", "サウンド設定"},
        {"BALL", "ボール設定"},
        {"SYSTEM", "その他"}
    };

    /**
     * Three entries of its own, then SETTING and HELP shared from mainMenuItems at indices 3 and
     * 4.
     */
    public static final String[][] kickOffMenu = {
        {"KICK OFF", "試合"},
        {"TEAM DATA", "チーム設定"},
        {"RANKING", "ランキング"},
        mainMenuItems[2], mainMenuItems[3]
    };

    /**
     * Same layout as kickOffMenu, with RESULTS in place of KICK OFF at index 0; the other four
     * rows are the kickOffMenu row objects themselves.
     */
    public static final String[][] resultsMenu = {
        {"RESULTS", "試合結果"},
        kickOffMenu[1], kickOffMenu[2], kickOffMenu[3], kickOffMenu[4]
    };

    /**
     * Both language slots hold the same text.
     */
    public static final String[][] yesNoOptions = {{"YES", "YES"}, {"NO", "NO"}};

    /**
     * Each label carries both languages in its first slot.
     */
    public static final String[][] languageOptions = {{"ENGLISH  (英語)", ""}, {"JAPANESE (日本語)", ""}};

    public static final String[][] pauseOptions = {
        {"RESUME", "再開する"},
        {"FORMATION", "フォーメーション"},
        {"QUIT", "中断する"}
    };

    /**
     * Inserts SUBSTITUTION at index 1, which moves FORMATION to 2 and QUIT to 3 compared with
     * pauseOptions.
     */
    public static final String[][] substitutionMenu = {
        pauseOptions[0], {"SUBSTITUTION", "選手交代"},
        pauseOptions[1], pauseOptions[2]
    };

    /**
     * Eight rows; the rows of two empty strings separate the three heading-and-value pairs.
     */
    public static final String[][] productInfo = {
        {"[PRODUCT]", "【製品名】"},
        {"PORTABLE SOCCER DX", "ポータブルサッカーDX"},
        {"", ""},
        {"[VENDER]", "【製作者】"},
        {"STUDIO.example", "DEV(STUDIO.example)"},
        {"", ""},
        {"[MAIL]", "【問合せ】"},
        {"info@studio.example", "info@studio.example"}
    };

    // ── Alert messages ───────────────────────────────────────────────
    public static final String[] fullVersionMessage = {
        "SORRY...\nTHIS OPTION IS AVAILABLE IN FULL VERSION ONLY.",
        "ごめんなさい...\nこの機能は完全版のみ利用することができますm(__)m"
    };

    /**
     * Both texts end with the label for the remaining time and hold no time value themselves.
     */
    public static final String[] noCoinsMessage = {
        "NO MORE COINS\n\nTIME TO NEXT COIN: ",
        "コインが足りません\n\n残り時間: "
    };

    public static final String[] resetMessage = {
        "RESET TEAM DATA.\nARE YOU SURE?",
        "チームデータを初期化しますか?"
    };

    public static final String[] reallyConfirm         = {"REALLY ?", "本当ですか?"};
    public static final String[] substitutionConfirm    = {"SUBSTITUTION", "選手交代しますか?"};
    public static final String[] substitutionRules      = {
        "SUBSTITUTION IS UP TO 5 PLAYERS, AND 3 TIMES PER MATCH(EXCEPT HALFTIME).",
        "選手交代は1試合に最大5人までで、ハーフタイムを除いて3回までしかできません。"
    };
    public static final String[] goalKeeperMessage      = {
        "PLEASE SELECT A NEW GOAL KEEPER.",
        "新しいゴールキーパーを選択してください。"
    };
    public static final String[] suspendedMessage       = {
        "SUSPENDED PLAYERS CAN'T PLAY IN THE GAME.\nPLEASE CHANGE THE START-ING LINEUP.",
        "出場停止中の選手がいます。先発選手を変更して下さい。"
    };
    public static final String[] editHint               = {
        "PUSH [EDIT] KEY TO EDIT PARAMETERS. ",
        "編集するには[EDIT]ボタンを押して下さい。"
    };
    public static final String[] exitConfirm            = {"EXIT TO TITLE ?", "タイトルに戻りますか?"};
    public static final String[] autoGameConfirm        = {"AUTO GAME MODE ?", "自動試合モードにしますか?"};
    public static final String[] yesOption              = {"YES", "YES"};
    public static final String[] noOption               = {"NO", "NO"};
    public static final String[] upgradeLabel           = {"UPGRADE", "完全版"};
    public static final String[] closeLabel             = {"CLOSE", "閉じる"};
    public static final String[] updateLabel            = {"UPDATE", "更新する"};
    public static final String[] noLabel                = {"NO", "しない"};
    public static final String[] okLabel                = {"OK", "決定"};
    public static final String[] cancelLabel            = {"CANCEL", "キャンセル"};
    public static final String[] teamDataUpdateMessage  = {
        " TEAM DATA HAS BEEN UPDATED IN DECEMBER 2017 VERSION.\n\nARE YOU SURE YOU WANT TO CHANGE TO THE LATEST TEAM DATA?\n\n * IF YOU UPDATE, ALL DATA WILL BE INITIALIZED.",
        "新しいチームデータ(2017年12月版)が配信されています。\n\n最新データで上書きしてもよろしいですか?\n\n※更新するとチームデータが全て初期化されます。"
    };
    public static final String[] quitConfirm            = {"Are you sure you want to quit?", "アプリを終了しますか?"};
    public static final String[] updateDoneMessage      = {"Update is completed.", "アプリがバージョンアップしました"};

    // ── Coin / video ad strings ──────────────────────────────────────
    public static final String[] freeCoinsLabel    = {"FREE COINS", "コインを回復"};
    public static final String[] tapHereLabel      = {"TAP HERE!", "ここをタップ!"};
    /**
     * The English text ends with an ideographic space (U+3000) after the question mark.
     */
    public static final String[] watchVideoMessage = {
        " Would you like to\nwatch video for coins?\u3000",
        "動画広告をみてコインを回復しますか？"
    };
    public static final String[] watchLabel        = {"WATCH", "みる"};
    public static final String[] cancelWatchLabel  = {"CANCEL", "やめる"};
    /**
     * Unlike most pairs, both entries are English words.
     */
    public static final String[] settingLabels     = {"SETTING", "OPTION"};

    // ── Player name entry ────────────────────────────────────────────
    public static final String[] nameTitles        = {"PLAYER NAME", "選手名"};
    public static final String[] nameHints         = {"UP TO 20 LETTERS", "13文字まで"};

    // ── Screen captions and labels ───────────────────────────────────
    /**
     * Indexed by the match event Engine.setScene shows: 1 throw-in, 2 goal kick, 3 corner kick, 4 and
     * 5 free kick, 6 penalty, 7 goal, 8 time up, 9 half time, 10 a shootout goal.
     */
    public static final String[][] captions = {
        null, {"THROW IN", "スローイン"}, {"GOAL KICK", "ゴールキック"}, {"CORNER KICK", "コーナーキック"},
        {"FREE KICK", "フリーキック"}, {"FREE KICK", "フリーキック"}, {"PENALTY KICK", "ＰＫ"}, {"GOAL!", "ゴール!"},
        {"TIME UP", "試合終了"}, {"HALF TIME", "ハーフタイム"}, {"GOAL!", "ゴール!"}
    };
    public static final String[][] cardLabels = {{"YELLOW CARD", "イエローカード"}, {"RED CARD", "レッドカード"}};
    public static final String[] touchPrompt       = {"TOUCH THE SCREEN", "画面をタッチしてください"};
    public static final String[] groupLabel        = {"GROUP ", "グループ"};
    /** Rounds 1 to 7 of the championship. */
    public static final String[][] roundNames = {
        {"GROUP MATCH 1", "グループリーグ第1戦"}, {"GROUP MATCH 2", "グループリーグ第2戦"},
        {"GROUP MATCH 3", "グループリーグ第3戦"}, {"ROUND OF 16", "決勝トーナメント1回戦"},
        {"QUARTER FINAL", "準々決勝"}, {"SEMI FINAL", "準決勝"}, {"FINAL", "決勝"}
    };
    /**
     * Three entries, with CHAMPIONS! at index 2 after the win and loss labels.
     */
    public static final String[][] resultLabels = {{"YOU WIN", "勝利"}, {"YOU LOSE", "敗北"}, {"CHAMPIONS!", "優勝!"}};

    // ── Misc   ───────────────────────────────────────────────────────
    public static final int[]     reverseIndices = {4, 3, 2, 1, 0};
    /**
     * Declared without final and assigned only in the static block below, so the array reference
     * itself can be replaced.
     */
    public static       int [][]  yearTeams;
    /**
     * Each of the four permutation tables holds every value from 0 to 31 exactly once, so each one
     * reorders 32 indices without dropping or repeating any.
     */
    public static final int[]     permutationA  = {27, 18, 30, 9, 1, 21, 17, 12, 8, 31, 0,
        26, 10, 2, 24, 11, 19, 7, 15, 4, 14, 22, 20, 25, 3, 16, 6, 23, 28, 29, 13, 5};
    /**
     * Also holds 0 to 31 once each, in a different order.
     */
    public static final int[]     permutationB  = {5, 11, 23, 6, 28, 24, 7, 2, 8, 17, 10,
        21, 30, 9, 13, 19, 29, 12, 14, 18, 1, 4, 20, 25, 15, 26, 16, 31, 3, 0, 27, 22};
    /**
     * Also holds 0 to 31 once each, in a different order.
     */
    public static final int[]     permutationC  = {23, 24, 8, 31, 22, 27, 17, 13, 10, 1, 20, 7,
        0, 12, 6, 18, 3, 29, 5, 26, 11, 16, 28, 15, 2, 19, 30, 9, 21, 25, 4, 14};
    /**
     * Also holds 0 to 31 once each, in a different order.
     */
    public static final int[]     permutationD  = {22, 9, 24, 19, 10, 14, 30, 31, 0, 23, 17, 20,
        11, 1, 8, 28, 26, 6, 12, 15, 2, 5, 18, 7, 3, 25, 27, 4, 21, 13, 29, 16};
    /**
     * 53 entries, all true; the length equals row 0 of yearTeams and covers every value yearTeams
     * holds, from 0 to 52.
     */
    public static final boolean[] enabledFlags  = {
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true, true, true, true, true, true, true, true,
        true, true, true};

    static {
        // Six rows. Row 0 lists all 53 values from 0 to 52 once each, in a mixed order. Row 1 is 0
        // to 31 in order, and rows 2 to 4 each hold 32 values from the same 0 to 52 range. Row 5
        // is null, so indexing into it throws NullPointerException.
        yearTeams = new int[][] {
            {  0,  1,  2, 32, 33,  3,  4, 52,  5, 34, 35,  6, 36,
               7, 37, 41,  8,  9, 10, 11, 12, 13, 44, 38, 14, 15,
              16, 17, 18, 42, 19, 20, 21, 46, 22, 43, 48, 23, 50,
              39, 40, 49, 24, 25, 26, 27, 28, 45, 29, 47, 30, 31, 51
            },
            {  0,  1,  2,  3,  4,  5,  6,  7,  8,  9, 10, 11, 12,
              13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
              26, 27, 28, 29, 30, 31
            },
            {  0,  1,  2, 32, 33,  3,  4,  5, 34, 35,  6, 36, 37,
               8,  9, 10, 11, 12, 13, 14, 38, 15, 17, 18, 19, 21,
              23, 39, 28, 29, 30, 31
            },
            {  1,  2, 32,  3, 34, 35, 36,  7, 41,  8,  9, 10, 44,
              38, 15, 17, 18, 42, 21, 46, 43, 48, 23, 39, 40, 49,
              24, 28, 45, 29, 47, 30
            },
            {  1,  2, 32,  3,  4, 52, 35, 36,  7, 37,  8,  9, 10,
              11, 38, 15, 17, 18, 42, 19, 48, 23, 50, 40, 49, 24,
              28, 29, 47, 30, 31, 51
            },
            null
        };
    }
}
