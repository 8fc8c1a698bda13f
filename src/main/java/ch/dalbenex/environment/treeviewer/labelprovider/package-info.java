/**
 * Makes method parameters in this package non-null by default unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.treeviewer.labelprovider;

import javax.annotation.ParametersAreNonnullByDefault;
