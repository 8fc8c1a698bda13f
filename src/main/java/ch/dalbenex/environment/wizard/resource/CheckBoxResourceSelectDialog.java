/*
 * Element list selection dialog whose list shows checkboxes, so the result is the set of checked
 * elements rather than the highlighted ones. The constructor keeps the elements and hands them to
 * the superclass; createFilteredList replaces the list with a CheckBoxFilteredResourceList sized
 * from fWidth and fHeight, and getSelectedElements reads the checks back from it. Optional Select
 * All and Deselect All buttons check or uncheck every element, and closing the dialog disposes its
 * label provider.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.dialog.CheckBoxFilteredResourceList;
import ch.dalbenex.environment.dialog.IFilterMatcher;
import ch.dalbenex.environment.dialog.LabelFilterMatcher;
import ch.dalbenex.environment.label.ResourceLabelProvider;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.CollectionUtil;

import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * Dialog to show a list of resources but containing checkboxes for selection.
 * 
 */
public class CheckBoxResourceSelectDialog<T> extends ElementListSelectionDialog {

  /**
   * Custom button ids, dispatched in buttonPressed; they differ from the standard OK and Cancel
   * ids also placed in the button bar.
   */
  private static final int SELECT_ALL_ID = 98;

  private static final int DESELECT_ALL_ID = 99;

  private final ILabelProvider fLabelProvider;

  private final IFilterMatcher<? super T> fFilterMatcher;

  private final List<T> fElements;

  private static class CheckBoxResourceLabelProvider extends ResourceLabelProvider {

    private final IReadJobExecutor fReadJobExecutor;

    public CheckBoxResourceLabelProvider() {
      // Without an explicit executor the global read session of the plugin's GUI session provider
      // is used.
      this(EnvironmentPlugin.getGuiSessionProvider().getReadSessionGlobal());
    }

    public CheckBoxResourceLabelProvider(final IReadJobExecutor readJobExecutor) {
      fReadJobExecutor = readJobExecutor;
    }

    @Override
    protected IReadJobExecutor getReadJobExecutor() {
      return fReadJobExecutor;
    }

    @CheckForNull
    @Override
    public ImageDescriptor getImageDescriptor(final Object resourceObj) {
      // calculateImage yields null for objects that are not ICheckBoxResource, so such objects get
      // no image.
      final IImageReference imageRef = calculateImage(resourceObj);
      if (imageRef == null) {
        return null;
      } else {
        return imageRef.getDescriptor();
      }
    }

    @CheckForNull
    public static INode getNode(final Object resourceObj) {
      if (resourceObj instanceof ICheckBoxResource) {
        return ((ICheckBoxResource)resourceObj).getResource();
      }
      return null;
    }

    @Override
    public String getText(final Object element) {
      checkState();
      if (element instanceof ICheckBoxResource) {
        final ICheckBoxResource checkBoxResource = (ICheckBoxResource)element;
        final INode resource = checkBoxResource.getResource();
        // The label reads "simpleName - namespace"; any other element type fails an assertion
        // instead of producing text.
        return Select.simpleName(fReadJobExecutor, resource) + " - " + Select.namespace(fReadJobExecutor, resource);
      }
      throw Assert.fail("expected ICheckBoxResource but got " + element.getClass());
    }

    @CheckForNull
    @Override
    protected IImageReference calculateImage(final Object object) {
      final INode node = getNode(object);
      if (node == null) {
        return null;
      }
      return ImageUtil.getImageForResource(fReadJobExecutor, node);
    }

  }

  public static interface ICheckBoxResource {

    INode getResource();

  }

  /**
   * Uses a new label provider bound to the global read session, label-based filtering and enabled
   * Select All buttons.
   */
  public static CheckBoxResourceSelectDialog<ICheckBoxResource> selectResource(@CheckForNull final Shell parent, final List<ICheckBoxResource> elements, final String title, final String message) {
    final CheckBoxResourceLabelProvider labelProvider = new CheckBoxResourceLabelProvider();
    return new CheckBoxResourceSelectDialog<ICheckBoxResource>(parent, elements, title, message, labelProvider, new LabelFilterMatcher(), true);
  }

  /**
   * Size in characters, converted to pixels in createFilteredList; these fields are read only
   * there, so later setSize calls do not resize an existing list.
   */
  private int fWidth = 80;

  private int fHeight = 16;

