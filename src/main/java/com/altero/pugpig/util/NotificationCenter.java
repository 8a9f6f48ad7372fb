/*
 * A process-wide publish and subscribe registry. Observers register a method name for a
 * notification name, and posting calls the matching methods by reflection on the poster's thread.
 * Registrations are only appended, under the class lock, and none are removed here. An observer
 * registered twice is called twice.
 */
package com.altero.pugpig.util;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Observers are called by method name, private methods too, with no argument or with the posted
 * object where the method takes one.
 */
public class NotificationCenter {
	/**
	 * Each entry holds, in order: observer, method name, notification name and object filter.
	 */
	private static final ArrayList<Object[]> observers = new ArrayList<Object[]>();

	/** A null object observes the name whatever object is posted. */
	public static synchronized void addObserver(Object observer, String methodName, String name, Object object) {
		observers.add(new Object[] { observer, methodName, name, object });
	}

	public static void postNotification(String name, Object object) {
		ArrayList<Object[]> matching = new ArrayList<Object[]>();
		// Matches are copied under the lock and called outside it, so an observer can post or
		// register from its callback.
		synchronized (NotificationCenter.class) {
			for (Object[] o : observers)
				if (o[2].equals(name) && (o[3] == null || o[3] == object))
					matching.add(o);
		}
		for (Object[] o : matching)
			invoke(o[0], (String)o[1], object);
	}

	private static void invoke(Object observer, String methodName, Object argument) {
		// Searches the observer's class, then its superclasses, so a subclass method wins. Within
		// one class getDeclaredMethods has no set order, so with overloads either one may be
		// chosen.
		for (Class c = observer.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(methodName) && m.getParameterTypes().length <= 1) {
					try {
						// Lets private methods be called.
						m.setAccessible(true);
						if (m.getParameterTypes().length == 0)
							m.invoke(observer);
						else
							m.invoke(observer, argument);
					} catch (Exception e) {
						// Any failure, including an exception thrown by the observer, propagates
						// unchecked and stops the remaining observers of this post.
						throw new RuntimeException(e);
					}
					// Stops after the first match; with no match, the post does nothing for this
					// observer.
					return;
				}
	}
}
