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
  
  private final MultiMapUnOrdered<INode, Object> fElement2Node;
  private final WorkbenchLabelProvider fBaseLabelProvider = new WorkbenchLabelProvider();
  private final IListenerHandle fImageObserver;
  private final IListenerHandle fLabelObserver;
  
  public ProjectLabelProvider() {
    fElement2Node = new MultiMapUnOrdered<>();
    
    IGuiReadSession session = (IGuiReadSession) EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal();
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
      fElement2Node.put(node, element);
    }
    return fBaseLabelProvider.getText(element);
  }
  
  @Override
  public Image getImage(Object element) {
    Image result = fBaseLabelProvider.getImage(element);
    
    INode node = ResourceLabelProvider.getNode(element);
    if (node != null) {
      fElement2Node.put(node, element);
    }
    return result;
  }
  
  private void notifyAllLabelsChanged() {
    fElement2Node.clear();
    for (Object listener: getListeners()) {
      ((ILabelProviderListener) listener).labelProviderChanged(
          new LabelProviderChangedEvent(this));
    }
  }
  
  private void notifyLabelsChanged(INode node) {
    Object[] changes = CollectionUtil.asArray(fElement2Node.get(node), Object.class);
    fElement2Node.remove(node);
    for (Object listener: getListeners()) {
      ((ILabelProviderListener) listener).labelProviderChanged(
          new LabelProviderChangedEvent(this, changes));
    }
  }
  
  @Override
  public void dispose() {
    fBaseLabelProvider.dispose();
    fElement2Node.clear();
    
    fLabelObserver.remove();
    fImageObserver.remove();
    super.dispose();
  }
}
