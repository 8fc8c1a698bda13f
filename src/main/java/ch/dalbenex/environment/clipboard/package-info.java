/**
 * Makes parameters in this package non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.clipboard;

import javax.annotation.ParametersAreNonnullByDefault;
