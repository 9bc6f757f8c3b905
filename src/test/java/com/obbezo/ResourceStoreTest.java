package com.obbezo;

import static org.junit.Assert.*;

import org.junit.Test;

/** The resource table the launcher reads its texts and lists from. */
public class ResourceStoreTest {
    @Test
    public void readsStringsListsAndLanguagePacks() {
        ResourceStore store = new ResourceStore();
        assertEquals("MG_SHOW", store.getResource(1, true));
        Object[] codes = (Object[]) store.getResource(39, true);
        assertArrayEquals(new Object[] {"P1", "P2"}, codes);
        assertFalse(store.isLocaleLoaded());
        store.loadLocale((byte) 4);
        assertTrue(store.isLocaleLoaded());
        assertEquals("Cargando...", store.getResourceDefault(5));
        assertEquals(6, ((Object[]) store.getResourceDefault(12)).length);
        assertEquals("2 minutos 5 segundos", store.formatTime("125", "Time"));
        assertEquals("125", store.formatTime("125", "Other"));
        store.release();
        assertFalse(store.isLocaleLoaded());
    }
}
