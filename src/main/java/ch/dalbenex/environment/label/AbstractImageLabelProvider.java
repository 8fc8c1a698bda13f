/*
 * Caches one image reference per element for a JFace label provider. The first getImage call for
 * an element asks the subclass's calculateImage, stores the result and acquires it. Later calls
 * reuse the stored reference. dispose releases every stored reference and marks the provider so
 * further getImage calls fail.
 */
package ch.dalbenex.environment.label;

import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractImageLabelProvider extends LabelProvider {

  /**
   * Each stored reference was acquired exactly once by getImage and is released once in dispose.
   */
  private final IMap<Object, IImageReference> fAcquiredImages = new HashMap<Object, IImageReference>();
  
  private boolean fDisposed = false;
  
  /**
   * Convenience method to check if the state of this label provider is valid (e.g. it was not already disposed)
   * 
   * @throws AssertionError
   *           if the label provider was already disposed
   */
  protected final void checkState() {
    if (!fDisposed) {
      return;
    }

    throw Assert.fail(ObjectUtil.getSimpleName(getClass()) + " already disposed!"); //$NON-NLS-1$
  }
  
  @Override
  @CheckForNull
  public Image getImage(Object element) {
    checkState();
    IImageReference imgRef = fAcquiredImages.get(element);
    if (imgRef == null) {
      imgRef = calculateImage(element);
      // A null result is not cached, so calculateImage runs again for this element on every later
      // call.
      if (imgRef == null) {
        return null;
      }
      fAcquiredImages.put(element, imgRef);
      imgRef.acquire();
    }
    return imgRef.getSharedResource();
  }
  
  @CheckForNull
  protected abstract IImageReference calculateImage(Object element);

  @Override
  public void dispose() {
    for (IImageReference imgRef : fAcquiredImages.values()) {
      imgRef.dispose();
    }
    fAcquiredImages.clear();
    // From here on, checkState makes getImage fail with an assertion.
    fDisposed = true;
    super.dispose();
  }

}
