/*
 * Answers every adapter request with the single workbench adapter held by EnvironmentPlugin,
 * passed through ObjectUtil.castOrNull with the requested type; the object being adapted is never
 * inspected.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.ObjectUtil;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class ASWorkbenchAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		return ObjectUtil.castOrNull(EnvironmentPlugin.getWorkbenchAdapter(), adapterType);
	}

	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchAdapter.class };
	}

}
