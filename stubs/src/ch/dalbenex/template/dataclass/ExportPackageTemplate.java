/* Stand-in for the maker's library ch.dalbenex.template, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.template.dataclass;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;

import javax.annotation.CheckForNull;

/**
 * The names of the Java constants that the exported constants class of a model package gives its resources, e.g.
 * {@code public static final Resource ErrorType0_8vJP5egep8vsbi3lxUib = new Resource("0$8vJP5egep8vsbi3lxUib");}.
 */
public final class ExportPackageTemplate {

	private ExportPackageTemplate() {
	}

	/**
	 * @param exportPackage
	 *           the package the constants class is made for, or null; the name does not depend on it
	 * @return the constant name of the resource: its simple name followed by its GUID, each character that may not be
	 *         part of a Java identifier replaced by '_' (e.g. {@code ErrorType0_8vJP5egep8vsbi3lxUib} for the resource
	 *         {@code ErrorType} with the GUID {@code 0$8vJP5egep8vsbi3lxUib})
	 */
	public static String name(IReadJobExecutor executor, @CheckForNull Package exportPackage, INode resource) {
		String simpleName = Select.simpleName(executor, resource);
		String text = (simpleName == null ? "" : simpleName) + resource;
		StringBuilder name = new StringBuilder(text.length() + 1);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			name.append(Character.isJavaIdentifierPart(c) && c != '$' ? c : '_');
		}
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
			name.insert(0, '_');
		}
		return name.toString();
	}
}
