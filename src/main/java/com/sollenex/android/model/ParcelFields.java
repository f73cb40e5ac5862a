package com.sollenex.android.model;

import android.os.Parcel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Writes a model's fields into a Parcel and reads them back, for the models that travel in
 * intents. Static and transient fields are left out; the fields go in name order.
 */
final class ParcelFields {

    private ParcelFields() {
    }

    static void write(Object model, Parcel dest) {
        try {
            for (Field field : fields(model.getClass())) {
                dest.writeValue(field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T read(Class<T> type, Parcel source) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field field : fields(type)) {
                Object value = source.readValue(type.getClassLoader());
                // A Group is written as a plain list and read back as one.
                if (value instanceof Collection && Group.class.isAssignableFrom(field.getType())
                        && !(value instanceof Group)) {
                    value = new Group((Collection) value);
                }
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.set(model, value);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        fields.sort(new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return fields;
    }
}
