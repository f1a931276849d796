/*
 * Unchecked exception that carries a non-null message and a non-null trace list, both checked on
 * construction.
 */
package app.places;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RedirectLoopException extends RuntimeException
{

    public final List trace;

    public RedirectLoopException(String s, List list)
    {
        super(s);
        Intrinsics.checkNotNullParameter(s, "message");
        Intrinsics.checkNotNullParameter(list, "trace");
        trace = list;
    }
}
