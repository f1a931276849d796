/*
 * Holds two lazily built OkHttp clients, made by ClientFactory with selectors 6 and 7, so each is
 * created once on first use and then shared.
 */
package app.places;

import kotlin.Lazy;
import kotlin.LazyKt;

import factories.ClientFactory;

public abstract class HttpClients
{

    public static final Lazy defaultClient;
    public static final Lazy alternateClient;

    static 
    {
        defaultClient = LazyKt.lazy(new ClientFactory(6));
        alternateClient = LazyKt.lazy(new ClientFactory(7));
    }
}
