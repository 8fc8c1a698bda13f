/*
 * Answers folder-related property tests for Java elements by first mapping each element to a
 * workspace container with ActionUtil.toContainer. isContainer reports only whether that mapping
 * succeeds. The four folder properties return false when there is no container. Otherwise they
 * apply the same plugin or EnvironmentUtil check that ContainerProperties uses. Each handler
 * repeats the mapping, so one test costs a single conversion.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.action.ActionUtil;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.IObjectHandler;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jdt.core.IJavaElement;

/**
 * PropertyTester for IJavaElements.
 */
public class JavaElementProperties extends AbstractPropertyTester <IJavaElement> {
	
	public JavaElementProperties() {
		super(IJavaElement.class);

		registerSinglePropertyHandler("isContainer", new IObjectHandler<IJavaElement, Boolean>() {
			@Override
			public Boolean handleObject(final IJavaElement obj) {
				// A null container marks an element without a folder resource, such as one that
				// has no container form.
				final IContainer container = ActionUtil.toContainer(obj);
				if (container != null) {
					return true;
				}
				return false;
			}
		});
		
		registerSinglePropertyHandler("isAllowedResourceFolder", new IObjectHandler<IJavaElement, Boolean>() {
			@Override
			public Boolean handleObject(final IJavaElement obj) {
				final IContainer container = ActionUtil.toContainer(obj);
				// Returning false rather than null means the test yields false both with no
				// expected value and with an expected value of true.
				if (container == null) {
					return false;
				}
				return EnvironmentUtil.isAllowedResourceFolder(container);
			}
		});
		
		registerSinglePropertyHandler("isResourceFolder", new IObjectHandler<IJavaElement, Boolean>() {
			@Override
			public Boolean handleObject(final IJavaElement obj) {
				final IContainer container = ActionUtil.toContainer(obj);
				if (container == null) {
					return false;
				}
				return EnvironmentPlugin.getDefault().isResourceFolder(container);
			}
		});
		
		registerSinglePropertyHandler("isTemplateFolder", new IObjectHandler<IJavaElement, Boolean>() {
			@Override
			public Boolean handleObject(final IJavaElement obj) {
				final IContainer container = ActionUtil.toContainer(obj);
				if (container == null) {
					return false;
				}
				return EnvironmentPlugin.getDefault().isTemplateFolder(container);
			}
		});
		
		registerSinglePropertyHandler("isTargetFolder", new IObjectHandler<IJavaElement, Boolean>() {
			@Override
			public Boolean handleObject(final IJavaElement obj) {
				final IContainer container = ActionUtil.toContainer(obj);
				if (container == null) {
					return false;
				}
				return EnvironmentPlugin.getDefault().isTargetFolder(container);
			}
		});
	}
}
