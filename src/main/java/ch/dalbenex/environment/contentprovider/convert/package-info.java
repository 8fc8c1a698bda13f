/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.contentprovider.convert;

import javax.annotation.ParametersAreNonnullByDefault;
