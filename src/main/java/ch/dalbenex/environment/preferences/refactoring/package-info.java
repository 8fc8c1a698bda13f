/**
 * Makes parameters in this package non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.preferences.refactoring;

import javax.annotation.ParametersAreNonnullByDefault;
