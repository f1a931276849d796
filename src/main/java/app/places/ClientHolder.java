/*
 * Wraps one OkHttpClient picked by the constructor's selector: 1 takes the alternate client from
 * HttpClients and any other value takes the default one.
 */
package app.places;

import okhttp3.OkHttpClient;

import kotlin.jvm.internal.Intrinsics;

public final class ClientHolder
{

    public final OkHttpClient client;

    public ClientHolder(int i)
    {
        switch (i)
        {
        case 1: // '\001'
        {
            // getValue() builds the client on first access, so every holder with the same selector
            // gets the same instance.
            OkHttpClient httpclient1 = (OkHttpClient)HttpClients.alternateClient.getValue();
            Intrinsics.checkNotNullParameter(httpclient1, "http");
            client = httpclient1;
            return;
        }

        default:
        {
            OkHttpClient httpclient = (OkHttpClient)HttpClients.defaultClient.getValue();
            Intrinsics.checkNotNullParameter(httpclient, "http");
            client = httpclient;
            return;
        }
        }
    }
}
