/*
 * Runs one fighter in a 3D boxing match. It holds the fighter's stats, energy, guard and ring
 * position, all in 16.16 fixed point, and drives a numbered state machine that picks and paces
 * animation sequences. Attacks start in startAttack, resolve in updateAttack through the
 * opponent's handleIncomingAttack, and then charge energy and record statistics. The constructor
 * or run() builds the model and sequence; enterSlot applies a profile, and scaleStats or
 * resetForRound derive energy and guard from it. Each frame, update(delta) ticks the timers and
 * the state handler, and handleCommand or the weighted AI in updateIdleCommand chooses moves, with
 * some states also forcing the opponent's state through the shared opponent link.
 */
import java.io.InputStream;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

/**
 * run() is the only synchronized method, so it locks only against itself and not against update or
 * the command methods.
 */
public final class ActorController
  implements Runnable
{
  /**
   * Reused buffer for updateTrackingOffset, so re-aiming at the opponent allocates nothing.
   */
  private int[] scratchOffset = new int[2];

  /**
   * Stats in use. loadStats replaces this object, and scaleStats rewrites its fields in place.
   */
  private LabeledText stats;
  /**
   * Milliseconds gathered toward stats.actionDelay. handleCommand and updateIdleCommand act only
   * once it is reached, then reset it to 0.
   */
  private long actionTimer;
  private int slot;
  /**
   * Ceiling that energy regenerates up to, in 16.16. reduceEnergyCap lowers it but never below a
   * quarter of getMaxEnergy, and regenEnergy raises it again.
   */
  public int energyTarget;
  /**
   * Current energy in 16.16. It scales attack strength in scaleByEnergy and animation speed in
   * refreshAnimSpeed, and is clamped at 0 wherever it is reduced.
   */
  public int energy;
  /**
   * Energy cost of the current swing, charged to this actor when the swing resolves in applyHit,
   * updateCounter, updateBlock or updateMiss, then zeroed.
   */
  private int pendingDamage;
  /**
   * Regeneration rate fixed at 0.2 of full energy (13107 in 16.16). tickEnergyGain multiplies it
   * by the elapsed time.
   */
  private int regenStep;
  /**
   * Milliseconds left before a charged attack costs energy again. resetCooldown sets it to 5000
   * and update counts it down.
   */
  private long cooldown;
  /**
   * Stun countdown in milliseconds, -1 when idle. startStun sets 16000, and reaching below zero
   * calls endStun.
   */
  private int stunTimer;
  /**
   * Countdown between guard regeneration steps. It starts at -1 so the first tickGuardRegen call
   * regenerates at once.
   */
  private int regenTimer;
  /**
   * Guard at full health, endurance*10+50. For example, endurance 57 gives 620.
   */
  private int baseGuard;
  /**
   * Highest guard that regeneration may reach. applyDamage lowers it after heavy hits, but never
   * below max(baseGuard/5, 150).
   */
  private int guardCap;
  /**
   * Current guard. Values from 1 to 50 count as low in isGuardLow, and 0 after a hit is a
   * knockdown.
   */
  private int guard;
  /**
   * Facing angle in 16.16 degrees. update passes heading/65536 to setOrientation about the Y axis.
   */
  private int heading;
  /**
   * Ring position (x, z) in 16.16. moveBy clamps it to minBounds and maxBounds.
   */
  private int[] position = new int[2];
  /**
   * Unit facing vector (sin, cos) of the heading in 16.16. It is the step direction for moveBy and
   * the knock-back offset for tracker points.
   */
  private int[] direction = new int[2];
  /**
   * Lower ring limits, -12.0 on both axes after resetState.
   */
  private int[] minBounds = new int[2];
  /**
   * Upper ring limits, +12.0 on both axes after resetState.
   */
  private int[] maxBounds = new int[2];

  /**
   * Combo step from 0 to 3. It selects the sequence variant in changeState(4) and changeState(10).
   * startAttack wraps it at 4, and update clears it after 1000 ms without a strike.
   */
  public byte comboIndex;
  /**
   * Milliseconds since last reset to 0. Hits and knockdowns reset it, and it does not grow while
   * in state 24.
   */
  private long idleTime;
  /**
   * Milliseconds since the last strike began or landed, counted only up to 1000. Reaching 1000
   * clears comboIndex.
   */
  private long stillTime;
  /**
   * Current state id. Within this class it is assigned only by changeState and resetState, and
   * update dispatches on it.
   */
  public int state;
  /**
   * Milliseconds since the last changeState. updateFinish and the clinch states compare it against
   * limits.
   */
  public long stateTime;
  /**
   * This actor's current attack. Its dirty flag marks a swing that has not yet resolved against
   * the opponent.
   */
  public final UnitProfile actionRequest = new UnitProfile();
  /**
   * Which side of each state pair the actor is on, for example 0 or 1, 20 or 21, 23 or 22.
   * canCounterStrike and canBlock test it.
   */
  private boolean stanceForward;
  /**
   * Incremented on each entry to state 24, and used to weaken the guard cap, damage scaling and
   * get-up thresholds.
   */
  public byte strikeCount;
  /**
   * Incremented with strikeCount on entry to state 24, and cleared by startIdleTaunt and
   * resetComboIndexAndState.
   */
  public byte guardCount;
  /**
   * Counts landed attacks of kind 12 or 13, counted in applyHit.
   */
  public byte comboHits;
  /**
   * Other fighter. Most methods dereference it without a null check, so it must be set before
   * update or any command runs.
   */
  public ActorController opponent;
  /**
   * Receives onPointer, onFocusChanged and onPause calls on hits, knockdowns and states 38 and 39,
   * so it must be set before an attack can land.
   */
  public GameLoop tracker;
  public World world;
  public Group modelRoot;
  public Group partsRoot;
  /**
   * Animation handle passed to every Animation call. Many paths check it for null, but the clinch
   * and counter states use it directly.
   */
  public Animation sequence;
  /**
   * AI strategy from 0 to 4, chosen in updateIdleCommand. setAiMode forces out-of-range values to
   * 0.
   */
  public byte aiMode;
  /**
   * Step within the current aiMode. Each mode interprets it differently, and setAiMode resets it
   * to 0.
   */
  public byte aiPhase;
  /**
   * Set by command 6 or the AI when a short back-off or advance should be followed by a charged
   * kind 8 or 6 attack on the next command 6.
   */
  private boolean swingLeft;
  /**
   * Like swingLeft, but the follow-up is a charged kind 9 or 7 attack.
   */
  private boolean swingRight;
  /**
   * True while the AI fires a burst of comboCount charged jabs or hooks. Any incoming hit cancels
   * it.
   */
  private boolean holding;
  /**
   * Set when a counter in state 59 catches an attack. AI mode 1 consumes it to launch its counter
   * attack.
   */
  private boolean counterPending;
  /**
   * Remaining strikes in the current AI burst. The burst ends at 0 or below.
   */
  private int comboCount;
  /**
   * Get-up time in milliseconds, rolled on entering state 26 and read by updateGetUp.
   */
  private int threshold;
  /**
   * AI countdown used by modes 0 and 3 for rests and retreat pauses.
   */
  private int waitTimer;
  /**
   * AI countdown before flipping stance. It resets to a random time plus stats.reactionTime while
   * the opponent attacks the covered side.
   */
  private int nextSwing;
  /**
   * Milliseconds since the AI last chose a mode. Values above 2000 with idleLatch set, or above
   * 4000, force a new choice.
   */
  private int aiTimer;
  /**
   * When true, the AI may choose a new mode after only 2000 ms. Phases clear it while in the
   * middle of an action.
   */
  private boolean idleLatch;
  /**
   * Makes updateTaunt play its sound and vibration only once per entry to state 24.
   */
  private boolean finishSounded;
  public boolean isPlayer;
  public boolean attacking;
  public boolean backingOff;
  public boolean recovering;
  /**
   * Set by startClinch and cleared in changeState(54), by a stagger or by an incoming hit. While
   * it is set, moveBy may close in even inside range.
   */
  private boolean clinching;
  /**
   * Set on entering state 53. While it is set and the opponent is in range, updateIdleDrift backs
   * away.
   */
  private boolean closing;
  /**
   * Animation speed for the active part of states 61 and 63, set in changeState(61) from attack
   * kind and defense.
   */
  private short defaultSpeed;
  public boolean loaded;
  /**
   * Milliseconds before another advance or back-off may start. It is set to 800 when a swing flag
   * stops a step.
   */
  private int stepCooldown;

  /**
   * When false, applyDamage returns at once, so neither the guard nor the damage statistics
   * change.
   */
  public boolean trackingEnabled;
  /**
   * Statistics per move (six moves) and per column, where column 0 is hits, 1 is attempts and 2 is
   * damage. Columns 0 and 1 are counted on the attacker in startAttack and applyHit, and column 2
   * by applyDamage on the fighter that is hit.
   */
  public int[][] moveStats = new int[6][3];
  /**
   * Same layout as moveStats and filled alongside it by addMoveStat, but clearRecentStats can zero
   * it on its own.
   */
  public int[][] recentMoveStats = new int[6][3];

  /**
   * With a template, builds a private World and animation at once. With null, world and model stay
   * null until run() loads them.
   */
  public ActorController(int slot, Node template)
  {
    this.slot = slot;
    resetState();
    loadStats(this, new LabeledText());

    if (template != null)
    {
      // The background clears depth but not color, so this world draws over whatever the frame
      // already holds.
      this.world = new World();
      Background background;
      (background = new Background()).setColorClearEnable(false);
      background.setDepthClearEnable(true);
      this.world.setBackground(background);
      // Duplicating the template gives each fighter its own node tree to move, hide and retexture.
      this.modelRoot = (Group)template.duplicate();
      this.world.addChild(this.modelRoot);

      // The node with user ID 16 groups the optional body parts, and enterSlot shows the one
      // matching the slot.
      this.partsRoot = ((Group)this.modelRoot.find(16));
      // A fresh Appearance and Texture2D are built here, so applyModelTextures later replaces the
      // image of this copy and not the template's texture.
      Appearance sourceAppearance = ((Mesh)this.modelRoot.getChild(0)).getAppearance(0);
      Appearance appearance;
      (appearance = new Appearance()).setMaterial(sourceAppearance.getMaterial());
      appearance.setCompositingMode(sourceAppearance.getCompositingMode());
      appearance.setPolygonMode(sourceAppearance.getPolygonMode());

      Texture2D sourceTexture = sourceAppearance.getTexture(0);
      Texture2D texture;
      (texture = new Texture2D(sourceTexture.getImage())).setBlendColor(sourceTexture.getBlendColor());
      texture.setBlending(sourceTexture.getBlending());
      // In M3G, 208 and 210 are Texture2D.FILTER_BASE_LEVEL and FILTER_NEAREST, giving unmipmapped
      // nearest-pixel sampling.
      texture.setFiltering(208, 210);
      texture.setWrapping(sourceTexture.getWrappingS(), sourceTexture.getWrappingT());
      appearance.setTexture(0, texture);
      ((Mesh)this.modelRoot.getChild(0)).setAppearance(0, appearance);

      ((Mesh)this.partsRoot.find(21)).setAppearance(0, appearance);

      // Sequence 0 starts looping at speed 80 and 40 ticks per frame, the same setup run() uses.
      this.sequence = BoxingCanvas.configStore.createAnimation(0, this.modelRoot);
      setAnimSpeed(80);
      Animation.setTicksPerFrame(this.sequence, 40);
      Animation.playSequence(this.sequence, 0, true, true);
    }
  }

  /**
   * Returns transient combat and AI state to defaults. Stats, energy, guard and the 3D objects
   * stay as they are.
   */
  public final void resetState()
  {
    this.scratchOffset[0] = 0;
    this.scratchOffset[1] = 0;
    this.actionTimer = 0L;
    this.stunTimer = -1;
    this.regenTimer = -1;
    this.heading = 0;
    this.position[0] = 0;
    this.position[1] = 0;
    this.direction[0] = 0;
    // Facing (0, 1.0) is +z, which matches heading 0 since sin 0 = 0 and cos 0 = 1.
    this.direction[1] = 65536;
    // 786432 is 12.0 in 16.16, so the ring spans -12 to +12 on both axes.
    this.minBounds[0] = -786432;
    this.minBounds[1] = -786432;
    this.maxBounds[0] = 786432;
    this.maxBounds[1] = 786432;
    this.comboIndex = 0;
    // Both timers start at -1 rather than 0, so stillTime still counts up to 1000 and clears
    // comboIndex once.
    this.idleTime = -1L;
    this.stillTime = -1L;
    this.state = 0;
    this.stateTime = 0L;
    this.stanceForward = true;
    this.strikeCount = 0;
    this.guardCount = 0;
    this.comboHits = 0;
    this.aiMode = 0;
    this.aiPhase = 0;
    this.swingLeft = false;
    this.swingRight = false;
    this.holding = false;
    this.counterPending = false;
    this.comboCount = 0;
    this.threshold = 0;
    this.waitTimer = 0;
    this.nextSwing = 0;
    this.aiTimer = 0;
    this.idleLatch = true;
    this.finishSounded = false;
    // Every reset marks the actor as player, so setAsComputer must be called afterwards for an AI
    // fighter.
    this.isPlayer = true;
    this.attacking = false;
    this.backingOff = false;
    this.recovering = false;
    this.clinching = false;
    this.closing = false;
    this.defaultSpeed = 80;
    this.loaded = false;
    this.stepCooldown = 0;
    this.trackingEnabled = true;
    for (int i = 5; i >= 0; i--)
      for (int j = 2; j >= 0; j--)
      {
        this.moveStats[i][j] = 0;
        this.recentMoveStats[i][j] = 0;
      }
    // The world may still be null when the actor was built without a template and run() has not
    // yet loaded it.
    if (this.world != null)
    {
      this.world.setTranslation(0.0F, 0.0F, 0.0F);
      this.world.setRenderingEnable(true);
    }
    if (this.sequence != null)
      Animation.setSpeed(this.sequence, 80);
  }

  /**
   * Remaps each stat from 0-100 to 15-100, for example 50 becomes 15 + 4250/100 = 57. Calling it
   * twice remaps again (57 becomes 63), so it should run once per loaded profile.
   */
  public final void scaleStats()
  {
    this.stats.stamina = (15 + 85 * this.stats.stamina / 100);
    this.stats.endurance = (short)(15 + 85 * this.stats.endurance / 100);
    this.stats.power = (short)(15 + 85 * this.stats.power / 100);
    this.stats.defense = (short)(15 + 85 * this.stats.defense / 100);
    this.stats.speed = (short)(15 + 85 * this.stats.speed / 100);
    // Energy and its ceiling start full, stamina shifted into 16.16. Stamina 57 gives 3735552.
    this.energy = (this.stats.stamina << 16);
    this.energyTarget = (this.stats.stamina << 16);
    this.baseGuard = (this.stats.endurance * 10 + 50);
    this.guard = this.baseGuard;
    this.guardCap = this.baseGuard;
    // 13107 is 0.2 in 16.16, so regenStep is a fifth of full energy.
    this.regenStep = MathUtil.mulFixed(this.energy, 13107);
    // An AI fighter gains 1000 ms of reaction time while BoxingCanvas reports isBusy().
    if ((!this.isPlayer) && (BoxingCanvas.getInstance().isBusy()))
      this.stats.reactionTime += 1000;
  }

  /**
   * Every stats replacement goes through here: the constructor and enterSlot.
   */
  private static void loadStats(ActorController actor, LabeledText source)
  {
    actor.stats = source.copy();
  }

  /**
   * Loads the world from the resource reader when the constructor did not build one, hides every
   * part, creates the sequence if needed and starts sequence 0 looping. Any exception is
   * swallowed, so world, modelRoot or sequence may still be null afterwards.
   */
  public final synchronized void run()
  {
    try
    {
      // The model id is read before the world check, even when the world already exists.
      short entry = BoxingCanvas.configStore.getModelId(0);
      if (this.world == null)
      {
        this.world = ((World)BoxingCanvas.rsrc_reader_.loadModels(entry)[0]);
        if (this.world != null)
        {
          BoxingCanvas.createBackground(this.world, true, false);
          this.modelRoot = ((Group)this.world.getChild(0));
        }
      }
      if (this.modelRoot != null)
      {
        this.partsRoot = ((Group)this.modelRoot.find(16));
        // All parts start hidden; enterSlot later enables only the one whose user ID matches the
        // slot.
        for (int i = 0; i < this.partsRoot.getChildCount(); i++)
          this.partsRoot.getChild(i).setRenderingEnable(false);
        if (this.sequence == null)
          this.sequence = BoxingCanvas.configStore.createAnimation(0, this.modelRoot);
        setAnimSpeed(80);
        Animation.setTicksPerFrame(this.sequence, 40);
        Animation.playSequence(this.sequence, 0, true, true);
      }
      // If state is already 0, the same-state guard in changeState returns at once, so the
      // explicit playSequence above is what starts the idle loop.
      changeState(0);
    }
    catch (Exception e) {
    }
  }

  /**
   * Needs partsRoot and modelRoot, set up by the constructor or run(), before it is called.
   */
  public final void enterSlot(int slot, LabeledText profile)
  {
    this.slot = slot;
    // Only children whose user ID equals this slot's configured id stay visible. If none match, no
    // part is shown.
    short userId = BoxingCanvas.configStore.getUserId(this.slot);
    for (int i = 0; i < this.partsRoot.getChildCount(); i++)
    {
      Node child;
      (child = this.partsRoot.getChild(i)).setRenderingEnable(false);
      if (child.getUserID() == userId)
        child.setRenderingEnable(true);
    }
    // The texture is rebuilt only when a palette differs from the current stats. The comparison
    // must run before loadStats replaces stats with the profile.
    if ((profile.skinPalette != this.stats.skinPalette) || (profile.glovesPalette != this.stats.glovesPalette) || (profile.shortsPalette != this.stats.shortsPalette) || (profile.bootsPalette != this.stats.bootsPalette))
    {
      applyModelTextures(ResourceLoader.skinPaletteIds[profile.skinPalette], ResourceLoader.glovesPaletteIds[profile.glovesPalette], ResourceLoader.shortsPaletteIds[profile.shortsPalette], ResourceLoader.bootsPaletteIds[profile.bootsPalette], this.modelRoot, BoxingCanvas.rsrc_reader_);
    }
    this.modelRoot.setRenderingEnable(true);
    this.modelRoot.setTranslation(0.0F, 0.0F, 0.0F);
    this.loaded = true;
    // Copies the profile into stats last, so scaleStats or resetForRound should follow to derive
    // energy and guard.
    loadStats(this, profile);
  }

  public final void setVisible(boolean visible)
  {
    if (this.modelRoot != null)
      this.modelRoot.setRenderingEnable(visible);
  }

  /**
   * Per-frame step with delta in milliseconds. It ticks the timers, then guard and energy
   * regeneration, then the state handler, and finally writes heading and position to the model.
   */
  public final void update(long delta)
  {
    // State 63 skips every timer and handler and only animates and places the model.
    if (this.state == 63)
    {
      updateCutscene(delta);
      return;
    }
    if (this.state != 24)
      this.idleTime += delta;
    // stillTime stops counting at 1000, so comboIndex is cleared once until applyHit or
    // changeState(4/10) sets it back to 0.
    if (this.stillTime < 1000L)
    {
      this.stillTime += delta;
      if (this.stillTime >= 1000L)
        this.comboIndex = 0;
    }
    // Counts down while zero or positive, so it ends slightly negative, which beginAdvance and
    // beginBackOff accept as expired.
    if (this.stepCooldown >= 0)
      this.stepCooldown = ((int)(this.stepCooldown - delta));
    if (this.cooldown > 0L)
      this.cooldown -= delta;
    this.stateTime += delta;
    // When stunTimer is -1 and the guard is low, the else branch still runs. stunTimer drops below
    // zero and endStun fires on the next update. For example, guard 40 with cap 600 becomes 300 in
    // one frame unless startStun set a 16000 ms countdown.
    if ((this.stunTimer < 0) && (!isGuardLow()))
    {
      // Guard regenerates only below the cap and only in idle, stepping or state 55 states.
      if ((this.guardCap > this.guard) && ((this.state == 0) || (this.state == 1) || (this.state == 20) || (this.state == 21) || (this.state == 23) || (this.state == 22) || (this.state == 55)))
        tickGuardRegen(delta);
    }
    else
    {
      this.stunTimer = ((int)(this.stunTimer - delta));
      if (this.stunTimer < 0)
        endStun();
    }
    if (this.sequence != null)
      Animation.update(this.sequence, delta);
    // Energy regenerates only while no swing is pending, so a dirty actionRequest pauses
    // regeneration.
    if ((this.energy < getMaxEnergy()) && (!this.actionRequest.dirty))
      tickEnergy(delta);
    if ((this.opponent != null) && (isSpecialState(this)))
    {
      // In states 25 to 27, guard grows by defense*delta/(total damage taken + 1). Defense 50,
      // delta 20 and 999 damage gives +1 per frame.
      this.guard = ((int)(this.guard + this.stats.defense * delta / (getMoveStat(-1, 6) + 1)));
      if (this.guard > this.guardCap)
        this.guard = this.guardCap;
    }
    // States without a branch here, such as 0, 1, 26, 27 and 32, have no per-frame logic beyond
    // timers and animation.
    if (this.state == 52) updateDefeat(delta);
    else if (this.state == 25) updateFinish(delta);
    else if ((this.state == 3) || (this.state == 2)) updateIdle(delta);
    else if ((this.state == 4) || (this.state == 46) || (this.state == 47) || (this.state == 10) || (this.state == 44) || (this.state == 45) || (this.state == 28) || (this.state == 29)) updateAttack(delta);
    else if ((this.state == 16) || (this.state == 18) || (this.state == 39) || (this.state == 17) || (this.state == 19) || (this.state == 38)) updateRecover(delta);
    else if (this.state == 20) updateStepLeft(delta);
    else if (this.state == 21) updateStepRight(delta);
    else if (this.state == 23) updateBackLeft(delta);
    else if (this.state == 22) updateBackRight(delta);
    else if (this.state == 24) updateTaunt(delta);
    else if (this.state == 53) updateApproach(delta);
    else if (this.state == 54) updateSwingCombo(delta);
    else if (this.state == 55) updateCharge(delta);
    else if (this.state == 56) updateDodge(delta);
    else if (this.state == 58) updateWait(delta);
    else if (this.state == 57) updateStagger(delta);
    else if ((this.state == 40) || (this.state == 42)) updateLunge(delta);
    else if ((this.state == 41) || (this.state == 43)) updateFeint(delta);
    else if ((this.state == 48) || (this.state == 49)) restoreGuard();
    else if ((this.state == 59) || (this.state == 60)) updateSpecial(delta);
    else if (this.state == 61) updateGuard(delta);
    else if (this.state == 62) updateRetreat(delta);
    // Converts the 16.16 position and heading to floats (1.5258789E-05 is 1/65536) at a fixed
    // height of 0.01.
    int x = this.position[0];
    int z = this.position[1];
    if (this.modelRoot != null)
    {
      this.modelRoot.setOrientation(this.heading * 1.5258789E-05F, 0.0F, 1.0F, 0.0F);
      this.modelRoot.setTranslation(x * 1.5258789E-05F, 0.01F, z * 1.5258789E-05F);
    }
  }

  /**
   * Handler for state 63 only. It advances the stage time and animation but none of the combat
   * timers.
   */
  private final void updateCutscene(long delta) {
    this.stateTime += delta;
    if (this.sequence != null)
    {
      Animation.update(this.sequence, delta);
      // For sequences 65 and 66, the active range plays at defaultSpeed and the rest at 80.
      if ((Animation.getSequenceIndex(this.sequence) == 65) || (Animation.getSequenceIndex(this.sequence) == 66))
      {
        if (Animation.isInActiveRange(this.sequence))
          setAnimSpeed(this.defaultSpeed);
        else
          setAnimSpeed(80);
      }
    }
    int x = this.position[0];
    int z = this.position[1];
    if (this.modelRoot != null)
    {
      this.modelRoot.setOrientation(this.heading * 1.5258789E-05F, 0.0F, 1.0F, 0.0F);
      this.modelRoot.setTranslation(x * 1.5258789E-05F, 0.01F, z * 1.5258789E-05F);
    }
  }

  /**
   * Each step adds 2% of baseGuard (620 gives +12) and restarts a 2000 ms wait.
   */
  private final void tickGuardRegen(long delta)
  {
    // A timer at -1 or 0 regenerates immediately, then the 2000 ms wait starts.
    if (this.regenTimer <= 0)
    {
      this.guard += this.baseGuard / 50;

      if (this.guardCap < this.guard)
        this.guard = this.guardCap;

      this.regenTimer = 2000;
      return;
    }
    // State 55 drains the timer 16 times faster, about one step every 125 ms.
    if (this.state == 55)
      this.regenTimer = ((int)(this.regenTimer - (delta << 4)));
    else
      this.regenTimer = ((int)(this.regenTimer - delta));
  }

  /**
   * Regenerates energy, and when energy rises past 1703936 (26.0 in 16.16) while idle, restarts
   * the idle loop with sequence 0 or 2.
   */
  private final void tickEnergy(long delta)
  {
    int previousEnergy = this.energy;
    tickEnergyGain(delta);
    if ((previousEnergy <= 1703936) && (this.energy > 1703936))
      if (this.state == 0)
        setSequence(0, true, true);
      else if (this.state == 1)
        setSequence(2, true, true);
  }

  /**
   * When the non-looping sequence ends, sequence 45 gives way to the looping sequence 0, and 47 to
   * 2.
   */
  private final void updateDefeat(long delta)
  {
    if (!isSequenceBusy())
    {
      if (getSequenceId() == 45)
        setSequence(0, false, true);
      else if (getSequenceId() == 47)
        setSequence(2, false, true);
    }
  }

  /**
   * Leaves the state for stance 0 once stateTime reaches the sequence length.
   */
  private final void updateFinish(long delta)
  {
    if (this.stateTime >= Animation.getLength(this.sequence))
      changeState(0);
  }

  /**
   * Handles states 2 and 3, which handleIncomingAttack enters on a block. When the animation ends,
   * the actor returns to 0 or 1 by stance.
   */
  private final void updateIdle(long delta)
  {
    updateIdleDrift(delta);
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
      return;
    if (canCounterStrike())
      changeState(0);
    else
      changeState(1);
  }

  /**
   * Resolves a swing each frame. A pending swing in range and in segment 0 is tested against the
   * opponent, a swing out of range past segment 0 is charged as a whiff, and a finished sequence
   * ends the attack.
   */
  private final void updateAttack(long delta)
  {
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
    {
      // Kinds 7 and 9 step forward 835 units per ms during segment 1.
      if ((Animation.isInSegment(this.sequence, 1)) && ((this.actionRequest.kind == 7) || (this.actionRequest.kind == 9)))
      {
        moveBy(835 * delta);
      }
      if (isInStrikeRange(this.actionRequest.kind))
      {
        // The dirty flag is cleared right after resolution, so each swing hits at most once.
        if ((this.actionRequest.dirty) && (Animation.isInSegment(this.sequence, 0)))
        {
          // false means the hit landed on the opponent, so applyHit runs. true means it was
          // blocked, countered or ignored, so updateCounter runs.
          if (!this.opponent.handleIncomingAttack(this.actionRequest))
            applyHit(delta);
          else
            updateCounter(delta);

          // Records the combo step on the request so the defender's hit reactions and applyDamage
          // see it as tier.
          this.actionRequest.tier = this.comboIndex;
          this.actionRequest.clearDirty();
          return;
        }
      }
      else if ((Animation.hasPassedSegment(this.sequence, 0)) && (this.pendingDamage > 0))
      {
        // Out of range after segment 0 with energy still owed, the swing is charged through
        // updateBlock.
        updateBlock(delta);
        return;
      }
    }
    else
    {
      // Runs whenever the sequence has stopped, even after a landed hit, which is where comboIndex
      // advances and the actor returns to stance.
      updateMiss(delta);
    }
  }

  /**
   * Charges the attacker after a landed hit and records it in column 0 under the move index that
   * startAttack used for the attempt.
   */
  private final void applyHit(long delta)
  {
    this.stillTime = 0L;
    // Kinds 0 to 9 halve the cost. For example, 6400 becomes 3200, the ceiling drops 3200>>5 = 100
    // and energy drops 3200.
    if (this.actionRequest.kind == 0)
    {
      this.pendingDamage >>= 1;
      if (this.comboIndex < 2)
        addMoveStat(0, 0, 1);
      else
        addMoveStat(1, 0, 1);
    }
    else if (this.actionRequest.kind == 1)
    {
      this.pendingDamage >>= 1;
      if (this.comboIndex < 2)
        addMoveStat(3, 0, 1);
      else
        addMoveStat(4, 0, 1);
    }
    else if (this.actionRequest.kind == 6)
    {
      this.pendingDamage >>= 1;
      addMoveStat(1, 0, 1);
    }
    else if (this.actionRequest.kind == 7)
    {
      this.pendingDamage >>= 1;
      addMoveStat(2, 0, 1);
    }
    else if (this.actionRequest.kind == 8)
    {
      this.pendingDamage >>= 1;
      addMoveStat(4, 0, 1);
    }
    else if (this.actionRequest.kind == 9)
    {
      this.pendingDamage >>= 1;
      addMoveStat(5, 0, 1);
    }
    else if ((this.actionRequest.kind == 12) || (this.actionRequest.kind == 13))
    {
      // Kinds 12 and 13 count toward comboHits instead, and pay full cost.
      this.comboHits = ((byte)(this.comboHits + 1));
    }
    // The energy ceiling drops by 1/32 of the cost, with reduceEnergyCap flooring it at a quarter
    // of max.
    reduceEnergyCap(this.pendingDamage >> 5);
    this.energy -= this.pendingDamage;
    if (this.energy <= 0)
      this.energy = 0;
    this.pendingDamage = 0;
  }

  /**
   * Charges the attacker when the opponent blocked or countered. The cost is not halved, but the
   * ceiling drops only 1/64: a cost of 6400 takes 6400 energy and 100 off the ceiling.
   */
  private final void updateCounter(long delta)
  {
    // Lengthens heavy swings from the current offset, by 1200 ms for kinds 6 and 8 and 1800 ms for
    // kinds 7 and 9.
    if (isInteractionState())
    {
      if ((this.actionRequest.kind == 8) || (this.actionRequest.kind == 6))
        setSequenceDuration(Animation.getOffset(this.sequence) + 1200);
      else if ((this.actionRequest.kind == 7) || (this.actionRequest.kind == 9))
        setSequenceDuration(Animation.getOffset(this.sequence) + 1800);
    }
    // Only a positive cost is charged, then it is zeroed so updateMiss cannot charge it again.
    if (this.pendingDamage > 0)
    {
      reduceEnergyCap(this.pendingDamage >> 6);
      this.energy -= this.pendingDamage;
      if (this.energy <= 0)
        this.energy = 0;
      this.pendingDamage = 0;
    }
  }

  /**
   * Charges a whiff: 1100 or 1600 ms more sequence time, and the full cost with a 1/32 drop in the
   * energy ceiling. Clearing dirty stops any later resolution of this swing.
   */
  public final void updateBlock(long delta)
  {
    if (isInteractionState())
    {
      if ((this.actionRequest.kind == 8) || (this.actionRequest.kind == 6))
        setSequenceDuration(Animation.getOffset(this.sequence) + 1100);
      else if ((this.actionRequest.kind == 7) || (this.actionRequest.kind == 9))
        setSequenceDuration(Animation.getOffset(this.sequence) + 1600);
    }
    if (this.pendingDamage > 0)
    {
      reduceEnergyCap(this.pendingDamage >> 5);
    }
    // Unlike updateCounter, the energy deduction runs even when the cost is zero or negative.
    this.energy -= this.pendingDamage;
    if (this.energy <= 0)
      this.energy = 0;
    this.pendingDamage = 0;
    this.actionRequest.clearDirty();
  }

  /**
   * Ends an attack once its sequence stops: advances the combo, charges any remaining cost and
   * returns to the stance state.
   */
  public final void updateMiss(long delta)
  {
    if (this.actionRequest != null)
    {
      // Only jabs and hooks (kinds 0 and 1) advance the combo, whether or not they landed, and
      // startAttack wraps it back to 0 at 4.
      if ((this.actionRequest.kind == 0) || (this.actionRequest.kind == 1))
        this.comboIndex = ((byte)(this.comboIndex + 1));
      this.energy -= this.pendingDamage;
      if (this.energy <= 0)
        this.energy = 0;
      this.pendingDamage = 0;
      // The stance remembered from the attack's start picks idle state 0 or 1.
      if (this.stanceForward)
        changeState(0);
      else
        changeState(1);
      this.actionRequest.clearDirty();
    }
  }

  /**
   * Handles hit reactions 16 to 19 and the heavy reactions 38 and 39 until their sequence ends.
   */
  private final void updateRecover(long delta)
  {
    // Light reactions may drift apart, while 38 and 39 slide backward at 262 per ms, which also
    // turns the heading.
    if ((this.state != 39) && (this.state != 38))
      updateIdleDrift(delta);
    else
      moveBy(-(524L * delta >> 1));
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
      return;
    // Clears recovering, which handleIncomingAttack set with the stun.
    this.recovering = false;
    if (canBlock())
      changeState(1);
    else
      changeState(0);
  }

  /**
   * State 20: moves forward 524 per ms (8.0 per second) until the fighters are in range, then
   * returns to 0.
   */
  private final void updateStepLeft(long delta)
  {
    if (this.attacking)
      moveBy(524L * delta);
    // moveBy already refuses forward steps in range, so this check is what leaves the state once
    // the gap is closed.
    if (isOpponentInRange())
      this.attacking = false;
    if (!this.attacking)
      changeState(0);
  }

  private final void updateStepRight(long delta)
  {
    if (this.attacking)
      moveBy(524L * delta);
    if (isOpponentInRange())
      this.attacking = false;
    if (!this.attacking)
      changeState(1);
  }

  /**
   * State 23: backs off at 524 per ms until the ring edge, then returns to 0. moveBy clamps at the
   * bounds, so the edge is always reached.
   */
  private final void updateBackLeft(long delta)
  {
    if (this.backingOff)
      moveBy(-524L * delta);
    // isOutOfBounds is true on the edge itself, which moveBy's clamp produces.
    if (isOutOfBounds())
      this.backingOff = false;
    if (!this.backingOff)
      changeState(0);
  }

  private final void updateBackRight(long delta)
  {
    if (this.backingOff)
      moveBy(-524L * delta);
    if (isOutOfBounds())
      this.backingOff = false;
    if (!this.backingOff)
      changeState(1);
  }

  /**
   * State 24 has no exit here. Once segment 0 is reached it vibrates for the player and plays
   * sound 1043, once per entry.
   */
  private final void updateTaunt(long delta)
  {
    if ((hasSequenceFlag(0)) && (!this.finishSounded))
    {
      if (this.isPlayer)
        BoxingCanvas.getInstance().vibrate2();
      BoxingCanvas.sound_player_.play(1043);
      this.finishSounded = true;
    }
  }

  /**
   * State 53, entered by startClinch. It closes in during segment 0, grabs the opponent in segment
   * 1 and falls back to state 58 if the grab missed.
   */
  private final void updateApproach(long delta)
  {
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
    {
      // Moves only while farther than 2.4 (157286). The squared form is needed because
      // getDistanceSquared is also 16.16.
      if ((this.sequence != null) && (Animation.isInSegment(this.sequence, 0)) && (getDistanceSquared(this.opponent) > MathUtil.mulFixed(157286, 157286)))
      {
        moveBy(524L * delta);

        int overlap;
        // If the step went past 2.4, it is pulled back by half the overlap along the facing.
        if ((overlap = 157286 - getDistance(this.opponent)) > 0)
        {
          this.position[0] -= MathUtil.mulFixed(overlap >> 1, this.direction[0]);
          this.position[1] -= MathUtil.mulFixed(overlap >> 1, this.direction[1]);
        }
      }
      if ((this.sequence != null) && (Animation.isInSegment(this.sequence, 1)))
      {
        // An opponent already in states 54 to 57 is left alone. Otherwise it is forced into 54 and
        // turned to face this actor.
        if ((!this.opponent.isAttackState()) && (getDistanceSquared(this.opponent) <= MathUtil.mulFixed(157286, 157286)))
        {
          this.opponent.changeState(54);
          this.opponent.updateTrackingOffset();
        }
      }
      else if ((this.sequence != null) && (Animation.hasPassedSegment(this.sequence, 1)) && (!this.opponent.isAttackState()))
      {
        // Past segment 1 with no clinch started, the attack ends in state 58.
        changeState(58);
      }
    }
    else if (this.opponent.isAttackState())
    {
      // After the sequence, if the clinch took hold, any low-guard stun ends and the looping
      // sequence 52 plays without restarting.
      if (isGuardLow())
        endStun();
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 52, true, false);
    }
  }

  /**
   * State 54: when its sequence ends, the opponent goes to 55. With mutual opponent links, that
   * puts this actor into 56 through changeState(55).
   */
  private final void updateSwingCombo(long delta)
  {
    if ((this.sequence == null) || (!Animation.isPlaying(this.sequence)))
      this.opponent.changeState(55);
  }

  /**
   * State 55: pushes forward against the opponent until it reaches the ring edge or 1000 ms pass,
   * then sends both fighters to 57.
   */
  private final void updateCharge(long delta)
  {
    // In an attack state beginAdvance always sets attacking. Its changeState(55) is blocked by the
    // same-state guard.
    beginAdvance();
    moveBy(524L * delta);

    // Any overlap closer than 2.4 is removed in full, so the pair stays at that distance while
    // moving.
    int overlap;
    if ((overlap = 157286 - getDistance(this.opponent)) > 0)
    {
      this.position[0] -= MathUtil.mulFixed(overlap, this.direction[0]);
      this.position[1] -= MathUtil.mulFixed(overlap, this.direction[1]);
    }

    if (this.opponent.isOutOfBounds())
      this.attacking = false;
    if ((isClinchAttack()) && ((!this.attacking) || (this.stateTime > 1000L)))
    {
      changeState(57);
      this.opponent.changeState(57);
    }
  }

  /**
   * State 56: backs away from the pressing opponent while holding the same 2.4 separation.
   */
  private final void updateDodge(long delta)
  {
    this.backingOff = true;
    moveBy(-524L * delta);

    int overlap;
    if ((overlap = 157286 - getDistance(this.opponent)) > 0)
    {
      this.position[0] -= MathUtil.mulFixed(overlap, this.direction[0]);
      this.position[1] -= MathUtil.mulFixed(overlap, this.direction[1]);
    }

    if (isOutOfBounds())
      this.backingOff = false;
    // The actor that went through 54 had clinching cleared there, so this exit normally fires from
    // the pressing side instead.
    if ((isClinchAttack()) && ((!this.backingOff) || (this.stateTime > 1000L)))
    {
      changeState(57);
      this.opponent.changeState(57);
    }
  }

  /**
   * State 58 returns to stance 0 when its sequence ends.
   */
  private final void updateWait(long delta)
  {
    if ((this.sequence == null) || (!Animation.isPlaying(this.sequence)))
      changeState(0);
  }

  /**
   * State 57 slides backward during the active range, and at the end clears clinching and returns
   * to stance.
   */
  private final void updateStagger(long delta)
  {
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
    {
      if ((this.sequence != null) && (Animation.isInActiveRange(this.sequence)))
        moveBy(-524L * delta);
    }
    else
    {
      this.clinching = false;
      changeState(canCounterStrike() ? 0 : 1);
    }
  }

  /**
   * States 40 and 42 are wind-ups. When the animation ends the kind picks the next state: 6 and 8
   * go straight to strikes 44 and 46, while 7 and 9 go through 43 and 41.
   */
  private final void updateLunge(long delta)
  {
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
      return;

    // startAttack puts kind 8 into 40 and kind 6 into 42, so these pairs chain 40 to 46 and 42 to
    // 44.
    if (this.actionRequest.kind == 8)
      changeState(46);
    else if (this.actionRequest.kind == 6)
      changeState(44);
    else if (this.actionRequest.kind == 7)
      changeState(43);
    else if (this.actionRequest.kind == 9)
      changeState(41);
    else if (this.actionRequest.isAirborne())
      changeState(41);
    else
      changeState(43);
  }

  /**
   * States 41 and 43 wait for the sequence end while a swing is pending, then strike in 47 or 45
   * by the request's height. If dirty was cleared meanwhile, the actor stays here until another
   * caller changes state.
   */
  private final void updateFeint(long delta)
  {
    if ((this.sequence == null) || ((!Animation.isPlaying(this.sequence)) && (this.actionRequest.dirty)))
    {
      if (this.actionRequest.isAirborne())
        changeState(47);
      else
        changeState(45);
    }
  }

  /**
   * States 59 and 60 return to stance when their sequence ends.
   */
  private final void updateSpecial(long delta)
  {
    updateIdleDrift(delta);
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
      return;
    if (this.stanceForward)
      changeState(0);
    else
      changeState(1);
  }

  /**
   * State 61 plays slowly at defaultSpeed during the active range and at 80 elsewhere, then
   * returns to stance.
   */
  private final void updateGuard(long delta)
  {
    if ((this.sequence != null) && (Animation.isPlaying(this.sequence)))
    {
      // changeState(61) sets defaultSpeed from kind and defense. Defense 60 gives 20+7 for kinds 6
      // and 8, 10+7 for kinds 7 and 9, and 40+7 otherwise.
      if (Animation.isInActiveRange(this.sequence))
        setAnimSpeed(this.defaultSpeed);
      else
        setAnimSpeed(80);
    }
    else if (this.stanceForward)
      changeState(0);
    else
      changeState(1);
  }

  /**
   * State 62 ends with resetCooldown, which refills energy to the ceiling and starts a 5000 ms
   * cooldown.
   */
  private final void updateRetreat(long delta)
  {
    if ((this.sequence == null) || (!Animation.isPlaying(this.sequence)))
    {
      resetCooldown();
      if (canBlock())
        changeState(1);
      else
        changeState(0);
    }
  }

  /**
   * Reads the sequence without a null check, so a sequence must exist.
   */
  public final boolean isSequenceBusy()
  {
    return Animation.isPlaying(this.sequence);
  }

  /**
   * Tests whether playback is inside the given segment. updateTaunt uses segment 0 as its trigger
   * point.
   */
  public final boolean hasSequenceFlag(int segment)
  {
    return Animation.isInSegment(this.sequence, segment);
  }

  public final void setAsPlayer()
  {
    this.isPlayer = true;
  }

  public final void setAsComputer()
  {
    this.isPlayer = false;
  }

  /**
   * While closing is set after state 53 and the opponent is in range, backs off 835 per ms.
   * Otherwise closing is cleared for good.
   */
  private final void updateIdleDrift(long delta)
  {
    if ((isOpponentInRange()) && (this.closing))
      moveBy(-835L * delta);
    else
      this.closing = false;
  }

  /**
   * Removes the model from this actor's world only while the world is its parent, and returns it
   * either way.
   */
  public final Group detach()
  {
    if ((this.modelRoot != null) && (this.modelRoot.getParent() == this.world))
      this.world.removeChild(this.modelRoot);
    return this.modelRoot;
  }

  /**
   * Re-parents the model into this world. An existing parent is cast to World, so it must be one.
   */
  public final void attachToWorld()
  {
    if ((this.modelRoot != null) && (this.modelRoot.getParent() != this.world))
    {
      if (this.modelRoot.getParent() != null)
        ((World)this.modelRoot.getParent()).removeChild(this.modelRoot);
      this.world.addChild(this.modelRoot);
    }
  }

  /**
   * Target must have at least 6 rows of 3 columns.
   */
  public final void copyMoveStats(int[][] target)
  {
    for (int i = 5; i >= 0; i--)
      for (int j = 2; j >= 0; j--)
        target[i][j] = this.moveStats[i][j];
  }

  public final long sequenceDuration() {
    return Animation.getLength(this.sequence);
  }

  /**
   * Starts a 16000 ms stun with no cooldown for this actor, and releases the opponent from its own
   * low-guard state with a fresh 5000 ms cooldown and refilled energy.
   */
  public final void startStun()
  {
    this.cooldown = 0L;
    this.stunTimer = 16000;
    if (this.opponent.isGuardLow())
      this.opponent.endStun();
    this.opponent.resetCooldown();
  }

  /**
   * Refills energy to the current ceiling, not to the stat maximum.
   */
  private final void resetCooldown()
  {
    this.cooldown = 5000L;
    this.energy = this.energyTarget;
  }

  /**
   * Lifts a guard of 50 or less to half the cap, for example 300 for a cap of 600.
   */
  public final void endStun()
  {
    this.stunTimer = -1;
    resetCooldown();

    if (this.guard <= 50)
      this.guard = (this.guardCap >> 1);
  }

  /**
   * Low means 1 to 50. Zero does not count, and neither does any state from 24 to 27.
   */
  public final boolean isGuardLow()
  {
    if ((this.guard <= 50) && (this.guard > 0) && (this.state != 26) && (this.state != 27) && (this.state != 25) && (this.state != 24))
      return true;
    return false;
  }

  /**
   * States 54 to 57 make up the clinch exchange.
   */
  public final boolean isAttackState()
  {
    if ((this.state == 55) || (this.state == 56) || (this.state == 54) || (this.state == 57))
      return true;
    return false;
  }

  public final boolean hasCooldown()
  {
    if (this.cooldown > 0L)
      return true;
    return false;
  }

  /**
   * True only for the fighter that started the clinch and is still in the exchange.
   */
  public final boolean isClinchAttack()
  {
    if ((this.clinching) && (isAttackState()))
      return true;
    return false;
  }

  public final void setSequenceDuration(long duration)
  {
    Animation.setDuration(this.sequence, duration);
  }

  /**
   * A null sequence is ignored.
   */
  public final void setAnimSpeed(int speed)
  {
    if (this.sequence != null)
      Animation.setSpeed(this.sequence, speed);
  }

  public final long sequencePosition()
  {
    if (this.sequence != null)
      return Animation.getOffset(this.sequence);
    return 0L;
  }

  public final void setSequenceProgress(long offset)
  {
    if (this.sequence != null)
      Animation.seek(this.sequence, offset);
  }

  public final int getSequenceId() {
    if (this.sequence != null)
      return Animation.getSequenceIndex(this.sequence);
    return -1;
  }

  public final boolean isSequenceLooping()
  {
    if (this.sequence != null)
      return Animation.isLooping(this.sequence);
    return false;
  }

  /**
   * Sets playback speed for strike sequences from speed stat and energy share. For example, speed
   * 57 gives factor 25, so a full-energy jab runs at 89, at half energy at 76, and at low guard at
   * (64+6)/2 = 35.
   */
  private final void refreshAnimSpeed()
  {
    if (this.sequence == null)
      return;
    // Other sequence indices keep whatever speed they have.
    switch (Animation.getSequenceIndex(this.sequence))
    {
    case 1:
    case 3:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 32:
    case 33:
    case 36:
    case 37:
    {
      // factor is long, so factor*energy is computed in 64 bits and cannot overflow.
      long factor = 44 * this.stats.speed / 100;
      long speed;
      if (isGuardLow())
        speed = (64L + (factor >> 2)) >> 1;
      else
        speed = 64L + factor * this.energy / getMaxEnergy();
      setAnimSpeed((int)speed);
      return;
    }
    case 30:
    case 31:
    case 34:
    case 35:
    {
      // These wind-up sequences start from 40: speed 57 gives factor 34, 74 at full energy and 57
      // at half.
      long factor = 60 * this.stats.speed / 100;
      long speed;
      if (isGuardLow())
        speed = (64L + (factor >> 2)) >> 1;
      else
        speed = 40 + (int)(factor * this.energy / getMaxEnergy());
      setAnimSpeed((int)speed);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Plays a sequence, then sets its speed by index: 128 for the listed set, energy-scaled for
   * strikes, and 80 for the rest.
   */
  public final void setSequence(int index, boolean restart, boolean loop)
  {
    Animation.playSequence(this.sequence, index, restart, loop);
    switch (index)
    {
    case 49:
    case 50:
    case 59:
    case 60:
    case 65:
    case 66:
    case 67:
    case 68:
    case 69:
    case 70:
      setAnimSpeed(128);
      break;
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 1:
    case 3:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
      // refreshAnimSpeed reads the index just started, so this call must follow playSequence.
      refreshAnimSpeed();
      break;
    default:
      setAnimSpeed(80);
    }
  }

  public final void stopSequence()
  {
    Animation.setPlaying(this.sequence, false);
  }

  /**
   * Power is passed as the strength argument to startAttack on every command path.
   */
  public final short getMoveRange() {
    return this.stats.power;
  }

  /**
   * Full energy in 16.16, for example stamina 57 gives 3735552.
   */
  public final int getMaxEnergy() {
    return this.stats.stamina << 16;
  }

  /**
   * Guard above the low threshold of 50; negative once the guard is low.
   */
  public final int getGuardSurplus() {
    return this.guard - 50;
  }

  public final int getBaseGuardSurplus() {
    return this.baseGuard - 50;
  }

  public final int getGuardCapSurplus() {
    return this.guardCap - 50;
  }

  /**
   * The opponent's reach feeds isInStrikeRange and isOpponentInRange.
   */
  public final int getReach()
  {
    return this.stats.reach;
  }

  /**
   * Used on the attacker's side of isInStrikeRange in place of reach.
   */
  public final int getGuardReach() {
    return this.stats.guardReach;
  }

  public final void clearComboIndex()
  {
    this.comboIndex = 0;
  }

  public final void setComboIndex(int index)
  {
    this.comboIndex = ((byte)index);
  }

  /**
   * For move 0 to 5, fields 0 to 5 are hits, attempts, damage, misses, hit % and miss %: 3 hits of
   * 7 give 42 and 57. Any other move gives totals in fields 6 to 9. Mismatched fields return -1.
   */
  public final int getMoveStat(int move, int field)
  {
    if ((move >= 0) && (move < 6))
    {
      int attempts = this.moveStats[move][1];
      int hits = this.moveStats[move][0];
      int damage = this.moveStats[move][2];
      switch (field)
      {
      case 0:
        return hits;
      case 1:
        return attempts;
      case 2:
        return damage;
      case 3:
        return attempts - hits;
      case 4:
        // No attempts yields 0 rather than a division by zero.
        if (attempts == 0) return 0;
        return hits * 100 / attempts;
      case 5:
        if (attempts == 0) return 0;
        return (attempts - hits) * 100 / attempts;
      default:
        return -1;
      }
    }

    // Totals cover every move row. Callers use move -1, as in getMoveStat(-1, 6) for total damage
    // taken.
    switch (field)
    {
    case 6:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.moveStats[i][2];
      return total;
    }
    case 7:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.moveStats[i][1];
      return total;
    }
    case 8:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.moveStats[i][0];
      return total;
    }
    case 9:
    {
      int attempts = 0;
      for (int i = 5; i >= 0; i--)
        attempts += this.moveStats[i][1];
      if (attempts <= 0)
        return 0;
      int hits = 0;
      for (int i = 5; i >= 0; i--)
        hits += this.moveStats[i][0];
      // Integer division, so the ratio is 0 unless hits reach attempts.
      return hits / attempts;
    }
    default:
      return -1;
    }
  }

  /**
   * Same fields as getMoveStat, read from the table that clearRecentStats can reset.
   */
  public final int getRecentMoveStat(int move, int field)
  {
    if ((move >= 0) && (move < 6))
    {
      int attempts = this.recentMoveStats[move][1];
      int hits = this.recentMoveStats[move][0];
      int damage = this.recentMoveStats[move][2];
      switch (field)
      {
      case 0:
        return hits;
      case 1:
        return attempts;
      case 2:
        return damage;
      case 3:
        return attempts - hits;
      case 4:
        if (attempts == 0) return 0;
        return hits * 100 / attempts;
      case 5:
        if (attempts == 0) return 0;
        return (attempts - hits) * 100 / attempts;
      default:
        return -1;
      }
    }

    switch (field)
    {
    case 6:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.recentMoveStats[i][2];
      return total;
    }
    case 7:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.recentMoveStats[i][1];
      return total;
    }
    case 8:
    {
      int total = 0;
      for (int i = 5; i >= 0; i--)
        total += this.recentMoveStats[i][0];
      return total;
    }
    case 9:
    {
      int attempts = 0;
      for (int i = 5; i >= 0; i--)
        attempts += this.recentMoveStats[i][1];
      if (attempts <= 0)
        return 0;
      int hits = 0;
      for (int i = 5; i >= 0; i--)
        hits += this.recentMoveStats[i][0];
      return hits / attempts;
    }
    default:
      return -1;
    }
  }

  /**
   * Updates both tables together so totals and the recent window stay in step.
   */
  public final void addMoveStat(int move, int field, int amount)
  {
    if (((move >= 0) || (move < 6)) && ((field >= 0) || (field < 3)))
    {
      this.moveStats[move][field] += amount;
      this.recentMoveStats[move][field] += amount;
    }
  }

  /**
   * Only the recent window is cleared; moveStats keeps the running totals.
   */
  public final void clearRecentStats()
  {
    for (int i = 5; i >= 0; i--)
      for (int j = 2; j >= 0; j--)
        this.recentMoveStats[i][j] = 0;
  }

  /**
   * 1144 is pi/180 in 16.16, turning degrees into radians. A heading of 90.0 (5898240) gives
   * direction (1.0, about 0), facing +x. modelRoot must be set.
   */
  public final void setHeading(int heading) {
    int angle = MathUtil.mulFixed(heading, 1144);
    this.heading = heading;
    this.direction[0] = MathUtil.sinFixed(angle);
    this.direction[1] = MathUtil.cosFixed(angle);
    this.modelRoot.setOrientation(this.heading * 1.5258789E-05F, 0.0F, 1.0F, 0.0F);
  }

  public final void setDirectionVector(int dx, int dz)
  {
    int[] vector = { dx, dz };
    // reciprocal of the vector length in 16.16 fixed point
    int inverseLength = (int)(4294967296L / MathUtil.sqrtFixed(MathUtil.mulFixed(dx, dx) + MathUtil.mulFixed(dz, dz)));

    // Example: (3.0, 4.0) has length 5.0 and inverse 13107, giving (0.6, 0.8).
    vector[0] = MathUtil.mulFixed(vector[0], inverseLength);
    vector[1] = MathUtil.mulFixed(vector[1], inverseLength);

    // acos only covers half a turn, so the sign of x picks the side. The result is then rescaled
    // into heading units.
    int angle = MathUtil.acosFixed(vector[1]);
    if (vector[0] < 0)
      angle = -angle;
    // 3754936 is 180/pi in 16.16. acos(0.8) is about 0.6435 rad, giving a heading of about 36.87
    // degrees. The model itself is turned by the next update.
    this.heading = MathUtil.mulFixed(angle, 3754936);

    this.direction[0] = vector[0];
    this.direction[1] = vector[1];
  }

  public final void getDirection(int[] target)
  {
    target[0] = this.direction[0];
    target[1] = this.direction[1];
  }

  /**
   * Also moves the model at once, so modelRoot must be set.
   */
  public final void setPosition(int x, int z)
  {
    this.position[0] = x;
    this.position[1] = z;

    this.modelRoot.setTranslation(x * 1.5258789E-05F, 0.01F, z * 1.5258789E-05F);
  }

  public final void getPosition(int[] target)
  {
    target[0] = this.position[0];
    target[1] = this.position[1];
  }

  public final int getX()
  {
    return this.position[0];
  }

  public final int getZ()
  {
    return this.position[1];
  }

  /**
   * True in state 24 or states 25 to 27. handleIncomingAttack ignores hits and moveBy skips
   * re-aiming then.
   */
  public final boolean isFreeToMove()
  {
    if ((this.state == 24) || (isSpecialState(this)))
      return true;
    return false;
  }

  /**
   * States 25, 26 and 27, in which update regenerates guard and hits are ignored.
   */
  public static final boolean isSpecialState(ActorController ac)
  {
    if ((ac.state == 26) || (ac.state == 27) || (ac.state == 25))
      return true;
    return false;
  }

  /**
   * The wind-up states 40 to 43 entered by startAttack and updateLunge.
   */
  public final boolean isLungeState()
  {
    if ((this.state == 40) || (this.state == 41) || (this.state == 42) || (this.state == 43))
      return true;
    return false;
  }

  public final boolean isBackstepState()
  {
    if ((this.state == 41) || (this.state == 43))
      return true;
    return false;
  }

  /**
   * True once a state 41 or 43 animation has finished without striking.
   */
  public final boolean isBackstepActive()
  {
    if ((isBackstepState()) && (!Animation.isPlaying(this.sequence)))
      return true;
    return false;
  }

  /**
   * True while a swing is pending or during any strike state that updateAttack resolves.
   */
  public final boolean isInteractionState()
  {
    if ((this.actionRequest.dirty) || (this.state == 4) || (this.state == 46) || (this.state == 47) || (this.state == 10) || (this.state == 44) || (this.state == 45) || (this.state == 29) || (this.state == 28))
    {
      return true;
    }
    return false;
  }

  /**
   * Forward stance while not attacking and not in state 62. handleIncomingAttack treats it as
   * covering grounded attacks.
   */
  public final boolean canCounterStrike() {
    if ((this.stanceForward) && (!isInteractionState()) && (this.state != 62))
    {
      return true;
    }
    return false;
  }

  /**
   * Mirror of canCounterStrike for the back stance, covering airborne attacks. Both are false
   * during an attack.
   */
  public final boolean canBlock()
  {
    if ((!this.stanceForward) && (!isInteractionState()) && (this.state != 62))
    {
      return true;
    }
    return false;
  }

  /**
   * Refills energy and guard from the current stats and clears the per-round counters and both
   * tables. Unlike scaleStats it does not remap the stats.
   */
  public final void resetForRound()
  {
    this.energy = getMaxEnergy();
    this.energyTarget = getMaxEnergy();
    // Restores the full guard cap that applyDamage lowered during the round.
    this.baseGuard = (this.stats.endurance * 10 + 50);
    this.guard = this.baseGuard;
    this.guardCap = this.baseGuard;
    this.regenStep = MathUtil.mulFixed(this.energy, 13107);
    this.actionTimer = 0L;
    this.comboHits = 0;
    this.strikeCount = 0;
    this.guardCount = 0;
    for (int i = 0; i < 6; i++)
      for (int j = 0; j < 3; j++)
      {
        this.moveStats[i][j] = 0;
        this.recentMoveStats[i][j] = 0;
      }
  }

  public final void restoreGuard()
  {
    this.guard = this.guardCap;
  }

  /**
   * Raises the ceiling by 3/32 of itself plus 5/32 of max, then sets energy to it. Max 3200 and
   * ceiling 1600 give 1600+150+500 = 2250.
   */
  public final void regenEnergy() {
    this.energyTarget += (this.energyTarget * 3 >> 5) + (
      getMaxEnergy() * 5 >> 5);

    if (this.energyTarget > getMaxEnergy())
      this.energyTarget = getMaxEnergy();
    this.energy = this.energyTarget;
  }

  /**
   * Positions exactly on a limit count, which moveBy's clamping produces.
   */
  public final boolean isOutOfBounds() {
    if (this.position[0] <= this.minBounds[0])
      return true;
    if (this.position[1] <= this.minBounds[1])
      return true;
    if (this.position[0] >= this.maxBounds[0])
      return true;
    if (this.position[1] >= this.maxBounds[1]) {
      return true;
    }
    return false;
  }

  public final void getOffsetToOpponent(int[] target)
  {
    target[0] = (this.opponent.position[0] - this.position[0]);
    target[1] = (this.opponent.position[1] - this.position[1]);
  }

  /**
   * Turns this actor to face the opponent through setDirectionVector, reusing scratchOffset.
   */
  public final void updateTrackingOffset()
  {
    getOffsetToOpponent(this.scratchOffset);
    setDirectionVector(this.scratchOffset[0], this.scratchOffset[1]);
  }

  public final boolean isOpponentInRange() {
    int reachSum;
    // The reach sum squared in 16.16 is compared with the 16.16 squared distance. Reaches of 1.0
    // each give a limit of 4.0, so distances up to 2.0 count.
    int limit = MathUtil.mulFixed(reachSum = this.stats.reach + this.opponent.stats.reach, reachSum);
    if (getDistanceSquared(this.opponent) <= limit)
      return true;
    return false;
  }

  /**
   * distance is speed times milliseconds in 16.16, positive forward along direction and negative
   * backward.
   */
  public final void moveBy(long distance)
  {
    // Forward steps stop once in range, except in clinch states or while clinching.
    if ((isOpponentInRange()) && (distance >= 0L) && (!isAttackState()) && (!this.clinching))
      return;

    // A backward step first adds a turn derived from the step size through smoothstepFixed, so
    // this step already moves along the turned direction.
    if (distance < 0L)
    {
      setHeading(this.heading + MathUtil.mulFixed((MathUtil.smoothstepFixed(-65536, 0, (int)distance) >> 1) + 32768, 983040));
    }

    // A low guard slows movement to 13/16 outside clinch states and state 53, for example 8384
    // becomes 6812.
    if ((isGuardLow()) && (!isAttackState()) && (this.state != 53))
      distance = distance * 13L >> 4;

    this.position[0] += MathUtil.mulFixed((int)distance, this.direction[0]);
    this.position[1] += MathUtil.mulFixed((int)distance, this.direction[1]);

    // Clamping keeps the position inside the ring, and isOutOfBounds then reports the edge.
    if (this.position[0] < this.minBounds[0])
      this.position[0] = this.minBounds[0];
    if (this.position[1] < this.minBounds[1])
      this.position[1] = this.minBounds[1];
    if (this.position[0] > this.maxBounds[0])
      this.position[0] = this.maxBounds[0];
    if (this.position[1] > this.maxBounds[1])
      this.position[1] = this.maxBounds[1];
    // Both fighters re-aim at each other after every step, which replaces the backward turn unless
    // the fighter is in states 24 to 27.
    if (!isFreeToMove())
      updateTrackingOffset();
    if (!this.opponent.isFreeToMove())
      this.opponent.updateTrackingOffset();
  }

  /**
   * Starts an advance toward the opponent when out of reach and stepCooldown has expired. In a
   * clinch state it always sets attacking.
   */
  public final void beginAdvance()
  {
    // getDistance and the reach sum are both linear 16.16 values.
    if (((getDistance(this.opponent) > this.stats.reach + this.opponent.stats.reach) && (this.stepCooldown <= 0)) || (isAttackState()))
    {
      // The clincher re-enters 55; otherwise the stance picks step state 20 or 21.
      if (isClinchAttack())
        changeState(55);
      else if (canCounterStrike())
        changeState(20);
      else
        changeState(21);
      this.attacking = true;
    }
    else
    {
      this.attacking = false;
    }
  }

  /**
   * Stops an advance, returning to 0 from state 20 and to 1 otherwise.
   */
  public final void endStepAdvance()
  {
    this.attacking = false;
    changeState((this.state == 20) ? 0 : 1);
  }

  /**
   * Starts a back-off into state 23 or 22 by stance, unless at the edge or inside stepCooldown.
   */
  public final void beginBackOff()
  {
    if ((isOutOfBounds()) || (this.stepCooldown > 0))
    {
      this.backingOff = false;
      return;
    }
    if (canCounterStrike())
      changeState(23);
    else {
      changeState(22);
    }
    this.backingOff = true;
  }

  public final void endBackOff()
  {
    this.backingOff = false;
    changeState((this.state == 23) ? 0 : 1);
  }

  /**
   * Clears stun, cooldown and any pending swing, makes the model visible and enters state 32.
   */
  public final void startIdleTaunt()
  {
    this.stunTimer = -1;
    this.cooldown = 0L;
    this.guardCount = 0;
    this.actionRequest.clearDirty();
    this.modelRoot.setRenderingEnable(true);
    changeState(32);
  }

  /**
   * Clears guardCount, comboHits and the pending swing, and returns to stance 0. comboIndex is
   * left as it is.
   */
  public final void resetComboIndexAndState()
  {
    this.guardCount = 0;
    this.comboHits = 0;
    this.actionRequest.clearDirty();
    changeState(0);
  }

  /**
   * Faces the opponent before entering 53, so updateApproach's first steps head straight at it.
   */
  public final void startClinch()
  {
    this.clinching = true;
    updateTrackingOffset();
    changeState(53);
  }

  /**
   * Scales value by 0.5 + 0.5*energy/max. Full energy keeps it, empty halves it, and 40 at half
   * energy becomes 30.
   */
  private final int scaleByEnergy(int value)
  {
    return MathUtil.mulFixed(value, (int)(((long)this.energy << 15) / getMaxEnergy() + 32768L));
  }

  /**
   * Configures actionRequest and enters the kind's strike or wind-up state. Outside idle, blocked,
   * stepping and wind-up states nothing happens.
   */
  public final void startAttack(byte kind, short power, boolean charged)
  {
    if ((this.state != 1) && (this.state != 0) && (this.state != 3) && (this.state != 2) && (this.state != 40) && (this.state != 41) && (this.state != 42) && (this.state != 43)
      && (this.state != 20) && (this.state != 21) && (this.state != 23) && (this.state != 22))
      return;
    this.swingLeft = false;
    this.swingRight = false;
    this.actionRequest.configure(kind, power);
    // The combo wraps after the fourth step, so changeState(4) and changeState(10) see 0 to 3.
    if (this.comboIndex >= 4)
      this.comboIndex = 0;
    // Only a charged attack outside the cooldown carries pendingDamage. For the AI it is raised
    // by half. For the player, 13107 (0.2) is removed, for example 100 becomes 80.
    if ((charged) && (this.cooldown <= 0L))
    {
      this.pendingDamage = this.actionRequest.energyCost;
      if (!this.isPlayer)
        this.pendingDamage += this.pendingDamage >> 1;
      else
        this.pendingDamage -= MathUtil.mulFixed(this.pendingDamage, 13107);
    }
    else
    {
      this.pendingDamage = 0;
    }
    // Kind 1 uses move rows 3 and 4 and state 4. Kind 0 below mirrors it with rows 0 and 1 and
    // state 10.
    if (this.actionRequest.kind == 1)
    {
      // Uncharged strikes never go past combo step 1, so variants 2 and 3 need charged attacks.
      if ((!charged) && (this.comboIndex > 1))
        this.comboIndex = 0;
      // Each combo step adds half again, rounded down: a radius of 40 at step 2 grows to 60 and
      // then 90, and the energy cost doubles.
      int damage = this.actionRequest.radius;
      if (this.comboIndex > 0)
      {
        for (int i = 0; i < this.comboIndex; i++)
          damage += damage >> 1;
        this.pendingDamage *= this.comboIndex;
      }
      this.actionRequest.tier = this.comboIndex;
      // The energy-scaled strength plus a tenth of power becomes the request's radius, which
      // handleIncomingAttack turns into guard damage.
      this.actionRequest.setRadius(scaleByEnergy(damage) + this.stats.power / 10);
      if (this.comboIndex < 2)
        addMoveStat(3, 1, 1);
      else
        addMoveStat(4, 1, 1);
      changeState(4);
    }
    else if (this.actionRequest.kind == 0)
    {
      if ((!charged) && (this.comboIndex > 1))
        this.comboIndex = 0;
      int damage = this.actionRequest.radius;
      if (this.comboIndex > 0)
      {
        for (int i = 0; i < this.comboIndex; i++)
          damage += damage >> 1;
        this.pendingDamage *= this.comboIndex;
      }
      this.actionRequest.tier = this.comboIndex;
      this.actionRequest.setRadius(scaleByEnergy(damage) + this.stats.power / 10);
      if (this.comboIndex < 2)
        addMoveStat(0, 1, 1);
      else
        addMoveStat(1, 1, 1);
      changeState(10);
    }
    else if (this.actionRequest.kind == 6)
    {
      // Kinds 6 and 8 add power/4 after scaling, while kind 7 adds full power after scaling.
      addMoveStat(1, 1, 1);
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius) + this.stats.power / 4);
      if (isLungeState())
        changeState(44);
      else
        changeState(42);
    }
    else if (this.actionRequest.kind == 7)
    {
      addMoveStat(2, 1, 1);
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius) + this.stats.power);
      if (isBackstepState())
        changeState(45);
      else
        changeState(42);
    }
    else if (this.actionRequest.kind == 8)
    {
      addMoveStat(4, 1, 1);
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius) + this.stats.power / 4);
      if (isLungeState())
        changeState(46);
      else
        changeState(40);
    }
    else if (this.actionRequest.kind == 9)
    {
      addMoveStat(5, 1, 1);
      // Kind 9 and kinds 10 to 13 add power before scaling, so energy scales the power bonus too.
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius + this.stats.power));
      if (isBackstepState())
        changeState(47);
      else
        changeState(40);
    }
    else if ((this.actionRequest.kind == 10) || (this.actionRequest.kind == 11))
    {
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius + this.stats.power));
      changeState(28);
    }
    else if ((this.actionRequest.kind == 12) || (this.actionRequest.kind == 13))
    {
      // Kinds 12 and 13 never cost energy on resolution.
      this.actionRequest.setRadius(scaleByEnergy(this.actionRequest.radius + this.stats.power / 4));
      this.pendingDamage = 0;
      changeState(29);
    }
  }

  /**
   * Re-enters the idle loop only from idle states; other states keep their animation and only the
   * stored stance changes.
   */
  public final void setStanceForward()
  {
    this.stanceForward = true;
    if ((this.state == 1) || (this.state == 0))
      changeState(0);
  }

  public final void setStanceBack()
  {
    this.stanceForward = false;
    if ((this.state == 1) || (this.state == 0))
      changeState(1);
  }

  /**
   * State 26 only. elapsed is milliseconds on the ground. Thresholds above 12000 keep the actor
   * down (state 27) after 5000 ms, lower ones get up (state 25) once passed, and 10000 ms keeps it
   * down regardless.
   */
  public final void updateGetUp(long elapsed)
  {
    if (this.state != 26) return;
    // A threshold from 8501 to 12000 returns here every call, so no transition happens in this
    // method.
    if ((this.threshold > 8500) && (this.threshold <= 12000))
      return;
    if (elapsed < 10000L)
    {
      if ((this.threshold > 12000) && (elapsed > 5000L))
      {
        changeState(27);
        return;
      }
      if (elapsed > this.threshold)
      {
        changeState(25);
        return;
      }

      // While down the guard is refilled to its cap on every call.
      restoreGuard();

      if (this.guard > this.guardCap)
        this.guard = this.guardCap;
    }
    else {
      changeState(27);
    }
  }

  /**
   * Returns 0 unless range is positive with range squared within limit, base is positive, and
   * range*(strikeCount+1) squared reaches limit.
   */
  public final int computeDamage(int base, int range, int limit)
  {
    if (range <= 0) return 0;
    if (range * range > limit) {
      return 0;
    }
    if (base <= 0) return 0;

    int reach = range + range * this.strikeCount;
    if (reach * reach < limit) {
      return 0;
    }
    // Weight grows with total damage taken and strikeCount. The divisor is baseGuard times
    // defense, with a minimum defense of 8.
    int weight = getMoveStat(-1, 6) * (this.strikeCount + 5);
    int divisor;
    if ((divisor = this.baseGuard * (this.stats.defense < 8 ? 8 : this.stats.defense)) <= 0)
      divisor = 1;
    // Example: base 100, 620 damage taken, strikeCount 0 gives weight 3100. baseGuard 620 with
    // defense 50 gives 31000, so scaled is 10 and is returned.
    range += 10;
    int scaled = base * weight / divisor;
    int falloff;
    if ((falloff = scaled * range * range / limit) > scaled)
      falloff = scaled;
    // Only a scaled value above base goes through the distance falloff, capped at scaled.
    if (scaled > base) {
      return falloff;
    }
    return scaled;
  }

  /**
   * Applies attack to this fighter. Returns false when it lands as a hit, so the attacker pays
   * through applyHit, and true when ignored, blocked or countered. Any exception also returns
   * true.
   */
  public final boolean handleIncomingAttack(UnitProfile attack)
  {
    try
    {
      // Down or getting-up fighters ignore hits, and so do zero-strength attacks.
      if ((isFreeToMove()) || (isSpecialState(this))) {
        return true;
      }
      if (attack.radius == 0) {
        return true;
      }
      int hitSpeed;
      // Light reactions to jabs and hooks play at 102, all others at 0.
      if ((attack.kind != 0) && (attack.kind != 1))
        hitSpeed = 0;
      else
        hitSpeed = 102;
      // A hit breaks a clinch, a recovery and an AI burst.
      if (this.clinching)
        this.clinching = false;
      if (this.recovering)
        this.recovering = false;
      if (this.holding)
      {
        this.holding = false;
        this.comboCount = 0;
      }
      // A counter in state 59: during its active range, with the stance covering the attack's
      // height and the kind not 12 or 13, this fighter goes to 60 and the attacker to 61.
      if ((this.state == 59) && (Animation.isInActiveRange(this.sequence)) && (((canCounterStrike()) && (attack.grounded)) || ((canBlock()) && (attack.isAirborne()))) && ((attack.kind != 12) && (attack.kind != 13)))
      {
        this.counterPending = true;
        changeState(60);
        this.opponent.changeState(61);
        return true;
      }
      // Grounded attacks are blocked by the forward stance when idle, and otherwise land.
      if (attack.grounded) {
        if ((canCounterStrike()) && (!isInteractionState()) && (this.state != 61) && (this.state != 59))
        {
          this.backingOff = false;
          this.attacking = false;
          int previousGuard = this.guard;
          // A blocked hit deals radius*(100-defense)/200: radius 80 with defense 60 deals 16.
          applyDamage(attack, attack.radius * (100 - this.stats.defense) / 200);
          // A block knocks down only from a guard already at 0 and only for kinds other than jab
          // and hook. Otherwise the guard is held at 1.
          if ((this.guard <= 0) && (previousGuard <= 50))
          {
            if ((attack.kind != 0) && (attack.kind != 1) && (previousGuard == 0))
            {
              this.stunTimer = -1;
              this.tracker.onPointer(getX(), 425984, getZ());
              if (isOutOfBounds())
                this.tracker.onFocusChanged(this.isPlayer, 61);
              else
                this.tracker.onFocusChanged(this.isPlayer, 8);
              changeState(24);
              return true;
            }
            else
            {
              this.guard = 1;
            }
          }
          else if ((this.guard <= 50) && (previousGuard > 50))
          {
            // Dropping from above 50 to 50 or below starts a stun and the heavy reaction 39, and
            // the attack counts as blocked.
            startStun();
            this.recovering = true;
            changeState(39);
            return true;
          }
          // A plain block, with no knockdown or stun above, shows the block.
          changeState(2);
          return true;
        }
        // Being hit cancels this fighter's own pending swing.
        if (this.actionRequest.dirty) {
          this.actionRequest.clearDirty();
        }
        this.idleTime = 0L;
        int previousGuard = this.guard;
        applyDamage(attack, attack.radius);
        // Reports the impact to the tracker at height 425984 (6.5).
        this.tracker.onPointer(getX(), 425984, getZ());
        // A knockdown needs a guard already at 50 or below, because applyDamage stops a single hit
        // from above 50 at exactly 50.
        if ((this.guard <= 0) && (previousGuard <= 50))
        {
          this.guard = 0;
          this.stunTimer = -1;
          this.tracker.onPointer(getX(), 425984, getZ());
          if (isOutOfBounds())
            this.tracker.onFocusChanged(this.isPlayer, 61);
          else
            this.tracker.onFocusChanged(this.isPlayer, 8);
          changeState(24);
          return false;
        }
        // The first hit that crosses into low guard stuns, and reports the point one unit behind
        // the fighter.
        if ((this.guard <= 50) && (previousGuard > 50))
        {
          this.tracker.onPointer(getX() - this.direction[0], 425984, getZ() - this.direction[1]);
          startStun();
          this.recovering = true;
          changeState(39);
          return false;
        }
        // Kind 7 always causes the heavy reaction 39.
        if (attack.kind == 7)
        {
          this.tracker.onPointer(getX() - this.direction[0], 425984, getZ() - this.direction[1]);
          changeState(39);
          return false;
        }
        // Light hits (radius 80 or less, not kinds 6 or 12) play a light reaction by stance. Tier
        // below 2 swaps in sequences 71 or 72 at hitSpeed.
        if ((attack.kind != 6) && (attack.kind != 12) && (attack.radius <= 80))
        {
          if ((!canBlock()) && ((!isInteractionState()) || (!this.actionRequest.isAirborne())))
          {
            // When neither stance test passes, the hit still lands but the state is left
            // unchanged.
            if ((!canCounterStrike()) && ((!isInteractionState()) || (!this.actionRequest.grounded)) && (this.state != 62))
              return false;
            changeState(16);
            if (attack.tier < 2)
            {
              Animation.playSequence(this.sequence, 71, true, false);
              Animation.setSpeed(this.sequence, hitSpeed);
            }
            return false;
          }
          changeState(18);
          if (attack.tier < 2)
          {
            Animation.playSequence(this.sequence, 72, true, false);
            Animation.setSpeed(this.sequence, hitSpeed);
          }
          return false;
        }
        // Kind 12 refills the defender's energy and starts its cooldown before the heavy reaction.
        if (attack.kind == 12)
          resetCooldown();
        changeState(39);
        return false;
      }
      // Attacks that are neither grounded nor airborne are ignored.
      if (!attack.isAirborne()) {
        return true;
      }
      // Back-stance block of an airborne attack, with the same reduced damage as a grounded block.
      if ((canBlock()) && (!isInteractionState()) && (this.state != 61) && (this.state != 59))
      {
        this.backingOff = false;
        this.attacking = false;
        int previousGuard = this.guard;
        applyDamage(attack, attack.radius * (100 - this.stats.defense) / 200);
        if ((this.guard <= 0) && (previousGuard <= 50))
        {
          this.guard = 1;
        }
        else if ((this.guard <= 50) && (previousGuard > 50))
        {
          startStun();
          this.recovering = true;
          changeState(39);
        }
        // This runs after the stun branch too, so a stunned blocker ends in state 3 with
        // recovering set.
        changeState(3);
        return true;
      }
      if (this.actionRequest.dirty) {
        this.actionRequest.clearDirty();
      }
      this.idleTime = 0L;
      int previousGuard = this.guard;
      // Unblocked airborne hits report at the lower height 294912 (4.5).
      applyDamage(attack, attack.radius);
      this.tracker.onPointer(getX(), 294912, getZ());
      if ((this.guard <= 0) && (previousGuard <= 50))
      {
        this.guard = 0;
        this.stunTimer = -1;
        this.tracker.onPointer(getX(), 294912, getZ());
        if (isOutOfBounds())
          this.tracker.onFocusChanged(this.isPlayer, 62);
        else
          this.tracker.onFocusChanged(this.isPlayer, 46);
        // changeState(24) picks sequence 61 or 8, and the lines below replace it with 62 or 46 by
        // ring edge.
        changeState(24);
        if (isOutOfBounds())
          Animation.playSequence(this.sequence, 62, true, false);
        else
          Animation.playSequence(this.sequence, 46, true, false);
      }
      else if ((this.guard <= 50) && (previousGuard > 50))
      {
        this.tracker.onPointer(getX() - this.direction[0], 425984, getZ() - this.direction[1]);
        startStun();
        this.recovering = true;
        changeState(38);
      }
      else if (attack.kind == 9)
      {
        // Kind 9 always causes the heavy reaction 38.
        changeState(38);
      }
      else if ((attack.kind != 8) && (attack.kind != 13) && (attack.radius <= 80))
      {
        // Mirror of the grounded light hits with states 17 and 19 and sequences 73 and 74,
        // excluding kinds 8 and 13.
        if ((!canBlock()) && ((!isInteractionState()) || (!this.actionRequest.isAirborne())))
        {
          if ((canCounterStrike()) || ((isInteractionState()) && (this.actionRequest.grounded)) || (this.state == 62))
          {
            changeState(17);
            if (attack.tier < 2)
            {
              Animation.playSequence(this.sequence, 73, true, false);
              Animation.setSpeed(this.sequence, hitSpeed);
            }
          }
        }
        else
        {
          changeState(19);
          if (attack.tier < 2)
          {
            Animation.playSequence(this.sequence, 74, true, false);
            Animation.setSpeed(this.sequence, hitSpeed);
          }
        }
      }
      else
      {
        // Kind 13 refills the defender's energy before reaction 38.
        if (attack.kind == 13)
          resetCooldown();
        changeState(38);
      }
      return false;
    }
    catch (Exception e) {
      return true;
    }
  }

  /**
   * Tests range for the pending swing's kind, or for kind -1 when none is pending.
   */
  private boolean hasAttackOpportunity()
  {
    if (this.actionRequest.dirty)
      return isInStrikeRange(this.actionRequest.kind);
    return isInStrikeRange(-1);
  }

  /**
   * Reach is the attacker's guardReach plus the opponent's reach plus a per-kind extra from
   * UnitProfile, squared in 16.16 and compared with the squared distance.
   */
  private boolean isInStrikeRange(int kind)
  {
    if (this.opponent == null)
      return false;
    int reachSum = getGuardReach() + this.opponent.getReach();
    int limit = reachSum + UnitProfile.fractionFor(kind);
    if (getDistanceSquared(this.opponent) <= MathUtil.mulFixed(limit, limit))
      return true;
    return false;
  }

  /**
   * A missing fighter reports 1000000 from both distance methods.
   */
  private int getDistance(ActorController ac) {
    if (ac == null) return 1000000;
    return MathUtil.sqrtFixed(getDistanceSquared(ac));
  }

  private int getDistanceSquared(ActorController ac) {
    if (ac == null) return 1000000;
    int dx = this.position[0] - ac.getX();
    int dz = this.position[1] - ac.getZ();
    // Squares in 64 bits, then shifts back to 16.16: dx 2.0 gives 4.0. Within the ±12 ring the
    // result is at most 1152.0, which fits an int.
    return (int)((long)dx * dx + (long)dz * dz >> 16);
  }

  /**
   * Records amount as damage taken in this fighter's column 2 by the attack's move row, lowers the
   * guard, and after heavy hits lowers the guard cap.
   */
  private void applyDamage(UnitProfile attack, int amount)
  {
    if (amount <= 0) return;
    if (!this.trackingEnabled) {
      return;
    }
    switch (attack.kind)
    {
    case 0:
      if (attack.tier < 2)
        addMoveStat(0, 2, amount);
      else
        addMoveStat(1, 2, amount);
      break;
    case 1:
      if (attack.tier < 2)
        addMoveStat(3, 2, amount);
      else
        addMoveStat(4, 2, amount);
      break;
    case 6:
      addMoveStat(1, 2, amount);
      break;
    case 7:
      addMoveStat(2, 2, amount);
      break;
    case 8:
      addMoveStat(4, 2, amount);
      break;
    case 9:
      addMoveStat(5, 2, amount);
      break;
    default:
      break;
    }

    // A hit from above 50 stops at exactly 50, so only a later hit can take the guard to 0 and
    // knock the fighter down.
    if ((this.guard > 50) && (this.guard - amount <= 50))
      this.guard = 50;
    else
      this.guard -= amount;
    if (this.guard < 0)
    {
      // An early jab or hook (attacker combo step below 2) leaves the guard at 1 instead of 0.
      if (((attack.kind == 1) || (attack.kind == 0)) && (this.opponent.comboIndex < 2))
        this.guard = 1;
      else {
        this.guard = 0;
      }
    }
    // Only full-strength hits (amount at least radius), or an emptied guard, lower the cap.
    // Blocked hits pass a reduced amount.
    if ((attack.radius <= amount) || (this.guard == 0))
    {
      // Example: baseGuard 620, strikeCount 1, 400 damage taken, defense 50 gives 620-50-220 =
      // 350, above the floor of 150.
      this.guardCap = (this.baseGuard - this.strikeCount * 50 - getMoveStat(-1, 6) * (100 - this.stats.defense + this.stats.defense / 10) / 100);
      int floor;
      if ((floor = this.baseGuard / 5) < 150)
        floor = 150;
      if (this.guardCap < floor)
        this.guardCap = floor;
    }
  }

  /**
   * In idle, stepping, blocked, counter and 55 states, energy grows by regenStep*delta*64/65536, a
   * full bar in about 5120 ms. In every state it is then capped at the ceiling.
   */
  private void tickEnergyGain(long delta)
  {
    if ((this.state == 0) || (this.state == 1) || (this.state == 20) || (this.state == 21) || (this.state == 23) || (this.state == 22) || (this.state == 2) || (this.state == 3)
      || (this.state == 59) || (this.state == 60) || (this.state == 55))
    {
      this.energy += MathUtil.mulFixed(this.regenStep, (int)delta << 6);
    }
    if (this.energy >= this.energyTarget)
      this.energy = this.energyTarget;
  }

  /**
   * The floor is a quarter of full energy, so hits can never reduce the regeneration ceiling to
   * zero.
   */
  private void reduceEnergyCap(int amount)
  {
    this.energyTarget -= amount;
    if (this.energyTarget <= getMaxEnergy() >> 2)
      this.energyTarget = (getMaxEnergy() >> 2);
  }

  /**
   * Switches to newState, starting its sequence and side effects. Unknown ids return after
   * resetting speed to 80, leaving state and stateTime unchanged.
   */
  public final void changeState(int newState)
  {
    // Re-entering these looping or reaction states does nothing. Other states restart their
    // sequence when re-entered.
    if ((this.state == newState) && ((newState == 16) || (newState == 17) || (newState == 18) || (newState == 19) || (newState == 1) || (newState == 0) || (newState == 2) || (newState == 3) || (newState == 20) || (newState == 21) || (newState == 23) || (newState == 22) || (newState == 31) || (newState == 55)))
    {
      return;
    }
    // Leaving state 24 vibrates for the player.
    switch (this.state)
    {
    case 24:
      if (this.isPlayer) BoxingCanvas.getInstance().vibrate2();
      break;
    default:
      break;
    }
    // Every known state starts at speed 80, and the cases below override it where needed.
    setAnimSpeed(80);
    switch (newState)
    {
    // The idle states also clear reversal and closing, and join the loop without restarting it.
    case 0:
      if (this.sequence != null)
        Animation.setReversed(this.sequence, false);
      this.stanceForward = true;
      this.closing = false;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 0, false, true);
      break;
    case 1:
      if (this.sequence != null)
        Animation.setReversed(this.sequence, false);
      this.stanceForward = false;
      this.closing = false;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 2, false, true);
      break;
    case 2:
      this.stanceForward = true;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 15, true, false);
        Animation.setSpeed(this.sequence, 128); }
      break;
    case 3:
      this.stanceForward = false;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 16, true, false);
        Animation.setSpeed(this.sequence, 128); }
      break;
    // Jab and hook strikes pick the sequence variant from comboIndex and reset stillTime, so the
    // combo timer restarts.
    case 4:
      if (this.sequence != null)
        switch (this.comboIndex)
        {
        case 1:
          Animation.playSequence(this.sequence, 20, true, false);
          break;
        case 2:
          Animation.playSequence(this.sequence, 21, true, false);
          break;
        case 3:
          Animation.playSequence(this.sequence, 22, true, false);
          break;
        default:
          Animation.playSequence(this.sequence, 3, true, false);
        }
      this.stillTime = 0L;
      refreshAnimSpeed();
      break;
    case 10:
      if (this.sequence != null)
        switch (this.comboIndex)
        {
        case 1:
          Animation.playSequence(this.sequence, 17, true, false);
          break;
        case 2:
          Animation.playSequence(this.sequence, 18, true, false);
          break;
        case 3:
          Animation.playSequence(this.sequence, 19, true, false);
          break;
        default:
          Animation.playSequence(this.sequence, 1, true, false);
        }
      this.stillTime = 0L;
      refreshAnimSpeed();
      break;
    // Light reactions play sound 1049 and reset the combo.
    case 16:
      BoxingCanvas.sound_player_.play(1049);
      this.comboIndex = 0;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 4, true, false);
        Animation.setSpeed(this.sequence, 80); }
      this.idleTime = 0L;
      break;
    case 17:
      BoxingCanvas.sound_player_.play(1049);
      this.comboIndex = 0;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 5, true, false);
        Animation.setSpeed(this.sequence, 80); }
      this.idleTime = 0L;
      break;
    case 18:
      BoxingCanvas.sound_player_.play(1049);
      this.comboIndex = 0;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 6, true, false);
        Animation.setSpeed(this.sequence, 128); }
      this.idleTime = 0L;
      break;
    case 19:
      BoxingCanvas.sound_player_.play(1049);
      this.comboIndex = 0;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 7, true, false);
        Animation.setSpeed(this.sequence, 128); }
      this.idleTime = 0L;
      break;
    case 20:
      this.stanceForward = true;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 9, false, true);
      this.comboIndex = 0;
      break;
    case 21:
      this.stanceForward = false;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 28, false, true);
      this.comboIndex = 0;
      break;
    case 22:
      this.stanceForward = false;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 29, false, true);
      this.comboIndex = 0;
      break;
    case 23:
      this.stanceForward = true;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 10, false, true);
      this.comboIndex = 0;
      break;
    // Each knockdown raises strikeCount and guardCount, which weaken later guard caps and get-up
    // thresholds.
    case 24:
      BoxingCanvas.sound_player_.play(1049);
      BoxingCanvas.getInstance().vibrate2();
      this.finishSounded = false;
      this.comboIndex = 0;
      if (this.sequence != null)
      {
        if (isOutOfBounds())
          Animation.playSequence(this.sequence, 61, true, false);
        else
          Animation.playSequence(this.sequence, 8, true, false);
      }
      this.strikeCount = ((byte)(this.strikeCount + 1));
      this.guardCount = ((byte)(this.guardCount + 1));
      this.idleTime = 0L;
      break;
    case 25:
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 59, true, false);
        Animation.setSpeed(this.sequence, 128);
        Animation.setPlaying(this.sequence, true); }
      break;
    // Rolls the get-up time. For example, 600 damage taken with strikeCount 1 gives 6600. With
    // baseGuard 620 and defense 57 that adds 10000*6600/35340 = 1867 to a random 0 to 2999.
    case 26:
    {
      int taken = getMoveStat(-1, 6) * (this.strikeCount + 10);
      int guardBase = this.baseGuard;
      short defense = this.stats.defense == 0 ? 1 : this.stats.defense;
      this.threshold = (BoxingCanvas.random.nextInt(3000) + 10000 * taken / (guardBase * defense));
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 58, true, true);
        Animation.setPlaying(this.sequence, true);
      }
      this.comboIndex = 0;
      break;
    }
    case 27:
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 60, true, false);
        Animation.setSpeed(this.sequence, 128);
        Animation.setPlaying(this.sequence, true); }
      break;
    case 28:
      if (this.actionRequest.isAirborne())
      {
        this.stanceForward = false;
        if (this.sequence != null)
          Animation.playSequence(this.sequence, 47, true, false);
      }
      else
      {
        this.stanceForward = true;
        if (this.sequence != null)
          Animation.playSequence(this.sequence, 45, true, false);
      }
      this.comboIndex = 0;
      break;
    // Unlike most cases, this plays without a null check, so a sequence must exist.
    case 29:
      if (this.actionRequest.grounded)
        Animation.playSequence(this.sequence, 75, false, false);
      else
        Animation.playSequence(this.sequence, 76, false, false);
      break;
    case 30:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 23, true, false);
      break;
    case 31:
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 14, true, false);
        Animation.setSpeed(this.sequence, 108); }
      break;
    case 32:
      if (this.sequence != null)
      {
        Animation.setSpeed(this.sequence, 128);
        Animation.playSequence(this.sequence, 50, true, false);
      }
      break;
    // Heavy reactions reset actionTimer, so the fighter cannot act until actionDelay has passed
    // again, and notify the tracker through onPause.
    case 38:
      this.comboIndex = 0;
      this.actionTimer = 0L;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 39, true, false);
      this.tracker.onPause();
      this.idleTime = 0L;
      break;
    case 39:
      BoxingCanvas.sound_player_.play(1049);
      this.comboIndex = 0;
      this.actionTimer = 0L;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 38, true, false);
      this.tracker.onPause();
      this.idleTime = 0L;
      break;
    case 40:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 34, false, false);
      refreshAnimSpeed();
      break;
    case 41:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 35, false, false);
      refreshAnimSpeed();
      break;
    case 42:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 30, false, false);
      refreshAnimSpeed();
      break;
    case 43:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 31, false, false);
      refreshAnimSpeed();
      break;
    case 44:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 32, false, false);
      refreshAnimSpeed();
      break;
    case 45:
      this.comboIndex = 0;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 33, false, false);
      refreshAnimSpeed();
      break;
    case 46:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 36, false, false);
      refreshAnimSpeed();
      break;
    case 47:
      this.comboIndex = 0;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 37, false, false);
      refreshAnimSpeed();
      break;
    case 48:
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 40, true, true);
      break;
    case 49:
      if (this.sequence != null) {
        Animation.playSequence(this.sequence, 48, true, false);
      }
      break;
    case 51:
      if (this.sequence != null)
      {
        Animation.setSpeed(this.sequence, 128);
        Animation.playSequence(this.sequence, 49, true, false);
      }
      break;
    // Entering 53 cancels any swing or step and sets closing, which updateIdleDrift uses
    // afterwards.
    case 53:
      if (this.actionRequest != null) {
        this.actionRequest.clearDirty();
      }
      this.backingOff = false;
      this.attacking = false;
      if (this.sequence != null)
        Animation.playSequence(this.sequence, 51, true, false);
      this.closing = true;
      break;
    case 54:
      if (this.actionRequest != null) {
        this.actionRequest.clearDirty();
      }
      this.clinching = false;
      if (this.sequence != null)
      {
        Animation.playSequence(this.sequence, 55, true, false);
        Animation.setSpeed(this.sequence, 108); }
      break;
    // The clincher presses, and its opponent is forced into 56 in turn.
    case 55:
      if (this.actionRequest != null) {
        this.actionRequest.clearDirty();
      }
      Animation.playSequence(this.sequence, 52, false, true);
      this.opponent.changeState(56);
      break;
    case 56:
      if (this.actionRequest != null) {
        this.actionRequest.clearDirty();
      }
      Animation.playSequence(this.sequence, 53, false, true);
      break;
    // The pressing side plays 56 and the other side 54.
    case 57:
      this.actionRequest.clearDirty();
      if (isClinchAttack())
        Animation.playSequence(this.sequence, 56, true, false);
      else
        Animation.playSequence(this.sequence, 54, true, false);
      break;
    case 58:
      this.actionRequest.clearDirty();
      Animation.playSequence(this.sequence, 57, true, false);
      break;
    case 59:
      if (canCounterStrike())
        Animation.playSequence(this.sequence, 63, true, false);
      else
        Animation.playSequence(this.sequence, 64, true, false);
      break;
    // A successful counter plays 65 or 66 by stance at double speed.
    case 60:
      if (canCounterStrike())
        Animation.playSequence(this.sequence, 65, true, false);
      else
        Animation.playSequence(this.sequence, 66, true, false);
      setAnimSpeed(128);
      break;
    // The attacker caught by a counter slows during the active range by kind and defense, with 67
    // to 70 chosen by attack kind and height.
    case 61:
      switch (this.actionRequest.kind)
      {
      case 6:
      case 8:
        this.defaultSpeed = (short)(20 + (this.stats.defense >> 3));
        break;
      case 7:
      case 9:
        this.defaultSpeed = (short)(10 + (this.stats.defense >> 3));
        break;
      default:
        this.defaultSpeed = (short)(40 + (this.stats.defense >> 3));
      }

      if ((this.actionRequest.kind != 0) && (this.actionRequest.kind != 1))
      {
        if (this.actionRequest.grounded)
          Animation.playSequence(this.sequence, 68, true, false);
        else
          Animation.playSequence(this.sequence, 70, true, false);
      }
      else if (this.actionRequest.grounded)
        Animation.playSequence(this.sequence, 67, true, false);
      else
        Animation.playSequence(this.sequence, 69, true, false);
      this.actionRequest.clearDirty();
      setAnimSpeed(128);
      break;
    case 62:
      Animation.playSequence(this.sequence, 77, false, false);
      setAnimSpeed(108);
      break;
    // State 63 keeps the current sequence; update then routes every frame to updateCutscene.
    case 63:
      break;
    default:
      return;
    }
    // Only recognised states reach here, which also restarts stateTime.
    this.state = newState;
    this.stateTime = 0L;
  }

  /**
   * Applies one command for this frame. It first stops steps that reached their target, then waits
   * for actionDelay, then dispatches command; unlisted ids fall to the AI in updateIdleCommand.
   */
  public final void handleCommand(int command, long delta)
  {
    // With no swing flag set and in state 20 or 21, the else branch below stops the advance once
    // in jab range.
    if ((this.swingLeft) || (this.swingRight) || ((this.state != 20) && (this.state != 21)))
    {
      // During an advance a swing flag stops it once the follow-up kind's range is reached. During
      // a back-off it stops once the fighter is outside a shorter range. Either way an 800 ms
      // stepCooldown follows.
      if (this.swingLeft)
      {
        switch (this.state)
        {
        case 20:
        case 21:
          if (isInStrikeRange(6))
          {
            this.attacking = false;
            this.stepCooldown = 800;
          }
          break;
        case 22:
        case 23:
          if (!isInStrikeRange(0))
          {
            this.backingOff = false;
            this.stepCooldown = 800;
          }
          break;
        default:
          break;
        }
      }
      else if (this.swingRight)
      {
        switch (this.state)
        {
        case 20:
        case 21:
          if (isInStrikeRange(7))
          {
            this.attacking = false;
            this.stepCooldown = 800;
          }
          break;
        case 22:
        case 23:
          if (!isInStrikeRange(6))
          {
            this.backingOff = false;
            this.stepCooldown = 800;
          }
          break;
        default:
          break;
        }
      }
    }
    else if (isInStrikeRange(0))
    {
      this.attacking = false;
    }
    // Commands are ignored until actionDelay has passed. The wait advances only while idle or not
    // attacking, and when it ends any pending swing is cleared.
    if (this.actionTimer < this.stats.actionDelay)
    {
      if ((!isInteractionState()) || (isMovingState()))
      {
        this.actionTimer += delta;
        if (this.actionTimer >= this.stats.actionDelay)
          this.actionRequest.clearDirty();
      }
      return;
    }
    this.actionTimer = 0L;

    switch (command)
    {
    // Movement commands switch to the back stance, and from idle advance if nothing is in range.
    case 0:
    case 1:
    case 7:
    case 8:
      if (canCounterStrike())
        setStanceBack();
      if (((this.state == 0) || (this.state == 1)) &&
        (!hasAttackOpportunity()))
        beginAdvance();
      return;
    // Mirror of the previous group for the forward stance.
    case 2:
    case 3:
    case 9:
    case 10:
      if (canBlock())
        setStanceForward();
      if (((this.state == 0) || (this.state == 1)) &&
        (!hasAttackOpportunity()))
        beginAdvance();
      return;
    // In range, a forward-stance hook (kind 1) starts, uncharged. Otherwise the fighter advances.
    case 4:
      if (canBlock())
        setStanceForward();
      if ((this.state == 0) || (this.state == 1))
      {
        if (hasAttackOpportunity())
          startAttack((byte)1, getMoveRange(), false);
        else
          beginAdvance();
      }
      return;
    // Like 4 but a jab (kind 0) from the back stance.
    case 5:
      if (canCounterStrike())
        setStanceBack();
      if ((this.state == 0) || (this.state == 1))
      {
        if (hasAttackOpportunity())
          startAttack((byte)0, getMoveRange(), false);
        else
          beginAdvance();
      }
      return;
    // Mixed command from idle. A pending swing flag fires its charged follow-up; otherwise a coin
    // flip may switch stance and a roll chooses the action.
    case 6:
      if ((this.state == 0) || (this.state == 1))
      {
        if (this.swingLeft)
        {
          // The left follow-up fires only between jab range and kind-6 range, then the flag clears
          // whether or not it fired.
          if ((!isInStrikeRange(0)) && (isInStrikeRange(6)))
          {
            if (this.opponent.canCounterStrike())
              startAttack((byte)8, getMoveRange(), true);
            else
              startAttack((byte)6, getMoveRange(), true);
          }
          this.swingLeft = false;
          return;
        }
        if (this.swingRight)
        {
          if (isInStrikeRange(7))
          {
            if (this.opponent.canCounterStrike())
              startAttack((byte)9, getMoveRange(), true);
            else
              startAttack((byte)7, getMoveRange(), true);
          }
          this.swingRight = false;
          return;
        }
        if (BoxingCanvas.random.nextInt(100) < 50) {
          if (canBlock())
            setStanceForward();
        }
        else if (canCounterStrike()) {
          setStanceBack();
        }

        int roll;
        // Rolls 0 to 49 jab or hook when in range, 50 to 79 pick kind 6 or 8 or set swingLeft, and
        // 80 to 99 pick kind 7 or 9 or set swingRight.
        if ((roll = BoxingCanvas.random.nextInt(100)) < 50)
        {
          if ((canCounterStrike()) && (isInStrikeRange(0)))
          {
            startAttack((byte)0, getMoveRange(), false);
            return;
          }
          if ((canBlock()) && (isInStrikeRange(1)))
          {
            startAttack((byte)1, getMoveRange(), false);
            return;
          }
          beginAdvance();
          return;
        }
        if (roll < 80)
        {
          if (isInStrikeRange(0))
          {
            this.swingLeft = true;
            beginBackOff();
            return;
          }
          if ((canCounterStrike()) && (isInStrikeRange(6)))
          {
            startAttack((byte)6, getMoveRange(), false);
            return;
          }
          if ((canBlock()) && (isInStrikeRange(8)))
          {
            startAttack((byte)8, getMoveRange(), false);
            return;
          }
          this.swingLeft = true;
          beginAdvance();
          return;
        }
        if (isInStrikeRange(6))
        {
          this.swingRight = true;
          beginBackOff();
          return;
        }
        if ((canCounterStrike()) && (isInStrikeRange(7)))
        {
          startAttack((byte)7, getMoveRange(), false);
          return;
        }
        if ((canBlock()) && (isInStrikeRange(9)))
        {
          startAttack((byte)9, getMoveRange(), false);
          return;
        }
        this.swingLeft = true;
        beginAdvance();
      }
      return;
    // Commands 11 to 16 attack with one fixed kind and stance when in range, and advance
    // otherwise.
    case 11:
      if (isInStrikeRange(0))
      {
        setStanceForward();
        startAttack((byte)0, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    case 12:
      if (isInStrikeRange(1))
      {
        setStanceBack();
        startAttack((byte)1, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    case 13:
      if (isInStrikeRange(6))
      {
        setStanceForward();
        startAttack((byte)6, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    case 14:
      if (isInStrikeRange(8))
      {
        setStanceBack();
        startAttack((byte)8, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    case 15:
      if (isInStrikeRange(7))
      {
        setStanceForward();
        startAttack((byte)7, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    case 16:
      if (isInStrikeRange(9))
      {
        setStanceBack();
        startAttack((byte)9, getMoveRange(), false);
        return;
      }
      beginAdvance();
      return;
    // Stop commands return to stance unless idle or in the clinch exchange.
    case 17:
    case 18:
    case 19:
      if ((this.state != 0) && (this.state != 1) && (!isAttackState()))
      {
        if (canBlock())
          changeState(1);
        else
          changeState(0);
      }
      return;
    // Every unlisted command runs the AI, so a computer fighter only needs an id outside the
    // handled list.
    default:
      updateIdleCommand(delta);
    }
  }

  /**
   * Any mode change restarts its phases at 0.
   */
  public final void setAiMode(byte mode)
  {
    this.aiMode = mode;
    this.aiPhase = 0;
    if ((this.aiMode > 4) || (this.aiMode < 0))
      this.aiMode = 0;
  }

  /**
   * True only in idle states 0 and 1; the AI waits for these before starting a move.
   */
  private boolean isMovingState()
  {
    if ((this.state == 1) || (this.state == 0))
      return true;
    return false;
  }

  /**
   * One AI step per frame. It runs any active burst, reacts to the opponent's attacks, picks a
   * mode from weighted stats every few seconds, then advances that mode's phase machine.
   */
  public final void updateIdleCommand(long delta)
  {
    // Does nothing while the opponent recovers from a heavy hit or this fighter is clinching or
    // approaching.
    if ((this.opponent.state == 39) || (this.opponent.state == 38))
      return;
    if ((isAttackState()) || (this.state == 53))
      return;

    if (this.actionTimer < this.stats.actionDelay)
    {
      if ((!isInteractionState()) || (isMovingState()))
      {
        this.actionTimer += delta;
        if (this.actionTimer >= this.stats.actionDelay)
          this.actionRequest.clearDirty();
      }
      return;
    }

    // A burst fires charged strikes until comboCount runs out or the opponent leaves jab range
    // with nothing pending.
    if (this.holding)
    {
      if ((!isInStrikeRange(0)) && (!isInteractionState()))
      {
        this.holding = false;
        this.comboCount = 0;
        this.actionTimer = 0L;
      }
      else if (canCounterStrike())
      {
        // Against an attacking opponent a jab fires only 30% of the time (768 of 2560), and a hook
        // only 10% (256 of 2560).
        if ((!this.opponent.isInteractionState()) || (BoxingCanvas.random.nextInt(2560) < 768))
        {
          startAttack((byte)0, getMoveRange(), true);
          this.comboCount -= 1;
        }
        // Switches stance to match the opponent with chance about
        // defenseWeight/(defenseWeight+comboWeight).
        if ((this.opponent.canCounterStrike()) && (BoxingCanvas.random.nextInt(this.stats.defenseWeight + this.stats.comboWeight) > this.stats.comboWeight))
        {
          setStanceBack();
        }
        this.actionTimer = 0L;
      }
      else if (canBlock())
      {
        if ((!this.opponent.isInteractionState()) || (BoxingCanvas.random.nextInt(2560) < 256))
        {
          startAttack((byte)1, getMoveRange(), true);
          this.comboCount -= 1;
        }
        if ((this.opponent.canBlock()) && (BoxingCanvas.random.nextInt(this.stats.defenseWeight + this.stats.comboWeight) > this.stats.comboWeight))
        {
          setStanceForward();
        }
        this.actionTimer = 0L;
      }

      if (this.comboCount <= 0)
      {
        this.actionTimer = 0L;
        this.holding = false;
      }
      return;
    }

    // While the opponent attacks the covered side, the stance-flip timer restarts at reactionTime
    // plus up to a second. Otherwise it runs down.
    if (((canBlock()) && (this.opponent.actionRequest.isAirborne()) && (this.opponent.isInteractionState())) || ((canCounterStrike()) && (this.opponent.actionRequest.grounded) && (this.opponent.isInteractionState())))
    {
      this.nextSwing = (BoxingCanvas.random.nextInt(1000) + this.stats.reactionTime);
    }
    else
    {
      this.nextSwing = ((int)(this.nextSwing - delta));
    }
    if ((this.nextSwing < 0) && (isMovingState()))
    {
      if (isMovingState())
      {
        if (canBlock())
          setStanceForward();
        else
          setStanceBack();
        this.actionTimer = 0L;
      }
      this.nextSwing = (BoxingCanvas.random.nextInt(1000) + this.stats.reactionTime);
    }

    // aiTimer measures time since the last mode choice, and mode 1 adds delta a second time below,
    // so it rechooses twice as fast.
    this.aiTimer = ((int)(this.aiTimer + delta));

    // A new mode is chosen only from idle, after 2000 ms with idleLatch set or 4000 ms without, or
    // at once when either guard is low.
    if ((isMovingState()) && (((this.idleLatch) && (this.aiTimer > 2000)) || (this.aiTimer > 4000) || (this.opponent.isGuardLow()) || (isGuardLow())))
    {
      if (this.opponent.isGuardLow())
      {
        setAiMode((byte)4);
      }
      else if (isGuardLow())
      {
        setAiMode((byte)3);
      }
      else
      {
        // About 10% of choices outside kind-7 range retreat through state 62 instead.
        if ((!isInStrikeRange(7)) && (BoxingCanvas.random.nextInt(1000) > 900))
        {
          changeState(62);
          return;
        }
        int attackOrFeint = this.stats.attackWeight + this.stats.feintWeight;
        int total = attackOrFeint + this.stats.defenseWeight;
        // pick a mode with probability proportional to the stat weights
        int pick = BoxingCanvas.random.nextInt(total << 4) >> 4;

        // Example: attack 5, feint 3, defense 2 give picks 0 to 9. Picks 1 to 4 choose mode 0,
        // picks 0 and 5 to 7 choose mode 2, and 8 and 9 choose mode 1.
        if ((pick > 0) && (pick < this.stats.attackWeight))
          setAiMode((byte)0);
        else if (pick < attackOrFeint)
          setAiMode((byte)2);
        else
          setAiMode((byte)1);
      }
      this.idleLatch = false;
      this.aiTimer = 0;
      // An interrupted back-off ends before the new mode starts.
      if ((this.state == 23) || (this.state == 22))
        endBackOff();
    }

    switch (this.aiMode)
    {
    case 0:
      switch (this.aiPhase)
      {
      // Mode 0, phase 0 advances into jab range, then rests if energy is under half the ceiling or
      // starts a burst of 1 to comboWeight strikes.
      case 0:
        if ((this.opponent.isInteractionState()) && (isMovingState()))
          break;
        this.idleLatch = true;
        if (isInStrikeRange(0))
        {
          if (this.energy < this.energyTarget >> 1)
          {
            this.aiPhase = 3;
            this.waitTimer = (BoxingCanvas.random.nextInt(1000) + 500);
          }
          else
          {
            this.holding = true;
            this.aiPhase = 1;
            this.comboCount = ((BoxingCanvas.random.nextInt(this.stats.comboWeight << 4) >> 4) + 1);
          }
        }
        else if (isMovingState())
        {
          beginAdvance();
        }
        // When the opponent attacks mid-advance, it stops with chance
        // defenseWeight/(defense+attack).
        if ((this.opponent.isInteractionState()) && (BoxingCanvas.random.nextInt(this.stats.defenseWeight + this.stats.attackWeight) < this.stats.defenseWeight) && ((this.state == 20) || (this.state == 21)))
        {
          endStepAdvance();
          this.waitTimer = BoxingCanvas.random.nextInt(500);
        }
        break;
      // After the burst it backs away, or clinches if it is stuck at the edge in jab range.
      case 1:
        this.idleLatch = false;
        if (isMovingState())
        {
          if (isOutOfBounds())
          {
            this.aiPhase = 0;
            if (isInStrikeRange(0))
              startClinch();
            break;
          }
          this.waitTimer = BoxingCanvas.random.nextInt(500);
          this.aiPhase = 2;
        }
        break;
      // Backs off until out of kind-2 range and the short wait has passed, or the edge is reached,
      // then rests.
      case 2:
        this.idleLatch = true;
        this.waitTimer = ((int)(this.waitTimer - delta));
        if (((!isInStrikeRange(2)) && (this.waitTimer < 0)) || (isOutOfBounds()))
        {
          if ((isOutOfBounds()) && (isInStrikeRange(0)))
          {
            startClinch();
            break;
          }
          this.aiPhase = 3;
          this.waitTimer = (BoxingCanvas.random.nextInt(1000) + 500);
          if ((this.state == 23) || (this.state == 22))
            endBackOff();
          break;
        }
        if (isMovingState())
          beginBackOff();
        break;
      case 3:
        this.idleLatch = false;
        this.waitTimer = ((int)(this.waitTimer - delta));
        // Rests while the wait runs, and leaves early only in its last 500 ms with energy at 29/32
        // of the ceiling or more (2900 of 3200).
        if ((this.waitTimer >= 0) && ((this.energy < this.energyTarget * 29L >> 5) || (this.waitTimer >= 500)))
          break;
        this.aiPhase = 0;
        break;
      default:
        break;
      }
      return;
    case 1:
      this.aiTimer = ((int)(this.aiTimer + delta));
      switch (this.aiPhase)
      {
      // Mode 1, phase 0 closes to kind-7 range, then waits in the counter state 59 for the
      // opponent to swing.
      case 0:
        this.idleLatch = true;
        if (!isInStrikeRange(7))
        {
          if (isMovingState())
            beginAdvance();
          break;
        }
        if ((isMovingState()) && (this.opponent.isInteractionState()))
        {
          changeState(59);
          this.aiPhase = 2;
        }
        break;
      // After a successful counter it launches a charged follow-up chosen by range and the
      // opponent's stance.
      case 1:
        this.idleLatch = false;
        if (isMovingState())
        {
          if (isInStrikeRange(6))
          {
            if (this.opponent.canCounterStrike())
              startAttack((byte)8, getMoveRange(), true);
            else
              startAttack((byte)6, getMoveRange(), true);
          }
          else if (isInStrikeRange(7))
          {
            if (this.opponent.canCounterStrike())
              startAttack((byte)9, getMoveRange(), true);
            else
              startAttack((byte)7, getMoveRange(), true);
          }
          this.aiPhase = 3;
        }
        break;
      case 2:
        if ((this.state == 1) || (this.state == 0))
          this.aiPhase = 0;
        // counterPending is checked after the idle test, so a caught attack wins over returning to
        // phase 0.
        if (this.counterPending)
        {
          this.counterPending = false;
          this.aiPhase = 1;
        }
        break;
      case 3:
        this.idleLatch = true;
        if (isMovingState())
          this.aiPhase = 0;
        break;
      default:
        break;
      }
      return;
    case 2:
      switch (this.aiPhase)
      {
      // Mode 2, phase 0 opens with a charged kind 8 or 6 by stance, then backs off, then finishes
      // with a charged kind 9 or 7 from longer range.
      case 0:
        this.idleLatch = true;
        if (isInStrikeRange(6))
        {
          if (canBlock())
            startAttack((byte)8, getMoveRange(), true);
          else
            startAttack((byte)6, getMoveRange(), true);
          this.aiPhase = 1;
          break;
        }
        if (isMovingState())
          beginAdvance();
        break;
      case 1:
        this.idleLatch = true;
        if (isMovingState())
        {
          if (isOutOfBounds())
          {
            this.aiPhase = 0;
            if (isInStrikeRange(0))
              startClinch();
          }
          else
          {
            this.aiPhase = 2;
          }
          this.actionTimer = 0L;
        }
        break;
      case 2:
        this.idleLatch = false;
        if (!isInStrikeRange(0))
        {
          if (isInStrikeRange(7))
          {
            if (canBlock())
              startAttack((byte)9, getMoveRange(), true);
            else
              startAttack((byte)7, getMoveRange(), true);
            this.aiPhase = 3;
          }
          else if (isMovingState())
          {
            beginAdvance();
            this.aiPhase = 0;
          }
          this.actionTimer = 0L;
          break;
        }
        if (isMovingState())
          beginBackOff();
        break;
      case 3:
        this.idleLatch = false;
        if (isMovingState())
          this.aiPhase = 4;
        break;
      // Waits until energy exceeds 3/4 of the ceiling before starting again.
      case 4:
        this.idleLatch = false;
        if ((this.energy > this.energyTarget * 3 >> 2) && (isMovingState()))
          this.aiPhase = 0;
        break;
      default:
        break;
      }
      return;
    case 3:
      this.idleLatch = true;
      // Once the guard is no longer low, aiTimer 2001 forces a new mode choice on the next idle
      // call.
      if (!isGuardLow())
      {
        this.aiTimer = 2001;
        return;
      }
      this.waitTimer = ((int)(this.waitTimer - delta));
      if (this.waitTimer < 0)
      {
        // When the wait has run out, there is a 64 in 1024 chance per call of clinching from
        // kind-7 range.
        int roll = BoxingCanvas.random.nextInt(1024);
        if ((isInStrikeRange(7)) && (roll < 64))
        {
          startClinch();
          return;
        }
      }
      if (this.waitTimer <= 0)
      {
        // With chance about (attack+feint)/(total), it returns without restarting the wait, so the
        // next call tries again.
        if (BoxingCanvas.random.nextInt(this.stats.attackWeight + this.stats.defenseWeight + this.stats.feintWeight) > this.stats.defenseWeight)
          return;
        this.waitTimer = 500;
        if (((!isMovingState()) && (this.state != 2) && (this.state != 3)) || (!this.opponent.isInteractionState()) || (this.aiMode != 3)
          || (((!canBlock()) || (!this.opponent.actionRequest.isAirborne())) && ((!canCounterStrike()) || (!this.opponent.actionRequest.grounded))) || (!isInStrikeRange(7)))
          break;
        // It counters (state 59) only heavy attacks or combo steps from 2 on; early jabs and hooks
        // are let through.
        if (((this.opponent.actionRequest.kind != 0) && (this.opponent.actionRequest.kind != 1)) || (this.opponent.comboIndex >= 2))
        {
          changeState(59);
          return;
        }
        return;
      }
      break;
    case 4:
      // Mode 4 presses an opponent with low guard and hands back to mode selection once the guard
      // recovers.
      if (!this.opponent.isGuardLow())
      {
        this.aiTimer = 2001;
        this.idleLatch = true;
        return;
      }
      switch (this.aiPhase)
      {
      case 0:
        if (isInStrikeRange(0))
        {
          if (BoxingCanvas.random.nextInt(this.stats.feintWeight + this.stats.attackWeight) < this.stats.attackWeight)
          {
            this.holding = true;
            // A press burst is 3 strikes plus comboWeight/32 at most, rounded down, for example 3
            // to 4 for comboWeight 50.
            this.comboCount = (3 + (BoxingCanvas.random.nextInt(this.stats.comboWeight) >> 5));
          }
          else if (canBlock())
            startAttack((byte)8, getMoveRange(), true);
          else
            startAttack((byte)6, getMoveRange(), true);
          this.aiPhase = 1;
          return;
        }
        if (isMovingState())
          beginAdvance();
        return;
      case 1:
        if (isMovingState())
          this.aiPhase = 0;
        return;
      default:
        return;
      }
    default:
      break;
    }
  }

  /**
   * Places the fighter, turns it to -45 degrees (-2949120) and enters state 48, during which
   * update keeps its guard at the cap.
   */
  public final void placeAt(int x, int z)
  {
    setPosition(x, z);
    setHeading(-2949120);
    changeState(48);
  }

  /**
   * Joins the stats label and text with a single space.
   */
  public final String getLabel()
  {
    return new String(new StringBuffer().append(this.stats.getLabel()).append(" ").append(this.stats.getText()).toString());
  }

  public final String getSpeciesName()
  {
    return this.stats.getText();
  }

  /**
   * Composites the body texture: skin base image, then gloves, shorts and boots blitted at fixed offsets,
   * each with its own palette. The result is flipped vertically before upload.
   */
  private static void applyModelTextures(int skinPalette, int glovesPalette, int shortsPalette, int bootsPalette, Group group, ResourceLoader2 resources)
  {
    // Each overlay's palette is loaded before it is blitted, so the base holds final colours and
    // no palette lookup remains.
    InputStream stream = resources.openStream(1081);
    PaletteImage baseImage = new PaletteImage(stream);

    baseImage.loadPalette(resources.openStream(skinPalette));

    stream = resources.openStream(1036);
    PaletteImage glovesImage = new PaletteImage(stream);

    glovesImage.loadPalette(resources.openStream(glovesPalette));
    baseImage.blitFrom(glovesImage, 69, 100, glovesImage.pixelCount, glovesImage.pixelHeight);

    stream = resources.openStream(1068);
    PaletteImage shortsImage = new PaletteImage(stream);

    shortsImage.loadPalette(resources.openStream(shortsPalette));
    baseImage.blitFrom(shortsImage, 46, 46, shortsImage.pixelCount, shortsImage.pixelHeight);

    stream = resources.openStream(1003);
    PaletteImage bootsImage = new PaletteImage(stream);

    bootsImage.loadPalette(resources.openStream(bootsPalette));
    baseImage.blitFrom(bootsImage, 30, 90, bootsImage.pixelCount, bootsImage.pixelHeight);

    // Writes into the mesh-0 texture, which the constructor made unique per fighter.
    Texture2D texture = ((Mesh)group.getChild(0)).getAppearance(0).getTexture(0);

    // The flip must come before createImage so the uploaded image has the right orientation.
    baseImage.flipVertical();
    texture.setImage(baseImage.createImage());
    BoxingCanvas.collectGarbage(false);
  }

  /**
   * Renders this fighter's world through the given camera. Exceptions are swallowed.
   */
  public final void render(Graphics3D graphics, Camera camera) {
    try {
      // An M3G node has only one parent, so the camera joins this world just for the render and is
      // removed afterwards, letting the other fighter's world reuse it.
      this.world.addChild(camera);
      this.world.setActiveCamera(camera);
      graphics.render(this.world);
      this.world.removeChild(camera);
    } catch (Exception e) {
    }
  }
}
