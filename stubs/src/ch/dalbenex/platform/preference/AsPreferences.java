/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.generator.target.Build;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.util.file.IAsFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Version;

/**
 * The settings of a project, kept in the XML file {@value #FILE_NAME} in the project's root. The JDOM document is the
 * settings: getters read it, setters change it and {@link #save()} writes it, so that elements this class does not know
 * are kept. The file looks like this (all elements but {@code version} may be missing; a missing list is empty, a
 * missing flag is false):
 * 
 * <pre>
 * &lt;asproject&gt;
 *   &lt;version format="5.6.0"/&gt;
 *   &lt;resourceFolders&gt;&lt;folder path="asrc"/&gt;&lt;/resourceFolders&gt;
 *   &lt;builtins&gt;&lt;builtin id="ch.dalbenex.core"/&gt;&lt;/builtins&gt;
 *   &lt;templateFolders&gt;&lt;folder path="templates"/&gt;&lt;/templateFolders&gt;
 *   &lt;targetFolders&gt;
 *     &lt;targetFolder path="src-gen"&gt;
 *       &lt;build config="GUID of the build configuration"&gt;
 *         &lt;package expression="a.b.*"/&gt;
 *         &lt;resource guid="GUID of a resource"/&gt;
 *       &lt;/build&gt;
 *     &lt;/targetFolder&gt;
 *   &lt;/targetFolders&gt;
 *   &lt;generateJavaModel&gt;false&lt;/generateJavaModel&gt;
 *   &lt;ignoreWhitespacesAtLineEnd&gt;false&lt;/ignoreWhitespacesAtLineEnd&gt;
 * &lt;/asproject&gt;
 * </pre>
 * 
 * A scope without the file gets the settings of a new project: the current version, the default built-ins of the
 * built-in model pool, no folders and both flags false.
 */
public class AsPreferences implements IAsPreferences {

	/** The version of the settings this library writes; older settings are migrated to it. */
	public static final Version CURRENT_VERSION = new Version(5, 6, 0);

	public static final String FILE_NAME = ".asproject";

	private static final String ROOT = "asproject";
	private static final String VERSION = "version";
	private static final String VERSION_FORMAT = "format";
	private static final String RESOURCE_FOLDERS = "resourceFolders";
	private static final String TEMPLATE_FOLDERS = "templateFolders";
	private static final String FOLDER = "folder";
	private static final String PATH = "path";
	private static final String BUILTINS = "builtins";
	private static final String BUILTIN = "builtin";
	private static final String ID = "id";
	private static final String TARGET_FOLDERS = "targetFolders";
	private static final String TARGET_FOLDER = "targetFolder";
	private static final String BUILD = "build";
	private static final String BUILD_CONFIG = "config";
	private static final String PACKAGE = "package";
	private static final String EXPRESSION = "expression";
	private static final String RESOURCE = "resource";
	private static final String GUID = "guid";
	private static final String GENERATE_JAVA_MODEL = "generateJavaModel";
	private static final String IGNORE_WHITESPACES_AT_LINE_END = "ignoreWhitespacesAtLineEnd";

	private final IAsFile fFile;

	private final String fScopeName;

	private final Document fDocument;

	private AsPreferences(IAsFile file, String scopeName, Document document) {
		fFile = file;
		fScopeName = scopeName;
		fDocument = document;
	}

	/**
	 * Reads the settings file of the scope.
	 * 
	 * @param builtinModelPool
	 *           gives the default built-ins if the scope has no settings file yet
	 * @throws ProjectPreferencesException
	 *            if the scope has no files or the file cannot be read or is no settings file
	 */
	public static AsPreferences read(IBuiltinModelPool builtinModelPool, IResourceScope scope)
			throws ProjectPreferencesException {
		IAsFile file = scope.getFile(FILE_NAME);
		if (file == null) {
			throw new ProjectPreferencesException("The scope " + scope.getName() + " has no project settings", -1);
		}
		if (!file.exists()) {
			return new AsPreferences(file, scope.getName(), createDefaultDocument(builtinModelPool));
		}
		Document document;
		try (InputStream contents = file.getContents()) {
			document = new SAXBuilder().build(contents);
		} catch (JDOMParseException e) {
			ProjectPreferencesException exception = new ProjectPreferencesException(
					"The project settings of " + scope.getName() + " are no valid XML: " + e.getMessage(), e.getLineNumber());
			exception.initCause(e);
			throw exception;
		} catch (JDOMException | IOException e) {
			throw new ProjectPreferencesException("The project settings of " + scope.getName() + " cannot be read: "
					+ e.getMessage(), e);
		}
		if (!ROOT.equals(document.getRootElement().getName())) {
			throw new ProjectPreferencesException(FILE_NAME + " of " + scope.getName() + " is no project settings file: its root is <"
					+ document.getRootElement().getName() + ">, not <" + ROOT + ">", -1);
		}
		AsPreferences preferences = new AsPreferences(file, scope.getName(), document);
		preferences.getVersion();
		return preferences;
	}

