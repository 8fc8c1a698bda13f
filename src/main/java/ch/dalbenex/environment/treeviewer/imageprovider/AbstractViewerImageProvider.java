/*
 * Hands out images for elements and caches them per resource scope in image managers built on
 * demand. It also relays image change notifications to registered listeners. It must be
 * constructed on an SWT display thread, and its work on the scope map, the element map and image
 * disposal is posted through an ordered runnable list bound to that display. getImage resolves the
 * element's resource and package, checks that the resource still exists in the global read
 * session, fetches the scope's manager and records the scope so elementRemoved can later release
 * the element. Scope removal and dispose tear managers down on that display.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.image.IResourceImageProvider;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.ui.widget.util.DisposableCollection;
import ch.dalbenex.ui.widget.util.OrderedDisplayRunnableList;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.DummyRunnable;
import ch.dalbenex.util.ResultRunnable;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.WeakHashMap;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Convenience implementation for {@link IViewerImageProvider}. Takes care of the image disposal. Provides the possibility
 * to ask for images from the package resources of an image.and manages them.
 * Note that this implementation is not created to provide images for every element of a viewer!
 */
@ThreadSafe
public abstract class AbstractViewerImageProvider<E> implements IViewerImageProvider<E>, IViewerImageProvider.IImageChangeListener<E> {
    
    /**
     * Runs the wrapped callback once run has been called as often as counter was raised. For
     * example, with counter at 3, the third run call fires the callback.
     */
    private static class MultiRunnable implements Runnable {
        private final Runnable fRunnable;
        int counter;

        private MultiRunnable(Runnable runnable) {
            fRunnable = runnable;
        }

        public void run() {
            
            counter--;
            // Further run calls push counter below zero and never fire the callback again.
            if (counter == 0) {
                fRunnable.run();
            }
        }
    }

    private final IGuiSessionProvider fSessionProvider;
    
    private final IResourceImageProvider fImageProvider;
    
    private final IListenerHandle fResourcePoolListener;
    
    /**
     * Records the scope whose manager served each element's image; elementRemoved reads and clears
     * these entries.
     */
    private final IMap<E, IResourceScope> fElement2Scope = new WeakHashMap<>();
    
    /**
     * One image manager per scope, created by getOrCreateImageManager and only reached through
     * getScope2ImageManager, which asserts the display thread.
     */
    private final IMap<IResourceScope, ViewerResourceImageManager<E>> fScope2ImageManager = new HashMap<>();
    
    private final ListenerList<IImageChangeListener<E>> fImageChangeListeners = new ListenerList<>();

    /**
     * Image references handed over by managers, disposed all together in dispose.
     */
    private final DisposableCollection<IImageReference> fDisposableImageRefs = new DisposableCollection<>();

    /**
     * Orders the runnables posted to the display captured in the constructor.
     */
    private final OrderedDisplayRunnableList fRunnableList;    
    
    public AbstractViewerImageProvider() {
        this(EnvironmentPlugin.getGuiSessionProvider(false), EnvironmentPlugin.getDefault().getResourceImageProvider());
    }

    public AbstractViewerImageProvider(IGuiSessionProvider sessionProvider, IResourceImageProvider imageProvider) {
        Display current = Display.getCurrent();
        // Off the UI thread there is no current display, so construction fails here instead of
        // binding the runnable list to nothing.
        Assert.assertNotNull(current);
        this.fRunnableList = new OrderedDisplayRunnableList(current);

        this.fSessionProvider = sessionProvider;
        this.fImageProvider = imageProvider;
        // When the session provider reports a removed scope, that scope's manager is dropped and
        // disposed on the display.
        this.fResourcePoolListener = this.fSessionProvider.addResourceScopeListener(new IResourceScopeListener.Stub() {
           public void scopeRemoved(IResourceScope scope) {
              removeScopeImageManager(scope);
           } 
        });
    }
    
    protected IGuiReadSession getGlobalSession() {
        return this.fSessionProvider.getReadSessionGlobal();
    }

    /**
     * counter starts at one for the final posted runnable and gains one per listener, so
     * asyncRunnable runs only after every listener has signalled and the posted runnable has run.
     * With two listeners counter reaches 3, and two listener signals plus the posted run bring it
     * to 0.
     */
    public final void update(IUnOrderedSet<? extends E> elements, Runnable asyncRunnable) {
        
        final MultiRunnable multiRunnable = new MultiRunnable(asyncRunnable);
        multiRunnable.counter++;
        for (IImageChangeListener<E> listener : fImageChangeListeners) {
            multiRunnable.counter ++;
            listener.update(elements, multiRunnable);
        }
        // Because the last decrement is posted, the callback waits for the display queue even when
        // every listener completes synchronously.
        asyncExec(new Runnable() {

            public void run() {
                multiRunnable.run();
            }
        });
    }

    public final void update(IUnOrderedSet<? extends E> elements) {
        
        update(elements, DummyRunnable.INSTANCE);
    }
    
    /**
     * Uses the same counting as update, relayed through each listener's updateAll.
     */
    public final void updateAll(Runnable asyncRunnable) {
        
        final MultiRunnable multiRunnable = new MultiRunnable(asyncRunnable);
        multiRunnable.counter ++;
        for (IImageChangeListener<E> listener : fImageChangeListeners) {
            multiRunnable.counter ++;
            listener.updateAll(multiRunnable);
        }
        asyncExec(new Runnable() {

            public void run() {
                multiRunnable.run();
            }
        });
    }
    
    public final void updateAll() {
        
        updateAll(DummyRunnable.INSTANCE);
    }

