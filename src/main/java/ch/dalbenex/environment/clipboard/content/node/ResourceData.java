package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.select.SelectFullName;
import ch.dalbenex.core.select.SelectSimpleName;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.util.collection.MultiMapOrdered;
import ch.dalbenex.util.collection.OrderedMap;

import java.io.Serializable;
import java.util.AbstractMap.SimpleEntry;

/**
 * A resource data object encapsulates all statements that describe the
 * described resource as root and the resources that are declared in the
 * document and the resources that are used in the document.
 */
public class ResourceData implements Serializable {

	private static final long serialVersionUID = 2L;

	private final TransferStatementsList fStatements;

	/**
	 * Creates a new resource data object which wraps statements.
	 */
	public ResourceData(TransferStatementsList statements) {
		fStatements = statements;
	}

	/**
	 * Creates a new resource transfer object.
	 * 
	 * @param executor
	 *            - the job executor to use for retrieving data.
	 * @param pkg
	 *            - the package filter to apply during reading the data.
	 * @param resource
	 *            - the description of this transfer resource.
	 * @param cut
	 *            - true for cut otherwise false.
	 */
	public ResourceData(IReadJobExecutor executor, Package pkg, Resource resource, boolean cut) {
		this(TransferStatementsList.createTransferList(executor, pkg, resource, cut));
	}

	/**
	 * Returns the resource which is transmitted with this transfer object.
	 */
	public INode getOriginalResource() {
		return fStatements.root();
	}

	/**
	 * Returns true if the resources in this list need to be copied otherwise
	 * false.
	 */
	public boolean needsCopy() {
		return fStatements.needsCopy();
	}

	/**
	 * Returns the resource of the transfer object.
	 * 
	 * @param selectable
	 *            - the selectable to check for resource existences.
	 * @param pkg
	 *            - the target package into which the resource shall be pasted.
	 * @param patchList
	 *            - the composite patch list where the resource shall be added.
	 * @param deepCopy
	 *            - true if all resources shall be copied otherwise false.
	 * @return
	 *         The resource as first attribute and the resource pasted for the
	 *         first resource. The pasted resource may have changed name and
	 *         GUID depending on the deep copy flag.
	 * @see TransferStatementsList#containedResourceExists(ISelectable)
	 */
	public SimpleEntry<Resource, Resource> getResource(ISelectable selectable, Package pkg, CompositePatch patchList, boolean deepCopy) {
		OrderedMap<Resource, Resource> resources = getResources(MultiMapOrdered.singleton(pkg, this), selectable, patchList, deepCopy);
		Resource resource = (Resource) getOriginalResource();
		return new SimpleEntry<>(resource, resources.get(resource));
	}

	/**
	 * Changes the names of pasted resources, if name conflicts may occur with
	 * resources that already exist in the target packages. The name of the new
	 * resource will be prepended with the string "Copy of ".
	 * 
	 * @param modifiable
	 *            - the modifiable with which the new resources may still be
	 *            modified with a patch list.
	 */
	public static void fixNameConflicts(IModifiable modifiable, OrderedMap<Resource, Resource> resources) {
		for (Resource resource : resources.keyIterable()) {
			Resource newResource = resources.get(resource);
			if (resource.equals(newResource))
				continue;

			Package pkg = Select.mainPackage(modifiable, resource);
			if (pkg == null)
				continue;

			PackagedResource packagedResource = Select.asPackagedResource(modifiable, newResource);
			String targetName = modifiable.execute(new SelectFullName(new PackagedResource(pkg, resource), false));
			String resultName = modifiable.execute(new SelectFullName(packagedResource, false));

			if (targetName.equals(resultName) && Select.hasModifiableName(modifiable, newResource)) {
				Update.setSimpleName(modifiable, packagedResource.getResource(),
						"Copy of " + SelectSimpleName.selectNameOrGuid(modifiable, newResource, false));
			}
		}
	}

	/**
	 * Returns a map from the original root resources to the pasted root
	 * resources.
	 */
	public static OrderedMap<Resource, Resource> getResources(MultiMapOrdered<Package, ResourceData> targetPackageResourceDataMap, ISelectable selectable,
			CompositePatch patchList, boolean deepCopy) {
		if (!deepCopy) {
			OrderedMap<Resource, Resource> newResources = new OrderedMap<>();
			for (Package targetPkg : targetPackageResourceDataMap.keyIterable()) {
				for (ResourceData resourceData : targetPackageResourceDataMap.get(targetPkg)) {
					Resource resource = (Resource) resourceData.fStatements.root();
					newResources.put(resource, resource);
				}
			}
			return newResources;
		} else {
			MultiMapOrdered<Package, TransferStatementsList> transferStatementsMap = new MultiMapOrdered<>();
			boolean cutAll = true;
			for (Package targetPkg : targetPackageResourceDataMap.keyIterable()) {
				for (ResourceData resourceData : targetPackageResourceDataMap.get(targetPkg)) {
					boolean cut = !resourceData.fStatements.needsCopy() && resourceData.fStatements.containedResourceExists(selectable);
					cutAll = cutAll && cut;
					transferStatementsMap.putAtEnd(targetPkg, resourceData.fStatements);
				}
			}

			return TransferStatementsList.paste(transferStatementsMap, patchList, cutAll);
		}
	}
}
