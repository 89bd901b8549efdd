package com.hw.cookie.ebookreader.engine.adobe;

public class AdobeReaderFacade {
}
