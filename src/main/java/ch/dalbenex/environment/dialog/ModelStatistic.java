/*
 * Counts, for each class node that Select.instances finds through the read job executor, how many
 * of its instances lie in packages accepted by a filter, and shows the counts in a sortable
 * three-column table. The constructor computes both counts once and stores them in two maps with
 * the same keys, keeping only classes where at least one count is above zero. The table's input is
 * the key set of the direct-count map, and the label provider reads both maps by the same key.
 * createForScopes turns a scope filter into a package filter by testing each package's scope.
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.util.NodeUtil;
import ch.dalbenex.ui.widget.viewer.AbstractColumnManager;
import ch.dalbenex.ui.widget.viewer.ColumnData;
import ch.dalbenex.ui.widget.viewer.ColumnManager;
import ch.dalbenex.ui.widget.viewer.IColumnComparatorProvider;
import ch.dalbenex.ui.widget.viewer.IColumnDataProvider;
import ch.dalbenex.ui.widget.viewer.LabelProviderComparatorProvider;
import ch.dalbenex.ui.widget.viewer.ListContentProvider;
import ch.dalbenex.ui.widget.viewer.OrderingTableContentProvider;
import ch.dalbenex.ui.widget.viewer.SortingSelector;
import ch.dalbenex.ui.widget.viewer.TableColumnSorter;
import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.filter.IFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public final class ModelStatistic {

	/**
	 * Used again after construction, when the label provider resolves the simple name of each
	 * class.
	 */
	private final IReadJobExecutor fReadJobExecutor;
	/**
	 * Keyed by class node, holding the filtered count of subjects of typeOf statements that point
	 * at that class.
	 */
	private final HashMap<INode, Integer> fDirectInstancesPerClass;
	/**
	 * Holds the filtered count of what Select.instancesWithPackage returns for the class; its keys
	 * always equal those of fDirectInstancesPerClass.
	 */
	private final HashMap<INode, Integer> fAllInstancesPerClass;

	
	/**
	 * Statistic which takes only the scopes into account
	 */
	public static ModelStatistic createForScopes(final IReadJobExecutor jobExecutor, 
			final IFilter<IResourceScope> filter) {
		// Accepts a package exactly when the scope filter accepts that package's scope.
		return createForPackages(jobExecutor, new IFilter<ch.dalbenex.core.Package>() {
			@Override
			public boolean include(ch.dalbenex.core.Package element) {
				return filter.include(element.getScope());
			}
		});
	}
	
	/**
	 * Statistic which takes only the packages into account
	 */
	public static ModelStatistic createForPackages(final IReadJobExecutor jobExecutor, 
			final IFilter<ch.dalbenex.core.Package> filter) {
		return new ModelStatistic(jobExecutor, filter);
	}
	
	private ModelStatistic(IReadJobExecutor jobExecutor, IFilter<ch.dalbenex.core.Package> filter) {
		fReadJobExecutor = jobExecutor;
		fDirectInstancesPerClass = new HashMap<>();
		fAllInstancesPerClass = new HashMap<>();
		for (INode clazz : Select.instances(jobExecutor, CorePackage.Class)) {
			// Collects the subjects of every typeOf statement that targets this class as packaged
			// resources.
			IOrderedSet<PackagedResource> allInstances = NodeUtil.extractPackagedSubjectSet(Select.toMeStatementsForRelation(jobExecutor, CorePackage.Resource_typeOf, clazz));
			int directInstancesCount = filterByPackage(allInstances, filter).size();
			int allInstancesCount = filterByPackage(Select.instancesWithPackage(jobExecutor, clazz), filter).size();
			// Classes with zero in both counts get no row, and both maps are filled together, so
			// each table row has a value in both maps.
			if (directInstancesCount > 0 || allInstancesCount > 0) {
				fDirectInstancesPerClass.put(clazz, directInstancesCount);
				fAllInstancesPerClass.put(clazz, allInstancesCount);
			}
		}
	}

	/**
	 * Builds a list of only those resources whose package passes the filter; its size is the count
	 * that gets stored.
	 */
	private static List<PackagedResource> filterByPackage(Iterable<PackagedResource> it, final IFilter<ch.dalbenex.core.Package> filter) {
		return CollectionUtil.filter(it, new IFilter<PackagedResource>(){
			@Override
			public boolean include(PackagedResource element) {
				return filter.include(element.getPackage());
			}});
	}
	
	
	/**
	 * @return Table with column headers
	 */
	public TableViewer createTableViewer(Composite parent) {
		final org.eclipse.jface.viewers.TableViewer tableViewer = new org.eclipse.jface.viewers.TableViewer(parent);
		ITableLabelProvider labelProvider = createTableLabelProvider();
		tableViewer.setLabelProvider(labelProvider);
		IStructuredContentProvider contentProvider =  createContentProvider();
		tableViewer.setContentProvider(contentProvider);
		// The rows are the class nodes that passed the count check in the constructor.
		tableViewer.setInput(fDirectInstancesPerClass.keySet().toArray());
		

		// Columns 1 and 2 hold decimal counts and are compared as integers, so 9 sorts before 10;
		// compared as text, "10" would come before "9". Column 0 falls back to the label-text
		// comparison.
		IColumnComparatorProvider comparatorProvider = new LabelProviderComparatorProvider(labelProvider) {
			@Override
			protected int compare(int columnIndex, String string1, String string2) {
				if (columnIndex == 1){
					return Integer.valueOf(string1).compareTo(Integer.valueOf(string2));
				}
				if (columnIndex == 2){
					return Integer.valueOf(string1).compareTo(Integer.valueOf(string2));
				}
				return super.compare(columnIndex, string1, string2);
			}
		};
		final TableColumnSorter columnSorter = new TableColumnSorter(tableViewer.getTable(), comparatorProvider);
		// Wraps the plain list provider so rows come out in the order of the sorter's current
		// comparator.
		contentProvider = new OrderingTableContentProvider(contentProvider, columnSorter.getComparator());
		// The header list must follow the index order of getColumnText: name at 0, direct count at
		// 1, all count at 2.
		ColumnManager columnManager = new ColumnManager(tableViewer, new IColumnDataProvider(){
			@Override
			public Collection<ColumnData> getColumnData(Object input, GC gc) {
				ColumnData name = new ColumnData("Name", new ColumnPixelData(0, true, false), ColumnData.Alignment.LEFT);
				ColumnData instanceCount = new ColumnData("Direct Instance", new ColumnPixelData(0, true, false), ColumnData.Alignment.LEFT);
				ColumnData indirectInstanceCount = new ColumnData("All Instance", new ColumnPixelData(0, true, false), ColumnData.Alignment.LEFT);
				return Arrays.asList(name, instanceCount, indirectInstanceCount);
			}}, contentProvider,new IObjectHandler<AbstractColumnManager.ColumnInfo, NoResult>() {
			@Override
			public NoResult handleObject(AbstractColumnManager.ColumnInfo tc) {
				// Only a newly created column is set up, so a column that already exists never
				// gets a second sorting listener.
				if (!tc.isNew()) {
					return NO_RESULT;
				}
				tc.getColumn().setMoveable(true);
				// Add SelectionListener
				tc.getColumn().addSelectionListener(new SortingSelector(tableViewer, columnSorter, tc.getColumnIndex()));
				
				return NO_RESULT;
			}});
		// Replaces the list provider with the column manager, which wraps the ordering provider;
		// JFace hands the input already set to the new provider.
		tableViewer.setContentProvider(columnManager);
		return tableViewer;
	}
	
	public IStructuredContentProvider createContentProvider() {
		return new ListContentProvider();
	}
	

	
	public ITableLabelProvider createTableLabelProvider() {
		return new ITableLabelProvider() {
			@Override
			public void addListener(ILabelProviderListener listener) {
			}
			@Override
			public void dispose() {
			}
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			@Override
			public void removeListener(ILabelProviderListener listener) {
			}
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			@Override
			public String getColumnText(Object element, int columnIndex) {
				// Elements are the class nodes taken from the map keys.
				INode resource = (INode)element;
				switch (columnIndex) {
				case 0:
					return Select.simpleName(fReadJobExecutor, (resource));
				case 1:
					// The lookup finds a value because every row key was put into both maps.
					return fDirectInstancesPerClass.get(resource).toString();
				case 2:
					return fAllInstancesPerClass.get(resource).toString();
				default:
					return null;
				}
			}
		};
	}
	
}
