/*
 * Binds the literal-list clipboard transfer to a format and turns each object read from the
 * clipboard into a LiteralList.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.environment.clipboard.Format;
import ch.dalbenex.environment.clipboard.content.node.LiteralListTransfer.LiteralList;
import ch.dalbenex.util.ObjectUtil;

import org.eclipse.swt.dnd.Transfer;

public class LiteralListFormat extends Format<LiteralList> {

	public LiteralListFormat(ClassLoader classLoader) {
		// A new transfer is built for each format and gets the class loader passed in here.
		super(new LiteralListTransfer(classLoader));
	}

	@Override
	public LiteralList createData(Transfer transfer, Object transferData) {
		return ObjectUtil.cast(transferData, LiteralList.class);
	}
}
