/*
 * Static helpers that turn a workbench structured selection into typed lists of projects, folders,
 * containers, packages or subject-predicate pairs. Most results come from selectedElements, which
 * adapts each selected element to the wanted type and, failing that, adapts the resource behind a
 * Java element instead; elements that resolve to nothing are dropped. Packages are handled
 * separately: a selected project stands for one default package per configured resource path,
 * subpackages are found by walking the folder tree, and the result is deduplicated and sorted.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.editor.IEditorSelection;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.convert.IConverter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class ActionUtil {
    private ActionUtil() {
    }

    /**
     * Recursively adds every package below parentPackage to children, depth first, by adapting
     * each member of its container; the parent's container must exist or the assertion fails.
     */
    public static void addAllSubPackages(ch.dalbenex.core.Package parentPackage,
            Set<ch.dalbenex.core.Package> children) {
        IContainer container = ProjectUtil.findContainerFor(parentPackage);
        Assert.assertNotNull(container);
        try {
            for (IResource resource : container.members(/* phantoms */false)) {
                ch.dalbenex.core.Package subPackage = EnvironmentUtil.adaptToObjectOrNull(resource,
                        ch.dalbenex.core.Package.class);
                // Members that do not adapt to a package are skipped and not descended into.
                if (subPackage == null) continue;

                children.add(subPackage);
                addAllSubPackages(subPackage, children);
            }
        } catch (CoreException e) {
            // A failure to list members is logged, and the packages collected so far are kept.
            Assert.logError(e);
        }
    }

    public static List<ch.dalbenex.core.Package> selectedPackages(IStructuredSelection selection,
            boolean includeSubpackages) {
        // A set, so a package reached both directly and as a subpackage of another selected
        // package is listed once.
        Set<ch.dalbenex.core.Package> result = new HashSet<ch.dalbenex.core.Package>();
        for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
            Object selected = iter.next();
            for (ch.dalbenex.core.Package current : getPackages(selected)) {
                result.add(current);
                if(includeSubpackages)
                    addAllSubPackages(current, result);
            }
        }
        // Orders by project name first and only then by sub path: with projects a and b, every
        // package of a comes before any package of b, and within one project the sub paths compare
        // as strings. Both packages must belong to project scopes.
        return CollectionUtil.asSortedList(result, new Comparator<ch.dalbenex.core.Package>() {
            @Override
            public int compare(ch.dalbenex.core.Package o1, ch.dalbenex.core.Package o2) {
                ProjectScope scope1 = ProjectUtil.asProjectScope(o1.getScope());
                ProjectScope scope2 = ProjectUtil.asProjectScope(o2.getScope());
                Assert.assertNotNull(scope1);
                Assert.assertNotNull(scope2);
                if(scope1.equals(scope2))
                    return o1.getSubPathWithLocation().compareTo(o2.getSubPathWithLocation());
                else
                    return scope1.getName().compareTo(scope2.getName());
            }
        });
    }

    /**
     * A project yields its root packages; any other element yields the list built from its package
     * adapter.
     */
    private static List<ch.dalbenex.core.Package> getPackages(Object selected) {
        IProject project = ObjectUtil.castOrNull(selected, IProject.class);
        if(project != null)
            return getProjectRootPackages(project);
        ch.dalbenex.core.Package currentPkg = EnvironmentUtil.adaptToObjectOrNull(selected, ch.dalbenex.core.Package.class);
        return CollectionUtil.asList(currentPkg);
    }

    private static List<ch.dalbenex.core.Package> getProjectRootPackages(IProject project) {
        // Each configured resource path of the project becomes one default package in a fresh
        // project scope, so a project with two resource paths gives two packages, in path order.
        ResourcePaths resourcePaths = EnvironmentPlugin.getDefault().getResourcePaths(project);
        List<ch.dalbenex.core.Package> result = new ArrayList<ch.dalbenex.core.Package>(resourcePaths.getPaths().size());
        ProjectScope scope = new ProjectScope(project);
        for (IPath path : resourcePaths.getPaths()) {
            result.add(ch.dalbenex.core.Package.createDefault(scope, path.toPortableString()));
        }
        return result;
    }

    public static List<IProject> selectedProjects(IStructuredSelection selection) {
        return selectedElements(selection, IProject.class);
    }
    
    private static <T> List<T> selectedElements(IStructuredSelection selection, Class<T> clazz){
        // The converter falls back to a Java element's corresponding resource when the element
        // does not adapt directly to the wanted type.
        return selectedElements(selection, JavaElementSupportingAdaptingConverter.create(clazz));
    }
    
    private static <T> List<T> selectedElements(IStructuredSelection selection, IConverter<Object, T> converter){
        List<T> result = new ArrayList<T>();
        for (Iterator<?> iter = selection.iterator(); iter.hasNext();) {
            Object selected = iter.next();
            T adapted = converter.convert(selected);
            // Null conversions are dropped, so the list can be shorter than the selection and is
            // empty when nothing matches.
            if(adapted == null) continue;
            result.add(adapted);
        }
        return result;
    }

    public static List<IFolder> selectedFolders(IStructuredSelection selection) {
        return selectedElements(selection, IFolder.class);
    }
    
    public static List<IContainer> selectedContainers(IStructuredSelection selection) {
        return selectedElements(selection, IContainer.class);
    }
    
    /**
     * Returns the container behind a Java element, or null when the element has no corresponding
     * resource, that resource does not adapt to a container, or the Java model throws.
     */
    @CheckForNull
    public static IContainer toContainer(IJavaElement javaElement) {
        try {
            IResource correspondingResource = javaElement.getCorrespondingResource();
            if(correspondingResource == null) return null;
            return EnvironmentUtil.adaptToObjectOrNull(correspondingResource, IContainer.class);
        } catch (JavaModelException e) {
            return null;
        }
    }

    private static class JavaElementSupportingAdaptingConverter<T> implements IConverter<Object, T> {

        private final Class<T> fClazz;

        public JavaElementSupportingAdaptingConverter(Class<T> clazz) {
            fClazz = clazz;
        }

        @Override
        public T convert(Object from) {
            // Direct adaptation is tried first; the Java element path is only a fallback.
            T adapter = EnvironmentUtil.adaptToObjectOrNull(from, fClazz);
            if(adapter != null)
                return adapter;
            IJavaElement javaElement = ObjectUtil.castOrNull(from, IJavaElement.class);
            if(javaElement == null)
                return null;
            try {
                IResource correspondingResource = javaElement.getCorrespondingResource();
                if(correspondingResource == null)
                    return null;
                return EnvironmentUtil.adaptToObjectOrNull(correspondingResource, fClazz);
            } catch (JavaModelException e) {
                // Java model failures are logged at info level and treated as no match.
                Assert.logInfo(e);
                return null;
            }
        }

        public static <T> JavaElementSupportingAdaptingConverter<T> create(Class<T> clazz) {
            return new JavaElementSupportingAdaptingConverter<T>(clazz);
        }
    }

    public static List<SubjectPredicate> selectedProperties(IStructuredSelection selection) {
        // Properties selected directly take precedence; only when none adapt is the selection read
        // as editor selections.
        List<SubjectPredicate> subjectPredicates = selectedElements(selection, SubjectPredicate.class);
        if(!subjectPredicates.isEmpty())
            return subjectPredicates;

        return CollectionUtil.asList(CollectionUtil.convert(selection.iterator(), new IConverter<IEditorSelection, SubjectPredicate>() {

            @Override
            @Nullable
            public SubjectPredicate convert(IEditorSelection from) {

                // Each element is treated as an IEditorSelection, and the last statement of its
                // selection path supplies the package, subject and predicate for the pair.
                Statement last = from.getSelectionPath().getLastStatement();
                return new SubjectPredicate(last.getPackage(), last.subject(), last.predicate());
            }
        }));
    }
}
