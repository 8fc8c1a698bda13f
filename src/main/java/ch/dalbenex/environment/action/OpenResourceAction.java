/*
 * Opens workbench editors for selected items: plain workspace files, packaged resources, and
 * editor selections that point at a node and focus path. Selection changes and runs go first to an
 * embedded OpenFileAction, so file-only selections keep the standard file-opening behaviour. Other
 * items are adapted to an editor selection or a packaged resource. Packaged resources that are not
 * root resources get an aggregated-resource editor whose id is stored in the model, picked by
 * supported type and priority. If that fails or no id is found, the root-resource editor opens
 * instead. All model reads run through the one read job executor given at construction.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.model.aspects.impl.IntegerLiteralAspect;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.environment.EnvironmentPackage;
import ch.dalbenex.environment.editor.AggregatedResourceEditorInput;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.IEditorSelection;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.ide.IDE;

/**
 * Selection-driven action whose label is taken from the file-opening action passed to the private
 * constructor.
 */
public class OpenResourceAction extends SelectionListenerAction {

	/**
	 * Receives every selection change, so its enabled state and run() always reflect the current
	 * selection.
	 */
	private final OpenFileAction fOpenFileAction;
	private final IWorkbenchPage  fWorkbenchPage;
	/**
	 * Used for every model query (root check, types, editor lookups), so these reads share one
	 * executor.
	 */
	private final IReadJobExecutor fReadJobExecutor;
	
	public OpenResourceAction(final IWorkbenchPage workbenchPage) {
		// Falls back to the environment's global read job executor.
		this(workbenchPage, EnvironmentUtil.getContext().getGlobalReadJobExecutor());
	}
	
	public OpenResourceAction(final IWorkbenchPage workbenchPage, final IReadJobExecutor readJobExecutor) {
		this(new OpenFileAction(workbenchPage), workbenchPage, readJobExecutor);
	}
	
	private OpenResourceAction(final OpenFileAction openFileAction, IWorkbenchPage workbenchPage, final IReadJobExecutor readJobExecutor) {
		super(openFileAction.getText());

		// The page is asserted non-null because every editor is opened through it.
		Assert.assertNotNull(workbenchPage);
		this.fOpenFileAction = new OpenFileAction(workbenchPage);
		this.fWorkbenchPage = workbenchPage;
		this.fReadJobExecutor = readJobExecutor;
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		// Must run first so the enabled check below sees this selection.
		fOpenFileAction.selectionChanged(selection);
		
		if (fOpenFileAction.isEnabled()) {
			return true;
		}
		
		// An empty selection that is not a file selection leaves the action disabled.
		if (selection.isEmpty()) {
			return false;
		}
		
		// Every element must adapt to a packaged resource or an editor selection; a single element
		// of another kind disables the whole action.
		for (Iterator<?> itSelection = selection.iterator(); itSelection.hasNext(); ) {
			if (!(isValidSelection(itSelection.next()))) {
				return false;
			}
		}
		
		return true;
	}

	private static boolean isValidSelection(Object selected) {
		if (getPackagedResource(selected) != null)  {
			return true;
		}
		
		return getEditorSelection(selected) != null;
	}

	@Override
	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		// When the selection holds only files, the file action opens them all and the per-item
		// loop is skipped.
		if (selectionIsOfType(IResource.FILE)) {
			fOpenFileAction.run();
			return;
		}
		
