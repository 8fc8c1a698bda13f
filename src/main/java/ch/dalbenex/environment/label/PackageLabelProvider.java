/*
 * Label provider for packages. A String element is shown as given, with the empty string shown as
 * "(default)". A Package is shown with its scope name and location. A package with no root
 * resources gets the empty icon, and everything else gets the regular package icon. Both icons are
 * acquired in the constructor and released in dispose.
 */
package ch.dalbenex.environment.label;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PackageLabelProvider extends LabelProvider {

  private final IImageReference fEmptyPackageImgRef;
  private final IImageReference fNonEmptyPackageImgRef;
  private final IReadJobExecutor fExecutor;

  public PackageLabelProvider() {
    // The no-argument form reads through the global read session of the GUI session provider.
    this(EnvironmentPlugin.getGuiSessionProvider().getReadSessionGlobal());
  }
  
  public PackageLabelProvider(IReadJobExecutor executor) {
    fExecutor = executor;
    fNonEmptyPackageImgRef = getDefaultImageReference();
    // The acquire here is paired with the dispose in dispose(), so each image is held for the
    // provider's whole lifetime.
    fNonEmptyPackageImgRef.acquire();
    fEmptyPackageImgRef = ImageUtil.getImageReference("icons/as_icon_package_empty.png"); //$NON-NLS-1$
    fEmptyPackageImgRef.acquire();
  }
  
  public static IImageReference getDefaultImageReference() {
    return ImageUtil.getImageReference("icons/as_icon_package.png"); //$NON-NLS-1$
  }

  @Override
  public String getText(Object element) {
    if (element instanceof String) {
      if (((String) element).length() == 0) {
        return "(default)"; //$NON-NLS-1$
      }
      return (String) element;
    }
    // Any element that is not a String must be a Package, or this cast throws.
    Package pkg = (Package) element;
    return pkg.getDisplayName() + " (" + pkg.getScope().getName() + "/" + pkg.getLocation() + ")"; //$NON-NLS-1$, $NON-NLS-2$, $NON-NLS-3$
  }

  @Override
  public Image getImage(Object element) {
    Package pkg = EnvironmentUtil.adaptToObjectOrNull(element, Package.class);
    if (pkg == null) {
      // An element that cannot be adapted to a Package gets the regular package icon.
      return fNonEmptyPackageImgRef.getSharedResource();
    }
    return internalGetImageReference(pkg).getSharedResource();
  }

  private IImageReference internalGetImageReference(Package pkg) {
    // This runs a query on every call and is not cached, so the icon follows the current contents
    // of the package.
    if (Select.allRootResourcesInPackage(fExecutor, pkg).isEmpty()) {
      return fEmptyPackageImgRef;
    }
    return fNonEmptyPackageImgRef;
  }

  public ImageDescriptor getImageDescriptor(Package pkg) {
    return internalGetImageReference(pkg).getDescriptor();
  }

  @Override
  public void dispose() {
    fNonEmptyPackageImgRef.dispose();
    fEmptyPackageImgRef.dispose();
    super.dispose();
  }

  public static ImageDescriptor getDefaultImageDescriptor() {
    // Returns the descriptor of a fresh lookup without acquiring it, unlike the references held by
    // instances.
    return getDefaultImageReference().getDescriptor();
  }
}
