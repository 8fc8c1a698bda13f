/*
 * Supplies the two lookups AbstractTreeLabelProvider needs for nodes whose element is a
 * PackagedResource: the resource, and the package it belongs to. Both are read straight from the
 * element. Each constructor only reaches the matching base-class constructor, one of them passing
 * a session provider and a name observer, and all labelling work stays in the base class.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.treeviewer.ITreeNode;

import net.jcip.annotations.ThreadSafe;

@ThreadSafe
public class TreeResourceLabelProvider extends AbstractTreeLabelProvider<PackagedResource> {
		
	public TreeResourceLabelProvider() {
	}
	
	public TreeResourceLabelProvider(final IGuiSessionProvider sessionProvider, final IResourceNameObserver resourceNameObserver) {
		super(sessionProvider, resourceNameObserver);
	}

	
	@Override
	protected INode getResource(final ITreeNode<PackagedResource> node) {
		return node.getElement().getResource();
	}
	
	@Override
	protected Package getPackage(final ITreeNode<PackagedResource> node) {
		return node.getElement().getPackage();
	}
	
}
