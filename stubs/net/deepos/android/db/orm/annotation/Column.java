// Stand-in for net.deepos.android.db.orm.annotation.Column (deepos Android framework, served by no registry):
// maps a field to a table column; type overrides the SQL type taken from the field's Java type.
package net.deepos.android.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name();

	String type() default "";
}
