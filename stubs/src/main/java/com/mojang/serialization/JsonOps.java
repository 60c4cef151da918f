// Stand-in for DataFixerUpper: only what this mod's data files need.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

// Gson's JsonElement as the encoded form (data pack files are read with it).
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray array = new JsonArray();
        input.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) return DataResult.success(p.getAsBoolean());
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        return input instanceof JsonArray a ? DataResult.success(StreamSupport.stream(a.spliterator(), false)) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, JsonElement> map = new LinkedHashMap<>();
        o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return DataResult.success(map);
    }

    @Override
    public String toString() { return "JSON"; }
}
