package com.ixrovel.core;

public class AnnotationActionHandler {
}
