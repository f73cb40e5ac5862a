package com.sollenex.fund.djbasiclib.json.decode;

import java.lang.reflect.Type;

/**
 * The type a JSON text is decoded to.
 */
public class ModelType {
    final Type type;

    public ModelType(Type type) {
        this.type = type;
    }
}
