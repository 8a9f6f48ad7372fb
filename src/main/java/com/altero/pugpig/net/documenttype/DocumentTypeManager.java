/*
 * Keeps one shared table from MIME type to handler class and makes a fresh handler from it on
 * request. Classes are registered first. delegateForMimeType then builds an instance with its
 * no-argument constructor and runs its init().
 */
package com.altero.pugpig.net.documenttype;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Maps a MIME type to the handler class registered for it. Each document gets its own instance.
 */
public class DocumentTypeManager {
    private static DocumentTypeManager sharedManager;

    protected HashMap<String, Class> classes = new HashMap<String, Class>();

    public static synchronized DocumentTypeManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new DocumentTypeManager();
        }
        return sharedManager;
    }

    public synchronized boolean registerClass(Class cls, String mimeType) {
        // A later registration for the same MIME type replaces the earlier class.
        classes.put(mimeType, cls);
        // Always true, whether a class was replaced or not.
        return true;
    }

    /**
     * A new instance, after its (protected, possibly inherited) init(). Null for an unknown type.
     */
    public synchronized DocumentTypeDelegate delegateForMimeType(String mimeType) {
        Class cls = classes.get(mimeType);
        if (cls == null) {
            return null;
        }
        try {
            Object delegate = cls.getDeclaredConstructor().newInstance();
            // Walks from the class upward to the nearest class that declares init(). If no class
            // in the chain declares one, the walk passes Object and the call fails with a
            // RuntimeException.
            for (Class c = cls; ; c = c.getSuperclass()) {
                try {
                    Method init = c.getDeclaredMethod("init");
                    init.setAccessible(true);
                    // What init() returns is the handler, so it must be a DocumentTypeDelegate;
                    // any other type also ends in a RuntimeException.
                    return (DocumentTypeDelegate)init.invoke(delegate);
                } catch (NoSuchMethodException e) {
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
