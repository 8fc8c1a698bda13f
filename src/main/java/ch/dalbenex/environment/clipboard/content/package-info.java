/**
 * Treats every method parameter in the package as non-null by default.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.clipboard.content;

import javax.annotation.ParametersAreNonnullByDefault;
