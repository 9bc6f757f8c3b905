/*
 * Runs the career hub screens as a state machine keyed on the inherited frameCount, drawn with
 * MIDP Graphics plus an M3G boxer scene. onStart loads resources in stages, checking isStopped
 * between them, builds the roster and the opponent list, then enters the menu (state 2) or name
 * entry (state 15). handleKeys moves between states either directly through setState, or by
 * storing pendingScreen and starting a canvas fade that tick completes. The appearance, stat and
 * name screens share selectedSlot0..3, allocatedPoints, pointsLeft and playerName, which
 * commitSelection and the options store turn into the player's look and stats. buildOpponents must
 * run before buildCandidates and selectOpponent, because both index allOpponents.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;

public final class CareerScreen extends GameLoop {

    /**
     * Text ids for the five stat labels, in the order that allocatedPoints and the options stats
     * use: power, stamina, speed, defense, endurance.
     */
    private final short statIconIds[] = {
        19,
        20,
        21,
        22,
        23
    };
    
    /**
     * Text ids for the six row labels on the record screen (state 4), one for each row of
     * options.skillLevels read through getStat.
     */
    private final short rowIconIds[] = {
        49,
        50,
        51,
        52,
        53,
        54
    };

    /**
     * Created in onStart and shared with cameraRig; paintScene and the state 23 preview each set
     * its perspective before rendering.
     */
    private Camera camera;

    /**
     * The canvas's boxer A, which onStart points back at this screen; onDestroy sets it to null,
     * which is why the update and paint paths check it first.
     */
    private ActorController scene;

    /**
     * Flipped between 0 and 1 by the navigation keys on dialog states 13, 27 and 31, and reset to
     * 0 on entering state 13.
     */
    private int toggleIndex;
    
    /**
     * Moves the shared camera; tick updates it only in states 0, 1, 2 and 7.
     */
    private CameraRig cameraRig = new CameraRig();
    
    /**
     * Pose passed to cameraRig for the stat screens (states 1 and 7): three values for the first
     * point, then three for the second.
     */
    private final int cameraOffsets[] = new int[6];
    
    /**
     * Stat row under the cursor on states 1 and 7, kept in 0..4 by adjustStat; it indexes
     * allocatedPoints, and the arrow pair at arrowSprites 2*i and 2*i+1.
     */
    private byte selectedStat;
    
    /**
     * Points not yet placed on the stat screens: 135 for a new profile, 10 per training session;
     * transferPoints keeps it between 0 and maxPoints.
     */
    private short pointsLeft;
          
    /**
     * Upper bound that transferPoints enforces on pointsLeft when points are taken back from a
     * stat.
     */
    private short maxPoints;
    
    /**
     * Most points a single stat may receive in one session: 30 in state 1, 10 in state 7;
     * transferPoints may lower it further so the stat never passes 100.
     */
    private short stepLimit;
    
    /**
     * Points placed on each of the five stats this session, in statIconIds order; zeroed on
     * entering states 1 and 7 and after training is committed.
     */
    private short allocatedPoints[];
    
    /**
     * Cursor on the name keyboard: 0..26 are alphabet cells in three rows of nine (26 is the
     * space), 27 and 28 are the two buttons under the grid.
     */
    private byte keyboardCursor;
            
    /**
     * Name being typed in state 15; handleKeys caps it at 10 characters, and state 13 writes it
     * into options.playerName.
     */
    private String playerName;

    /**
     * Ten arrow animations, two per stat row: even indices are drawn at x 195 and play clip 15
     * when points are removed, odd indices at x 220 and play clip 17 when points are added; both
     * fall back to looping clips 16 and 18.
     */
    private final AnimationPlayer arrowSprites[];
        
    /**
     * Six swatch colours for appearance row 0; the swatch index chosen on that row becomes
     * selectedSlot0.
     */
    private final int primaryBarColors[] = new int[6];

    /**
     * Six swatch colours shared by appearance rows 1 to 3.
     */
    private final int secondaryBarColors[] = new int[6];
    
    /**
     * Text ids of the five appearance-screen rows; the fifth row has no swatches and is drawn
     * lower, at y 209.
     */
    private final int menuIconIds[] = new int[5];
    
    /**
     * First three pose values per appearance row, combined with the matching menuPosesAlt row when
     * setState(0) calls cameraRig.
     */
    private final int menuPoses[][] = new int[5][3];

    /**
     * Second three pose values per appearance row; see menuPoses.
     */
    private final int menuPosesAlt[][] = new int[5][3];

    /**
     * Milliseconds before adjustStat may move points again; tick lowers it by the frame time down
     * to 0, and each step resets it to 100.
     */
    private short repeatDelay;
    
    /**
     * Countdown in milliseconds since a stat key was first held; adjustStat starts it at 500, tick
     * stops lowering it once it is negative, and a negative value switches steps from 1 to 10.
     */
    private short holdTimer;
    
    /**
     * Key bits recorded when the current hold began; a later call whose bits don't overlap them
     * ends the hold.
     */
    private int heldKeys;
        
    /**
     * Whether a stat-change key is still considered held for auto-repeat.
     */
    private boolean holdingKey;
    
    /**
     * Appearance row under the cursor, 0..4; rows 0..3 each own one selectedSlot, and row 4 only
     * lets the player move between rows.
     */
    private int menuRow;
    
    /**
     * Gloves palette index 0..5 (commitSelection copies it into glovesPalette).
     */
    private int selectedSlot1;

    /**
     * Skin palette index 0..5, taken from primaryBarColors' row (copied into skinPalette).
     */
    private int selectedSlot0;
    
    /**
     * Shorts palette index 0..5 (copied into shortsPalette).
     */
    private int selectedSlot2;
    
    /**
     * Boots palette index 0..5 (copied into bootsPalette).
     */
    private int selectedSlot3;
    
    /**
     * Roster entries read from settingsStore in onStart; buildOpponents picks opponents from it by
     * index.
     */
    private LabeledText playerPool[];
    
    /**
     * Same length as playerPool: the configStore index of each roster name, or of the "Career Guy"
     * entry when the name is not found.
     */
    private int nameIds[];

    /**
     * The player's profile from settingsStore, refreshed with options.syncPlayer; commitSelection
     * works on a copy, so palette changes reach it only through the options store.
     */
    private LabeledText ownPlayer;
    
    /**
     * State that tick passes to setState once the canvas reports the fade as complete.
     */
    private int pendingScreen;

    /**
     * Screen code that state 16 passes to changeScreen: 1 when a fight starts from the menu, 0
     * when leaving through state 12.
     */
    private int pendingCode;
    
    /**
     * Argument for changeScreen in state 16; -1 means none, and state 16 resets it to -1 after
     * use.
     */
    private int pendingArg;
    
    /**
     * Text ids of the four hub menu entries; entry 0 is 107, 102 or 108 depending on the opponent
     * and bout flags, and the others are fixed. Being static, it is shared by every instance.
     */
    private static int menuOptions[] = new int[4];

    /**
     * Highlighted hub menu entry, wrapping over menuOptions in state 2 and reset to 0 each time
     * state 2 is entered.
     */
    private int menuIndex;
        
    /**
     * Index into candidateList of the opponent shown in state 23.
     */
    private int selectedIndex;
    
    /**
     * 3D model of the opponent previewed in state 23; tick builds it once delayFrames runs out,
     * and browsing sets it back to null.
     */
    private ActorController previewModel;
    
    /**
     * Frame countdown shared by two delays: 5 before an appearance change is applied in state 0,
     * and 10 before the state 23 preview model is rebuilt.
     */
    private int delayFrames;
    
    /**
     * Set when an appearance swatch changes; tick calls commitSelection after the delayFrames
     * countdown, so rapid cycling rebuilds the model only once.
     */
    private boolean pendingSelect;
    
    /**
     * Same length as candidateList: the allOpponents index of each candidate, saved as
     * options.opponentIndex when one is picked.
     */
    private int filteredIndices[];
    
    /**
     * Opponents offered in state 23, built by buildCandidates from allOpponents according to the
     * career mode and rank.
     */
    private BoxerPair candidateList[];
    
    /**
     * Every opponent for the current mode, built by buildOpponents; ranks, the ranking table and
     * the saved opponentIndex all refer to it.
     */
    private BoxerPair allOpponents[];   

    /**
     * 27 characters shown on the name keyboard in three rows of nine; filled by the constructor,
     * and static, so it is shared by all instances.
     */
    private static char alphabet[] = new char[27];
          

    // -------------------------------------------------------------------------
    // Constructor / initialization
    // -------------------------------------------------------------------------

    public CareerScreen() {
        
        // Appearance row labels; index 4 is the row without swatches.
        this.menuIconIds[0] = 55;
        this.menuIconIds[1] = 56;
        this.menuIconIds[2] = 57;
        this.menuIconIds[3] = 58;
        this.menuIconIds[4] = 59;

        // Row 0 swatches come from this table, rows 1 to 3 from secondaryBarColors; paint frames
        // each swatch with drawBevelBox.
        this.primaryBarColors[0] = 0xB48068;
        this.primaryBarColors[1] = 0x926B4E;
        this.primaryBarColors[2] = 0x76583C;
        this.primaryBarColors[3] = 0xB6795A;
        this.primaryBarColors[4] = 0xD79676;
        this.primaryBarColors[5] = 0xCE865E;

        this.secondaryBarColors[0] = 0x303030;
        this.secondaryBarColors[1] = 0x1010FF;
        this.secondaryBarColors[2] = 0x00FF00;
        this.secondaryBarColors[3] = 0xFF7E00;
        this.secondaryBarColors[4] = 0xFF0000;
        this.secondaryBarColors[5] = 0xFFFFFF;

        // Per-row camera poses; only row 4 is requested here, because setState(0) sets menuRow to
        // 4 before reading them.
        this.menuPoses[0][0] = 0x18000;
        this.menuPoses[0][1] = 0x60000;
        this.menuPoses[0][2] = 0x80000;
        this.menuPoses[1][0] = 0xFFFC0000;
        this.menuPoses[1][1] = 0x50000;
        this.menuPoses[1][2] = 0x40000;
        this.menuPoses[2][0] = 0x50000;
        this.menuPoses[2][1] = 0x40000;
        this.menuPoses[2][2] = 0x40000;
        this.menuPoses[3][0] = 0x60000;
        this.menuPoses[3][1] = 0x40000;
        this.menuPoses[3][2] = 0x60000;
        this.menuPoses[4][0] = 0xFFFA0000;
        this.menuPoses[4][1] = 0x40000;
        this.menuPoses[4][2] = 0xD0000;

        this.menuPosesAlt[0][0] = 0x18000;
        this.menuPosesAlt[0][1] = 0x60000;
        this.menuPosesAlt[0][2] = 0x00000;
        this.menuPosesAlt[1][0] = 0x10000;
        this.menuPosesAlt[1][1] = 0x50000;
        this.menuPosesAlt[1][2] = 0x18000;
        this.menuPosesAlt[2][0] = 0x10000;
        this.menuPosesAlt[2][1] = 0x40000;
        this.menuPosesAlt[2][2] = 0xFFFF8000;
        this.menuPosesAlt[3][0] = 0x10000;
        this.menuPosesAlt[3][1] = 0x10000;
        this.menuPosesAlt[3][2] = 0xFFFF0000;
        this.menuPosesAlt[4][0] = 0x28000;
        this.menuPosesAlt[4][1] = 0x40000;
        this.menuPosesAlt[4][2] = 0x8000;

        // Camera pose used by the stat screens (16.16 fixed point)
        this.cameraOffsets[0] = 0xFFFA0000;  // -6.0
        this.cameraOffsets[1] = 0x40000;      // 4.0
        this.cameraOffsets[2] = 0xD0000;      // 13.0
        this.cameraOffsets[3] = 0x28000;      // 2.5
        this.cameraOffsets[4] = 0x40000;      // 4.0
        this.cameraOffsets[5] = 0x8000;       // 0.5

        // Fills alphabet so that index i holds the letter at offset i from 'A'; the last cell is a
        // space, which the name keyboard draws as a text label instead of a glyph.
        short s = 0;
        // letters A to Z
        while (s < 26)
        {
            alphabet[s] = (char) (65 + s);  // ASCII 'A' + index
            s = (short) (s + 1);
        }
        alphabet[26] = 32;  // space character
        
        // The name starts empty; startNameEntry replaces it with the stored profile name before
        // state 15 is shown.
        this.playerName = "";
        this.allocatedPoints = new short[5];
        s = 0;
        while (s < 5)
        {
            this.allocatedPoints[s] = 0;
            s = (short) (s + 1);
        }

        // BoxingCanvas.sprites must already exist when this screen is built; clips are bound to
        // these players later, in onStart.
        this.arrowSprites = new AnimationPlayer[10];
        s = 0;
        while (s < 10)
        {
            this.arrowSprites[s] = BoxingCanvas.sprites.createAnimation();
            s = (short) (s + 1);
        }
    }
    
    // -------------------------------------------------------------------------
    // GameLoop lifecycle
    // -------------------------------------------------------------------------

    public final void onStart() {
        // elapsedTime is raised step by step up to 100 while loading, with repaints in between.
        // Each isStopped check returns with running set but ready still false, so tick and paint
        // do nothing for a screen that stopped mid-load.
        super.elapsedTime = 1;

        // Load sprite groups
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 2);   // sprite group 2
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 4);   // sprite group 4
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 5);   // sprite group 5
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 7);   // sprite group 7
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 1);   // sprite group 1
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 8);   // sprite group 8
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 9);   // sprite group 9
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 10);  // sprite group 10
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 11);  // sprite group 11
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 12);  // sprite group 12
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 14);  // sprite group 14

        super.elapsedTime = 5;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        super.elapsedTime = 10;
        // Load arrow animation clips
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 16);  // anim 16
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 18);  // anim 18
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 15);  // anim 15
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 17);  // anim 17

        super.elapsedTime = 15;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        // Create camera
        this.camera = new Camera();
        // The rig and the paint code must share this camera, or rig poses would not affect what is
        // rendered.
        this.cameraRig.camera = this.camera;

        // Player profile from the settings store
        this.ownPlayer = BoxingCanvas.settingsStore.getPlayer();

        // Sync the profile with the current options
        BoxingCanvas.getInstance().options.syncPlayer(this.ownPlayer);

        super.elapsedTime = 20;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        // Force repaint to show loading state
        BoxingCanvas.getInstance().repaint();

        // Get boxer instance A from canvas and configure it
        this.scene = BoxingCanvas.getBoxerA();
        // The scene model reports back to this screen, and slot 10 is the same slot
        // commitSelection later refills with a recoloured copy of the profile.
        this.scene.tracker = this;  // point back to this screen
        this.scene.resetState();
        this.scene.enterSlot(10, this.ownPlayer);

        // Reset boxer B
        BoxingCanvas.getBoxerB().resetState();

        super.elapsedTime = 30;
        this.scene.attachToWorld();
        this.scene.changeState(1);

        super.elapsedTime = 55;
        BoxingCanvas.getInstance().loadSounds();
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        BoxingCanvas.getInstance().repaint();
        BoxingCanvas.getInstance().loadMusic();
        // Build player roster from the settings store
        short rosterCount = BoxingCanvas.settingsStore.count();
        this.playerPool = new LabeledText[rosterCount];
        this.nameIds = new int[rosterCount];
        
        // Load roster and map names to labels in string table
        int i = 0;
        while (i < rosterCount)
        {
            this.playerPool[i] = BoxingCanvas.settingsStore.get(i);  // get player entry
            // Look up player name in label table; fallback to career guy label
            int nameLabel;
            // indexOf returns -1 for a name missing from configStore; such roster entries share
            // the fallback label's index.
            if ((nameLabel = BoxingCanvas.configStore.indexOf(this.playerPool[i].getText())) != -1)
            {
                this.nameIds[i] = nameLabel;  // found: use this label
            }
            else
            {
                this.nameIds[i] = BoxingCanvas.configStore.indexOf("Career Guy");  // fallback
            }
            i++;
        }
        
        super.elapsedTime = 65;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        BoxingCanvas.getInstance().repaint();

        // Build opponent matchup list
        buildOpponents();

        super.elapsedTime = 66;
        // Clamp opponent target rank (in every mode: a new career's rank 999 puts the player last)
        if (BoxingCanvas.getInstance().options.rank > this.allOpponents.length)
        {
            BoxingCanvas.getInstance().options.rank = this.allOpponents.length + 1;
        }

        super.elapsedTime = 67;
        
        // Abort if game was stopped during setup
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        // Determine the first menu option from the option flags
        int n = 107;  // default: option 107
        if (BoxingCanvas.getInstance().options.opponentChosen && !BoxingCanvas.getInstance().options.boutPlayed)
        {
            n = 102;
        }
        else if (BoxingCanvas.getInstance().options.opponentChosen && BoxingCanvas.getInstance().options.boutPlayed)
        {
            n = 108;
        }

        super.elapsedTime = 68;
        if (n != 107)
        {
            // Runs only when opponentChosen is true, so selectOpponent takes the saved
            // opponentIndex from allOpponents; candidateList has not been built at this point.
            selectOpponent();
        }

        // Build menu options: first item depends on mode
        super.elapsedTime = 69;
        menuOptions[0] = n;
        menuOptions[1] = 103;
        menuOptions[2] = 105;
        menuOptions[3] = 104;

        super.elapsedTime = 70;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        BoxingCanvas.getInstance().repaint();

        // Rebind animation clips: even indices get clip 16, odd get clip 18
        for (i = 0; i < 10; i++)
        {
            // Even players get clip 16 and odd players clip 18; tick uses the same rule to restart
            // finished animations.
            if ((i & 1) == 0)  // even indices
            {
                AnimationPlayer.setClip(this.arrowSprites[i], 16, true, true);
            }
            else  // odd indices
            {
                AnimationPlayer.setClip(this.arrowSprites[i], 18, true, true);
            }
        }

        super.elapsedTime = 80;
        // The inCareer flag is saved before any screen is shown.
        BoxingCanvas.getInstance().options.inCareer = true;
        BoxingCanvas.getInstance().options.save();

        super.elapsedTime = 90;
        if (BoxingCanvas.getInstance().isStopped())
        {
            super.running = true;
            return;
        }

        BoxingCanvas.getInstance().repaint();

        // Pick the first screen unless the state is 7
        if (super.frameCount != 7)
        {
            if (BoxingCanvas.getInstance().options.hasProfile)
            {
                setState(2);
            }
            else
            {
                // Enter name entry
                startNameEntry();
            }
        }

        // Game screen ready
        super.elapsedTime = 100;
        BoxingCanvas.getInstance().repaint();
        super.running = true;
        // ready opens tick and paint; quitRequested is cleared here and set again by onDestroy.
        super.ready = true;
        super.quitRequested = false;
        BoxingCanvas.collectGarbage(false);
    }

    /**
     * Has no body; references are dropped in onDestroy.
     */
    public final void onStop() {
    }
    
    public final void onDestroy() {
        // Clearing ready first makes tick and paint return at once while the references below are
        // set to null.
        super.ready = false;

        // Release references
        this.camera = null;
        this.scene = null;
        this.previewModel = null;

        BoxingCanvas.collectGarbage(false);
        super.quitRequested = true;
    }
        
    // -------------------------------------------------------------------------
    // Main render loop
    // -------------------------------------------------------------------------

    public final void tick(long frameTimeMs)
    {
        // Nothing runs until onStart has finished; any exception in the body is caught and dropped
        // for that frame.
        if (!super.ready)
        {
            return;
        }

        try
        {
            // Counts the hold time down until it goes negative, which is when adjustStat switches
            // to steps of 10; it is not lowered further after that.
            if (this.holdTimer >= 0)
            {
                this.holdTimer = (short) (this.holdTimer - (int) frameTimeMs);
            }

            // Short arithmetic keeps large frame times from breaking this, and the floor of 0
            // means the next adjustStat call can step at once.
            this.repeatDelay = (short) (this.repeatDelay - (int) frameTimeMs);
            if (this.repeatDelay < 0)
            {
                this.repeatDelay = 0;
            }

            // If canvas requested a screen change (after fade)
            if (BoxingCanvas.getInstance().isFadeComplete())
            {
                // Completes transitions started with startFade: the stored pendingScreen becomes
                // the state, and the fade is reset so this runs only once.
                setState(this.pendingScreen);
                BoxingCanvas.getInstance().resetFade();
            }

            // Advance sprite animations
            BoxingCanvas.sprites.update(frameTimeMs);

            // Update 3D camera and boxer scene
            if ((super.frameCount == 0 || super.frameCount == 1 || super.frameCount == 2 || super.frameCount == 7)
                    && this.scene != null)
            {
                // The rig and boxer model animate only on the screens that draw the 3D scene
                // through paintScene (0, 1, 2 and 7).
                this.cameraRig.update(frameTimeMs);
                this.scene.update(frameTimeMs);
            }

            // Process delayed actions (pending selection)
            if (this.pendingSelect && super.frameCount == 0)
            {
                // Counts down the appearance delay. With delayFrames set to 5, the sixth tick in
                // state 0 calls commitSelection, and each new swatch press restarts the count.
                if (this.delayFrames < 1)
                {
                    commitSelection();
                    this.pendingSelect = false;
                }
                else
                {
                    this.delayFrames--;
                }
            }

            // Update arrow sprite animations on the stat screens
            if (!BoxingCanvas.getInstance().moreGames.active && (super.frameCount == 1 || super.frameCount == 7))
            {
                // Skipped while the moreGames overlay is active; finished arrow animations return
                // to their looping clip, 16 for even players and 18 for odd.
                int i = 0;
                while (i < this.arrowSprites.length)
                {
                    // Restart animation if it finished
                    if (!AnimationPlayer.isPlaying(this.arrowSprites[i]))
                    {
                        if (i % 2 == 0)
                        {
                            AnimationPlayer.setClip(this.arrowSprites[i], 16, true, true);
                        }
                        else
                        {
                            AnimationPlayer.setClip(this.arrowSprites[i], 18, true, true);
                        }
                    }
                    AnimationPlayer.update(this.arrowSprites[i], frameTimeMs);
                    i++;
                }

                // Pointer 2 once no more points can be placed (the stats so far count in training only)
                int allocationDone = (this.pointsLeft > 0
                    && (super.frameCount == 1 || BoxingCanvas.getInstance().options.power + this.allocatedPoints[0] < 100
                    || BoxingCanvas.getInstance().options.stamina + this.allocatedPoints[1] < 100
                    || BoxingCanvas.getInstance().options.speed + this.allocatedPoints[2] < 100
                    || BoxingCanvas.getInstance().options.defense + this.allocatedPoints[3] < 100
                    || BoxingCanvas.getInstance().options.endurance + this.allocatedPoints[4] < 100)) ? 0 : 1;

                // allocationDone is 0 while points remain and, in state 7, at least one stat plus
                // its allocation is still below 100; state 1 ignores that test. Otherwise it is 1
                // and pointer 2 is shown, matching the condition handleKeys case 7 needs to accept
                // a confirm.
                int pointerState = (allocationDone != 0) ? 2 : -1;
                BoxingCanvas.getInstance().setPointer(pointerState, 64);
            }

            // State 23: create the preview model
            if (super.frameCount == 23)
            {
                // Waits for delayFrames (10 after browsing) before building the preview, so quick
                // browsing doesn't build a model for each opponent it passes.
                if (this.delayFrames < 1)
                {
                    try
                    {
                        // Builds the model only once per selection; a failure is shown through
                        // showError and previewModel stays null, so paint keeps showing the
                        // placeholder text.
                        if (this.selectedIndex >= 0 && this.previewModel == null)
                        {
                            // Create preview model for selected opponent
                            this.previewModel = this.candidateList[this.selectedIndex].prepareSecondBoard(this);
                            this.previewModel.changeState(1);
                        }
                    }
                    catch (Exception ex)
                    {
                        BoxingCanvas.getInstance().showError(ex.getMessage());
                    }
                }
                else
                {
                    this.delayFrames--;
                }
            }

            return;
        }
        catch (Exception ex)
        {
        }
    }
    
    private void paintScene(Graphics g) {
        int state = frameCount;
        Graphics3D g3d = Graphics3D.getInstance();

        // The menu-style states (2, 9, 27, 31) render into a fixed 100 by 220 panel at x 20,
        // aspect about 0.45. The other states use the full width from y 30 down, with the height
        // reduced by those 30 pixels.
        int viewportY = state != 2 && state != 27 && state != 9 && state != 31 ? 30 : 0;
        int viewportX = 0;

        int screenHeight = BoxingCanvas.getInstance().getHeight() - viewportY;
        int screenWidth = BoxingCanvas.getInstance().getWidth();

        if (state == 2 || state == 27 || state == 9 || state == 31) {
            viewportX = 20;
            screenWidth = 100;
            screenHeight = 220;
        }

        g3d.bindTarget(g);
        // The perspective aspect follows the chosen viewport, so the model is not stretched in
        // either layout.
        camera.setPerspective(60.0F, (float) screenWidth / (float) screenHeight, 2.0F, 35.0F);
        g3d.setViewport(0, 0, BoxingCanvas.getInstance().getWidth(), BoxingCanvas.getInstance().getHeight());
        // The second setViewport replaces the first full-screen one; the scene is drawn only
        // inside the computed rectangle.
        g3d.setViewport(viewportX, viewportY, screenWidth, screenHeight);
        
        if (scene != null) {
            scene.render(g3d, camera);
        }
        g3d.releaseTarget();
    }
    
    /**
     * Draws the screen for the current state. States 13, 27 and 31 add a dialog on top, and every
     * state ends with the soft keys. Any exception ends the frame silently.
     */
    public final void paint(Graphics g) {
        try {
            if (!super.ready)
                return;

            int state = super.frameCount;
            int i;
            int i2;
            
            BoxingCanvas instance = BoxingCanvas.getInstance();
           
            int n;
            
            // Each state draws its own backgrounds, title and widgets; states without a case get
            // only the overlays that follow the switch.
            switch (state) {
                case 0: {
                    // Appearance screen: the 3D scene is drawn between background frames 9 and 11.
                    BoxingCanvas.sprites.drawFrame(g, 9, 0, 0, 0);
                    paintScene(g);
                    BoxingCanvas.sprites.drawFrame(g, 11, 0, 0, 0);
                    
                    instance.drawText(g, 116, instance.fontSmall, 14, 7, 0 | 20);
                    
                    // n2 is the left edge of the swatches, 80 pixels narrower than the screen; the
                    // highlight bar starts 3 pixels to its left, 26 pixels lower for each row, and
                    // i2 picks the bar style, 0 only for row 4.
                    final int n2 = instance.getWidth() - 40 - 40;
                    n = n2 - 3;
                    i2 = ((menuRow == 4) ? 0 : 1);
                    instance.drawBar(g, n, 112 - 11 + menuRow * 26, 110, i2);
                    i = 0;
                    // Each of the four swatch rows sits 26 pixels below the previous one, starting
                    // at y 112: row 2, for example, has its swatches at y 164.
                    while (i < 4) {
                        instance.drawText(g, this.menuIconIds[i], instance.fontBody, n2, 112 - 9 + i * 26, 0 | 20);
                        
                        int n4 = -1;
                        if (i == 0) {
                            n4 = selectedSlot0;
                        }
                        else if (i == 1) {
                            n4 = selectedSlot1;
                        }
                        else if (i == 2) {
                            n4 = selectedSlot2;
                        }
                        else if (i == 3) {
                            n4 = selectedSlot3;
                        }
                        // Only the row under the cursor shows the selection sprite; other rows
                        // keep their choice but hide the marker.
                        if (i != menuRow) {
                            n4 = -1;
                        }
                        int j2 = 0;
                        // Six swatches 13 pixels apart, each a 10-pixel outline with a 9-pixel
                        // bevel box inside; swatch 3 of a row starts at n2 + 39.
                        while (j2 < 6) {
                            g.setColor(0);
                            g.drawRect(n2 + j2 * 13, 112 + i * 26, 10, 10);
                            
                            if (j2 == n4)
                                BoxingCanvas.sprites.drawSprite(g, 2, n2 + j2 * 13, 112 + i * 26);
                            
                            if (i == 0)
                                drawBevelBox(g, n2 + 1 + j2 * 13, 112 + i * 26 + 1, 9, 9, primaryBarColors[j2]);
                            else
                                drawBevelBox(g, n2 + 1 + j2 * 13, 112 + i * 26 + 1, 9, 9, secondaryBarColors[j2]);

                            j2++;
                        }
                        i++;
                    }
                    
                    instance.drawText(g, this.menuIconIds[4], instance.fontBody, n2, 209, 0 | 20);
                    break;
                }
                case 1:
                case 7: {
                    BoxingCanvas.sprites.drawFrame(g, 9, 0, 0, 0);
                    paintScene(g);
                    BoxingCanvas.sprites.drawFrame(g, 12, 0, 0, 0);
                    
                    // State 1 (new profile) and state 7 (training) share this layout and differ in
                    // title text and in the values shown.
                    int nMenu = -1;
                    if (state == 1)
                        nMenu = 117;
                    else if (state == 7)
                        nMenu = 45;
                    if (nMenu != -1) {
                        instance.drawText(g, nMenu, instance.fontSmall, 14, 7, 0 | 20);
                    }
                    
                    // Rows are spaced by the height of sprite frame 25; the highlight bar sits at
                    // y 122 plus selectedStat rows, and half a row is added below to centre the
                    // labels.
                    int nBox = BoxingCanvas.sprites.frameHeight(25, 0);
                    int halfBox = nBox >> 1;
                    
                    i2 = 100 + (9 + instance.fontBody.cellHeight >> 1);
                    instance.drawText(g, 29, instance.fontBody, 130, 100, 0 | 20);
                    instance.drawText(g, 30, instance.fontBody, 130, 109, 0 | 20);
                    
                    // Remaining points are drawn left of x 215, the same column as the stat
                    // values.
                    i = 215 - instance.fontBody.advanceOf('a') + 10;
                    instance.fontBody.drawString(g, Integer.toString(this.pointsLeft), i, i2, 10);
                    
                    instance.drawBar(g, 127, 102 + (this.selectedStat * nBox) + 20, 110, 0);
                    
                    // State 1 shows only the points placed this session; state 7 shows the saved
                    // stat plus the session's points, which is the value capped at 100.
                    int[] objArr = new int[5];

                    switch (state) {
                        case 1: {
                            objArr[0] = this.allocatedPoints[0];
                            objArr[1] = this.allocatedPoints[1];
                            objArr[2] = this.allocatedPoints[2];
                            objArr[3] = this.allocatedPoints[3];
                            objArr[4] = this.allocatedPoints[4];
                            break;
                        }

                        case 7: {
                            objArr[0] = instance.options.power + this.allocatedPoints[0];
                            objArr[1] = instance.options.stamina + this.allocatedPoints[1];
                            objArr[2] = instance.options.speed + this.allocatedPoints[2];
                            objArr[3] = instance.options.defense + this.allocatedPoints[3];
                            objArr[4] = instance.options.endurance + this.allocatedPoints[4];
                            break;
                        }
                        
                        default: {
                            objArr[0] = instance.options.power;
                            objArr[1] = instance.options.stamina;
                            objArr[2] = instance.options.speed;
                            objArr[3] = instance.options.defense;
                            objArr[4] = instance.options.endurance;
                            break;
                        }
                    }
                       
                    i = 0;
                    while (i < 5) {
                        // Row i is drawn at y 122 + i*nBox + halfBox; with a 20-pixel frame, row 2
                        // lands at y 172.
                        int j4 = 102 + (i * nBox) + halfBox + 20;
                        instance.drawText(g, this.statIconIds[i], instance.fontBody, 130, j4, 2 | 4);

                        // The value is followed by the text that getText returns for '%'.
                        String s = new StringBuffer().append(objArr[i]).append(instance.getText('%')).toString();
                        instance.fontBody.drawString(g, s, 215, j4, 10);
                        
                        // Each row draws its arrow pair: player 2i at x 195 and player 2i+1 at x
                        // 220.
                        AnimationPlayer.draw(this.arrowSprites[2 * i], g, 195, j4);
                        AnimationPlayer.draw(this.arrowSprites[2 * i + 1], g, 220, j4);
                        
                        i++;
                    }
                    break;
                }
                
                case 2:
                case 27:
                case 31: {
                    paintMenu(g);
                    break;
                }
                    
                case 4: {
                    BoxingCanvas.sprites.drawFrame(g, 14, 0, 0, 0);
                    instance.drawText(g, 113, instance.fontSmall, 169, 75, 0 | 1 | 16);
                    // Record screen: three value columns 28 pixels apart, the last ending 21
                    // pixels from the right edge. On a 240-pixel-wide screen they sit at x 163,
                    // 191 and 219; n is the right edge for the totals below.
                    n = instance.getWidth() - 11;
                    i2 = instance.getWidth() - 21;
                    i = i2 - 28;
                    int j5 = i - 28;
                    
                    instance.drawText(g, 35, instance.fontBody, j5, 107, 0 | 1 | 16);
                    instance.drawText(g, 36, instance.fontBody, i, 107, 0 | 1 | 16);
                    instance.drawText(g, 34, instance.fontBody, i2, 107, 0 | 1 | 16);
                    
                    // Each skill row shows column 0, column 1 (both capped at 9999) and the column
                    // 0 over column 1 percentage from getStat, with rows 9 pixels apart starting
                    // at y 116.
                    for (int row = 0; row < 6; ++row) {
                        int j4 = 116 + row * 9;
                        instance.drawText(g, this.rowIconIds[row], instance.fontBody, 15, j4, 0 | 20);
                        
                        int n11;
                        if ((n11 = getStat(row, 0)) > 9999)
                            n11 = 9999;
                        instance.fontBody.drawString(g, Integer.toString(n11), j5, j4, 0 | 1 | 16);
                        
                        if ((n11 = getStat(row, 1)) > 9999)
                            n11 = 9999;
                        instance.fontBody.drawString(g, Integer.toString(n11), i, j4, 0 | 1 | 16);
                        
                        String s = new StringBuffer().append(getStat(row, 4)).append("%").toString();
                        instance.fontBody.drawString(g, s, i2, j4, 0 | 1 | 16);
                    }
                    
                    instance.drawText(g, 74, instance.fontBody, 15, 170, 0 | 20);
                    instance.fontBody.drawString(g, Integer.toString(instance.options.koWins), n, 170, 24);
                    instance.drawText(g, 75, instance.fontBody, 15, 179, 0 | 20);
                    instance.fontBody.drawString(g, Integer.toString(instance.options.koLosses), n, 179, 24);
                    instance.drawText(g, 76, instance.fontBody, 15, 188, 0 | 20);
                    
                    // With difficulty 2 the purse label text follows the number; in other modes it
                    // comes first. paintMenu and the state 23 purse line use the same rule.
                    String s = instance.options.difficulty == 2 ? new StringBuffer().append(Integer.toString(instance.options.purse)).append(instance.getText(38)).toString() : new StringBuffer().append(instance.getText(38)).append(Integer.toString(instance.options.purse)).toString();
                    instance.fontBody.drawString(g, s, n, 188, 24);
                    
                    // The rank row is shown only in ranked mode.
                    if (instance.options.rankedMode) {
                        instance.drawText(g, 32, instance.fontBody, 15, 197, 0 | 20);
                        instance.fontBody.drawString(g, Integer.toString(instance.options.rank), n, 197, 24);
                    }
                    
                    instance.drawText(g, 43, instance.fontBody, 76, 206, 24);
                    instance.drawText(g, 44, instance.fontBody, 178, 206, 24);
                    instance.fontBody.drawString(g, Integer.toString(instance.options.wins), 78, 206, 20);
                    instance.fontBody.drawString(g, Integer.toString(instance.options.losses), 180, 206, 20);
                    
                    break;
                }

                case 9: {
                    paintMenu(g);
                    // State 9 is the hub menu with a dialog made from text ids 64 and 65 drawn
                    // over it.
                    int[] objArr2 = new int[2];
                    objArr2[0] = 64;
                    objArr2[1] = 65;
                    
                    instance.drawDialogIds(g, '\0', 120, 101, objArr2, -1, -1);
                    break;
                }
                case 14: {
                    BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
                    instance.drawText(g, 105, instance.fontSmall, 14, 7, 0 | 20);
                    
                    // Ranking table: n17 is the player's rank, n19 splits the table into two
                    // columns, and n20 is where the right column's names start.
                    int n17 = instance.options.rank;
                    int n18 = instance.getWidth() - 10 - 10;
                    int n19 = 10 + (n18 >> 1);
                    int n20 = n19 + 15;
                    
                    // Header text by mode: 133 for ladder or free mode, 132 for ranked, 131
                    // otherwise.
                    if (instance.options.ladderMode || instance.options.freeMode) {
                        n = 133;
                    } 
                    else if (instance.options.rankedMode) {
                        n = 132;
                    } 
                    else {
                        n = 131;
                    }
                    instance.drawText(g, n, instance.fontBody, n19, 38, 1 | 32);
                    
                    // Twelve alternating 10-pixel stripes fill y 40 to 160; the rectangle and
                    // lines then frame the rank and name columns.
                    g.setColor(-10928336);
                    for (int k = 0; k < 6; k++) {
                        g.fillRect(10, 40 + ((k * 2) * 10), n18, 10);
                    }
                    
                    g.setColor(-13819880);
                    for (int k = 0; k < 6; k++) {
                        g.fillRect(10, 40 + ((k * 2) * 10) + 10, n18, 10);
                    }
                    
                    g.setColor(-4094623);
                    g.drawRect(10, 40, n18, 120);
                    g.drawLine(25, 40, 25, 159);
                    g.drawLine(n19, 40, n19, 159);
                    g.drawLine(n20, 40, n20, 159);
                    
                    int n22;
                    // n22 is how many opponents go in the left column. When opponents plus player
                    // exceed 11, half go left, one fewer if the player's rank falls in that half.
                    // With 15 opponents and rank 3: 16 halves to 8, 8 is at least 3, so 7
                    // opponents go left plus the player. With 11 or fewer entries every opponent
                    // goes left.
                    if ((n22 = allOpponents.length + 1) > 11) {
                        if ((n22 >>= 1) >= n17)
                            n22--;
                    } 
                    else {
                        n22 = allOpponents.length;
                    }
                    
                    // Left column: opponents ranked below the player move down one row, leaving a
                    // gap for the player's line.
                    for (int k = 0; k < n22; k++) {
                        int n23;
                        if (this.allOpponents[k].rank < n17) {
                            n23 = k * 10;
                        }
                        else {
                            n23 = k * 10 + 10;
                        }
                        
                        instance.fontBody.drawString(g, Integer.toString(this.allOpponents[k].rank), 23, 43 + n23, 24);
                        String s = this.allOpponents[k].secondBoardConfig.getText();
                        instance.fontBody.drawString(g, s, 27, 43 + n23, 20);
                    }
                    
                    // Right column: opponents from n22 on, moved down one row only when the
                    // player's rank is in the lower half and above theirs.
                    for (int k = n22; k < this.allOpponents.length; k++) {
                        int n23;
                        if (this.allOpponents[k].rank < n17 || n17 <= allOpponents.length + 1 >> 1) {
                            n23 = (k - n22) * 10;
                        }
                        else {
                            n23 = (k - n22) * 10 + 10;
                        }
                        
                        instance.fontBody.drawString(g, Integer.toString(this.allOpponents[k].rank), n20 - 2, 43 + n23, 24);
                        String s = this.allOpponents[k].secondBoardConfig.getText();
                        instance.fontBody.drawString(g, s, n20 + 2, 43 + n23, 20);
                    }
                    
                    // The player is drawn in the right column when it was split and the rank is in
                    // the lower half. With 15 opponents and rank 12, n22 stays 8, so the player
                    // sits in right row 12-1-8 = 3, at y 73.
                    if (n22 != this.allOpponents.length && instance.options.rank > allOpponents.length + 1 >> 1) {
                        int n23 = (n17 - 1 - n22) * 10;
                        instance.fontBody.drawString(g, Integer.toString(n17), n20 - 2, 43 + n23, 24);
                        String s = instance.options.getPlayer().getText();
                        instance.fontBody.drawString(g, s, n20 + 2, 43 + n23, 20);
                    } 
                    else {
                        // Otherwise the player's row is rank - 1 in the left column: rank 3 gives
                        // y 63.
                        int n23 = (n17 - 1) * 10;
                        instance.fontBody.drawString(g, Integer.toString(n17), 23, 43 + n23, 24);
                        String s = instance.options.getPlayer().getText();
                        instance.fontBody.drawString(g, s, 27, 43 + n23, 20);
                    }
                    
                    break;
                }
                    
                case 15: {
                    BoxingCanvas.sprites.drawFrame(g, 9, 0, 0, 0);
                    paintScene(g);
                    BoxingCanvas.sprites.drawFrame(g, 10, 0, 0, 0);
                    instance.drawText(g, 114, instance.fontSmall, 14, 7, 0 | 20);
                    instance.drawText(g, 115, instance.fontBody, 50, 105, 0 | 20);
                    
                    // Name keyboard: cells 13 pixels apart in three rows 15 pixels apart from y
                    // 117. The first column is offset by half an 'M' so glyphs centre on their
                    // cells.
                    int n24 = 50 + (instance.fontSmall.advanceOf('M') >> 1);
                    int j7 = 0;
                    while (j7 < 3) {
                        i2 = 0;
                        while (i2 < 9) {
                            // The space cell is drawn as text id 48, since a blank glyph would not
                            // show.
                            if (alphabet[j7 * 9 + i2] == ' ')
                                instance.drawText(g, 48, instance.fontSmall, n24 + i2 * 13, 117 + j7 * 15, 0 | 1 | 16);
                            else
                                instance.fontSmall.drawChars(g, alphabet, j7 * 9 + i2, 1, n24 + i2 * 13, 117 + j7 * 15, 0 | 1 | 16);
                            
                            // The cursor sprite sits 5 pixels left of the cell that keyboardCursor
                            // indexes, computed as row*9 + column.
                            if (keyboardCursor == j7 * 9 + i2)
                                BoxingCanvas.sprites.drawSprite(g, 2, n24 + i2 * 13 - 5, 117 + j7 * 15);
                            
                            i2++;
                        }
                        j7++;
                    }
                    
                    instance.drawText(g, 47, instance.fontSmall, 50, 165, 0 | 20);
                    // Cursor 27 marks the button under text 47 (which clears the whole name) with
                    // sprites on both sides; cursor 28 does the same for the right-anchored button
                    // under text 46 (which deletes one character).
                    if (keyboardCursor == 27) {
                        i2 = instance.fontSmall.stringWidth(instance.getText(47));
                        
                        BoxingCanvas.sprites.drawSprite(g, 4, 41, 163);
                        BoxingCanvas.sprites.drawSprite(g, 5, 50 + i2 + 2, 163);
                    }
                    
                    instance.drawText(g, 46, instance.fontSmall, 166, 165, 8 | 16);
                    if (keyboardCursor == 28) {
                        i2 = instance.fontSmall.stringWidth(instance.getText(46));
                        
                        BoxingCanvas.sprites.drawSprite(g, 5, 166 + 2, 163);
                        BoxingCanvas.sprites.drawSprite(g, 4, 166 - i2 - 9, 163);
                    }
                    
                    g.setColor(16716800);
                    g.fillRect(34, 183, instance.getWidth() - 68, 15);
                    g.setColor(10690316);
                    g.drawLine(34, 183, instance.getWidth() - 34, 183);
                    g.drawLine(34, 197, instance.getWidth() - 34, 197);
                    // The name is centred in the box; the caret sprite follows it while there is
                    // room for more characters (under 10), or sits at the centre when the name is
                    // empty.
                    if (playerName.length() > 0) {
                        instance.fontSmall.drawString(g, this.playerName, instance.getWidth() >> 1, 184, 16 | 1);
                        
                        if (this.playerName.length() < 10) {
                            int n25 = instance.fontSmall.stringWidth(this.playerName) >> 1;
                            BoxingCanvas.sprites.drawSprite(g, 7, (instance.getWidth() >> 1) + n25 + 3, 195);
                        }
                    }
                    else {
                        BoxingCanvas.sprites.drawSprite(g, 7, instance.getWidth() >> 1, 195);
                    }
                    
                    break;
                }
                    
                case 23: {
                    BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);

                    instance.drawText(g, 107, instance.fontSmall, 14, 7, 20);

                    // Opponent preview: a bevel frame at (23,43) whose inner square of 100 pixels,
                    // at (25,45), is the 3D viewport.
                    int pL = 23;
                    int pT = 43;
                    int pW = 104;

                    g.setColor(0xFFFFFF);
                    drawBevelBox(g, 23, 43, 104, 120, 0xFFFFFF);
                    
                    g.setColor(0x303030);
                    g.fillRect(25, 45, 100, 100);

                    // Preview 3D model
                    Graphics3D g3d = Graphics3D.getInstance();
                    // setPerspective is called both before and after the target is bound, with the
                    // full-screen aspect both times.
                    camera.setPerspective(
                        40.0f,
                        (float) instance.getWidth() / (float) instance.getHeight(),
                        1.0f,
                        35.0f);

                    g3d.bindTarget(g);
                    
                    g3d.setViewport(0, 0, instance.getWidth(), instance.getHeight());
                    g3d.setViewport(pL + 2, pT + 2, pW - 4, pW - 4);

                    camera.setPerspective(
                        40.0f,
                        (float) instance.getWidth() / (float) instance.getHeight(),
                        1.0f,
                        35.0f);

                    // The model's pose and the camera pose are set again on every paint, so the
                    // preview stays fixed however tick left them.
                    if (previewModel != null) {
                        previewModel.modelRoot.setOrientation(27.0f, 0.0f, 1.0f, 0.0f);
                        previewModel.modelRoot.setTranslation(0.0f, 0.0f, 0.0f);
                        previewModel.modelRoot.setRenderingEnable(true);
                        cameraRig.setPose(
                            0,
                            0x68000,  // 6.5
                            0x50000,  // 5.0
                            0,
                            0x78000,  // 7.5
                            -0x50000  // -5.0
                        );
                        previewModel.changeState(1);
                        previewModel.render(g3d, camera);
                    }

                    g3d.releaseTarget();

                    // Text 24 stands in for the model until tick builds it.
                    if (selectedIndex >= 0 && previewModel == null) {
                        instance.drawText(g, 24, instance.fontSmall, 75, 95, 17);
                    }

                    String sPage;
                    // With more than one candidate the page text is prefixed with "<> " to show
                    // that browsing is possible; otherwise three spaces keep the text in the same
                    // place.
                    if (candidateList.length > 1) {
                        sPage = new StringBuffer()
                            .append("<> ")
                            .append(selectedIndex + 1)
                            .append(instance.getText(106))
                            .append(candidateList.length)
                            .toString();
                    } else {
                        sPage = new StringBuffer()
                            .append("   ")
                            .append(selectedIndex + 1)
                            .append(instance.getText(106))
                            .append(candidateList.length)
                            .toString();
                    }
                    int x = 62 + (instance.getWidth() >> 1);
                    instance.fontBody.drawString(g, sPage, x, 86, 3);
                    instance.fontBody.drawString(g, candidateList[selectedIndex].secondBoardConfig.getLabel(), 25, 177, 20);
                    instance.fontBody.drawString(g, candidateList[selectedIndex].secondBoardConfig.getText(), 25, 187, 20);

                    // Status line: a ready opponent shows 128, 129 or 130 by kind together with
                    // 134. If not ready, kind 4 still shows 130, and an opponent already beaten
                    // (checked by its allOpponents index) shows 135.
                    if (candidateList[selectedIndex].isReady() == true) {
                        int msgId = 129;
                        if (candidateList[selectedIndex].kind == 1) {
                            msgId = 128;
                        } else if (candidateList[selectedIndex].kind == 4) {
                            msgId = 130;
                        }
                        instance.drawText(g, msgId, instance.fontSmall, x, 44, 17);
                        instance.drawText(g, 134, instance.fontSmall, x, 62, 17);
                    } else if (candidateList[selectedIndex].kind == 4) {
                        instance.drawText(g, 130, instance.fontSmall, x, 44, 17);
                    } else if (instance.options.hasBeaten(filteredIndices[selectedIndex])) {
                        instance.drawText(g, 135, instance.fontSmall, x, 62, 17);
                    }

                    // The opponent's five stats, in the same order as statIconIds, in two columns
                    // either side of the page text's x.
                    int statLabelX = x - 30;
                    int statValueX = x + 20;
                    LabeledText opp = candidateList[selectedIndex].secondBoardConfig;

                    instance.drawText(g, 19, instance.fontBody, statLabelX, 116, 20);
                    instance.fontBody.drawString(g, Integer.toString(opp.power), statValueX, 116, 20);
                    instance.drawText(g, 20, instance.fontBody, statLabelX, 126, 20);
                    instance.fontBody.drawString(g, Integer.toString(opp.stamina), statValueX, 126, 20);
                    instance.drawText(g, 21, instance.fontBody, statLabelX, 136, 20);
                    instance.fontBody.drawString(g, Integer.toString(opp.speed), statValueX, 136, 20);
                    instance.drawText(g, 22, instance.fontBody, statLabelX, 146, 20);
                    instance.fontBody.drawString(g, Integer.toString(opp.defense), statValueX, 146, 20);
                    instance.drawText(g, 23, instance.fontBody, statLabelX, 156, 20);
                    instance.fontBody.drawString(g, Integer.toString(opp.endurance), statValueX, 156, 20);

                    int statStep = 10;
                    pL = 25;
                    pT = 219;
                    x = 77;

                    instance.drawText(g, 136, instance.fontBody, pL, pT, 20);
                    instance.drawText(g, 125, instance.fontBody, x, pT, 20);
                    
                    pT += statStep;
                    instance.drawText(g, 137, instance.fontBody, pL, pT, 20);
                    instance.fontBody.drawString(g, Integer.toString(candidateList[selectedIndex].rating), x, pT, 20);
                    
                    pT += statStep;
                    instance.drawText(g, 138, instance.fontBody, pL, pT, 20);
                    
                    if (instance.options.difficulty == 2) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(Integer.toString(candidateList[selectedIndex].level));
                        sb.append(instance.getText(38));
                        instance.fontBody.drawString(g, sb.toString(), x, pT, 20);
                    } else {
                        int purseLabelWidth = instance.fontBody.stringWidth(instance.getText(38));
                        instance.drawText(g, 38, instance.fontBody, x, pT, 20);
                        instance.fontBody.drawString(g, Integer.toString(candidateList[selectedIndex].level), x + purseLabelWidth, pT, 20);
                    }
                    
                    if (instance.options.rankedMode && !instance.options.ladderMode) {
                        pT += statStep;
                        instance.drawText(g, 32, instance.fontBody, pL, pT, 20);
                        instance.fontBody.drawString(g, Integer.toString(candidateList[selectedIndex].rank), x, pT, 20);
                    }
                    break;
                }
            }
            
            // Confirmation dialogs for states 13, 27 and 31 are drawn over whatever their case
            // painted; the text for them was prepared by wrapText in setState.
            if (state == 13 || state == 27 || state == 31)
                instance.drawDialog(g, '\0', 120, 101, (String[]) null, -1, -1);
            
            // Soft key labels are drawn last so nothing covers them.
            instance.paintSoftkeys(g);
            return;
        }
        catch (Exception e) {
            return;
        }
    }
        
    /**
     * Hub menu: a 3D panel on the left with the player's name below it, and on the right the menu
     * entries, rank, purse, record, mode and stats. Used by states 2, 9, 27 and 31, so the dialog
     * states keep the menu visible behind them.
     */
    public final void paintMenu(Graphics g) {
        try {
            BoxingCanvas instance = BoxingCanvas.getInstance();

            BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
            // Half the sprite frame 25 height centres each menu entry within its 13-pixel row.
            int y = BoxingCanvas.sprites.frameHeight(25, 0) >> 1;

            // Box under the player name
            g.setColor(7930882);
            // Name box under the 3D panel, with three nested outlines around a filled background.
            g.fillRect(8, 260, 120, 22);
            g.setColor(15765006);
            g.drawRect(8, 260, 120, 22);
            g.setColor(16763674);
            g.drawRect(9, 261, 118, 20);
            g.setColor(15765006);
            g.drawRect(10, 262, 116, 18);

            // Scene background box
            g.setColor(15765006);
            // Frame and dark fill for the 3D panel; paintScene later draws into the 100 by 220
            // viewport at x 20 inside it.
            g.drawRect(8, 48, 120, 192);
            g.setColor(36, 18, 18);
            g.fillRect(9, 49, 119, 191);

            // Paint 3D scene
            paintScene(g);

            // Title
            instance.drawText(g, 119, instance.fontSmall, 14, 7, 20);

            // Selected option indicator
            instance.drawBar(g, 141, 48 + (this.menuIndex * 13), instance.getWidth() - 141 + 5, 0);

            // Draw menu options
            int n;
            // Menu entries 13 pixels apart from y 48; the bar above marks menuIndex in the same
            // spacing.
            for (n = 0; n < this.menuOptions.length; ++n) {
                instance.drawText(g, this.menuOptions[n], instance.fontBody, 144, 48 + (n * 13) + y, 2 | 4);
            }

            // Opponent rank (if available)
            if (!instance.options.rankedMode || instance.options.rank > BoxingCanvas.settingsStore.count() + 1) {
                // Text 33 replaces the rank outside ranked mode, or when the rank is beyond roster
                // count + 1, which covers the 999 placeholder of a new career.
                instance.drawText(g, 33, instance.fontBody, 144, 240, 4 | 32);
            } else {
                String s3 = new StringBuffer().append(instance.getText(32)).append(" ").append(instance.options.rank).toString();
                instance.fontBody.drawString(g, s3, 144, 240, 4 | 32);
            }

            // Same title, indicator, options and rank drawn a second time
            instance.drawText(g, 119, instance.fontSmall, 14, 7, 20);
            instance.drawBar(g, 141, 48 + (this.menuIndex * 13), instance.getWidth() - 141 + 5, 0);
            for (n = 0; n < this.menuOptions.length; ++n) {
                instance.drawText(g, this.menuOptions[n], instance.fontBody, 144, 48 + (n * 13) + y, 2 | 4);
            }
            if (!instance.options.rankedMode || instance.options.rank > BoxingCanvas.settingsStore.count() + 1) {
                instance.drawText(g, 33, instance.fontBody, 144, 240, 4 | 32);
            } else {
                String s3 = new StringBuffer().append(instance.getText(32)).append(" ").append(instance.options.rank).toString();
                instance.fontBody.drawString(g, s3, 144, 240, 4 | 32);
            }

            // The purse is capped at seven digits so the line fits; difficulty 2 puts label 38
            // after the number, difficulty 3 adds a space before the colon, and other modes put
            // the label first.
            int n16;

            // Purse display
            if ((n16 = instance.options.purse) > 9999999) {
                n16 = 9999999;
            }

            String s = null;
            if (instance.options.difficulty == 2) {
                s = new StringBuffer().append(instance.getText(77)).append(":").append(n16).append(instance.getText(38)).toString();
            } else if (instance.options.difficulty == 3) {
                s = new StringBuffer().append(instance.getText(77)).append(" :").append(instance.getText(38)).append(n16).toString();
            } else {
                s = new StringBuffer().append(instance.getText(77)).append(":").append(instance.getText(38)).append(n16).toString();
            }

            instance.fontBody.drawString(g, s, 144, 230, 4 | 32);

            // Wins-Losses-Draws record
            int wins = instance.options.wins;
            // Record as wins-losses-draws followed by KO wins; draws are always 0 here, and KO
            // wins are capped at wins. With 5 wins, 2 losses and 7 KO wins the line reads "5-2-0 5
            // KO".
            int losses = instance.options.losses;
            int draws = 0;
            int kos = 0;
            if ((kos = instance.options.koWins) > wins) {
                kos = wins;
            }

            String recordStr = "";
            recordStr = new StringBuffer()
                .append(recordStr)
                .append(wins)
                .append("-")
                .append(losses)
                .append("-")
                .append(draws)
                .append(" ")
                .append(kos)
                .append(" ")
                .append("KO")
                .toString();

            instance.fontBody.drawString(g, recordStr, 144, 220, 4 | 32);
            
            // Mode label: 130 for ladder or free mode, 129 for ranked, 128 otherwise.
            int n18 = 128;
            if (instance.options.ladderMode || instance.options.freeMode) {
                n18 = 130;
            } 
            else if (instance.options.rankedMode) {
                n18 = 129;
            }
            
            instance.drawText(g, n18, instance.fontBody, 144, 210, 4 | 32);
            instance.fontBody.drawString(g, this.ownPlayer.getText(), 68, 271, 1 | 2);
            
            // Five stat rows 10 pixels apart from y 130: label at x 144, value right-aligned at
            // 204, and text 37 after it, one font spacing further right.
            int statRow = 10;
            
            final int[] playerStats = {instance.options.power, instance.options.stamina, instance.options.speed, instance.options.defense, instance.options.endurance};

            for (n16 = 0; n16 < 5; ++n16) {
                instance.drawText(g, this.statIconIds[n16], instance.fontBody,
                    144, 130 + (n16 * statRow), 4 | 16);

                instance.drawText(g, 37, instance.fontBody,
                    204 + instance.fontBody.spacing, 130 + (n16 * statRow), 4 | 16);

                instance.fontBody.drawString(g, Integer.toString(playerStats[n16]),
                    204, 130 + (n16 * statRow), 8 | 16);
            }

        }
        catch (Exception e) {
            return;
        }
    }
        
    /**
     * The first argument is a set of key bits tested with masks; the second is a single action
     * code compared for equality. Returns at once during a fade, so keys can't start a second
     * transition.
     */
    public final void handleKeys(int n22, int n6) {
        if (BoxingCanvas.getInstance().fade_active)
            return;
        
        // b2 starts true only when the key bits are exactly 524288; every branch that handles a
        // key clears it, and a value still true at the end is passed to updateMoreGames.
        boolean b2 = n22 == 524288;
        if (n6 == 64) {
            BoxingCanvas.getInstance().updateMoreGames();
            return;
        }

        switch (super.frameCount) {
            case 0: {
                // Mask 32784 steps the current row's swatch back with wrap: (s + 6 - 1) % 6 turns
                // 0 into 5. Row 4 has no swatch. The model is refreshed through the pendingSelect
                // delay rather than at once.
                if ((n22 & 32784) > 0) {
                    switch (this.menuRow) {
                        case 0: {
                            selectedSlot0 = (selectedSlot0 + 6 - 1) % 6;
                            break;
                        }
                        case 1: {
                            this.selectedSlot1 = (this.selectedSlot1 + 6 - 1) % 6;
                            break;
                        }
                        case 2: {
                            this.selectedSlot2 = (this.selectedSlot2 + 6 - 1) % 6;
                            break;
                        }
                        case 3: {
                            this.selectedSlot3 = (this.selectedSlot3 + 6 - 1) % 6;
                            break;
                        }
                    }
                    pendingSelect = true;
                    delayFrames = 5;
                    BoxingCanvas.getInstance().clearKeys(32784);
                    break;
                }
                else if ((n22 & 65600) > 0) {
                    // Mask 65600 steps the swatch forward, wrapping 5 back to 0, with the same
                    // delayed refresh.
                    switch (this.menuRow) {
                        case 0: {
                            selectedSlot0 = ++this.selectedSlot0 % 6;
                            break;
                        }
                        case 1: {
                            this.selectedSlot1 = ++this.selectedSlot1 % 6;
                            break;
                        }
                        case 2: {
                            this.selectedSlot2 = ++this.selectedSlot2 % 6;
                            break;
                        }
                        case 3: {
                            this.selectedSlot3 = ++this.selectedSlot3 % 6;
                            break;
                        }
                    }
                    pendingSelect = true;
                    delayFrames = 5;
                    BoxingCanvas.getInstance().clearKeys(65600);
                    break;
                }
                else if ((n22 & 8196) > 0) {
                    // The row cursor wraps through the five rows: (4 + 5 - 1) % 5 is 3, and from
                    // row 0 it goes to 4.
                    this.menuRow = (this.menuRow + 5 - 1) % 5;
                    BoxingCanvas.getInstance().clearKeys(8196);
                    break;
                }
                else if ((n22 & 16640) > 0) {
                    // Moving down from row 4 wraps to row 0.
                    this.menuRow = ++this.menuRow % 5;
                    BoxingCanvas.getInstance().clearKeys(16640);
                    break;
                }
                else if (n6 == 2) {
                    // Action 2 goes on to stat allocation (state 1); action 8 returns to the name
                    // keyboard.
                    if (super.frameCount == 0) {
                        setState(1);
                        break;
                    }
                }
                else if (n6 == 8) {
                    b2 = false;
                    if (super.frameCount == 0)
                        setState(15);
                    break;
                }
                break;
            }
            
            case 1: {
                // adjustStat handles the keys first; action 2 then opens the confirmation dialog
                // (state 13), and action 8 goes back to the appearance screen.
                this.adjustStat(n22);
                if (n6 == 2) {
                    setState(13);
                    break;
                }
                else if (n6 == 8) {
                    b2 = false;
                    if (super.frameCount == 1) {
                        setState(0);
                        break;
                    }
                    else {
                        setState(2);
                        break;
                    }
                }
                break;
            }
            
            case 2: {
                if ((n22 & 8196) > 0) {
                    if (--this.menuIndex < 0) {
                        this.menuIndex = this.menuOptions.length - 1;
                    }
                    BoxingCanvas.getInstance().clearKeys(8196);
                    break;
                }
                else if ((n22 & 16640) > 0) {
                    if (++this.menuIndex >= this.menuOptions.length) {
                        this.menuIndex = 0;
                    }
                    BoxingCanvas.getInstance().clearKeys(16640);
                    break;
                }
                else if ((n22 & 4096) > 0 || (n22 & 32) > 0 || n6 == 4) {
                    // Confirm acts on the entry's text id. 102 prepares the chosen bout and leaves
                    // through state 16; 103, 105, 107 and 108 fade to the record, ranking,
                    // opponent choice and training screens; 104 opens dialog 27 directly.
                    switch (this.menuOptions[this.menuIndex]) {
                        case 102: {
                            selectOpponent();
                            this.pendingCode = 1;
                            this.pendingArg = -1;
                            this.pendingScreen = 16;
                            BoxingCanvas.getInstance().startFade(0, 8, 66);
                            break;
                        }
                        case 103: {
                            this.pendingScreen = 4;
                            BoxingCanvas.getInstance().startFade(0, 8, 66);
                            break;
                        }
                        case 104: {
                            setState(27);
                            break;
                        }
                        case 105: {
                            this.pendingScreen = 14;
                            BoxingCanvas.getInstance().startFade(0, 8, 66);
                            break;
                        }
                        case 107: {
                            this.pendingScreen = 23;
                            BoxingCanvas.getInstance().startFade(0, 8, 66);
                            break;
                        }
                        case 108: {
                            this.pendingScreen = 7;
                            BoxingCanvas.getInstance().startFade(0, 8, 66);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            
            case 4: {
                // The record and ranking screens both return to the hub through a fade.
                if (n6 == 1024 || n6 == 8) {
                    b2 = false;
                    this.pendingScreen = 2;
                    BoxingCanvas.getInstance().startFade(0, 8, 66);
                    break;
                }
                break;
            }
            
            case 7: {
                this.adjustStat(n22);
                if ((n22 & 4096) > 0 || (n22 & 32) > 0 || n6 == 2) {
                    // Training is accepted only when every point is spent, or when every stat plus
                    // its allocation has reached 100, the same rule tick uses for pointer 2. The
                    // stats are added and saved, flags cleared, and hub entry 0 goes back to 107
                    // for the next opponent choice.
                    if (this.pointsLeft <= 0 || (BoxingCanvas.getInstance().options.power + this.allocatedPoints[0] >= 100 && BoxingCanvas.getInstance().options.stamina + this.allocatedPoints[1] >= 100 && BoxingCanvas.getInstance().options.speed + this.allocatedPoints[2] >= 100 && BoxingCanvas.getInstance().options.defense + this.allocatedPoints[3] >= 100 && BoxingCanvas.getInstance().options.endurance + this.allocatedPoints[4] >= 100)) {
                        synchronized (this) {
                            BoxingCanvas.getInstance().options.addStats(this.allocatedPoints[0], this.allocatedPoints[1], this.allocatedPoints[2], this.allocatedPoints[3], this.allocatedPoints[4]);
                            BoxingCanvas.getInstance().options.save();
                            BoxingCanvas.getInstance().options.clearFlags();
                            this.allocatedPoints[0] = 0;
                            this.allocatedPoints[1] = 0;
                            this.allocatedPoints[2] = 0;
                            this.allocatedPoints[3] = 0;
                            this.allocatedPoints[4] = 0;
                        }
                        this.menuOptions[0] = 107;
                        this.pendingScreen = 2;
                        BoxingCanvas.getInstance().startFade(0, 8, 66);
                    }
                    BoxingCanvas.getInstance().options.save();
                    break;
                }
                break;
            }
            
            case 9: {
                // Action 16 only dismisses the pending input; actions 32, 8 and 4096 close the
                // dialog back to the hub.
                if (n6 == 16) {
                    BoxingCanvas.getInstance().clearAction();
                    BoxingCanvas.getInstance().clearHeld();
                    break;
                }
                else if (n6 == 32 || n6 == 8 || n6 == 4096) {
                    b2 = false;
                    setState(2);
                    BoxingCanvas.getInstance().clearAction();
                    BoxingCanvas.getInstance().clearHeld();
                    break;
                }
                break;
            }
            
            case 13:
            case 27:
            case 31: {
                if (n6 == 16) {
                    if (super.frameCount == 13) {
                        // Confirming a new profile saves the allocated stats, the four palette
                        // choices and a starting rank of 999, then copies the trimmed name into
                        // the fixed char array and pads it with '\0'. The 10-character limit from
                        // state 15 keeps the name within that array.
                        BoxingCanvas.getInstance().options.setStats(allocatedPoints[0], allocatedPoints[1], allocatedPoints[2], allocatedPoints[3], allocatedPoints[4], selectedSlot0, selectedSlot1, selectedSlot2, selectedSlot3, 999);
                        playerName = playerName.trim();
                        BoxingCanvas.getInstance().options.nameLength = playerName.length();
                        
                        for (int k = 0; k < playerName.length(); k++) {
                            BoxingCanvas.getInstance().options.playerName[k] = playerName.charAt(k);
                        }
                        
                        for (int k = playerName.length(); k < BoxingCanvas.getInstance().options.playerName.length; k++) {
                            BoxingCanvas.getInstance().options.playerName[k] = '\0';
                        }
                        
                        BoxingCanvas.getInstance().options.save();
                        menuOptions[0] = 107;
                        buildOpponents();
                        buildCandidates();
                        pendingScreen = 2;
                        BoxingCanvas.getInstance().startFade(0, 8, 66);
                    } 
                    else if (super.frameCount == 27) {
                        startNameEntry();
                    } 
                    else if (frameCount == 31) {
                        setState(12);
                    }
                    
                    BoxingCanvas.getInstance().clearAction();
                    BoxingCanvas.getInstance().clearKeys(4128);
                    break;
                }
                else if (n6 == 32 || n6 == 8) {
                    // Cancel goes back to stat allocation from state 13 and to the hub from
                    // dialogs 27 and 31.
                    b2 = false;
                    if (super.frameCount == 13) {
                        setState(1);
                    }
                    else if (super.frameCount != 27 && super.frameCount != 31) {
                        setState(12);
                    }
                    else {
                        setState(2);
                    }
                    BoxingCanvas.getInstance().clearAction();
                    BoxingCanvas.getInstance().clearKeys(4128);
                    BoxingCanvas.getInstance().clearHeld();
                    break;
                }
                else if ((n22 & 8192) > 0 || (n22 & 4) > 0 || (n22 & 16384) > 0 || (n22 & 256) > 0) {
                    // Any of the four navigation masks flips toggleIndex; 24836 clears those same
                    // bits in one call.
                    toggleIndex = (toggleIndex + 1) % 2;
                    BoxingCanvas.getInstance().clearKeys(24836);
                    break;
                }
                break;
            }
            
            case 14: {
                if (n6 == 1024 || n6 == 8) {
                    b2 = false;
                    this.pendingScreen = 2;
                    BoxingCanvas.getInstance().startFade(0, 8, 66);
                    break;
                }
                break;
            }
            
            case 15: {
                // The test is nonzero when the key bits include 32 or 4096. With n22 = 32 the
                // inner part is 32 | 4096, and 32 & that is 32.
                if ((n22 & (n22 & 32 | 4096)) != 0) {
                    // Button 27 clears the name and button 28 deletes its last character; either
                    // one resets the pointer when the name ends up empty.
                    if (keyboardCursor == 27) {
                        playerName = "";
                        BoxingCanvas.getInstance().setPointer(-1, 64);
                    }
                    else if (keyboardCursor == 28) {
                        if (playerName.length() > 0) {
                            playerName = playerName.substring(0, playerName.length() - 1);
                        }
                        if (playerName.length() == 0) {
                            BoxingCanvas.getInstance().setPointer(-1, 64);
                        }
                    }
                    else if (keyboardCursor == 26 && playerName.length() <= 0) {
                        // A space is ignored while the name is empty, so a name can't start with
                        // one.
                        BoxingCanvas.getInstance().clearKeys(n22 & 32 | 0x1000);
                    }
                    else if (playerName.length() < 10) {
                        // Appends the character under the cursor while the name is under 10
                        // characters; the substring keeps the length at 10.
                        playerName = new StringBuffer().append(playerName).append(alphabet[keyboardCursor]).toString();
                        BoxingCanvas.getInstance().setPointer(2, 64);
                        if (playerName.length() >= 10) {
                            playerName = playerName.substring(0, 10);
                        }
                    }
                    BoxingCanvas.getInstance().clearKeys(n22 & 32 | 4096);
                    break;
                }
                else if ((n22 & 524288) != 0 && playerName.length() > 0) {
                    // Key bits of exactly 524288 delete one character, but only when there is one;
                    // b2 is cleared so updateMoreGames isn't also called.
                    b2 = false;
                    playerName = playerName.substring(0, playerName.length() - 1);
                    if (playerName.length() == 0) {
                        BoxingCanvas.getInstance().setPointer(-1, 64);
                    }
                    BoxingCanvas.getInstance().clearKeys(524288);
                    BoxingCanvas.getInstance().clearAction();
                    break;
                }
                else if ((n22 & 32784) != 0) {
                    // Moving left and right steps through all 29 positions in a line, clamped to 0
                    // and 28.
                    if (--keyboardCursor < 0) {
                        keyboardCursor = 0;
                    }
                    BoxingCanvas.getInstance().clearKeys(32784);
                    break;
                }
                else if ((n22 & 65600) != 0) {
                    if (++keyboardCursor > 28) {
                        keyboardCursor = 28;
                    }
                    BoxingCanvas.getInstance().clearKeys(65600);
                    break;
                }
                else if ((n22 & 8196) != 0) {
                    // Moving up goes one grid row back only when the result stays at 0 or above;
                    // from button 27 or 28 it lands on cell 18 or 19.
                    if (keyboardCursor - 9 >= 0) {
                        keyboardCursor -= 9;
                    }
                    BoxingCanvas.getInstance().clearKeys(8196);
                    break;
                }
                else if ((n22 & 16640) != 0) {
                    // Moving down goes one grid row forward while the result stays at 26 or below;
                    // from the bottom row it goes to button 27, and from 27 or 28 to the other
                    // button. Cursor 20 (20 + 9 = 29) goes to 27.
                    if (keyboardCursor + 9 <= 26) {
                        keyboardCursor += 9;
                    }
                    else if (keyboardCursor == 27) {
                        keyboardCursor = 28;
                    }
                    else {
                        keyboardCursor = 27;
                    }
                    BoxingCanvas.getInstance().clearKeys(16640);
                    break;
                }
                else if (n6 == 2) {
                    setState(0);
                    break;
                }
                else if (n6 == 8) {
                    // Leaving the keyboard with action 8 restores the saved colours from options
                    // and rebuilds the model before returning to the hub.
                    b2 = false;
                    
                    this.selectedSlot0 = BoxingCanvas.getInstance().options.skinColor;
                    this.selectedSlot1 = BoxingCanvas.getInstance().options.glovesColor;
                    this.selectedSlot2 = BoxingCanvas.getInstance().options.shortsColor;
                    this.selectedSlot3 = BoxingCanvas.getInstance().options.bootsColor;
                    this.commitSelection();
                    setState(2);
                    break;
                }
                break;
            }
            
            case 23: {
                boolean flag = false;
                // This branch runs when neither confirm bit is set and the action isn't 4: action
                // 8 goes back to the hub, and the browse masks move through the candidates with
                // wrap-around.
                if ((n22 & 4096) <= 0 && (n22 & 32) <= 0 && n6 != 4) {
                    if (n6 == 8) {
                        b2 = false;
                        setState(2);
                        BoxingCanvas.getInstance().clearAction();
                    }
                    else if (this.candidateList.length > 1) {
                        // The 32784 mask steps back through candidateList and the 65600 mask steps
                        // forward, each wrapping at the ends.
                        if ((n22 & 32768) <= 0 && (n22 & 16) <= 0) {
                            if ((n22 & 65536) > 0 || (n22 & 64) > 0) {
                                if (++this.selectedIndex >= this.candidateList.length) {
                                    this.selectedIndex = 0;
                                }
                                flag = true;
                                BoxingCanvas.getInstance().clearKeys(65600);
                            }
                        }
                        else {
                            if (--this.selectedIndex < 0) {
                                this.selectedIndex = this.candidateList.length - 1;
                            }
                            flag = true;
                            BoxingCanvas.getInstance().clearKeys(32784);
                        }
                    }
                }
                else {
                    // Confirm calls selectOpponent while opponentChosen is still false, so the
                    // matchup comes from candidateList[selectedIndex]. The allOpponents index is
                    // then saved so later selectOpponent calls find the same opponent.
                    if (this.menuOptions[0] == 107) {
                        this.menuOptions[0] = 102;
                    }
                    this.selectOpponent();
                    BoxingCanvas.getInstance().options.opponentChosen = true;
                    BoxingCanvas.getInstance().options.opponentIndex = this.filteredIndices[this.selectedIndex];
                    BoxingCanvas.getInstance().clearKeys(4128);
                    BoxingCanvas.getInstance().clearAction();
                    this.setState(2);
                }
                // After browsing, the preview is dropped and tick waits 10 frames before building
                // the next one.
                if (flag) {
                    this.previewModel = null;
                    this.delayFrames = 10;
                }
                break;
            }
        }

        if (b2) {
            BoxingCanvas.getInstance().updateMoreGames();
            return;
        }
        return;
    }

    public final void setState(int n) {
        // Sprite playback is reset on every change. Leaving state 23 also resets the rig angle,
        // since the preview changes the camera pose.
        BoxingCanvas.sprites.reset();
        switch (super.frameCount) {
            case 23: {
                this.cameraRig.setAngle(0);
                break;
            }
        }
        
        int j;
        
        switch (n) {
            case 0: {
                // Entering the appearance screen puts the cursor on row 4, poses the camera at
                // once from that row's tables, rebuilds the model from the current slots and
                // cancels any pending delayed commit.
                BoxingCanvas.sprites.play(2, true, true);
                menuRow = 4;
                if (n == 0) {
                    this.cameraRig.setPose(menuPoses[menuRow][0], menuPoses[menuRow][1], menuPoses[menuRow][2], menuPosesAlt[menuRow][0], menuPosesAlt[menuRow][1], menuPosesAlt[menuRow][2]);
                }
                else {
                    this.cameraRig.startTween(menuPoses[menuRow][0], menuPoses[menuRow][1], menuPoses[menuRow][2], menuPosesAlt[menuRow][0], menuPosesAlt[menuRow][1], menuPosesAlt[menuRow][2], 250, 250);
                }
                
                if (this.scene != null) {
                    this.scene.setVisible(true);
                }
                this.commitSelection();
                this.pendingSelect = false;
                this.delayFrames = 0;
                BoxingCanvas.getInstance().setPointer(2, 64);
                break;
            }
            
            case 1: {
                // Stat allocation tweens the camera to cameraOffsets over 250 ms and starts a
                // fresh split of 135 points, at most 30 per stat. All five stats can't reach 30
                // (that would need 150), so at least one stays below.
                this.cameraRig.startTween(this.cameraOffsets[0], this.cameraOffsets[1], this.cameraOffsets[2], this.cameraOffsets[3], this.cameraOffsets[4], this.cameraOffsets[5], 250, 250);
                if (this.scene != null)
                    this.scene.setVisible(true);
                this.commitSelection();
                for (j = 0; j < 5; ++j)
                    this.allocatedPoints[j] = 0;
                this.selectedStat = 0;
                this.pointsLeft = 135;
                this.maxPoints = 135;
                this.stepLimit = 30;
                BoxingCanvas.getInstance().setPointer(-1, 64);
                break;
            }
            
            case 2: {
                // Hub menu: the camera is posed at once, the cursor goes back to the first entry,
                // and the profile is re-synced so the menu shows saved stats.
                this.cameraRig.setPose(0xFFFC0000, 0x60000, 0x90000, 0, 0x60000, 0);
                this.menuIndex = 0;
                if (this.scene != null)
                    this.scene.setVisible(true);
                BoxingCanvas.getInstance().options.syncPlayer(this.ownPlayer);
                BoxingCanvas.getInstance().setPointer(4, 64);
                break;
            }
            
            case 4:
            case 14: {
                BoxingCanvas.getInstance().setPointer(1024, 64);
                break;
            }
            
            case 7: {
                this.selectedStat = 0;
                // Training gives 10 points, at most 10 per stat. When training isn't allowed, the
                // bout flags are cleared and the call recurses to state 2, returning early because
                // the inner call has already set the state.
                if (BoxingCanvas.getInstance().options.canTrain) {
                    this.cameraRig.setPose(this.cameraOffsets[0], this.cameraOffsets[1], this.cameraOffsets[2], this.cameraOffsets[3], this.cameraOffsets[4], this.cameraOffsets[5]);
                    for (j = 0; j < 5; j++) {
                        this.allocatedPoints[j] = 0;
                    }
                    this.maxPoints = 10;
                    this.pointsLeft = this.maxPoints;
                    this.stepLimit = 10;
                    if (this.scene != null)
                        this.scene.setVisible(true);
                    BoxingCanvas.getInstance().setPointer(2, 64);
                } 
                else {
                    BoxingCanvas.getInstance().options.opponentChosen = false;
                    BoxingCanvas.getInstance().options.boutPlayed = false;
                    this.menuOptions[0] = 107;
                    setState(2);
                    return;
                }
                break;
            }
            
            case 9: {
                // The help dialog text is wrapped to 116 pixels for drawing over the menu.
                BoxingCanvas.getInstance().setPointer(-1, 32);
                BoxingCanvas.getInstance().wrapText(25, BoxingCanvas.getInstance().fontBody, 116);
                break;
            }
            
            case 12: {
                // Leaving the career saves the options and queues changeScreen(0, 7) through state
                // 16 after the fade. It returns before the state is assigned, so the old screen
                // stays until the fade completes.
                BoxingCanvas.getInstance().options.save();
                this.pendingCode = 0;
                this.pendingArg = 7;
                this.pendingScreen = 16;
                BoxingCanvas.getInstance().startFade(0, 8, 66);
                this.lastTickTime = 0L;
                BoxingCanvas.getInstance().clearHeld();
                BoxingCanvas.getInstance().clearAction();
                return;
            }
            
            case 13: {
                // The confirmation text differs depending on whether a profile already exists,
                // since confirming overwrites it.
                if (BoxingCanvas.getInstance().options.hasProfile) {
                    BoxingCanvas.getInstance().wrapText(72, BoxingCanvas.getInstance().fontBody, 116);
                }
                else {
                    BoxingCanvas.getInstance().wrapText(31, BoxingCanvas.getInstance().fontBody, 116);
                }
                BoxingCanvas.getInstance().setPointer(16, 32);
                this.toggleIndex = 0;
                break;
            }
            
            case 15: {
                // The name keyboard plays its cursor and button animations, hides the 3D model and
                // puts the cursor on the first cell. A leftover name is trimmed, and the pointer
                // reflects whether it is empty.
                BoxingCanvas.sprites.play(2, true, true);
                BoxingCanvas.sprites.play(5, true, true);
                BoxingCanvas.sprites.play(4, true, true);
                BoxingCanvas.sprites.play(7, true, true);
                this.keyboardCursor = 0;
                if (this.scene != null) {
                    this.scene.setVisible(false);
                }
                if (this.playerName.length() > 0) {
                    this.playerName = this.playerName.trim();
                    BoxingCanvas.getInstance().setPointer(2, 64);
                } 
                else {
                    BoxingCanvas.getInstance().setPointer(-1, 64);
                }
                break;
            }
            
            case 16: {
                // State 16 only hands off to the canvas: it passes the stored code and argument
                // and returns without changing frameCount.
                if (this.pendingArg != -1) {
                    BoxingCanvas.getInstance().changeScreen(this.pendingCode, this.pendingArg);
                    this.pendingArg = -1;
                }
                else {
                    BoxingCanvas.getInstance().changeScreen(this.pendingCode, -1);
                }
                return;
            }
            
            case 23: {
                // Candidates are rebuilt on every entry, so they follow the latest rank and beaten
                // flags; the preview starts empty and is built on the next tick.
                buildCandidates();
                this.selectedIndex = 0;
                this.previewModel = null;
                this.delayFrames = 0;
                BoxingCanvas.getInstance().setPointer(4, 64);
                break;
            }
            
            case 27: {
                BoxingCanvas.getInstance().wrapText(109, BoxingCanvas.getInstance().fontBody, 116);
                BoxingCanvas.getInstance().setPointer(16, 32);
                break;
            }
            
            case 31: {
                BoxingCanvas.getInstance().wrapText(110, BoxingCanvas.getInstance().fontBody, 116);
                BoxingCanvas.getInstance().setPointer(16, 32);
                break;
            }
        }
        
        // Every state except 7 without training, 12 and 16 reaches this point; hold and action
        // input is cleared so a key that caused the change doesn't act on the new screen too.
        super.frameCount = n;
        this.lastTickTime = 0L;
        BoxingCanvas.getInstance().clearHeld();
        BoxingCanvas.getInstance().clearAction();
        BoxingCanvas.collectGarbage(false);
    }
    
    /**
     * Row n of options.skillLevels with column n2: 0, 1 and 2 are its raw fields, 3 is field 1
     * minus field 0, 4 and 5 are field 0 and the remainder as percentages of field 1. With fields
     * 3 and 4, column 4 is 75 and column 5 is 25. A zero field 1 gives 0 instead of dividing.
     */
    private int getStat(int n, int n2) {
        int n3 = -1;
        if (n >= 0 && n < 6) {
            int n4 = BoxingCanvas.getInstance().options.skillLevels[n][1];
            int n5 = BoxingCanvas.getInstance().options.skillLevels[n][0];
            int n6 = BoxingCanvas.getInstance().options.skillLevels[n][2];
            switch (n2) {
                case 0: {
                    n3 = n5;
                    break;
                }
                case 1: {
                    n3 = n4;
                    break;
                }
                case 2: {
                    n3 = n6;
                    break;
                }
                case 3: {
                    n3 = n4 - n5;
                    break;
                }
                case 4: {
                    if (n4 == 0) {
                        n3 = 0;
                        break;
                    }
                    n3 = n5 * 100 / n4;
                    break;
                }
                case 5: {
                    if (n4 == 0) {
                        n3 = 0;
                        break;
                    }
                    n3 = (n4 - n5) * 100 / n4;
                    break;
                }
            }
            return n3;
        }
        // A row outside 0..5 is allowed only with column 6, which totals field 2 over all six
        // rows; any other column returns -1.
        int n5 = 0;
        switch (n2) {
            case 6: {
                for (int j = 0; j < 6; ++j) {
                    n5 += BoxingCanvas.getInstance().options.skillLevels[j][2];
                }
                break;
            }
            default: {
                n5 = -1;
                break;
            }
        }
        return n5;
    }

    /**
     * Cost tier by opponent index: 0 gives 500000, 1 to 2 give 25000, 3 to 9 give 15000, 10 to 14
     * give 6000, 15 and up give 1000. Negative indices fall into the 25000 tier.
     */
    private final int getCost(int n) {
        if (n == 0) {
            return 500000;
        }
        else if (n < 3) {
            return 25000;
        }
        else if (n <= 9) {
            return 15000;
        }
        else if (n <= 14) {
            return 6000;
        }
        return 1000;
    }
    
    /**
     * Works on a copy of the profile, so the stored profile keeps its colours until the options
     * store saves them. The scene must be non-null, which holds between onStart and onDestroy.
     */
    public final void commitSelection() {
        LabeledText newPlayer = this.ownPlayer.copy();
        newPlayer.skinPalette = (byte) this.selectedSlot0;
        newPlayer.glovesPalette = (byte) this.selectedSlot1;
        newPlayer.shortsPalette = (byte) this.selectedSlot2;
        newPlayer.bootsPalette = (byte) this.selectedSlot3;
        scene.enterSlot(10, newPlayer);
    }
    
    /**
     * A first press steps by 1 and starts a 500 ms hold timer, with steps at most every 100 ms.
     * After 500 ms of holding the steps grow to 10. Taking the hold keys off the mask ends the
     * hold.
     */
    private void adjustStat(int n) {
        boolean tick = true;

        // Check if key is still being held
        if (this.holdingKey) {
            if ((this.heldKeys & n) == 0) {
                // Key released
                this.holdingKey = false;
            } 
            else if (this.holdTimer < 0) {
                // Auto-repeat: step by 10 instead of 1
                tick = false;
            }
        }

        // Remove points from the selected stat
        if ((n & 32784) > 0) {
            // A new hold begins when none is active or the key set changed; this restarts the 500
            // ms timer.
            if (!this.holdingKey || (this.heldKeys & n) == 0) {
                this.heldKeys = n;
                this.holdingKey = true;
                this.holdTimer = 500;
            }

            if (this.repeatDelay <= 0) {
                this.repeatDelay = 100;
                AnimationPlayer arrow = this.arrowSprites[this.selectedStat * 2];

                // Points are removed only from a stat that has some, and the arrow at index 2i
                // plays clip 15 once; tick later brings back the looping clip.
                if (this.allocatedPoints[this.selectedStat] > 0) {
                    this.transferPoints(this.selectedStat, tick ? 1 : 10, false, this.stepLimit, this.maxPoints);
                    AnimationPlayer.setClip(arrow, 15, true, false);
                    return;
                }
            }
        }
        else if ((n & 65600) > 0) {
            // Add points to the selected stat
            if (!this.holdingKey || (this.heldKeys & n) == 0) {
                this.heldKeys = n;
                this.holdingKey = true;
                this.holdTimer = 500;
            }

            if (this.repeatDelay <= 0) {
                this.repeatDelay = 100;
                // Points are added only while some remain and the stat is below stepLimit; the
                // arrow at index 2i+1 plays clip 17.
                if (0 < this.pointsLeft) {
                    AnimationPlayer arrow = this.arrowSprites[this.selectedStat * 2 + 1];

                    if (this.stepLimit > this.allocatedPoints[this.selectedStat]) {
                        this.transferPoints(this.selectedStat, tick ? 1 : 10, true, this.stepLimit, this.maxPoints);
                        AnimationPlayer.setClip(arrow, 17, true, false);
                        return;
                    }
                }
            }
        }
        else if ((n & 8196) > 0) {
            // Move selector up
            --this.selectedStat;
            // Row moves are clamped to 0..4 and their keys are cleared at once, so holding does
            // not scroll.
            if (0 > this.selectedStat) {
                this.selectedStat = 0;
            }
            BoxingCanvas.getInstance().clearKeys(8196);
        }
        else if ((n & 16640) > 0) {
            // Move selector down
            ++this.selectedStat;
            if (4 < this.selectedStat) {
                this.selectedStat = (byte) 4;
            }
            BoxingCanvas.getInstance().clearKeys(16640);
        }
    }
    
    /**
     * Moves up to n2 points between pointsLeft and stat n, adding when b is true, and keeps the
     * totals consistent. Invalid stat indices are ignored.
     */
    private void transferPoints(int n, int n2, boolean b, short n4, short n5) {
        if (n < 0 || n >= 5) {
            return;
        }

        int n6 = n2;

        // If adding points (b == true)
        if (b) {
            short n7 = n4;
            int n8 = 0;
            
            // In training the per-stat cap is lowered so that saved stat plus allocation never
            // passes 100. With power 95 and a cap of 10 the cap becomes 5.
            if (super.frameCount == 7) {
                switch (n) {
                    case 0:
                        n8 = BoxingCanvas.getInstance().options.power;
                        break;
                    case 1:
                        n8 = BoxingCanvas.getInstance().options.stamina;
                        break;
                    case 2:
                        n8 = BoxingCanvas.getInstance().options.speed;
                        break;
                    case 3:
                        n8 = BoxingCanvas.getInstance().options.defense;
                        break;
                    case 4:
                        n8 = BoxingCanvas.getInstance().options.endurance;
                        break;
                    default:
                        n8 = 0;
                        break;
                }
            }

            if (n8 + n7 > 100) {
                n7 = (short) (100 - n8);
            }

            // The step is limited to the remaining points, then to the cap. With 3 allocated, a
            // step of 10 and 7 points left, the step becomes 7; 3 + 7 passes the cap of 5, so the
            // stat is set to 5, the step becomes 2 and 5 points remain.
            if (n6 > this.pointsLeft) {
                n6 = this.pointsLeft;
            }

            if (n7 < this.allocatedPoints[n] + n6) {
                n6 = n7 - this.allocatedPoints[n];
                this.allocatedPoints[n] = n7;
            }
            else {
                this.allocatedPoints[n] += n6;
            }

            this.pointsLeft -= n6;
            if (0 > this.pointsLeft) {
                this.pointsLeft = 0;
            }
        }
        // If removing points (b == false)
        else {
            // Removing is limited so pointsLeft doesn't pass n5 and the stat doesn't go below 0.
            // With 4 allocated, a step of 10 and 125 of 135 left: 135 isn't over the cap, 4 - 10
            // is negative, so 4 points return and 129 remain.
            if (this.pointsLeft + n6 > n5) {
                n6 = n5 - this.pointsLeft;
            }

            if (this.allocatedPoints[n] - n6 < 0) {
                n6 = this.allocatedPoints[n];
                this.allocatedPoints[n] = 0;
            }
            else {
                this.allocatedPoints[n] -= n6;
            }

            this.pointsLeft += n6;
            if (n5 < this.pointsLeft) {
                this.pointsLeft = n5;
            }
        }
    }
    
    /**
     * Starts a new profile: takes the stored name when it is 10 characters or fewer, otherwise a
     * fixed default. It resets the colours, row and points, then opens the keyboard (state 15).
     */
    public final void startNameEntry() {
        if (BoxingCanvas.settingsStore.getPlayer().getTextLength() <= 10)
            this.playerName = BoxingCanvas.settingsStore.getPlayer().getText();
        else
            this.playerName = "Bruno";
        this.menuRow = 0;
        this.selectedSlot1 = 0;
        this.selectedSlot0 = 0;
        this.selectedSlot2 = 0;
        this.selectedSlot3 = 0;
        this.pointsLeft = 135;
        for (int i = 0; i < 5; i++)
            this.allocatedPoints[i] = 0;
        this.setState(15);
    }
    
    public final void buildCandidates() {
        // Candidates from a previous call are released before new arrays are allocated.
        if (this.filteredIndices != null) {
            this.filteredIndices = null;
            BoxingCanvas.collectGarbage(false);
        }

        // Free mode offers every opponent, each candidate index matching its allOpponents index.
        if (BoxingCanvas.getInstance().options.freeMode) {
            this.candidateList = this.allOpponents;
            this.filteredIndices = new int[this.candidateList.length];
            for (int k = 0; k < this.filteredIndices.length; ++k) {
                this.filteredIndices[k] = k;
            }
        }
        else if (BoxingCanvas.getInstance().options.ladderMode) {
            // Ladder mode allocates a single slot.
            this.candidateList = new BoxerPair[1];
            this.filteredIndices = new int[1];
            // Ladder mode offers one opponent: the highest index in 9..0 not yet beaten. If all
            // ten are beaten, the top one (index 0) is offered again.
            for (int k = 9; k >= 0; k--) {
                if (k == 0 || !BoxingCanvas.getInstance().options.hasBeaten(k)) {
                    this.candidateList[0] = this.allOpponents[k];
                    this.filteredIndices[0] = k;
                    return;
                }
            }
        }
        else if (BoxingCanvas.getInstance().options.rankedMode) {
            if (BoxingCanvas.getInstance().options.ladderMode) {
                this.candidateList = new BoxerPair[3];
                this.filteredIndices = new int[3];
                for (int k = 0; k < this.candidateList.length; ++k) {
                    int m;
                    this.candidateList[k] = this.allOpponents[m = Math.abs(BoxingCanvas.random.nextInt(6))];
                    this.filteredIndices[k] = m;
                }
            }
            else {
                // A rank past the end is clamped to last place, as in onStart.
                if (BoxingCanvas.getInstance().options.rank > this.allOpponents.length) {
                    BoxingCanvas.getInstance().options.rank = this.allOpponents.length + 1;
                }

                int k;
                // Index rank - 2 is the opponent ranked directly above the player: buildOpponents
                // gives index k the rank k+1, and that value is below the player's rank. A rank of
                // 1 clamps to index 0, the opponent just below.
                if ((k = BoxingCanvas.getInstance().options.rank - 2) < 0) {
                    k = 0;
                }
                // Ranked candidates are index k and up to two below it. Rank 5 gives k = 3 and
                // indices 3, 2, 1; rank 4 gives 2 and 1; rank 3 gives 1 and 0; ranks 1 and 2 give
                // only index 0.
                if (k == 2) {
                    this.candidateList = new BoxerPair[2];
                    this.filteredIndices = new int[2];
                }
                else if (k < 2) {
                    this.candidateList = new BoxerPair[k + 1];
                    this.filteredIndices = new int[k + 1];
                }
                else {
                    this.candidateList = new BoxerPair[3];
                    this.filteredIndices = new int[3];
                }
                for (int m = 0; m < this.candidateList.length; ++m) {
                    int n;
                    this.candidateList[m] = this.allOpponents[n = k - m];
                    this.filteredIndices[m] = n;
                }
            }
        }
        else {
            // The other modes offer at most two candidates from the same starting index. Rank 6
            // gives indices 4 and 3, and rank 2 gives index 0 alone.
            if (BoxingCanvas.getInstance().options.rank > this.allOpponents.length) {
                BoxingCanvas.getInstance().options.rank = this.allOpponents.length + 1;
            }

            int k;
            if ((k = BoxingCanvas.getInstance().options.rank - 2) < 0) {
                k = 0;
            }
            if (k < 2) {
                this.candidateList = new BoxerPair[k + 1];
                this.filteredIndices = new int[k + 1];
            }
            else {
                this.candidateList = new BoxerPair[2];
                this.filteredIndices = new int[2];
            }
            for (int m = 0; m < this.candidateList.length; ++m) {
                int n;
                this.candidateList[m] = this.allOpponents[n = k - m];
                this.filteredIndices[m] = n;
            }
        }
    }
    
    public final void selectOpponent() {
        // Sets the canvas matchup: the saved opponentIndex when an opponent was already chosen,
        // otherwise the candidate on screen, which needs buildCandidates to have run.
        BoxingCanvas.getInstance().transitionReady = true;
        if (BoxingCanvas.getInstance().options.opponentChosen) {
            if (BoxingCanvas.getInstance().options.rankedMode) {
                BoxingCanvas.getInstance().matchup = this.allOpponents[BoxingCanvas.getInstance().options.opponentIndex];
            }
            else {
                BoxingCanvas.getInstance().matchup = this.allOpponents[BoxingCanvas.getInstance().options.opponentIndex];
            }
        }
        else {
            BoxingCanvas.getInstance().matchup = this.candidateList[this.selectedIndex];
        }
        // In ladder mode outside free mode, a kind 2 matchup is also marked active.
        if (BoxingCanvas.getInstance().matchup.kind == 2 && BoxingCanvas.getInstance().options.ladderMode && !BoxingCanvas.getInstance().options.freeMode) {
            BoxingCanvas.getInstance().matchup.active = true;
        }
        // The profile is re-synced so the matchup carries the latest stats and colours.
        BoxingCanvas.getInstance().options.syncPlayer(this.ownPlayer);
        LabeledText playerData = BoxingCanvas.getInstance().matchup.secondBoardConfig;
        // Clashing gloves or shorts colours on the opponent are moved to the next palette index,
        // wrapping 5 to 0, so the two boxers stay distinguishable. The opponent's config object is
        // changed in place.
        if (this.ownPlayer.glovesPalette == playerData.glovesPalette) {
            playerData.glovesPalette = (byte) (++playerData.glovesPalette % 6);
        }
        if (this.ownPlayer.shortsPalette == playerData.shortsPalette) {
            playerData.shortsPalette = (byte) (++playerData.shortsPalette % 6);
        }
        BoxingCanvas.getInstance().matchup.boardConfig = this.ownPlayer;
        BoxingCanvas.getInstance().matchup.secondBoardConfig = playerData;
    }
    
    private void drawBevelBox(Graphics g, int x, int y, int width, int height, int color) {
        // Nothing is drawn for an empty or negative size. The shades come from the base colour
        // through HSV, with lighter top and left edges and darker right and bottom edges.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Work buffers for the colour conversion: the base colour is split into its RGB components
        // and converted to HSV once, and each shade is derived from that.
        char[] rgb = new char[3];
        float[] hsv = new float[3];
        float[] hsvResult = new float[3];

        rgb[0] = (char) ((color & 0xFF0000) >> 16);
        rgb[1] = (char) ((color & 0xFF00) >> 8);
        rgb[2] = (char) (color & 0xFF);
        MathUtil.rgbToHsv(rgb, hsv);

        // Top edge color (brighter)
        hsvResult[0] = hsv[0];
        hsvResult[1] = hsv[1] * 0.9f;
        hsvResult[2] = hsv[2] * 1.2f;
        MathUtil.hsvToRgb(hsvResult, rgb);
        int topColor = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];

        // Top-left corner color (even brighter)
        hsvResult[0] = hsv[0];
        hsvResult[1] = hsv[1] * 0.8f;
        hsvResult[2] = hsv[2] * 1.4f;
        MathUtil.hsvToRgb(hsvResult, rgb);
        int topLeftColor = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];

        // Right edge color (darker)
        hsvResult[0] = hsv[0];
        hsvResult[1] = hsv[1] * 1.1f;
        hsvResult[2] = hsv[2] * 0.7f;
        MathUtil.hsvToRgb(hsvResult, rgb);
        int rightColor = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];

        // Bottom-right corner color (darkest)
        hsvResult[0] = hsv[0];
        hsvResult[1] = hsv[1] * 1.15f;
        hsvResult[2] = hsv[2] * 0.55f;
        MathUtil.hsvToRgb(hsvResult, rgb);
        int bottomRightColor = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];

        // x2 and y2 are the last pixel column and row. A 9 by 9 box at x 10 has x2 = 18.
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        // Top-left corner
        g.setColor(topLeftColor);
        // The two remaining corners keep the base colour, so the light and dark edges don't meet.
        g.fillRect(x, y, 1, 1);
        g.setColor(topColor);
        g.drawLine(x + 1, y, x + width - 2, y);

        // Top-right corner and left edge
        g.setColor(color);
        g.fillRect(x2, y, 1, 1);
        g.setColor(topColor);
        g.drawLine(x, y + 1, x, y + height - 2);

        // Main fill
        g.setColor(color);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);

        // Right edge
        g.setColor(rightColor);
        g.drawLine(x2, y + 1, x2, y + height - 2);

        // Bottom-left corner and bottom edge
        g.setColor(color);
        g.fillRect(x, y2, 1, 1);
        g.setColor(rightColor);
        g.drawLine(x + 1, y2, x + width - 2, y2);

        // Bottom-right corner (darkest)
        g.setColor(bottomRightColor);
        g.fillRect(x2, y2, 1, 1);
    }
    
    // Gap between the average stats of two boxers, 0 if the second is weaker, else clamped to 10..50
    public static final int statGap(LabeledText a, LabeledText b) {
        // Both averages use integer division; a boxer with stats 42, 40, 38, 41, 40 averages 201 /
        // 5 = 40.
        int v = (a.power + a.stamina + a.speed + a.defense + a.endurance) / 5;
        int vh = (b.power + b.stamina + b.speed + b.defense + b.endurance) / 5;
        
        // With a first average of 40: a second of 30 gives 0, 45 gives a gap of 5 raised to 10, 70
        // gives 30, and 100 gives 60 lowered to 50.
        if (vh < v) {
            return 0;
        }
        else if (vh - v > 50) {
            return 50;
        }
        else if (vh - v < 10) {
            return 10;
        }
        return vh - v;
    }
    
    public final void buildOpponents() {
        // Builds allOpponents for the current mode from playerPool and nameIds, which onStart must
        // fill first. Opponents' ranks skip the player's rank, so no opponent shares it.
        short numOpponents = BoxingCanvas.settingsStore.count();

        // Free mode uses every roster entry as a kind 2 opponent at the top cost tier; entry k
        // gets rank k+1, or k+2 once that reaches the player's rank.
        if (BoxingCanvas.getInstance().options.freeMode) {
            this.allOpponents = new BoxerPair[numOpponents];
            
            for (int k = 0; k < this.allOpponents.length; ++k) {
                int ranking;
                // With the player at rank 3, entries 0 and 1 get ranks 1 and 2, and entry 2 gets
                // 4.
                if ((ranking = k + 1) >= BoxingCanvas.getInstance().options.rank) {
                    ++ranking;  // skip the player's own rank
                }
                
                int beltRating;
                // The rating drops by 10 per position and stops at 0: entry 3 gets 70, and entries
                // 10 and up get 0.
                if ((beltRating = 100 - (k << 1) * 5) < 0) {
                    beltRating = 0;
                }
                
                this.allOpponents[k] = new BoxerPair(
                    2,
                    10,
                    scene,
                    ownPlayer,
                    nameIds[k],
                    null,
                    playerPool[k],
                    ranking,
                    getCost(0),
                    statGap(ownPlayer, playerPool[k]),
                    false,
                    0,
                    beltRating,
                    10
                );
            }
        }
        else if (BoxingCanvas.getInstance().options.ladderMode) {
            // Ladder mode uses the first ten roster entries as kind 4 opponents; only the first
            // one is flagged.
            this.allOpponents = new BoxerPair[10];
            new LabeledText();
            LabeledText oppData;
            
            // Each opponent's five stats are scaled by (120 - m) percent and capped at 100: a
            // speed of 80 becomes 96 at m = 0 and 88 at m = 9. Copies are scaled, so playerPool
            // keeps the original values.
            for (int m = 0; m < this.allOpponents.length; ++m)
            {
                int ranking;
                if ((ranking = m + 1) >= BoxingCanvas.getInstance().options.rank) {
                    ++ranking;
                }
                int beltRating;
                if ((beltRating = 100 - (m << 1) * 5) < 0) {
                    beltRating = 0;
                }
                
                (oppData = this.playerPool[m].copy()).speed = (short) (oppData.speed * (110 + this.allOpponents.length - m) / 100);
                if (oppData.speed > 100) {
                    oppData.speed = 100;
                }
                oppData.power = (short) (oppData.power * (110 + this.allOpponents.length - m) / 100);
                if (oppData.power > 100) {
                    oppData.power = 100;
                }
                // Stamina is computed through long arithmetic before the cap of 100.
                oppData.stamina = (int) ((long) oppData.stamina * (110 + this.allOpponents.length - m) / 100L);
                if (oppData.stamina > 100) {
                    oppData.stamina = 100;
                }
                
                oppData.endurance = (short) (oppData.endurance * (110 + this.allOpponents.length - m) / 100);
                if (oppData.endurance > 100) {
                    oppData.endurance = 100;
                }
                
                oppData.defense = (short) (oppData.defense * (110 + this.allOpponents.length - m) / 100);
                if (oppData.defense > 100) {
                    oppData.defense = 100;
                }
                
                this.allOpponents[m] = new BoxerPair(
                    4,
                    10,
                    scene,
                    ownPlayer,
                    nameIds[m],
                    null,
                    oppData,
                    ranking,
                    getCost(0),
                    statGap(ownPlayer, playerPool[m]),
                    m == 0,
                    0,
                    beltRating,
                    10
                );
            }
            
            return;
        }
        else if (BoxingCanvas.getInstance().options.rankedMode) {
            // Ranked mode uses the first fifteen roster entries as kind 2 opponents; the cost tier
            // follows the index, and only entry 0 is flagged.
            this.allOpponents = new BoxerPair[15];
            
            for (int m = 0; m < this.allOpponents.length; ++m) {
                int ranking;
                if ((ranking = m + 1) >= BoxingCanvas.getInstance().options.rank) {
                    ++ranking;
                }
                
                int beltRating;
                if ((beltRating = 100 - (m << 1) * 5) < 0) {
                    beltRating = 0;
                }
                this.allOpponents[m] = new BoxerPair(
                    2,
                    10,
                    scene,
                    ownPlayer,
                    nameIds[m],
                    null,
                    playerPool[m],
                    ranking,
                    getCost(m),
                    statGap(ownPlayer, playerPool[m]),
                    m == 0,
                    0,
                    beltRating,
                    10
                );
                
            }
            
            return;
        }
        else {
            // The default mode uses roster entries from index 15 onward, giving count - 15
            // opponents of kind 1. The roster needs more than 15 entries, because slot 0 is filled
            // unconditionally.
            int t = numOpponents - 15;
            BoxingCanvas.getInstance().options.syncPlayer(this.ownPlayer);
            this.allOpponents = new BoxerPair[t];
            
            int k = 0;
            int ranking = 1;
            // Entry 15 heads the list with rank 1, or 2 when the player holds rank 1. It uses cost
            // tier 14, a fixed gap of 50, the flag set, a rating of 100 and a last argument of 8.
            if (1 >= BoxingCanvas.getInstance().options.rank) {
                ++ranking;
            }
            
            this.allOpponents[0] = new BoxerPair(
                1,
                10,
                scene,
                ownPlayer,
                nameIds[15],
                null,
                playerPool[15],
                ranking,
                getCost(14),
                50,
                true,
                0,
                100,
                8
            );
            ++k;
            
            // The remaining entries take consecutive ranks that skip the player's rank, with the
            // 1000 cost tier (index 16 and up), a gap of 50, a rating of 50 and a last argument of
            // 4.
            for (int m = 16; m < numOpponents; ++m)
            {
                int rank;
                if ((rank = k + 1) >= BoxingCanvas.getInstance().options.rank) {
                    ++rank;
                }
                
                this.allOpponents[k] = new BoxerPair(
                    1,
                    10,
                    scene,
                    ownPlayer,
                    nameIds[m],
                    null,
                    playerPool[m],
                    rank,
                    getCost(m),
                    50,
                    false,
                    0,
                    50,
                    4
                );
                
                ++k;
            }
        }
        
        return;
    }

}
