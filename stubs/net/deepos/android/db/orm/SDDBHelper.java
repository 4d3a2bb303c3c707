// Stand-in for net.deepos.android.db.orm.SDDBHelper (deepos Android framework, served by no registry):
// the same tables as DBHelper, in a database file under external storage (<storage>/<dbPath>/<dbName>).
package net.deepos.android.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

public class SDDBHelper extends DBHelper {

	public SDDBHelper(Context context, String dbPath, String dbName, SQLiteDatabase.CursorFactory factory,
			int version, Class<?>[] tables) {
		super(context, file(dbPath, dbName), factory, version, tables);
	}

	/** An absolute name: SQLiteOpenHelper then opens that file instead of one in the app's database folder. */
	private static String file(String dbPath, String dbName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dbPath);
		dir.mkdirs();
		return new File(dir, dbName).getAbsolutePath();
	}
}
