// Stand-in for net.deepos.android.db.orm.annotation.Table (deepos Android framework, served by no registry):
// names the table a model class is stored in.
package net.deepos.android.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
