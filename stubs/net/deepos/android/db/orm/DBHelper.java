// Stand-in for net.deepos.android.db.orm.DBHelper (deepos Android framework, served by no registry):
// an SQLiteOpenHelper that makes one table per given model class from its @Table/@Column annotations.
// It declares no fields a subclass could see: DBInfo's DB_NAME, DB_PATH, DB_VERSION and tables must stay unambiguous.
package net.deepos.android.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;

import java.lang.reflect.Field;

public class DBHelper extends SQLiteOpenHelper {

	private final Class<?>[] mTables;

	public DBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
			Class<?>[] tables) {
		super(context, dbName, factory, version);
		mTables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : mTables) {
			db.execSQL(createSql(clazz));
		}
	}

	/** Adds the tables an older file lacks; tables already there are kept as they are. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	private static String createSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(clazz.getAnnotation(Table.class).name()).append("\" (");
		String sep = "";
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			String type = column.type().length() > 0 ? column.type() : sqlType(field.getType());
			if (type == null) {
				continue;
			}
			sql.append(sep).append('"').append(column.name()).append("\" ").append(type);
			if (field.isAnnotationPresent(Id.class)) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
			sep = ", ";
		}
		return sql.append(")").toString();
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == boolean.class) {
			return "INTEGER";
		}
		if (type == String.class) {
			return "TEXT";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return null;
	}
}
