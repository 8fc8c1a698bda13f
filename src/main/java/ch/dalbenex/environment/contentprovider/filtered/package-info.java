/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.contentprovider.filtered;

import javax.annotation.ParametersAreNonnullByDefault;
