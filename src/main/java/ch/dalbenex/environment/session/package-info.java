/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.session;

import javax.annotation.ParametersAreNonnullByDefault;
