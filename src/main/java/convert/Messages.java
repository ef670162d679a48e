/*
 * Holds the user-facing texts of the convert package as static fields. When the class loads, NLS
 * fills each field from the convert.messages bundle, matching the field name to a key. The
 * ConvertKeilProjectDialog_ fields are named after a dialog, and the ConvertProjectImp_ fields are
 * read by ConvertProjectImp.
 */
package convert;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	  private static final String BUNDLE_NAME = "convert.messages"; //$NON-NLS-1$
	  
	  public static String ConvertKeilProjectDialog_0;
	  
	  public static String ConvertKeilProjectDialog_1;
	  
	  public static String ConvertKeilProjectDialog_3;
	  
	  public static String ConvertKeilProjectDialog_4;
	  
	  public static String ConvertKeilProjectDialog_5;
	  
	  public static String ConvertKeilProjectDialog_6;
	  
	  public static String ConvertKeilProjectDialog_7;
	  
	  public static String ConvertKeilProjectDialog_8;
	  
	  public static String ConvertKeilProjectDialog_9;
	  
	  public static String ConvertKeilProjectDialog_13;
	  
	  public static String ConvertKeilProjectDialog_16;
	  
	  public static String ConvertKeilProjectDialog_17;
	  
	  public static String ConvertKeilProjectDialog_18;
	  
	  public static String ConvertKeilProjectDialog_19;
	  
	  public static String ConvertKeilProjectDialog_23;
	  
	  public static String ConvertKeilProjectDialog_25;
	  
	  public static String ConvertKeilProjectDialog_27;
	  
	  public static String ConvertKeilProjectDialog_29;
	  
	  public static String ConvertKeilProjectDialog_31;
	  
	  public static String ConvertKeilProjectDialog_32;
	  
	  public static String ConvertKeilProjectDialog_33;
	  
	  public static String ConvertKeilProjectDialog_35;
	  
	  public static String ConvertKeilProjectDialog_lblNewLabel_5_text;
	  
	  public static String ConvertKeilProjectDialog_btnCheckButton_2_text;
	  
	  public static String ConvertKeilProjectDialog_lblNewLabel_6_text;
	  
	  /**
	   * In ConvertProjectImp, numbers 25, 27, 29, 31, 35 and 37 follow a path in thrown errors, 32
	   * names the progress task, 33 is the timeout warning, and 42 titles the warning dialog.
	   */
	  public static String ConvertProjectImp_25;
	  
	  public static String ConvertProjectImp_27;
	  
	  public static String ConvertProjectImp_29;
	  
	  public static String ConvertProjectImp_31;
	  
	  public static String ConvertProjectImp_32;
	  
	  public static String ConvertProjectImp_33;
	  
	  public static String ConvertProjectImp_35;
	  
	  public static String ConvertProjectImp_37;
	  
	  public static String ConvertProjectImp_42;
	  
	  static {
	    // Runs once when the class loads, so every field is set before its first read.
	    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	  }
	  
	  /**
	   * The private constructor blocks instances, so the texts are read only through the static
	   * fields.
	   */
	  private Messages() {}
}
