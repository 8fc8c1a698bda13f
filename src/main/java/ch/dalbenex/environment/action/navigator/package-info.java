/**
 * Declares method parameters in this package non-null by default and marks the package deprecated.
 */
@ParametersAreNonnullByDefault
@Deprecated
package ch.dalbenex.environment.action.navigator;

import javax.annotation.ParametersAreNonnullByDefault;
