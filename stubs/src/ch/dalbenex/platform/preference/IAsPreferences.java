/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;

import java.util.List;

import org.osgi.framework.Version;

/**
 * The settings of a project (its {@code .asproject} file). Getters give copies; setters change the settings in memory
 * until {@link #save()} writes them.
 */
public interface IAsPreferences {

	/** @return the format version of the settings, i.e. the version of the tool the project was made for */
	Version getVersion() throws ProjectPreferencesException;

	ResourcePaths getResourcePaths() throws ProjectPreferencesException;

	IAsPreferences setResourcePaths(ResourcePaths resourcePaths);

	TemplatePaths getTemplatePaths() throws ProjectPreferencesException;

	IAsPreferences setTemplatePaths(TemplatePaths templatePaths);

	/** @return a modifiable copy of the target folders with their builds */
	List<TargetFolderSettings> getTargetFolderSettings() throws ProjectPreferencesException;

	IAsPreferences setTargetFolderSettings(List<TargetFolderSettings> settings);

	/** @return true if a Java model is generated for the project's model */
	boolean getGenerateJavaModel();

	/** Writes the settings to the project's settings file. */
	void save() throws ProjectPreferencesException;
}
