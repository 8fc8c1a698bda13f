/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the static read queries over the model. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.aspect.DummyImplementation;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.set.INodeList;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.core.set.NodeList;
import ch.dalbenex.core.set.NodeSet;
import ch.dalbenex.core.set.StatementSet;
import ch.dalbenex.util.collection.ICollection;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;
import ch.dalbenex.util.filter.IFilter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.CheckForNull;

/**
 * The read queries of the model. Each one runs as a read job on the given executor and computes its answer from the
 * state the job sees (the primitives of {@link ISelectable}).
 * <p>
 * Model conventions: the simple name is the literal object of {@link CorePackage#NamedResource_name}; the types of a
 * node are the objects of {@link CorePackage#Resource_typeOf} with their superclasses ({@link CorePackage#Class_extends},
 * transitively); OWN statements form the containment tree (the owner of a node is the subject of the OWN statement
 * whose object it is); the relations and attributes of a class are the resources the class owns.
 */
public final class Select {

	private static final char SEPARATOR = '.';

	private static final String MAX_CARDINALITY_NAME = "maxCardinality";

	private static final int UNBOUNDED = -1;

	private Select() {
		// static only
	}

	// running the queries

	@CheckForNull
	private static <T> T query(IReadJobExecutor executor, final Function<ISelectable, T> query) {
		return executor.execute(new ReadJobCheckForNull<T>() {

			@Override
			@CheckForNull
			protected T doExecuteOn(ISelectable selectable) {
				return query.apply(selectable);
			}
		});
	}

	private static <T> T queryNonNull(IReadJobExecutor executor, final Function<ISelectable, T> query) {
		return executor.execute(new ReadJobNonNull<T>() {

			@Override
			protected T doExecuteOn(ISelectable selectable) {
				return query.apply(selectable);
			}
		});
	}

	// scopes and packages

	public static Collection<IResourceScope> allAvailableRequiredScopes(IReadJobExecutor executor) {
		return queryNonNull(executor, s -> toList(s.getScopes()));
	}

	public static Iterable<Package> allPackages(IReadJobExecutor executor) {
		return queryNonNull(executor, s -> allPackages(s));
	}

	public static Iterable<Package> packagesInScope(IReadJobExecutor executor, final IResourceScope scope) {
		return queryNonNull(executor, s -> toList(s.getPackages(scope)));
	}

	public static List<Package> packagesByName(IReadJobExecutor executor, final String name) {
		return queryNonNull(executor, s -> {
			final List<Package> result = new ArrayList<Package>();
			for (final Package pkg : allPackages(s)) {
				if (pkg.getName().equals(name)) {
					result.add(pkg);
				}
			}
			return result;
		});
	}

	public static Iterable<Package> packagesByExpressions(IReadJobExecutor executor, final IFilter<? super Package> filter) {
		return queryNonNull(executor, s -> {
			final List<Package> result = new ArrayList<Package>();
			for (final Package pkg : allPackages(s)) {
				if (filter.include(pkg)) {
					result.add(pkg);
				}
			}
			return result;
		});
	}

