/**
 * Declares every parameter in this package non-null unless it carries its own annotation, such as
 * CheckForNull.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.propertytester;

import javax.annotation.ParametersAreNonnullByDefault;
