/* Stand-in for the maker's library ch.dalbenex.generator, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.generator.target;

import ch.dalbenex.core.INode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One build of a target folder: a build configuration (a model resource), the package expressions (e.g.
 * {@code a.b.*}, see {@link PackageFilter}) and the single resources it generates code for. Equal to another build with
 * the same configuration, expressions and resources.
 */
public final class Build {

	private final INode fBuildConfig;

	private final List<String> fPackageExpressions;

	private final List<INode> fResources;

	public Build(INode buildConfig, List<String> packageExpressions, List<INode> resources) {
		fBuildConfig = buildConfig;
		fPackageExpressions = new ArrayList<>(packageExpressions);
		fResources = new ArrayList<>(resources);
	}

	public INode getBuildConfig() {
		return fBuildConfig;
	}

	public List<String> getPackageExpressions() {
		return Collections.unmodifiableList(fPackageExpressions);
	}

	public List<INode> getResources() {
		return Collections.unmodifiableList(fResources);
	}

	/** Replaces each package expression equal to {@code oldExpression} by {@code newExpression}, in place. */
	public void replacePackage(String oldExpression, String newExpression) {
		for (int i = 0; i < fPackageExpressions.size(); i++) {
			if (fPackageExpressions.get(i).equals(oldExpression)) {
				fPackageExpressions.set(i, newExpression);
			}
		}
	}

	@Override
	public int hashCode() {
		return (31 * fBuildConfig.hashCode() + fPackageExpressions.hashCode()) * 31 + fResources.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Build)) {
			return false;
		}
		Build other = (Build) obj;
		return fBuildConfig.equals(other.fBuildConfig) && fPackageExpressions.equals(other.fPackageExpressions)
				&& fResources.equals(other.fResources);
	}

	@Override
	public String toString() {
		return "build " + fBuildConfig + " " + fPackageExpressions + " " + fResources;
	}
}
