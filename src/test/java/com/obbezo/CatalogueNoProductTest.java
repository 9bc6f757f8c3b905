package com.obbezo;

import org.junit.Test;

/** MG_PRODUCTS lists no known product: after a game the pack passes the catalogue by and ends. */
public class CatalogueNoProductTest {
    @Test
    public void catalogueWithNothingToBrowseIsPassedBy() throws Exception {
        // Only X1 is listed, so the catalogue has nothing to show.
        CatalogueNoShowTest.passedByAfterAGame("MG_PRODUCTS: X1");
    }
}
