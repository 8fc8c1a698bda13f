/**
 * Every method parameter in this package is non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.editor;

import javax.annotation.ParametersAreNonnullByDefault;
