/*
 * Runs the game's single full-screen canvas. It owns the frame loop thread, turns key events into
 * a shared bitmask, and drives a startup intro, the active screen state and colour fades drawn as
 * a 3D overlay. It also holds the resources every screen draws from: the string table, fonts,
 * sprite atlas, sounds, the two boxer actors and the arena world. Setup order is create, then
 * init_, then startThread. Each frame, run applies queued keys, updates the intro or the state and
 * asks for a repaint, then waits about 40 ms so paint and the key callbacks can take the shared
 * monitor.
 */
import com.obbezo.GameMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.World;

public final class BoxingCanvas extends GameCanvas implements Runnable
{
    /**
     * Resource ids of the per-language string tables. A language number 0 to 4, as stored in
     * options.language and set by detectLocale or setLanguage, indexes this array.
     */
    private static final int[] LANGUAGE_STRING_IDS = {1094, 1095, 1096, 1097, 1098};

    public static final int LANGUAGE_COUNT = LANGUAGE_STRING_IDS.length;

    /**
     * Bitmask of keys currently down, built from queued events in run. Bits: digits '0'..'9' are
     * 1..512, '#' is 1024, '*' is 2048, fire 4096, up 8192, down 16384, left 32768, right 65536,
     * and key codes -6, -7 and -8 map to 1<<17, 1<<18 and 1<<19.
     */
    public static int held_keys_ = 0;

    /**
     * A single value, not a mask. A press of bit 1<<17, 1<<18 or 1<<19 sets it to ptr_x_, ptr_y_
     * or 8. A release of any of those three sets it back to 0.
     */
    public static int action_keys_ = 0;

    /**
     * Up to 16 key events queued since the last frame: a positive entry is the bit of a press, and
     * a negative entry is the negated bit of a release. The synchronized key callbacks fill it and
     * run drains it each frame.
     */
    private int[] key_queue_;

    private int key_queue_size_;

    /**
     * Value that becomes action_keys_ when bit 1<<17 is pressed; paintSoftkeys also draws its
     * label at the left end of the bar.
     */
    public int ptr_x_;

    /**
     * Value that becomes action_keys_ when bit 1<<18 is pressed; paintSoftkeys also draws its
     * label at the right end of the bar.
     */
    public int ptr_y_;

    private Thread game_thread_;

    private BoxingMIDlet midlet_;

    private boolean game_running_;

    /**
     * Active screen state. Only changeScreen replaces it. While it is null nothing is updated, and
     * paint draws neither the state nor the loading view.
     */
    private GameLoop cur_state_;

    /**
     * Screen number given to the last changeScreen, or -1 before the first. Screen 1 gets the
     * one-off versus render in paintGame, and resumeGame and updateMoreGames read it.
     */
    private int cur_screen_ = -1;

    public boolean paused;

    public int previousScreen;

    public boolean transitionReady;

    public static Random random;

    /**
     * Set true by the constructor and by resumeGame, and cleared at the end of every paint that is
     * not in the error state.
     */
    public static boolean set_prev_;

    /**
     * Created on first use by getBoxerA; changeScreen clears its tracker when a state is
     * destroyed.
     */
    private ActorController bkt1_ = null;

    private ActorController bkt2_ = null;

    /**
     * Arena world built once by getArena and kept for later calls.
     */
    private World sys_scene_ = null;

    /**
     * Sum of clamped frame times; updateGame resets it and frame_count_ once it passes 1000 ms, so
     * frame_count_ counts paints within the current second.
     */
    private long loop_ticks_;

    private int frame_count_;

    /**
     * Characters of every string in the loaded language, one char per byte of the resource,
     * addressed through text_indexes_.
     */
    private char[] block_text_;

    /**
     * Two ints per string id: offset into block_text_ at [2*id] and length at [2*id+1].
     */
    private int[] text_indexes_;

    /**
     * Number of rows in text_lines_ produced by the last wrap or set by setLines; drawTextBlock
     * draws exactly this many.
     */
    public int last_dyn_txt_cnt_;

    /**
     * String id whose wrapped lines are in text_lines_, or -1 when they match no id, which forces
     * drawTextAt to wrap again.
     */
    public int last_dyn_txt_pos_;

    /**
     * 248 rows of 85 chars. wrapLines writes one line into each row with a '\0' after its last
     * char.
     */
    public char[][] text_lines_;

    public FontInstance fontBody;

    public FontInstance fnt_dft3;

    public FontInstance fnt_dft2;

    public FontInstance fontSmall;

    public static ResourceLoader2 rsrc_reader_ = null;

    public static SpriteAtlas sprites = null;

    public static ResourceLoader settingsStore = null;

    public static SceneData configStore = null;

    public static SoundPlayer sound_player_ = null;

    public PlayerData options;

    public Menu moreGames;

    /**
     * Stays true unless the Force-Locale property is a non-empty string; it selects saved-language
     * loading in init_ and is passed to moreGames.configure.
     */
    private boolean no_forced_locale_;

    /**
     * Backdrop scene built by initBackdrop: one 1x1 sprite whose pixel colour and blend mode fades
     * and the intro rewrite before each renderBackdrop.
     */
    private World sys_background_ = null;

    private Image2D sys_backdrop_img_ = null;

    private CompositingMode sys_blend_ = null;

    public BoxerPair matchup = new BoxerPair();

    /**
     * True while paint is drawing; run checks it at the top of each frame.
     */
    private boolean painting_;

    /**
     * Set by collectGarbage(false) to ask for System.gc() at the end of the next frame instead of
     * at once.
     */
    private static boolean collect_garbage_ = false;

    private CameraRig camera_;

    /**
     * Cleared by changeScreen(1) and set once both boxers have been rendered on the versus view,
     * so that 3D render happens once per visit.
     */
    private boolean match_prepared_;

