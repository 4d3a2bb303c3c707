// Stand-in for net.deepos.android.json.annotation.JsonEntity (outside framework, not served by any
// registry): names the JSON entity of a class.
package net.deepos.android.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonEntity {
	String name();
}
