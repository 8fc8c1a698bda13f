/*
 * Adapts a label provider to the viewer-manipulator interface, so element changes become
 * label-change events. add and remove do nothing. update, updateAll and refresh(element) build a
 * LabelProviderChangedEvent that names the affected elements, while refresh() builds one with no
 * elements. Each event uses the subclass's label provider as its source and goes to the subclass's
 * fireLabelChanged.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.ui.widget.viewer.ISyncViewerManipulator;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

public abstract class LabelProviderViewerManipulator implements ISyncViewerManipulator<Object> {
	
	/**
     * For inheritance
     */
	protected LabelProviderViewerManipulator() {
    }
    
    public void add(final Object element) {
    }
    
    public void remove(final Object element) {
    }
    
    public void update(final Object element) {
    	// Wraps the single element in a one-element set, so one element and many elements share
    	// the updateAll path.
    	updateAll(ImmutableCollections.asUnOrderedSet(element));
    }
    
    public void updateAll(final IUnOrderedSet<? extends Object> elements) {
    	fireLabelChanged(new LabelProviderChangedEvent(getLabelProvider(), CollectionUtil.asArray(elements, Object.class)));
    }
    
    public void refresh() {
        // Under the JFace event contract, an event without elements means any label may have
        // changed.
        fireLabelChanged(new LabelProviderChangedEvent(getLabelProvider()));
    }
    
    public void refresh(final Object element) {
        update(element);
    }
    
    /**
     * Never reports itself as disposed, so callers keep sending updates for as long as they hold
     * it.
     */
    public boolean isDisposed() {
        return false;
    }
    
    protected abstract IBaseLabelProvider getLabelProvider();
    
    protected abstract void fireLabelChanged(final LabelProviderChangedEvent event);
}
