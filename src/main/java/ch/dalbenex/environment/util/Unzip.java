/*
 * Extracts zip archives into a target folder, creating a subfolder for each directory entry and
 * writing each file entry from its stream. Every entry name is checked before use and rejected
 * with an IOException if it is absolute or has a ".." segment. The IContainer variant runs
 * extraction as a workspace operation and unwraps the IOException that has to travel inside a
 * CoreException.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.environment.resourcescope.file.AsFolder;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.file.IAsFile;
import ch.dalbenex.util.file.IAsFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class Unzip {

	public static void unzip(ZipFile zipFile, IAsFolder targetFolder) throws IOException {
		Enumeration<? extends ZipEntry> entries = zipFile.entries();

		try {
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();

				String entryName = getRelativeEntryName(entry);

				if (entry.isDirectory()) {
					targetFolder.getSubFolder(entryName).create();
				} else {
					IAsFile file = targetFolder.getFile(entryName);
					InputStream inputStream = zipFile.getInputStream(entry);
					file.write(inputStream);
				}
			}
		} finally {
			// The ZipFile is closed here whether extraction succeeds or fails, so callers hand
			// over ownership and must not reuse it.
			zipFile.close();
		}
	}

	private static String getRelativeEntryName(ZipEntry entry) throws IOException {
		String name = entry.getName();
		// Leading "/" or "\" counts as absolute, and so does a drive prefix, e.g. "C:data" has ':'
		// at index 1; a one-character name skips the drive test.
		boolean absolute = name.startsWith("/") || name.startsWith("\\") || (name.length() > 1 && name.charAt(1) == ':');
		if (absolute) {
			throw new IOException("Zip entry outside of target folder: " + name);
		}
		// Splits on both slash kinds, so "a/../b" and "a\..\b" are both rejected, while a segment
		// like "..." or "a..b" passes.
		for (String segment : name.split("[/\\\\]")) {
			if (segment.equals("..")) {
				throw new IOException("Zip entry outside of target folder: " + name);
			}
		}
		return name;
	}

	public static void unzip(File zipFile, IAsFolder targetFolder) throws IOException {
		unzip(new ZipFile(zipFile), targetFolder);
	}

	public static void unzip(File zipFile, final IContainer targetFolder) throws IOException {
		try {
			// The workspace root is the scheduling rule, and AVOID_UPDATE batches resource change
			// notifications until the whole extraction ends.
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					monitor.beginTask("", 1);
					try {
						unzip(new ZipFile(zipFile), new AsFolder(targetFolder));
					} catch (IOException e) {
						// carry the IOException out of the workspace operation as the cause
						throw new CoreException(new Status(Status.CANCEL, "ch.dalbenex.environment", e.getMessage(), e));
					}
				}
			}, targetFolder.getWorkspace().getRoot(), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (CoreException e) {
			// Only a CoreException caused by an IOException, as thrown inside the runnable, is
			// rethrown as that IOException; any other cause goes to Assert.fail.
			IOException ioFailed = ObjectUtil.castOrNull(e.getCause(), IOException.class);

			if (ioFailed != null) {
				throw ioFailed;
			} else {
				throw Assert.fail(e);
			}
		}
	}
}
