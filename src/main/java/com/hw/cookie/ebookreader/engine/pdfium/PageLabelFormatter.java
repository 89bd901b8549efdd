package com.hw.cookie.ebookreader.engine.pdfium;

public class PageLabelFormatter {
}
