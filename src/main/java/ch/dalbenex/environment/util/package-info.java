/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.util;

import javax.annotation.ParametersAreNonnullByDefault;
