/*
 * Archive entry point; it inherits all behaviour from ChooserBaseActivity unchanged.
 */
package xyz.calrabex.saveto.ui.sharing.select;

public final class ChooserArchiveActivity extends ChooserBaseActivity {
}
