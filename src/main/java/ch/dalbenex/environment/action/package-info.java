/**
 * Declares method parameters in this package non-null by default unless they are annotated
 * otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.action;

import javax.annotation.ParametersAreNonnullByDefault;
