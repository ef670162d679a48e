/*
 * A command handler that asks Utils for the selected resource's path, ignores the result, and
 * prints any exception instead of rethrowing it.
 */
package handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SampleHandler extends AbstractHandler {

	public SampleHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			Utils.getSelectedResourcePath(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
