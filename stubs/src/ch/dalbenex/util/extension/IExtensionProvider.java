/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.extension;

/**
 * Gives access to the extensions of the platform (marker for the readers of extension points).
 */
public interface IExtensionProvider {
}
