/*
 * Exposes a fixed collection of wrapped switches as content tagged by enabled state, with
 * getContent reading each switch's current state. Outside an update session, update sets the given
 * switches at once. Between beginUpdate and endUpdate, switches are instead collected per target
 * state in a multimap, which endUpdate applies and clears. Sessions must not nest: a second
 * beginUpdate before endUpdate fails an assertion.
 */
package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.environment.util.ToStringWrapper;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.ITaggedContentProvider;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ISwitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A content provider for a collection of {@linkplain ToStringWrapper named switches}.<br>
 * The state of an element is the enabled state of its switch.<br>
 * An update operation sets the given elements to the given state by enabling or disabling
 * their switches.
 */
@Deprecated
public class NamedSwitchProvider implements ITaggedContentProvider<Boolean, ToStringWrapper<ISwitch>> {

	private final Collection<ToStringWrapper<ISwitch>> fSwitches;

	private boolean fUpdateMode = false;

	/**
	 * Holds the pending switches keyed by the state to apply. update removes switches from the
	 * opposite key before adding them, so the last call for a switch decides its state.
	 */
	private final MultiMapUnOrdered<Boolean, ToStringWrapper<ISwitch>> fUpdated;

	public NamedSwitchProvider(final Collection<ToStringWrapper<ISwitch>> namedSwitches) {
		fUpdated = createMap();
		fSwitches = Collections.unmodifiableCollection(namedSwitches);
	}

	private static MultiMapUnOrdered<Boolean, ToStringWrapper<ISwitch>> createMap() {
		return new MultiMapUnOrdered<Boolean, ToStringWrapper<ISwitch>>();
	}

	public void beginUpdate(final boolean replace, final Boolean enable) {
		Assert.assertFalse("beginUpdate() already called", fUpdateMode);
		fUpdateMode = true;

		if (replace) {
			// With replace, every switch starts out pending for the given state. Switches that
			// later update calls don't move therefore end up in that state.
			fUpdated.putAll(enable, fSwitches);
		}
	}

	public void endUpdate() {
		Assert.assertTrue("missing call to beginUpdate()", fUpdateMode);
		// If nothing is pending, no switch is touched. Otherwise switches to enable are applied
		// before switches to disable.
		if (fUpdated.numberOfKeys() != 0) {
			updateSwitches(true);
			updateSwitches(false);
			fUpdated.clear();
		}
		fUpdateMode = false;
	}

	private void updateSwitches(final boolean enabled) {
		for (final ToStringWrapper<ISwitch> itSwitch : fUpdated.get(enabled)) {
			itSwitch.getWrappedObject().setEnabled(enabled);
		}
	}

	public Iterable<ToStringWrapper<ISwitch>> getFullContent() {
		return fSwitches;
	}

	public void update(final Boolean enable, final Iterable<ToStringWrapper<ISwitch>> namedSwitches) {
		if (!fUpdateMode) {
			for (final ToStringWrapper<ISwitch> namedSwitch : namedSwitches) {
				namedSwitch.getWrappedObject().setEnabled(enable);
			}
			return;
		}

		// move the switches to the pending set of the new state; applied in endUpdate()
		fUpdated.removeAll(!enable, namedSwitches);
		fUpdated.putAll(enable, namedSwitches);
	}

	public IListenerHandle addContentChangeListener(final IContentChangeListener<? super Boolean, ? super ToStringWrapper<ISwitch>> listener) {
		throw Assert.fail("not supported");
	}

	public Iterable<ToStringWrapper<ISwitch>> getContent(final Boolean enabled) {
		final boolean isSelected = enabled.booleanValue();
		final Collection<ToStringWrapper<ISwitch>> content = new ArrayList<ToStringWrapper<ISwitch>>();
		for (final ToStringWrapper<ISwitch> namedSwitch : fSwitches) {
			// The state is read from the switch on every call. Changes pending inside a session
			// therefore don't show up here until endUpdate has run.
			if (namedSwitch.getWrappedObject().isEnabled() == isSelected) {
				content.add(namedSwitch);
			}
		}

		return content;
	}

	public void dispose() {
		// nothing to do
	}
	
	public boolean exists(final Boolean tag) {
		return true;
	}

}
