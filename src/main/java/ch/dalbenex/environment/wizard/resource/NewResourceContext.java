/*
 * Mutable settings holder for the resource creation wizard: callers set type, placement, name
 * proposal, editor and session flags and a post-creation job before handing it on. Defaults allow
 * changing the placement, open the editor, save the session and accept every value; the type can
 * be changed only when constructed without one. The session provider is fetched from the plugin
 * lazily.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.model.aspects.IResourcePlacement;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.util.collection.IOrderedSet;

import javax.annotation.CheckForNull;

public class NewResourceContext implements INewResourceContext {

  @CheckForNull
  private PackagedResource fType = null;

  private boolean fAllowChangeType = true;

  private boolean fAllowChangePlacement = true;

  /**
   * Null means no allowed placements are defined.
   */
  @CheckForNull
  private IOrderedSet<IResourcePlacement> fAllowedResourcePlacement = null;

  @CheckForNull
  private Placement fPlacement = null;

  @CheckForNull
  private String fNameProposal = null;

  private boolean fOpenEditor = true;

  @CheckForNull
  private IPostResourceCreationJob fPostCreationJob = null;

  @CheckForNull
  private IGuiSessionProvider fSessionProvider = null;

  private boolean fSaveSession = true;

  /**
   * Not initialised, so getResourceGuid returns null until setResourceGuid is called, although the
   * getter is not marked as nullable.
   */
  private Resource fResourceGuid;

  public NewResourceContext() {
    this(null);
  }

  public NewResourceContext(@CheckForNull PackagedResource type) {
    fType = type;
    // A given type locks the type choice and a null type unlocks it; setType later does not touch
    // this flag, so setAllowChangeType must be called separately.
    fAllowChangeType = type == null;
  }

  @Override
  @CheckForNull
  public PackagedResource getType() {
    return fType;
  }

  @Override
  public boolean getAllowChangeType() {
    return fAllowChangeType;
  }

  @Override
  public boolean getAllowChangePlacement() {
    return fAllowChangePlacement;
  }

  @Override
  @CheckForNull
  public IOrderedSet<IResourcePlacement> getAllowedResourcePlacement() {
    return fAllowedResourcePlacement;
  }

  public void setAllowedResourcePlacement(IOrderedSet<IResourcePlacement> allowedResourcePlacement) {
    fAllowedResourcePlacement = allowedResourcePlacement;
  }

  @Override
  @CheckForNull
  public Placement getPlacement() {
    return fPlacement;
  }

  @Override
  @CheckForNull
  public String getNameProposal() {
    return fNameProposal;
  }

  @Override
  public boolean getOpenEditor() {
    return fOpenEditor;
  }

  @Override
  @CheckForNull
  public IPostResourceCreationJob getPostCreationJob() {
    return fPostCreationJob;
  }

  @Override
  @CheckForNull
  public IGuiSessionProvider getReadSessionProvider() {
    // Fetched from the plugin on first call and cached; calling setSessionProvider first overrides
    // it, and setting null makes the next call fetch again.
    if (fSessionProvider == null) {
      fSessionProvider = EnvironmentPlugin.getGuiSessionProvider();
    }
    return fSessionProvider;
  }

  @Override
  public boolean getSaveSession() {
    return fSaveSession;
  }

  @Override
  public Resource getResourceGuid() {
    return fResourceGuid;
  }

  public void setType(@CheckForNull PackagedResource type) {
    fType = type;
  }

  public void setAllowChangeType(boolean allowChangeType) {
    fAllowChangeType = allowChangeType;
  }

  public void setAllowChangePlacement(boolean allowChangePlacement) {
    this.fAllowChangePlacement = allowChangePlacement;
  }

  public void setPlacement(@CheckForNull Placement placement) {
    fPlacement = placement;
  }

  public void setNameProposal(String proposal) {
    fNameProposal = proposal;
  }

  public void setOpenEditor(boolean openEditor) {
    fOpenEditor = openEditor;
  }

  public void setPostCreationJob(@CheckForNull IPostResourceCreationJob postCreationJob) {
    fPostCreationJob = postCreationJob;
  }

  public void setSessionProvider(IGuiSessionProvider sessionProvider) {
    fSessionProvider = sessionProvider;
  }

  public void setSaveSession(boolean saveSession) {
    fSaveSession = saveSession;
  }

  public void setResourceGuid(Resource resource) {
    fResourceGuid = resource;
  }

  @Override
  public boolean isAllowedValue(INode predicate, INode object) {
    // Every predicate and object pair is accepted here; subclasses can override to restrict
    // values.
    return true; // default implementation is permissive
  }

}
