package ch.dalbenex.environment.session;

import ch.dalbenex.core.session.IWriteSession;

import net.jcip.annotations.ThreadSafe;

/**
 * A write session usable wherever a GUI read session is expected.
 */
@ThreadSafe
public interface IGuiWriteSession extends IWriteSession, IGuiReadSession
{
	// Nothing to do, just a marker interface
}
