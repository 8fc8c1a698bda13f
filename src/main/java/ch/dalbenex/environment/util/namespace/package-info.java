/**
 * Treats every parameter in these namespace types as non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.util.namespace;

import javax.annotation.ParametersAreNonnullByDefault;
