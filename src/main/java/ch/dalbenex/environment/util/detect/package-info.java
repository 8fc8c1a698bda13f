/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.util.detect;

import javax.annotation.ParametersAreNonnullByDefault;
