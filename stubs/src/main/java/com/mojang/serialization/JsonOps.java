// Stand-in for DataFixerUpper: only what this mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

// Stand-in: gson's JsonElement as the encoded form, for reading data pack files through codecs.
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
        // Only JSON numbers pass here, while DataFixerUpper's JsonOps also reads a JSON boolean as
        // 1 or 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber() ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Only JSON booleans pass here, while DataFixerUpper's JsonOps also reads a number as true
        // when its byte value is non-zero.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean() ? DataResult.success(input.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString() ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        return input.isJsonArray() ? DataResult.success(input.getAsJsonArray().asList().stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        return input.isJsonObject() ? DataResult.success(input.getAsJsonObject().asMap()) : DataResult.error(() -> "Not a map: " + input);
    }
}
