/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle;

import ch.dalbenex.eclipse.util.extension.EquinoxExtensionPointUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.extension.IExtensionHandler;
import ch.dalbenex.util.extension.IExtensionHandler.IExtensionElement;
import ch.dalbenex.util.extension.IExtensionProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads the built-in models that bundles declare through the extension point {@value #EXTENSION_POINT_ID}:
 * 
 * <pre>
 * &lt;extension point="ch.dalbenex.environment.BuiltinModel"&gt;
 *    &lt;model scope="ch.dalbenex.environment" folder="asrc"/&gt;
 * &lt;/extension&gt;
 * </pre>
 * 
 * {@code scope} is the name of the built-in model (its id in the project settings), {@code folder} the bundle folder
 * its resource files are in. A model may have several folders (one element each) but only one bundle.
 */
public final class ModelExtensionPointReader {

	public static final String EXTENSION_POINT_ID = "ch.dalbenex.environment.BuiltinModel";

	public static final String MODEL_ELEMENT = "model";

	public static final String SCOPE_ATTRIBUTE = "scope";

	public static final String FOLDER_ATTRIBUTE = "folder";

	public static final ModelExtensionPointReader INSTANCE = new ModelExtensionPointReader();

	private ModelExtensionPointReader() {
	}

	/** A model as the bundles declare it. */
	private static final class DeclaredModel {

		final IBundle fBundle;

		final Set<String> fFolders = new LinkedHashSet<>();

		DeclaredModel(IBundle bundle) {
			fBundle = bundle;
		}
	}

	/**
	 * Loads the models declared at the extension point, one scope each, with the loader.
	 * 
	 * @param extensionProvider
	 *           the platform whose extensions are read: the Eclipse extension registry
	 */
	public void loadBundleModels(IExtensionProvider extensionProvider, final IBundleScopeProvider scopeProvider,
			BundleModelLoader loader) {
		final Map<String, DeclaredModel> models = new LinkedHashMap<>();
		EquinoxExtensionPointUtil.loadFromExtension(EXTENSION_POINT_ID, MODEL_ELEMENT, new IExtensionHandler() {

			@Override
			public boolean loadFromDesciption(IExtensionElement element) {
				String scope = element.getAttributeValue(SCOPE_ATTRIBUTE);
				String folder = element.getAttributeValue(FOLDER_ATTRIBUTE);
				if (scope == null || folder == null) {
					Assert.logError("Invalid built-in model of " + element.getDeclaringExtensionNamespaceIdentifier()
							+ ": it needs the attributes " + SCOPE_ATTRIBUTE + " and " + FOLDER_ATTRIBUTE);
					return true;
				}
				try {
					IBundle bundle = getBundle(scopeProvider, element);
					DeclaredModel model = models.get(scope);
					if (model == null) {
						model = new DeclaredModel(bundle);
						models.put(scope, model);
					} else if (!model.fBundle.equals(bundle)) {
						Assert.logError("The built-in model " + scope + " of " + bundle.getSymbolicName()
								+ " is ignored: it is a model of " + model.fBundle.getSymbolicName() + " already");
						return true;
					}
					model.fFolders.add(folder);
				} catch (IOException e) {
					Assert.logError(e);
				}
				return true;
			}
		});
		for (Map.Entry<String, DeclaredModel> model : models.entrySet()) {
			loader.load(model.getValue().fBundle, model.getKey(), model.getValue().fFolders);
		}
	}

	/**
	 * @return the bundle that contributes the extension element
	 * @throws IOException
	 *            if the bundle is not installed
	 */
	public static IBundle getBundle(IBundleScopeProvider scopeProvider, IExtensionElement element) throws IOException {
		String name = element.getContributorName();
		IBundle bundle = scopeProvider.getBundle(name);
		if (bundle == null) {
			throw new IOException("The bundle " + name + " of the extension " + element.getDeclaringExtensionNamespaceIdentifier()
					+ " is not installed");
		}
		return bundle;
	}
}
