package com.hw.cookie.document.service;

public interface DocumentSource {
}
