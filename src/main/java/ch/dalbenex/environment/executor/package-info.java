/**
 * Marks method parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.executor;

import javax.annotation.ParametersAreNonnullByDefault;
