/*
 * Reads JSON of unknown shape into plain Java values by recursing on the next token. Arrays become
 * ArrayLists and objects become ub4 maps. On output, each value's runtime class picks the adapter
 * to write with.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapts types whose static type is only 'Object'. Uses getClass() on
 * serialization and a primitive/Map/List on deserialization.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ObjectTypeAdapter extends hb4<Object> {

    // Serves only the exact type Object and returns null for every other type, subclasses
    // included.
    public static final ib4 FACTORY = new ib4() {
        @Override
        public <T> hb4<T> b(sa4 gson, sc4<T> type) {
            if (type.c() == Object.class) {
                return (hb4<T>) new ObjectTypeAdapter(gson);
            }
            return null;
        }
    };

    public final sa4 gson;

    public ObjectTypeAdapter(sa4 gson) {
        this.gson = gson;
    }

    @Override
    public Object b(tc4 in) throws wc4 {
        // Peeking at the token type picks the branch; nested arrays and objects recurse through
        // b(in) until the matching end call.
        uc4 token = in.s0();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<Object>();
                in.a();
                while (in.E()) {
                    list.add(b(in));
                }
                in.x();
                return list;

            case BEGIN_OBJECT:
                Map<String, Object> map = new ub4<String, Object>();
                in.c();
                while (in.E()) {
                    // For an object, each key is read with b0() and its value recursively, so a
                    // repeated key keeps the last value put.
                    map.put(in.b0(), b(in));
                }
                in.B();
                return map;

            case STRING:
                return in.p0();

            case NUMBER:
                return in.Q();

            case BOOLEAN:
                return in.P();

            case NULL:
                in.h0();
                return null;

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void d(vc4 out, Object value) throws IOException {
        if (value == null) {
            out.P();
            return;
        }

        // The adapter is looked up by runtime class, so a List or Map value is written by its own
        // adapter rather than this one.
        hb4 typeAdapter = gson.l(value.getClass());
        // When the runtime class resolves back to this adapter (for example a bare Object),
        // writing m() then B() instead of delegating stops infinite recursion.
        if (typeAdapter instanceof ObjectTypeAdapter) {
            out.m();
            out.B();
            return;
        }

        typeAdapter.d(out, value);
    }
}
