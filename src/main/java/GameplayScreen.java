/*
 * Runs a boxing bout as a state machine. tick, paint and handleKeys each branch on frameCount, and
 * setState is the one place that changes it, resets lastTickTime and does each state's entry work.
 * onStart builds both boxers, loads sprites and sounds, and puts the boxers and a camera into the
 * arena world, raising elapsedTime as a load percentage; only then does it set ready, and tick and
 * paint do nothing until ready is true. Points and punch statistics build up across rounds in
 * pointsA, pointsB and boutStats, and recordResult writes them into the career record once the
 * bout ends. Leaving is a fade: tick sees it complete and enters state 6, which changes screen
 * using the mode and argument chosen on the result screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * The fight. Boxer A of the matchup (red corner) is the player and answers the keys as the
 * tutorial's drill reads them; boxer B is driven by ActorController's AI. The bout runs
 * matchup.count rounds on a clock and ends by knockout or on points.
 *
 * States (frameCount): 0 introduction, 1 round call, 2 fight, 3 referee's count, 4 round end,
 * 5 result, 6 leave.
 */
public final class GameplayScreen extends GameLoop {
    // One minute of fighting per round.
    private static final int ROUND_TIME = 60000;
    // The referee's sounds for one to ten (loadMusic), then "out".
    private static final int[] COUNT_SOUNDS = { 1060, 1066, 1065, 1058, 1057, 1063, 1062, 1056, 1059, 1064 };
    /**
     * The player's and the AI's controllers; onStart links each as the other's opponent, and
     * stepCount relies on that link to find the standing boxer.
     */
    private ActorController boxerA = null;
    private ActorController boxerB = null;
    private World world = null;
    private Camera camera = null;
    /**
     * Rig that moves the camera; positionCamera aims it at both boxers on every tick.
     */
    private CameraRig rig = null;
    /**
     * Copied from canvas.transitionReady; decides whether recordResult writes anything and which
     * screen the result leads to.
     */
    private boolean career;
    /**
     * Zero until the first round call, then the current round counted from one; paintHud hides the
     * bars, clock and round while it is zero.
     */
    private int round;
    private int rounds;
    /**
     * Milliseconds left in the round; reset to ROUND_TIME at each round call and lowered only in
     * state 2, so it stops while the referee counts.
     */
    private long clock;
    /**
     * The boxer on the canvas during state 3, null at other times.
     */
    private ActorController down = null;
    /**
     * Seconds counted so far (0 to 10), driven by countTime, the milliseconds since the knockdown.
     */
    private int count;
    private long countTime;
    private int pointsA;
    private int pointsB;
    /**
     * Null means a draw or no result yet; knockout is set only when the count reaches ten.
     */
    private ActorController winner = null;
    private boolean knockout;
    /**
     * roundStats is scratch space overwritten by copyMoveStats; boutStats holds the running sums.
     * Both are 6 by 3, matching the loops in addRoundStats.
     */
    private final int[][] roundStats = new int[6][3];
    private final int[][] boutStats = new int[6][3];
    /**
     * True from a jab press until its release, a wind-up release or any state change; holdTime is
     * how long the press has lasted, in milliseconds.
     */
    private boolean keyHeld;
    private long holdTime;
    /**
     * Stay -1 until the result screen is confirmed; setState(6) hands them to changeScreen.
     */
    private int pendingMode = -1;
    private int pendingArg = -1;

    /**
     * frameCount holds the state number here, not a frame count; the bout opens on the
     * introduction.
     */
    public GameplayScreen() {
        super.frameCount = 0;
    }

