/* Stand-in for the maker's library ch.dalbenex.generator, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.generator;

/**
 * The constants class of the generator's built-in model. The plug-in only uses the class: its Java package
 * ({@code ch.dalbenex.generator}) is the name of the model package (see EnvironmentUtil.findBuiltinPackage).
 */
public final class GeneratorPackage {

	private GeneratorPackage() {
	}
}
