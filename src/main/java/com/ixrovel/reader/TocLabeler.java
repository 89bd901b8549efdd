package com.ixrovel.reader;

public class TocLabeler {
}
