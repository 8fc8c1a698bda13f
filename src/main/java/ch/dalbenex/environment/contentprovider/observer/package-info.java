@ParametersAreNonnullByDefault
package ch.dalbenex.environment.contentprovider.observer;

import javax.annotation.ParametersAreNonnullByDefault;
