/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: marks aspect methods that may return null. */
package ch.dalbenex.core.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** On an aspect method: the method may return null. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NullAllowed {
	// marker
}
