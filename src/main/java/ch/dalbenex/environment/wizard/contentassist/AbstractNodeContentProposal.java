/*
 * Base for content-assist proposals that wrap a node and carry a caption, an icon descriptor and a
 * list of information strings. Constructors take these values directly, derive them from the node
 * through a read executor, or use the node's toString with the literal icon. The image is resolved
 * only on first request. Proposals sort by caption ignoring case, with captions that start with a
 * subclass's filter first, then by information; equality and hashing depend only on the node and
 * the concrete class.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.editor.INodeContentProposal;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.cache.LazyCreated;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractNodeContentProposal implements INodeContentProposal,
        Comparable<AbstractNodeContentProposal> {

    private final String fCaption;
    private final ImageDescriptor fImageDesc;
    private final INode fNode;
    private final List<String> fInformation;
    /**
     * Lazy, so the image reference is looked up only when getImage is first called and then
     * reused.
     */
    private final LazyCreated<IImageReference> fImage;

    protected AbstractNodeContentProposal(String caption, ImageDescriptor image, INode node,
            String... information) {
        fCaption = caption;
        fImageDesc = image;
        fNode = node;
        fInformation = Arrays.asList(information);
        fImage = new LazyCreated<IImageReference>() {
            @Override
            protected IImageReference create() {
                return ImageUtil.getImageReference(fImageDesc);
            }
        };
    }

    /**
     * The information list holds, in order, the namespace, the type name and the relation info,
     * which is empty for nodes that are not relations.
     */
    protected AbstractNodeContentProposal(final IReadJobExecutor executor, INode object) {
        this(Select.simpleName(executor, object), ImageUtil.getImageDescriptorForResource(executor, object),
                object, Select.namespace(executor, object), //
                createTypeOfString(executor, object), createAdditionalString(executor, object));
    }

    protected AbstractNodeContentProposal(INode literal) {
        this(literal.toString(), ImageUtil.LITERAL_ICON, literal);
    }

    @Override
    public String getCaption() {
        return fCaption;
    }

    public List<String> getInformation() {
        return fInformation;
    }

    public String getDescription() {
        return null;
    }

    @CheckForNull
    public Color getTextColor() {
        return null;
    }

    @Override
    public IImageReference getImage() {
        return fImage.get();
    }

    @CheckForNull
    protected String getFilter() {
        return null;
    }

    public boolean isAutoExecutable() {
        return true;
    }

    public boolean isExecuteAndContinueChar(char c) {
        return false;
    }

    /**
     * Puts captions that start with the filter, ignoring case, ahead of those that do not. Example
     * with filter "ab": "Abc" versus "xab" gives -1, so "Abc" comes first; when both or neither
     * match, the alphabetical result stands.
     */
    private int compareFilter(AbstractNodeContentProposal o, int cmpCaption) {
        String filter = getFilter();
        if (filter == null) {
            return cmpCaption;
        }
        boolean startsWith_own = fCaption.toLowerCase().startsWith(filter.toLowerCase());
        boolean startsWith_ext = o.fCaption.toLowerCase().startsWith(filter.toLowerCase());
        if (startsWith_own && startsWith_ext) {
            return cmpCaption;
        }
        if (!startsWith_own && !startsWith_ext) {
            return cmpCaption;
        }
        if (!startsWith_own && startsWith_ext) {
            return 1;
        }
        return -1;
    }

    @Override
    public int compareTo(AbstractNodeContentProposal o) {
        // The filter is consulted only when the captions differ, so equal captions fall through to
        // the information lists.
        int cmpCaption = fCaption.toLowerCase().compareTo(o.fCaption.toLowerCase());
        if (cmpCaption != 0) {
            return compareFilter(o, cmpCaption);
        }
        // Shorter information lists sort first; sizes 2 and 3 give -1.
        if (fInformation.size() != o.fInformation.size()) {
            return fInformation.size() - o.fInformation.size();
        }
        for (int i = 0; i < fInformation.size(); i++) {
            // Unlike the caption, information strings are compared case-sensitively.
            int cmpInfo = fInformation.get(i).compareTo(o.fInformation.get(i));
            if (cmpInfo != 0) {
                return cmpInfo;
            }
        }
        return 0;
    }

    @Override
    public int hashCode() {
        return fNode.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // An exact class match is required, so two different subclasses wrapping the same node are
        // not equal, while hashCode still agrees for them.
        if ((o == null) || (!this.getClass().equals(o.getClass()))) {
            return false;
        }
        AbstractNodeContentProposal other = (AbstractNodeContentProposal) o;
        return fNode.equals(other.fNode);
    }

    @Override
    public INode getElement() {
        return fNode;
    }

    @Override
    public String toString() {
        return fCaption + " - " + fInformation.toString();
    }

    public int getCategory() {
        return 0;
    }

    public int getNumberOfMatchingCharacters() {
        return 0;
    }

    public static String createTypeOfString(IReadJobExecutor session, INode node) {
        INode typeOf = Select.objectForRelationOrNull(session, CorePackage.Resource_typeOf, node);
        // "?" marks a node with no typeOf relation.
        if (typeOf == null) {
            return "?";
        }
        return Select.simpleName(session, typeOf);
    }

    public static String createAdditionalString(IReadJobExecutor session, INode node) {
        if (Select.isTypeOf(session, node, CorePackage.Relation)) {
            return createRelationInfo(session, node);
        }
        return "";
    }

    /**
     * Builds "min...max", then, when a range exists, a marker and the range's simple name.
     * Example: cardinality 0 to 1, range "String", own relation gives "0...1 <a> String",
     * otherwise "0...1 <r> String"; with no range only "0...1".
     */
    public static String createRelationInfo(IReadJobExecutor session, INode relation) {
        StringBuilder result = new StringBuilder();
        int min = Select.subjectMinCard(session, relation);
        int max = Select.subjectMaxCard(session, relation);
        result.append(min);
        result.append("...");
        result.append(max);
        INode range = Select.objectForRelationOrNull(session, CorePackage.Relation_range, relation);
        if (range != null) {
            if (Select.isOwnRelation(session, relation)) {
                result.append(" <a> ");
            } else {
                result.append(" <r> ");
            }
            result.append(Select.simpleName(session, range));
        }
        return result.toString();
    }
}
