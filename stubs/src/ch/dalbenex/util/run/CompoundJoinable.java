/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.run;

import java.util.Arrays;
import java.util.List;

/**
 * Joins several pieces of work, one after the other.
 */
public class CompoundJoinable implements IJoinable {

	private final List<IJoinable> fJoinables;

	public CompoundJoinable(IJoinable... joinables) {
		fJoinables = Arrays.asList(joinables.clone());
	}

	@Override
	public void join() {
		for (IJoinable joinable : fJoinables) {
			joinable.join();
		}
	}
}
