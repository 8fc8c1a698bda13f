/**
 * Every parameter in this package is non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.wizard.contentassist;

import javax.annotation.ParametersAreNonnullByDefault;
