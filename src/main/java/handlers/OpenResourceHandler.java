/*
 * A command handler whose execute does nothing and returns null, so invoking its command has no
 * effect.
 */
package handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenResourceHandler extends AbstractHandler {
    public OpenResourceHandler() {
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        return null;
    }
}
