/**
 * Treats every parameter in this package's code as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.adapter;

import javax.annotation.ParametersAreNonnullByDefault;
