/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.project;

/**
 * Marks the provider of the projects of a workspace (implemented by the environment's Eclipse workspace). The plug-in
 * calls no member of it.
 */
public interface IProjectProvider {
}