	private static Document createDefaultDocument(IBuiltinModelPool builtinModelPool) {
		Element root = new Element(ROOT);
		Document document = new Document(root);
		root.addContent(new Element(VERSION).setAttribute(VERSION_FORMAT, CURRENT_VERSION.toString()));
		root.addContent(new Element(RESOURCE_FOLDERS));
		Element builtins = new Element(BUILTINS);
		for (String id : builtinModelPool.defaultRequirementIds()) {
			builtins.addContent(new Element(BUILTIN).setAttribute(ID, id));
		}
		root.addContent(builtins);
		root.addContent(new Element(TEMPLATE_FOLDERS));
		root.addContent(new Element(TARGET_FOLDERS));
		root.addContent(new Element(GENERATE_JAVA_MODEL).setText(Boolean.FALSE.toString()));
		root.addContent(new Element(IGNORE_WHITESPACES_AT_LINE_END).setText(Boolean.FALSE.toString()));
		return document;
	}

	/** Adds the resource folder to the settings (not yet saved). */
	public static IAsPreferences addResourcePath(IAsPreferences preferences, IPath path)
			throws ProjectPreferencesException {
		ResourcePaths resourcePaths = preferences.getResourcePaths();
		resourcePaths.add(path);
		return preferences.setResourcePaths(resourcePaths);
	}

	/** Adds the template folder to the settings (not yet saved). */
	public static IAsPreferences addTemplatePath(IAsPreferences preferences, IPath path)
			throws ProjectPreferencesException {
		List<IPath> paths = new ArrayList<>(preferences.getTemplatePaths().getPaths());
		if (!paths.contains(path)) {
			paths.add(path);
		}
		return preferences.setTemplatePaths(new TemplatePaths(paths));
	}

	/** @return the settings as XML; changes to it are written by {@link #save()} */
	public Document getDocument() {
		return fDocument;
	}

	@Override
	public Version getVersion() throws ProjectPreferencesException {
		Element version = fDocument.getRootElement().getChild(VERSION);
		if (version == null) {
			throw error("has no <" + VERSION + "> element");
		}
		String format = version.getAttributeValue(VERSION_FORMAT);
		if (format == null) {
			throw error("has no format in its <" + VERSION + "> element");
		}
		try {
			return Version.parseVersion(format.trim());
		} catch (IllegalArgumentException e) {
			throw new ProjectPreferencesException(message("has an invalid version '" + format + "'"), e);
		}
	}

	@Override
	public ResourcePaths getResourcePaths() throws ProjectPreferencesException {
		List<String> builtins = new ArrayList<>();
		for (Element builtin : children(BUILTINS, BUILTIN)) {
			builtins.add(attribute(builtin, ID));
		}
		return new ResourcePaths(readPaths(RESOURCE_FOLDERS), builtins);
	}

	@Override
	public IAsPreferences setResourcePaths(ResourcePaths resourcePaths) {
		writePaths(RESOURCE_FOLDERS, resourcePaths.getPaths());
		Element builtins = replaceChild(BUILTINS);
		for (String id : resourcePaths.getBuiltins()) {
			builtins.addContent(new Element(BUILTIN).setAttribute(ID, id));
		}
		return this;
	}

	@Override
	public TemplatePaths getTemplatePaths() throws ProjectPreferencesException {
		return new TemplatePaths(readPaths(TEMPLATE_FOLDERS));
	}

	@Override
	public IAsPreferences setTemplatePaths(TemplatePaths templatePaths) {
		writePaths(TEMPLATE_FOLDERS, templatePaths.getPaths());
		return this;
	}

