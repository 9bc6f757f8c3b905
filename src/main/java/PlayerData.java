/*
 * Keeps the player's settings, career record, boxer attributes, appearance and menu flags, and
 * stores them as one record in the RMS store named gamedata. save writes every field through a
 * DataOutputStream in a fixed order, and load reads them back in the same order, so a field added
 * to one must be added at the same place in the other. newGame and setStats reset a profile to
 * starting values. addStats, addSkills and addPurse change it. syncPlayer and getPlayer copy the
 * profile into a LabeledText.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class PlayerData
{
    /**
     * save and load clear this at their start. save sets it again only when it had to create the
     * first record.
     */
    public boolean dirty           = false;
    public boolean soundEnabled    = true;
    public boolean vibrationEnabled= true;
    public boolean inCareer        = false;
    public int     leftIndex       = -1;
    public int     rightIndex      = -1;
    public int     savedRightIndex = -1;

    /**
     * Six rows of three counters, raised by addSkills and zeroed by newGame and setStats.
     */
    public int[][] skillLevels     = new int[6][3];
    public int     wins, losses, koWins, koLosses, combo;

    /**
     * Read by hasBeaten and set by unlock; valid indices are 0 to 31.
     */
    public boolean[] unlocked      = new boolean[32];
    public int     purse;
    public int     power, stamina, endurance, speed, defense;
    /**
     * nameLength is saved and loaded, but playerName keeps its ten slots, and unused slots hold
     * '\0'.
     */
    public int     exp, gold, rank, nameLength = 10;
    public char[]  playerName      = new char[10];
    public int     skinColor       = -1, glovesColor = -1, shortsColor = -1, bootsColor = -1;
    public int     stageLevel;
    public boolean opponentChosen, boutPlayed;
    public int     difficulty;
    public boolean rankedMode, ladderMode, freeMode, canTrain;
    public int     language        = -1;
    public int     selected        = -1;
    public boolean hasProfile, firstRun = true;
    public int     opponentIndex   = -1;

    // Конструктор
    public PlayerData()
    {
        initDefaults();
    }

    /**
     * Resets counters, stats, appearance, flags, skills, name and unlocks. The sound, vibration,
     * career and side-index fields are not touched and keep their field initializers.
     */
    private void initDefaults()
    {
        wins = losses = koWins = koLosses = combo = 0;
        purse = power = stamina = endurance = speed = defense = exp = gold = rank = 0;
        nameLength = 10;
        skinColor = glovesColor = shortsColor = bootsColor = -1;
        hasProfile      = false;
        firstRun        = true;
        opponentIndex   = selected = -1;
        opponentChosen  = boutPlayed = false;
        difficulty      = 2;
        rankedMode      = ladderMode = freeMode = canTrain = false;
        language        = -1;
        selected        = -1;
        for ( int i = 0; i < 6; i++ )
            for ( int j = 0; j < 3; j++ )
                skillLevels[i][j] = 0;
        for ( int i = 0; i < playerName.length; i++ )
            playerName[i] = '\0';
        // The default name fills the first five slots; the rest stay '\0'.
        playerName[0] = 'B';
        playerName[1] = 'R';
        playerName[2] = 'U';
        playerName[3] = 'N';
        playerName[4] = 'O';
        for ( int i = 0; i < unlocked.length; i++ )
            unlocked[i] = false;
    }

    /**
     * Starts a fresh profile. It restores the settings and indices, then setStats gives 27 in each
     * attribute, colour 0 for each part and rank 999, and sets hasProfile. Only the first five
     * name characters are rewritten, so any later characters of an earlier name remain.
     */
    public final void newGame()
    {
        soundEnabled    = true;
        vibrationEnabled= true;
        inCareer        = false;
        language        = -1;
        leftIndex = rightIndex = savedRightIndex = -1;
        for ( int i = 0; i < 6; i++ )
            for ( int j = 0; j < 3; j++ )
                skillLevels[i][j] = 0;
        wins = losses = 0;
        setStats( 0x1B, 0x1B, 0x1B, 0x1B, 0x1B, 0, 0, 0, 0, 999 );
        char[] name = {'B', 'R', 'U', 'N', 'O'};
        for ( int i = 0; i < 5; i++ )
            playerName[i] = name[i];
    }

    /**
     * The parameter order is power, stamina, speed, defense, endurance, which differs from the
     * field order below, and callers must follow the parameter order. Also resets exp, gold, the
     * record, skills, unlocks and flags, sets purse to 1000 and marks the profile as present.
     */
    public final void setStats( int power, int stamina, int speed,
            int defense, int endurance, int skin, int gloves, int shorts,
            int boots, int rank )
    {
        this.power     = power;
        this.stamina   = stamina;
        this.endurance = endurance;
        this.speed     = speed;
        this.defense   = defense;
        this.exp       = 0;
        this.gold      = 0;
        this.rank      = rank;
        this.purse     = 1000;
        this.skinColor = skin;
        this.glovesColor = gloves;
        this.shortsColor = shorts;
        this.bootsColor = boots;
        this.opponentChosen = false;
        this.boutPlayed = false;
        this.opponentIndex = -1;
        for ( int i = 0; i < 6; i++ )
            for ( int j = 0; j < 3; j++ )
                skillLevels[i][j] = 0;
        this.wins      = 0;
        this.losses    = 0;
        this.koWins    = 0;
        this.koLosses  = 0;
        this.combo     = 0;
        hasProfile     = true;
        firstRun       = true;
        difficulty     = 2;
        rankedMode = ladderMode = freeMode = canTrain = false;
        this.selected  = -1;
        for ( int i = 0; i < unlocked.length; i++ )
            unlocked[i] = false;
    }

    /**
     * Each attribute is capped at 100 after adding: power 95 plus 10 gives 100. Only the upper
     * bound is checked, so a negative amount can take a value below zero.
     */
    public final void addStats( int power, int stamina, int speed,
                              int defense, int endurance )
    {
        this.power += power;
        if ( this.power > 100 )
            this.power = 100;
        this.stamina += stamina;
        if ( this.stamina > 100 )
            this.stamina = 100;
        this.endurance += endurance;
        if ( this.endurance > 100 )
            this.endurance = 100;
        this.speed += speed;
        if ( this.speed > 100 )
            this.speed = 100;
        this.defense += defense;
        if ( this.defense > 100 )
            this.defense = 100;
    }

    /**
     * arr must be at least 6 by 3, and its values are added with no cap.
     */
    public final void addSkills( int[][] arr )
    {
        for ( int i = 0; i < 6; i++ )
            for ( int j = 0; j < 3; j++ )
                skillLevels[i][j] += arr[i][j];
    }

    /**
     * Capped at 999999999, so 999999000 plus 5000 gives 999999999. The addition happens before the
     * check, so it follows int arithmetic.
     */
    public final void addPurse( int amount )
    {
        purse += amount;
        if ( purse > 999999999 )
            purse = 999999999;
    }

    public final void save()
    {
        dirty = false;
        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( baos );
        try
        {
            dos.writeBoolean( soundEnabled );
            dos.writeBoolean( vibrationEnabled );
            dos.writeBoolean( inCareer );
            dos.writeInt( leftIndex );
            dos.writeInt( rightIndex );
            dos.writeInt( savedRightIndex );
            for ( int i = 0; i < skillLevels.length; i++ )
                for ( int j = 0; j < skillLevels[i].length; j++ )
                    dos.writeInt( skillLevels[i][j] );
            dos.writeInt( wins );
            dos.writeInt( losses );
            dos.writeInt( koWins );
            dos.writeInt( koLosses );
            dos.writeInt( combo );
            for ( int i = 0; i < unlocked.length; i++ )
                dos.writeBoolean( unlocked[i] );
            dos.writeInt( purse );
            dos.writeInt( power );
            dos.writeInt( stamina );
            dos.writeInt( endurance );
            dos.writeInt( speed );
            dos.writeInt( defense );
            dos.writeInt( exp );
            dos.writeInt( gold );
            dos.writeInt( rank );
            dos.writeInt( nameLength );
            for ( int i = 0; i < playerName.length; i++ )
                dos.writeChar( playerName[i] );
            dos.writeInt( skinColor );
            dos.writeInt( glovesColor );
            dos.writeInt( shortsColor );
            dos.writeInt( bootsColor );
            dos.writeInt( opponentIndex );
            dos.writeBoolean( opponentChosen );
            dos.writeBoolean( boutPlayed );
            dos.writeInt( difficulty );
            dos.writeBoolean( rankedMode );
            dos.writeBoolean( ladderMode );
            dos.writeBoolean( freeMode );
            dos.writeBoolean( canTrain );
            dos.writeInt( selected );
            dos.writeBoolean( hasProfile );
            dos.writeBoolean( firstRun );
            dos.writeInt( language );
            byte[] data = baos.toByteArray();
            // Opening creates the store if it is absent. A new store gives its first record id 1,
            // so later saves overwrite record 1 with setRecord.
            rs = RecordStore.openRecordStore( "gamedata", true );
            if ( rs.getNumRecords() == 0 )
            {
                dirty = true;
                rs.addRecord( data, 0, data.length );
            }
            else
                rs.setRecord( 1, data, 0, data.length );
        }
        catch ( Exception e )
        {
        }
        // Each stream and the store are closed in separate guarded blocks, so one failure still
        // lets the others close. Save errors are never reported to the caller.
        try
        {
            dos.close();
        }
        catch ( Exception e )
        {
        }
        try
        {
            baos.close();
        }
        catch ( Exception e )
        {
        }
        if ( rs != null )
            try
            {
                rs.closeRecordStore();
            }
            catch ( Exception e )
            {
            }
    }

    /**
     * Reads fields in exactly the order save writes them. A short or missing record throws
     * partway, which leaves the fields read so far replaced and the rest unchanged.
     */
    public final void load()
    {
        dirty = false;
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try
        {
            rs = RecordStore.openRecordStore( "gamedata", true );
            byte[] data = rs.getRecord( 1 );
            bais = new ByteArrayInputStream( data );
            dis  = new DataInputStream( bais );
            soundEnabled    = dis.readBoolean();
            vibrationEnabled= dis.readBoolean();
            inCareer        = dis.readBoolean();
            leftIndex       = dis.readInt();
            rightIndex      = dis.readInt();
            savedRightIndex = dis.readInt();
            for ( int i = 0; i < skillLevels.length; i++ )
                for ( int j = 0; j < skillLevels[i].length; j++ )
                    skillLevels[i][j] = dis.readInt();
            wins        = dis.readInt();
            losses      = dis.readInt();
            koWins      = dis.readInt();
            koLosses    = dis.readInt();
            combo       = dis.readInt();
            for ( int i = 0; i < unlocked.length; i++ )
                unlocked[i] = dis.readBoolean();
            purse       = dis.readInt();
            power       = dis.readInt();
            stamina     = dis.readInt();
            endurance   = dis.readInt();
            speed       = dis.readInt();
            defense     = dis.readInt();
            exp         = dis.readInt();
            gold        = dis.readInt();
            rank        = dis.readInt();
            nameLength  = dis.readInt();
            for ( int i = 0; i < playerName.length; i++ )
                playerName[i] = dis.readChar();
            skinColor   = dis.readInt();
            glovesColor = dis.readInt();
            shortsColor = dis.readInt();
            bootsColor  = dis.readInt();
            opponentIndex = dis.readInt();
            opponentChosen = dis.readBoolean();
            boutPlayed  = dis.readBoolean();
            difficulty  = dis.readInt();
            rankedMode  = dis.readBoolean();
            ladderMode  = dis.readBoolean();
            freeMode    = dis.readBoolean();
            canTrain    = dis.readBoolean();
            selected    = dis.readInt();
            hasProfile  = dis.readBoolean();
            firstRun    = dis.readBoolean();
            language    = dis.readInt();
        }
        catch ( RecordStoreNotFoundException e )
        {
            // A not-found store is replaced by a fresh profile, which is written at once.
            newGame();
            save();
        }
        catch ( Exception e )
        {
        }
        try
        {
            // dis is still null if the failure came before it was created; the resulting exception
            // is swallowed like other close errors.
            dis.close();
        }
        catch ( Exception e )
        {
        }
        try
        {
            bais.close();
        }
        catch ( Exception e )
        {
        }
        if ( rs != null )
            try
            {
                rs.closeRecordStore();
            }
            catch ( Exception e )
            {
            }
    }

    public final void clearUnlocks()
    {
        for ( int i = 0; i < unlocked.length; i++ )
            unlocked[i] = false;
    }

    /**
     * An index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
     */
    public final void unlock( int index )
    {
        unlocked[index] = true;
    }

    public final boolean hasBeaten( int index )
    {
        return unlocked[index];
    }

    /**
     * Clears the opponent choice, the bout-played flag, the selection and the opponent index, and
     * leaves the record and attributes unchanged.
     */
    public final void clearFlags()
    {
        opponentChosen = boutPlayed = false;
        selected = opponentIndex = -1;
    }

    /**
     * Fills an existing LabeledText from the profile only when one exists, and returns whether it
     * did. The values match getPlayer's profile branch, so a change to one belongs in both.
     */
    public final boolean syncPlayer( LabeledText t )
    {
        if ( hasProfile )
        {
            t.setLabel( "" );
            t.setText( playerName );
            t.power = (short) power;
            t.stamina = stamina;
            t.endurance = (short) endurance;
            t.speed = (short) speed;
            t.defense = (short) defense;
            // The reach, weight, timing and frame values are fixed here and do not come from saved
            // data.
            t.guardReach = 0x00038000;
            t.reach = 0x00028000;
            t.attackWeight = 50;
            t.feintWeight = 50;
            t.defenseWeight = 50;
            t.reactionTime = 250;
            t.comboWeight = 50;
            t.frames     = 163840;
            t.duration   = 327680;
            // Colour indices are narrowed to byte, so the unset value -1 stays -1.
            t.skinPalette = (byte) skinColor;
            t.glovesPalette = (byte) glovesColor;
            t.shortsPalette = (byte) shortsColor;
            t.bootsPalette = (byte) bootsColor;
            return true;
        }
        return false;
    }

    /**
     * Returns a new object each time. It holds the saved profile when hasProfile is set, and
     * otherwise a default boxer with 30 in every attribute and fixed palettes.
     */
    public final LabeledText getPlayer()
    {
        LabeledText t = new LabeledText();
        if ( hasProfile )
        {
            t.setLabel( "" );
            t.setText( playerName );
            t.power = (short) power;
            t.stamina = stamina;
            t.endurance = (short) endurance;
            t.speed = (short) speed;
            t.defense = (short) defense;
            t.guardReach = 0x00038000;
            t.reach = 0x00028000;
            t.attackWeight = 50;
            t.feintWeight = 50;
            t.defenseWeight = 50;
            t.reactionTime = 250;
            t.comboWeight = 50;
            t.frames    = 163840;
            t.duration  = 327680;
            t.skinPalette = (byte) skinColor;
            t.glovesPalette = (byte) glovesColor;
            t.shortsPalette = (byte) shortsColor;
            t.bootsPalette = (byte) bootsColor;
        }
        else
        {
            t.setLabel( "" );
            t.setText( "Bruno" );
            t.power = 30;
            t.stamina = 30;
            t.endurance = 30;
            t.speed = 30;
            t.defense = 30;
            t.guardReach = 0x00030000;
            t.reach = 0x00024CCD;
            t.attackWeight = 50;
            t.feintWeight = 50;
            t.defenseWeight = 50;
            t.reactionTime = 250;
            t.comboWeight = 50;
            t.frames    = 163840;
            t.duration  = 327680;
            t.skinPalette = 3;
            t.glovesPalette = 5;
            t.shortsPalette = 0;
            t.bootsPalette = 3;
        }
        return t;
    }
}
