package com.ixrovel.pages;

public class PageLinkInfo {
}
