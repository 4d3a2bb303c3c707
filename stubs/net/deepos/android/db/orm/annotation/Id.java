// Stand-in for net.deepos.android.db.orm.annotation.Id (deepos Android framework, served by no registry):
// marks the key column (_id, INTEGER PRIMARY KEY AUTOINCREMENT), which inserts leave to SQLite.
package net.deepos.android.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
