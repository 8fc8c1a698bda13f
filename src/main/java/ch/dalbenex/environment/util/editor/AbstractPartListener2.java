package ch.dalbenex.environment.util.editor;

import org.eclipse.ui.IPartListener2;

/**
 * Base for part listeners that handle only some of the part events.
 * <p>
 * {@link IPartListener2} declares every event as a default method that does nothing, so subclasses
 * override just the events they are interested in.
 */
public abstract class AbstractPartListener2 implements IPartListener2 {
	// every event is ignored unless a subclass overrides it
}