    /**
     * Call after create, which builds the static loaders read here, and before startThread.
     * options.load must come before language choice and sound enabling, both of which read it.
     * initBackdrop must come before the first paint, because the intro writes into the backdrop
     * image.
     */
    public final synchronized void init_()
    {
        is_error_ = false;
        sprites.loadFrames(rsrc_reader_.openStream(1092));
        sprites.loadSequences(rsrc_reader_.openStream(1093));
        settingsStore.load(rsrc_reader_.openStream(1010));
        configStore.load(rsrc_reader_.openStream(1099));
        options.load();
        int moreGamesMode = 0;
        String wapUri = null;
        try
        {
            // MoreGames_Impl decides the mode: missing or "off" gives 0, "static", "wap" or
            // "wapstatic" give 2, and any other value gives 0.
            String impl = GameMidlet.instance.getGameProperty("MoreGames_Impl", 2);
            if (impl != null)
            {
                impl = impl.toLowerCase().trim();
            }
            if (impl == null || impl.equals("off"))
            {
                moreGamesMode = 0;
            }
            else
            {
                impl = impl.toLowerCase();
                if (!impl.equals("static") && !impl.equals("wap") && !impl.equals("wapstatic"))
                {
                    moreGamesMode = 0;
                }
                else
                {
                    try
                    {
                        wapUri = GameMidlet.instance.getGameProperty("MoreGames_WAP_URI", 2);
                        if (wapUri != null)
                        {
                            wapUri = wapUri.trim();
                        }
                    }
                    catch (Exception e)
                    {
                        wapUri = null;
                    }
                    if (impl.equals("wap"))
                    {
                        moreGamesMode = 2;
                    }
                    else if (impl.equals("wapstatic"))
                    {
                        moreGamesMode = 2;
                    }
                    else if (impl.equals("static"))
                    {
                        moreGamesMode = 2;
                    }
                    // Reset before the check, so a URI only counts when the mode is 2 and the
                    // trimmed URI is not empty.
                    wap_support_ = false;
                    wap_uri_ = null;
                    replace_url_ = false;
                    if (moreGamesMode == 2 && wapUri != null && wapUri.length() != 0)
                    {
                        wap_support_ = true;
                        wap_uri_ = wapUri;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The mode is only ever set to 0 or 2 above, so an exception here leaves mode 0.
            if (moreGamesMode == 1)
            {
                moreGamesMode = 2;
            }
            else
            {
                moreGamesMode = 0;
            }
        }
        String version = null;
        try
        {
            version = GameMidlet.instance.getGameProperty("MIDlet-Version", 2);
        }
        catch (Exception e)
        {
        }
        // fontBody and fontSmall each get a fallback font loaded from its own resource.
        fontBody = FontInstance.loadFont(rsrc_reader_, 1100, 1);
        FontInstance fallback = FontInstance.loadFont(rsrc_reader_, 1102, 1);
        fontBody.fallback = fallback;
        fnt_dft3 = FontInstance.loadFont(rsrc_reader_, 1101, 1);
        fnt_dft2 = FontInstance.loadFont(rsrc_reader_, 1105, 1);
        fontSmall = FontInstance.loadFont(rsrc_reader_, 1103, 0, true);
        fallback = FontInstance.loadFont(rsrc_reader_, 1104, 1);
        fontSmall.fallback = fallback;
        int textId = detectLocale();
        // With no usable Force-Locale, the saved language (or English) is loaded and no_forced_locale_ stays true.
        if (textId == -1)
        {
            loadText(rsrc_reader_.openStream(LANGUAGE_STRING_IDS[options.language < 0 ? 1 : options.language]));
            no_forced_locale_ = true;
        }
        else
        {
            loadText(rsrc_reader_.openStream(textId));
        }
        moreGames.configure(moreGamesMode, wapUri, version, no_forced_locale_);
        initBackdrop();
        // These are the frames that shutdown unloads, in reverse order; any frame added here needs
        // a matching unload there.
        sprites.loadFrameImages(rsrc_reader_, 44, true);
        sprites.loadFrameImages(rsrc_reader_, 37, true);
        sprites.loadFrameImages(rsrc_reader_, 38, true);
        sprites.loadFrameImages(rsrc_reader_, 1, true);
        sprites.loadFrameImages(rsrc_reader_, 35, true);
        sprites.loadFrameImages(rsrc_reader_, 34, true);
        sprites.loadFrameImages(rsrc_reader_, 36, true);
        sprites.loadFrameImages(rsrc_reader_, 25, true);
        sprites.loadFrameImages(rsrc_reader_, 26, true);
        sound_player_.setEnabled(options.soundEnabled);
        // Frame 13 is the intro logo, loaded and played here and unloaded by updateIntro when the
        // intro ends. Sound 1027 is played 200 ms into the intro.
        sprites.loadFrame(rsrc_reader_, 13);
        sound_player_.addSound(1027, rsrc_reader_, 1, -1, 1);
        // The intro starts now: run calls updateIntro and paint calls paintIntro until tick_timer_
        // reaches 5000 ms.
        intro_active_ = true;
        intro_sound_played_ = false;
        tick_timer_ = 0L;
        sprites.play(13, true, false);
        camera_ = new CameraRig();
        camera_.camera = new Camera();
        this.paused = false;
    }

    /**
     * Ends the loop and releases screen resources, then saves options. run calls it after the loop
     * exits while holding this object's monitor, which the wait below needs. Without the monitor,
     * wait throws and the catch ends the waiting loop.
     */
    public final void shutdown()
    {
        game_running_ = false;
        if (cur_state_ != null)
        {
            // wait until the current state has finished loading
            for (boolean waiting = !cur_state_.running; waiting; waiting = !cur_state_.running)
            {
                try
                {
                    this.wait(20L);
                }
                catch (Exception e)
                {
                    break;
                }
            }
            // Lets the current state free its own resources before the shared sprite frames are
            // unloaded below.
            cur_state_.onDestroy();
        }
        sprites.releaseUnused();
        sprites.unloadFrame(26);
        sprites.unloadFrame(25);
        sprites.unloadFrame(36);
        sprites.unloadFrame(34);
        sprites.unloadFrame(35);
        sprites.unloadFrame(1);
        sprites.unloadFrame(38);
        sprites.unloadFrame(37);
        sprites.unloadFrame(44);
        options.save();
    }

    /**
     * Only a canvas paused by hideNotify is resumed, and its loop thread is restarted, because run
     * exits its loop once paused is set.
     */
    public final void showNotify()
    {
        if (this.paused)
        {
            resumeGame();
            startThread();
        }
    }

    /**
     * Setting paused makes the running loop exit at its next check; options are saved here because
     * the game may not come back to the foreground.
     */
    public final void hideNotify()
    {
        try
        {
            pauseGame();
            options.save();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A new thread is made only when none exists or the last one has ended, so repeated calls
     * never run two loops.
     */
    public final void startThread()
    {
        try
        {
            if (game_thread_ == null || !game_thread_.isAlive())
            {
                game_thread_ = new Thread(this);
                game_thread_.setPriority(Thread.NORM_PRIORITY);
                game_thread_.start();
                game_thread_.setPriority(Thread.NORM_PRIORITY);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Frame loop. The method is synchronized, so paint, keyPressed, keyReleased and init_ on this
     * object can only run while the loop sits in a wait. The loop ends when paused is set or
     * game_running_ is cleared, for example by stopSounds.
     */
    public final synchronized void run()
    {
        long lastTime = System.currentTimeMillis();
        long elapsed = 0L;
        game_running_ = true;
        try
        {
            while (game_running_ && !this.paused)
            {
                if (painting_)
                {
                    try
                    {
                        this.wait(5L);
                        break;
                    }
                    catch (InterruptedException e)
                    {
                        break;
                    }
                }
                // releases are queued as negative key bits
                for (int idx = key_queue_size_ - 1; idx >= 0; --idx)
                {
                    // A release clears its bit from held_keys_; releasing any of the three action
                    // keys also zeroes action_keys_.
                    if (key_queue_[idx] < 0)
                    {
                        held_keys_ &= (~ -key_queue_[idx]);
                        if ((-key_queue_[idx] == 131072) || (-key_queue_[idx] == 262144)
                                || (-key_queue_[idx] == 524288))
                        {
                            action_keys_ = 0;
                        }
                    }
                }
                // Presses are applied after releases. Together with clearKeys below, this means a
                // key pressed and then released within one frame is still held for this frame's
                // update.
                for (int idx = key_queue_size_ - 1; idx >= 0; --idx)
                {
                    if (key_queue_[idx] > 0)
                    {
                        held_keys_ |= key_queue_[idx];
                        if (key_queue_[idx] == 131072)
                        {
                            action_keys_ = ptr_x_;
                        }
                        else if (key_queue_[idx] == 262144)
                        {
                            action_keys_ = ptr_y_;
                        }
                        else if (key_queue_[idx] == 524288)
                        {
                            action_keys_ = 8;
                        }
                    }
                }
                // In the error state, any key or action ends the game through stopSounds, which
                // clears game_running_.
                if (is_error_)
                {
                    if ((held_keys_ != 0) || (action_keys_ != 0))
                    {
                        stopSounds();
                    }
                }
                else if (intro_active_)
                {
                    updateIntro(elapsed);
                }
                else
                {
                    updateGame(elapsed);
                    this.repaint();
                }
                // Collects the bits of this frame's releases into released while emptying the
                // queue, so clearKeys can drop them only after the update has seen them.
                int released = 0;
                for (int bit = 1; bit <= 18; ++bit)
                {
                    for (int slot = 0; slot < key_queue_size_; ++slot)
                    {
                        if (key_queue_[slot] < 0)
                        {
                            released |= -key_queue_[slot];
                        }
                        else if ((released == 1 << bit) && (key_queue_[slot] > 0))
                        {
                            released &= (~key_queue_[slot]);
                        }
                        key_queue_[slot] = 0;
                    }
                }
                clearKeys(released);
                key_queue_size_ = 0;
                // A deferred collection requested during the update runs here, between frames,
                // after the state and sprite data have been released.
                if (collect_garbage_)
                {
                    System.gc();
                    collect_garbage_ = false;
                }
                try
                {
                    // Each frame sleeps about 40 ms. Only a finished fade's paint calls notifyAll
                    // and wakes this wait early.
                    this.wait(40L);
                }
                catch (InterruptedException e)
                {
                }
                // elapsed covers the whole previous frame, including the wait, so it is usually a
                // little over 40 ms.
                elapsed = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
        }
        // Shutdown runs only when game_running_ was cleared. A loop that ends because paused was
        // set leaves everything loaded for showNotify to restart.
        if (!game_running_)
        {
            try
            {
                shutdown();
            }
            catch (Exception e)
            {
            }
            midlet_.shutdownOnce();
        }
    }

    /**
     * Besides clearing sounds, stopSounds clears game_running_, so a successful request also ends
     * the frame loop and the game. It returns false only when the request throws.
     */
    public final boolean launchUrl(String url)
    {
        try
        {
            stopSounds();
            midlet_.platformRequest2(url);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Also clears game_running_, so the frame loop exits and run calls shutdown and
     * midlet_.shutdownOnce.
     */
    public final void stopSounds()
    {
        sound_player_.clear();
        game_running_ = false;
    }

    /**
     * The message is wrapped into text_lines_ at 2 px less than the screen width; paint then draws
     * "Error" and those lines instead of the game.
     */
    public final void showError(String message)
    {
        wrapLines(message.toCharArray(), 0, message.length(), fontBody, this.getWidth() - 2);
        is_error_ = true;
    }

    /**
     * Keys are cleared so a key held while the canvas was hidden is not still seen as down after
     * resume.
     */
    public final void pauseGame()
    {
        try
        {
            System.out.println("pausing ---");
            clearAction();
            clearHeld();
            sound_player_.pause();
            if (cur_state_ != null)
            {
                cur_state_.onStop();
            }
            this.paused = true;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Opens the more-games menu on resume when a running state is shown, the menu is closed and
     * the intro is over. Screen 0 is skipped when its state's frameCount is 0, 16 or 17. The key
     * queue is emptied too, so events queued while paused are dropped.
     */
    public final void resumeGame()
    {
        if ((cur_state_ != null) && cur_state_.running && !moreGames.active && !intro_active_
                && ((cur_screen_ != 0) || (cur_state_.frameCount != 0))
                && ((cur_screen_ != 0) || (cur_state_.frameCount != 16))
                && ((cur_screen_ != 0) || (cur_state_.frameCount != 17)))
        {
            updateMoreGames();
        }
        set_prev_ = true;
        sound_player_.resume();
        clearAction();
        clearHeld();
        key_queue_size_ = 0;
        this.paused = false;
    }

    public final boolean isStopped()
    {
        if (!game_running_)
        {
            return true;
        }
        return false;
    }

    /**
     * True during intro_startup; otherwise the result of matchup.isReady(), and false when matchup
     * is null.
     */
    public final boolean isBusy()
    {
        if (intro_startup)
        {
            return true;
        }
        if (matchup != null)
        {
            return matchup.isReady();
        }
        return false;
    }

    /**
     * Vibrates for 500 ms only when the player's option allows it; a platform failure is ignored.
     */
    public final void vibrate2()
    {
        if (options.vibrationEnabled)
        {
            try
            {
                GameMidlet.instance.getDisplay().vibrate(500);
            }
            catch (Exception e)
            {
            }
        }
    }

    private final void updateGame(long elapsed)
    {
        try
        {
            // Frame time is capped at 100 ms, so after a stall of, say, 2 s the state advances
            // only 100 ms instead of jumping ahead.
            if (elapsed > 100)
            {
                elapsed = 100;
            }
            loop_ticks_ += elapsed;
            if (loop_ticks_ > 1000L)
            {
                loop_ticks_ = 0L;
                frame_count_ = 0;
            }
            if (cur_state_ == null)
            {
                return;
            }
            // A state that is not yet running gets no keys and no ticks; paint draws the loading
            // view for it through paintGame.
            if (cur_state_.running)
            {
                // While the more-games menu is open it takes the keys and the time, and the state
                // is frozen.
                if (moreGames.active)
                {
                    moreGames.handleKey(held_keys_, action_keys_);
                    moreGames.update(elapsed);
                }
                else
                {
                    cur_state_.handleKeys(held_keys_, action_keys_);
                    cur_state_.tick(elapsed);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Draws exactly one of: the error text, the intro, the loading view, or the running state. The
     * fade overlay and the more-games menu are drawn on top. Each fade step advances once per
     * paint, not once per update.
     */
    public final synchronized void paint(Graphics g)
    {
        try
        {
            painting_ = true;
            if (is_error_)
            {
                g.setColor(0);
                fontBody.drawString(g, "Error", 1, 1, 20);
                drawTextBlock(g, fontBody, -1, 1, 10, 20);
            }
            else
            {
                if (intro_active_)
                {
                    g.setColor(16777215);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    paintIntro(g);
                }
                else if ((cur_state_ != null) && game_running_)
                {
                    if (!cur_state_.running)
                    {
                        paintGame(g);
                    }
                    else
                    {
                        cur_state_.paint(g);
                    }
                }
                ++frame_count_;
                if (fade_active)
                {
                    // The 1x1 backdrop pixel takes the current fade colour and blend mode, and is
                    // drawn over the frame before the colour is stepped.
                    sys_backdrop_img_.set(0, 0, 1, 1, fade_rgb_);
                    sys_blend_.setBlending(fade_blend_);
                    renderBackdrop(g);
                    if ((fade_rgb_[0] == fade_dst_[0]) && (fade_rgb_[1] == fade_dst_[1])
                            && (fade_rgb_[2] == fade_dst_[2]))
                    {
                        // A reverse fade that has arrived is switched off. A forward fade stays
                        // active at its target colour with fade_complete_ set, so the screen stays
                        // covered until startFadeBack or resetFade.
                        if (fade_direction_)
                        {
                            fade_active = false;
                            fade_direction_ = false;
                        }
                        else
                        {
                            fade_complete_ = true;
                        }
                        painting_ = false;
                        this.notifyAll();
                        return;
                    }
                    // The step of a reverse fade is stored pointing away from its target, so it is
                    // negated here.
                    int sign = 1;
                    if (fade_direction_)
                    {
                        sign = -1;
                    }
                    for (int channel = 0; channel < 3; ++channel)
                    {
                        // Each channel moves by its step and snaps to the target once less than a
                        // step is left. Example: start 0, target 255, step 25: after ten paints
                        // the channel is at 250, the remaining 5 is less than 25, so it becomes
                        // 255.
                        int step = sign * fade_step_vec_[channel];
                        int target = fade_dst_[channel] & 255;
                        int current = fade_rgb_[channel] & 255;
                        if (((step > 0) && (target - current < step))
                                || ((step < 0) && (current - target < -step)))
                        {
                            fade_rgb_[channel] = fade_dst_[channel];
                        }
                        else
                        {
                            fade_rgb_[channel] = (byte) ((current + step) & 255);
                        }
                    }
                }
                // The menu is drawn only over a running state, matching updateGame, which sends it
                // input only then.
                if (moreGames.active && cur_state_.running)
                {
                    moreGames.paint(g);
                }
                set_prev_ = false;
                painting_ = false;
            }
        }
        catch (Exception e)
        {
            // A failed paint is over too, so the loop goes on with the next frame.
            painting_ = false;
        }
    }

    /**
     * Loading view with a progress bar. On screen 1 the versus layout is added: both boxers are
     * rendered in 3D once both are loaded and enabled, with the two name labels under the title
     * texts.
     */
    public final void paintGame(Graphics g)
    {
        if ((cur_screen_ == 1) && !match_prepared_ && (cur_state_ != null))
        {
            sprites.drawFrame(g, 1, 0, 0, 0);
            ActorController actorA = matchup.prepareBoard(cur_state_);
            ActorController actorB = matchup.prepareSecondBoard(cur_state_);
            Group rootA = null;
            Group rootB = null;
            if (actorA != null)
            {
                rootA = actorA.modelRoot;
            }
            if (actorB != null)
            {
                rootB = actorB.modelRoot;
            }
            if ((actorA != null) && (actorB != null) && (rootA != null) && (rootB != null)
                    && rootA.isRenderingEnabled() && rootB.isRenderingEnabled() && actorA.loaded
                    && actorB.loaded)
            {
                // Each boxer is drawn with the camera moved to its side of the scene and its root
                // turned a quarter turn about the y axis, at x -0.5 or +0.5, with its animation
                // set to sequence 0 and stopped on its first pose.
                Graphics3D g3d = Graphics3D.getInstance();
                g3d.bindTarget(g);
                g3d.setViewport(0, 0, this.getWidth(), this.getHeight());
                camera_.camera.setPerspective(40.0f, (float) this.getWidth() / (float) this
                        .getHeight(), 6.0f, 85.0f);
                camera_.setPose(131072, 327680, 655360, 131072, 425984, 0);
                actorA.setSequence(0, true, false);
                actorA.stopSequence();
                actorB.setSequence(0, true, false);
                actorB.stopSequence();
                rootA.setOrientation(90, 0.0f, 1.0f, 0.0f);
                rootA.setTranslation(-0.5f, 0.0f, 0.0f);
                rootA.setRenderingEnable(true);
                bkt1_.render(g3d, camera_.camera);
                camera_.setPose(-131072, 327680, 655360, -131072, 425984, 0);
                rootB.setOrientation(-90, 0.0f, 1.0f, 0.0f);
                rootB.setTranslation(0.5f, 0.0f, 0.0f);
                rootB.setRenderingEnable(true);
                bkt2_.render(g3d, camera_.camera);
                g3d.releaseTarget();
                // Set only after a full render; if either boxer is still loading, the render is
                // tried again on the next paint.
                match_prepared_ = true;
            }
            int centerX = this.getWidth() >> 1;
            String nameA = matchup.boardConfig.getLabel() + " " + matchup.boardConfig.getText();
            String nameB = matchup.secondBoardConfig.getLabel() + " " + matchup.secondBoardConfig.getText();
            drawText(g, 126, fontBody, centerX, 7, 17);
            fontSmall.drawString(g, nameA, centerX, 23, 17);
            drawText(g, 127, fontBody, centerX, 38, 17);
            fontSmall.drawString(g, nameB, centerX, 47, 17);
        }
        // The bar sits at three quarters of the screen height, is 80 px wide and is centred. Off
        // screen 1 the whole screen is cleared first; on screen 1 only the bar area is cleared, so
        // the versus image stays.
        int barTop = this.getHeight() * 3 >> 2;
        int barX = (this.getWidth() >> 1) - 40;
        int barY = barTop + 15;
        int barWidth = 80;
        byte barHeight = 8;
        g.setColor(0);
        if (cur_screen_ != 1)
        {
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
        }
        else
        {
            g.fillRect(barX, barY, barWidth, barHeight);
        }
        // elapsedTime is read as a percentage: 50 gives a 40 px fill out of 80.
        int progress = cur_state_.elapsedTime;
        int fill = 80 * progress / 100;
        g.setColor(16777215);
        g.fillRect(barX, barY, fill, barHeight);
        g.drawRect(barX - 2, barY - 2, barWidth + 3, barHeight + 3);
        drawText(g, 24, fontBody, this.getWidth() >> 1, barTop, 3);
        String label = progress + getText(39);
        fontBody.drawString(g, label, this.getWidth() >> 1, barTop + 19, 3);
        // The label is drawn white, then again in fnt_dft3 clipped to the filled part in black, so
        // the text inverts where the bar has filled. The clip is left set on g.
        g.setColor(0);
        g.setClip(barX, barY, fill, barHeight);
        fnt_dft3.drawString(g, label, this.getWidth() >> 1, barTop + 19, 3);
    }

    /**
     * The left label comes from ptr_x_ and the right from ptr_y_, mapped by getKeyLabel. A key
     * with no label (-1) draws nothing. Both labels are centred vertically on the bar drawn at the
     * bottom edge.
     */
    public final void paintSoftkeys(Graphics g)
    {
        int rightLabel = getKeyLabel(ptr_y_);
        int leftLabel = getKeyLabel(ptr_x_);
        int barHeight = sprites.frameHeight(44, 0);
        int labelY = this.getHeight() - (barHeight >> 1);
        if ((cur_screen_ == 0) || (cur_screen_ == 6))
        {
            sprites.drawFrame(g, 44, 0, 0, this.getHeight());
            if (leftLabel >= 0)
            {
                drawText(g, leftLabel, fontBody, 5, labelY, 6);
            }
            if (rightLabel >= 0)
            {
                drawText(g, rightLabel, fontBody, this.getWidth() - 5, labelY, 10);
            }
        }
        else
        {
            sprites.drawFrame(g, 44, 0, 0, this.getHeight());
            if (leftLabel >= 0)
            {
                drawText(g, leftLabel, fontBody, 5, labelY, 6);
            }
            if (rightLabel >= 0)
            {
                drawText(g, rightLabel, fontBody, this.getWidth() - 5, labelY, 10);
            }
        }
    }

    /**
     * Renders the backdrop world over whatever is already drawn; its Background clears nothing, so
     * only the blended sprite changes the image.
     */
    public final void renderBackdrop(Graphics g)
    {
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g);
        g3d.setViewport(0, 0, this.getWidth(), this.getHeight());
        g3d.render(sys_background_);
        g3d.releaseTarget();
    }

    /**
     * Queues the press as its key bit. Code -10 is ignored. Code -8 is queued only when the
     * current state's frameCount is 15. A full queue of 16 drops the event. A key that maps to no
     * digit, '#', '*' or game action adds nothing.
     */
    public final synchronized void keyPressed(int id)
    {
        if (id == -10)
        {
            return;
        }
        if ((id == -8) && ((cur_state_ == null) || (cur_state_.frameCount != 15)))
        {
            return;
        }
        if (key_queue_size_ >= key_queue_.length)
        {
            return;
        }
        switch (id)
        {
            case -8:
                key_queue_[key_queue_size_++] = 524288;
                break;
            case -7:
                key_queue_[key_queue_size_++] = 262144;
                break;
            case -6:
                key_queue_[key_queue_size_++] = 131072;
                break;
            case 35:
                key_queue_[key_queue_size_++] = 1024;
                break;
            case 42:
                key_queue_[key_queue_size_++] = 2048;
                break;
            case 48:
                key_queue_[key_queue_size_++] = 1;
                break;
            case 49:
                key_queue_[key_queue_size_++] = 2;
                break;
            case 50:
                key_queue_[key_queue_size_++] = 4;
                break;
            case 51:
                key_queue_[key_queue_size_++] = 8;
                break;
            case 52:
                key_queue_[key_queue_size_++] = 16;
                break;
            case 53:
                key_queue_[key_queue_size_++] = 32;
                break;
            case 54:
                key_queue_[key_queue_size_++] = 64;
                break;
            case 55:
                key_queue_[key_queue_size_++] = 128;
                break;
            case 56:
                key_queue_[key_queue_size_++] = 256;
                break;
            case 57:
                key_queue_[key_queue_size_++] = 512;
                break;
            default:
                switch (this.getGameAction(id))
                {
                    case UP:
                        key_queue_[key_queue_size_++] = 8192;
                        break;
                    case RIGHT:
                        key_queue_[key_queue_size_++] = 65536;
                        break;
                    case DOWN:
                        key_queue_[key_queue_size_++] = 16384;
                        break;
                    case FIRE:
                        key_queue_[key_queue_size_++] = 4096;
                        break;
                    case LEFT:
                        key_queue_[key_queue_size_++] = 32768;
                        break;
                }
                break;
        }
    }

    /**
     * Queues the negated bit of a released key with the same mapping as keyPressed. Code -8 is not
     * filtered here, and a full queue drops the event.
     */
    public final synchronized void keyReleased(int id)
    {
        if (key_queue_size_ >= key_queue_.length)
        {
            return;
        }
        switch (id)
        {
            case -8:
                key_queue_[key_queue_size_++] = -524288;
                break;
            case -7:
                key_queue_[key_queue_size_++] = -262144;
                break;
            case -6:
                key_queue_[key_queue_size_++] = -131072;
                break;
            case 35:
                key_queue_[key_queue_size_++] = -1024;
                break;
            case 42:
                key_queue_[key_queue_size_++] = -2048;
                break;
            case 48:
                key_queue_[key_queue_size_++] = -1;
                break;
            case 49:
                key_queue_[key_queue_size_++] = -2;
                break;
            case 50:
                key_queue_[key_queue_size_++] = -4;
                break;
            case 51:
                key_queue_[key_queue_size_++] = -8;
                break;
            case 52:
                key_queue_[key_queue_size_++] = -16;
                break;
            case 53:
                key_queue_[key_queue_size_++] = -32;
                break;
            case 54:
                key_queue_[key_queue_size_++] = -64;
                break;
            case 55:
                key_queue_[key_queue_size_++] = -128;
                break;
            case 56:
                key_queue_[key_queue_size_++] = -256;
                break;
            case 57:
                key_queue_[key_queue_size_++] = -512;
                break;
            default:
                switch (this.getGameAction(id))
                {
                    case UP:
                        key_queue_[key_queue_size_++] = -8192;
                        break;
                    case RIGHT:
                        key_queue_[key_queue_size_++] = -65536;
                        break;
                    case DOWN:
                        key_queue_[key_queue_size_++] = -16384;
                        break;
                    case FIRE:
                        key_queue_[key_queue_size_++] = -4096;
                        break;
                    case LEFT:
                        key_queue_[key_queue_size_++] = -32768;
                        break;
                }
                break;
        }
    }

    /**
     * Removes the given bits from held_keys_; run passes the bits released during the frame.
     */
    public final void clearKeys(int id)
    {
        held_keys_ &= (~id);
    }

    public final void clearHeld()
    {
        held_keys_ = 0;
    }

    public final void clearAction()
    {
        action_keys_ = 0;
    }

    public final void setPointer(int x, int y)
    {
        if (x != ptr_x_)
        {
            ptr_x_ = x;
        }
        if (y != ptr_y_)
        {
            ptr_y_ = y;
        }
    }

    /**
     * Maps a single key bit to a string id: '0'..'9' give 60..69, '#' gives 70 and fire gives 71.
     * Any other value, including '*', gives -1, meaning no label.
     */
    private int getKeyLabel(int key)
    {
        switch (key)
        {
            case 1:
                return 60;
            case 2:
                return 61;
            case 4:
                return 62;
            case 8:
                return 63;
            case 16:
                return 64;
            case 32:
                return 65;
            case 64:
                return 66;
            case 128:
                return 67;
            case 256:
                return 68;
            case 512:
                return 69;
            case 1024:
                return 70;
            case 4096:
                return 71;
        }
        return -1;
    }

    /**
     * An out-of-range index is ignored. Clearing last_dyn_txt_pos_ makes the next drawTextAt wrap
     * again in the new language. The choice is saved at once.
     */
    public final void setLanguage(int lang)
    {
        if (lang >= 0 && lang < LANGUAGE_COUNT)
        {
            last_dyn_txt_pos_ = -1;
            options.language = lang;
            options.save();
            loadText(rsrc_reader_.openStream(LANGUAGE_STRING_IDS[lang]));
        }
    }

    /**
     * Returns the string-table resource for a Force-Locale prefix de, en, es, fr or it (languages
     * 0 to 4), writing it into options.language without saving. Returns -1 when the property is
     * missing, empty or has another prefix.
     */
    private int detectLocale()
    {
        int textId = -1;
        String locale = null;
        try
        {
            // A missing property makes toLowerCase throw, which the catch absorbs, leaving locale
            // null and the result -1.
            if ((locale = GameMidlet.instance.getGameProperty("Force-Locale", 2).toLowerCase()) != null
                    && locale.length() > 0)
            {
                no_forced_locale_ = false;
            }
        }
        catch (Exception e)
        {
        }
        if (locale != null && locale.length() != 0)
        {
            int lang;
            if (locale.startsWith("de"))
            {
                lang = 0;
                options.language = lang;
                textId = LANGUAGE_STRING_IDS[lang];
            }
            else if (locale.startsWith("en"))
            {
                lang = 1;
                options.language = lang;
                textId = LANGUAGE_STRING_IDS[lang];
            }
            else if (locale.startsWith("es"))
            {
                lang = 2;
                options.language = lang;
                textId = LANGUAGE_STRING_IDS[lang];
            }
            else if (locale.startsWith("fr"))
            {
                lang = 3;
                options.language = lang;
                textId = LANGUAGE_STRING_IDS[lang];
            }
            else if (locale.startsWith("it"))
            {
                lang = 4;
                options.language = lang;
                textId = LANGUAGE_STRING_IDS[lang];
            }
        }
        return textId;
    }

    /**
     * Reads the string table: two ignored bytes, a 16-bit little-endian count, a 16-bit total text
     * length, count little-endian pairs of offset and length, then one byte per char. An
     * IOException keeps what was read so far.
     */
    private void loadText(InputStream in)
    {
        try
        {
            in.read();
            in.read();
            // Little-endian: bytes 0x2C then 0x01 give 0x012C = 300.
            int count = in.read() | (in.read() << 8);
            int textLength = in.read() | (in.read() << 8);
            text_indexes_ = new int[count << 1];
            for (int index = 0; index < (count << 1); index += 2)
            {
                int low = in.read();
                int high = in.read();
                text_indexes_[index] = low | (high << 8);
                low = in.read();
                high = in.read();
                text_indexes_[index + 1] = low | (high << 8);
            }
            block_text_ = new char[textLength];
            for (int index = 0; index < block_text_.length; ++index)
            {
                block_text_[index] = (char) in.read();
            }
            in.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Id 5 reads its offset from text_indexes_[10] and its length from [11]; an id past the table
     * throws ArrayIndexOutOfBoundsException.
     */
    public final String getText(int textId)
    {
        int offset = getTextOffset(textId);
        int length = getTextLength(textId);
        return new String(block_text_, offset, length);
    }

    private int getTextOffset(int textId)
    {
        return text_indexes_[textId << 1];
    }

    private int getTextLength(int textId)
    {
        return text_indexes_[(textId << 1) + 1];
    }

    public final void drawText(Graphics g, int textId, FontInstance font, int x, int y, int anchor)
    {
        font.drawChars(g, block_text_, getTextOffset(textId), getTextLength(textId), x, y, anchor);
    }

    /**
     * Draws the last_dyn_txt_cnt_ wrapped lines, one row per lineSpacing. Bit 32 (Graphics.BOTTOM)
     * or bit 2 (Graphics.VCENTER) in anchor shifts the block so its bottom or middle is at y, and
     * each line is then drawn top-anchored.
     */
    public final void drawTextBlock(Graphics g, FontInstance font, int lineSpacing, int x, int y,
            int anchor)
    {
        if (last_dyn_txt_cnt_ <= 0)
        {
            return;
        }
        // Spacing below the cell height becomes about 1.5 cell heights: with cellHeight 11, (11 >>
        // 1) * 3 = 15. A cell height under 2 gives cellHeight + 1.
        if (lineSpacing < font.cellHeight)
        {
            lineSpacing = font.cellHeight >> 1;
            if (lineSpacing > 0)
            {
                lineSpacing *= 3;
            }
            else
            {
                lineSpacing = font.cellHeight + 1;
            }
        }
        int lineY = y;
        // Block height is cellHeight plus lineSpacing per extra line: 3 lines, cellHeight 10 and
        // spacing 15 give 40, so a bottom anchor starts at y - 40 and a centre anchor at y - 20.
        if ((anchor & 32) != 0)
        {
            lineY -= font.cellHeight + (lineSpacing * (last_dyn_txt_cnt_ - 1));
            anchor = (anchor & (~32)) | 16;
        }
        else if ((anchor & 2) != 0)
        {
            lineY -= font.cellHeight + (lineSpacing * (last_dyn_txt_cnt_ - 1)) >> 1;
            anchor = (anchor & (~2)) | 16;
        }
        for (int line = 0; line < last_dyn_txt_cnt_; ++line)
        {
            // Each line is drawn from a fixed 85-char row of text_lines_.
            font.drawChars(g, text_lines_[line], 0, 85, x, lineY, anchor);
            lineY += lineSpacing;
        }
    }

    /**
     * Wraps again only when textId differs from the last wrapped id, so drawing the same string
     * every frame reuses text_lines_.
     */
    public final void drawTextAt(Graphics g, int textId, FontInstance font, int maxWidth, int lineSpacing,
            int x, int y, int anchor)
    {
        if (last_dyn_txt_pos_ != textId)
        {
            wrapText(textId, font, maxWidth);
        }
        drawTextBlock(g, font, lineSpacing, x, y, anchor);
    }

    /**
     * Records textId as cached only when at least one line came out; returns the line count.
     */
    public final int wrapText(int textId, FontInstance font, int maxWidth)
    {
        int lines = 0;
        if ((lines = wrapLines(block_text_, getTextOffset(textId), getTextLength(textId), font, maxWidth)) > 0)
        {
            last_dyn_txt_pos_ = textId;
        }
        return lines;
    }

    /**
     * Copies the whole 248 by 85 buffer, whatever the line count; target must have at least that
     * size.
     */
    public final void copyLines(char[][] target)
    {
        for (int line = 0; line < 248; ++line)
        {
            for (int col = 0; col < 85; ++col)
            {
                target[line][col] = text_lines_[line][col];
            }
        }
    }

    /**
     * Loads a saved buffer back, such as one from copyLines, and clears the cached id so the next
     * drawTextAt wraps its text again.
     */
    public final void setLines(char[][] source, int count)
    {
        for (int line = 0; line < 248; ++line)
        {
            for (int col = 0; col < 85; ++col)
            {
                text_lines_[line][col] = source[line][col];
            }
        }
        last_dyn_txt_pos_ = -1;
        last_dyn_txt_cnt_ = count;
    }

    /**
     * Replaces the first match of a host string, which differs when language 3 is active, with
     * wap_uri_. Returns null when wap_uri_ is null, and the host string itself when the text does
     * not contain it.
     */
    public final String applyUrlReplace(char[] text, int offset, int length)
    {
        String source = new String(text, offset, length);
        String result = null;
        String host = "www.publisher.example";
        if (options.language == 3)
        {
            host = new String("www.publisher-fr.example");
        }
        if (wap_uri_ != null)
        {
            try
            {
                offset = source.indexOf(host);
                length = host.length();
                if (offset == -1)
                {
                    result = host;
                }
                else
                {
                    String head = source.substring(0, offset);
                    String tail = source.substring(offset + length, source.length());
                    result = head + wap_uri_ + tail;
                }
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    // splits text into lines at '|' and spaces so that each line fits maxWidth
    public final int wrapLines(char[] text, int offset, int length, FontInstance font, int maxWidth)
    {
        // Only when replace_url_ is set is the text replaced by applyUrlReplace's result, from
        // offset 0.
        if (replace_url_)
        {
            String replaced = applyUrlReplace(text, offset, length);
            offset = 0;
            length = replaced.length();
            text = replaced.toCharArray();
        }
        boolean more = false;
        int line = 0;
        int start = offset;
        int lineWidth = 0;
        int end = 0;
        // 21080 is 248 lines x 85 chars, the capacity of text_lines_.
        if (length > 21080)
        {
            length = 21080;
        }
        do
        {
            // At 248 lines the buffer is full, and the wrap stops there with a count of 248.
            if (line >= 248)
            {
                last_dyn_txt_cnt_ = 248;
                return last_dyn_txt_cnt_;
            }
            // Widens the line one char at a time until it no longer fits maxWidth. The last space,
            // '|' or final char that fits marks the break, and a '|' ends the line at once.
            for (int pos = start; pos < offset + length; ++pos)
            {
                int width = 0;
                if ((width = font.charsWidth(text, start, pos - start + 1)) > maxWidth)
                {
                    break;
                }
                try
                {
                    // Example with a wide limit and "hello world|bye": the space at 5 is a
                    // candidate, then '|' at 11 ends the line "hello world"; the next pass reaches
                    // the final char and gives "bye".
                    if ((text[pos] == '|') || (text[pos] == ' ') || (pos == offset + length - 1))
                    {
                        lineWidth = width;
                        end = pos;
                        if (pos == (offset + length) - 1)
                        {
                            // At the last char the break moves one past it, so that char is copied
                            // into the line instead of being skipped as a separator.
                            lineWidth += font.advanceOf(text[pos]);
                            end++;
                        }
                        if (text[pos] == '|')
                        {
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
            // No break fitted: the rest of the text becomes this line and wrapping ends.
            if ((lineWidth == 0) && ((end == (offset + length) + 1) || (text[end] != '|')))
            {
                try
                {
                    end = offset + length;
                    more = false;
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                more = true;
            }
            // At most 85 chars of a line are copied into its row.
            int col = 0;
            for (int src = start; src < end && col < 85; ++src)
            {
                text_lines_[line][col++] = text[src];
            }
            text_lines_[line++][col] = '\0';
            // The next line starts after the break char, so the separator is dropped.
            start = end + 1;
            lineWidth = 0;
            end = start;
        }
        while (more);
        last_dyn_txt_cnt_ = line;
        return last_dyn_txt_cnt_;
    }

    /**
     * Looks up each option id as a string and draws with drawDialog; a null array gives a dialog
     * without a list.
     */
    public final void drawDialogIds(Graphics g, char style, int width, int title, int[] optionIds, int selected,
            int textId)
    {
        String[] options = null;
        if (optionIds != null)
        {
            options = new String[optionIds.length];
            for (int i = 0; i < optionIds.length; ++i)
            {
                options[i] = getText(optionIds[i]);
            }
        }
        drawDialog(g, style, width, title, options, selected, textId);
    }

    /**
     * Draws a centred framed dialog. Styles 0 and 2 show the wrapped body of textId, while styles
     * 1 and 3 show only the title and options. A negative selected means no option list. Otherwise
     * selected must index options, or nothing is drawn.
     */
    public final void drawDialog(Graphics g, char style, int width, int title, String[] options, int selected,
            int textId)
    {
        boolean hasOptions = true;
        if (selected < 0)
        {
            hasOptions = false;
        }
        else if ((options.length <= 0) || (selected < 0) || (selected >= options.length))
        {
            return;
        }
        if ((style != 0) && (style != 1) && (style != 2) && (style != 3))
        {
            return;
        }
        int centerX = this.getWidth() >> 1;
        int centerY = this.getHeight() >> 1;
        if (((style == 0) || (style == 2)) && (textId != -1))
        {
            wrapText(textId, fontBody, width - 10);
        }
        int lines = (style == 0) || (style == 2) ? last_dyn_txt_cnt_ : 0;
        // Example: 2 body lines, cellHeight 10 and 3 options give 28 + 10 + 10 = 48, plus 10 + 22
        // + 10 for the list, so 90 px tall.
        int height = 28 + (10 * (lines - 1)) + fontBody.cellHeight;
        if (hasOptions)
        {
            height += ((lines == 0) ? 7 : 10) + (11 * (options.length - 1)) + fontBody.cellHeight;
        }
        int left = centerX - (width >> 1);
        int top = centerY - (height >> 1);
        drawFrame(g, style, left, top, width, height, title);
        if ((style == 0) || (style == 2))
        {
            drawTextBlock(g, fontBody, 11, centerX, top + 3 + 12 + 5, 17);
        }
        if (hasOptions)
        {
            // The highlight width comes from the option with the most chars, not the widest in
            // pixels, plus 10, capped at width - 16.
            int longest = 0;
            for (int i = 0; i < options.length; ++i)
            {
                if (options[i].length() > options[longest].length())
                {
                    longest = i;
                }
            }
            int highlightWidth = 10 + fontBody.stringWidth(options[longest]);
            if (highlightWidth > width - 6 - 10)
            {
                highlightWidth = width - 6 - 10;
            }
            // Bottom edge of the first option's text; each further option is 11 px lower, drawn
            // with anchor 33 (BOTTOM | HCENTER).
            int optionsY = top + 3 + 12 + 5 + (10 * (lines - 1)) + fontBody.cellHeight
                    + ((lines == 0) ? 7 : 10) + fontBody.cellHeight;
            // The highlight bar spans the selected option's cell with 1 px above and below.
            g.setColor(16716800);
            g.fillRect(centerX - (highlightWidth >> 1), optionsY - fontBody.cellHeight - 1 + selected * 11,
                    highlightWidth, fontBody.cellHeight + 2);
            for (int i = 0; i < options.length; ++i)
            {
                fontBody.drawString(g, options[i], centerX, optionsY + (i * 11), 33);
            }
        }
    }

    /**
     * Draws a dialog box: three nested outlines, the interior filled with sprite frame 1 below a
     * 12 px title bar, and a title bar made of a left cap, a right cap, four 1 px lines and an 8
     * px fill. Styles other than 0 and 1 use left cap 34 instead of 35.
     */
    public final void drawFrame(Graphics g, char style, int x, int y, int w, int h, int title)
    {
        int leftCapWidth = sprites.getSpanX(35, 0);
        int altLeftCapWidth = sprites.getSpanX(34, 0);
        int rightCapWidth = sprites.getSpanX(36, 0);
        int centerX = x + (w >> 1);
        g.setColor(15765006);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(16763674);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
        g.setColor(15765006);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
        // The clip is saved and restored, so the fill with frame 1 stays inside the box without
        // affecting later drawing.
        int clip_x = g.getClipX();
        int clip_y = g.getClipY();
        int clip_width = g.getClipWidth();
        int clip_height = g.getClipHeight();
        g.setClip(x + 3, y + 3 + 12, w - 6, h - 12 - 6);
        sprites.drawFrame(g, 1, 0, 0, 0);
        g.setClip(clip_x, clip_y, clip_width, clip_height);
        int capWidth;
        if ((style != 0) && (style != 1))
        {
            sprites.drawFrame(g, 34, 0, x + 3, y + 3);
            capWidth = altLeftCapWidth;
        }
        else
        {
            sprites.drawFrame(g, 35, 0, x + 3, y + 3);
            capWidth = leftCapWidth;
        }
        sprites.drawFrame(g, 36, 0, x + w - 3 - rightCapWidth, y + 3);
        g.setColor(10690316);
        g.drawLine(x + 3 + capWidth, y + 3, x + w - 3 - rightCapWidth, y + 3);
        g.setColor(11607565);
        g.drawLine(x + 3 + capWidth, y + 3 + 1, x + w - 3 - rightCapWidth, y + 3 + 1);
        g.setColor(13376009);
        g.drawLine(x + 3 + capWidth, y + 3 + 2, x + w - 3 - rightCapWidth, y + 3 + 2);
        g.setColor(14750981);
        g.drawLine(x + 3 + capWidth, y + 3 + 3, x + w - 3 - rightCapWidth, y + 3 + 3);
        g.setColor(16716800);
        g.fillRect(x + 3 + capWidth, y + 3 + 4, w - 6 - capWidth - rightCapWidth, 8);
        if (title >= 0)
        {
            drawText(g, title, fontBody, centerX, y + 3 + 6, 3);
        }
    }

    /**
     * Draws a bar of the given total width ending in cap frame 25 (type 0) or 26 (type 1); other
     * types draw nothing. The rectangle is shortened by frame 25's width: width 60 with an 8 px
     * cap gives a 52 px body and the cap at x + 52.
     */
    public final void drawBar(Graphics g, int x, int y, int width, int type)
    {
        if ((type != 0) && (type != 1))
        {
            return;
        }
        int capWidth = sprites.getSpanX(25, 0);
        int height = type == 0 ? sprites.frameHeight(25, 0) : sprites.frameHeight(26, 0);
        width -= capWidth;
        if (width < 0)
        {
            width = 0;
        }
        g.setColor(10690316);
        g.drawRect(x, y, width, height - 1);
        g.setColor(16716800);
        g.fillRect(x + 1, y + 1, width - 1, height - 2);
        int cap = type == 0 ? 25 : 26;
        sprites.drawFrame(g, cap, 0, x + width, y);
    }

    /**
     * Creates the first boxer on first call, passing the other boxer's modelRoot when that one
     * already exists, and runs its setup on the caller's thread. An exception is swallowed, so the
     * result can be null. Needs create to have run.
     */
    public static final synchronized ActorController getBoxerA()
    {
        try
        {
            if (sys_instance_.bkt1_ == null)
            {
                if (sys_instance_.bkt2_ == null)
                {
                    sys_instance_.bkt1_ = new ActorController(-1, null);
                }
                else
                {
                    sys_instance_.bkt1_ = new ActorController(-1, sys_instance_.bkt2_.modelRoot);
                }
                sys_instance_.bkt1_.run();
            }
        }
        catch (Exception e)
        {
        }
        return sys_instance_.bkt1_;
    }

    /**
     * Mirror of getBoxerA for the second boxer.
     */
    public static final synchronized ActorController getBoxerB()
    {
        try
        {
            if (sys_instance_.bkt2_ == null)
            {
                if (sys_instance_.bkt1_ == null)
                {
                    sys_instance_.bkt2_ = new ActorController(-1, null);
                }
                else
                {
                    sys_instance_.bkt2_ = new ActorController(-1, sys_instance_.bkt1_.modelRoot);
                }
                sys_instance_.bkt2_.run();
            }
        }
        catch (Exception e)
        {
        }
        return sys_instance_.bkt2_;
    }

    /**
     * Builds the arena world on first call and caches it in sys_scene_. The first child of the
     * world in resource 1067 is moved into the world from resource 1000. A Background with colour
     * clearing off is attached. Later calls return the cached world.
     */
    public static final synchronized World getArena()
    {
        Object3D[] models = null;
        World world = null;
        Group extras = null;
        if (sys_instance_.sys_scene_ == null)
        {
            models = rsrc_reader_.loadModels(1000);
            world = (World) models[0];
            if (world != null)
            {
                models = rsrc_reader_.loadModels(1067);
                extras = (World) models[0];
                if (extras != null)
                {
                    // The child is removed from its old parent first, because an M3G node can have
                    // only one parent and addChild throws otherwise.
                    Node child = extras.getChild(0);
                    if (child != null)
                    {
                        extras.removeChild(child);
                        world.addChild(child);
                    }
                }
                Background background;
                (background = new Background()).setColor(0);
                background.setColorClearEnable(false);
                world.setBackground(background);
                sys_instance_.sys_scene_ = world;
            }
        }
        return sys_instance_.sys_scene_;
    }

    /**
     * Current overlay colour, one signed byte per channel; the code reads each channel as & 255,
     * so -1 is 255.
     */
    private byte[] fade_rgb_ = new byte[3];

    /**
     * Colour the current fade moves toward.
     */
    private byte[] fade_dst_ = new byte[3];

    /**
     * Per-channel step added on each paint, limited to -127..127.
     */
    private short[] fade_step_vec_ = new short[3];

    private int fade_blend_;

    public boolean fade_active;

    private boolean fade_complete_;

    /**
     * False for a forward fade toward the given colour; true for a reverse fade back to the
     * neutral colour, which is negated when applied and ends the fade on arrival.
     */
    private boolean fade_direction_;

    public boolean intro_startup;

    /**
     * Starts a forward fade from the neutral colour of the blend mode to color over about steps
     * paints. Mode 65 (CompositingMode.ALPHA_ADD) starts from black and other modes from white. A
     * call with the colour already being faded to is ignored, and steps of 0 or less jump straight
     * to the colour.
     */
    public final void startFade(int color, int steps, int blending)
    {
        if (fade_active && color == MathUtil.readRgb(fade_dst_))
        {
            return;
        }
        fade_blend_ = blending;
        if (fade_blend_ == 65)
        {
            fade_rgb_[0] = 0;
            fade_rgb_[1] = 0;
            fade_rgb_[2] = 0;
        }
        else
        {
            fade_rgb_[0] = -1;
            fade_rgb_[1] = -1;
            fade_rgb_[2] = -1;
        }
        MathUtil.writeRgb(fade_dst_, color);
        if (steps > 0)
        {
            for (int channel = 0; channel < 3; ++channel)
            {
                // Example: from white to black in 5 steps gives (0 - 255) / 5 = -51 per channel
                // per paint.
                int step = ((fade_dst_[channel] & 255) - (fade_rgb_[channel] & 255)) / steps;
                if (step > 127)
                {
                    step = 127;
                }
                if (step < -127)
                {
                    step = -127;
                }
                fade_step_vec_[channel] = (short) step;
            }
        }
        else
        {
            fade_rgb_[0] = fade_dst_[0];
            fade_rgb_[1] = fade_dst_[1];
            fade_rgb_[2] = fade_dst_[2];
            fade_step_vec_[0] = 0;
            fade_step_vec_[1] = 0;
            fade_step_vec_[2] = 0;
        }
        fade_direction_ = false;
        fade_complete_ = false;
        fade_active = true;
    }

    /**
     * Starts a reverse fade from color back to the neutral colour of the blend mode. It does not
     * check whether the same fade is already running.
     */
    public final void startFadeBack(int color, int steps, int blending)
    {
        fade_blend_ = blending;
        MathUtil.writeRgb(fade_rgb_, color);
        if (fade_blend_ == 65)
        {
            fade_dst_[0] = 0;
            fade_dst_[1] = 0;
            fade_dst_[2] = 0;
        }
        else
        {
            fade_dst_[0] = -1;
            fade_dst_[1] = -1;
            fade_dst_[2] = -1;
        }
        if (steps > 0)
        {
            for (int channel = 0; channel < 3; ++channel)
            {
                // Stored pointing away from the target: paint negates the step of a reverse fade.
                int step = ((fade_rgb_[channel] & 255) - (fade_dst_[channel] & 255)) / steps;
                if (step > 127)
                {
                    step = 127;
                }
                if (step < -127)
                {
                    step = -127;
                }
                fade_step_vec_[channel] = (short) step;
            }
        }
        else
        {
            fade_rgb_[0] = fade_dst_[0];
            fade_rgb_[1] = fade_dst_[1];
            fade_rgb_[2] = fade_dst_[2];
            fade_step_vec_[0] = 0;
            fade_step_vec_[1] = 0;
            fade_step_vec_[2] = 0;
        }
        fade_complete_ = false;
        fade_direction_ = true;
        fade_active = true;
    }

    /**
     * Turns a running fade into a reverse one from wherever it now is, back to the neutral colour.
     * The old step is kept: a forward step of -51 toward black is applied as +51 back to white.
     */
    public final void resetFade()
    {
        if (fade_active)
        {
            if (fade_blend_ == 65)
            {
                fade_dst_[0] = 0;
                fade_dst_[1] = 0;
                fade_dst_[2] = 0;
            }
            else
            {
                fade_dst_[0] = -1;
                fade_dst_[1] = -1;
                fade_dst_[2] = -1;
            }
            fade_complete_ = false;
            fade_direction_ = true;
        }
    }

    /**
     * True only once a forward fade has reached its colour and stays shown;
     * isFadeActiveAndComplete gives the same answer.
     */
    public final boolean isFadeComplete()
    {
        if (fade_active && fade_complete_)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the world behind renderBackdrop. A parallel camera views 90 units, and one 1x1 sprite
     * scaled to 100 covers that view. Depth test and write are off so the sprite always draws, and
     * neither depth nor colour is cleared so it blends over the frame already drawn.
     */
    private void initBackdrop()
    {
        Appearance appearance = new Appearance();
        sys_blend_ = new CompositingMode();
        sys_blend_.setDepthTestEnable(false);
        sys_blend_.setDepthWriteEnable(false);
        appearance.setCompositingMode(sys_blend_);
        // Format 99 is Image2D.RGB, three bytes per pixel, matching the three-byte colours written
        // into it.
        sys_backdrop_img_ = new Image2D(99, 1, 1);
        Sprite3D sprite = new Sprite3D(true, sys_backdrop_img_, appearance);
        sprite.setScale(100.0f, 100.0f, 1.0f);
        sys_background_ = new World();
        Camera camera = new Camera();
        sys_background_.addChild(camera);
        sys_background_.setActiveCamera(camera);
        Background background = new Background();
        sys_background_.setBackground(background);
        sys_background_.addChild(sprite);
        camera.setParallel(90.0f, 1.0f, -1.0f, 1.0f);
        background.setDepthClearEnable(false);
        background.setColorClearEnable(false);
    }

    /**
     * True from init_ until updateIntro finishes at 5000 ms; while true, run and paint handle only
     * the intro.
     */
    private boolean intro_active_ = false;

    private long tick_timer_;

    private boolean intro_sound_played_;

    private void paintIntro(Graphics g)
    {
        g.setColor(16777215);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        sprites.drawSprite(g, 13, this.getWidth() >> 1,
                this.getHeight() >> 1);
        // Additive white over the logo fading out across 700 ms: at 0 ms the level is 255, at 350
        // ms 127, and from 700 ms on 0, so the logo appears out of white.
        long level = ((700 - tick_timer_) * 255) / 700;
        if (level > 255)
        {
            level = 255;
        }
        else if (level < 0)
        {
            level = 0;
        }
        byte[] color = new byte[]{(byte) level,
        (byte) level,
        (byte) level};
        sys_backdrop_img_.set(0, 0, 1, 1, color);
        sys_blend_.setBlending(65);
        renderBackdrop(g);
    }

    public final void updateIntro(long elapsed)
    {
        // A key held between 3 and 5 seconds skips the intro's remaining time.
        if ((held_keys_ != 0) && (tick_timer_ < 5000) && (tick_timer_ >= 3000))
        {
            tick_timer_ = 5000L;
        }
        sprites.update(elapsed);
        tick_timer_ += elapsed;
        if (!intro_sound_played_ && (tick_timer_ >= 200))
        {
            sound_player_.play(1027);
            intro_sound_played_ = true;
        }
        if (tick_timer_ >= 5000)
        {
            clearHeld();
            clearAction();
            // paint is synchronized on this object, so it cannot draw the intro while its logo
            // frame is being unloaded. The collection is deferred to the end of this frame.
            synchronized (this)
            {
                intro_active_ = false;
                sprites.unloadFrame(13);
                collectGarbage(false);
            }
            // With no saved language, screen 0 opens with parameter 17 instead of 0.
            if (options.language < 0)
            {
                changeScreen(0, 17);
            }
            else
            {
                changeScreen(0, 0);
            }
            clearHeld();
            clearAction();
        }
        else
        {
            this.repaint();
        }
    }

    /**
     * Attaches a new Background with the given clear flags to world; returns null and does nothing
     * when world is null.
     */
    public static final Background createBackground(World world, boolean depthClear, boolean colorClear)
    {
        Background bg = null;
        if (world != null)
        {
            bg = new Background();
            bg.setDepthClearEnable(depthClear);
            bg.setColorClearEnable(colorClear);
            world.setBackground(bg);
        }
        return bg;
    }

    /**
     * Adds a scaled-mode sprite with its own blend mode to world. depthEnabled sets depth writes
     * and depthMask sets depth testing. Returns null without adding anything when world is null.
     */
    public static final Sprite3D createSprite(World world, Image2D img, boolean depthEnabled, boolean depthMask, int blending)
    {
        Sprite3D v = null;
        if (world != null)
        {
            CompositingMode cm = new CompositingMode();
            Appearance ap = new Appearance();
            cm.setBlending(blending);
            cm.setDepthWriteEnable(depthEnabled);
            cm.setDepthTestEnable(depthMask);
            ap.setCompositingMode(cm);
            v = new Sprite3D(true, img, ap);
            world.addChild(v);
        }
        return v;
    }

    /**
     * Scratch arrays shared by every positionCamera call, so calls must not overlap.
     */
    private static int[] bkt1_pos_ = new int[2];

    private static int[] bkt2_pos_ = new int[2];

    private static int[] gfx_vec_ = new int[2];

    /**
     * Aims the camera at a point on the line from bkt1 to its opponent, weighted by bias.
     * bkt1.isGuardLow() moves the point toward bkt1, and bkt2.isGuardLow() moves it toward bkt2.
     * The eye is set to one side of that line at a fixed height, either at once or by a tween.
     */
    public static final void positionCamera(boolean immediate, ActorController bkt1, ActorController bkt2, CameraRig rig)
    {
        int distance = 57344;
        bkt1.getPosition(bkt1_pos_);
        bkt1.getOffsetToOpponent(bkt2_pos_);
        int bias = 32768;
        if (bkt1.isGuardLow())
        {
            bias = 16384;
        }
        else if (bkt2.isGuardLow())
        {
            bias = 49152;
        }
        int targetX = bkt1_pos_[0] + MathUtil.mulFixed(bias, bkt2_pos_[0]);
        int targetY = 425984;
        int targetZ = bkt1_pos_[1] + MathUtil.mulFixed(bias, bkt2_pos_[1]);
        bkt1.getDirection(gfx_vec_);
        // Length of the offset between the boxers. When shorter than their combined reach, the
        // offset is scaled to that length (scale is minSpacing / spacing with 16 fraction bits),
        // so the camera never frames them closer than their reach.
        int spacing = MathUtil.mulFixed(bkt2_pos_[0], bkt2_pos_[0])
                + MathUtil.mulFixed(bkt2_pos_[1], bkt2_pos_[1]);
        spacing = MathUtil.sqrtFixed(spacing);
        int minSpacing = bkt1.getReach() + bkt2.getReach();
        if (spacing < minSpacing)
        {
            int scale = (int) (((long) minSpacing << 16) / spacing);
            bkt2_pos_[0] = MathUtil.mulFixed(bkt2_pos_[0], scale);
            bkt2_pos_[1] = MathUtil.mulFixed(bkt2_pos_[1], scale);
        }
        // The eye is moved along the offset turned a quarter turn, plus each boxer's reach along
        // bkt1's direction, times distance, so the view stays side-on to the pair.
        int eyeX = targetX - MathUtil.mulFixed(distance, bkt2_pos_[1]
                + MathUtil.mulFixed(bkt1.getReach(), gfx_vec_[1]) +
                MathUtil.mulFixed(bkt2.getReach(), gfx_vec_[1]));
        int eyeY = 471040;
        int eyeZ = targetZ + MathUtil.mulFixed(distance, bkt2_pos_[0]
                + MathUtil.mulFixed(bkt1.getReach(), gfx_vec_[0]) +
                MathUtil.mulFixed(bkt2.getReach(), gfx_vec_[0]));
        // immediate places the camera at once. Otherwise it tweens there with 150 and 150 timing.
        if (immediate)
        {
            rig.setPose(eyeX, eyeY, eyeZ, targetX, targetY, targetZ);
        }
        else
        {
            rig.startTween(eyeX, eyeY, eyeZ, targetX, targetY, targetZ, 150L, 150L);
        }
    }

    /**
     * The more-games menu opens only when no fade is running; it is told the current screen first.
     */
    public final void updateMoreGames()
    {
        if (!fade_active)
        {
            moreGames.setMenuMode(cur_screen_);
            moreGames.open();
        }
    }

    /**
     * Switches screens. The old state is destroyed and the boxers' trackers are cleared, unused
     * sprites are released, sound stops, and memory is collected at once before the new state
     * starts. Screens 2 to 5 and unknown numbers leave no state, so nothing updates or draws.
     */
    public final void changeScreen(int screen, int param)
    {
        if (cur_state_ != null)
        {
            cur_state_.onDestroy();
            if (bkt1_ != null)
            {
                bkt1_.tracker = null;
            }
            if (bkt2_ != null)
            {
                bkt2_.tracker = null;
            }
            sprites.releaseUnused();
        }
        cur_state_ = null;
        sound_player_.stop();
        collectGarbage(true);
        switch (screen)
        {
            case 0:
                cur_state_ = new CarSelectScreen();
                cur_state_.start(param);
                break;
            case 1:
                cur_state_ = new GameplayScreen();
                cur_state_.start(param);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                break;
            case 6:
                cur_state_ = new CareerScreen();
                cur_state_.start(param);
                break;
            case 7:
                cur_state_ = new MenuScreen(sprites);
                cur_state_.start(param);
                break;
        }
        cur_screen_ = screen;
        // Entering screen 1 allows one more versus render in paintGame.
        if (cur_screen_ == 1)
        {
            match_prepared_ = false;
        }
        this.repaint();
    }

    /**
     * Formats milliseconds as minutes:seconds with two-digit seconds: 125000 gives 2:05, 59999
     * gives 0:59, and zero or negative gives 0:00.
     */
    public static final String formatTime(long millis)
    {
        if (millis <= 0L)
        {
            return "0:00";
        }
        long minutes = 0;
        long seconds = 0;
        if ((seconds = millis / 1000L) >= 60L)
        {
            minutes = seconds / 60L;
            seconds %= 60L;
        }
        String minutesText = String.valueOf(minutes);
        String secondsText = String.valueOf(seconds);
        if (seconds < 10L)
        {
            return minutesText + ":0" + secondsText;
        }
        return minutesText + ":" + secondsText;
    }

    /**
     * true collects at once and clears any pending request. false only sets a flag, and run
     * collects at the end of the current frame.
     */
    public static final void collectGarbage(boolean now)
    {
        if (now)
        {
            System.gc();
            collect_garbage_ = false;
        }
        else
        {
            collect_garbage_ = true;
        }
    }

    public final boolean isFadeActiveAndComplete()
    {
        return isFadeComplete();
    }

    private boolean first_sounds_loaded_ = false;

    private boolean second_sounds_loaded_ = false;

    /**
     * Loads the first sound group once; later calls return at once.
     */
    public final void loadSounds()
    {
        if (first_sounds_loaded_)
        {
            return;
        }
        first_sounds_loaded_ = true;
        sound_player_.addSound(1001, rsrc_reader_, 1, 1, 2);
        sound_player_.addSound(1049, rsrc_reader_, 1, 1, 1);
        sound_player_.addSound(1084, rsrc_reader_, 1, 1, 2);
        sound_player_.addSound(1043, rsrc_reader_, 1, 1, 2);
    }

    /**
     * Loads the second group of eleven sounds once; later calls return at once.
     */
    public final void loadMusic()
    {
        if (second_sounds_loaded_)
        {
            return;
        }
        second_sounds_loaded_ = true;
        sound_player_.addSound(1060, rsrc_reader_, 1, 1, 10);
        sound_player_.addSound(1066, rsrc_reader_, 1, 1, 9);
        sound_player_.addSound(1065, rsrc_reader_, 1, 1, 8);
        sound_player_.addSound(1058, rsrc_reader_, 1, 1, 7);
        sound_player_.addSound(1057, rsrc_reader_, 1, 1, 6);
        sound_player_.addSound(1063, rsrc_reader_, 1, 1, 5);
        sound_player_.addSound(1062, rsrc_reader_, 1, 1, 4);
        sound_player_.addSound(1056, rsrc_reader_, 1, 1, 3);
        sound_player_.addSound(1059, rsrc_reader_, 1, 1, 2);
        sound_player_.addSound(1064, rsrc_reader_, 1, 1, 1);
        sound_player_.addSound(1061, rsrc_reader_, 1, 1, 15);
    }

    /**
     * Returns null before create has been called; the static boxer and arena getters depend on it
     * too.
     */
    public static final BoxingCanvas getInstance()
    {
        return sys_instance_;
    }

    /**
     * Must be called before getInstance, init_ or any static getter, because it also builds the
     * shared loaders they use.
     */
    public static final void create(BoxingMIDlet midlet)
    {
        sys_instance_ = new BoxingCanvas(midlet);
    }

    private static BoxingCanvas sys_instance_ = null;

    private BoxingCanvas(BoxingMIDlet midlet)
    {
        // false keeps normal key events, so keyPressed and keyReleased are called and can fill the
        // queue.
        super(false);
        midlet_ = midlet;
        game_running_ = false;
        loop_ticks_ = 0L;
        frame_count_ = 0;
        // Key queue capacity: events beyond 16 in one frame are dropped.
        key_queue_ = new int[16];
        key_queue_size_ = 0;
        last_dyn_txt_pos_ = -1;
        collect_garbage_ = false;
        rsrc_reader_ = new ResourceLoader2("/");
        sprites = new SpriteAtlas();
        settingsStore = new ResourceLoader();
        configStore = new SceneData();
        sound_player_ = new SoundPlayer();
        options = new PlayerData();
        moreGames = new Menu();
        random = new Random();
        set_prev_ = true;
        no_forced_locale_ = true;
        // Size must stay 248 by 85, matching the limits in wrapLines, copyLines and setLines.
        text_lines_ = new char[248][85];
    }

    /**
     * Set by showError; paint then draws only the error text, and run ends the game on the next
     * key.
     */
    private boolean is_error_ = false;

    /**
     * Set by init_ when the more-games mode is 2 and MoreGames_WAP_URI is non-empty.
     */
    public static boolean wap_support_ = false;

    /**
     * URI applyUrlReplace puts in place of the host string; init_ sets it together with
     * wap_support_.
     */
    public static String wap_uri_ = null;

    /**
     * When true, wrapLines runs each text through applyUrlReplace before wrapping; init_ sets it
     * to false.
     */
    public static boolean replace_url_ = false;
}
