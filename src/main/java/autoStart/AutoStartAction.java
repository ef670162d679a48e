/*
 * Registers a workbench startup hook that prints a line and starts the shared polling loop.
 */
package autoStart;

import org.eclipse.ui.IStartup;

public class AutoStartAction implements IStartup {

	@Override
	public void earlyStartup() {
		System.out.print("------------++++++++++Plugin MounRiver start up\r\n");
		AutoStartLoop.getInstance().start();
	}

}
