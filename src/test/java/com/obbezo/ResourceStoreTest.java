package com.obbezo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** The resource table the launcher reads its texts and lists from. */
public class ResourceStoreTest {
    @Test
    public void readsStringsListsAndLanguagePacks() {
        ResourceStore store = new ResourceStore();
        // Entries 1 and 39 come from the shipped table, readable before any language pack is
        // loaded.
        assertEquals("MG_SHOW", store.getResource(1, true));
        Object[] codes = (Object[]) store.getResource(39, true);
        assertArrayEquals(new Object[] {"P1", "P2"}, codes);
        assertFalse(store.isLocaleLoaded());
        // Pack 4 gives the Spanish texts asserted below.
        store.loadLocale((byte) 4);
        assertTrue(store.isLocaleLoaded());
        assertEquals("Cargando...", store.getResourceDefault(5));
        assertEquals(6, ((Object[]) store.getResourceDefault(12)).length);
        // 125 seconds is 2 × 60 + 5, hence "2 minutos 5 segundos".
        assertEquals("2 minutos 5 segundos", store.formatTime("125", "Time"));
        // Under any name but "Time" the value is put in as it is.
        assertEquals("125", store.formatTime("125", "Other"));
        // Releasing drops the language pack again.
        store.release();
        assertFalse(store.isLocaleLoaded());
    }

    /** Packs that could not be buffered are read from their files, table and entries alike. */
    @Test
    public void readsThePacksUnbuffered() {
        ResourceStore store = new ResourceStore() {
            // With nothing buffered, the store reads both the table and the language pack from
            // their files.
            public byte[] readAll(InputStream is) { return null; }
        };
        assertEquals("MG_SHOW", store.getResource(1, true));
        assertArrayEquals(new Object[] {"P1", "P2"}, (Object[]) store.getResource(39, true));
        store.loadLocale((byte) 4);
        assertEquals("Cargando...", store.getResourceDefault(5));
        assertEquals("2 minutos 5 segundos", store.formatTime("125", "Time"));
    }

    /** A time token formats its value; a plain token after it is put in as it is. */
    @Test
    public void expandsATimeTokenThenAPlainOne() throws Exception {
        // Entries 0 and 1 are the unit words; entry 2 is the text, where 125 becomes "2 min 5 s".
        final byte[] pack = pack("min", "s", "%Time[x:125]% left, %x:3% lives");
        ResourceStore store = new ResourceStore() {
            public byte[] readAll(InputStream is) { return pack; }
        };
        // readAll is overridden, so every pack read gets this array, whatever the locale number.
        store.loadLocale((byte) 0);
        assertEquals("2 min 5 s left, 3 lives", store.getResourceDefault(2));
    }

    /** A pack of strings: table size, offsets, then entries of type 0, length and UTF-8 bytes. */
    private static byte[] pack(String... texts) throws Exception {
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries), o = new DataOutputStream(out);
        // Four bytes per offset: three texts give 12; offsets count from the first entry, e.g.
        // "min" takes 1 + 4 + 3 = 8 bytes, so the offsets are 0, 8 and 14.
        o.writeInt(texts.length * 4);
        for (String text : texts) {
            o.writeInt(e.size());
            e.writeByte(0);
            e.writeInt(text.getBytes("UTF-8").length);
            e.write(text.getBytes("UTF-8"));
        }
        o.write(entries.toByteArray());
        return out.toByteArray();
    }
}