    public final void onStart() {
        // elapsedTime climbs from 1 to 100 as a loading percentage. If either isStopped check
        // below returns early, running is set but ready stays false, so tick and paint keep doing
        // nothing.
        super.elapsedTime = 1;
        BoxingCanvas canvas = BoxingCanvas.getInstance();
        BoxerPair pair = canvas.matchup;
        career = canvas.transitionReady;
        rounds = pair.count;

        // Each boxer's shared state is reset before its controller is built from the matchup.
        BoxingCanvas.getBoxerA().resetState();
        boxerA = pair.prepareBoard(this);
        boxerA.setAsPlayer();
        super.elapsedTime = 10;
        BoxingCanvas.getBoxerB().resetState();
        boxerB = pair.prepareSecondBoard(this);
        boxerB.setAsComputer();
        boxerA.opponent = boxerB;
        boxerB.opponent = boxerA;
        super.elapsedTime = 20;
        if (canvas.isStopped()) {
            running = true;
            return;
        }

        // Loads the sprite frames 0, 3, 6, 19 to 22 and 31 that paintHud and the introduction,
        // fight and count overlays draw.
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 0);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 3);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 6);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 19);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 20);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 21);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 22);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 31);
        super.elapsedTime = 40;
        canvas.loadSounds();
        canvas.loadMusic();
        super.elapsedTime = 60;
        if (canvas.isStopped()) {
            running = true;
            return;
        }

        // The camera goes into the arena world as its active camera; onDestroy removes it again.
        world = BoxingCanvas.getArena();
        camera = new Camera();
        rig = new CameraRig();
        rig.camera = camera;
        world.addChild(camera);
        world.setActiveCamera(camera);
        BoxingCanvas.createBackground(world, true, true);
        // The boxers' nodes are switched on for rendering and added to the arena; onDestroy gives
        // them back through attachToWorld.
        Node nodeA = boxerA.detach();
        Node nodeB = boxerB.detach();
        nodeA.setRenderingEnable(true);
        world.addChild(nodeA);
        nodeB.setRenderingEnable(true);
        world.addChild(nodeB);
        super.elapsedTime = 90;

        // Entering state 0 before ready is set means the first tick already sees the introduction
        // with a zeroed timer.
        setState(0);
        ready = true;
        super.elapsedTime = 100;
        BoxingCanvas.collectGarbage(false);
    }

    public final void onStop() {
    }

    /**
     * Clears ready first, so tick and paint stop at once. The null checks cover an onStart that
     * returned before the world or camera existed.
     */
    public final void onDestroy() {
        ready = false;
        if (boxerA != null)
            boxerA.attachToWorld();
        if (boxerB != null)
            boxerB.attachToWorld();
        if (world != null && camera != null)
            world.removeChild(camera);
        world = null;
        camera = null;
        rig = null;
        boxerA = boxerB = down = winner = null;
        // quitRequested makes handleKeys ignore any later input.
        super.quitRequested = true;
        BoxingCanvas.collectGarbage(false);
    }

    /**
     * ActorController calls this when a boxer is knocked back by a blow.
     */
    public final void onPause() {
        BoxingCanvas.getInstance().vibrate2();
    }

    /**
     * lastTickTime counts the time spent in the current state, because setState zeroes it. A
     * finished fade in any state jumps to state 6. Any exception is caught, so that tick is
     * skipped and the next tick runs as normal.
     */
    public final void tick(long dt) {
        if (!ready)
            return;

        try {
            lastTickTime += dt;
            BoxingCanvas canvas = BoxingCanvas.getInstance();
            if (canvas.isFadeActiveAndComplete()) {
                canvas.resetFade();
                setState(6);
                return;
            }

            switch (super.frameCount) {
                case 0:
                    // The introduction ends after 2.5 seconds, or sooner on a key through
                    // handleKeys.
                    if (lastTickTime > 2500L)
                        setState(1);
                    break;
                case 1:
                    boxerA.update(dt);
                    boxerB.update(dt);
                    // The round call lets the boxers animate but reads no keys, because handleKeys
                    // has no case for state 1, and it turns to the fight after 1.5 seconds.
                    if (lastTickTime > 1500L)
                        setState(2);
                    break;
                case 2:
                    clock -= dt;
                    // Holding the jab key winds up a power punch, as in the tutorial's drill.
                    if (keyHeld) {
                        holdTime += dt;
                        // With 50 ms ticks, holdTime is 600 after the twelfth tick, which is not
                        // past the limit, and 650 after the thirteenth, which starts the wind-up:
                        // state 40 from states 1 and 3, state 42 from states 0 and 2. This needs
                        // energy and no lunge already under way.
                        if (holdTime > 600L && !boxerA.isLungeState() && boxerA.energy > 0) {
                            if (boxerA.state == 1 || boxerA.state == 3) {
                                boxerA.changeState(40);
                            } else if (boxerA.state == 0 || boxerA.state == 2) {
                                boxerA.changeState(42);
                            }
                        }
                        // A backstep during the hold fires the wound-up punch without waiting for
                        // release: 7 from state 43, 9 otherwise. The last argument here is false,
                        // where a key release in readControls passes true.
                        if (boxerA.isBackstepActive()) {
                            keyHeld = false;
                            if (boxerA.state == 43) {
                                boxerA.startAttack((byte) 7, boxerA.getMoveRange(), false);
                            } else {
                                boxerA.startAttack((byte) 9, boxerA.getMoveRange(), false);
                            }
                        }
                    }
                    // A knockdown is looked for after each boxer's step, before the AI can
                    // move the fallen boxer on.
                    boxerA.update(dt);
                    if (!knockedDown()) {
                        boxerB.updateIdleCommand(dt);
                        boxerB.update(dt);
                        // The bell is checked only after both boxers have moved and neither is
                        // down, so a knockdown at the bell goes to the count first; clock may be
                        // below zero.
                        if (!knockedDown() && clock <= 0L)
                            setState(4);
                    }
                    break;
                case 3:
                    stepCount(dt);
                    break;
                case 4:
                    boxerA.update(dt);
                    boxerB.update(dt);
                    if (lastTickTime > 3000L) {
                        // For example, with rounds 3, the end of round 3 leaves round at 3, which
                        // is not below 3, so the bout goes to the result.
                        if (round < rounds) {
                            setState(1);
                        } else {
                            // After the last round the points decide; equal totals are a draw.
                            if (pointsA > pointsB)
                                winner = boxerA;
                            else if (pointsB > pointsA)
                                winner = boxerB;
                            setState(5);
                        }
                    }
                    break;
                case 5:
                    boxerA.update(dt);
                    boxerB.update(dt);
                    break;
            }

            // The camera follows both boxers after every tick, in every state.
            BoxingCanvas.positionCamera(false, boxerA, boxerB, rig);
            rig.update(dt);
        } catch (Exception e) {
        }
    }

    /**
     * State 24 marks a knockdown. A is checked first, so if both are down at once only A is
     * counted. A true return tells tick to skip the rest of the fight step.
     */
    private boolean knockedDown() {
        if (boxerA.state == 24)
            down = boxerA;
        else if (boxerB.state == 24)
            down = boxerB;
        else
            return false;
        setState(3);
        return true;
    }

    /**
     * The referee counts a second at a time while the knocked-down boxer is on the canvas. He
     * beats the count when ActorController lets him rise; at ten he is out.
     */
    private void stepCount(long dt) {
        // The standing boxer keeps moving during the count.
        ActorController standing = down.opponent;
        standing.update(dt);
        down.update(dt);
        countTime += dt;
        // Once the fall sequence ends, the boxer moves to state 26; updateGetUp is given the total
        // time since the knockdown.
        if (down.state == 24 && !down.isSequenceBusy())
            down.changeState(26);
        down.updateGetUp(countTime);

        // One count per whole second: with countTime at 2000 and count at 1, count becomes 2 and
        // COUNT_SOUNDS[1] plays. There is at most one step per tick, so a long dt is caught up
        // over later ticks.
        if (countTime >= (count + 1) * 1000L && count < 10) {
            count++;
            BoxingCanvas.sound_player_.play(COUNT_SOUNDS[count - 1]);
        }

        // Rising to state 0 or 1 resumes the fight with the clock where it stopped. setState(2)
        // zeroes lastTickTime, so the fight call overlay shows again for one second.
        if (down.state == 0 || down.state == 1) {
            down = null;
            setState(2);
        } else if (count >= 10 && down.state != 25) {
            BoxingCanvas.sound_player_.play(1061);
            knockout = true;
            winner = standing;
            setState(5);
        }
    }

    /**
     * The 3D view fills the space between the HUD strip (the height of frame 0) and the soft-key
     * strip (frame 44), and the perspective uses that area's ratio. For example, 240x320 with a 40
     * px HUD and a 20 px strip gives a 240x260 viewport and a ratio of about 0.92.
     */
    public final void paint(Graphics g) {
        if (!ready)
            return;

        try {
            BoxingCanvas canvas = BoxingCanvas.getInstance();
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            int centerX = width >> 1;
            int centerY = height >> 1;
            int hudHeight = BoxingCanvas.sprites.frameHeight(0, 0);
            int softkeyHeight = BoxingCanvas.sprites.frameHeight(44, 0);

            // Frame 1 is drawn first, so the 3D render lands on top of it.
            BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
            Graphics3D g3d = Graphics3D.getInstance();
            g3d.bindTarget(g, true, 0);
            g3d.setViewport(0, hudHeight, width, height - hudHeight - softkeyHeight);
            camera.setPerspective(45.0F, (float) width / (float) (height - hudHeight - softkeyHeight), 4.0F,
                    85.0F);
            g3d.render(world);
            g3d.releaseTarget();

            paintHud(g);

            switch (super.frameCount) {
                case 0:
                    BoxingCanvas.sprites.drawFrame(g, 31, 0, centerX, centerY - 40);
                    canvas.drawText(g, 126, canvas.fontBody, centerX, centerY + 4, 17);
                    canvas.fontSmall.drawString(g, boxerA.getLabel(), centerX, centerY + 18, 17);
                    canvas.drawText(g, 127, canvas.fontBody, centerX, centerY + 34, 17);
                    canvas.fontSmall.drawString(g, boxerB.getLabel(), centerX, centerY + 48, 17);
                    break;
                case 1:
                    canvas.fontBody.drawString(g, canvas.getText(26) + " " + round, centerX, centerY, 3);
                    break;
                case 2:
                    // The fight call appears only in the first second of state 2.
                    if (lastTickTime < 1000L) {
                        BoxingCanvas.sprites.drawFrame(g, 3, 0, centerX, centerY);
                        canvas.drawText(g, 143, canvas.fontBody, centerX, centerY, 3);
                    }
                    break;
                case 3:
                    canvas.drawText(g, 41, canvas.fontBody, centerX, centerY - 20, 3);
                    BoxingCanvas.sprites.drawFrame(g, 6, 0, centerX, centerY);
                    canvas.fontBody.drawString(g, canvas.getText(144) + " " + count, centerX, centerY, 3);
                    break;
                case 4:
                    canvas.fontBody.drawString(g, canvas.getText(26) + " " + round, centerX, centerY - 10, 3);
                    canvas.fontBody.drawString(g, canvas.getText(145) + " " + pointsA + " - " + pointsB,
                            centerX, centerY + 6, 3);
                    break;
                case 5:
                    paintResult(g);
                    break;
            }

            if (canvas.moreGames.active)
                canvas.drawText(g, 10, canvas.fontBody, centerX, hudHeight + 16, 17);
            canvas.paintSoftkeys(g);
        } catch (Exception e) {
        }
    }

    /**
     * Names, energy and guard of both boxers, the clock and the round. The guard bar is drawn
     * above the low-guard threshold: its length is the base guard, the lighter part what the
     * guard can still regain up to its cap.
     */
    private void paintHud(Graphics g) {
        BoxingCanvas canvas = BoxingCanvas.getInstance();
        int width = canvas.getWidth();
        int hudHeight = BoxingCanvas.sprites.frameHeight(0, 0);
        BoxingCanvas.sprites.drawFrame(g, 0, 0, 0, 0);
        BoxingCanvas.sprites.drawFrame(g, 19, 0, 0, 0);
        BoxingCanvas.sprites.drawFrame(g, 20, 0, width - 8, 0);
        BoxingCanvas.sprites.drawFrame(g, 21, 0, 0, hudHeight - 8);
        BoxingCanvas.sprites.drawFrame(g, 22, 0, width - 8, hudHeight - 8);

        canvas.fontSmall.drawString(g, boxerA.getSpeciesName(), 4, 2, 20);
        canvas.fontSmall.drawString(g, boxerB.getSpeciesName(), width - 4, 2, 24);
        if (round == 0)
            return;

        int barWidth = width / 3;
        paintBars(g, boxerA, 4, barWidth);
        paintBars(g, boxerB, width - 4 - barWidth, barWidth);
        canvas.fontSmall.drawString(g, BoxingCanvas.formatTime(clock), width >> 1, 14, 17);
        canvas.fontSmall.drawString(g, canvas.getText(26) + " " + round, width >> 1, hudHeight + 2, 17);
    }

    private void paintBars(Graphics g, ActorController boxer, int x, int barWidth) {
        // Energy is scaled in long arithmetic: for example, a bar of 80 px at 30 of 120 energy
        // gives 20 px. Guard and cap are scaled by the base surplus and clamped at zero when
        // negative, and the guard part is painted over the cap part.
        int energy = (int) ((long) barWidth * boxer.energy / boxer.getMaxEnergy());
        int base = boxer.getBaseGuardSurplus();
        int cap = barWidth * Math.max(boxer.getGuardCapSurplus(), 0) / base;
        int guard = barWidth * Math.max(boxer.getGuardSurplus(), 0) / base;
        g.setColor(0);
        g.fillRect(x, 14, barWidth, 5);
        g.fillRect(x, 21, barWidth, 5);
        g.setColor(16763674);
        g.fillRect(x, 14, energy, 5);
        g.setColor(10690316);
        g.fillRect(x, 21, cap, 5);
        g.setColor(16716800);
        g.fillRect(x, 21, guard, 5);
    }

    /**
     * The method line picks one of three texts: knockout, draw or points decision. The winner
     * lines appear only when there is a winner, and the score line only when there was no
     * knockout.
     */
    private void paintResult(Graphics g) {
        BoxingCanvas canvas = BoxingCanvas.getInstance();
        int centerX = canvas.getWidth() >> 1;
        int top = (canvas.getHeight() >> 1) - 50;
        canvas.drawFrame(g, (char) 0, centerX - 80, top, 160, 100, 120);
        int method = knockout ? 40 : (winner == null ? 73 : 89);
        canvas.drawText(g, method, canvas.fontBody, centerX, top + 22, 17);
        if (winner != null) {
            canvas.fontBody.drawString(g, canvas.getText(42) + ": " + winner.getLabel(), centerX, top + 38, 17);
            canvas.drawText(g, winner == boxerA ? 121 : 122, canvas.fontBody, centerX, top + 54, 17);
        }
        if (!knockout)
            canvas.fontBody.drawString(g, canvas.getText(145) + " " + pointsA + " - " + pointsB, centerX, top + 70,
                    17);
    }

    /**
     * Action 64 goes to the more-games handling before any state is looked at. All input is
     * ignored while the screen is loading, quitting or fading, so a second confirm cannot start
     * another fade.
     */
    public final void handleKeys(int keys, int action) {
        BoxingCanvas canvas = BoxingCanvas.getInstance();
        if (!ready || super.quitRequested || canvas.fade_active)
            return;

        if (action == 64) {
            canvas.clearAction();
            canvas.updateMoreGames();
            return;
        }

        switch (super.frameCount) {
            case 0:
                if ((keys & 0x1020) != 0 || action == 2)
                    setState(1);
                break;
            case 2:
                readControls(keys);
                break;
            case 5:
                // Confirming the result stores the next screen, mode 6 with argument 7 for a
                // career bout and otherwise mode 0 with argument 10, consumes the keys and starts
                // the fade that tick turns into state 6.
                if ((keys & 0x1020) != 0 || action == 2) {
                    if (career) {
                        pendingMode = 6;
                        pendingArg = 7;
                    } else {
                        pendingMode = 0;
                        pendingArg = 10;
                    }
                    canvas.clearKeys(0x1020);
                    canvas.clearAction();
                    canvas.setPointer(-1, 64);
                    canvas.startFade(0, 8, 66);
                }
                break;
        }
    }

    /**
     * The player's keys, read as the tutorial's drill reads them: 5 jab (held, a power punch),
     * 1/3 uppercut and hook, 7/9 to the body, 2/8 high and low guard (a parry when already in
     * it), 4/6 step back and forward, 0 clinch, * taunt, # feint.
     */
    private void readControls(int keys) {
        // No input is read while an attack is running or in states 53, 59 or 60.
        ActorController a = boxerA;
        if (a.isAttackState() || a.state == 53 || a.state == 59 || a.state == 60)
            return;

        BoxingCanvas canvas = BoxingCanvas.getInstance();
        // On release of a wound-up jab, the punch depends on the wind-up: a backstep gives 7 from
        // state 43 and 9 otherwise; a plain lunge gives 6 from state 42 and 8 otherwise.
        if (keyHeld) {
            if ((keys & 0x1020) == 0) {
                keyHeld = false;
                if (a.isLungeState()) {
                    if (a.isBackstepState()) {
                        if (a.state == 43) {
                            a.startAttack((byte) 7, a.getMoveRange(), true);
                        } else {
                            a.startAttack((byte) 9, a.getMoveRange(), true);
                        }
                    } else if (a.state == 42) {
                        a.startAttack((byte) 6, a.getMoveRange(), true);
                    } else {
                        a.startAttack((byte) 8, a.getMoveRange(), true);
                    }
                }
            }
        } else if (a.state == 1 || a.state == 3 || a.state == 0 || a.state == 2) {
            if ((keys & 0x1020) != 0) {
                if (a.state == 1 || a.state == 3) {
                    a.startAttack((byte) 1, a.getMoveRange(), true);
                } else {
                    a.startAttack((byte) 0, a.getMoveRange(), true);
                }
                keyHeld = true;
                holdTime = 0L;
            }
            if ((keys & 2) != 0) {
                a.startAttack((byte) 7, a.getMoveRange(), true);
                canvas.clearKeys(2);
            }
            if ((keys & 128) != 0) {
                a.startAttack((byte) 9, a.getMoveRange(), true);
                canvas.clearKeys(128);
            }
            if ((keys & 8) != 0) {
                a.startAttack((byte) 6, a.getMoveRange(), true);
                canvas.clearKeys(8);
            }
            if ((keys & 0x200) != 0) {
                a.startAttack((byte) 8, a.getMoveRange(), true);
                canvas.clearKeys(512);
            }
            if ((keys & 0x800) != 0) {
                a.changeState(62);
                canvas.clearKeys(2048);
            }
            if ((keys & 0x400) != 0) {
                if (boxerB.canCounterStrike()) {
                    a.startAttack((byte) 13, a.getMoveRange(), true);
                } else {
                    a.startAttack((byte) 12, a.getMoveRange(), true);
                }
                canvas.clearKeys(1024);
            }
            if ((keys & 1) != 0) {
                a.startClinch();
                canvas.clearKeys(1);
            }
            if ((keys & 0x8010) != 0)
                a.beginBackOff();
            if ((keys & 0x10040) != 0)
                a.beginAdvance();
        }

        // The guard keys are read even during a hold. The high guard turns into state 59 only from
        // states 0 and 2, and the low guard only from states 1 and 3; otherwise they just change
        // stance.
        if ((keys & 0x2004) != 0) {
            if (a.canCounterStrike()) {
                if (a.state == 0 || a.state == 2)
                    a.changeState(59);
            } else {
                a.setStanceForward();
            }
            canvas.clearKeys(8196);
        } else if ((keys & 0x4100) > 0) {
            if (a.canBlock()) {
                if (a.state == 1 || a.state == 3)
                    a.changeState(59);
            } else {
                a.setStanceBack();
            }
            canvas.clearKeys(16640);
        }

        // The advance and back-off flags drop as soon as their keys are up, so beginAdvance and
        // beginBackOff last only while the key is held.
        if ((keys & 0x10040) == 0)
            a.attacking = false;
        if ((keys & 0x8010) == 0)
            a.backingOff = false;
    }

    /**
     * Every change clears the jab hold, then does the entry work for the new state. State 6
     * returns before frameCount is stored, because changeScreen takes over.
     */
    public final void setState(int nextState) {
        BoxingCanvas canvas = BoxingCanvas.getInstance();
        keyHeld = false;
        holdTime = 0L;
        switch (nextState) {
            case 0:
                canvas.setPointer(2, 64);
                break;
            case 1:
                // Stats are scaled once the loading screen no longer fills the boxers in.
                if (round == 0) {
                    boxerA.scaleStats();
                    boxerB.scaleStats();
                }
                round++;
                clock = ROUND_TIME;
                boxerA.resetForRound();
                boxerB.resetForRound();
                // The boxers start at mirrored positions with mirrored headings, facing each
                // other, and the camera is snapped to them.
                boxerA.setHeading(0x5a0000);
                boxerA.setPosition(-327680, 0);
                boxerB.setHeading(-0x5a0000);
                boxerB.setPosition(327680, 0);
                boxerA.resetComboIndexAndState();
                boxerB.resetComboIndexAndState();
                BoxingCanvas.positionCamera(true, boxerA, boxerB, rig);
                BoxingCanvas.sound_player_.play(1001);
                canvas.setPointer(-1, 64);
                break;
            case 3:
                // A white flash, as of the press cameras at ringside.
                canvas.startFadeBack(16777215, 8, 65);
                // The count restarts at zero for each knockdown.
                count = 0;
                countTime = 0L;
                break;
            case 4:
                BoxingCanvas.sound_player_.play(1001);
                // The round is scored at the bell, then the boxers are sent to mirrored corners.
                scoreRound();
                boxerA.placeAt(-524288, -524288);
                boxerB.placeAt(524288, 524288);
                break;
            case 5:
                // A knockout ends the bout without a round-end state, so the last round's
                // statistics are added here; a points result already added them in state 4.
                if (knockout)
                    addRoundStats();
                if (winner != null)
                    winner.startIdleTaunt();
                recordResult();
                canvas.setPointer(2, 64);
                break;
            case 6:
                canvas.changeScreen(pendingMode, pendingArg);
                return;
        }

        super.frameCount = nextState;
        lastTickTime = 0L;
        canvas.clearHeld();
        canvas.clearAction();
        BoxingCanvas.collectGarbage(false);
    }

    /**
     * Scores the round ten to nine for the boxer who did more damage, ten all when equal, less one
     * point for each knockdown taken.
     */
    private void scoreRound() {
        // Damage dealt by A is read from B's statistics and the other way round. For example,
        // dealtA 40, dealtB 25, A never down, B down once: A gains 10 and B gains 9 - 1 = 8.
        int dealtA = boxerB.getMoveStat(-1, 6);
        int dealtB = boxerA.getMoveStat(-1, 6);
        pointsA += (dealtA >= dealtB ? 10 : 9) - boxerA.strikeCount;
        pointsB += (dealtB >= dealtA ? 10 : 9) - boxerB.strikeCount;
        addRoundStats();
    }

    /**
     * The player's punches of the round join the bout's statistics; resetForRound clears them.
     */
    private void addRoundStats() {
        // copyMoveStats overwrites roundStats, which is then added into the bout totals.
        boxerA.copyMoveStats(roundStats);
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 3; j++)
                boutStats[i][j] += roundStats[i][j];
    }

    /**
     * A career bout goes into the player's record: a win or a loss, a knockout given or taken,
     * the punch statistics, and for a win the purse, the opponent's rank if better and his mark
     * as beaten. Beating the top of the table (an active pair) moves the career on to the next
     * table: ranked, then ladder, then free fights. A match played leaves the hub on training,
     * which only a win allows.
     */
    private void recordResult() {
        if (!career)
            return;

        PlayerData options = BoxingCanvas.getInstance().options;
        BoxerPair pair = BoxingCanvas.getInstance().matchup;
        // A lower rank number is better, so the opponent's rank replaces the player's only when it
        // is smaller. Beating an active pair sets the first career flag still false, resets the
        // rank to 999 and clears the unlocks.
        if (winner == boxerA) {
            options.wins++;
            if (knockout)
                options.koWins++;
            options.addPurse(pair.level);
            options.unlock(options.opponentIndex);
            if (pair.rank < options.rank)
                options.rank = pair.rank;
            if (pair.active) {
                if (!options.rankedMode)
                    options.rankedMode = true;
                else if (!options.ladderMode)
                    options.ladderMode = true;
                else
                    options.freeMode = true;
                options.rank = 999;
                options.clearUnlocks();
            }
        } else if (winner == boxerB) {
            options.losses++;
            if (knockout)
                options.koLosses++;
        }
        // Skills grow from the bout statistics whatever the result. save comes last, so every
        // change above is written together.
        options.addSkills(boutStats);
        options.boutPlayed = true;
        options.canTrain = winner == boxerA;
        options.save();
    }
}
