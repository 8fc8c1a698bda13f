/*
 * Creates a resource node from a name proposal and returns the INode behind the created
 * PackagedResource. An empty proposal falls back to the name given by setInitName. A package given
 * by setPackage overrides the package the superclass derives from the container. Both setters must
 * be called before create for them to take effect.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;

public class ResourceFactory extends AbstractPackagedResourceFactory<INode> {

    @CheckForNull
    private ch.dalbenex.core.Package fPackage = null;
    
    @CheckForNull
    private String fName = null;

    public ResourceFactory(@CheckForNull IContainer container,
            PackagedResource type, boolean doOpenEditor,
            @CheckForNull IPostResourceCreationJob job ) {
        super(container, type, doOpenEditor, job);
    }

    @Override
    @CheckForNull
    public INode create(String rawProposal) {
        String proposal = getProposal(rawProposal);
        PackagedResource resource = internalCreate(proposal);
        // A null from internalCreate means nothing was created, and it is passed on as null.
        if (resource == null) {
            return null;
        }
        return resource.getResource();
    }

    private String getProposal(String rawProposal) {
        if ("".equals(rawProposal) && fName != null) {
            return fName;
        }
        return rawProposal;
    }

    public void setPackage(ch.dalbenex.core.Package pkg) {
        fPackage = pkg;
        
    }
    
    public void setInitName(String name) {
        fName = name;
    }
    
    @Override
    protected ch.dalbenex.core.Package extractPackage(IContainer container) {
        // The container-based lookup of the superclass is used only when no package was set.
        if (fPackage == null) {
            return super.extractPackage(container);
        } else {
            return fPackage;
        }
    }
}
