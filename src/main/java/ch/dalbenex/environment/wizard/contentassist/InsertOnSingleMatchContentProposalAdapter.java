/*
 * Attaches content assist to a text, combo or CCombo, opened with Ctrl+Space, where an accepted
 * proposal replaces the whole control contents. When the provider returns exactly one proposal,
 * the key listener writes it straight into the control and openProposalPopup declines to open, so
 * a single match is inserted without a popup; any other count shows the popup. The label provider
 * is disposed together with the control.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.environment.dialog.CCombo;
import ch.dalbenex.environment.label.AbstractImageLabelProvider;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.ObjectUtil;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Adapts a given control to give content-proposals.
 * 
 */
public final class InsertOnSingleMatchContentProposalAdapter extends ContentProposalAdapter {

    /**
     * Text comes from the proposal's label and the icon from an IIconedObject; other elements get
     * the superclass text and no icon.
     */
    public static class ContentProposalLabelProvider extends AbstractImageLabelProvider {
        @Override
        public String getText(Object element) {
            IContentProposal contentProposal = ObjectUtil.castOrNull(element, IContentProposal.class);
            if (contentProposal != null) {
                return contentProposal.getLabel();
            }
            return super.getText(element);
        }

        @Override
        protected IImageReference calculateImage(Object object) {
            IIconedObject iconedObject = ObjectUtil.castOrNull(object, IIconedObject.class);
            if (iconedObject == null) {
                return null;
            }
            return iconedObject.getIcon();
        }
    }

    /**
     * Each factory pairs the control with its matching content adapter and a new label provider,
     * which the adapter disposes with the control.
     */
    public static InsertOnSingleMatchContentProposalAdapter create(CCombo ccombo, IContentProposalProvider proposalProvider) {
        return new InsertOnSingleMatchContentProposalAdapter(ccombo, new CComboContentAdapter(),
                proposalProvider, new ContentProposalLabelProvider());
    }
    
    public static InsertOnSingleMatchContentProposalAdapter create(Combo combo, IContentProposalProvider proposalProvider) {
        return new InsertOnSingleMatchContentProposalAdapter(combo, new ComboContentAdapter(),
                proposalProvider, new ContentProposalLabelProvider());
    }

    public static InsertOnSingleMatchContentProposalAdapter create(Text text, IContentProposalProvider proposalProvider) {
        return new InsertOnSingleMatchContentProposalAdapter(text, new TextContentAdapter(), proposalProvider, new ContentProposalLabelProvider());
    }

    /**
     * Create an instance of this class on the control.
     * @param control The control this adapter will be attached to (text, ccombo, combo).
     * @param controlAdapter The {@link IControlContentAdapter} which abstracts the control for the {@link ContentProposalAdapter}
     * @param proposalProvider The {@link IContentProposalProvider} which provides the content of the {@link IContentProposal}
     * @param labelProvider An {@link ILabelProvider} used to create the visible label of the {@link IContentProposal} in the proposal popup
     */
    public InsertOnSingleMatchContentProposalAdapter(
            Control control,
            IControlContentAdapter controlAdapter,
            IContentProposalProvider proposalProvider,
            ILabelProvider labelProvider) {

        // Ctrl+Space opens assist; the null auto-activation characters mean no typed character
        // opens it on its own.
        super(control, controlAdapter, proposalProvider, KeyStroke.getInstance(SWT.CTRL, ' '), null);
        setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        addKeyListener(control, proposalProvider);
        setLabelProvider(control, labelProvider);
    }

    /**
     * The label provider is disposed when the control is, since both are created for this adapter.
     */
    private void setLabelProvider(Control control, final ILabelProvider labelProvider) {
        control.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                labelProvider.dispose();
            }
        });
        setLabelProvider(labelProvider);
    }

    @Override
    public void openProposalPopup() {
        Control control = getControl();
        IControlContentAdapter controlAdapter = getControlContentAdapter();
        String text = controlAdapter.getControlContents(control);
        // Recomputes proposals for the current text and cursor position to decide whether the
        // popup is needed.
        IContentProposal[] proposals = ObjectUtil.checkForNull(getContentProposalProvider()).getProposals(
                text, controlAdapter.getCursorPosition(control));
        // Only a single match skips the popup; zero matches still reach the superclass.
        if (proposals.length == 1) {
            return;
        }
        super.openProposalPopup();
    }

    private void addKeyListener(final Control control, final IContentProposalProvider proposalProvider) {
        control.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The modifier mask must be exactly Ctrl, so Ctrl+Shift+Space is ignored here.
                if (e.character != ' ' || e.stateMask != SWT.CTRL) {
                    return;
                }
                // Cancelling the event keeps the space from being typed into the control.
                e.doit = false;
                IControlContentAdapter controlAdapter = getControlContentAdapter();
                String text = controlAdapter.getControlContents(control);
                IContentProposal[] proposals = proposalProvider.getProposals(text,
                        controlAdapter.getCursorPosition(control));
                // Zero or several matches are left to the popup.
                if (proposals.length != 1) {
                    return;
                }
                // Replaces the whole contents with the proposal and puts the cursor where the
                // proposal specifies.
                controlAdapter.setControlContents(control, proposals[0].getContent(),
                        proposals[0].getCursorPosition());
            }

            @Override
            public void keyReleased(KeyEvent e) {}
        });
    }
}
