/*
 * Lists the direct members of a folder named by a portable path pattern whose names start with the
 * pattern's last segment, like a simple prefix completion. getMatchingResourcePaths splits the
 * pattern into a folder part and a name prefix and lists that folder's members. It applies the
 * caller's filter first, then an instance of this class as the prefix filter.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.filter.Filter;
import ch.dalbenex.util.filter.IFilter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Returns only matching paths
 */
public class PathMatchingFilter implements IFilter<IResource> {

    private final String fLastSegmentPrefix;

    private PathMatchingFilter(String lastSegmentPrefix) {
        fLastSegmentPrefix = lastSegmentPrefix;
    }

    @Override
    public boolean include(IResource element) {
        // A case-sensitive prefix test on the resource's name; an empty prefix accepts every
        // member.
        return element.getFullPath().lastSegment().startsWith(fLastSegmentPrefix);
    }

    public static List<IResource> getMatchingResourcePaths(IContainer container, String filter) throws CoreException {
        return getMatchingResourcePaths(container, filter, Filter.<IResource>includeAll());
    }

    public static List<IResource> getMatchingResourcePaths(IContainer container, String filter, IFilter<IResource> allowedResources)
            throws CoreException {

        IPath searchPath = Path.fromPortableString(filter);
        List<IResource> members = Arrays.asList(getLastSpecifiedContainer(container, searchPath).members());
        Iterable<IResource> filteredMembers = CollectionUtil.filter(members, allowedResources);
        // A trailing separator means the pattern names only a folder, so the prefix is empty. For
        // example, "src/ma" keeps members of "src" starting with "ma", while "src/" keeps all of
        // them.
        String name = searchPath.hasTrailingSeparator() ? "" : StringUtil.nullToEmptyString(searchPath.lastSegment());
        return CollectionUtil.filter(filteredMembers, new PathMatchingFilter(name));
    }

    private static IContainer getLastSpecifiedContainer(IContainer container, IPath searchPath) {
        // The folder is the whole path when it ends in a separator, otherwise every segment but
        // the last; a bare "ma" gives an empty folder path relative to container.
        IPath folderPath = searchPath.hasTrailingSeparator() ? searchPath : searchPath.removeLastSegments(1);
        return ResourceUtil.getContainerRelativeToContainer(container, folderPath);
    }

}