    public IListenerHandle addListener(IImageChangeListener<E> listener) {
        
        return fImageChangeListeners.add(listener);
    }

    private IMap<IResourceScope, ViewerResourceImageManager<E>> getScope2ImageManager() {
        
        // Restricts the scope map to the display thread.
        Assert.assertNotNull(Display.getCurrent());
        return this.fScope2ImageManager;
    }

    protected void removeScopeImageManager(final IResourceScope scope) {
        
        asyncExec(new Runnable() {

            public void run() {
                ViewerResourceImageManager<?> manager = getScope2ImageManager().remove(scope);
                // A null manager means no image was ever requested for this scope or it was
                // already removed, so nothing is disposed or refreshed.
                if (manager != null) {
                    
                    // Schedules a full refresh before the manager releases its images.
                    scopeImagesRemoved(scope);
                    manager.dispose();
                }
                
            }
        });
    }

    /**
     * The images of the given scope have been removed. 
     */
    protected void scopeImagesRemoved(IResourceScope scope) {

        // Posted through EnvironmentUtil rather than the ordered list; when it runs, updateAll
        // notifies every listener.
        EnvironmentUtil.displayExecAsync(new Runnable() {

            public void run() {
                updateAll(DummyRunnable.INSTANCE);
            }
        });
    }
    
    /**
     * The node whose existence getImage checks and whose image the manager looks up.
     */
    protected abstract INode getResource(E element);
    
    /**
     * A null package yields no image for the element.
     */
    @CheckForNull
    protected abstract ch.dalbenex.core.Package getPackage(E element);
    
    @CheckForNull
    public Image getImage(final E element) {
        
        // The lookup runs through syncExec, then the runnable's result is returned. Null means no
        // package, a resource that no longer exists, or an unknown scope.
        ResultRunnable<Image> getImageRunnable = new ResultRunnable<Image>() {

            @Nullable
            protected Image resultRun() {
                
                INode resource = getResource(element);
                ch.dalbenex.core.Package resourcePackage = getPackage(element);

                // The existence check uses the global read session, not the scope's own session.
                if (resourcePackage == null || !Select.exists(fSessionProvider.getReadSessionGlobal(), resource)) {
                    return null;
                }

                ViewerResourceImageManager<E> manager = getOrCreateImageManager(resourcePackage.getScope());
                if (manager == null) {
                    // the scope is not known (anymore)
                    return null;
                }
                // store these values to be able to remove the element from the manager when the element
                // would be removed
                storeElement(element, resourcePackage.getScope());
                return manager.getImage(element);
            }
            
        };
        syncExec(getImageRunnable);
        
        return getImageRunnable.getResult();
    }

    
    /**
     * Returns the cached manager for the scope, or builds one from that scope's read session with
     * node lookup wired to getResource and disposal to internalDisposeImage. On
     * UnknownScopeException it returns null and stores nothing, so a later call tries again.
     */
    @CheckForNull
    private ViewerResourceImageManager<E> getOrCreateImageManager(IResourceScope scope) {
        
        IMap<IResourceScope, ViewerResourceImageManager<E>> scope2ImageManager = getScope2ImageManager();
        ViewerResourceImageManager<E> manager = scope2ImageManager.get(scope);
        if (manager == null) {
            try {
                IGuiReadSession session = fSessionProvider.getReadSession(scope);
                manager = new ViewerResourceImageManager<E>(session, AbstractViewerImageProvider.this, this.fImageProvider) {

                    protected INode getNode(E element) {

                        return AbstractViewerImageProvider.this.getResource(element);
                    }

                    @Override
                    protected void disposeImage(IImageReference imageRef) {
                        
                        internalDisposeImage(imageRef);
                    }
                };
                scope2ImageManager.put(scope, manager);
            } catch (UnknownScopeException e) {
                // the scope has already been removed
                return null;
            }
        }
        return manager;
    }

    /**
     * Collects the reference in fDisposableImageRefs, which dispose releases along with the
     * managers.
     */
    protected void internalDisposeImage(IImageReference imageRef) {
        
        fDisposableImageRefs.add(imageRef);
    }
    
    private void storeElement(E element, IResourceScope scope) {

        fElement2Scope.put(element, scope);
    }
    
    /**
     * Managers, both maps and the collected image references are cleared through the posted
     * runnable. The scope listener, however, is removed right away on the calling thread.
     */
    public void dispose() {
        
        asyncExec(new Runnable() {

            public void run() {
                
                IMap<IResourceScope, ViewerResourceImageManager<E>> scope2ImageManager = getScope2ImageManager();
                for (ViewerResourceImageManager<?> manager : scope2ImageManager.values()) {
                    
                    manager.dispose();
                }
                scope2ImageManager.clear();
                fElement2Scope.clear();
                fDisposableImageRefs.dispose();
            }
        });
        
        this.fResourcePoolListener.remove();
    }
    
    protected void asyncExec(Runnable runnable) {
        this.fRunnableList.asyncExec(runnable);
    }
    
    protected void syncExec(Runnable runnable) {
        this.fRunnableList.syncExec(runnable);
    }

    /**
     * Releases the element from the manager of the scope recorded by getImage. Elements never
     * imaged, or whose scope manager is already gone, are ignored.
     */
    protected final void elementRemoved(final E element) {
        asyncExec(new Runnable() {

            public void run() {
                // The entry is removed first, so a repeated removal of the same element returns
                // early.
                IResourceScope scope = fElement2Scope.remove(element);
                if (scope == null) {
                    return;
                }
                
                ViewerResourceImageManager<E> manager = getScope2ImageManager().get(scope);
                if (manager == null) {
                    return;
                }
                manager.removeElement(element);
            }
        });
    }
}
