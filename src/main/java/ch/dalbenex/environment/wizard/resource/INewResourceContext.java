package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.model.aspects.IResourcePlacement;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.util.namespace.Namespace;
import ch.dalbenex.environment.util.namespace.PackageNamespace;
import ch.dalbenex.environment.util.namespace.ResourceNamespace;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.IOrderedSet;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;

/**
 * This interface provide all information for the resource creation wizard. Additional
 * direct access to the modified model elements allows the customization
 * of the resource creation process.
 */
public interface INewResourceContext {

  /**
   * The initial resource type (e.g. a tables dimension) for the resource to
   * create.
   * 
   * @return The initial resource type or null, if not specific resource type is declared.
   */
  @CheckForNull
  PackagedResource getType();

  /**
   * Flag indicating if the resource type can be changed (e.g. is the field for
   * the selection of the type enabled).
   * 
   * @return true if the user is allowed to modify of the type of the resource
   *         otherwise false.
   */
  public boolean getAllowChangeType();

  /**
   * Flag indicating if the resource placement can be changed (e.g. is the field for
   * the selection of the placement enabled).
   * 
   * @return true if the user is allowed to modify of the placement of the resource
   *         otherwise false.
   */
  public boolean getAllowChangePlacement();
  
  /**
   * The resource placements allowed for the new resource.
   * 
   * @return The allowed resource placements or null if none are defined.
   */
  @CheckForNull
  public IOrderedSet<IResourcePlacement> getAllowedResourcePlacement();

  /**
   * The initial values of the creation context like the initial placement of
   * the new resource.
   * 
   * @return The initial values of the creation context.
   */
  @CheckForNull
  public Placement getPlacement();

  /**
   * The initial value for the name of the new resource.
   * 
   * @return The initial for the name or null if no value is defined.
   */
  @CheckForNull
  public String getNameProposal();

  /**
   * Flag indicating if the editor of the new resource has to be opened.
   * 
   * @return true if the resource editor of the new resource should be opened
   *         automatically and focused otherwise false.
   */
  public boolean getOpenEditor();

  /**
   * The job to execute after the new resource has been created.
   * 
   * @return The post creation job or null if none is defined.
   */
  @CheckForNull
  public IPostResourceCreationJob getPostCreationJob();

  /**
   * This may be null when no session provider is available.
   */
  @CheckForNull
  public IGuiSessionProvider getReadSessionProvider();

  /**
   * Verifies if a certain value is allowed (checked against resource type dimensions)
   * 
   * @param predicate
   *          predicate of the dimension
   * @param object
   *          object of the dimension
   * @return true if the value is allowed, else false
   */
  public boolean isAllowedValue(INode predicate, INode object);

  /**
   * Returns a flag indicating if the read session which had been used should be saved (for example if values have been
   * set like during new package)
   */
  public boolean getSaveSession();

  /**
   * Retrieves the ResourceGuid hint from the context.
   * @return ResourceGuid.
   */
  public Resource getResourceGuid();

  /**
   * A placement always has a package. The owner and the owning relation are optional.
   */
  public static class Placement {

    private final ch.dalbenex.core.Package fPkg;

    @CheckForNull
    private final INode fOwner;

    @CheckForNull
    private final INode fOwnRelation;

    public Placement(final ch.dalbenex.core.Package pkg) {
      fPkg = pkg;
      fOwner = null;
      fOwnRelation = null;
    }

    public Placement(final ch.dalbenex.core.Package pkg, final INode owner) {
      fPkg = pkg;
      fOwner = owner;
      fOwnRelation = null;
    }

    public Placement(final ch.dalbenex.core.Package pkg, final INode owner, final INode ownRelation) {
      fPkg = pkg;
      fOwner = owner;
      fOwnRelation = ownRelation;
    }

    public ch.dalbenex.core.Package getPackage() {
      return fPkg;
    }

    @CheckForNull
    public INode getOwner() {
      return fOwner;
    }

    @CheckForNull
    public INode getOwnRelation() {
      return fOwnRelation;
    }

    /**
     * A subject-predicate pair exists only when both an owner and an owning relation are set.
     */
    @CheckForNull
    public static SubjectPredicate extractSubjectPredicateOrNull(@CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      final INode owner = placement.getOwner();
      final INode predicate = placement.getOwnRelation();
      if (owner == null || predicate == null) {
        return null;
      }
      return new SubjectPredicate(placement.getPackage(), owner, predicate);
    }

    @CheckForNull
    public static ch.dalbenex.core.Package extractPackageOrNull(@CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      return placement.getPackage();
    }

    @CheckForNull
    public static IContainer extractResourceContainerOrNull(@CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      // This looks up the container of the default package derived from the placement's package,
      // so it can be null.
      return ProjectUtil.findContainerFor(placement.getPackage().toDefaultPackage());
    }

    /**
     * Without an owner the namespace is the package's; with one it is the owner resource's
     * namespace.
     */
    @CheckForNull
    public static Namespace extractNamespaceOrNull(IReadJobExecutor executor, @CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      final ch.dalbenex.core.Package pkg = placement.getPackage();
      final INode owner = placement.getOwner();
      if (owner == null) {
        return new PackageNamespace(pkg);
      } else {
        return new ResourceNamespace(executor, new PackagedResource(pkg, owner));
      }
    }

    /**
     * The owner is paired with the placement's package, not with a package looked up from the
     * owner.
     */
    @CheckForNull
    public static PackagedResource extractOwnerOrNull(@CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      final INode owner = placement.getOwner();
      if (owner == null) {
        return null;
      }
      return new PackagedResource(placement.getPackage(), owner);
    }
    
    @CheckForNull
    public static INode extractPredicateOrNull(@CheckForNull Placement placement) {
      if (placement == null) {
        return null;
      }
      return placement.getOwnRelation();
    }

    /**
     * A null package gives a null placement, so callers can pass an optional package through.
     */
    @CheckForNull
    public static Placement createOrNull(@CheckForNull ch.dalbenex.core.Package pkg) {
      if (pkg == null) {
        return null;
      }
      return new Placement(pkg);
    }

    /**
     * The owner's package becomes the placement's package.
     */
    public static Placement create(PackagedResource owner) {
      return new Placement(owner.getPackage(), owner.getResource());
    }

    public static Placement create(PackagedResource owner, INode ownRelation) {
      return new Placement(owner.getPackage(), owner.getResource(), ownRelation);
    }

    /**
     * The package is taken from the owner's main package instead of being passed in.
     */
    public static Placement create(final IReadJobExecutor executor, final INode owner, final INode ownRelation) {
      final ch.dalbenex.core.Package mainPackage = ObjectUtil.checkForNull(Select.mainPackage(executor, owner));
      return new Placement(mainPackage, owner, ownRelation);
    }

  }

}
