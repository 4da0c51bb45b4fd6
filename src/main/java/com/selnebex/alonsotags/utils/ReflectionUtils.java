/*
 * The search stops at the first class in the superclass chain that declares the name. The field is
 * made accessible before it is used, so private fields can be read and written.
 */
package com.selnebex.alonsotags.utils;

import java.lang.reflect.Field;

/**
 * Reads and writes a field by name, looking through the object's class and its superclasses.
 */
public class ReflectionUtils {

	public static Object getValue(Object object, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		return getField(object.getClass(), fieldName).get(object);
	}

	public static void setValue(Object object, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException {
		getField(object.getClass(), fieldName).set(object, value);
	}

	private static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		// The loop climbs superclasses only, not interfaces. A field declared in a subclass hides
		// one of the same name further up.
		for(Class<?> current = clazz; current != null; current = current.getSuperclass()) {
			try {
				Field field = current.getDeclaredField(fieldName);
				// This is needed for private or protected fields. Without it, get and set would
				// throw IllegalAccessException.
				field.setAccessible(true);
				return field;
			}catch(NoSuchFieldException ignored) {}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
