/*
 * Deep copy made by serializing the object to an in-memory byte array and reading it back; null
 * returns null.
 */
package net.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Copia profunda de un objeto serializable.
 */
public final class DeepClone {

	private DeepClone() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T clone(T obj) {
		if (obj == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// Transient fields come back at their defaults, so a cloned InfoPfs loses its
			// interfaceTV.
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("No se puede clonar " + obj.getClass().getName(), e);
		}
	}
}
