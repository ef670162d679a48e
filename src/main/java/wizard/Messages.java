/*
 * Holds the translated strings for the wizard package as public static fields, filled once from
 * the wizard.messages resource bundle when the class is first loaded. Eclipse NLS matches each
 * field name to a key in the bundle's properties file, so renaming a field means renaming its key
 * too. Code reads the values directly, for example Messages.NewWizardPage_3, and never creates an
 * instance.
 */
package wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, resolved through the class loader; NLS picks a
     * locale-specific variant of this base when one exists.
     */
    private static final String BUNDLE_NAME =
        "wizard.messages"; //$NON-NLS-1$

    /**
     * Fields are not final because NLS assigns them by reflection inside the static initializer.
     * Their order and the gaps in the numbering have no effect on lookup.
     */
    public static String NewProjectWizard_0;
    public static String NewProjectWizard_1;

    public static String NewProjectWizard_13;
    public static String NewProjectWizard_14;
    public static String NewProjectWizard_18;
    public static String NewProjectWizard_2;
    public static String NewProjectWizard_3;
    public static String NewProjectWizard_4;
    public static String NewProjectWizard_5;

    public static String NewProjectWizard_7;
    public static String NewProjectWizard_8;

    public static String NewProjectWizard_9;

    public static String NewProjectWizard_10;

    public static String NewProjectWizard_11;

    public static String NewProjectWizard_6;

    public static String NewWizardPage_0;
    public static String NewWizardPage_1;

    public static String NewWizardPage_2;
    public static String NewWizardPage_3;
    public static String NewWizardPage_4;
    public static String NewWizardPage_5;
    public static String NewWizardPage_6;

    public static String NewWizardPage_7;
    public static String NewWizardPage_8;
    public static String NewWizardPage_9;
    public static String NewWizardPage_10;
    public static String NewWizardPage_11;
    public static String NewWizardPage_12;
    public static String NewWizardPage_13;
    public static String NewWizardPage_14;
    public static String NewWizardPage_15;
    public static String NewWizardPage_16;
    public static String NewWizardPage_17;
    public static String NewWizardPage_18;

    public static String NewWizardPage_19;

    public static String NewWizardPage_20;

    public static String NewWizardPage_21;

    public static String NewWizardPage_22;

    public static String NewWizardPage_23;

    public static String NewWizardPage_24;

    public static String NewWizardPage_25;

    public static String NewWizardPage_26;

    public static String NewWizardPage_27;

    public static String NewWizardPage2_0;
    public static String NewWizardPage2_1;
    public static String NewWizardPage2_2;
    public static String NewWizardPage2_3;
    public static String NewWizardPage2_4;
    public static String NewWizardPage2_5;
    /**
     * Uses a different naming pattern from the numbered fields, but it is still looked up by
     * exactly this name as a bundle key.
     */
    public static String ProjectLocationSelectionDialog_useDefaultLabel;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
