/*
 * Supplies navigator text and images through a WorkbenchLabelProvider and remembers which viewer
 * elements were labelled for each Dalbenex node. The name-change and image listeners registered in
 * the constructor use that memory to tell viewer listeners which elements need new labels, or that
 * all of them do. Each notification forgets the affected entries, and the next getText or getImage
 * call records them again. dispose unregisters both listeners.
 */
package ch.dalbenex.environment.navigator;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.listener.SimpleNameChangeListener;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.image.IResourceImageListener;
import ch.dalbenex.environment.image.ResourceImageObserver;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectLabelProvider extends LabelProvider {
  
  /**
   * Maps a node to every element shown for it, since one node can back several elements. Elements
   * that map to no node are never stored.
   */
  private final MultiMapUnOrdered<INode, Object> fNode2Elements;
  private final WorkbenchLabelProvider fBaseLabelProvider = new WorkbenchLabelProvider();
  private final IListenerHandle fImageObserver;
  private final IListenerHandle fLabelObserver;
  
  public ProjectLabelProvider() {
    fNode2Elements = new MultiMapUnOrdered<>();
    
    IGuiReadSession session = EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal();
    fLabelObserver = EnvironmentPlugin.getDefault().addGlobalAllNameChangeListener(
        new SimpleNameChangeListener() {
          
          @Override
          public void notifyNameChanged(INode resource) {
            notifyLabelsChanged(resource);
          }
        });
    
    fImageObserver = ResourceImageObserver.create(session, 
        new IResourceImageListener() {
          
          @Override
          public void notifyAllImagesChanged() {
            notifyAllLabelsChanged();
          }

          @Override
          public void notifyImageChanged(INode node) {
            notifyLabelsChanged(node);
          }
        });
  }

  @Override
  public String getText(Object element) {
    INode node = ResourceLabelProvider.getNode(element);
    if (node != null) {
      // Recording here lets a later change to this node become an update for exactly this element.
      fNode2Elements.put(node, element);
    }
    return fBaseLabelProvider.getText(element);
  }
  
  @Override
  public Image getImage(Object element) {
    Image result = fBaseLabelProvider.getImage(element);
    
    INode node = ResourceLabelProvider.getNode(element);
    if (node != null) {
      fNode2Elements.put(node, element);
    }
    return result;
  }
  
  private void notifyAllLabelsChanged() {
    // Clearing is enough here, because an event without elements asks viewers to refresh every
    // label, which refills the map through getText and getImage.
    fNode2Elements.clear();
    for (Object listener: getListeners()) {
      ((ILabelProviderListener) listener).labelProviderChanged(
          new LabelProviderChangedEvent(this));
    }
  }
  
  private void notifyLabelsChanged(INode node) {
    // The elements are copied out before the entry is removed, so the event still names them while
    // the map waits for fresh calls to rebuild the entry.
    Object[] changes = CollectionUtil.asArray(fNode2Elements.get(node), Object.class);
    fNode2Elements.remove(node);
    for (Object listener: getListeners()) {
      ((ILabelProviderListener) listener).labelProviderChanged(
          new LabelProviderChangedEvent(this, changes));
    }
  }
  
  @Override
  public void dispose() {
    fBaseLabelProvider.dispose();
    fNode2Elements.clear();
    
    // Removing both handles keeps the global callbacks from reaching this disposed provider.
    fLabelObserver.remove();
    fImageObserver.remove();
    super.dispose();
  }
}
