/*
 * Label provider that runs each element through the converter and passes the result to a wrapped
 * label provider for text, image and label-property checks. Disposing this provider also disposes
 * the wrapped one, so the wrapped provider belongs to it, and adding or removing a listener throws
 * UnsupportedOperationException.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.util.convert.IConverter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class ConvertingLabelProvider implements ILabelProvider {

    private IConverter< Object, ?> fConverter;
    private ILabelProvider fLabelProvider;

    public ConvertingLabelProvider(ILabelProvider labelProvider, IConverter<Object, ?> converter) {
        fLabelProvider = labelProvider;
        fConverter = converter;
    }

    @Override
    public Image getImage(Object element) {
        return fLabelProvider.getImage(fConverter.convert(element));
    }

    @Override
    public String getText(Object element) {
        return fLabelProvider.getText(fConverter.convert(element));
    }

    public void addListener(ILabelProviderListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        fLabelProvider.dispose();
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        return fLabelProvider.isLabelProperty(fConverter.convert(element), property);
    }

    public void removeListener(ILabelProviderListener listener) {
        throw new UnsupportedOperationException();
    }

}
