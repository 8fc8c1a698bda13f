/*
 * Factory that the selection dialog's New button uses for packaged resources: create passes the
 * proposal straight to the inherited internalCreate and returns its result, which may be null.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.PackagedResource;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;

public class PackagedResourceFactory extends
        AbstractPackagedResourceFactory<PackagedResource> {

    public PackagedResourceFactory(@CheckForNull IContainer container,
            PackagedResource type) {
        super(container, type);
    }

    @Override
    @CheckForNull
    public PackagedResource create(String proposal) {
        return internalCreate(proposal);
    }

}
