/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.wizard.resource;

import javax.annotation.ParametersAreNonnullByDefault;
