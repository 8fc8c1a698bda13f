/*
 * Presents a fixed list of name patterns as content tagged by selection, where the selected
 * patterns are read live from the navigator's pattern filter. Changes are made on a set of
 * selected patterns. Outside a session, update applies its change at once. Between beginUpdate and
 * endUpdate, update edits a pending set instead. endUpdate writes that set to the filter and to
 * the navigator's filter preference, but only if update was called.
 */
package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.ITaggedContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * A tagged content provider for resource patterns used for filtering on a given {@linkplain IResourceNavigator}.
 */
@Deprecated
public class ResourcePatternFilterProvider implements ITaggedContentProvider<Boolean, String> {
	
	public static final Collection<String> BUILT_IN_PATTERN_FILTERS = Collections.unmodifiableCollection(Arrays.asList("*.class", ".*"));
	
	private Collection<String> fPatterns;
	
	private IResourceNavigator fNavigator;
	
	/**
	 * Non-null only between beginUpdate and endUpdate; update uses null to decide whether to apply
	 * its change immediately.
	 */
	@CheckForNull
	private Set<String> fSelectedPatterns;
	
	private boolean fUpdateCalled = false;
	
	public ResourcePatternFilterProvider(final IResourceNavigator navigator) {
		init(navigator, BUILT_IN_PATTERN_FILTERS);
	}
	
	public ResourcePatternFilterProvider(final IResourceNavigator navigator, final Collection<String> patterns) {
		// Any list other than the built-in one is wrapped as a read-only view, so later changes
		// the caller makes to the list still show through.
		init(navigator, patterns == BUILT_IN_PATTERN_FILTERS ? BUILT_IN_PATTERN_FILTERS : Collections.unmodifiableCollection(patterns));
	}
	
	private void init(final IResourceNavigator navigator, final Collection<String> patterns) {
		fNavigator = navigator;
		fPatterns = patterns;
	}
	
	public Collection<String> getFullContent() {
		return fPatterns;
	}
	
	private Collection<String> getSelectedContent() {
		return Arrays.asList(fNavigator.getPatternFilter().getPatterns());
	}
	
	public Iterable<String> getContent(final Boolean selected) {
		if (selected) {
			return getSelectedContent();
		}
		
		// Deselected means listed but not active. For example, a full list of *.class and .* with
		// only .* active gives *.class. Active patterns that are not in the list never count as
		// deselected.
		final Collection<String> deselectedContent = new ArrayList<String>(getFullContent());
		deselectedContent.removeAll(getSelectedContent());
		return deselectedContent;
	}
	
	public void dispose() {
		// nothing to do
	}
	
	public void beginUpdate(final boolean replace, final Boolean selected) {
		fUpdateCalled = false;
		if (replace) {
			if (selected) {
				// Replace with true starts from every listed pattern selected, and with false from
				// none. Without replace the set starts from what the navigator filters now, so
				// active patterns that are not in the list are kept.
				fSelectedPatterns = new HashSet<String>(getFullContent());
			} else {
				fSelectedPatterns = new HashSet<String>();
			}
		} else {
			fSelectedPatterns = new HashSet<String>(getSelectedContent());
		}
	}
	
	public void endUpdate() {
		final Set<String> selectedPatterns = fSelectedPatterns;
		// Precondition: beginUpdate must have run first, since it is what creates the pending set.
		Assert.assertNotNull(selectedPatterns);
		// If update was never called, the filter and the preference stay as they were, even after
		// a replace.
		if (fUpdateCalled) {
			setSelectedPatterns(selectedPatterns);
			fUpdateCalled = false;
		}
		fSelectedPatterns = null;
	}
	
	public void update(final Boolean selected, final Iterable<String> patterns) {
		fUpdateCalled = true;
		Collection<String> selectedPatterns = fSelectedPatterns;
		
		/*
		 * Set selected patterns based on the existence/non-existence of the previous selected
		 * patterns. Iff the method #beginUpdate has not been called before, a temporary copy of
		 * the currently selected patterns should be created.
		 */
		if (selectedPatterns == null) {
			// The patterns are copied into a HashSet because the list returned by Arrays.asList
			// can't grow or shrink.
			selectedPatterns = new HashSet<String>(getSelectedContent());
		}
		
		if (selected) {
			for (final String pattern : patterns) {
				selectedPatterns.add(pattern);
			}
		} else {
			for (final String pattern : patterns) {
				selectedPatterns.remove(pattern);
			}
		}
		// Outside a session the edited copy is applied at once and then dropped.
		if (fSelectedPatterns == null) {
			setSelectedPatterns(selectedPatterns);
		}
	}
	
	private void setSelectedPatterns(final Collection<String> patternFilters) {
		// The array follows the set's iteration order, so the original pattern order is not kept;
		// the same array goes to both the filter and the preference.
		final String[] patterns = patternFilters.toArray(new String[patternFilters.size()]);
		fNavigator.getPatternFilter().setPatterns(patterns);
		fNavigator.setFiltersPreference(patterns);
	}
	
	public IListenerHandle addContentChangeListener(final IContentChangeListener<? super Boolean, ? super String> listener) {
		throw Assert.fail("not supported");
	}
	
	public boolean exists(final Boolean selected) {
		return true;
	}
	
}
