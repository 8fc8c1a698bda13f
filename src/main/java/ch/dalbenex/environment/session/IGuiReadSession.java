package ch.dalbenex.environment.session;

import ch.dalbenex.core.session.IReadSession;

/**
 * Read session type returned by the GUI providers' read methods.
 */
public interface IGuiReadSession extends IReadSession
{
   // nothing to do just a marker interface
}
