/*
 * Runs the sort command. It decodes the Property and ByItem parameters written by
 * SortByItemFactory into a subject/predicate and an attribute path, then picks an executor. Inside
 * a write job it sorts the property's statements with SortStatements, comparing a string key from
 * each statement lexically. Each key comes from walking the attribute path from the statement's
 * object; an empty path sorts by the object's own literal value.
 */
package ch.dalbenex.environment.command;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.IWriteJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.set.INodeList;
import ch.dalbenex.core.set.NodeList;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.core.update.SortStatements;
import ch.dalbenex.core.util.LiteralUtil;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.character.LexicalStringComparator;
import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.convert.IConverter;

import javax.annotation.Nullable;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SortProperty extends AbstractHandler {

    /**
     * Turns a statement into its sort key; the statements are sorted by these strings.
     */
    private static class AttributeValueExtractor implements IConverter<Statement, String> {

        private final INodeList fAttributePath;
        private final IModifiable fModifiable;

        private AttributeValueExtractor(IModifiable modifiable, INodeList attributePath) {
            this.fAttributePath = attributePath;
            this.fModifiable = modifiable;
        }

        @Override
        @Nullable
        public String convert(Statement from) {
            // Each path step replaces the current node with its value for that attribute; with
            // path [title], a statement pointing at a book yields the book's title literal.
            INode object = from.object();
            for (INode relation : fAttributePath) {
                object = Select.objectForAttributeOrNull(fModifiable, relation, object);
            }
            String stringValue = LiteralUtil.getStringValue(object);

            // A missing string value becomes "", so such statements sort as empty strings.
            return StringUtil.nullToEmptyString(stringValue);
        }

        /**
         * Hashes on the same two fields that equals compares, so equal extractors have equal
         * hashes.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = getClass().hashCode();
            result = prime * result + fModifiable.hashCode();
            result = prime * result + fAttributePath.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            AttributeValueExtractor other = (AttributeValueExtractor) obj;
            if (!fModifiable.equals(other.fModifiable)) {
                return false;
            }

            if (!fAttributePath.equals(other.fAttributePath)) {
                return false;
            }
            return true;
        }
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        String propertyId = event.getParameter("ch.dalbenex.dsl.SortProperty.Property");
        String attributeId = event.getParameter("ch.dalbenex.dsl.SortProperty.ByItem");
        IWriteJobExecutor globalExecutor = EnvironmentPlugin.getWriteJobExecutor(GlobalEditContext.DEFAULT);
        SubjectPredicate subjectPredicate = extractSubjectPredicate(globalExecutor, propertyId);
        INodeList attribute = extractAttribute(globalExecutor, subjectPredicate, attributeId);
        // The executor is chosen only after the property is decoded, because an editor part needs
        // the subject's root resource.
        IWriteJobExecutor executor = getWriteJobExecutor(globalExecutor, subjectPredicate, HandlerUtil.getActivePart(event));

        doRefactor(executor, subjectPredicate, attribute);
        return null;
    }

    public static SubjectPredicate extractSubjectPredicate(IReadJobExecutor executor, String propertyId) {
        // Part 0, the package, is not used; the subject is re-packaged through the executor.
        // "pkg:Book:chapters" gives subject Book and predicate chapters, so the segments must not
        // contain ':'.
        String[] parts = propertyId.split(":");

        Resource subject = new Resource(parts[1]);
        Resource predicate = new Resource(parts[2]);
        return new SubjectPredicate(Select.asPackagedResource(executor, subject), predicate);
    }

    /**
     * @return the extracted Attribute path or {@link NodeList#EMPTY_LIST} if none was specified
     */
    public static INodeList extractAttribute(IReadJobExecutor executor, SubjectPredicate subjectPredicate, String attributeId) {
        // An explicit ByItem gives a one-step path to that attribute.
        if (attributeId != null) {
            return new NodeList(new Resource(attributeId));
        }
        // Without ByItem, the predicate must itself be an Attribute; otherwise there is nothing to
        // sort by.
        if (!Select.isTypeOf(executor, subjectPredicate.predicate(), CorePackage.Attribute)) {
            throw new IllegalArgumentException("No attribute selector specified for non-attribute property.");
        }
        return NodeList.EMPTY_LIST;
    }

    public static void doRefactor(IWriteJobExecutor executor, final SubjectPredicate subjectPredicate,
            final INodeList attributePath) {
        // Wraps the sort in a write job so it runs through the given executor's session.
        executor.execute(new WriteJob<NoResult>() {

            @Nullable
            @Override
            protected NoResult doExecuteOn(IModifiable modifiable) {
                refactor(modifiable, subjectPredicate, attributePath);
                return NoResult.NO_RESULT;
            }
        });
    }

    /**
     * Usable directly from inside an already running write job, unlike doRefactor.
     */
    public static void refactor(IModifiable modifiable, SubjectPredicate subjectPredicate, INodeList attributePath) {
        IConverter<Statement, String> converter = new AttributeValueExtractor(modifiable, attributePath);
        new SortStatements(subjectPredicate, converter, LexicalStringComparator.DEFAULT).executeOn(modifiable);
    }

    private static IWriteJobExecutor getWriteJobExecutor(IWriteJobExecutor globalExecutor, SubjectPredicate subjectPredicate,
            IWorkbenchPart activePart) {
        // From an editor, edits go to a session scoped to the subject's root resource; from any
        // other part, the global executor is used.
        if (activePart instanceof IEditorPart) {
            PackagedResource rootResource = Select.rootResource(globalExecutor, subjectPredicate.getPackagedSubject());
            return EnvironmentPlugin.getGuiSessionProvider().createWriteSession(new RootResourceEditContext(rootResource));
        }
        return globalExecutor;
    }

}
