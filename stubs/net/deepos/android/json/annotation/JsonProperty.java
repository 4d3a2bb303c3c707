// Stand-in for net.deepos.android.json.annotation.JsonProperty (outside framework, not served by any
// registry): names the JSON property of a field.
package net.deepos.android.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonProperty {
	String name();
}
