/**
 * Treats every method parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.treeviewer;

import javax.annotation.ParametersAreNonnullByDefault;
