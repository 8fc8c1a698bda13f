/**
 * Parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.image;

import javax.annotation.ParametersAreNonnullByDefault;
