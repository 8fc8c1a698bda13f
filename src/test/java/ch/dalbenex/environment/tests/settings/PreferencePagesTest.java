/*
 * Opens three preference pages by id without blocking and reads the statistics table on the main
 * page. It then ticks a checkbox on the generator page and sets a delay on the validator page,
 * confirming each with OK. The values are checked through PreferenceConstants and in the saved
 * .prefs file, and must still hold after the defaults are initialized again.
 */
package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.preferences.DefaultPreferenceInitializer;
import ch.dalbenex.environment.preferences.PreferenceConstants;

public class PreferencePagesTest {

	/**
	 * Page ids are this prefix followed by the page's name.
	 */
	private static final String PAGES = "ch.dalbenex.environment.preferences.";

	private static PreferenceDialog open(String pageId) {
		return Ui.get(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGES + pageId, null, null);
			// Non-blocking, so open returns at once and the test can read and press widgets while
			// the dialog is showing.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private static PreferencePage page(PreferenceDialog dialog) {
		return (PreferencePage) dialog.getSelectedPage();
	}

	@Test
	public void thePagesShowTheStatisticsAndKeepTheirValuesOverARestart() throws Exception {
		// Makes a project "prefs" with one class "Customer"; the consumer does nothing more.
		Ui.projectWithClass("prefs", "", "Customer", project -> {
		});

		PreferenceDialog main = open("MainPreferencePage");
		List<String> rows = Ui.get(() -> {
			TableItem[] items = Ui.find((Composite) page(main).getControl(), Table.class, t -> true).getItems();
			List<String> texts = Stream.of(items).map(i -> i.getText(0) + " " + i.getText(1) + " " + i.getText(2))
					.collect(Collectors.toList());
			main.close();
			return texts;
		});
		// The first row must be the total, and the project's own row must read "prefs 1 1".
		assertTrue(rows.toString(), rows.get(0).startsWith("Total ") && rows.contains("prefs 1 1"));

		PreferenceDialog generator = open("GeneratorPreferencePage");
		Ui.get(() -> {
			// The label is given with its & mnemonic, since the button text is matched as it
			// stands.
			Ui.press(Ui.button((Composite) page(generator).getControl(), "Always &Clear Console before Generate"));
			Ui.press(Ui.dialogButton(generator.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		PreferenceDialog validator = open("ValidatorPreferencePage");
		Ui.get(() -> {
			Ui.find((Composite) page(validator).getControl(), Text.class, t -> true).setText("4711");
			Ui.press(Ui.dialogButton(validator.getShell(), IDialogConstants.OK_ID));
			return null;
		});
		assertTrue(PreferenceConstants.getGenerationAlwaysClearConsole());
		assertEquals(4711, PreferenceConstants.getRevalidationDelay());

		// saved in the instance scope of the workspace, which a restart reads again (and initializes the defaults again)
		String saved = new String(Files.readAllBytes(ResourcesPlugin.getWorkspace().getRoot().getLocation()
				.append(".metadata/.plugins/org.eclipse.core.runtime/.settings/" + EnvironmentPlugin.PLUGIN_ID + ".prefs")
				.toFile().toPath()));
		assertTrue(saved, saved.contains(PreferenceConstants.P_REVALIDATION_DELAY_TIME + "=4711"));
		assertTrue(saved, saved.contains(PreferenceConstants.P_GENERATION_ALWAYS_CLEAR_CONSOLE + "=true"));
		// Setting the defaults again must not override the stored instance value, so 4711 is still
		// read.
		new DefaultPreferenceInitializer().initializeDefaultPreferences();
		assertEquals(4711, PreferenceConstants.getRevalidationDelay());
	}
}
