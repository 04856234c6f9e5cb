// Replaces icepick.Icepick (the Icepick library), which no registry here serves.
// A small stand-in written for this build: saveInstanceState(target, bundle) writes every field
// annotated @State (in the target's class and its superclasses) into the bundle, and
// restoreInstanceState(target, bundle) writes them back. Fields are found by reflection, not by
// generated code. Field types handled: the primitives, String, Parcelable and Serializable.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class)) {
                    continue;
                }
                try {
                    // setAccessible lets private @State fields through here, while Icepick's
                    // generated code reads the fields directly and so cannot use private ones.
                    field.setAccessible(true);
                    put(state, key(field), field.getType(), field.get(target));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot save @State field " + field, e);
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String key = key(field);
                if (!field.isAnnotationPresent(State.class) || !state.containsKey(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, state.get(key));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot restore @State field " + field, e);
                }
            }
        }
    }

    private static String key(Field field) {
        return "icepick:" + field.getDeclaringClass().getName() + "." + field.getName();
    }

    private static void put(Bundle state, String key, Class<?> type, Object value) {
        if (type == int.class) {
            state.putInt(key, (Integer) value);
        } else if (type == long.class) {
            state.putLong(key, (Long) value);
        } else if (type == boolean.class) {
            state.putBoolean(key, (Boolean) value);
        } else if (type == float.class) {
            state.putFloat(key, (Float) value);
        } else if (type == double.class) {
            state.putDouble(key, (Double) value);
        } else if (type == short.class) {
            state.putShort(key, (Short) value);
        } else if (type == byte.class) {
            state.putByte(key, (Byte) value);
        } else if (type == char.class) {
            state.putChar(key, (Character) value);
        } else if (value == null || value instanceof String) {
            state.putString(key, (String) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            state.putSerializable(key, (Serializable) value);
        } else {
            // A field type outside this list fails only here, at run time when saving, whereas
            // Icepick's annotation processor rejects unsupported field types when the app is
            // compiled.
            throw new IllegalArgumentException("Unsupported @State field type " + type.getName());
        }
    }
}
