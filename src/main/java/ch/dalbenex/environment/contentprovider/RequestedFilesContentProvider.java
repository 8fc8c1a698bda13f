package ch.dalbenex.environment.contentprovider;

import ch.dalbenex.util.Assert;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.jcip.annotations.GuardedBy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Manages the requested {@link IFile}s and provides them as one collection.
 * 
 * Uses a {@link IResourceChangeListener} internally to get notified about changes in {@link IFile}s.
 * When an {@link IFile} is deleted, we remove it from the managed set.
 */
public class RequestedFilesContentProvider extends AbstractContentProvider<ContentRoot, IFile> {

	/**
   * This listener removes {@link IFile}s from our set, which have been removed from the workspace.
	 */
  private final class ResourceListener implements IResourceChangeListener {
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			try {
        // Returning true also visits child deltas, so files under a removed folder are found as
        // well.
        event.getDelta().accept(new IResourceDeltaVisitor() {
          @Override
          public boolean visit(IResourceDelta visitedDelta) throws CoreException {
            int kind = visitedDelta.getKind();
            // Only deltas whose kind contains REMOVED, and only those for files, take a file out
            // of the set.
            if (hasBitMask(kind, IResourceDelta.REMOVED) && visitedDelta.getResource() instanceof IFile) {
              IFile file = (IFile) visitedDelta.getResource();
              removeFile(file);
						}
						return true;
					}
				});
			} catch (CoreException e) {
				Assert.logError(e);
			}
		}
		
		private boolean hasBitMask(int bitfield, int mask) {
			if ((bitfield & mask) == mask) {
				return true;
			}
			return false;
		}
	}
	
  @GuardedBy("fFiles")
  private final Set<IFile> fFiles = new LinkedHashSet<>();

	private final ResourceListener fResourceListener = new ResourceListener();
	
	public RequestedFilesContentProvider() {
		// Only POST_CHANGE events are received, so the delta describes the workspace after the
		// change.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(fResourceListener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(fResourceListener);
		super.dispose();
	}
	
	@Override
	public Iterable<IFile> getContent(ContentRoot context) {
	  synchronized (fFiles) {
	    // Returns a copy taken under the lock, so callers iterate without holding it and do not
	    // see later changes.
	    return new ArrayList<>(fFiles);
	  }
  }
	
	/**
	 * Adds the given {@link IFile} to the internal set and all listeners get notified about it.
	 * @param file The file to be added.
	 */
	public void addFile(IFile file) {
	  // Only a file that exists can later produce a REMOVED delta. A file that does not exist
	  // would never leave the set.
	  Assert.assertTrue("in order to avoid memory leaks this provider requires that the file exist", file.exists());
    synchronized (fFiles) {
      // remove - add in order to bring the file to the end if it already exists
      fFiles.remove(file);
      fFiles.add(file);
    }
    // Notified outside the lock, and also when the file was already present and was only moved to
    // the end.
    notifyAdded(ContentRoot.ROOT, file);
	}
	
	private void removeFile(IFile file) {
	  boolean removed;
	  synchronized (fFiles) {
      removed = fFiles.remove(file);
	  }
	  // Notifies only when the file was really in the set. The call is made outside the lock.
	  if (removed) {
      notifyRemoved(ContentRoot.ROOT, file);
	  }
	}

	@Override
	public boolean exists(ContentRoot context) {
		// The single ROOT context always exists.
		return true;
	}
}
