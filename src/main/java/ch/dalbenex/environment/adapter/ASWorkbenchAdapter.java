/*
 * Supplies workbench labels and images for resource scopes, packages and packaged resources, and
 * falls back to the standard WorkbenchAdapter for anything else. Both label providers are built
 * from the same read-job executor in the constructor, and dispose releases them together.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.label.DalbenexLabelProvider;
import ch.dalbenex.environment.label.PackageLabelProvider;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchAdapter;

public class ASWorkbenchAdapter extends WorkbenchAdapter{
	
	/**
	 * Gives package labels and packaged-resource images, while fPackageLabelProvider gives package
	 * images.
	 */
	private final DalbenexLabelProvider fDalbenexLabelProvider;
	private final PackageLabelProvider fPackageLabelProvider;
	
	/**
	 * Also used directly to look up the simple name of a packaged resource's underlying resource.
	 */
	private final IReadJobExecutor fReadJobExecutor;
	
	public ASWorkbenchAdapter(IReadJobExecutor readJobExecutor) {
		fReadJobExecutor = readJobExecutor;
		fDalbenexLabelProvider = new DalbenexLabelProvider(readJobExecutor);
		fPackageLabelProvider = new PackageLabelProvider(readJobExecutor);
	}

	/**
	 * Returns the same colour for every element whatever its type, and each call creates a new
	 * RGB.
	 */
	public RGB getForeground(Object element) { 
		return new RGB(124, 45, 200);
	}

	@Override
	public String getLabel(Object object){
		// The checks run in order, so an object matching several of these types gets the first
		// matching branch.
		if (object instanceof IResourceScope) {
			final IResourceScope resourceScope = (IResourceScope)object;
			return resourceScope.getName();
		}
		if (object instanceof Package){
			return fDalbenexLabelProvider.getText(object);
		}
		if (object instanceof PackagedResource){
			return Select.simpleName(fReadJobExecutor, ((PackagedResource)object).getResource());
		}
		return super.getLabel(object);
	}
	
	@Override
	@CheckForNull
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IResourceScope) {
			return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_PROJECT);
		}
		if (object instanceof Package){
			return fPackageLabelProvider.getImageDescriptor((Package)object);
		}
		if (object instanceof PackagedResource){
			return fDalbenexLabelProvider.getImageDescriptor(object);
		}
		return super.getImageDescriptor(object);
	}

	public void dispose() {
		fDalbenexLabelProvider.dispose();
		fPackageLabelProvider.dispose();
	}
	
}
