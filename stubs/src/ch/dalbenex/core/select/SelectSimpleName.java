/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reads the simple name of a node. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.Select;

import javax.annotation.CheckForNull;

/**
 * The simple name of a node (see {@link Select#simpleName}), null if it has none.
 */
public class SelectSimpleName extends ReadJobCheckForNull<String> {

	private final INode fNode;

	public SelectSimpleName(INode node, boolean cacheable) {
		super(cacheable);
		fNode = node;
	}

	/**
	 * @return the simple name of the node, its GUID if it has no name
	 */
	public static String selectNameOrGuid(IReadJobExecutor executor, INode node, boolean cacheable) {
		final String name = executor.execute(new SelectSimpleName(node, cacheable));
		return name == null ? node.toString() : name;
	}

	@Override
	@CheckForNull
	protected String doExecuteOn(ISelectable selectable) {
		return Select.simpleName(selectable, fNode);
	}
}
