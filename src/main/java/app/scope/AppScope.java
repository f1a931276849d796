/*
 * Holds one static DefaultScope instance shared by all callers.
 */
package app.scope;

import shared.DefaultScope;

public abstract class AppScope {

	public static final DefaultScope scope = new DefaultScope();

}
