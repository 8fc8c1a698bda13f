/**
 * Every parameter in this package is non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package ch.dalbenex.environment.clipboard.content.node;

import javax.annotation.ParametersAreNonnullByDefault;
