package app.places;

import http.HttpClient;

import runtime.Intrinsics;

public final class ClientHolder
{

    public final HttpClient client;

    /**
     * Mode 1 picks the alternate shared client. Any other value, including 0 or negatives, picks
     * the default one.
     */
    public ClientHolder(int i)
    {
        switch (i)
        {
        case 1: // '\001'
        {
            HttpClient httpclient1 = (HttpClient)HttpClients.alternateClient.getValue();
            Intrinsics.checkNotNullParameter(httpclient1, "http");
            client = httpclient1;
            return;
        }

        default:
        {
            HttpClient httpclient = (HttpClient)HttpClients.defaultClient.getValue();
            Intrinsics.checkNotNullParameter(httpclient, "http");
            client = httpclient;
            return;
        }
        }
    }
}
