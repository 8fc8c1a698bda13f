/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the XML file format of a root resource. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Relationship;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.NodeId;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.util.collection.IMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.osgi.framework.Version;

/**
 * The file of a root resource: the root resource and the statements of its own-closure, subject by subject.
 * 
 * <pre>
 * &lt;dalbenex-resource format="5.6.0" root="GUID"&gt;
 *   &lt;resource id="GUID"&gt;                                   one per subject, the root first
 *     &lt;statement id="GUID" predicate="GUID" object="GUID" own="true"/&gt;   relation (own="true": owned object)
 *     &lt;statement id="GUID" predicate="GUID"&gt;text&lt;/statement&gt;            attribute: the literal is the text
 *   &lt;/resource&gt;
 * &lt;/dalbenex-resource&gt;
 * </pre>
 * 
 * The format version is the one of the converter that wrote the file. The package is not in the file: it is the folder
 * of the file.
 */
final class XMLResourceFormat {

	static final String ROOT_ELEMENT = "dalbenex-resource";
	static final String FORMAT_ATTRIBUTE = "format";
	static final String ROOT_ATTRIBUTE = "root";
	static final String RESOURCE_ELEMENT = "resource";
	static final String STATEMENT_ELEMENT = "statement";
	static final String ID_ATTRIBUTE = "id";
	static final String PREDICATE_ATTRIBUTE = "predicate";
	static final String OBJECT_ATTRIBUTE = "object";
	static final String OWN_ATTRIBUTE = "own";

	/** The parsed content of a file. */
	static final class Parsed {
		final INode fRoot;
		final List<Statement> fStatements;

		Parsed(INode root, List<Statement> statements) {
			fRoot = root;
			fStatements = statements;
		}
	}

	private XMLResourceFormat() {
		// static only
	}

	/** Writes the root resource and the statements of the map, the subjects in own-tree order from the root. */
	static void write(Version format, INode root, IMap<INode, ? extends IPredicateSet> statementMap,
			OutputStream out) throws IOException {
		Element rootElement = new Element(ROOT_ELEMENT);
		rootElement.setAttribute(FORMAT_ATTRIBUTE, format.toString());
		rootElement.setAttribute(ROOT_ATTRIBUTE, root.toString());
		for (INode subject : subjectsInOwnOrder(root, statementMap)) {
			IPredicateSet predicateSet = statementMap.get(subject);
			Element resourceElement = new Element(RESOURCE_ELEMENT);
			resourceElement.setAttribute(ID_ATTRIBUTE, subject.toString());
			for (Statement statement : predicateSet) {
				resourceElement.addContent(toElement(statement));
			}
			rootElement.addContent(resourceElement);
		}
		Format prettyFormat = Format.getPrettyFormat();
		prettyFormat.setEncoding("UTF-8");
		prettyFormat.setLineSeparator("\n");
		// literal texts are written as they are (leading and trailing white space, line breaks)
		prettyFormat.setTextMode(Format.TextMode.PRESERVE);
		new XMLOutputter(prettyFormat).output(new Document(rootElement), out);
		out.flush();
	}

	private static Element toElement(Statement statement) {
		Element element = new Element(STATEMENT_ELEMENT);
		element.setAttribute(ID_ATTRIBUTE, statement.getId().toString());
		element.setAttribute(PREDICATE_ATTRIBUTE, statement.predicate().toString());
		INode object = statement.object();
		if (object instanceof Literal) {
			element.setText(object.toString());
		} else {
			element.setAttribute(OBJECT_ATTRIBUTE, object.toString());
			if (statement.isOwn()) {
				element.setAttribute(OWN_ATTRIBUTE, "true");
			}
		}
		return element;
	}

	/** @return the subjects of the map: the root, then the owned resources depth first, then any other subject */
	private static Set<INode> subjectsInOwnOrder(INode root, IMap<INode, ? extends IPredicateSet> statementMap) {
		Set<INode> result = new LinkedHashSet<INode>();
		addInOwnOrder(root, statementMap, result);
		for (INode subject : statementMap.keySet()) {
			addInOwnOrder(subject, statementMap, result);
		}
		return result;
	}

	private static void addInOwnOrder(INode subject, IMap<INode, ? extends IPredicateSet> statementMap,
			Set<INode> result) {
		IPredicateSet predicateSet = statementMap.get(subject);
		if (predicateSet == null || !result.add(subject)) {
			return;
		}
		for (Statement statement : predicateSet) {
			if (statement.isOwn()) {
				addInOwnOrder(statement.object(), statementMap, result);
			}
		}
	}

	/**
	 * @param knownFormats
	 *           the format versions accepted
	 * @throws InvalidContentException
	 *            if the stream cannot be read, is no resource file or has an unknown format version
	 */
	static Parsed read(Package pkg, InputStream in, Set<Version> knownFormats) throws InvalidContentException {
		Document document;
		try {
			document = new SAXBuilder().build(in);
		} catch (JDOMException e) {
			throw new InvalidContentException(e);
		} catch (IOException e) {
			throw new InvalidContentException(e);
		}
		Element rootElement = document.getRootElement();
		if (!ROOT_ELEMENT.equals(rootElement.getName())) {
			throw new InvalidContentException("Not a resource file: root element <" + rootElement.getName() + ">");
		}
		Version format;
		try {
			format = Version.parseVersion(required(rootElement, FORMAT_ATTRIBUTE));
		} catch (IllegalArgumentException e) {
			throw new InvalidContentException(e);
		}
		if (!knownFormats.contains(format)) {
			throw new InvalidContentException("Unknown resource file format " + format);
		}
		try {
			INode root = new Resource(required(rootElement, ROOT_ATTRIBUTE));
			List<Statement> statements = new ArrayList<Statement>();
			for (Object resourceChild : rootElement.getChildren(RESOURCE_ELEMENT)) {
				Element resourceElement = (Element) resourceChild;
				INode subject = new Resource(required(resourceElement, ID_ATTRIBUTE));
				for (Object statementChild : resourceElement.getChildren(STATEMENT_ELEMENT)) {
					statements.add(toStatement(pkg, subject, (Element) statementChild));
				}
			}
			return new Parsed(root, statements);
		} catch (NumberFormatException e) {
			throw new InvalidContentException(e);
		}
	}

	private static Statement toStatement(Package pkg, INode subject, Element element) throws InvalidContentException {
		NodeId id = NodeId.parse(required(element, ID_ATTRIBUTE));
		INode predicate = new Resource(required(element, PREDICATE_ATTRIBUTE));
		String object = element.getAttributeValue(OBJECT_ATTRIBUTE);
		if (object == null) {
			return new Statement(id, pkg, subject, predicate, new Literal(element.getText()), Relationship.USE);
		}
		boolean own = "true".equals(element.getAttributeValue(OWN_ATTRIBUTE));
		return new Statement(id, pkg, subject, predicate, new Resource(object), own ? Relationship.OWN
				: Relationship.USE);
	}

	private static String required(Element element, String attribute) throws InvalidContentException {
		String value = element.getAttributeValue(attribute);
		if (value == null) {
			throw new InvalidContentException("Missing attribute " + attribute + " of <" + element.getName() + ">");
		}
		return value;
	}
}
