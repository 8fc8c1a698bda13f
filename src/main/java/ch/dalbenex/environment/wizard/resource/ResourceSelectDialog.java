/*
 * Modal list dialog that lets the user pick one element of type T, built on the platform's
 * ElementListSelectionDialog. Static factory methods pair each kind of element (nodes, packaged
 * resources, packages, wildcard package strings, content proposals) with a matching label provider
 * and filter matcher, and optionally an element factory. When a factory is present,
 * createButtonBar adds a New button. A press on it goes through buttonPressed to newPressed, which
 * builds an element from the current filter text, appends it to fElements and selects it.
 * selectResource opens the dialog blocking and returns the chosen element, and close disposes the
 * label provider the dialog owns.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.select.SelectNamedInstancesWithPackages;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.environment.dialog.FilteredResourceList;
import ch.dalbenex.environment.dialog.IElementFactory;
import ch.dalbenex.environment.dialog.IFilterMatcher;
import ch.dalbenex.environment.dialog.LabelFilterMatcher;
import ch.dalbenex.environment.dialog.PackageFilterMatcher;
import ch.dalbenex.environment.dialog.PackagedResourceFilterMatcher;
import ch.dalbenex.environment.dialog.WildcardPackageFilterMatcher;
import ch.dalbenex.environment.label.PackageLabelProvider;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.util.DisposableMap;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.ui.widget.text.contentassist.IContentProposal;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.filter.IFilter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

public class ResourceSelectDialog<T> extends ElementListSelectionDialog {
    
    /**
     * Keeps only resources that EnvironmentUtil reports as writable, so the create-enabled dialog
     * offers only writable instances.
     */
    private final static class WritableResourceFilter implements IFilter<PackagedResource> {

        @Override
        public boolean include(final PackagedResource pPackagedResource) {
            return EnvironmentUtil.isWritable(pPackagedResource);
        }

    }
    
    /**
     * No element factory is passed, so this dialog shows no New button.
     */
    public static ResourceSelectDialog<INode> selectResource(@CheckForNull Shell shell,  
            INodeSet namedInstances, String title, String message) {
        ResourceLabelProvider labelProvider = new ResourceLabelProvider();
        return new ResourceSelectDialog<INode>(shell, namedInstances, title, message, labelProvider, new LabelFilterMatcher(), null);
    }

    public static ResourceSelectDialog<PackagedResource> selectResource(@CheckForNull Shell shell, 
            Iterable<PackagedResource> namedInstances, String title, String message) {
        // Same as the five-argument overload with a null factory, so no New button appears.
        return selectResource(shell, namedInstances, title, message, null);
    }
    
    
    public static ResourceSelectDialog<PackagedResource> selectResource(@CheckForNull Shell shell, 
            Iterable<PackagedResource> namedInstances, String title, String message, 
            @CheckForNull IElementFactory<PackagedResource> elementFactory) {
        return new ResourceSelectDialog<PackagedResource>(shell, namedInstances, title, message, 
                new ResourceLabelProvider(), new PackagedResourceFilterMatcher(), elementFactory);
    }
    
    public static ResourceSelectDialog<PackagedResource> selectInstanceOf(@CheckForNull Shell shell,
            IReadJobExecutor resourceSource, PackagedResource type, String title, String message) {
        // Runs the query for named instances of the type's resource on the given executor before
        // the dialog is built. The result is not filtered for writability.
        Iterable<PackagedResource> namedInstances = resourceSource.execute(new SelectNamedInstancesWithPackages(type.getResource()));
        return ResourceSelectDialog.selectResource(shell, namedInstances, title, message);
    }

    public static ResourceSelectDialog<PackagedResource> selectInstanceOfAllowCreate(@CheckForNull Shell shell,
            IReadJobExecutor resourceSource, PackagedResource type, String title, String message, 
            @CheckForNull IContainer createContainer) {
        // Unlike selectInstanceOf, this lists only writable instances and attaches a factory that
        // creates new ones in createContainer, so the New button is shown. The label provider also
        // receives the executor.
        Iterable<PackagedResource> instancesWithPackages = Select.instancesWithPackage(resourceSource, type.getResource());
        
        Iterable<PackagedResource> writableInstancesWithPackage = CollectionUtil.filter(instancesWithPackages, new WritableResourceFilter());
        
        return new ResourceSelectDialog<PackagedResource>(shell, writableInstancesWithPackage, title, message, 
                new ResourceLabelProvider(resourceSource),
                new PackagedResourceFilterMatcher(), 
                new PackagedResourceFactory(createContainer, type));
    }

    
    public static ResourceSelectDialog<Package> selectPackage(@CheckForNull Shell shell,
            Iterable<Package> packages, String title, String message) {
        PackageLabelProvider labelprovider = new PackageLabelProvider();
        return new ResourceSelectDialog<Package>(shell, packages, title, message, labelprovider, new PackageFilterMatcher(), null);
    }
    
    public static ResourceSelectDialog<String> selectWildcardPackage(@CheckForNull Shell shell,
            Iterable<String> packageExpression, String title, String message) {
        PackageLabelProvider labelprovider = new PackageLabelProvider();
        return new ResourceSelectDialog<String>(shell, packageExpression, title, message, labelprovider, new WildcardPackageFilterMatcher(), null);
    }
    
    public static <T extends IContentProposal> ResourceSelectDialog<T> selectProposal(@CheckForNull Shell shell,
            Iterable<T> proposal, IFilterMatcher<T> proposalMatcher, String title, String message) {
        return new ResourceSelectDialog<T>(shell, proposal, title, message, new LabelProvider() {
            // Caches one acquired image reference per element, so each proposal's image is
            // acquired once and all of them are released together on dispose.
            private final DisposableMap<Object, IImageReference> fDisposables 
            = new DisposableMap<Object, IImageReference>();
            @Override
            public String getText(Object pElement) {
                return ObjectUtil.cast(pElement, IContentProposal.class).getCaption();
            }
            
            @Override
            public Image getImage(Object pElement) {
                IImageReference image = fDisposables.get(pElement);
                if (image == null) {
                    image = ObjectUtil.cast(pElement, IContentProposal.class).getImage() ;
                    // Elements without an image are not cached, so their proposal is asked again
                    // on every call.
                    if (image == null) {
                        return null;
                    }
                    // The reference is acquired before caching, and the map holds it until dispose
                    // releases it.
                    image.acquire();
                    fDisposables.put(pElement, image);
                }
                return image.getSharedResource();
            }
            
            @Override
            public void dispose() {
                fDisposables.dispose();
                super.dispose();
            }
        }, proposalMatcher, null);
    }
    
    @CheckForNull
    public static Package selectWritablePackageByDialog(@CheckForNull Shell shell,
            IContainer container, String message) {
        // Returns null without opening a dialog when the container maps to no package.
        Package base = ProjectUtil.findPackageFor(container);
        if (base == null) {
            return null;
        }
        Set<Package> packages = EnvironmentUtil.getAllWritableSubPackages(base);
        final ResourceSelectDialog<Package> dialog = ResourceSelectDialog
                .selectPackage(shell, packages, "Select a package", message);
        // Blocks until the dialog closes and yields null on cancel.
        return dialog.selectResource();
    }

    /**
     * Size of the list in characters, not pixels. createFilteredList converts these values, so
     * setSize only affects the list when it is called before the dialog contents are created.
     */
    private int fWidth = 80;
    private int fHeight = 16;
    private @CheckForNull IElementFactory<T> fElementFactory;


    private final ILabelProvider fLabelProvider;
    private final IFilterMatcher<? super T> fFilterMatcher;
    
    private final List<T> fElements; 
    
    private FilteredResourceList<T> fFilteredResourceList;
    
    
    /**
     * Button id of the New button. buttonPressed compares against it to route presses to
     * newPressed.
     */
    private static final int NEW_ID= 99;

    protected ResourceSelectDialog(@CheckForNull Shell parent, 
            Iterable<T> elements, String title, String message, 
            ILabelProvider labelProvider, IFilterMatcher<? super T> filterMatcher, @CheckForNull IElementFactory<T> elementFactory) {
        super(parent, labelProvider);
        fLabelProvider = labelProvider;
        fFilterMatcher = filterMatcher;
        fElementFactory = elementFactory;
        
        // fElements is the dialog's own element list: newPressed appends created elements to it
        // and pushes the whole array back into the list widget.
        fElements = CollectionUtil.asList(elements);
        setAllowDuplicates(false);
        setHelpAvailable(false);
        setElements(fElements.toArray());
        setTitle(title);
        setMessage(message );
    }

    
    @Override
    protected List<?> getInitialElementSelections() {
        // Explicit initial selections set by the caller take precedence.
        List<?> initialElementSelections = super.getInitialElementSelections();
        if (!initialElementSelections.isEmpty()) {
            return initialElementSelections;
        }
        // Reads the list widget, so this is only valid after createFilteredList has run. With an
        // empty list nothing is preselected.
        if (fFilteredResourceList.isEmpty()) {
            return Collections.emptyList();
        }
        // In case that no element is selected, we select the first one.
        return Collections.singletonList(fFilteredResourceList.getItem(0));
    }

    /**
     * Only a factory present when createButtonBar runs makes the New button appear. Replacing it
     * later changes what New creates.
     */
    public void setElementFactory(IElementFactory<T> elementFactory) {
        fElementFactory = elementFactory;
    }
    
    /**
     * @return selected resource or null if no element is selected.
     */
    @CheckForNull
    @SuppressWarnings("unchecked")
    public T selectResource() {
        // Forces open to block, so the result can be read right after it returns.
        setBlockOnOpen(true);
        int result = open();
        if (result == Window.CANCEL) {
            return null;
        }
        // The unchecked cast holds because the elements were supplied as T or created by the T
        // factory.
        return (T) getFirstResult();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        fWidth = width;
        fHeight = height;
    }

    protected FilteredList createFilteredList(Composite parent) {
        // Replaces the default list with one that matches elements through fFilterMatcher and
        // labels them with fLabelProvider.
        FilteredResourceList<T> list = new FilteredResourceList<T>(parent, fLabelProvider, fFilterMatcher);
        GridData data= new GridData();
        data.widthHint= convertWidthInCharsToPixels(fWidth);
        data.heightHint= convertHeightInCharsToPixels(fHeight);
        data.grabExcessVerticalSpace = true;
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        list.setLayoutData(data);
        list.setFont(parent.getFont());
        list.setFilter(""); //$NON-NLS-1$
        list.addSelectionListener(new SelectionListener() {
            // A default selection (double-click or Enter) on an item selects it and confirms the
            // dialog at once.
            public void widgetDefaultSelected(SelectionEvent e) {
                handleSelectionChanged();
                okPressed();
            }
            public void widgetSelected(SelectionEvent e) {
                handleSelectionChanged();
            }
        });
        // Both fields point to the same widget. The inherited fFilteredList drives the
        // superclass's filtering and selection, and fFilteredResourceList gives
        // getInitialElementSelections typed access to the items.
        fFilteredList = list;
        fFilteredResourceList = list;
        return list;
    }

    protected T getFirstSelectedElement() {
        Object[] elements = getSelectedElements();
        // Precondition: at least one element is selected, otherwise the assertion fails.
        Assert.assertTrue("No elements selected!", elements.length > 0);
        @SuppressWarnings("unchecked")
        T t = (T) elements[0];
        return t;
    }



    @Override
    protected void buttonPressed( int buttonId ) {
        // The superclass handles the standard ids first, and NEW_ID is left to this class.
        super.buttonPressed(buttonId);
        if( buttonId == NEW_ID ) {
            // NEW_ID exists only when createButtonBar saw a factory, so one is expected here.
            Assert.assertNotNull(fElementFactory);
            newPressed(fElementFactory);
        }
    }
    
    
    protected void newPressed(IElementFactory<T> factory) {
        // The current filter text is the proposal: typing Foo and pressing New calls
        // factory.create("Foo"). A null result leaves the dialog unchanged.
        T element = factory.create(getFilter());
        if (element == null) {
            return;
        }
        fElements.add(element);
        // Rebuilding the list from fElements makes the new element visible before it is selected.
        setListElements(fElements.toArray());
        setSelection(new Object[] { element } );
        setOkFocus();
    }
    
    protected void setOkFocus() {
        // OK is enabled directly because a programmatic selection raises no SWT selection event.
        getButton(IDialogConstants.OK_ID).setEnabled(true);
        getButton(IDialogConstants.OK_ID).setFocus();
    }
    
    @Override
    protected Control createButtonBar(Composite  parent) {
        // Without a factory the standard bar is used unchanged.
        if (fElementFactory == null) {
            return super.createButtonBar(parent);
        }
        Composite composite= new Composite(parent, SWT.NULL);
        GridLayout layout= new GridLayout();
        layout.marginHeight= 0;
        layout.marginLeft= convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.marginWidth= 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        composite.setFont(parent.getFont());
        // The New button is created in the wrapper composite before the standard bar, which is
        // built inside the same wrapper.
        createButton(composite, NEW_ID, "New..", false);
        return super.createButtonBar(composite);
    }

    protected void handleEmptyList() {
        // An empty filtered list only refreshes the OK state here and leaves the other controls as
        // they are, so New can still create an element from the filter text.
        updateOkState();
    }

    @Override
    public boolean close() {
        // The finally block disposes the label provider the dialog owns even if closing throws, so
        // a label provider passed to the constructor cannot be reused afterwards.
        try {
            return super.close();
        } finally {
            fLabelProvider.dispose();
        }
    }
}
