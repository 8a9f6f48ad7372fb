/*
 * Creates the process-wide singleton on first use, under a lock, so concurrent first calls get one
 * instance. Each new Document adds itself to the raw documents list, which is not synchronized.
 */
package com.altero.pugpig.net;

import java.util.ArrayList;

/**
 * Knows every Document created, so a kgdoccache URL can find its cache.
 */
public class DocumentManager {
    private static DocumentManager sharedManager;

    public ArrayList documents = new ArrayList();

    public static synchronized DocumentManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new DocumentManager();
        }
        return sharedManager;
    }
}
