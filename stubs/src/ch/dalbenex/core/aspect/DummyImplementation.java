/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: names the fallback of an aspect interface. */
package ch.dalbenex.core.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** On an aspect interface: the class used when a resource provides no implementation of the aspect. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DummyImplementation {

	Class<?> value();
}
