/*
 * Holds two tables read from little-endian binary streams: 68 frame records (image index, position
 * in that image, size) and, for 46 sequences, a flat layout of items made of image parts with
 * offsets. loadFrameImages and unloadFrame walk a sequence's parts and reference-count 19 image
 * slots, loading an image on first use and dropping it on last release. Drawing clips each part to
 * its frame size and draws the whole image shifted, so one image can hold many frames. loadFrames
 * and loadSequences must run before any lookup or load.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// SpriteAtlas — loads frame rectangles and sequence layouts, reference-counts
// the images they use, and drives up to ten animation players.

public final class SpriteAtlas {
    /**
     * An entry is loaded when its count rises from zero and cleared when it falls back to zero.
     */
    private Image[] images;
    /**
     * Kept in bytes, so a count past 127 wraps negative.
     */
    private byte[]  useCounts;

    /**
     * Static cache for seekIndex: last sequence, item, resulting offset and the layout array they
     * came from.
     */
    private static int cachedSequence = -1;
    private static int cachedItem = -1;
    private static int cachedOffset = -1;
    private static short[] cachedLayout;

    /**
     * 68 rows of five shorts: image index, x and y of the frame's top-left inside that image,
     * width, height.
     */
    private short[][] frameRects;
    /**
     * Per sequence: item count, then per item a duration and a part count, then per part image id,
     * x and y.
     */
    private short[]   layoutData;
    /**
     * Index in layoutData of each sequence's item count.
     */
    private short[]   sequenceOffsets;

    /**
     * Set only by non-deferred loads; releaseUnused unloads just these sequences.
     */
    private boolean[] frameLoaded;

    /**
     * Fixed pool that play draws from; it never grows.
     */
    private AnimationPlayer[] effects = new AnimationPlayer[10];


    public SpriteAtlas() {
        images         = new Image[19];
        useCounts      = new byte[19];
        frameLoaded    = new boolean[46];

        for (int i = 0; i < 10; i++) {
            this.effects[i] = new AnimationPlayer(this);
        }

        for (int i = 0; i < 19; i++) {
            useCounts[i] = 0;
        }

        for (int i = 0; i < 46; i++) {
            frameLoaded[i] = false;
        }
    }


    /**
     * Reads one buffer of at most 4096 bytes and decodes 68 records of five little-endian shorts
     * (imageIndex, anchorX, anchorY, width, height); 68 * 10 = 680 bytes are used. A read may
     * return only part of the file, so reads go on until the buffer is full or the file ends; a
     * shorter file leaves the rest of the buffer zero.
     */
    public final boolean loadFrames(InputStream is) {
        try {
            byte[] bytes = new byte[4096];
            ResourceLoader2.readUpTo(is, bytes);

            frameRects = new short[68][5];
            int offset = 0;

            for (int i = 0; i < 68; i++) {
                // Low byte first: bytes 0x10, 0x01 give 0x0110, which is 272.
                frameRects[i][0] = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                offset += 2;
                frameRects[i][1] = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                offset += 2;
                frameRects[i][2] = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                offset += 2;
                frameRects[i][3] = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                offset += 2;
                frameRects[i][4] = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                offset += 2;
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Flattens the variable-length sequence data into layoutData; a Vector collects the shorts
     * because their total is only known after parsing.
     */
    public final boolean loadSequences(InputStream is) {
        try {
            byte[] bytes = new byte[4096];
            int count = ResourceLoader2.readUpTo(is, bytes);

            sequenceOffsets = new short[46];

            // The byte count is only a capacity hint; fewer shorts than bytes are stored.
            Vector vector = new Vector(count);
            int offset = 0;

            for (int i = 0; i < 46; i++) {
                // Taken before the item count is appended, so the offset points at that count.
                sequenceOffsets[i] = (short)vector.size();
                short items = (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));

                vector.addElement(new Short(items));
                offset += 2;

                for (int member = 0; member < items; member++) {
                    // A sequence with one item of two parts adds 1 + 2 + 2*3 = 9 shorts.
                    short duration =
                        (short)((bytes[offset]     & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8));
                    vector.addElement(new Short(duration));
                    offset += 2;

                    short segments =
                        (short)((bytes[offset]     & 0xFF)
                   | ((bytes[offset + 1] & 0xFF) << 8));

                    vector.addElement(new Short(segments));
                    offset += 2;

                    for (int p = 0; p < segments; p++) {
                        short imageId = (short)((bytes[offset]     & 0xFF)
                                  | ((bytes[offset + 1] & 0xFF) << 8));
                        vector.addElement(new Short(imageId));
                        offset += 2;

                        short ox = (short)((bytes[offset] & 0xFF)
                              | ((bytes[offset + 1] & 0xFF) << 8));
                        vector.addElement(new Short(ox));
                        offset += 2;

                        short oy = (short)((bytes[offset] & 0xFF)
                              | ((bytes[offset + 1] & 0xFF) << 8));
                        vector.addElement(new Short(oy));
                        offset += 2;
                    }
                }
            }

            layoutData = new short[vector.size()];
            for (int i = 0; i < layoutData.length; i++) {
                layoutData[i] = ((Short)vector.elementAt(i)).shortValue();
            }

            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Loads a sequence's images and marks it loaded.
     */
    public final boolean loadFrame(ResourceLoader2 loader, int scene) {
        return loadFrameImages(loader, scene, false);
    }


    public final boolean loadFrameImages(ResourceLoader2 loader, int scene, boolean deferred) {
        // Checks only the sequence range; loadSequences and loadFrames must have run first.
        if (scene < 0 || scene >= sequenceOffsets.length) {
            return false;
        }

        // Each part raises its image's count, once per use, loading the image when the count was
        // zero or below; unloadFrame must walk the same layout to balance it.
        short items = this.layoutData[sequenceOffsets[scene]];

        for (int item = 0; item < items; item++) {
            for (int part = 0; part < getSegmentCount(this, scene, item); part++) {
                short imageId = getPartImage(this, scene, item, part);
                short imageIndex;

                if ((imageIndex = getImageIndex(imageId)) > -1) {
                    if (this.useCounts[imageIndex] <= 0) {
                        images[imageIndex]  = loader.loadImage(ResourceLoader2.ITEM_IDS[imageIndex]);
                    }

                    this.useCounts[imageIndex]++;
                }
            }
        }

        // Becomes true on the first non-deferred load and is not cleared here, so a later deferred
        // load keeps a loaded sequence marked.
        if (!frameLoaded[scene]) {
            frameLoaded[scene] = !deferred;
        }

        return true;
    }


    /**
     * Reverses loadFrameImages for one sequence: each part lowers its image's count, and a count
     * reaching zero drops the image; counts never go below zero here.
     */
    public final boolean unloadFrame(int sequence) {
        if (sequence < 0 || sequence >= sequenceOffsets.length) {
            return false;
        }

        for (int item = 0; item < this.layoutData[sequenceOffsets[sequence]]; item++) {
            for (int part = 0; part < getSegmentCount(this, sequence, item); part++) {
                short imageId = getPartImage(this, sequence, item, part);
                int imageIndex = getImageIndex(imageId);

                // Image ids outside the frame table give -1 and are skipped, as when loading.
                if (imageIndex > -1 && this.useCounts[imageIndex] > 0) {
                    this.useCounts[imageIndex]--;
                    if (this.useCounts[imageIndex] <= 0) {
                        images[imageIndex] = null;
                    }
                }
            }
        }

        // Cleared even if the sequence was never marked, so a deferred-only sequence can still be
        // unloaded directly.
        frameLoaded[sequence] = false;
        return true;
    }


    /**
     * One unloadFrame call removes one use per part, so a sequence loaded twice keeps its images
     * after this even though its flag is cleared.
     */
    public final void releaseUnused() {
        for (int i = 0; i < 46; i++) {
            if (frameLoaded[i]) {
                unloadFrame(i);
            }
        }

        BoxingCanvas.collectGarbage(false);
    }


    /**
     * Returns a player outside the ten-slot pool, so play, update and reset do not reach it.
     */
    public final AnimationPlayer createAnimation() {
        return new AnimationPlayer(this);
    }


    public final void drawFrame(Graphics g, int sequence, int item, int x, int y) {
        drawFrameClipped(g, sequence, item, x, y, true);
    }


    /**
     * Each part is clipped to its frame size at the part's position, optionally cut to the
     * caller's clip, and drawn; the caller's clip is restored afterwards.
     */
    public final void drawFrameClipped (Graphics g, int sequence, int item, int x, int y, boolean clipToCaller) {
        try {
            int clipX      = g.getClipX();
            int clipY      = g.getClipY();
            int clipWidth  = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            int parts = getSegmentCount(this, sequence, item);
            for (int part = 0; part < parts; part++) {
                short imageId = getPartImage(this, sequence, item, part);
                short imageIndex = getImageIndex(imageId);
                // Image ids outside the frame table give -1 and are skipped, as when loading.
                if (imageIndex < 0)
                    continue;

                // The image is shifted so the frame's top-left lands at the part position: part x
                // 10, frame at x 32 in its image and x 100 give clip x 110 and image x 78.
                int drawX = x - getAnchorX(imageId)
                          + getPartX(this, sequence, item, part);
                int drawY = y - getAnchorY(imageId)
                          + getPartY(this, sequence, item, part);

                g.setClip(x + getPartX(this, sequence, item, part),
                          y + getPartY(this, sequence, item, part),
                          getWidth(imageId), getHeight(imageId));

                // Without this, a part may draw outside the caller's clip.
                if (clipToCaller) {
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                }

                g.drawImage(images[imageIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (Exception e) {
            // Drawing stops at the first exception, such as drawImage given a null image, and the
            // caller's clip is then not restored.
            return;
        }
    }


    // ==== layout data lookups ===============================================

    public final short getPartCount(int sequence) {
        // Returns the item count stored at the sequence start, or -1 when out of range.
        if (sequence >= 0 && sequence < sequenceOffsets.length) {
            return this.layoutData[sequenceOffsets[sequence]];
        }
        return -1;
    }


    // Offset of an item's segment count in layoutData; the last lookup is cached.
    private static int seekIndex(SpriteAtlas scene, int sequence, int item) {
        // The cache is static and shared by all instances, so it also keys on the layout it was
        // taken from; a reload or another atlas has a layout of its own.
        if (cachedLayout != scene.layoutData || cachedSequence != sequence || cachedItem != item) {
            // Skips the item count and item 0's duration to land on item 0's part count.
            int offset = scene.sequenceOffsets[sequence] + 1 + 1;

            // Each earlier item adds its parts (count * 3) plus two shorts, its count and the next
            // duration: item 0 with 2 parts at offset 10 puts item 1's count at 18.
            for (int i = item - 1; i >= 0; i--) {
                offset += scene.layoutData[offset] * 3 + 2;
            }

            cachedSequence = sequence;
            cachedItem     = item;
            cachedOffset   = offset;
            cachedLayout   = scene.layoutData;
        }

        return cachedOffset;
    }


    /**
     * The duration is the short just before the part count.
     */
    public static final short getItemDuration(SpriteAtlas scene, int sequence, int item) {
        return scene.layoutData[seekIndex(scene, sequence, item) - 1];
    }


    public static final short getSegmentCount(SpriteAtlas scene, int sequence, int item) {
        return scene.layoutData[seekIndex(scene, sequence, item)];
    }


    /**
     * Parts are triples after the count: image id at +1, x at +2, y at +3, then 3 more per part.
     */
    public static final short getPartImage(SpriteAtlas scene, int sequence, int item, int part) {
        return scene.layoutData[seekIndex(scene, sequence, item) + 1 + 3 * part];
    }


    public static final short getPartX(SpriteAtlas scene, int sequence, int item, int part) {
        return scene.layoutData[seekIndex(scene, sequence, item) + 2 + 3 * part];
    }


    public static final short getPartY(SpriteAtlas scene, int sequence, int item, int part) {
        return scene.layoutData[seekIndex(scene, sequence, item) + 3 + 3 * part];
    }


    /**
     * -1 marks an id outside the frame table, which load, unload and draw all skip.
     */
    public final short getImageIndex(int imageId) {
        if (imageId >= 0 && imageId < frameRects.length) {
            return this.frameRects[imageId][0];
        }
        return -1;
    }


    public final short getAnchorX(int imageId) {
        if (imageId >= 0 && imageId < frameRects.length) {
            return this.frameRects[imageId][1];
        }
        return -1;
    }


    public final short getAnchorY(int imageId) {
        if (imageId >= 0 && imageId < frameRects.length) {
            return this.frameRects[imageId][2];
        }
        return -1;
    }


    public final short getWidth(int imageId) {
        if (imageId >= 0 && imageId < frameRects.length) {
            return this.frameRects[imageId][3];
        }
        return -1;
    }


    public final short getHeight(int imageId) {
        if (imageId >= 0 && imageId < frameRects.length) {
            return this.frameRects[imageId][4];
        }
        return -1;
    }


    /**
     * Width of the union of the item's parts: parts at x 0 width 20 and x 15 width 30 give 45. An
     * item with no parts gives -9999 - 9999 = -19998.
     */
    public final int getSpanX(int sequence, int item) {
        int minX   = 9999;
        int maxX   = -9999;
        short segs = getSegmentCount(this, sequence, item);

        for (int part = 0; part < segs; part++) {
            short imageId = getPartImage(this, sequence, item, part);
            int x = getPartX(this, sequence, item, part);
            int right = x + getWidth(imageId);

            if (x < minX) {
                minX = x;
            }
            if (right > maxX) {
                maxX = right;
            }
        }

        return maxX - minX;
    }


    /**
     * Same bound along y using frame heights.
     */
    public final int frameHeight(int sequence, int item) {
        int minY   = 9999;
        int maxY   = -9999;
        short segs = getSegmentCount(this, sequence, item);

        for (int part = 0; part < segs; part++) {
            short imageId = getPartImage(this, sequence, item, part);
            int y = getPartY(this, sequence, item, part);
            int bottom = y + getHeight(imageId);

            if (y < minY) {
                minY = y;
            }
            if (bottom > maxY) {
                maxY = bottom;
            }
        }

        return maxY - minY;
    }


    /**
     * Returns true when slot is already playing or a free player took it, false when all ten are
     * busy; a new start clears reverse.
     */
    public final boolean play(int slot, boolean force, boolean loop) {
        int free = -1;

        // An already-playing effect with the same slot is left running;
        // otherwise remember the first free player, if any.
        for (int i = 0; i < 10; i++) {
            if (AnimationPlayer.isPlaying(this.effects[i])) {
                if (AnimationPlayer.getClip(this.effects[i]) == slot) {
                    return true;
                }
            } else if (free < 0) {
                free = i;
            }
        }

        if (free < 0) {
            return false;
        }

        // force and loop go to the player unchanged.
        AnimationPlayer.setClip(this.effects[free], slot, force, loop);
        AnimationPlayer.setReverse(this.effects[free], false);
        return true;
    }


    /**
     * Advances every pool player by delta, whether it is playing or not.
     */
    public final void update(long delta) {
        for (int i = 0; i < 10; i++) {
            if (effects[i] != null) {
                AnimationPlayer.update(this.effects[i], delta);
            }
        }
    }


    /**
     * Matches the clip only, so a stopped player still holding slot is drawn; returns whether one
     * was found.
     */
    public final boolean drawSprite(Graphics g, int slot, int cx, int cy) {
        for (int i = 0; i < 10; i++) {
            if (effects[i] != null && AnimationPlayer.getClip(this.effects[i]) == slot) {
                AnimationPlayer.draw(this.effects[i], g, cx, cy);
                return true;
            }
        }

        return false;
    }


    /**
     * Marks all ten players not playing, which frees each for play.
     */
    public final void reset() {
        for (int i = 0; i < 10; i++) {
            AnimationPlayer.setPlaying(this.effects[i], false);
        }
    }
}
