package app.places;

import base.LazyValue;

import factories.ClientFactory;

/**
 * Both holders are static, so every ClientHolder reads the same two.
 */
public abstract class HttpClients
{

    public static final LazyValue defaultClient;
    public static final LazyValue alternateClient;

    static 
    {
        defaultClient = new LazyValue(new ClientFactory(6));
        alternateClient = new LazyValue(new ClientFactory(7));
    }
}
