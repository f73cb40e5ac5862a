package com.sollenex.fund.djbasiclib.optional;

/**
 * A value that may be absent. Model fields hold an Optional in place of a nullable reference;
 * OptionalTypeAdapter reads a JSON null (or a missing value) as {@link #absent()}.
 */
public abstract class Optional<T> {

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        return (Optional<T>) Absent.INSTANCE;
    }

    public static <T> Optional<T> of(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return new Present<>(reference);
    }

    public static <T> Optional<T> fromNullable(T nullableReference) {
        return nullableReference == null ? Optional.<T>absent() : new Present<>(nullableReference);
    }

    Optional() {
    }

    public abstract boolean isPresent();

    /** The value; throws IllegalStateException when it is absent. */
    public abstract T get();

    /** The value, or defaultValue when it is absent. */
    public abstract T or(T defaultValue);

    public abstract T orNull();

    private static final class Present<T> extends Optional<T> {
        private final T reference;

        Present(T reference) {
            this.reference = reference;
        }

        @Override
        public boolean isPresent() {
            return true;
        }

        @Override
        public T get() {
            return reference;
        }

        @Override
        public T or(T defaultValue) {
            return reference;
        }

        @Override
        public T orNull() {
            return reference;
        }
    }

    private static final class Absent extends Optional<Object> {
        static final Absent INSTANCE = new Absent();

        @Override
        public boolean isPresent() {
            return false;
        }

        @Override
        public Object get() {
            throw new IllegalStateException("Optional.get() cannot be called on an absent value");
        }

        @Override
        public Object or(Object defaultValue) {
            return defaultValue;
        }

        @Override
        public Object orNull() {
            return null;
        }
    }
}
