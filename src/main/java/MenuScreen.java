import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

/**
 * Screen with a 3D arena, two boxers, an animated hit sprite
 * and a step-by-step move challenge.
 */
public final class MenuScreen extends GameLoop {
    private ActorController primaryBoard, secondaryBoard;
    private World world;
    private Camera camera;
    private Background background;
    private Image2D[] frames;
    private Sprite3D cursorSprite;
    private CameraRig shaker;
    private int frameTimer;
    private int shakeTimer;
    private int frameCount2;
    private boolean keyHeld;
    private long holdTime;
    private int pendingState2;
    private int exitScreen, exitState;

    // Challenge stages; keyMap holds the text id shown for each of the 20 steps
    private int[] keyMap;
    private boolean stageActive;
    private int stageState = -1;
    private int stageIndex, stageCount;
    private int chainCount;
    private boolean chainActive;
    private int spinCount;
    private boolean spinActive;
    private int slideCount;
    private boolean slideActive;
    private int dropCount;
    private boolean dropActive;
    private int pressCount;
    private boolean pressActive;
    private long stageTimer;

    public MenuScreen(SpriteAtlas atlas) {
        frames = new Image2D[4];
        camera = new Camera();
        shaker = new CameraRig();
        shaker.camera = this.camera;

        keyMap = new int[20];
        keyMap[0] = 0x4e;
        keyMap[1] = 0x4f;
        keyMap[2] = 80;
        keyMap[3] = 81;
        keyMap[5] = 82;
        keyMap[4] = 0x53;
        keyMap[6] = 0x54;
        keyMap[7] = 0x55;
        keyMap[8] = 0x56;
        keyMap[9] = 0x57;
        keyMap[10] = 0x58;
        keyMap[11] = 0x5a;
        keyMap[12] = 0x5b;
        keyMap[13] = 0x5c;
        keyMap[14] = 0x5d;
        keyMap[15] = 0x5e;
        keyMap[16] = 0x5f;
        keyMap[17] = 0x60;
        keyMap[19] = 0x61;
        keyMap[18] = 0x62;
    }

    public final void onStart() {
        elapsedTime = 1;
        primaryBoard = BoxingCanvas.getBoxerA();
        elapsedTime = 5;
        primaryBoard.tracker = this;

        LabeledText boxerA = BoxingCanvas.settingsStore.getPlayer();
        PlayerData cfg = BoxingCanvas.getInstance().options;
        cfg.syncPlayer(boxerA);

        primaryBoard.resetState();
        primaryBoard.enterSlot(10, boxerA);
        primaryBoard.setAsPlayer();
        primaryBoard.scaleStats();

        elapsedTime = 10;
        secondaryBoard = BoxingCanvas.getBoxerB();
        secondaryBoard.tracker = this;

        LabeledText boxerB = BoxingCanvas.settingsStore.get(BoxingCanvas.settingsStore.count() - 1);
        elapsedTime = 12;
        secondaryBoard.resetState();
        secondaryBoard.enterSlot(BoxingCanvas.configStore.indexOf("Career Guy"), boxerB);
        secondaryBoard.setAsComputer();
        secondaryBoard.scaleStats();

        elapsedTime = 15;
        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
            return;
        }

