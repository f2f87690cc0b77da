/*
 * Maps model objects to and from JSON by reflection, so subclasses only declare fields. fieldsOf
 * collects the instance fields of a class and its superclasses up to this one, and keyOf turns
 * each field name into its JSON key. fromJson reads each key through convert, which coerces
 * numbers, text, booleans, nested models and lists; toJson walks the same fields back out,
 * recursing into nested models and lists. newInstance is the entry used for nested models and
 * needs a no-argument constructor of any visibility.
 */
package com.selterio.rodataprovider.data.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Base of the models read from the server and stored in the tables: every non-static,
 * non-transient field "mName" is the JSON key and the column "name".
 */
public abstract class JsonModel {

    protected JsonModel() {
    }

    protected JsonModel(JSONObject iJson) {
        // Runs during the superclass part of construction, before a subclass's own field
        // initialisers, so subclasses with initialised fields call fromJson in their own body
        // instead.
        fromJson(iJson);
    }

    /**
     * Drops a leading "m" only when an upper-case letter follows and lower-cases that letter:
     * "mPackageId" gives "packageId", "mPriceID" gives "priceID", while "mode" and "m" are
     * returned unchanged.
     */
    public static String keyOf(Field iField) {
        String name = iField.getName();
        if (name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))) {
            name = Character.toLowerCase(name.charAt(1)) + name.substring(2);
        }
        return name;
    }

    public static ArrayList<Field> fieldsOf(Class<?> iClass) {
        ArrayList<Field> fields = new ArrayList<Field>();
        // Goes from the given class up to, but not into, JsonModel, so subclass fields come before
        // inherited ones; static, transient and compiler-made synthetic fields are skipped.
        for (Class<?> c = iClass; c != null && c != JsonModel.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
                    // Needed because the model fields are private; without it get and set throw
                    // IllegalAccessException.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static <T> T newInstance(Class<T> iClass, JSONObject iJson) {
        try {
            // getDeclaredConstructor with no arguments plus setAccessible reaches package-private
            // constructors such as the one in ConfigData.
            java.lang.reflect.Constructor<T> constructor = iClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((JsonModel) model).fromJson(iJson);
            return model;
        } catch (Exception e) {
            // Any reflection or parse failure is rethrown with the class name as the message and
            // the original cause kept.
            throw new IllegalArgumentException(iClass.getName(), e);
        }
    }

    public void fromJson(JSONObject iJson) {
        if (iJson == null) {
            return;
        }
        for (Field field : fieldsOf(getClass())) {
            String key = keyOf(field);
            // Absent keys and JSON null values leave the field as it is, so initialised defaults
            // survive.
            if (iJson.has(key) && !iJson.isNull(key)) {
                try {
                    field.set(this, convert(field.getType(), field.getGenericType(), iJson.get(key)));
                } catch (Exception e) {
                    // A bad value is logged and only that field is skipped; the loop goes on with
                    // the rest.
                    android.util.Log.w("JsonModel", key + ": " + e);
                }
            }
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Field field : fieldsOf(getClass())) {
            try {
                Object value = field.get(this);
                // Nested models become nested JSON objects, and lists become arrays whose model
                // items are converted and other items put as they are.
                if (value instanceof JsonModel) {
                    value = ((JsonModel) value).toJson();
                } else if (value instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for (Object item : (ArrayList<?>) value) {
                        array.put(item instanceof JsonModel ? ((JsonModel) item).toJson() : item);
                    }
                    value = array;
                }
                // Null fields are left out entirely, so the output has no key for them rather than
                // a JSON null.
                if (value != null) {
                    json.put(keyOf(field), value);
                }
            } catch (Exception e) {
                android.util.Log.w("JsonModel", field.getName() + ": " + e);
            }
        }
        return json;
    }

    private static Object convert(Class<?> iType, Type iGenericType, Object iValue) throws Exception {
        // String.valueOf turns any value into text, so a number read into a String field becomes
        // its decimal text.
        String text = String.valueOf(iValue);
        if (iType == String.class) {
            return text;
        } else if (iType == int.class) {
            // A JSON number is truncated by intValue, so 2.9 gives 2; text is trimmed and parsed,
            // and " 7 " gives 7.
            return iValue instanceof Number ? ((Number) iValue).intValue() : Integer.parseInt(text.trim());
        } else if (iType == long.class) {
            return iValue instanceof Number ? ((Number) iValue).longValue() : Long.parseLong(text.trim());
        } else if (iType == double.class) {
            return iValue instanceof Number ? ((Number) iValue).doubleValue() : Double.parseDouble(text.trim());
        } else if (iType == boolean.class) {
            // Only a JSON boolean, "true" in any case, or exactly "1" give true; all other values
            // give false.
            return iValue instanceof Boolean ? iValue : ("true".equalsIgnoreCase(text) || "1".equals(text));
        } else if (JsonModel.class.isAssignableFrom(iType)) {
            // A nested model may arrive as a JSON object or as text holding one, which is parsed
            // first.
            return newInstance(iType, iValue instanceof JSONObject ? (JSONObject) iValue : new JSONObject(text));
        } else if (iType == ArrayList.class) {
            JSONArray array = iValue instanceof JSONArray ? (JSONArray) iValue : new JSONArray(text);
            // The list's element type is read from the field's generic declaration, so
            // ArrayList<String> yields strings and ArrayList<QuestionInfo> yields models.
            Type itemType = ((ParameterizedType) iGenericType).getActualTypeArguments()[0];
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert((Class<?>) itemType, itemType, array.get(i)));
            }
            return list;
        }
        // Any other field type receives the raw JSON value unchanged.
        return iValue;
    }
}
