package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

/**
 * A {@link org.eclipse.jface.viewers.IImageProvider} specifically designed for viewers as it can be updated even
 * if elements haven't changed. It can be used with every {@link org.eclipse.jface.viewers.Viewer}. 
 * Note that an {@link org.eclipse.jface.viewers.IImageProvider} can be converted to this interface easily by
 * ignoring the updates.
 * <p>
 * To have good performance an image provider allows update notifications (like a label provider and other
 * listeners in a viewer). Such a notification can be forced by this provider and will notify the listeners
 * that the updates, specified in the notification, have to be performed. 
 *
 * @param <E> the type for which this provider creates an image
 */
public interface IViewerImageProvider<E> {

    /**
     * May return null when the element has no image.
     */
    @CheckForNull
    public Image getImage(E element);

    public IListenerHandle addListener(IImageChangeListener<E> listener);
    
    public void dispose();
    
    /**
     * Each call must eventually run asyncRunnable exactly once. Senders count completions and wait
     * for every listener before running their own runnable.
     */
    public interface IImageChangeListener<E> {
        
        void update(IUnOrderedSet<? extends E> elements, Runnable asyncRunnable);
        
        void updateAll(Runnable asyncRunnable);
    }
    
    /**
     * For listeners that finish their work immediately. The runnable runs right after the
     * synchronous update, on the calling thread.
     */
    public static abstract class SyncImageChangeListener<E> implements IImageChangeListener<E> {
        
        protected SyncImageChangeListener() {
        }

        public final void update(IUnOrderedSet<? extends E> elements, Runnable asyncRunnable) {
            
            syncUpdate(elements);
            asyncRunnable.run();
        }

        protected abstract void syncUpdate(IUnOrderedSet<? extends E> elements);

        public final void updateAll(Runnable asyncRunnable) {
            
            syncUpdateAll();
            asyncRunnable.run();
        }

        protected abstract void syncUpdateAll();
    }
}
