/*
 * Page services a hosted control needs: a completion refresh and DLU-to-pixel conversion.
 */
package ch.dalbenex.environment.util;

public interface IHostingPage {
	void updatePageComplete();

	int convertHorizontalDLUsToPixels(int dlu);
}
