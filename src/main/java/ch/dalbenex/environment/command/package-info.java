/**
 * Treats every parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.command;

import javax.annotation.ParametersAreNonnullByDefault;
