/*
 * Maps workspace files and folders to the model. A file becomes the PackagedResource named by its
 * file name, inside the package of its parent folder. A folder becomes its Package. Either one
 * becomes ITeamSupport.INSTANCE when it is a team-private member. Other workspace resources are
 * first adapted to a folder or a file and then handled the same way, but without the team check,
 * and any request matching no case returns null.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.generator.file.ITeamSupport;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;

public class FileAdapterFactory implements IAdapterFactory {	

	@CheckForNull
	public Object getAdapter(final Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		if (adaptableObject instanceof IFile){
			final IFile file = (IFile)adaptableObject;
			if (adapterType.isAssignableFrom(PackagedResource.class)){
				return extractPackageAndResource(file);
			}
			if (adapterType.isAssignableFrom(ITeamSupport.class)) {
				return file.isTeamPrivateMember() ? ITeamSupport.INSTANCE : null;
			}
		} else
		if (adaptableObject instanceof IFolder){
			final IFolder folder = (IFolder)adaptableObject;
			if (adapterType.isAssignableFrom(Package.class)){
				return extractPackage(folder);
			}
			if (adapterType.isAssignableFrom(ITeamSupport.class)) {
				return folder.isTeamPrivateMember() ? ITeamSupport.INSTANCE : null;
			}
		} else
		if (adaptableObject instanceof IResource) {
			final IFolder folder = ((IAdaptable)adaptableObject).getAdapter(IFolder.class);
			if (folder != null) {
				if (adapterType.isAssignableFrom(Package.class)){
					return extractPackage(folder);
				}
			}
			final IFile file = ((IAdaptable)adaptableObject).getAdapter(IFile.class);
			if (file != null) {
				if (adapterType.isAssignableFrom(PackagedResource.class)){
					return extractPackageAndResource(file);
				}
			}
		}

		return null;
	}
	
	@CheckForNull
	private static Package extractPackage(IFolder folder) {
		return ProjectUtil.findPackageFor(folder);
	}
	
	@CheckForNull
	private static PackagedResource extractPackageAndResource(final IFile file){

		// A file whose name ResourceStore doesn't accept as a resource file gets null before any
		// project lookup.
		if (!ResourceStore.isResourceFile(file.getName())) {
			return null;
		}
		
		final INode resource = ResourceStore.createResourceFromFileName(file.getName());
		final IContainer parent = file.getParent();
		
		// The package comes from the containing folder, not from the file itself, so a resource
		// file outside any package yields null.
		final Package pkg = ProjectUtil.findPackageFor(parent);
		if (pkg == null) return null;
		return new PackagedResource(pkg, resource);
	}
	
	@Override
	@SuppressWarnings("rawtypes")
	public Class<?>[] getAdapterList() {
		return new Class[] { PackagedResource.class, Package.class, ITeamSupport.class};
	}
	

}
