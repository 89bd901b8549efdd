package com.ixrovel.process;

/**
 * What a task of a {@link ProcessRunner} is given to reach the process that runs it.
 */
public interface TaskListener {
}
