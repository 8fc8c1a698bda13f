/*
 * Labels a Package by its display name. A PackagedResource becomes "simpleName - package display
 * name", with the simple name looked up through the inherited read executor. Any other element
 * fails an assertion.
 */
package ch.dalbenex.environment.label;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.util.Assert;

public class DalbenexLabelProvider extends ResourceLabelProvider {

  public DalbenexLabelProvider() {
  }
  
  public DalbenexLabelProvider(IReadJobExecutor readExecutor) {
    super(readExecutor);
  }
  
  @Override
  public String getText(Object element) {
    if (element instanceof Package) {
      Package pkg = (Package) element;
      return pkg.getDisplayName();
    }
    if (element instanceof PackagedResource) {
      PackagedResource packagedResource = (PackagedResource) element;
      return Select.simpleName(getReadJobExecutor(), packagedResource.getResource()) + " - " + packagedResource.getPackage().getDisplayName(); //$NON-NLS-1$
    }
    throw Assert.fail("expected Package or PackagedResource but got " + element.getClass()); //$NON-NLS-1$
  }
}
