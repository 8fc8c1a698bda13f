/* Stand-in for the maker's library ch.dalbenex.generator, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.generator.target;

import java.util.ArrayList;
import java.util.List;

/**
 * A target folder of a project (the project-relative path generated code goes to) with its builds. Mutable; equal to
 * other settings with the same path and builds.
 */
public final class TargetFolderSettings {

	private String fTargetPath;

	private final List<Build> fBuilds;

	/** A target folder without builds. */
	public TargetFolderSettings(String targetPath) {
		this(targetPath, new ArrayList<Build>());
	}

	public TargetFolderSettings(String targetPath, List<Build> builds) {
		fTargetPath = targetPath;
		fBuilds = new ArrayList<>(builds);
	}

	/** @return the project-relative path of the folder, in portable form */
	public String getTargetPath() {
		return fTargetPath;
	}

	public void setTargetPath(String targetPath) {
		fTargetPath = targetPath;
	}

	/** @return the builds; changes to the list change these settings */
	public List<Build> getBuilds() {
		return fBuilds;
	}

	@Override
	public int hashCode() {
		return 31 * fTargetPath.hashCode() + fBuilds.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TargetFolderSettings)) {
			return false;
		}
		TargetFolderSettings other = (TargetFolderSettings) obj;
		return fTargetPath.equals(other.fTargetPath) && fBuilds.equals(other.fBuilds);
	}

	@Override
	public String toString() {
		return "target folder " + fTargetPath + " " + fBuilds;
	}
}
