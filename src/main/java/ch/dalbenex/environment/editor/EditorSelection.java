package ch.dalbenex.environment.editor;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;

import java.util.Objects;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

import org.eclipse.core.runtime.PlatformObject;

/**
 * The selection element of a resource editor. Adaptable, so that the registered adapter factories apply.
 */
@Immutable
public final class EditorSelection extends PlatformObject implements IEditorSelection {

	private final Package fPackage;

	@CheckForNull
	private final INode fNode;

	@CheckForNull
	private final Object fSelectedObject;

	private final FocusPath fSelectionPath;

	/**
	 * @param package_ the package of the root resource of the editor
	 * @param node the selected node, <code>null</code> if none
	 * @param selectedObject the object the editor shows for the selection, <code>null</code> if none
	 * @param selectionPath the path from the root resource to the selection
	 */
	public EditorSelection(Package package_, @CheckForNull INode node, @CheckForNull Object selectedObject,
			FocusPath selectionPath) {
		fPackage = package_;
		fNode = node;
		fSelectedObject = selectedObject;
		fSelectionPath = selectionPath;
	}

	@Override
	@CheckForNull
	public INode getNode() {
		return fNode;
	}

	@Override
	@CheckForNull
	public Object getSelectedObject() {
		return fSelectedObject;
	}

	@Override
	public FocusPath getSelectionPath() {
		return fSelectionPath;
	}

	@Override
	public Package getPackage() {
		return fPackage;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof suffices because the class is final.
		if (!(obj instanceof EditorSelection)) {
			return false;
		}
		final EditorSelection other = (EditorSelection) obj;
		// The package and path are compared with equals directly and must not be null; node and
		// selected object may be null, hence Objects.equals.
		return fPackage.equals(other.fPackage) && Objects.equals(fNode, other.fNode)
				&& Objects.equals(fSelectedObject, other.fSelectedObject)
				&& fSelectionPath.equals(other.fSelectionPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fPackage, fNode, fSelectedObject, fSelectionPath);
	}

	@Override
	public String toString() {
		// The selected object is left out of the text, though it still counts in equals.
		return "EditorSelection(" + fPackage + ", " + fNode + ", " + fSelectionPath + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
