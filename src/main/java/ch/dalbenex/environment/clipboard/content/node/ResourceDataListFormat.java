/*
 * Binds the resource-data-list transfer to a clipboard format and converts each object read from
 * the clipboard into a ResourceDataList for the caller.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.environment.clipboard.Format;
import ch.dalbenex.environment.clipboard.content.node.ResourceDataListTransfer.ResourceDataList;
import ch.dalbenex.util.ObjectUtil;

import org.eclipse.swt.dnd.Transfer;

public class ResourceDataListFormat extends Format<ResourceDataList> {

	public ResourceDataListFormat(ClassLoader classLoader) {
		super(new ResourceDataListTransfer(classLoader));
	}

	@Override
	public ResourceDataList createData(Transfer transfer, Object transferData) {
		return ObjectUtil.cast(transferData, ResourceDataList.class);
	}
}
