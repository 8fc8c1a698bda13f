/**
 * Treats parameters in this package as non-null unless they are annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.aspect;

import javax.annotation.ParametersAreNonnullByDefault;
