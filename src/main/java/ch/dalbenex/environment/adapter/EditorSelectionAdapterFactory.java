/*
 * Turns an editor selection into the model object a caller asks for: the selected instance token,
 * the focus path, a subject-predicate pair, a packaged resource or its workspace file. Branches
 * are tried in a fixed order by assignability, so a broad request type such as Object is answered
 * by the first branch, the token one. A selection without a node yields null for every type.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.selector.token.IInstanceToken;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.IEditorSelection;
import ch.dalbenex.environment.editor.selection.PredicateSelection;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.ObjectUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public final class EditorSelectionAdapterFactory implements IAdapterFactory {

	@Override
	@CheckForNull
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// An object that isn't an IEditorSelection makes this cast throw ClassCastException.
		final IEditorSelection editorSelection = (IEditorSelection)adaptableObject;
		final INode node = editorSelection.getNode();
		
		if (node == null) return null;

		if (adapterType.isAssignableFrom(IInstanceToken.class)){
			return ObjectUtil.castOrNull(editorSelection.getSelectedObject(), IInstanceToken.class);
		}
		if (adapterType.isAssignableFrom(FocusPath.class)){
			return editorSelection.getSelectionPath();
		}
		// A predicate selection in the focus path takes precedence over the path's last statement;
		// if neither exists, control falls through to the resource checks below.
		if (adapterType.isAssignableFrom(SubjectPredicate.class)){
			final PredicateSelection predicateSelection = editorSelection.getSelectionPath().getSelectionDetail(PredicateSelection.class);
			if (predicateSelection != null) {
				return new SubjectPredicate(editorSelection.getPackage(), predicateSelection.getSubject(), predicateSelection.getPredicate());
			}
			
			final Statement lastStatement = editorSelection.getSelectionPath().getLastStatement();
			if (lastStatement != null) {
				return new SubjectPredicate(lastStatement.getPackage(), lastStatement.subject(), lastStatement.predicate());	
			}
		}

		final PackagedResource resource =  new PackagedResource(editorSelection.getPackage(), node);
		if (adapterType.isAssignableFrom(PackagedResource.class)){
			return resource;
		}
		// An IResource request also passes this check, since IFile extends IResource, so it gets
		// the same file.
		if (adapterType.isAssignableFrom(IFile.class)){
			return ProjectUtil.findFileFor(resource);
		}
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class<?>[] getAdapterList() {
		return new Class[] { PackagedResource.class, SubjectPredicate.class, IFile.class, IResource.class, FocusPath.class, IInstanceToken.class};
	}

}