	/**
	 * @return the packages in which the node exists
	 */
	public static IUnOrderedSet<Package> packages(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> ImmutableCollections.<Package> asUnOrderedSet(toList(s.getPackagesOfNode(node))));
	}

	/**
	 * @return the first package in which the node exists, null if it exists nowhere
	 */
	@CheckForNull
	public static Package mainPackage(IReadJobExecutor executor, final INode node) {
		return query(executor, s -> mainPackage(s, node));
	}

	public static PackagedResource asPackagedResource(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> {
			final Package pkg = mainPackage(s, node);
			if (pkg == null) {
				throw new IllegalArgumentException("The resource " + node + " exists in no package");
			}
			return new PackagedResource(pkg, node);
		});
	}

	// resources

	public static boolean exists(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> Boolean.valueOf(s.getPackagesOfNode(node).iterator().hasNext())).booleanValue();
	}

	public static boolean exists(IReadJobExecutor executor, final PackagedResource resource) {
		return exists(executor, resource.getPackage(), resource.getResource());
	}

	public static boolean exists(IReadJobExecutor executor, final Package pkg, final INode node) {
		return queryNonNull(executor, s -> Boolean.valueOf(s.exists(pkg, node))).booleanValue();
	}

	public static IUnOrderedSet<PackagedResource> allResourcesInPackage2(IReadJobExecutor executor, final Package pkg) {
		return queryNonNull(executor, s -> ImmutableCollections.<PackagedResource> asUnOrderedSet(resourcesInPackage(s, pkg)));
	}

	public static ICollection<PackagedResource> allResourcesInScope(IReadJobExecutor executor, final IResourceScope scope) {
		return queryNonNull(executor, s -> {
			final List<PackagedResource> result = new ArrayList<PackagedResource>();
			for (final Package pkg : s.getPackages(scope)) {
				result.addAll(resourcesInPackage(s, pkg));
			}
			return ImmutableCollections.<PackagedResource> asUnOrderedSet(result);
		});
	}

	/**
	 * @return the nodes of the package that have no owner in the package
	 */
	public static INodeSet allRootResourcesInPackage(IReadJobExecutor executor, final Package pkg) {
		return queryNonNull(executor, s -> {
			final NodeSet result = new NodeSet();
			for (final INode node : s.getResources(pkg)) {
				if (ownStatementOrNull(s, pkg, node) == null) {
					result.add(node);
				}
			}
			return result;
		});
	}

	// containment

	@CheckForNull
	public static Statement ownStatementOrNull(IReadJobExecutor executor, final Package pkg, final INode object) {
		return query(executor, s -> ownStatementOrNull(s, pkg, object));
	}

	@CheckForNull
	public static INode ownerOrNull(IReadJobExecutor executor, final INode node) {
		return query(executor, s -> {
			final Statement own = ownStatementOrNull(s, node);
			return own == null ? null : own.subject();
		});
	}

	public static boolean isRootResource(IReadJobExecutor executor, final PackagedResource resource) {
		return queryNonNull(executor,
				s -> Boolean.valueOf(s.exists(resource.getPackage(), resource.getResource()) && ownStatementOrNull(s, resource.getPackage(), resource.getResource()) == null))
				.booleanValue();
	}

	public static PackagedResource rootResource(IReadJobExecutor executor, final Package pkg, final INode node) {
		return queryNonNull(executor, s -> rootResource(s, pkg, node));
	}

	public static PackagedResource rootResource(IReadJobExecutor executor, final PackagedResource resource) {
		return rootResource(executor, resource.getPackage(), resource.getResource());
	}

	/**
	 * @return the OWN statements from the root resource down to the node (in its main package)
	 */
	public static List<Statement> statementPath(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> {
			final Package pkg = mainPackage(s, node);
			return pkg == null ? new ArrayList<Statement>() : statementPath(s, pkg, node);
		});
	}

	/**
	 * @return the OWN statements from the root resource down to the subject of the statement, then the statement
	 */
	public static List<Statement> statementPath(IReadJobExecutor executor, final Statement statement) {
		return queryNonNull(executor, s -> {
			final List<Statement> path = statementPath(s, statement.getPackage(), statement.subject());
			path.add(statement);
			return path;
		});
	}

	// names

	@CheckForNull
	public static String simpleName(IReadJobExecutor executor, @CheckForNull final INode node) {
		if (node == null) {
			return null;
		}
		return query(executor, s -> simpleName(s, node));
	}

	public static boolean hasName(IReadJobExecutor executor, final INode node) {
		return simpleName(executor, node) != null;
	}

	/**
	 * @return whether the name statement of the node lies in a modifiable scope
	 */
	public static boolean hasModifiableName(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> {
			final Statement name = firstStatement(s, node, CorePackage.NamedResource_name);
			return Boolean.valueOf(name != null && name.getPackage().getScope().isModifiable());
		}).booleanValue();
	}

	/**
	 * @return the package name followed by the names of the owners, from the root resource down, separated by dots
	 */
	public static String namespace(IReadJobExecutor executor, final PackagedResource resource) {
		return namespace(executor, resource, SEPARATOR);
	}

	public static String namespace(IReadJobExecutor executor, final PackagedResource resource, final char separator) {
		return queryNonNull(executor, s -> namespaceOn(s, resource, separator));
	}

	public static String namespace(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> {
			final Package pkg = mainPackage(s, node);
			return pkg == null ? "" : namespaceOn(s, new PackagedResource(pkg, node), SEPARATOR);
		});
	}

	/**
	 * @return the namespace and the simple name (the GUID for a node without name), separated by a dot
	 */
	public static String fullName(IReadJobExecutor executor, final PackagedResource resource) {
		return fullName(executor, resource, SEPARATOR);
	}

	public static String fullName(IReadJobExecutor executor, final PackagedResource resource, final char separator) {
		return queryNonNull(executor, s -> fullNameOn(s, resource, separator));
	}

	// types

	/**
	 * @return the types of the node followed by their superclasses, most specific first
	 */
	public static INodeSet types(IReadJobExecutor executor, final INode node) {
		return queryNonNull(executor, s -> types(s, node));
	}

	/**
	 * @return the class followed by all its superclasses, nearest first
	 */
	public static INodeSet superclasses(IReadJobExecutor executor, final INode class_) {
		return queryNonNull(executor, s -> superclasses(s, class_));
	}

	public static boolean isTypeOf(IReadJobExecutor executor, final INode node, final INode type) {
		return queryNonNull(executor, s -> Boolean.valueOf(types(s, node).contains(type))).booleanValue();
	}

	/**
	 * @return the nodes whose type is the given class or one of its subclasses
	 */
	public static INodeSet instances(IReadJobExecutor executor, final INode type) {
		return queryNonNull(executor, s -> {
			final NodeSet result = new NodeSet();
			for (final Statement statement : typeOfStatements(s, type)) {
				result.add(statement.subject());
			}
			return result;
		});
	}

	/**
	 * @return the instances of the class or its subclasses, each in the package of its type statement
	 */
	public static Iterable<PackagedResource> instancesWithPackage(IReadJobExecutor executor, final INode type) {
		return queryNonNull(executor, s -> {
			final Set<PackagedResource> result = new LinkedHashSet<PackagedResource>();
			for (final Statement statement : typeOfStatements(s, type)) {
				result.add(new PackagedResource(statement.getPackage(), statement.subject()));
			}
			return new ArrayList<PackagedResource>(result);
		});
	}

	/**
	 * @return the relations (instances of the kind) owned by the types of the node
	 */
	public static Iterable<INode> allowedRelations(IReadJobExecutor executor, final INode node, final INode relationKind) {
		return queryNonNull(executor, s -> ownedOfKind(s, types(s, node), relationKind));
	}

	/**
	 * @return the attributes owned by the type or its superclasses
	 */
	public static INodeSet allowedAttributesOfType(IReadJobExecutor executor, final INode type) {
		return queryNonNull(executor, s -> ownedOfKind(s, superclasses(s, type), CorePackage.Attribute));
	}

	@CheckForNull
	public static INode rangeOrNull(IReadJobExecutor executor, final INode relation) {
		return objectForRelationOrNull(executor, CorePackage.Relation_range, relation);
	}

	public static boolean isOwnRelation(IReadJobExecutor executor, final INode relation) {
		return isTypeOf(executor, relation, CorePackage.OwnRelation);
	}

	/**
	 * A composition is an own relation whose range has no name: its objects are parts of the owner rather than
	 * resources of their own.
	 */
	public static boolean isComposition(IReadJobExecutor executor, final INode relation) {
		return queryNonNull(executor, s -> {
			if (!types(s, relation).contains(CorePackage.OwnRelation)) {
				return Boolean.FALSE;
			}
			final INode range = firstObject(s, relation, CorePackage.Relation_range);
			return Boolean.valueOf(range != null && !ownedOfKind(s, superclasses(s, range), CorePackage.Attribute).contains(CorePackage.NamedResource_name));
		}).booleanValue();
	}

	/**
	 * @return the minimal number of objects per subject: the minCardinality of the relation's object cardinality, 0
	 *         if not given
	 */
	public static int subjectMinCard(IReadJobExecutor executor, final INode relation) {
		return queryNonNull(executor, s -> {
			final INode cardinality = firstObject(s, relation, CorePackage.Relation_objectCardinality);
			final Integer min = cardinality == null ? null : intValue(firstObject(s, cardinality, CorePackage.Cardinality_minCardinality));
			return min == null ? Integer.valueOf(0) : min;
		}).intValue();
	}

	/**
	 * @return the maximal number of objects per subject: the value of the attribute named maxCardinality of the
	 *         relation's object cardinality, -1 (unbounded) if not given
	 */
	public static int subjectMaxCard(IReadJobExecutor executor, final INode relation) {
		return queryNonNull(executor, s -> {
			final INode cardinality = firstObject(s, relation, CorePackage.Relation_objectCardinality);
			if (cardinality == null) {
				return Integer.valueOf(UNBOUNDED);
			}
			for (final Statement statement : s.getStatements(cardinality)) {
				if (MAX_CARDINALITY_NAME.equals(simpleName(s, statement.predicate()))) {
					final Integer max = intValue(statement.object());
					if (max != null) {
						return max;
					}
				}
			}
			return Integer.valueOf(UNBOUNDED);
		}).intValue();
	}

	/**
	 * No Java implementation of a model aspect can be loaded in this stand-in: a provider that declares an aspect
	 * gets the {@link DummyImplementation} of the aspect interface.
	 *
	 * @return null if the provider declares no aspect or the interface names no dummy implementation
	 */
	@CheckForNull
	public static <T> T aspect(IReadJobExecutor executor, final INode provider, final Class<T> aspectInterface) {
		final boolean declared = queryNonNull(executor, s -> Boolean.valueOf(firstStatement(s, provider, CorePackage.AspectProvider_aspect) != null))
				.booleanValue();
		final DummyImplementation dummy = aspectInterface.getAnnotation(DummyImplementation.class);
		if (!declared || dummy == null) {
			return null;
		}
		try {
			return aspectInterface.cast(dummy.value().getDeclaredConstructor().newInstance());
		}
		catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new IllegalStateException("Cannot create the dummy implementation of " + aspectInterface.getName(), e);
		}
	}

	// statements

	public static IStatementSet statements(IReadJobExecutor executor, final INode subject) {
		return queryNonNull(executor, s -> s.getStatements(subject));
	}

	public static boolean existsStatement(IReadJobExecutor executor, final Package pkg, final INodeId id) {
		return queryNonNull(executor, s -> Boolean.valueOf(s.getStatement(pkg, id) != null)).booleanValue();
	}

	public static IStatementSet statementsForAttribute(IReadJobExecutor executor, final INode attribute, final INode subject) {
		return queryNonNull(executor, s -> statements(s, subject, attribute));
	}

	@CheckForNull
	public static Statement statementForAttributeOrNull(IReadJobExecutor executor, final INode attribute, final INode subject) {
		return query(executor, s -> firstStatement(s, subject, attribute));
	}

	@CheckForNull
	public static Statement statementOrNull(IReadJobExecutor executor, final INode subject, final INode predicate, final INode object) {
		return query(executor, s -> {
			for (final Statement statement : s.getStatements(subject)) {
				if (statement.predicate().equals(predicate) && statement.object().equals(object)) {
					return statement;
				}
			}
			return null;
		});
	}

	public static IStatementSet toMeStatementsForRelation(IReadJobExecutor executor, final INode relation, final INode object) {
		return queryNonNull(executor, s -> toMeStatements(s, relation, object));
	}

	@CheckForNull
	public static INode objectForAttributeOrNull(IReadJobExecutor executor, final INode attribute, @CheckForNull final INode subject) {
		if (subject == null) {
			return null;
		}
		return query(executor, s -> firstObject(s, subject, attribute));
	}

	@CheckForNull
	public static INode objectForRelationOrNull(IReadJobExecutor executor, final INode relation, final INode subject) {
		return query(executor, s -> firstObject(s, subject, relation));
	}

	/**
	 * @return the text of the literal object of the attribute, null if there is none
	 */
	@CheckForNull
	public static String valueForAttributeOrNull(IReadJobExecutor executor, final INode attribute, final INode subject) {
		final INode value = objectForAttributeOrNull(executor, attribute, subject);
		return value instanceof Literal ? value.toString() : null;
	}

	public static INodeList objectsForRelation(IReadJobExecutor executor, final INode relation, final INode subject) {
		return queryNonNull(executor, s -> {
			final List<INode> result = new ArrayList<INode>();
			for (final Statement statement : statements(s, subject, relation)) {
				result.add(statement.object());
			}
			return new NodeList(result);
		});
	}

	@CheckForNull
	public static INode subjectForRelationOrNull(IReadJobExecutor executor, final INode relation, final INode object) {
		return query(executor, s -> {
			final IStatementSet statements = toMeStatements(s, relation, object);
			return statements.isEmpty() ? null : statements.get(0).subject();
		});
	}

	public static INodeList subjectsForRelation(IReadJobExecutor executor, final INode relation, final INode object) {
		return queryNonNull(executor, s -> subjects(s, relation, Collections.singletonList(object)));
	}

	public static INodeList subjectsForRelation(IReadJobExecutor executor, final INode relation, final INodeSet objects) {
		return queryNonNull(executor, s -> subjects(s, relation, objects));
	}

	// primitives on one state

	private static <T> List<T> toList(Iterable<? extends T> elements) {
		final List<T> result = new ArrayList<T>();
		for (final T element : elements) {
			result.add(element);
		}
		return result;
	}

	private static List<Package> allPackages(ISelectable s) {
		final List<Package> result = new ArrayList<Package>();
		for (final IResourceScope scope : s.getScopes()) {
			for (final Package pkg : s.getPackages(scope)) {
				result.add(pkg);
			}
		}
		return result;
	}

	private static List<PackagedResource> resourcesInPackage(ISelectable s, Package pkg) {
		final List<PackagedResource> result = new ArrayList<PackagedResource>();
		for (final INode node : s.getResources(pkg)) {
			result.add(new PackagedResource(pkg, node));
		}
		return result;
	}

	@CheckForNull
	private static Package mainPackage(ISelectable s, INode node) {
		for (final Package pkg : s.getPackagesOfNode(node)) {
			return pkg;
		}
		return null;
	}

	private static IStatementSet statements(ISelectable s, INode subject, INode predicate) {
		final List<Statement> result = new ArrayList<Statement>();
		for (final Statement statement : s.getStatements(subject)) {
			if (statement.predicate().equals(predicate)) {
				result.add(statement);
			}
		}
		return new StatementSet(result);
	}

	@CheckForNull
	private static Statement firstStatement(ISelectable s, INode subject, INode predicate) {
		for (final Statement statement : s.getStatements(subject)) {
			if (statement.predicate().equals(predicate)) {
				return statement;
			}
		}
		return null;
	}

	@CheckForNull
	private static INode firstObject(ISelectable s, INode subject, INode predicate) {
		final Statement statement = firstStatement(s, subject, predicate);
		return statement == null ? null : statement.object();
	}

	private static IStatementSet toMeStatements(ISelectable s, INode predicate, INode object) {
		final List<Statement> result = new ArrayList<Statement>();
		for (final Statement statement : s.getStatementsToObject(object)) {
			if (statement.predicate().equals(predicate)) {
				result.add(statement);
			}
		}
		return new StatementSet(result);
	}

	private static INodeList subjects(ISelectable s, INode predicate, Iterable<INode> objects) {
		final List<INode> result = new ArrayList<INode>();
		for (final INode object : objects) {
			for (final Statement statement : toMeStatements(s, predicate, object)) {
				result.add(statement.subject());
			}
		}
		return new NodeList(result);
	}

	@CheckForNull
	private static Statement ownStatementOrNull(ISelectable s, Package pkg, INode object) {
		for (final Statement statement : s.getStatementsToObject(object)) {
			if (statement.isOwn() && statement.getPackage().equals(pkg)) {
				return statement;
			}
		}
		return null;
	}

	@CheckForNull
	private static Statement ownStatementOrNull(ISelectable s, INode object) {
		final Package pkg = mainPackage(s, object);
		if (pkg != null) {
			final Statement own = ownStatementOrNull(s, pkg, object);
			if (own != null) {
				return own;
			}
		}
		for (final Statement statement : s.getStatementsToObject(object)) {
			if (statement.isOwn()) {
				return statement;
			}
		}
		return null;
	}

	private static PackagedResource rootResource(ISelectable s, Package pkg, INode node) {
		final Set<INode> visited = new HashSet<INode>();
		INode current = node;
		while (visited.add(current)) {
			final Statement own = ownStatementOrNull(s, pkg, current);
			if (own == null) {
				break;
			}
			current = own.subject();
		}
		return new PackagedResource(pkg, current);
	}

	private static List<Statement> statementPath(ISelectable s, Package pkg, INode node) {
		final List<Statement> path = new ArrayList<Statement>();
		final Set<INode> visited = new HashSet<INode>();
		INode current = node;
		while (visited.add(current)) {
			final Statement own = ownStatementOrNull(s, pkg, current);
			if (own == null) {
				break;
			}
			path.add(0, own);
			current = own.subject();
		}
		return path;
	}

	@CheckForNull
	private static String simpleName(ISelectable s, INode node) {
		for (final Statement statement : s.getStatements(node)) {
			if (statement.predicate().equals(CorePackage.NamedResource_name) && statement.object() instanceof Literal) {
				return statement.object().toString();
			}
		}
		return null;
	}

	private static String simpleNameOrGuid(ISelectable s, INode node) {
		final String name = simpleName(s, node);
		return name == null ? node.toString() : name;
	}

	private static String namespaceOn(ISelectable s, PackagedResource resource, char separator) {
		final StringBuilder result = new StringBuilder(resource.getPackage().getSubPath().replace('/', separator));
		for (final Statement own : statementPath(s, resource.getPackage(), resource.getResource())) {
			if (result.length() > 0) {
				result.append(separator);
			}
			result.append(simpleNameOrGuid(s, own.subject()));
		}
		return result.toString();
	}

	private static String fullNameOn(ISelectable s, PackagedResource resource, char separator) {
		final String namespace = namespaceOn(s, resource, separator);
		final String name = simpleNameOrGuid(s, resource.getResource());
		return namespace.isEmpty() ? name : namespace + separator + name;
	}

	private static NodeSet superclasses(ISelectable s, INode class_) {
		final NodeSet result = new NodeSet();
		final List<INode> pending = new ArrayList<INode>();
		pending.add(class_);
		while (!pending.isEmpty()) {
			final INode current = pending.remove(0);
			if (result.add(current)) {
				for (final Statement statement : statements(s, current, CorePackage.Class_extends)) {
					pending.add(statement.object());
				}
			}
		}
		return result;
	}

	private static NodeSet types(ISelectable s, INode node) {
		final NodeSet result = new NodeSet();
		for (final Statement statement : statements(s, node, CorePackage.Resource_typeOf)) {
			result.addAll(superclasses(s, statement.object()));
		}
		return result;
	}

	/**
	 * @return the class and all classes extending it, transitively
	 */
	private static NodeSet subclasses(ISelectable s, INode class_) {
		final NodeSet result = new NodeSet();
		final List<INode> pending = new ArrayList<INode>();
		pending.add(class_);
		while (!pending.isEmpty()) {
			final INode current = pending.remove(0);
			if (result.add(current)) {
				for (final Statement statement : toMeStatements(s, CorePackage.Class_extends, current)) {
					pending.add(statement.subject());
				}
			}
		}
		return result;
	}

	private static List<Statement> typeOfStatements(ISelectable s, INode type) {
		final List<Statement> result = new ArrayList<Statement>();
		for (final INode class_ : subclasses(s, type)) {
			for (final Statement statement : toMeStatements(s, CorePackage.Resource_typeOf, class_)) {
				result.add(statement);
			}
		}
		return result;
	}

	/**
	 * @return the resources owned by the owners that are instances of the kind
	 */
	private static NodeSet ownedOfKind(ISelectable s, Iterable<INode> owners, INode kind) {
		final NodeSet result = new NodeSet();
		for (final INode owner : owners) {
			for (final Statement statement : s.getStatements(owner)) {
				if (statement.isOwn() && types(s, statement.object()).contains(kind)) {
					result.add(statement.object());
				}
			}
		}
		return result;
	}

	@CheckForNull
	private static Integer intValue(@CheckForNull INode node) {
		if (!(node instanceof Literal)) {
			return null;
		}
		try {
			return Integer.valueOf(node.toString().trim());
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
}
