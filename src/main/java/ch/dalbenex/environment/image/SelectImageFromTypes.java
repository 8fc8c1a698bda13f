/*
 * A read job that finds the image aspect for a set of types by trying the types from last to first
 * and returning the first hit. For each type, an aspect registered through the supportedResource
 * relation wins over the type's classIcon attribute, which is turned into a fixed image. Equality
 * and the hash cover the types and the error icon.
 */
package ch.dalbenex.environment.image;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.environment.EnvironmentPackage;
import ch.dalbenex.environment.aspect.IResourceImageProviderAspect;
import ch.dalbenex.util.file.IAsFile;

import java.util.Iterator;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Return an aspect based on the passed types and some rules to instantiate
 * those aspects.
 */
public class SelectImageFromTypes extends ReadJobCheckForNull<IResourceImageProviderAspect> {

	private final INodeSet fTypes;

	private final ImageDescriptor fErrorIcon;

	/**
	 * Returns the same descriptor whatever resource is asked for.
	 */
	private static final class StaticResourceImageProviderAspect implements
			IResourceImageProviderAspect {

		private final ImageDescriptor fImageDesc;

		public StaticResourceImageProviderAspect(ImageDescriptor imageDesc) {
			fImageDesc = imageDesc;
		}

		@Override
		public ImageDescriptor getResourceImage(IReadJobExecutor readJobExecutor,
				INode resource) {
			return fImageDesc;
		}
	}

	public SelectImageFromTypes(INodeSet types, ImageDescriptor errorIcon) {
		super(true);
		fTypes = types;
		fErrorIcon = errorIcon;
	}

	@Override
	@CheckForNull
	protected IResourceImageProviderAspect doExecuteOn(ISelectable selectable) {
		// Iterating in reverse gives priority to the last type in the set's order. The result is
		// null only when no type yields an aspect.
		for (Iterator<INode> itType = fTypes.reverseIterator(); itType.hasNext();) {
			IResourceImageProviderAspect aspect = getImageAspectForTypeOrNull(selectable,
					itType.next());
			if (aspect != null) {
				return aspect;
			}
		}
		return null;
	}

	@CheckForNull
	private IResourceImageProviderAspect getImageAspectForTypeOrNull(ISelectable selectable,
			INode type) {
		IResourceImageProviderAspect aspect = getAspect(selectable, type);
		if (aspect != null) {
			return aspect;
		}
		aspect = getClassIconImageAspectOrNull(selectable, type);
		if (aspect != null) {
			return aspect;
		}
		return null;
	}

	@CheckForNull
	private static IResourceImageProviderAspect getAspect(ISelectable selectable, INode type) {
		// The decorator is the node that names this type as its supported resource. Without a
		// decorator, no aspect is looked up.
		INode decorator = Select.subjectForRelationOrNull(selectable,
				EnvironmentPackage.ResourceImageProvider_supportedResource, type);
		if (decorator == null) {
			return null;
		}
		return Select.aspect(selectable, decorator, IResourceImageProviderAspect.class);
	}

	@CheckForNull
	private IResourceImageProviderAspect getClassIconImageAspectOrNull(IReadJobExecutor executor,
			INode type) {
		IStatementSet pathStatements = Select.statementsForAttribute(executor,
				CorePackage.Class_classIcon, type);
		if (pathStatements.isEmpty()) {
			return null;
		}
		// Only the first classIcon statement is used, even when there are several.
		Statement pathStatement = pathStatements.get(0);
		if (pathStatement.object() instanceof Literal) {
			String path = pathStatement.object().toString();
			// The literal is treated as a path and resolved against the scope of the package that
			// holds the statement.
			IAsFile file = pathStatement.getPackage().getScope().getFile(path);
			if (file != null && file.exists()) {
				return new StaticResourceImageProviderAspect(ImageDescriptor.createFromURL(file.getUrl()));
			} else {
				// A missing file still yields an aspect, so the error icon is shown and later
				// types are not tried.
				return new StaticResourceImageProviderAspect(fErrorIcon);
			}
		}
		// An icon value that is not a literal counts as no icon, so the next type is tried.
		return null;
	}

	/**
	 * Combines the class hash, the error icon and the types with multiplier 31, matching the
	 * fields that equals compares.
	 */
	protected int calculateHashCode() {
		final int prime = 31;
		int result = getClass().hashCode();
		result = prime * result + fErrorIcon.hashCode();
		result = prime * result + fTypes.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		SelectImageFromTypes other = (SelectImageFromTypes) obj;
		if (!fErrorIcon.equals(other.fErrorIcon)) {
			return false;
		}
		if (!fTypes.equals(other.fTypes)) {
			return false;
		}
		return true;
	}

}
