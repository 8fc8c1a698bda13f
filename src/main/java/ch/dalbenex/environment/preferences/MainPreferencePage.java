/*
 * Top preference page that shows a hint text with a table of statistics for the Dalbenex resource
 * scopes below it. createContents builds the table and fills it once, and the Refresh button
 * refills it. Both go through refreshStatistics, which runs a read job on the global session. That
 * job counts resources, root resources and statements for every modifiable scope. It adds one row
 * per scope and returns a Total row, which is placed above the rows sorted by name.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.ICollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class MainPreferencePage extends MessagePreferencePage implements IWorkbenchPreferencePage {

  @edu.umd.cs.findbugs.annotations.SuppressWarnings("SE_COMPARATOR_SHOULD_BE_SERIALIZABLE")
  private static class ProjectStatisticsComparator implements Comparator<ProjectStatistics> {

    @Override
    public int compare(ProjectStatistics s1, ProjectStatistics s2) {
      // Names are compared ignoring case, so "alpha" and "Beta" sort as alpha, Beta instead of
      // putting upper-case names first.
      return s1.getName().compareToIgnoreCase(s2.getName());
    }
  }

  /**
   * Immutable table row holding a scope name and its three counts. The label provider reads the
   * fields directly.
   */
  private static class ProjectStatistics {

    private final String fName;
    private final int fResources;
    private final int fRootResources;
    private final int fStatements;

    public ProjectStatistics(String name, int resources, int rootResources, int statements) {
      fName = name;
      fResources = resources;
      fRootResources = rootResources;
      fStatements = statements;
    }

    public String getName() {
      return fName;
    }
  }

  private class StatisticsLabelProvider extends LabelProvider implements
      ITableLabelProvider {

    @Override
    @CheckForNull
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {

      ProjectStatistics stats = ObjectUtil.cast(element, ProjectStatistics.class);

      // Column indexes follow the order in which createContents creates the columns: name, then
      // resources, root resources and statements.
      switch (columnIndex) {
        case 0:
          return stats.fName;
        case 1:
          return String.valueOf(stats.fResources);
        case 2:
          return String.valueOf(stats.fRootResources);
        case 3:
          return String.valueOf(stats.fStatements);
        default:
          // Any index beyond the four created columns fails hard instead of showing a blank cell.
          throw Assert.fail("column index out of range");
      }
    }
  }

  private static String EXPAND_TREE = "Expand the tree to edit preferences for a specific content type.";

  private Table fTable;
  private TableViewer fTableViewer;

  public MainPreferencePage() {
    this("");
  }

  public MainPreferencePage(String pageName) {
    super(pageName, EXPAND_TREE);
  }

  @Override
  public void init(IWorkbench workbench) {
    // Nothing to do
  }

  /**
   * Appends a right-aligned numeric column of width 100 after the existing ones, so the order of
   * calls decides its index.
   */
  private TableColumn createColumn(String s) {
    TableColumn result;
    result = new TableColumn(fTable, SWT.RIGHT);
    result.setText(s);
    result.setWidth(100);
    return result;
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));

    // The inherited hint label goes into the same one-column grid, above the statistics.
    super.createContents(composite);

    // This blank label only adds vertical space between the hint and the title.
    Label empty = new Label(composite, SWT.NONE);
    empty.setText("  ");

    Label title = new Label(composite, SWT.NONE);
    title.setText("Statistics");

    fTable = new Table(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    fTableViewer = new TableViewer(fTable);
    fTableViewer.setContentProvider(new ArrayContentProvider());
    fTableViewer.setLabelProvider(new StatisticsLabelProvider());

    TableColumn nameColumn = new TableColumn(fTable, SWT.LEFT);
    nameColumn.setText("Project");
    nameColumn.setWidth(200);

    createColumn("#Resources");
    createColumn("#RootResources");
    createColumn("#Statements");

    fTable.setHeaderVisible(true);
    fTable.setLinesVisible(true);

    Button refresh = new Button(composite, SWT.PUSH);
    refresh.setText("Refresh");

    refresh.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshStatistics();
      }
    });

    // Filling the table before pack lets it compute its preferred size with the initial rows
    // present.
    refreshStatistics();
    fTable.pack();
    return composite;
  }

  private void refreshStatistics() {

    // The read job fills this list as a side effect, while the job's own return value is only the
    // totals row.
    final List<ProjectStatistics> projects = new ArrayList<>();
    IGuiReadSession session = EnvironmentPlugin.getGuiSessionProvider().getReadSessionGlobal();
    ProjectStatistics total = session.execute(new ReadJobNonNull<ProjectStatistics>() {

      @Override
      protected ProjectStatistics doExecuteOn(ISelectable selectable) {

        int totalResources = 0;
        int totalRootResources = 0;
        int totalStatements = 0;

        for (IResourceScope scope : selectable.getScopes()) {

          // Scopes that cannot be modified are left out of both their own row and the totals.
          if (!scope.isModifiable()) {
            continue;
          }

          int rootResources = 0;
          int statements = 0;
          ICollection<PackagedResource> scopeResources = Select.allResourcesInScope(selectable, scope);
          for (PackagedResource resource : scopeResources) {
            if (Select.isRootResource(selectable, resource)) {
              rootResources++;
            }

            // Only the statements of the resource that belong to its package are counted.
            statements += Select.statements(selectable, resource.getResource())
                .forPackage(resource.getPackage()).size();
          }

          projects.add(new ProjectStatistics(scope.getName(), scopeResources.size(), rootResources,
              statements));

          totalResources += scopeResources.size();
          totalRootResources += rootResources;
          totalStatements += statements;
        }

        // For example, scopes beta (3 resources, 1 root, 10 statements) and Alpha (2, 2, 5) give
        // Total 5, 3, 15.
        return new ProjectStatistics("Total", totalResources, totalRootResources, totalStatements);
      }

      @Override
      public boolean equals(Object obj) {
        // Any two instances of this job class compare equal, and calculateHashCode matches that by
        // depending on the class alone.
        if (obj == this) {
          return true;
        }
        if (obj == null || !(getClass().equals(obj.getClass()))) {
          return false;
        }
        return true;
      }

      @Override
      protected int calculateHashCode() {
        return getClass().hashCode();
      }
    });

    // Sorting happens before Total is inserted, so Total stays in the first row. In the example
    // the rows become Total, Alpha, beta.
    Collections.sort(projects, new ProjectStatisticsComparator());

    projects.add(0, total);

    // Each refresh replaces the whole table input with a fresh list.
    fTableViewer.setInput(projects);

  }
}