        world = BoxingCanvas.getArena();
        elapsedTime = 20;
        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
            return;
        }

        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 24);
        elapsedTime = 30;
        BoxingCanvas.getInstance().loadSounds();
        BoxingCanvas.getInstance().loadMusic();

        frames[0] = (Image2D) BoxingCanvas.rsrc_reader_.loadModels(1052)[0];
        frames[1] = (Image2D) BoxingCanvas.rsrc_reader_.loadModels(1053)[0];
        elapsedTime = 40;
        frames[2] = (Image2D) BoxingCanvas.rsrc_reader_.loadModels(1054)[0];
        frames[3] = (Image2D) BoxingCanvas.rsrc_reader_.loadModels(1055)[0];

        elapsedTime = 50;
        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
            return;
        }

        primaryBoard.opponent = secondaryBoard;
        primaryBoard.trackingEnabled = false;
        elapsedTime = 55;
        secondaryBoard.opponent = primaryBoard;
        secondaryBoard.trackingEnabled = false;

        elapsedTime = 60;
        Node nodeA = primaryBoard.detach();
        elapsedTime = 65;
        Node nodeB = secondaryBoard.detach();
        elapsedTime = 70;

        camera.setTranslation(0.0F, 10.0F, 20.0F);
        world.addChild(camera);
        world.setActiveCamera(camera);
        BoxingCanvas.createBackground(world, true, true);

        elapsedTime = 75;
        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
            return;
        }

        primaryBoard.setHeading(0x5a0000);
        primaryBoard.setPosition(-327680, 0);
        elapsedTime = 77;
        nodeA.setRenderingEnable(true);
        world.addChild(nodeA);

        elapsedTime = 80;
        secondaryBoard.setHeading(-0x5a0000);
        secondaryBoard.setPosition(327680, 0);
        nodeB.setRenderingEnable(true);
        world.addChild(nodeB);

        elapsedTime = 85;
        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
            return;
        }

        cursorSprite = BoxingCanvas.createSprite(world, frames[0], false, true, 65);
        running = true;
        elapsedTime = 90;
        setState(0);
        ready = true;
        elapsedTime = 100;
        BoxingCanvas.collectGarbage(false);
    }

    public final void onStop() {}

    public final void onDestroy() {
        if (primaryBoard != null) primaryBoard.attachToWorld();
        if (secondaryBoard != null) secondaryBoard.attachToWorld();
        world = null;
        primaryBoard = secondaryBoard = null;
        camera = null;
        background = null;
        frames[0] = frames[1] = frames[2] = frames[3] = null;
        cursorSprite = null;
        BoxingCanvas.collectGarbage(false);
    }

    public final void onPause() {
        shakeTimer = 500;
        BoxingCanvas.getInstance().vibrate2();
    }

    public final void onPointer(int px, int py, int delta) {
        // Place the sprite at the given fixed-point position with a small random jitter
        int jx = BoxingCanvas.random.nextInt(32768) - 16384;
        int jy = BoxingCanvas.random.nextInt(32768) - 16384;
        if (cursorSprite != null) {
            cursorSprite.setTranslation((px + jx) / 65536.0F, (py + jy) / 65536.0F, delta / 65536.0F);
            cursorSprite.setScale(3.0F, 3.0F, 1.0F);
            cursorSprite.setRenderingEnable(true);
        }
        if (frameTimer <= 0) {
            if (cursorSprite != null) cursorSprite.setImage(frames[0]);
            frameTimer = 160;
        }
    }

    public final void tick(long dt) {
        try {
            lastTickTime += dt;

            // Camera shake
            if (shakeTimer > 0) {
                int shakeYaw = BoxingCanvas.random.nextInt(65536) - 32768;
                if (shakeTimer <= 0) shakeYaw = 0;
                shaker.setOffset(0, 0, 0, 0, shakeYaw, 0);
                shakeTimer = (int) (shakeTimer - dt);
            } else {
                shaker.clearOffset();
                shakeTimer = 0;
            }

            // Cursor animation frames
            if (frameTimer >= 0) {
                if (dt > 40L) frameTimer -= 40;
                else frameTimer = (int) (frameTimer - dt);
                if (frameTimer < 0) {
                    frameTimer = -1;
                    if (cursorSprite != null) cursorSprite.setRenderingEnable(false);
                } else if (frameTimer < 40) {
                    if (cursorSprite != null) cursorSprite.setImage(frames[3]);
                } else if (frameTimer < 80) {
                    if (cursorSprite != null) cursorSprite.setImage(frames[2]);
                } else if (frameTimer < 120) {
                    if (cursorSprite != null) cursorSprite.setImage(frames[1]);
                }
            }

            // Screen transition check
            if (BoxingCanvas.getInstance().isFadeComplete()) {
                BoxingCanvas.getInstance().resetFade();
                setState(pendingState2);
            }

            int st = frameCount;
            switch (st) {
                case 4: { // FIGHT
                    // Power attack held check
                    if (keyHeld) {
                        holdTime += dt;
                        if (holdTime > 600L && !primaryBoard.isLungeState() && primaryBoard.energy > 0) {
                            if (primaryBoard.state == 1 || primaryBoard.state == 3) {
                                primaryBoard.changeState(40);
                            } else if (primaryBoard.state == 0 || primaryBoard.state == 2) {
                                primaryBoard.changeState(42);
                            }
                        }
                        if (primaryBoard.isBackstepActive()) {
                            keyHeld = false;
                            if (primaryBoard.state == 43) {
                                primaryBoard.startAttack((byte) 7, primaryBoard.getMoveRange(), false);
                            } else {
                                primaryBoard.startAttack((byte) 9, primaryBoard.getMoveRange(), false);
                            }
                        }
                    }

                    if (primaryBoard != null) {
                        primaryBoard.regenEnergy();
                        primaryBoard.update(dt);
                    }

                    if (secondaryBoard != null) {
                        secondaryBoard.regenEnergy();
                        if (stageActive) {
                            secondaryBoard.handleCommand(stageIndex, dt);
                        } else {
                            secondaryBoard.updateIdleCommand(dt);
                        }
                        secondaryBoard.update(dt);
                    }

                    // Combo stage tracking
                    if (stageActive) {
                        if (stageIndex == 6) stageTimer += dt;

                        // Count each entry into the tracked states
                        if (chainActive) {
                            if (primaryBoard.state != 2 && primaryBoard.state != 3) chainActive = false;
                        } else if (primaryBoard.state == 2 || primaryBoard.state == 3) {
                            chainActive = true;
                            chainCount++;
                        }

                        if (spinActive) {
                            if (primaryBoard.state != 60) spinActive = false;
                        } else if (primaryBoard.state == 60) {
                            spinActive = true;
                            spinCount++;
                        }

                        if (slideActive) {
                            if (!primaryBoard.isAttackState()) slideActive = false;
                        } else if (primaryBoard.isAttackState()) {
                            slideActive = true;
                            slideCount++;
                        }

                        if (dropActive) {
                            if (primaryBoard.state != 29) dropActive = false;
                        } else if (primaryBoard.state == 29) {
                            dropActive = true;
                            dropCount++;
                        }

                        if (pressActive) {
                            if (primaryBoard.state != 62) pressActive = false;
                        } else if (primaryBoard.state == 62) {
                            pressActive = true;
                            pressCount++;
                        }

                        if (canAdvance()) {
                            nextStage();
                        }
                    } else if (stageTimer > 0L) {
                        // Stage just ended — show completion briefly
                        if (stageTimer > 800L) stageTimer = 800L;
                        stageTimer -= dt;
                    }

                    BoxingCanvas.positionCamera(false, primaryBoard, secondaryBoard, shaker);
                    shaker.update(dt);
                    break;
                }
            }
        } catch (Exception ex) {}
    }

    public final void paint(Graphics g) {
        try {
            int st = frameCount;
            if (st == 0) { // INTRO
                BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
                BoxingCanvas.getInstance().drawText(g, 11, BoxingCanvas.getInstance().fontSmall,
                        BoxingCanvas.getInstance().getWidth() >> 1, 55, Graphics.HCENTER | Graphics.BOTTOM);
                BoxingCanvas.getInstance().drawTextAt(g, 13, BoxingCanvas.getInstance().fontBody,
                        132, 10,
                        BoxingCanvas.getInstance().getWidth() >> 1, 105,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                // 3D rendering
                Graphics3D renderer = Graphics3D.getInstance();
                int clipTop2 = BoxingCanvas.sprites.frameHeight(23, 0);
                if (clipTop2 < 0) clipTop2 = 0;
                int clipBot2 = BoxingCanvas.sprites.frameHeight(44, 0);
                int viewY = clipTop2;
                int viewW = BoxingCanvas.getInstance().getWidth();
                int viewH = BoxingCanvas.getInstance().getHeight() - clipTop2 - clipBot2;

                renderer.bindTarget(g, true, 0);
                renderer.setViewport(0, viewY - 1, viewW, viewH + 1);

                if (background != null) {
                    background.setColor(0);
                    background.setColorClearEnable(false);
                }

                camera.setPerspective(45.0F, (float) viewW / (float) viewH, 4.0F, 85.0F);

                int[] eye = new int[2];
                primaryBoard.getPosition(eye);
                secondaryBoard.getPosition(eye);

                renderer.render(world);
                renderer.releaseTarget();

                paintHud(g);
            }

            BoxingCanvas.getInstance().paintSoftkeys(g);
            ++frameCount2;
        } catch (Exception ex) {}
    }

    public final void handleKeys(int keys, int keyAction) {
        if (BoxingCanvas.getInstance().fade_active) return;
        boolean deferUpdate = false;

        if (keyAction == 64) {
            deferUpdate = true;
            BoxingCanvas.getInstance().clearAction();
        } else if (frameCount == 0) {
            // INTRO: any button starts combo tracking challenge
            if ((keys & 0x1000) > 0 || (keys & 0x20) > 0 || keyAction == 2) {
                setState(4);
                stageState = 5;
                startStage(0, 19);
            } else if (keyAction == 8) {
                BoxingCanvas.getInstance().updateMoreGames();
            }
        } else if (frameCount == 4 && stageState == -1 && ((keys & 0x1000) > 0 || (keys & 0x20) > 0)) {
            // All steps done: 5 or fire fades out to EXIT
            pendingState2 = 20;
            BoxingCanvas.getInstance().startFade(0, 8, 66);
        } else if (frameCount == 4 && primaryBoard != null) {
            // FIGHT: combat input during combo challenge
            if (!primaryBoard.isAttackState() &&
                primaryBoard.state != 53 && primaryBoard.state != 59 && primaryBoard.state != 60) {

                if (keyHeld) {
                    // Holding strike key — check for release
                    if ((keys & 0x1020) == 0) {
                        keyHeld = false;
                        if (primaryBoard.isLungeState()) {
                            if (primaryBoard.isBackstepState()) {
                                if (primaryBoard.state == 43) {
                                    primaryBoard.startAttack((byte) 7, primaryBoard.getMoveRange(), true);
                                } else {
                                    primaryBoard.startAttack((byte) 9, primaryBoard.getMoveRange(), true);
                                }
                            } else if (primaryBoard.state == 42) {
                                primaryBoard.startAttack((byte) 6, primaryBoard.getMoveRange(), true);
                            } else {
                                primaryBoard.startAttack((byte) 8, primaryBoard.getMoveRange(), true);
                            }
                        }
                    }
                } else if (primaryBoard.state == 1 || primaryBoard.state == 3 ||
                           primaryBoard.state == 0 || primaryBoard.state == 2) {
                    // Normal strikes
                    if ((keys & 0x1020) != 0) {
                        if (primaryBoard.state == 1 || primaryBoard.state == 3) {
                            primaryBoard.startAttack((byte) 1, primaryBoard.getMoveRange(), true);
                        } else if (primaryBoard.state == 0 || primaryBoard.state == 2) {
                            primaryBoard.startAttack((byte) 0, primaryBoard.getMoveRange(), true);
                        }
                        keyHeld = true;
                        holdTime = 0L;
                    }
                    if ((keys & 2) != 0) {
                        primaryBoard.startAttack((byte) 7, primaryBoard.getMoveRange(), true);
                        BoxingCanvas.getInstance().clearKeys(2);
                    }
                    if ((keys & 128) != 0) {
                        primaryBoard.startAttack((byte) 9, primaryBoard.getMoveRange(), true);
                        BoxingCanvas.getInstance().clearKeys(128);
                    }
                    if ((keys & 8) != 0) {
                        primaryBoard.startAttack((byte) 6, primaryBoard.getMoveRange(), true);
                        BoxingCanvas.getInstance().clearKeys(8);
                    }
                    if ((keys & 0x200) != 0) {
                        primaryBoard.startAttack((byte) 8, primaryBoard.getMoveRange(), true);
                        BoxingCanvas.getInstance().clearKeys(512);
                    }
                    if ((keys & 0x800) != 0) {
                        primaryBoard.changeState(62);
                        BoxingCanvas.getInstance().clearKeys(2048);
                    }
                    if ((keys & 0x400) != 0) {
                        if (secondaryBoard.canCounterStrike()) {
                            primaryBoard.startAttack((byte) 13, primaryBoard.getMoveRange(), true);
                        } else {
                            primaryBoard.startAttack((byte) 12, primaryBoard.getMoveRange(), true);
                        }
                        BoxingCanvas.getInstance().clearKeys(1024);
                    }
                    if ((keys & 1) != 0) {
                        primaryBoard.startClinch();
                        BoxingCanvas.getInstance().clearKeys(1);
                    }
                    if ((keys & 0x8010) != 0) {
                        primaryBoard.beginBackOff();
                    }
                    if ((keys & 0x10040) != 0) {
                        primaryBoard.beginAdvance();
                    }
                }

                // Stance
                if ((keys & 0x2004) != 0) {
                    if (primaryBoard.canCounterStrike()) {
                        if (primaryBoard.state == 0 || primaryBoard.state == 2) {
                            primaryBoard.changeState(59);
                        }
                    } else {
                        primaryBoard.setStanceForward();
                    }
                    BoxingCanvas.getInstance().clearKeys(8196);
                } else if ((keys & 0x4100) > 0) {
                    if (primaryBoard.canBlock()) {
                        if (primaryBoard.state == 1 || primaryBoard.state == 3) {
                            primaryBoard.changeState(59);
                        }
                    } else {
                        primaryBoard.setStanceBack();
                    }
                    BoxingCanvas.getInstance().clearKeys(16640);
                }

                if (primaryBoard != null && (keys & 0x10040) == 0) {
                    primaryBoard.attacking = false;
                }
                if (primaryBoard != null && (keys & 0x8010) == 0) {
                    primaryBoard.backingOff = false;
                }
            }
        }

        if (deferUpdate) BoxingCanvas.getInstance().updateMoreGames();
    }

    public final void setState(int s) {
        if (frameCount == 4) {
            keyHeld = false;
            holdTime = 0L;
        }
        switch (s) {
            case 0: // INTRO
                BoxingCanvas.getInstance().setPointer(2, 64);
                BoxingCanvas.getInstance().wrapText(13, BoxingCanvas.getInstance().fontBody, 132);
                break;
            case 20: // EXIT
                frameCount = s;
                lastTickTime = 0L;
                exitScreen = 0;
                exitState = 7;
                setState(23);
                return;
            case 23:
                if (exitState != -1) {
                    BoxingCanvas.getInstance().changeScreen(exitScreen, exitState);
                    return;
                }
                BoxingCanvas.getInstance().changeScreen(exitScreen, -1);
                return;
            case 4:
                keyHeld = false;
                holdTime = 0L;
                BoxingCanvas.getInstance().setPointer(-1, 64);
                primaryBoard.stopSequence();
                secondaryBoard.stopSequence();
                primaryBoard.regenEnergy();
                secondaryBoard.regenEnergy();
                primaryBoard.clearRecentStats();
                secondaryBoard.clearRecentStats();
                if (!stageActive) {
                    BoxingCanvas.getInstance().wrapText(99, BoxingCanvas.getInstance().fontBody, BoxingCanvas.getInstance().getWidth());
                }
                keyHeld = false;
                holdTime = 0L;
                break;
        }
        frameCount = s;
        lastTickTime = 0L;
        BoxingCanvas.getInstance().clearHeld();
        BoxingCanvas.getInstance().clearAction();
        BoxingCanvas.collectGarbage(false);
    }

    // ---- HUD ----

    private void paintHud(Graphics g) {
        int barH = BoxingCanvas.sprites.frameHeight(24, 0);
        int softkeyH = BoxingCanvas.sprites.frameHeight(38, 0);
        g.setColor(0);
        g.fillRect(0, 0, BoxingCanvas.getInstance().getWidth(), barH);
        g.fillRect(0, BoxingCanvas.getInstance().getHeight() - softkeyH, BoxingCanvas.getInstance().getWidth(), softkeyH);

        if (BoxingCanvas.getInstance().fade_active) return;
        int hudY = 0;

        if (stageActive && stageState >= 0 && stageState == 5) {
            // Active stage
            if (stageIndex == 6) {
                // Combo timer
                int timerX = 0;
                int timerBase;

                timerBase = MathUtil.smoothstepFixed(0, 800, (int) stageTimer);
                int timerW = MathUtil.mulFixed(timerBase, 58);
                int timerLeftX = (68) - timerW;
                BoxingCanvas.sprites.drawFrame(g, 24, 0, timerLeftX, hudY);

                g.setColor(0);
                g.fillRect(0, hudY, BoxingCanvas.getInstance().getWidth() - timerW, barH);
                drawFrame(g, 0, hudY, BoxingCanvas.getInstance().getWidth() - timerW, barH);

                // Count display
                BoxingCanvas.getInstance().drawText(g, 12, BoxingCanvas.getInstance().fontBody,
                        (BoxingCanvas.getInstance().getWidth() - timerW) + 58 - 1, 8, Graphics.TOP | Graphics.RIGHT);
                BoxingCanvas.getInstance().fontBody.drawString(g, Integer.toString(chainCount),
                        (BoxingCanvas.getInstance().getWidth() - timerW) + 58 - 1, 19, Graphics.TOP | Graphics.RIGHT);
            } else {
                drawFrame(g, 0, hudY, BoxingCanvas.getInstance().getWidth(), barH);
            }

            // Combo step name
            int nameRight = BoxingCanvas.getInstance().getWidth() - 10;
            if (stageIndex == 6) {
                nameRight = (BoxingCanvas.getInstance().getWidth() - 5) - 63;
            }
            BoxingCanvas.getInstance().drawTextAt(g, keyMap[stageIndex], BoxingCanvas.getInstance().fontBody,
                    nameRight, (BoxingCanvas.getInstance().fontBody.cellHeight) + 1,
                    5, 5, Graphics.TOP | Graphics.LEFT);
        } else if (stageTimer > 0L) {
            // Completion animation
            int slide = MathUtil.smoothstepFixed(0, 800, (int) stageTimer);
            int slideW = MathUtil.mulFixed(slide, 58);
            int slideX = (68) - slideW;
            BoxingCanvas.sprites.drawFrame(g, 24, 0, slideX, hudY);
            BoxingCanvas.getInstance().drawFrame(g, '\u0002', hudY, 0, BoxingCanvas.getInstance().getWidth() - slideW, barH, -1);
        } else {
            // Closing bar once no stage is running
            drawFrame(g, 0, 0, BoxingCanvas.getInstance().getWidth(), barH);

            int statRight = BoxingCanvas.getInstance().getWidth() - 10;

            BoxingCanvas.getInstance().drawTextAt(g, 100, BoxingCanvas.getInstance().fontBody,
                    statRight, (BoxingCanvas.getInstance().fontBody.cellHeight) + 1,
                    5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    private boolean canAdvance() {
        switch (stageIndex) {
            case 0:
                if (primaryBoard.getRecentMoveStat(0, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 1:
                if (primaryBoard.comboIndex > 3) return true;
                break;
            case 2:
                if (primaryBoard.getRecentMoveStat(3, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 3:
                if (primaryBoard.comboIndex > 3) return true;
                break;
            case 4:
            case 5:
                if (chainCount > 0 && !chainActive) return true;
                break;
            case 6:
                if (chainCount >= 10 && !chainActive) return true;
                break;
            case 7:
                if (primaryBoard.getRecentMoveStat(1, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 8:
                if (primaryBoard.getRecentMoveStat(2, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 9:
                if (primaryBoard.getRecentMoveStat(4, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 10:
                if (primaryBoard.getRecentMoveStat(5, 0) > 0 && !primaryBoard.isInteractionState()) return true;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (spinCount > 0 && !spinActive) return true;
                break;
            case 17:
                if (slideCount > 0 && !slideActive) return true;
                break;
            case 18:
                if (pressCount > 0) return true;
                break;
            case 19:
                if (dropCount > 0 && !dropActive) return true;
                break;
            default:
                return true;
        }
        return false;
    }

    private void startStage(int stage, int maxStage) {
        stageActive = true;
        stageIndex = stage;
        stageCount = maxStage;
        chainActive = false;
        chainCount = 0;
        spinActive = false;
        spinCount = 0;
        slideActive = false;
        slideCount = 0;
        dropActive = false;
        dropCount = 0;
        pressActive = false;
        pressCount = 0;
        stageTimer = 0L;
        primaryBoard.clearRecentStats();
        secondaryBoard.clearRecentStats();
        if (stageIndex == 6) {
            BoxingCanvas.getInstance().wrapText(keyMap[stageIndex], BoxingCanvas.getInstance().fontBody, (BoxingCanvas.getInstance().getWidth() - 5) - 63);
        } else {
            BoxingCanvas.getInstance().wrapText(keyMap[stageIndex], BoxingCanvas.getInstance().fontBody, BoxingCanvas.getInstance().getWidth() - 10);
        }
    }

    private void nextStage() {
        ++stageIndex;
        if (stageIndex > stageCount) {
            // All combos completed
            BoxingCanvas.getInstance().wrapText(100, BoxingCanvas.getInstance().fontBody, BoxingCanvas.getInstance().getWidth() - 10);
            stageState = -1;
            stageActive = false;
        } else {
            // Next combo
            chainActive = false;
            chainCount = 0;
            spinActive = false;
            spinCount = 0;
            slideActive = false;
            slideCount = 0;
            dropActive = false;
            dropCount = 0;
            pressActive = false;
            pressCount = 0;
            primaryBoard.clearComboIndex();
            primaryBoard.clearRecentStats();
            secondaryBoard.clearRecentStats();
            stageTimer = 0L;
            if (stageIndex == 6) {
                BoxingCanvas.getInstance().wrapText(keyMap[stageIndex], BoxingCanvas.getInstance().fontBody, (BoxingCanvas.getInstance().getWidth() - 5) - 63);
            } else {
                BoxingCanvas.getInstance().wrapText(keyMap[stageIndex], BoxingCanvas.getInstance().fontBody, BoxingCanvas.getInstance().getWidth() - 10);
            }
        }
    }

    private void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xf08e0e);
        g.drawRect(x, y, w, h);
        g.setColor(0xffcb1a);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0xf08e0e);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }
}
