/*
 * Lets Gson read and write Optional values by wrapping the adapter Gson already has for the
 * contained type. Gson asks FACTORY for an adapter for each type, and FACTORY answers only for
 * Optional, wrapping the adapter for the type argument in an OptionalTypeAdapter. The raw read and
 * write overrides forward to readOptional and writeOptional, which map an absent value to JSON
 * null and back.
 */
package com.sollenex.fund.djbasiclib.optional.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sollenex.fund.djbasiclib.optional.Optional;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 复写gson包中的TypeAdapter，用于读写Optional
 */
public class OptionalTypeAdapter<E> extends TypeAdapter {

    /**
     * 这个翻译过来很简单：在TypeAdapter中使用TypeAdapterFactory过滤数据类型
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() != Optional.class) { // 只处理Optional类型
                return null;
            }
            // The token must be parameterized: for Optional<String>, index 0 is String, and Gson's
            // String adapter becomes the delegate.
            final ParameterizedType parameterizedType = (ParameterizedType) typeToken.getType();
            final Type actualType = parameterizedType.getActualTypeArguments()[0]; // 获取实体类型
            final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(actualType)); // 根据实体类型，将其进行传递到OptionalTypeAdapter
            return new OptionalTypeAdapter(adapter);
        }
    };

    private final TypeAdapter<E> delegate;

    @Override
    public Object read(JsonReader reader) throws IOException {
        return readOptional(reader);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeOptional(out,(Optional)value);
    }

    public OptionalTypeAdapter(TypeAdapter<E> delegate) {
        this.delegate = delegate;
    }


    public void writeOptional(JsonWriter out, Optional<E> value) throws IOException {
        // An absent value becomes a JSON null, so the delegate is never called for it.
        if (value.isPresent()) {
            delegate.write(out, value.get());
        } else {
            out.nullValue();
        }
    }

    public Optional<E> readOptional(JsonReader in) throws IOException {
        // Peeking first lets a JSON null be consumed here without handing it to the delegate.
        if (in.peek() != JsonToken.NULL) {

            return Optional.fromNullable(delegate.read(in));

        } else {
            // consume the JSON null
            in.nextNull();
            return Optional.absent();
        }
    }
}
