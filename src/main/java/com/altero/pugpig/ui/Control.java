/*
 * Lets a view send bit-mask control events to receivers by method name. An implementation can hold
 * an EventManager and forward the three calls to it, passing itself as the sender. The manager
 * keeps the entries and finds each method by reflection only when an event is sent.
 */
package com.altero.pugpig.ui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A view that sends control events (bit masks) to the actions added for them.
 */
public interface Control {

    void addActionForControlEvents(Object receiver, String action, int controlEvents);

    void removeActionForControlEvents(Object receiver, String action, int controlEvents);

    void sendActionsForControlEvents(int controlEvents);

    /**
     * The (receiver, method name, event mask) entries of one control. An event goes to each entry
     * whose mask has all its bits, calling the named method (private ones too) with the sender, or
     * with no argument when it takes none.
     */
    class EventManager {
        /**
         * Each entry is {receiver, method name, Integer mask}; the same triple can be added twice,
         * and then it runs twice.
         */
        private final ArrayList<Object[]> actions = new ArrayList<>();

        public EventManager(Control control) {
            // The control is passed as the sender of each event, so nothing is kept of it here.
        }

        public void addActionForControlEvents(Object receiver, String action, int controlEvents) {
            actions.add(new Object[] {receiver, action, controlEvents});
        }

        public void removeActionForControlEvents(Object receiver, String action, int controlEvents) {
            for (Iterator<Object[]> i = actions.iterator(); i.hasNext(); ) {
                Object[] a = i.next();
                // Only an entry with the same receiver object, the same name and the exact same
                // mask is removed; an entry whose mask merely overlaps stays.
                if (a[0] == receiver && a[1].equals(action) && (int) a[2] == controlEvents) {
                    i.remove();
                }
            }
        }

        public void sendActionsForControlEvents(int controlEvents, Object sender) {
            // Iterates a copy, so an action may add or remove entries while events are being sent.
            for (Object[] a : new ArrayList<>(actions)) {
                // E.g. an entry with mask 6 (binary 110) gets event 2 but not event 3, whose bit 1
                // it lacks.
                if (((int) a[2] & controlEvents) == controlEvents) {
                    invoke(a[0], (String) a[1], sender);
                }
            }
        }

        private static void invoke(Object receiver, String action, Object sender) {
            // Searches the receiver's class first, then its superclasses, and calls the first
            // method found with the name and at most one parameter; no other overload is tried.
            for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(action) && m.getParameterCount() <= 1) {
                        try {
                            m.setAccessible(true);
                            m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[] {sender});
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    }
                }
            }
            // Reached only when no class in the chain has such a method.
            throw new IllegalArgumentException("no method " + action + " in " + receiver.getClass());
        }
    }
}
