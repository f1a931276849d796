/*
 * Follows HTTP redirects from a start URL until some URL yields coordinates, using at most 8 hops.
 * At each hop the URL is first checked for coordinates; a host starting with consent. ends the
 * walk. Otherwise a GET with a browser user agent is sent through the held client, and a redirect
 * code with a Location that resolves gives the next URL. The result always holds the last URL
 * reached and every URL visited, with coordinates that may be null.
 */
package app.places;

import android.util.Log;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import okhttp3.Request;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.io.CloseableKt;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


import app.geo.HostExtractor;

import app.geo.LatLng;

import app.geo.MapUrlParser;

import okhttp3.OkHttpClient;

import okhttp3.Call;

import okhttp3.HttpUrl;

import okhttp3.Response;

import java.io.IOException;


import java.util.ArrayList;

public final class RedirectFollower extends SuspendLambda
    implements Function2<Object, Object, Object>
{

    public final ClientHolder client;
    public final String startUrl;

    public RedirectFollower(String s, ClientHolder clientholder, Continuation continuation)
    {
        super(2, continuation);
        startUrl = s;
        client = clientholder;
    }

    @Override
    public final Object invoke(Object obj, Object obj1)
    {
        return ((RedirectFollower)create((CoroutineScope)obj, (Continuation)obj1)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation)
    {
        // The scope argument is ignored; only the start URL and client carry over to the new
        // instance.
        return new RedirectFollower(startUrl, client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj)
    {
        ResultKt.throwOnFailure(obj);
        String[] urls = new String[1];
        String url = startUrl;
        urls[0] = url;
        // The hop list starts with the start URL and gains one entry for each redirect that is
        // followed, so after n redirects it holds n+1 URLs.
        ArrayList arraylist = CollectionsKt.arrayListOf(urls);
        // follows at most 8 redirects
        int hop = 0;
        while (hop < 8)
        {
            // Coordinates are checked before any request, so a URL that already carries them costs
            // no network call.
            LatLng latlng = MapUrlParser.fromUrl(url);
            if (latlng != null)
            {
                return new RedirectResult(latlng, url, arraylist);
            }
            // A consent host ends the walk with null coordinates and keeps that URL as the final
            // one.
            if (HostExtractor.extractHost(url).startsWith("consent."))
            {
                return new RedirectResult(null, url, arraylist);
            }
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("User-Agent",
                    "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0 Safari/537.36");
            Request request = builder.build();
            OkHttpClient httpclient = client.client;
            httpclient.getClass();
            // The call runs synchronously on the current thread, and an IOException leaves
            // invokeSuspend as it is.
            Response response = execute(httpclient.newCall(request));
            int code = response.code();
            String next;
resolved:
            {
                try
                {
                    Log.i("WahooShare", "hop " + code + " " + HostExtractor.extractHost(url) + " -> " + HostExtractor.extractHost(response.header("Location")));
redirect:
                    {
                        // Codes 300 to 303, 307 and 308 count as redirects; any other code, 304
                        // included, sets next to null.
                        if (code != 307 && code != 308)
                        {
                            switch (code)
                            {
                            case 300:
                            case 301:
                            case 302:
                            case 303:
                                break;

                            default:
                                break redirect;
                            }
                        }
                        String location = response.header("Location");
                        if (location != null)
                        {
                            // Location is resolved against the URL of the request that produced
                            // this response, so a relative value such as /maps?x becomes absolute.
                            // A value that cannot be parsed yields null and ends the walk.
                            HttpUrl base = response.request().url();
                            base.getClass();
                            HttpUrl.Builder urlbuilder;
                            try
                            {
                                urlbuilder = new HttpUrl.Builder();
                                urlbuilder.parse$okhttp(base, location);
                            }
                            catch (IllegalArgumentException illegalargumentexception)
                            {
                                urlbuilder = null;
                            }
                            HttpUrl target;
                            if (urlbuilder != null)
                            {
                                target = urlbuilder.build();
                            } else
                            {
                                target = null;
                            }
                            if (target != null)
                            {
                                next = target.toString();
                                break resolved;
                            }
                        }
                    }
                    next = null;
                }
                catch (Throwable throwable)
                {
                    try
                    {
                        // On any error the response is closed with that error attached and the
                        // error is rethrown.
                        throw throwable;
                    }
                    finally
                    {
                        CloseableKt.closeFinally(response, throwable);
                    }
                }
            }
            CloseableKt.closeFinally(response, null);
            // A response that is not a redirect, or whose Location is missing or bad, ends the
            // walk with the current URL and null coordinates; the body is never read.
            if (next == null)
            {
                return new RedirectResult(null, url, arraylist);
            }
            arraylist.add(next);
            hop++;
            url = next;
        }
        // After 8 redirects the last URL is parsed once more. For example, 8 hops leave 9 URLs and
        // the coordinates come from the ninth, or are null.
        return new RedirectResult(MapUrlParser.fromUrl(url), url, arraylist);
    }

    // Runs the call, passing its IOException on unchanged without declaring it
    private static Response execute(Call call)
    {
        try
        {
            return call.execute();
        }
        catch (IOException e)
        {
            throw RedirectFollower.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original checked exception is thrown without
     * wrapping; the RuntimeException return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
