/*
 * Task listener bound to the runner; a single instance is shared by every task of a run.
 */
package com.ixrovel.process;

public final class ProcessContext implements TaskListener
{
    private final ProcessRunner process;

    public ProcessContext(final ProcessRunner process)
    {
        super();
        this.process = process;
    }

}
