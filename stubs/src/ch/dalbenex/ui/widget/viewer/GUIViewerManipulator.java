/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.viewer;

import ch.dalbenex.ui.widget.util.OrderedDisplayRunnableList;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.collection.IUnOrderedSet;

/**
 * Makes the changes of a synchronous viewer manipulator on the display thread, in the order they are given: queued
 * ({@link #wrap(ISyncViewerManipulator)}) or waiting for them ({@link #wrapBlocking(ISyncViewerManipulator)}). A change
 * is left out once the viewer is disposed; the runnables after an update run all the same.
 */
public class GUIViewerManipulator<E> implements IAsyncViewerManipulator<E> {

	private final ISyncViewerManipulator<E> fTarget;

	private final OrderedDisplayRunnableList fRunnables;

	private final boolean fBlocking;

	private GUIViewerManipulator(ISyncViewerManipulator<E> target, boolean blocking) {
		fTarget = target;
		fBlocking = blocking;
		fRunnables = new OrderedDisplayRunnableList(WidgetUtil.getDefaultDisplay());
	}

	public static <E> GUIViewerManipulator<E> wrap(ISyncViewerManipulator<E> target) {
		return new GUIViewerManipulator<E>(target, false);
	}

	public static <E> GUIViewerManipulator<E> wrapBlocking(ISyncViewerManipulator<E> target) {
		return new GUIViewerManipulator<E>(target, true);
	}

	private void exec(final Runnable change, final Runnable afterChange) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (!fTarget.isDisposed()) {
					change.run();
				}
				afterChange.run();
			}
		};
		if (fBlocking) {
			fRunnables.syncExec(runnable);
		} else {
			fRunnables.asyncExec(runnable);
		}
	}

	private static final Runnable NOTHING = new Runnable() {
		@Override
		public void run() {
			// nothing after the change
		}
	};

	@Override
	public void add(final E element) {
		exec(new Runnable() {
			@Override
			public void run() {
				fTarget.add(element);
			}
		}, NOTHING);
	}

	@Override
	public void remove(final E element) {
		exec(new Runnable() {
			@Override
			public void run() {
				fTarget.remove(element);
			}
		}, NOTHING);
	}

	@Override
	public void update(E element) {
		update(element, NOTHING);
	}

	@Override
	public void update(final E element, Runnable afterUpdate) {
		exec(new Runnable() {
			@Override
			public void run() {
				fTarget.update(element);
			}
		}, afterUpdate);
	}

	@Override
	public void updateAll(final IUnOrderedSet<? extends E> elements, Runnable afterUpdate) {
		exec(new Runnable() {
			@Override
			public void run() {
				fTarget.updateAll(elements);
			}
		}, afterUpdate);
	}
}
