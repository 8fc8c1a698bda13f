/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle.manifest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.ManifestElement;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Reads OSGi headers of a bundle manifest; the header syntax is parsed by Equinox's {@link ManifestElement}.
 */
public final class ManifestParser {

	public static final Attributes.Name REQUIRE_BUNDLE = new Attributes.Name(Constants.REQUIRE_BUNDLE);

	/**
	 * Reads the value of the {@code Require-Bundle} header into the bundles it requires.
	 */
	public static final class RequireBundleReader {

		private List<RequiredBundle> fValue = Collections.emptyList();

		private RequireBundleReader() {
		}

		/**
		 * Parses the header value (empty: no bundle is required).
		 * 
		 * @throws ParseException
		 *            if the value is no valid header value
		 */
		public void read(String headerValue) throws ParseException {
			List<RequiredBundle> bundles = new ArrayList<>();
			if (!headerValue.trim().isEmpty()) {
				ManifestElement[] elements;
				try {
					elements = ManifestElement.parseHeader(Constants.REQUIRE_BUNDLE, headerValue);
				} catch (BundleException e) {
					throw new ParseException("Invalid " + Constants.REQUIRE_BUNDLE + " header: " + e.getMessage(), e);
				}
				for (ManifestElement element : elements) {
					String range = element.getAttribute(Constants.BUNDLE_VERSION_ATTRIBUTE);
					VersionRange versionRange = null;
					if (range != null) {
						try {
							versionRange = new VersionRange(range);
						} catch (IllegalArgumentException e) {
							throw new ParseException("Invalid version range '" + range + "' of " + element.getValue(), e);
						}
					}
					bundles.add(new RequiredBundle(element.getValue(), versionRange));
				}
			}
			fValue = Collections.unmodifiableList(bundles);
		}

		/** @return the required bundles of the header value read last */
		public Iterable<RequiredBundle> getValue() {
			return fValue;
		}
	}

	private ManifestParser() {
	}

	public static RequireBundleReader createRequireBundleReader() {
		return new RequireBundleReader();
	}

	/**
	 * Gives the {@code Require-Bundle} header of the manifest (none: empty) to the reader.
	 * 
	 * @throws ParseException
	 *            if the header is invalid
	 */
	public static void parse(Manifest manifest, RequireBundleReader reader) throws ParseException {
		String value = manifest.getMainAttributes().getValue(REQUIRE_BUNDLE);
		reader.read(value == null ? "" : value);
	}
}