	@Override
	public List<TargetFolderSettings> getTargetFolderSettings() throws ProjectPreferencesException {
		List<TargetFolderSettings> result = new ArrayList<>();
		for (Element targetFolder : children(TARGET_FOLDERS, TARGET_FOLDER)) {
			List<Build> builds = new ArrayList<>();
			for (Element build : elements(targetFolder, BUILD)) {
				List<String> expressions = new ArrayList<>();
				for (Element pkg : elements(build, PACKAGE)) {
					expressions.add(attribute(pkg, EXPRESSION));
				}
				List<INode> resources = new ArrayList<>();
				for (Element resource : elements(build, RESOURCE)) {
					resources.add(toResource(attribute(resource, GUID)));
				}
				builds.add(new Build(toResource(attribute(build, BUILD_CONFIG)), expressions, resources));
			}
			result.add(new TargetFolderSettings(attribute(targetFolder, PATH), builds));
		}
		return result;
	}

	@Override
	public IAsPreferences setTargetFolderSettings(List<TargetFolderSettings> settings) {
		Element targetFolders = replaceChild(TARGET_FOLDERS);
		for (TargetFolderSettings setting : settings) {
			Element targetFolder = new Element(TARGET_FOLDER).setAttribute(PATH, setting.getTargetPath());
			for (Build build : setting.getBuilds()) {
				Element buildElement = new Element(BUILD).setAttribute(BUILD_CONFIG, build.getBuildConfig().toString());
				for (String expression : build.getPackageExpressions()) {
					buildElement.addContent(new Element(PACKAGE).setAttribute(EXPRESSION, expression));
				}
				for (INode resource : build.getResources()) {
					buildElement.addContent(new Element(RESOURCE).setAttribute(GUID, resource.toString()));
				}
				targetFolder.addContent(buildElement);
			}
			targetFolders.addContent(targetFolder);
		}
		return this;
	}

	@Override
	public boolean getGenerateJavaModel() {
		return readFlag(GENERATE_JAVA_MODEL);
	}

	public void setIgnoreWhitespacesAtLineEnd(boolean ignore) {
		replaceChild(IGNORE_WHITESPACES_AT_LINE_END).setText(Boolean.toString(ignore));
	}

	@Override
	public void save() throws ProjectPreferencesException {
		Format format = Format.getPrettyFormat();
		format.setIndent("\t");
		format.setLineSeparator("\n");
		format.setEncoding("UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new XMLOutputter(format).output(fDocument, bytes);
			fFile.write(new ByteArrayInputStream(bytes.toByteArray()));
		} catch (IOException e) {
			throw new ProjectPreferencesException(message("cannot be written: " + e.getMessage()), e);
		}
	}

	private List<IPath> readPaths(String listName) throws ProjectPreferencesException {
		List<IPath> paths = new ArrayList<>();
		for (Element folder : children(listName, FOLDER)) {
			paths.add(Path.fromPortableString(attribute(folder, PATH)));
		}
		return paths;
	}

	private void writePaths(String listName, Iterable<IPath> paths) {
		Element list = replaceChild(listName);
		for (IPath path : paths) {
			list.addContent(new Element(FOLDER).setAttribute(PATH, path.toPortableString()));
		}
	}

	private boolean readFlag(String name) {
		Element flag = fDocument.getRootElement().getChild(name);
		return flag != null && Boolean.parseBoolean(flag.getTextTrim());
	}

	/** @return the elements {@code name} in the list element {@code listName} of the root; none if it is missing */
	private List<Element> children(String listName, String name) {
		Element list = fDocument.getRootElement().getChild(listName);
		if (list == null) {
			return new ArrayList<>();
		}
		return elements(list, name);
	}

	private static List<Element> elements(Element parent, String name) {
		List<Element> result = new ArrayList<>();
		for (Object child : parent.getChildren(name)) {
			result.add((Element) child);
		}
		return result;
	}

	/** @return the emptied child of the root with that name; created at the end if it is missing */
	private Element replaceChild(String name) {
		Element root = fDocument.getRootElement();
		Element child = root.getChild(name);
		if (child == null) {
			child = new Element(name);
			root.addContent(child);
		} else {
			child.removeContent();
		}
		return child;
	}

	private String attribute(Element element, String name) throws ProjectPreferencesException {
		String value = element.getAttributeValue(name);
		if (value == null) {
			throw error("has an element <" + element.getName() + "> without the attribute " + name);
		}
		return value.trim();
	}

	private INode toResource(String guid) throws ProjectPreferencesException {
		try {
			return new Resource(guid);
		} catch (NumberFormatException e) {
			throw new ProjectPreferencesException(message("has an invalid GUID '" + guid + "'"), e);
		}
	}

	private ProjectPreferencesException error(String text) {
		return new ProjectPreferencesException(message(text), -1);
	}

	private String message(String text) {
		return "The project settings " + FILE_NAME + " of " + fScopeName + " " + text;
	}
}