  private final boolean fSelectAllAllowed;

  private CheckBoxFilteredResourceList<T> fList;

  protected CheckBoxResourceSelectDialog(@CheckForNull final Shell parent, final Iterable<T> elements, final String title, final String message, final ILabelProvider labelProvider, final IFilterMatcher<? super T> filterMatcher,
      final boolean selectAllAllowed) {
    super(parent, labelProvider);
    fLabelProvider = labelProvider;
    fFilterMatcher = filterMatcher;
    fSelectAllAllowed = selectAllAllowed;
    // The element list is kept for Select All and Deselect All, while the superclass receives an
    // array of the same elements.
    fElements = CollectionUtil.asList(elements);
    setAllowDuplicates(false);
    setHelpAvailable(false);
    setElements(fElements.toArray());
    setTitle(title);
    setMessage(message);
  }

  @CheckForNull
  public Object[] selectResource() {
    // Blocks until closed; Cancel yields null, any other return code yields getResult, which the
    // superclass fills from getSelectedElements, that is the checked elements.
    setBlockOnOpen(true);
    final int result = open();
    if (result == Dialog.CANCEL) {
      return null;
    }
    return getResult();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSize(final int width, final int height) {
    super.setSize(width, height);
    fWidth = width;
    fHeight = height;
  }

  @Override
  protected FilteredList createFilteredList(final Composite parent) {
    fList = new CheckBoxFilteredResourceList<T>(parent, fLabelProvider, fFilterMatcher);
    final GridData data = new GridData();
    data.widthHint = convertWidthInCharsToPixels(fWidth);
    data.heightHint = convertHeightInCharsToPixels(fHeight);
    data.grabExcessVerticalSpace = true;
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = SWT.FILL;
    data.verticalAlignment = SWT.FILL;
    fList.setLayoutData(data);
    fList.setFont(parent.getFont());
    // An empty filter shows every element at first.
    fList.setFilter("");
    fList.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {
        handleSelectionChanged();
        // A default selection such as a double click confirms the dialog at once.
        okPressed();
      }

      @Override
      public void widgetSelected(final SelectionEvent e) {
        handleSelectionChanged();
        updateOkState();
      }
    });
    // The inherited field must point to the checkbox list so that superclass filtering and
    // selection code works on it.
    fFilteredList = fList;
    return fList;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object[] getSelectedElements() {
    return fList.getCheckedElements().toArray();
  }

  @Override
  protected void buttonPressed(final int buttonId) {
    // The superclass handles the standard buttons first; the custom ids are checked afterwards.
    super.buttonPressed(buttonId);

    if (buttonId == SELECT_ALL_ID) {
      selectAllPressed();
    }

    if (buttonId == DESELECT_ALL_ID) {
      deselectAllPressed();
    }
  }

  /**
   * Handles the Select All button being pressed.
   */
  protected void selectAllPressed() {
    fList.setChecked(fElements, true);
    // After Select All the OK button is enabled and focused; Deselect All leaves the OK state as
    // it is.
    setOkFocus();
  }

  /**
   * Handles the Deselect All button being pressed.
   */
  protected void deselectAllPressed() {
    fList.setChecked(fElements, false);
  }

  /**
   * Sets focus on the OK button and enables it.
   */
  protected void setOkFocus() {
    getButton(IDialogConstants.OK_ID).setEnabled(true);
    getButton(IDialogConstants.OK_ID).setFocus();
  }

  @Override
  protected Control createButtonBar(final Composite parent) {
    if (!fSelectAllAllowed) {
      return super.createButtonBar(parent);
    }
    // The extra buttons get their own composite, and the standard button bar is then built inside
    // that same composite.
    final Composite composite = new Composite(parent, SWT.NONE);
    final GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginLeft = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.marginWidth = 0;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    composite.setFont(parent.getFont());

    createButton(composite, SELECT_ALL_ID, "Select All", false);
    createButton(composite, DESELECT_ALL_ID, "Deselect All", false);

    return super.createButtonBar(composite);
  }

  @Override
  protected void handleEmptyList() {
    // An empty list only refreshes the OK state.
    updateOkState();
  }

  @Override
  public boolean close() {
    try {
      return super.close();
    } finally {
      // The finally block disposes the label provider even if closing throws, so the dialog owns
      // the provider it was given.
      fLabelProvider.dispose();
    }
  }

}
