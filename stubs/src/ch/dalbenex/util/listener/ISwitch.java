/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.listener;

/**
 * Something that can be switched on and off.
 */
public interface ISwitch {

	boolean isEnabled();

	void setEnabled(boolean enabled);
}
