/*
 * Declares a provider that hands out the coroutine context code should run in.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineContextProvider {
    CoroutineContext getContext();
}
