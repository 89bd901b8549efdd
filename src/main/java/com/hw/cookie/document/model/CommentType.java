package com.hw.cookie.document.model;

public enum CommentType {
    COMMENT;
}
