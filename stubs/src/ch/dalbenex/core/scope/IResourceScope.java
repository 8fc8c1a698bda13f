/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a container of model packages. */
package ch.dalbenex.core.scope;

import ch.dalbenex.util.file.IAsFile;

import javax.annotation.CheckForNull;

/**
 * A scope holds packages of model resources: an Eclipse project (modifiable) or a built-in model of a bundle
 * (read-only). Scopes are map keys: implementations define equals/hashCode.
 */
public interface IResourceScope extends java.io.Serializable {

	/** @return the name of the scope (for a project scope: the project name) */
	String getName();

	/** @return true if the model of this scope may be changed */
	boolean isModifiable();

	/** @return true while the scope exists (e.g. the project is open) */
	boolean isValid();

	/**
	 * @param path
	 *           a path relative to the scope's root
	 * @return the file, or null if the scope has no files
	 */
	@CheckForNull
	IAsFile getFile(String path);
}
