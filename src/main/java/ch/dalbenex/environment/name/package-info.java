/**
 * Marks parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.name;

import javax.annotation.ParametersAreNonnullByDefault;
