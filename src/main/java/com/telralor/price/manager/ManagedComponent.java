/*
 * Base for components created by ComponentManager. It keeps the given context and offers empty
 * initialize, destroy and cleanup hooks, which the manager calls on creation, on single release
 * and on bulk release respectively.
 */
package com.telralor.price.manager;

import android.content.Context;

public class ManagedComponent
{
    protected Context           context;

    public ManagedComponent(Context context)
    {
        this.context = context;
    }

    public Context getContext()
    {
        return this.context;
    }

    public void initialize()
    {
    }

    public void destroy()
    {
    }

    public void cleanup()
    {
    }
}
