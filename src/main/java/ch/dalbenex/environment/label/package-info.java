/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.label;

import javax.annotation.ParametersAreNonnullByDefault;
