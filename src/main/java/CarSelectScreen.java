import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transformable;

public final class CarSelectScreen extends GameLoop {
    private int[] menuIds = new int[5];
    private LabeledText[] cards = null;
    private ActorController leftCar = null;
    private ActorController rightCar = null;
    private boolean boosting = false;
    private boolean rightLocked = false;
    private boolean finishing = false;
    private int[] cardIds = null;
    private int cooldown = 0;
    private int inputDelay = 0;
    // Model rotations are 16.16 fixed-point degrees.
    private int leftAngle = 0x1B0000;
    private int rightAngle = -1769472;
    private int subIndex = 0;
    private int returnState = 0;
    private int leftIndex = 0;
    private int rightIndex = 0;
    private int savedRightIndex = 0;
    private Background background = null;
    private Camera camera = null;
    private CameraRig track = null;
    private boolean leftPending = false;
    private boolean rightPending = false;
    private int pendingAction = -1;
    private int pendingMode = -1;
    private int pendingArg = -1;
    private static final int[] menuLabels = { 154, 155, 156, 157, 158 };
    public static final int menuCount = menuLabels.length;
    private int selectedRow = 0;

    public CarSelectScreen() {
        super.frameCount = 0;
        if (BoxingCanvas.getInstance().previousScreen != -1)
            super.frameCount = BoxingCanvas.getInstance().previousScreen;

        menuIds[0] = 19;
        menuIds[1] = 20;
        menuIds[2] = 21;
        menuIds[3] = 22;
        menuIds[4] = 23;

        leftIndex = BoxingCanvas.getInstance().options.leftIndex;
        rightIndex = BoxingCanvas.getInstance().options.rightIndex;
        savedRightIndex = BoxingCanvas.getInstance().options.savedRightIndex;
    }

