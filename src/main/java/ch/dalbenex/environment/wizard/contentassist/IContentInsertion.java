package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.convert.IConverter;

/**
 * Converts a given resource to an appropriate String which is used as the text in the content
 * assist.
 */
public interface IContentInsertion extends IConverter<PackagedResource, String> {}
