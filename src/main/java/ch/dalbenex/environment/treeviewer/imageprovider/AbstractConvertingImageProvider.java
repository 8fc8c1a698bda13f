/*
 * Adapts an image provider for a base type to a different element type. Image lookups convert the
 * element to the base type and ask the base provider. Change notifications from the base provider
 * are converted back before they reach listeners. Subclasses supply both conversions, and dispose
 * is passed on to the base provider.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;
import ch.dalbenex.util.convert.IConverter;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

public abstract class AbstractConvertingImageProvider<S, B> implements IViewerImageProvider<S> {

    private final IViewerImageProvider<B> fBaseProvider;
    
    private final IConverter<B, S> fFromBaseConverter;
    
    public AbstractConvertingImageProvider(IViewerImageProvider<B> baseProvider) {
        fBaseProvider = baseProvider;
        // Wrapping convertFromBase as a converter lets the listener bridge convert whole element
        // sets with CollectionUtil.convert.
        fFromBaseConverter = new IConverter<B, S>() {
            public S convert(B from) {
                return convertFromBase(from);
            }
        };
    }

    public Image getImage(S selectable) {
        // convertToBase may return null, and that null goes straight to the base provider.
        return fBaseProvider.getImage(convertToBase(selectable));
    }
    
    @CheckForNull
    protected abstract B convertToBase(S selectable); 
    
    @CheckForNull
    protected abstract S convertFromBase(B selectable);
    
    public IListenerHandle addListener(final IImageChangeListener<S> listener) {        
        // Each listener gets its own bridge listener on the base provider. The returned handle is
        // the base provider's, so removing it detaches that bridge.
        return fBaseProvider.addListener(new IImageChangeListener<B>() {
            
            public void update(IUnOrderedSet<? extends B> elements, Runnable asyncRunnable) {
                
                listener.update(ImmutableCollections.<S>asUnOrderedSet(CollectionUtil.convert(elements, fFromBaseConverter)), asyncRunnable);
            }

            public void updateAll(Runnable asyncRunnable) {
                
                listener.updateAll(asyncRunnable);
            }
        });
    }

    public void dispose() {
        
        fBaseProvider.dispose();
    }
}
