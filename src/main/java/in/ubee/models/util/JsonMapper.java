package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModel.JsonField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the {@link JsonField} fields of an object (its own and its superclasses') to and from
 * JSON. Field types: String, Float, Double, Integer, Long, Boolean and their primitives, a
 * {@link Jsonable}, and a List of any of these. Jsonables, including list elements, are built
 * with their no-argument constructor. Absent or null keys leave the field as it is, unless the
 * field is required.
 */
public final class JsonMapper {

    private JsonMapper() {
    }

    public static void parseFromString(String json, Object target) throws InvalidMappingException {
        try {
            parseFromJson(new JSONObject(json), target);
        } catch (JSONException e) {
            throw new InvalidMappingException("Invalid json mapping: " + e.getMessage(), e);
        }
    }

    /**
     * @throws InvalidMappingException when a required key is missing or a value has the wrong
     * type
     */
    public static void parseFromJson(JSONObject json, Object target) throws InvalidMappingException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                JsonField mapping = field.getAnnotation(JsonField.class);
                if (mapping == null) {
                    continue;
                }
                if (json.isNull(mapping.name())) {
                    if (mapping.required()) {
                        throw new InvalidMappingException("Missing required field " + mapping.name()
                                + " of " + target.getClass().getSimpleName());
                    }
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, fromValue(field.getType(), field.getGenericType(), json.get(mapping.name())));
                } catch (Exception e) {
                    throw new InvalidMappingException("Invalid json mapping of field " + mapping.name()
                            + " of " + target.getClass().getSimpleName() + ": " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Maps the non-null {@link JsonField} fields of the object.
     *
     * @throws IllegalStateException when a field cannot be written, such as a NaN number
     */
    public static JSONObject toJson(Object source) {
        JSONObject json = new JSONObject();
        try {
            for (Class<?> type = source.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    JsonField mapping = field.getAnnotation(JsonField.class);
                    if (mapping != null) {
                        field.setAccessible(true);
                        Object value = field.get(source);
                        if (value != null) {
                            json.put(mapping.name(), toValue(value));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to map " + source.getClass().getSimpleName() + " to json", e);
        }
        return json;
    }

    /**
     * @return an object holding the mapped list under the key
     */
    public static JSONObject toJson(List<?> list, String key) throws InvalidMappingException {
        try {
            return new JSONObject().put(key, toValue(list));
        } catch (JSONException e) {
            throw new InvalidMappingException("Failed to map list " + key + " to json", e);
        }
    }

    /**
     * Reads the array under the key as a list of the given type; an absent key gives an empty
     * list. The list may be changed by the caller.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(JSONObject json, Class<T> type, String key) throws InvalidMappingException {
        JSONArray array = json.optJSONArray(key);
        try {
            return (List<T>) fromArray(type, array != null ? array : new JSONArray());
        } catch (Exception e) {
            throw new InvalidMappingException("Invalid json mapping of list " + key + ": " + e.getMessage(), e);
        }
    }

    /**
     * Same as {@link #parseList(JSONObject, Class, String)}.
     */
    public static <T> List<T> fromJson(JSONObject json, Class<T> type, String key) throws InvalidMappingException {
        return parseList(json, type, key);
    }

    private static Object fromValue(Class<?> type, Type genericType, Object value) throws Exception {
        if (type == String.class) {
            return value.toString();
        } else if (type == Float.class || type == float.class) {
            return number(value).floatValue();
        } else if (type == Double.class || type == double.class) {
            return number(value).doubleValue();
        } else if (type == Integer.class || type == int.class) {
            return number(value).intValue();
        } else if (type == Long.class || type == long.class) {
            return number(value).longValue();
        } else if (type == Boolean.class || type == boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        } else if (List.class.isAssignableFrom(type)) {
            Type elementType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            return fromArray((Class<?>) elementType, (JSONArray) value);
        } else if (Jsonable.class.isAssignableFrom(type)) {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Jsonable model = (Jsonable) constructor.newInstance();
            model.parseFromJSON((JSONObject) value);
            return model;
        }
        throw new IllegalArgumentException("Unsupported field type " + type.getName());
    }

    private static List<Object> fromArray(Class<?> type, JSONArray array) throws Exception {
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(fromValue(type, type, array.get(i)));
        }
        return list;
    }

    private static Number number(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(value.toString());
    }

    private static Object toValue(Object value) throws InvalidMappingException {
        if (value instanceof Jsonable) {
            return ((Jsonable) value).parseToJSON();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object element : (List<?>) value) {
                array.put(toValue(element));
            }
            return array;
        }
        return value;
    }
}
