/*
 * Decodes indexed resources from a primary bundle and one per-language bundle. Both share one
 * layout: a 4-byte big-endian table size, a table of 4-byte entry offsets, then entries made of a
 * type byte, a 4-byte length and a payload. The constructor buffers the primary file and
 * loadLocale buffers the chosen language file. getResource reads from these buffers while the
 * primary one is held; otherwise it reopens the file and walks a stream. Strings are decoded as
 * UTF-8 with their %...% tokens filled from app properties or game attributes, and list entries
 * recurse into their children.
 */
package com.obbezo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceStore implements LocaleCodes,GameCallbacks{

    
    /**
     * Joined as "/resources_" + code + ".bin" for a language file; the stream path also joins
     * "/resources.bin" for the primary file.
     */
    private final String RESOURCE_PATH = "/resources";
    private final String EXT_BIN       = "bin";
    private final String DELIM_PERCENT   = "%";
    private final String DELIM_PERCENT_2 = "%";
    private final String BRACKET_OPEN    = "[";
    private final String BRACKET_CLOSE   = "]";
    private final String COLON           = ":";
    private final String DESCR_PREFIX    = "descr";
    private final String GAME_PREFIX     = "game";
    /**
     * Entry type codes: 0 UTF-8 string, 1 image, 2 raw bytes returned as a ByteArrayInputStream, 3
     * list of child table indices.
     */
    private final byte   TYPE_STRING = CODE_0;
    private final byte   TYPE_IMAGE  = CODE_1;
    private final byte   TYPE_CLOSE  = CODE_5;
    private final String TIME_KEY    = "Time";
    /**
     * Whole-file buffers; a non-null primaryData selects the buffered path in getResource for both
     * files.
     */
    private byte[] primaryData = null;
    private byte[] localeData  = null;
    /**
     * Set by loadLocale so the stream path can reopen the same language file.
     */
    private byte localeIndex = CODE_0;
    private static final int BUFFER_SIZE = 4096;

    public ResourceStore() {
        primaryData = readAll(this.getClass().getResourceAsStream("/resources.bin"));
    }

    public boolean isLocaleLoaded() {
        return localeData != null;
    }

    public void loadLocale(byte langIndex) {
        // langIndex must index codes, e.g. index 2 opens "/resources_it.bin".
        localeIndex = langIndex;
        localeData = readAll(this.getClass().getResourceAsStream(new StringBuffer()
                .append(RESOURCE_PATH)
                .append("_")
                .append(codes[langIndex])
                .append(".")
                .append(EXT_BIN).toString()));
    }

    /**
     * Returns null for an empty or missing stream, since the missing stream's exception is
     * swallowed, and partial data if a read fails. The stream is closed. Every chunk reallocates
     * and copies the whole result, then runs gc and sleeps 100 ms, so a 10 KB file takes at least
     * three reads and 300 ms.
     */
    public byte[] readAll(InputStream is) {
        byte[] result = null;
        byte[] buf = new byte[BUFFER_SIZE];
        int bytesRead;
        int total = CODE_0;
        try {
            while ((bytesRead = is.read(buf)) > CODE_0) {
                byte[] prev;
                total += bytesRead;
                // Each later chunk grows result to the running total and appends at total -
                // bytesRead: a second 4096-byte chunk lands at offset 4096 in an 8192-byte array.
                if (result != null) {
                    prev = new byte[result.length];
                    System.arraycopy(result, CODE_0, prev, CODE_0, result.length);
                    result = null;
                    result = new byte[total];
                    System.arraycopy(prev, CODE_0, result, CODE_0, prev.length);
                    System.arraycopy(buf, CODE_0, result, total - bytesRead, bytesRead);
                } else {
                    result = new byte[bytesRead];
                    System.arraycopy(buf, CODE_0, result, CODE_0, result.length);
                }
                prev = null;
                System.gc();
                Thread.sleep(100L);
            }
        } catch (Exception ex) {
        }
        try {
            is.close();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * With primaryData null, getResource switches to readResource, reopening the file on every
     * call, and isLocaleLoaded returns false.
     */
    public void release() {
        primaryData = null;
        localeData  = null;
    }

    /**
     * Returns the text between the first two percent signs: "a%x%b" gives "x", "%%" gives an empty
     * string, and fewer than two signs give null.
     */
    private String findToken(String s) {
        int start = s.indexOf("%", CODE_0);
        int end   = s.indexOf("%", start + CODE_1);
        if (start < 0 || end <= start) return null;
        return s.substring(start + CODE_1, end);
    }

    /**
     * Splits at the first colon: "descr:K" reads the app property K, "game:K" asks
     * GameMidlet.getGameAttribute, any other prefix returns K itself, and a token with no colon
     * yields null.
     */
    private String resolveProperty(String token) {
        String result = null;
        int sep = token.indexOf(":", CODE_0);
        if (sep >= 0) {
            String prefix = token.substring(CODE_0, sep);
            String key    = token.substring(sep + CODE_1, token.length());
            if (prefix.equals(DESCR_PREFIX)) {
                result = GameMidlet.instance.getAppProperty(key);
            } else if (prefix.equals(GAME_PREFIX)) {
                result = GameMidlet.instance.getGameAttribute(key);
            } else {
                result = key;
            }
        }
        return result;
    }

    /**
     * Only the "Time" wrapper changes the value, splitting it into value / 60 and value % 60:
     * "125" becomes 2, locale entry 0, 5 and locale entry 1, joined by spaces.
     */
    public String formatTime(String value, String wrapper) {
        if (!wrapper.equals(TIME_KEY)) return value;
        int intVal = CODE_0;
        try {
            // A non-numeric or null value leaves intVal at 0, giving 0 for both numbers.
            intVal = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        // Unit labels are entries 0 and 1 of the language file, read through getResource, so their
        // own tokens are expanded too.
        Object minutes = getResource(CODE_0, false);
        Object seconds = getResource(CODE_1, false);
        return new StringBuffer()
                .append(intVal / 60)
                .append(" ")
                .append(minutes)
                .append(" ")
                .append(intVal % 60)
                .append(" ")
                .append(seconds)
                .toString();
    }

    /**
     * Replaces the first %...% pair, both signs included: "a%x%b" with "Y" gives "aYb"; with fewer
     * than two signs the source comes back unchanged.
     */
    private String replaceToken(String source, String replacement) {
        int start = source.indexOf("%", CODE_0);
        int end   = source.indexOf("%", start + CODE_1);
        if (start < 0 || end <= start) return source;
        String before = source.substring(CODE_0, start);
        String after  = source.substring(end + CODE_1);
        return new StringBuffer()
                .append(before)
                .append(replacement)
                .append(after)
                .toString();
    }

    /**
     * Each pass resolves and replaces the leftmost token until none is left. "%Time[game:best]%"
     * splits into wrapper "Time" and token "game:best", and with best = "125" it becomes
     * formatTime's phrase. A token with no colon resolves to null, which StringBuffer.append
     * writes as the text "null".
     */
    private String expandTokens(String template, boolean isPrimary) {
        String token;
        while ((token = findToken(template)) != null) {
            String wrapper = EMPTY_TEXT;
            int bOpen  = token.indexOf("[", CODE_0);
            int bClose = token.indexOf("]", bOpen);
            // bOpen >= 0 is checked because indexOf("]", -1) searches from the start of the
            // string.
            if (bOpen >= 0 && bClose >= bOpen) {
                wrapper = token.substring(CODE_0, bOpen);
                token   = token.substring(bOpen + CODE_1, bClose);
            }
            String resolved = resolveProperty(token);
            String formatted = formatTime(resolved, wrapper);
            template = replaceToken(template, formatted);
        }
        return template;
    }

    /**
     * Stream path, with the same layout as the in-memory path: the entry's offset is read from the
     * table, and an entry is a type byte, a 4-byte length and the payload. A list (type 3) has a
     * count byte and the 4-byte table indices of its children, each read by reopening the file.
     */
    private Object readResource(boolean isPrimary, int index) {
        String filePath = isPrimary
                ? (new StringBuffer().append(RESOURCE_PATH).append(".").append(EXT_BIN).toString())
                : (new StringBuffer().append(RESOURCE_PATH).append("_").append(codes[localeIndex]).append(".").append(EXT_BIN).toString());
        InputStream is = this.getClass().getResourceAsStream(filePath);
        DataInputStream dis = new DataInputStream(is);
        try {
            int tableSize = dis.readInt();
            dis.skipBytes(index * 4);
            // The readInt inside the argument runs first, leaving the stream 8 + index*4 bytes in,
            // so the skip lands at 4 + tableSize + offset as on the buffered path: tableSize 12,
            // index 1 and offset 20 reach byte 36.
            dis.skipBytes(tableSize - index * 4 - 4 + dis.readInt());
            // At end of file read returns -1, which matches no type code, so the method returns
            // null.
            byte type  = (byte) dis.read();
            int length = dis.readInt();
            if (type == TYPE_STRING || type == TYPE_IMAGE || type == CODE_2) {
                byte[] data = new byte[length];
                dis.readFully(data);
                if (type == TYPE_STRING) {
                    String s = new String(data, CODE_0, length, "UTF-8");
                    return expandTokens(s, isPrimary);
                }
                if (type == TYPE_IMAGE) {
                    return Image.createImage(data, CODE_0, length);
                }
                if (type == CODE_2) {
                    return new ByteArrayInputStream(data);
                }
            } else if (type == CODE_3) {
                byte count = (byte) dis.read();
                Object[] items = new Object[count];
                for (int i = CODE_0; i < count; i++) {
                    int childIndex = dis.readInt();
                    // Each child is read by a fresh call that reopens the file while this stream
                    // is still open.
                    items[i] = readResource(isPrimary, childIndex);
                }
                return items;
            }
        } catch (IOException e) {
        } finally {
            // The finally block runs on every exit from the try, returns included, closing the
            // stream; an I/O failure yields null.
            try {
                dis.close();
            } catch (IOException e) {
            }
        }
        return null;
    }

    private Object readIndexedResource(boolean isPrimary, int index) {
        try {
            byte[] data = isPrimary ? primaryData : localeData;
            int tableSize = ((data[CODE_0] & 0xFF) << 24)
                    | ((data[CODE_1] & 0xFF) << 16)
                    | ((data[CODE_2] & 0xFF) << 8)
                    |  (data[CODE_3] & 0xFF);
            // With tableSize 12, index 1 and a table value of 20, lookupPos is 8 and entryOffset
            // is 4 + 12 + 20 = 36.
            int lookupPos  = 4 + index * 4;
            int entryOffset = 4 + tableSize
                    + (((data[lookupPos + CODE_0] & 0xFF) << 24)
                    | ((data[lookupPos + CODE_1] & 0xFF) << 16)
                    | ((data[lookupPos + CODE_2] & 0xFF) << 8)
                    |  (data[lookupPos + CODE_3] & 0xFF));
            // Entry is a type byte, a 4-byte length and the payload, as on the stream path.
            byte type = data[entryOffset + CODE_0];
            int blockLen = ((data[entryOffset + CODE_1] & 0xFF) << 24)
                    | ((data[entryOffset + CODE_2] & 0xFF) << 16)
                    | ((data[entryOffset + CODE_3] & 0xFF) << 8)
                    |  (data[entryOffset + CODE_4] & 0xFF);
            if (type == TYPE_STRING || type == TYPE_IMAGE || type == CODE_2) {
                int dataStart = entryOffset + CODE_1 + CODE_4;
                if (type == TYPE_STRING) {
                    byte[] raw = new byte[blockLen];
                    System.arraycopy(data, dataStart, raw, CODE_0, blockLen);
                    String s = new String(raw, CODE_0, blockLen, "UTF-8");
                    return expandTokens(s, isPrimary);
                }
                if (type == TYPE_IMAGE) {
                    return Image.createImage(data, dataStart, blockLen);
                }
                if (type == CODE_2) {
                    return new ByteArrayInputStream(data, dataStart, blockLen);
                }
            } else if (type == CODE_3) {
                // A list entry holds a count byte at entryOffset + 5, followed by the children's
                // 4-byte table indices from entryOffset + 6.
                byte childCount = data[entryOffset + CODE_1 + CODE_4];
                Object[] resources = new Object[childCount];
                int offsetBase = entryOffset + CODE_1 + CODE_4 + CODE_1;
                for (int j = CODE_0; j < childCount; j++) {
                    int childLookup = offsetBase + j * 4;
                    int childIndex = ((data[childLookup + CODE_0] & 0xFF) << 24)
                            | ((data[childLookup + CODE_1] & 0xFF) << 16)
                            | ((data[childLookup + CODE_2] & 0xFF) << 8)
                            |  (data[childLookup + CODE_3] & 0xFF);
                    resources[j] = readIndexedResource(isPrimary, childIndex);
                }
                return resources;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * index is a table index on both the buffered and the stream path.
     */
    public Object getResource(int index, boolean isPrimary) {
        // The buffered path is chosen by primaryData alone, so it also serves reads from the
        // language file.
        if (primaryData != null) {
            return readIndexedResource(isPrimary, index);
        }
        return readResource(isPrimary, index);
    }

    public Object getResourceDefault(int index) {
        return getResource(index, false);
    }
}
