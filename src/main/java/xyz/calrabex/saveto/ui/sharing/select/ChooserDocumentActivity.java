/*
 * Document entry point; all picker and routing behaviour comes from ChooserBaseActivity.
 */
package xyz.calrabex.saveto.ui.sharing.select;

public final class ChooserDocumentActivity extends ChooserBaseActivity {
}
