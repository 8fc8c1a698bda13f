package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.util.LiteralUtil;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;

import javax.annotation.CheckForNull;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * Allows to represent a resource in a content assist proposal.
 * 
 */
public class ResourceProposal implements IContentProposal, IIconedObject {

  private final IReadJobExecutor fSession;

  private final PackagedResource fResource;

  private final String fContent;

  /**
   * Constructor.
   * 
   * @param session
   *          ReadSession to access the resource.
   * @param resource
   *          Resource to represent as Proposal.
   * @param content
   *          the content inserted if the proposal is chosen.
   */
  public ResourceProposal(final IReadJobExecutor session, final PackagedResource resource, final String content) {
    fSession = session;
    fResource = resource;
    fContent = content;
  }

  /**
   * Constructor.
   * 
   * @param session
   *          ReadSession to access the resource.
   * @param pkg
   *          the package the resource is declared in
   * @param resource
   *          Resource to represent as Proposal.
   * @param content
   *          the content inserted if the proposal is chosen.
   */
  public ResourceProposal(final IReadJobExecutor session, final ch.dalbenex.core.Package pkg, final INode resource, final String content) {
    // The package and node are wrapped together so the proposal can be labelled and inserted like
    // any other packaged resource.
    this(session, new PackagedResource(pkg, resource), content);
  }

  /**
   * Returns the node represented by this {@link ResourceProposal}.
   * 
   * @return Represented node.
   */
  public INode getNode() {
    return fResource.getResource();
  }

  /**
   * Returns the packaged resource represented by this {@link ResourceProposal}.
   * 
   * @return resource.
   */
  public PackagedResource getPackagedResource() {
    return fResource;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getContent() {
    return fContent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getCursorPosition() {
    // The cursor ends up just after the inserted text; content "Order" puts it at position 5.
    return getContent().length();
  }

  /**
   * {@inheritDoc}
   */
  @CheckForNull
  @Override
  public String getDescription() {
    // The description is the literal value of the node's Commentable comment attribute.
    final INode comment = Select.objectForAttributeOrNull(fSession, CorePackage.Commentable_comment, getNode());
    // A node without a comment gives no description.
    if (null == comment) {
      return null;
    }
    return LiteralUtil.getStringValue(comment);
  }

  /**
   * {@inheritDoc}
   */
  @CheckForNull
  @Override
  public String getLabel() {
    // The label shows the simple name first and the namespace second, joined by " - ".
    return Select.simpleName(fSession, getNode()) + " - " + Select.namespace(fSession, getPackagedResource());
  }

  @Override
  public IImageReference getIcon() {
    return ImageUtil.getImageForResource(fSession, getNode());
  }
}
