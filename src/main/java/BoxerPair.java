/*
 * Holds match setup: a kind, the slot ids and configs for two boxers, and rank, level, count,
 * active and rating values. prepareBoard and prepareSecondBoard load those slots into boxer A and
 * boxer B, which are held by BoxingCanvas, and set each one's tracker first. isReady is true only
 * when the pair is active and its kind is a valid one.
 */
import javax.microedition.m3g.World;

/**
 * Match setup data: the two boxers' slots and configs plus mode values.
 */
public final class BoxerPair {
    public int kind;
    /**
     * Slot id that prepareBoard passes to boxer A's enterSlot; it stays -1 until the full
     * constructor sets it.
     */
    private int boardId;
    public LabeledText boardConfig;
    private int secondBoardId;
    public LabeledText secondBoardConfig;
    public int rank;
    public int level;
    public int count;
    public boolean active;
    public int rating;

    /**
     * Kind, ids, rank, level and count start at -1 to mark them unset; kind -1 fails isValidState,
     * so a default pair is never ready.
     */
    public BoxerPair() {
        kind = -1;
        boardId = -1;
        secondBoardId = -1;
        rank = -1;
        level = -1;
        count = -1;
    }

    public BoxerPair(int type, int bId, ActorController b, LabeledText bCfg, int b2Id, ActorController b2, LabeledText b2Cfg, int rank, int level, int idx, boolean active, int mode, int rating, int count) {
        kind = type;
        boardId = bId;
        boardConfig = bCfg;
        secondBoardId = b2Id;
        secondBoardConfig = b2Cfg;
        this.rank = rank;
        this.level = level;
        this.active = active;
        this.rating = rating;
        this.count = count;
    }

    public final World getWorld() {
        return BoxingCanvas.getArena();
    }

    /**
     * Sets the tracker, then loads boardId with boardConfig into boxer A, and returns boxer A.
     */
    public final ActorController prepareBoard(GameLoop tracker) {
        BoxingCanvas.getBoxerA().tracker = tracker;
        BoxingCanvas.getBoxerA().enterSlot(boardId, boardConfig);
        return BoxingCanvas.getBoxerA();
    }

    /**
     * Does the same as prepareBoard, but for boxer B with the second id and config.
     */
    public final ActorController prepareSecondBoard(GameLoop tracker) {
        BoxingCanvas.getBoxerB().tracker = tracker;
        BoxingCanvas.getBoxerB().enterSlot(secondBoardId, secondBoardConfig);
        return BoxingCanvas.getBoxerB();
    }

    public final boolean isReady() {
        // Both must hold: an active pair of kind 3 is not ready, and neither is an inactive pair
        // of kind 2.
        return active && isValidState();
    }

    public final boolean isValidState() {
        // Only kinds 1, 2 and 4 count as valid, so the default kind of -1 fails.
        return kind == 1 || kind == 2 || kind == 4;
    }
}