		for (Iterator<?> itSelection = selection.iterator(); itSelection.hasNext(); ) {
			open(itSelection.next());
		}
	}

	private void open(Object object) {
		// The editor-selection adapter is tried first, so an object that adapts to both types
		// opens at its node and focus path, not as a whole resource.
		IEditorSelection editorSelection = getEditorSelection(object);
		if (editorSelection != null) {
			openResourceEditor(editorSelection.getPackage(), editorSelection.getNode(), editorSelection.getSelectionPath());
			return;
		}

		PackagedResource packagedResource = getPackagedResource(object);
		if (packagedResource != null) {
			openResource(packagedResource);
			return;
		}
	}

	@CheckForNull
	private static PackagedResource getPackagedResource(Object object) {
		return EnvironmentUtil.adaptToObjectOrNull(object, PackagedResource.class);
	}

	@CheckForNull
	private static IEditorSelection getEditorSelection(Object selected) {
		return EnvironmentUtil.adaptToObjectOrNull(selected, IEditorSelection.class);
	}

	@CheckForNull
	public IEditorPart openResource(PackagedResource resource) {
		if (!Select.isRootResource(fReadJobExecutor, resource)) {
			String editorId = findDefaultEditorIdForAggregation(fReadJobExecutor, resource);
			if (editorId != null) {
				try {
					return openAggregatedResourceEditor(resource, editorId);
				}
				catch (PartInitException e) {
					Assert.logInfo(e);
				}
			}
		}
		return openDefaultRootResourceEditor(resource);
	}
	
	@CheckForNull
	public IEditorPart openResource(PackagedResource resource, boolean activate) {
		if (!Select.isRootResource(fReadJobExecutor, resource)) {
			String editorId = findDefaultEditorIdForAggregation(fReadJobExecutor, resource);
			if (editorId != null) {
				try {
					return openAggregatedResourceEditor(resource, editorId, activate);
				}
				catch (PartInitException e) {
					Assert.logInfo(e);
				}
			}
		}
		return openDefaultRootResourceEditor(resource, activate);
	}
	
	@CheckForNull
	public IEditorPart openResource(PackagedResource resource, String editorId, boolean activate) throws PartInitException 	{
		if (!Select.isRootResource(fReadJobExecutor, resource)) {
			try {
				return openAggregatedResourceEditor(resource, editorId, activate);
			}
			catch (PartInitException e) {
				Assert.logInfo(e);
			}
		}
		return openRootResourceEditor(resource, editorId, activate);
	}

	protected IEditorPart openAggregatedResourceEditor(PackagedResource resource, String editorId, boolean activate) throws PartInitException {
		IEditorInput input = new AggregatedResourceEditorInput(resource);
		// With MATCH_ID | MATCH_INPUT, an open editor is reused only if it has both this id and an
		// equal input; otherwise a new one opens.
		return fWorkbenchPage.openEditor(input, editorId, activate, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
	}
	
	protected IEditorPart openAggregatedResourceEditor(PackagedResource resource, String editorId) throws PartInitException {
		IEditorInput input = new AggregatedResourceEditorInput(resource);
		// Always activates the editor; otherwise the same as the overload that takes an activate
		// flag.
		return fWorkbenchPage.openEditor(input, editorId, true, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
	}

	@CheckForNull
	protected IEditorPart openDefaultRootResourceEditor(PackagedResource resource) {
		return EnvironmentUtil.openDalbenexEditor(fWorkbenchPage, resource.getPackage(), resource.getResource());
	}
	
	@CheckForNull
	protected IEditorPart openDefaultRootResourceEditor(PackagedResource resource, boolean activate) {
		return EnvironmentUtil.openDalbenexEditor(fWorkbenchPage, resource.getPackage(), resource.getResource(), activate);
	}
	
	@CheckForNull
	protected IEditorPart openRootResourceEditor(PackagedResource resource, String editorId, boolean activate) throws PartInitException {
		IEditorInput input = new RootResourceEditorInput(resource);
		// With MATCH_ID alone, any open editor with this id is reused, whatever its input.
		return fWorkbenchPage.openEditor(input, editorId, activate, IWorkbenchPage.MATCH_ID);
	}

	@CheckForNull
	protected IResourceEditor openResourceEditor(ch.dalbenex.core.Package pkg, INode node, FocusPath focusPath) {
		return EnvironmentUtil.showResourceEditor(fWorkbenchPage, pkg, node, focusPath, true);
	}
	
	@CheckForNull
	final protected IResourceEditor openResourceEditor(Statement firstStatement, FocusPath focusPath) {
		// Precondition: the focus path must start at the given statement. The editor then opens on
		// that statement's subject within its package.
		Assert.assertEquals(firstStatement, focusPath.getFirst());
		return openResourceEditor(firstStatement.getPackage(), firstStatement.subject(), focusPath);
	}
	
	@CheckForNull
	public String findDefaultEditorId(IWorkbench workbench, PackagedResource packagedResource) {
		if (!Select.isRootResource(fReadJobExecutor, packagedResource)) {
			return findDefaultEditorIdForAggregation(fReadJobExecutor, packagedResource);
		}
	
		IFile file = EnvironmentUtil.getFileForPackagedResourceOrNull(packagedResource);
		if (file == null) {
			return null;
		}
	
		IEditorRegistry editorRegistry = workbench.getEditorRegistry();
		IContentType contentType = IDE.getContentType(file);
		IEditorDescriptor defaultEditor = editorRegistry.getDefaultEditor(file.getName(), contentType);
		if (defaultEditor == null) {
			return null;
		}
		return defaultEditor.getId();
	}
	
	@CheckForNull
	public static String findDefaultEditorIdForAggregation(IReadJobExecutor readJobExecutor, PackagedResource packagedResource) {
		INode editor = findEditorForAggregation(readJobExecutor, packagedResource);
		if (editor == null) {
			return null;
		}
		
		// The id is read from the chosen editor node's editorId attribute, so a node without that
		// attribute also yields null.
		return Select.valueForAttributeOrNull(readJobExecutor, EnvironmentPackage.AggregatedResourceEditor_editorId, editor);
	}
	
	@CheckForNull
	public static String findDefaultEditorNameForAggregation(IReadJobExecutor readJobExecutor, PackagedResource packagedResource) {
		String editorId = findDefaultEditorIdForAggregation(readJobExecutor, packagedResource);
		if (editorId == null) {
			return null;
		}
		// Null when no editor with that id is registered in the workbench; otherwise its display
		// label.
		IEditorDescriptor editorDesc = PlatformUI.getWorkbench().getEditorRegistry().findEditor(editorId);
		if (editorDesc == null) {
			return null;
		}
		return editorDesc.getLabel();
	}
	
	@CheckForNull
	private static INode findEditorForAggregation(IReadJobExecutor readJobExecutor, PackagedResource packagedResource) {
		// Walks the resource's types in the reverse of the order Select.types returns. The first
		// type with at least one supporting editor decides the result, and later types are never
		// checked.
		INodeSet types = Select.types(readJobExecutor, packagedResource.getResource()).getReversed();
		
		for (INode type : types) { 
			INodeSet editors = Select.subjectsForRelation(readJobExecutor, EnvironmentPackage.AggregatedResourceEditor_supportedType, type).toNodeSet();
			if (!editors.isEmpty()) {
				ArrayList<INode> sortedEditors = sortEditorsByPriority(readJobExecutor, editors);
				// Sorting is ascending, so the last element has the highest priority. With
				// priorities 1, unset (0) and 5, the order is 0, 1, 5 and the priority-5 editor
				// wins. The sort is stable, so among tied top priorities the one later in the
				// set's list order wins.
				return CollectionUtil.lastOrNull(sortedEditors);
			}
		}
		
		return null;
	}

	private static ArrayList<INode> sortEditorsByPriority(final IReadJobExecutor readJobExecutor, INodeSet editors) {
		// Copies into a mutable list because the set's list view cannot be sorted in place.
		ArrayList<INode> sortedEditors = new ArrayList<INode>(editors.asUnmodifiableList());
		Collections.sort(sortedEditors, new Comparator<INode>() {
			public int compare(INode editor1, INode editor2) {
				Integer prio1 = getPriority(editor1);
				Integer prio2 = getPriority(editor2);
				return prio1.compareTo(prio2);
			}
			
			private Integer getPriority(INode editor) {
				INode value = Select.objectForAttributeOrNull(readJobExecutor, EnvironmentPackage.AggregatedResourceEditor_priority, editor);
				// An editor without a priority attribute counts as 0, and so does a null value
				// from the integer aspect. Unprioritised editors therefore tie with explicit
				// priority 0.
				if (value == null) {
					return 0;
				}
				return ObjectUtil.nullToDefault(IntegerLiteralAspect.INSTANCE.getValue(value), 0);
			}
		});
		
		return sortedEditors;
	}

	@CheckForNull
	public static IEditorPart openResource(@CheckForNull final IWorkbenchPage page, PackagedResource resource) {
		// Builds a fresh action for each call, bound to the resolved page and the global read job
		// executor.
		return OpenResourceAction.createForNullablePage(page).openResource(resource);
	}

	public static OpenResourceAction createForNullablePage(@CheckForNull IWorkbenchPage page) {
		// The page passes through EnvironmentUtil.getWorkbenchPageNonNull, so a null page is
		// resolved there before the constructor asserts non-null.
		return new OpenResourceAction(EnvironmentUtil.getWorkbenchPageNonNull(page));
	}
}
