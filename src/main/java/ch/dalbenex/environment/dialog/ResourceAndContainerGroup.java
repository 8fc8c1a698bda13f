/*
 * Builds a panel with a container path field, a workspace folder tree and a name field, and keeps
 * one problem type and message describing the first thing wrong with the two fields. Picking a
 * folder in the tree writes its relative path into the container field; any edit of either field
 * reruns validate and then forwards the Modify event to the client listener. The checks run in a
 * fixed order and stop at the first failure, so the stored problem is always the earliest one.
 * setResourceFullPath presets both fields from a path, and getResourceFullPath joins them back.
 */
package ch.dalbenex.environment.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user enter the name of a new resource and choose the container (project or folder) it goes into,
 * and validates both. The name may be restricted to some file extensions.
 * <p>
 * The client listener is notified of every change; the client then asks {@link #areAllValuesValid()} and shows
 * {@link #getProblemMessage()}.
 */
public class ResourceAndContainerGroup {

	/**
	 * Problem codes stored in fProblemType; PROBLEM_NONE is the only value areAllValuesValid
	 * accepts.
	 */
	public static final int						PROBLEM_NONE					= 0;
	public static final int						PROBLEM_RESOURCE_EMPTY			= 1;
	public static final int						PROBLEM_RESOURCE_EXIST			= 2;
	public static final int						PROBLEM_PATH_INVALID			= 4;
	public static final int						PROBLEM_CONTAINER_EMPTY			= 5;
	public static final int						PROBLEM_PROJECT_DOES_NOT_EXIST	= 6;
	public static final int						PROBLEM_NAME_INVALID			= 7;
	public static final int						PROBLEM_PATH_OCCUPIED			= 8;
	public static final int						PROBLEM_EXTENSION_NOT_ALLOWED	= 9;

	/**
	 * Receives every Modify event of the two text fields, after validation has updated the problem
	 * state.
	 */
	private final Listener						fClient;
	private final String						fResourceType;
	private final boolean						fShowClosedProjects;
	/** Allowed extensions without the dot, lower case; empty allows every name. */
	private final Set<String>					fAllowedFileExtensions			= new TreeSet<String>();

	private final Text							fContainerText;
	private final TreeViewer					fContainerViewer;
	private final Text							fResourceText;

	/**
	 * When true, a name that denotes an existing file passes validation; an existing folder still
	 * fails.
	 */
	private boolean								fAllowExistingResources			= false;
	/**
	 * Result of the latest validate run; only setProblem writes these two fields.
	 */
	private int									fProblemType					= PROBLEM_NONE;
	private String								fProblemMessage					= "";

	/**
	 * @param allowedFileExtensions extensions the resource name must end with (with or without the dot); null or
	 *            empty allows every name
	 */
	public ResourceAndContainerGroup(final Composite parent, final Listener client, final String resourceLabel,
			final String resourceType, final boolean showClosedProjects,
			@CheckForNull final Set<String> allowedFileExtensions, final int heightHint) {
		fClient = client;
		fResourceType = resourceType;
		fShowClosedProjects = showClosedProjects;
		// Extensions are stored without a leading dot and in lower case, so ".XML" and "xml" both
		// become "xml"; the set drops the duplicates this produces.
		if (allowedFileExtensions != null) {
			for (final String extension : allowedFileExtensions) {
				final String withoutDot = extension.startsWith(".") ? extension.substring(1) : extension;
				fAllowedFileExtensions.add(withoutDot.toLowerCase(Locale.ENGLISH));
			}
		}

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		new Label(composite, SWT.NONE).setText("Enter or select the parent folder:");
		fContainerText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		fContainerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fContainerViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData treeData = new GridData(GridData.FILL_BOTH);
		treeData.heightHint = heightHint;
		fContainerViewer.getTree().setLayoutData(treeData);
		fContainerViewer.setContentProvider(new ContainerContentProvider());
		fContainerViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		fContainerViewer.setComparator(new ViewerComparator());
		// The workspace root is the viewer input; the content provider below turns it into the
		// project list.
		fContainerViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		// A selected container writes its workspace-relative path, such as "P/src", into the
		// container field, which fires Modify and so revalidation.
		fContainerViewer.addSelectionChangedListener(event -> {
			final Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (selected instanceof IContainer) {
				final String path = ((IContainer) selected).getFullPath().makeRelative().toString();
				// Skipping an unchanged path avoids a Modify event, and a client notification,
				// that would change nothing.
				if (!path.equals(fContainerText.getText())) {
					fContainerText.setText(path);
				}
			}
		});
		fContainerViewer.addDoubleClickListener(event -> {
			final Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
			// Double-click only toggles expansion; the selection is already handled by the
			// listener above.
			fContainerViewer.setExpandedState(selected, !fContainerViewer.getExpandedState(selected));
		});

		final Composite nameComposite = new Composite(composite, SWT.NONE);
		final GridLayout nameLayout = new GridLayout(2, false);
		nameLayout.marginWidth = 0;
		nameComposite.setLayout(nameLayout);
		nameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(nameComposite, SWT.NONE).setText(resourceLabel + ":");
		fResourceText = new Text(nameComposite, SWT.SINGLE | SWT.BORDER);
		fResourceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (!fAllowedFileExtensions.isEmpty()) {
			final Label extensionsLabel = new Label(nameComposite, SWT.NONE);
			extensionsLabel.setText("Allowed file extensions: " + describeAllowedExtensions());
			// Spans both grid columns so the hint sits on its own row below the label and name
			// field.
			extensionsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}

		// Listeners are added once all widgets exist, and validate runs once so a new group starts
		// with PROBLEM_CONTAINER_EMPTY for its empty container field.
		fContainerText.addListener(SWT.Modify, this::valuesChanged);
		fResourceText.addListener(SWT.Modify, this::valuesChanged);
		validate();
	}

	/** Shows the workspace's projects and, below them, their folders. */
	private final class ContainerContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(final Object input) {
			final List<IProject> projects = new ArrayList<IProject>();
			for (final IProject project : ((IWorkspaceRoot) input).getProjects()) {
				// Closed projects are listed only when the group was created with
				// showClosedProjects.
				if (project.isOpen() || fShowClosedProjects) {
					projects.add(project);
				}
			}
			return projects.toArray();
		}

		@Override
		public Object[] getChildren(final Object parent) {
			final IContainer container = (IContainer) parent;
			// A closed project or a missing folder is not accessible and gets no children, so
			// members() is not called on it.
			if (!container.isAccessible()) {
				return new Object[0];
			}
			final List<IContainer> children = new ArrayList<IContainer>();
			try {
				for (final IResource member : container.members()) {
					// Only projects and folders are kept; files never appear in the tree.
					if (member instanceof IContainer) {
						children.add((IContainer) member);
					}
				}
			} catch (final CoreException e) {
				// an unreadable folder shows no children
			}
			return children.toArray();
		}

		@Override
		public Object getParent(final Object element) {
			return ((IResource) element).getParent();
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Builds the full child list, so each query reads the container's members again.
			return getChildren(element).length > 0;
		}
	}

	private void valuesChanged(final Event event) {
		// Validation runs before the client is told, so the client reads the problem state of the
		// current text.
		validate();
		fClient.handleEvent(event);
	}

	public void setAllowExistingResources(final boolean allow) {
		fAllowExistingResources = allow;
		// Revalidates at once, since this rule changes the outcome for a name that already exists
		// as a file.
		validate();
	}

	public void setResource(final String name) {
		fResourceText.setText(name);
		// The whole name is selected so that typing replaces it.
		fResourceText.setSelection(0, name.length());
	}

	public void setFocus() {
		fResourceText.setFocus();
	}

	/**
	 * Presets the fields: the path of an existing container selects that container, any other path is split
	 * into the container and the resource name.
	 */
	public void setResourceFullPath(final IPath path) {
		// For "/P/src", an existing folder, only the container is set; for "/P/src/a.txt" the
		// field gets "P/src", the tree selects that folder if it exists, and the name field gets
		// "a.txt".
		final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		final IResource resource = root.findMember(path);
		// The root is excluded, so "/" falls through and, having no segments, sets nothing.
		if (resource instanceof IContainer && resource.getType() != IResource.ROOT) {
			selectContainer((IContainer) resource);
			return;
		}
		if (path.segmentCount() > 1) {
			// The container text is set even when that folder does not exist; validate then
			// reports on it.
			fContainerText.setText(path.removeLastSegments(1).makeRelative().toString());
			final IResource container = root.findMember(path.removeLastSegments(1));
			if (container instanceof IContainer) {
				selectContainer((IContainer) container);
			}
		}
		if (path.segmentCount() > 0) {
			setResource(path.lastSegment());
		}
	}

	private void selectContainer(final IContainer container) {
		fContainerText.setText(container.getFullPath().makeRelative().toString());
		// The second argument scrolls the tree so the selected container is visible.
		fContainerViewer.setSelection(new StructuredSelection(container), true);
	}

	/**
	 * @return the full path of the resource, or null if the container or the name is missing
	 */
	@CheckForNull
	public IPath getResourceFullPath() {
		// Both parts are trimmed; "P/src" and "a.txt" give "/P/src/a.txt".
		final String container = fContainerText.getText().trim();
		final String name = fResourceText.getText().trim();
		if (container.isEmpty() || name.isEmpty()) {
			return null;
		}
		return new Path(container).makeAbsolute().append(name);
	}

	public boolean areAllValuesValid() {
		return fProblemType == PROBLEM_NONE;
	}

	public int getProblemType() {
		return fProblemType;
	}

	public String getProblemMessage() {
		return fProblemMessage;
	}

	private void validate() {
		// Cleared first, so a run that passes every check leaves PROBLEM_NONE.
		setProblem(PROBLEM_NONE, "");
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final String containerName = fContainerText.getText().trim();
		if (containerName.isEmpty()) {
			setProblem(PROBLEM_CONTAINER_EMPTY, "The parent folder must be specified.");
			return;
		}
		// A relative entry such as "P/src" becomes "/P/src" before its first segment is taken as
		// the project name.
		final IPath containerPath = new Path(containerName).makeAbsolute();
		// A container text of only separators, such as "/", has no segments and so names no
		// project.
		if (containerPath.segmentCount() == 0) {
			setProblem(PROBLEM_PATH_INVALID, "The parent folder must lie inside a project.");
			return;
		}
		final IProject project = workspace.getRoot().getProject(containerPath.segment(0));
		if (!project.exists()) {
			setProblem(PROBLEM_PROJECT_DOES_NOT_EXIST, "The project '" + project.getName() + "' does not exist.");
			return;
		}
		// A closed project reports the same problem type as a missing one; only the message
		// differs.
		if (!project.isOpen()) {
			setProblem(PROBLEM_PROJECT_DOES_NOT_EXIST, "The project '" + project.getName() + "' is closed.");
			return;
		}

		final String name = fResourceText.getText().trim();
		if (name.isEmpty()) {
			setProblem(PROBLEM_RESOURCE_EMPTY, "The " + fResourceType + " name must be specified.");
			return;
		}
		// The name is checked as a single file name, apart from its container.
		final IStatus nameStatus = workspace.validateName(name, IResource.FILE);
		if (!nameStatus.isOK()) {
			setProblem(PROBLEM_NAME_INVALID, nameStatus.getMessage());
			return;
		}
		final IPath fullPath = containerPath.append(name);
		// The extension comes from the last segment: "Model.XML" gives "XML", compared as "xml"; a
		// name without a dot gives null and fails whenever extensions are restricted.
		final String extension = fullPath.getFileExtension();
		if (!fAllowedFileExtensions.isEmpty()
				&& (extension == null || !fAllowedFileExtensions.contains(extension.toLowerCase(Locale.ENGLISH)))) {
			setProblem(PROBLEM_EXTENSION_NOT_ALLOWED, "The " + fResourceType + " name must end with "
					+ describeAllowedExtensions() + ".");
			return;
		}
		// The complete path, such as "/P/src/a.txt", is checked as a file path.
		final IStatus pathStatus = workspace.validatePath(fullPath.toString(), IResource.FILE);
		if (!pathStatus.isOK()) {
			setProblem(PROBLEM_PATH_INVALID, pathStatus.getMessage());
			return;
		}
		final IResource existing = workspace.getRoot().findMember(fullPath);
		// An existing resource ends validation either way: a folder always fails, a file fails
		// unless existing resources are allowed.
		if (existing != null) {
			if (existing.getType() != IResource.FILE) {
				setProblem(PROBLEM_PATH_OCCUPIED, "A folder named '" + name + "' already exists there.");
			} else if (!fAllowExistingResources) {
				setProblem(PROBLEM_RESOURCE_EXIST, "The " + fResourceType + " '" + fullPath.makeRelative() + "' already exists.");
			}
			return;
		}
		// Reached only when the target does not exist; a container that does not exist yet passes,
		// but one naming a file, such as "P/readme.txt", fails.
		final IResource container = workspace.getRoot().findMember(containerPath);
		if (container != null && container.getType() == IResource.FILE) {
			setProblem(PROBLEM_PATH_OCCUPIED, "'" + containerPath.makeRelative() + "' is a file, not a folder.");
		}
	}

	private String describeAllowedExtensions() {
		final List<String> extensions = new ArrayList<String>();
		// The TreeSet yields the extensions in sorted order, so "xml" and "dbx" are shown as
		// ".dbx, .xml".
		for (final String extension : fAllowedFileExtensions) {
			extensions.add("." + extension);
		}
		return String.join(", ", extensions);
	}

	private void setProblem(final int type, final String message) {
		fProblemType = type;
		fProblemMessage = message;
	}
}
