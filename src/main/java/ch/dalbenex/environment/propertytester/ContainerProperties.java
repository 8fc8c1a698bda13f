/*
 * Answers four boolean folder questions about workspace containers by registering single-result
 * handlers. Each handler passes the container unchanged to the plugin instance or to
 * EnvironmentUtil. The returned Boolean is used directly when no expected value is given and is
 * compared with the expected value otherwise.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.IObjectHandler;

import org.eclipse.core.resources.IContainer;

/**
 * PropertyTester for IContainers.
 */
public class ContainerProperties extends AbstractPropertyTester <IContainer> {

	public ContainerProperties() {
		super(IContainer.class);
		
		registerSinglePropertyHandler("isResourceFolder", new IObjectHandler<IContainer, Boolean>() {
			@Override
			public Boolean handleObject(final IContainer obj) {
				// Resolves the plugin singleton on every test, so the handler holds no plugin
				// reference between calls.
				return EnvironmentPlugin.getDefault().isResourceFolder(obj);
			}
		});
		
		registerSinglePropertyHandler("isAllowedResourceFolder", new IObjectHandler<IContainer, Boolean>() {
			@Override
			public Boolean handleObject(final IContainer obj) {
				// This check goes through EnvironmentUtil, unlike the three plugin-backed checks.
				return EnvironmentUtil.isAllowedResourceFolder(obj);
			}
		});
		
		registerSinglePropertyHandler("isTemplateFolder", new IObjectHandler<IContainer, Boolean>() {
			@Override
			public Boolean handleObject(final IContainer obj) {
				return EnvironmentPlugin.getDefault().isTemplateFolder(obj);
			}
		});
		
		registerSinglePropertyHandler("isTargetFolder", new IObjectHandler<IContainer, Boolean>() {
			@Override
			public Boolean handleObject(final IContainer obj) {
				return EnvironmentPlugin.getDefault().isTargetFolder(obj);
			}
		});
	}
	
}
