// Stand-in for net.deepos.android.db.orm.dao.DBDaoImpl (deepos Android framework, served by no registry):
// reads and writes one model class's table, mapping rows to objects by the fields' @Column names.
// Values always travel as parameters (SQLiteDatabase insert/query/update/delete); errors are logged, and a
// failed query gives an empty list, never null.
package net.deepos.android.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBDaoImpl<T> {

	private static final String TAG = "DBDaoImpl";

	private final SQLiteOpenHelper mHelper;
	private final Class<T> mClazz;
	private final String mTable;
	/** The @Column fields, made accessible (models keep some private). */
	private final List<Field> mFields = new ArrayList<Field>();
	private Field mIdField;
	private SQLiteDatabase mDb;
	private boolean mTransaction;

	public DBDaoImpl(SQLiteOpenHelper helper, Class<T> clazz) {
		mHelper = helper;
		mClazz = clazz;
		mTable = quote(clazz.getAnnotation(Table.class).name());
		for (Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				mFields.add(field);
				if (field.isAnnotationPresent(Id.class)) {
					mIdField = field;
				}
			}
		}
	}

	/** Callers write after this too: SQLiteOpenHelper's readable database is the writable one unless the disk is full. */
	public void startReadableDatabase(boolean transaction) {
		open(mHelper.getReadableDatabase(), transaction);
	}

	public void startWritableDatabase(boolean transaction) {
		open(mHelper.getWritableDatabase(), transaction);
	}

	private void open(SQLiteDatabase db, boolean transaction) {
		mDb = db;
		mTransaction = transaction;
		if (transaction) {
			mDb.beginTransaction();
		}
	}

	/** With transaction true, commits the transaction the start call opened. */
	public void closeDatabase(boolean transaction) {
		if (mDb != null && mTransaction) {
			if (transaction) {
				mDb.setTransactionSuccessful();
			}
			mDb.endTransaction();
		}
		mTransaction = false;
		mDb = null;
		mHelper.close();
	}

	private SQLiteDatabase db() {
		if (mDb == null) {
			mDb = mHelper.getWritableDatabase();
		}
		return mDb;
	}

	public List<T> queryList() {
		return queryList(null, null, null, null, null, null, null);
	}

	public List<T> queryList(String selection, String[] selectionArgs) {
		return queryList(null, selection, selectionArgs, null, null, null, null);
	}

	/** SQLiteDatabase.query's parameters; each row becomes a new T with the fields of the returned columns set. */
	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db().query(mTable, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor));
			}
		} catch (Exception e) {
			Log.e(TAG, "query " + mTable + " failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Inserts every @Column field but the @Id one, which SQLite numbers. Returns the new row id, or -1. */
	public long insert(T entity) {
		try {
			return db().insert(mTable, null, values(entity, true));
		} catch (Exception e) {
			Log.e(TAG, "insert " + mTable + " failed", e);
			return -1;
		}
	}

	public void insertList(List<T> entities) {
		for (T entity : entities) {
			insert(entity);
		}
	}

	/**
	 * Updates the row whose key equals the entity's @Id field. Null fields are left as stored
	 * (callers update a new object holding only the changed fields and the key).
	 */
	public int update(T entity) {
		try {
			return db().update(mTable, values(entity, false), quote(mIdField.getAnnotation(Column.class).name())
					+ " = ?", new String[] { String.valueOf(mIdField.get(entity)) });
		} catch (Exception e) {
			Log.e(TAG, "update " + mTable + " failed", e);
			return 0;
		}
	}

	public int delete(String whereClause, String[] whereArgs) {
		try {
			return db().delete(mTable, whereClause, whereArgs);
		} catch (Exception e) {
			Log.e(TAG, "delete " + mTable + " failed", e);
			return 0;
		}
	}

	public int deleteAll() {
		return delete(null, null);
	}

	/** Identifiers are quoted: LoginServer has a column named desc, an SQL keyword. */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private T toEntity(Cursor cursor) throws Exception {
		T entity = mClazz.getDeclaredConstructor().newInstance();
		for (Field field : mFields) {
			int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
			if (index < 0) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == int.class) {
				field.setInt(entity, cursor.getInt(index));
			} else if (type == boolean.class) {
				field.setBoolean(entity, cursor.getInt(index) != 0);
			} else if (type == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (type == byte[].class) {
				field.set(entity, cursor.getBlob(index));
			}
		}
		return entity;
	}

	private ContentValues values(T entity, boolean withNulls) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : mFields) {
			if (field == mIdField) {
				continue;
			}
			String name = quote(field.getAnnotation(Column.class).name());
			Object value = field.get(entity);
			if (value == null) {
				if (withNulls) {
					values.putNull(name);
				}
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value ? 1 : 0);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			}
		}
		return values;
	}
}
