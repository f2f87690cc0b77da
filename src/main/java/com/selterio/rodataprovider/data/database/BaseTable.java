/*
 * Maps one JsonModel class onto an SQLite table. The field list from JsonModel.fieldsOf decides
 * both the CREATE statement and which columns are read and written. Rows pass through a JSONObject
 * keyed by JsonModel.keyOf in both directions, so a model is built from, and turned into, that
 * JSON.
 */
package com.selterio.rodataprovider.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selterio.featurecontrollers.DatabaseManager;
import com.selterio.rodataprovider.data.models.JsonModel;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A table holding one model class: a column per model field (nested models as JSON text).
 */
public abstract class BaseTable {

    private final String mTableName;
    private final Class<? extends JsonModel> mModelClass;
    private final ArrayList<Field> mFields;

    protected BaseTable(String iTableName, Class<? extends JsonModel> iModelClass) {
        mTableName = iTableName;
        mModelClass = iModelClass;
        mFields = JsonModel.fieldsOf(iModelClass);
    }

    public String getTableName() {
        return mTableName;
    }

    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : mFields) {
            Class<?> type = field.getType();
            // int, long and boolean fields become INTEGER, double becomes REAL, and every other
            // type, float and nested models included, becomes TEXT. A model with one int and one
            // String field thus gets _id plus one INTEGER and one TEXT column.
            String sqlType = (type == int.class || type == long.class || type == boolean.class) ? "INTEGER"
                    : type == double.class ? "REAL" : "TEXT";
            sql.append(", ").append(JsonModel.keyOf(field)).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }

    protected SQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getDatabase();
    }

    public ArrayList<Object> load(String iSelection, String[] iSelectionArgs, String iGroupBy,
                                  String iHaving, String iOrderBy, String iLimit) {
        ArrayList<Object> rows = new ArrayList<Object>();
        Cursor cursor = getDatabase().query(mTableName, null, iSelection, iSelectionArgs, iGroupBy,
                iHaving, iOrderBy, iLimit);
        try {
            while (cursor.moveToNext()) {
                JSONObject json = new JSONObject();
                for (Field field : mFields) {
                    String key = JsonModel.keyOf(field);
                    int index = cursor.getColumnIndex(key);
                    // Columns absent from the cursor or holding NULL are left out of the JSON, so
                    // the model sees those fields as missing.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    int type = cursor.getType(index);
                    // Values are put by stored type, not field type: integers come back as long
                    // (booleans as 0 or 1), reals as double, and anything else as a string.
                    json.put(key, type == Cursor.FIELD_TYPE_INTEGER ? cursor.getLong(index)
                            : type == Cursor.FIELD_TYPE_FLOAT ? cursor.getDouble(index) : cursor.getString(index));
                }
                rows.add(JsonModel.newInstance(mModelClass, json));
            }
        } catch (org.json.JSONException e) {
            // A JSON error while building a row is rethrown unchecked; the finally block still
            // closes the cursor.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    public long save(JsonModel iModel) {
        // Returns the new row id, or -1 when the insert fails.
        return getDatabase().insert(mTableName, null, toValues(iModel));
    }

    public int update(JsonModel iModel, String iWhere, String[] iWhereArgs) {
        return getDatabase().update(mTableName, toValues(iModel), iWhere, iWhereArgs);
    }

    public int delete(String iWhere, String[] iWhereArgs) {
        return getDatabase().delete(mTableName, iWhere, iWhereArgs);
    }

    private ContentValues toValues(JsonModel iModel) {
        JSONObject json = iModel.toJson();
        ContentValues values = new ContentValues();
        for (Field field : mFields) {
            String key = JsonModel.keyOf(field);
            Object value = json.opt(key);
            if (value == null) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0 to fit the INTEGER column.
                values.put(key, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Double) {
                values.put(key, (Double) value);
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }
}
