package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.platform.bundle.IBundleScopeProvider;
import ch.dalbenex.platform.project.IProjectProvider;
import ch.dalbenex.util.extension.IExtensionProvider;

/** The Eclipse platform as the Dalbenex libraries see it: its bundles with their built-in models, extensions and projects. */
public interface IEclipseWorkspace extends IBundleScopeProvider, IExtensionProvider, IProjectProvider {
}
