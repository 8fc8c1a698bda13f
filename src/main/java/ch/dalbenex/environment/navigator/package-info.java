/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.navigator;

import javax.annotation.ParametersAreNonnullByDefault;
