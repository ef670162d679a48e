/*
 * Stand-in for the host IDE's patched org.eclipse.debug.internal.ui.launchConfigurations
 * .CreateLaunchConfigurationAction, which carries the vendor images; the real org.eclipse.debug.ui
 * has no such fields and stays out of the build and the runtime. Only the images are kept, as
 * blank placeholders.
 */
package org.eclipse.debug.internal.ui.launchConfigurations;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class CreateLaunchConfigurationAction {

	public static final Image IMG_WCH = new Image(Display.getDefault(), 16, 16);
	public static final Image IMG_GD = new Image(Display.getDefault(), 16, 16);
	public static final Image IMG_OTHERS = new Image(Display.getDefault(), 16, 16);
}
