/*
 * Filters a fixed set of packaged resources against the text typed before the cursor and wraps
 * each match as a ResourceProposal for JFace content assist. getProposals lowercases the prefix
 * and asks getName for either the simple or the full name of each resource. It then builds the
 * text to insert through the IContentInsertion given at construction and shares the same read
 * executor with every proposal it creates.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

/**
 * Creates {@link ResourceProposal}s out of {@link PackagedResource}s
 * 
 */
public class ResourceProposalProvider implements IContentProposalProvider {

  private final Iterable<PackagedResource> fResources;

  private final IReadJobExecutor fExecutor;

  private final IContentInsertion fContentInsertion;

  /**
   * Constructor.
   * 
   * @param resources
   *          Resources to use as content assist proposals.
   * @param executor
   *          IReadSession to retrieve information on proposals.
   * @param contentInsertion
   *          IContentInsertion to use for inserted text.
   */
  public ResourceProposalProvider(final Iterable<PackagedResource> resources, final IReadJobExecutor executor, final IContentInsertion contentInsertion) {
    fResources = resources;
    fExecutor = executor;
    fContentInsertion = contentInsertion;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IContentProposal[] getProposals(final String contents, final int position) {
    final List<IContentProposal> result = new ArrayList<IContentProposal>();
    // Only text left of the cursor counts, and both sides are lowercased, so matching ignores
    // case; for example contents "Foo.Ba" at position 3 gives prefix "foo".
    final String prefix = contents.substring(0, position).toLowerCase();
    for (final PackagedResource resource : fResources) {
      if (!getName(resource, prefix).toLowerCase().startsWith(prefix)) {
        continue;
      }
      final String content = getInsertionString(resource);
      result.add(new ResourceProposal(fExecutor, resource, content));
    }

    // Proposals keep the iteration order of fResources; nothing is sorted.
    return result.toArray(new IContentProposal[result.size()]);
  }

  private String getInsertionString(final PackagedResource resource) {
    return fContentInsertion.convert(resource);
  }

  private String getName(final PackagedResource resource, final String prefix) {
    // A dot in the prefix switches matching to the qualified name, so "ch.da" can match a full
    // name while "cust" is compared with simple names only; an empty prefix matches every
    // resource.
    if (prefix.contains(".")) {
      return Select.fullName(fExecutor, resource);
    }
    return Select.simpleName(fExecutor, resource.getResource());
  }
}
