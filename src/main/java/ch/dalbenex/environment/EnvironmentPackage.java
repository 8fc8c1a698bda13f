/*
 * Holds fixed identifiers for the environment package: its scope and package names, its resource
 * folder path and a set of resource constants.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.Resource;

public class EnvironmentPackage {

	private EnvironmentPackage() {
		// prevent instanation
	}

	public static final String getScopeName() {
		return "ch.dalbenex.environment";
	}

	public static final String getResourceFolderPath() {
		return "asrc";
	}

	/**
	 * Returns the same string as getScopeName.
	 */
	public static final String getPackageName() {
		return "ch.dalbenex.environment";
	}

	/**
	 * Each constant is created once from a fixed identifier string. The prefix before an
	 * underscore groups the constants by that name.
	 */
	public static final Resource ResourceImageProvider = new Resource("b14391f3-e5b9-11df-8afd-e9dc924bd167");
	public static final Resource ResourceImageProvider_supportedResource = new Resource("b81b6dfa-e5b9-11df-8afd-e9dc924bd167");
	public static final Resource ResourceImageProvider_ResourceImageProviderAspect = new Resource("e926d21b-e5b9-11df-8afd-e9dc924bd167");

	public static final Resource AggregatedResourceEditor = new Resource("674c23b8-2b1b-11e1-a394-bbf5bff3546d");
	public static final Resource AggregatedResourceEditor_supportedType = new Resource("7e5beb04-2b1b-11e1-a394-bbf5bff3546d");
	public static final Resource AggregatedResourceEditor_editorId = new Resource("965e28a3-2b1b-11e1-a394-bbf5bff3546d");
	public static final Resource AggregatedResourceEditor_priority = new Resource("eb8cab4f-62b6-11e1-b539-61635a8abf8e");


}
