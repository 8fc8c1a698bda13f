/**
 * Method parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment;

import javax.annotation.ParametersAreNonnullByDefault;
