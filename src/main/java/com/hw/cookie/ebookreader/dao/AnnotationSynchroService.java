package com.hw.cookie.ebookreader.dao;

public class AnnotationSynchroService {
}
