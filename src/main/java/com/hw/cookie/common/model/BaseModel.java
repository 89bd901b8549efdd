package com.hw.cookie.common.model;

/**
 * Base class of the dictionary model objects.
 */
public abstract class BaseModel {
}
