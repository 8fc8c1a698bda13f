/*
 * Combines resource name patterns and named switches into one tagged content provider for the
 * navigator's filter dialog. Content is the pattern provider's content followed by the switch
 * provider's content. update splits mixed elements by type and forwards each group to its child.
 * beginUpdate and endUpdate are forwarded to both children. The navigator viewer is refreshed once
 * in endUpdate if update ran during the session, or directly after each update made outside a
 * session.
 */
package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.environment.util.ToStringWrapper;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.ITaggedContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.CompoundIterable;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ISwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * An {@linkplain ITaggedContentProvider} for the {@linkplain ASPatternSortAndFilterActionGroup},
 * which contains two independent sets of filters:
 * <ol>
 * <li>the resource pattern filters provided by a
 * {@linkplain ResourcePatternFilterProvider}, and</li>
 * <li>the filters provided by a {@linkplain NamedSwitchProvider}.</li>
 * </ol>
 * <em>Note:</em> {@linkplain NavigatorFilterProvider} is stateful; each call to
 * {@link #beginUpdate(boolean, Object)} must be followed by a call to {@link #endUpdate()} before
 * the next call to {@link #beginUpdate(boolean, Object)}. Failing to do so is a programming error.
 */

@Deprecated
public class NavigatorFilterProvider implements ITaggedContentProvider<Boolean, Object> {
	
	private final IResourceNavigator fNavigator;
	
	private final ResourcePatternFilterProvider fPatternFilterProvider;
	
	private final NamedSwitchProvider fFilterSwitchProvider;
	
	/**
	 * True between beginUpdate and endUpdate. It stops sessions from nesting and tells update to
	 * leave the refresh to endUpdate.
	 */
	private boolean fUpdateMode;
	
	/**
	 * Set by update so that endUpdate refreshes the viewer only when something may have changed;
	 * endUpdate resets it.
	 */
	private boolean fUpdateCalled;
	
	public NavigatorFilterProvider(final IResourceNavigator navigator,
			final Collection<ToStringWrapper<ISwitch>> namedSwitches) {
		// Passes the built-in list ("*.class" and ".*") by identity, so the pattern provider keeps
		// it without wrapping it again.
		this(navigator, ResourcePatternFilterProvider.BUILT_IN_PATTERN_FILTERS, namedSwitches);
	}
	
	public NavigatorFilterProvider(final IResourceNavigator navigator, final Collection<String> patterns,
			final Collection<ToStringWrapper<ISwitch>> namedSwitches) {
		fNavigator = navigator;
		fPatternFilterProvider = new ResourcePatternFilterProvider(navigator, patterns);
		fFilterSwitchProvider = new NamedSwitchProvider(namedSwitches);
	}
	
	public void beginUpdate(final boolean replace, final Boolean enabled) {
		Assert.assertFalse("beginUpdate() already called", fUpdateMode);
		// Both children get the same replace flag and tag. With replace true, each child resets
		// its pending state to that tag for its full content.
		fPatternFilterProvider.beginUpdate(replace, enabled);
		fFilterSwitchProvider.beginUpdate(replace, enabled);
		fUpdateMode = true;
	}
	
	public void endUpdate() {
		Assert.assertTrue("missing call to beginUpdate()", fUpdateMode);
		fPatternFilterProvider.endUpdate();
		fFilterSwitchProvider.endUpdate();
		if (fUpdateCalled) {
			updateViewer();
			fUpdateCalled = false;
		}
		fUpdateMode = false;
	}
	
	protected void updateViewer() {
		final Viewer viewer = fNavigator.getViewer();
		// Redraw is switched off around the refresh, so the control doesn't paint while the viewer
		// rebuilds.
		viewer.getControl().setRedraw(false);
		viewer.refresh();
		viewer.getControl().setRedraw(true);
	}
	
	public Iterable<Object> getFullContent() {
		@SuppressWarnings("unchecked")
		final CompoundIterable<Object> contentIterable = new CompoundIterable<Object>(Arrays.asList(
				fPatternFilterProvider.getFullContent(), fFilterSwitchProvider.getFullContent()));
		return contentIterable;
	}
	
	public void update(final Boolean enabled, final Iterable<Object> newFilters) {
		fUpdateCalled = true;
		// sort new filters by class
		final Collection<String> newPatterns = new ArrayList<String>();
		final Collection<ToStringWrapper<ISwitch>> newSwitches = new ArrayList<ToStringWrapper<ISwitch>>();
		for (final Object filter : newFilters) {
			// Precondition: every element is either a String pattern or a wrapped switch, because
			// any element that isn't a String is cast to a switch without a check.
			if (filter instanceof String) {
				newPatterns.add((String) filter);
			} else {
				@SuppressWarnings("unchecked")
				final ToStringWrapper<ISwitch> namedSwitch = (ToStringWrapper<ISwitch>) filter;
				newSwitches.add(namedSwitch);
			}
		}
		// update content
		if (!newPatterns.isEmpty()) {
			fPatternFilterProvider.update(enabled, newPatterns);
		}
		if (!newSwitches.isEmpty()) {
			fFilterSwitchProvider.update(enabled, newSwitches);
		}
		// update viewer
		if (!fUpdateMode) {
			updateViewer();
		}
	}
	
	public IListenerHandle addContentChangeListener(
			final IContentChangeListener<? super Boolean, ? super Object> listener) {
		throw Assert.fail("not supported");
	}
	
	@SuppressWarnings("unchecked")
	public Iterable<Object> getContent(final Boolean enabled) {
		// Pattern content comes before switch content, in the same order as getFullContent.
		return new CompoundIterable<Object>(Arrays.asList(fPatternFilterProvider.getContent(enabled),
				fFilterSwitchProvider.getContent(enabled)));
	}
	
	public void dispose() {
		fPatternFilterProvider.dispose();
		fFilterSwitchProvider.dispose();
	}
	
	public boolean exists(final Boolean tag) {
		return true;
	}
	
}