    public final void onStart() {
        super.elapsedTime = 0;
        BoxingCanvas.getInstance().repaint();
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 16);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 18);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 15);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 17);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 43);
        BoxingCanvas.sprites.loadFrame(BoxingCanvas.rsrc_reader_, 45);
        camera = new Camera();
        background = new Background();
        background.setColorClearEnable(true);
        super.elapsedTime = 10;

        if (BoxingCanvas.getInstance().isStopped()) {
            running = true;
        } else {
            BoxingCanvas.getInstance().repaint();

            int slots = 0;
            LabeledText card;
            for (int i = 0; i < BoxingCanvas.settingsStore.count(); i++) {
                card = BoxingCanvas.settingsStore.get(i);
                int cardId = BoxingCanvas.configStore.indexOf(card.getText());

                if (cardId >= 0)
                    slots++;
            }

            super.elapsedTime = 20;
            BoxingCanvas.getInstance().repaint();

            if (BoxingCanvas.getInstance().options.hasProfile)
                slots++;

            cards = new LabeledText[slots];
            cardIds = new int[slots];
            super.elapsedTime = 35;

            if (BoxingCanvas.getInstance().isStopped()) {
                running = true;
            } else {
                BoxingCanvas.getInstance().repaint();

                int slotIndex = 0;
                for (int i = 0; i < BoxingCanvas.settingsStore.count(); i++) {
                    card = BoxingCanvas.settingsStore.get(i);
                    int cardId = BoxingCanvas.configStore.indexOf(card.getText());

                    if (cardId >= 0) {
                        cards[slotIndex] = card;
                        cardIds[slotIndex] = cardId;
                        slotIndex++;
                    }
                }

                super.elapsedTime = 55;
                if (BoxingCanvas.getInstance().isStopped()) {
                    running = true;
                } else {
                    BoxingCanvas.getInstance().repaint();

                    if (BoxingCanvas.getInstance().options.hasProfile) {
                        int careerGuyId = BoxingCanvas.configStore.indexOf("Career Guy");
                        cardIds[slots - 1] = careerGuyId;
                        cards[slots - 1] = BoxingCanvas.getInstance().options.getPlayer();
                    }

                    if (!BoxingCanvas.getInstance().options.inCareer &&
                            BoxingCanvas.getInstance().options.leftIndex >= 0 &&
                            BoxingCanvas.getInstance().options.rightIndex >= 0) {
                        BoxingCanvas.getBoxerA().tracker = this;
                        BoxingCanvas.getBoxerA().enterSlot(
                                cardIds[BoxingCanvas.getInstance().options.leftIndex],
                                cards[BoxingCanvas.getInstance().options.leftIndex]);
                        super.elapsedTime = 65;

                        if (BoxingCanvas.getInstance().isStopped()) {
                            running = true;
                            return;
                        }

                        BoxingCanvas.getInstance().repaint();
                        BoxingCanvas.getBoxerB().tracker = this;
                        BoxingCanvas.getBoxerB().enterSlot(
                                cardIds[BoxingCanvas.getInstance().options.rightIndex],
                                cards[BoxingCanvas.getInstance().options.rightIndex]);
                    }

                    BoxingCanvas.getInstance().loadSounds();
                    super.elapsedTime = 80;
                    BoxingCanvas.getInstance().loadMusic();

                    if (BoxingCanvas.getInstance().isStopped()) {
                        running = true;
                    } else {
                        track = new CameraRig();
                        track.camera = camera;
                        super.elapsedTime = 100;
                        ready = true;
                        super.quitRequested = false;
                        BoxingCanvas.collectGarbage(false);
                    }
                }
            }
        }
    }

    public final void onStop() {
    }

    public final void onDestroy() {
        ready = false;
        cardIds = null;
        cards = null;
        background = null;
        camera = null;
        track = null;
        leftCar = null;
        rightCar = null;
        super.quitRequested = true;
        BoxingCanvas.collectGarbage(false);
    }

    public final void tick(long deltaTime) {
        if (ready) {
            try {
                if (inputDelay < 1) {
                    if (leftIndex >= 0 && (super.frameCount == 7 || super.frameCount == 9) &&
                            leftCar == null) {
                        BoxingCanvas.getBoxerA().tracker = this;
                        BoxingCanvas.getBoxerA().enterSlot(cardIds[leftIndex], cards[leftIndex]);
                        leftCar = BoxingCanvas.getBoxerA();
                        leftCar.setVisible(true);
                        leftCar.changeState(1);
                    }

                    if (rightIndex >= 0 && (super.frameCount == 7 || super.frameCount == 9) &&
                            rightCar == null) {
                        BoxingCanvas.getBoxerB().tracker = this;
                        BoxingCanvas.getBoxerB().enterSlot(cardIds[rightIndex], cards[rightIndex]);
                        rightCar = BoxingCanvas.getBoxerB();
                        rightCar.setVisible(true);
                        rightCar.changeState(1);
                    }
                } else {
                    inputDelay--;
                }

                lastTickTime += deltaTime;
                BoxingCanvas.sprites.update(deltaTime);
                if (BoxingCanvas.getInstance().isFadeComplete()) {
                    BoxingCanvas.getInstance().resetFade();
                    setState(pendingAction);
                }

                int state;
                if ((state = super.frameCount) == 7 || state == 9) {
                    int leftAction = 0;
                    if (boosting && state != 7) {
                        leftAction = 2;
                        if (leftAngle < 4915200)
                            leftAngle += MathUtil.mulFixed((int) (deltaTime << 16), 13107);

                        if (leftAngle > 4915200)
                            leftAngle = 4915200;
                    } else if (state == 7) {
                        leftAction = 1;
                        if (leftAngle > 1769472)
                            leftAngle -= MathUtil.mulFixed((int) (deltaTime << 16), 13107);

                        if (leftAngle < 1769472)
                            leftAngle = 1769472;
                    }

                    stepCar(deltaTime, leftIndex, leftCar, (char) leftAction);
                    int rightAction = 0;
                    if (rightLocked) {
                        rightAction = 2;
                        if (rightAngle > -4915200)
                            rightAngle -= MathUtil.mulFixed((int) (deltaTime << 16), 13107);

                        if (rightAngle < -4915200)
                            rightAngle = -4915200;
                    } else {
                        if (state == 9)
                            rightAction = 1;

                        if (rightAngle < -1769472)
                            rightAngle += MathUtil.mulFixed((int) (deltaTime << 16), 13107);

                        if (rightAngle > -1769472)
                            rightAngle = -1769472;
                    }

                    stepCar(deltaTime, rightIndex, rightCar, (char) rightAction);
                    if (state == 9 && finishing && lastTickTime > 1000L &&
                            !BoxingCanvas.getInstance().fade_active) {
                        BoxingCanvas.getInstance().transitionReady = false;
                        BoxingCanvas.getInstance().matchup = null;
                        BoxingCanvas.getInstance().matchup = new BoxerPair(0, cardIds[leftIndex],
                                leftCar, cards[leftIndex], cardIds[rightIndex], rightCar,
                                cards[rightIndex], 0, 0, 0, false, 0, 0, 6);
                        BoxingCanvas.getInstance().options.savedRightIndex = savedRightIndex;
                        BoxingCanvas.getInstance().options.leftIndex = leftIndex;
                        BoxingCanvas.getInstance().options.rightIndex = rightIndex;
                        BoxingCanvas.getInstance().options.save();
                        pendingArg = -1;
                        pendingMode = 1;
                        pendingAction = 15;
                        BoxingCanvas.getInstance().startFade(0, 8, 66);
                        BoxingCanvas.getInstance().previousScreen = 7;
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    private void drawMenu(Graphics g) {
        BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
        BoxingCanvas.getInstance().drawText(g, 159, BoxingCanvas.getInstance().fontSmall, 24, 17, 20);
        int offsetX = 0;
        int offsetY = 0;
        BoxingCanvas.getInstance().drawBar(g, offsetX + 26, offsetY + 70 + 16 * selectedRow - 2, 100,
                0);

        for (int row = 0; row < menuCount; row++)
            BoxingCanvas.getInstance().drawText(g, menuLabels[row],
                    BoxingCanvas.getInstance().fontSmall, 30, 70 + 16 * row, 20);

    }

    private void drawTitle(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, BoxingCanvas.getInstance().getWidth(),
                BoxingCanvas.getInstance().getHeight());
        BoxingCanvas.sprites.drawFrame(g, 43, 0, 0, 0);
        if (super.frameCount == 16) {
            int[] lines = new int[1];
            lines[0] = 70;
            BoxingCanvas.getInstance().drawDialogIds(g, (char) 2, 132, 141, lines, -1, -1);
        } else if (lastTickTime % 1000L < 450L) {
            BoxingCanvas.getInstance().drawText(g, 140, BoxingCanvas.getInstance().fontSmall, 90,
                    304, 20);
        }

    }

    private void drawSelect(Graphics g) {
        if (g == null)
            return;

        int frame = super.frameCount;
        BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
        Graphics3D graphics3d = Graphics3D.getInstance();
        try {
            graphics3d.bindTarget(g, true, 16);
        } catch (IllegalStateException ex) {
            graphics3d.releaseTarget();
            graphics3d.bindTarget(g);
        } catch (IllegalArgumentException ex) {
            graphics3d.bindTarget(g);
        }

        graphics3d.setViewport(0, 0, BoxingCanvas.getInstance().getWidth(),
                BoxingCanvas.getInstance().getHeight());
        background.setImage(null);
        background.setColorClearEnable(false);
        background.setDepthClearEnable(true);
        track.setPose(131072, 262144, 655360, 131072, 372736, 0);
        background.setColorClearEnable(false);
        camera.setPerspective(40.0F,
                (float) BoxingCanvas.getInstance().getWidth() /
                        (float) BoxingCanvas.getInstance().getHeight(),
                6.0F, 85.0F);
        graphics3d.clear(background);
        if (leftIndex >= 0 && leftCar != null) {
            Transformable leftRoot;
            if ((leftRoot = leftCar.modelRoot) != null) {
                leftRoot.setOrientation((float) leftAngle / 65536.0F, 0.0F, 1.0F, 0.0F);
                leftRoot.setTranslation(0.0F, 0.0F, 0.0F);
            }

            leftCar.render(graphics3d, camera);
        }

        track.setPose(-131072, 262144, 655360, -131072, 372736, 0);
        if (rightIndex >= 0 && rightCar != null) {
            Transformable rightRoot;
            if ((rightRoot = rightCar.modelRoot) != null) {
                rightRoot.setOrientation((float) rightAngle / 65536.0F, 0.0F, 1.0F, 0.0F);
                rightRoot.setTranslation(0.0F, 0.0F, 0.0F);
            }

            rightCar.render(graphics3d, camera);
        }

        graphics3d.releaseTarget();
        BoxingCanvas.sprites.drawFrame(g, 45, 0,
                BoxingCanvas.getInstance().getWidth() >> 1,
                BoxingCanvas.getInstance().getHeight() >> 2);
        if (leftIndex >= 0) {
            if (super.frameCount == 7) {
                g.setColor(-13542);
                g.fillRect(6, 208, 94, 84);
                g.setColor(-1012210);
                g.fillRect(7, 209, 92, 82);
            } else {
                g.setColor(-11517944);
                g.fillRect(6, 208, 94, 84);
            }

            g.setColor(-16777216);
            g.fillRect(8, 210, 90, 80);
            g.setColor(-6094336);
            g.fillRect(8, 210, 90, 20);
            g.setColor(-11992064);
            g.fillRect(9, 211, 88, 18);
            BoxingCanvas.getInstance().fontBody.drawString(g, cards[leftIndex].getLabel(),
                    10, 212, 20);
            int nameY = 214 + BoxingCanvas.getInstance().fontBody.cellHeight;
            BoxingCanvas.getInstance().fontBody.drawString(g, cards[leftIndex].getText(), 10,
                    nameY, 20);
            BoxingCanvas.getInstance().drawText(g, 19, BoxingCanvas.getInstance().fontBody,
                    10, 232, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[leftIndex].power), 96, 232, 24);
            BoxingCanvas.getInstance().drawText(g, 20, BoxingCanvas.getInstance().fontBody,
                    10, 240, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[leftIndex].stamina), 96, 240, 24);
            BoxingCanvas.getInstance().drawText(g, 21, BoxingCanvas.getInstance().fontBody,
                    10, 248, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[leftIndex].speed), 96, 248, 24);
            BoxingCanvas.getInstance().drawText(g, 22, BoxingCanvas.getInstance().fontBody,
                    10, 256, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[leftIndex].defense), 96, 256, 24);
            BoxingCanvas.getInstance().drawText(g, 23, BoxingCanvas.getInstance().fontBody,
                    10, 264, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[leftIndex].endurance), 96, 264, 24);
            if (leftCar == null) {
                BoxingCanvas.getInstance().drawText(g, 24,
                        BoxingCanvas.getInstance().fontSmall, 10, 105, 20);
            }
        }

        int panelX = BoxingCanvas.getInstance().getWidth() - 8 - 90;
        if (rightIndex >= 0) {
            if (super.frameCount == 9) {
                g.setColor(-13542);
                g.fillRect(panelX - 2, 208, 94, 84);
                g.setColor(-1012210);
                g.fillRect(panelX - 1, 209, 92, 82);
            } else {
                g.setColor(-11517944);
                g.fillRect(panelX - 2, 208, 94, 84);
            }

            g.setColor(-16777216);
            g.fillRect(panelX, 210, 90, 80);
            g.setColor(-6094336);
            g.fillRect(panelX, 210, 90, 20);
            g.setColor(-11992064);
            g.fillRect(panelX + 1, 211, 88, 18);
            BoxingCanvas.getInstance().fontBody.drawString(g, cards[rightIndex].getLabel(),
                    panelX + 2, 212, 20);
            int nameY = 214 + BoxingCanvas.getInstance().fontBody.cellHeight;
            BoxingCanvas.getInstance().fontBody.drawString(g, cards[rightIndex].getText(),
                    panelX + 2, nameY, 20);
            BoxingCanvas.getInstance().drawText(g, 19, BoxingCanvas.getInstance().fontBody,
                    panelX + 2, 232, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[rightIndex].power), panelX + 90 - 2, 232, 24);
            BoxingCanvas.getInstance().drawText(g, 20, BoxingCanvas.getInstance().fontBody,
                    panelX + 2, 240, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[rightIndex].stamina), panelX + 90 - 2, 240, 24);
            BoxingCanvas.getInstance().drawText(g, 21, BoxingCanvas.getInstance().fontBody,
                    panelX + 2, 248, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[rightIndex].speed), panelX + 90 - 2, 248, 24);
            BoxingCanvas.getInstance().drawText(g, 22, BoxingCanvas.getInstance().fontBody,
                    panelX + 2, 256, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[rightIndex].defense), panelX + 90 - 2, 256, 24);
            BoxingCanvas.getInstance().drawText(g, 23, BoxingCanvas.getInstance().fontBody,
                    panelX + 2, 264, 20);
            BoxingCanvas.getInstance().fontBody.drawString(g,
                    Integer.toString(cards[rightIndex].endurance), panelX + 90 - 2, 264, 24);
            if (rightCar == null) {
                BoxingCanvas.getInstance().drawText(g, 24,
                        BoxingCanvas.getInstance().fontSmall,
                        BoxingCanvas.getInstance().getWidth() - 10, 105, 24);
            }
        }

        if (frame == 7) {
            BoxingCanvas.getInstance().drawText(g, 123, BoxingCanvas.getInstance().fontSmall, 14,
                    7, 20);
        } else if (frame == 9) {
            BoxingCanvas.getInstance().drawText(g, 124, BoxingCanvas.getInstance().fontSmall, 14,
                    7, 20);
        }

        BoxingCanvas.sprites.drawFrame(g, leftPending ? 15 : 16, 0,
                (super.frameCount == 7 ? 8 : panelX) - 2, 250);
        BoxingCanvas.sprites.drawFrame(g, rightPending ? 17 : 18, 0,
                (super.frameCount == 7 ? 8 : panelX) + 90 + 2, 250);
        leftPending = false;
        rightPending = false;
    }

    private void drawResults(Graphics g) {
        BoxingCanvas.sprites.drawFrame(g, 1, 0, 0, 0);
        Graphics3D graphics3d;
        (graphics3d = Graphics3D.getInstance()).bindTarget(g);
        graphics3d.setViewport(0, 0, BoxingCanvas.getInstance().getWidth(),
                BoxingCanvas.getInstance().getHeight());
        camera.setPerspective(40.0F,
                (float) BoxingCanvas.getInstance().getWidth() /
                        (float) BoxingCanvas.getInstance().getHeight(),
                6.0F, 85.0F);
        track.setPose(131072, 327680, 655360, 131072, 425984, 0);
        if (leftIndex >= 0 && leftCar != null) {
            leftCar.setSequence(0, true, false);
            Transformable leftRoot;
            (leftRoot = leftCar.modelRoot).setOrientation(90, 0.0F, 1.0F, 0.0F);
            leftRoot.setTranslation(-0.5F, 0.0F, 0.0F);
            leftCar.render(graphics3d, camera);
        }

        track.setPose(-131072, 327680, 655360, -131072, 425984, 0);
        if (rightIndex >= 0 && rightCar != null) {
            rightCar.setSequence(0, true, false);
            background.setImage(null);
            Transformable rightRoot;
            (rightRoot = rightCar.modelRoot).setOrientation(-90, 0.0F, 1.0F, 0.0F);
            rightRoot.setTranslation(0.5F, 0.0F, 0.0F);
            rightCar.render(graphics3d, camera);
        }

        graphics3d.releaseTarget();
        int centerX = BoxingCanvas.getInstance().getWidth() >> 1;
        String leftName = cards[leftIndex].getLabel() + " " + cards[leftIndex].getText();
        String rightName = cards[rightIndex].getLabel() + " " + cards[rightIndex].getText();
        BoxingCanvas.getInstance().drawText(g, 126, BoxingCanvas.getInstance().fontBody, centerX, 7,
                17);
        BoxingCanvas.getInstance().fontSmall.drawString(g, leftName, centerX, 23, 17);
        BoxingCanvas.getInstance().drawText(g, 127, BoxingCanvas.getInstance().fontBody, centerX, 38,
                17);
        BoxingCanvas.getInstance().fontSmall.drawString(g, rightName, centerX, 47, 17);
    }

    private void stepCar(long deltaTime, int cardIndex, ActorController car, char action) {
        if (cardIndex >= 0 && car != null) {
            if (action == '\u0001') {
                if (car != null && cooldown < 0 && car.state == 1) {
                    int random = BoxingCanvas.random.nextInt(4) % 4;
                    short[] states = { 4, 4, 46 };

                    if (random >= 0 && random < states.length)
                        car.changeState(states[random]);

                    cooldown = 2000;
                } else {
                    cooldown = (int) (cooldown - deltaTime);
                }
            } else if (action == '\u0002' && car != null && car.state != 0) {
                car.changeState(0);
            }
            car.update(deltaTime);
        }
    }

    public final void paint(Graphics g) {
        if (ready) {
            try {
                int drawState;
                switch (drawState = super.frameCount) {
                    case 0:
                    case 16:
                        drawTitle(g);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    default:
                        break;
                    case 7:
                    case 9:
                        drawSelect(g);
                        break;
                    case 10:
                        drawResults(g);
                        break;
                    case 17:
                        drawMenu(g);
                }

                if (drawState != 0 && drawState != 17)
                    BoxingCanvas.getInstance().paintSoftkeys(g);
            } catch (Exception e) {
            }

        }
    }

    public final void handleKeys(int keyState, int keyAction) {
        if (ready && !super.quitRequested && !BoxingCanvas.getInstance().fade_active) {
            if (keyAction == 64 && (keyState & 393216) != 0) {
                BoxingCanvas.getInstance().clearKeys(393216);
                BoxingCanvas.getInstance().updateMoreGames();
            } else {
                switch (super.frameCount) {
                    case 0:
                        if ((keyState & 4096) <= 0 && (keyState & 32) <= 0 && keyAction != 4) {
                            if ((keyState & 524288) != 0) {
                                BoxingCanvas.getInstance().stopSounds();
                                BoxingCanvas.getInstance().clearKeys(524288);
                                BoxingCanvas.getInstance().clearAction();
                            }
                        } else {
                            if (BoxingCanvas.getInstance().options.firstRun) {
                                BoxingCanvas.getInstance().previousScreen = super.frameCount;
                                pendingArg = -1;
                                pendingMode = 7;
                                pendingAction = 15;
                                BoxingCanvas.getInstance().startFade(0, 8, 66);
                                BoxingCanvas.getInstance().options.firstRun = false;
                            } else if (BoxingCanvas.getInstance().options.inCareer) {
                                BoxingCanvas.getInstance().previousScreen = super.frameCount;
                                pendingArg = -1;
                                pendingMode = 6;
                                pendingAction = 15;
                                BoxingCanvas.getInstance().startFade(0, 8, 66);
                            } else {
                                if (BoxingCanvas.getInstance().options.leftIndex >= 0 &&
                                        BoxingCanvas.getInstance().options.rightIndex >= 0) {
                                    BoxingCanvas.getInstance().transitionReady = false;
                                    BoxingCanvas.getInstance().matchup = null;
                                    BoxingCanvas.collectGarbage(false);
                                    BoxingCanvas.getInstance().matchup = new BoxerPair(0,
                                            cardIds[BoxingCanvas.getInstance().options.leftIndex],
                                            null,
                                            cards[BoxingCanvas.getInstance().options.leftIndex],
                                            cardIds[BoxingCanvas.getInstance().options.rightIndex],
                                            null,
                                            cards[BoxingCanvas.getInstance().options.rightIndex],
                                            0, 0, 0, false, 0, 0, 6);
                                    pendingArg = -1;
                                    pendingMode = 1;
                                    pendingAction = 15;
                                } else {
                                    pendingArg = -1;
                                    pendingMode = -1;
                                    pendingAction = 7;
                                }

                                BoxingCanvas.getInstance().previousScreen = super.frameCount;
                                BoxingCanvas.getInstance().startFade(0, 8, 66);
                            }

                            BoxingCanvas.getInstance().clearKeys(4128);
                            BoxingCanvas.getInstance().clearAction();
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    default:
                        return;
                    case 10:
                        if ((keyState & 0x1020) != 0 || keyAction == 2) {
                            setState(0);
                            BoxingCanvas.getInstance().clearKeys(4128);
                        }
                        break;
                    case 7:
                    case 9:
                        boolean moved = false;
                        if ((keyState & 0x8010) > 0) {
                            if (super.frameCount == 7) {
                                leftCar = null;
                                BoxingCanvas.collectGarbage(false);
                                leftIndex--;
                                if (leftIndex < 0)
                                    leftIndex = cardIds.length - 1;

                                if (leftIndex == rightIndex)
                                    leftIndex--;

                                if (leftIndex < 0)
                                    leftIndex = cardIds.length - 1;
                            } else if (super.frameCount == 9 && !rightLocked) {
                                rightCar = null;
                                BoxingCanvas.collectGarbage(false);
                                rightIndex--;
                                if (rightIndex < 0)
                                    rightIndex = cardIds.length - 1;

                                if (rightIndex == leftIndex)
                                    rightIndex--;

                                if (rightIndex < 0)
                                    rightIndex = cardIds.length - 1;
                            }

                            moved = true;
                            leftPending = true;
                            BoxingCanvas.getInstance().clearKeys(32784);
                        } else if ((keyState & 0x10040) > 0) {
                            if (super.frameCount == 7) {
                                leftCar = null;
                                BoxingCanvas.collectGarbage(false);
                                leftIndex++;
                                if (leftIndex >= cardIds.length)
                                    leftIndex = 0;

                                if (leftIndex == rightIndex)
                                    leftIndex++;

                                if (leftIndex >= cardIds.length)
                                    leftIndex = 0;
                            } else if (super.frameCount == 9 && !rightLocked) {
                                rightCar = null;
                                BoxingCanvas.collectGarbage(false);
                                rightIndex++;
                                if (rightIndex >= cardIds.length)
                                    rightIndex = 0;

                                if (rightIndex == leftIndex)
                                    rightIndex++;
                                if (rightIndex >= cardIds.length)
                                    rightIndex = 0;
                            }

                            moved = true;
                            rightPending = true;
                            BoxingCanvas.getInstance().clearKeys(65600);
                        } else if ((keyState & 4096) <= 0 && (keyState & 32) <= 0 && keyAction != 4) {
                            if (keyAction == 8) {
                                if (super.frameCount == 7) {
                                    BoxingCanvas.getInstance().updateMoreGames();
                                } else if (super.frameCount == 9) {
                                    rightLocked = false;
                                    setState(7);
                                }

                                BoxingCanvas.getInstance().clearAction();
                            }
                        } else {
                            if (super.frameCount == 7 && leftIndex >= 0 && leftCar != null) {
                                setState(9);
                            } else if (super.frameCount == 9 && rightIndex >= 0 &&
                                    rightCar != null) {
                                finishing = true;
                                lastTickTime = 0L;
                                rightLocked = true;
                            }

                            BoxingCanvas.getInstance().clearAction();
                        }

                        if (moved) {
                            inputDelay = 10;
                            return;
                        }
                        break;
                    case 12:
                        if (keyAction == 4 || (keyState & 4096) > 0 || (keyState & 32) > 0) {
                            if (subIndex == 0) {
                                BoxingCanvas.getInstance().clearAction();
                                BoxingCanvas.getInstance().clearHeld();
                                BoxingCanvas.getInstance().stopSounds();
                                return;
                            }
                        }

                        if (keyAction != 8 && ((keyState & 4096) <= 0 && (keyState & 32) <= 0 &&
                                keyAction != 4 || subIndex != 1)) {
                            if ((keyState & 8192) > 0 || (keyState & 4) > 0 ||
                                    (keyState & 16384) > 0 || (keyState & 256) > 0) {
                                subIndex = (subIndex + 1) % 2;
                                BoxingCanvas.getInstance().clearHeld();
                            }
                        } else {
                            setState(returnState);
                            BoxingCanvas.getInstance().clearAction();
                            BoxingCanvas.getInstance().clearHeld();
                        }
                        break;
                    case 16:
                        if (keyAction != 1024 && keyAction != 8 && (keyState & 0x1020) == 0)
                            break;

                        setState(0);
                        BoxingCanvas.getInstance().clearKeys(4128);
                        BoxingCanvas.getInstance().clearAction();
                        return;
                    case 17:
                        if ((keyState & 8196) != 0) {
                            selectedRow = (selectedRow + menuCount - 1) % menuCount;
                            BoxingCanvas.getInstance().clearKeys(8196);
                        }

                        if ((keyState & 16640) != 0) {
                            selectedRow = ++selectedRow % menuCount;
                            BoxingCanvas.getInstance().clearKeys(16640);
                        }

                        if ((keyState & 4096) != 0) {
                            BoxingCanvas.getInstance().setLanguage(selectedRow);
                            setState(0);
                        }
                }

            }
        }
    }

    public final void setState(int nextState) {
        BoxingCanvas.sprites.reset();
        switch (nextState) {
            case 0:
                BoxingCanvas.getInstance().setPointer(-1, -1);
                break;
            case 7:
                if (super.frameCount != 9) {
                    BoxingCanvas.getInstance().matchup = null;
                    BoxingCanvas.collectGarbage(false);
                    leftAngle = 1769472;
                    rightAngle = -1769472;
                }

                boosting = false;
                cooldown = 2000;
                if (leftIndex < 0)
                    leftIndex = 6;
                if (rightIndex < 0)
                    rightIndex = 7;
                BoxingCanvas.getInstance().options.inCareer = false;
                BoxingCanvas.getInstance().options.save();
                BoxingCanvas.getInstance().setPointer('\u0004', '@');
                break;
            case 9:
                if (super.frameCount == 7) {
                    boosting = true;
                    finishing = false;
                }

                cooldown = 2000;
                if (rightIndex < 0)
                    rightIndex = 0;

                BoxingCanvas.getInstance().setPointer('\u0004', '@');
                break;
            case 10:
                BoxingCanvas.getInstance().setPointer(2, 64);
                break;
            case 12:
                returnState = super.frameCount;
                subIndex = 0;
                BoxingCanvas.getInstance().setPointer('\u0004', '\b');
                BoxingCanvas.getInstance().wrapText(25, BoxingCanvas.getInstance().fontBody, 116);
                break;
            case 15:
                if (pendingArg != -1)
                    BoxingCanvas.getInstance().changeScreen(pendingMode, pendingArg);
                else
                    BoxingCanvas.getInstance().changeScreen(pendingMode, -1);

                pendingArg = -1;
                return;
            case 16:
                BoxingCanvas.getInstance().wrapText(142, BoxingCanvas.getInstance().fontBody, 126);
                BoxingCanvas.getInstance().setPointer(1024, -1);
                break;
            case 17:
                selectedRow = 0;
                BoxingCanvas.getInstance().setPointer('\u0004', -1);
                break;
        }

        super.frameCount = nextState;
        lastTickTime = 0L;
        BoxingCanvas.getInstance().clearHeld();
        BoxingCanvas.getInstance().clearAction();
        BoxingCanvas.collectGarbage(false);
    }
}
