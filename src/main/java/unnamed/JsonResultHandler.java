package unnamed;

import org.json.JSONObject;

/**
 * Casts the result to JSONObject and hands it to handler.b, returning null; any other type throws
 * ClassCastException.
 */
public final class JsonResultHandler implements p52 {
    public final id0 handler;

    public JsonResultHandler(id0 handler) {
        this.handler = handler;
    }

    @Override
    public final Object a(Object res) {
        handler.b((JSONObject) res);
        return null;
    }
}
